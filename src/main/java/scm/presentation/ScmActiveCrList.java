package scm.presentation;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import scm.interfaces.User_int;

/**
 * The user's active change requests in the shown project and generic (registered as 14), listed
 * by the display strings that the server's CR maps use as keys.
 */
public class ScmActiveCrList extends JPanel {

    private final JList list = new JList();

    public ScmActiveCrList() {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JLabel("Active CRs"), BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /** Lists the active CRs of the project and generic. */
    public void load(User_int user, String project, String generic) throws Exception {
        list.setListData(new Vector(user.getScmCRInterface().getAllAvailableCRNumbers(project, generic).keySet()));
    }

    /** The selected CR as its display string, or null. */
    public String getSelectedItem() {
        return (String) list.getSelectedValue();
    }
}
