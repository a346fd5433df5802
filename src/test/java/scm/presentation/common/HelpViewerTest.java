package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.awt.Window;

import javax.swing.JEditorPane;

import org.junit.Test;

import scm.presentation.SwingTestSupport;

public class HelpViewerTest
{
	/** Help > Help opens the viewer on the help index page. */
	@Test
	public void showsTheHelpIndex() throws Exception
	{
		TestProgram.start();
		TestProgram.menu("Help");
		Window viewer = TestProgram.waitForWindow("Codevault - Help Viewer");
		TestProgram.waitFor(() -> {
			JEditorPane page = SwingTestSupport.find(viewer, JEditorPane.class, null);
			return page.getPage() != null && page.getPage().toString().endsWith("/scm/help/index.html") ? page : null;
		}, "the help index page");
	}

	/** A menu bar that had no help menu yet gets one when the help menu is replaced. */
	@Test
	public void replacingTheHelpMenuOfANewBarAddsIt() throws Exception
	{
		MainMenuBar bar = new MainMenuBar(false);
		bar.replaceHelpMenu("mainDisplay.html");
		assertEquals("Help", bar.getMenu(bar.getMenuCount() - 1).getText());
	}
}
