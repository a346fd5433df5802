/*
 * Runs Extract Package end to end through the client started by TestProgram and checks what it
 * writes under a fresh root. The menu action, the confirmation and the progress window are driven
 * in that order; the log from finish is then checked for counts, then the files and
 * bill-of-materials page on disk.
 */
package scm.presentation.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageExtractFrameTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/** Extract Package writes its release, phase and directory items under their folders, with a BOM, creating the root. */
	@Test
	public void extractsThePackageItemsWithABom() throws Exception
	{
		TestProgram.start();
		// Deleting the temporary folder makes the extract create the root itself.
		assertTrue(root.getRoot().delete());
		TestProgram.setRoot(root.getRoot());
		TestProgram.menu("Extract Package...");
		TestProgram.answer("Extract Files ", "Extract files");
		String log = TestProgram.finish("Extract Package Results");

		assertTrue(log, log.contains("11 files extracted successfully"));
		assertTrue(log, log.contains("0 item(s) and 0 file(s) failed"));
		// The same file must appear under each of the three item folders, byte-equal to its source
		// data.
		for (String item : new String[] {"release/", "testing/", "lib/"})
			assertArrayEquals(ExtractFilesDialogTest.data("src/lib/util.txt"), Files.readAllBytes(new File(root.getRoot(), item + "src/lib/util.txt").toPath()));
		assertArrayEquals(ExtractFilesDialogTest.data("images/logo.bin"), Files.readAllBytes(new File(root.getRoot(), "testing/images/logo.bin").toPath()));
		// Exactly one BOM page is expected, found by name prefix and suffix.
		File[] bom = root.getRoot().listFiles((dir, name) -> name.startsWith("SSCM_PKG_BOM_") && name.endsWith(".html"));
		assertEquals(1, bom.length);
		assertTrue(new String(Files.readAllBytes(bom[0].toPath())).contains("demo-full"));
	}
}
