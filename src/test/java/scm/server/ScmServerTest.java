package scm.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.interfaces.File_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Reservation_d;
import scm.utilities.FileHelper;
import scm.utilities.NibbleSwapper;
import scm.utilities.ScmClientReservationManager;

public class ScmServerTest
{
	@Rule
	public TemporaryFolder desktop = new TemporaryFolder();

	private static Scmd_int scmd;
	private static Project_int project;
	private static ScmClientReservationManager transfers;

	@BeforeClass
	public static void logIn() throws Exception
	{
		scmd = (Scmd_int) Naming.lookup(TestServer.url());
		User_int alice = scmd.login("alice", NibbleSwapper.swapNibbles("alice"), ChitRegistry.createChit("alice"));
		project = alice.getProject("Demo", ChitRegistry.createChit("alice"));
		transfers = ScmClientReservationManager.getInstance(scmd, TestServer.host());
	}

	@Test
	public void textAndBinaryFilesGoUpAndComeBackByteEqual() throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4000; i++)
			text.append("Zeile ").append(i).append(": grüße, € und ünïcödé\n");
		byte[] binary = new byte[300000];
		new Random(4).nextBytes(binary);
		roundTrip("round.txt", text.toString().getBytes(StandardCharsets.UTF_8), "second\nversion\n".getBytes(StandardCharsets.UTF_8));
		roundTrip("round.bin", binary, new byte[] {0, 1, 2, (byte) 0xff, 0x1f});
	}

	/** Adds the file, checks it out, checks in the second content and extracts both versions. */
	private void roundTrip(String name, byte[] first, byte[] second) throws Exception
	{
		File added = desktop.newFile();
		Files.write(added.toPath(), first);
		int type = FileHelper.isBinary(added.getPath()) ? 1 : 0;
		assertEquals(name.endsWith(".bin") ? 1 : 0, type);
		Vector dirs = new Vector();
		dirs.add("transfers");
		Reservation_d res = transfers.getServerSideReservation();
		transfers.transmitResourceToServer(res, added, type);
		assertTrue(project.addSource("patch", dirs, name, res, type, null, "CR0002", null));

		FileDescriptor_d fd = new FileDescriptor_d(name, dirs, "patch", "Demo");
		File edited = new File(desktop.getRoot(), "edit-" + name);
		download(project.getSource(fd, true, edited.getAbsolutePath(), "CR0002", false, false), edited, true);
		assertArrayEquals(first, Files.readAllBytes(edited.toPath()));

		Files.write(edited.toPath(), second);
		res = transfers.getServerSideReservation();
		transfers.transmitResourceToServer(res, edited, type);
		File_int file = project.getFile(fd);
		assertEquals("1.1", file.checkIn(res, false, false));
		assertNull(file.getEditor());

		File current = new File(desktop.getRoot(), "current-" + name);
		download(project.getSource(fd, false, name, null), current, false);
		assertArrayEquals(second, Files.readAllBytes(current.toPath()));
		File older = new File(desktop.getRoot(), "older-" + name);
		download(project.getVersionSource(fd, "1.0"), older, false);
		assertArrayEquals(first, Files.readAllBytes(older.toPath()));
	}

	private void download(CurrentFile_d reply, File target, boolean keepWritable) throws Exception
	{
		FileDescriptor_d fd = reply.cFileDesc;
		transfers.retrieveFileAndStore(reply.cReservation, target.getPath(), fd.cFileType, fd.cCharSet, fd.cConvertEOLs, keepWritable);
	}

	@Test
	public void checkInWithoutUploadIsRefusedAndKeepsTheLock() throws Exception
	{
		Vector dirs = new Vector();
		dirs.add("src");
		FileDescriptor_d fd = new FileDescriptor_d("hello.txt", dirs, "patch", "Demo");
		File edited = new File(desktop.getRoot(), "hello.txt");
		download(project.getSource(fd, true, edited.getAbsolutePath(), null, false, false), edited, true);
		File_int file = project.getFile(fd);
		String version = file.getFileHdr().cVersion;
		try
		{
			file.checkIn(null, false, false);
			fail("a check-in without upload was taken");
		}
		catch (RemoteException refused)
		{
		}
		assertEquals("alice", file.getEditor());
		assertEquals(version, file.getFileHdr().cVersion);
		file.unlockEditFlag();
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception
	{
		assertNull(scmd.login("alice", NibbleSwapper.swapNibbles("bob"), ChitRegistry.createChit("alice")));
		assertNull(scmd.login("nobody", NibbleSwapper.swapNibbles("alice"), ChitRegistry.createChit("nobody")));
	}
}
