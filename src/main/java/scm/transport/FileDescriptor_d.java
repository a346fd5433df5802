package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/**
  * This is the object interchange class that gives a client access to a
  * specific version of a file in the SCM domain.
  *
  * Note Regarding Equals: the equals() call is intended to be used for UI
  * components, not to determine if two they are the same file.
  * It ignores the isDeleted() flag, and the CRC value to check for equality.
  */

public class FileDescriptor_d implements Serializable {
  /**
   * Kept at the id computed before equals(Object) was added, so client and server still read
   * each other's descriptors
   */
  private static final long serialVersionUID = -3911585139388625444L;

  /**
   * File name, with extension
   */
  public String     cFile = null;

  /**
   * Directory structure, in hierarchical order: top, middle, ..., parent
   */
  public Vector     cDirs = null;

  /**
   * Generic name
   */
  public String     cGen  = null;

  /**
   * Project name
   */
  public String     cProj = null;

  /**
   * Version
   */
  public String     cVers = null;


  /**
   * Access-Control lists
   */
  public Vector     cReadOnlyList = null;
  /**
   * Both access lists stay null unless one of the two longest constructors sets them, and those
   * constructors keep the caller's vectors rather than copying them.
   */
  public Vector     cHideList     = null;

  /**
   * Search result text; initially blank.
   */
  public String cSearchResult = "";

  /**
   * Soft-deleted marker; non-empty when the file is soft deleted
   */
  public String cSoftDeleted  = "";


  /**
   * Crc indicates the physical contents of file
   */
  public long       cCRC = 0;

  /**
   * File type value choices.
   */
  public static final int FILE_TYPE_UNKNOWN  = -1;
  public static final int FILE_TYPE_TEXT     = 0;
  public static final int FILE_TYPE_BINARY   = 1;
  public static final char GENERIC_FILE_SEPARATOR = '@';
  public static final String SOFT_DELETED = " Yes";

  /**
   * The type of file: text or binary.
   */
  public int cFileType = FILE_TYPE_UNKNOWN;

  /**
   * The character set code
   */
  public String cCharSet = null;
  

  /**
   * Convert EOLs on this file? Default IS true.
   */
  public boolean cConvertEOLs = true;


  /**
   * Clone a File Descriptor
   */
  public FileDescriptor_d(FileDescriptor_d aFileDescriptor)
  {
    // Copies only name, directories, generic and project. Version resets to empty and type to
    // unknown; CRC, access lists, search text, soft-delete marker, charset and EOL flag keep their
    // field defaults. The source's cDirs must be non-null.
    cFile  = aFileDescriptor.cFile;
    cDirs  = (Vector)aFileDescriptor.cDirs.clone();
    cGen   = aFileDescriptor.cGen;
    cProj  = aFileDescriptor.cProj;
    cFileType = FileDescriptor_d.FILE_TYPE_UNKNOWN;
    cVers  = "";
  }


  /**
   * creates a Leaf from a file path and name
   * @param aFile  file name, no path
   * @param aDirs  directories from top (x0) to closest parent (xn) (Vector)
   * @param aGen   generic to assign
   * @param aProj  project name
   */
  public FileDescriptor_d(
    String aFile,
    Vector aDirs,
    String aGen,
    String aProj)
  {
    cFile = aFile;
    // Copies the directory list, so later changes to the caller's vector do not show here. The
    // String elements are shared, and a null aDirs throws NullPointerException.
    cDirs = new Vector(aDirs);
    cGen  = aGen;
    cProj = aProj;
    cFileType = FileDescriptor_d.FILE_TYPE_UNKNOWN;
    // Version starts empty, which equals() treats as matching any version.
    cVers = "";
  }



  /**
   * creates a Leaf from a file path and name
   * @param aFile  file name, no path
   * @param aDirs  directories from top (x0) to closest parent (xn)
   * @param aGen   generic to assign
   * @param aProj  project name
   * @param aVers  version
   */
  public FileDescriptor_d(
    String aFile,
    Vector aDirs,
    String aGen,
    String aProj,
    String aVers,
    int    aFileType)
  {
    cFile = aFile;
    cDirs = new Vector(aDirs);
    cGen  = aGen;
    cProj = aProj;
    cVers = aVers;
    cFileType = aFileType;
  }


  /**
   * creates a Leaf from a file path and name
   * @param aFile  file name, no path
   * @param aDirs  directories from top (x0) to closest parent (xn)
   * @param aGen   generic to assign
   * @param aProj  project name
   */
  public FileDescriptor_d(
    String aFile,
    Vector aDirs,
    String aGen,
    String aProj,
    int    aFileType)
  {
    cFile = aFile;
    cDirs = new Vector(aDirs);
    cGen  = aGen;
    cProj = aProj;
    cFileType = aFileType;
    cVers = "";
  }


  /**
   * creates a Leaf from a file path and name
   * @param aFile  file name, no path
   * @param aDirs  directories from top (x0) to closest parent (xn)
   * @param aGen   generic to assign
   * @param aProj  project name
   */
  public FileDescriptor_d(
    String aFile,
    Vector aDirs,
    String aGen,
    String aProj,
    int aFileType,
    long aCRC)
  {
    cFile = aFile;
    cDirs = new Vector(aDirs);
    cGen  = aGen;
    cProj = aProj;
    cFileType = aFileType;
    cVers = "";
    cCRC = aCRC;
  }


  /**
   * creates a Leaf from a file path and name
   * @param aFile  file name, no path
   * @param aDirs  directories from top (x0) to closest parent (xn)
   * @param aGen   generic to assign
   * @param aProj  project name
   */
  public FileDescriptor_d(
    String aFile,
    Vector aDirs,
    String aGen,
    String aProj,
    int aFileType,
    long aCRC,
    Vector aReadOnlyList,
    Vector aHideList)
  {
    cFile = aFile;
    cDirs = new Vector(aDirs);
    cGen  = aGen;
    cProj = aProj;
    cFileType = aFileType;
    cVers = "";
    cCRC = aCRC;
    // Stored by reference, so later changes the caller makes to these vectors are seen here.
    cReadOnlyList = aReadOnlyList;
    cHideList     = aHideList;
  }


  /**
   * creates a Leaf from a file path and name
   * @param aFile  file name, no path
   * @param aDirs  directories from top (x0) to closest parent (xn)
   * @param aGen   generic to assign
   * @param aProj  project name
   */
  public FileDescriptor_d(
    String aFile,
    Vector aDirs,
    String aGen,
    String aProj,
    int aFileType,
    String aVersion,
    long   aCRC,
    Vector aReadOnlyList,
    Vector aHideList)
  {
    cFile = aFile;
    cDirs = new Vector(aDirs);
    cGen  = aGen;
    cProj = aProj;
    cFileType = aFileType;
    cVers = aVersion;
    cCRC  = aCRC;
    cReadOnlyList = aReadOnlyList;
    cHideList     = aHideList;
  }


  /**
   * Compare two file descriptors
   * @param aFileDescriptor descriptor to compare to
   * @return true if the two are equal, false if not
   */
  public boolean equals(FileDescriptor_d aFileDescriptor)
  {
    int i;     // loop index

    // Do a quick check on each piece of the descriptor
    if (!cFile.equals(aFileDescriptor.cFile))
      return false;
    if (!cGen.equals(aFileDescriptor.cGen))
      return false;
    if (!cProj.equals(aFileDescriptor.cProj))
      return false;
    if (cDirs.size() != aFileDescriptor.cDirs.size())
      return false;
    for (i = 0; i < cDirs.size(); i++)
      if (
        !((String)cDirs.elementAt(i)).equals(
          (String)aFileDescriptor.cDirs.elementAt(i)))
        return false;

    // Only now do we compare versions--it is the weak link
    // Only if both versions are specified do we attempt to match
    if (cVers.length() > 0 && aFileDescriptor.cVers.length() > 0)
      if (!cVers.equals(aFileDescriptor.cVers))
        return false;

    // Example: versions "1.2" and "" are equal, and so are "1.2" and "1.2"; "1.2" and "1.3" are
    // not.
    return true;
  }


  /**
   * Compare to any object; only another file descriptor can be equal
   * @param aObject object to compare to
   * @return true if the two are equal, false if not
   */
  public boolean equals(Object aObject)
  {
    if (!(aObject instanceof FileDescriptor_d))
      return false;
    return equals((FileDescriptor_d)aObject);
  }


  /**
   * Set the cFile member
   */
  public void setFileName(String aFile) { cFile = aFile; }


  /**
   * Set the cDirs element.  (Copies the argument's elements)
   * @param aDirVector vector of dir names from top (srn children) to last down (parent)
   */
  public void setDirElements(Vector aDirVector) { cDirs = (Vector)aDirVector.clone(); }


  /**
   * Set the generic field
   */
  public void setGeneric(String aGeneric) { cGen = aGeneric; }


  /**
   * Set the project name
   */
  public void setProjectname(String aProjectName) { cProj = aProjectName; }


  /**
   * Set the version
   */
  public void setVersion(String aVersion) { cVers = aVersion; }


  /**
   * Set the file search result
   */
  public void setSearchResult(String aSearchResult) { cSearchResult = aSearchResult; }


  /**
   * mark down that this file is soft deleted
   */
  public void setSoftDeleted()
  {
    // Same text as SOFT_DELETED. isDeleted() only checks that the marker is non-empty.
    cSoftDeleted = " Yes";
  }


  /**
   * does this file descriptor have the deleted flag set?
   */
  public boolean isDeleted()
  {
    // Any non-empty marker counts, not only SOFT_DELETED. Null and empty both mean not deleted.
    if ((cSoftDeleted != null) && (cSoftDeleted.length() > 0))
      return true;
    else
      return false;
  }


  /**
   * Return the complete path name including the file name
   */
  public String getPathAndName()
  {
    // Uses the platform separator, so the same descriptor yields different strings on different
    // systems.
    return getPathAndName(File.separator);
  }


  public String getPathAndName(String aFileSeparator)
  {
    // With an empty directory list the result starts with the separator, e.g. "/a.txt".
    return (getPath(aFileSeparator) + aFileSeparator + cFile);
  }


  /**
   * Get the Path; the root directory is the first element, the last directory
   * is the last element.
   * Note: does not include the file name
   */
  public String getPath()
  {
    return getPath(File.separator);
  }


  public String getPath(String aFileSeparator)
  {
    StringBuffer buf = new StringBuffer();
    int i;

    // The separator goes only between elements, never leading or trailing: ["src", "scm"] with "/"
    // gives "src/scm", and an empty list gives "".
    for (i = 0; i < cDirs.size(); i++)
      if (i == 0)
        buf.append((String)cDirs.get(i));
      else
        buf.append(aFileSeparator+(String)cDirs.get(i));

    return buf.toString();
  }


  /**
   * Print the descriptor's fields to standard output
   */
  public void dump()
  {
    int i;

    System.out.println("File = "+cFile);
    System.out.println("Project = "+cProj);
    System.out.println("Generic = "+cGen);
    for (i = 0; i < cDirs.size(); i++)
      System.out.println("Directory = "+(String)cDirs.get(i));
    System.out.println("Version  = "+cVers);
    System.out.println("Soft-del = "+cSoftDeleted);
    System.out.println("CRC      = "+cCRC);
    System.out.println("file-type= "+cFileType);
    System.out.println("char-set = "+cCharSet);
    System.out.println("convertEOLs = "+cConvertEOLs);
    return;
  }

}
