package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTree;

import org.junit.Test;

import scm.presentation.SwingTestSupport;

public class FileTreePanelTest
{
	/** With sibling directories doc and docs (generic patch), a choice of one is shown and read back without the other. */
	@Test
	public void siblingDirectoriesKeepTheirOwnChoice() throws Exception
	{
		TestProgram.start();
		assertEquals(Arrays.asList(".", "doc/...", "docs"), TestProgram.onEventThread(() ->
			new FileTreePanel("patch", "Demo", new Vector<String>(Arrays.asList(".", "doc/...", "docs"))).getSelectedPaths()));

		assertEquals(Arrays.asList(".", "docs/...", "doc"), TestProgram.onEventThread(() -> {
			FileTreePanel panel = new FileTreePanel("patch", "Demo", null);
			JTree tree = SwingTestSupport.find(panel, JTree.class, null);
			for (String name : new String[] {"doc", "doc", "docs"})
			{
				for (int row = 0; row < tree.getRowCount(); row++)
				{
					Rectangle r = tree.getRowBounds(row);
					if (tree.getPathForRow(row).getLastPathComponent().toString().equals(name))
						tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
				}
			}
			return panel.getSelectedPaths();
		}));
	}

	/** A list of paths without "." shows those paths, and reads back with "." before them. */
	@Test
	public void pathsWithoutTheWholeViewEntryAreShown() throws Exception
	{
		TestProgram.start();
		assertEquals(Arrays.asList(".", "doc/..."), TestProgram.onEventThread(() ->
			new FileTreePanel("patch", "Demo", new Vector<String>(Arrays.asList("doc/..."))).getSelectedPaths()));
	}
}
