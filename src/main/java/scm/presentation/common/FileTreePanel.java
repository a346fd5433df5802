package scm.presentation.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

import scm.presentation.ScmTreeComponent;
import scm.utilities.SCMFileMgmt;

/*****************************************************************************
 *  The FileTreePanel is a Panel containing a checkbox tree showing the
 *  files in the view with selections made by the user. 
 ******************************************************************************/

 public class FileTreePanel extends JPanel
 {

	/**
	 * Each constructor sets this, so it refers to the last panel built.
	 */
	public static FileTreePanel current = null;

    private ScmTreeComponent tree = null;

	//panel that holds the tree
	private JPanel treePanel = null;

	private TriStateTreeNode root = null;

	public FileTreePanel(String viewName, String viewPath, Vector subsetPaths)
	{
		super(new GridBagLayout());

		//store the handle (address) of the selection panel so it can be shared
		FileTreePanel.current = this;

		int leftPaneWidth = 250;
		Dimension size = new Dimension(leftPaneWidth, 350);
		FileTreePanel.current.setPreferredSize(size);
		
		//builds the panel that holds the tree
		buildPanel();

		// applySelections reads root, so setRoot must have been called by the time subsetPaths are
		// applied.
		current.tree = new ScmTreeComponent(ScmTreeComponent.CHECK_TREE, viewName, viewPath);
		current.configureTree();

		if (subsetPaths != null)
		{
			current.applySelections(subsetPaths);
		}
		current.layoutTree();

	}//FileTreePanel

	public static FileTreePanel getCurrent()
    {
		return FileTreePanel.current;
	}

	private void configureTree()
    {
	    tree.useInCheckTree(this);
	    tree.setDynamicFont( FontManager.getCurrentFontFor ( FontManager.getCurrentFont() ) );
	    tree.unsetSelected();
	} //configureTree()

	private void buildPanel()
    {
		GridBagConstraints gbc = new GridBagConstraints();
		treePanel = new JPanel();
	
		gbc.insets = new Insets(5,10,5,10);
		gbc.weightx = 50; //spacing between components relative to other row's component
		gbc.weighty = 50;
		gbc.gridx = 0; //column of component
		gbc.gridy = 1; //row of component
		gbc.gridwidth = GridBagConstraints.REMAINDER; //spans the remaining columns
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		current.add(treePanel, gbc);
	}//buildPanel

	private void layoutTree()
    {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		treePanel.setLayout(gbl);
	
		gbc.gridx = 0; //column of component
		gbc.gridy = 0; //row of component
		gbc.weightx = 1.0; //spacing between components relative to other row's component
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER; //spans the remaining columns
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(tree, gbc);
		treePanel.add(tree);
	}//layoutTree
    
	/**
	 * An entry ending in a separator plus "..." selects a subtree (state CHECKED), any other entry
	 * selects one path (state PARTIAL), and "." stands for the whole view. getSelectedPaths returns
	 * the same format.
	 */
	private void applySelections(Vector selectionList)
    {
		//traverse the tree -- set the checkboxes for the paths specified
		Enumeration nodes = root.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			TriStateTreeNode node = (TriStateTreeNode) nodes.nextElement();
			if (node.getLevel() != 1) //not a top-level node
			{
				//produce the directory path name string of the Node object
				TreeNode[] pathArray = node.getPath();
				// The first two path elements are skipped. Example: [root, view, src, util] gives
				// "src" + File.separator + "util".
				String nodePath = "";
				if(pathArray.length > 2)
	    		{
	    			//the first two path elements are not part of the directory path
					nodePath = pathArray[2].toString();
					for(int i = 3; i < pathArray.length; i++)
					{
						nodePath = nodePath + File.separator +
						pathArray[i].toString();					
					}
				}   

				//find the Node that needs selection(s)
				for (final Iterator iter = selectionList.iterator(); iter.hasNext(); )
				{
					// Entries pass through SCMFileMgmt.convertFileSeparator before being compared
					// with paths built from File.separator.
					String checkList = SCMFileMgmt.convertFileSeparator(iter.next().toString());

					if(checkList.endsWith(File.separator + "..."))
					{
						// Example: "src" + separator + "..." gives the stem "src", which matches "src"
						// and the paths below it, such as "src/util", but not "srcgen".
						String stem = checkList.substring(0, checkList.lastIndexOf(File.separator + "..."));
						if ((nodePath + File.separator).startsWith(stem + File.separator))
    					{
							node.setState(TriStateTreeNode.CHECKED);
							node.setSelected(true);
							node.updateParentState(node);
							break; //select the node and move on to the next node
    					}
					}
					else
    				{
						if (nodePath.equals(checkList))
    					{
							node.setState(TriStateTreeNode.PARTIAL);
							node.setSelected(true);
							node.updateParentState(node);
							break; //select the node and move on to the next node
    					}
    				}
				
				}//for
			}
            else
	        {
				//top-level node -- its state depends on whether the list is empty or contains "."
				if(selectionList.isEmpty())
				{
					node.setState(TriStateTreeNode.CHECKED);
					node.setSelected(true);
					break; //stop the traversal
				}
				else if(selectionList.contains("."))
				{
					node.setState(TriStateTreeNode.PARTIAL);
					node.setSelected(true);
				}
			}
		}//while

		//force the layout to repaint so the changes to checkboxes will be visible
		tree.revalidate();
		tree.repaint();

	}// applySelections

	public Vector getSelectedPaths()
	{
		Vector selectedPaths = new Vector();
		Vector pendingPaths = new Vector();

	    Enumeration nodes = root.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			TriStateTreeNode node = (TriStateTreeNode) nodes.nextElement();

			//top-level node selected: either no paths or the whole view
			if (node.getLevel() == 1 && node.getSelected())
			{
				if(node.getState() == TriStateTreeNode.CHECKED)
				{
					return new Vector();
				}
				if(node.getState() == TriStateTreeNode.PARTIAL)
				{
					selectedPaths.add(".");
				}
			}

			if (node.getSelected())
			{
				//create the directory path name string
				TreeNode[] pathArray = node.getPath();
				String nodePath = "";

				if(pathArray.length > 2)
	    		{
					nodePath = pathArray[2].toString();

					// Breadth-first order visits ancestors first, so an ancestor's "..." entry is
					// already present when a descendant is checked. The loop tests every prefix
					// from pathArray[2] down to the node itself.
					if ( node.getState() == TriStateTreeNode.CHECKED)
					{
                		//add an "ellipses" entry unless a parent already has one
						boolean selectedViaEllipses = false;

						if (!selectedPaths.contains(nodePath + File.separator + "..."))
						{
					        for(int i = 3; i < pathArray.length; i++)
		    	    		{
								nodePath = nodePath + File.separator + pathArray[i].toString();

								if(selectedPaths.contains(nodePath + File.separator + "..."))
								{
									selectedViaEllipses = true;
									break;
								}
	    					}
						}
						else
						{
							selectedViaEllipses = true;
						}

	    				if (!selectedViaEllipses)
	    				{
	    					selectedPaths.add(nodePath + File.separator + "...");
    					}
						continue;
					}

			        for(int i = 3; i < pathArray.length; i++)
	    		    {
					    String pathPart = pathArray[i].toString();
					    nodePath = nodePath + File.separator + pathPart;
					}
					// State-2 paths wait until every "..." and "." entry is known.
					pendingPaths.add(nodePath);
				}
			}
		} //while

        //add each remaining path unless an entry already in the list is it or lies below it
		Iterator iter = pendingPaths.iterator();
		while (iter.hasNext())
		{
			boolean hasParent = false;
			String currentEntry = (String) iter.next();
			Iterator testIter = selectedPaths.iterator();
			while (testIter.hasNext())
			{
	    		String testEntry = (String) testIter.next();
				// A pending path is dropped when an entry already chosen is it or lies below it.
				// Example: "src/util" is dropped if "src/util/..." is present, but not for "src/utils/...".
				if ((testEntry + File.separator).startsWith(currentEntry + File.separator))
				{
					hasParent = true;
					break;
				}
			}

			if (!hasParent)
			{
				selectedPaths.add(currentEntry);
			}
		}

        return selectedPaths;
	}
	
	public void setRoot(TriStateTreeNode node)
	{
		root = node;
	}
  }
