package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.FileHdr_d;
import scm.transport.Reservation_d;

/**
 * One file in one generic, for the user who got it from Project_int.getFile. Each call reads the
 * file's current state.
 */
public interface File_int extends Remote
{
    /** 2 when the caller holds the edit lock or a soft lock on the file, else 0. */
    public int getMyEditState() throws RemoteException;

    /** True when the caller holds a soft lock on the file. */
    public boolean isSoftLockedByUser() throws RemoteException;

    /** The holder of the edit lock, or null when none. */
    public String getEditor() throws RemoteException;

    /** Releases the caller's soft lock. */
    public void undoSoftLock() throws RemoteException;

    /** Releases the edit lock without a new version. */
    public void unlockEditFlag() throws RemoteException;

    /** The names (String) of the generics that share the file (one for an uncommon file). */
    public Vector getGenerics() throws RemoteException;

    /** The number of soft locks on the file, by anybody. */
    public int numberOfSoftLocks() throws RemoteException;

    /** Turns the caller's edit lock into a soft lock at the current version. */
    public void convertHardLockToSoftLock() throws RemoteException;

    /** Turns the caller's soft lock into the edit lock; refused while another user holds it. */
    public void convertSoftLockToHardLock() throws RemoteException;

    /** True when a version was checked in after the caller's soft lock was taken. */
    public boolean isMergeRequired() throws RemoteException;

    /** Undoes the last convertSoftLockToHardLock. */
    public void revertToPreviousSoftLock() throws RemoteException;

    /** 0 text, 1 binary (FileDescriptor_d.FILE_TYPE_TEXT / FILE_TYPE_BINARY). */
    public int getFileType() throws RemoteException;

    /**
     * Checks in the uploaded content of res as the next version (the caller must hold the edit
     * lock), releases the lock and returns the new version. Both flags false: a plain check-in.
     * A null reservation is refused.
     */
    public String checkIn(Reservation_d res, boolean flag1, boolean flag2) throws RemoteException;

    /** The file's versions (String) in the generic. */
    public Vector getVersions(String generic) throws RemoteException;

    /** True when the file is soft-deleted. */
    public boolean isSoftDeleted() throws RemoteException;

    /** Soft-deletes the file in the generic under the CR. */
    public void softDelete(String generic, String crNumber, boolean keepDeleted)
        throws RemoteException;

    /** Moves the file to newDirs (within its generic) as newName; refused when the target exists. */
    public void moveAndRename(Vector newDirs, String crNumber, boolean flag, String newName)
        throws RemoteException;

    /** The file's header (editor, edit CR, CRC, path, ...). */
    public FileHdr_d getFileHdr() throws RemoteException;
}
