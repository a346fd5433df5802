package scm.presentation.common;

import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JTextArea;

import org.junit.Test;

import scm.Scm;
import scm.interfaces.Scmd_int;
import scm.presentation.SwingTestSupport;
import scm.utilities.ScmCompManager;

public class AboutDialogTest
{
	/** Help > About shows the server's software version. */
	@Test
	public void showsTheServersVersion() throws Exception
	{
		TestProgram.start();
		double version = ((Scmd_int) ScmCompManager.locate(8)).getSoftwareVersion().m_softwareVerNo;
		TestProgram.menu("About ...");
		Window about = TestProgram.waitForWindow("About SpectrumSCM: " + Scm.getServerName() + ":" + Scm.getServerPort());
		String text = TestProgram.onEventThread(() -> SwingTestSupport.find(about, JTextArea.class, null).getText());
		assertTrue(text, text.contains("Software Version: " + version + "\n"));
		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(about, javax.swing.AbstractButton.class, "OK").doClick();
			return null;
		});
	}
}
