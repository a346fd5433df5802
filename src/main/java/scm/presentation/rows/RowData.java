package scm.presentation.rows;

/**
 * A row ("RD") of the row editor that RowEditListener implementations display.
 */
public class RowData {
}
