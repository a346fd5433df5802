package scm.transport;

import scm.persistent.CurrentFile_p;
import scm.persistent.File_p;

/** The Factory class for TreeFileHdr_d objects
  *
  */
public class TreeFileHdr_dFactory {

	/** Create the TreeFileHdr_d object based on a given File_p.
	  *
	  *  @param	file_p - The file to be represented.
	  *
	  *  @returns A TreeFileHdr_d object which will be used as a component of a Source_Tree_d object.
	  */
	public static TreeFileHdr_d createTreeFileHdr_d (File_p file_p) {
		// The version "major.minor" is set through its parts, so a later setMajor or setMinor
		// keeps the other part.
		TreeFileHdr_d file_d = new TreeFileHdr_d ( );
		file_d.setName( file_p.getName() );
		String version = file_p.getVersion();
		int dot = version.indexOf('.');
		file_d.setMajor(Integer.parseInt(version.substring(0, dot)));
		file_d.setMinor(Integer.parseInt(version.substring(dot + 1)));
		file_d.cIsCommon = file_p.isCommon();
		if ((file_p.getFileType() & 0xFF) == FileDescriptor_d.FILE_TYPE_BINARY)
		    file_d.cBinary = true;
		else
		    file_d.cBinary = false;

		// file_p must be a CurrentFile_p, otherwise this cast throws ClassCastException.
		CurrentFile_p cp = (CurrentFile_p) file_p;
		file_d.cCRC = cp.getCRC();
		// The lists are stored by reference, not copied.
		file_d.cReadOnlyList = cp.getReadOnlyList();
		file_d.cHideList = cp.getHideList();
		file_d.setCreateTime(cp.getCreateTime());
		file_d.setOutForEdit(cp.isOutForEdit());
		file_d.setEditor(cp.getEditor());

                // Need to set TreeFileHdr_d.cSoftLockUsers for the 
		// case where soft-lock is set on a shared file but 
		// not checked out
                file_d.cSoftLockUsers = cp.getSoftLockUsers();

		return file_d;
	}

}
