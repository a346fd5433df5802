/*
 * Starts the Swing client through Scm.main, drives its login window by typing into named fields
 * and clicking buttons on the event thread, and then inspects what the client built. Components
 * are reached through the static ScmCompManager registry by number, and inside a container through
 * named and SwingTestSupport.find. Every appearance of a window or dialog is awaited with waitFor
 * rather than assumed once a call returns. The registry outlives a test, so the first test clears
 * it before and after, while the second brackets its run with TestProgram.restart.
 */
package scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.presentation.SwingTestSupport;
import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.TestProgram;
import scm.server.TestServer;
import scm.transport.Pref_d;
import scm.utilities.ScmCompManager;

/** The client's own start against the stand-in server: a refused login, then the main window. */
public class ScmStartTest {

    @Test
    public void startRefusesAWrongPasswordThenShowsTheProject() throws Exception {
        File home = TestProgram.home();
        try {
            // Emptying the registry first means a frame registered by an earlier test cannot
            // satisfy the wait below.
            ScmCompManager.clearAll();
            Scm.main(new String[] {TestServer.host(), String.valueOf(TestServer.get().getRmiPort())});
            // The condition asks for a showing frame, not just a registered one, so the fields are
            // looked up only once the window is on screen.
            ScmBaseFrame login = waitFor(() -> ScmCompManager.locate(6) != null
                && ((ScmBaseFrame) ScmCompManager.locate(6)).isShowing() ? (ScmBaseFrame) ScmCompManager.locate(6) : null);
            JTextField user = named(login, "userId");
            JTextField password = named(login, "password");
            JButton button = SwingTestSupport.find(login, JButton.class, "Login");

            // doClick runs the button's listeners on the event thread before invokeAndWait
            // returns, but the error dialog may still appear later, hence the wait that follows.
            SwingUtilities.invokeAndWait(() -> {
                user.setText("alice");
                password.setText("wrong");
                button.doClick();
            });
            // The dialog is found by its exact title among all open windows.
            Dialog error = waitFor(() -> showingDialog("Error"));
            Thread.sleep(300);
            JOptionPane pane = SwingTestSupport.find(error, JOptionPane.class, null);
            assertTrue(String.valueOf(pane.getMessage()).contains("Login refused"));
            // Setting the value of a JOptionPane shown in a dialog hides that dialog, as pressing
            // OK would.
            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
            // A refused login must register nothing under 1 and must leave the login window up for
            // another try.
            assertNull(ScmCompManager.locate(1));
            assertTrue(login.isVisible());

            // Waits until the button is enabled again before the second attempt.
            waitFor(() -> button.isEnabled() ? button : null);
            SwingUtilities.invokeAndWait(() -> {
                // Only the password changes, so the user field still holds "alice".
                password.setText("alice");
                button.doClick();
            });
            ScmMainDisplay display = waitFor(() -> ScmCompManager.locate(9) != null
                && ((ScmMainDisplay) ScmCompManager.locate(9)).isVisible() ? (ScmMainDisplay) ScmCompManager.locate(9) : null);
            // A successful login leaves objects of these types registered, and it hides the login
            // window.
            assertTrue(ScmCompManager.locate(8) instanceof Scmd_int);
            assertTrue(ScmCompManager.locate(1) instanceof User_int);
            assertTrue(ScmCompManager.locate(11) instanceof Pref_d);
            assertTrue(ScmCompManager.locate(3) instanceof Scm);
            assertTrue(!login.isVisible());

            ScmMainProjBar bar = (ScmMainProjBar) ScmCompManager.locate(4);
            assertEquals("Demo", bar.getCurrentProject());
            assertEquals("main", bar.getLastGeneric());
            // The root directory shown must be the path of TestProgram.home.
            assertEquals(home.getPath(), bar.getCurrentRootDir());

            ScmTreeComponent treeComponent = (ScmTreeComponent) ScmCompManager.locate(2);
            JTree tree = SwingTestSupport.find(treeComponent, JTree.class, null);
            // The root's first child must be the generic "main". containsAll lets it hold further
            // directories in any order.
            TreeNode generic = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
            assertEquals("main", generic.toString());
            Vector names = new Vector();
            for (int i = 0; i < generic.getChildCount(); i++) {
                names.add(generic.getChildAt(i).toString());
            }
            assertTrue(names.containsAll(Arrays.asList("doc", "images", "src")));

            TreeNode src = generic.getChildAt(names.indexOf("src"));
            // Selects root, then main, then src on the event thread. The tree then reports ["src"]
            // as its directory, and the file table shows hello.txt at version 1.0 in its first
            // row.
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(new Object[] {tree.getModel().getRoot(), generic, src})));
            assertEquals(Arrays.asList("src"), treeComponent.getCurrentDirectory());
            JTable files = SwingTestSupport.find((Container) ScmCompManager.locate(18), JTable.class, null);
            assertEquals("hello.txt", files.getValueAt(0, 0));
            assertEquals("1.0", files.getValueAt(0, 1));

            JList crs = SwingTestSupport.find((Container) ScmCompManager.locate(14), JList.class, null);
            Vector shown = new Vector();
            for (int i = 0; i < crs.getModel().getSize(); i++) {
                shown.add(crs.getModel().getElementAt(i));
            }
            assertTrue(shown.size() > 0);
            // Vector.equals compares element by element, so the CR list must show the keys in the
            // iteration order of the map that the CR interface returns.
            assertEquals(new Vector(((User_int) ScmCompManager.locate(1)).getScmCRInterface()
                .getAllAvailableCRNumbers("Demo", "main").keySet()), shown);
            display.dispose();
        } finally {
            // Runs even when an assertion fails, so the next test again starts with an empty
            // registry.
            Scm.suppressLogoffExceptions();
            ScmCompManager.clearAll();
        }
    }

    /**
     * The login window preselects the server of the command line; a server added there becomes the
     * selected one; the user picks the first from the list and logs in to it, and the list is saved
     * with it as the default.
     */
    @Test
    public void logsInToTheServerChosenFromTheListAndSavesTheList() throws Exception {
        File home = TestProgram.home();
        // Restarting before and after keeps the .SCMui written here from reaching other tests.
        TestProgram.restart();
        try {
            String port = String.valueOf(TestServer.get().getRmiPort());
            Scm.main(new String[] {TestServer.host(), port});
            ScmBaseFrame login = waitFor(() -> ScmCompManager.locate(6) != null
                && ((ScmBaseFrame) ScmCompManager.locate(6)).isShowing() ? (ScmBaseFrame) ScmCompManager.locate(6) : null);
            JTable servers = SwingTestSupport.find(login, JTable.class, null);
            int given = servers.getSelectedRow();
            // The selected row must hold the host and port that main was given, joined as
            // "host:port".
            assertEquals(TestServer.host() + ":" + port, servers.getValueAt(given, 0) + ":" + servers.getValueAt(given, 1));

            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) named(login, "host")).setText("localhost");
                ((JTextField) named(login, "port")).setText("1");
                SwingTestSupport.find(login, JButton.class, "Add").doClick();
            });
            // The server just added becomes the selected row.
            assertEquals("localhost", servers.getValueAt(servers.getSelectedRow(), 0));
            SwingUtilities.invokeAndWait(() -> {
                // Selecting the first row again before logging in makes the title check prove the
                // login went to that server, not to localhost:1.
                servers.setRowSelectionInterval(given, given);
                ((JTextField) named(login, "userId")).setText("alice");
                ((JTextField) named(login, "password")).setText("alice");
                SwingTestSupport.find(login, JButton.class, "Login").doClick();
            });
            ScmMainDisplay display = waitFor(() -> ScmCompManager.locate(9) != null
                && ((ScmMainDisplay) ScmCompManager.locate(9)).isVisible() ? (ScmMainDisplay) ScmCompManager.locate(9) : null);
            assertEquals("SCM: alice@" + TestServer.host() + ":" + port, display.getTitle());
            // Both servers are saved, and only the chosen one's line ends in "*".
            assertTrue(Files.readAllLines(new File(home, ".SCMui").toPath()).containsAll(
                Arrays.asList("localhost:1::", TestServer.host() + ":" + port + "::*")));
        } finally {
            TestProgram.restart();
        }
    }

    /**
     * Searches depth-first in component order and returns the first component with that name, or
     * null. The unchecked cast lets the caller's variable decide T, so a component of another type
     * fails there with ClassCastException.
     */
    private static <T extends Component> T named(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return (T) child;
            }
            if (child instanceof Container && named((Container) child, name) != null) {
                return named((Container) child, name);
            }
        }
        return null;
    }

    /**
     * Returns null when no showing dialog has the title, which makes waitFor try again.
     */
    private static Dialog showingDialog(String title) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                return (Dialog) window;
            }
        }
        return null;
    }

    /**
     * Calls found up to 200 times and sleeps 100 ms after each null, about 20 seconds in all; a
     * hit on the third call costs two sleeps, about 200 ms. An exception from found ends the wait
     * at once.
     */
    private static <T> T waitFor(Callable<T> found) throws Exception {
        for (int tries = 0; tries < 200; tries++, Thread.sleep(100)) {
            T value = found.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}
