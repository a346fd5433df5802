/*
 * A JTable that sits in its own scroll pane and shows a tooltip with a cell's full text when that
 * text is wider than its column. For a Sortable model, it also sorts when a header is clicked. A
 * header click updates the single sortState integer and repaints the header so HeaderRenderer
 * draws an arrow beside the sorted column, then asks the SortableTableModel to reorder its rows.
 * The arrow icons are static, so they are loaded and scaled once and shared by all instances.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import scm.Scm;

public class SortableTable extends JTable
{
  /**
   * Alias of this, used by the inner listener classes.
   */
  private SortableTable table;
  private JScrollPane scrollPane;
  /**
   * Metrics of the table font as set at construction; tooltip width checks use it, so a later font
   * change is not reflected.
   */
  private FontMetrics fontMetrics;
  /**
   * Encodes the sort as modelColumn * 2 + sequence, where sequence is ASCENDING (0) or DESCENDING
   * (1), so column 3 descending is 7; the start value 0 marks column 0 ascending.
   */
  private int sortState = 0;

  private static ImageIcon downIcon = null;
  private static ImageIcon upIcon = null;


  public SortableTable (TableModel model)
  {
    super(model);

    table = this;

    scrollPane = new JScrollPane(this);

    fontMetrics = getFontMetrics(getFont());

    // Initialize sort column indicator icons
    JTableHeader header = getTableHeader();
    FontMetrics headerFm = header.getFontMetrics(header.getFont());
    int descent = headerFm.getDescent();
    int ascent = headerFm.getAscent();
    // Icons are 80% of the header text height, e.g. ascent 12 plus descent 3 gives 12 pixels;
    // width -1 in getScaledInstance keeps the aspect ratio.
    int imageHeight = (int)((descent + ascent) * 0.8);
    if (downIcon == null)
    {
      URL downIconURL = Scm.class.getResource("images/Down.gif");
      downIcon = new ImageIcon(downIconURL);
      Image scaledImage = downIcon.getImage().getScaledInstance(
          -1, imageHeight, Image.SCALE_SMOOTH);
      downIcon = new ImageIcon(scaledImage);
    }
    if (upIcon == null)
    {
      URL upIconURL = Scm.class.getResource("images/Up.gif");
      upIcon = new ImageIcon(upIconURL);
      Image scaledImage = upIcon.getImage().getScaledInstance(
          -1, imageHeight, Image.SCALE_SMOOTH);
      upIcon = new ImageIcon(scaledImage);
    }

    addMouseMotionListener(new CellTooltipListener());

    // Listen to the header only when the table is sortable

    if (model instanceof Sortable)
    {
      header.setDefaultRenderer(new HeaderRenderer());
      header.addMouseListener(new HeaderClickListener());
    }
  }


  public JScrollPane getScrollPane()
  {
    return scrollPane;
  }


  public void setViewportSize(Dimension dim)
  {
    scrollPane.getViewport().setPreferredSize(dim);
  }


  public void applyColumnWidthPercents(int[] percents)
  {
    // Auto-resize is off while widths are set, then restored. Widths come from the viewport's
    // preferred width, so setViewportSize must be called first: a width of 500 with percents {20,
    // 80} gives 100 and 400. Percents must not have more entries than the table has columns.
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Get the viewport current width

    int viewWidth = (int) scrollPane.getViewport().getPreferredSize().getWidth();

    TableColumnModel colModel = getColumnModel();

    for (int i = 0; i < percents.length; i++)
      colModel.getColumn(i).setPreferredWidth((viewWidth*percents[i])/100);

    setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
  }


  private class CellTooltipListener extends MouseMotionAdapter
  {
    @Override
    public void mouseMoved(MouseEvent evt)
    {
      int rowIndex = table.rowAtPoint(evt.getPoint());
      int colIndex = table.columnAtPoint(evt.getPoint());

      if (rowIndex == -1 || colIndex == -1)
        return;

      // Cell values are cast to String, so the model must return Strings here.
      String cellValue = (String) table.getValueAt(rowIndex, colIndex);

      // If the text is bigger that the column width then apply tooltip
      // Tooltip is set dynamically

      int stringWidth = fontMetrics.stringWidth(cellValue);
      int columnWidth = table.getColumnModel().getColumn(colIndex).getWidth();

      if (stringWidth > columnWidth)
        table.setToolTipText(cellValue);
      else
        table.setToolTipText(null);
    }
  }


  private class HeaderClickListener extends MouseAdapter
  {
    @Override
    public void mouseClicked(MouseEvent evt)
    {
      int col = table.convertColumnIndexToModel(table.columnAtPoint(evt.getPoint()));

      // Decode sortState; clicking the sorted column flips its sequence, and any other column
      // starts ascending. From state 0, clicking column 0 gives 1 and clicking column 2 gives 4.
      int sortColIndex = sortState / 2;
      int sortSeq = sortState % 2;

      if (col == sortColIndex) // Toggle the sorted column
      {
        if (sortSeq == SortableTableModel.ASCENDING)
          sortState = sortColIndex * 2 + SortableTableModel.DESCENDING;
        else
          sortState = sortColIndex * 2 + SortableTableModel.ASCENDING;
      }
      else  // Sort on a new column
        sortState = col * 2 + SortableTableModel.ASCENDING;

      table.getTableHeader().repaint();

      // Sort the table content

      try
      {
        ((SortableTableModel)table.getModel()).sortByColumn(sortState);
      }
      catch(Throwable t)
        {t.printStackTrace();}
    }
  }


  private class HeaderRenderer extends DefaultTableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent (
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
      // Render a header with the table header properties

      if (table != null)
      {
        JTableHeader header = table.getTableHeader();
        if (header != null)
        {
          setForeground(header.getForeground());
          setBackground(header.getBackground());
          setFont(header.getFont());
        }
      }

      setText(table.getColumnName(column));

      // sortState holds a model index, so the view column is converted before comparing; ascending
      // shows the down icon, descending the up icon.
      if ((SortableTable.this.sortState / 2) == table.convertColumnIndexToModel(column))
      {
        setHorizontalTextPosition(SwingConstants.LEFT);
        setIconTextGap(10);
        if ((SortableTable.this.sortState % 2) == 0)
          setIcon(SortableTable.downIcon);
        else
          setIcon(SortableTable.upIcon);
      }
      else
      {
        setIcon(null);
      }

      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(CENTER);
      return this;
    }
  }
}
