package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.interfaces.File_int;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Softlock_p;
import scm.persistent.VersionedFile_p;
import scm.persistent.WorkingFile_p;
import scm.transport.FileDescriptor_d;
import scm.transport.FileHdr_d;
import scm.transport.FileHdr_dFactory;
import scm.transport.Reservation_d;

/**
 * Part of the stand-in for the source-control server (not part of the project): one file of one
 * generic as one user sees it. Each call looks the file up afresh, so the handle follows its locks
 * and versions. Edit state 2 means the caller holds the edit lock or a soft lock, 0 anything else.
 */
class FileImpl extends UnicastRemoteObject implements File_int
{
	private final ScmServer server;
	private final ProjectImpl projectImpl;
	private final FileDescriptor_d fd;
	private final String user;

	FileImpl(ScmServer server, ProjectImpl projectImpl, FileDescriptor_d fd, String user) throws RemoteException
	{
		super(0, server.clientSockets(), server.serverSockets());
		this.server = server;
		this.projectImpl = projectImpl;
		this.fd = new FileDescriptor_d(fd);
		this.user = user;
		server.exported(this);
	}

	private CurrentFile_p file() throws RemoteException
	{
		return projectImpl.file(fd, true);
	}

	public int getMyEditState() throws RemoteException
	{
		return server.locked(() -> user.equals(file().getEditor()) || file().findSoftLock(user) != null ? 2 : 0);
	}

	public boolean isSoftLockedByUser() throws RemoteException
	{
		return server.locked(() -> file().findSoftLock(user) != null);
	}

	public String getEditor() throws RemoteException
	{
		return server.locked(() -> file().getEditor());
	}

	public void undoSoftLock() throws RemoteException
	{
		server.locked(() -> {
			if (!file().getSoftLocks().remove(file().findSoftLock(user)))
				throw new Exception("File " + fd.cFile + " is not checked out concurrently by " + user);
			projectImpl.changed();
			return null;
		});
	}

	public void unlockEditFlag() throws RemoteException
	{
		server.locked(() -> {
			editLock();
			file().setWorkingFile(null);
			projectImpl.changed();
			return null;
		});
	}

	/** The caller's edit lock on the file; refused when the caller holds none. */
	private WorkingFile_p editLock() throws Exception
	{
		if (!user.equals(file().getEditor()))
			throw new Exception("File " + fd.cFile + " is not checked out by " + user);
		return file().getWorkingFile();
	}

	public Vector getGenerics() throws RemoteException
	{
		return server.locked(() -> {
			Vector<String> names = new Vector<String>();
			for (Object g : file().getGenerics())
				names.add(((Generic_p) g).getName());
			return names;
		});
	}

	public int numberOfSoftLocks() throws RemoteException
	{
		return server.locked(() -> file().getSoftLocks().size());
	}

	/** A soft lock records the version checked out and, like the header of a soft lock, its CR. */
	public void convertHardLockToSoftLock() throws RemoteException
	{
		server.locked(() -> {
			WorkingFile_p lock = editLock();
			if (lock.getEditCR() == null)
				throw new Exception("A concurrent check-out of " + fd.cFile + " needs a CR");
			file().getSoftLocks().add(new Softlock_p(file(), user, lock.getEditPlace(), lock.getEditGeneric(), lock.getEditCR()));
			file().setWorkingFile(null);
			projectImpl.changed();
			return null;
		});
	}

	public void convertSoftLockToHardLock() throws RemoteException
	{
		server.locked(() -> {
			CurrentFile_p f = file();
			Softlock_p soft = f.findSoftLock(user);
			if (soft == null)
				throw new Exception("File " + fd.cFile + " is not checked out concurrently by " + user);
			if (f.isOutForEdit())
				throw new Exception("File " + fd.cFile + " is checked out by " + f.getEditor());
			f.getSoftLocks().remove(soft);
			f.setWorkingFile(new WorkingFile_p(f, user, soft.getEditPlace(), soft.getGeneric(), soft.getChangeRequest(), soft));
			projectImpl.changed();
			return null;
		});
	}

	/** True when a version was checked in after the caller's soft lock (or the one its edit lock came from) was taken. */
	public boolean isMergeRequired() throws RemoteException
	{
		return server.locked(() -> {
			Softlock_p soft = file().findSoftLock(user);
			if (soft == null && user.equals(file().getEditor()))
				soft = file().getWorkingFile().getFromSoftLock();
			return soft != null && !soft.getCheckoutVersion().equals(file().getVersion());
		});
	}

	public void revertToPreviousSoftLock() throws RemoteException
	{
		server.locked(() -> {
			Softlock_p soft = editLock().getFromSoftLock();
			if (soft == null)
				throw new Exception("File " + fd.cFile + " was not checked out concurrently");
			file().getSoftLocks().add(soft);
			file().setWorkingFile(null);
			projectImpl.changed();
			return null;
		});
	}

	public int getFileType() throws RemoteException
	{
		return server.locked(() -> file().getFileType());
	}

	/** Stores the uploaded content as the next version and releases the caller's edit lock. */
	public String checkIn(Reservation_d res, boolean flag1, boolean flag2) throws RemoteException
	{
		return server.locked(() -> {
			WorkingFile_p lock = editLock();
			CurrentFile_p f = file();
			VersionedFile_p v = f.addVersion(server.reservations.takeUpload(res, f.getFileType(), user), user, lock.getEditCR());
			f.setWorkingFile(null);
			projectImpl.changed();
			return v.getVersion();
		});
	}

	public Vector getVersions(String generic) throws RemoteException
	{
		return server.locked(() -> {
			FileDescriptor_d other = new FileDescriptor_d(fd);
			other.cGen = generic;
			Vector<String> versions = new Vector<String>();
			for (VersionedFile_p v : projectImpl.file(other, true).getVersionList())
				versions.add(v.getVersion());
			return versions;
		});
	}

	public boolean isSoftDeleted() throws RemoteException
	{
		return server.locked(() -> file().isDeleted());
	}

	/** Marks the file deleted in the generic, which first gets its own copy if the file is shared. */
	public void softDelete(String generic, String crNumber, boolean keepDeleted) throws RemoteException
	{
		server.locked(() -> {
			CurrentFile_p f = file();
			if (f.isOutForEdit())
				throw new Exception("File " + fd.cFile + " is checked out by " + f.getEditor());
			Generic_p g = projectImpl.generic(generic);
			(f.isCommon() ? f.splitOff(g) : f).setDeleted(true);
			projectImpl.changed();
			return null;
		});
	}

	/** Moves and renames the file in every generic that shares it; the handle then names the new place. */
	public void moveAndRename(Vector newDirs, String crNumber, boolean flag, String newName) throws RemoteException
	{
		server.locked(() -> {
			CurrentFile_p f = file();
			for (Object g : f.getGenerics())
			{
				Directory_p to = (Directory_p) ((Generic_p) g).getOrCreateDirFromPath(newDirs, false);
				if (to != null && to.findFile(newName) != null)
					throw new Exception("File " + String.join("/", newDirs) + "/" + newName + " already exists in generic " + ((Generic_p) g).getName());
			}
			Directory_p first = null;
			for (Object g : f.getGenerics())
			{
				Directory_p to = (Directory_p) ((Generic_p) g).getOrCreateDirFromPath(newDirs, true);
				((Generic_p) g).getDirectoryOf(f).removeFile(f);
				to.addFile(f);
				if (first == null)
					first = to;
			}
			f.moveTo(first, newName);
			fd.cDirs = new Vector(newDirs);
			fd.cFile = newName;
			projectImpl.changed();
			return null;
		});
	}

	public FileHdr_d getFileHdr() throws RemoteException
	{
		return server.locked(() -> FileHdr_dFactory.createFileHdr_d(file()));
	}
}
