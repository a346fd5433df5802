/*
 * Shows a modal dialog where the user picks a package and a target directory, then extracts every
 * item of that package from the server to local disk on a background thread. runDialog fills the
 * combo box through loadPackageList, checks the choice and starts run(), which checks each item
 * with canExtractItem and sends release, phase and directory items to their extractors. Release
 * and phase items fill pendingDescriptors, which ReleaseWorker threads drain through
 * nextDescriptor; directory items feed a shared Vector that FileWorker threads consume until
 * enumerationDone is set. The per-item fields set by canExtractItem (project, generic, component,
 * targetPath, handles) are read by every extractor and worker, so items are processed one after
 * another. Failures collect in fileFailures and itemFailures, which reportSummary prints before
 * the audit log is sent to the server.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmPackage_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.ChangeRequest_d;
import scm.transport.Chit_d;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.transport.InterimRelease_d;
import scm.transport.PackageItem_d;
import scm.transport.Packages_d;
import scm.transport.Pref_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.utilities.PackageXMLReader;
import scm.utilities.ParsePerms;
import scm.utilities.ParseThrowable;
import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;
import scm.utilities.SCMPackageBOMGenerator;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * Implements UserSignal_int so the progress window's stop button can reach stopSignalled, and
 * Runnable so run() does the extraction off the dialog's thread.
 */
public class PackageExtractFrame extends ScmBaseFrame implements UserSignal_int, Runnable {
    /**
     * Points at this frame so anonymous listeners, where "this" would mean the listener, can still
     * use the frame as dialog parent and stop-signal target.
     */
    public PackageExtractFrame self = null;
    /**
     * Number of worker threads started for each release, phase or directory item; every worker
     * pulls from the same queue, so this sets how many files are fetched at once.
     */
    private int threadCount = 4;
    //	 dialog components
    private GridBagLayout layout;
    private JPanel panel = null;
    private JLabel packageLabel = null;
    private JLabel dirLabel = null;
    private JComboBox packageCombo = null;
    private JTextField targetDirField = null;
    private JButton browseButton = null;
    private JCheckBox bomCheckBox = null;
    private JFileChooser fileChooser = null;
    //	 extract state variables
    private HashMap qualifyingRequests = null;
    private HashMap crRequests = null;
    private HashMap crPredecessors = null;
    /**
     * Keyed by destination path, holding the exception message; worker threads write it at the
     * same time, so every put is synchronized on the map itself.
     */
    private HashMap fileFailures = null;
    /**
     * Keyed by a text description of a package item; filled when an item is refused or its interim
     * release cannot be resolved, and counted as failed items in the summary.
     */
    private HashMap itemFailures = null;
    /**
     * For release and phase items, the queue that ReleaseWorker threads drain through
     * nextDescriptor, which sets it to null once it is empty; for directory items it only gathers
     * the queued files for the bill of materials.
     */
    private LinkedList pendingDescriptors = null;
    private Vector workerThreads = null;
    private Vector userProjects = null;
    /**
     * Set true when the dialog opens and false on Cancel; canExtractItem refuses every item while
     * it is false.
     */
    private boolean running = false;
    private boolean useProxy = false;
    /**
     * Volatile because FileWorker threads poll it to learn that no more files will be queued for
     * the current directory item.
     */
    protected volatile boolean enumerationDone = false;
    private String separator = File.separator;
    private String baseDir = null;		//	 the default extraction directory
    private String extractToDir = null;	//  directory specified for this file
    /**
     * Recomputed for every item in canExtractItem as baseDir plus the item's extract directory.
     */
    private String targetPath = null;			//  file/phase/release directory specified
    private String generic = null;
    private String project = null;
    private String component = null;
    private String itemType = null;
    private String packageName = null;
    private String logText = "";
    private String userId = "";
    /**
     * extractedCount and failedCount hold the current item's results and are reset by each
     * extractor; run() adds them into totalExtracted and failedTotal after each item.
     */
    private int extractedCount = 0;
    private int failedCount = 0;
    private int totalExtracted = 0;
    private int failedTotal = 0;
    /**
     * One-based position of the current item, passed with itemCount to the progress window's
     * per-item display.
     */
    private int itemIndex = 0;
    private int itemCount = 0;
    private ProgressFrame progressWindow = null;
    private ScmClientReservationManager reservationManager = null;
    private ClientToProxyManager proxyManager = null;
    private ScmBaseFrame parentFrame = null;
    private ScmPackage_int packageService = null;
    private ScmCR_int crService = null;
    private User_int user = null;
    private Project_int projectHandle = null;
    private Generic_int genericHandle = null;
    private Packages_d packageDescriptors = null;
    private Pref_d prefs = null;
    private ScmMainProjBar projBar = null;
    private SCMPackageBOMGenerator bomGenerator = null;
    private ParsePerms userPerms = null;
    /**
     * Set by the stop button or by a lost connection; nextDescriptor, the FileWorker loop and the
     * directory enumeration all check it and wind down.
     */
    private volatile boolean stopRequested = false;

    /**
     * Creates the package extraction dialog.
     */
    private PackageExtractFrame() {
        // The user, main display and project bar are looked up by fixed index before
        // buildDialogLayout runs, because the layout copies baseDir into the target-directory
        // field.
        super("Package Extraction", true);
        self = this;
        try {
            user = (User_int) ScmCompManager.locate(1);
            userId = user.getUserId();
            userProjects = user.getProjects();
            String permissions = user.getPermissions();
            userPerms = new ParsePerms(permissions);
            parentFrame = (ScmMainDisplay) ScmCompManager.locate(9);
            crService = user.getScmCRInterface();
            packageService = user.getScmPackage();
            projBar = (ScmMainProjBar) ScmCompManager.locate(4);
            baseDir = projBar.getCurrentRootDir();
        } catch (Exception sce) {
            // fields that could not be resolved stay unset
        }
        // initCaches runs last; each new frame therefore starts with empty failure maps.
        buildDialogLayout();
        initCaches();
    }

    /**
     * Builds a fresh frame with nothing preselected, so each launch starts with empty failure
     * caches.
     */
    public static void launch() {
        if (!new PackageExtractFrame().runDialog())
            ScmDialog.showError(null, "Failed to load Release Extract information.", null);
    }

    /**
     * Selecting the package is deferred with invokeLater so it happens on the event thread;
     * setSelectedItem fires the combo's action listener, and that listener is what sets
     * packageName.
     */
    public static void launchForPackage(ScmBaseFrame parentFrame, String name) {
        final String pkg = name;
        final PackageExtractFrame frame = new PackageExtractFrame();
        // Replaces the main display found in the constructor, so dialogs and errors are parented
        // to the caller's frame.
        frame.parentFrame = parentFrame;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.packageCombo.setSelectedItem(pkg);
            }
        });
        if (!frame.runDialog())
            ScmDialog.showError(parentFrame, "Failed to load Release Extract information.", null);
    }

    private void initCaches() {
        fileFailures = new HashMap();
        itemFailures = new HashMap();
    }

    /**
     * Shows the panel inside a JOptionPane and asks again only when no package is selected. On
     * "Extract files" it trims a trailing separator from the typed directory and starts run() on a
     * new thread, returning before the extraction finishes. Cancel, or closing the window so the
     * value is null, sets running to false.
     */
    private boolean runDialog() {
        Object value;
        String[] buttons = {"Extract files", "Cancel"};
        JOptionPane pane;
        JDialog dialog;
        // Totals are reset here because run() only adds to them.
        totalExtracted = failedTotal = 0;
        running = true;

        loadPackageList();
        for (; ; ) {
            pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, buttons, buttons[0]);
            dialog = pane.createDialog(parentFrame, "Extract Files ");

            // The dialog's first height is captured so the resize listener can keep it fixed: any
            // resize puts the height back, and a width under 500 becomes 600 (a drag to 450 wide
            // ends at 600).
            final int height = dialog.getHeight();
            ComponentAdapter resizeListener = new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent ce) {
                    try {
                        JDialog src = (JDialog) ce.getComponent();
                        int width = src.getWidth();
                        if (width < 500)
                            width = 600;
                        src.setSize(width, height);
                    } catch (Exception e) { //	 do nothing
                    }
                }
            };
            dialog.addComponentListener(resizeListener);
            dialog.setResizable(true);
            dialog.setSize(525, height);
            dialog.setVisible(true);
            // The listener is removed before a later pass of the loop builds a new dialog, so only
            // the current dialog is watched.
            dialog.removeComponentListener(resizeListener);
            value = pane.getValue();
            if (value != null && value.equals(buttons[0])) {
                //  must pass minimum validation
                if (packageCombo.getSelectedItem() == null) {
                    ScmDialog.showError(parentFrame, "Please select a package first.", null);
                    continue;
                }
                // packageName is set by the combo's action listener, so it names the selected
                // package here.
                if (packageDescriptors.getPackageItems(packageName).size() == 0) {
                    ScmDialog.showError(self, "Package \"" + packageName + "\" has no components to be extracted.");
                    // Returns after the error without starting the extraction thread.
                    return true;
                }
                //	 validated - start the extraction thread
                baseDir = targetDirField.getText();
                // For example "C:\out\" becomes "C:\out"; canExtractItem later adds back exactly
                // one separator.
                if (baseDir.endsWith(File.separator)) {
                    baseDir = baseDir.substring(0, baseDir.length() - 1);
                }
                new Thread(this).start();
                return true;
            } else {
                running = false;
                return true;
            }
        }
    }

    /**
     * Runs on the thread started by runDialog. initServices must come first because it creates the
     * progress window that every later step writes to. The BOM header is written before any item
     * and the footer after all of them. Each item is checked by canExtractItem, logged and handed
     * to its extractor, whose counts are then added to the totals before the summary and the audit
     * log.
     */
    public void run() {
        //	 extraction thread starting point
        PackageItem_d item_d = null;
        String dateTime = "";
        //	 get the list of package items
        Vector packageItems = packageDescriptors.getPackageItems(packageName);
        // itemCount is later passed to the progress window with itemIndex to show per-item
        // progress.
        itemCount = packageItems.size();
        //	 obtain services and resources needed to extract the items
        if (!initServices())
            return;
        //	 do we want to write out a bill of materials?
        if (bomCheckBox.isSelected()) {
            // The base directory is created first because the BOM generator writes its file into
            // it.
            SCMFileMgmt.mkdirs(new File(baseDir));
            try {
                bomGenerator = new SCMPackageBOMGenerator(packageName, baseDir);
            } catch (IllegalStateException ise) {
                ScmDialog.showError(parentFrame, "Failed to create the bill of materials.", ise);
                progressWindow.complete();
                return;
            }
            bomGenerator.addBOMHeader();
        }
        //	 get current date and time  for logging purposes
        dateTime = SCMDateTime.getDateTime();
        logText = dateTime + " | " + userId + " | extracting package \""
                + packageName + "\" to base directory \"" + baseDir + "\" . Package containing-\n";
        //	 process each item in the package
        for (int i = 0; i < packageItems.size(); i++) {
            // canExtractItem also loads project, generic, itemType, component, extractToDir,
            // targetPath and the project and generic handles into fields that the log lines and
            // extractors below read.
            itemIndex = i + 1;
            item_d = (PackageItem_d) packageItems.get(i);
            //	 check the user's permissions against the current item
            // if the user does not have read permission then skip to the next item
            if (!canExtractItem(item_d)) {
                String s = itemType + " \"" + component + "\" project " + project + ", generic " + generic;
                progressWindow.appendLog("\n Invalid user permissions; Failed to extract: " + s);
                logText += "\n" + dateTime + " | " + userId + " | package " + packageName + " item ("
                        + (i + 1) + ") " + "project " + project + ", generic " + generic + " " + itemType
                        + " \"" + component + "\"; extract failed due to invalid user permissions";
                // Refused items are counted as failed items in the summary, not as failed files.
                itemFailures.put(s, "Package item read permission denied");
                continue;
            }
            progressWindow.appendLog("\n  Starting extraction of package item: " + component + " \n");
            //	 log the extraction of the current package item
            logText += (dateTime + " | " + userId + " | package " + packageName + " item ("
                    + (i + 1) + ") " + "project " + project + ", generic " + generic + " " + itemType
                    + " \"" + component + "\"; extracted to: " + targetPath + "\n");
            //	 submit the current item to the appropriate individual extractor
            if (itemType.equals(PackageItem_d.ITEM_TYPE_RELEASE))
                extractRelease();
            if (itemType.equals(PackageItem_d.ITEM_TYPE_PHASE))
                extractInterimRelease();
            if (itemType.equals(PackageItem_d.ITEM_TYPE_DIR))
                extractDirectory();
            failedTotal += failedCount;
            totalExtracted += extractedCount;
        }
        // The summary is written before the progress window is completed.
        reportSummary();
        progressWindow.complete();
        //	 update the audit log on the server
        try {
            // A failure to write the audit log is ignored; the files are already on disk.
            packageService.logAction(logText);
        } catch (RemoteException re) {
        }
        //  update the SCM main screen
        ((ScmTreeComponent) ScmCompManager.locate(2)).examineExpandedNodes();
        //	 perform post extraction clean-up
        if (bomCheckBox.isSelected()) {
            try {
                bomGenerator.addBOMFooter();
            } catch (IllegalStateException ise) {
                ScmDialog.showError(parentFrame, "Failed to complete the bill of materials.", ise);
            }
        }
    }//end run()

    /**
     * Called through the progress window, which was started with this frame; it only raises the
     * flag, so workers finish their current file and then stop taking new ones.
     */
    public void stopSignalled() {
        stopRequested = true;
    }

    /**
     * Clears the combo, asks the server whether a package file exists, then parses the returned
     * XML into packageDescriptors and adds the package names sorted case-insensitively. Any
     * exception is shown to the user and leaves the combo with whatever was added so far.
     */
    private void loadPackageList() {
        if (packageCombo.getItemCount() != 0)
            packageCombo.removeAllItems();

        try {//	 verify that a packages.xml file actually exists
            if (packageService.doesPackageExist()) {//	 parse it and add each package name to the combo box
                PackageXMLReader reader = new PackageXMLReader();
                byte[] xmlBytes = null;
                Vector packages, packageNames;

                if ((xmlBytes = packageService.retrievePackageXML()) != null) {
                    reader.parseArray(xmlBytes);
                    packages = reader.getPackages();
                    packageNames = reader.getPackageNames();
                    packageDescriptors = new Packages_d(packages);
                    //	 sort the packages alphabetically
                    Collections.sort(packageNames, String.CASE_INSENSITIVE_ORDER);
                    // The loop count comes from the package list, one name being added for each
                    // package.
                    for (int i = 0; i < packages.size(); i++)
                        packageCombo.addItem(packageNames.elementAt(i).toString());
                }
            }
        } catch (Exception e) {
            ScmDialog.showError(self, "Exception caught retrieving package names\nException: " + ParseThrowable.tidyExceptionMessage(e), e);
        }
    }

    /**
     * Besides answering, this loads the item's fields into the frame and computes targetPath. For
     * example, baseDir "/home/u/out" and extractToDir "/rel1" give "rel1", baseDir becomes
     * "/home/u/out/" and targetPath "/home/u/out/rel1". The item is refused when the dialog was
     * cancelled, the path leaves the base directory, the project is not in the user's list, any
     * lookup throws, or the combined permissions hide source.
     */
    private boolean canExtractItem(PackageItem_d item_d) {
        if (!running)
            return false;

        project = item_d.project;
        generic = item_d.generic;
        itemType = item_d.type;
        component = item_d.component;
        extractToDir = item_d.extractToDir;
        //	 drop a leading separator from the extract to dir
        if (extractToDir.startsWith(File.separator))
            extractToDir = extractToDir.substring(1);
        // From here on baseDir keeps a trailing separator, and this carries over to later items.
        if (!baseDir.endsWith(File.separator)) {
            baseDir += File.separator;
        }
        //  target path is the base directory plus the item's extract directory
        targetPath = baseDir + extractToDir;
        // Stops an extract directory such as "../etc" from writing outside the base directory.
        if (!isWithinBaseDir(targetPath))
            return false;

        try {
            // Checked against the project list fetched once when the frame was built.
            if (!userProjects.contains(item_d.project))
                return false;

            projectHandle = user.getProject(project, new Chit_d(user.getUserId()));
            genericHandle = projectHandle.getGeneric(generic);
            String pUserPerms = projectHandle.getPUserPerms();
            //	 combine so set-up of perms list can be shared
            String s = userPerms.combine(pUserPerms);
            ParsePerms perms = new ParsePerms(s);

            return !perms.isSourceHidden();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Canonicalises both paths, which resolves "." and ".." segments and links, then walks up the
     * parents of the path looking for the base. With base "/out", "/out/a/../b" becomes "/out/b",
     * whose parent "/out" matches, giving true; "/out/../etc" becomes "/etc", and neither "/etc"
     * nor "/" matches, giving false. The base itself also counts as within, and an IOException
     * gives false.
     */
    private boolean isWithinBaseDir(String path) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base))
                    return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lays out four rows: package label and combo, directory label with text field and browse
     * button, a horizontal glue row, then the BOM check box under the second column. The content
     * pane is then added to panel, which is what runDialog shows inside the JOptionPane.
     */
    private void buildDialogLayout() {
        GridBagConstraints constraints = null;
        Dimension dimension = null;
        Component glue = null;

        //	 get the various panels for layout etc
        panel = new JPanel();
        layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        constraints = new GridBagConstraints();
        //	 package information components
        packageLabel = new JLabel("Package to be extracted: ");
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(packageLabel, constraints);
        //	 build the packages combo box
        dimension = new Dimension(150, 25);
        packageCombo = new JComboBox();
        packageCombo.setMinimumSize(dimension);
        packageCombo.setPreferredSize(dimension);
        constraints.gridx += 1;
        constraints.weightx = 10.0;
        // REMAINDER lets the combo take the rest of the first row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        getContentPane().add(packageCombo, constraints);
        //	 directory information components
        dirLabel = new JLabel("Target Extract Directory: ");
        constraints.gridy += 1;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(dirLabel, constraints);
        //	 build an extraction directory edit box
        dimension = new Dimension(250, 25);
        targetDirField = new JTextField();
        targetDirField.setPreferredSize(dimension);
        targetDirField.setText(baseDir);
        constraints.gridx += 1;
        constraints.gridwidth = 1;
        constraints.weightx = 10.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(targetDirField, constraints);
        //	 provide a browse button for the target directory
        dimension = new Dimension(25, 25);
        browseButton = new JButton("...  ");
        browseButton.setPreferredSize(dimension);
        constraints.gridx += 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        getContentPane().add(browseButton, constraints);
        //	 completion of the dialog panel
        constraints.insets = new Insets(1, 1, 1, 1);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 45.0;
        constraints.weighty = 0.0;
        constraints.gridx = 0;
        constraints.gridy += 1;
        // The glue takes all remaining rows so the rows above stay packed at the top.
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = 1;
        glue = Box.createHorizontalGlue();
        getContentPane().add(glue, constraints);
        //	 create the check box for user controlled bill of materials
        constraints.weightx = 10.0;
        constraints.weighty = 0.0;
        constraints.gridx = 1;
        constraints.gridy += 1;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        bomCheckBox = new JCheckBox("Create BOM");
        // Bill of materials output is on unless the user clears it.
        bomCheckBox.setSelected(true);
        getContentPane().add(bomCheckBox, constraints);
        //	 add the main panel to the appropriate container
        panel.add(getContentPane());

        //	 add action listeners
        packageCombo.addActionListener(new ActionListener() {
            // Adding the first item to an empty combo selects it, so packageName holds the first
            // sorted name until the user picks another.
            public void actionPerformed(ActionEvent ae) {
                packageName = packageCombo.getSelectedItem().toString();
            }
        });
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String s;
                // The chooser is created once, opening in baseDir, and reused so it remembers the
                // last folder browsed.
                if (fileChooser == null) {
                    fileChooser = new JFileChooser(baseDir);
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                if (fileChooser.showDialog(self, "Select Directory Name") == JFileChooser.APPROVE_OPTION) {
                    s = new String(fileChooser.getSelectedFile().getAbsolutePath());
                    // The chosen directory is trimmed as in runDialog and shown in the field;
                    // runDialog reads the field text when extraction starts.
                    baseDir = s;
                    if (baseDir.endsWith(File.separator)) {
                        baseDir = baseDir.substring(0, baseDir.length() - 1);
                    }
                    targetDirField.setText(baseDir);
                    // canExtractItem recomputes targetPath for every item, so this value only
                    // lasts until extraction begins.
                    targetPath = baseDir + extractToDir;
                }
            }
        });
    }

    /**
     * Called at the same time by several ReleaseWorker threads for one release or phase item. It
     * builds the destination from targetPath, the version's directories and its version name, asks
     * the project for that version's source, then writes it through the proxy, through the
     * reservation manager, or straight from the inline data. Success and failure counts are
     * changed only while holding the progress-window lock.
     */
    private void extractReleaseFile(ReleaseFileDescriptor_d current) {
        CurrentFile_d source;
        File destFile;
        String finalResult = "",
                dirPart = "";
        FileDescriptor_d base_d = null;

        // concatenate the version parts
        dirPart = SCMFileMgmt.joinDirectoryElements(current.getVersionDirectories());
        // For example targetPath "/out/rel1" and version name "Main.java" give "/out/rel1/" + the
        // joined version directories + "/Main.java".
        finalResult = targetPath + separator + dirPart
                + separator + current.getVersionName();
        // The descriptor combines the file's current name, directories and generic with the
        // release's version and is what getVersionSource is asked for.
        base_d = new FileDescriptor_d(current.getCurrentName(),
                current.getCurrentDirectories(),
                current.getCurrentGeneric(),
                project,
                current.getVersionVersion(),
                -1);

        try {
            // Checked for every file because the version directories come from the server and are
            // joined into the path unchecked.
            if (!isWithinBaseDir(finalResult))
                throw new IOException("Path is outside the extract directory: " + finalResult);
            source = projectHandle.getVersionSource(base_d, base_d.cVers);
            destFile = new File(finalResult);
            SCMFileMgmt.mkdirs(new File(destFile.getParent()));
            // A reservation means the content is fetched separately and stored to the destination,
            // instead of arriving inline in cData.
            if (source.cReservation != null) {
                if (useProxy) {
                    // The proxy request takes its version from the descriptor, so the source's
                    // version is copied onto it first.
                    source.cFileDesc.cVers = source.cVersion;
                    proxyManager.getFile(source.cFileDesc, source.cReservation, finalResult, false);
                } else {
                    FileDescriptor_d c = source.cFileDesc;
                    reservationManager.retrieveFileAndStore(source.cReservation, finalResult,
                            c.cFileType, c.cCharSet,
                            c.cConvertEOLs, false);
                }
            } else {
                SCMFileMgmt.writeFile(finalResult, source.cData,
                        source.cFileDesc.cFileType, false);
            }//else
        } catch (Exception e) {
            synchronized (progressWindow) {
                ++failedCount;
                progressWindow.appendLog("Failed to extract: " + finalResult);
                progressWindow.appendLog("\t" + e.getMessage());
                // A lost connection, reported as an InterruptedException with that message, stops
                // every worker; other errors are also sent to the server log through user.log.
                if (e instanceof InterruptedException && e.getMessage().equalsIgnoreCase("Connection failed")) {
                    stopRequested = true;
                } else {
                    try {
                        user.log("Failed to extract file " + finalResult + ", exception: ", e);
                    } catch (Exception eex) {
                        e.printStackTrace();
                        eex.printStackTrace();
                    }
                }
            }
            // fileFailures has its own lock because FileWorker threads write it too.
            synchronized (fileFailures) {
                fileFailures.put(finalResult, e.getMessage());
            }
            // Returning here skips the success count below.
            return;
        }//catch

        synchronized (progressWindow) {
            progressWindow.appendLog("Successfully extracted: " + finalResult + " " + current.getVersionVersion());
            progressWindow.advanceFileItem(itemIndex, itemCount);
            ++extractedCount;
        }
    }

    /**
     * Shared by release and phase items once pendingDescriptors is filled. The BOM is written
     * first because nextDescriptor removes entries and finally sets the list to null. It then
     * starts threadCount ReleaseWorkers and joins them, so it returns only when the queue is empty
     * or a stop was requested.
     */
    public void extractFiles() {
        //	 the BOM is written before the files are extracted
        if (bomCheckBox.isSelected())
            bomGenerator.createBOM(pendingDescriptors, project, generic, component, extractToDir, itemType);

        // Clears the busy indicator that extractRelease shows while fetching descriptors.
        parentFrame.hideBusy();
        // The progress maximum is the number of files in this item.
        progressWindow.setProgressMaximum(pendingDescriptors.size());
        //	 create worker threads, set them on their way, then wait for them to finish
        Thread thread;
        workerThreads = new Vector();
        for (int i = 0; i < threadCount; i++) {
            ReleaseWorker rw = new ReleaseWorker();
            thread = new Thread(rw);
            workerThreads.add(thread);
            thread.start();
        }
        //	 wait for the workers
        for (Thread t : (Vector<Thread>) workerThreads) {
            try {
                t.join();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the progress window with only its Stop button enabled and wired to this frame, then
     * gets the reservation manager for the server registered at index 8 and, if preferences ask
     * for one, a proxy manager. Either failure shows an error, closes the progress window and
     * returns false, which ends run().
     */
    private boolean initServices() {
        //	 open and initialise the progress window
        progressWindow = new ProgressFrame("Extract Package Results");
        progressWindow.start("Stop package extract", self);
        progressWindow.setProgress(0);
        progressWindow.setProgressMaximum(0);
        progressWindow.disableButtons();
        progressWindow.enableStopOnly();
        //	 share one server connection for the client
        Scmd_int server = (Scmd_int) ScmCompManager.locate(8);
        //	 create the object(s) that carry out the retrievals of data
        try {
            reservationManager = ScmClientReservationManager.getInstance(server);
        } catch (ServerConnectionException sce) {
            parentFrame.hideBusy();
            ScmDialog.showError(parentFrame, "Failed to connect to server.", sce);
            progressWindow.complete();
            return false;
        }
        //	 do we need to use a proxy?
        prefs = (Pref_d) ScmCompManager.locate(11);
        if (prefs.cUseProxy) {
            useProxy = true;
            try {
                // The port is stored as text; a NumberFormatException is caught by the same
                // handler as a failed connection.
                int port = Integer.valueOf(prefs.cProxyPort).intValue();
                proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, port);
            } catch (Exception e) {
                parentFrame.hideBusy();
                ScmDialog.showError(parentFrame, "Failed to connect to proxy.", e);
                progressWindow.complete();
                return false;
            }
        }
        return true;
    }//initServices()

    /**
     * When a stop was requested only the halted message is written. Otherwise failed files and
     * items are listed, then the counts: with 40 files extracted, 2 failed files and 1 refused
     * item the lines read "40 files extracted successfully" and "1 item(s) and 2 file(s) failed to
     * extract".
     */
    private void reportSummary() {
        Iterator itemIt;
        Iterator nameIt;
        String key = null, summary;

        progressWindow.hideBusy();
        if (stopRequested) {
            progressWindow.appendLog("** Release extract halted manually **");
        } else {
            // The failure details are printed only when some file or item failed.
            if (failedTotal > 0 || itemFailures.size() > 0) { //   some failures occured, show the details
                progressWindow.appendLog("\n--------------- Failure Summary ---------------");
                //   iterate the failed files
                nameIt = fileFailures.keySet().iterator();
                key = null;
                while (nameIt.hasNext()) {
                    key = (String) nameIt.next();
                    progressWindow.appendLog("File: " + key + ": " + fileFailures.get(key));
                }
                //   now list the failed items
                itemIt = itemFailures.keySet().iterator();
                while (itemIt.hasNext()) {
                    key = (String) itemIt.next();
                    progressWindow.appendLog("Item: " + key + ": " + itemFailures.get(key));
                }
            }
            progressWindow.appendLog("\n ");
            progressWindow.appendLog("*** Extract of package completed ***");
            summary = "  " + totalExtracted + " files extracted successfully. \n ";
            summary += "  " + itemFailures.size() + " item(s) and "
                    + failedTotal + " file(s) failed to extract. \n ";
            progressWindow.appendLog(summary);
        }
    }

    /**
     * Works as producer and consumer: FileWorker threads are started first, then the directory
     * tree is walked, each directory's files are listed and appended to the shared queue while the
     * workers are already downloading. Setting enumerationDone lets the workers exit once the
     * queue empties; after joining them, each worker's failure count is taken off the enumerated
     * total.
     */
    private void extractDirectory() {
        Vector dirTree;
        PackageExtractFrame.FileWorker worker;
        Vector workers = null;
        String relativePath = "";
        int fileCount = 0;
        Scmd_int server;
        boolean recursive = true;

        progressWindow.setFileItemProgress(0, itemIndex, itemCount);
        failedCount = extractedCount = fileCount = 0;
        // Reset before the workers start; left true from an earlier item, they would exit as soon
        // as the new queue was empty.
        enumerationDone = false;
        //	 get the complete directory tree below and including the target directory
        relativePath = null;
        dirTree = null;
        try {
            // "." stands for the generic's root and is requested with an empty list of directory
            // elements.
            if (component.equals(".")) {
                dirTree = projectHandle.getDirectoryTree(generic, new Vector(), recursive);
            } else {
                dirTree = projectHandle.getDirectoryTree(generic, SCMFileMgmt.getDirectoryElements(component), recursive);
            }
        } catch (Exception e) {
            ScmDialog.showError(parentFrame, "Failed to retrieve directory structure from the server for " + component + ".", e);
            return;
        }
        progressWindow.setProgressMaximum(fileCount);
        //	 make sure there is no trailing file separator
        if (targetPath.endsWith(File.separator)) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }
        //	 share one server connection for the client
        server = (Scmd_int) ScmCompManager.locate(8);
        //	 create the object(s) that carry out the retrievals of data
        ScmClientReservationManager reservationMgr = null;
        try {
            reservationMgr = ScmClientReservationManager.getInstance(server);
        } catch (ServerConnectionException sce) {
            ScmDialog.showError(parentFrame, "Failed to connect to server.", sce);
            return;
        }
        //	 do we need to use a proxy?
        prefs = (Pref_d) ScmCompManager.locate(11);
        // Proxy use is worked out again for each directory item from the current preferences.
        useProxy = false;
        if (prefs.cUseProxy) {
            useProxy = true;
            try {
                int port = Integer.valueOf(prefs.cProxyPort).intValue();
                proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, port);
            } catch (Exception e) {
                parentFrame.hideBusy();
                ScmDialog.showError(parentFrame, "Failed to connect to proxy.", e);
                return;
            }
        }
        //	 file descriptors will need per-thread failure counts to avoid synchronisation problems
        HashMap failures = new HashMap();
        //	 create the worker threads, and instantiate their synchronisation objects
        workers = new Vector();
        Vector descriptors = new Vector();
        // For directory items this list only collects descriptors for the BOM; nextDescriptor is
        // not used here.
        pendingDescriptors = new LinkedList();
        // Workers are started before enumeration so downloads overlap the directory listing.
        for (int i = 0; i < threadCount; i++) {
            worker = new PackageExtractFrame.FileWorker(descriptors, progressWindow, failures, reservationMgr);
            Thread t = new Thread(worker);
            workers.add(t);
            t.start();
        }
        Vector fileVec = null;
        Vector directories = new Vector();
        // The tree is flattened parent first, so a directory's files are queued before those of
        // its subdirectories.
        for (int i = 0; i < dirTree.size(); i++) {
            collectDirectories((DirectoryTree_d) dirTree.elementAt(i), directories);
        }
        relativePath = "";
        Vector paths = null;
        String relPath = "";
        for (int i = 0; i < directories.size(); i++) {
            relPath = ((Directory_d) directories.get(i)).cFullPath;
            paths = SCMFileMgmt.getDirectoryElements(relPath);
            try {
                fileVec = projectHandle.getFilesForDirectory(paths, generic, false);
            } catch (Exception e) {
                ScmDialog.showError(parentFrame, "Failed to retrieve file information.", e);
                // Breaking ends enumeration only; files already queued are still extracted once
                // enumerationDone is set below.
                break;
            }
            // create the necessary directory structure for this branch
            relativePath = targetPath;
            for (int j = 0; j < paths.size(); j++) {
                relativePath += File.separator + (String) paths.get(j);
            }
            File destFileObj = new File(relativePath);
            // Directories are created even when they hold no files, and only inside the base
            // directory.
            if (isWithinBaseDir(relativePath) && !destFileObj.exists()) {
                SCMFileMgmt.mkdirs(destFileObj);
                synchronized (progressWindow) {
                    progressWindow.appendLog("Created directory: " + destFileObj.getAbsolutePath());
                }
            }
            //	 add the files to the queue for processing by the worker threads
            synchronized (descriptors) {
                descriptors.addAll((Collection) fileVec);
            }
            pendingDescriptors.addAll((Collection) fileVec);
            fileCount += fileVec.size();
            progressWindow.setProgressMaximum(fileCount);
            // A stop request ends enumeration; the workers see the same flag and end too.
            if (stopRequested)
                break;
        }//for
        // The BOM is written from the full list once enumeration is finished.
        if (bomCheckBox.isSelected())
            bomGenerator.createBOM(pendingDescriptors, project, generic, component, extractToDir, itemType);
        // Starts from the number of files queued and has the workers' failures subtracted below:
        // with 120 queued and workers reporting 3, 0, 1 and 0, failedCount is 4 and extractedCount
        // 116.
        extractedCount = fileCount;
        // Set only after the BOM is written; until then empty-queue workers keep sleeping and
        // polling.
        enumerationDone = true;
        //	 wait for the workers
        for (Thread t : (Vector<Thread>) workers) {
            try {
                t.join();
            } catch (Exception e) {
            }
        }
        //iterate all keys in failures summary and determine total failure count
        for (Integer i : (Collection<Integer>) failures.values()) {
            failedCount += i.intValue();
            extractedCount -= i.intValue();
        }
    }

    /**
     * Fetches all file descriptors of the named release and copies them into a LinkedList so
     * nextDescriptor can take them from the front, then hands over to extractFiles.
     */
    private void extractRelease() {
        progressWindow.setFileItemProgress(0, itemIndex, itemCount);
        failedCount = extractedCount = 0;
        parentFrame.showBusy("Extracting release information...");
        try {
            pendingDescriptors = new LinkedList(genericHandle.getReleaseFds(component, true));
        } catch (Exception e) {
            parentFrame.hideBusy();
            ScmDialog.showError(parentFrame, "Failed to retrieve file information.", e);
            return;
        }
        extractFiles();
    }

    /**
     * Checks the phase name against the project's lifecycle phases, going on if that list cannot
     * be read, then gets the change requests for the interim release, removes those that
     * resolveCRPredecessors moves out, fetches the file descriptors of the remaining CR numbers
     * and extracts them. An error while reading CR data is recorded as a failed item.
     */
    private void extractInterimRelease() {
        InterimRelease_d versions;

        progressWindow.setFileItemProgress(0, itemIndex, itemCount);
        failedCount = extractedCount = 0;
        try {
            if (!projectHandle.getLifeCyclePhases().contains(component)) {
                ScmDialog.showError(self, "Invalid phase <" + component + "> specified.");
                // Returns without adding an item failure, so an unknown phase is reported only in
                // this dialog.
                return;
            }
        } catch (Exception e) {
            //   phase could not be checked - continue anyway
            System.err.println("Unable to locate project lifecycle phases.");
        }
        //	 get the change requests that make up the interim release
        try {
            crRequests = new HashMap();
            qualifyingRequests = new HashMap();
            versions = null;
            versions = genericHandle.retrieveCRsForInterimRelease(component, true);
            ChangeRequest_d crd = null;
            // crRequests is keyed by the CR number as a string, the same key used for predecessor
            // lists.
            for (int i = 0; i < versions.cQueryQualified.size(); i++) {
                crd = (ChangeRequest_d) versions.cQueryQualified.get(i);
                crRequests.put(crd.m_StringCRNo, crd);
            }//for
            // weed out requests absent matching dependents
            resolveCRPredecessors(versions.cQualifyWithDeps);
            //   now get the files associated with the CR collection
            Vector ids = new Vector();
            Iterator it = crRequests.keySet().iterator();
            while (it.hasNext()) {
                ids.add(it.next());
            }

            try {
                pendingDescriptors = new LinkedList(genericHandle.getInterimReleaseFDs(ids, true));
            } catch (Exception e) {
                parentFrame.hideBusy();
                ScmDialog.showError(parentFrame, "Failed to retrieve file information.", e);
                return;
            }
        } catch (Exception e) {
            System.err.println("Unable to locate interim release information: " + e.getMessage());
            itemFailures.put(itemType + " \"" + component + "\" project " + project + ", generic " + generic,
                    "Unable to locate interim release information: " + e.getMessage());
            return;
        }
        // extract the files to the predefined location
        extractFiles();
    }

    /**
     * Caches each CR's predecessor list, puts every CR from the with-dependencies list into
     * qualifyingRequests, then repeats passes over crRequests. A CR that lists a predecessor found
     * in qualifyingRequests but not in crRequests is moved to qualifyingRequests and removed from
     * crRequests; passes repeat until none moves, so the removal follows predecessor chains.
     */
    private void resolveCRPredecessors(Vector predecessors) throws Exception {
        String crNumber = null;
        ChangeRequest_d crd = null;
        Vector crPreds = null, v = null;
        Vector deletions = null;
        Vector explicitPredecessors = null;
        int allowed = 1;
        boolean finished = false;
        // Local copies shadow the fields of the same name for the server calls below.
        String generic = this.generic;
        String project = this.project;

        // Each CR number's predecessor list is fetched from the server once and cached here.
        crPredecessors = new HashMap();
        for (int i = 0; i < predecessors.size(); i++) {
            crd = (ChangeRequest_d) predecessors.get(i);
            if ((v = (Vector) crPredecessors.get(crd.m_StringCRNo)) == null) {
                explicitPredecessors = crService.getCRPredecessors(project, crd.m_CRNum, generic);
                crPredecessors.put(crd.m_StringCRNo, explicitPredecessors);
            }
            // weed out unnecessary requests - see if we can add, then do not repeat
            if (qualifyingRequests.get(crd.m_StringCRNo) == null) {
                if (allowed == 0)
                    continue;
                qualifyingRequests.put(crd.m_StringCRNo, crd);
            }
        }//for
        // Every CR in the query set also needs its predecessor list for the passes below.
        Iterator it = crRequests.keySet().iterator();
        while (it.hasNext()) {
            crNumber = (String) it.next();
            crd = (ChangeRequest_d) crRequests.get(crNumber);
            if ((v = (Vector) crPredecessors.get(crd.m_StringCRNo)) == null) {
                explicitPredecessors = crService.getCRPredecessors(project, crd.m_CRNum, generic);
                crPredecessors.put(crd.m_StringCRNo, explicitPredecessors);
            }
        }
        //	 qualifyingRequests will hold valid candidates, crRequests the weeded ones
        String thisCRNo = null;
        int j = 0;
        deletions = new Vector();
        // Example: qualifyingRequests holds 10, crRequests holds 11 (predecessor 10) and 12
        // (predecessor 11). Pass one moves 11, while 12 stays because 11 is still in crRequests;
        // pass two moves 12; pass three moves nothing and the loop ends. Each pass either removes
        // at least one CR or ends the loop, so it stops.
        do {
            finished = true;
            it = crRequests.keySet().iterator();
            while (it.hasNext()) {
                crNumber = (String) it.next();
                crd = (ChangeRequest_d) crRequests.get(crNumber);
                //	 retrieve precedent information for this request
                crPreds = (Vector) crPredecessors.get(crd.m_StringCRNo);
                for (j = 0; j < crPreds.size(); j++) {
                    thisCRNo = (String) crPreds.get(j);//  has the predecessor not already been weeded out?
                    if (crRequests.get(thisCRNo) != null || qualifyingRequests.get(thisCRNo) != null) {
                        //	 check this predecessor is qualified to be included
                        if (crRequests.get(thisCRNo) == null) {
                            if (allowed == 0)
                                continue;
                            qualifyingRequests.put(crd.m_StringCRNo, crd);
                            deletions.add(crNumber);
                            finished = false;
                            break;
                        }
                    }
                }
            }
            // Removal waits until the pass is over because crRequests is being iterated; entries
            // already removed are removed again harmlessly.
            for (int i = 0; i < deletions.size(); i++)
                crRequests.remove(deletions.get(i));
        } while (!finished);
    }

    /**
     * Synchronized on the frame, so each descriptor goes to exactly one ReleaseWorker. An empty
     * queue or a stop request sets the list to null, so later calls return null at once.
     */
    private synchronized ReleaseFileDescriptor_d nextDescriptor() {
        if (pendingDescriptors == null || pendingDescriptors.size() <= 0 || stopRequested) {
            pendingDescriptors = null;
            return null;
        } else {
            return (ReleaseFileDescriptor_d) pendingDescriptors.remove(0);
        }//else
    }

    /**
     * Keeps extracting until nextDescriptor returns null, which happens when the queue is empty or
     * a stop was requested.
     */
    private class ReleaseWorker implements Runnable {
        public ReleaseWorker() {
        }//constructor

        public void run() {
            ReleaseFileDescriptor_d current = null;

            while ((current = nextDescriptor()) != null)
                extractReleaseFile(current);
        }
    }

    /**
     * Adds the tree's own directory before recursing, giving parent-first order.
     */
    private void collectDirectories(DirectoryTree_d tree, Vector vec) {
        vec.add(tree.cThisDir);
        for (int i = 0; i < tree.cSubDirs.size(); i++)
            collectDirectories((DirectoryTree_d) tree.cSubDirs.get(i), vec);
    }

    /**
     * Consumer for directory items: takes files from the shared Vector under its lock, sleeps a
     * second when the queue is empty but enumeration continues, and exits when the queue is empty
     * and enumerationDone is set, or on a stop request. Its own failedCount, which hides the
     * frame's field, is put into the results map when it exits.
     */
    private class FileWorker implements Runnable {
        private Vector pending = null;
        private ProgressFrame progress = null;
        private HashMap results = null;
        private int failedCount = 0;
        private ScmClientReservationManager reservations = null;

        public FileWorker(Vector v, ProgressFrame p, HashMap m, ScmClientReservationManager mgr) {
            pending = v; //  shared queue of files to retrieve
            progress = p;  //  information feedback to user
            results = m;
            reservations = mgr;
        }//constructor

        public void run() {
            FileDescriptor_d current = null;

            while (!stopRequested) {
                synchronized (pending) {
                    // An empty queue alone means the producer may still be adding files, so the
                    // worker waits instead of exiting.
                    if (!(pending.size() == 0 && enumerationDone)) {
                        if (pending.size() > 0)
                            current = (FileDescriptor_d) pending.remove(0);
                        else
                            current = null;
                    } else {
                        // graceful end for the thread
                        break;
                    }
                }
                if (current == null) {
                    try {
                        // Polls once a second until more files are queued or enumeration ends.
                        Thread.sleep(1000L);
                        continue;
                    } catch (Exception e) { // continue regardless
                    }
                } else {
                    extractFile(current);
                }
            }
            synchronized (results) {
                // extractDirectory adds up these counts after joining every worker.
                results.put(this, new Integer(failedCount));
            }
        }//run()

        /**
         * Builds the destination from targetPath, the file's directories and its name, fetches the
         * current source, and writes it the same three ways as extractReleaseFile. Successes are
         * not counted here; extractDirectory works them out by subtracting failures from the
         * queued total.
         */
        public void extractFile(FileDescriptor_d current) {
            CurrentFile_d source;
            String dirPart = "", finalResult = "";
            String separator = File.separator;

            dirPart = SCMFileMgmt.joinDirectoryElements(current.cDirs);
            finalResult = targetPath + separator + dirPart
                    + separator + current.cFile;

            try {
                if (!isWithinBaseDir(finalResult))
                    throw new IOException("Path is outside the extract directory: " + finalResult);
                source = projectHandle.getSource(current, dirPart);
                File destFile = new File(finalResult);
                SCMFileMgmt.mkdirs(new File(destFile.getParent()));
                if (source.cReservation != null) {
                    if (useProxy) {
                        source.cFileDesc.cVers = source.cVersion;
                        proxyManager.getFile(source.cFileDesc, source.cReservation, finalResult, false);
                    } else {
                        FileDescriptor_d c = source.cFileDesc;
                        reservations.retrieveFileAndStore(source.cReservation, finalResult,
                                c.cFileType, c.cCharSet,
                                c.cConvertEOLs, false);
                    }
                } else {
                    SCMFileMgmt.writeFile(finalResult, source.cData,
                            source.cFileDesc.cFileType, false);
                }//else
            } catch (Exception e) {
                synchronized (progress) {
                    progress.appendLog("Failed to extract: " + finalResult);
                    progress.appendLog("\t" + e.getMessage());
                    if (e instanceof InterruptedException && e.getMessage().equalsIgnoreCase("Connection failed")) {
                        stopRequested = true;
                    } else {
                        try {
                            user.log("Failed to extract file " + finalResult + ", exception: ",
                                    e);
                        } catch (Exception eex) {
                            e.printStackTrace();
                            eex.printStackTrace();
                        }
                    }
                }
                // Locks the map shared with the release extraction path.
                synchronized (fileFailures) {
                    fileFailures.put(finalResult, e.getMessage());
                }
                // This count belongs to this worker alone, so it needs no lock.
                failedCount++;
                return;
            }//catch
            // success log under synch monitor
            synchronized (progress) {
                progress.appendLog("Successfully extracted: " + finalResult);
                progress.advanceFileItem(itemIndex, itemCount);
            }
        }//extractFile()
    }//end FileWorker inner class

    /**
     * Starts the dialog on its own; it still needs the components registered with ScmCompManager.
     */
    public static void main(String[] args) {
        launch();
    }
}
