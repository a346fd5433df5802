package scm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.rmi.Naming;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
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

/** A second stand-in server started with -ssl, its keystore made by keytool as SSLStateTest does. */
public class ScmServerSSLTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] PROPERTIES = {"SCM_VAR", "scm.ssl.protocol", "scm.ssl.keymanager.algorithm",
		"scm.ssl.keystore.filename", "scm.ssl.keystore.type", "scm.ssl.keystore.password", "scm.ssl.key.alias",
		"scm.ssl.key.password"};

	@Test
	public void aLoginGoesOverTheSSLSocketsOfTheRemoteObjects() throws Exception
	{
		File keystore = new File(folder.newFolder("etc", "security", "ssl"), "server.p12");
		assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
			"-alias", "scmd", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
			"-keystore", keystore.getPath(), "-storepass", "password").inheritIO().start().waitFor());
		String[] values = {folder.getRoot().getPath(), "TLS", "SunX509", "server.p12", "PKCS12", "password", "scmd", "password"};
		String[] saved = new String[PROPERTIES.length];
		for (int i = 0; i < PROPERTIES.length; i++)
		{
			saved[i] = SCMEnv.getEnv(PROPERTIES[i]);
			SCMEnv.setEnv(PROPERTIES[i], values[i]);
		}
		Field sslEnabled = SSLState.class.getDeclaredField("sslEnabled");
		sslEnabled.setAccessible(true);
		boolean wasEnabled = SSLState.useSSL();
		SSLContext defaultContext = SSLContext.getDefault();
		ScmServer server = null;
		try
		{
			// The client trusts the test's certificate; SslRMIClientSocketFactory takes the default context.
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore))
			{
				trusted.load(in, "password".toCharArray());
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, trust.getTrustManagers(), null);
			SSLContext.setDefault(client);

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
