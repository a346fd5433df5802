package scm.persistent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import scm.utilities.SCMFileMgmt;

/**
 * Stand-in for the source-control server's persistent generic (the server is not part of the
 * project): a line of development of a project in the stand-in server's in-memory model, with its
 * directory tree, the generics related to it, its check-out preference (common or uncommon) and its
 * releases. Its creation time reads "yyyy/MM/dd at HH:mm:ss".
 */
public class Generic_p
{
	private static long nextId = 1;

	private Long id;
	private String name;
	private String description;
	private Generic_p predecessor;
	private Release_p baseRelease = null;
	private String createdOn = new SimpleDateFormat("yyyy/MM/dd 'at' HH:mm:ss").format(new Date());
	private Project_p project;
	private Vector<String> readOnlyList = new Vector<String>();
	private Vector<String> hideList = new Vector<String>();
	private Directory_p root = new Directory_p("", null);
	private Vector<String> relatives = new Vector<String>();
	private boolean checkOutCommon = true;
	private Vector<Release_p> releases = new Vector<Release_p>();

	public Generic_p(String name, String description, Generic_p predecessor, Project_p project)
	{
		synchronized (Generic_p.class)
		{
			id = nextId++;
		}
		this.name = name;
		this.description = description;
		this.predecessor = predecessor;
		this.project = project;
	}

	public Object getId() { return id; }

	public String getName() { return name; }

	public String getDescription() { return description; }

	public Generic_p getPredecessor() { return predecessor; }

	public Release_p getBaseRelease() { return baseRelease; }

	public void setBaseRelease(Release_p release) { baseRelease = release; }

	public Vector<Release_p> getReleases() { return releases; }

	public String getCreatedOnDateTime() { return createdOn; }

	public Project_p getProject() { return project; }

	public Vector getReadOnlyList() { return readOnlyList; }

	public Vector getHideList() { return hideList; }

	/** The generics a file of this one may be made common with, this one included. */
	public Vector<String> getRelatives() { return relatives; }

	public boolean isCheckOutCommon() { return checkOutCommon; }

	public void setCheckOutCommon(boolean common) { checkOutCommon = common; }

	public List getTopDirectories(boolean inclHidden) { return root.getSubDirs(inclHidden); }

	/**
	 * The directory at the path elements (the root for none). A missing or soft-deleted directory
	 * gives null, or with create is made (or restored).
	 */
	public Object getOrCreateDirFromPath(Vector elements, boolean create)
	{
		Directory_p dir = root;
		for (Object element : elements)
		{
			Directory_p sub = dir.getSubDir((String) element);
			if (sub == null || sub.isDeleted())
			{
				if (!create)
					return null;
				if (sub == null)
					sub = new Directory_p((String) element, dir);
				sub.setDeleted(false);
			}
			dir = sub;
		}
		return dir;
	}

	/** This generic's directory that holds the file (at the file's path), or null. */
	public Directory_p getDirectoryOf(CurrentFile_p file)
	{
		Directory_p dir = (Directory_p) getOrCreateDirFromPath(
			SCMFileMgmt.getDirectoryElements(file.getDirectory().getFullPath()), false);
		return dir != null && dir.findFile(file.getName()) == file ? dir : null;
	}
}
