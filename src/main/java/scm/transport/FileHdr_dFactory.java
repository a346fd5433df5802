package scm.transport;

import java.util.Vector;

import scm.persistent.CurrentFile_p;
import scm.persistent.File_p;
import scm.persistent.Generic_p;
import scm.persistent.Softlock_p;
import scm.persistent.VersionedFile_p;
import scm.persistent.WorkingFile_p;

public class FileHdr_dFactory {

    /**
     * Create a FileHdr_d from the info in an existing File_p object.
     */
    public static FileHdr_d createFileHdr_d(
        File_p aFile)
    {
        FileHdr_d aFileHdr_d = new FileHdr_d();

        // Subclass checks come first so each kind reaches its own overload. Only a file matching
        // none of them falls through to the base fields, and the header built above is used only
        // in that branch.
        if (aFile instanceof CurrentFile_p) {
            return createFileHdr_d((CurrentFile_p)aFile);
        } else if (aFile instanceof VersionedFile_p) {
            return createFileHdr_d((VersionedFile_p)aFile);
        } else if ((Object)aFile instanceof WorkingFile_p) {
            return createFileHdr_d((WorkingFile_p)(Object)aFile);
        } else {
            // Any other kind of file
            fillFileHdr(aFileHdr_d, aFile);
            return aFileHdr_d;
        }
    } //createFileHdr_d

    /**
     * Create a FileHdr_d from the info in an existing CurrentFile_p object.
     */
    public static FileHdr_d createFileHdr_d(
        CurrentFile_p aFile)
    {
        FileHdr_d aFileHdr_d = new FileHdr_d();

        // Fill in the cut-and-dried stuff
        fillFileHdr(aFileHdr_d, aFile);

        // Fill in extra stuff
        aFileHdr_d.cOutForEdit = aFile.isOutForEdit();
        aFileHdr_d.cEditor     = aFile.getEditor();
        aFileHdr_d.cEditTime   = aFile.getEditTime();
        aFileHdr_d.cEditPlace  = aFile.getEditPlace();
        aFileHdr_d.cCommon     = aFile.isCommoned();
        aFileHdr_d.cCRC        = aFile.getCRC();
        aFileHdr_d.cSoftDeleted = aFile.isDeleted();

        // A missing edit generic or change request leaves the matching field null rather than
        // failing.
        if (aFile.getEditGeneric() == null) {
            aFileHdr_d.cEditGen = null;
        } else {
            aFileHdr_d.cEditGen = aFile.getEditGeneric().getName();
        }
        if (aFile.getEditCR() ==  null) {
            aFileHdr_d.cEditCR = null;
        } else {
            aFileHdr_d.cEditCR = aFile.getEditCR().getCRId();
        }

        aFileHdr_d.cSoftLockUsers = aFile.getSoftLockUsers();

        return aFileHdr_d;
    } //createFileHdr_d

    /**
     * Create a FileHdr_d from the info in an existing VersionedFile_p object.
     */
    public static FileHdr_d createFileHdr_d(
        VersionedFile_p aFile)
    {
        FileHdr_d aFileHdr_d = new FileHdr_d();

        fillFileHdr(aFileHdr_d, aFile);
        aFileHdr_d.cSoftDeleted = aFile.isDeleted();

        return aFileHdr_d;
    } //createFileHdr_d


    /**
     * Create a FileHdr_d from the info in an existing WorkingFile_p object.
     * Uses the information from the CurrentFile_p it refers to, rather than
     * the contents of the WorkingFile_p itself.
     */
    public static FileHdr_d createFileHdr_d(
        WorkingFile_p aFile)
    {
        return createFileHdr_d(aFile.getCurrentFile());
    } //createFileHdr_d

  /*
   *  Create a FileHdr_d describing the file held by a soft lock.
   */
  public static FileHdr_d createFileHdr_d(
      Softlock_p aSoftlock)
  {
    FileHdr_d aFileHdr_d = new FileHdr_d();

    // Fill in the cut-and-dried stuff
    fillFileHdr(aFileHdr_d, aSoftlock.getFile());
    // A soft lock always marks the file out for edit and commoned, whatever the file itself
    // records.
    aFileHdr_d.cOutForEdit = true;
    aFileHdr_d.cEditor     = aSoftlock.getEditor();
    aFileHdr_d.cEditTime   = aSoftlock.getEditTime();
    aFileHdr_d.cEditPlace  = aSoftlock.getEditPlace();
    aFileHdr_d.cCommon     = true;
    // The lock's generic and change request must be non-null, or a NullPointerException follows.
    aFileHdr_d.cEditGen    = aSoftlock.getGeneric().getName();
    aFileHdr_d.cEditCR     = aSoftlock.getChangeRequest().getCRId();

    // Replaces the version fillFileHdr copied from the file with the checkout version, e.g. major
    // 4 and minor 2 give "4.2".
    aFileHdr_d.cVersion = aSoftlock.getCheckoutMajor() + "." + aSoftlock.getCheckoutMinor();

    // Grab the soft lock users
    aFileHdr_d.cSoftLockUsers = aSoftlock.getFile().getSoftLockUsers();

    return aFileHdr_d;
  }


  //##########################################################################
  // Private methods
  //##########################################################################

  /**
   * Fill-in all of the information that is standard for the FileHdr_d
   * structure by extracting it out of the File_p structure.
   */
  private static void fillFileHdr(
      FileHdr_d aFileHdr_d,
      File_p    aFile)
  {
      // Fill in the cut-and-dried stuff
      aFileHdr_d.cName          = aFile.getName();
      // The file's directory and creator change request must be non-null.
      aFileHdr_d.cFullPath      = aFile.getDirectory().getFullPath();
      aFileHdr_d.cVersion       = aFile.getVersion();
      aFileHdr_d.cCreator       = aFile.getCreator();
      aFileHdr_d.cCreateTime    = aFile.getCreateTime();
      aFileHdr_d.cCreateCR      = aFile.getCreatorCR().getCRId();
      aFileHdr_d.cCRHeader      = aFile.getCreatorCR().getHeader();
      aFileHdr_d.cSoftDeleted   = aFile.isDeleted();

      // Copy the list of generics (names only) into the FileHdr_d
      Vector aGenericList = aFile.getGenerics();
      aFileHdr_d.cGenericList = new Vector();

      // Every element must be a Generic_p or a ClassCastException follows. Only names are copied,
      // so the header's list holds Strings.
      for (Generic_p aGen : (Vector<Generic_p>)aGenericList) {
          aFileHdr_d.cGenericList.add(aGen.getName());
      }
  } //fillFileHdr

} //FileHdr_dFactory
