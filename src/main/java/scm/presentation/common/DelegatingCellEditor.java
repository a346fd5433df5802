package scm.presentation.common;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Chooses a table cell editor by row, using a per-row editor or a shared text-field editor for
 * rows without one.
 */
public class DelegatingCellEditor implements TableCellEditor {

  protected Hashtable editorsByRow;
  protected TableCellEditor defaultEditor;
  protected TableCellEditor currentEditor;

  public DelegatingCellEditor() {

    editorsByRow = new Hashtable();
    defaultEditor = new DefaultCellEditor(new JTextField());
    currentEditor = defaultEditor;
  }

  public void setEditorForRow(int row, TableCellEditor editor) {
    // Setting an editor for the same row again replaces the previous one.
    editorsByRow.put(new Integer(row), editor);
  }

  // Implement the one CellEditor method that cannot be delegated.
  public Component getTableCellEditorComponent(JTable table, Object value,
    boolean isSelected, int row, int col) {

    // The chosen editor is remembered, so every delegated call below (but isCellEditable for a
    // mouse event, which asks the editor of the row clicked) goes to the editor picked by the most
    // recent call here.
    currentEditor = (TableCellEditor) editorsByRow.get(new Integer(row));

    if (currentEditor == null) {
      currentEditor = defaultEditor;
    }

    return currentEditor.getTableCellEditorComponent(
        table, value, isSelected, row, col
    );
  }

  // Implement the CellEditor interface by manually delegating all of the methods to the currentEditor.
  public Object getCellEditorValue() {
    return currentEditor.getCellEditorValue();
  }

  public boolean stopCellEditing() {
    return currentEditor.stopCellEditing();
  }

  public void cancelCellEditing() {
    currentEditor.cancelCellEditing();
  }

  public boolean isCellEditable(EventObject anEvent) {
    if (anEvent instanceof MouseEvent && anEvent.getSource() instanceof JTable) {
      MouseEvent e = (MouseEvent) anEvent;
      int row = ((JTable) anEvent.getSource()).rowAtPoint(e.getPoint());
      TableCellEditor editor = (TableCellEditor) editorsByRow.get(new Integer(row));
      return (editor != null ? editor : defaultEditor).isCellEditable(anEvent);
    }
    return currentEditor.isCellEditable(anEvent);
  }

  public void addCellEditorListener(CellEditorListener l) {
    // A listener is registered on the editor current at that moment and stays with it when
    // currentEditor later changes.
    currentEditor.addCellEditorListener(l);
  }

  public void removeCellEditorListener(CellEditorListener l) {
    currentEditor.removeCellEditorListener(l);
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    return currentEditor.shouldSelectCell(anEvent);
  }
}
