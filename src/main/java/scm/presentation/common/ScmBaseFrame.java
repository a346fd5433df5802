package scm.presentation.common;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import scm.utilities.ScmCompManager;

/*****************************************************************************/
/** Base frame class for all SCM application frames, providing common
 * frame properties
 *****************************************************************************/
public class ScmBaseFrame extends JFrame {
    
    //-----------------
    // INSTANCE FIELDS
    //-----------------
    
    private boolean registered = false; // registered with primary component?
    /**
     * Set only by disableRefresh. When true, setVisible(true) queues no FrameRefresher, so the
     * frame keeps the UI delegates it already has.
     */
    private boolean skipRefresh = false; // should frame never be refreshed?
    /**
     * True only while closeOthers is closing the other frames. Other code reads it through
     * getClosingOthers.
     */
    private boolean closingOthers = false; // closing all other frames?
    
    /**
     * Assigned at most once. setMenuBar ignores every call after this field becomes non-null.
     */
    private MainMenuBar menuBar;
    private JComponent glassPane;  // component to block use
    private JLabel messageLabel;   // component to contain message
    /**
     * Both task objects are created on first use and reused for every later request, so each frame
     * has at most one of each.
     */
    private BusyMessage busyTask = null; // busy display task
    private HideMessage hideTask = null; // message hide task

    //--------------
    // STATIC FIELDS
    //--------------

    // list of open frames
    private static Vector openFrames = new Vector();

    //-----------------------------------------------------------------
    /** Constructor for non-primary component frames without menu.
     *  @param name  the frame name displayed in caption bar
     *****************************************************************************/
    public ScmBaseFrame(String name) {
        this(name, false);
    }

    //-----------------------------------------------------------------
    /** Constructor for non-primary component frames.
     *  @param name  the frame name displayed in caption bar
     *  @param hasMenu  true if main menu is needed, else false
     *****************************************************************************/
    public ScmBaseFrame(String name, boolean hasMenu) {
        this(name, hasMenu, 0, 0);
    }

    //---------------------------------------------------------------------
    /** Constructor for non-primary component frames with optional size.
     *  @param name  the frame name displayed in caption bar
     *  @param hasMenu  true if main menu is needed, else false
     *  @param width is initial width of frame in pixels
     *  @param height is initial height of frame in pixels
     *****************************************************************************/
    public ScmBaseFrame(String name, boolean hasMenu, int width, int height) {

        // Frames built through this constructor are not registered with ScmCompManager.
        // registerComponent can register them later.
        super(name);
        initFrame(width, height);
        if (hasMenu) {setMenuBar(new MainMenuBar(false));
        }
    }

    //-----------------------------------------------------------------
    /** Constructor for registered primary component frames.
     *  @param name  the frame name displayed in caption bar
     *  @param hasMenu  true if main menu is needed, else false
     *  @param primary is identifier for primary component in the
     *  ScmCompManager
     *****************************************************************************/
    public ScmBaseFrame(String name, boolean hasMenu, int primary) {

        this(name, hasMenu, primary, 0, 0);
    }

    //---------------------------------------------------------------------
    /** Constructor for primary component frames with optional size.
     *  @param name  the frame name displayed in caption bar
     *  @param hasMenu  true if main menu is needed, else false
     *  @param primary is identifier for primary component
     *  @param width is initial width of frame in pixels
     *  @param height is initial height of frame in pixels
     *****************************************************************************/
    public ScmBaseFrame(String name, boolean hasMenu, int primary, int width,
            int height) {

        super(name);
        initFrame(width, height);
        // Set before registering, so registerComponent will not register this frame a second time.
        registered = true;
        ScmCompManager.register(primary, this);
        if (hasMenu) {
            if (primary == 9) {
                setMenuBar(new MainMenuBar(true));
            } else {
                setMenuBar(new MainMenuBar(false));
            }
        }
    }

    //-------------------------------------------------------------------------------
    /** Turn off the component tree refresh done when the frame is made
     *    visible.
     */
    public void disableRefresh() {
        this.skipRefresh = true;
    }

    //---------------------------------------------------------------------
    /** Convenience method for callers to determine if the frame is in the
     *    state of closing all other frames (true from the time all the other
     *    frames are requested to be closed until just after the requests are
     *    made). Overridable methods may take this state into account when
     *    deciding whether to close themselves.
     *  @return true if this frame is closing all others at this moment
     *****************************************************************************/
    public boolean getClosingOthers() {
        return closingOthers;
    }

    //---------------------------------------------------------------------
    /** Initialize frame options.
     *****************************************************************************/
    private void initFrame(int width, int height) {

        // The screen size is used only when a positive width is given.
        Dimension screenSize = getToolkit().getScreenSize();

        // Set frame icon.
        URL iconURL = ScmBaseFrame.locateResource("images/Icon64.gif");
        ImageIcon icon = new ImageIcon(iconURL);
        this.setIconImage(icon.getImage());

        // Override default exit so closing goes through closeWindow.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // A width of 0 or less keeps the default size and position, and height is then ignored.
        // With a 1920x1080 screen and an 800x600 frame, the frame is placed at (560, 240).
        if (width > 0) {
            this.setSize(width, height);
            this.setLocation((int) screenSize.getWidth() / 2 - this.getWidth() / 2,
                    (int) screenSize.getHeight() / 2 - this.getHeight() / 2);
        }

        // Add a window listener to call method that does all necessary things to close.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent event) {
                // Repaint whenever the frame is activated
                ScmBaseFrame.this.repaint();
            }

            @Override
            public void windowClosing(WindowEvent event) {
                // DO_NOTHING_ON_CLOSE is set above, so this call is all the close button does. A
                // subclass that overrides closeWindow decides whether the frame really closes.
                ScmBaseFrame.this.closeWindow();
            }
        });

        // Set up glass pane (for when waiting on background tasks)
        // Create a message component
        this.glassPane = (JPanel) this.getGlassPane();
        // The cast relies on the default JRootPane glass pane being a JPanel. The pane starts
        // hidden; showBusy and showGlassPane reveal it.
        this.glassPane.setVisible(false);
        // The wait cursor appears over the whole frame only while the pane is visible.
        this.glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // GridBagLayout with default constraints centers the single message label in the pane.
        this.glassPane.setLayout(new GridBagLayout());
        this.messageLabel = new JLabel();
        // The label must be opaque for its white background to paint over the frame contents.
        this.messageLabel.setOpaque(true);
        this.messageLabel.setBackground(Color.white);
        this.messageLabel.setVisible(false);
        this.messageLabel.setBorder(new CompoundBorder(LineBorder.createBlackLineBorder(),
                new EmptyBorder(10, 10, 10, 10)));
        this.glassPane.add(this.messageLabel);
        // Empty listeners are enough. A component with mouse listeners receives those mouse events
        // itself, so while the pane is visible, clicks and moves do not reach the components
        // beneath.
        this.glassPane.addMouseListener(new MouseAdapter() {
        });
        this.glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
    } // end initFrame

    //---------------------------------------------------------------------
    //    finalize
    /** Finalize our resources prior to eviction.
     *****************************************************************************/
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //---------------------------------------------------------------------
    /** Closes all frames except this one.
     * <p> Copies the other open frames into a separate Vector while holding
     *   the lock on the open frames list, then closes them outside the lock,
     *   since closing a frame updates that same list.
     *****************************************************************************/
    public void closeOthers() {
        // Take a snapshot under the lock, then close outside it. closeWindow goes through
        // setVisible(false), which takes the same lock and removes entries from openFrames.
        Vector children = new Vector();
        synchronized (openFrames) {
            for (int ix = 0; ix < openFrames.size(); ix++) {
                if (openFrames.get(ix) != this) {
                    children.add(openFrames.get(ix));
                }
            }
        }
        // If another frame is registered under identifier 6 or 9 and keeps the default
        // closeWindow, closing it here ends the process.
        this.closingOthers = true;
        for (int ix = 0; ix < children.size(); ix++) {
            ((ScmBaseFrame) children.get(ix)).closeWindow();
        }
        this.closingOthers = false;
    }

    //---------------------------------------------------------------------
    /** Set the visibility of this frame.
     *****************************************************************************/
    @Override
    public void setVisible(boolean setting) {
        // openFrames holds each frame currently shown through this method, at most once, compared
        // by identity. The list is updated before the real show or hide, so it reflects the
        // requested state even if the superclass call fails.
        boolean found = false; // whether this frame found in open frames list
        int ix;
        if (setting) {
            // If being made visible, can't add to openFrames until we know it is
            // not already there!
            synchronized (openFrames) {
                // The check and the add happen under one lock, so two threads cannot both add this
                // frame.
                for (ix = 0; ix < openFrames.size(); ix++) {
                    if (openFrames.elementAt(ix) == this) {
                        found = true;
                        break;
                    }
                } // end loop over openFrames
                if (!found) {
                    openFrames.add(this);
                }
            } // end synchronized(openFrames)
        } // end setting visibility to true

        else { // setting visibility to false
            synchronized (openFrames) {
                for (ix = 0; ix < openFrames.size(); ix++) {
                    // look for this frame in openFrames
                    if (openFrames.elementAt(ix) == this) {
                        found = true;
                        break;
                    }
                }
                // Hiding a frame that was never listed leaves the list unchanged. ix is the
                // matched position only when found is true.
                if (found) {
                    openFrames.removeElementAt(ix);
                }
            } // end synchronized block
        } // end special handling for set visibility to false

        try {
            super.setVisible(setting);
        } catch (Exception ex) {
        }

        // The refresh runs later on the event dispatch thread and reapplies the current look and
        // feel. A frame hidden during setLookAndFeel therefore catches up when it is shown again.
        if (setting && !this.skipRefresh) {
            SwingUtilities.invokeLater(new FrameRefresher(this));
        }
    } // end setVisible

    //---------------------------------------------------------------------
    //  closeWindow
    /** Close this window, handling required bookkeeping.
     *****************************************************************************/
    protected void closeWindow() {
        // Subclasses override this to veto or extend closing. The base version only hides the
        // frame.
        this.hideWindow(this);
    }

    //---------------------------------------------------------------------
    //  hideWindow
    /** Handles bookkeeping when closing a frame; exits the application
     *    when this is the login or main screen frame.
     *  @param  window being hidden.
     *****************************************************************************/
    protected void hideWindow(Window window) {
        // The given window is hidden first. The exit check then tests this frame, not the window,
        // and exits only for the frames registered under identifier 6 or 9.
        window.setVisible(false);

        // Check for main window.
        if ((this == ScmCompManager.locate(6)) ||
                (this == ScmCompManager.locate(9))) {
            System.exit(0);
        }
    }

    //--------------------------------------------------------------------------------------
    /** Use a message task to display a busy message in the frame's glass pane.
    /* @param message to display (defaut text if null)
    /* @see also showBusyDefault
     *****************************************************************************/
    public void showBusy(String message) {
        // Callable from any thread. BusyMessage changes the label and pane later, on the event
        // dispatch thread.
        if (message == null) {
            message = new String("Please wait...");
        }
        if (busyTask == null) {
            busyTask = new BusyMessage();
        }
        // One task object is shared. If showBusy is called twice before the first run, both queued
        // runs show the later message.
        busyTask.setMessage(message);
        SwingUtilities.invokeLater(busyTask);
    }

    //--------------------------------------------------------------------------------------
    /** Use a message task to display the default busy message in the frame's glass pane.
    /*****************************************************************************/
    public void showBusyDefault() {
        showBusy(null);
    }

    //--------------------------------------------------------------------------------------
    /** Callable from synchronized code to show glass pane.
    /*****************************************************************************/
    public void showGlassPane() {
        // Unlike showBusy, this changes the pane on the calling thread and leaves the message
        // label as it is. notifyAll under the pane's lock wakes waitWhileGlassPaneVisible.
        synchronized (glassPane) {
            this.glassPane.setVisible(true);
            this.glassPane.notifyAll();
        }
    }

    //--------------------------------------------------------------------------------------
    /** Use a message task to make frame's glass pane invisible.
     *****************************************************************************/
    public void hideBusy() {
        // Runs later on the event dispatch thread and hides the message label as well as the pane.
        if (hideTask == null) {
            hideTask = new HideMessage();
        }
        SwingUtilities.invokeLater(hideTask);
    }

    //--------------------------------------------------------------------------------------
    /** Callable from synchronized code to hide glass pane.
    /*****************************************************************************/
    public void hideGlassPane() {
        synchronized (glassPane) {
            this.glassPane.setVisible(false);
            this.glassPane.notifyAll();
        }
    }

    //--------------------------------------------------------------------------------------
    /** Callable from synchronized code test for visible glass pane.
     *****************************************************************************/
    public boolean isGlassPaneVisible() {
        synchronized (glassPane) {
            return this.glassPane.isVisible();
        }
    }

    //--------------------------------------------------------------------------------------
    /** Callable from synchronized code to wait for glass pane to vanish
     *    before returning.
     * <p> The loop setup is necessary to insure hideGlassPane has been caught
     *   before continuing.
     *****************************************************************************/
    public void waitWhileGlassPaneVisible() {
        // Visibility is checked again after every wake-up, so spurious wake-ups and notifications
        // from showing the pane do not end the wait. Interruptions are ignored and the wait goes
        // on. If called on the event dispatch thread, this blocks any HideMessage queued by
        // hideBusy, so only hideGlassPane from another thread can release it.
        while (true) {
            synchronized (glassPane) {
                if (this.glassPane.isVisible()) {
                    try {
                        // wait releases the pane's lock, so the hide methods can take it.
                        glassPane.wait();
                    } catch (Exception ex) {
                    }
                } else {
                    return;
                } // contiuing only when pane has vanished
            }
        }
    }

    //---------------------------------------------------------------------
    /**  Resets the Look & Feel for the entire connected front-end.
     * @param theLookAndFeel  class name of the look and feel to install
     *****************************************************************************/
    public static void setLookAndFeel(String theLookAndFeel) {
        // The error dialog's owner is the frame registered under identifier 9. The frame under 25
        // is used instead when the first is not visible and the second exists. A frame must be
        // registered under 9, because its visibility is always checked.
        JFrame owner = (JFrame) ScmCompManager.locate(9);
        if (!owner.isVisible() &&
                ScmCompManager.locate(25) != null) {
            owner = (JFrame) ScmCompManager.locate(25);
        }
        try {
            UIManager.setLookAndFeel(theLookAndFeel);
        } catch (Exception theException) {
            ScmDialog.showError(owner, "Look and Feel <" + theLookAndFeel +
                    "> not supported on this platform.", theException);
            // When the look and feel cannot be installed, no frame is updated.
            return;
        }
        // Only frames in openFrames are updated now. Hidden frames pick up the new look when next
        // shown, unless refresh was disabled for them.
        updateAllFrames();
    }

    //---------------------------------------------------------------------
    /** Update all existing ScmBaseFrames with new look and feel */
    public static void updateAllFrames() {
        synchronized (openFrames) {
            for (int ix = 0; ix < openFrames.size(); ix++) {
                // The updates run on the calling thread while the openFrames lock is held.
                SwingUtilities.updateComponentTreeUI((JFrame) openFrames.get(ix));
            }
        }
    }

    //---------------------------------------------------------------------
    /** Register the component, in the ScmCompManager.
     *    This method should only be called if constructor did not already
     *    do it.
     *****************************************************************************/
    public void registerComponent(int component) {
        // Does nothing for frames already registered by a primary-component constructor.
        if (!registered) {
            ScmCompManager.register(component, this);
        }
    }

    //---------------------------------------------------------------------
    /** Accessor method for frame's menu bar.
     *****************************************************************************/
    public MainMenuBar getMainMenuBar() {
        return this.menuBar;
    }

    //---------------------------------------------------------------------
    /** Modifier method for frame's menu bar.
     *****************************************************************************/
    public void setMenuBar(MainMenuBar menuBar) {
        // Only the first menu bar takes effect. Later calls, including those made by the
        // constructors, are ignored.
        if (this.menuBar == null) {
            this.menuBar = menuBar;
            this.setJMenuBar(this.menuBar);
        }
    }

    //---------------------------------------------------------------------
    /** Center screen on current screen.
     *****************************************************************************/
    public void centerOnScreen() {
        Dimension screenSize = getToolkit().getScreenSize();
        // Same centering as in initFrame, using the frame's current size.
        this.setLocation((int) screenSize.getWidth() / 2 - this.getWidth() / 2,
                (int) screenSize.getHeight() / 2 - this.getHeight() / 2);
    }

    //********************************************************************
    //    inner class FrameRefresher
    /** Utility class for refreshing the state of an ScmBaseFrame on the
     *  Event Dispatch Thread
     *********************************************************************/
    private class FrameRefresher implements Runnable {

        private JFrame requestingFrame = null;

        public FrameRefresher(JFrame frame) {
            this.requestingFrame = frame;
        }

        /**
         * Runs on the event dispatch thread, queued by setVisible through invokeLater.
         */
        public void run() {
            SwingUtilities.updateComponentTreeUI(this.requestingFrame);
        }
    }

    /***********************************************************************
    /* MESSAGE TASK CLASS
     ***********************************************************************/

    private class BusyMessage implements Runnable {

        private String message = "";

        public BusyMessage() {
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void run() {
            messageLabel.setText(message);
            messageLabel.setVisible(true);
            // Pane visibility changes under the pane's lock with notifyAll, as in showGlassPane,
            // so waiting threads wake and re-check.
            synchronized (glassPane) {
                // Show and use glass pane
                glassPane.setVisible(true);
                glassPane.notifyAll();
            }
        }
    }

    /**********************************************************************
    /* HIDE TASK CLASS
     **********************************************************************/

    private class HideMessage implements Runnable {

        public HideMessage() {
        }

        public void run() {
            messageLabel.setVisible(false);
            synchronized (glassPane) {
                // Hide glass pane
                glassPane.setVisible(false);
                glassPane.notifyAll();
            }
        }
    }

    //---------------------------------------------------------------------------------------------------
    //  resourceLocator method
    /** Method for locating resource path.
     * @param resourceName relative path, such as "images/myPicture.gif"
     * @return URL or null if base form is not found
     *************************************************************************/
    public static URL locateResource(String resourceName) {
        // The resource path is resolved against the location of this class file. With the class at
        // <base>/scm/presentation/common/ScmBaseFrame.class, "images/Icon64.gif" becomes
        // <base>/scm/images/Icon64.gif and "/images/Icon64.gif" becomes <base>/images/Icon64.gif.
        int index = 0;
        // Find URL for base class.
        String url = ScmBaseFrame.class.getResource("ScmBaseFrame.class").toString();

        // With a leading slash, the whole package path is cut off and the slash joins the name to
        // the base. Otherwise only the part after "scm/" is cut off.
        if (resourceName.startsWith("/")) {
            // Adjust index when resourceName starts with file separator character.
            index = url.lastIndexOf("/scm/presentation/common/ScmBaseFrame.class");
        } else {
            // Locate index of string "presentation/common/ScmBaseFrame.class" within url.
            index = url.lastIndexOf("presentation/common/ScmBaseFrame.class");
        }

        // Returns null, after a message on standard error, when the class URL lacks the expected
        // path or the new URL cannot be built.
        if (index == -1) {
            System.err.println("ScmBaseFrame.resourceLocator base frame class not found");
            return null;
        }

        try {
            // Get absolute base URL, then append relative path of resource.
            return new URL((url.substring(0, index)) + resourceName);
        } catch (Exception exception) {
            System.err.println("ScmBaseFrame.resourceLocator threw bad URL format exception");
            return null;
        }
    }
    // end resourceLocator
} // end ScmBaseFrame
