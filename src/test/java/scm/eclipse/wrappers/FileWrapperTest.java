package scm.eclipse.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static scm.eclipse.wrappers.SpectrumSCM_FileWrapper.*;
import static scm.eclipse.wrappers.WrapperFixture.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.transport.FileHdr_d;

/** The file jobs of the plug-in through SpectrumSCM_FileWrapper against the stand-in server; each test on files of its own. */
public class FileWrapperTest
{
	@Rule
	public TemporaryFolder desk = new TemporaryFolder();

	private static Vector alice, admin, bob;

	@BeforeClass
	public static void logIn() throws Exception
	{
		alice = login("alice", "main");
		admin = login("admin", "main");
		bob = login("bob", "main");
	}

	private static void append(String path, String text) throws Exception
	{
		try (FileWriter w = new FileWriter(path, true))
		{
			w.write(text);
		}
	}

	@Test
	public void addChecksExistenceTypeAndPermission() throws Exception
	{
		String text = write(desk.getRoot(), "notes.txt", "a note\n");
		assertTrue(isFileForAdd(alice, "wrappers/add", text));
		addSource(alice, "wrappers/add", text, "CR0002", null);
		assertFalse(isFileForAdd(alice, "wrappers/add", text));
		assertEquals("1.0", getFileHdr(alice, "wrappers/add", text).cVersion);
		assertFalse(writable(text));
		refused("already exists in the repository", () -> addSource(alice, "wrappers/add", text, "CR0002", null));

		String binary = write(desk.getRoot(), "data.bin", "\u0000\u0001\u0002binary");
		assertTrue(isBinary(binary));
		assertFalse(isBinary(text));
		refused("does not have permissions to add new files", () -> addSource(bob, "wrappers/add", binary, "CR0002", null));
	}

	@Test
	public void checkOutWithEachLockAndUnlock() throws Exception
	{
		add(alice, "wrappers/checkout", desk.getRoot(), "k.txt", "keep\n");
		String out = fresh(desk.getRoot(), "k.txt");
		checkoutFile(alice, "wrappers/checkout", out, "CR0002", 1);
		assertEquals("keep\n", read(out));
		assertTrue(writable(out));
		FileHdr_d hdr = getFileHdr(alice, "wrappers/checkout", "k.txt");
		assertEquals("alice", hdr.cEditor);
		assertEquals("CR0002", getCheckoutCR(alice, "wrappers/checkout", "k.txt"));
		FileHdr_d edit = null;
		for (Object h : getFilesOutForEdit(alice))
			if (((FileHdr_d) h).cFullPath.equals("wrappers/checkout"))
				edit = (FileHdr_d) h;
		assertEquals(out, edit.cEditPlace);

		refused("checked out by alice", () -> checkoutFile(admin, "wrappers/checkout", fresh(desk.getRoot(), "k.txt"), null, 1));
		refused("can only be unlocked by that user", () -> unlockFile(admin, "wrappers/checkout", "k.txt"));
		unlockFile(alice, "wrappers/checkout", "k.txt");
		assertNull(getFileHdr(alice, "wrappers/checkout", "k.txt").cEditor);
		refused("is not out for edit", () -> unlockFile(alice, "wrappers/checkout", "k.txt"));

		checkoutFile(alice, "wrappers/checkout", fresh(desk.getRoot(), "k.txt"), null, 2);
		assertEquals("alice", getFileHdr(alice, "wrappers/checkout", "k.txt").cEditor);
		unlockFile(alice, "wrappers/checkout", "k.txt");

		String refusedCopy = fresh(desk.getRoot(), "k.txt");
		refused("needs a CR", () -> checkoutFile(alice, "wrappers/checkout", refusedCopy, null, 3));
		assertNull(getFileHdr(alice, "wrappers/checkout", "k.txt").cEditor);
		assertFalse(new File(refusedCopy).exists());
		checkoutFile(alice, "wrappers/checkout", fresh(desk.getRoot(), "k.txt"), "CR0002", 3);
		hdr = getFileHdr(alice, "wrappers/checkout", "k.txt");
		assertNull(hdr.cEditor);
		assertEquals(Arrays.asList("alice"), hdr.cSoftLockUsers);
		unlockFile(alice, "wrappers/checkout", "k.txt");
		assertTrue(getFileHdr(alice, "wrappers/checkout", "k.txt").cSoftLockUsers.isEmpty());
	}

	@Test
	public void exclusiveCheckOutOfASharedFileWithConcurrentEditorsIsRefused() throws Exception
	{
		Vector alicePatch = login("alice", "patch");
		checkoutFile(alicePatch, "src/lib", fresh(desk.getRoot(), "util.txt"), "CR0002", 3);
		try
		{
			refused("has multiple concurrent editors and cannot be uncommoned",
					() -> checkoutFile(admin, "src/lib", fresh(desk.getRoot(), "util.txt"), null, 1));
		}
		finally
		{
			unlockFile(alicePatch, "src/lib", "util.txt");
		}
	}

	@Test
	public void checkInMakesANewVersionWithTheDesktopCRC() throws Exception
	{
		add(alice, "wrappers/checkin", desk.getRoot(), "p.txt", "first\n");
		String out = fresh(desk.getRoot(), "p.txt");
		checkoutFile(alice, "wrappers/checkin", out, "CR0002", 1);
		refused("checked out by alice and can only be unlocked by that user", () -> checkinFile(admin, "wrappers/checkin", out));
		append(out, "second\n");
		checkinFile(alice, "wrappers/checkin", out);
		FileHdr_d hdr = getFileHdr(alice, "wrappers/checkin", "p.txt");
		assertEquals("1.1", hdr.cVersion);
		assertNull(hdr.cEditor);
		assertFalse(writable(out));
		assertEquals(getCRC(out, FILE_TYPE_TEXT), getServerFileCRC(alice, "wrappers/checkin", "p.txt"));
		refused("is not out for edit", () -> checkinFile(alice, "wrappers/checkin", out));
		refused("did you mean to use \"Add Source\"", () -> checkinFile(alice, "wrappers/nowhere", out));
	}

	@Test
	public void concurrentCheckInNeedsAMergeAfterAnotherCheckIn() throws Exception
	{
		add(alice, "wrappers/concurrent", desk.getRoot(), "c.txt", "base\n");
		String mine = fresh(desk.getRoot(), "c.txt"), theirs = fresh(desk.getRoot(), "c.txt");
		checkoutFile(alice, "wrappers/concurrent", mine, "CR0002", 3);
		checkoutFile(admin, "wrappers/concurrent", theirs, "CR0002", 3);
		append(theirs, "theirs\n");
		checkinFile(admin, "wrappers/concurrent", theirs);
		append(mine, "mine\n");
		refused("requires merging", () -> checkinFile(alice, "wrappers/concurrent", mine));
		assertEquals(Arrays.asList("alice"), getFileHdr(alice, "wrappers/concurrent", "c.txt").cSoftLockUsers);
		checkinConcurrent(alice, "wrappers/concurrent", mine);
		assertEquals(Arrays.asList("1.0", "1.1", "1.2"), getFileVersions(alice, "wrappers/concurrent", "c.txt"));
		assertFalse(writable(mine));
	}

	@Test
	public void recommonChecksInToBothGenericsAndLeavesTheDesktopCopyReadOnly() throws Exception
	{
		Vector alicePatch = login("alice", "patch");
		add(alice, "wrappers/recommon", desk.getRoot(), "r.txt", "main\n");
		add(alicePatch, "wrappers/recommon", desk.getRoot(), "r.txt", "patch\n");
		assertEquals(Arrays.asList("patch"), getFileRecommonGenerics(alice, "wrappers/recommon", "r.txt"));
		String out = fresh(desk.getRoot(), "r.txt");
		checkoutFile(alice, "wrappers/recommon", out, "CR0002", 1);
		checkoutFile(alicePatch, "wrappers/recommon", fresh(desk.getRoot(), "r.txt"), "CR0002", 1);
		append(out, "both\n");
		checkinRecommon(alice, "wrappers/recommon", out, "patch");
		assertFalse(writable(out));
		assertTrue(getFileRecommonGenerics(alice, "wrappers/recommon", "r.txt").isEmpty());
		String extracted = fresh(desk.getRoot(), "r.txt");
		writeFile(alicePatch, "wrappers/recommon", extracted);
		assertEquals("main\nboth\n", read(extracted));
	}

	@Test
	public void extractVersionsReplaceAndTemporaryCopy() throws Exception
	{
		String added = add(alice, "wrappers/versions", desk.getRoot(), "v.txt", "one\n");
		String out = fresh(desk.getRoot(), "v.txt");
		checkoutFile(alice, "wrappers/versions", out, "CR0002", 1);
		append(out, "two\n");
		checkinFile(alice, "wrappers/versions", out);

		String extracted = fresh(desk.getRoot(), "sub/v.txt");
		writeFile(alice, "wrappers/versions", extracted);
		assertEquals("one\ntwo\n", read(extracted));
		assertFalse(writable(extracted));
		String existing = write(desk.getRoot(), "v.txt", "local\n");
		refused("is writable and cannot be checked out", () -> writeFile(alice, "wrappers/versions", existing));

		assertEquals(Arrays.asList("1.0", "1.1"), getFileVersions(alice, "wrappers/versions", "v.txt"));
		replacewithFile(alice, "wrappers/versions", existing, "1.0");
		assertEquals("one\n", read(existing));

		Vector temp = createTempFile(alice, "wrappers/versions", "v.txt", "1.0");
		assertEquals("one\n", read((String) temp.get(0)));
		assertEquals(Arrays.asList("v.txt", "wrappers/versions", "1.0"), temp.subList(1, 4));
	}

	@Test
	public void deleteFileAndFolder() throws Exception
	{
		String gone = add(alice, "wrappers/delete", desk.getRoot(), "d.txt", "delete me\n");
		add(alice, "wrappers/delete/folder", desk.getRoot(), "e.txt", "and me\n");
		refused("does not have permissions to Delete files", () -> deleteFile(bob, "wrappers/delete", "d.txt", "CR0002", 1));
		refused("does not have permissions to Delete resources", () -> deleteFolder(bob, "wrappers/delete/folder", "CR0002", 1));
		refused("has no CR CR9999", () -> deleteFile(alice, "wrappers/delete", "d.txt", "CR9999", 1));
		refused("has no CR CR9999", () -> deleteFolder(alice, "wrappers/delete/folder", "CR9999", 1));
		assertFalse(getFileHdr(alice, "wrappers/delete", "d.txt").cSoftDeleted);
		assertFalse(isFileForAdd(alice, "wrappers/delete/folder", "e.txt"));
		deleteFile(alice, "wrappers/delete", "d.txt", "CR0002", 1);
		assertTrue(getFileHdr(alice, "wrappers/delete", "d.txt").cSoftDeleted);
		assertTrue(isFileForAdd(alice, "wrappers/delete", "d.txt"));
		refused("soft-deleted", () -> addSource(alice, "wrappers/delete", gone, "CR0002", null));
		deleteFolder(alice, "wrappers/delete/folder", "CR0002", 1);
		assertTrue(isFileForAdd(alice, "wrappers/delete/folder", "e.txt"));
	}

	@Test
	public void moveAndRename() throws Exception
	{
		add(alice, "wrappers/move", desk.getRoot(), "m.txt", "move me\n");
		refused("has no CR CR9999", () -> moveFile(alice, "wrappers/move", "wrappers/moved", "m.txt", "renamed.txt", "CR9999"));
		moveFile(alice, "wrappers/move", "wrappers/move", "m.txt", "renamed.txt", "CR0002");
		assertNull(getFileHdr(alice, "wrappers/move", "m.txt"));
		moveFile(alice, "wrappers/move", "wrappers/moved", "renamed.txt", "m.txt", "CR0002");
		assertNull(getFileHdr(alice, "wrappers/move", "renamed.txt"));
		assertEquals("1.0", getFileHdr(alice, "wrappers/moved", "m.txt").cVersion);
	}
}
