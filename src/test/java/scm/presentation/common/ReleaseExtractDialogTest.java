/*
 * Tests ReleaseExtractDialog in the started client: a full release extract into a new root,
 * opening on a release named by the caller, and refusing to extract when the chosen generic has no
 * release. The client is shared by later tests, so the two tests that switch the project bar to
 * the patch generic restore main in a finally block.
 */
package scm.presentation.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.presentation.ScmMainProjBar;
import scm.presentation.SwingTestSupport;
import scm.utilities.ScmCompManager;

public class ReleaseExtractDialogTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/** Extract Release writes the release's file versions and its BOM under the root, which it creates. */
	@Test
	public void extractsTheReleaseWithItsBom() throws Exception
	{
		TestProgram.start();
		// The folder is deleted so the extract must create the root it writes into.
		assertTrue(root.getRoot().delete());
		TestProgram.setRoot(root.getRoot());
		TestProgram.menu("Extract Release...");
		// The dialog title carries the root path, so it must match the folder set just above.
		TestProgram.answer("Extract Files to " + root.getRoot(), "Extract files");
		String log = TestProgram.finish("Extract Release Results");

		assertTrue(log, log.contains("Extract of release completes successfully"));
		assertArrayEquals(ExtractFilesDialogTest.data("src/hello.txt"), Files.readAllBytes(new File(root.getRoot(), "src/hello.txt").toPath()));
		assertArrayEquals(ExtractFilesDialogTest.data("images/logo.bin"), Files.readAllBytes(new File(root.getRoot(), "images/logo.bin").toPath()));
		File[] bom = root.getRoot().listFiles((dir, name) -> name.startsWith("SSCM_REL_BOM_") && name.endsWith(".html"));
		assertEquals(1, bom.length);
		assertTrue(new String(Files.readAllBytes(bom[0].toPath())).contains("Demo-1.0"));
	}

	/** openForRelease (from a screen that lists releases) preselects the given generic and release, not the project bar's. */
	@Test
	public void opensOnTheRequestedRelease() throws Exception
	{
		TestProgram.start();
		TestProgram.setGeneric("patch");
		try
		{
			// The title is built from the project bar's root directory, read after the generic
			// switch because the root follows the generic.
			String title = "Extract Files to " + TestProgram.onEventThread(() -> ((ScmMainProjBar) ScmCompManager.locate(4)).getCurrentRootDir());
			// Called from a separate thread so this test thread stays free to wait for the dialog
			// and answer it.
			new Thread(() -> ReleaseExtractDialog.openForRelease((ScmBaseFrame) ScmCompManager.locate(9), "main", "Demo-1.0")).start();
			Window dialog = TestProgram.waitForWindow(title);
			Thread.sleep(500);
			assertEquals(Arrays.asList("main", "Demo-1.0"), TestProgram.onEventThread(() -> {
				// The panel holding the first combo box also holds the generic box at index 1 and
				// the release box at index 4.
				JPanel top = (JPanel) SwingTestSupport.find(dialog, JComboBox.class, null).getParent();
				return Arrays.asList(((JComboBox) top.getComponent(1)).getSelectedItem(), ((JComboBox) top.getComponent(4)).getSelectedItem());
			}));
			TestProgram.answer(title, "Cancel");
		}
		finally
		{
			TestProgram.setGeneric("main");
		}
	}

	/** A generic without releases has no release to choose: Extract files is refused and the dialog stays. */
	@Test
	public void refusesWithoutARelease() throws Exception
	{
		TestProgram.start();
		TestProgram.setGeneric("patch");
		try
		{
			String title = "Extract Files to " + TestProgram.onEventThread(() -> ((ScmMainProjBar) ScmCompManager.locate(4)).getCurrentRootDir());
			TestProgram.menu("Extract Release...");
			TestProgram.answer(title, "Extract files");
			// With no release to choose, Extract files raises an error dialog, and the extract
			// dialog stays open for the Cancel below.
			assertTrue(TestProgram.answer("SpectrumSCM Error Dialog", "Ok").contains("Please select a release first."));
			TestProgram.answer(title, "Cancel");
		}
		finally
		{
			TestProgram.setGeneric("main");
		}
	}
}
