package scm.server;

import java.io.File;
import java.net.InetAddress;

/**
 * The stand-in server that the tests of one JVM share, started on free loopback ports with the data
 * folder stubs/data. One per JVM, because ScmClientReservationManager keeps the file socket's port for
 * the life of the JVM. Its state lives as long as the JVM, so each test works on files of its own.
 */
public class TestServer
{
	private static ScmServer server;

	public static synchronized ScmServer get() throws Exception
	{
		if (server == null)
			server = ScmServer.start(new File("stubs/data"), 0, 0);
		return server;
	}

	public static String host()
	{
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/** The RMI address of the server's "scmd". */
	public static String url() throws Exception
	{
		return "rmi://" + host() + ":" + get().getRmiPort() + "/scmd";
	}
}
