package scm.presentation.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import scm.exceptions.AlreadyExistsException;
import scm.exceptions.ServerConnectionException;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.ParseThrowable;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * UI for downloading files from SCM to a local directory.
 */
public class ExtractFilesDialog implements UserSignal_int {

    private static String ALL_DIRECTORIES_LABEL = "<ALL>";
    /**
     * Number of worker threads started per extract. They share one queue and take files from it
     * until the producer marks it finished.
     */
    private static int threadCount = 4;

    private JPanel panel = null;
    private JLabel directoryLabel = null;
    private JLabel directoryValueLabel = null;
    private JCheckBox recursiveCheckBox = null;
    private JCheckBox forEditCheckBox = null;
    private ProgressFrame resultsDialog = null;
    private ScmTreeComponent treeComponent = null;
    private Project_int project = null;
    private String rootDirectory = null;
    private String specificFilePath = null;

    /**
     * -1 means no overwrite-all, overwrite-none or cancel answer has been given yet. Once set, it
     * applies to every later existing file in this extract. Guarded by overwriteLock.
     */
    private int overwriteChoice = -1;
    private Object overwriteLock = new Object();

    private GridBagLayout gridBagLayout = null;
    private GridBagConstraints gridBagConstraints = null;

    private ScmMainDisplay mainDisplay = null;

    private ClientToProxyManager proxyManager = null;
    private Pref_d preferences = null;
    private boolean useProxy = false;

    /**
     * Maps destination path to failure message. Several workers write it under its own lock, and
     * it is read only after all workers have been joined.
     */
    private HashMap failedFiles = null;

    /** Indicates that all files to extract have been queued. */
    protected volatile boolean producerDone = false;

    /** Stop signal raised by the user. */
    protected volatile boolean stopRequested = false;

    /**
     * Holds either one path Vector (single selection) or a Vector of path Vectors (multiple
     * selection). The last element of each path is the directory name shown in the label.
     */
    Vector selectedDirectories = null;

    /**
     * Creates an extract files dialog.
     */
    public ExtractFilesDialog() {

        // buildUi must run first because it locates the tree, display and project that everything
        // else uses.
        buildUi() ;

        initFailedFiles() ;
    }


    /**
     * Displays the UI to initiate a extract operation.
     */
    public static void showExtractDialog() {
        // create the extract dialog
        ExtractFilesDialog extractDialog = new ExtractFilesDialog() ;

        extractDialog.showDialog() ;
    }

    /**
     * Initializes a structure used to store files that fail to be extracted.
     */
    private void initFailedFiles() {

        failedFiles = new HashMap();
    }


    /**
     * Displays the dialog and initiates extract of selected files/directories.
     */
    private void showDialog() {

        // create the list of buttons for a checkout dialog
        String[] options = { "Extract files", "Cancel"};

        // check the directory selection on the tree - if nothing is
        // selected check out the whole generic
        int selectionCount = treeComponent.getSelectionCount();

        // if they haven't selected a directory - select the whole generic
        if (selectionCount == 0)
        {
            // With nothing selected the whole generic is offered. Any answer but Yes returns
            // without showing the dialog.
            int result = ScmDialog.confirmYesCancel(mainDisplay,
                    "No directory selected",
                    "No directory was selected would you like to extract the entire generic?");
            if (result != JOptionPane.YES_OPTION)
            {
                return;
            }

            // The root must really be selected on the tree, because the extract reads the tree's
            // current nodes rather than selectedDirectories.
            if (!treeComponent.setRootSelected())
            {
                ScmDialog.showError(mainDisplay, 
                                    "Failed to select the generic on the tree, please " +
                                    "select it manually and try again.");
                return;
            }

            // grab the one file that is selected
            selectedDirectories = treeComponent.getCurrentDirectory();
        }

        // if they've selected one directory... use it
        else if (selectionCount == 1) {
            selectedDirectories = treeComponent.getCurrentDirectory() ;
        }
        // if they've selected multiple directories.. grab all of them
        else if (selectionCount > 1) {
            selectedDirectories = treeComponent.getCurrentDirectories();
        }

        // Root or generic selections are preset to recursive. The checkbox stays enabled, so the
        // user can still untick it.
        if ((treeComponent.isRootSelected()) || (treeComponent.isGenericSelected()))
        {
            // this is the generic.
            // There will be no selected directory to display.

            directoryValueLabel.setText(ALL_DIRECTORIES_LABEL);
            recursiveCheckBox.setSelected(true);
        }
        else
        {
            // No path could be resolved for the current selection, so there is nothing to show or
            // extract.
            if (selectedDirectories == null)
            {
                ScmDialog.showError(mainDisplay, "Please select a directory to extract.");
                return;
            }

            // build the directory list needed for the dialog
            if (selectionCount == 1)
            {
                directoryValueLabel.setText((String)selectedDirectories.get(selectedDirectories.size() - 1));
            }
            else
            {
                String dirPortion = "" ;
                Vector currentDirectory = null ;

                // show a comma delimited string of the directories selected
                for (int i = 0; i < selectedDirectories.size(); i++)
                {
                    // Each entry is itself a path Vector and only its last element is shown. Three
                    // selections give "a, b, c".
                    currentDirectory = (Vector)selectedDirectories.elementAt(i);
                    String currentPathName = (String)currentDirectory.get(currentDirectory.size() - 1);
                    if (i > 0)
                    {
                        dirPortion = dirPortion + ", " + currentPathName;
                    }
                    else
                    {
                        dirPortion = currentPathName;
                    }
                }
                directoryValueLabel.setText(dirPortion);
            }

            // Non-root selections start non-recursive on every showing.
            recursiveCheckBox.setSelected(false);
        }

        forEditCheckBox.setSelected(false);


        // get the root directory
        ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(4);

        // get the extract root directory
        String rootDir = projBar.getCurrentRootDir();

        // The two custom option strings replace the YES/NO buttons. The chosen string comes back
        // from getValue.
        JOptionPane optionPane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
        JDialog dialog = optionPane.createDialog(mainDisplay, "Extract Files to " + rootDir);

        // The height is captured after createDialog has sized the dialog, so the resize listener
        // can pin it.
        final int dialogHeight = dialog.getHeight();
        
        // Lets the user widen the dialog to read long directory lists, but keeps the height fixed
        // and the width at least 300 pixels.
        ComponentAdapter resizeListener =  new ComponentAdapter()
        {
            public void componentResized(ComponentEvent component_event)
            {
                try
                {
                    JDialog temp_dialog = (JDialog)component_event.getComponent();
                    
                    int new_width = temp_dialog.getWidth();
                    
                    if (new_width < 300)
                    {
                        new_width = 300;
                    }
                    
                    temp_dialog.setSize(new_width, dialogHeight);
                }
                catch (Exception exc)
                {
                    // just ignore it
                }
            }
        };
        
        dialog.addComponentListener(resizeListener);
        dialog.setResizable(true);      
        dialog.setSize(300, dialogHeight);  

        // Blocks until the modal dialog is dismissed. The listener is removed afterwards.
        dialog.setVisible(true);

        dialog.removeComponentListener(resizeListener);
        
        String value = null;
        Object temp_value = optionPane.getValue();

        // Closing the window gives null. Only the "Extract files" string starts the extract;
        // anything else just returns.
        if ((temp_value == null) || (!(temp_value instanceof String))) {
            return;
        } else {

            value = (String) temp_value;

            if (value.equals(options[0])) {
                extractSelected();
                return;
            }
        }
    }

    /** Initiates extract of selected files/directories.
     */
    private void extractSelected()
    {
        // The options are read after the dialog has closed, so they hold the user's final choice.
        boolean recursive = recursiveCheckBox.isSelected() ;

        boolean getForModification = forEditCheckBox.isSelected() ;

        // get the selected nodes
        Vector nodes = treeComponent.getCurrentTreeNodes() ;

        // set the root directory
        ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(4);
        // specificFilePath is cleared so the server's directory paths are mirrored under this
        // root.
        rootDirectory = projBar.getCurrentRootDir();
        specificFilePath = null;

        // if the root directory ends with a separator get rid of it
        if (rootDirectory.endsWith(File.separator))
        {
            // Only one trailing separator is removed, so "C:\out\" becomes "C:\out". Later paths
            // are built as root + separator + part.
            rootDirectory = rootDirectory.substring(0, (rootDirectory.length() - 1));
        }

        // call the method that will do the extract based on the parameters
        if (!getForModification)
        {
            extractNodes(nodes, recursive);
        }

        // if we're doing a checkout - call the checkout method with the path of the
        //  generic.
        else
        {
            ScmMainDisplay mainDisplay = (ScmMainDisplay)ScmCompManager.locate(9);
            ScmTreeComponent scm_tree = (ScmTreeComponent)ScmCompManager.locate(2);

            int int_choice = 0;

            String cpath = scm_tree.getGenericNameFromPath();

            boolean uncommon;
            try
            {
                uncommon = !scm_tree.getCurrentProject().getGeneric(cpath).isCheckOutPreferenceCommon();
            }
            catch (Exception e)
            {
                ScmDialog.showError(scm_tree, "Failed to get checkout preference info.", e);
                return;
            }

            mainDisplay.checkOutToDisk(true, null, uncommon, false, (new Boolean(recursive)));
        }
    }


    /** Extract files related to the specified sources.
     */
    public static int extractFilesFromPaths(Vector paths,
                                            File destDir) {
        // build the extract files dialog
        ExtractFilesDialog extractDialog = new ExtractFilesDialog() ;

        int extractCount = 0;

        try
        {
            // call extract nodes
            extractDialog.rootDirectory = destDir.getCanonicalPath();

            if (paths.size() >= 1)
            {
                // Only the first path is used. Its presence stops directory paths being appended
                // under the root in extractNodes, and makes extractFile cut the path's parent from
                // each file's directory.
                extractDialog.specificFilePath = ((File)paths.firstElement()).toString();
            }

            // Extracts recursively from the tree's selected nodes. The given paths only shape
            // where files are written.
            extractCount =
                extractDialog.extractNodes(extractDialog.treeComponent.getCurrentTreeNodes(), true);
        }
        catch (Exception e)
        {
            ScmDialog.showError(extractDialog.mainDisplay,
                                "Error extracting specified files/folders\n" +
                                "Exception: " + ParseThrowable.tidyExceptionMessage(e),
                                e);
            // -1 tells callers an error occurred, which is distinct from a count of zero files.
            return -1;
        }

        return extractCount;
    }


    /** Extract files related to the specified nodes in the tree.
     *
     * @param nodes List of <code>DenfaultMutableTreeNode<code>'s containing
     * file/directory information.
     * @param recursive Set to <code>true</code> to extract recursively, otherwise
     * <code>false</code>.
     *
     * @return Returns the number of files extracted.
     */
    private int extractNodes(Vector nodes,
                             boolean recursive)
    {
        // running total of files to extract
        int total = 0 ;

        int fails = 0 ;

        Directory_d dir = null;

        Vector fileNames = null;

        FileDescriptor_d fileDescriptor = null;

        Vector currentPath = null;

        Vector directories = new Vector() ;

        String generic = treeComponent.getGenericNameFromPath() ;

        Vector dirTree = null ;
        try {
            dirTree = new Vector() ;

            // loop on the nodes
            //
            for (int i = 0; i < nodes.size(); i++)
            {
                // get the current node
                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)nodes.elementAt(i) ;

                // get the path
                Vector nodePath = getNodePath(currentNode) ;

                // get the files
                Vector tree = project.getDirectoryTree(generic,
                                                       nodePath, recursive) ;

                dirTree.addAll(tree) ;
            }
        }
        catch (Exception e) {
            ScmDialog.showError(mainDisplay,
                                "Failed to retrieve directory structure from the server.",
                                e);
            // Nothing has been started yet, so returning needs no cleanup.
            return -1;
        }


        // create the results dialog
        resultsDialog = new ProgressFrame("Extract File Results") ;  
        resultsDialog.start("Stop Source Extract", this) ;
        resultsDialog.setProgress(0) ;
        // total is still 0 here. The maximum grows as each directory's files are queued.
        resultsDialog.setProgressMaximum(total) ;
        resultsDialog.disableButtons() ;
        // This object was passed to start as the signal receiver. stopSignalled sets the flag that
        // the producer loop and the workers check.
        resultsDialog.enableStopOnly() ;

        // connect to the server
        // grab the server and blob object
        ScmClientReservationManager clientReserveMgr = null;
        Scmd_int server = (Scmd_int)ScmCompManager.locate(8) ;

        try {
            clientReserveMgr = ScmClientReservationManager.getInstance(server);
        }
        catch (ServerConnectionException sce) {
            ScmDialog.showError(mainDisplay,
                                "Failed to connect to server.",
                                sce);

            resultsDialog.complete();

            return -1;
        }

        // This will go to the proxy if it is on.

        // retrieve preferences
        //
        preferences = (Pref_d)ScmCompManager.locate(11);
        useProxy = false;

        // Proxy settings are read fresh for each extract. Workers use proxyManager only for
        // reserved files.
        if (preferences.cUseProxy)
        {
            useProxy = true;

            try
            {
                // A non-numeric port string throws here and is reported as a proxy connection
                // failure.
                int port = Integer.valueOf(preferences.cProxyPort).intValue();

                proxyManager =
                    ClientToProxyManager.getInstance(preferences.cProxyHost, port) ;
            }
            catch (Exception e)
            {
                mainDisplay.hideBusy();
                ScmDialog.showError(mainDisplay,
                                    "Failed to connect to proxy.",
                                    e);

                resultsDialog.complete();

                return -1;
            }
        }


        HashMap readerFailures = new HashMap();
        Vector l_StatusReaders = new Vector();
        Vector newFiles = new Vector() ;

        // Workers start before any file is queued and poll newFiles until producerDone is set.
        // That way downloads can begin while later directories are still being listed.
        for (int i = 0; i < threadCount; i++) {
            ExtractWorker processWorker =
                    new ExtractWorker(newFiles, resultsDialog, readerFailures, clientReserveMgr);
            Thread remoteCaller = new Thread (processWorker);
            l_StatusReaders.add(remoteCaller);
            remoteCaller.start();
        }


        DirectoryTree_d tree = null ;
        for (int i = 0; i < dirTree.size(); i++) {
            tree = (DirectoryTree_d)dirTree.elementAt(i) ;

            collectDirectories(tree, directories) ;
        }

        dir = null;

        fileNames = null;

        currentPath = null;

        fileDescriptor = null;

        // loop on the directories to get all the file names
        for (int i = 0; i < directories.size(); i++)
        {
            // get the element
            dir = (Directory_d)directories.get(i) ;

            String fullPath = dir.cFullPath;

            currentPath = SCMFileMgmt.getDirectoryElements(fullPath);

            try
            {
                // Each collected directory is listed on its own. Subdirectories come from the tree
                // walk above.
                fileNames = project.getFilesForDirectory(currentPath, generic, false) ;
            }
            catch (Exception e)
            {
                ScmDialog.showError(mainDisplay, "Failed to retrieve file information.", e);
                stopRequested = true;
                producerDone = true;
                resultsDialog.complete();
                return -1;
            }

            // build the local directory path
            String fullDirPathString = rootDirectory;

            // With a specific path, the directory created here is the root itself. extractFile
            // builds and creates the deeper part before writing.
            if (specificFilePath == null)
            {
                for (int idx = 0; idx < currentPath.size(); idx++)
                {
                    fullDirPathString += File.separator + (String)currentPath.get(idx);
                }
            }

            // create the directory (including sub-directories) locally if it doesn't exist
            File destinationDirectory = new File(fullDirPathString);

            // A server path that resolves outside the root, for example through ".." elements, is
            // logged and skipped. Its files are neither queued nor counted in total.
            if (!isUnderRootDirectory(destinationDirectory))
            {
                synchronized (resultsDialog)
                {
                    resultsDialog.appendLog("Skipped directory outside " + rootDirectory + ": " + fullDirPathString);
                }
                continue;
            }

            if (!destinationDirectory.exists())
            {
                SCMFileMgmt.mkdirs(destinationDirectory);

                synchronized (resultsDialog)
                {
                    resultsDialog.appendLog("Created directory: " + destinationDirectory.getAbsolutePath());
                }
            }

            // add the files to the newFiles list
            newFiles.addAll(fileNames) ;

            // update total
            total += fileNames.size() ;

            // The maximum rises as each directory is listed, so it reaches the true total only
            // when listing ends.
            resultsDialog.setProgressMaximum(total) ;

            // Stop ends the listing. Files already queued are left to the workers, which also
            // check stopRequested between files.
            if (stopRequested)
            {
                break ;
            }
        }

        // note that all files have been specified
        producerDone = true;

        Thread curWorker;

        // loop on the status readers and make sure they have all completed
        for (Iterator itor = l_StatusReaders.iterator(); itor.hasNext();)
        {
            curWorker = (Thread)itor.next();

            // see if it's dead, if it's not dead we should wait (Thread.join)
            if (curWorker.isAlive())
            {
                try
                {
                    // Joining ends only because producerDone was set above, or stop was requested;
                    // either one lets the workers leave their polling loop.
                    curWorker.join();
                }
                catch (Exception e)
                {
                    // ignore it
                }
            }
        }


        // loop on the failures and add them up
        for (Iterator itor = readerFailures.values().iterator(); itor.hasNext();)
        {
            // Each worker writes exactly one entry just before its thread ends, so after the joins
            // every count is present.
            Integer curFail = (Integer)itor.next();
            fails += curFail.intValue();
        }

        // For example, 120 queued with 3 failures reports 117.
        int extractCount = total - fails;

        if (stopRequested)
        {
            // Uses the same lock as the workers' logging, so summary lines are not interleaved
            // with their output.
            synchronized (resultsDialog)
            {
                resultsDialog.appendLog("** Source load extract halted by user **");
            }
        }
        else if (fails == 0)
        {
            synchronized (resultsDialog)
            {
                resultsDialog.appendLog("** Extract complete. Successfully retrieved " + (extractCount) + " files. **") ;
            }
        }
        else
        {
            synchronized (resultsDialog)
            {
                resultsDialog.appendLog("** Extract complete, failed to " + 
                    "retrieve " + fails + " files, " + (extractCount) + " were successful. **") ;
                resultsDialog.appendLog("\n--------------- Failure Summary ---------------");

                // print a message for each file that failed and the reason why
                String tempfile = null;
                for (Iterator itor = failedFiles.keySet().iterator(); itor.hasNext();)
                {
                    tempfile = (String)itor.next();
                    resultsDialog.appendLog("File: " + tempfile + 
                        ": " + failedFiles.get(tempfile));
                }
            }

            // zero out the failed files
            failedFiles = null;
        }

        resultsDialog.complete() ;

        // have the tree reexamine itself as expanded in case files downloaded are now
        // seen... 
        ((ScmTreeComponent)ScmCompManager.locate(2)).examineExpandedNodes();

        // return the number successfully downloaded
        return extractCount;
    }

    /**
     * Called if the user presses the stop button.
     */
    public void stopSignalled()
    {
        // Only sets the flag. Loops check it between files, so a download already in progress
        // finishes first.
        stopRequested = true ;
    }

    /**
     * Checks that a local file or directory lies within the extract root directory.
     */
    private boolean isUnderRootDirectory(File file)
    {
        try
        {
            // An empty root is treated as the filesystem root.
            String base = new File(rootDirectory.length() == 0 ? File.separator : rootDirectory).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base += File.separator;
            }
            // Adding a separator to both sides makes the check match whole path elements. With
            // root /data/out, /data/out/a passes, /data/outside fails, and the root itself passes.
            return (file.getCanonicalPath() + File.separator).startsWith(base);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as outside, so it is skipped or fails.
            return false;
        }
    }

    /**
     * Recursive funtion used to walk a directory structre, adding all
     * the directories from a <code>DirectoryTree_d</code> to the specifed
     * <code>Vector</code>.
     *
     * @param dirTree <code>DirectoryTree_d</code> object to walk.
     * @param dirs Vector to add the directories to.
     *
     */
    private void collectDirectories(DirectoryTree_d dirTree,
                                    Vector dirs)
    {
        // Each parent is added before its subdirectories, so parents come first when the list is
        // processed in order.
        dirs.add(dirTree.cThisDir) ;

        for (int i = 0; i < dirTree.cSubDirs.size(); i++) {
            collectDirectories((DirectoryTree_d)dirTree.cSubDirs.get(i),
                               dirs) ;
        }
    }

    /**
     * Gets the directory path for a <code>DefaultMutableTreeNode</code>.
     *
     * @param node <code>DefaultMutableTreeNode</code> to get the path for.
     *
     * @return <code>Vector</code> of directory elements.
     */
    private Vector getNodePath(DefaultMutableTreeNode node) {

        Vector path = new Vector() ;
        // The user objects run from the tree root down to this node.
        Object[] pathObjects = node.getUserObjectPath();

        String pathName = null ;
        for (int i = 0; i < pathObjects.length; i++) {

            // Null user objects, and objects that are not DirectoryNode (the cast fails), are
            // skipped, so the path holds directory names only.
            if (pathObjects[i] != null) {
                try {
                    pathName =
                        ((ScmTreeComponent.DirectoryNode)pathObjects[i]).toString() ;

                    path.add(pathName) ;
                }
                catch (Exception e) {
                    // for now ignore it
                }
            }
        }

        return path ;
    }


    /**
     * Builds the UI for the extract panel.
     */
    private void buildUi() {

        // get components to build ui
        loadComponents() ;

        // build the panel
        panel = new JPanel();

        // create the grid bag layout
        gridBagLayout = new GridBagLayout();
        // One constraints object is reused for every component. Each field set below carries over
        // to later components until it is changed.
        gridBagConstraints = new GridBagConstraints();

        // set the layout on the panel
        panel.setLayout(gridBagLayout);

        // insets
        gridBagConstraints.insets = new Insets(1, 2, 1, 1);

        // fill is both for everything
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        // X and Y weights of 0
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;

        // Row 0
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        // request that the rest of the components be placed in the
        //   same row
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;

        // make the directory label
        directoryLabel = new JLabel("Directory:");

        gridBagLayout.setConstraints(directoryLabel, gridBagConstraints);
        panel.add(directoryLabel);

        // now add the directory value label
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 14, 1, 1);
        // REMAINDER ends row 0 after the value label.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

        // get the first directory
        selectedDirectories = treeComponent.getCurrentDirectory() ;
        // The label starts with the directory selected at construction; showDialog replaces its
        // text later.
        if (selectedDirectories != null)
        {
            directoryValueLabel = new JLabel((String)selectedDirectories.get(selectedDirectories.size() - 1));
        }
        else
        {
            // A single space, rather than empty text, keeps the label's height when nothing is
            // selected.
            directoryValueLabel = new JLabel(" ");
        }

        gridBagLayout.setConstraints(directoryValueLabel, gridBagConstraints);
        panel.add(directoryValueLabel);

        // now add the recursive check box
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(1, 0, 1, 1);
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;

        recursiveCheckBox = new JCheckBox("Recursive");

        gridBagLayout.setConstraints(recursiveCheckBox, gridBagConstraints);
        panel.add(recursiveCheckBox);

        // gridy 1, the zero weights and the RELATIVE width all carry over from the recursive
        // checkbox.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(1, 8, 1, 1);
        forEditCheckBox = new JCheckBox("For Edit");

        gridBagLayout.setConstraints(forEditCheckBox, gridBagConstraints);
        panel.add(forEditCheckBox);
    }


    /**
     * Loads the components used by this UI.
     */
    public void loadComponents() {

        // Must run before anything uses treeComponent, mainDisplay or project. project stays fixed
        // at the tree's project as of this call.
        treeComponent =
            (ScmTreeComponent)ScmCompManager.locate(2);

        // Grab a reference to our dialog interface
        //
        mainDisplay =
            (ScmMainDisplay)ScmCompManager.locate(9);

        project = treeComponent.getCurrentProject();

    }


    /** Class muliti-threaded Extract worker.
     */
    private class ExtractWorker implements Runnable
    {
        /** Queue of files to extract, also used as a lock. */
        private Vector pendingFiles = null;

        /** Progress results dialog. */
        private ProgressFrame results = null;

        /** Stores the number of failures of each worker. */
        private HashMap failureCounts = null;

        /** Number of failures of this worker. */
        private int failureCount = 0;

        /** Manger to support multi-threaded reads. */
        private ScmClientReservationManager reservationManager = null;

        /**
         * Constructor for Multi-Threaded Operations.
         *
         * @param files <code>Vector</code> of <code>FileDescriptor_d</code> objects
         * to extract.
         * @param results Progress results dialog.
         * @param failureCounts Map receiving the failure count of this worker.
         * @param clientReserveMgr Manager used to retrieve reserved files.
         */
        public ExtractWorker(Vector files,
                             ProgressFrame results,
                             HashMap failureCounts,
                             ScmClientReservationManager clientReserveMgr)
        {
            // Shared with the producer and the other workers. Vector's own methods lock on it,
            // which is the same lock run uses.
            pendingFiles = files;
            this.results = results;
            this.failureCounts = failureCounts;
            reservationManager = clientReserveMgr;
        }


        /**
         * This is the main method executed by the Thread.
         */
        public void run()
        {
            FileDescriptor_d currentFile = null;
            // Located once per worker thread.
            ScmMainProjBar projBar =
                (ScmMainProjBar)ScmCompManager.locate(4);

            // if we've gotten here there are more files to process
            // grab them from the input vector - synchronize on
            // input vector
            //
            while (!stopRequested)
            {
                // Cleared on each pass, so an empty queue leads to the sleep below.
                currentFile = null;

                synchronized (pendingFiles)
                {
                    // Exit only when the queue is drained and the producer has finished. Before
                    // that, an empty queue means more files may still come.
                    if ((pendingFiles.size() == 0) && (producerDone))
                    {
                        break;
                    }
                    else if (pendingFiles.size() > 0)
                    {
                        // remove it from the files in progress and add it
                        currentFile = (FileDescriptor_d)pendingFiles.remove(0);
                    }
                }

                if (currentFile != null)
                {
                    extractFile(currentFile, projBar);
                }
                else
                {
                    try
                    {
                        // if the current file was null wait for about a second before
                        //  looking for more
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        // ignore it & go back to the loop
                    }
                }
            }

            //
            // make a note of how many failures we got
            synchronized (failureCounts)
            {
                // Keyed by the worker itself, so each worker writes exactly one entry. The map is
                // shared, hence the lock.
                failureCounts.put(this, new Integer(failureCount));
            }
        }


        /**
         * Retrieves a file from the server and stores it to the local filesystem.
         */
        public void extractFile(FileDescriptor_d fileDesc, ScmMainProjBar projBar)
        {
            String sep = File.separator;

            String dirPath = SCMFileMgmt.joinDirectoryElements(fileDesc.cDirs);
            String destinationFile;

            if (specificFilePath != null)
            {
                // get the parent
                String parentPath = (new File(specificFilePath)).getParent();

                // if the parent path is null then just create the destination file
                if (parentPath == null)
                {
                    // The path has no parent, so this is the same as the normal case.
                    destinationFile = rootDirectory + sep + dirPath + sep + fileDesc.cFile;
                }
                else
                {
                    // the destination file
                    String localParentTree = dirPath.substring(parentPath.length() + 1);

                    // create the destination file
                    destinationFile = rootDirectory + sep + localParentTree + sep + fileDesc.cFile;
                }
            }
            else
            {
                // this is the normal folder/file case that is used without files being
                // selected
                destinationFile = rootDirectory + sep + dirPath + sep + fileDesc.cFile;
            }

            // At most two attempts. A second attempt happens only after an Overwrite answer to an
            // existing file.
            for (int retryCount = 0; retryCount < 2; retryCount++)
            {
                try
                {
                    // Checked on every attempt before contacting the server. An outside
                    // destination is recorded like any other failure.
                    if (!isUnderRootDirectory(new File(destinationFile)))
                    {
                        throw new IOException("Destination is outside " + rootDirectory);
                    }

                    CurrentFile_d container = project.getSource(fileDesc, dirPath) ;

                    File dest_f = new File(destinationFile) ;

                    // first - mkdirs the path of the destination file
                    File parentFile = new File(dest_f.getParent());
                    // Creates missing parents, including the levels under the root that
                    // extractNodes did not make.
                    SCMFileMgmt.mkdirs(parentFile);

                    // if the file was reserved retrieve it separately
                    if (container.cReservation != null)
                    {
                        // if proxy is on use it
                        if (useProxy)
                        {
                            // handle the file with the proxy
                            container.cFileDesc.cVers = container.cVersion;

                            // A reservation means the content is fetched by a second request,
                            // through the proxy or the reservation manager. Unreserved replies
                            // already carry it in cData. The proxy path first copies the reply's
                            // version onto its descriptor.
                            proxyManager.getFile(container.cFileDesc, container.cReservation,
                                    destinationFile, false);
                        }
                        else
                        {
                            // retrieve the file using the blob server and store it
                            fileDesc = container.cFileDesc;
                            // Type, charset and end-of-line handling come from the server's
                            // descriptor assigned just above, not from the queued one.
                            reservationManager.retrieveFileAndStore(container.cReservation,
                                                                    destinationFile,
                                                                    fileDesc.cFileType,
                                                                    fileDesc.cCharSet,
                                                                    fileDesc.cConvertEOLs,
                                                                    false);
                        }
                    }
                    else
                    {
                        // the file was unreserved so just write it
                        SCMFileMgmt.writeFile(destinationFile, container.cData,
                                              container.cFileDesc.cFileType, false) ;
                    }
                }
                catch (AlreadyExistsException aeE)
                {
                    // Kept if Cancel was already remembered: the file fails and the extract stops.
                    int retryResult = JOptionPane.CANCEL_OPTION;

                    // the destination file already exists and we haven't been told to overwrite all
                    // prompt for overwrite if we're not doing an overwrite all
                    synchronized (overwriteLock)
                    {
                        // The prompt runs while overwriteLock is held, so only one worker asks at
                        // a time. The others wait and then reuse an all/none/cancel answer.
                        if (overwriteChoice == -1)
                        {
                            // prompt and get an answer
                            retryResult = OverwritePrompt.promptForFile(results, destinationFile, true);

                            if (retryResult == ScmDialog.YES_TO_ALL)
                            {
                                overwriteChoice = retryResult;
                                retryResult = JOptionPane.YES_OPTION;
                            }
                            else if (retryResult == ScmDialog.NO_TO_ALL)
                            {

                                overwriteChoice = retryResult;
                                retryResult = JOptionPane.NO_OPTION;
                            }
                            else if (retryResult == JOptionPane.CANCEL_OPTION)
                            {
                                // remember the cancel for the other workers
                                overwriteChoice = retryResult;
                            }
                        }
                        else if (overwriteChoice != JOptionPane.CANCEL_OPTION)
                        {
                            // apply the earlier overwrite choice
                            retryResult =
                                OverwritePrompt.applyChoice(results, destinationFile,
                                                            overwriteChoice);
                        }
                    }

                    // check the retry flag.
                    synchronized (results)
                    {
                        // NO, or a second YES, records a failure. A first YES retries the write.
                        // Anything else stops all workers, and this file still counts as failed.
                        if (retryResult == JOptionPane.NO_OPTION || (retryResult == JOptionPane.YES_OPTION && retryCount > 0))
                        {
                            // log the file that failed and give the reason
                            results.appendLog("Failed to extract: " + destinationFile);
                            results.appendLog("\t" + aeE.getMessage());
                        }
                        else if (retryResult == JOptionPane.YES_OPTION)
                        {
                            // try again
                            continue;
                        }
                        else
                        {
                            // we should quit, so stop the extract
                            stopRequested = true;
                        }
                    }

                    // add the failed file to the hashmap
                    //
                    synchronized (failedFiles)
                    {
                        failedFiles.put(destinationFile, aeE.getMessage());
                    }

                    // increment the failure count and return
                    failureCount++;
                    // Returns without advancing progress; only successful files move the bar.
                    return;
                }
                catch (Exception e)
                {
                    synchronized (results)
                    {
                        // log the file that failed and give the reason
                        results.appendLog("Failed to extract: " + destinationFile);
                        results.appendLog("\t" + e.getMessage());


                        // this is a catastrophic failure so stop everything
                        if ((e instanceof InterruptedException) &&
                                (e.getMessage().equalsIgnoreCase("Connection failed")))
                        {

                            // Only an InterruptedException whose message is exactly "Connection
                            // failed" (in any case) stops the whole extract. Other errors fail
                            // just this file.
                            stopRequested = true;
                        }
                    }

                    // add the failed file to the hashmap
                    //
                    synchronized (failedFiles)
                    {
                        failedFiles.put(destinationFile, e.getMessage());
                    }

                    // increment the failure count and return
                    failureCount++;
                    return;
                }

                // we didn't get an exception so stop retrying
                break;
            }

            // file was extracted successfully
            //
            synchronized (results)
            {
                results.appendLog("Successfully extracted: " + destinationFile);
                // One step per successful file, so with failures the bar ends short of its
                // maximum.
                results.advanceProgress();
            }
        }
    }




    /**
     * Shows the extract files dialog.
     *
     * @param args Ignored.
     */
    public static void main(String[] args) {
        // Runs the dialog standalone and relies on the components located through ScmCompManager.
        showExtractDialog();
    }
}
