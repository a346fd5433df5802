/*
 * Drives Extract Files by CR from the menu: the dialog is found by its title prefix, the CR list
 * is switched and awaited, and the results window's log is read. Files are written under a
 * temporary root set with setRoot, and their bytes are compared with the data files through
 * ExtractFilesDialogTest.data. The second test switches the generic to patch and restores main in
 * finally, so later tests see the usual generic.
 */
package scm.presentation.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.presentation.SwingTestSupport;

public class CrExtractDialogTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/** Extract Files by CR writes the versions made under the chosen (inactive) CR. */
	@Test
	public void extractsTheFilesOfTheChosenCr() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		JDialog dialog = open();
		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(dialog, AbstractButton.class, "InActive CRs").doClick();
			return null;
		});
		JComboBox crs = TestProgram.waitFor(() -> {
			JComboBox combo = SwingTestSupport.find(dialog, JComboBox.class, null);
			// Waiting until the glass pane is hidden and CR0001 is selected keeps Extract Files
			// from being pressed before the inactive list has replaced the earlier one.
			return !dialog.getGlassPane().isVisible() && "CR0001".equals(combo.getSelectedItem()) ? combo : null;
		}, "the inactive CRs");
		TestProgram.answer(dialog.getTitle(), "Extract Files");
		String log = TestProgram.finish("Extract Files by CR Results");

		assertTrue(log, log.contains("completes successfully"));
		assertArrayEquals(ExtractFilesDialogTest.data("src/hello.txt"), Files.readAllBytes(new File(root.getRoot(), "src/hello.txt").toPath()));
		assertArrayEquals(ExtractFilesDialogTest.data("images/logo.bin"), Files.readAllBytes(new File(root.getRoot(), "images/logo.bin").toPath()));
	}

	/** With no CR to choose (the generic has none), Extract Files is refused and the dialog stays. */
	@Test
	public void refusesWithoutACr() throws Exception
	{
		TestProgram.start();
		TestProgram.setGeneric("patch");
		try
		{
			JDialog dialog = open();
			// Returns only once the glass pane is hidden, so loading the CR list (empty for this
			// generic) has finished before Extract Files is pressed.
			TestProgram.waitFor(() -> dialog.getGlassPane().isVisible() ? null : dialog, "the active CRs");
			TestProgram.answer(dialog.getTitle(), "Extract Files");
			assertTrue(TestProgram.answer("SpectrumSCM Error Dialog", "Ok").contains("Please select a change request"));
			TestProgram.answer(dialog.getTitle(), "Cancel");
		}
		finally
		{
			TestProgram.setGeneric("main");
		}
	}

	private static JDialog open() throws Exception
	{
		TestProgram.menu("Extract Files by CR...");
		// Every window is polled and matched by title prefix, because the title goes on past
		// "Extract files to ".
		return (JDialog) TestProgram.waitFor(() -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith("Extract files to "))
					return window;
			}
			return null;
		}, "the CR extract dialog");
	}
}
