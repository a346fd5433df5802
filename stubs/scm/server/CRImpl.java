package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.TreeMap;
import java.util.Vector;

import scm.interfaces.ScmCR_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.Project_p;
import scm.transport.ChangeRequest_d;

/**
 * Part of the stand-in for the source-control server (not part of the project): the CRs of the
 * projects as one user sees them. Notes added to a CR are kept with it.
 */
class CRImpl extends UnicastRemoteObject implements ScmCR_int
{
	private final ScmServer server;
	private final String user;

	CRImpl(ScmServer server, String user) throws RemoteException
	{
		super(0, null, ScmServer.LOOPBACK);
		this.server = server;
		this.user = user;
		server.exported(this);
	}

	public void addCRNote(String project, int crNumber, String userId, String note, boolean flag) throws RemoteException
	{
		server.locked(() -> cr(project, crNumber).getNotes().add(userId + ": " + note));
	}

	private ChangeRequest_p cr(String project, int crNumber) throws Exception
	{
		Project_p p = server.projects.get(project);
		if (p == null || !p.isMember(user))
			throw new Exception("User " + user + " is not a member of project " + project);
		ChangeRequest_p cr = p.getCRs().get(crNumber);
		if (cr == null)
			throw new Exception("Project " + project + " has no CR " + crNumber);
		return cr;
	}

	/** The data folder defines no CR attributes. */
	public Vector getSystemCRAttributeNames() { return new Vector(); }

	public TreeMap getAllAvailableCRNumbers(String project, String generic) throws RemoteException { throw notYet(); }

	public TreeMap getTBACRNumbers(String project, String generic) throws RemoteException { throw notYet(); }

	public TreeMap getInActiveCRNumbers(String project, String generic) throws RemoteException { throw notYet(); }

	public ChangeRequest_d getChangeRequest(String project, Integer crNumber) throws RemoteException { throw notYet(); }

	public Vector getCrFileDescriptors(String project, String generic, Integer crNumber) throws RemoteException { throw notYet(); }

	public Vector getCRPredecessors(String project, int crNumber, String generic) throws RemoteException { throw notYet(); }

	private static RemoteException notYet()
	{
		return new RemoteException("Not served by the stand-in server yet.");
	}
}
