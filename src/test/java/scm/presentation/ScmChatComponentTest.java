package scm.presentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

import scm.presentation.common.TestProgram;
import scm.server.TestServer;
import scm.utilities.ScmCompManager;

public class ScmChatComponentTest
{
	/**
	 * alice (this JVM) and bob (a client in a JVM of its own) chat right after logging in, with no
	 * file fetched first; a message to carol, who is not logged in, reaches nobody.
	 */
	@Test
	public void aliceAndBobChatBothWaysRightAfterLogin() throws Exception
	{
		TestProgram.restart();
		TestProgram.start();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process bob = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName(),
			String.valueOf(TestServer.get().getRmiPort())).redirectErrorStream(true).start();
		try
		{
			for (int tries = 0; tries < 120 && !messages().contains("bob: hello alice"); tries++)
				Thread.sleep(500);
			assertTrue(messages(), messages().contains("bob: hello alice"));
			send("carol", "is anybody there");
			send("bob", "hello bob");
			assertTrue(bob.waitFor(60, TimeUnit.SECONDS));
			String bobSaw = new String(bob.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(bobSaw, bobSaw.contains("alice: hello bob"));
			assertFalse(bobSaw, bobSaw.contains("is anybody there"));
			assertFalse(messages(), messages().contains("alice: is anybody there"));
		}
		finally
		{
			bob.destroy();
		}
	}

	/** bob's client: logs in to the stand-in at the RMI port given, greets alice and prints its messages once she answers. */
	public static void main(String[] args) throws Exception
	{
		TestProgram.start(Integer.parseInt(args[0]), "bob");
		send("alice", "hello alice");
		System.out.println(TestProgram.waitFor(() -> messages().contains("alice: hello bob") ? messages() : null, "alice's answer"));
		System.exit(0);
	}

	/** Sends the message from the chat pane, as the user does. */
	private static void send(String to, String text) throws Exception
	{
		TestProgram.onEventThread(() -> {
			Container panel = (Container) ((ScmChatComponent) ScmCompManager.locate(5)).getComponent(2);
			((JTextField) panel.getComponent(1)).setText(to);
			((JTextField) panel.getComponent(2)).setText(text);
			SwingTestSupport.find(panel, AbstractButton.class, "Send").doClick();
			return null;
		});
	}

	private static String messages()
	{
		return SwingTestSupport.find((ScmChatComponent) ScmCompManager.locate(5), JTextArea.class, null).getText();
	}
}
