/*
 * Opens Help > About after the program starts, checks the dialog's text area against the version
 * read from the server interface, then closes it with OK. Text and sizes are read through
 * TestProgram.onEventThread, so Swing is only touched on the event thread.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;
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
	/** Help > About shows the server's software version and additional info (up to its '@'), all of the text within the dialog. */
	@Test
	public void showsTheServersVersion() throws Exception
	{
		TestProgram.start();
		// The version comes from the server, so the expected text follows whatever number it
		// reports, formatted with Java's double-to-string (2.0 appears as "2.0").
		double version = ((Scmd_int) ScmCompManager.locate(8)).getSoftwareVersion().m_softwareVerNo;
		TestProgram.menu("About ...");
		Window about = TestProgram.waitForWindow("About SpectrumSCM: " + Scm.getServerName() + ":" + Scm.getServerPort());
		JTextArea area = SwingTestSupport.find(about, JTextArea.class, null);
		String text = TestProgram.onEventThread(() -> area.getText());
		assertTrue(text, text.contains("Software Version: " + version + "\n"));
		assertTrue(text, text.contains("Additional Info: Stand-in source-control server\n"));
		// Equal sizes mean the whole preferred area of the text is visible, so no line is clipped
		// or scrolled out of view.
		assertEquals(area.getPreferredSize(), TestProgram.onEventThread(() -> area.getVisibleRect().getSize()));
		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(about, javax.swing.AbstractButton.class, "OK").doClick();
			return null;
		});
	}
}
