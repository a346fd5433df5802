package scm.utilities;

import java.util.LinkedList;

import scm.persistent.Directory_p;
import scm.transport.DirectoryTree_d;

/**
 * First-in first-out queue of tree nodes waiting to be filled, each paired with its persistent
 * directory (which may be null), and a count of the nodes queued. remove() hands out the next node;
 * removeDir() then gives the directory that was queued with it.
 */
public class ScmTreeQueue
{
	private LinkedList<DirectoryTree_d> trees = new LinkedList<DirectoryTree_d>();
	private LinkedList<Directory_p> dirs = new LinkedList<Directory_p>();
	private Directory_p lastDir = null;
	private int count = 0;

	public void insert(DirectoryTree_d tree, Directory_p dir)
	{
		trees.addLast(tree);
		dirs.addLast(dir);
	}

	public Object remove()
	{
		lastDir = dirs.removeFirst();
		return trees.removeFirst();
	}

	public Directory_p removeDir()
	{
		return lastDir;
	}

	public boolean isEmpty()
	{
		return trees.isEmpty();
	}

	public void incrementCount()
	{
		count++;
	}

	public int getCount()
	{
		return count;
	}
}
