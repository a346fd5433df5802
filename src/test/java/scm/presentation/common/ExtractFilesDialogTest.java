/*
 * Drives Extract Files from the menu against a temporary root and compares each written file's
 * bytes with the data under stubs/data/Demo/main, read through data. One test declines overwriting
 * a writable local file. Another checks out a directory For Edit and reads the lock back through
 * the project's File_int. A third uses ProgressFrame directly to show that a results window closed
 * and shown again logs only its next run.
 */
package scm.presentation.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.interfaces.File_int;
import scm.presentation.ScmTreeComponent;
import scm.presentation.SwingTestSupport;
import scm.utilities.ScmCompManager;

public class ExtractFilesDialogTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/** Extract Files on the generic writes every file under the root; a writable file there is kept when the prompt says No. */
	@Test
	public void extractsTheWholeGeneric() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		File hello = new File(root.getRoot(), "src/hello.txt");
		hello.getParentFile().mkdirs();
		// A writable file already at the target path makes the extract ask before overwriting it.
		Files.write(hello.toPath(), "mine".getBytes());
		TestProgram.select();
		TestProgram.menu("Extract Files...");
		TestProgram.answer("Extract Files to " + root.getRoot(), "Extract files");
		assertTrue(TestProgram.answer("Select an Option", "No").contains("exists and is writeable"));
		String log = TestProgram.finish("Extract File Results");

		// Declining the prompt counts as a failure for that path only; the other files are still
		// written.
		assertTrue(log, log.contains("Failed to extract: " + hello));
		assertEquals("mine", new String(Files.readAllBytes(hello.toPath())));
		assertArrayEquals(data("src/lib/util.txt"), Files.readAllBytes(new File(root.getRoot(), "src/lib/util.txt").toPath()));
		assertArrayEquals(data("images/logo.bin"), Files.readAllBytes(new File(root.getRoot(), "images/logo.bin").toPath()));
		assertArrayEquals(data("doc/internal/notes.txt"), Files.readAllBytes(new File(root.getRoot(), "doc/internal/notes.txt").toPath()));
	}

	/** A results window closed with Ok and shown again logs the lines of its next run. */
	@Test
	public void resultsWindowShownAgainLogsItsNextRun() throws Exception
	{
		// Only the frame's construction runs on the event thread. appendLog and complete are
		// called from the test thread.
		ProgressFrame results = TestProgram.onEventThread(() -> new ProgressFrame("Results shown again"));
		results.appendLog("first run");
		results.complete();
		// The first finish closes the window, and the same frame is then shown again and reused.
		TestProgram.finish("Results shown again");
		TestProgram.onEventThread(() -> {
			results.setVisible(true);
			return null;
		});
		results.appendLog("second run");
		results.complete();
		// The expected text has no "first run", so the earlier log does not carry over into the
		// next run.
		assertEquals("second run\n\n", TestProgram.finish("Results shown again"));
	}

	/** For Edit checks the files of the selected directory out to the root through the main window. */
	@Test
	public void checksOutForEdit() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		TestProgram.select("doc");
		TestProgram.menu("Extract Files...");
		Window dialog = TestProgram.waitForWindow("Extract Files to " + root.getRoot());
		TestProgram.onEventThread(() -> {
			// Ticking For Edit before Extract files turns the extract into a check-out, so the
			// results window awaited has a different title.
			SwingTestSupport.find(dialog, AbstractButton.class, "For Edit").doClick();
			SwingTestSupport.find(dialog, AbstractButton.class, "Extract files").doClick();
			return null;
		});
		String log = TestProgram.finish("Check Out Results");

		File readme = new File(root.getRoot(), "doc/readme.txt");
		assertTrue(log, log.contains("Checked out: " + readme));
		assertArrayEquals(data("doc/readme.txt"), Files.readAllBytes(readme.toPath()));
		File_int file = ((ScmTreeComponent) ScmCompManager.locate(2)).getCurrentProject()
			.getFile(new scm.transport.FileDescriptor_d("readme.txt", new java.util.Vector(java.util.Arrays.asList("doc")), "main", "Demo"));
		// The editor recorded on the server shows the check-out took a lock. Unlocking it
		// afterwards keeps later tests from finding readme locked.
		assertEquals("alice", file.getEditor());
		file.unlockEditFlag();
	}

	/**
	 * Reads the expected bytes relative to the working directory; for example, src/hello.txt maps
	 * to stubs/data/Demo/main/src/hello.txt.
	 */
	static byte[] data(String path) throws Exception
	{
		return Files.readAllBytes(new File("stubs/data/Demo/main/" + path).toPath());
	}
}
