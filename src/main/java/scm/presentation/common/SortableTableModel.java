package scm.presentation.common;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class SortableTableModel extends AbstractTableModel implements Sortable
{
  // Flags for sorting sequence

  public static int ASCENDING = 0;

  public static int DESCENDING = 1;


  /**
   * sortState is column*2 + direction, e.g. 5 means column 2 descending. This is an insertion sort
   * on the case-insensitive text of each cell. On any exception the sort is abandoned and
   * setSortedRows is not called.
   */
  public void sortByColumn (int sortState)
  {
    Vector vec = null;

    try
    {
      // Create a temporary vector to hold the sorted rows

      int rowCount = getRowCount();
      // An empty model leaves the rows untouched.
      if (rowCount == 0)
        return;

      // Initialize vector with a probable size

      vec = new Vector (rowCount);

      // Sort on values and store a list of rows

      Vector colValues = new Vector(getColumnCount());

      int sortColIndex = sortState / 2;
      int sortSeq = sortState % 2;

      for (int i = 0; i < rowCount; i++)
      {
        // Empty cells sort as empty text
        String value = "";
        Object val = getValueAt(i, sortColIndex);
        if (val != null)
        {
          value = val.toString();
        }

        // Where to insert the new value

        boolean insertedValue = false;

        for (int j = 0; j < colValues.size(); j++)
        {
          String checkValue = (String)colValues.elementAt(j);

          // Strict comparison, so equal values go after earlier ones and keep their original row
          // order.
          if (
              (sortSeq == ASCENDING  && value.compareToIgnoreCase(checkValue) < 0) ||
              (sortSeq == DESCENDING && value.compareToIgnoreCase(checkValue) > 0))
          {
            insertedValue = true;

            colValues.insertElementAt(value, j);
            vec.insertElementAt(getRowItem(i), j);
            break;
          }
        }

        if (insertedValue == false) // Check if not inserted or vector empty
        {
          colValues.add(value);
          vec.add(getRowItem(i));
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return;
    }

    setSortedRows(vec);
  }
}
