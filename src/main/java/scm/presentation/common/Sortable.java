package scm.presentation.common;

import java.util.Vector;

/**
 * A table model whose rows SortableTableModel.sortByColumn can reorder.
 */
public interface Sortable
{
  /** The row object at the given row index. */
  Object getRowItem(int row);

  /** Replaces the rows by the given row objects, in that order, and tells the table. */
  void setSortedRows(Vector rows);
}
