package scm.presentation.common;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import scm.exceptions.AlreadyExistsException;
import scm.exceptions.ServerConnectionException;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.interfaces.User_int;
import scm.presentation.ScmActiveCrList;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.proxy.ClientToProxyManager;
import scm.transport.ChangeRequest_d;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/** Dialog which allows users to extract all of the files for a change request. */
public class CrExtractDialog
    implements UserSignal_int
{
    /** Address of dialog if only one will exist. */
    private static CrExtractDialog            instance        = null;

    /**
     * Maps each displayed CR string to its CR number. It is static, so all instances share it, and
     * each loader replaces the whole map. Because it is a TreeMap, the combo box lists keys in
     * natural String order.
     */
    protected static TreeMap                  crNumbers       = new TreeMap();

    /**
     * This class defines the mode of change request extracted these can be :
     * TBA, active or inactive
     */
    public static interface CrMode
    {
        /**
         * These values are written to mode by whichever loader ran last.
         */
        public static final int TBA      = 1;

        public static final int ACTIVE   = 2;

        public static final int INACTIVE = 3;
    }

    /** Main panel for the dialog. */
    private JPanel                            mainPanel       = null;

    /** Layout manager. */
    private GridBagLayout                     layout          = null;

    private ScmMainDisplay                    display         = null;

    protected JComboBox                       crComboBox;

    protected JRadioButton                    tbaButton;

    protected JRadioButton                    activeButton;

    protected JRadioButton                    inactiveButton;

    protected ButtonGroup                     modeGroup;

    protected Integer                         selectedCrNumber;

    protected User_int                        user            = null;

    protected ScmCR_int                       crInterface     = null;

    protected Project_int                     project         = null;

    protected JLabel                          numberLabel     = null;

    protected JTextArea                       headerText      = null;

    protected TitledBorder                    crBorder        = null;

    protected TitledBorder                    headerBorder    = null;

    protected int                             mode            = CrMode.TBA;

    protected ChangeRequest_d                 changeRequest   = null;

    protected String                          projectName     = null;

    protected String                          lastGeneric     = null;

    protected ItemListener                    crSelectionListener = null;

    protected String                          selectedCr      = null;

    protected Cursor                          waitCursor      = null;

    protected JOptionPane                     optionPane      = null;

    protected JDialog                         dialog          = null;

    protected JComponent                      glassPane       = null;

    private ClientToProxyManager              proxyManager    = null;

    private Pref_d                            prefs           = null;

    private boolean                           useProxy        = false;

    private ProgressFrame                     progress        = null;

    private boolean                           stopped         = false;

    /** Default choice on whether to overwrite files without prompt. */
    private int                               overwriteChoice = -1;

    /** Constructor sets up basics of the dialog. */
    public CrExtractDialog()
    {
        ScmMainProjBar projBar = null;
        String baseDir = "";

        try
        {
            projBar = (ScmMainProjBar)ScmCompManager.locate(4);
            project = projBar.getCurrentProjectInt();
            projectName = projBar.getCurrentProject();
            lastGeneric = projBar.getLastGeneric();
            baseDir = projBar.getCurrentRootDir();
            display = (ScmMainDisplay)ScmCompManager.locate(9);
            user = (User_int)ScmCompManager.locate(1);
            crInterface = user.getScmCRInterface();
        }
        catch (Exception e)
        {
            ScmDialog.showError(display, "Unable to Load The Interface Objects.", e);
            return;
        }

        waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

        buildLayout();

        String[] options = {"Extract Files", "Cancel"};
        optionPane = new JOptionPane(mainPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options,
            options[0]);
        // The title shows the root directory read at construction; extractFiles reads the root
        // again when extraction starts.
        dialog = optionPane.createDialog(display, "Extract files to " + baseDir);
        // The glass pane is shown while a loader thread runs. Its wait cursor and empty mouse
        // listeners block clicks on the dialog, and every exit path of every loader hides it
        // again.
        glassPane = (JPanel)dialog.getGlassPane();
        glassPane.setVisible(false);
        glassPane.setCursor(waitCursor);
        glassPane.addMouseListener(new MouseAdapter()
        {
            //Empty listener keeps clicks from going through glassPane.
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter()
        {
            //Empty listener keeps movements from going through glassPane.
        });
    }

    /**
     * Displays a dialog which prompts user to enter a change request and then
     * retrieves all files associated with that change request.
     */
    public static void show()
    {
        instance = new CrExtractDialog();
        if (instance.dialog == null)
            return; // the constructor failed and has shown why
        // setSelected fires no ActionEvent, so the button's listener does not load anything;
        // loadCrsInBackground below does the first load.
        instance.activeButton.setSelected(true);
        // This is started before promptForCr, which blocks inside the modal setVisible. The loader
        // runs on its own thread and sleeps 2 s before it queries the server.
        instance.loadCrsInBackground();

        instance.promptForCr(); // handle prompts
    }

    /**
     * Allows the user to select the CR to be used for extracting and then has it
     * extracted.
     */
    private void promptForCr()
    {
        Integer crNumber = null;

        // prompt to allow selecting CR until they either make
        // a change request selection or cancel
        while (true)
        {
            //Store the current height of the dialog and keep this initial
            //value when the width changes.
            final int height = dialog.getHeight();

            ComponentAdapter resizer = (new ComponentAdapter()
            {
                @Override
                public void componentResized(ComponentEvent e)
                {
                    try
                    {
                        JDialog dialog = (JDialog)e.getComponent();
                        int width = dialog.getWidth();
                        // The width never drops below 600 and the height stays at its captured
                        // value. For example, dragging to 450x300 snaps back to 600 by the stored
                        // height.
                        if (width < 600)
                        {
                            width = 600;
                        }
                        dialog.setSize(width, height);
                    }
                    catch (Exception ex)
                    {
                        //Just catch and return
                    }
                }
            });

            dialog.addComponentListener(resizer);
            dialog.setResizable(true);
            dialog.setSize(600, height);
            // The dialog from createDialog is modal, so this blocks until a button is pressed or
            // the window is closed.
            dialog.setVisible(true);
            // The listener is removed so that each pass of the loop does not add another one.
            dialog.removeComponentListener(resizer);

            // This holds the pressed option's string. Closing the window leaves a non-matching
            // value, which ends the prompt without extracting.
            String value = (String)optionPane.getValue();

            // if extract selected, look up the chosen change request
            if ((value != null) && (value.equals("Extract Files")))
            {
                String crString = (String)crComboBox.getSelectedItem();
                crNumber = (crString == null) ? null : (Integer)crNumbers.get(crString); // an empty list selects none
                if (crNumber == null)
                {
                    ScmDialog.showError(display, "Please select a change request", null);
                    // Reset the selection so the dialog can be shown again.
                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    // Go back to the while loop
                    continue;
                }
                else
                {
                    break;
                }
            }
            else
            {
                return;
            }
        }
        // Do the extraction and bootout.
        extractFiles(crNumber);
    }
    
    /**
     * Informs the CrExtractDialog that the user has stopped the process.
     * 
     * @see scm.interfaces.UserSignal_int#stopSignalled()
     */
    public void stopSignalled()
    {
        stopped = true;
    }
    
    /**
     * Does the actual extraction of the files associated with the CR.
     * Progress and status information is displayed in a non-modal dialog.
     */
    private void extractFiles(Integer crNumber)
    {
        String versionDir = null, filename = null;
        int numberGood = 0, numberBad = 0;

        // Get the files for the CR.
        display.showStatus("Extracting file information...");
        Vector fileDescs = null;     
        try
        {
            // A failure here ends the extraction before the progress frame is opened.
            fileDescs = crInterface.getCrFileDescriptors(projectName, lastGeneric, crNumber);
        }
        catch (Exception e)
        {
            display.clearStatus();
            ScmDialog.showError(display, "Failed to retrieve CR file descriptors", e);
            return;
        }
        display.clearStatus();
        
        CurrentFile_d version = null;
        ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(4);
        String nl = File.separator;
        String baseDir = projBar.getCurrentRootDir();
        
        progress = new ProgressFrame("Extract Files by CR Results");
        progress.start("Stop CR Extract", this);
        progress.setProgress(0);
        // The maximum is the descriptor count, but advanceProgress runs only on success. With 10
        // files and 2 failures, the bar stops at 8 of 10.
        progress.setProgressMaximum(fileDescs.size());
        progress.disableButtons();
        progress.enableStopOnly();
        
        // Set up reservation manager and proxy manager (if needed).
        Scmd_int server = (Scmd_int)ScmCompManager.locate(8);
        ScmClientReservationManager res = null;
        try
        {
            res = ScmClientReservationManager.getInstance(server);
        }
        catch (ServerConnectionException e)
        {
            display.clearStatus();
            ScmDialog.showError(display, "Failed to connect to server.", e);
            // The progress frame is already open, so it is completed before returning.
            progress.complete();
            return;
        }
        prefs = (Pref_d)ScmCompManager.locate(11);
        if (prefs.cUseProxy)
        {
            useProxy = true;
            try
            {
                // A non-numeric port throws NumberFormatException, which is reported as a proxy
                // connection failure.
                int proxyPort = Integer.valueOf(prefs.cProxyPort);
                proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, proxyPort);
            }
            catch (Exception e)
            {
                display.clearStatus();
                ScmDialog.showError(display, "Failed to connect to proxy", e);
                progress.complete();
                return;
            }
        }
        
        // Loop over files and extract each (if they already exist, prompt).
        for (int x = 0; x < fileDescs.size() && !stopped; x++)
        {
            ReleaseFileDescriptor_d fileDesc = (ReleaseFileDescriptor_d)fileDescs.get(x);
            versionDir = SCMFileMgmt.joinDirectoryElements(fileDesc
                .getVersionDirectories());
            // For example, root /work, version directories joined to "src" and version name
            // Foo.java give /work/src/Foo.java on Unix.
            filename = baseDir + nl + versionDir + nl + fileDesc.getVersionName();
            
            // Create an artificial file descriptor based off of the ReleaseFileDescriptor_d
            FileDescriptor_d cfd = new FileDescriptor_d(fileDesc.getCurrentName(), fileDesc.getCurrentDirectories(),
                this.lastGeneric, this.projectName, fileDesc.getVersionVersion(), -1);
            
            try
            {
                version = project.getVersionSource(cfd, cfd.cVers);
                
                // Make sure the directories exist.
                File file = new File(filename);
                File dirs = new File(file.getParent());
                SCMFileMgmt.mkdirs(dirs);
                
                // With a reservation, the content is fetched separately, through the proxy or the
                // reservation manager. Without one, version.cData already holds the content.
                if (version.cReservation != null)
                {
                    if (useProxy)
                    {
                        // Set the version and fetch the file through the proxy.
                        version.cFileDesc.cVers = version.cVersion;
                        proxyManager.getFile(version.cFileDesc, version.cReservation, filename, false);
                    }
                    else
                    {
                        // Retrieve the file through the reservation manager.
                        cfd = version.cFileDesc;
                        // cfd is replaced with the descriptor returned by the project, so the
                        // success log below reports that descriptor's cVers rather than the
                        // version that was requested.
                        res.retrieveFileAndStore(version.cReservation, filename, cfd.cFileType, cfd.cCharSet,
                            cfd.cConvertEOLs, false);
                    }
                }
                else
                {// Just write the file
                    SCMFileMgmt.writeFile(filename, version.cData, version.cFileDesc.cFileType, false);
                }
            }
            // The file exists. Ask for overwrite.
            catch (AlreadyExistsException aex)
            {
                int choice;
                // Note this only covers choices in the dialog, not stopping the extract.
                if (overwriteChoice == -1)
                {
                    // Choice YES_TO_ALL or NO_TO_ALL is stored in overwriteChoice and applies to
                    // every later existing file, YES_OPTION retries this file, CANCEL_OPTION fails
                    // it and stops the run, and any other value only fails this file.
                    choice = OverwritePrompt.promptForFile(progress, filename, true);
                    // Replace this and all later files: re-process the file.
                    if (choice == ScmDialog.YES_TO_ALL)
                    {
                        // Store the choice as the default because don't prompt was selected.
                        overwriteChoice = choice;
                        choice = JOptionPane.YES_OPTION;
                    }    
                    // Replace none of the files: fail the file.
                    else if (choice == ScmDialog.NO_TO_ALL)
                    {
                        // Store the choice as the default because don't prompt was selected.
                        overwriteChoice = choice;
                        choice = JOptionPane.NO_OPTION;
                    }
                }
                else
                {// Apply their choice from earlier.
                    choice = OverwritePrompt.applyChoice(progress, filename, overwriteChoice);
                }

                if (choice == JOptionPane.YES_OPTION)
                {// Re-process.
                    // Decrementing x before continue makes the loop's x++ land on the same
                    // descriptor, so the file is fetched again; the !stopped test still runs
                    // first, and nothing is logged or counted for the first attempt.
                    x--;
                    continue;
                }
                else
                {// Note the failure.
                    numberBad++;
                    progress.appendLog("Failed to extract: " + filename);
                    progress.appendLog(" > " + aex.getMessage());
                    
                    if (choice == JOptionPane.CANCEL_OPTION)
                    {// Stop extract.
                        stopped = true;
                    }
                    continue;
                }
            }
            catch (Exception ex)
            {
                // Just log and continue.
                numberBad++;
                progress.appendLog("Failed to extract: " + filename);
                progress.appendLog(" > " + ex.getMessage());
                
                //If connection failed exception is thrown, stop the extraction.
                if (((ex instanceof InterruptedException) 
                    && ex.getMessage().equalsIgnoreCase("Connection failed")))
                {
                    stopped = true;
                }
                continue;
            }
            // Append log and update the progress bar.
            progress.appendLog("Successfully extracted: " + filename + " (Version: "+ cfd.cVers + ")");
            progress.advanceProgress();
            numberGood++;
        }
        // Runs after the loop, whether it ended normally or was stopped.
        progress.hideBusy();
        
        // Display statistics.
        if (stopped)
        {
            progress.appendLog("** Extract of files by CR manually halted **");
        }
        else if (numberBad > 0)
        {
            progress.appendLog("*** Extract files by CR fails. Failed to retrieve " + numberBad + " files. ***");
        }
        // Case when no files are associated with the CR.
        else if (numberGood == 0)
        {
            progress.appendLog("*** Extract files by CR completes successfully ***\n*** " +
                "The CR is not associated with any files ***");
        }
        else
        {// Successful
            progress.appendLog("*** Extract files by CR completes successfully (" + numberGood + " files) ***");
        }
        
        // Clean up.
        progress.complete();
    }

    /** Spawns a thread to load the active CRs. */
    private void loadCrsInBackground()
    {
        glassPane.setVisible(true);
        ActiveLoader loader = new ActiveLoader(true);
        Thread thread = new Thread(loader);
        thread.start();
    }

    /**
     * A thread to load the TBA CRs into the combo box. This is needed so the GUI
     * doesn't hang when the CR connection is made.
     */
    private class TbaLoader implements Runnable
    {
        public TbaLoader()
        {
        }

        public void run()
        {
            // A loader may finish after the user has switched modes, so only the loader whose
            // button is still selected replaces crNumbers and the list.
            if (tbaButton.isSelected())
            {
                try
                {
                    mode = CrMode.TBA;
                    crNumbers = crInterface.getTBACRNumbers(projectName, lastGeneric);
                }
                catch (Exception ex)
                {
                    ScmDialog.showError(display, "Failed to retrieve TBA Change Requests from the system.", ex);
                    glassPane.setVisible(false);
                    return;
                }

                if (crNumbers.size() > 0)
                {
                    try
                    {
                        loadCrsIntoGui();
                    }
                    catch (Exception ex)
                    {
                        glassPane.setVisible(false);
                        return;
                    }
                }
                else
                {
                    // An empty TBA result empties the list and the header. The other loaders rely
                    // on populateCrList, which always empties the combo box before refilling.
                    clearCrList();
                    glassPane.setVisible(false);
                    return;
                }
            }
            glassPane.setVisible(false);
            return;
        }
    }

    /**
     * A thread to load the active CRs into the combo box. This is needed so the
     * GUI doesn't hang when the CR connection is made.
     */
    private class ActiveLoader implements Runnable
    {
        private boolean delayed = false;

        /**
         * This is used for button clicks, which load without delay.
         */
        public ActiveLoader()
        {
        }
        
        /**
         * Constructor creates a loader which sleeps before opening its
         * connection to the server.
         * @param delayed Not read; this constructor always delays the loader.
         */
        public ActiveLoader(boolean delayed)
        {
            // The argument is ignored, so any call to this constructor delays the load.
            this.delayed = true;
        }

        public void run()
        {
            //Wait if requested.
            if(delayed)
            {
                try
                {
                    // Sleeps 2 s. An interrupt only cuts the wait short.
                    Thread.sleep(2*1000);
                }
                catch(Exception e){}
            }
            
            if (activeButton.isSelected())
            {
                TreeMap fetched;
                try
                {
                    fetched = crInterface.getAllAvailableCRNumbers(projectName, lastGeneric);
                }
                catch (Exception ex)
                {
                    ScmDialog.showError(display, "Failed to retrieve Active Change Requests from the system.", ex);
                    fetched = null;
                }
                final TreeMap result = fetched;
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            // Only replace the list if this mode is still selected.
                            if (activeButton.isSelected())
                            {
                                mode = CrMode.ACTIVE;
                                if (result == null)
                                {
                                    clearCrList();
                                    return;
                                }
                                crNumbers = result;
                                try
                                {
                                    loadCrsIntoGui();
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                }
            }
            glassPane.setVisible(false);
            return;
        }
    }

    /**
     * A thread to load the inactive CRs into the combo box. This is needed so the
     * GUI doesn't hang when the CR connection is made.
     */
    private class InactiveLoader implements Runnable
    {
        public InactiveLoader()
        {
        }

        public void run()
        {
            if (inactiveButton.isSelected())
            {
                mode = CrMode.INACTIVE;
                try
                {
                    crNumbers = crInterface.getInActiveCRNumbers(projectName, lastGeneric);
                }
                catch (Exception ex)
                {
                    ScmDialog.showError(display, "Failed to retrieve InActive Change Requests from the system.", ex);
                    clearCrList();
                    glassPane.setVisible(false);
                    return;
                }

                try
                {
                    loadCrsIntoGui();
                }
                catch (Exception ex)
                {
                    glassPane.setVisible(false);
                    return;
                }
            }
            glassPane.setVisible(false);
            return;
        }
    }

    // Clear the previous CR data list.
    protected void clearCrList()
    {
        // The header is cleared together with the list, so no stale header remains without a CR.
        headerText.setText("");
        if (crComboBox.getItemCount() > 0)
        {
            crComboBox.removeAllItems();
        }
    }

    /**
     * If there is change request data, do the combo box & if there is header text
     * do that too.
     */
    protected void loadCrsIntoGui()
        throws Exception
    {
        // Errors are reported here and not rethrown, so callers' catch blocks do not see failures
        // from populateCrList.
        try
        {
            populateCrList();
        }
        catch (Exception ex)
        {
            ScmDialog.showError(display, "Failed To Load TBA Change Requests from DB to GUI.", ex);
            return;
        }
    }

    /** Sets up the layout for the dialog. */
    private void buildLayout()
    {
        mainPanel = new JPanel();
        layout = new GridBagLayout();
        mainPanel.setLayout(layout);

        JPanel numberPanel = new JPanel(new GridBagLayout());
        numberLabel = new JLabel("Number ");
        crBorder = new TitledBorder(new EtchedBorder(), "Change Requests");
        numberPanel.setBorder(crBorder);

        crComboBox = new JComboBox();

        JPanel labelCombo = new JPanel();
        labelCombo.setLayout(new BoxLayout(labelCombo, BoxLayout.X_AXIS));
        labelCombo.add(numberLabel);
        labelCombo.add(crComboBox);

        // ipadx 100 makes the label and combo row 100 px wider than its preferred width. Fill 0 is
        // GridBagConstraints.NONE.
        numberPanel.add(labelCombo, makeConstraints(0, 0, 1, 1, 1.0, 0.0, 100, 0, 0, GridBagConstraints.WEST,
            new Insets(0, 5, 0, 20)));

        modeGroup = new ButtonGroup();
        tbaButton = new JRadioButton("To Be Assigned");
        activeButton = new JRadioButton("Active CRs");
        inactiveButton = new JRadioButton("InActive CRs");
        modeGroup.add(tbaButton);
        modeGroup.add(activeButton);
        modeGroup.add(inactiveButton);

        // The radio buttons sit in columns 3 to 5. GridBagLayout gives the empty columns 1 and 2
        // no width.
        numberPanel.add(tbaButton, makeConstraints(3, 0, 1, 1, 0.00, 0.00, 0, 0,
            GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(0, 0, 0, 5)));
        numberPanel.add(activeButton, makeConstraints(4, 0, 1, 1, 0.00, 0.00, 0, 0,
            GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
        numberPanel.add(inactiveButton, makeConstraints(5, 0, 1, 1, 0.00, 0.00, 0, 0,
            GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));

        // GridBagConstraints.RELATIVE places each panel added with column 0 in the row below the
        // previous one.
        mainPanel.add(numberPanel, makeConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
        headerBorder = new TitledBorder(new EtchedBorder(), "Header");
        headerPanel.setBorder(headerBorder);
        headerText = new JTextArea();
        headerText.setEditable(false);
        headerText.setLineWrap(true);
        headerText.setWrapStyleWord(true);
        headerText.setRows(2);
        // Make the text area transparent so it blends into the panel.
        headerText.setOpaque(false);
        // Alpha 0 makes the background fully transparent, matching setOpaque(false).
        headerText.setBackground(new Color(0, 0, 0, 0));
        headerPanel.add(headerText);
        mainPanel.add(headerPanel, makeConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, 0, 0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

        registerListeners();
    }

    /** Sets up listeners for the GUI components. */
    protected void registerListeners()
    {
        tbaButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                glassPane.setVisible(true);
                TbaLoader loader = new TbaLoader();
                Thread thread = new Thread(loader);
                thread.start();
            }
        });

        activeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                glassPane.setVisible(true);
                ActiveLoader loader = new ActiveLoader();
                Thread thread = new Thread(loader);
                thread.start();
            }
        });

        inactiveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                glassPane.setVisible(true);
                InactiveLoader loader = new InactiveLoader();
                Thread thread = new Thread(loader);
                thread.start();
            }
        });

        crSelectionListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                // DESELECTED events are ignored, so each change of selection triggers at most one
                // lookup and fetch.
                if (event.getStateChange() == ItemEvent.SELECTED && event.getItem() != null)
                {
                    selectedCr = (String)crComboBox.getSelectedItem();
                    selectedCrNumber = (Integer)crNumbers.get(selectedCr);
                    if (selectedCrNumber == null)
                    {
                        ScmDialog.showError(display,
                            "Internal Error: Unable To find the selected" + " CR in the CR vector :" + selectedCr, null);
                        return;
                    }

                    loadChangeRequest();
                }
            }
        };
        crComboBox.addItemListener(crSelectionListener);
    }

    /**
     * Retrieves the selected change request for display of its associated header
     * information.
     */
    protected void loadChangeRequest()
    {
        try
        {
            changeRequest = crInterface.getChangeRequest(projectName, selectedCrNumber);
        }
        catch (Exception ex)
        {
            ScmDialog.showError(display, "Getting Change Request Info Failed.", ex);
            return;
        }
        
        // The header is cleared first, so a null CR leaves it blank. If the fetch throws, the old
        // header stays.
        headerText.setText("");
        if (changeRequest != null)
        {
            headerText.setText(changeRequest.m_Header);
        }
    }

    /**
     * Based on the retrieved change requests, populates the CR combo box and
     * shows the header of the current change request.
     */
    protected void populateCrList()
        throws Exception
    {
        if (crComboBox.getItemCount() > 0)
        {
            crComboBox.removeAllItems();
        }
        String key, selectedItem = null;

        ScmActiveCrList activeList = (ScmActiveCrList)ScmCompManager.locate(14);
        selectedItem = activeList.getSelectedItem();
        for (Iterator crItr = crNumbers.keySet().iterator(); crItr.hasNext();)
        {
            key = (String)crItr.next();
            // Adding the first item to an empty combo box selects it, which fires
            // crSelectionListener and fetches that CR from the server. A key that matches the
            // active CR list's selection is selected again and fetched once more.
            crComboBox.addItem(new String(key));
            // Preselect the CR that is selected in the active CR list.
            if ((selectedItem != null) && (selectedItem.equals(key)))
            {
                crComboBox.setSelectedItem(selectedItem);
            }
        }

        // changeRequest was just set by crSelectionListener when items were added, so this repeats
        // the header of the last CR fetched.
        headerText.setText("");
        if (changeRequest != null && crComboBox.getItemCount() > 0)
        {
            headerText.setText(changeRequest.m_Header);
        }
    }

    /**
     * Main function so this can be tested on its own.
     * 
     * @param argv Command line arguments.
     */
    public static void main(String argv[])
    {
        CrExtractDialog.show();
    }
    
    /**
     * Convenience method for creating GridBagConstraints.
     * 
     * @param col Column starting at 0.
     * @param row Row starting at 0.
     * @param width Width of cell.
     * @param height Height of Cell.
     * @param weightx Percent X resizable.
     * @param weighty Percent Y resizable.
     * @param padX Internal X padding in pixels.
     * @param padY Internal Y padding in pixels.
     * @param fill NONE, HORIZONTAL, VERTICAL, BOTH
     * @param anchor Alignment if less than size of column.
     * @return The populated GridBagConstraints object.
     */
    public GridBagConstraints makeConstraints(int col, int row, int width, int height,
        double weightx, double weighty, int padX, int padY, int fill, int anchor,
        Insets insets)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.ipadx = padX;
        gbc.ipady = padY;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.insets = insets;
        return gbc;
    }
}
