/*
 * Lets the logged user change their own name and, optionally, their password. The private
 * constructor builds the form and fills the name from the USUARIO row with the given id;
 * alterarCadastroUsuario is the only way in. The Save button calls eventoF5. Because Save is also
 * the root pane's default button, Enter calls it too. eventoF5 validates the input, runs one
 * UPDATE on acesso's connection, commits and closes; on failure it rolls back and keeps the dialog
 * open.
 */
package eddydata.usuario.v2;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.Login2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** The logged user's own record: name and password (blank password = keep the current one). */
public class UsuarioCad extends HotkeyDialog {

    private final Acesso acesso;
    /**
     * Key of the USUARIO row that both the initial load and the save target.
     */
    private final int id_usuario;
    private final JTextField txtNome = new JTextField(25);
    private final JPasswordField txtSenha = new JPasswordField(15);
    private final JPasswordField txtConfirmacao = new JPasswordField(15);

    private UsuarioCad(Frame owner, Acesso acesso, int id_usuario) {
        super(owner, true);
        this.acesso = acesso;
        this.id_usuario = id_usuario;
        setTitle("Meus dados");
        txtNome.setName("txtNome");
        txtSenha.setName("txtSenha");
        txtConfirmacao.setName("txtConfirmacao");
        // Zero rows with one column makes the grid add one row per component, so labels and fields
        // stack in the order they are added below.
        JPanel campos = new JPanel(new GridLayout(0, 1, 2, 2));
        campos.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        campos.add(new JLabel("Nome:"));
        campos.add(txtNome);
        campos.add(new JLabel("Nova senha (em branco mantém a atual):"));
        campos.add(txtSenha);
        campos.add(new JLabel("Confirme a nova senha:"));
        campos.add(txtConfirmacao);
        JButton btnSalvar = new JButton("Salvar");
        btnSalvar.setName("btnSalvar");
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eventoF5();
            }
        });
        JButton btnCancelar = new JButton("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btnSalvar);
        botoes.add(btnCancelar);
        getContentPane().add(campos, BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        // Enter in any field triggers Save, so it goes through the same validation as a click.
        getRootPane().setDefaultButton(btnSalvar);
        // If no row matches, the name field stays blank. On SQLException the error is shown and
        // the dialog still opens.
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT NOME FROM USUARIO WHERE ID_USUARIO = ?")) {
            ps.setInt(1, id_usuario);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    txtNome.setText(rs.getString(1));
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar o usuário.", ex);
        }
        // pack sizes the dialog to its components after the name is loaded; it is then centred
        // over the owner.
        pack();
        setLocationRelativeTo(owner);
    }

    /** Opens the logged user's record as a modal dialog. */
    public static void alterarCadastroUsuario(Frame owner, Acesso acesso, String id_aplicativo, String id_orgao, int id_usuario, int perfil) {
        new UsuarioCad(owner, acesso, id_usuario).setVisible(true);
    }

    /** Saves the name and, when typed and confirmed, the new password. */
    @Override
    protected void eventoF5() {
        // getPassword returns a char array, which is turned into a String for the comparison and
        // the hashing below.
        String senha = new String(txtSenha.getPassword());
        // The name is checked first, so an empty name is reported even when the passwords also
        // differ.
        if (txtNome.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Informe o nome!");
            return;
        }
        // Two blank fields are equal and pass, which keeps the current password. Typing only the
        // confirmation fails here.
        if (!senha.equals(new String(txtConfirmacao.getPassword()))) {
            Util.mensagemAlerta("A confirmação não confere com a nova senha!");
            return;
        }
        Connection c = acesso.getConexao();
        // The statement has two parameters without a new password and three with one, so the bind
        // order below has to follow the chosen text.
        try (PreparedStatement ps = c.prepareStatement(senha.isEmpty() ? "UPDATE USUARIO SET NOME = ? WHERE ID_USUARIO = ?"
                : "UPDATE USUARIO SET NOME = ?, SENHA = ? WHERE ID_USUARIO = ?")) {
            // Running parameter index. A blank password binds name=1 and id=2; a typed one binds
            // name=1, digest=2 and id=3.
            int i = 1;
            ps.setString(i++, txtNome.getText().trim());
            if (!senha.isEmpty()) {
                ps.setString(i++, Login2.resumoSenha(senha));
            }
            ps.setInt(i, id_usuario);
            ps.executeUpdate();
            // The dialog closes only after the commit succeeds; any failure skips dispose and
            // leaves the form open for another try.
            c.commit();
            dispose();
        } catch (SQLException ex) {
            try {
                // A failed rollback is only printed, so the user still sees the original save
                // error.
                c.rollback();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            Util.erro("Falha ao salvar os dados do usuário.", ex);
        }
    }
}
