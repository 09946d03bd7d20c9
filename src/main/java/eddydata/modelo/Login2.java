/*
 * Builds the login frame, shows it, and at once opens the database connection from the settings.
 * It then runs the optional structure update and the aposConectar hook; a failed connection
 * disables Entrar instead. Logging in checks permitirLogar, then looks up the login and the hex
 * SHA-256 of the password in USUARIO. A match disposes the frame, calls aposLogar and commits a
 * USUARIO_ROTINA record. Subclasses shape the flow through the hooks and through setExtra and
 * setId_orgao.
 */
package eddydata.modelo;

import componente.Acesso;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import eddydata.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HexFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login window of a module. It connects to the database named in the settings ("banco",
 * "usuario", "senha"), runs the structure update and aposConectar, then takes the login and
 * password of a USUARIO; a right pair is recorded in USUARIO_ROTINA and handed to aposLogar.
 */
public class Login2 extends JFrame {

    private final Propriedades propriedades;
    private final String id_aplicativo;
    private final JTextField txtLogin = new JTextField(15);
    private final JPasswordField txtSenha = new JPasswordField(15);
    private final JButton btnEntrar = new JButton("Entrar");
    private final JLabel lblStatus = new JLabel("Conectando...");
    private final JPanel pnlExtra = new JPanel(new BorderLayout());
    /**
     * Created by conectar from the settings; logar reads its connection.
     */
    private Acesso acesso;
    /**
     * Only used in the text of the login record.
     */
    private String id_orgao;

    public Login2(String titulo, Propriedades propriedades, String id_aplicativo, Versao versao, Versao versaoMinima,
            ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd, String[] args) {
        super(titulo + " - ver. " + versao.getVersao());
        this.propriedades = propriedades;
        this.id_aplicativo = id_aplicativo;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        txtLogin.setName("txtLogin");
        txtSenha.setName("txtSenha");
        btnEntrar.setName("btnEntrar");
        JPanel campos = new JPanel(new GridLayout(0, 1, 2, 2));
        campos.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        campos.add(new JLabel("Login:"));
        campos.add(txtLogin);
        campos.add(new JLabel("Senha:"));
        campos.add(txtSenha);
        getContentPane().add(campos, BorderLayout.NORTH);
        getContentPane().add(pnlExtra, BorderLayout.CENTER);
        JPanel rodape = new JPanel(new BorderLayout());
        rodape.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        rodape.add(lblStatus, BorderLayout.CENTER);
        rodape.add(btnEntrar, BorderLayout.EAST);
        getContentPane().add(rodape, BorderLayout.SOUTH);
        java.awt.event.ActionListener entrar = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logar();
            }
        };
        btnEntrar.addActionListener(entrar);
        // Enter in the password field logs in just as the button does; the default button covers
        // Enter elsewhere in the frame.
        txtSenha.addActionListener(entrar);
        getRootPane().setDefaultButton(btnEntrar);
        pack();
        // The hooks run from this constructor, before a subclass's own field initializers.
        // Overrides of aposInstanciar and aposConectar therefore see those fields unset. The frame
        // is already visible when conectar starts.
        aposInstanciar();
        conectar(atualizarEstruturaBd);
    }

    private void conectar(ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd) {
        acesso = new Acesso(propriedades.getProperty("banco"), propriedades.getProperty("usuario"),
                propriedades.getProperty("senha"));
        try {
            acesso.conectar();
        } catch (SQLException ex) {
            lblStatus.setText("Sem conexão");
            btnEntrar.setEnabled(false);
            Util.erro("Falha ao conectar ao banco de dados.", ex);
            return;
        }
        // The update is optional; when given, it runs before aposConectar.
        if (atualizarEstruturaBd != null) {
            atualizarEstruturaBd.atualizar(acesso);
        }
        // The same connection is passed both inside the Acesso and as the transaction argument.
        aposConectar(acesso, acesso.getConexao());
    }

    /** Runs before the window is shown; subclasses add their parts and call super last. */
    protected void aposInstanciar() {
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void aposConectar(Acesso acesso, Connection transacao) {
    }

    /**
     * Hook: returning false makes a login attempt do nothing.
     */
    public boolean permitirLogar() {
        return true;
    }

    public void aposLogar(Acesso acesso, Connection transacao, int id_usuario, int id_perfil) {
    }

    /** Shows that the connection is ready. */
    public void iniciarAnimacao() {
        lblStatus.setText("Conectado");
    }

    public void setExtra(JComponent extra) {
        pnlExtra.add(extra, BorderLayout.CENTER);
    }

    public Propriedades getPropriedades() {
        return propriedades;
    }

    public void setId_orgao(String id_orgao) {
        this.id_orgao = id_orgao;
    }

    /** SHA-256 of the password, in hex: what USUARIO.SENHA holds. */
    public static String resumoSenha(String senha) {
        try {
            // The 32-byte digest becomes 64 lowercase hex characters, which are compared with
            // USUARIO.SENHA as text.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(senha.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            // SHA-256 is a required algorithm on every Java platform, so this branch is not
            // expected to run.
            throw new RuntimeException(ex);
        }
    }

    private void logar() {
        if (!permitirLogar()) {
            return;
        }
        Connection c = acesso.getConexao();
        try (PreparedStatement ps = c.prepareStatement("SELECT ID_USUARIO, ID_PERFIL FROM USUARIO WHERE LOGIN = ? AND SENHA = ?")) {
            // Only the login is trimmed; the password is hashed exactly as typed.
            ps.setString(1, txtLogin.getText().trim());
            ps.setString(2, resumoSenha(new String(txtSenha.getPassword())));
            int id_usuario;
            int id_perfil;
            try (ResultSet rs = ps.executeQuery()) {
                // With no matching row, the password is cleared and refocused, and the frame stays
                // open for another try.
                if (!rs.next()) {
                    Util.mensagemAlerta("Login ou senha inválidos!");
                    txtSenha.setText("");
                    txtSenha.requestFocus();
                    return;
                }
                id_usuario = rs.getInt(1);
                id_perfil = rs.getInt(2);
            }
            // The frame is disposed before the hook runs and before the record is written. If the
            // insert then fails, the error is shown with the frame already gone.
            dispose();
            aposLogar(acesso, c, id_usuario, id_perfil);
            // Written after aposLogar so that the record picks up the "ultimo_exercicio" that the
            // hook stores.
            registrarRotina(c, id_usuario, "Login - órgão " + Util.extrairStr(id_orgao));
        } catch (SQLException ex) {
            Util.erro("Falha ao efetuar login.", ex);
        }
    }

    /** Records in USUARIO_ROTINA what the user did, with the year that aposLogar saved as "ultimo_exercicio". */
    private void registrarRotina(Connection c, int id_usuario, String rotina) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO USUARIO_ROTINA (ID_ROTINA, ID_USUARIO, ID_APLICATIVO, "
                + "ID_EXERCICIO, DATA, ROTINA) VALUES (GEN_ID(GEN_USUARIO_ROTINA, 1), ?, ?, ?, ?, ?)")) {
            ps.setInt(1, id_usuario);
            ps.setString(2, id_aplicativo);
            String exercicio = propriedades.getProperty("ultimo_exercicio");
            // A year that Util.isInteger rejects is stored as NULL.
            ps.setObject(3, Util.isInteger(exercicio) ? Integer.valueOf(exercicio.trim()) : null);
            ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            ps.setString(5, rotina);
            ps.executeUpdate();
            // This commits the shared connection, so any uncommitted work the hooks left on it is
            // committed too.
            c.commit();
        }
    }
}
