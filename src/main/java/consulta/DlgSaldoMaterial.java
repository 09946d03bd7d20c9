/*
 * Shows the balance of each material of one stock in a table. The constructor builds the controls
 * and columns and runs a first search; Enter in the field reruns buscar, and F5 or the button
 * disposes the dialog. buscar lists the materials that have an ESTOQUE_SALDO row for the stock and
 * asks Funcao.getSaldoMaterial for each balance. It uses the stock, year and organ fixed at
 * construction.
 */
package consulta;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Balances of the materials of one stock for the year and organ, searched by name or code.
 * Enter searches, F5 or Fechar closes.
 */
public class DlgSaldoMaterial extends HotkeyDialog {

    private final Acesso acesso;
    /**
     * Stock, year and organ are fixed for the dialog's life; only the text and the search kind
     * change between searches.
     */
    private final int id_estoque;
    private final int exercicio;
    private final String id_orgao;
    private final EddyTableModel dados = new EddyTableModel();
    private JButton btnFechar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel lblTexto;
    private JPanel pnlCorpo;
    private JScrollPane jScrollPane1;
    private JTable tblSaldo;
    private JTextField txtBusca;
    private JComboBox txtBuscarPor;

    public DlgSaldoMaterial(Acesso acesso, int id_estoque, int exercicio, String id_orgao, boolean modal) {
        // The dialog has no owner window; the caller chooses whether it is modal.
        super(null, modal);
        this.acesso = acesso;
        this.id_estoque = id_estoque;
        this.exercicio = exercicio;
        this.id_orgao = id_orgao;
        initComponents();
        // iniciarTabela must come after initComponents, which creates tblSaldo, and before buscar,
        // which fills the four columns by index.
        iniciarTabela();
        setSize(650, 450);
        centralizar();
        // The field is empty here, so the first search by name lists every material of the stock
        // whose name is not null.
        buscar();
    }

    private void iniciarTabela() {
        String[] nomes = {"Código", "Material", "Unidade", "Saldo"};
        // The balance is right-aligned and the code is centered.
        int[] alinhamentos = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT};
        int[] tamanhos = {80, 350, 60, 100};
        for (int i = 0; i < nomes.length; i++) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(nomes[i]);
            c.setAlign(alinhamentos[i]);
            dados.addColumn(c);
        }
        tblSaldo.setModel(dados);
        tblSaldo.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
        for (int i = 0; i < tamanhos.length; i++) {
            tblSaldo.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
        }
    }

    /** Lists the materials of the stock whose name contains, or whose code starts with, the text. */
    private void buscar() {
        String sql = "SELECT M.ID_MATERIAL, M.NOME, M.UNIDADE FROM ESTOQUE_MATERIAL M "
                + "INNER JOIN ESTOQUE_SALDO S ON S.ID_MATERIAL = M.ID_MATERIAL "
                + "WHERE S.ID_ESTOQUE = ? AND ";
        String busca;
        if (txtBuscarPor.getSelectedIndex() == 0) {
            sql += "UPPER(M.NOME) LIKE ?";
            // The text is wrapped in % on both sides and upper-cased, so "papel" finds "RESMA DE
            // PAPEL A4".
            busca = "%" + txtBusca.getText().trim().toUpperCase() + "%";
        } else {
            // STARTING WITH is a prefix match, so no % is added. The typed code goes through
            // Util.desmascarar with the same pattern that Util.mascarar applies when codes are
            // shown.
            sql += "M.ID_MATERIAL STARTING WITH ?";
            busca = Util.desmascarar("###.####", txtBusca.getText().trim());
        }
        sql += " ORDER BY M.NOME";
        dados.clearRows(false);
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            ps.setInt(1, id_estoque);
            ps.setString(2, busca);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    EddyTableModel.Row r = dados.addRow(false);
                    // The code is shown through the ###.#### mask, but getSaldoMaterial receives
                    // the raw code from the row.
                    r.setCellData(0, Util.mascarar("###.####", rs.getString(1)));
                    r.setCellData(1, rs.getString(2));
                    r.setCellData(2, rs.getString(3));
                    // getSaldoMaterial is called once per listed material while the result set is
                    // still open, and its result passes through Util.parseSqlToBrFloat before
                    // display.
                    r.setCellData(3, Util.parseSqlToBrFloat(Funcao.getSaldoMaterial(acesso, rs.getString(1), id_estoque, exercicio, id_orgao)));
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os materiais.", ex);
        }
        // After a failure this shows the cleared table.
        dados.fireTableDataChanged();
    }

    @Override
    protected void eventoF5() {
        dispose();
    }

    private void initComponents() {
        pnlCorpo = new JPanel();
        lblTexto = new JLabel();
        jLabel1 = new JLabel();
        txtBuscarPor = new JComboBox();
        jLabel2 = new JLabel();
        txtBusca = new JTextField();
        jScrollPane1 = new JScrollPane();
        tblSaldo = new JTable();
        btnFechar = new JButton();

        // Closing from the window frame disposes the dialog, as F5 and the button do.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Saldo dos Materiais");

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        lblTexto.setFont(new java.awt.Font("Dialog", 1, 14));
        lblTexto.setText("Saldo dos materiais do estoque");

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Buscar por:");

        txtBuscarPor.setFont(new java.awt.Font("Dialog", 0, 11));
        txtBuscarPor.setModel(new DefaultComboBoxModel(new String[]{"Material", "Código"}));

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel2.setText("Busca:");

        txtBusca.setFont(new java.awt.Font("Dialog", 0, 11));
        // Enter searches, as in the material search (consulta.DlgMaterialUser).
        txtBusca.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    buscar();
                }
            }
        });

        tblSaldo.setFont(new java.awt.Font("Dialog", 0, 11));
        jScrollPane1.setViewportView(tblSaldo);

        btnFechar.setFont(new java.awt.Font("Dialog", 0, 11));
        // The button text names F5 because eventoF5 disposes the dialog too.
        btnFechar.setText("F5 - Fechar");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(layout);
        // Horizontally, the search field and the table stretch, and the close button sits at the
        // right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(lblTexto)
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(jLabel1)
                                                .add(txtBuscarPor, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(jLabel2)
                                                .add(txtBusca, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)))
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                                .add(GroupLayout.TRAILING, btnFechar))
                        .addContainerGap()));
        // Vertically, only the table grows, and the search field keeps its 21 pixels.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(lblTexto)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel1)
                                .add(jLabel2))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(txtBuscarPor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(txtBusca, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnFechar)
                        .addContainerGap()));

        // The whole layout lives in pnlCorpo. pack sizes the dialog here, but the constructor's
        // later setSize replaces that size with 650 by 450.
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);
        pack();
    }
}
