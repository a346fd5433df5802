/*
 * Drives Extract Changes in Time Range from the menu, writing under a temporary root. The first
 * test creates a writable src/hello.txt beforehand so that the overwrite prompt appears and is
 * declined. It then checks the failure count, the untouched local file, one extracted file's bytes
 * and the single BOM HTML file. The second test unticks Create BOM and checks the summary count
 * against the per-file lines.
 */
package scm.presentation.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.presentation.SwingTestSupport;

public class ExtractByTimeDialogTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/**
	 * A start after the end is reverted; then the files changed in the range are extracted with a
	 * BOM, and a writable file declined at the prompt counts as a failure only.
	 */
	@Test
	public void extractsTheFilesChangedInTheRange() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		File hello = new File(root.getRoot(), "src/hello.txt");
		hello.getParentFile().mkdirs();
		Files.write(hello.toPath(), "mine".getBytes());
		TestProgram.select();
		TestProgram.menu("Extract Changes in Time Range...");
		Window frame = TestProgram.waitForWindow("Extract Changes in time range");
		Object[] startYear = TestProgram.onEventThread(() -> {
			JSpinner start = SwingTestSupport.find(frame, JSpinner.class, null);
			Object before = start.getValue();
			// The spinner found first is taken as the start year. Its model maximum puts the start
			// after the end, which the dialog must undo.
			start.setValue(((SpinnerNumberModel) start.getModel()).getMaximum()); // next year
			return new Object[] {before, start.getValue()};
		});
		// Both values are read in the same event-thread task, so the second shows the spinner
		// right after the dialog handled the change.
		assertEquals("a start after the end is reverted", startYear[0], startYear[1]);

		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(frame, AbstractButton.class, "Extract").doClick();
			return null;
		});
		assertTrue(TestProgram.answer("Select an Option", "No").contains("exists and is writeable"));
		String log = TestProgram.finish("Extract File Results");

		// The declined file appears only in the failure count, and its text "mine" shows it was
		// not overwritten.
		assertTrue(log, log.contains("failed to retrieve 1 files"));
		assertFalse(log, log.contains("Successfully extracted: " + hello));
		assertEquals("mine", new String(Files.readAllBytes(hello.toPath())));
		assertArrayEquals(ExtractFilesDialogTest.data("src/lib/util.txt"), Files.readAllBytes(new File(root.getRoot(), "src/lib/util.txt").toPath()));
		// The BOM file name has a varying middle between a fixed prefix and .html, so it is
		// matched by both ends. Exactly one must exist.
		File[] bom = root.getRoot().listFiles((dir, name) -> name.startsWith("SSCM_TIME_BOM_") && name.endsWith(".html"));
		assertEquals(1, bom.length);
		List<String> lines = Files.readAllLines(bom[0].toPath());
		assertTrue(String.join("\n", lines).contains("util.txt"));
	}

	/** With Create BOM unticked, the summary counts the files extracted. */
	@Test
	public void countsTheFilesExtractedWithoutABom() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		TestProgram.select();
		TestProgram.menu("Extract Changes in Time Range...");
		Window frame = TestProgram.waitForWindow("Extract Changes in time range");
		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(frame, AbstractButton.class, "Create BOM").doClick();
			SwingTestSupport.find(frame, AbstractButton.class, "Extract").doClick();
			return null;
		});
		String log = TestProgram.finish("Extract File Results");

		// Splitting on the per-file marker gives one more piece than there are matches (three
		// lines give four pieces), so subtracting one counts the files.
		int extracted = log.split("Successfully extracted: ").length - 1;
		// Requiring extracted > 0 keeps the check from passing on an empty run, where both counts
		// would be zero.
		assertTrue(log, extracted > 0 && log.contains("Successfully retrieved " + extracted + " files"));
	}
}
