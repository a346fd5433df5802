/*
 * Builds the main window, registers its parts with ScmCompManager by number and hangs each Action
 * menu job on a listener. The project bar is the source of the current project, generic and root
 * directory, and it calls refreshViews, which reloads the tree and the active CR list. Check-out
 * runs checkOutToDisk, which gathers files from the tree's selected directories through
 * selectedFiles and collectDirectories, asks the project for each source and stores it with
 * writeSource, either from the inline data, through the proxy or by reservation over the file
 * socket. Compare, merge and open all find their file with selectedFile and map it under the root
 * directory with localPath.
 */
package scm.presentation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import scm.Scm;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.common.CrExtractDialog;
import scm.presentation.common.EditorChooser;
import scm.presentation.common.ExtractByTimeDialog;
import scm.presentation.common.ExtractFilesDialog;
import scm.presentation.common.IconButton;
import scm.presentation.common.PackageExtractFrame;
import scm.presentation.common.ProgressFrame;
import scm.presentation.common.ReleaseExtractDialog;
import scm.presentation.common.ScmActionListener;
import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.ScmDialog;
import scm.presentation.common.ThreadedActionListener;
import scm.presentation.common.VersionChooser;
import scm.presentation.difference.DifferenceFrame;
import scm.presentation.merge.MergeFrame;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.Directory_d;
import scm.transport.DirectoryTree_d;
import scm.transport.EditCommand_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * The client's main window (registered as 9): the project bar, the project tree, the files of the
 * selected directory, the active CRs, messages and a status line, with the Action menu that
 * starts each job.
 */
public class ScmMainDisplay extends ScmBaseFrame {

    /**
     * The session used to load the active CRs and to log off when the window closes.
     */
    private final User_int user;
    private final String userId;
    private final JLabel status = new JLabel(" ");
    private final ScmTreeComponent tree = new ScmTreeComponent();
    private final ScmMainTable table = new ScmMainTable();
    private final ScmActiveCrList crList = new ScmActiveCrList();
    private final ScmChatComponent chat = new ScmChatComponent();
    /**
     * Created in the constructor rather than at its declaration because it needs the user and a
     * callback into refreshViews; localPath reads the root directory from it.
     */
    private final ScmMainProjBar projBar;

    /** Builds the window for the logged-in user and registers its parts (2, 4, 5, 14, 18). */
    public ScmMainDisplay(User_int user, String userId, String preferredProject) throws Exception {
        super("SCM: " + userId + "@" + Scm.getServerName() + ":" + Scm.getServerPort(), true, 9, 1000, 650);
        this.user = user;
        this.userId = userId;
        // Registering the parts by number lets other code find them through ScmCompManager.locate,
        // the same way this class looks up 8 and 11.
        ScmCompManager.register(2, tree);
        ScmCompManager.register(18, table);
        ScmCompManager.register(14, crList);
        ScmCompManager.register(5, chat);
        // ScmMainProjBar runs this callback at the end of genericChosen, so the views reload after
        // every project or generic choice.
        projBar = new ScmMainProjBar(user, preferredProject, new Runnable() {
            public void run() {
                refreshViews();
            }
        });
        ScmCompManager.register(4, projBar);

        // The layout puts the tree on the left; on the right, the file table sits above the CR
        // list, and the CR list sits above the chat pane.
        JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, crList, chat);
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, lists);
        JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, right);
        // The table gets 60% of any extra height on the right side.
        right.setResizeWeight(0.6);
        center.setDividerLocation(300);
        getContentPane().add(projBar, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);

        // Quit goes through closeWindow so that the session is logged off first.
        getMainMenuBar().getQuitItem().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        getMainMenuBar().rebuildHelpMenu("mainDisplay.html");
        addAction("Extract Files...", new ThreadedActionListener(new ScmActionListener() {
            public void ScmActionPerformed(ActionEvent e) {
                ExtractFilesDialog.showExtractDialog();
            }
        }));
        addAction("Extract Files by CR...", new ThreadedActionListener(new ScmActionListener() {
            public void ScmActionPerformed(ActionEvent e) {
                CrExtractDialog.show();
            }
        }));
        addAction("Extract Changes in Time Range...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExtractByTimeDialog.present();
            }
        });
        addAction("Extract Release...", new ThreadedActionListener(new ScmActionListener() {
            public void ScmActionPerformed(ActionEvent e) {
                ReleaseExtractDialog.launch();
            }
        }));
        addAction("Extract Package...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PackageExtractFrame.launch();
            }
        });
        addAction("Get Version...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VersionChooser.show();
            }
        });
        addAction("Open With Editor...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openWithEditor();
            }
        });
        addAction("Check Out With Editor...", new ThreadedActionListener(new ScmActionListener() {
            public void ScmActionPerformed(ActionEvent e) {
                checkOutWithEditor();
            }
        }));
        addAction("Compare With Version...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                compareWithVersion();
            }
        });
        addAction("Merge With Current Version...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mergeWithCurrentVersion();
            }
        });
        // The combo box picks its first project, or setSelectedItem picks the preferred one,
        // before any listener is attached, so no change event fires. This explicit call loads the
        // first project and, through genericChosen, runs refreshViews. It comes last so that every
        // part and menu item exists by then.
        projBar.projectChosen();
    }

    private void addAction(String label, ActionListener listener) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(listener);
        getMainMenuBar().addActionItem(item);
    }

    /** Shows the project and generic chosen in the project bar. */
    private void refreshViews() {
        // Only the CR list load is guarded here; its failure goes to the status line and leaves
        // the freshly loaded tree in place.
        tree.load(projBar.getCurrentProjectInt(), projBar.getCurrentProject(), projBar.getLastGeneric());
        try {
            crList.load(user, projBar.getCurrentProject(), projBar.getLastGeneric());
        } catch (Exception e) {
            showStatus("Failed to load the active CRs: " + e.getMessage());
        }
    }

    /**
     * The text is set through invokeLater, so this method can be called from job threads and the
     * label is still changed on the event thread.
     */
    public void showStatus(String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                status.setText(message);
            }
        });
    }

    /**
     * A single space, like the initial text, keeps the status label from collapsing to no height.
     */
    public void clearStatus() {
        showStatus(" ");
    }

    public void resetStatus() {
        clearStatus();
    }

    public String getUserId() {
        return userId;
    }

    /** Logs off before the window closes the program. */
    protected void closeWindow() {
        // A failed logoff is ignored, so the window still closes when the server cannot be
        // reached.
        try {
            user.logoff();
        } catch (Exception e) {
        }
        super.closeWindow();
    }

    /**
     * Checks files out into the root directory, writable: the given FileDescriptor_d, or (null)
     * the files of the directories selected in the tree (and below them when recursive).
     * uncommon checks them out for the tree's generic alone. Returns the number checked out.
     */
    public int checkOutToDisk(boolean forEdit, Vector files, boolean uncommon, boolean keepExisting,
        Boolean recursive) {
        return checkOutToDisk(forEdit, files, uncommon, keepExisting, recursive, null);
    }

    /** As above; with a concurrentCr, under that CR and concurrently (the edit lock becomes a soft lock). */
    public int checkOutToDisk(boolean forEdit, Vector files, boolean uncommon, boolean keepExisting,
        Boolean recursive, String concurrentCr) {
        // The project and generic come from the tree, not from the project bar.
        Project_int project = tree.getCurrentProject();
        String generic = tree.getGenericNameFromPath();
        ProgressFrame progress = new ProgressFrame("Check Out Results");
        progress.start("Stop Check Out", null);
        int done = 0;
        try {
            // recursive is unboxed only when files is null, so callers that pass their own files,
            // such as checkOutWithEditor, may pass null for it.
            if (files == null) {
                files = selectedFiles(project, generic, recursive.booleanValue());
            }
            // Each file is tried in turn until the list ends or the user presses Stop in the
            // progress frame; files already done stay checked out.
            for (int i = 0; i < files.size() && !progress.isStopRequested(); i++) {
                FileDescriptor_d fd = (FileDescriptor_d) files.get(i);
                String target = localPath(fd);
                try {
                    // A writable local copy is never overwritten and is logged as a failure; a
                    // read-only copy, such as one left by openInEditor, is replaced.
                    if (new File(target).canWrite()) {
                        throw new Exception("a writable copy is already there");
                    }
                    writeSource(project.getSource(fd, forEdit, target, concurrentCr, keepExisting, uncommon), target, forEdit);
                    // For a concurrent check-out, the hard lock that getSource took is turned into
                    // a soft lock afterwards.
                    if (concurrentCr != null) {
                        project.getFile(fd).convertHardLockToSoftLock();
                    }
                    progress.appendLog("Checked out: " + target);
                    done++;
                } catch (Exception e) {
                    progress.appendLog("Failed to check out: " + target + " (" + e.getMessage() + ")");
                }
            }
        } catch (Exception e) {
            progress.appendLog("Failed to read the directories from the server: " + e.getMessage());
        }
        progress.appendLog("** Check out complete: " + done + " file(s). **");
        progress.complete();
        tree.examineExpandedNodes();
        // checkOutWithEditor treats a return value of 1 as success for its single file.
        return done;
    }

    /** The files of the directories selected in the tree. */
    private Vector selectedFiles(Project_int project, String generic, boolean recursive) throws Exception {
        Vector directories = new Vector();
        Vector nodes = tree.getCurrentTreeNodes();
        for (int i = 0; i < nodes.size(); i++) {
            Vector path = new Vector();
            // getUserObjectPath runs from the root down to the node, and only directory nodes
            // become path elements. For example, a node whose ancestors are the project node,
            // "src" and "main" gives the path ["src", "main"].
            Object[] objects = ((DefaultMutableTreeNode) nodes.get(i)).getUserObjectPath();
            for (int j = 0; j < objects.length; j++) {
                if (objects[j] instanceof ScmTreeComponent.DirectoryNode) {
                    path.add(objects[j].toString());
                }
            }
            // The server returns the directory trees under that path, and each one is flattened
            // below.
            Vector trees = project.getDirectoryTree(generic, path, recursive);
            for (int j = 0; j < trees.size(); j++) {
                collectDirectories((DirectoryTree_d) trees.get(j), directories);
            }
        }
        Vector files = new Vector();
        for (int i = 0; i < directories.size(); i++) {
            // Each directory's full path is split back into elements, which is the form
            // getFilesForDirectory takes.
            Vector path = SCMFileMgmt.getDirectoryElements(((Directory_d) directories.get(i)).cFullPath);
            files.addAll(project.getFilesForDirectory(path, generic, false));
        }
        return files;
    }

    private static void collectDirectories(DirectoryTree_d tree, Vector directories) {
        directories.add(tree.cThisDir);
        // This is a depth-first walk that adds each directory before its subdirectories; a null
        // cSubDirs counts as a leaf.
        for (int i = 0; tree.cSubDirs != null && i < tree.cSubDirs.size(); i++) {
            collectDirectories((DirectoryTree_d) tree.cSubDirs.get(i), directories);
        }
    }

    /** Where a file goes under the root directory. */
    private String localPath(FileDescriptor_d fd) {
        // The file's directory elements are joined and placed under the current root directory,
        // and the file name is added on top. For example, with root /work, cDirs ["src","util"]
        // and cFile A.java, this gives /work/src/util/A.java.
        File directory = new File(projBar.getCurrentRootDir(), SCMFileMgmt.joinDirectoryElements(fd.cDirs));
        return new File(directory, fd.cFile).getPath();
    }

    /** Writes a file the server sent (inline, or by reservation through the proxy or the file socket). */
    private static void writeSource(CurrentFile_d source, String target, boolean writable) throws Exception {
        FileDescriptor_d fd = source.cFileDesc;
        // The parent directories are created first, because none of the three writers below is
        // given a missing directory.
        SCMFileMgmt.mkdirs(new File(target).getParentFile());
        Pref_d prefs = (Pref_d) ScmCompManager.locate(11);
        // When the server sends no reservation, the data comes inline. With a reservation, the
        // file is fetched through the proxy when the preferences enable it, or otherwise through
        // the file-socket manager.
        if (source.cReservation == null) {
            SCMFileMgmt.writeFile(target, source.cData, fd.cFileType, writable);
        } else if (prefs != null && prefs.cUseProxy) {
            // The descriptor is given the version being sent before the proxy request; this
            // changes the cFileDesc object held by the CurrentFile_d.
            fd.cVers = source.cVersion;
            ClientToProxyManager.getInstance(prefs.cProxyHost, Integer.valueOf(prefs.cProxyPort))
                .getFile(fd, source.cReservation, target, writable);
        } else {
            ScmClientReservationManager.getInstance((Scmd_int) ScmCompManager.locate(8))
                .retrieveFileAndStore(source.cReservation, target, fd.cFileType, fd.cCharSet, fd.cConvertEOLs, writable);
        }
    }

    /** The file selected in the tree, else in the table, or null. */
    private FileDescriptor_d selectedFile() {
        FileDescriptor_d fd = tree.getSelectedFile();
        // A selection in the tree takes precedence over a selection in the table.
        return (fd != null) ? fd : table.getSelectedItemFileDescriptor();
    }

    /** The desktop copy of the selected file, or null (after telling the user) when there is none. */
    private File desktopCopy(FileDescriptor_d fd) {
        // No selection and no file on disk are both reported to the user, and both give null,
        // which tells callers to stop.
        File file = (fd == null) ? null : new File(localPath(fd));
        if (file == null || !file.isFile()) {
            ScmDialog.showError(this, (fd == null) ? "No file selected." : "There is no desktop copy " + file + ".");
            return null;
        }
        return file;
    }

    /** The text of a file the server sent. */
    private static String textOf(CurrentFile_d source) throws Exception {
        // A fresh temporary directory keeps the server's file name without clashing with other
        // files. The file is deleted after reading, which leaves the directory empty so that it
        // can be deleted too.
        File copy = new File(Files.createTempDirectory("scm").toFile(), source.cFileDesc.cFile);
        writeSource(source, copy.getPath(), true);
        // The bytes are decoded with the platform's default charset.
        String text = new String(Files.readAllBytes(copy.toPath()));
        copy.delete();
        copy.getParentFile().delete();
        return text;
    }

    /** Compares the desktop copy of the selected file with a version the user chooses. */
    private void compareWithVersion() {
        FileDescriptor_d fd = selectedFile();
        File desktop = desktopCopy(fd);
        // If there is no desktop copy, or the chooser returns an empty version, nothing is
        // compared.
        if (desktop == null || VersionChooser.open(this, fd).getSelectedVersion().isEmpty()) {
            return;
        }
        String version = VersionChooser.getSelectedVersion();
        try {
            String other = textOf(tree.getCurrentProject().getVersionSource(fd, version));
            new DifferenceFrame(desktop.getPath(), new String(Files.readAllBytes(desktop.toPath())),
                fd.cFile + " version " + version, other).setVisible(true);
        } catch (Exception e) {
            ScmDialog.showError(this, "Failed to compare " + desktop + " with version " + version + ".", e);
        }
    }

    /** Merges the repository's current version of the selected file into its desktop copy. */
    private void mergeWithCurrentVersion() {
        FileDescriptor_d fd = selectedFile();
        File desktop = desktopCopy(fd);
        if (desktop == null) {
            return;
        }
        try {
            // The cast to String selects the getSource overload that takes a single version
            // argument; null stands for the current version here.
            CurrentFile_d current = tree.getCurrentProject().getSource(fd, (String) null);
            new MergeFrame(desktop, fd.cFile + " version " + current.cVersion, textOf(current)).setVisible(true);
        } catch (Exception e) {
            ScmDialog.showError(this, "Failed to merge " + desktop + ".", e);
        }
    }

    /** Opens the file selected in the tree (or the table) with an editor the user picks. */
    private void openWithEditor() {
        FileDescriptor_d fd = selectedFile();
        EditorChooser chooser = new EditorChooser();
        Object pressed = chooser.chooseEditor(true);
        // The editor opens only when a file is selected, an editor is picked and the Open button
        // was pressed.
        if (fd != null && chooser.getSelectedEditor() != null && chooser.isOpenButton(pressed)) {
            openInEditor(fd, chooser.getSelectedEditor());
        }
    }

    /**
     * Opens the selected file with the editor and the way the user picks: Read-Only, or checked out
     * into the root directory with lock 1 (Uncommon), 2 (Common) or 3 (Concurrent, under the CR
     * selected in the active CR list) and then opened.
     */
    private void checkOutWithEditor() {
        FileDescriptor_d fd = selectedFile();
        EditorChooser chooser = new EditorChooser();
        Object pressed = chooser.chooseCheckOutEditor();
        String editor = chooser.getSelectedEditor();
        // If the pressed object is not an IconButton, for example because the dialog was closed,
        // nothing happens, just as with Cancel.
        if (fd == null || editor == null || !(pressed instanceof IconButton) || chooser.isCancelButton(pressed)) {
            return;
        }
        String cr = null;
        // A concurrent check-out needs the CR selected in the active CR list; without one, the
        // user is told and nothing is checked out.
        if (chooser.isConcurrentButton(pressed)) {
            cr = crList.getSelectedItem();
            if (cr == null) {
                ScmDialog.showError(this, "Please select a change request in the active CR list.");
                return;
            }
        }
        Vector files = new Vector();
        files.add(fd);
        // Open skips the check-out. Any other button checks out just this file for edit, with
        // keepExisting false, and opens the editor only if that one file was written.
        if (chooser.isOpenButton(pressed)
            || checkOutToDisk(true, files, chooser.isUncommonButton(pressed), false, null, cr) == 1) {
            openInEditor(fd, editor);
        }
    }

    /**
     * Opens the file with the editor: the current version goes read-only into the root directory
     * unless a writable copy is there, then the editor's command runs on it (%FILE% standing for
     * the file).
     */
    private void openInEditor(FileDescriptor_d fd, String editor) {
        String target = localPath(fd);
        try {
            // A writable copy is left as it is. Otherwise the current version is written
            // read-only, replacing any older read-only copy.
            if (!new File(target).canWrite()) {
                writeSource(tree.getCurrentProject().getSource(fd, (String) null), target, false);
            }
            // The built-in default editor shows the file in a read-only text area in a frame of
            // its own, and no external command is run.
            if (editor.equals(EditorChooser.defaultEditorName)) {
                JTextArea text = new JTextArea(new String(Files.readAllBytes(new File(target).toPath())));
                text.setEditable(false);
                ScmBaseFrame frame = new ScmBaseFrame(target, false, 600, 450);
                frame.getContentPane().add(new JScrollPane(text));
                frame.setVisible(true);
                return;
            }
            // The first command whose name matches is run; if no name matches, the method returns
            // without running anything and without telling the user.
            Vector commands = ((Pref_d) ScmCompManager.locate(11)).cEditorCmdLines;
            for (int i = 0; i < commands.size(); i++) {
                EditCommand_d command = (EditCommand_d) commands.get(i);
                if (command.getName().equals(editor)) {
                    // The command is split on whitespace before %FILE% is replaced, so a target
                    // path containing spaces stays one argument. For example, "vi %FILE%" becomes
                    // ["vi", "/work/src/A.java"].
                    String[] words = command.getExecStr().trim().split("\\s+");
                    for (int w = 0; w < words.length; w++) {
                        words[w] = words[w].replace("%FILE%", target);
                    }
                    Runtime.getRuntime().exec(words);
                    return;
                }
            }
        } catch (Exception e) {
            ScmDialog.showError(this, "Failed to open " + target + ".", e);
        }
    }
}
