package scm.presentation.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import scm.Scm;
import scm.presentation.ScmMainDisplay;
import scm.presentation.SwingTestSupport;
import scm.server.TestServer;
import scm.utilities.ScmCompManager;

/**
 * Test helper: the client program, started once per JVM through scm.Scm.main against the stand-in
 * server of the tests and logged in through its login window as alice, so the registry holds the
 * parts as the start registers them; and the few ways the tests drive its windows.
 */
public class TestProgram
{
	private static File home;

	public static synchronized ScmMainDisplay start() throws Exception
	{
		return start(TestServer.get().getRmiPort(), "alice");
	}

	/** The client started against the stand-in server at this RMI port of this machine, logged in as the user (password the same). */
	public static synchronized ScmMainDisplay start(int rmiPort, String user) throws Exception
	{
		if (ScmCompManager.locate(9) == null)
		{
			String port = String.valueOf(rmiPort);
			home();
			Scm.main(new String[] {TestServer.host(), port});
			Window login = waitForWindow("Login");
			onEventThread(() -> {
				((JTextField) named(login, "userId")).setText(user);
				((JTextField) named(login, "password")).setText(user);
				SwingTestSupport.find(login, AbstractButton.class, "Login").doClick();
				return null;
			});
		}
		return (ScmMainDisplay) waitFor(() -> {
			Window main = (Window) ScmCompManager.locate(9);
			return main != null && main.isShowing() ? main : null;
		}, "the main window");
	}

	/** Closes the main window, so the next start() logs in anew. */
	public static synchronized void restart() throws Exception
	{
		Window main = (Window) ScmCompManager.locate(9);
		if (main != null)
			onEventThread(() -> {
				main.dispose();
				return null;
			});
		ScmCompManager.clearAll();
	}

	/** The temporary folder that the started client takes as user.home, one per JVM (removed at its end). */
	public static synchronized File home() throws Exception
	{
		if (home == null)
		{
			home = Files.createTempDirectory("scmhome").toFile();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(home)));
		}
		System.setProperty("user.home", home.getPath());
		return home;
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	/** Sets the root directory of the project bar, as the user types it. */
	public static void setRoot(File root) throws Exception
	{
		onEventThread(() -> {
			Container bar = (Container) ScmCompManager.locate(4);
			JComboBox rootCombo = (JComboBox) bar.getComponent(bar.getComponentCount() - 1);
			rootCombo.getEditor().setItem(root.getPath());
			return null;
		});
	}

	/** Chooses the generic in the project bar, as the user does (the tree and the root directory follow it). */
	public static void setGeneric(String generic) throws Exception
	{
		onEventThread(() -> {
			((JComboBox) ((Container) ScmCompManager.locate(4)).getComponent(3)).setSelectedItem(generic);
			return null;
		});
	}

	/** Selects the node of the main tree below the generic (directory names, then maybe a file), or the generic itself. */
	public static void select(String... names) throws Exception
	{
		onEventThread(() -> {
			JTree tree = SwingTestSupport.find((Container) ScmCompManager.locate(2), JTree.class, null);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
			for (String name : names)
			{
				tree.expandPath(new TreePath(node.getPath()));
				DefaultMutableTreeNode parent = node;
				for (int i = 0; i < parent.getChildCount(); i++)
				{
					if (parent.getChildAt(i).toString().equals(name))
						node = (DefaultMutableTreeNode) parent.getChildAt(i);
				}
				if (node == parent)
					throw new AssertionError(name + " is not in the tree below " + parent);
			}
			tree.setSelectionPath(new TreePath(node.getPath()));
			return null;
		});
	}

	/** Chooses the main window's Action menu item, as a click does (without waiting for what it opens). */
	public static void menu(String label) throws Exception
	{
		JMenuItem item = onEventThread(() -> {
			ScmMainDisplay display = (ScmMainDisplay) ScmCompManager.locate(9);
			for (int m = 0; m < display.getJMenuBar().getMenuCount(); m++)
			{
				for (Component c : (display.getJMenuBar().getMenu(m) == null) ? new Component[0]
					: display.getJMenuBar().getMenu(m).getMenuComponents())
				{
					if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
				}
			}
			throw new AssertionError("no menu item " + label);
		});
		SwingUtilities.invokeLater(item::doClick);
	}

	/** The showing window (frame or dialog) with this title, once it appears. */
	public static Window waitForWindow(String title) throws Exception
	{
		return waitFor(() -> {
			for (Window window : Window.getWindows())
			{
				String t = (window instanceof Dialog) ? ((Dialog) window).getTitle()
					: (window instanceof Frame) ? ((Frame) window).getTitle() : null;
				if (window.isShowing() && title.equals(t))
					return window;
			}
			return null;
		}, "a window " + title);
	}

	/** Waits for the dialog with this title, presses the button and returns the dialog's message (or its text areas' text). */
	public static String answer(String title, String button) throws Exception
	{
		Window dialog = waitForWindow(title);
		Thread.sleep(200);
		return onEventThread(() -> {
			JOptionPane pane = SwingTestSupport.find(dialog, JOptionPane.class, null);
			String message = (pane != null) ? String.valueOf(pane.getMessage()) : texts(dialog);
			AbstractButton pressed = SwingTestSupport.find(dialog, AbstractButton.class, button);
			if (pressed == null)
				throw new AssertionError("no button " + button + " in " + title + ": " + message);
			pressed.doClick();
			return message;
		});
	}

	/** Waits until the progress window with this title completes, closes it with Ok and returns its log. */
	public static String finish(String title) throws Exception
	{
		AbstractButton ok = waitFor(() -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof ProgressFrame && window.isShowing() && title.equals(((Frame) window).getTitle()))
				{
					AbstractButton button = SwingTestSupport.find((Container) window, AbstractButton.class, "  Ok  ");
					AbstractButton stop = (AbstractButton) button.getParent().getComponent(2);
					if (button.isEnabled() && !stop.isEnabled()) // complete(), not yet start()
						return button;
				}
			}
			return null;
		}, "progress window " + title + " to complete");
		Thread.sleep(300);
		return onEventThread(() -> {
			String log = SwingTestSupport.find(SwingUtilities.getWindowAncestor(ok), JTextArea.class, null).getText();
			ok.doClick();
			return log;
		});
	}

	public static <T> T onEventThread(Callable<T> code) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(code.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** Polls (off the event thread) until the code returns non-null, for 30 s at most. */
	public static <T> T waitFor(Callable<T> code, String what) throws Exception
	{
		for (int tries = 0; tries < 600; tries++, Thread.sleep(50))
		{
			T found = onEventThread(code);
			if (found != null)
				return found;
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static String texts(Container container)
	{
		String text = "";
		for (Component child : container.getComponents())
			text += (child instanceof JTextArea) ? ((JTextArea) child).getText() + "\n" : (child instanceof Container) ? texts((Container) child) : "";
		return text;
	}

	private static Component named(Container container, String name)
	{
		for (Component child : container.getComponents())
		{
			if (name.equals(child.getName()))
				return child;
			if (child instanceof Container && named((Container) child, name) != null)
				return named((Container) child, name);
		}
		return null;
	}
}
