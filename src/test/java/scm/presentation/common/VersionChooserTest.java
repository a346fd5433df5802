/*
 * Drives the Get Version and Compare With Version actions of the started client on a file chosen
 * in the main tree, writing into a fresh temporary root each time. Each action opens the Choose
 * File Version dialog and may follow it with confirmation dialogs. The tests answer these in the
 * order the client shows them, since TestProgram.answer waits for each title in turn.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.presentation.difference.DifferenceFrame;

public class VersionChooserTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/** Get Version extracts the chosen version of the selected file; after a declined overwrite the next one follows the tree. */
	@Test
	public void extractsTheChosenVersionOfTheSelectedFile() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		TestProgram.select("src", "hello.txt");
		getVersion();
		File hello = new File(root.getRoot(), "src/hello.txt");
		// The root had no src folder, so getVersion also confirmed creating it before this read.
		assertEquals("Hello, world.\n", new String(Files.readAllBytes(hello.toPath())));

		// A local writable copy with other content makes the client ask whether to overwrite.
		hello.delete();
		Files.write(hello.toPath(), "mine".getBytes());
		TestProgram.menu("Get Version...");
		TestProgram.answer("Choose File Version", "Select Version");
		// Declining leaves the local file unchanged.
		assertTrue(TestProgram.answer("Select an Option", "No").contains("exists and is writeable"));
		assertEquals("mine", new String(Files.readAllBytes(hello.toPath())));

		// A different file is selected; the next extract must take it rather than the file chosen
		// before.
		TestProgram.select("src", "lib", "util.txt");
		getVersion();
		// The expected content is read from the data the tests serve for this file.
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/Demo/main/src/lib/util.txt").toPath())),
			new String(Files.readAllBytes(new File(root.getRoot(), "src/lib/util.txt").toPath())));
	}

	/** Compare With Version cancelled after an earlier choice compares with nothing. */
	@Test
	public void aCancelledCompareComparesWithNothing() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		TestProgram.select("src", "hello.txt");
		// A local copy must exist so the compare has something to compare.
		new File(root.getRoot(), "src").mkdir();
		Files.write(new File(root.getRoot(), "src/hello.txt").toPath(), "mine\n".getBytes());
		Callable<Window> compare = () -> {
			for (Window window : Window.getWindows())
				if (window instanceof DifferenceFrame && window.isShowing())
					return window;
			return null;
		};
		TestProgram.menu("Compare With Version...");
		TestProgram.answer("Choose File Version", "Select Version");
		Window first = TestProgram.waitFor(compare, "the compare window");
		// The first compare window is closed so the later check can see only a window opened after
		// the cancel.
		TestProgram.onEventThread(() -> { first.dispose(); return null; });

		TestProgram.menu("Compare With Version...");
		TestProgram.answer("Choose File Version", "Cancel");
		// Cancel after an earlier choice must open no compare window.
		assertNull(TestProgram.onEventThread(compare));
	}

	/** Chooses Get Version, takes the offered version and agrees to create its directory. */
	private static void getVersion() throws Exception
	{
		TestProgram.menu("Get Version...");
		TestProgram.answer("Choose File Version", "Select Version");
		// Yes agrees to create the missing directory, which the message reports as missing.
		assertTrue(TestProgram.answer("Select an Option", "Yes").contains("does not exist"));
		assertTrue(TestProgram.answer("Click Ok", "OK").contains("successfully extracted"));
	}
}
