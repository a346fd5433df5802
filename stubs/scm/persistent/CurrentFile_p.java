package scm.persistent;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;

/**
 * Stand-in for the source-control server's persistent current file (the server is not part of the
 * project): a file of the stand-in server's in-memory model with its versions ("1.0", "1.1", ...), its
 * CRC, its edit lock (a WorkingFile_p) and its soft locks. One object stands in every generic that
 * shares the file; splitOff gives a generic its own copy.
 */
public class CurrentFile_p extends File_p
{
	private String charSet;
	private Vector<VersionedFile_p> versions = new Vector<VersionedFile_p>();
	private WorkingFile_p working = null;
	private Vector<Softlock_p> softLocks = new Vector<Softlock_p>();
	private Vector<String> readOnlyList = new Vector<String>();
	private Vector<String> hideList = new Vector<String>();

	public CurrentFile_p(String name, Directory_p directory, int fileType, String charSet, String creator,
						 ChangeRequest_p creatorCR, Vector<Generic_p> generics)
	{
		super(name, directory, fileType, null, creator, SCMDateTime.getDateTime(), creatorCR, generics);
		this.charSet = charSet;
	}

	/** Stores the content as the next version and computes its CRC as the client does. */
	public VersionedFile_p addVersion(byte[] content, String user, ChangeRequest_p cr) throws Exception
	{
		VersionedFile_p last = versions.isEmpty() ? null : versions.lastElement();
		String next = "1.0";
		if (last != null)
		{
			int dot = version.indexOf('.');
			next = version.substring(0, dot) + "." + (Integer.parseInt(version.substring(dot + 1)) + 1);
		}
		long crc;
		File tmp = File.createTempFile("scmcrc", null);
		try
		{
			Files.write(tmp.toPath(), content);
			crc = SCMFileMgmt.calculateCRCValue(tmp, fileType);
		}
		finally
		{
			tmp.delete();
		}
		VersionedFile_p added = new VersionedFile_p(this, next, content, crc, user, SCMDateTime.getDateTime(), cr, last);
		versions.add(added);
		version = next;
		return added;
	}

	public byte[] getContent() { return versions.lastElement().getContent(); }

	public Vector<VersionedFile_p> getVersionList() { return versions; }

	public VersionedFile_p findVersion(String aVersion)
	{
		for (VersionedFile_p v : versions)
			if (v.getVersion().equals(aVersion))
				return v;
		return null;
	}

	public String getCharSet() { return charSet; }

	public long getCRC() { return versions.lastElement().getCRC(); }

	public Vector getReadOnlyList() { return readOnlyList; }

	public Vector getHideList() { return hideList; }

	public void setDeleted(boolean deleted) { this.deleted = deleted; }

	public void moveTo(Directory_p newDirectory, String newName)
	{
		directory = newDirectory;
		name = newName;
	}

	public WorkingFile_p getWorkingFile() { return working; }

	public void setWorkingFile(WorkingFile_p working) { this.working = working; }

	public boolean isOutForEdit() { return working != null; }

	public String getEditor() { return working == null ? null : working.getEditor(); }

	public String getEditTime() { return working == null ? null : working.getEditTime(); }

	public String getEditPlace() { return working == null ? null : working.getEditPlace(); }

	public Generic_p getEditGeneric() { return working == null ? null : working.getEditGeneric(); }

	public ChangeRequest_p getEditCR() { return working == null ? null : working.getEditCR(); }

	public boolean isCommoned() { return isCommon(); }

	public Vector<Softlock_p> getSoftLocks() { return softLocks; }

	public Softlock_p findSoftLock(String user)
	{
		for (Softlock_p lock : softLocks)
			if (lock.getEditor().equals(user))
				return lock;
		return null;
	}

	public Vector getSoftLockUsers()
	{
		Vector<String> users = new Vector<String>();
		for (Softlock_p lock : softLocks)
			users.add(lock.getEditor());
		return users;
	}

	/**
	 * Gives the generic its own copy of this shared file, with the history so far and the locks
	 * taken in that generic, in place of this one in that generic's directory.
	 */
	public CurrentFile_p splitOff(Generic_p generic)
	{
		Vector<Generic_p> own = new Vector<Generic_p>();
		own.add(generic);
		Directory_p dir = generic.getDirectoryOf(this);
		CurrentFile_p copy = new CurrentFile_p(name, dir, fileType, charSet, creator, creatorCR, own);
		copy.createTime = createTime;
		copy.version = version;
		copy.deleted = deleted;
		copy.versions.addAll(versions);
		copy.readOnlyList.addAll(readOnlyList);
		copy.hideList.addAll(hideList);
		generics.remove(generic);
		if (directory == dir)
			directory = generics.firstElement().getDirectoryOf(this);
		if (working != null && working.getEditGeneric() == generic)
		{
			copy.working = working;
			working.setCurrentFile(copy);
			working = null;
		}
		for (Softlock_p lock : new Vector<Softlock_p>(softLocks))
			if (lock.getGeneric() == generic)
			{
				softLocks.remove(lock);
				copy.softLocks.add(lock);
				lock.setFile(copy);
			}
		dir.replaceFile(this, copy);
		return copy;
	}
}
