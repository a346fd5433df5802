package scm.persistent;

import scm.utilities.SCMDateTime;

/**
 * Stand-in for the source-control server's persistent soft lock (the server is not part of the
 * project): in the stand-in server's in-memory model, one user's concurrent check-out of a current
 * file, with the version it was taken at.
 */
public class Softlock_p
{
	private CurrentFile_p file;
	private String editor;
	private String editTime = SCMDateTime.getDateTime();
	private String editPlace;
	private Generic_p generic;
	private ChangeRequest_p changeRequest;
	private String checkoutVersion;

	public Softlock_p(CurrentFile_p file, String editor, String editPlace, Generic_p generic,
					  ChangeRequest_p changeRequest)
	{
		this.file = file;
		this.editor = editor;
		this.editPlace = editPlace;
		this.generic = generic;
		this.changeRequest = changeRequest;
		this.checkoutVersion = file.getVersion();
	}

	public CurrentFile_p getFile() { return file; }

	void setFile(CurrentFile_p file) { this.file = file; }

	public String getEditor() { return editor; }

	public String getEditTime() { return editTime; }

	public String getEditPlace() { return editPlace; }

	public Generic_p getGeneric() { return generic; }

	public ChangeRequest_p getChangeRequest() { return changeRequest; }

	/** The version the lock was taken at. */
	public String getCheckoutVersion() { return checkoutVersion; }

	public int getCheckoutMajor() { return Integer.parseInt(checkoutVersion.substring(0, checkoutVersion.indexOf('.'))); }

	public int getCheckoutMinor() { return Integer.parseInt(checkoutVersion.substring(checkoutVersion.indexOf('.') + 1)); }
}
