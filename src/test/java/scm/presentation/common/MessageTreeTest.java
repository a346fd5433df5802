package scm.presentation.common;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class MessageTreeTest
{
	/** The message clears after its 4 s on the tree that shows it, which repaints, whatever tree is registered as the main one. */
	@Test
	public void theMessageClearsOnTheTreeThatShowsIt() throws Exception
	{
		AtomicInteger repaints = new AtomicInteger();
		MessageTree tree = new MessageTree(new DefaultTreeModel(new DefaultMutableTreeNode("root")))
		{
			public void repaint(long time, int x, int y, int width, int height)
			{
				repaints.incrementAndGet();
			}
		};
		tree.showMessage("Saved", 10, 20);
		repaints.set(0);
		for (int tries = 0; tries < 80 && repaints.get() == 0; tries++)
			Thread.sleep(100);
		assertTrue(repaints.get() > 0);
	}
}
