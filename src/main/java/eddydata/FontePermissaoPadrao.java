/*
 * Loads, once and in the constructor, the ITEM values of the PERFIL_PERMISSAO rows for one profile
 * id into a set, then answers whether a path is permitted by exact string match. An SQLException
 * while reading is rethrown unchecked.
 */
package eddydata;

import componente.Acesso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/** The permissions of a profile as PERFIL_PERMISSAO holds them: the allowed item paths. */
public class FontePermissaoPadrao {

    private final Set<String> permitidos = new HashSet<>();

    public FontePermissaoPadrao(Acesso acesso, int perfil) {
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ITEM FROM PERFIL_PERMISSAO WHERE ID_PERFIL = ?")) {
            ps.setInt(1, perfil);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    permitidos.add(rs.getString(1));
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public boolean isPermitido(String caminho) {
        // Matching is exact and case-sensitive, so "Consulta, Fornecedor" matches only that text;
        // a profile with no rows permits nothing.
        return permitidos.contains(caminho);
    }
}
