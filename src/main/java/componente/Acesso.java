package componente;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Database access of one session: a main connection (not auto-commit) on the Firebird database
 * named by acesso.ini, plus helpers that run SQL on it.
 */
public class Acesso implements Cloneable {

    private final String url;
    private final String usuario;
    private final String senha;
    private Connection conexao;
    private String ultimaMensagem;

    /** The database is "host[/port]:path"; user and password are the database's. */
    public Acesso(String banco, String usuario, String senha) {
        // The encoding parameter makes the driver and the server exchange text as UTF-8.
        this.url = "jdbc:firebirdsql:" + banco + "?encoding=UTF8";
        this.usuario = usuario;
        this.senha = senha;
    }

    /** Opens the main connection. */
    public void conectar() throws SQLException {
        conexao = abrir();
    }

    private Connection abrir() throws SQLException {
        Connection c = DriverManager.getConnection(url, usuario, senha);
        // With auto-commit off, a write on this connection lasts only once something commits it.
        // executarSQL commits; any other write needs an explicit commit on getConexao().
        c.setAutoCommit(false);
        return c;
    }

    public Connection getConexao() {
        return conexao;
    }

    /** A new connection, separate from the main one, not auto-commit. */
    public Connection novaTransacao() {
        try {
            return abrir();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Next value of a Firebird generator; 0 when it cannot be read. */
    public static int generatorFirebird(Connection c, String generator) {
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT GEN_ID(" + generator + ", 1) FROM RDB$DATABASE")) {
            // RDB$DATABASE always has exactly one row, so the query yields one value. GEN_ID
            // advances the generator outside transaction control, so a rollback does not give the
            // number back.
            rs.next();
            return rs.getInt(1);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /** Every row of the query as an Object[] of its raw column values. */
    public Vector getMatrizPura(String sql) {
        try (Statement st = conexao.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return getMatrizPura(rs, rs.getMetaData().getColumnCount());
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public EddyDataSource.Query newQuery(String sql) {
        return new EddyDataSource.Query(getMatrizColunas(sql));
    }

    /** The rows of the query with the column names as row 0. */
    Vector<Object[]> getMatrizColunas(String sql) {
        Vector<Object[]> linhas = new Vector<>();
        try (Statement st = conexao.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            Object[] nomes = new Object[md.getColumnCount()];
            for (int i = 0; i < nomes.length; i++) {
                // These are labels, so an alias wins over the column name. They are upper-cased so
                // that Query can match a name in any case by upper-casing the one asked for.
                nomes[i] = md.getColumnLabel(i + 1).toUpperCase();
            }
            // Row 0 is added even when the query returns no rows, so getRowCount never goes below
            // 0.
            linhas.add(nomes);
            linhas.addAll(getMatrizPura(rs, nomes.length));
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return linhas;
    }

    /**
     * Reads every remaining row into a new array of n values; index 0 holds column 1.
     */
    private static Vector<Object[]> getMatrizPura(ResultSet rs, int n) throws SQLException {
        Vector<Object[]> linhas = new Vector<>();
        while (rs.next()) {
            Object[] linha = new Object[n];
            for (int i = 0; i < n; i++) {
                linha[i] = rs.getObject(i + 1);
            }
            linhas.add(linha);
        }
        return linhas;
    }

    /** An open result set on the main connection; the caller closes it. */
    public ResultSet getQuery(String sql) {
        try {
            return conexao.createStatement().executeQuery(sql);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Runs a statement on the main connection and commits; false on failure (see getUltimaMensagem). */
    public boolean executarSQL(String sql) {
        try (Statement st = conexao.createStatement()) {
            st.executeUpdate(sql);
            // Commits everything pending on the main connection, not only this statement.
            conexao.commit();
            return true;
        } catch (SQLException ex) {
            // The message stays until the next failure; a success does not clear it.
            ultimaMensagem = ex.getMessage();
            return false;
        }
    }

    public String getUltimaMensagem() {
        return ultimaMensagem;
    }

    /** Runs a statement (DDL included) in its own committed transaction. */
    public void executarSQLbd(String sql) throws SQLException {
        // A connection of its own, so this commit (DDL included) leaves the work pending on the
        // main connection untouched.
        try (Connection c = abrir(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
            c.commit();
        }
    }

    /** First column of the first row as int; 0 when there is no row. */
    public int getPrimeiroValorInt(Connection c, String sql) {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // Rows after the first are ignored, and an SQL NULL in the first column also gives 0.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void desconectar() {
        try {
            // Does nothing before conectar(). The field keeps the closed connection afterwards.
            if (conexao != null) {
                conexao.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /** A new session on the same database, with its own main connection. */
    @Override
    public Acesso clone() {
        try {
            // super.clone() copies every field, the connection included. conectar() then replaces
            // it, so the two sessions never share a main connection.
            Acesso a = (Acesso) super.clone();
            a.conectar();
            return a;
        } catch (CloneNotSupportedException | SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
