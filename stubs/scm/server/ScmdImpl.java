package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;
import scm.utilities.NibbleSwapper;
import scm.utilities.SCMEnv;

/**
 * Part of the stand-in for the source-control server (not part of the project): the object bound
 * as "scmd" in the RMI registry. It logs users in and tells the client about its file socket.
 */
class ScmdImpl extends UnicastRemoteObject implements Scmd_int
{
	/** Binary uploads larger than this many bytes are sent gzip-compressed. */
	static final int COMPRESSION_THRESHOLD = 10000;

	private final ScmServer server;

	ScmdImpl(ScmServer server) throws RemoteException
	{
		super(0, server.clientSockets(), server.serverSockets());
		this.server = server;
		server.exported(this);
	}

	/** The password arrives through NibbleSwapper.swapNibbles, which is its own inverse; a wrong one gets null. */
	public User_int login(String userId, String swappedPassword, Chit_d chit) throws RemoteException
	{
		ScmServer.Account a = server.accounts.get(userId);
		if (a == null || swappedPassword == null || !a.password.equals(NibbleSwapper.swapNibbles(swappedPassword)))
			return null;
		return new UserImpl(server, a);
	}

	/** The user's own logoff ends the session; the chits are the client's records of every login it made. */
	public void logoff(String userId, Vector chits)
	{
	}

	public boolean isSSLEnabled() { return server.ssl; }

	public int getServerPortNumber() { return server.getSocketPort(); }

	public int getCompressionThreshold() { return COMPRESSION_THRESHOLD; }

	public String getSCMProperty(String name)
	{
		return name.equals("scm.charset") ? ScmServer.charSet() : SCMEnv.getEnv(name);
	}

	/** No licence is served: always refused. */
	public License_d getLicenseData() throws RemoteException
	{
		throw new RemoteException("No licence is served by this server.");
	}

	/** The additional info names the server, then after an '@' (which the client's About dialog cuts at) its file socket port. */
	public SoftwareVersion_d getSoftwareVersion()
	{
		return new SoftwareVersion_d(1.0, 1.0, "Stand-in source-control server@" + server.getSocketPort(), "", "");
	}
}
