/*
 * One node of a directory tree: its directory, the file headers in it and child nodes of the same
 * type. toString renders the subtree with indentation that grows by two spaces per level, and
 * getSize counts the nodes recursively. Both require cFiles and cSubDirs to be non-null.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The class DirectoryTree contains the information
 * necessary to build a tree structure of directories of type Directory_d.
 **/

public class DirectoryTree_d 
	implements Serializable 
{
	public Directory_d cThisDir;
	public Vector cSubDirs; 			// Actually DirectoryTree
	public Vector cFiles; 				// Of type TreeFileHdr_d
	public boolean isFilled;

	public String toString (int indent)
	{
		// The indent is cut from SPACES, so indent + 2 must not exceed its length or substring
		// throws.
		final String SPACES = "                                                                                ";
		StringBuffer bld = new StringBuffer();
		bld.append(SPACES.substring (0,indent) + "Directory={" + cThisDir.cName +"}, filled=" + isFilled+"\n");

		Iterator itrFile = cFiles.iterator();
		while (itrFile.hasNext())
		{
			TreeFileHdr_d f = (TreeFileHdr_d)itrFile.next();
			bld.append(SPACES.substring (0,indent+2) + "File={" + f.cName +"}, ver=" + f.cVersion +"\n");
		}
			
		Iterator itrDir = cSubDirs.iterator();
		while (itrDir.hasNext())
		{
			DirectoryTree_d d = (DirectoryTree_d)itrDir.next();
			bld.append(d.toString(indent+2));
		}

		return bld.toString();
	}

	public int getSize ()
	{
		// Counts this directory, its files, and every descendant directory and file; e.g. two
		// files plus one empty subdirectory gives 1 + 2 + 1 = 4.
		int size = 1 + this.cFiles.size();
		Iterator itrDir = cSubDirs.iterator();
		while (itrDir.hasNext())
		{
			DirectoryTree_d d = (DirectoryTree_d)itrDir.next();
			size += d.getSize();
		}

		return size;
	}

}
