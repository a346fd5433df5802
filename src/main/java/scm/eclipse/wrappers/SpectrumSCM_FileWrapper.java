package scm.eclipse.wrappers;

import java.io.File;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.interfaces.File_int;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.FileHdr_d;
import scm.transport.Reservation_d;
import scm.utilities.FileHelper;
import scm.utilities.ParsePerms;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;

/**
 * The spectrum file wrapper contains all the high level activities that are required to implement file
 * specific actions like checkout, check - in, retrieve ...
 *
 */
public class SpectrumSCM_FileWrapper {

	/**
	 * getCRC compares its file_type argument against FILE_TYPE_BINARY; every other value counts as
	 * text.
	 */
	public static String FILE_TYPE_BINARY = "BINARY";
	public static String FILE_TYPE_TEXT   = "TEXT";

    /**
     * Unlock a file in the repository
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     */
    public static void unlockFile(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	// Releases the caller's lock on a repository file without checking anything in. The
    	// desktop file itself is not touched.
    	Scmd_int scmd = null;
    	Vector projdata = null;

        // loginDetails is positional: elements 0 and 1 are joined by a colon for the server part,
        // 2 is the user name, 3 the project and 4 the generic. For example ["host", "5000",
        // "user1", "main", "gen1"] gives the session key "user1@host:5000" and the project session
        // key "user1@host:5000:main". Every method rebuilds these keys the same way, so they must
        // all keep this exact format.
        try{

        	// validation of access criteria and projects

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	// The call is rejected unless this session key is already logged in; no login is
        	// attempted here.
        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	// The session Vector holds the Scmd_int at index 0 and the User_int at index 1.
        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            User_int thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            // The project is loaded on first use for each user, server and project, and later
            // calls reuse the cached project session.
            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            // The project session Vector holds the Project_int at index 0 and the
            // ScmClientReservationManager at index 1.
            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            Project_int proj = (Project_int)projdata.get(0);
            File_int fObj = proj.getFile(new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3)));
            if(fObj == null)
            	throw new Exception("UnlockError: Unable to obtain file " + chosenFile);
            // An edit state of 1 is refused before any lock is inspected.
            if(fObj.getMyEditState() == 1)
            	throw new Exception("UnlockError: File " + chosenFile + " is currently checked out to the desktop and cannot be unlocked");

        	String dirName    = null;

            // A soft lock belongs to the caller, so the caller's own name stands in as the editor.
            // Otherwise the editor recorded on the file is used, and it is null when nobody holds
            // the file.
            boolean softLock = fObj.isSoftLockedByUser();
            if(softLock) dirName = (String)loginDetails.get(2);
            else dirName = fObj.getEditor();

            if(dirName == null)
            	throw new Exception("UnlockError: File " + chosenFile + " is not out for edit");

            // The comparison is an exact, case-sensitive String.equals against element 2 of
            // loginDetails.
            if(!dirName.equals((String)loginDetails.get(2)))
            	throw new Exception("UnlockError: Sorry, the file " + chosenFile + " is checked out by " + dirName + " and can only be unlocked by that user");

            // The release must match the lock kind found above: undoSoftLock for a soft lock,
            // unlockEditFlag for a hard lock.
            if(softLock) fObj.undoSoftLock();
            else fObj.unlockEditFlag();

        }catch(Exception ex){
            throw ex;
        }finally{

        }

    }// end unlockFile

    /**
     * Overload that overwrites the desktop file, the same as passing keepExistingFile as false.
     */
    public static void checkoutFile(Vector loginDetails,String chosenPath,String chosenFile,String overRideCR,int lock) throws Exception{
    	checkoutFile(loginDetails, chosenPath, chosenFile, overRideCR, lock, false);
    }

    /**
     * Checkout a file from the repository
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @param overRideCR a CR override to attach to the checkout
     * @param lock type of lock to be used in the checkout
     * @throws Exception
     */
    public static void checkoutFile(Vector loginDetails,String chosenPath,String chosenFile,String overRideCR,int lock, boolean keepExistingFile) throws Exception{

    	// Retrieves the file, takes the lock selected by lock and writes the content to the
    	// desktop path given by chosenFile. chosenPath, not the desktop path, names the repository
    	// directory.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);
        	// The absolute path goes to getSource as the write target, while only the bare name
        	// goes into the repository descriptor.
        	String fullFilePath = fileName.getAbsolutePath();
        	String chosenFileName = fileName.getName();

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	// The test uses the user's permissions merged with the project's user permissions, not
        	// either set alone. The same merge is repeated wherever a permission is checked.
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsCheckOutFilesSet()){
        		throw new Exception("User <" +
        		           (String)loginDetails.get(2) +
        		           "> does not have permissions to check out files");
        	}

        	// check for the readolny state
        	if(fileName.canWrite()) throw new Exception("File " + chosenFileName + " is writable and cannot be checked out");

        	// Reaching this line means the desktop file is read-only or absent, because
        	// File.canWrite also returns false for a file that does not exist. A writable local
        	// copy is never overwritten by a checkout.
        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFileName,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

            File_int fObj = proj.getFile(pathElement);
            // Any lock value outside 1 to 3 keeps these defaults. It is then treated like an
            // exclusive lock when calling getSource, but it skips the multi-editor test below.
            boolean softlock = false;
            boolean ulock    = true;
            // lock 1: exclusive, 2 and 3: concurrent (3 converts the lock to a soft lock afterwards)
        	if(lock == 1){
        		ulock    = true;
        		softlock = false;
        	}else if((lock == 2)
        			||
        			(lock == 3)){
        		ulock    = false;
        		softlock = true;
        	}

            // Only an exclusive checkout is refused for a file that is in more than one generic
            // while soft locks exist. Lock values 2 and 3 skip this test.
            if((lock == 1)
            		&& (fObj.getGenerics().size() > 1)
            		&& (fObj.numberOfSoftLocks() > 0)){
				throw new Exception("File " + chosenFileName + " has multiple concurrent editors and cannot be uncommoned");
            }

        	// Proxy preferences are a Vector holding the host string, the port string and a
        	// Boolean use-proxy flag, in that order.
        	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

        	String proxyHost   =          (String)prefData.get(0);
        	String proxyPort   =          (String)prefData.get(1);
        	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
        	int    iproxyPort  = 0;

        	// A null or non-numeric port string, such as "80a", makes Integer.valueOf throw
        	// NumberFormatException, so the port falls back to 0. The same rule applies in every
        	// method below.
        	try{
        		iproxyPort = Integer.valueOf(proxyPort);
        	}catch(NumberFormatException nfe){
        	    // continue with 0
        	    iproxyPort = 0;
        	}

            CurrentFile_d file = null;

            // When the existing desktop file is kept, the last two arguments are fixed at true and
            // false, and ulock is not passed.
            if(keepExistingFile == true) {
            	file = proj.getSource(pathElement,true,fullFilePath,overRideCR,true,false);
            }else {
                file = proj.getSource(pathElement,true,fullFilePath,overRideCR,false,ulock);
            }

            // The hard-to-soft conversion runs before the local file is written, and a refused
            // conversion gives the lock back, so it leaves no lock and no desktop copy. A fresh
            // File_int is fetched because fObj was read before the checkout changed the lock.
            if(lock == 3){
                File_int fObjLock = proj.getFile(pathElement);
                try{
                	fObjLock.convertHardLockToSoftLock();
                }catch(Exception convEx){
                	fObjLock.unlockEditFlag();
                	throw convEx;
                }
            }

            if(file.cReservation != null){
                if(useProxy){
                    // The proxy receives only the descriptor and the reservation, so the version
                    // is copied onto the descriptor first.
                    file.cFileDesc.cVers = file.cVersion;
                    ClientToProxyManager proxy_mgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
                    proxy_mgr.getFile(file.cFileDesc,file.cReservation,fileName.toString(),true);
                }else{
                    FileDescriptor_d pf_desc = file.cFileDesc;
        	        resMgr.retrieveFileAndStore(file.cReservation,fileName.toString(),pf_desc.cFileType, pf_desc.cCharSet,pf_desc.cConvertEOLs,true);
                }
            }else{
            	// Without a reservation the content arrives inline in cData and is written
            	// straight to the desktop path.
            	SCMFileMgmt.writeFile(fileName.toString(),file.cData,file.cFileDesc.cFileType,true);
            }


        }catch(Exception ex){
            throw ex;
        }finally{

        }

    }// end CheckoutFile

    /**
     * Checkin a file into the repository
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     */
    public static void checkinFile(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	// Uploads the desktop file as a new version. A soft-locked file that needs merging is
    	// refused; checkinConcurrent covers the concurrent case.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
    	File_int fObj = null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);

        	// From here chosenFile holds only the file name, which is also what the does-not-exist
        	// message below prints.
        	chosenFile = fileName.getName();

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

            fObj = proj.getFile(pathElement);
            if(fObj == null)
            	throw new Exception("CheckinError: Unable to obtain file " + chosenFile);
            if(fObj.getMyEditState() == 1)
            	throw new Exception("CheckinError: File " + chosenFile + " is currently checked out to the desktop and cannot be unlocked");

        	String dirName    = null;

            boolean softLock = fObj.isSoftLockedByUser();
            if(softLock){
            	dirName = (String)loginDetails.get(2);
            	// The soft lock is turned into a hard lock before the merge test. If a merge is
            	// required it is reverted, so a refused check-in leaves the user still holding the
            	// original soft lock. Moving the merge test before the conversion, or dropping the
            	// revert, would change what the user holds after the error.
            	fObj.convertSoftLockToHardLock();
            	if(fObj.isMergeRequired()){
            		fObj.revertToPreviousSoftLock();
            		throw new Exception("ConcurrentCheckout: File " + chosenFile + " is checked out concurrently and requires merging");
            	}
            }else dirName = fObj.getEditor();

            if(dirName == null)
            	throw new Exception("CheckinError: File " + chosenFile + " is not out for edit");

            if(!dirName.equals((String)loginDetails.get(2)))
            	throw new Exception("CheckinError: Sorry, the file " + chosenFile + " is checked out by " + dirName + " and can only be unlocked by that user");

            // The upload uses the file type stored in the repository, not a fresh binary test of
            // the desktop file.
            int fileType = fObj.getFileType();

        	Reservation_d pathName  = null;

            // try and acquire a reservation from the server
            pathName = resMgr.getServerSideReservation();
            // With no reservation nothing is uploaded, and checkIn receives null for the
            // reservation.
            if(pathName != null){
            	resMgr.transmitResourceToServer(pathName,fileName,fileType);
            }

            String version = "";

            version = fObj.checkIn(pathName,false,false);

        	// Restoring read-only after the check-in leaves the desktop copy in the state
        	// checkoutFile requires, since it refuses a writable file.
        	fileName.setReadOnly();

        	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

        	String proxyHost   =          (String)prefData.get(0);
        	String proxyPort   =          (String)prefData.get(1);
        	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
        	int    iproxyPort  = 0;

        	try{
        		iproxyPort = Integer.valueOf(proxyPort);
        	}catch(NumberFormatException nfe){
        	    // continue with 0
        	    iproxyPort = 0;
        	}

        	// The check-in has already completed before this block. An exception from here means
        	// only that the proxy cache was not refreshed, not that the new version is missing.
        	// The original cause is replaced by a plain message.
        	if(useProxy){
        		try{
        			CurrentFile_d file         = proj.getSource(pathElement,null);
                    file.cFileDesc.cVers = file.cVersion;
        			ClientToProxyManager prxMgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
        	        prxMgr.updateFile(file.cFileDesc,file.cReservation);
        		}catch(Exception pcPxUpEx){
        			// update of the proxy cache has failed!
        		    throw new Exception("Failed to update proxy cache");
        		}
        	}

        }catch(DoesNotExistException dne){
    		// The repository's does-not-exist case is rethrown with a hint towards "Add Source",
    		// and the original is kept as the cause.
    		throw new Exception("File: " + chosenPath + File.separator + chosenFile + " does not exist in the repository to check-in, did you mean to use \"Add Source\" instead ?", dne);
        } catch(Exception ex) {
        	throw ex;
        }finally{

        }

    }// end CheckOutFile

    /**
     * Checkin a concurrently checked out file into the repository
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     */
    public static void checkinConcurrent(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	// Checks in a file that may be soft-locked, converting the caller's soft lock to a hard
    	// lock without a merge test.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
    	File_int fObj = null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);

        	chosenFile = fileName.getName();

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

            fObj = proj.getFile(pathElement);
            if(fObj == null)
            	throw new Exception("CheckinError: Unable to obtain file " + chosenFile);
            if(fObj.getMyEditState() == 1)
            	throw new Exception("CheckinError: File " + chosenFile + " is currently checked out to the desktop and cannot be unlocked");

        	String dirName    = null;

            boolean softLock = fObj.isSoftLockedByUser();
            if(softLock){
            	dirName = (String)loginDetails.get(2);
            	// Unlike checkinFile, there is no merge test here. The soft lock is converted to a
            	// hard lock and the check-in goes ahead, so this is the path for a concurrent edit
            	// once any merge has been dealt with.
            	fObj.convertSoftLockToHardLock();
            }else dirName = fObj.getEditor();

            if(dirName == null)
            	throw new Exception("CheckinError: File " + chosenFile + " is not out for edit");

            if(!dirName.equals((String)loginDetails.get(2)))
            	throw new Exception("CheckinError: Sorry, the file " + chosenFile + " is checked out by " + dirName + " and can only be unlocked by that user");

            int fileType = fObj.getFileType();

        	Reservation_d pathName  = null;

            // try and acquire a reservation from the server
            pathName = resMgr.getServerSideReservation();
            if(pathName != null){
            	resMgr.transmitResourceToServer(pathName,fileName,fileType);
            }

            String version = "";

            version = fObj.checkIn(pathName,false,false);

        	// As in checkinFile, the desktop copy becomes read-only again only after checkIn has
        	// returned.
        	fileName.setReadOnly();

        	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

        	String proxyHost   =          (String)prefData.get(0);
        	String proxyPort   =          (String)prefData.get(1);
        	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
        	int    iproxyPort  = 0;

        	try{
        		iproxyPort = Integer.valueOf(proxyPort);
        	}catch(NumberFormatException nfe){
        	    // continue with 0
        	    iproxyPort = 0;
        	}

        	if(useProxy){
        		try{
        			CurrentFile_d file         = proj.getSource(pathElement,null);
                    file.cFileDesc.cVers = file.cVersion;
        			ClientToProxyManager prxMgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
        	        prxMgr.updateFile(file.cFileDesc,file.cReservation);
        		}catch(Exception pcPxUpEx){
        			// update of the proxy cache has failed!
        		    throw new Exception("Failed to update proxy cache");
        		}
        	}

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end checkinConcurrent


    /**
     * Recommon a checked out file into the repository
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     */
    public static void checkinRecommon(Vector loginDetails,String chosenPath,String chosenFile,String recommonTargetGeneric) throws Exception{

    	// Checks the same desktop file into two generics of one project, carrying the change from
    	// the generic in element 4 across to recommonTargetGeneric.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

            String project = (String)loginDetails.get(3);

        	String project_session =  session + ":" + project;

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);

        	chosenFile = fileName.getName();

        	String sourceGeneric = (String)loginDetails.get(4);

        	FileDescriptor_d sourcePathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),sourceGeneric,project);
        	FileDescriptor_d targetPathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),recommonTargetGeneric,project);

            // Both generics are looked up under the same project, directory and name. Each must
            // then have edit state 2, no soft lock, and the caller as its editor.
            File_int sourceFObj = proj.getFile(sourcePathElement);
            File_int targetFObj = proj.getFile(targetPathElement);

            if(sourceFObj == null)
            	throw new Exception("CheckinError: Unable to obtain file " + chosenFile + " for generic " + sourceGeneric);
            if(targetFObj == null)
            	throw new Exception("CheckinError: Unable to obtain file " + chosenFile + " for generic " + recommonTargetGeneric);

            // check file status
            if((sourceFObj.getMyEditState() != 2)
              ||
              (targetFObj.getMyEditState() != 2)){
            	throw new Exception("CheckinError: File " + chosenFile + " is not currently checked out to the desktop.\nIt should be to allow the recommon operation to complete.");
            }

            // check that the file has not had any concurrent sessions, as we cannot recommon in that state
            boolean sourceSoftLock = false;
            boolean targetSoftLock = false;
            sourceSoftLock = sourceFObj.isSoftLockedByUser();
            targetSoftLock = targetFObj.isSoftLockedByUser();

            if(sourceSoftLock || targetSoftLock){
            	throw new Exception("CheckinError: File " + chosenFile + " is checked out concurrent (soft-lock).");
            }

        	String dirName    = null;
        	// The editor is never taken from a soft lock here, because soft locks were already
        	// rejected above.
        	dirName = (String)loginDetails.get(2);

        	// check that the desktop user is the current holder of the lock for both the source and target generics.
            String sourceEditor = sourceFObj.getEditor();
            String targetEditor = targetFObj.getEditor();
            // A null editor fails the same way as a different editor, with the generic named in
            // the message.
            if((sourceEditor == null) || !sourceEditor.equals(dirName))
            	throw new Exception("CheckinError: Sorry, the file " + chosenFile + " is not checked out by you in generic " + sourceGeneric);
            if((targetEditor == null) || !targetEditor.equals(dirName))
            	throw new Exception("CheckinError: Sorry, the file " + chosenFile + " is not checked out by you in generic " + recommonTargetGeneric);

            // The source generic's file type governs both uploads.
            int fileType = sourceFObj.getFileType();

            // try and acquire reservations from the server, both from the source and target.
            Reservation_d sourcePathName  = resMgr.getServerSideReservation();
        	Reservation_d targetPathName  = resMgr.getServerSideReservation();

            // Both reservations must exist before anything is uploaded, so one missing reservation
            // aborts with nothing sent to the server.
            if((sourcePathName == null) || (targetPathName == null))
            	throw new Exception("RecommonError: Failed to generate server reservations,\n"
            			+ "please retry, check log file for more details, or contact SpectrumSCM support for assistance.");

            // we now have both source and target reservations, push the file to the server.
        	resMgr.transmitResourceToServer(sourcePathName,fileName,fileType);
        	// The same desktop file is sent once for each reservation, so each generic receives
        	// its own copy.
        	resMgr.transmitResourceToServer(targetPathName,fileName,fileType);

        	// Recommon the file across to the target generic using the reservations
            proj.recommon(sourcePathElement, recommonTargetGeneric, sourcePathName, targetPathName);
        	fileName.setReadOnly();

        	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

        	String proxyHost   =          (String)prefData.get(0);
        	String proxyPort   =          (String)prefData.get(1);
        	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
        	int    iproxyPort  = 0;

        	try{
        		iproxyPort = Integer.valueOf(proxyPort);
        	}catch(NumberFormatException nfe){
        	    // continue with 0
        	    iproxyPort = 0;
        	}

        	// Only the source generic's entry is refreshed in the proxy cache.
        	if(useProxy){
        		try{
        			CurrentFile_d file         = proj.getSource(sourcePathElement,null);
                    file.cFileDesc.cVers = file.cVersion;
        			ClientToProxyManager prxMgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
        	        prxMgr.updateFile(file.cFileDesc,file.cReservation);
        		}catch(Exception pcPxUpEx){
        			// update of the proxy cache has failed!
        		    throw new Exception("Failed to update proxy cache");
        		}
        	}

        }catch(Exception ex){
        	// If the failure happened before thisUser was assigned, or logging itself fails, that
        	// error is swallowed and the original exception is still rethrown.
        	try {
				thisUser.log("Exception occurred during SpectrumSCM_FileWrapper::checkinRecommon", ex);
			}catch (Exception e) {
				// there's no where else to log the failure, but throw the original exception
			}
        	throw ex;
        }finally{
        }

    }// end checkinRecommon

    /**
     * Write a file from the repository, files reside in the project and branch / generic as specified in login details
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     */
    public static void writeFile(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	// Writes the repository copy to the desktop without taking a lock, creating missing parent
    	// directories first.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
    	File_int fObj = null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);

        	chosenFile = fileName.getName();

        	File theDir = fileName.getParentFile();

        	// A bare file name has no parent, so no directory is created for it.
        	if(theDir != null){
        		theDir.mkdirs();
        	}

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsCheckOutFilesSet()){
        		throw new Exception("User <" +
        		           (String)loginDetails.get(2) +
        		           "> does not have permissions to check out files");
        	}

        	// check for the readolny state
        	if(fileName.canWrite()) throw new Exception("File " + chosenFile + " is writable and cannot be checked out");

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

        	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

        	String proxyHost   =          (String)prefData.get(0);
        	String proxyPort   =          (String)prefData.get(1);
        	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
        	int    iproxyPort  = 0;

        	try{
        		iproxyPort = Integer.valueOf(proxyPort);
        	}catch(NumberFormatException nfe){
        	    // continue with 0
        	    iproxyPort = 0;
        	}

            // Unlike checkoutFile, only the bare file name goes to getSource here.
            CurrentFile_d file         = proj.getSource(pathElement,false,chosenFile,null);

            // The last argument to the proxy and storage calls is false here, where checkoutFile
            // passes true.
            if(file.cReservation != null){
                if(useProxy){
                    file.cFileDesc.cVers = file.cVersion;
                    ClientToProxyManager prxMgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
                    prxMgr.getFile(file.cFileDesc,file.cReservation,fileName.toString(),false);
                }else{
                    FileDescriptor_d pf_desc = file.cFileDesc;
        	        resMgr.retrieveFileAndStore(file.cReservation,fileName.toString(),pf_desc.cFileType,pf_desc.cCharSet,pf_desc.cConvertEOLs,false);
                }
            }else{
            	SCMFileMgmt.writeFile(fileName.toString(),file.cData,file.cFileDesc.cFileType,false);
            }

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end writeFile

    /**
     * replacewithFile allows file write to occur regardless of warnings / editstate, pass null as version for file
     * replacement from server.
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @param version the version of the file to extract, null is used for the server version, otherwise a
     *                previous version format should be used
     * @throws Exception
     */
    public static void replacewithFile(Vector loginDetails,String chosenPath,String chosenFile,String version) throws Exception{

    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
    	File_int fObj = null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	// An existing desktop copy is deleted once the version is found, so it is replaced
        	// whatever its state. Only the check-out permission is required.
        	File fileName = new File(chosenFile);
        	chosenFile = fileName.getName();

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsCheckOutFilesSet()){
        		throw new Exception("User <" +
        		           (String)loginDetails.get(2) +
        		           "> does not have permissions to extract files");
        	}

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

        	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

        	String proxyHost   =          (String)prefData.get(0);
        	String proxyPort   =          (String)prefData.get(1);
        	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
        	int    iproxyPort  = 0;

        	try{
        		iproxyPort = Integer.valueOf(proxyPort);
        	}catch(NumberFormatException nfe){
        	    // continue with 0
        	    iproxyPort = 0;
        	}

            CurrentFile_d file;

            // A null version fetches the current source; any other value is passed to
            // getVersionSource as given.
            if(version == null) file = proj.getSource(pathElement,false,chosenFile,null);
            else file = proj.getVersionSource(pathElement,version);
            fileName.delete();

            if(file.cReservation != null){
                if(useProxy){
                    file.cFileDesc.cVers = file.cVersion;
                    ClientToProxyManager prxMgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
                    prxMgr.getFile(file.cFileDesc,file.cReservation,fileName.toString(),false);
                }else{
                    FileDescriptor_d pf_desc = file.cFileDesc;
        	        resMgr.retrieveFileAndStore(file.cReservation,fileName.toString(),pf_desc.cFileType,pf_desc.cCharSet,pf_desc.cConvertEOLs,false);
                }
            }else{
            	SCMFileMgmt.writeFile(fileName.toString(),file.cData,file.cFileDesc.cFileType,false);
            }

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end replacewithFile

    /**
     * Fetch all versions of a given file in the current generic
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     * @return list of versions of the file from the repository
     */
    public static Vector getFileVersions(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	Scmd_int scmd = null;
    	Project_int proj = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);

        	File fileName = new File(chosenFile);

        	chosenFile = fileName.getName();

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsCheckOutFilesSet()){
        		throw new Exception("User <" +
        		           (String)loginDetails.get(2) +
        		           "> does not have permissions to extract files");
        	}

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

            File_int fObj = proj.getFile(pathElement);

            // Versions are listed for the generic from element 4 of loginDetails, carried in the
            // descriptor as cGen.
            Vector ret = fObj.getVersions(pathElement.cGen);

            return ret;

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }//end getFileVersions

    /**
     * Retrieve locations in the current branch and that the file is not already in
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the desktop directory within the project
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     *
     * @return a list of generics to which the file might be recommoned to
     */
    public static Vector getFileRecommonGenerics(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	Scmd_int scmd = null;
    	Project_int proj = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);

            // Candidates start as every relative of the current generic, and generics already
            // holding the file are removed below. For relatives A, B and C and a file present in A
            // and C, the result is B.
            Vector allowableGenerics = proj.getGeneric((String)loginDetails.get(4)).getRelativeGenerics();

        	File fileName = new File(chosenFile);
        	chosenFile = fileName.getName();

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsCheckOutFilesSet()){
        		throw new Exception("User <" +
        		           (String)loginDetails.get(2) +
        		           "> does not have permissions to extract files");
        	}

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

            File_int fObj = proj.getFile(pathElement);

            // The cast only satisfies generics checking. An element that is not a String
            // would fail with ClassCastException in the loop below.
            Vector<String> fileGenerics = (Vector<String>)fObj.getGenerics();

            // Do not allow generics the file is already in
            for(String testGen : fileGenerics) {
            	if(allowableGenerics.contains(testGen)){
            		allowableGenerics.removeElement(testGen);
            	}
            }

            return allowableGenerics;

        }catch(Exception ex){
        	throw ex;
        }finally{
        }

    }//end getFileRecommonGenerics


   /**
    * Create a temporary file from the server, and return its name.
    *
    * @param loginDetails repository access information
    * @param serverPath the location of the server directory
    * @param chosenFile the file name of the file
    * @param version the version name of the file
    * @throws Exception
    * @return Vector of temp file path, file name, path name, version number
    *
    */
      public static Vector createTempFile(Vector loginDetails,String serverPath,String chosenFile,String version) throws Exception{

      	Scmd_int scmd = null;
      	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
      	Vector projdata = null;
          User_int thisUser =  null;

          try{

        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

              if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

              projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
              proj = (Project_int)projdata.get(0);
              resMgr = (ScmClientReservationManager)projdata.get(1);

              // The temp name is "scm_temp", then random characters, then chosenFile as the
              // suffix, so the original extension is kept. A null chosenFile would give the suffix
              // ".tmp". The empty file only reserves the name; the download creates the file itself.
              File theFile = File.createTempFile("scm_temp",chosenFile);
              theFile.delete();

          	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
          	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
          	if(!myUsersActualProj.IsCheckOutFilesSet()){
          		throw new Exception("User <" +
          		           (String)loginDetails.get(2) +
          		           "> does not have permissions to extract files");
          	}

          	// serverPath, not a desktop path, gives the repository directory for this lookup.
          	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(serverPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

          	Vector prefData    = SpectrumSCM_AuthManager.getProxyPrefs(session);

          	String proxyHost   =          (String)prefData.get(0);
          	String proxyPort   =          (String)prefData.get(1);
          	boolean useProxy   = ((Boolean)prefData.get(2)).booleanValue();
          	int    iproxyPort  = 0;

          	try{
          		iproxyPort = Integer.valueOf(proxyPort);
          	}catch(NumberFormatException nfe){
          	    // continue with 0
          	    iproxyPort = 0;
          	}

              CurrentFile_d file;

              if(version == null) file = proj.getSource(pathElement,false,chosenFile,null);
              else file = proj.getVersionSource(pathElement,version);

              if(file.cReservation != null){
                  if(useProxy){
                      file.cFileDesc.cVers = file.cVersion;
                      ClientToProxyManager prxMgr = ClientToProxyManager.getInstance(proxyHost,iproxyPort);
                      prxMgr.getFile(file.cFileDesc,file.cReservation,theFile.toString(),false);
                  }else{
                      FileDescriptor_d pf_desc = file.cFileDesc;
          	        resMgr.retrieveFileAndStore(file.cReservation,theFile.toString(),pf_desc.cFileType,pf_desc.cCharSet,pf_desc.cConvertEOLs,false);
                  }
              }else{
              	SCMFileMgmt.writeFile(theFile.toString(),file.cData,file.cFileDesc.cFileType,false);
              }

              // Read-only is applied after the write, so the copy ends up read-only
              // whichever path wrote it. The file is deleted when the JVM exits.
              theFile.setReadOnly();
              theFile.deleteOnExit();

              // Result order is temp file path, repository file name, repository path, then
              // version.
              Vector ret = new Vector();
              FileDescriptor_d pf_desc = file.cFileDesc;
              ret.add(theFile.toString());
              ret.add(pf_desc.cFile);
              ret.add(pf_desc.getPath());
              ret.add(file.cVersion);

              return ret;

          }catch(Exception ex){
          	throw ex;
          }finally{

          }

      }//end createTempFile

    	/**
     * Add source
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param chosenFile the file name of the users desktop file
     * @throws Exception
     */
    public static void addSource(Vector loginDetails,String chosenPath,String chosenFile, String crNum, Vector mask) throws Exception{

    	// Adds a new desktop file to the repository under the generic and project from
    	// loginDetails, recording crNum and mask with it.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{
        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	String fullFileName = chosenFile;
        	File fileName = new File(chosenFile);
        	chosenFile = fileName.getName();

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

        	//****
        	//**** Start of check for existence of the file in the repository
        	//****

        	File_int fObj     = null;
        	boolean canAdd    = false;
        	boolean clearedFile = false;
        	try{

                // A null result, a DoesNotExistException, or either of the two message texts below
                // all count as free to add. A soft-deleted entry is flagged separately so it can
                // be refused with an un-delete hint.
                fObj = proj.getFile(pathElement);
        	    if(fObj == null) canAdd = true;
        	    else if(fObj.isSoftDeleted()){
        	    	clearedFile = true;
        	    	canAdd = true;
        	    }

        	}catch(DoesNotExistException dne){
        		canAdd = true;
			}catch(Exception fileEx){
				// The match is on message text, so a different message for a missing file would be
				// logged as an error and end in a refused add.
				if((fileEx.getMessage().indexOf("is not a file") != -1)
						|| fileEx.getMessage().indexOf("Error locating file") != -1){
					// this is the correct response to the file not existing !
					canAdd = true;
				}else{
					thisUser.log("Exception caught in SpectrumSCM_FileWrapper, exception: " + fileEx.getMessage(), fileEx);
					// Any other lookup failure is logged and then reported through the generic
					// already-exists message below.
					canAdd = false;
				}
			}

			if(clearedFile == true){
				throw new Exception("Cannot add file " + chosenFile + ", it already exists in the repository but is soft-deleted.\nUse the un-delete option from the delete log to re-enable the file.");
			}

        	if(!canAdd) throw new Exception("File " + chosenFile + " already exists in the repository");

            // check for binary or text file
            boolean isBinary = FileHelper.isBinary(fullFileName);
            int fileType     = isBinary?1:0;

        	Reservation_d pathName  = null;

            // try and acquire a reservation from the server
            pathName = resMgr.getServerSideReservation();
            if(pathName != null){
            	resMgr.transmitResourceToServer(pathName,fileName,fileType);
            }

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsAddNewFilesSet()){
        		throw new Exception("Sorry ... User does not have permissions to add new files");
        	}

            // A false result from addSource becomes an exception, so the desktop file is not made
            // read-only in that case.
            if(!proj.addSource((String)loginDetails.get(4),SCMFileMgmt.getDirectoryElements(chosenPath),chosenFile,pathName,fileType,null,crNum,mask))
        		throw new Exception("Unable to add file to repository");

        	// After a successful add the desktop copy becomes read-only like a checked-in file,
        	// which is the state checkoutFile expects.
        	fileName.setReadOnly();

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end addSource

   	/**
   	  *
   	  *  Checks for whether the file already exists in the repository (not flagged as deleted)
   	  *
   	  */

    public static boolean isFileForAdd(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	Scmd_int scmd = null;
    	Project_int proj = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{
        	String session = (String)loginDetails.get(2) + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);

        	File fileName = new File(chosenFile);
        	chosenFile = fileName.getName();

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),(String)loginDetails.get(4),(String)loginDetails.get(3));

        	//****
        	//**** Start of check for existence of the file in the repository
        	//****

        	File_int fObj     = null;
        	// Unlike addSource, a soft-deleted file counts as addable here, so true does not mean
        	// addSource will accept the file.
        	boolean canAdd    = false;
        	try{

                fObj = proj.getFile(pathElement);
        	    if(fObj == null) canAdd = true;
        	    else if(fObj.isSoftDeleted()) canAdd = true;

        	}catch(DoesNotExistException dne){
        		canAdd = true;
			}catch(Exception fileEx){
				if((fileEx.getMessage().indexOf("is not a file") != -1)
						|| fileEx.getMessage().indexOf("Error locating file") != -1){
					// this is the correct response to the file not existing !
					canAdd = true;
				}else{
					thisUser.log("Exception caught in SpectrumSCM_FileWrapper, exception: " + fileEx.getMessage(), fileEx);
					canAdd = false;
				}
			}

            return canAdd;

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end isFileForAdd

    /**
     * Thin wrapper over FileHelper.isBinary that reads the path exactly as given.
     */
    public static boolean isBinary(String chosenFile) throws Exception{

        try{

            // check for binary or text file
            boolean is_Binary = FileHelper.isBinary(chosenFile);
            return is_Binary;
        }catch(Exception ex){
        	throw ex;
        }finally{

        }
    }// end isBinary

    public static String getCRC(String chosenFile,String file_type) throws Exception{

        try{

        	File fileName = new File(chosenFile);
        	// The canonical form resolves relative parts and links before the CRC is read.
        	fileName = fileName.getCanonicalFile();
            // Only the exact, case-sensitive "BINARY" selects binary mode; any other type string
            // is treated as text.
            long file_crc = 0;

            // file type 1 is binary, 0 is text
            if(file_type.equals(FILE_TYPE_BINARY)){
                file_crc = SCMFileMgmt.calculateCRCValue(fileName,1);
            }else{
                file_crc = SCMFileMgmt.calculateCRCValue(fileName,0);
            }

            // Returned as a decimal string, the same form as getServerFileCRC, so the two can be
            // compared as strings.
            return Long.toString(file_crc);

        }catch(Exception ex){
        	throw ex;
        }finally{

        }
    }// end getCRC

    /**
     * Delete file from branch / project
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param chosenFile the file name of the users desktop file
     * @param mode the mode of the delete operation
     * @throws Exception
     */
    public static void deleteFile(Vector loginDetails,String chosenPath,String chosenFile, String crNum, int mode) throws Exception{

    	// Soft-deletes one file in the current generic and records the delete as a note on the
    	// given CR.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
        ScmCR_int crHandler = null;

        try{

        	String userName = (String)loginDetails.get(2);
        	String generic  = (String)loginDetails.get(4);

        	String session = userName + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + userName + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);
            crHandler = thisUser.getScmCRInterface();

            String project = (String)loginDetails.get(3);

        	String project_session =  session + ":" + project;

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);
        	String fullPath = fileName.getAbsolutePath();

        	chosenFile = fileName.getName();

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsDeleteFilesSet()){
        		throw new Exception("User <" + userName + "> does not have permissions to Delete files from repository.");
        	}

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFile,SCMFileMgmt.getDirectoryElements(chosenPath),generic,project);

            File_int fObj = proj.getFile(pathElement);

        	boolean crNotApplied = true;
        	boolean persist      = false;
        	boolean keepDeleted  = false;

        	// mode 1 persists the delete, modes 2 and 3 keep the file flagged as deleted
        	if(mode == 1){
        		persist      = true;
        		keepDeleted = false;
        	}else if((mode == 2)
        			|| (mode == 3)){
        		persist      = false;
        		keepDeleted = true;
        	}

        	int crNumber = proj.getCRNumberFromString(crNum);
        	// keepDeleted is true only for modes 2 and 3; any other mode passes false.
        	fObj.softDelete(generic,crNum,keepDeleted);

        	String statusmsg = "SOFT DELETE: File <" + pathElement.getPathAndName() + "> soft deleted by user <" + userName + ">";
    	    // The CR note is written after the delete, so a failure here leaves the file deleted
    	    // without the note.
    	    crHandler.addCRNote(project,crNumber,userName,statusmsg,false);

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end deleteFile

    /**
     * Delete folder from project / branch
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param mode the mode of the delete operation
     * @throws Exception
     */
    public static void deleteFolder(Vector loginDetails,String chosenPath, String crNum, int mode) throws Exception{

    	// Soft-deletes a repository directory in the current generic and records the delete as a
    	// note on the given CR.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
        ScmCR_int crHandler = null;

        try{

        	String userName = (String)loginDetails.get(2);
        	String generic  = (String)loginDetails.get(4);

        	String session = userName + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + userName + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);
            crHandler = thisUser.getScmCRInterface();

        	String project = (String)loginDetails.get(3);
        	String project_session =  session + ":" + project;

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	ParsePerms myUsersProj = new ParsePerms(thisUser.getPermissions());
        	ParsePerms myUsersActualProj = new ParsePerms(myUsersProj.combine(proj.getPUserPerms()));
        	if(!myUsersActualProj.IsDeleteFilesSet()){
        		throw new Exception("User <" + userName + "> does not have permissions to Delete resources from repository.");
        	}

        	int crNumber = proj.getCRNumberFromString(crNum);
        	// 17 selects the soft delete mode
        	proj.deleteDirectory(SCMFileMgmt.getDirectoryElements(chosenPath),generic,crNum,17);

        	// As with files, the note follows the delete, so a note failure does not undo the
        	// delete.
        	String statusmsg = "SOFT DELETE: Directory \"" + chosenPath + "\" soft deleted by user <" + userName + ">";
    	    crHandler.addCRNote(project,crNumber,userName,statusmsg,false);

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end deleteFolder

    /**
     * Move and/or rename the file
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param chosenFile the file name of the users desktop file
     * @param newPath the new location of the users desktop file
     * @param newFile the new file name of the users desktop file
     * @throws Exception
     */
    	public static void moveFile(Vector loginDetails,String chosenPath,String newPath, String chosenFile,String newFile, String crNum) throws Exception{

    	// Moves and/or renames a file within the current generic and project, then records the
    	// change on the given CR.
    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;
        ScmCR_int crHandler = null;

        try{

        	String userName = (String)loginDetails.get(2);
            String project  = (String)loginDetails.get(3);
        	String generic  = (String)loginDetails.get(4);

        	String session = userName + "@";
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);
            crHandler = thisUser.getScmCRInterface();

        	String project_session =  session + ":" + (String)loginDetails.get(3);

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File oldFile = new File(chosenFile);
        	File newFileObj = new File(newFile);

        	String oldFileName = oldFile.getName();
        	String newFileName = newFileObj.getName();

        	FileDescriptor_d pathElement = new FileDescriptor_d(oldFileName,SCMFileMgmt.getDirectoryElements(chosenPath),generic,project);

            File_int fObj = proj.getFile(pathElement);
            int crNumber = proj.getCRNumberFromString(crNum);

            // A single call both moves and renames; when only the name changes, newPath equals
            // chosenPath.
            fObj.moveAndRename(SCMFileMgmt.getDirectoryElements(newPath),crNum,false,newFileName);

            String msgstr = "";
            // The paths are compared as exact strings, so the same directory spelled differently
            // is reported as a move.
            if(chosenPath.equals(newPath)){
            	// Rename only
            	msgstr = "Renamed file " + chosenPath + File.separator + oldFileName + " to " + newFileName;
            }else{
            	// Rename and Move
            	msgstr = "Renamed and moved file " + chosenPath + File.separator + oldFileName + " to " + newPath + File.separator + newFileName;
            }

    	    // The note follows the move, so a failure here leaves the file moved without the note.
    	    crHandler.addCRNote(project,crNumber,userName,msgstr,false);

        }catch(Exception ex){
        	throw ex;
        }finally{

        }

    }// end moveFile

     /**
      * Get the File Header details for a file
      *
      * @param loginDetails repository access information
      * @param chosenPath the location of the users desktop file
      * @param chosenFile the file name of the users desktop file
      * @throws Exception
      * @return a file header describing the file, null if is not in the repository
      */
    public static FileHdr_d getFileHdr(Vector loginDetails,String chosenPath,String chosenFile) throws Exception{

    	Scmd_int scmd = null;
    	Project_int proj = null;
        ScmClientReservationManager resMgr   = null;
    	Vector projdata = null;
        User_int thisUser =  null;

        try{

        	String session = (String)loginDetails.get(2) + "@";
        	String generic = (String)loginDetails.get(4);
            String project = (String)loginDetails.get(3);
        	session += (String)loginDetails.get(0) + ":";
        	session += (String)loginDetails.get(1);

        	if(!SpectrumSCM_AuthManager.getLoginStatus(session)){
        		throw new Exception("User <" + (String)loginDetails.get(2) + ">" +
        				" needs to login to server: " + session);
        	}

        	Vector sessionData = SpectrumSCM_AuthManager.getSession(session);
            scmd = (Scmd_int)sessionData.get(0);
            thisUser = (User_int)sessionData.get(1);

        	String project_session =  session + ":" + project;

            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);

            projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            proj = (Project_int)projdata.get(0);
            resMgr = (ScmClientReservationManager)projdata.get(1);

        	File fileName = new File(chosenFile);
        	String chosenFileName = fileName.getName();

        	FileDescriptor_d pathElement = new FileDescriptor_d(chosenFileName,SCMFileMgmt.getDirectoryElements(chosenPath),generic,project);

            File_int fileObj = proj.getFile(pathElement);
            // A missing file returns null rather than throwing, and getCheckoutCR and
            // getServerFileCRC rely on that.
            if(fileObj == null) return null;

        	FileHdr_d ret = fileObj.getFileHdr();
        	return ret;

        }catch(Exception ex){
        	throw ex;
        }finally{
        }

    }// end getFileHdr

    /**
     * Get the CR number associated with the file check out
     *
     * Note:: This operation does not throw an exception on
     *        failure / error
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param chosenFile the file name of the users desktop file
     * @return String name of CR associated with check out.
     */
    public static String getCheckoutCR(Vector loginDetails,String chosenPath,String chosenFile){

        // An empty string means no CR, both when the file is not in the repository and when the
        // lookup fails, so callers cannot tell these apart.
        String crNumber = "";
        try{
        	FileHdr_d fHdr = getFileHdr(loginDetails,chosenPath,chosenFile);
        	if(fHdr != null) crNumber = fHdr.cEditCR;
        }catch(Exception ex){
        	// failures are ignored, an empty CR is returned
        }

        return crNumber;

    }// end getCheckoutCR

    /**
     * Retrieves the CRC of the file
     *
     * Note:: This operation does not throw an exception on
     *        failure / error
     *
     * @param loginDetails repository access information
     * @param chosenPath the location of the users desktop file
     * @param chosenFile the file name of the users desktop file
     * @return String CRC value as string
     */
    public static String getServerFileCRC(Vector loginDetails,String chosenPath,String chosenFile){

    	// An empty string is returned both for a file not in the repository and for any lookup
    	// failure.
    	String crc = "";
    	try{
    	    FileHdr_d fHdr = getFileHdr(loginDetails,chosenPath,chosenFile);
    	    if(fHdr != null){
    	        crc = Long.toString(fHdr.cCRC);
    	    }
    	}catch(Exception ex){
    		// failures are ignored, an empty CRC is returned
    	}

        return crc;

    }// end getServerFileCRC

    /*
     * Get a list of files out for edit for a specific user / branch
     *
     *
     * */
    public static Vector getFilesOutForEdit(Vector loginDetails) throws Exception{

        try{

        	String userName = (String)loginDetails.get(2);
            String project  = (String)loginDetails.get(3);
        	// For elements "host" and "5000" this gives "host:5000", and the login key becomes
        	// "user1@host:5000" as elsewhere.
        	String server   = (String)loginDetails.get(0) + ":" + (String)loginDetails.get(1);

        	String serverLoginSession = userName + "@" + server;
        	if(!SpectrumSCM_AuthManager.getLoginStatus(serverLoginSession)){
        		throw new Exception("User <" + userName + ">" +
        				" needs to login to server: " + server);
        	}

        	String project_session =  serverLoginSession + ":" + project;
            if(!SpectrumSCM_AuthManager.hasProjectSession(project_session)) SpectrumSCM_AuthManager.loadProject(loginDetails);
            Vector projdata = SpectrumSCM_AuthManager.getProjectSession(project_session);
            Project_int proj = (Project_int)projdata.get(0);

            // Edit data covers the whole project session for the project in element 3. This method
            // reads no generic from loginDetails itself.
            Vector ret = proj.getEditData();

            return ret;

        }catch(Exception ex){
        	throw ex;
        }finally{
        }

    }// end getFilesOutForEdit

}// end SpectrumSCM_FileWrapper
