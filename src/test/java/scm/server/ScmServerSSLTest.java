package scm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.rmi.Naming;

import javax.net.ssl.SSLContext;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.utilities.NibbleSwapper;
import scm.utilities.SCMEnv;
import scm.utilities.SSLState;
import scm.utilities.SSLStateTest;

/** A second stand-in server started with -ssl, its keystore made by keytool as SSLStateTest does. */
public class ScmServerSSLTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] PROPERTIES = SSLStateTest.PROPERTIES;

	@Test
	public void aLoginGoesOverTheSSLSocketsOfTheRemoteObjects() throws Exception
	{
		String[] saved = new String[PROPERTIES.length];
		for (int i = 0; i < PROPERTIES.length; i++)
			saved[i] = SCMEnv.getEnv(PROPERTIES[i]);
		File keystore = SSLStateTest.configureKeystore(folder);
		Field sslEnabled = SSLState.class.getDeclaredField("sslEnabled");
		sslEnabled.setAccessible(true);
		boolean wasEnabled = SSLState.useSSL();
		SSLContext defaultContext = SSLContext.getDefault();
		ScmServer server = null;
		try
		{
			// The client trusts the test's certificate; SslRMIClientSocketFactory takes the default context.
			SSLContext.setDefault(SSLStateTest.trusting(keystore));

			server = ScmServer.start(new File("stubs/data"), 0, 0, new String[] {SSLState.SSL_ARG});
			Scmd_int scmd = (Scmd_int) Naming.lookup("rmi://" + TestServer.host() + ":" + server.getRmiPort() + "/scmd");
			assertTrue(scmd.isSSLEnabled());
			User_int alice = scmd.login("alice", NibbleSwapper.swapNibbles("alice"), ChitRegistry.createChit("alice"));
			assertEquals("alice", alice.getUserId());
			// The stub names the client socket factory of its endpoint.
			assertTrue(alice.toString().contains(SslRMIClientSocketFactory.class.getName()));
		}
		finally
		{
			if (server != null)
				server.stop();
			SSLContext.setDefault(defaultContext);
			sslEnabled.setBoolean(null, wasEnabled);
			for (int i = 0; i < PROPERTIES.length; i++)
				SCMEnv.setEnv(PROPERTIES[i], saved[i]);
		}
	}
}
