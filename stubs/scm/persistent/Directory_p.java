package scm.persistent;

import java.util.Vector;

import scm.transport.TreeFileHdr_dFactory;

/**
 * Stand-in for the source-control server's persistent directory (the server is not part of the
 * project): one directory of a generic in the stand-in server's in-memory model (scm.server). A
 * generic's root has no parent and an empty name; below it full paths are "/"-joined, e.g. "src/main".
 * A soft-deleted directory counts as hidden.
 */
public class Directory_p
{
	private String name;
	private Directory_p parent;
	private Vector<Directory_p> subDirs = new Vector<Directory_p>();
	private Vector<CurrentFile_p> files = new Vector<CurrentFile_p>();
	private Vector<String> readOnlyList = new Vector<String>();
	private Vector<String> hideList = new Vector<String>();
	private boolean deleted = false;

	public Directory_p(String name, Directory_p parent)
	{
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.subDirs.add(this);
	}

	public String getName() { return name; }

	public Directory_p getParent() { return parent; }

	public String getFullPath()
	{
		if (parent == null || parent.parent == null)
			return name;
		return parent.getFullPath() + "/" + name;
	}

	public Vector getReadOnlyList() { return readOnlyList; }

	public Vector getHideList() { return hideList; }

	public boolean isDeleted() { return deleted; }

	public void setDeleted(boolean deleted) { this.deleted = deleted; }

	public Vector getSubDirs(boolean inclHidden)
	{
		Vector<Directory_p> result = new Vector<Directory_p>();
		for (Directory_p d : subDirs)
			if (inclHidden || !d.deleted)
				result.add(d);
		return result;
	}

	/** The sub-directory of that name, soft-deleted or not; null if there is none. */
	public Directory_p getSubDir(String subName)
	{
		for (Directory_p d : subDirs)
			if (d.name.equals(subName))
				return d;
		return null;
	}

	/** The files of this directory that are not soft-deleted (File_p elements). */
	public Vector getFiles()
	{
		Vector<CurrentFile_p> result = new Vector<CurrentFile_p>();
		for (CurrentFile_p f : files)
			if (!f.isDeleted())
				result.add(f);
		return result;
	}

	/** TreeFileHdr_d headers of getFiles(). */
	public Vector getFileHeaders()
	{
		Vector result = new Vector();
		for (Object f : getFiles())
			result.add(TreeFileHdr_dFactory.createTreeFileHdr_d((File_p) f));
		return result;
	}

	/** The file of that name, soft-deleted or not; null if there is none. */
	public CurrentFile_p findFile(String fileName)
	{
		for (CurrentFile_p f : files)
			if (f.getName().equals(fileName))
				return f;
		return null;
	}

	public void addFile(CurrentFile_p file) { files.add(file); }

	public void removeFile(CurrentFile_p file) { files.remove(file); }

	public void replaceFile(CurrentFile_p oldFile, CurrentFile_p newFile) { files.set(files.indexOf(oldFile), newFile); }

	/** The files of this directory, soft-deleted or not. */
	public Vector<CurrentFile_p> getAllFiles() { return new Vector<CurrentFile_p>(files); }

	/** Every file below this directory, soft-deleted or not. */
	public Vector<CurrentFile_p> getAllFilesBelow()
	{
		Vector<CurrentFile_p> result = new Vector<CurrentFile_p>(files);
		for (Directory_p d : subDirs)
			result.addAll(d.getAllFilesBelow());
		return result;
	}
}
