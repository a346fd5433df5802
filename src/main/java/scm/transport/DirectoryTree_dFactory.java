package scm.transport;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.persistent.Directory_p;
import scm.persistent.File_p;
import scm.persistent.Generic_p;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmTreeQueue;

/**
 * The class DirectoryTree_dFactory is Utility Class that provides 
 * static methods to manipulate the info on a tree of
 * type DirectoryTree_d.
 **/

public class DirectoryTree_dFactory
{

	/**
	 * Builds an unfilled transport DirectoryTree_d node
	 * for a persistent Directory_p.
	 **/
	public static DirectoryTree_d createDirectoryTree_d 
		(Directory_p i)
	{
		// Returns an unfilled node with empty file and subdirectory lists. fillDirectory later
		// sets isFilled and the contents.
		DirectoryTree_d thisDir = new DirectoryTree_d();

		thisDir.cSubDirs = new Vector(); // Of type DirectoryTree_d
		thisDir.cFiles = new Vector(); // Of type TreeFileHdr_d

		thisDir.cThisDir = new Directory_d (
			i.getName(),i.getFullPath());

		thisDir.isFilled = false;
		thisDir.cThisDir.setAccessLists(i.getReadOnlyList(), i.getHideList());
		return thisDir;
	}

	/**
	 * Recursively walks a persistent Directory_p tree
	 * to build a transport DirectoryTree_d structure.
	 * @param withSubs indicates whether the subdirs should be built.
	 **/
	public static DirectoryTree_d createDirectoryTree_d 
		(Directory_p i, boolean withSubs, boolean full, boolean inclHidden)
	{
		// When full is set, only the single unfilled node is returned, and withSubs and inclHidden
		// are ignored.
		if (full)
		{
			return createDirectoryTree_d(i);
		}

		// On this path cFiles is never assigned and stays null, and isFilled keeps its default of
		// false.
		Vector allFiles = new Vector();
		
		DirectoryTree_d thisDir = new DirectoryTree_d();
		thisDir.cSubDirs = new Vector(); // Of type DirectoryTree_d

		thisDir.cThisDir = new Directory_d (
			i.getName(),i.getFullPath());
		thisDir.cThisDir.setAccessLists (i.getReadOnlyList(), i.getHideList());

		if (withSubs) {
			// The same flags are passed down, so the whole subtree follows the same
			// hidden-directory choice.
			Vector subDirs = i.getSubDirs(inclHidden);
			for (int sewC=0; sewC<subDirs.size(); sewC++)
			{
				thisDir.cSubDirs.add(
					DirectoryTree_dFactory.createDirectoryTree_d(
					  (Directory_p)subDirs.get(sewC), withSubs, full, inclHidden)
				);
			}
		}

		allFiles = null;
		return thisDir;
	}

	/**
	 * Fills the DirectoryTree_d root with all of it's
	 * file and directory information	
	 **/
	public static void fillDirectory
		(DirectoryTree_d root, ScmTreeQueue q, Generic_p repos ) 
		throws Exception
	{
		fillDirectory(root, q, repos, null);
	}


	/**
	 * Fills the DirectoryTree_d root with all of it's
	 * file and directory information	
	 * paths optionally designates what part of the repository to process
	 **/
	public static void fillDirectory
		(DirectoryTree_d root, ScmTreeQueue q, Generic_p repos, 
		 Vector paths ) 
		throws Exception
	{
		fillDirectory(root, q, null, repos, paths);
	}

	/**
	 * Fills the DirectoryTree_d root with all of it's
	 * file and directory information	
	 * paths optionally designates what part of the repository to process
	 **/
	public static void fillDirectory
		(DirectoryTree_d root, ScmTreeQueue q, Directory_p dp, Generic_p repos, Vector paths ) 
		throws Exception
	{
		Vector remove = new Vector();
		String fullPath = root.cThisDir.cFullPath;
		
		// When no Directory_p is supplied, it is looked up from the root's full path in repos.
		if (dp == null)
			dp = (Directory_p) repos.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements(fullPath),false);

		if (dp == null)
		{
			throw new Exception ("Error retrieving directory information: "+fullPath);
		}

		Vector sewVector = dp.getSubDirs(false);
		// cFiles is replaced, but cSubDirs is only appended to, so filling the same node twice
		// adds its subdirectories again.
		root.cFiles = dp.getFileHeaders();

		for (int sewC=0; sewC<sewVector.size(); sewC++)
		{
			// A null paths vector takes every subdirectory. An empty one takes none.
			if (paths != null)
			{
				if (paths.size() < 1)
				{
					break;
				}
				
				// Convert slashes on \\ to single \
				String pathToCompare = ((Directory_p)sewVector.get(sewC)).getFullPath();
				// Both sides go through convertFileSeparator so the prefix tests compare like
				// separators.
				pathToCompare = SCMFileMgmt.convertFileSeparator(pathToCompare);
				
				// Convert Strings to account for slashes on \\ and \
				for (Iterator it = paths.iterator(); it.hasNext(); )
				{
					String newPath = (String)it.next();
					newPath = SCMFileMgmt.convertFileSeparator(newPath);
							
					// An entry ending in "/..." (with / as the separator) takes every subdirectory
					// under that prefix. For example, "a/..." takes "a/b" and "a/b/c".
					if (newPath.endsWith(File.separator+"...") && pathToCompare.startsWith(newPath.substring(0,newPath.indexOf("..."))))
					{
						DirectoryTree_d d = 
							DirectoryTree_dFactory.createDirectoryTree_d(
								(Directory_p)sewVector.get(sewC));
						root.cSubDirs.add(d);
						// Each child is queued together with its persistent directory, and the
						// count is raised, so the caller can fill it later.
						q.insert(d,(Directory_p)sewVector.get(sewC));
						q.incrementCount();
						// Stops at the first matching path so a subdirectory is added only once.
						break;
					}
					else if (newPath.startsWith( pathToCompare+File.separator) || newPath.equals(pathToCompare))
					{
						DirectoryTree_d d = 
							DirectoryTree_dFactory.createDirectoryTree_d(
								(Directory_p)sewVector.get(sewC));
						root.cSubDirs.add(d);
						q.insert(d,(Directory_p)sewVector.get(sewC));
						q.incrementCount();
						break;
					}
				}
			}
			else
			{
				DirectoryTree_d d = 
					DirectoryTree_dFactory.createDirectoryTree_d(
						(Directory_p)sewVector.get(sewC));
				root.cSubDirs.add(d);
				q.insert(d,(Directory_p)sewVector.get(sewC));
				q.incrementCount();
			}
		}

		// The node is marked filled even if the path filter excluded every subdirectory.
		root.isFilled = true; 
		sewVector = null;
	}

	/**
	 * Fills the DirectoryTree_d root with all of it's
	 * file and directory information	
	 * This method populates a single node.
	 **/
	public static DirectoryTree_d fillDirectoryNode
		(Generic_p repos, String fullPath ) 
		throws DoesNotExistException
	{
		// Builds one level only: file headers for this directory and unfilled nodes for its
		// subdirectories, with hidden directories left out. An unknown path throws
		// DoesNotExistException.
		Vector sewVector = new Vector(); 
		Vector files = new Vector();
		
		Directory_p dp = (Directory_p) repos.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements(fullPath),false);

		if (dp == null)
		{
			throw new DoesNotExistException ("Error retrieving directory information: "+fullPath);
		}
		
		DirectoryTree_d dir = new DirectoryTree_d();

		dir.cSubDirs = new Vector(); // Of type DirectoryTree_d
		dir.cFiles = new Vector(); // Of type TreeFileHdr_d

		dir.cThisDir = new Directory_d (dp.getName(), dp.getFullPath());

		dir.isFilled = false;
		dir.cThisDir.setAccessLists (dp.getReadOnlyList(), dp.getHideList());

		sewVector = dp.getSubDirs(false); // don't include hidden dirs
		files = dp.getFiles(); // of type File_p

		TreeFileHdr_d tmpHdr = null;
		for (int fileC=0; fileC<files.size(); fileC++)
		{
			tmpHdr = TreeFileHdr_dFactory.createTreeFileHdr_d ((File_p) files.get(fileC));
			dir.cFiles.add (tmpHdr);
		}

		// We now have a reconstructed directory, fill it.
		for (int sewC=0; sewC<sewVector.size(); sewC++)
		{
			DirectoryTree_d d = 
				DirectoryTree_dFactory.createDirectoryTree_d(
					(Directory_p)sewVector.get(sewC));
			dir.cSubDirs.add(d);
		}

		dir.isFilled = true; 

		dp = null;
		sewVector = null;
		return dir;
	}

}
