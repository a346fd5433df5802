/*
 * Adds an editor command to the preferences that copies the file it receives to a known path under
 * the temporary root. It then drives the editor chooser from the menu and waits for that copy as
 * proof the command ran. The first test uses the chooser's Open button. The second checks out four
 * files, one per chooser mode, and reads the locks back through File_int handles and the main
 * table. Edit flags and the soft lock are released at the end.
 */
package scm.presentation.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.interfaces.File_int;
import scm.interfaces.Project_int;
import scm.presentation.ScmTreeComponent;
import scm.presentation.SwingTestSupport;
import scm.transport.EditCommand_d;
import scm.transport.FileDescriptor_d;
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
		// The preferences may hold no command list yet. Creating one lets the test command be
		// added in either case.
		if (prefs.cEditorCmdLines == null)
			prefs.cEditorCmdLines = new Vector();
		// The copy of the file passed as %FILE% lands in opened.txt, and the test then reads that
		// copy.
		prefs.cEditorCmdLines.add(new EditCommand_d("Copier", ".txt", "cp %FILE% " + opened.getPath()));
		TestProgram.select("src", "hello.txt");
		TestProgram.menu("Open With Editor...");
		Window chooser = TestProgram.waitForWindow("Select desired editor");
		TestProgram.onEventThread(() -> {
			SwingTestSupport.find(chooser, JList.class, null).setSelectedValue("Copier", true);
			SwingTestSupport.find(chooser, AbstractButton.class, "Open").doClick();
			return null;
		});
		// The command may finish after the menu call returns, so the test polls until the copy is
		// non-empty before reading it.
		TestProgram.waitFor(() -> opened.length() > 0 ? opened : null, "the editor's command");
		assertEquals("Hello, world.\n", new String(Files.readAllBytes(opened.toPath())));
	}

	/**
	 * Check Out With Editor: Read-Only opens the file without a lock; Uncommon, Common and Concurrent
	 * check it out writable with locks 1 (the generic's own copy), 2 (still shared with patch) and 3
	 * (a soft lock under the CR selected in the active CR list, refused without one), the table
	 * shows the lock, and the editor runs on the file each time.
	 */
	@Test
	public void checksOutWithEachModeOfTheChooserThenRunsTheEditor() throws Exception
	{
		TestProgram.start();
		TestProgram.setRoot(root.getRoot());
		Pref_d prefs = (Pref_d) ScmCompManager.locate(11);
		if (prefs.cEditorCmdLines == null)
			prefs.cEditorCmdLines = new Vector();
		prefs.cEditorCmdLines.add(new EditCommand_d("Recorder", ".txt", "cp %FILE% " + new File(root.getRoot(), "edited").getPath()));
		Project_int project = ((ScmTreeComponent) ScmCompManager.locate(2)).getCurrentProject();
		// The handles are fetched before any check-out, so each file's editor and generics can be
		// read back from the server afterwards.
		File_int util = project.getFile(new FileDescriptor_d("util.txt", new Vector(Arrays.asList("src", "lib")), "main", "Demo"));
		File_int hello = project.getFile(new FileDescriptor_d("hello.txt", new Vector(Arrays.asList("src")), "main", "Demo"));
		File_int readme = project.getFile(new FileDescriptor_d("readme.txt", new Vector(Arrays.asList("doc")), "main", "Demo"));
		File_int notes = project.getFile(new FileDescriptor_d("notes.txt", new Vector(Arrays.asList("doc", "internal")), "main", "Demo"));

		// Read-Only passes false for locks, so no results window is awaited. The file must come
		// out without the owner's write bit and without an editor.
		assertFalse(checkOut("Read-Only", false, "src", "lib", "util.txt"));
		assertNull(util.getEditor());
		assertTrue(checkOut("Uncommon", true, "doc", "readme.txt"));
		assertEquals("alice", readme.getEditor());
		// Uncommon leaves readme in main only, while Common below keeps patch among the generics
		// of notes.
		assertEquals(Arrays.asList("main"), new Vector(readme.getGenerics()));
		assertEquals("alice", lockShown("readme.txt"));
		assertTrue(checkOut("Common", true, "doc", "internal", "notes.txt"));
		assertEquals("alice", notes.getEditor());
		assertTrue(notes.getGenerics().contains("patch"));

		TestProgram.select("src", "hello.txt");
		TestProgram.menu("Check Out With Editor...");
		pick("Concurrent");
		// With no CR selected, Concurrent first brings up an error dialog, and the chooser has to
		// be opened again afterwards.
		assertTrue(TestProgram.answer("Error", "OK").contains("Please select a change request"));
		TestProgram.onEventThread(() -> {
			// Selects CR0002 in that component's list without scrolling (the false argument), so
			// the next Concurrent check-out has a CR to use.
			SwingTestSupport.find((Container) ScmCompManager.locate(14), JList.class, null).setSelectedValue("CR0002", false);
			return null;
		});
		assertTrue(checkOut("Concurrent", true, "src", "hello.txt"));
		assertTrue(hello.isSoftLockedByUser());
		assertEquals("alice (concurrent)", lockShown("hello.txt"));
		// Releasing both edit flags and the soft lock means later tests do not find these files
		// locked.
		readme.unlockEditFlag();
		notes.unlockEditFlag();
		hello.undoSoftLock();
	}

	/** Checks the file out with the mode's button and Recorder; once the editor has run on it, whether it is writable. */
	private boolean checkOut(String mode, boolean locks, String... path) throws Exception
	{
		// Deleting the previous copy makes the length check below wait for this run's command, not
		// an earlier one.
		File edited = new File(root.getRoot(), "edited");
		edited.delete();
		TestProgram.select(path);
		TestProgram.menu("Check Out With Editor...");
		pick(mode);
		if (locks)
			assertTrue(TestProgram.finish("Check Out Results").contains("Checked out"));
		TestProgram.waitFor(() -> edited.length() > 0 ? edited : null, "the editor's command");
		// The extracted file sits at its repository path under the root; for example, selecting
		// "doc", "internal", "notes.txt" gives doc/internal/notes.txt.
		File file = new File(root.getRoot(), String.join("/", path));
		// Matching bytes show that the command ran on this very file.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(edited.toPath()));
		// The owner's write bit is read directly, because File.canWrite reports true for root
		// whatever the bits say.
		return Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
	}

	private static void pick(String mode) throws Exception
	{
		Window chooser = TestProgram.waitForWindow("Select desired editor");
		TestProgram.onEventThread(() -> {
			// Recorder is selected before the mode button is clicked, so the mode runs that
			// command.
			SwingTestSupport.find(chooser, JList.class, null).setSelectedValue("Recorder", true);
			SwingTestSupport.find(chooser, AbstractButton.class, mode).doClick();
			return null;
		});
	}

	/** The editor column of the main table for the file, once it shows a lock. */
	private static String lockShown(String name) throws Exception
	{
		JTable table = SwingTestSupport.find((Container) ScmCompManager.locate(18), JTable.class, null);
		return TestProgram.waitFor(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				if (name.equals(table.getValueAt(row, 0)) && !"".equals(table.getValueAt(row, 2)))
					return (String) table.getValueAt(row, 2);
			return null;
		}, "the lock of " + name + " in the table");
	}
}
