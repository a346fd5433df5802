package scm.eclipse.wrappers;

import static org.junit.Assert.assertArrayEquals;
import static scm.eclipse.wrappers.SpectrumSCM_FileWrapper.*;
import static scm.eclipse.wrappers.WrapperFixture.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.proxy.ClientToProxyManager;
import scm.server.FileProxy;
import scm.server.TestServer;

/** Extracts through the file proxy that the user's preferences name (ClientToProxyManager). */
public class ProxyDownloadTest
{
	@Rule
	public TemporaryFolder desk = new TemporaryFolder();

	/**
	 * A binary file added above the compression threshold comes back byte-equal through the proxy,
	 * and again from the proxy's cache over the same proxy connection.
	 */
	@Test
	public void extractComesThroughTheProxyAndAgainFromItsCache() throws Exception
	{
		Vector alice = login("alice", "main");
		String key = serverKey(alice);
		Vector saved = SpectrumSCM_AuthManager.getProxyPrefs(key);
		FileProxy proxy = FileProxy.start(0, TestServer.get().getSocketPort());
		try
		{
			byte[] content = new byte[30000];
			new Random(7).nextBytes(content);
			String added = fresh(desk.getRoot(), "p.bin");
			Files.write(new File(added).toPath(), content);
			addSource(alice, "proxy", added, "CR0002", null);
			SpectrumSCM_AuthManager.setProxyPrefs(key, new Vector(Arrays.asList(TestServer.host(), String.valueOf(proxy.getPort()), true)));
			for (int i = 0; i < 2; i++)
			{
				String out = fresh(desk.getRoot(), "p.bin");
				writeFile(alice, "proxy", out);
				assertArrayEquals(content, Files.readAllBytes(new File(out).toPath()));
			}
			// The extracts opened the proxy connection: this finds it instead of failing to connect to port 1.
			ClientToProxyManager.getInstance(TestServer.host(), 1).terminateProxy();
		}
		finally
		{
			SpectrumSCM_AuthManager.setProxyPrefs(key, saved);
			ClientToProxyManager.shutDown();
			proxy.stop();
		}
	}
}
