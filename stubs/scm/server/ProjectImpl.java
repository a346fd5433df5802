package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.interfaces.File_int;
import scm.interfaces.Generic_int;
import scm.interfaces.PUser_int;
import scm.interfaces.Project_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;
import scm.persistent.VersionedFile_p;
import scm.persistent.WorkingFile_p;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.DirectoryTree_dFactory;
import scm.transport.FileDescriptor_d;
import scm.transport.FileHdr_dFactory;
import scm.transport.Generic_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.Reservation_d;
import scm.transport.SourceTree_d;
import scm.transport.SourceTree_dFactory;
import scm.transport.WorkflowPhase_d;
import scm.utilities.SCMFileMgmt;

/**
 * Part of the stand-in for the source-control server (not part of the project): one project as one
 * member sees it. It hands out files and their contents (by download reservation), checks files out
 * and adds them, and builds the source tree with the transport factories. It is also the
 * member's own settings in the project (PUser_int), read from project.properties.
 */
class ProjectImpl extends UnicastRemoteObject implements Project_int, PUser_int
{
	private final ScmServer server;
	private final Project_p project;
	private final String user;

	ProjectImpl(ScmServer server, Project_p project, String user) throws RemoteException
	{
		super(0, server.clientSockets(), server.serverSockets());
		this.server = server;
		this.project = project;
		this.user = user;
		server.exported(this);
	}

	public String getName() { return project.getName(); }

	public Vector getGenerics() throws RemoteException
	{
		return server.locked(() -> new Vector<String>(project.getGenerics().keySet()));
	}

	public Generic_int getGeneric(String generic) throws RemoteException
	{
		return server.locked(() -> {
			Generic_p g = project.getGeneric(generic);
			return g == null ? null : new GenericImpl(server, g);
		});
	}

	public Vector getCategories(String userId) throws RemoteException
	{
		return server.locked(() -> {
			Vector<String> categories = project.getMemberCategories(userId);
			return categories == null ? new Vector<String>() : new Vector<String>(categories);
		});
	}

	public String getPUserPerms() { return project.getMemberPermissions(user); }

	/** The file, soft-deleted or not; null when the directory has none of that name. */
	public File_int getFile(FileDescriptor_d fd) throws RemoteException, DoesNotExistException
	{
		Object found = server.locked(() -> {
			Directory_p dir = (Directory_p) generic(fd.cGen).getOrCreateDirFromPath(fd.cDirs, false);
			if (dir == null)
				return new DoesNotExistException("Error locating file " + fd.getPathAndName("/") + " in generic " + fd.cGen);
			return dir.findFile(fd.cFile) == null ? null : new FileImpl(server, this, fd, user);
		});
		if (found instanceof DoesNotExistException)
			throw (DoesNotExistException) found;
		return (File_int) found;
	}

	public CurrentFile_d getSource(FileDescriptor_d fd, String path) throws RemoteException
	{
		return getSource(fd, false, null, null);
	}

	public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String name, String crNumber) throws RemoteException
	{
		if (forEdit)
			return getSource(fd, true, name, crNumber, false, !generic(fd.cGen).isCheckOutCommon());
		return server.locked(() -> reply(fd, file(fd, false), null));
	}

	/**
	 * Checks the file out for edit (or only extracts it): the caller becomes its editor, with the
	 * desktop path and the CR given. Uncommon gives this generic its own copy of a shared file first,
	 * which soft locks forbid.
	 */
	public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String editPlace, String crNumber,
								   boolean keepExisting, boolean uncommon) throws RemoteException
	{
		return server.locked(() -> {
			CurrentFile_p f = file(fd, false);
			if (!forEdit)
				return reply(fd, f, null);
			if (f.isOutForEdit() && !f.getEditor().equals(user))
				throw new Exception("File " + fd.cFile + " is checked out by " + f.getEditor());
			ChangeRequest_p cr = crNumber == null ? null : cr(crNumber);
			Generic_p g = generic(fd.cGen);
			if (uncommon && f.isCommon())
			{
				if (!f.getSoftLocks().isEmpty())
					throw new Exception("File " + fd.cFile + " has concurrent editors and cannot be uncommoned");
				f = f.splitOff(g);
			}
			f.setWorkingFile(new WorkingFile_p(f, user, editPlace, g, cr, null));
			changed();
			return reply(fd, f, null);
		});
	}

	public CurrentFile_d getVersionSource(FileDescriptor_d fd, String version) throws RemoteException
	{
		return server.locked(() -> {
			CurrentFile_p f = file(fd, false);
			VersionedFile_p v = f.findVersion(version);
			if (v == null)
				throw new Exception("File " + fd.cFile + " has no version " + version);
			return reply(fd, f, v);
		});
	}

	/** The content of a version (the current one for null), to be fetched by reservation on the file socket. */
	private CurrentFile_d reply(FileDescriptor_d fd, CurrentFile_p f, VersionedFile_p v)
	{
		if (v == null)
			v = f.getVersionList().lastElement();
		CurrentFile_d reply = new CurrentFile_d();
		reply.cFileDesc = new FileDescriptor_d(fd);
		reply.cFileDesc.cVers = v.getVersion();
		reply.cFileDesc.cFileType = f.getFileType();
		reply.cFileDesc.cCharSet = f.getCharSet();
		reply.cFileDesc.cConvertEOLs = f.getFileType() != FileDescriptor_d.FILE_TYPE_BINARY;
		reply.cFileDesc.cCRC = v.getCRC();
		reply.cVersion = v.getVersion();
		reply.cReservation = server.reservations.newDownload(v.getContent(), f.getFileType(), user);
		return reply;
	}

	/**
	 * Checks the uploaded content into both generics as one file common to both: the target
	 * generic's copy gives way to the source's, which gets the new version. The caller must hold the
	 * edit lock of both copies.
	 */
	public void recommon(FileDescriptor_d sourceFd, String targetGeneric, Reservation_d sourceRes,
						 Reservation_d targetRes) throws RemoteException
	{
		server.locked(() -> {
			FileDescriptor_d targetFd = new FileDescriptor_d(sourceFd);
			targetFd.cGen = targetGeneric;
			CurrentFile_p source = file(sourceFd, true);
			CurrentFile_p target = file(targetFd, true);
			for (CurrentFile_p f : new CurrentFile_p[] { source, target })
				if (!user.equals(f.getEditor()) || !f.getSoftLocks().isEmpty())
					throw new Exception("File " + sourceFd.cFile + " is not checked out by " + user + " alone in both generics");
			byte[] content = server.reservations.takeUpload(sourceRes, source.getFileType(), user);
			server.reservations.takeUpload(targetRes, target.getFileType(), user);
			source.addVersion(content, user, source.getEditCR());
			source.setWorkingFile(null);
			if (target != source)
			{
				Generic_p g = generic(targetGeneric);
				target.getGenerics().remove(g);
				g.getDirectoryOf(target).replaceFile(target, source);
				source.getGenerics().add(g);
			}
			changed();
			return null;
		});
	}

	/** Adds a file under a CR, with the uploaded content as its first version; its directories are made as needed. */
	public boolean addSource(String generic, Vector dirs, String name, Reservation_d res, int fileType,
							 String comment, String crNumber, Vector mask) throws RemoteException
	{
		return server.locked(() -> {
			Generic_p g = generic(generic);
			if (crNumber == null)
				throw new Exception("A file is added under a CR; none was given for " + name);
			ChangeRequest_p cr = cr(crNumber);
			Directory_p dir = (Directory_p) g.getOrCreateDirFromPath(dirs, false);
			if (dir != null && dir.findFile(name) != null)
				throw new Exception("File " + name + " already exists in the repository" + (dir.findFile(name).isDeleted() ? " (soft-deleted)" : ""));
			byte[] content = server.reservations.takeUpload(res, fileType, user);
			dir = (Directory_p) g.getOrCreateDirFromPath(dirs, true);
			Vector<Generic_p> generics = new Vector<Generic_p>();
			generics.add(g);
			CurrentFile_p f = new CurrentFile_p(name, dir, fileType, fileType == FileDescriptor_d.FILE_TYPE_BINARY ? null : ScmServer.charSet(), user, cr, generics);
			f.addVersion(content, user, cr);
			dir.addFile(f);
			changed();
			return true;
		});
	}

	/** Soft-deletes the directory with everything in it from the generic; a file checked out is refused. */
	public void deleteDirectory(Vector dirs, String generic, String crNumber, int mode) throws RemoteException
	{
		server.locked(() -> {
			Generic_p g = generic(generic);
			Directory_p dir = (Directory_p) g.getOrCreateDirFromPath(dirs, false);
			if (dir == null || dirs.isEmpty())
				throw new Exception("Generic " + generic + " has no directory " + String.join("/", dirs));
			Vector<CurrentFile_p> files = dir.getAllFilesBelow();
			for (CurrentFile_p f : files)
				if (f.isOutForEdit() && f.getEditGeneric() == g)
					throw new Exception("File " + f.getName() + " is checked out by " + f.getEditor());
			for (CurrentFile_p f : files)
				(f.isCommon() ? f.splitOff(g) : f).setDeleted(true);
			dir.setDeleted(true);
			changed();
			return null;
		});
	}

	public int getCRNumberFromString(String crNumber) throws RemoteException
	{
		return server.locked(() -> cr(crNumber).getNumber());
	}

	/** Headers of the files the caller has out for edit in this project, by edit lock or soft lock. */
	public Vector getEditData() throws RemoteException
	{
		return server.locked(() -> {
			LinkedHashSet<CurrentFile_p> files = new LinkedHashSet<CurrentFile_p>();
			for (Generic_p g : project.getGenerics().values())
				files.addAll(files(g));
			Vector headers = new Vector();
			for (CurrentFile_p f : files)
			{
				if (user.equals(f.getEditor()))
					headers.add(FileHdr_dFactory.createFileHdr_d(f.getWorkingFile()));
				if (f.findSoftLock(user) != null)
					headers.add(FileHdr_dFactory.createFileHdr_d(f.findSoftLock(user)));
			}
			return headers;
		});
	}

	public SourceTree_d getSourceTree(String generic) throws RemoteException
	{
		return server.locked(() -> SourceTree_dFactory.createSourceTree_d(project, generic, false));
	}

	public DirectoryTree_d fillDirectoryNode(String generic, String fullPath) throws RemoteException
	{
		return server.locked(() -> DirectoryTree_dFactory.fillDirectoryNode(generic(generic), fullPath));
	}

	/** The generic's description, its predecessor's name (null for none) and its creation time. */
	public Generic_d getGeneric_d(String generic) throws RemoteException
	{
		return server.locked(() -> {
			Generic_p g = generic(generic);
			Generic_d d = new Generic_d(g.getName(), g.getDescription(), g.getPredecessor() == null ? null : g.getPredecessor().getName(),
				g.getCreatedOnDateTime(), g.getBaseRelease() == null ? null : g.getBaseRelease().getName(), project.getName());
			d.setAccessLists(g.getReadOnlyList(), g.getHideList());
			return d;
		});
	}

	public PUser_int getPUser() { return this; }

	/** The member's current directories (member.<id>.currentDirs), none by default. */
	public Vector getCurntDir()
	{
		return SCMFileMgmt.getDirectoryElements(project.getSettings().getProperty("member." + user + ".currentDirs", ""));
	}

	/** The member's generics view (member.<id>.genericsView), null (every generic) by default. */
	public String getGenericsView()
	{
		return project.getSettings().getProperty("member." + user + ".genericsView");
	}

	/** The member's last generic (member.<id>.lastGeneric), the project's first generic by default. */
	public String getLastGeneric()
	{
		return project.getSettings().getProperty("member." + user + ".lastGeneric", project.getGenerics().keySet().iterator().next()).trim();
	}

	/** The names of the phases of the project's lifecycle (workflow.xml), in order. */
	public Vector getLifeCyclePhases() throws RemoteException
	{
		return server.locked(() -> {
			Vector<String> names = new Vector<String>();
			if (project.getLifeCycle() != null)
				for (Object phase : project.getLifeCycle().getPhases())
					names.add(((WorkflowPhase_d) phase).getName());
			return names;
		});
	}

	public Vector getDirectoryTree(String generic, Vector dirs, boolean recursive) throws RemoteException
	{
		return getDirectoryTree(generic, dirs, recursive, false);
	}

	/**
	 * The tree of the directory (of every top directory for none), with its sub-directories when
	 * recursive; soft-deleted ones too with deletedToo.
	 */
	public Vector getDirectoryTree(String generic, Vector dirs, boolean recursive, boolean deletedToo) throws RemoteException
	{
		return server.locked(() -> {
			Generic_p g = generic(generic);
			List tops = dirs == null || dirs.isEmpty() ? g.getTopDirectories(deletedToo) : Collections.singletonList(directory(g, dirs, deletedToo));
			Vector<DirectoryTree_d> trees = new Vector<DirectoryTree_d>();
			for (Object dir : tops)
				trees.add(DirectoryTree_dFactory.createDirectoryTree_d((Directory_p) dir, recursive, false, deletedToo));
			return trees;
		});
	}

	/** Descriptors of the directory's files at their current versions; soft-deleted ones too with deletedToo. */
	public Vector getFilesForDirectory(Vector dirs, String generic, boolean deletedToo) throws RemoteException
	{
		return server.locked(() -> {
			Vector<FileDescriptor_d> fds = new Vector<FileDescriptor_d>();
			for (CurrentFile_p f : directory(generic(generic), dirs, deletedToo).getAllFiles())
				if (deletedToo || !f.isDeleted())
					fds.add(descriptor(f, dirs, generic));
			return fds;
		});
	}

	/** Descriptors of the directory's files, soft-deleted or not, that have a version checked in between from and to. */
	public Vector getFilesForDirectoryInTime(Vector dirs, String generic, boolean flag, String from, String to)
		throws RemoteException, DoesNotExistException
	{
		Object found = server.locked(() -> {
			Directory_p dir;
			try
			{
				dir = directory(generic(generic), dirs, true);
			}
			catch (RemoteException e)
			{
				return new DoesNotExistException(e.getMessage());
			}
			Vector<FileDescriptor_d> fds = new Vector<FileDescriptor_d>();
			for (CurrentFile_p f : dir.getAllFiles())
				if (lastInRange(f, from, to) != null)
					fds.add(descriptor(f, dirs, generic));
			return fds;
		});
		if (found instanceof DoesNotExistException)
			throw (DoesNotExistException) found;
		return (Vector) found;
	}

	/** The last version of the file checked in between from and to, with its name and place then; null when none. */
	public CurrentFile_d getVersionSourceInTimeRange(FileDescriptor_d fd, String from, String to) throws RemoteException
	{
		return server.locked(() -> {
			CurrentFile_p f = file(fd, true);
			VersionedFile_p v = lastInRange(f, from, to);
			if (v == null)
				return null;
			CurrentFile_d reply = reply(fd, f, v);
			reply.cFileDesc.cFile = v.getName();
			reply.cFileDesc.cDirs = SCMFileMgmt.getDirectoryElements(v.getDirectory().getFullPath());
			return reply;
		});
	}

	private static VersionedFile_p lastInRange(CurrentFile_p f, String from, String to) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long start = format.parse(from).getTime();
		long end = format.parse(to).getTime();
		VersionedFile_p last = null;
		for (VersionedFile_p v : f.getVersionList())
		{
			long time = format.parse(v.getCreateTime()).getTime();
			if (time >= start && time <= end)
				last = v;
		}
		return last;
	}

	private FileDescriptor_d descriptor(CurrentFile_p f, Vector dirs, String generic)
	{
		FileDescriptor_d fd = new FileDescriptor_d(f.getName(), dirs, generic, project.getName());
		fd.cVers = f.getVersion();
		fd.cFileType = f.getFileType();
		fd.cCharSet = f.getCharSet();
		fd.cConvertEOLs = f.getFileType() != FileDescriptor_d.FILE_TYPE_BINARY;
		fd.cCRC = f.getCRC();
		if (f.isDeleted())
			fd.setSoftDeleted();
		return fd;
	}

	/** The generic's directory at the path, soft-deleted or not as asked. */
	private static Directory_p directory(Generic_p g, Vector dirs, boolean deletedToo) throws RemoteException
	{
		Directory_p dir = (Directory_p) g.getOrCreateDirFromPath(new Vector(), false);
		for (Object name : dirs)
		{
			dir = dir.getSubDir((String) name);
			if (dir == null || (dir.isDeleted() && !deletedToo))
				throw new RemoteException("Generic " + g.getName() + " has no directory " + String.join("/", dirs));
		}
		return dir;
	}

	/** Every file of the generic, soft-deleted or not. */
	static Vector<CurrentFile_p> files(Generic_p g)
	{
		Vector<CurrentFile_p> files = new Vector<CurrentFile_p>();
		for (Object top : g.getTopDirectories(true))
			files.addAll(((Directory_p) top).getAllFilesBelow());
		return files;
	}

	/** A version of a file as release and CR lists describe it: where the file is now and where the version was. */
	static ReleaseFileDescriptor_d releaseFd(CurrentFile_p f, VersionedFile_p v, String generic)
	{
		return new ReleaseFileDescriptor_d(SCMFileMgmt.getDirectoryElements(f.getDirectory().getFullPath()), f.getName(),
			f.getVersion(), generic, SCMFileMgmt.getDirectoryElements(v.getDirectory().getFullPath()), v.getName(),
			v.getVersion(), v.getCreateTime(), f.isDeleted());
	}

	/** The cached source trees of the project are out of date. */
	void changed()
	{
		SourceTree_dFactory.invalidateSourceTree(project.getName());
	}

	Generic_p generic(String name) throws RemoteException
	{
		Generic_p g = project.getGeneric(name);
		if (g == null)
			throw new RemoteException("Project " + project.getName() + " has no generic " + name);
		return g;
	}

	/** The file the descriptor names in its generic; soft-deleted ones only when asked for. */
	CurrentFile_p file(FileDescriptor_d fd, boolean deletedToo) throws RemoteException
	{
		Directory_p dir = (Directory_p) generic(fd.cGen).getOrCreateDirFromPath(fd.cDirs, false);
		CurrentFile_p f = dir == null ? null : dir.findFile(fd.cFile);
		if (f == null || (f.isDeleted() && !deletedToo))
			throw new RemoteException("File " + fd.getPathAndName("/") + " does not exist in generic " + fd.cGen);
		return f;
	}

	/** The project's CR, written as CRNumDef_d writes it ("CR0001") or as its number. */
	ChangeRequest_p cr(String crNumber) throws RemoteException
	{
		int n = project.getCRNumbers().parseCRNum(crNumber.trim());
		if (n == -1 && crNumber.trim().matches("\\d+"))
			n = Integer.parseInt(crNumber.trim());
		ChangeRequest_p cr = project.getCRs().get(n);
		if (cr == null)
			throw new RemoteException("Project " + project.getName() + " has no CR " + crNumber);
		return cr;
	}
}
