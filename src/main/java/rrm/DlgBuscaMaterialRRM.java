/*
 * Runs a search as soon as it is built. With the default "Material" mode and empty text, it lists
 * every active material of the stock. buscar refills the grid model and the parallel materiais
 * list from one query, fetching each row's balance separately; Enter in the search field reruns
 * it. The choice is delivered once. Ok, eventoF5 or a double-click passes the selected Material
 * and sets ok before dispose. The windowClosed handler therefore sends null only when the window
 * was closed another way.
 */
package rrm;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Modal search of the active materials of a stock (those with a row in ESTOQUE_SALDO for it), by
 * code or by the start of the name, with the balance of each one for the year and organ. The
 * callback gets the chosen material, or null when the dialog is closed without a choice.
 */
public class DlgBuscaMaterialRRM extends HotkeyDialog {

    /**
     * Receives the result once, when the dialog is confirmed or closed.
     */
    public static abstract class Callback {

        public abstract void acao(Material material);
    }

    /** One search result; id_material is the raw code, without the display mask. */
    public static class Material {

        /**
         * Filled directly by buscar, since the class has no setters.
         */
        private String id_material;
        private String unidade;
        private String nome;

        public String getId_material() {
            return id_material;
        }

        public String getUnidade() {
            return unidade;
        }

        public String getNome() {
            return nome;
        }
    }

    private final Acesso acesso;
    /**
     * Limits the query to this stock and is also passed to the balance lookup.
     */
    private final int id_estoque;
    /**
     * Used only for the balance column, together with id_orgao.
     */
    private final int exercicio;
    private final String id_orgao;
    private final Callback callback;
    /**
     * Set just before dispose by the Ok path, so formWindowClosed knows a Material was already
     * delivered.
     */
    private boolean ok = false;
    private final EddyTableModel dadosMaterial = new EddyTableModel();
    /** The Material of each grid row, same index. */
    private final List<Material> materiais = new ArrayList<>();
    /**
     * Search mode: index 0 matches the code, index 1 the name. initComponents selects 1.
     */
    private JComboBox txtBuscarPor;
    private JTextField txtBusca;
    private JTable tblPrincipal;
    private JButton btnOk;

    /**
     * initComponents must run first: it creates tblPrincipal and txtBuscarPor, which iniciarTabela
     * and buscar use.
     */
    public DlgBuscaMaterialRRM(Acesso acesso, int id_estoque, int id_destino, Callback callback, int exercicio, String id_orgao) {
        super(null, true);
        this.acesso = acesso;
        this.id_estoque = id_estoque;
        this.callback = callback;
        this.exercicio = exercicio;
        this.id_orgao = id_orgao;
        initComponents();
        iniciarTabela();
        // Runs after the pack in initComponents, so this fixed size replaces the packed one.
        setSize(640, 420);
        centralizar();
        // The first search runs with empty text, so the pattern is just "%" and all active
        // materials of the stock are listed.
        buscar();
    }

    /**
     * The three arrays are read by the same index and must stay the same length. Widths are set
     * after setModel because the table's column model is built from the model's columns.
     */
    private void iniciarTabela() {
        String[] titulos = {"Código", "Material", "Unidade", "Saldo"};
        int[] alinhamentos = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT};
        int[] tamanhos = {80, 380, 60, 100};
        for (int i = 0; i < titulos.length; i++) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(titulos[i]);
            c.setAlign(alinhamentos[i]);
            dadosMaterial.addColumn(c);
        }
        tblPrincipal.setModel(dadosMaterial);
        tblPrincipal.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
        tblPrincipal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < tamanhos.length; i++) {
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
        }
    }

    /** Lists the materials whose code (mask removed) or name starts with the typed text. */
    private void buscar() {
        // The grid rows and materiais are cleared together so that row i keeps matching
        // materiais.get(i).
        dadosMaterial.clearRows(false);
        materiais.clear();
        // The column text comes from two fixed literals; the typed text reaches the SQL only
        // through the bound parameter.
        String campo = txtBuscarPor.getSelectedIndex() == 0 ? "M.ID_MATERIAL" : "UPPER(M.NOME)";
        // Name mode upper-cases the text to match UPPER(M.NOME), which makes the match
        // case-insensitive. Code mode passes the text through Util.desmascarar with the same mask
        // the grid uses to show codes.
        String busca = txtBuscarPor.getSelectedIndex() == 0
                ? Util.desmascarar("###.####", txtBusca.getText().trim()) : txtBusca.getText().trim().toUpperCase();
        // The inner join keeps only materials that have an ESTOQUE_SALDO row for this stock. A
        // NULL INATIVO counts as active.
        String sql = "SELECT M.ID_MATERIAL, M.NOME, M.UNIDADE FROM ESTOQUE_MATERIAL M "
                + "INNER JOIN ESTOQUE_SALDO S ON S.ID_MATERIAL = M.ID_MATERIAL "
                + "WHERE S.ID_ESTOQUE = ? AND (M.INATIVO <> 'S' OR M.INATIVO IS NULL) AND " + campo + " LIKE ? "
                + "ORDER BY M.NOME";
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            ps.setInt(1, id_estoque);
            // The trailing "%" makes it a prefix match. For example, "PAR" in name mode matches
            // every name starting with PAR.
            ps.setString(2, busca + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Material m = new Material();
                    m.id_material = rs.getString(1);
                    m.nome = rs.getString(2);
                    m.unidade = rs.getString(3);
                    materiais.add(m);
                    EddyTableModel.Row r = dadosMaterial.addRow(false);
                    r.setCellData(0, Util.mascarar("###.####", m.id_material));
                    r.setCellData(1, m.nome);
                    r.setCellData(2, m.unidade);
                    // The balance comes from a separate Funcao.getSaldoMaterial call for each row
                    // and is formatted for display.
                    r.setCellData(3, Util.parseSqlToBrFloat(
                            Funcao.getSaldoMaterial(acesso, m.id_material, id_estoque, exercicio, id_orgao)));
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os materiais.", ex);
        }
        // The table is notified once, after every row is in.
        dadosMaterial.fireTableDataChanged();
        // Selecting the first row lets Ok or eventoF5 pick it at once and gives the arrow keys a
        // starting point. With no rows nothing is selected, and Ok gives the callback null.
        if (dadosMaterial.getRowCount() > 0) {
            tblPrincipal.setRowSelectionInterval(0, 0);
        }
    }

    @Override
    protected void eventoF5() {
        // F5 behaves exactly like the Ok button.
        btnOkActionPerformed(null);
    }

    private void initComponents() {
        JPanel pnlCorpo = new JPanel();
        JPanel pnlBaixo = new JPanel();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel lblTexto = new JLabel();
        JScrollPane jScrollPane1 = new JScrollPane();
        txtBusca = new JTextField();
        txtBuscarPor = new JComboBox();
        tblPrincipal = new JTable();
        btnOk = new JButton();

        // Disposing on close makes windowClosed fire, which sends null when no choice was made.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Busca de materiais do estoque");
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        // Focus goes to the search field each time the dialog is shown, so the user can type right
        // away.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent evt) {
                txtBusca.requestFocus();
            }
        });

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));
        lblTexto.setFont(new java.awt.Font("Dialog", 1, 14));
        lblTexto.setText("Materiais do estoque");
        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Busca:");
        jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel2.setText("Buscar por:");
        txtBusca.setFont(new java.awt.Font("Dialog", 0, 11));
        txtBusca.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtBuscaKeyPressed(evt);
            }
        });
        txtBuscarPor.setFont(new java.awt.Font("Dialog", 0, 11));
        txtBuscarPor.setModel(new DefaultComboBoxModel(new String[]{"Código", "Material"}));
        txtBuscarPor.setSelectedIndex(1);
        tblPrincipal.setFont(new java.awt.Font("Dialog", 0, 11));
        tblPrincipal.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // The first click of a double-click has already selected the row, so Ok reads that
                // row.
                if (evt.getClickCount() == 2) {
                    btnOkActionPerformed(null);
                }
            }
        });
        jScrollPane1.setViewportView(tblPrincipal);

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // The search field and the grid stretch with the window's width; the grid also takes any
        // extra height.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblTexto)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(txtBuscarPor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 106, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel1)
                            .add(txtBusca, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(lblTexto)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtBuscarPor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtBusca, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addContainerGap())
        );

        pnlBaixo.setBackground(new java.awt.Color(237, 237, 237));
        btnOk.setFont(new java.awt.Font("Dialog", 0, 11));
        // Alt+O also presses Ok.
        btnOk.setMnemonic('O');
        btnOk.setText("F5 - Ok");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        pnlBaixo.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        pnlBaixo.add(btnOk);

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);
        getContentPane().add(pnlBaixo, java.awt.BorderLayout.SOUTH);
        pack();
    }

    /** Enter searches; up and down move the selection while the focus stays in the field. */
    private void txtBuscaKeyPressed(java.awt.event.KeyEvent evt) {
        // The index is -1 when nothing is selected, so Down moves to row 0. Up from row 0 gives
        // -1, which the range check below ignores.
        int i = tblPrincipal.getSelectedRow();
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                // Enter only searches again; return skips the selection move.
                buscar();
                return;
            case KeyEvent.VK_UP:
                i--;
                break;
            case KeyEvent.VK_DOWN:
                i++;
                break;
            default:
                return;
        }
        // Moves outside the grid are ignored. scrollRectToVisible keeps the newly selected row in
        // view.
        if (i >= 0 && i < dadosMaterial.getRowCount()) {
            tblPrincipal.setRowSelectionInterval(i, i);
            tblPrincipal.scrollRectToVisible(tblPrincipal.getCellRect(i, 0, true));
        }
    }

    /** Closing without a choice gives the callback null. */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        if (callback != null && !ok) {
            callback.acao(null);
        }
    }

    /** Passes the Material of the selected row to the callback (null with no row) and closes. */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        if (callback != null) {
            int i = tblPrincipal.getSelectedRow();
            // The selected row index is used directly on materiais; no row sorter is set, so view
            // and model rows have the same index.
            callback.acao(i != -1 ? materiais.get(i) : null);
        }
        // dispose fires windowClosed. Without this flag the callback would get null right after
        // the chosen Material.
        ok = true;
        dispose();
    }
}
