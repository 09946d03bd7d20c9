package comum.basedados;

import componente.Acesso;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database structure update: running the constructor creates each table and generator the
 * program uses, when it is missing. The tables of the stock, accounting and user modules are
 * created here too, in the form this module reads them.
 */
public class Atualizacoes2 {

    /**
     * Each entry is the table name and its column list. A table is created only when missing, so
     * changing the columns of an entry never alters a table that already exists.
     */
    private static final String[][] TABELAS = {
        {"EXERCICIO", "ID_EXERCICIO INTEGER NOT NULL PRIMARY KEY"},
        {"CONTABIL_ORGAO", "ID_ORGAO VARCHAR(6) NOT NULL PRIMARY KEY, NOME VARCHAR(100), BRASAO BLOB SUB_TYPE 0, "
            + "CIDADE VARCHAR(60), ESTADO VARCHAR(2), ENDERECO VARCHAR(100)"},
        {"ESTOQUE", "ID_ESTOQUE INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(100)"},
        {"ESTOQUE_DESTINO", "ID_DESTINO INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(100), ID_ESTOQUE INTEGER"},
        {"ESTOQUE_MATERIAL", "ID_MATERIAL VARCHAR(7) NOT NULL PRIMARY KEY, NOME VARCHAR(100), UNIDADE VARCHAR(10), "
            + "INATIVO CHAR(1), USUARIO_CAD VARCHAR(30), DATA_CAD DATE"},
        {"ESTOQUE_SALDO", "ID_MATERIAL VARCHAR(7) NOT NULL, ID_ESTOQUE INTEGER NOT NULL, PRIMARY KEY (ID_MATERIAL, ID_ESTOQUE)"},
        // TIPO: E = entry into the stock, S = output (a delivery, linked to the RRM it serves).
        {"ESTOQUE_MOVIMENTO", "ID_MOVIMENTO INTEGER NOT NULL PRIMARY KEY, ID_ESTOQUE INTEGER, ID_ORGAO VARCHAR(6), "
            + "ID_EXERCICIO INTEGER, DATA DATE, TIPO CHAR(1), ID_MOVIMENTO_RRM INTEGER"},
        {"ESTOQUE_MOVIMENTO_ITEM", "ID_ITEM INTEGER NOT NULL PRIMARY KEY, ID_MOVIMENTO INTEGER, ID_MATERIAL VARCHAR(7), "
            + "QUANTIDADE NUMERIC(15,4)"},
        // A row closes the month of the stock for the organ and year.
        {"ESTOQUE_ENCERRAMENTO", "ID_ESTOQUE INTEGER NOT NULL, ID_ORGAO VARCHAR(6) NOT NULL, ID_EXERCICIO INTEGER NOT NULL, "
            + "MES INTEGER NOT NULL, PRIMARY KEY (ID_ESTOQUE, ID_ORGAO, ID_EXERCICIO, MES)"},
        {"FORNECEDOR", "ID_FORNECEDOR INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(100), CPF_CNPJ VARCHAR(20), "
            + "ENDERECO VARCHAR(100), CIDADE VARCHAR(60), ESTADO VARCHAR(2), TELEFONE VARCHAR(20)"},
        // ID_PERFIL zero or below is the administrator. SENHA holds the SHA-256 of the password.
        {"USUARIO", "ID_USUARIO INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(100), LOGIN VARCHAR(30) NOT NULL UNIQUE, "
            + "SENHA VARCHAR(64), ID_PERFIL INTEGER"},
        {"PERFIL", "ID_PERFIL INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(60)"},
        // A row allows the item (path of menu texts) to the profile; ACOES holds the allowed action codes.
        {"PERFIL_PERMISSAO", "ID_PERFIL INTEGER NOT NULL, ITEM VARCHAR(200) NOT NULL, ACOES VARCHAR(26), "
            + "PRIMARY KEY (ID_PERFIL, ITEM)"},
        {"ADMINISTRACAO_USUARIO", "ID_USUARIO INTEGER NOT NULL, ID_EXERCICIO INTEGER NOT NULL, ID_ESTOQUE INTEGER, "
            + "ID_UNIDADE VARCHAR(10), PRIMARY KEY (ID_USUARIO, ID_EXERCICIO)"},
        // What the users did in each application: each login at the least.
        {"USUARIO_ROTINA", "ID_ROTINA INTEGER NOT NULL PRIMARY KEY, ID_USUARIO INTEGER, ID_APLICATIVO VARCHAR(20), "
            + "ID_EXERCICIO INTEGER, DATA TIMESTAMP, ROTINA VARCHAR(100)"},
        // Jar versions recorded by the updater.
        {"ATUALIZACAO", "ID_APLICATIVO VARCHAR(30) NOT NULL, ARQUIVO VARCHAR(100) NOT NULL, VERSAO INTEGER, "
            + "PRIMARY KEY (ID_APLICATIVO, ARQUIVO)"},
        {"RRM_PARAMETRO", "ID_ORGAO VARCHAR(6) NOT NULL, ID_EXERCICIO INTEGER NOT NULL, LISTA_RRM_USUARIO CHAR(1), "
            + "MENSAGEM_RELATORIO CHAR(1), PRIMARY KEY (ID_ORGAO, ID_EXERCICIO)"},
        // SITUACAO: A open, T delivered in full, P partly delivered, R refused, E excluded.
        {"RRM_MOVIMENTO", "ID_MOVIMENTO INTEGER NOT NULL PRIMARY KEY, DATA DATE, DOCUMENTO VARCHAR(20), "
            + "REQUERENTE VARCHAR(100), ID_DESTINO INTEGER, TIPO CHAR(1), JUSTIFICATIVA VARCHAR(2000), SITUACAO CHAR(1), "
            + "ID_ORGAO VARCHAR(6), ID_ESTOQUE INTEGER, ID_EXERCICIO INTEGER, LOGIN_USUARIO VARCHAR(30)"},
        {"RRM_MOVIMENTO_ITEM", "ID_ITEM INTEGER NOT NULL PRIMARY KEY, ID_MOVIMENTO INTEGER, ID_MATERIAL VARCHAR(7), "
            + "QUANTIDADE NUMERIC(15,4), ID_ESTOQUE INTEGER"},
        {"RRM_MENSAGEM", "ID_MENSAGEM INTEGER NOT NULL PRIMARY KEY, ID_MOVIMENTO INTEGER, DATA DATE, "
            + "MENSAGEM VARCHAR(2000) NOT NULL"},
    };

    /**
     * Created only when missing, like the tables. The names are in upper case, as the generator
     * table stores names given unquoted, so the lookup in the constructor finds them.
     */
    private static final String[] GENERATORS = {
        "GEN_RRM_MOVIMENTO", "GEN_RRM_MOVIMENTO_ITEM", "GEN_USUARIO", "GEN_USUARIO_ROTINA"
    };

    /**
     * Can run on every start: existing objects are left alone and only the missing ones are
     * created.
     */
    public Atualizacoes2(Acesso acesso) throws SQLException {
        try (Connection c = acesso.novaTransacao()) {
            DatabaseMetaData md = c.getMetaData();
            try (Statement st = c.createStatement()) {
                for (String[] t : TABELAS) {
                    // The name goes to getTables as given, so it must match the case the database
                    // reports.
                    if (!existe(md.getTables(null, null, t[0], null))) {
                        st.executeUpdate("CREATE TABLE " + t[0] + " (" + t[1] + ")");
                        // Committing after each creation keeps every table on its own. If a later
                        // statement fails, the ones already created stay, and the next run creates
                        // only the rest.
                        c.commit();
                    }
                }
                for (String g : GENERATORS) {
                    // The name is joined into the SQL text; only the constants of GENERATORS reach
                    // it.
                    if (!existe(st.executeQuery("SELECT 1 FROM RDB$GENERATORS WHERE RDB$GENERATOR_NAME = '" + g + "'"))) {
                        st.executeUpdate("CREATE GENERATOR " + g);
                        c.commit();
                    }
                }
            }
        }
    }

    /**
     * True when the result set has at least one row. The result set is closed in either case.
     */
    private static boolean existe(ResultSet rs) throws SQLException {
        try (rs) {
            return rs.next();
        }
    }
}
