package scm.presentation.rows;

/**
 * A row ("RD") of the row editor that RowEditListener implementations display. The first commit
 * names the type only; no member of it is used.
 */
public class RowData {
}
