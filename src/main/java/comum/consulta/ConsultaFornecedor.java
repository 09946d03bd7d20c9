/*
 * Lists suppliers from FORNECEDOR in a table panel. The constructor builds the controls, sets up
 * seven columns and runs a first search. Each click on Buscar, or Enter in the field, reruns
 * buscar, which rebuilds the rows from a LIKE query on the name or on the digits of the document.
 * Fechar only runs the callback passed in, so whoever shows the panel decides what replaces it.
 */
package comum.consulta;

import componente.Acesso;
import componente.Callback;
import componente.Util;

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
 * Supplier consultation, shown in the body of the main window: finds the suppliers (FORNECEDOR)
 * whose name or CPF/CNPJ contains the typed text. Fechar hands the body back through the callback.
 */
public class ConsultaFornecedor extends JPanel {

    private final Acesso acesso;
    /**
     * Run by Fechar; the panel itself does nothing else on close.
     */
    private final Callback callback;
    /**
     * Holds the seven columns that iniciarTabela adds, in the order of the SELECT in buscar, which
     * copies each row cell by cell by index.
     */
    private final EddyTableModel dados = new EddyTableModel();
    private JButton btnBuscar;
    private JButton btnFechar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel lblRodape;
    private JLabel lblTitulo;
    private JScrollPane jScrollPane1;
    private JTable tblFornecedor;
    private JTextField txtBusca;
    private JComboBox txtBuscarPor;

    public ConsultaFornecedor(Acesso acesso, String id_orgao, String rodape, String login, Callback callback) {
        this.acesso = acesso;
        this.callback = callback;
        // initComponents must run first because it creates the table, labels and fields that the
        // next lines and buscar use.
        initComponents();
        lblRodape.setText(rodape);
        iniciarTabela();
        // The field is still empty here, so the pattern is "%%" and the first listing shows every
        // supplier whose name is not null.
        buscar();
    }

    private void iniciarTabela() {
        String[] nomes = {"Código", "Nome", "CPF/CNPJ", "Endereço", "Cidade", "UF", "Telefone"};
        int[] tamanhos = {50, 250, 120, 200, 120, 30, 100};
        for (int i = 0; i < nomes.length; i++) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(nomes[i]);
            // Only Código (0) and UF (5) are centered.
            c.setAlign(i == 0 || i == 5 ? SwingConstants.CENTER : SwingConstants.LEFT);
            dados.addColumn(c);
        }
        tblFornecedor.setModel(dados);
        tblFornecedor.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
        // Widths are set after setModel, since the table builds its column model from the model's
        // columns at that call.
        for (int i = 0; i < tamanhos.length; i++) {
            tblFornecedor.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
        }
    }

    /**
     * Lists the suppliers matching the text anywhere in the name, or in the document when both
     * are compared by their digits only, so "12345678" and "12.345.678" find the same CNPJ.
     */
    private void buscar() {
        String texto = txtBusca.getText().trim();
        String sql = "SELECT ID_FORNECEDOR, NOME, CPF_CNPJ, ENDERECO, CIDADE, ESTADO, TELEFONE FROM FORNECEDOR WHERE ";
        // Index 0 is "Nome"; any other choice searches the document.
        if (txtBuscarPor.getSelectedIndex() == 0) {
            sql += "UPPER(NOME) LIKE ?";
            // Both sides are upper-cased so the match ignores case: "silva" finds "SILVA LTDA".
            texto = texto.toUpperCase();
        } else {
            // The stored document loses its dots, slash and hyphen, and the typed text loses every
            // non-digit, so typed "123.456.789-01" becomes "12345678901". Text with no digits at
            // all becomes "%%" and lists every supplier with a document.
            sql += "REPLACE(REPLACE(REPLACE(CPF_CNPJ, '.', ''), '/', ''), '-', '') LIKE ?";
            texto = texto.replaceAll("\\D", "");
        }
        sql += " ORDER BY NOME";
        // The old rows are cleared before the query, so a failed search leaves the table empty.
        dados.clearRows(false);
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            ps.setString(1, "%" + texto + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    EddyTableModel.Row r = dados.addRow(false);
                    for (int i = 0; i < dados.getColumnCount(); i++) {
                        // JDBC columns count from 1 and model cells from 0, hence i + 1.
                        r.setCellData(i, rs.getObject(i + 1));
                    }
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os fornecedores.", ex);
        }
        // This also runs after a failure, so the table repaints the cleared or new rows either
        // way.
        dados.fireTableDataChanged();
    }

    private void fechar() {
        // Runs whatever callback the constructor received; in the main window that callback shows
        // the default body again.
        callback.acao();
    }

    private void initComponents() {
        lblTitulo = new JLabel();
        jLabel1 = new JLabel();
        txtBuscarPor = new JComboBox();
        jLabel2 = new JLabel();
        txtBusca = new JTextField();
        btnBuscar = new JButton();
        btnFechar = new JButton();
        jScrollPane1 = new JScrollPane();
        tblFornecedor = new JTable();
        lblRodape = new JLabel();

        setBackground(new java.awt.Color(255, 255, 255));

        lblTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        lblTitulo.setText("Consulta de Fornecedor");

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Buscar por:");

        txtBuscarPor.setFont(new java.awt.Font("Dialog", 0, 11));
        txtBuscarPor.setModel(new DefaultComboBoxModel(new String[]{"Nome", "CPF/CNPJ"}));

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

        btnBuscar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnBuscar.setText("Buscar");
        btnBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buscar();
            }
        });

        btnFechar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnFechar.setText("Fechar");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fechar();
            }
        });

        tblFornecedor.setFont(new java.awt.Font("Dialog", 0, 11));
        jScrollPane1.setViewportView(tblFornecedor);

        lblRodape.setFont(new java.awt.Font("Dialog", 0, 10));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, the title row pushes Fechar to the right edge, the search field and the
        // table stretch with the panel, and the footer stays at the left.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                                .add(layout.createSequentialGroup()
                                        .add(lblTitulo)
                                        .addPreferredGap(LayoutStyle.RELATED, 100, Short.MAX_VALUE)
                                        .add(btnFechar))
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(jLabel1)
                                                .add(txtBuscarPor, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(jLabel2)
                                                .add(txtBusca, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(btnBuscar))
                                .add(lblRodape))
                        .addContainerGap()));
        // Vertically, only the table grows; the other rows keep their preferred heights, and the
        // search field stays at 21 pixels.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblTitulo)
                                .add(btnFechar))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel1)
                                .add(jLabel2))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(txtBuscarPor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(txtBusca, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .add(btnBuscar))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblRodape)
                        .addContainerGap()));
    }
}
