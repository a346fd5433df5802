package scm.presentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import scm.interfaces.Project_int;
import scm.presentation.common.DirectoryChooserPanel;
import scm.presentation.common.FileTreePanel;
import scm.presentation.common.MessageTree;
import scm.presentation.common.TriStateTreeNode;
import scm.transport.DirectoryTree_d;
import scm.transport.FileDescriptor_d;
import scm.transport.GenericTree_d;
import scm.transport.TreeFileHdr_d;
import scm.utilities.ScmCompManager;

/**
 * The project tree: a generic of a project with its directories and files, as the server gives
 * them. The main window's tree (mode MAIN, registered as 2) shows project > generic > directories
 * and files, fills a directory from the server when it is opened or selected, and shows the
 * selected directory's files in the main table. DirectoryChooserPanel (mode SELECT_DIR) and
 * FileTreePanel (mode CHECK_TREE) build trees of all the directories of a generic of the main
 * tree's project, for choosing directories.
 */
public class ScmTreeComponent extends JPanel {

    public static final int MAIN = 2;
    public static final int SELECT_DIR = 5;
    public static final int CHECK_TREE = 6;

    private final int mode;
    private final DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
    private final MessageTree tree = new MessageTree(model);
    private Project_int project = null;
    private String projectName = null;
    private String generic = null;
    private DefaultMutableTreeNode genericNode = null;

    /** A directory of the tree; its name is what the tree shows and its toString gives. */
    public static class DirectoryNode {
        private final String name;
        private DirectoryTree_d data;

        DirectoryNode(DirectoryTree_d data) {
            this.name = data.cThisDir.cName;
            this.data = data;
        }

        public String toString() {
            return name;
        }
    }

    /** A file of the main tree. */
    private static class FileNode {
        private final TreeFileHdr_d header;

        FileNode(TreeFileHdr_d header) {
            this.header = header;
        }

        public String toString() {
            return header.cName;
        }
    }

    /** The main window's tree, empty until load is called. */
    public ScmTreeComponent() {
        this(MAIN);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                fill((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                showSelectedFiles();
            }
        });
    }

    /**
     * A tree of all the directories of the generic rootName, in the project of the main tree,
     * under a root named rootPath; mode SELECT_DIR or CHECK_TREE.
     */
    public ScmTreeComponent(int mode, String rootName, String rootPath) {
        this(mode);
        boolean checks = (mode == CHECK_TREE);
        DefaultMutableTreeNode root = checks ? new TriStateTreeNode(rootPath) : new DefaultMutableTreeNode(rootPath);
        genericNode = checks ? new TriStateTreeNode(rootName) : new DefaultMutableTreeNode(rootName);
        root.add(genericNode);
        model.setRoot(root);
        ScmTreeComponent main = (ScmTreeComponent) ScmCompManager.locate(2);
        if (main == null || main.project == null) {
            return;
        }
        project = main.project;
        projectName = main.projectName;
        generic = rootName;
        try {
            addDirectories(genericNode, topDirectories(), true);
        } catch (Exception e) {
            tree.showMessage("Failed to load the directories: " + e.getMessage(), 10, 20);
        }
        model.nodeStructureChanged(root);
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    private ScmTreeComponent(int mode) {
        super(new BorderLayout());
        this.mode = mode;
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /** Shows the directories of a generic of a project; the files come as directories are opened. */
    public void load(Project_int project, String projectName, String generic) {
        this.project = project;
        this.projectName = projectName;
        this.generic = generic;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(projectName);
        genericNode = new DefaultMutableTreeNode(generic);
        root.add(genericNode);
        model.setRoot(root);
        try {
            addDirectories(genericNode, topDirectories(), false);
        } catch (Exception e) {
            tree.showMessage("Failed to load the tree: " + e.getMessage(), 10, 20);
        }
        model.nodeStructureChanged(root);
        tree.expandPath(new TreePath(genericNode.getPath()));
    }

    private Vector topDirectories() throws Exception {
        GenericTree_d genericTree = (GenericTree_d) project.getSourceTree(generic).cGenerics.firstElement();
        return genericTree.cDirectories;
    }

    /** Adds a node for each directory; all: fills each from the server first (subtrees included). */
    private void addDirectories(DefaultMutableTreeNode parent, Vector directories, boolean all)
        throws Exception {
        for (int i = 0; i < directories.size(); i++) {
            DirectoryTree_d data = (DirectoryTree_d) directories.get(i);
            if (all && !data.isFilled) {
                data = project.fillDirectoryNode(generic, data.cThisDir.cFullPath);
            }
            DirectoryNode directory = new DirectoryNode(data);
            DefaultMutableTreeNode node = (mode == CHECK_TREE) ? new TriStateTreeNode(directory)
                : new DefaultMutableTreeNode(directory);
            parent.add(node);
            if (data.isFilled) {
                addContents(node, data, all);
            }
        }
    }

    private void addContents(DefaultMutableTreeNode node, DirectoryTree_d data, boolean all) throws Exception {
        addDirectories(node, data.cSubDirs, all);
        if (mode == MAIN) {
            for (int i = 0; i < data.cFiles.size(); i++) {
                node.add(new DefaultMutableTreeNode(new FileNode((TreeFileHdr_d) data.cFiles.get(i)), false));
            }
        }
    }

    /** Fills a directory node from the server the first time it is needed. */
    private void fill(DefaultMutableTreeNode node) {
        if (!(node.getUserObject() instanceof DirectoryNode)) {
            return;
        }
        DirectoryNode directory = (DirectoryNode) node.getUserObject();
        if (directory.data.isFilled) {
            return;
        }
        try {
            directory.data = project.fillDirectoryNode(generic, directory.data.cThisDir.cFullPath);
            node.removeAllChildren();
            addContents(node, directory.data, false);
            model.nodeStructureChanged(node);
        } catch (Exception e) {
            tree.showMessage("Failed to load " + directory + ": " + e.getMessage(), 10, 20);
        }
    }

    /** Shows the files of the selected directory (or of the selected file's directory) in the main table. */
    private void showSelectedFiles() {
        ScmMainTable table = (ScmMainTable) ScmCompManager.locate(18);
        TreePath path = tree.getSelectionPath();
        if (table == null) {
            return;
        }
        DefaultMutableTreeNode node = (path == null) ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node != null && node.getUserObject() instanceof FileNode) {
            node = (DefaultMutableTreeNode) node.getParent();
        }
        if (node == null || !(node.getUserObject() instanceof DirectoryNode)) {
            table.showFiles(projectName, generic, new Vector(), new Vector());
            return;
        }
        fill(node);
        DirectoryTree_d data = ((DirectoryNode) node.getUserObject()).data;
        table.showFiles(projectName, generic, pathOf(node), data.isFilled ? data.cFiles : new Vector());
    }

    /** The names of the directories from the generic down to this node. */
    private static Vector pathOf(DefaultMutableTreeNode node) {
        Vector path = new Vector();
        Object[] objects = node.getUserObjectPath();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof DirectoryNode) {
                path.add(objects[i].toString());
            }
        }
        return path;
    }

    /** The selected nodes that are not files. */
    public Vector getCurrentTreeNodes() {
        Vector nodes = new Vector();
        TreePath[] paths = tree.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
            if (!(node.getUserObject() instanceof FileNode)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    public int getSelectionCount() {
        return getCurrentTreeNodes().size();
    }

    /** The directory paths (Vector of names below the generic) of the selected directories. */
    public Vector getCurrentDirectories() {
        Vector directories = new Vector();
        Vector nodes = getCurrentTreeNodes();
        for (int i = 0; i < nodes.size(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
            if (node.getUserObject() instanceof DirectoryNode) {
                directories.add(pathOf(node));
            }
        }
        return directories;
    }

    /** The path of the first selected directory, or null when no directory is selected. */
    public Vector getCurrentDirectory() {
        Vector directories = getCurrentDirectories();
        return directories.isEmpty() ? null : (Vector) directories.firstElement();
    }

    public boolean setRootSelected() {
        if (genericNode == null) {
            return false;
        }
        tree.setSelectionPath(new TreePath(genericNode.getPath()));
        return true;
    }

    public boolean isRootSelected() {
        return tree.isPathSelected(new TreePath(model.getRoot()));
    }

    public boolean isGenericSelected() {
        return genericNode != null && tree.isPathSelected(new TreePath(genericNode.getPath()));
    }

    public Project_int getCurrentProject() {
        return project;
    }

    public String getGenericNameFromPath() {
        return generic;
    }

    public String getGenericForTree() {
        return generic;
    }

    /** The file selected in the tree, or null. */
    public FileDescriptor_d getSelectedFile() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (!(node.getUserObject() instanceof FileNode)) {
            return null;
        }
        TreeFileHdr_d header = ((FileNode) node.getUserObject()).header;
        return new FileDescriptor_d(header.cName, pathOf(node), generic, projectName,
            header.cBinary ? FileDescriptor_d.FILE_TYPE_BINARY : FileDescriptor_d.FILE_TYPE_TEXT);
    }

    /** Reloads the tree from the server, keeping the opened and selected nodes. */
    public void examineExpandedNodes() {
        if (project == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Vector expanded = new Vector();
                Enumeration e = tree.getExpandedDescendants(new TreePath(model.getRoot()));
                while (e != null && e.hasMoreElements()) {
                    expanded.add(e.nextElement().toString());
                }
                Vector selected = new Vector();
                TreePath[] paths = tree.getSelectionPaths();
                for (int i = 0; paths != null && i < paths.length; i++) {
                    selected.add(paths[i].toString());
                }
                load(project, projectName, generic);
                restore((DefaultMutableTreeNode) model.getRoot(), expanded, selected);
            }
        });
    }

    private void restore(DefaultMutableTreeNode node, Vector expanded, Vector selected) {
        TreePath path = new TreePath(node.getPath());
        if (expanded.contains(path.toString())) {
            tree.expandPath(path);
        }
        if (selected.contains(path.toString())) {
            tree.addSelectionPath(path);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            restore((DefaultMutableTreeNode) node.getChildAt(i), expanded, selected);
        }
    }

    public void repaintTree() {
        tree.repaint();
    }

    public void setDynamicFont(Font font) {
        if (font != null) {
            tree.setFont(font);
        }
    }

    public void unsetSelected() {
        tree.clearSelection();
    }

    /** Whether the directory path (separated by / or \) is one of the tree's directories. */
    public boolean isValidPath(String path) {
        String wanted = path.replace('\\', '/');
        Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof DirectoryNode
                && String.join("/", pathOf(node)).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check-box mode: a click turns a directory from unchecked to checked (with its subtree) to
     * partial (the directory alone) and back, and its parents become partial or checked; the panel
     * reads the states from the root.
     */
    public void useInCheckTree(FileTreePanel panel) {
        panel.setRoot((TriStateTreeNode) model.getRoot());
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean focus) {
                TriStateTreeNode node = (TriStateTreeNode) value;
                String mark = !node.getSelected() ? "[ ] "
                    : (node.getState() == TriStateTreeNode.CHECKED) ? "[x] " : "[.] ";
                return super.getTreeCellRendererComponent(t, mark + value, sel, expanded, leaf, row, focus);
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null || path.getPathCount() < 2) {
                    return;
                }
                TriStateTreeNode node = (TriStateTreeNode) path.getLastPathComponent();
                int state = !node.getSelected() ? TriStateTreeNode.CHECKED
                    : (node.getState() == TriStateTreeNode.CHECKED) ? TriStateTreeNode.PARTIAL
                    : TriStateTreeNode.UNCHECKED;
                node.setState(state);
                node.setSelected(state != TriStateTreeNode.UNCHECKED);
                node.updateParentState(node);
                tree.repaint();
            }
        });
    }

    /** Directory-choosing mode: the selected directories go to the panel ("." for the generic). */
    public void useInSelectDir(DirectoryChooserPanel panel, boolean multiSelect) {
        tree.getSelectionModel().setSelectionMode(multiSelect
            ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                Vector paths = new Vector();
                Vector nodes = getCurrentTreeNodes();
                for (int i = 0; i < nodes.size(); i++) {
                    Vector path = pathOf((DefaultMutableTreeNode) nodes.get(i));
                    paths.add(path.isEmpty() ? "." : String.join(File.separator, path));
                }
                panel.setPathList(paths);
            }
        });
    }
}
