package scm.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Vector;

import scm.interfaces.Generic_int;
import scm.persistent.Generic_p;
import scm.transport.InterimRelease_d;

/**
 * Part of the stand-in for the source-control server (not part of the project): one generic of a
 * project, with the generics related to it and its check-out preference.
 */
class GenericImpl extends UnicastRemoteObject implements Generic_int
{
	private final ScmServer server;
	private final Generic_p generic;

	GenericImpl(ScmServer server, Generic_p generic) throws RemoteException
	{
		super(0, null, ScmServer.LOOPBACK);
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

	public Vector getReleases() throws RemoteException { throw notYet(); }

	public Collection getReleaseFds(String release, boolean includeBase) throws RemoteException { throw notYet(); }

	public InterimRelease_d retrieveCRsForInterimRelease(String phase, boolean flag) throws RemoteException { throw notYet(); }

	public Collection getInterimReleaseFDs(Vector crNumbers, boolean flag) throws RemoteException { throw notYet(); }

	private static RemoteException notYet()
	{
		return new RemoteException("Not served by the stand-in server yet.");
	}
}
