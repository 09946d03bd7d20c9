package comum;

import componente.Acesso;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Static helpers of the stock rules shared by the RRM screens. */
public class Funcao {

    private static boolean situacao(Connection t, int id_movimento, String situacao) {
        try (PreparedStatement ps = t.prepareStatement("SELECT 1 FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = ? AND SITUACAO = ?")) {
            ps.setInt(1, id_movimento);
            ps.setString(2, situacao);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The stock delivered the whole RRM (situation T). */
    public static boolean RRMEntregaTotal(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "T");
    }

    /** The stock delivered part of the RRM (situation P). */
    public static boolean RRMEntregaParcial(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "P");
    }

    /** The stock refused the RRM (situation R). */
    public static boolean RRMEntregaRecusada(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "R");
    }

    /** The RRM was excluded (situation E). */
    public static boolean RRMExcluida(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "E");
    }

    // TODO(issue 3): real rules.
    public static boolean mesEncerradoEstoque(Acesso acesso, String id_orgao, int exercicio, int id_estoque, int mes) {
        return false;
    }

    public static String buscarNomeDestino(Acesso acesso, int id_destino, int id_estoque) {
        return null;
    }

    public static String[] buscarDestino(Acesso acesso, String nome, String titulo, int id_estoque) {
        return null;
    }

    public static double getSaldoMaterial(Acesso acesso, String id_material, int id_estoque, int exercicio, String id_orgao) {
        return 0;
    }
}
