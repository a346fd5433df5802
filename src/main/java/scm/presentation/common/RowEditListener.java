package scm.presentation.common;

import scm.presentation.rows.RowData;

/**
 * The interface that should be implemented by classes which display RD objects.
 * It provides the hooks needed for managing RD manipulation.
 *
 */
public interface RowEditListener 
{
    /** Option for use as a spanType in 
     *  {@link #setCellSpan(RowData, int, int) setCellSpan}.*/ 
    public static final int OPTION_TWO = 2;
    
    /** Option for use as a spanType in 
     *  {@link #setCellSpan(RowData, int, int) setCellSpan}. */ 
    public static final int OPTION_THREE = 3;
    
    /** This is called before the editor becomes active and can be used for preparing anything else
     * which is required for editing to take place. */
    public void onEditStart();
    
    /** This gets called each time an editor session ends (regardless whether an update has taken 
     * place or not). It can be used for cleansing temporary states and data.*/
    public void onEditEnd();
    
    /**
     * Called to adjust the span of the corresponding cell for the due RD.
     * 
     * @param changedRD
     *      The row on which the editing has been started.
     * @param columnIndex
     *      The column to be edited.
     * @param spanType
     *      Editing mode. Possible values are 
     *      {@link #OPTION_TWO OPTION_TWO} and {@link #OPTION_THREE OPTION_THREE}
     */
    public void setCellSpan(RowData changedRD, int columnIndex, int spanType);
    
    /** Asked each time a part of the row is to be made editable, to decide whether 
     * it's ok to get edited or not.
     *  
     * @param editedRD
     *      The row which is currently edited
     * @param columnIndex
     *      The first column of the part.
     * @return
     *      <code>True</code> if the part is editable<br>
     *      <code>False</code> otherwise.
     */
    public boolean isRowEditable(RowData editedRD, int columnIndex);
    
    /**
     * Decide whether a row-drop is currently valid or not. 
     * 
     * @param cutRD
     *      The row that was "cut" from the table.
     * @param position
     *      The position that determines where the row is dropped.
     * @return
     *      The real row index. Return -1 on non-valid operations.
     */
    public int getDropIndex(RowData cutRD, int position);

    /**
     * Determine the corresponding row index for the new position of a row in the editor.
     * 
     * @param cutRD
     *      The 'cut' row.
     * @param position
     *      The position where the 'cut' row gets pasted at.
     * @return
     *      The position of the cut row.
     */
    public int getInsertIndex(RowData cutRD, int position);

    /**
     * Called in order to get the row-index of a single rd. This can mean any position, not 
     * necessarily that under the mouse position.
     * 
     * @param cutRD
     *      The RD.
     * @param position
     *      The position (depending on the editing mode: the X or Y coordinate).
     * @return
     *      The row-index.
     */
    public int getRowIndex(RowData cutRD, int position);
    
    /** Will be called whenever an update operation has been canceled. It can be used for
     * restoring the modified data prior the change. */
    public void onEditCancel();
    
    /** Will be called whenever an update operation has been made. 
     * This can be followed by calls to
     * {@link #onEditEnd() onEditEnd}.
     */
    public void onEditCommit();

}
