/*
 * Tests SSLState end to end with a real keystore. configureKeystore runs the JDK's keytool to make
 * a PKCS12 key pair and points the scm.ssl.* settings and SCM_VAR at it. trusting then builds a
 * client context that trusts that keystore. One case echoes a line over an SSL server socket made
 * by SSLState; the other starts ScmServer with -ssl and logs in over RMI. Every property set here
 * is listed in PROPERTIES and cleared after each case.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Naming;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.Scm;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.server.ScmServer;

public class SSLStateTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Order matters here, because configureKeystore pairs each name with the value at the same
    * index in its values array.
    */
   private static final String[] PROPERTIES = {"SCM_VAR", "scm.ssl.protocol", "scm.ssl.keymanager.algorithm",
      "scm.ssl.keystore.filename", "scm.ssl.keystore.type", "scm.ssl.keystore.password", "scm.ssl.key.alias",
      "scm.ssl.key.password"};

   @After
   public void tearDown()
   {
      for (String property : PROPERTIES)
         SCMEnv.setEnv(property, null);
   }

   /** Makes a keystore with keytool under SCM_VAR/etc/security/ssl and sets the scm.ssl.* values (and SCM_VAR) to it. */
   private static File configureKeystore(TemporaryFolder folder) throws Exception
   {
      File keystore = new File(folder.newFolder("etc", "security", "ssl"), "server.p12");
      // keytool is taken from the running JDK's java.home. It makes an RSA 2048 key under alias
      // scmd, valid for two days, with store password "password". inheritIO shows keytool's output
      // in the test log.
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
         "-genkeypair", "-alias", "scmd", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
         "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "password")
         .inheritIO().start();
      // A nonzero exit means no usable keystore, so the case stops here.
      assertEquals(0, keytool.waitFor());
      // Only the file name is given; the alias and both passwords must match the keytool arguments
      // above.
      String[] values = {folder.getRoot().getPath(), "TLS", "SunX509", "server.p12", "PKCS12", "password", "scmd", "password"};
      for (int i = 0; i < PROPERTIES.length; i++)
         SCMEnv.setEnv(PROPERTIES[i], values[i]);
      return keystore;
   }

   /** A client context that trusts the certificate of the keystore. */
   private static SSLContext trusting(File keystore) throws Exception
   {
      // Loads the same keystore keytool made, so the client trusts exactly the certificate the
      // server presents.
      KeyStore trusted = KeyStore.getInstance("PKCS12");
      try (FileInputStream in = new FileInputStream(keystore))
      {
         trusted.load(in, "password".toCharArray());
      }
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trust.init(trusted);
      SSLContext client = SSLContext.getInstance("TLS");
      // Passing null key managers means the client presents no certificate of its own; a null
      // SecureRandom takes the default source.
      client.init(null, trust.getTrustManagers(), null);
      return client;
   }

   @Test
   public void serverSocketFromTheConfiguredKeystoreServesAnSSLClient() throws Exception
   {
      File keystore = configureKeystore(folder);

      // The test expects SSL_ARG among the arguments to turn SSL on, which useSSL then confirms.
      SSLState.initialize(this, new String[] {SSLState.SSL_ARG});
      assertTrue(SSLState.useSSL());
      // Port 0 lets the system pick a free port, which is read back with getLocalPort.
      ServerSocket server = SSLState.createServerSocket(SSLState.SCM_SSL_TYPE, 0);
      assertTrue(server instanceof SSLServerSocket);
      // The thread accepts one connection, reads one line and answers "echo " plus that line.
      // Failures are printed rather than thrown, so they surface as a failed read on the client
      // side.
      Thread echo = new Thread(() -> {
         try (Socket s = server.accept())
         {
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
            new PrintWriter(s.getOutputStream(), true).println("echo " + line);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      });
      echo.start();

      SSLContext client = trusting(keystore);
      try (Socket s = client.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
      {
         new PrintWriter(s.getOutputStream(), true).println("hello");
         // Getting "echo hello" back shows the handshake succeeded with the configured key.
         assertEquals("echo hello", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
      }
      // Waits at most ten seconds, so a hung server thread cannot stall the run.
      echo.join(10000);
      server.close();
   }

   /**
    * The client's start with -ssl initializes SSLState as Scm.main does, and a login then goes over
    * the SSL sockets of a server started with -ssl; the client trusts the keystore's certificate.
    */
   @Test
   public void clientStartedWithSslLogsInOverSSL() throws Exception
   {
      File keystore = configureKeystore(folder);
      // "stubs/data" is resolved against the working directory.
      ScmServer server = ScmServer.start(new File("stubs/data"), 0, 0, new String[] {SSLState.SSL_ARG});
      // The JVM-wide default context is saved so the finally block can restore it for later tests.
      SSLContext defaultContext = SSLContext.getDefault();
      try
      {
         String host = InetAddress.getLoopbackAddress().getHostAddress();
         String port = String.valueOf(server.getRmiPort());
         SSLState.initialize(new Scm(), new String[] {host, port, SSLState.SSL_ARG});
         // From here on, any code that takes the JVM default SSL context trusts the test
         // keystore's certificate.
         SSLContext.setDefault(trusting(keystore));

         Scmd_int scmd = (Scmd_int)Naming.lookup("rmi://" + host + ":" + port + "/scmd");
         // The server started with SSL_ARG must report SSL as enabled over RMI.
         assertTrue(scmd.isSSLEnabled());
         User_int alice = scmd.login("alice", NibbleSwapper.swapNibbles("alice"), ChitRegistry.createChit("alice"));
         assertEquals("alice", alice.getUserId());
         // The user's stub names the client socket factory of its endpoint.
         assertTrue(alice.toString().contains(SslRMIClientSocketFactory.class.getName()));
      }
      finally
      {
         // Stopping the server and restoring the default context both run even when an assertion
         // fails.
         server.stop();
         SSLContext.setDefault(defaultContext);
      }
   }
}
