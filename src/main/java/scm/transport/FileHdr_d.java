package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * The full header of a file: where it lives, who made it and who has it out for edit.
 * FileHdr_dFactory fills it field by field.
 **/
public class FileHdr_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cName;
	public String cFullPath;
	public String cVersion;
	public String cCreator;
	public String cCreateTime;
	public String cCreateCR;
	public CRHeader_d cCRHeader;
	public boolean cSoftDeleted = false;
	// Names of the generics that share the file
	public Vector cGenericList;
	public boolean cOutForEdit = false;
	public String cEditor;
	public String cEditTime;
	public String cEditPlace;
	public boolean cCommon = false;
	public long cCRC = 0;
	public String cEditGen;
	public String cEditCR;
	public Vector cSoftLockUsers;
}
