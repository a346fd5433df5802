package scm.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.rmi.ssl.SslRMIClientSocketFactory;

import scm.dbaccess.Db;
import scm.persistent.Project_p;
import scm.transport.Pref_d;
import scm.utilities.SCMEnv;
import scm.utilities.SSLState;

/**
 * Stand-in for the source-control server (scmd), which is not part of the project and can't be
 * had. It keeps users, projects, generics, files and their versions in memory, loaded from a data
 * folder (see the README), serves them over Java RMI under the registry name "scmd" and moves file
 * contents over its file socket (FileSocketServer). It listens on the loopback address only, but
 * with -ssl (or scm.ssl.inUse) its remote objects take SSL sockets from SSLState, on every address.
 *
 *     java -cp $CP scm.server.ScmServer -data stubs/data -rmiport 1099 -port 1101 [-ssl]
 *
 * The ports may also come from the properties scm.rmi.portnumber and scm.transport.portnumber. In a
 * test, start(dataDir, 0, 0) picks free ports and stop() ends it.
 */
public class ScmServer
{
	/** A user of the server as the data folder defines it. */
	static class Account
	{
		String id;
		String password;
		String permissions;
		boolean administrator;
		boolean projectEngineer;
		Pref_d preferences;
	}

	/** Work done on the model while holding its lock (a Db transaction). */
	interface Work<T>
	{
		T run() throws Exception;
	}

	static final RMIServerSocketFactory LOOPBACK = new RMIServerSocketFactory()
	{
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}
	};

	/**
	 * The server sockets of the remote objects when SSL is on, from SSLState.createServerSocket and
	 * the scm.ssl.* keystore properties. That method takes no address to bind to, so these sockets
	 * listen on every address of the machine, not on the loopback address alone.
	 */
	static final RMIServerSocketFactory SSL = new RMIServerSocketFactory()
	{
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return SSLState.createServerSocket(SSLState.SCM_SSL_TYPE, port);
		}
	};

	static final RMIClientSocketFactory SSL_CLIENT = new SslRMIClientSocketFactory();

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Project_p> projects = new LinkedHashMap<String, Project_p>();
	final Reservations reservations = new Reservations();
	/** The packages XML of the data folder (null when it has none) and the package actions logged. */
	byte[] packagesXml = null;
	final Vector<String> packageLog = new Vector<String>();
	private final Set<UnicastRemoteObject> exported = Collections.newSetFromMap(new WeakHashMap<UnicastRemoteObject, Boolean>());
	private int rmiPort;
	private Registry registry;
	private FileSocketServer fileSocket;
	/** Whether SSLState.useSSL() was on at the start: the remote objects then use SSL sockets. */
	boolean ssl;

	/** Loads the data folder and starts serving without SSL; a port of 0 takes a free one. */
	public static ScmServer start(File dataDir, int rmiPort, int socketPort) throws Exception
	{
		return start(dataDir, rmiPort, socketPort, null);
	}

	/** As above; the command line's arguments (-ssl) and scm.ssl.inUse decide through SSLState whether SSL is on. */
	public static ScmServer start(File dataDir, int rmiPort, int socketPort, String[] args) throws Exception
	{
		ScmServer server = new ScmServer();
		if (args != null)
		{
			SSLState.initialize(server, args);
			server.ssl = SSLState.useSSL();
		}
		DataFolder.load(dataDir, server);
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
		if (rmiPort == 0)
		{
			try (ServerSocket probe = LOOPBACK.createServerSocket(0))
			{
				rmiPort = probe.getLocalPort();
			}
		}
		server.rmiPort = rmiPort;
		server.fileSocket = new FileSocketServer(socketPort, server.reservations);
		server.fileSocket.start();
		server.registry = LocateRegistry.createRegistry(rmiPort, null, LOOPBACK);
		server.registry.rebind("scmd", new ScmdImpl(server));
		return server;
	}

	public int getRmiPort() { return rmiPort; }

	public int getSocketPort() { return fileSocket.getPort(); }

	/** The socket factories that the remote objects are exported with. */
	RMIClientSocketFactory clientSockets() { return ssl ? SSL_CLIENT : null; }

	RMIServerSocketFactory serverSockets() { return ssl ? SSL : LOOPBACK; }

	/** Closes the file socket and withdraws every remote object. */
	public void stop()
	{
		fileSocket.close();
		synchronized (exported)
		{
			for (UnicastRemoteObject o : exported.toArray(new UnicastRemoteObject[0]))
				unexport(o);
		}
		unexport(registry);
	}

	private static void unexport(java.rmi.Remote o)
	{
		try
		{
			UnicastRemoteObject.unexportObject(o, true);
		}
		catch (NoSuchObjectException gone)
		{
		}
	}

	void exported(UnicastRemoteObject o)
	{
		synchronized (exported)
		{
			exported.add(o);
		}
	}

	/** Runs the work inside a Db transaction; any failure reaches the client as a RemoteException. */
	<T> T locked(Work<T> work) throws RemoteException
	{
		Db db = Db.getInstance();
		db.beginTransaction();
		try
		{
			T result = work.run();
			db.commit();
			return result;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		finally
		{
			if (db.inTransaction())
				db.rollback();
		}
	}

	/** The character set of text files (property scm.charset, else UTF-8). */
	static String charSet()
	{
		String charSet = SCMEnv.getEnv("scm.charset");
		return charSet != null ? charSet : "UTF-8";
	}

	public static void main(String[] args) throws Exception
	{
		String data = "stubs/data";
		int rmiPort = SCMEnv.getRMIPort() != 0 ? SCMEnv.getRMIPort() : Registry.REGISTRY_PORT;
		int socketPort = SCMEnv.getTransportPort();
		for (int i = 0; i < args.length; i += 2)
		{
			if (args[i].equals("-data") && i + 1 < args.length)
				data = args[i + 1];
			else if (args[i].equals("-rmiport") && i + 1 < args.length)
				rmiPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-port") && i + 1 < args.length)
				socketPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals(SSLState.SSL_ARG))
				i--; // a flag without a value
			else
				throw new IllegalArgumentException("Usage: ScmServer [-data folder] [-rmiport n] [-port n] [-ssl]");
		}
		ScmServer server = start(new File(data), rmiPort, socketPort, args);
		System.out.println("scmd serving " + data + (server.ssl ? " over SSL" : "") + ": rmi://" + System.getProperty("java.rmi.server.hostname")
						   + ":" + server.getRmiPort() + "/scmd, file socket port " + server.getSocketPort());
	}
}
