/*
 * Shows the USUARIO_ROTINA rows of one application and year in a read-only table. The constructor
 * loads the user list, builds the filter bar and runs the first search. eventoF5 is called by F5,
 * by Consultar and at start, and rebuilds the rows from the chosen user and the two dates. Both
 * date fields start with the text of Util.hoje(), which feeds that first listing.
 */
package comum.consulta;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Audit: what USUARIO_ROTINA records of the users' use of one application in one year (each
 * login at the least), filtered by user and by a period of days. F5 runs the search.
 */
public class DlgConsultaRotinaUsuario extends HotkeyDialog {

    private final Acesso acesso;
    private final String id_aplicativo;
    private final int exercicio;
    private final JComboBox cbUsuario = new JComboBox();
    private final JTextField txtDe = new JTextField(Util.hoje(), 8);
    private final JTextField txtAte = new JTextField(Util.hoje(), 8);
    /**
     * Cells can't be edited; the table only shows query results.
     */
    private final DefaultTableModel modelo = new DefaultTableModel(new String[]{"Usuário", "Data e hora", "Rotina"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public DlgConsultaRotinaUsuario(Frame owner, Acesso acesso, String id_aplicativo, int exercicio) {
        super(owner, true);
        this.acesso = acesso;
        this.id_aplicativo = id_aplicativo;
        this.exercicio = exercicio;
        setTitle("Auditoria - " + id_aplicativo + " - exercício " + exercicio);
        cbUsuario.setName("cbUsuario");
        txtDe.setName("txtDe");
        txtAte.setName("txtAte");
        Valor todos = new Valor();
        todos.setAlias("Todos");
        cbUsuario.addItem(todos);
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ID_USUARIO, NOME FROM USUARIO ORDER BY NOME");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Valor v = new Valor();
                v.setAlias(rs.getString(2));
                // The user id goes in the value, and the name goes in the alias that the combo
                // shows.
                v.setValor(rs.getInt(1));
                cbUsuario.addItem(v);
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os usuários.", ex);
        }
        JButton btnConsultar = new JButton("Consultar");
        btnConsultar.setName("btnConsultar");
        btnConsultar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eventoF5();
            }
        });
        JPanel filtro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filtro.add(new JLabel("Usuário:"));
        filtro.add(cbUsuario);
        filtro.add(new JLabel("Período de:"));
        filtro.add(txtDe);
        filtro.add(new JLabel("até:"));
        filtro.add(txtAte);
        filtro.add(btnConsultar);
        JTable tabela = new JTable(modelo);
        tabela.setName("tblRotinas");
        tabela.getColumnModel().getColumn(0).setPreferredWidth(180);
        tabela.getColumnModel().getColumn(1).setPreferredWidth(130);
        tabela.getColumnModel().getColumn(2).setPreferredWidth(330);
        getContentPane().add(filtro, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
        setSize(700, 450);
        setLocationRelativeTo(owner);
        eventoF5();
    }

    /** Lists the routines of the chosen user (or all) between the two days, latest first. */
    @Override
    protected void eventoF5() {
        Date de = Util.parseBrStrToDate(txtDe.getText().trim());
        Date ate = Util.parseBrStrToDate(txtAte.getText().trim());
        // An unreadable date stops the search before the table is cleared, so the previous rows
        // stay on screen.
        if (de == null || ate == null) {
            Util.mensagemAlerta("Informe um período válido (dd/mm/aaaa)!");
            return;
        }
        Object usuario = ((Valor) cbUsuario.getSelectedItem()).getValor();
        // The LEFT JOIN keeps routines whose user id has no USUARIO row; these show with no name.
        String sql = "SELECT U.NOME, R.DATA, R.ROTINA FROM USUARIO_ROTINA R LEFT JOIN USUARIO U ON U.ID_USUARIO = R.ID_USUARIO "
                + "WHERE R.ID_APLICATIVO = ? AND R.ID_EXERCICIO = ? AND R.DATA >= ? AND R.DATA < ? "
                + (usuario == null ? "" : "AND R.ID_USUARIO = ? ") + "ORDER BY R.DATA DESC";
        modelo.setRowCount(0);
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            ps.setString(1, id_aplicativo);
            ps.setInt(2, exercicio);
            ps.setTimestamp(3, new Timestamp(de.getTime()));
            // The end day counts whole: up to the start of the next day.
            ps.setTimestamp(4, new Timestamp(ate.getTime() + 24L * 60 * 60 * 1000));
            if (usuario != null) {
                ps.setInt(5, (Integer) usuario);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Routines come newest first, and each time is shown as day/month/year with
                    // seconds.
                    modelo.addRow(new Object[]{rs.getString(1), formato.format(rs.getTimestamp(2)), rs.getString(3)});
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao consultar a auditoria.", ex);
        }
    }
}
