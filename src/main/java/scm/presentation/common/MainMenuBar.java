package scm.presentation.common;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import scm.utilities.ScmCompManager;

/**
 * MainMenuBar builds the Main SCM menu bar.
 */
public class MainMenuBar extends JMenuBar {

    /** Main File menu. */
    private JMenu fileMenu = null;

    /** Main SCM Action menu. */
    private JMenu actionMenu = null;

    /** Main SCM Help menu. */
    private JMenu helpMenu = null;

    // quit menu item.
    private JMenuItem quitItem = null;

    // raise main window menu item.
    private JMenuItem raiseItem = null;

    /** Help menu item. */
    private JMenuItem helpItem = null;

    /** Screen sensitive help menu item. */
    private JMenuItem screenHelpItem = null;

    /** About menu item. */
    private JMenuItem aboutItem = null;

    /**
     * Constructor.
     * @param quit_mode Indicates if the main window usage as true shutdown mode,
     * otherwise just the closing of an auxiliary window.
     */
    public MainMenuBar(boolean quit_mode) {
        // call the parent constructor
        super();


        // create the bevel border for the menu bar
        setBorder(new BevelBorder(BevelBorder.RAISED));

        // build the file menu
        buildFileMenu(quit_mode);

        // build the action menu
        buildActionMenu();
    }


    /**
     * Gets the reference to the quit menu item so a listener can be
     * attached.
     *
     * @return Returns the menu item for the quit menu item.
     */
    public JMenuItem getQuitItem() {
        return(this.quitItem) ;
    }

    /**
     * Gets the reference to the raise menu item so a listener can be
     * attached.
     *
     * @return Returns the menu item for the raise menu item.
     */
    public JMenuItem getRaiseItem() {
        return(this.raiseItem) ;
    }

    /**
     * Gets the reference to the help menu item so a listener can be
     * attached.
     *
     * @return Returns the menu item for the Help menu item.
     */
    public JMenuItem getHelpItem() {
        return(this.helpItem) ;
    }

    
    /**
     * Adds a new menu to the MainMenuBar.
     *
     * @param newMenu JMenu to add to the MainMenuBar.
     */
    public void addMenu(JMenu newMenu) {
        // Added at the end of the bar. Once the help menu exists, new menus land after it, at its
        // right.
        this.add(newMenu);
    }


    /**
     * Inserts a new item in the File menu.  If the item specified is null a
     * separator is added.
     *
     * @param item JMenuItem to insert into the File menu.
     * @param index The index to insert the new item at (0 based)
     */
    public void insertFileItem(JMenuItem item,
                               int index) {
        if (item == null) {
            fileMenu.insertSeparator(index) ;
        } else {
            this.fileMenu.insert(item, index) ;
        }
    }

    /**
     * Adds a menu item to the File menu.  If the item specified is null a
     * separator is added.
     *
     * @param item JMenuItem to add to the File menu.
     */
    public void addFileItem(JMenuItem item) {
        if (item == null) {
            this.fileMenu.addSeparator() ;
        } else {
            this.fileMenu.add(item) ;
        }
    }


    /**
     * Inserts an item to the Action menu.  If the item specified is null a
     * separator is added.
     *
     * @param item JMenuItem to insert into the Action menu.
     * @param index The index to insert the new item at (0 based)
     */
    public void insertActionItem(JMenuItem item,
                                 int index) {
        if (item == null) {
            actionMenu.insertSeparator(index) ;
        } else {
            this.actionMenu.insert(item, index) ;
        }
    }

    /**
     * Adds an item to the Action menu.  If the item specified is null a
     * separator is added.
     *
     * @param item JMenuItem to add to the Action menu.
     */
    public void addActionItem(JMenuItem item) {
        if (item == null) {
            actionMenu.addSeparator() ;
        } else {
            this.actionMenu.add(item) ;
        }
    }


    /**
     * Builds a generic help menu for placement in a menu bar.  Once built, the
     * <code>inserHelpItem</code> method can be used to add additional menu items
     * to the menu.  The <code>JMenu</code> generated is returned in the
     * <code>items</code> array as the 1st element.
     *
     * @param menuBar <code>JMenuBar</code> to add the help menu to.
     * @param helpTopic The topic shown by the screen sensitive help item.
     * @param items [OUT] Array of <code>JMenuItem</code> object's cotaining 
     *                    references to the following items:
     *                    Item0: The Help menu object built.
     *                    Item1: The Help menu item.
     *                    Item2: The Screen Help menu item.
     *                    Item3: The Help About menu item.
     *
     */
    public static void buildHelpMenu(JMenuBar menuBar,
                                     String helpTopic,
                                     JMenuItem[] items) {
        // get a helpMenu object
        final String topic = helpTopic ;
        // A new menu is created on every call. Items passed in are overwritten, never reused.
        JMenu helpMenu = new JMenu("Help") ;
        helpMenu.setMnemonic('H') ;
        // The glue takes up the free width, so Help sits at the right end of the bar. Each call
        // adds another glue.
        menuBar.add(Box.createHorizontalGlue()) ;
        menuBar.add(helpMenu) ;

        // add the screen sensitive Help item
        JMenuItem screenHelpItem = new JMenuItem("Screen Help", 'S') ;
        // Ctrl+H opens the page for the topic captured when this menu was built. Rebuilding the
        // menu is the only way to change the topic.
        screenHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
                                      InputEvent.CTRL_MASK));
        screenHelpItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    HelpViewer.showHelpPage(topic) ;
                }
            }) ;

        // add screen sensitive menu item to help menu
        helpMenu.add(screenHelpItem) ;

        // add help items
        JMenuItem helpItem = new JMenuItem("Help", 'H') ;
        helpItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // call the public static method for showing help
                    HelpViewer.showHelp() ;
                }
            }) ;

        // The menu now holds Screen Help then Help, so the separator inserted at index 2 falls
        // between them and About.
        helpMenu.add(helpItem) ;

        // add a separator
        helpMenu.insertSeparator(2) ;

        // add the About item
        JMenuItem aboutItem = new JMenuItem("About ...", 'A') ;
        aboutItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // call the public static member to display the about page
                    AboutDialog.showAboutDialog() ;
                }
            }) ;

        // add the about menu item to the helpMenu
        helpMenu.add(aboutItem) ;

        // return references to the items on the help menu
        items[0] = helpMenu ;
        // items must have room for at least four entries.
        items[1] = helpItem ;
        items[2] = screenHelpItem ;
        items[3] = aboutItem ;
    }


    /**
     * <code>rebuildHelpMenu</code> builds the help menu for the menu bar.  This
     * is required on menu bars where menu items may be added/removed during the
     * life of the MenuBar.
     *
     * @param helpTopic The topic of the Help page to display.
     */
    public void rebuildHelpMenu(String helpTopic) {
        // now loop on the menu items and reset them all
        JMenuItem[] items = new JMenuItem[4] ;

        // set the item 0 element to the helpMenu object
        items[0] = helpMenu ;
        // These current values are only placeholders; buildHelpMenu replaces all four.
        items[1] = helpItem ;
        items[2] = screenHelpItem ;
        items[3] = aboutItem ;

        // call the static method that builds the menu
        buildHelpMenu(this,
                      helpTopic,
                      items) ;

        // The cast holds because element 0 is always the JMenu that buildHelpMenu built.
        helpMenu = (JMenu) items[0] ;
        helpItem = items[1] ;
        screenHelpItem = items[2] ;
        aboutItem = items[3] ;
    }


    /**
     * Inserts an item into the help menu.
     *
     * @param item JMenuItem to insert into the help menu.
     * @param index The index to insert the new item at (0 based)
     */
    public void insertHelpItem(JMenuItem item,
                               int index) {
        // helpMenu is null until rebuildHelpMenu or replaceHelpMenu has run. The constructor does
        // not build it.
        if (item == null) {
            helpMenu.insertSeparator(index) ;
        } else {
            this.helpMenu.insert(item, index) ;
        }
    }


    /**
     * Replaces the help menu with a new one.  This is useful if the help
     * menu needs to added after each window opens.
     *
     * @param helpTopic String representing the topic of the new Help page.
     */
    public void replaceHelpMenu(String helpTopic) {
        // call the parent method to remove the existing help menu, if one was built
        if (this.helpMenu != null) {
            this.remove(this.helpMenu) ;
        }

        // gen a new help menu and add it
        rebuildHelpMenu(helpTopic) ;
    }


    /**
     * Builds the File menu for SCM.
     *
     * @param quit_mode Indicates if the main window usage as true shutdown mode,
     * otherwise just the closing of an auxiliary window.
     */
    private void buildFileMenu(boolean quit_mode) {

        // build the file menu
        this.fileMenu = new JMenu("File") ;
        this.fileMenu.setMnemonic('F') ;

        // add the menu to the menu bar
        add(this.fileMenu);

        // add the quit menu item
        if (quit_mode)
            this.quitItem = new JMenuItem("Quit", 'Q') ;
        else
            this.quitItem = new JMenuItem("Close", 'C') ;

        // Ctrl+Q is bound in both modes, whether the item reads Quit or Close.
        this.quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                        InputEvent.CTRL_MASK));
        this.fileMenu.add(quitItem) ;
    }


    /**
     * Builds the Action menu with its Raise Main Window item. Whether that item works is decided
     * here, when the bar is created.
     */
    private void buildActionMenu() {

        // build the action menu
        actionMenu = new JMenu("Action") ;
        actionMenu.setMnemonic('A') ;

        // add the menu to the menu bar
        add(actionMenu);

        // add the Raise Main Window menu item
        raiseItem = new JMenuItem("Raise Main Window") ;
        raiseItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                                        InputEvent.CTRL_MASK));
        actionMenu.add(raiseItem) ;

        // get the main display to see if it's already been created by someone
        ScmBaseFrame mainDisplay =
            (ScmBaseFrame)ScmCompManager.locate(9) ;

        // If the main display is not registered yet, the item stays disabled and has no listener.
        // This class never enables it later.
        if (mainDisplay == null)
        {
            // disabled the menu item if the main display hasn't been created yet
            raiseItem.setEnabled(false) ;
        }
        else
        {
            // add the raise menu item listener
            raiseItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // raise the main window
                    MainMenuBar.raiseMainWindow() ;
                }
            }) ;
        }
    }


    /**
     * Sets the mnemonic of the File menu to 0.
     *
     */
    public void clearFileMnemonic() {
        // A mnemonic of 0 removes the menu's keyboard mnemonic.
        fileMenu.setMnemonic(0) ;
    }


    /**
     * Sets the mnemonic of the Action menu to 0.
     *
     */
    public void clearActionMnemonic() {
        actionMenu.setMnemonic(0) ;
    }


    /**
     * Static wrapper to raise the Main SCM window.
     *
     */
    public static void raiseMainWindow() {

        // get the main display
        ScmBaseFrame mainDisplay =
            (ScmBaseFrame)ScmCompManager.locate(9) ;

        // Restores the window if it is iconified, then brings it forward and requests focus.
        mainDisplay.setState(Frame.NORMAL) ;
        mainDisplay.show() ;
        mainDisplay.requestFocus() ;
    }
}
