package scm.persistent;

import java.util.Vector;

import scm.transport.FileDescriptor_d;
import scm.utilities.Diff;

/**
 * Stand-in for the source-control server's persistent file version (the server is not part of the
 * project): one version of a file in the stand-in server's in-memory model, with its whole content
 * and the version before it.
 */
public class VersionedFile_p extends File_p
{
	private byte[] content;
	private String charSet;
	private long crc;
	private VersionedFile_p previous;

	public VersionedFile_p(CurrentFile_p file, String version, byte[] content, long crc, String user,
						   String time, ChangeRequest_p cr, VersionedFile_p previous)
	{
		super(file.getName(), file.getDirectory(), file.getFileType(), version, user, time, cr,
			  new Vector<Generic_p>(file.generics));
		this.content = content;
		this.charSet = file.getCharSet();
		this.crc = crc;
		this.previous = previous;
	}

	public byte[] getContent() { return content; }

	public long getCRC() { return crc; }

	/** The line changes from the previous version (from nothing for the first), in Diff's form. */
	public void getDiffs(Vector deletes, Vector inserts) throws Exception
	{
		if (fileType == FileDescriptor_d.FILE_TYPE_BINARY)
			throw new Exception("A binary file has no line differences: " + name + " " + version);
		new Diff(previous == null ? new byte[0] : previous.content, content, charSet, deletes, inserts);
	}
}
