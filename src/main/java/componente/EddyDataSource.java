/*
 * Holds one query's rows in memory as a matrix whose row 0 is the column names, behind a cursor
 * that starts on that header row. Each call to next() moves the cursor one row. The getters read
 * the current row either by 1-based column index or by a column name matched against the
 * upper-cased header.
 */
package componente;

import java.util.Vector;

/**
 * Query results read into memory, so the row count is known before the first row is read.
 */
public class EddyDataSource {

    /** The rows of one query; row 0 of the matrix holds the column names. */
    public static class Query {

        private final Vector<Object[]> linhas;
        /**
         * Starts on the header row, so next() must be called before any getter, or the getters
         * return column names.
         */
        private int atual = 0;

        Query(Vector<Object[]> linhas) {
            this.linhas = linhas;
        }

        public boolean next() {
            // The cursor moves before the test: with a header and two rows (size 3), next()
            // returns true, true, then false.
            return ++atual < linhas.size();
        }

        public int getRowCount() {
            // Minus 1 leaves out the header row, so an empty result gives 0.
            return linhas.size() - 1;
        }

        private Object valor(int coluna) {
            return linhas.get(atual)[coluna - 1];
        }

        private Object valor(String coluna) {
            Object[] nomes = linhas.get(0);
            for (int i = 0; i < nomes.length; i++) {
                // The requested name is upper-cased before comparing, so the lookup ignores case,
                // and with duplicate names the first column wins.
                if (nomes[i].equals(coluna.toUpperCase())) {
                    return valor(i + 1);
                }
            }
            throw new IllegalArgumentException("Coluna não encontrada: " + coluna);
        }

        public int getInt(int coluna) {
            Object v = valor(coluna);
            // Null gives 0; a value that is not a Number throws ClassCastException.
            return v == null ? 0 : ((Number) v).intValue();
        }

        public String getString(int coluna) {
            Object v = valor(coluna);
            return v == null ? null : v.toString();
        }

        public String getString(String coluna) {
            Object v = valor(coluna);
            return v == null ? null : v.toString();
        }

        public double getDouble(String coluna) {
            Object v = valor(coluna);
            return v == null ? 0 : ((Number) v).doubleValue();
        }
    }
}
