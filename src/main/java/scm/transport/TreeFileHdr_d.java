/*
 * Holds one file's entry in a serializable source tree: its name, "major.minor" version string,
 * edit state, CRC, binary flag, local sync flags and the read-only, hide and soft-lock user lists.
 * The full constructor fills every field from boxed values, and the setters for the major and
 * minor parts rebuild cVersion from both parts each time.
 */
package scm.transport;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/* A lightweight header class which will be a component of a Source Tree Datum
 *
 */
public class TreeFileHdr_d implements Serializable {

    public String cName;
    public String cVersion;
    public String cCreateTime;
    public boolean cOutForEdit;
    public String cEditor;
    public boolean cIsCommon = false;
    public long cCRC = 0;
    public boolean cBinary = false;
    public boolean cOutOfSync = false;
    public boolean cLocalWritable = false;
    public boolean cLocalNewer = false;
    public boolean cMissing = false;

    public Vector cReadOnlyList;
    public Vector cHideList;
    public Vector cSoftLockUsers;
 
    // cVersion is kept in sync with the major and minor versions.
    private int minorVersion;
    private int majorVersion;
 
   /** Constructor which has the required attributes of a file header.
     */
    public TreeFileHdr_d(
        String name,
        Integer minor,
        Integer major,
        String createTime,
        Boolean outForEdit,
        String editor,
        Long crc,
        Integer fileType,
        Boolean isCommon
    ) {
        cName = name;
        majorVersion = major.intValue();
        minorVersion = minor.intValue();
	// Built from the same values just stored, so cVersion matches the private parts; for example,
	// major 2 and minor 5 give "2.5".
	cVersion = "" + major.intValue() + "." + minor.intValue();
        cCreateTime = createTime;
        cOutForEdit = outForEdit.booleanValue();
        cEditor = editor;
        cIsCommon = isCommon.booleanValue();
	cCRC = crc.longValue();
        cOutOfSync = false;
        cLocalWritable = false;
        cLocalNewer = false;
        cMissing = false;
        cReadOnlyList = new Vector();
        cHideList = new Vector();
        cSoftLockUsers = new Vector();
        // The boxed type is unwrapped here; a null fileType, like any other null boxed argument,
        // throws NullPointerException.
        setFileType(fileType.intValue());
    }

    /**
     * Leaves the three lists null, both version parts 0 and cVersion null until a setter runs.
     */
    public TreeFileHdr_d() { } 

    public void setName(String s) { cName = s; }
    /**
     * Only the low byte is tested, so 1 and 0x101 both mark the file binary, while 0 or 2 clear
     * the flag.
     */
    public void setFileType(int c) { 
	// type 1 marks a binary file
	if ((c & 0xff) == 1)
	    cBinary = true;
	else
	    cBinary = false;
    }
    public void setMinor(int i) { 
	minorVersion = i;
	// On a header from the empty constructor, calling setMinor(3) before setMajor gives "0.3"
	// until the major part is set.
	cVersion = "" + majorVersion + "." + minorVersion;
    }
    public void setMajor(int i) { 
	majorVersion = i;
	cVersion = "" + majorVersion + "." + minorVersion;
    }
    public String getVersion() { return cVersion; }
    public void setCreateTime(String s) { cCreateTime = s; }
    public void setOutForEdit(boolean b) { cOutForEdit = b; }
    public void setEditor(String s) { cEditor = s; }
    public void setIsCommon(Boolean b) { cIsCommon = b.booleanValue(); }
    public void setCrc(long l) { cCRC = l; }
    /**
     * Copies the given list into a new Vector, so later changes to the caller's list are not seen
     * here.
     */
    public void setReadOnly(List l) { cReadOnlyList = new Vector(l); }
    public void setHide(List l) { cHideList = new Vector(l); }
}
