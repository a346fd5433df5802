package scm.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the README's example against a stand-in server of its own, each in a JVM of its own: every
 * step succeeds, and the wrappers' shutdown lets the example's JVM end.
 */
public class WrapperExampleTest
{
	private static String freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return String.valueOf(s.getLocalPort());
		}
	}

	@Test
	public void exampleDoesThePlugInsPartAndShutdownEndsIt() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String cp = System.getProperty("java.class.path"), rmiPort = freePort();
		Process server = new ProcessBuilder(java, "-cp", cp, "scm.server.ScmServer", "-data", "stubs/data",
			"-rmiport", rmiPort, "-port", freePort()).redirectErrorStream(true).start();
		try
		{
			BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
			for (String line = ""; !line.startsWith("scmd serving"); line = serverOut.readLine())
				assertTrue("the server did not start", line != null);
			Process example = new ProcessBuilder(java, "-cp", cp, WrapperExample.class.getName(), "127.0.0.1", rmiPort,
				"alice", "alice", "Demo", "main", "CR0002").redirectErrorStream(true).start();
			boolean ended = example.waitFor(60, TimeUnit.SECONDS);
			if (!ended)
				example.destroyForcibly();
			assertTrue("the example did not end", ended);
			String out = new String(example.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(out, 0, example.exitValue());
			assertFalse(out, out.contains("FAILED"));
			assertTrue(out, out.contains("change and check in: 1.1\n"));
			assertTrue(out, out.contains("replace with version 1.0: "));
			assertTrue(out, out.endsWith("logoff: logged in false\n"));
		}
		finally
		{
			server.destroy();
		}
	}
}
