package scm.persistent;

import java.util.Vector;

/**
 * Stand-in for the source-control server's persistent file (the server is not part of the project):
 * what the current file (CurrentFile_p) and each of its versions (VersionedFile_p) of the stand-in
 * server's in-memory model have in common. Type 0 is text, 1 binary; the generics are the Generic_p
 * that share the file.
 */
public class File_p
{
	protected String name;
	protected Directory_p directory;
	protected int fileType;
	protected String version;
	protected String creator;
	protected String createTime;
	protected ChangeRequest_p creatorCR;
	protected Vector<Generic_p> generics;
	protected boolean deleted = false;

	public File_p(String name, Directory_p directory, int fileType, String version, String creator,
				  String createTime, ChangeRequest_p creatorCR, Vector<Generic_p> generics)
	{
		this.name = name;
		this.directory = directory;
		this.fileType = fileType;
		this.version = version;
		this.creator = creator;
		this.createTime = createTime;
		this.creatorCR = creatorCR;
		this.generics = generics;
	}

	public String getName() { return name; }

	public Directory_p getDirectory() { return directory; }

	public int getFileType() { return fileType; }

	public String getVersion() { return version; }

	public String getCreator() { return creator; }

	public String getCreateTime() { return createTime; }

	public ChangeRequest_p getCreatorCR() { return creatorCR; }

	public Vector getGenerics() { return generics; }

	public boolean isCommon() { return generics.size() > 1; }

	public boolean isDeleted() { return deleted; }
}
