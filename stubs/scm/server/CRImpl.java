package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Predicate;

import scm.interfaces.ScmCR_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Project_p;
import scm.persistent.VersionedFile_p;
import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.CRHistory_d;
import scm.transport.ChangeRequest_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.utilities.SCMDateTime;

/**
 * Part of the stand-in for the source-control server (not part of the project): the CRs of the
 * projects as one user sees them: the lists of a generic's CRs by state, keyed by CR id ("CR0001"),
 * each CR with its history (notes added to it are kept there), the files changed under it and the
 * CRs it depends on.
 */
class CRImpl extends UnicastRemoteObject implements ScmCR_int
{
	private final ScmServer server;
	private final String user;

	CRImpl(ScmServer server, String user) throws RemoteException
	{
		super(0, server.clientSockets(), server.serverSockets());
		this.server = server;
		this.user = user;
		server.exported(this);
	}

	public void addCRNote(String project, int crNumber, String userId, String note, boolean flag) throws RemoteException
	{
		server.locked(() -> {
			String now = SCMDateTime.getDateTime();
			return cr(project, crNumber).getHistory().add(new CRHistory_d(userId, now, now, ChangeRequest_d.NOTE_STATE, note));
		});
	}

	private ChangeRequest_p cr(String project, int crNumber) throws Exception
	{
		ChangeRequest_p cr = project(project).getCRs().get(crNumber);
		if (cr == null)
			throw new Exception("Project " + project + " has no CR " + crNumber);
		return cr;
	}

	private Project_p project(String project) throws Exception
	{
		Project_p p = server.projects.get(project);
		if (p == null || !p.isMember(user))
			throw new Exception("User " + user + " is not a member of project " + project);
		return p;
	}

	/** The data folder defines no CR attributes. */
	public Vector getSystemCRAttributeNames() { return new Vector(); }

	/** The CRs of the generic in a lifecycle phase, keyed by their ids ("CR0001"). */
	public TreeMap getAllAvailableCRNumbers(String project, String generic) throws RemoteException
	{
		return crNumbers(project, generic, cr -> !cr.getState().equals(ChangeRequest_d.TBA_STATE_STRING) && !isInactive(cr));
	}

	public TreeMap getTBACRNumbers(String project, String generic) throws RemoteException
	{
		return crNumbers(project, generic, cr -> cr.getState().equals(ChangeRequest_d.TBA_STATE_STRING));
	}

	/** The CRs of the generic that are Completed, Killed or Released. */
	public TreeMap getInActiveCRNumbers(String project, String generic) throws RemoteException
	{
		return crNumbers(project, generic, cr -> isInactive(cr));
	}

	static boolean isInactive(ChangeRequest_p cr)
	{
		return cr.getState().equals(ChangeRequest_d.COMPLETEDSTATE_STRING) || cr.getState().equals(ChangeRequest_d.KILLEDSTATE_STRING)
			|| cr.getState().equals(ChangeRequest_d.RELEASEDSTATE_STRING);
	}

	private TreeMap crNumbers(String project, String generic, Predicate<ChangeRequest_p> wanted) throws RemoteException
	{
		return server.locked(() -> {
			TreeMap<String, Integer> numbers = new TreeMap<String, Integer>();
			for (ChangeRequest_p cr : project(project).getCRs().values())
				if (cr.getGeneric().equals(generic) && wanted.test(cr))
					numbers.put(cr.getCRId(), cr.getNumber());
			return numbers;
		});
	}

	public ChangeRequest_d getChangeRequest(String project, Integer crNumber) throws RemoteException
	{
		return server.locked(() -> changeRequest_d(cr(project, crNumber)));
	}

	static ChangeRequest_d changeRequest_d(ChangeRequest_p cr)
	{
		ChangeRequest_d d = new ChangeRequest_d(cr.getNumber(), cr.getTitle(), cr.getDescription(), cr.getCreator(), cr.getCRId(),
			cr.getHistory(), new CRAttribVector_d(new HashMap()), cr.getPhase(),
			new CRAssign_d(cr.getNumber(), cr.getState(), cr.getAssignee(), cr.getGeneric()), cr.getCreateDate(),
			cr.getCreateDate(), cr.getGeneric(), new Vector(), new Vector());
		d.m_StringCRNo = cr.getCRId();
		return d;
	}

	/** The latest version of each file of the generic that was added or checked in under the CR. */
	public Vector getCrFileDescriptors(String project, String generic, Integer crNumber) throws RemoteException
	{
		return server.locked(() -> {
			ChangeRequest_p cr = cr(project, crNumber);
			Vector<ReleaseFileDescriptor_d> fds = new Vector<ReleaseFileDescriptor_d>();
			for (CurrentFile_p f : ProjectImpl.files(project(project).getGeneric(generic)))
			{
				VersionedFile_p last = null;
				for (VersionedFile_p v : f.getVersionList())
					if (v.getCreatorCR() == cr)
						last = v;
				if (last != null)
					fds.add(ProjectImpl.releaseFd(f, last, generic));
			}
			return fds;
		});
	}

	/** The ids of the CRs this one depends on. */
	public Vector getCRPredecessors(String project, int crNumber, String generic) throws RemoteException
	{
		return server.locked(() -> {
			Vector<String> ids = new Vector<String>();
			for (Integer n : cr(project, crNumber).getPredecessors())
				ids.add(project(project).getCRNumbers().stringifyCR(n));
			return ids;
		});
	}

}
