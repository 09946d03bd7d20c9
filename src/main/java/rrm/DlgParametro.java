/*
 * Edits two yes/no flags of RRM_PARAMETRO for the organ and year held in Global. The constructor
 * fills the checkboxes through carregar. salvar writes them back with an update that falls back to
 * an insert, in one transaction. Only after a successful commit does it copy the flags into
 * Global.listaRRMUsuario and Global.mensagemRelatorio, so the running session follows the new
 * values. The Save button and eventoF5 both call salvar.
 */
package rrm;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * System parameters of the login organ and year (RRM_PARAMETRO). F5 saves, inserting the row
 * when there is none; Esc closes without saving.
 */
public class DlgParametro extends HotkeyDialog {

    private final Acesso acesso;
    private JButton btnCancelar;
    private JButton btnSalvar;
    private JCheckBox chkListaRRMUsuario;
    private JCheckBox chkMensagemRelatorio;
    private JLabel lblOrgao;

    /**
     * initComponents has to run before the label text and carregar, because both use the
     * components it creates.
     */
    public DlgParametro(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        initComponents();
        // The organ id is shown through the same mask used across the program.
        lblOrgao.setText("Órgão " + Util.mascarar("##.##.##", Global.Orgao.id) + " - Exercício " + Global.exercicio);
        carregar();
        centralizar();
    }

    /** Without a row the boxes show the defaults the login assumes (Main.inicializarGlobal). */
    private void carregar() {
        // One row per organ and year, keyed by ID_ORGAO and ID_EXERCICIO.
        String sql = "SELECT LISTA_RRM_USUARIO, MENSAGEM_RELATORIO FROM RRM_PARAMETRO WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?";
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            ps.setString(1, Global.Orgao.id);
            ps.setInt(2, Global.exercicio);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Only "S" checks a box. "S".equals also turns a NULL column into unchecked
                    // without an exception.
                    chkListaRRMUsuario.setSelected("S".equals(rs.getString(1)));
                    chkMensagemRelatorio.setSelected("S".equals(rs.getString(2)));
                } else {
                    chkListaRRMUsuario.setSelected(false);
                    chkMensagemRelatorio.setSelected(true);
                }
            }
        } catch (SQLException ex) {
            // After a read error the boxes keep their initial unchecked state.
            Util.erro("Falha ao ler os parâmetros.", ex);
        }
    }

    private void salvar() {
        // Both flags are stored as "S" or "N".
        String lista = chkListaRRMUsuario.isSelected() ? "S" : "N";
        String mensagem = chkMensagemRelatorio.isSelected() ? "S" : "N";
        Connection c = acesso.getConexao();
        try {
            int n;
            // The update runs first; n is the number of rows it changed.
            try (PreparedStatement ps = c.prepareStatement("UPDATE RRM_PARAMETRO SET LISTA_RRM_USUARIO = ?, MENSAGEM_RELATORIO = ? "
                    + "WHERE ID_ORGAO = ? AND ID_EXERCICIO = ?")) {
                ps.setString(1, lista);
                ps.setString(2, mensagem);
                ps.setString(3, Global.Orgao.id);
                ps.setInt(4, Global.exercicio);
                n = ps.executeUpdate();
            }
            // No row changed means none exists yet. For example, the first save for a new year
            // inserts the row, and later saves only update it.
            if (n == 0) {
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO RRM_PARAMETRO (ID_ORGAO, ID_EXERCICIO, LISTA_RRM_USUARIO, "
                        + "MENSAGEM_RELATORIO) VALUES (?, ?, ?, ?)")) {
                    ps.setString(1, Global.Orgao.id);
                    ps.setInt(2, Global.exercicio);
                    ps.setString(3, lista);
                    ps.setString(4, mensagem);
                    ps.executeUpdate();
                }
            }
            // One commit covers both the update and a possible insert.
            c.commit();
        } catch (SQLException ex) {
            try {
                c.rollback();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            Util.erro("Falha ao salvar os parâmetros.", ex);
            // On failure Global is left as it was and the dialog stays open.
            return;
        }
        // Global is updated only after the commit, so the session never holds values the database
        // did not keep.
        Global.listaRRMUsuario = lista.equals("S");
        Global.mensagemRelatorio = mensagem.equals("S");
        Util.mensagemInformacao("Parâmetros salvos!");
        dispose();
    }

    @Override
    protected void eventoF5() {
        salvar();
    }

    private void initComponents() {
        lblOrgao = new JLabel();
        chkListaRRMUsuario = new JCheckBox();
        chkMensagemRelatorio = new JCheckBox();
        btnSalvar = new JButton();
        btnCancelar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Parâmetros do sistema");
        // The dialog is not resizable, so the packed layout stays as built.
        setResizable(false);

        lblOrgao.setFont(new java.awt.Font("Dialog", 1, 12));

        chkListaRRMUsuario.setFont(new java.awt.Font("Dialog", 0, 11));
        chkListaRRMUsuario.setText("Listar somente as RRMs cadastradas pelo usuário");

        chkMensagemRelatorio.setFont(new java.awt.Font("Dialog", 0, 11));
        chkMensagemRelatorio.setText("Exibir as mensagens da RRM em relatório (desmarcado: em janela)");

        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnSalvar.setText("F5 - Salvar");
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salvar();
            }
        });

        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The buttons are aligned to the right under the checkboxes.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(lblOrgao)
                                .add(chkListaRRMUsuario)
                                .add(chkMensagemRelatorio)
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(btnSalvar)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(btnCancelar)))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(lblOrgao)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(chkListaRRMUsuario)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(chkMensagemRelatorio)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnSalvar)
                                .add(btnCancelar))
                        .addContainerGap()));
        pack();
    }
}
