package eddydata;

import componente.Acesso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** The permissions of a profile as PERFIL_PERMISSAO holds them: allowed item paths and their action codes. */
public class FontePermissaoPadrao {

    private final Map<String, String> permitidos = new HashMap<>();

    public FontePermissaoPadrao(Acesso acesso, int perfil) {
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ITEM, ACOES FROM PERFIL_PERMISSAO WHERE ID_PERFIL = ?")) {
            ps.setInt(1, perfil);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    permitidos.put(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2).trim());
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public boolean isPermitido(String caminho) {
        return permitidos.containsKey(caminho);
    }

    /** The action codes allowed on the item ("" when none or not allowed). */
    public String getAcoes(String caminho) {
        return permitidos.getOrDefault(caminho, "");
    }
}
