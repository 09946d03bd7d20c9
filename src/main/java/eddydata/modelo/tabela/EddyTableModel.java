/*
 * Holds columns and rows in two lists and answers the Swing table from them. Each Row gets one
 * Cell per column that exists when it is made, and values and editability are read from and
 * written to those cells. Each change fires the matching table event so attached views repaint.
 * Colours and alignment are only stored here; EddyTableCellRenderer reads them.
 */
package eddydata.modelo.tabela;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/** A table model of rows of cells, each row with its own colours and each cell editable or not. */
public class EddyTableModel extends AbstractTableModel {

    public static class Column {

        private String column;
        /**
         * A SwingConstants horizontal alignment that the renderer passes to
         * setHorizontalAlignment; new columns start left-aligned.
         */
        private int align = SwingConstants.LEFT;

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public int getAlign() {
            return align;
        }

        public void setAlign(int align) {
            this.align = align;
        }

        /** The grid shows every type as text, so the type is not kept. */
        public void setDataType(int dataType) {
        }
    }

    public static class Cell {

        /** A new cell is empty text, which a form reads as "no value". */
        private Object data = "";
        /**
         * False by default, so a cell stays read-only until setEditable or setRowEditable changes
         * it.
         */
        private boolean editable;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }
    }

    public static class Row {

        private final List<Cell> cells = new ArrayList<>();
        private Color rowBackground;
        private Color rowForeground;

        /**
         * The cell count is fixed here, so all columns must be added before rows are made; a row
         * made with 3 columns has cells 0 to 2 only.
         */
        public Row(int cellCount) {
            for (int i = 0; i < cellCount; i++) {
                cells.add(new Cell());
            }
        }

        public int getCellCount() {
            return cells.size();
        }

        public Cell getCell(int i) {
            return cells.get(i);
        }

        public void setCellData(int i, Object data) {
            cells.get(i).setData(data);
        }

        public void setRowEditable(boolean editable) {
            for (Cell c : cells) {
                c.setEditable(editable);
            }
        }

        public Color getRowBackground() {
            return rowBackground;
        }

        /** null gives back the table's colour. */
        public void setRowBackground(Color rowBackground) {
            this.rowBackground = rowBackground;
        }

        public Color getRowForeground() {
            return rowForeground;
        }

        public void setRowForeground(Color rowForeground) {
            this.rowForeground = rowForeground;
        }
    }

    private final List<Column> columns = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();

    public void addColumn(Column c) {
        columns.add(c);
        // A structure change makes the JTable rebuild its columns from getColumnCount and
        // getColumnName.
        fireTableStructureChanged();
    }

    public Column getColumn(int i) {
        return columns.get(i);
    }

    public Row addRow() {
        return addRow(true);
    }

    /** Adds an empty row at the end; with false the caller fires the insert itself. */
    public Row addRow(boolean fire) {
        Row r = new Row(columns.size());
        rows.add(r);
        if (fire) {
            // The new row is last, so the insert runs from size - 1 to size - 1; the fourth row
            // fires 3 to 3.
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }
        return r;
    }

    public Row getRow(int i) {
        return rows.get(i);
    }

    public Cell getCellAt(int row, int col) {
        return rows.get(row).getCell(col);
    }

    /**
     * With false no event fires, and views keep the old row count until one is fired.
     */
    public void clearRows(boolean fire) {
        rows.clear();
        if (fire) {
            fireTableDataChanged();
        }
    }

    public void removeRow(int i) {
        rows.remove(i);
        // Fired after the removal so listeners see the new count; i must be a model index.
        fireTableRowsDeleted(i, i);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int col) {
        return columns.get(col).getColumn();
    }

    @Override
    public Object getValueAt(int row, int col) {
        return getCellAt(row, col).getData();
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Fires for this one cell only, so an edit from the grid repaints just that cell.
        getCellAt(row, col).setData(value);
        fireTableCellUpdated(row, col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return getCellAt(row, col).isEditable();
    }
}
