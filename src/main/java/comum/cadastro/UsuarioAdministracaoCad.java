/*
 * Edits one user's row in ADMINISTRACAO_USUARIO for the year given at construction. The
 * constructor fills the stock combo from ESTOQUE, carregar shows the stored stock and unit for a
 * user, and salvar writes them back. Both methods key the row on the user passed in and that fixed
 * year, so other years' rows are never touched.
 */
package comum.cadastro;

import componente.Acesso;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Valor;
import eddydata.usuario.v2.DlgUsuario;

import java.awt.FlowLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The user's administration data for the login year (ADMINISTRACAO_USUARIO): the stock the user
 * works on and the unit. Shown by DlgUsuario as its extra panel.
 */
public class UsuarioAdministracaoCad extends DlgUsuario.DadosExtra {

    private final Acesso acesso;
    private final int exercicio;
    private final JComboBox cbEstoque = new JComboBox();
    private final JTextField txtUnidade = new JTextField(6);

    public UsuarioAdministracaoCad(Acesso acesso, int exercicio, String id_orgao) {
        this.acesso = acesso;
        this.exercicio = exercicio;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setBorder(BorderFactory.createTitledBorder("Administração - exercício " + exercicio));
        cbEstoque.setName("cbEstoque");
        txtUnidade.setName("txtUnidade");
        add(new JLabel("Estoque:"));
        add(cbEstoque);
        add(new JLabel("Unidade:"));
        add(txtUnidade);
        // The first item is blank and has a null value, and it stands for no stock; salvar turns
        // it into a null ID_ESTOQUE.
        cbEstoque.addItem(valor("", null));
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ID_ESTOQUE, NOME FROM ESTOQUE ORDER BY ID_ESTOQUE");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                cbEstoque.addItem(valor(rs.getInt(1) + " - " + rs.getString(2), rs.getInt(1)));
            }
        } catch (SQLException ex) {
            // If this fails, the combo keeps only the blank item and the panel is still built.
            Util.erro("Falha ao buscar os estoques.", ex);
        }
    }

    private static Valor valor(String alias, Integer valor) {
        Valor v = new Valor();
        v.setAlias(alias);
        v.setValor(valor);
        return v;
    }

    @Override
    public void carregar(int id_usuario) {
        // Clearing first stops the previous user's values from showing when the chosen user has no
        // row for this year.
        cbEstoque.setSelectedIndex(0);
        txtUnidade.setText("");
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(
                "SELECT ID_ESTOQUE, ID_UNIDADE FROM ADMINISTRACAO_USUARIO WHERE ID_USUARIO = ? AND ID_EXERCICIO = ?")) {
            ps.setInt(1, id_usuario);
            ps.setInt(2, exercicio);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // The stock id is passed to the combo lookup as text; the combo items carry
                    // the id as their value.
                    ModeloCadastro.selecionarItemCombo(cbEstoque, Util.extrairStr(rs.getObject(1)));
                    txtUnidade.setText(Util.extrairStr(rs.getString(2)));
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os dados de administração do usuário.", ex);
        }
    }

    @Override
    public void salvar(int id_usuario) throws SQLException {
        // UPDATE OR INSERT updates the row with the same primary key (user and year) or adds it,
        // so saving twice leaves one row. Errors go to the caller here, while carregar shows them
        // itself.
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("UPDATE OR INSERT INTO ADMINISTRACAO_USUARIO "
                + "(ID_USUARIO, ID_EXERCICIO, ID_ESTOQUE, ID_UNIDADE) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, id_usuario);
            ps.setInt(2, exercicio);
            ps.setObject(3, ((Valor) cbEstoque.getSelectedItem()).getValor(), Types.INTEGER);
            String unidade = txtUnidade.getText().trim();
            // A blank unit is stored as null, not as an empty string.
            ps.setString(4, unidade.isEmpty() ? null : unidade);
            ps.executeUpdate();
        }
    }
}
