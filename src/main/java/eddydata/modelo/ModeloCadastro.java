package eddydata.modelo;

import componente.Acesso;
import componente.CampoValor;
import componente.Util;

import java.awt.Component;
import java.awt.Container;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A form bound to the columns of a table: each text field or combo under the root panel whose
 * name is a column of the table holds that column. Dates are shown as dd/mm/yyyy; a combo of
 * CampoValor stores the item's value.
 */
public abstract class ModeloCadastro extends JPanel {

    private final Acesso acesso;
    private final String tabela;
    private final String[] chavePrimaria;
    private String[] chaveValor;
    private final List<Component> campos = new ArrayList<>();
    /** java.sql.Types of each column of the table, by name. */
    private final Map<String, Integer> tipos = new HashMap<>();
    private String ultimaMsgErro;

    public ModeloCadastro(Acesso acesso, String tabela, String[] chavePrimaria, String[] chaveValor) {
        this.acesso = acesso;
        this.tabela = tabela;
        this.chavePrimaria = chavePrimaria;
        this.chaveValor = chaveValor;
        // "WHERE 1 = 0" returns no rows, so only the column metadata is read. Names are
        // upper-cased so that field names match in any case.
        try (Statement st = acesso.getConexao().createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM " + tabela + " WHERE 1 = 0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                tipos.put(md.getColumnName(i).toUpperCase(), md.getColumnType(i));
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Selects the item whose value (an eddydata.sql.Valor's) equals valor. */
    public static void selecionarItemCombo(JComboBox combo, String valor) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            Object v = item instanceof eddydata.sql.Valor ? ((eddydata.sql.Valor) item).getValor() : item;
            if (v != null && v.toString().equals(valor)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /** Binds the named fields under the panel to the columns of the same name. */
    public void setRoot(JPanel root) {
        campos.clear();
        vincular(root);
    }

    /**
     * Nested containers are walked depth first, and this order becomes the column order of the
     * INSERT and UPDATE. Combos are not descended into, since their inner parts are not fields.
     */
    private void vincular(Container c) {
        for (Component f : c.getComponents()) {
            if ((f instanceof JTextComponent || f instanceof JComboBox) && f.getName() != null
                    && tipos.containsKey(f.getName().toUpperCase())) {
                campos.add(f);
            } else if (f instanceof Container && !(f instanceof JComboBox)) {
                vincular((Container) f);
            }
        }
    }

    public boolean isInsercao() {
        return chaveValor == null;
    }

    /** Loads the record of the key into the fields. */
    public void inserirValoresCampos() {
        // Key values are bound as strings in the order of chavePrimaria. For example, {"ID",
        // "ANO"} gives "WHERE ID = ? AND ANO = ?".
        String sql = "SELECT * FROM " + tabela + " WHERE " + String.join(" = ? AND ", chavePrimaria) + " = ?";
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            for (int i = 0; i < chavePrimaria.length; i++) {
                ps.setString(i + 1, chaveValor[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // When no row is found, the fields keep what they held.
                    return;
                }
                for (Component f : campos) {
                    String coluna = f.getName().toUpperCase();
                    // Date columns are shown as dd/mm/yyyy; all other columns come as text.
                    String valor = tipos.get(coluna) == Types.DATE
                            ? Util.parseSqlToBrDate(rs.getDate(coluna)) : Util.extrairStr(rs.getString(coluna));
                    if (f instanceof JComboBox) {
                        selecionarCampoValor((JComboBox) f, valor);
                    } else {
                        ((JTextComponent) f).setText(valor.trim());
                    }
                }
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao carregar o registro.", ex);
        }
    }

    /**
     * CampoValor items are compared by value against the trimmed column text. If none matches,
     * selecionarItemCombo is tried.
     */
    private static void selecionarCampoValor(JComboBox combo, String valor) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i) instanceof CampoValor && ((CampoValor) combo.getItemAt(i)).getValor().equals(valor.trim())) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        selecionarItemCombo(combo, valor);
    }

    /** Validation run before the record is written; false stops the save. */
    public boolean salvar() {
        return true;
    }

    /** Extra columns of the INSERT: CampoValor(value, column). */
    public CampoValor[] camposExtrasInserir() {
        return null;
    }

    /** Extra columns of the UPDATE: CampoValor(value, column); null for none. */
    public CampoValor[] camposExtrasSalvar() {
        return null;
    }

    /** Columns and texts of the named fields, then of the extras. */
    private void colunasValores(CampoValor[] extras, List<String> colunas, List<String> valores) {
        // colunas and valores are kept index-aligned. A combo with no selection gives null, which
        // is written as NULL.
        for (Component f : campos) {
            colunas.add(f.getName().toUpperCase());
            if (f instanceof JComboBox) {
                Object item = ((JComboBox) f).getSelectedItem();
                valores.add(item instanceof CampoValor ? ((CampoValor) item).getValor() : item == null ? null : item.toString());
            } else {
                valores.add(((JTextComponent) f).getText());
            }
        }
        // For each extra, getValor() is taken as the column and getCampo() as its value.
        if (extras != null) {
            for (CampoValor c : extras) {
                colunas.add(c.getValor());
                valores.add(c.getCampo());
            }
        }
    }

    private boolean vazio(String valor) {
        return valor == null || valor.trim().isEmpty();
    }

    private boolean data(String coluna) {
        // Extra columns are looked up exactly as given, so only an upper-case name finds its type.
        return tipos.get(coluna) != null && tipos.get(coluna) == Types.DATE;
    }

    /** The INSERT of the fields and camposExtrasInserir(), with the values written in the text. */
    public String getSqlInsercao() {
        List<String> colunas = new ArrayList<>();
        List<String> valores = new ArrayList<>();
        colunasValores(camposExtrasInserir(), colunas, valores);
        List<String> literais = new ArrayList<>();
        for (int i = 0; i < colunas.size(); i++) {
            String v = valores.get(i);
            // A blank value becomes NULL, date columns go through Util.parseSqlDate, and other
            // text is trimmed and quoted. The statement is returned as text, not run.
            literais.add(vazio(v) ? "NULL" : data(colunas.get(i)) ? Util.parseSqlDate(v) : Util.quotarStr(v.trim()));
        }
        return "INSERT INTO " + tabela + " (" + String.join(", ", colunas) + ") VALUES (" + String.join(", ", literais) + ")";
    }

    /**
     * Validates (salvar) and writes the record on the main connection, without committing: an
     * INSERT for a new record, else an UPDATE of the fields and camposExtrasSalvar(). False when
     * the validation or the statement fails (then getUltimaMsgErro() tells why).
     */
    public boolean aplicar() {
        ultimaMsgErro = null;
        // salvar can veto the write; ultimaMsgErro then stays null.
        if (!salvar()) {
            return false;
        }
        List<String> colunas = new ArrayList<>();
        List<String> valores = new ArrayList<>();
        String sql;
        if (isInsercao()) {
            colunasValores(camposExtrasInserir(), colunas, valores);
            sql = "INSERT INTO " + tabela + " (" + String.join(", ", colunas) + ") VALUES ("
                    + String.join(", ", java.util.Collections.nCopies(colunas.size(), "?")) + ")";
        } else {
            colunasValores(camposExtrasSalvar(), colunas, valores);
            sql = "UPDATE " + tabela + " SET " + String.join(" = ?, ", colunas) + " = ? WHERE "
                    + String.join(" = ? AND ", chavePrimaria) + " = ?";
        }
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(sql)) {
            // Parameters follow the column order. For an UPDATE, the key values come after them,
            // in chavePrimaria order.
            int p = 1;
            for (int i = 0; i < colunas.size(); i++, p++) {
                String v = valores.get(i);
                if (vazio(v)) {
                    // A blank value binds NULL with the column's SQL type, or with VARCHAR for a
                    // column not found in tipos.
                    ps.setNull(p, tipos.getOrDefault(colunas.get(i), Types.VARCHAR));
                } else if (data(colunas.get(i))) {
                    // Date text is read as dd/mm/yyyy by Util.parseBrStrToDate.
                    ps.setDate(p, new java.sql.Date(Util.parseBrStrToDate(v).getTime()));
                } else {
                    ps.setString(p, v.trim());
                }
            }
            if (!isInsercao()) {
                for (String c : chaveValor) {
                    ps.setString(p++, c);
                }
            }
            // Nothing is committed here; the caller decides. An UPDATE that matches no row still
            // returns true.
            ps.executeUpdate();
            return true;
        } catch (SQLException ex) {
            ultimaMsgErro = ex.getMessage();
            return false;
        }
    }

    /** Closes the form (hides it; its owner removes it). */
    public void fechar() {
        setVisible(false);
    }

    public void setChaveValor(String[] chaveValor) {
        this.chaveValor = chaveValor;
    }

    /** Clears the bound fields that are not visible, so they do not carry values over. */
    public void limparCamposInvisiveis() {
        for (Component f : campos) {
            // Only the field's own visibility flag is checked, not its parents'.
            if (!f.isVisible()) {
                if (f instanceof JComboBox) {
                    ((JComboBox) f).setSelectedIndex(-1);
                } else {
                    ((JTextComponent) f).setText("");
                }
            }
        }
    }

    /** The database's message of the last failed aplicar(); null when there is none. */
    public String getUltimaMsgErro() {
        return ultimaMsgErro;
    }
}
