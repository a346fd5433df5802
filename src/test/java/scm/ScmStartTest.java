package scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.presentation.SwingTestSupport;
import scm.presentation.common.ScmBaseFrame;
import scm.server.TestServer;
import scm.transport.Pref_d;
import scm.utilities.ScmCompManager;

/** The client's own start against the stand-in server: a refused login, then the main window. */
public class ScmStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startRefusesAWrongPasswordThenShowsTheProject() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getPath());
        try {
            ScmCompManager.clearAll();
            Scm.main(new String[] {TestServer.host(), String.valueOf(TestServer.get().getRmiPort())});
            ScmBaseFrame login = waitFor(() -> ScmCompManager.locate(6) != null
                && ((ScmBaseFrame) ScmCompManager.locate(6)).isShowing() ? (ScmBaseFrame) ScmCompManager.locate(6) : null);
            JTextField user = named(login, "userId");
            JTextField password = named(login, "password");
            JButton button = SwingTestSupport.find(login, JButton.class, "Login");

            SwingUtilities.invokeAndWait(() -> {
                user.setText("alice");
                password.setText("wrong");
                button.doClick();
            });
            Dialog error = waitFor(() -> showingDialog("Error"));
            Thread.sleep(300);
            JOptionPane pane = SwingTestSupport.find(error, JOptionPane.class, null);
            assertTrue(String.valueOf(pane.getMessage()).contains("Login refused"));
            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
            assertNull(ScmCompManager.locate(1));
            assertTrue(login.isVisible());

            waitFor(() -> button.isEnabled() ? button : null);
            SwingUtilities.invokeAndWait(() -> {
                password.setText("alice");
                button.doClick();
            });
            ScmMainDisplay display = waitFor(() -> ScmCompManager.locate(9) != null
                && ((ScmMainDisplay) ScmCompManager.locate(9)).isVisible() ? (ScmMainDisplay) ScmCompManager.locate(9) : null);
            assertTrue(ScmCompManager.locate(8) instanceof Scmd_int);
            assertTrue(ScmCompManager.locate(1) instanceof User_int);
            assertTrue(ScmCompManager.locate(11) instanceof Pref_d);
            assertTrue(ScmCompManager.locate(3) instanceof Scm);
            assertTrue(!login.isVisible());

            ScmMainProjBar bar = (ScmMainProjBar) ScmCompManager.locate(4);
            assertEquals("Demo", bar.getCurrentProject());
            assertEquals("main", bar.getLastGeneric());
            assertEquals(folder.getRoot().getPath(), bar.getCurrentRootDir());

            ScmTreeComponent treeComponent = (ScmTreeComponent) ScmCompManager.locate(2);
            JTree tree = SwingTestSupport.find(treeComponent, JTree.class, null);
            TreeNode generic = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
            assertEquals("main", generic.toString());
            Vector names = new Vector();
            for (int i = 0; i < generic.getChildCount(); i++) {
                names.add(generic.getChildAt(i).toString());
            }
            assertTrue(names.containsAll(Arrays.asList("doc", "images", "src")));

            TreeNode src = generic.getChildAt(names.indexOf("src"));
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
            assertEquals(new Vector(((User_int) ScmCompManager.locate(1)).getScmCRInterface()
                .getAllAvailableCRNumbers("Demo", "main").keySet()), shown);
            display.dispose();
        } finally {
            Scm.suppressLogoffExceptions();
            ScmCompManager.clearAll();
            System.setProperty("user.home", home);
        }
    }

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

    private static Dialog showingDialog(String title) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                return (Dialog) window;
            }
        }
        return null;
    }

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
