/*
 * Checks that clicks on a SortableTable header sort the model's rows by the clicked column, and
 * that a second click on the same column reverses the order.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class SortableTableTest {

    /**
     * Minimal model over a vector of rows: setSortedRows takes the sorted vector in place of the
     * rows and fires a data change so the table reads them again.
     */
    static class NameModel extends SortableTableModel {
        Vector<String[]> rows = new Vector<String[]>(Arrays.asList(
                new String[] {"1", "pear"}, new String[] {"2", "Apple"}, new String[] {"3", "fig"}));

        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return 2; }
        public Object getValueAt(int row, int column) { return rows.get(row)[column]; }
        public Object getRowItem(int row) { return rows.get(row); }
        public void setSortedRows(Vector sorted) { rows = sorted; fireTableDataChanged(); }
    }

    @Test
    public void headerClicksSortAndReverse() {
        NameModel model = new NameModel();
        SortableTable table = new SortableTable(model);
        // x lies five pixels inside the second column, so the header click lands on the name
        // column.
        int x = table.getCellRect(0, 1, true).x + 5;

        click(table, x);
        // The first click sorts ascending.
        assertEquals("Apple fig pear", column(table, 1));
        click(table, x);
        assertEquals("pear fig Apple", column(table, 1));
    }

    private static void click(SortableTable table, int x) {
        // A single click with button 1 at y 5, inside the header's height.
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Joins the column's values in view order with single spaces.
     */
    private static String column(SortableTable table, int column) {
        String text = "";
        for (int row = 0; row < table.getRowCount(); row++)
            text += (row == 0 ? "" : " ") + table.getValueAt(row, column);
        return text;
    }
}
