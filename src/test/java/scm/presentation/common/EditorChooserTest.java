package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.presentation.SwingTestSupport;
import scm.transport.EditCommand_d;
import scm.transport.Pref_d;
import scm.utilities.ScmCompManager;

public class EditorChooserTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/** Open With Editor runs the command of the editor picked for the selected file on its extracted copy. */
	@Test
	public void runsThePickedEditorOnTheExtractedFile() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		File opened = new File(root.getRoot(), "opened.txt");
		Pref_d prefs = (Pref_d) ScmCompManager.locate(11);
		if (prefs.cEditorCmdLines == null)
			prefs.cEditorCmdLines = new Vector();
		prefs.cEditorCmdLines.add(new EditCommand_d("Copier", ".txt", "cp %FILE% " + opened.getPath()));
		TestProgram.select("src", "hello.txt");
		TestProgram.menu("Open With Editor...");
		Window chooser = TestProgram.waitForWindow("Select desired editor");
		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(chooser, JList.class, null).setSelectedValue("Copier", true);
			SwingTestSupport.find(chooser, AbstractButton.class, "Open").doClick();
			return null;
		});
		TestProgram.waitFor(() -> opened.length() > 0 ? opened : null, "the editor's command");
		assertEquals("Hello, world.\n", new String(Files.readAllBytes(opened.toPath())));
	}
}
