/*
 * Modal search dialog that lists ESTOQUE_MATERIAL rows whose chosen column starts with the typed
 * text, and hands the picked row to a Callback. Pressing Enter in the search field calls buscar(),
 * which empties the grid and starts a loader thread. The loader reads through the one connection
 * opened in the constructor and posts each row to the event thread, which adds it to the table
 * model and to chavesItens at the same index. Ok or F5 passes the selected Material, or null, to
 * the callback and disposes the dialog. Closing any other way reports null, interrupts a running
 * loader and closes the connection.
 */
package consulta;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Holds the grid, the Material list that backs it, the current loader thread and the connection
 * they share; the constructor must run initComponents before iniciarTabela.
 */
public class DlgMaterialUser extends HotkeyDialog {

    /**
     * Receives the outcome when the dialog closes; while it is null, neither Ok nor close reports
     * anything.
     */
    private Callback callback;
    /**
     * Set by btnOkActionPerformed before dispose, so the windowClosed handler knows a result was
     * already delivered and does not send a second null.
     */
    private boolean ok = false;
    /**
     * Five-column model built in iniciarTabela; each loaded row is appended here on the event
     * thread.
     */
    private EddyTableModel dadosMaterial = new EddyTableModel();
    private String id_orgao;
    private Acesso acesso;
    private Connection transacao;
    /**
     * Material objects in the same order as the grid rows, so a selected row index doubles as an
     * index into this list.
     */
    private ArrayList chavesItens = new ArrayList(50);
    /**
     * The loader currently filling the grid, or null when none is running; replaced by each search
     * and cleared by the loader's interrupt() or when it finishes.
     */
    private Thread preencherGrid = null;
    private JButton btnOk;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel lblTexto;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlCorpo;
    private JTable tblPrincipal;
    private JTextField txtBusca;
    private JComboBox txtBuscarPor;

    /**
     * One result row as read from the query, every column kept as a string.
     */
    public class Material {

        /**
         * Raw database value; only the grid copy is masked.
         */
        public String id_material; //PK
        public String unidade;
        public String nome;
        public String usuario_cad;
        public String data_cad;
    }

    /**
     * Implemented by the caller to receive the chosen Material, or null when the dialog closes
     * with no row selected or without Ok.
     */
    public static abstract class Callback {

        public abstract void acao(Material selecionado);
    }

    /**
     * Must be called before the dialog is shown or closed for a result to be reported.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Fecha a tela */
    private void fechar() {
        this.dispose();
    }

    /**
     * Replaces the empty placeholder model set in initComponents with the five-column model. The
     * column order here must match the cell indexes 0 to 4 written by the loader in buscar().
     */
    private void iniciarTabela() {

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Código");
        c.setAlign(JTextField.CENTER);
        c.setDataType(Types.NUMERIC);
        dadosMaterial.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(JTextField.LEFT);
        c.setDataType(Types.VARCHAR);
        dadosMaterial.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Unidade");
        c.setAlign(JTextField.LEFT);
        c.setDataType(Types.VARCHAR);
        dadosMaterial.addColumn(c);
        
        c = new EddyTableModel.Column();
        c.setColumn("Usu\ufffdrio");
        c.setAlign(JTextField.LEFT);
        c.setDataType(Types.VARCHAR);
        dadosMaterial.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Data Cadastro");
        c.setAlign(JTextField.CENTER);
        c.setDataType(Types.VARCHAR);
        dadosMaterial.addColumn(c);

        tblPrincipal.setModel(dadosMaterial);

        // One preferred width per column, indexed like the columns; the loop reads it by column
        // index, so adding a column without a width throws ArrayIndexOutOfBoundsException.
        int[] tamanhoColunas = new int[]{80, 400, 50, 120, 80};

        for (int i = 0; i < tblPrincipal.getColumnModel().getColumnCount(); i++) {
            tblPrincipal.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    // Construtor
    /** Cria uma nova instancia do DlgMaterialUser */
    public DlgMaterialUser(Acesso acesso, String id_orgao) {
        // Modal with no owner window, so setVisible(true) blocks the caller until the dialog is
        // disposed.
        super(null, true);
        this.acesso = acesso;
        this.id_orgao = id_orgao;

        initComponents();
        // Overrides the size chosen by pack() at the end of initComponents; centralizar runs after
        // this.
        this.setSize(600, 400);
        // A single transaction from acesso is opened per dialog, reused by every search and closed
        // with the dialog.
        transacao = acesso.novaTransacao();
        super.centralizar();
        iniciarTabela();
    }

    /**
     * Maps the "Buscar por" combo index to the column used in the WHERE clause; the cases follow
     * the combo's item order set in initComponents.
     */
    private String getCampo() {
        switch (txtBuscarPor.getSelectedIndex()) {
            case 0:
                return "ID_MATERIAL"; // Codigo
            case 1:
                return "NOME"; // Material
            case 2:
                return "USUARIO_CAD"; // Usuário
            default:
                return null;
        }
    }

    /**
     * Builds the quoted LIKE pattern for the chosen column, always ending in % so the match is a
     * prefix match. For a code, the ###.#### mask is removed from the typed text first. Names and
     * users are upper-cased because the query compares UPPER(column). For example, typing "cim"
     * under Material gives the pattern for "CIM%".
     */
    private String getBusca() {
        switch (txtBuscarPor.getSelectedIndex()) {
            case 0:
                return Util.quotarStr(Util.desmascarar("###.####", txtBusca.getText()) + '%'); // Codigo
            case 1:
                return Util.quotarStr(txtBusca.getText().toUpperCase() + '%'); // Nome
            case 2:
                return Util.quotarStr(txtBusca.getText().toUpperCase() + '%');  // Usuário
            default:
                return null;
        }
    }

    /**
     * Searches by material name and decides by the row count the model holds when buscar()
     * returns. Rows the loader has not yet posted to the event thread are not counted.
     */
    public void buscar(String descricao) {
        txtBuscarPor.setSelectedIndex(1); // Material
        txtBusca.setText(descricao);
        buscar();
        if (dadosMaterial.getRowCount() == 1) {
            tblPrincipal.setRowSelectionInterval(0, 0);
            // Exactly one row: it is selected and confirmed through the Ok path, which reports it
            // and disposes the dialog without showing it.
            btnOkActionPerformed(null);
        } else {
            // Otherwise the dialog is shown; being modal, this call returns only after it closes.
            setVisible(true);
        }
    }

    /**
     * Runs a new search on a background thread that reads the rows and hands each one to the event
     * thread, which adds it to the grid. Rows and chavesItens are cleared together first, because
     * the item at index n of chavesItens must be the Material shown in table row n.
     */
    private void buscar() {
        dadosMaterial.clearRows(false);
        chavesItens.clear();
        //tem que interromper preencherGrid se jah houver uma Thread executando naquele momento
        if (preencherGrid != null) {
            // The overridden interrupt() also sets the flag checked by the row runnables still
            // queued, so rows from the older search are dropped instead of being mixed into this
            // one.
            preencherGrid.interrupt();
        }
        preencherGrid = new Thread() {

            // Checked between rows so an interrupted loader stops after its current row, even if
            // the JDBC call itself ignores thread interruption. Also checked on the event thread,
            // so rows read before the interruption are not added to the grid of a newer search.
            private volatile boolean interrompida = false;

            @Override
            public void run() {
                // The column name and the quoted pattern are pasted into the SQL text; ID_MATERIAL
                // is also wrapped in UPPER, like the text columns.
                String sql = "SELECT ID_MATERIAL, NOME, UNIDADE, USUARIO_CAD, DATA_CAD FROM ESTOQUE_MATERIAL \n\n"
                        + "WHERE UPPER(" + getCampo() + ") LIKE " + getBusca();

                // Results are always ordered by name, whichever column was searched.
                sql += "\nORDER BY NOME";

                // try-with-resources closes the statement and result set; transacao stays open
                // because the dialog's later searches reuse it.
                try (Statement st = transacao.createStatement(); ResultSet qry = st.executeQuery(sql)) {
                    // qry.next() runs before the flag check, so after an interrupt one more row
                    // may be fetched but is not posted.
                    while (qry.next() && !interrompida) {
                        // A new Material per row is needed because each runnable reads its own m
                        // later on the event thread.
                        final Material m = new Material();
                        m.id_material = qry.getString(1);
                        m.nome = qry.getString(2);
                        m.unidade = qry.getString(3);
                        m.usuario_cad = qry.getString(4);
                        m.data_cad = qry.getString(5);

                        // Model and list changes happen only on the event thread, which keeps rows
                        // and chavesItens in step.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (interrompida) {
                                    return;
                                }
                                EddyTableModel.Row r = dadosMaterial.addRow(false);
                                // The grid shows the code masked as ###.####, while
                                // Material.id_material keeps the raw database value.
                                r.setCellData(0, Util.mascarar("###.####", m.id_material));
                                r.setCellData(1, m.nome);
                                r.setCellData(2, m.unidade);
                                r.setCellData(3, m.usuario_cad);
                                r.setCellData(4, Util.parseSqlToBrDate(m.data_cad));

                                // Appended right after the row so chavesItens index n matches
                                // table row n.
                                chavesItens.add(m);
                                // The new row's index; for the first row, i is 0 and the insert
                                // event covers row 0 only.
                                int i = dadosMaterial.getRowCount() - 1;
                                dadosMaterial.fireTableRowsInserted(i, i);
                            }
                        });
                    }
                } catch (SQLException ex) {
                    // A query failure ends the thread with an unchecked exception, so the cleanup
                    // posted below does not run.
                    throw new RuntimeException(ex);
                }
                // Cleared when loading finishes so a later close or search does not interrupt a
                // finished thread. A newer loader that has taken its place is kept.
                final Thread carregador = this;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (preencherGrid == carregador) {
                            preencherGrid = null;
                        }
                    }
                });
            }

            @Override
            public void interrupt() {
                // Clears the field at once so the caller sees no running loader; buscar() then
                // stores the new thread in it.
                preencherGrid = null;
                // The flag is set before the standard interrupt, so both the read loop and
                // runnables already queued see it.
                interrompida = true;
                super.interrupt();
            }
        };

        // The loader starts, then the table is told its rows were cleared, so the grid shows empty
        // until rows arrive.
        preencherGrid.start();
        dadosMaterial.fireTableDataChanged();
    }

    /**
     * Same action as the Ok button, whose label names the F5 key.
     */
    protected void eventoF5() {
        btnOkActionPerformed(null);
    }

    /**
     * Builds the layout and wires window, component, key and button events to the handler methods
     * below.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        pnlCentro = new JPanel();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        txtBusca = new JTextField();
        jLabel2 = new JLabel();
        txtBuscarPor = new JComboBox();
        jScrollPane1 = new JScrollPane();
        tblPrincipal = new JTable();
        pnlBaixo = new JPanel();
        btnOk = new JButton();
        jSeparator3 = new JSeparator();
        jPanel2 = new JPanel();
        lblTexto = new JLabel();
        jLabel6 = new JLabel();

        // Closing the window disposes it, which fires windowClosed and so runs formWindowClosed;
        // dispose() from fechar fires it too.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Busca");
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }

            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        jPanel1.addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentShown(java.awt.event.ComponentEvent evt) {
                jPanel1ComponentShown(evt);
            }
        });
        jPanel1.setLayout(new java.awt.BorderLayout());

        pnlCentro.setBackground(new java.awt.Color(255, 255, 255));
        pnlCentro.setLayout(new java.awt.BorderLayout());

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Busca:");

        txtBusca.setFont(new java.awt.Font("Dialog", 0, 11));
        txtBusca.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtBuscaKeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtBuscaKeyReleased(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel2.setText("Buscar por:");

        txtBuscarPor.setFont(new java.awt.Font("Dialog", 0, 11));
        // Item order defines the indexes used by getCampo and getBusca: 0 code, 1 material, 2
        // user.
        txtBuscarPor.setModel(new DefaultComboBoxModel(new String[]{"C\ufffddigo", "Material", "Usu\ufffdrio"}));
        // Material is the default search column, which buscar(String) also selects.
        txtBuscarPor.setSelectedIndex(1);

        tblPrincipal.setFont(new java.awt.Font("Dialog", 0, 11));
        // Placeholder model with no columns; the constructor replaces it through iniciarTabela.
        tblPrincipal.setModel(new DefaultTableModel(new Object[][]{}, new String[]{

        }));
        jScrollPane1.setViewportView(tblPrincipal);

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jLabel2).add(txtBuscarPor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 106, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(txtBusca, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE).add(jLabel1)).addContainerGap()).add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup().addContainerGap().add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 629, Short.MAX_VALUE).addContainerGap()));
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel2).add(jLabel1)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(txtBuscarPor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(txtBusca, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE).addContainerGap()));
        pnlCentro.add(pnlCorpo, java.awt.BorderLayout.CENTER);
        jPanel1.add(pnlCentro, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(237, 237, 237));

        btnOk.setFont(new java.awt.Font("Dialog", 0, 11));
        btnOk.setMnemonic('O');
        btnOk.setText("F5 - Ok");
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
                pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup().addContainerGap(544, Short.MAX_VALUE).add(btnOk, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()).add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE)
                );
        pnlBaixoLayout.setVerticalGroup(
                pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, pnlBaixoLayout.createSequentialGroup().add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(btnOk).addContainerGap())
                );

        jPanel1.add(pnlBaixo, java.awt.BorderLayout.PAGE_END);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 65));

        lblTexto.setFont(new java.awt.Font("Dialog", 1, 14));
        lblTexto.setText("Busca de materiais");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/eddydata/img/lupa_47.png")));

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup().addContainerGap().add(lblTexto).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 447, Short.MAX_VALUE).add(jLabel6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE).add(lblTexto))
                );

        jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to its preferred layout; the constructor then sets a fixed size.
        pack();
    }

    /**
     * Puts the cursor in the search field as soon as the dialog appears.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {
        txtBusca.requestFocus();

    }

    private void jPanel1ComponentShown(java.awt.event.ComponentEvent evt) {
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {
    }

    /**
     * Enter runs a search. Up and Down move the grid selection while focus stays in the text
     * field. With row 3 selected, Down gives i = 4, selected if the grid has more than four rows.
     * With nothing selected, getSelectedRow is -1, so Down selects row 0 and Up gives -2 and
     * changes nothing.
     */
    private void txtBuscaKeyPressed(java.awt.event.KeyEvent evt) {
        int i = -1; // -1 = nenhuma tecla relevante foi apertada
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                buscar();
                break;
            case KeyEvent.VK_UP:
                if (tblPrincipal.getModel().getRowCount() != 0) {
                    i = tblPrincipal.getSelectedRow() - 1;
                    if (i >= 0) {
                        tblPrincipal.setRowSelectionInterval(i, i);
                    }
                }
                break;
            case KeyEvent.VK_DOWN:
                if (tblPrincipal.getModel().getRowCount() != 0) {
                    i = tblPrincipal.getSelectedRow() + 1;
                    if (i < tblPrincipal.getModel().getRowCount()) {
                        tblPrincipal.setRowSelectionInterval(i, i);
                    }
                }
                break;
        }
        // Scrolls only after an arrow key; Enter and other keys leave i at -1, and so does Up from
        // row 0.
        if (i != -1) {
            Rectangle r = tblPrincipal.getCellRect(i, 0, true);
            tblPrincipal.scrollRectToVisible(r);
        }
    }

    private void txtBuscaKeyReleased(java.awt.event.KeyEvent evt) {
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        // Garante que a ação foi acionada ao menos uma vez para retornar null caso a tela 
        //seja fechada sem nenhuma ação.
        if (callback != null && !ok) {
            callback.acao(null);
        }
        // Stops a search still loading when the window closes, and ends the dialog's transaction.
        if (this.preencherGrid != null) {
            // The interrupt also drops rows still queued for the grid; it runs before the
            // connection below is closed.
            preencherGrid.interrupt();
        }
        try {
            transacao.close();
        } catch (SQLException ex) {
            // A failure while closing is only printed; the window is already closed.
            ex.printStackTrace();
        }
    }

    private void formWindowActivated(java.awt.event.WindowEvent evt) {
    }

    /**
     * Reports the selected row or null, marks the result as delivered, then disposes. The view row
     * index is used directly into chavesItens, which matches while view rows follow model order.
     * The callback runs before dispose, so it sees the dialog still open. Callers pass null as the
     * event, which is not read.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        if (callback != null) {
            if (tblPrincipal.getSelectedRow() != -1) {
                callback.acao((Material) chavesItens.get(tblPrincipal.getSelectedRow()));
            } else {
                callback.acao(null);
            }
        }
        // Set even when no callback is registered, so the windowClosed handler that dispose
        // triggers does not report again.
        ok = true;
        fechar();
    }
}
