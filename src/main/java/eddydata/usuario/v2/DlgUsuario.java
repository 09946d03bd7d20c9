/*
 * Manages users and permission profiles in the database through the Acesso connection. The user
 * table keeps its USUARIO ids in a parallel list, and choosing a row loads that user into the
 * form. Saving, removing or creating a profile writes the change, commits, then reloads the lists.
 * Any change in the profile combo's selection rebuilds the permission grid from the Permissao
 * structure and the profile's PERFIL_PERMISSAO rows. Two lists kept parallel to the grid rows
 * record which item and which action each row stands for. An optional DadosExtra panel is loaded
 * with the user and saved in the same commit.
 */
package eddydata.usuario.v2;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.Permissao;
import eddydata.modelo.Login2;
import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Users and permissions: lists the USUARIO rows, adds, edits and removes users, and sets which
 * items of the module's permission structure (and which of their actions) a profile may use.
 * What is saved in PERFIL_PERMISSAO is what FontePermissaoPadrao reads at the next login.
 * The profile 0 is the administrator, who is unrestricted.
 */
public class DlgUsuario extends HotkeyDialog {

    /** An extra panel of per-user data: loaded for the selected user and saved with it. */
    public static abstract class DadosExtra extends JPanel {

        /** Shows the data of the user (0 = a new user). */
        public abstract void carregar(int id_usuario);

        /** Writes the data of the user; DlgUsuario commits. */
        public abstract void salvar(int id_usuario) throws SQLException;
    }

    private final Acesso acesso;
    private final Permissao permissao;
    private final String login;
    /**
     * USUARIO ids in the order of the mdlUsuarios rows, so a table row index picks its id; only
     * preencherUsuarios fills it.
     */
    private final List<Integer> ids = new ArrayList<>();
    // One row per item and, below it, one per action; the action code is null on item rows.
    private final List<Permissao.Item> linhaItem = new ArrayList<>();
    /**
     * Parallel to linhaItem and to the mdlPermissoes rows; salvarPermissoes needs each item row to
     * be followed directly by its own action rows.
     */
    private final List<Character> linhaAcao = new ArrayList<>();
    /**
     * 0 means the form holds a new user; otherwise it is the id of the loaded user, which salvar
     * updates and remover deletes.
     */
    private int id_usuario = 0;
    private DadosExtra extra;

    private final DefaultTableModel mdlUsuarios = new DefaultTableModel(new String[]{"Login", "Nome"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /**
     * Column 0 reports Boolean so JTable shows and edits it as a check box, and only that column
     * is editable.
     */
    private final DefaultTableModel mdlPermissoes = new DefaultTableModel(new String[]{"Permitir", "Item / ação"}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }
    };
    private final JTable tblUsuarios = new JTable(mdlUsuarios);
    private final JTable tblPermissoes = new JTable(mdlPermissoes);
    private final JTextField txtLogin = new JTextField(15);
    private final JTextField txtNome = new JTextField(25);
    private final JPasswordField txtSenha = new JPasswordField(15);
    private final JComboBox cbPerfil = new JComboBox();
    private final JPanel pnlExtra = new JPanel(new BorderLayout());

    public DlgUsuario(Frame owner, Acesso acesso, Permissao permissao, String id_aplicativo, int perfil, String id_orgao, String login) {
        super(owner, true);
        this.acesso = acesso;
        this.permissao = permissao;
        this.login = login;
        initComponents();
        // Order matters: the components and their listeners must exist first, and the profiles
        // must be in the combo before novo picks a default one.
        preencherPerfis();
        preencherUsuarios();
        novo();
        setSize(820, 600);
        setLocationRelativeTo(owner);
    }

    /** Sets the panel of extra user data, shown under the user's fields. */
    public void setInterfaceDadosExtra(DadosExtra extra) {
        this.extra = extra;
        pnlExtra.removeAll();
        pnlExtra.add(extra, BorderLayout.CENTER);
        // Loaded at once with the current id so the new panel matches the user on screen; 0 gives
        // its blank state.
        extra.carregar(id_usuario);
        pnlExtra.revalidate();
    }

    private void initComponents() {
        setTitle("Usuários e permissões");
        txtLogin.setName("txtLogin");
        txtNome.setName("txtNome");
        txtSenha.setName("txtSenha");
        cbPerfil.setName("cbPerfil");
        tblUsuarios.setName("tblUsuarios");
        tblPermissoes.setName("tblPermissoes");
        tblUsuarios.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblUsuarios.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the events of a selection still being adjusted and the one from
                // clearSelection, whose row is -1; the selected row is used directly as an index
                // into ids.
                if (!e.getValueIsAdjusting() && tblUsuarios.getSelectedRow() >= 0) {
                    carregarUsuario(ids.get(tblUsuarios.getSelectedRow()));
                }
            }
        });
        tblPermissoes.getColumnModel().getColumn(0).setMaxWidth(60);
        // Every change of selection, including those made by preencherPerfis, novo and
        // carregarUsuario, rebuilds the permission grid.
        cbPerfil.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                carregarPermissoes();
            }
        });

        JPanel campos = new JPanel(new GridBagLayout());
        adicionar(campos, 0, "Login:", txtLogin);
        adicionar(campos, 1, "Nome:", txtNome);
        adicionar(campos, 2, "Senha:", txtSenha);
        JPanel perfil = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        perfil.add(cbPerfil);
        perfil.add(botao("Novo perfil", "btnNovoPerfil", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                novoPerfil();
            }
        }));
        adicionar(campos, 3, "Perfil:", perfil);
        JLabel dica = new JLabel("Deixe a senha em branco para manter a atual.");
        dica.setFont(dica.getFont().deriveFont(10f));
        adicionar(campos, 4, "", dica);

        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
        botoes.add(botao("Novo", "btnNovo", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                novo();
            }
        }));
        botoes.add(botao("Salvar", "btnSalvar", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                salvar();
            }
        }));
        botoes.add(botao("Remover", "btnRemover", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                remover();
            }
        }));
        botoes.add(botao("Fechar", "btnFechar", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        }));

        JPanel usuario = new JPanel(new BorderLayout());
        usuario.setBorder(BorderFactory.createTitledBorder("Usuário"));
        usuario.add(campos, BorderLayout.NORTH);
        usuario.add(pnlExtra, BorderLayout.CENTER);
        usuario.add(botoes, BorderLayout.SOUTH);

        JPanel permissoes = new JPanel(new BorderLayout());
        permissoes.setBorder(BorderFactory.createTitledBorder("Permissões do perfil"));
        permissoes.add(new JScrollPane(tblPermissoes), BorderLayout.CENTER);
        JPanel botoesPermissao = new JPanel(new FlowLayout(FlowLayout.LEFT));
        botoesPermissao.add(botao("Salvar permissões", "btnSalvarPermissoes", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                salvarPermissoes();
            }
        }));
        permissoes.add(botoesPermissao, BorderLayout.SOUTH);

        JPanel direita = new JPanel(new BorderLayout());
        direita.add(usuario, BorderLayout.NORTH);
        direita.add(permissoes, BorderLayout.CENTER);

        JScrollPane lista = new JScrollPane(tblUsuarios);
        lista.setPreferredSize(new Dimension(260, 400));
        lista.setBorder(BorderFactory.createTitledBorder("Usuários"));
        getContentPane().add(lista, BorderLayout.WEST);
        getContentPane().add(direita, BorderLayout.CENTER);
    }

    /**
     * The label goes first in the given grid row and the component in column 1; only the component
     * gets horizontal weight, so it takes any extra width.
     */
    private static void adicionar(JPanel p, int linha, String rotulo, JComponent c) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = linha;
        g.insets = new Insets(2, 4, 2, 4);
        g.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(rotulo), g);
        g.gridx = 1;
        g.weightx = 1;
        p.add(c, g);
    }

    private static JButton botao(String texto, String nome, ActionListener acao) {
        JButton b = new JButton(texto);
        b.setName(nome);
        b.addActionListener(acao);
        return b;
    }

    @Override
    protected void eventoF5() {
        salvar();
    }

    private static Valor valor(String alias, int valor) {
        Valor v = new Valor();
        v.setAlias(alias);
        v.setValor(valor);
        return v;
    }

    private int perfilSelecionado() {
        // Returns -1 when nothing is selected, as while preencherPerfis empties the combo;
        // carregarPermissoes then leaves the grid empty.
        return cbPerfil.getSelectedItem() == null ? -1 : (Integer) ((Valor) cbPerfil.getSelectedItem()).getValor();
    }

    private void preencherPerfis() {
        cbPerfil.removeAllItems();
        // ADMINISTRADOR is added in code with id 0 ahead of the PERFIL rows, so it is item 0 and
        // the named profiles start at index 1.
        cbPerfil.addItem(valor("ADMINISTRADOR", 0));
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ID_PERFIL, NOME FROM PERFIL ORDER BY NOME");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                cbPerfil.addItem(valor(rs.getString(2), rs.getInt(1)));
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os perfis.", ex);
        }
    }

    private void preencherUsuarios() {
        // The table rows and ids are emptied together so they stay parallel.
        mdlUsuarios.setRowCount(0);
        ids.clear();
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ID_USUARIO, LOGIN, NOME FROM USUARIO ORDER BY LOGIN");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
                mdlUsuarios.addRow(new Object[]{rs.getString(2), rs.getString(3)});
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar os usuários.", ex);
        }
    }

    /** Clears the fields for a new user. */
    private void novo() {
        tblUsuarios.clearSelection();
        id_usuario = 0;
        txtLogin.setText("");
        txtNome.setText("");
        txtSenha.setText("");
        // A new user defaults to the first profile read from PERFIL, and to ADMINISTRADOR only
        // when there is no other profile.
        cbPerfil.setSelectedIndex(cbPerfil.getItemCount() > 1 ? 1 : 0);
        if (extra != null) {
            extra.carregar(0);
        }
        txtLogin.requestFocus();
    }

    private void carregarUsuario(int id) {
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT LOGIN, NOME, ID_PERFIL FROM USUARIO WHERE ID_USUARIO = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    id_usuario = id;
                    txtLogin.setText(rs.getString(1));
                    txtNome.setText(rs.getString(2));
                    txtSenha.setText("");
                    // The combo is matched by the id as text; getInt reads a NULL ID_PERFIL as 0
                    // and Math.max raises a negative one to 0, so both select ADMINISTRADOR.
                    ModeloCadastro.selecionarItemCombo(cbPerfil, String.valueOf(Math.max(rs.getInt(3), 0)));
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar o usuário.", ex);
        }
        // Runs even after a failed query, so the extra panel follows id_usuario as it now stands.
        if (extra != null) {
            extra.carregar(id_usuario);
        }
    }

    private void salvar() {
        String senha = new String(txtSenha.getPassword());
        if (txtLogin.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Informe o login!");
            return;
        }
        if (txtNome.getText().trim().isEmpty()) {
            Util.mensagemAlerta("Informe o nome!");
            return;
        }
        // A password is required only for a new user; when editing, an empty field keeps the
        // stored one.
        if (id_usuario == 0 && senha.isEmpty()) {
            Util.mensagemAlerta("Informe a senha!");
            return;
        }
        Connection c = acesso.getConexao();
        try {
            // A new user takes its id from Acesso.generatorFirebird with GEN_USUARIO before the
            // insert; an existing user keeps its id.
            int id = id_usuario == 0 ? Acesso.generatorFirebird(c, "GEN_USUARIO") : id_usuario;
            // Each column list puts the parameters in the same order: login, name, profile, the
            // password only when one was typed, and the id last. An edit without a password binds
            // 4 values; an insert binds 5.
            String sql = id_usuario == 0 ? "INSERT INTO USUARIO (LOGIN, NOME, ID_PERFIL, SENHA, ID_USUARIO) VALUES (?, ?, ?, ?, ?)"
                    : senha.isEmpty() ? "UPDATE USUARIO SET LOGIN = ?, NOME = ?, ID_PERFIL = ? WHERE ID_USUARIO = ?"
                    : "UPDATE USUARIO SET LOGIN = ?, NOME = ?, ID_PERFIL = ?, SENHA = ? WHERE ID_USUARIO = ?";
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                int i = 1;
                ps.setString(i++, txtLogin.getText().trim());
                ps.setString(i++, txtNome.getText().trim());
                ps.setInt(i++, perfilSelecionado());
                if (!senha.isEmpty()) {
                    // The value from Login2.resumoSenha is stored, not the typed text.
                    ps.setString(i++, Login2.resumoSenha(senha));
                }
                ps.setInt(i, id);
                ps.executeUpdate();
            }
            // The extra data is written before the commit, so a failure there rolls back the user
            // row as well.
            if (extra != null) {
                extra.salvar(id);
            }
            c.commit();
            preencherUsuarios();
            // The reload rebuilds ids, so the saved user's row is found again by id and selected,
            // which reloads it through the selection listener.
            int linha = ids.indexOf(id);
            tblUsuarios.setRowSelectionInterval(linha, linha);
        } catch (SQLException ex) {
            desfazer(c);
            Util.erro("Falha ao salvar o usuário.", ex);
        }
    }

    private void remover() {
        if (id_usuario == 0) {
            Util.mensagemAlerta("Selecione um usuário!");
            return;
        }
        // Compares the login in the field with the one given to the constructor, so the logged-in
        // user cannot be removed.
        if (txtLogin.getText().trim().equals(login)) {
            Util.mensagemAlerta("Não é possível remover o usuário logado!");
            return;
        }
        if (!Util.confirmado("Deseja remover o usuário " + txtLogin.getText().trim() + "?")) {
            return;
        }
        Connection c = acesso.getConexao();
        try {
            // The ADMINISTRACAO_USUARIO rows go first and the USUARIO row last, both in the one
            // transaction committed below.
            for (String sql : new String[]{"DELETE FROM ADMINISTRACAO_USUARIO WHERE ID_USUARIO = ?", "DELETE FROM USUARIO WHERE ID_USUARIO = ?"}) {
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    ps.setInt(1, id_usuario);
                    ps.executeUpdate();
                }
            }
            c.commit();
            preencherUsuarios();
            novo();
        } catch (SQLException ex) {
            desfazer(c);
            Util.erro("Falha ao remover o usuário.", ex);
        }
    }

    private void novoPerfil() {
        String nome = JOptionPane.showInputDialog(this, "Nome do novo perfil:", "Novo perfil", JOptionPane.QUESTION_MESSAGE);
        if (nome == null || nome.trim().isEmpty()) {
            return;
        }
        Connection c = acesso.getConexao();
        try {
            // The new id is one above the highest existing id; COALESCE makes it 1 when PERFIL is
            // empty.
            int id = acesso.getPrimeiroValorInt(c, "SELECT COALESCE(MAX(ID_PERFIL), 0) + 1 FROM PERFIL");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO PERFIL (ID_PERFIL, NOME) VALUES (?, ?)")) {
                ps.setInt(1, id);
                // Names are stored trimmed and upper-cased, so " vendas " becomes "VENDAS".
                ps.setString(2, nome.trim().toUpperCase());
                ps.executeUpdate();
            }
            c.commit();
            // The reload puts the new profile in name order, and selecting it by id rebuilds the
            // permission grid for it.
            preencherPerfis();
            ModeloCadastro.selecionarItemCombo(cbPerfil, String.valueOf(id));
        } catch (SQLException ex) {
            desfazer(c);
            Util.erro("Falha ao criar o perfil.", ex);
        }
    }

    /** Lists the items of the structure with their actions, checked as the profile has them. */
    private void carregarPermissoes() {
        mdlPermissoes.setRowCount(0);
        linhaItem.clear();
        linhaAcao.clear();
        int perfil = perfilSelecionado();
        if (perfil < 0) {
            return;
        }
        Map<String, String> permitidos = new HashMap<>();
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ITEM, ACOES FROM PERFIL_PERMISSAO WHERE ID_PERFIL = ?")) {
            ps.setInt(1, perfil);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Maps each item path of the profile to its action codes; an item with a row
                    // here is allowed, and each character of the string is one allowed action.
                    permitidos.put(rs.getString(1), Util.extrairStr(rs.getString(2)).trim());
                }
            }
        } catch (SQLException ex) {
            // On failure the grid still lists the items, but only the administrator sees them
            // checked.
            Util.erro("Falha ao buscar as permissões do perfil.", ex);
        }
        // The administrator is unrestricted: everything shows checked and nothing can be changed.
        boolean administrador = perfil == 0;
        for (Permissao.Item item : permissao.getItens()) {
            String acoes = permitidos.get(item.getCaminho());
            linhaItem.add(item);
            linhaAcao.add(null);
            // An item row is checked when the profile has a row for the item's path.
            mdlPermissoes.addRow(new Object[]{administrador || acoes != null, item.getDescricao()});
            for (Map.Entry<Character, String> a : item.getAcoes().entrySet()) {
                linhaItem.add(item);
                linhaAcao.add(a.getKey());
                mdlPermissoes.addRow(new Object[]{administrador || (acoes != null && acoes.indexOf(a.getKey()) >= 0),
                    "      " + a.getKey() + " - " + a.getValue()});
            }
        }
        // A disabled table keeps the administrator's all-checked view from being edited.
        tblPermissoes.setEnabled(!administrador);
    }

    /** Replaces the profile's rows in PERFIL_PERMISSAO with the checked items and their checked actions. */
    private void salvarPermissoes() {
        int perfil = perfilSelecionado();
        // Profile 0 has nothing to save, and -1 means no profile is chosen.
        if (perfil <= 0) {
            Util.mensagemAlerta("O administrador não tem restrições!");
            return;
        }
        if (tblPermissoes.isEditing()) {
            // A check box still being edited has not reached the model; stopping the editor
            // commits it, so the last click is saved.
            tblPermissoes.getCellEditor().stopCellEditing();
        }
        Connection c = acesso.getConexao();
        try {
            // All of the profile's rows are deleted and then rewritten from the grid in one
            // transaction, so items that are no longer checked disappear.
            try (PreparedStatement ps = c.prepareStatement("DELETE FROM PERFIL_PERMISSAO WHERE ID_PERFIL = ?")) {
                ps.setInt(1, perfil);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO PERFIL_PERMISSAO (ID_PERFIL, ITEM, ACOES) VALUES (?, ?, ?)")) {
                for (int i = 0; i < linhaItem.size(); i++) {
                    // Only checked item rows are written; action rows are skipped here, and the
                    // actions of an unchecked item are ignored even if they are checked.
                    if (linhaAcao.get(i) != null || !Boolean.TRUE.equals(mdlPermissoes.getValueAt(i, 0))) {
                        continue;
                    }
                    StringBuilder acoes = new StringBuilder();
                    for (int j = i + 1; j < linhaItem.size() && linhaAcao.get(j) != null; j++) {
                        if (Boolean.TRUE.equals(mdlPermissoes.getValueAt(j, 0))) {
                            acoes.append(linhaAcao.get(j));
                        }
                    }
                    ps.setInt(1, perfil);
                    ps.setString(2, linhaItem.get(i).getCaminho());
                    // An item checked with no action checked is saved with NULL ACOES.
                    ps.setString(3, acoes.length() == 0 ? null : acoes.toString());
                    ps.executeUpdate();
                }
            }
            c.commit();
            Util.mensagemInformacao("Permissões salvas!");
        } catch (SQLException ex) {
            desfazer(c);
            Util.erro("Falha ao salvar as permissões.", ex);
        }
    }

    /**
     * A failed rollback is only printed, so the caller still shows its error message.
     */
    private static void desfazer(Connection c) {
        try {
            c.rollback();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
