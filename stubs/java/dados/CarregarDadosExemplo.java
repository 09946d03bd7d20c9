/*
 * STAND-IN for the stock, accounting and user modules that fill their tables in a real
 * installation: creates the structure (Atualizacoes2) and loads stubs/dados-exemplo.sql into the
 * database that acesso.ini names, replacing what the tables held.
 */
package dados;

import componente.Acesso;
import componente.Propriedades;

import comum.basedados.Atualizacoes2;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

public class CarregarDadosExemplo {

    public static void main(String[] args) throws Exception {
        Propriedades p = new Propriedades(args.length > 0 ? args[0] : "acesso.ini");
        p.carregar();
        carregar(p);
        System.out.println("Dados de exemplo carregados.");
    }

    /** Works on connections of its own (novaTransacao), so the access is never connected itself. */
    public static void carregar(Propriedades p) throws Exception {
        Acesso acesso = new Acesso(p.getProperty("banco"), p.getProperty("usuario"), p.getProperty("senha"));
        new Atualizacoes2(acesso);
        String texto = Files.readString(Path.of("stubs/dados-exemplo.sql"), StandardCharsets.UTF_8);
        try (Connection c = acesso.novaTransacao(); Statement st = c.createStatement()) {
            for (String sql : texto.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (!sql.isBlank()) {
                    st.execute(sql.trim());
                    c.commit();
                }
            }
        }
    }
}
