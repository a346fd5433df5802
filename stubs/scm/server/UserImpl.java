package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmMngeLifeCycle_int;
import scm.interfaces.ScmPackage_int;
import scm.interfaces.User_int;
import scm.interfaces.XMLReports_int;
import scm.persistent.Project_p;
import scm.transport.Chit_d;
import scm.transport.Pref_d;
import scm.utilities.Heart;
import scm.utilities.SCMLog;

/**
 * Part of the stand-in for the source-control server (not part of the project): one logged-in
 * user's session, handing out the projects the user is a member of and keeping the user's
 * preferences. It also serves the packages XML of the data folder, keeping a log of the package
 * actions, and answers the workflow and report questions (the data folder defines no reports).
 */
class UserImpl extends UnicastRemoteObject implements User_int, ScmMngeLifeCycle_int, XMLReports_int, ScmPackage_int
{
	private final ScmServer server;
	private final ScmServer.Account account;

	UserImpl(ScmServer server, ScmServer.Account account) throws RemoteException
	{
		super(0, server.clientSockets(), server.serverSockets());
		this.server = server;
		this.account = account;
		server.exported(this);
	}

	public String getUserId() { return account.id; }

	public Vector getProjects() throws RemoteException
	{
		return server.locked(() -> {
			Vector<String> names = new Vector<String>();
			for (Project_p p : server.projects.values())
				if (p.isMember(account.id))
					names.add(p.getName());
			return names;
		});
	}

	public Project_int getProject(String project, Chit_d chit) throws RemoteException
	{
		return server.locked(() -> {
			Project_p p = server.projects.get(project);
			if (p == null || !p.isMember(account.id))
				throw new Exception("User " + account.id + " is not a member of project " + project);
			return new ProjectImpl(server, p, account.id);
		});
	}

	public String getPermissions() { return account.permissions; }

	public boolean isProjectEng() { return account.projectEngineer; }

	public boolean isAdministrator() { return account.administrator; }

	public Pref_d getPreferences() throws RemoteException
	{
		return server.locked(() -> account.preferences);
	}

	public void setPreferences(Pref_d preferences) throws RemoteException
	{
		server.locked(() -> account.preferences = preferences);
	}

	public ScmCR_int getScmCRInterface() throws RemoteException { return new CRImpl(server, account.id); }

	public ScmMngeLifeCycle_int getScmMngeLifeCycle() { return this; }

	public XMLReports_int getXMLReportsInterface() { return this; }

	public ScmPackage_int getScmPackage() { return this; }

	public boolean doesPackageExist() { return server.packagesXml != null; }

	public byte[] retrievePackageXML() { return server.packagesXml; }

	public void logAction(String message)
	{
		server.packageLog.add(account.id + ": " + message);
	}

	/** True when a project of the data folder has a lifecycle (workflow.xml). */
	public boolean doesWorkflowExist() throws RemoteException
	{
		return server.locked(() -> server.projects.values().stream().anyMatch(p -> p.getLifeCycle() != null));
	}

	public Vector getReports() { return new Vector(); }

	public long heartbeat() { return Heart.DEFAULT_HEARTRATE; }

	public void log(String message, Exception e)
	{
		SCMLog.log(account.id + ": " + message + (e != null ? ": " + e : ""));
	}

	/** Nothing is held for the session; later calls on its handles still work, as the client's Heart goes on beating. */
	public void logoff()
	{
	}
}
