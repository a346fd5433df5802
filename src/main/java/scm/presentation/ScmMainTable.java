package scm.presentation;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import scm.transport.FileDescriptor_d;
import scm.transport.TreeFileHdr_d;

/**
 * The main window's file table (registered as 18): the files of the directory selected in the
 * tree, with their version and the user who has them out for edit (or the users who have them
 * out concurrently).
 */
public class ScmMainTable extends JPanel {

    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"File", "Version", "Editor"}, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private String project = null;
    private String generic = null;
    private Vector directories = new Vector();
    private Vector headers = new Vector();

    public ScmMainTable() {
        super(new BorderLayout());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Shows the files (TreeFileHdr_d) of the directory directories of the generic. */
    public void showFiles(String project, String generic, Vector directories, Vector headers) {
        this.project = project;
        this.generic = generic;
        this.directories = directories;
        this.headers = headers;
        model.setRowCount(0);
        for (int i = 0; i < headers.size(); i++) {
            TreeFileHdr_d header = (TreeFileHdr_d) headers.get(i);
            String editor = header.cOutForEdit ? header.cEditor : "";
            if (header.cSoftLockUsers != null && !header.cSoftLockUsers.isEmpty()) {
                editor = (editor.length() > 0 ? editor + ", " : "") + String.join(", ", header.cSoftLockUsers) + " (concurrent)";
            }
            model.addRow(new Object[] {header.cName, header.cVersion, editor});
        }
    }

    /** The file selected in the table, or null. */
    public FileDescriptor_d getSelectedItemFileDescriptor() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return null;
        }
        TreeFileHdr_d header = (TreeFileHdr_d) headers.get(row);
        return new FileDescriptor_d(header.cName, directories, generic, project,
            header.cBinary ? FileDescriptor_d.FILE_TYPE_BINARY : FileDescriptor_d.FILE_TYPE_TEXT);
    }
}
