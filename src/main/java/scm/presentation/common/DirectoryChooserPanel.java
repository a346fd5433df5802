/*
 * Builds a directory-selection panel: a tree of directories above a one-line text field that holds
 * a comma separated list of paths. The constructor lays out the empty tree panel, the label and
 * the field, then creates the tree component in directory-select mode and places it inside the
 * tree panel. setPathList fills the field from a list. getPathText and getPathVector read the
 * field back, the latter through parsePathList, which trims each entry and converts its separators
 * to the running platform's. The most recently constructed panel is kept in a static field, which
 * isValidDirectoryPath uses to reach its tree.
 */
package scm.presentation.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import scm.presentation.ScmTreeComponent;

/**
* Panel with a directory tree and a text field for entering
* comma separated directory paths.
*/

public class DirectoryChooserPanel extends JPanel
{
    /**
     * Holds the last panel constructed; getInstance and isValidDirectoryPath read it, so both see
     * only that panel.
     */
    public static DirectoryChooserPanel instance = null;

    private ScmTreeComponent treeComponent = null;

    private JPanel treePanel = null;
    private JLabel directoryLabel = new JLabel("Directory: ");
    private JTextField pathField = null;


    //==================================================================
    ///////////////////////// Construction  ///////////////////////////
    //==================================================================

    public DirectoryChooserPanel(String rootname, String root, boolean multiSelect)
    {
        super(new GridBagLayout());

        // Assigned first because the later setup calls go through instance rather than this.
        instance = this;
        Dimension d = new Dimension(250, 350);
        instance.setPreferredSize(d);

        // Must run before attachTreeToPanel, which adds the tree to the treePanel created here.
        addComponents();

        // The tree component has to exist before setupTree configures it and attachTreeToPanel
        // adds it to the panel.
        instance.treeComponent = new ScmTreeComponent(ScmTreeComponent.SELECT_DIR, rootname, root);
        instance.setupTree(rootname, root, multiSelect);
        instance.attachTreeToPanel();
    }

    public static DirectoryChooserPanel getInstance()
    {
        return(instance);
    }

    private void setupTree(String rootname, String root, boolean multiSelect)
    {
        treeComponent.useInSelectDir(this, multiSelect);
        treeComponent.setDynamicFont(FontManager.getCurrentFontFor(FontManager.getCurrentFont()));
        // The tree starts with nothing selected.
        treeComponent.unsetSelected();
    }

    /**
    * Create the tree JPanel, and the label and textfield for user input.
    */
    private void addComponents()
    {
        GridBagConstraints constraints = new GridBagConstraints();

        treePanel = new JPanel();

        constraints.insets = new Insets(5, 10, 5, 10);
        // Row 1 holds the tree across the full width; it takes all extra space and fills it both
        // ways.
        constraints.weightx = 50;
        constraints.weighty = 50;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.BOTH;
        instance.add(treePanel, constraints);


        // Row 2 holds the label at column 0 with no weight, so the label keeps its natural width.
        constraints.gridy++;    	/* the line below the tree panel */
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        instance.add(directoryLabel, constraints);
        pathField = new JTextField();
        constraints.gridx++;  // only 1 to grow
        constraints.gridwidth = 1;
        // Only the text field gets horizontal weight, so widening the panel widens the field and
        // not the label.
        constraints.weightx = 1.0f;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        instance.add(pathField, constraints);
    }

    /**
    * Attach the tree component to its respective JPanel.
    */
    private void attachTreeToPanel()
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // The tree fills the whole inner panel, which has no other children.
        treePanel.setLayout(gridbag);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(treeComponent, c);

        treePanel.add(treeComponent);
    }

    //==================================================================
    ///////////////////////// Instance Methods  ///////////////////////
    //==================================================================

    public void setPathList(Vector pathVector)
    {
        // Joins the entries with ", " after trimming each one, e.g. ["a ", " b"] gives "a, b"; a
        // null or empty vector clears the field.
        String pathString = "";

        if (pathVector != null && pathVector.size() > 0)
        {
            pathString = pathVector.get(0).toString().trim();

            for(int p=1 ; p<pathVector.size() ; ++p)
            {
                pathString += ", " + pathVector.get(p).toString().trim();
            }
        }

        pathField.setText(pathString);
    }


    //==================================================================
    ///////////////////////// Model Services  /////////////////////////
    //==================================================================

    public String getPathText()
    {
    	// Drops one trailing comma and the spaces before it, e.g. "src, lib ," gives "src, lib".
    	String pathString = pathField.getText().trim();

        // take care of any trailing comma
        if (pathString.endsWith(","))
            pathString = pathString.substring(0, pathString.length() - 1).trim();

        return(pathString);
    }

    public Vector getPathVector()
    {
    	String pathString = pathField.getText().trim();

        // take care of any trailing comma
        if (pathString.endsWith(","))
            pathString = pathString.substring(0, pathString.length() - 1);

        // parsePathList does the splitting, the trimming of each entry and the separator handling.
        return(parsePathList(pathString));
    }

    /**
    * Take a string of file paths separated by commas, and create a
    * list of them. The entries will be clean of leading and trailing
    * spaces/slashes/backslashes.
    */
    public static Vector parsePathList(String pathString)
    {
        Vector pathList = null;

        // remove leading and trailing spaces
        pathString = pathString.trim();

        // take care of any trailing comma
        if (pathString.endsWith(","))
            pathString = pathString.substring(0, pathString.length() - 1).trim();

        // With no comma the whole string is one entry, so empty input yields a list holding one
        // empty string.
        int index = pathString.indexOf(',');
        if (index == -1)
        {
            pathList = new Vector();
            pathList.add(pathString);
        }
        else
        {
            pathList = new Vector();

            // Each pass keeps the text before the next comma as an entry and continues with the
            // rest; consecutive commas give empty entries, e.g. "a,,b" gives "a", "", "b".
            do
            {
                pathList.add(pathString.substring(0, index).trim());
                pathString = pathString.substring(index+1).trim();
                index = pathString.indexOf(',');
            } while(index != -1);

            pathList.add(pathString.trim());
        }

        // Now normalize the separators and take out a leading and trailing separator, windows or unix.
        for(int path=0 ; path<pathList.size() ; ++path)
        {
            pathString = pathList.get(path).toString();
            String separator = File.separator;

            // Backslashes become slashes when the platform separator is "/", and slashes become
            // backslashes otherwise, so every entry uses File.separator.
            if(separator.equals("/"))
            {
                pathString = pathString.replace('\\','/');
            }
            else
            {
                pathString = pathString.replace('/','\\');
            }

            // Only one leading and one trailing separator are removed: on Unix "/src/" becomes
            // "src", while "//src" becomes "/src".
            if (pathString.startsWith(separator))
                pathString = pathString.substring(1);

            if (pathString.endsWith(separator))
                pathString = pathString.substring(0, pathString.lastIndexOf(separator));

            pathList.setElementAt(pathString, path);
        }

        return(pathList);
    }

	public static boolean isValidDirectoryPath(String path)
	{
	    // A null or empty path gives false, and "." is accepted without consulting the tree.
	    if (path == null || path.equals("")) return(false);
	    path = path.trim();

	    if (path.equals(".")) return(true);

	    // Other paths are checked by the tree of the last constructed panel, so a panel must exist
	    // before this is called.
	    return(DirectoryChooserPanel.instance.treeComponent.isValidPath(path));
	}
}
