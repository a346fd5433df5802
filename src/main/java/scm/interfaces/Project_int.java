package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Generic_d;
import scm.transport.Reservation_d;
import scm.transport.SourceTree_d;

/**
 * A project, bound to the user who got it from User_int.getProject. Directories are given as a
 * Vector of String path elements; files by a FileDescriptor_d (cProj, cGen, cDirs, cFile).
 * A CurrentFile_d that is returned carries either the content inline (cData) or a reservation
 * (cReservation) to download it over the file socket, with cFileDesc filled (file type,
 * charset, EOL conversion, CRC) and cVersion the version sent.
 */
public interface Project_int extends Remote
{
    /** The project's name. */
    public String getName() throws RemoteException;

    /** The names (String) of the generics the user may view, or null for no restriction. */
    public Vector getGenerics() throws RemoteException;

    /** The named generic, or null when unknown. */
    public Generic_int getGeneric(String generic) throws RemoteException;

    /** The named generic's data (name, predecessor cPredName, creation date cCreateDateTime). */
    public Generic_d getGeneric_d(String generic) throws RemoteException;

    /** The user's categories (roles, String) in the project, never null. */
    public Vector getCategories(String userId) throws RemoteException;

    /** The user's project-level permission bit string (as ParsePerms reads it), never null. */
    public String getPUserPerms() throws RemoteException;

    /** The user's data within this project. */
    public PUser_int getPUser() throws RemoteException;

    /** The names (String) of the project's lifecycle phases. */
    public Vector getLifeCyclePhases() throws RemoteException;

    /**
     * The file named by fd (soft-deleted files included), or null when the file is not in its
     * directory. Unknown directory: DoesNotExistException.
     */
    public File_int getFile(FileDescriptor_d fd) throws RemoteException, DoesNotExistException;

    /**
     * Extracts the current version without a lock. path is the repository directory joined into
     * one String, or null.
     */
    public CurrentFile_d getSource(FileDescriptor_d fd, String path) throws RemoteException;

    /** Called as (fd, false, bareName, null): extracts the current version without a lock. */
    public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String name,
        String crNumber) throws RemoteException;

    /**
     * Checks the file out when forEdit is true: refused while another user holds the edit lock;
     * records the caller as editor, editPlace (the desktop path), crNumber (may be null) and
     * fd.cGen as the edit generic. uncommon checks it out for this generic alone. The content is
     * always returned, keepExisting or not.
     */
    public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String editPlace,
        String crNumber, boolean keepExisting, boolean uncommon) throws RemoteException;

    /** Extracts the given version (a String from File_int.getVersions). */
    public CurrentFile_d getVersionSource(FileDescriptor_d fd, String version)
        throws RemoteException;

    /**
     * The latest version of the file checked in between from and to (SCMDateTime form), or null
     * when there is none.
     */
    public CurrentFile_d getVersionSourceInTimeRange(FileDescriptor_d fd, String from, String to)
        throws RemoteException;

    /**
     * Checks the caller's checked-out copies in both generics in as new versions from the two
     * uploads, releases both locks and makes the file common to both. Null reservations are
     * refused.
     */
    public void recommon(FileDescriptor_d sourceFd, String targetGeneric, Reservation_d sourceRes,
        Reservation_d targetRes) throws RemoteException;

    /**
     * Adds a new file (creating its directories) with the uploaded content as its first version;
     * fileType 0 text, 1 binary; crNumber is recorded as the creating CR. comment and mask may be
     * null. Returns false on failure; a null reservation is refused.
     */
    public boolean addSource(String generic, Vector dirs, String name, Reservation_d res,
        int fileType, String comment, String crNumber, Vector mask) throws RemoteException;

    /** mode 17: soft-deletes the directory and its contents in the generic. */
    public void deleteDirectory(Vector dirs, String generic, String crNumber, int mode)
        throws RemoteException;

    /** The CR number in a CR display string, as ScmCR_int.addCRNote takes it; throws on garbage. */
    public int getCRNumberFromString(String crNumber) throws RemoteException;

    /**
     * The files (FileHdr_d, cFullPath in tree form, cEditPlace the checkout path) that the user has
     * out for edit, hard or soft, in this project.
     */
    public Vector getEditData() throws RemoteException;

    /**
     * The generic's source tree: cGenerics holds one GenericTree_d whose cDirectories are the
     * top-level DirectoryTree_d nodes (filled or not).
     */
    public SourceTree_d getSourceTree(String generic) throws RemoteException;

    /**
     * One level of the directory fullPath: cThisDir, cFiles (TreeFileHdr_d), cSubDirs (unfilled
     * nodes), isFilled true.
     */
    public DirectoryTree_d fillDirectoryNode(String generic, String fullPath)
        throws RemoteException;

    /**
     * The DirectoryTree_d of the directory dirs (an empty Vector: every top-level directory),
     * filled with its subdirectories when recursive.
     */
    public Vector getDirectoryTree(String generic, Vector dirs, boolean recursive)
        throws RemoteException;

    /**
     * As the three-argument form; dirs null stands for the whole generic. withFiles is passed
     * true by its caller.
     */
    public Vector getDirectoryTree(String generic, Vector dirs, boolean recursive,
        boolean withFiles) throws RemoteException;

    /** The files (FileDescriptor_d) of the directory dirs in the generic. */
    public Vector getFilesForDirectory(Vector dirs, String generic, boolean flag)
        throws RemoteException;

    /**
     * The files (FileDescriptor_d) of the directory dirs that have a version checked in between
     * from and to. Unknown directory: DoesNotExistException.
     */
    public Vector getFilesForDirectoryInTime(Vector dirs, String generic, boolean flag, String from,
        String to) throws RemoteException, DoesNotExistException;
}
