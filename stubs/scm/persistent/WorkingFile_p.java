package scm.persistent;

import scm.utilities.SCMDateTime;

/**
 * Stand-in for the source-control server's persistent working file (the server is not part of the
 * project): in the stand-in server's in-memory model, the edit lock one user holds on a current file,
 * with where it went (the desktop path), in which generic and under which CR. fromSoftLock is the soft
 * lock it was converted from, if any, so the conversion can be undone.
 */
public class WorkingFile_p
{
	private CurrentFile_p file;
	private String editor;
	private String editTime = SCMDateTime.getDateTime();
	private String editPlace;
	private Generic_p editGeneric;
	private ChangeRequest_p editCR;
	private Softlock_p fromSoftLock;

	public WorkingFile_p(CurrentFile_p file, String editor, String editPlace, Generic_p editGeneric,
						 ChangeRequest_p editCR, Softlock_p fromSoftLock)
	{
		this.file = file;
		this.editor = editor;
		this.editPlace = editPlace;
		this.editGeneric = editGeneric;
		this.editCR = editCR;
		this.fromSoftLock = fromSoftLock;
	}

	public CurrentFile_p getCurrentFile() { return file; }

	void setCurrentFile(CurrentFile_p file) { this.file = file; }

	public String getEditor() { return editor; }

	public String getEditTime() { return editTime; }

	public String getEditPlace() { return editPlace; }

	public Generic_p getEditGeneric() { return editGeneric; }

	public ChangeRequest_p getEditCR() { return editCR; }

	public Softlock_p getFromSoftLock() { return fromSoftLock; }
}
