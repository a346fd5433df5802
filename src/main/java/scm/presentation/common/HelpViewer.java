/*
 * A single shared Swing window that shows HTML help pages and keeps a short back/forward history
 * of the pages visited. showHelpPage either builds the window or reuses it; on first use,
 * initialize works out a help root from the applet document base, a configured root or the
 * classpath, then queues the first page. Every page load goes through the one PageLoader: callers
 * set a path or URL on it and pass it to SwingUtilities.invokeLater, and it pushes the page into
 * HelpPane, which remembers the URL it last loaded. Navigation actions call recordHistory before
 * loading, and historyIndex marks the entry in history that the back, forward and start actions
 * read.
 */
package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import scm.Scm;
import scm.presentation.help.HelpTopicFrame;
import scm.utilities.ScmCompManager;

/**
 * Help viewer window with page history navigation.
 */
public class HelpViewer extends ScmBaseFrame {
	/**
	 * The one open viewer, shared by the static entry points; initialize sets it and puts it back
	 * to null on failure, so the next showHelpPage builds a new window.
	 */
	private static HelpViewer instance = null;
	/**
	 * Set by printPage and read by HelpPane.print; until the first print it is null and print
	 * answers NO_SUCH_PAGE.
	 */
	private PrintScaler printer = null;
	/**
	 * Visited page URLs, oldest first, capped at MAX_HISTORY entries; element 0 is what the Start
	 * action loads.
	 */
	private Vector history = new Vector();
	/**
	 * Position of the current entry in history; -1 while history is empty.
	 */
	private int historyIndex = -1;
	/**
	 * Prefix put before relative page names; it ends with a separator, or is empty once an
	 * absolute http:/file: page was opened at startup.
	 */
	private String helpRoot;
	static final String INDEX_PAGE = "index.html";
	static final int MAX_HISTORY = 10;

	public static void showHelp() {
		showHelpPage(null);
	}

	/**
	 * When no viewer exists, the constructor does all the work, including loading the page;
	 * otherwise the window is shown again and openPage resets its history.
	 */
	public static void showHelpPage(String page) {
		if (instance == null)
			new HelpViewer(page); // initialize sets instance, and clears it again when it fails
		else {
			instance.setVisible(true);
			instance.openPage(page);
		}
	}

	public HelpViewer(String page) {
		super("Codevault - Help Viewer", true, HelpViewer.WIDTH,
				HelpViewer.HEIGHT);

		// Set up the page loader
		loader = new PageLoader();
		initialize(page);
	}

	/**
	 * With a non-null idString this window is never initialized; a separate HelpTopicFrame shows
	 * the page and instance is left as it was.
	 */
	public HelpViewer(String page, String idString) {
		super("Codevault - Help Viewer", true, HelpViewer.WIDTH,
				HelpViewer.HEIGHT);

		// Set up the page loader
		loader = new PageLoader();

		// view the specified page
		if (idString == null)
			initialize(page);
		else
			openHelpWindow(page, idString);
	}

	public HelpViewer() {
		super("Codevault - Help Viewer", true, HelpViewer.WIDTH,
				HelpViewer.HEIGHT);

		// Set up the page loader
		loader = new PageLoader();
		initialize(null);
	}

	/**
	 * Empties history and disables the forward, back and start menu items before queuing the page;
	 * a null path means the index page under helpRoot.
	 */
	private void openPage(String path) {
		if (history.size() > 0)
			history.clear();
		historyIndex = -1;

		forwardItem.setEnabled(false);
		backItem.setEnabled(false);
		startItem.setEnabled(false);

		// Start with the index
		try {
			if (path == null) {
				loader.setPath(helpRoot + INDEX_PAGE);
				// Loading is deferred to the event thread, and the loader holds only one pending
				// request, so a later setPath before it runs replaces this one.
				SwingUtilities.invokeLater(loader);
			} else {
				loader.setPath(helpRoot + path);
				SwingUtilities.invokeLater(loader);
			}
		} // end try
		catch (Exception e) {
			ScmDialog.showError(this, "Unable to access help files.", e);
		} // end catch

	}

	public void openHelpWindow(String page, String idString) {
		new HelpTopicFrame(page, idString);
	}

	/**
	 * Builds the menus, toolbar and pane, shows the window, resolves helpRoot, queues the first
	 * page, and only then attaches the action listeners; the early returns on failure leave the
	 * window without those listeners.
	 */
	public void initialize(String page) {
		instance = this;

		layout = new BorderLayout();
		getContentPane().setLayout(layout);

		//----------------------------------------------------------------
		// Build up menu items
		MainMenuBar menu = getMainMenuBar();

		// Attached before the steps that can fail, so Quit still closes the window after a failed
		// start.
		menu.getQuitItem().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				closeWindow();
			} // end actionPerformed
		});

		printItem = new JMenuItem("Print");
		printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				ActionEvent.CTRL_MASK));
		menu.insertFileItem(printItem, 0);
		menu.insertActionItem(null, 0);

		topItem = new JMenuItem("Top");
		topItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				ActionEvent.CTRL_MASK));
		// Each action item goes in at position 0, so after all inserts the order is Back, Forward,
		// Start, Top, then the entry inserted with null.
		menu.insertActionItem(topItem, 0);
		startItem = new JMenuItem("Start");
		startItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));
		startItem.setEnabled(false);
		menu.insertActionItem(startItem, 0);
		forwardItem = new JMenuItem("Forward");
		forwardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK));
		forwardItem.setEnabled(false);
		menu.insertActionItem(forwardItem, 0);
		backItem = new JMenuItem("Back");
		backItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
				ActionEvent.CTRL_MASK));
		backItem.setEnabled(false);
		menu.insertActionItem(backItem, 0);

		//----------------------------------------------------------------

		// Build up the tool bar buttons
		JToolBar toolBar = new JToolBar();
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.add(Box.createHorizontalStrut(10));

		// Toolbar icons are loaded as resources relative to the Scm class.
		URL url = Scm.class.getResource("images/Exit.gif");
		exitButton = new ToolbarButton(new ImageIcon(url), true);
		exitButton.setToolTipText("Close Window");
		toolBar.add(exitButton);

		url = Scm.class.getResource("images/Print.gif");
		printButton = new ToolbarButton(new ImageIcon(url), true);
		printButton.setToolTipText("Print report");
		toolBar.add(printButton);
		toolBar.addSeparator();

		url = Scm.class.getResource("images/Up.gif");
		topButton = new ToolbarButton(new ImageIcon(url), true);
		topButton.setToolTipText("Top of Help");
		toolBar.add(topButton);

		url = Scm.class.getResource("images/rewind.gif");
		startButton = new ToolbarButton(new ImageIcon(url), true);
		startButton.setToolTipText("Start of Help");
		startButton.setEnabled(false);
		toolBar.add(startButton);

		url = Scm.class.getResource("images/Left.gif");
		backButton = new ToolbarButton(new ImageIcon(url), true);
		backButton.setToolTipText("Back a page");
		backButton.setEnabled(false);
		toolBar.add(backButton);

		url = Scm.class.getResource("images/Right.gif");
		forwardButton = new ToolbarButton(new ImageIcon(url), true);
		forwardButton.setToolTipText("Forward a page");
		forwardButton.setEnabled(false);
		toolBar.add(forwardButton);

		getContentPane().add(toolBar, BorderLayout.NORTH);

		//----------------------------------------------------------------

		// Build up the main help window
		htmlPane = new HelpPane();
		htmlPane.setContentType("text/html");
		htmlPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(htmlPane);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		//----------------------------------------------------------------

		// Button to exit
		JPanel southPanel = new JPanel();
		closeButton = new ToolbarButton("Close");
		southPanel.add(closeButton);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		//----------------------------------------------------------------
		// Display the display panel

		setVisible(true);

		Scm scm = null;
		try {
			if (Scm.isApplet()) {
				// applet - compute from where we were launched
				String tempPath = ((Scm) ScmCompManager
						.locate(3)).getDocumentBase().toString();

				// look for <file>.html file
				int slashPos = tempPath.lastIndexOf(".html");

				// check for the end of the string
				if (tempPath.endsWith(".html"))
					// snag the previous path token
					for (int ch = slashPos; ch > 0; ch--)
						if ((tempPath.charAt(ch) == '/')
								|| (tempPath.charAt(ch) == '\\')) {
							tempPath = tempPath.substring(0, ch);
							break;
						}
				// assign helpRoot
				helpRoot = tempPath + File.separator + "help" + File.separator;
			} // end if applet
			else {
				// application - compute from the jar or classpath
				File relPath = null;
				// Splits the classpath on the platform's path separator so each entry can be
				// checked.
				StringTokenizer classPathTokens = new StringTokenizer(System
						.getProperty("java.class.path"), System
						.getProperty("path.separator"));

				// Obtain the Scm component
				scm = (Scm) ScmCompManager.locate(3);

				// A root configured through Scm takes precedence over the classpath search.
				helpRoot = Scm.getHelpRoot();
				if (helpRoot == null) {
					// No help root configured - use the classpath
					while (classPathTokens.hasMoreTokens()) {
						String token = classPathTokens.nextToken();
						// Each matching entry overwrites helpRoot, so the last match wins.
						// Example: entry /opt/x/lib/scmUI.jar gives relPath /opt/x/lib, whose
						// parent yields "file:/opt/x/help/" on a system that uses '/'.
						if (token.indexOf("scmUI.jar") != -1) {
							relPath = new File(token);
							relPath = relPath.getAbsoluteFile();
							relPath = relPath.getParentFile();

							helpRoot = "file:" + relPath.getParent()
									+ File.separator + "help"
									+ File.separator;
						} // end if
					} // end while
				} // end if helpRoot == null
			} // end else
			// No root found: the error is shown, instance is cleared and listeners are never
			// attached.
			if (helpRoot == null) {
				ScmDialog.showError(this,
						"Unable to access help files, cannot find help root.",
						null);
				instance = null;
				return;
			}

			// Start with the index
			if (page == null) {
				loader.setPath(helpRoot + INDEX_PAGE);
				SwingUtilities.invokeLater(loader);
			} // end if
			else if (page.startsWith("http:") || page.startsWith("file:")) {
				loader.setPath(page);
				SwingUtilities.invokeLater(loader);
				helpRoot = "";
			} // end else if
			else {
				loader.setPath(helpRoot + page);
				SwingUtilities.invokeLater(loader);
			} // end else
		} // end try
		catch (Exception e) {
			ScmDialog.showError(this, "Unable to access help files.", e);
			instance = null;
			return;
		} // end catch

		//----------------------------------------------------------------
		// add the listener(s) to the menu item(s)

		printItem.addActionListener(new ThreadedActionListener(
				new ScmActionListener() {
					public void ScmActionPerformed(ActionEvent ev) {
						printPage();
					}
				}));
		printButton.addActionListener(new ThreadedActionListener(
				new ScmActionListener() {
					public void ScmActionPerformed(ActionEvent ev) {
						printPage();
					}
				}));
		exitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				closeWindow();
			} // end actionPerformed
		});
		closeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				closeWindow();
			} // end actionPerformed
		});
		topButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goTop();
			} // end actionPerformed
		});
		topItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goTop();
			} // end actionPerformed
		});
		startButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goStart();
			} // end actionPerformed
		});
		startItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goStart();
			} // end actionPerformed
		});
		backButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goBack();
			} // end actionPerformed
		});
		backItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goBack();
			} // end actionPerformed
		});
		forwardButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goForward();
			} // end actionPerformed
		});
		forwardItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				goForward();
			} // end actionPerformed
		});

		// add the hyperlink listener
		htmlPane.addHyperlinkListener(new HyperlinkListener() {

			// Only ACTIVATED events (clicks) navigate; hover enter and exit events are ignored.
			// The current page is recorded before the link target is queued.
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
					return;

				recordHistory();
				try {
					loader.setUrl(e.getURL());
					SwingUtilities.invokeLater(loader);
				} // end try
				catch (Exception ex) {
					ScmDialog.showError(htmlPane,
							"Could not load hyperlink " + e.getURL().toString(),
							ex);
				} // end catch
			} // end hyperlinkUpdate
		});

	} // end initialize

	@Override
	protected void closeWindow() {
		super.closeWindow();
	}

	protected void printPage() {
		// A new PrintScaler is made at scale 1. on every print; HelpPane.print hands each page
		// request to it.
		printer = new PrintScaler(htmlPane, this, 1.);
		printer.print();
	}

	/**
	 * Drops any entries after historyIndex, appends the current page unless it equals the last
	 * entry, and when full evicts entry 1, so the start entry at 0 is kept. Example: size 10 at
	 * index 9 becomes 9 entries at index 8, then 10 at index 9 after the append.
	 */
	private void recordHistory() {
		// delete forward histor(ies)
		if (historyIndex < history.size() - 1) {
			// Example: with size 5 and historyIndex 2, entries 4 and 3 are removed, leaving 3.
			while (history.size() > historyIndex + 1)
				history.remove(historyIndex + 1);

			forwardItem.setEnabled(false);
			forwardButton.setEnabled(false);
		} // end if

		// Add to the history stack
		if (history.size() == 0
				|| !(htmlPane.getPage().equals(history.lastElement()))) {
			if (history.size() == MAX_HISTORY) {
				history.remove(1);
				historyIndex--;
			} // end if

			history.add(htmlPane.getPage());
			historyIndex++;
		} // end if

		// handle the back and start buttons
		if (historyIndex == 0) {
			backItem.setEnabled(true);
			backButton.setEnabled(true);
			startItem.setEnabled(true);
			startButton.setEnabled(true);
		} // end if
	}

	private void goTop() {
		recordHistory();

		try {
			loader.setPath(helpRoot + INDEX_PAGE);
			SwingUtilities.invokeLater(loader);
		} // end try
		catch (Exception e) {
			ScmDialog.showError(htmlPane, "Could not load top page "
					+ INDEX_PAGE, e);
		} // end catch
	}

	private void goStart() {
		recordHistory();

		try {
			// Records the current page first, so Back can return to it from the start page.
			loader.setUrl((URL) history.elementAt(0));
			SwingUtilities.invokeLater(loader);
		} // end try
		catch (Exception e) {
			ScmDialog.showError(htmlPane, "Could not load start page "
					+ history.elementAt(0).toString(), e);
		} // end catch
	}

	/**
	 * If the current page is the last entry, it is recorded first so Forward can reach it again.
	 * Example: history [A] at index 0 while showing B records B (index 1), steps back two to -1,
	 * clamps to 0 and loads A.
	 */
	private void goBack() {
		// check if record needed first
		if (historyIndex == history.size() - 1) {
			recordHistory();
		} // end if

		historyIndex -= 2;
		if (historyIndex < 0)
			historyIndex = 0;

		try {
			loader.setUrl((URL) history.elementAt(historyIndex));
			SwingUtilities.invokeLater(loader);
		} // end try
		catch (Exception e) {
			ScmDialog.showError(htmlPane, "Could not load history page "
					+ history.elementAt(historyIndex).toString(), e);
		} // end catch

		// handle the back and start buttons
		if (historyIndex == 0) {
			backItem.setEnabled(false);
			backButton.setEnabled(false);
			startItem.setEnabled(false);
			startButton.setEnabled(false);
		} // end if

		forwardItem.setEnabled(true);
		forwardButton.setEnabled(true);
	}

	private void goForward() {
		// Moves to the next entry and loads it; Forward is disabled once the last entry is
		// reached.
		historyIndex++;

		try {
			loader.setUrl((URL) history.elementAt(historyIndex));
			SwingUtilities.invokeLater(loader);
		} // end try
		catch (Exception e) {
			ScmDialog.showError(htmlPane, "Could not load history page "
					+ history.elementAt(historyIndex).toString(), e);
		} // end catch

		// handle the back and start buttons
		if (historyIndex >= 0) {
			backItem.setEnabled(true);
			backButton.setEnabled(true);
			startItem.setEnabled(true);
			startButton.setEnabled(true);
		} // end if

		if (historyIndex == history.size() - 1) {
			forwardItem.setEnabled(false);
			forwardButton.setEnabled(false);
		} // end if

	}

	/**
	 * Keeps its own record of the loaded URL, so getPage returns the URL last passed to loadUrl or
	 * loadPath rather than the one the text pane holds.
	 */
	private class HelpPane extends JTextPane implements Printable {
		private URL currentUrl;

		public HelpPane() {
			super();
		}

		public int print(Graphics g, PageFormat pageFormat, int pageIndex)
				throws PrinterException {
			if (printer != null)
				return printer.printPage(g, pageFormat, pageIndex);
			else
				return Printable.NO_SUCH_PAGE;
		}

		/**
		 * currentUrl is set only after setPage succeeds, so on a failed load it keeps the previous
		 * page.
		 */
		public void loadUrl(URL url) throws IOException {
			super.setPage(url);
			currentUrl = url;
		}

		public void loadPath(String path) throws IOException {
			super.setPage(path);
			// The same string is parsed again as a URL for history; if setPage throws, currentUrl
			// is left unchanged.
			currentUrl = new URL(path);
		}

		@Override
		public URL getPage() {
			return currentUrl;
		}

	}

	/**
	 * Holds one pending request; setPath and setUrl each clear the other, and run tries the URL
	 * first. The pending fields are not cleared after a run, so running it again reloads the same
	 * page.
	 */
	private class PageLoader implements Runnable {
		private String pendingPath = null;
		private URL pendingUrl = null;

		public PageLoader() {
		}

		public void setPath(String path) {
			pendingPath = path;
			pendingUrl = null;
		}

		public void setUrl(URL url) {
			pendingUrl = url;
			pendingPath = null;
		}

		public void run()
		{
			String helpText = "help";
			String tutorialText = "tutorial";
			String translationText = "";

			if (pendingUrl != null) {
				// The label is "tutorial" if the lowercased URL contains that word, otherwise
				// "help"; it only shapes the error message, and tutorial failures add the setup
				// advice.
				if (pendingUrl.toString().toLowerCase().indexOf(tutorialText) != -1) {
					translationText = tutorialText;
				} else {
					translationText = helpText;
				}

				try {
					htmlPane.loadUrl(pendingUrl);
				} // end try
				catch (Exception e) {
					String msg = "Failed to load " + translationText
							+ " document from\nURL: " + pendingUrl.toString();
					if (translationText.equals(tutorialText))
						msg += "\n\nCheck and/or set the server side scm."
								+ tutorialText
								+ " parameter.\nMaybe you have a firewall or something that is preventing access.\nYou can set the tutorial to function to a local web location. See\nthe server configuration wizard or contact Codevault support\nfor assistance.";
					// The error is shown against the shared instance, not a parameter of run.
					ScmDialog.showError(instance, msg);
				} // end catch
				return;
			}

			if (pendingPath != null) {
				if (pendingPath.toLowerCase().indexOf(tutorialText) != -1) {
					translationText = tutorialText;
				} else {
					translationText = helpText;
				}

				try {
					htmlPane.loadPath(pendingPath);
				} // end try
				catch (Exception e) {
					String msg = "Failed to load " + translationText
							+ " document from:\n" + pendingPath.toString();
					if (translationText.equals(tutorialText))
						msg += "\n\nCheck and/or set the server side scm."
								+ tutorialText
								+ " parameter.\nMaybe you have a firewall or something that is preventing access.\nYou can set the tutorial to function to a local web location. See\nthe server configuration wizard or contact Codevault support\nfor assistance.";
					ScmDialog.showError(instance, msg);
				} // end catch
				return;
			}

		} // end run
	} // end PageLoader

	private PageLoader loader = null;

	private JMenuItem printItem;

	private JMenuItem topItem;

	private JMenuItem startItem;

	private JMenuItem backItem;

	private JMenuItem forwardItem;

	private JButton exitButton;

	private JButton printButton;

	private JButton topButton;

	private JButton startButton;

	private JButton backButton;

	private JButton forwardButton;

	private HelpPane htmlPane;

	private ToolbarButton closeButton;

	private void dumpHistory() {
		System.out.println("Stack size=" + history.size());
		System.out.println("Stack Index=" + historyIndex);

		for (int ix = 0; ix < history.size(); ix++)
			System.out.println(Integer.toString(ix) + "\t"
					+ history.elementAt(ix).toString());
	}

	private BorderLayout layout;

	/**
	 * Window size in pixels, passed to the superclass by every constructor.
	 */
	static final int WIDTH = 650;
	static final int HEIGHT = 500;

	/**
	 * An optional first argument is opened as the start page; with none, the index page is shown.
	 */
	public static void main(String args[]) {
		if (args.length > 0)
			new HelpViewer(args[0]);
		else
			new HelpViewer();
	}

}
