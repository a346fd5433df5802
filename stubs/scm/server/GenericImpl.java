package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import scm.interfaces.Generic_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Generic_p;
import scm.persistent.Release_p;
import scm.persistent.VersionedFile_p;
import scm.transport.ChangeRequest_d;
import scm.transport.InterimRelease_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.Release_d;
import scm.transport.WorkflowPhase_d;

/**
 * Part of the stand-in for the source-control server (not part of the project): one generic of a
 * project, with the generics related to it, its check-out preference, its releases and the interim
 * releases of its CRs by lifecycle phase.
 */
class GenericImpl extends UnicastRemoteObject implements Generic_int
{
	private final ScmServer server;
	private final Generic_p generic;

	GenericImpl(ScmServer server, Generic_p generic) throws RemoteException
	{
		super(0, server.clientSockets(), server.serverSockets());
		this.server = server;
		this.generic = generic;
		server.exported(this);
	}

	public String getName() { return generic.getName(); }

	/** The related generics, this one included. */
	public Vector getRelativeGenerics() throws RemoteException
	{
		return server.locked(() -> new Vector<String>(generic.getRelatives()));
	}

	public boolean isCheckOutPreferenceCommon() throws RemoteException
	{
		return server.locked(() -> generic.isCheckOutCommon());
	}

	public Vector getReleases() throws RemoteException
	{
		return server.locked(() -> {
			Vector<Release_d> releases = new Vector<Release_d>();
			for (Release_p r : generic.getReleases())
			{
				Release_d d = new Release_d();
				d.cRelease = r.getName();
				d.cGeneric = generic.getName();
				releases.add(d);
			}
			return releases;
		});
	}

	/** The file versions of the release and, with includeBase, those of the releases it is based on for files it lacks. */
	public Collection getReleaseFds(String release, boolean includeBase) throws RemoteException
	{
		return server.locked(() -> {
			Release_p r = DataFolder.release(generic.getProject(), release);
			if (r == null || r.getGeneric() != generic)
				throw new Exception("Generic " + generic.getName() + " has no release " + release);
			LinkedHashMap<CurrentFile_p, ReleaseFileDescriptor_d> fds = new LinkedHashMap<CurrentFile_p, ReleaseFileDescriptor_d>();
			for (; r != null; r = includeBase ? r.getBase() : null)
				for (CurrentFile_p f : ProjectImpl.files(r.getGeneric()))
					for (VersionedFile_p v : r.getVersions())
						if (f.getVersionList().contains(v) && !fds.containsKey(f))
							fds.put(f, ProjectImpl.releaseFd(f, v, r.getGeneric().getName()));
			return new Vector<ReleaseFileDescriptor_d>(fds.values());
		});
	}

	/**
	 * The generic's CRs that have reached the phase (or are Completed or Released), and the open CRs
	 * that have not but that one of those depends on.
	 */
	public InterimRelease_d retrieveCRsForInterimRelease(String phase, boolean flag) throws RemoteException
	{
		return server.locked(() -> {
			Vector<String> phases = new Vector<String>();
			if (generic.getProject().getLifeCycle() != null)
				for (Object p : generic.getProject().getLifeCycle().getPhases())
					phases.add(((WorkflowPhase_d) p).getName());
			if (!phases.contains(phase))
				throw new Exception("Project " + generic.getProject().getName() + " has no phase " + phase);
			Vector<ChangeRequest_p> qualified = new Vector<ChangeRequest_p>();
			for (ChangeRequest_p cr : generic.getProject().getCRs().values())
				if (cr.getGeneric().equals(generic.getName()) && (phases.indexOf(cr.getState()) >= phases.indexOf(phase)
					|| cr.getState().equals(ChangeRequest_d.COMPLETEDSTATE_STRING) || cr.getState().equals(ChangeRequest_d.RELEASEDSTATE_STRING)))
					qualified.add(cr);
			InterimRelease_d interim = new InterimRelease_d();
			interim.cQueryQualified = new Vector();
			interim.cQualifyWithDeps = new Vector();
			for (ChangeRequest_p cr : qualified)
				interim.cQueryQualified.add(CRImpl.changeRequest_d(cr));
			for (ChangeRequest_p cr : generic.getProject().getCRs().values())
				if (!qualified.contains(cr) && !cr.getState().equals(ChangeRequest_d.KILLEDSTATE_STRING))
					for (ChangeRequest_p q : qualified)
						if (q.getPredecessors().contains(cr.getNumber()) && !interim.cQualifyWithDeps.contains(cr))
							interim.cQualifyWithDeps.add(CRImpl.changeRequest_d(cr));
			return interim;
		});
	}

	/** The latest version of each of the generic's files under any of the CRs (given by id, "CR0001"). */
	public Collection getInterimReleaseFDs(Vector crNumbers, boolean flag) throws RemoteException
	{
		return server.locked(() -> {
			Vector<ReleaseFileDescriptor_d> fds = new Vector<ReleaseFileDescriptor_d>();
			for (CurrentFile_p f : ProjectImpl.files(generic))
			{
				VersionedFile_p last = null;
				for (VersionedFile_p v : f.getVersionList())
					if (crNumbers.contains(v.getCreatorCR().getCRId()))
						last = v;
				if (last != null)
					fds.add(ProjectImpl.releaseFd(f, last, generic.getName()));
			}
			return fds;
		});
	}
}
