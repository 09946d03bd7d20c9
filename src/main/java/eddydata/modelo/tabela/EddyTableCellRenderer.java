/*
 * Paints a cell with the default renderer, turning dates into text first, then takes the alignment
 * from the model's column and the colours from its row when the model is an EddyTableModel.
 */
package eddydata.modelo.tabela;

import componente.Util;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Draws the cells of an EddyTableModel with their column's alignment and their row's colours; dates as dd/mm/yyyy. */
public class EddyTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
        super.getTableCellRendererComponent(table, value instanceof Date ? Util.parseSqlToBrDate(value) : value,
                selected, focus, row, col);
        if (table.getModel() instanceof EddyTableModel) {
            EddyTableModel model = (EddyTableModel) table.getModel();
            // View indexes become model indexes, so a sorted table or moved columns still find the
            // right Row and Column.
            int linha = table.convertRowIndexToModel(row);
            int coluna = table.convertColumnIndexToModel(col);
            EddyTableModel.Row r = model.getRow(linha);
            setHorizontalAlignment(model.getColumn(coluna).getAlign());
            if (!selected) {
                // The renderer keeps any colour set here for the cells it paints later, so a row
                // without its own colour is set back to the table's colour explicitly.
                setBackground(r.getRowBackground() != null ? r.getRowBackground() : table.getBackground());
            }
            setForeground(r.getRowForeground() != null ? r.getRowForeground()
                    : selected ? table.getSelectionForeground() : table.getForeground());
        }
        return this;
    }
}
