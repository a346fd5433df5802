/*
 * Holds a role's permissions as a BitVector built from a string with one character per permission
 * index, and answers or changes single permissions through it. Each Is/is query reads one index
 * and reports true only when the read returns 1, and the set and clear methods write one index.
 * The self-assign and disable-sources queries also resolve a read of -1 by writing a value back,
 * so calling them can change the stored bits. combine merges a second permission string through
 * the BitVector's or.
 */
package scm.utilities;

/**
 * Parse Permissions
 * 
 *           Description: This class takes the permission data as a String and
 *           then allows the caller to query the role for various dynamic actions.
 * 
*/
public class ParsePerms
{

   /**
    * Every query, setter and clearer goes through this one vector, addressed by the index
    * constants below.
    */
   private BitVector bits;

   /**
    * Indexes 0 to 17 are positions in the permission string, so a full string has 18 characters.
    */
   public final static int CREATE_NEW_CRS                = 0;  // Index into Bit String For Data
   public final static int CREATE_NEW_PROJECTS           = 1;
   public final static int ASSIGN_CRS                    = 2;
   public final static int CREATE_NEW_GENERIC            = 3;
   public final static int CHECK_OUT_FILES               = 4;
   public final static int ADD_NEW_USERS_TO_PROJECT      = 5;
   public final static int ADD_NEW_FILES                 = 6;
   public final static int ADD_NEW_USERS_TO_SCM          = 7;
   public final static int DELETE_FILES                  = 8;
   public final static int SELF_ASSIGN_CRS               = 9;
   public final static int DISABLE_SOURCES               = 10;
   public final static int RENAME_SOURCES                = 11;
   public final static int MOVE_SOURCES                  = 12;
   public final static int DISABLE_REPORTS               = 13;
   public final static int CREATE_WBS                    = 14;
   public final static int SET_ACCESS_CONTROL            = 15;
   public final static int DELETE_CRS                    = 16;
   public final static int SHUTDOWN_SERVER               = 17;

   /**
    * Each preset is 18 characters, one per index from CREATE_NEW_CRS to SHUTDOWN_SERVER.
    */
   public final static String PRESET_PERMS_1 = "111111111101101111";
   public final static String PRESET_PERMS_2 = "111101000100000000";
   public final static String NO_PERMS       = "000000000000000000";
   public final static String PROJECT_ENGINEER_ROLE = "Project Engineer";

   public ParsePerms( String perms)
   {
        // The string length becomes the bit count, so perms must be non-null or length() throws,
        // and a string shorter than 18 gives fewer bits than there are index constants.
        int maxbit = perms.length();
        bits = new BitVector(perms,maxbit);
   }

   
    /**
    * 
    * This will take the given perm_str and combine it to the current perm_str
    * living inside this class. The new perm string is updated and returned.
    * 
    */
   public static String combine( String currPerms, String newPerms )
   {
      // Builds a throwaway instance from currPerms so callers can merge two strings without
      // keeping a ParsePerms.
      ParsePerms tmp = new ParsePerms(currPerms);
      return tmp.combine(newPerms);   
   }
   public String combine( String perms )
   {
      // The result is the string the BitVector's or returns for the current bits and perms.
      return bits.or(perms);
   }
   public boolean isSourceHidden()
   {
      // Called for its side effect: an undetermined self-assign bit is fixed from the assign bit
      // before the disable-sources bit is read.
      IsSelfAssignCRsSet();  // To set if not already set
      // A read of -1 is written back as clear, so an undetermined disable-sources bit means
      // sources are not hidden.
      if ( bits.read(DISABLE_SOURCES) == -1)
         bits.clear(DISABLE_SOURCES);
      if ( bits.read(DISABLE_SOURCES) == 1)
         return true;
      else
         return false;
   }
   public boolean isReportsViewDisabled()
   {
      // Only a read of exactly 1 counts as set; 0 and -1 both give false here, unlike the two
      // resolving queries.
      if ( bits.read(DISABLE_REPORTS) == 1)
         return true;
      else
         return false;
   }
   public boolean isRenameFilesSet()
   {
      if ( bits.read(RENAME_SOURCES) == 1)
         return true;
      else
         return false;
   }
   public boolean isMoveFilesSet()
   {
      if ( bits.read(MOVE_SOURCES) == 1)
         return true;
      else
         return false;
   }
   public boolean IsCreateNewCRsSet()
   {
      if ( bits.read(CREATE_NEW_CRS) == 1)
         return true;
      else
         return false;
   }
   public boolean IsCreateNewProjectsSet()
   {
      if ( bits.read(CREATE_NEW_PROJECTS) == 1)
         return true;
      else
         return false;
   }
   public boolean IsAssignCRsSet()
   {
      if ( bits.read(ASSIGN_CRS) == 1)
         return true;
      else
         return false;
   }
   
   // 
   // An unset self-assign bit takes the value of the assign bit.
   // 
   public boolean IsSelfAssignCRsSet()
   {
      // The else belongs to the inner if, so a self-assign bit already 0 or 1 is left untouched.
      // Example: with self-assign reading -1 and assign reading 1, self-assign is set and true is
      // returned; with assign reading 0 or -1 it is cleared and false is returned.
      if ( bits.read(SELF_ASSIGN_CRS) == -1)
         if ( bits.read(ASSIGN_CRS) == 1)
            bits.set(SELF_ASSIGN_CRS);
         else
            bits.clear(SELF_ASSIGN_CRS);
      if ( bits.read(SELF_ASSIGN_CRS) == 1)
         return true;
      else
         return false;
   }
   public boolean IsCreateNewGenericSet()
   {
      if ( bits.read(CREATE_NEW_GENERIC) == 1)
         return true;
      else
         return false;
   }
   public boolean IsCheckOutFilesSet()
   {
      if ( bits.read(CHECK_OUT_FILES) == 1)
         return true;
      else
         return false;
   }
   public boolean IsAddNewUsersToProjectSet()
   {
      if ( bits.read(ADD_NEW_USERS_TO_PROJECT) == 1)
         return true;
      else
         return false;
   }
   public boolean IsSetAccessControl()
   {
      if ( bits.read(SET_ACCESS_CONTROL) == 1)
         return true;
      else
         return false;
   }
   public boolean IsCreateWBS()
   {
      if ( bits.read(CREATE_WBS) == 1)
         return true;
      else
         return false;
   }
   public boolean IsAddNewFilesSet()
   {
      if ( bits.read(ADD_NEW_FILES) == 1)
         return true;
      else
         return false;
   }
   public boolean IsAddNewUsersToScmSet()
   {
      if ( bits.read(ADD_NEW_USERS_TO_SCM) == 1)
         return true;
      else
         return false;
   }
   public boolean IsDeleteFilesSet()
   {
      if ( bits.read(DELETE_FILES) == 1)
         return true;
      else
         return false;
   }
   public boolean IsDeleteCRsSet()
   {
      if ( bits.read(DELETE_CRS) == 1)
         return true;
      else
         return false;
   }
   
   public boolean IsShutdownServerSet()
   {
      if ( bits.read(SHUTDOWN_SERVER) == 1)
         return true;
      else
         return false;
   }
   public void setDisableReports()
   {
      bits.set(DISABLE_REPORTS);
   }
   public void setDisableSources()
   {
      bits.set(DISABLE_SOURCES);
   }
   public void setRenameSources()
   {
      bits.set(RENAME_SOURCES);
   }
   public void setMoveSources()
   {
      bits.set(MOVE_SOURCES);
   }   
   public void SetCreateNewCRs()
   {
      bits.set(CREATE_NEW_CRS);
   }
   public void SetCreateNewProjects()
   {
      bits.set(CREATE_NEW_PROJECTS);
   }
   public void SetSelfAssignCRs()
   {
      bits.set(SELF_ASSIGN_CRS);
   }
   /**
    * Setting assign does not touch the self-assign bit; an undetermined self-assign bit only picks
    * this value up when IsSelfAssignCRsSet or isSourceHidden next runs.
    */
   public void SetAssignCRs()
   {
      bits.set(ASSIGN_CRS);
   }
   public void SetAccessControl()
   {
      bits.set(SET_ACCESS_CONTROL);
   }
   public void SetCreateWBS()
   {
      bits.set(CREATE_WBS);
   }
   
   public void SetCreateNewGeneric()
   {
      bits.set(CREATE_NEW_GENERIC);
   }
   public void SetCheckOutFiles()
   {
      bits.set(CHECK_OUT_FILES);
   }
   public void SetAddNewUsersToProject()
   {
      bits.set(ADD_NEW_USERS_TO_PROJECT);
   }
   public void SetAddNewFiles()
   {
      bits.set(ADD_NEW_FILES);
   }
   public void SetAddNewUsersToScm()
   {
      bits.set(ADD_NEW_USERS_TO_SCM);
   }
   public void SetDeleteFiles()
   {
      bits.set(DELETE_FILES);
   }
   public void SetDeleteCRs()
   {
      bits.set(DELETE_CRS);
   }
   public void SetShutdownServer()
   {
      bits.set(SHUTDOWN_SERVER);
   }
   /**
    * Clearing writes 0, which isSourceHidden reports the same way as a resolved -1.
    */
   public void clearDisableReports()
   {
      bits.clear(DISABLE_REPORTS);
   }
   public void clearDisableSources()
   {
      bits.clear(DISABLE_SOURCES);
   }
   public void clearRenameSources()
   {
      bits.clear(RENAME_SOURCES);
   }
   public void clearMoveSources()
   {
      bits.clear(MOVE_SOURCES);
   }
   public void ClearCreateNewCRs()
   {
      bits.clear(CREATE_NEW_CRS);
   }
   public void ClearCreateNewProjects()
   {
      bits.clear(CREATE_NEW_PROJECTS);
   }
   public void ClearAssignCRs()
   {
      bits.clear(ASSIGN_CRS);
   }
   /**
    * A cleared self-assign bit reads 0, not -1, so IsSelfAssignCRsSet will no longer copy the
    * assign bit into it.
    */
   public void ClearSelfAssignCRs()
   {
      bits.clear(SELF_ASSIGN_CRS);
   }
   public void ClearCreateNewGeneric()
   {
      bits.clear(CREATE_NEW_GENERIC);
   }
   public void ClearCheckOutFiles()
   {
      bits.clear(CHECK_OUT_FILES);
   }
   public void ClearAddNewUsersToProject()
   {
      bits.clear(ADD_NEW_USERS_TO_PROJECT);
   }
   public void ClearAddNewFiles()
   {
      bits.clear(ADD_NEW_FILES);
   }
   public void ClearAddNewUsersToScm()
   {
      bits.clear(ADD_NEW_USERS_TO_SCM);
   }
   public void ClearDeleteFiles()
   {
      bits.clear(DELETE_FILES);
   }
   public void ClearDeleteCRs()
   {
      bits.clear(DELETE_CRS);
   }
   public void ClearCreateWBS()
   {
      bits.clear(CREATE_WBS);
   }
   public void ClearSetAccessControl()
  {
     bits.clear(SET_ACCESS_CONTROL);
  }
   public void ClearShutdownServer()
   {
     bits.clear(SHUTDOWN_SERVER);
   }
   public String toString()
   {
      // Returns the BitVector's string form of the current bits, including any values written back
      // by the resolving queries.
      return bits.toString();
   }
}
