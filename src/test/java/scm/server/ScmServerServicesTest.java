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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.exceptions.DoesNotExistException;
import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmPackage_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.ScmChatComponent;
import scm.presentation.common.ChitRegistry;
import scm.proxy.ClientToProxyManager;
import scm.transport.ChangeRequest_d;
import scm.transport.CRHistory_d;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.FileDescriptor_d;
import scm.transport.InterimRelease_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.Release_d;
import scm.transport.Reservation_d;
import scm.utilities.ClientSocketManager;
import scm.utilities.NibbleSwapper;
import scm.utilities.PackageXMLReader;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

public class ScmServerServicesTest
{
	@Rule
	public TemporaryFolder desktop = new TemporaryFolder();

	private static Scmd_int scmd;
	private static User_int alice;
	private static Project_int project;
	private static ScmClientReservationManager transfers;

	@BeforeClass
	public static void logIn() throws Exception
	{
		scmd = (Scmd_int) Naming.lookup(TestServer.url());
		alice = scmd.login("alice", NibbleSwapper.swapNibbles("alice"), ChitRegistry.createChit("alice"));
		project = alice.getProject("Demo", ChitRegistry.createChit("alice"));
		transfers = ScmClientReservationManager.getInstance(scmd, TestServer.host());
	}

	private static FileDescriptor_d fd(String dir, String name, String generic)
	{
		Vector dirs = new Vector();
		dirs.add(dir);
		return new FileDescriptor_d(name, dirs, generic, "Demo");
	}

	private byte[] download(ClientSocketManager connection, CurrentFile_d reply) throws Exception
	{
		File target = new File(desktop.getRoot(), "d" + System.nanoTime());
		FileDescriptor_d fd = reply.cFileDesc;
		connection.retrieveFileAndStore(reply.cReservation, target.getPath(), fd.cFileType, fd.cCharSet, fd.cConvertEOLs, false);
		return Files.readAllBytes(target.toPath());
	}

	@Test
	public void crListsHistoryAndFilesAsCrExtractDialogReadsThem() throws Exception
	{
		ScmCR_int crs = alice.getScmCRInterface();
		assertEquals("[CR0002, CR0003]", crs.getAllAvailableCRNumbers("Demo", "main").keySet().toString());
		assertEquals("[CR0004]", crs.getTBACRNumbers("Demo", "main").keySet().toString());
		assertEquals(Integer.valueOf(1), crs.getInActiveCRNumbers("Demo", "main").get("CR0001"));
		assertEquals("[CR0002]", crs.getCRPredecessors("Demo", 3, "main").toString());

		crs.addCRNote("Demo", 3, "alice", "helpers tested", false);
		ChangeRequest_d cr = crs.getChangeRequest("Demo", 3);
		assertEquals("Test the helpers", cr.m_Header);
		assertEquals("Testing", cr.getState());
		assertEquals("helpers tested", ((CRHistory_d) cr.m_HistoryInfo.lastElement()).m_AuxInfo);

		File added = desktop.newFile();
		Files.write(added.toPath(), "under CR3\n".getBytes(StandardCharsets.UTF_8));
		Reservation_d res = transfers.getServerSideReservation();
		transfers.transmitResourceToServer(res, added, 0);
		assertTrue(project.addSource("patch", fd("crs", "x", "patch").cDirs, "cr3.txt", res, 0, null, "CR0003", null));
		Vector fds = crs.getCrFileDescriptors("Demo", "patch", 3);
		assertEquals(1, fds.size());
		ReleaseFileDescriptor_d rfd = (ReleaseFileDescriptor_d) fds.get(0);
		FileDescriptor_d fd = new FileDescriptor_d(rfd.getCurrentName(), rfd.getCurrentDirectories(), "patch", "Demo", rfd.getVersionVersion(), -1);
		assertArrayEquals(Files.readAllBytes(added.toPath()), download(transfers, project.getVersionSource(fd, fd.cVers)));
	}

	@Test
	public void releaseAndInterimReleaseFilesOfAGeneric() throws Exception
	{
		Generic_int main = project.getGeneric("main");
		assertEquals("Demo-1.0", ((Release_d) main.getReleases().get(0)).cRelease);
		TreeSet<String> names = new TreeSet<String>();
		for (Object o : main.getReleaseFds("Demo-1.0", true))
			names.add(((ReleaseFileDescriptor_d) o).getVersionName() + " " + ((ReleaseFileDescriptor_d) o).getVersionVersion());
		assertEquals("[hello.txt 1.0, logo.bin 1.0, notes.txt 1.0, readme.txt 1.0, util.txt 1.0]", names.toString());
		assertEquals("main", project.getGeneric_d("patch").cPredName);
		assertNull(project.getGeneric_d("main").cPredName);

		InterimRelease_d interim = main.retrieveCRsForInterimRelease("Testing", true);
		TreeSet<String> qualified = new TreeSet<String>();
		for (Object cr : interim.cQueryQualified)
			qualified.add(((ChangeRequest_d) cr).m_StringCRNo);
		assertEquals("[CR0001, CR0003]", qualified.toString());
		assertEquals("CR0002", ((ChangeRequest_d) interim.cQualifyWithDeps.get(0)).m_StringCRNo);
		Vector ids = new Vector();
		ids.add("CR0001");
		names.clear();
		for (Object o : main.getInterimReleaseFDs(ids, true))
			names.add(((ReleaseFileDescriptor_d) o).getVersionName());
		assertTrue(names.containsAll(java.util.Arrays.asList("hello.txt", "logo.bin", "notes.txt", "readme.txt", "util.txt")));
	}

	@Test
	public void filesChangedInATimeRange() throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String from = format.format(new Date(System.currentTimeMillis() - 3600000));
		String to = format.format(new Date(System.currentTimeMillis() + 3600000));
		String later = format.format(new Date(System.currentTimeMillis() + 7200000));
		Vector tops = new Vector();
		for (Object tree : project.getDirectoryTree("patch", null, true, true))
			tops.add(((DirectoryTree_d) tree).cThisDir.cName);
		assertTrue(tops.contains("src"));
		Vector src = fd("src", "hello.txt", "patch").cDirs;
		Vector files = project.getFilesForDirectoryInTime(src, "patch", false, from, to);
		assertEquals("hello.txt", ((FileDescriptor_d) files.get(0)).cFile);
		CurrentFile_d version = project.getVersionSourceInTimeRange((FileDescriptor_d) files.get(0), from, to);
		assertEquals(project.getFile(fd("src", "hello.txt", "patch")).getFileHdr().cVersion, version.cVersion);
		assertEquals(0, project.getFilesForDirectoryInTime(src, "patch", false, to, later).size());
		assertNull(project.getVersionSourceInTimeRange((FileDescriptor_d) files.get(0), to, later));
		try
		{
			project.getFilesForDirectoryInTime(fd("nowhere", "x", "patch").cDirs, "patch", false, from, to);
			fail("an unknown directory was listed");
		}
		catch (DoesNotExistException expected)
		{
		}
	}

	@Test
	public void packagesXmlAndPhasesForPackageExtract() throws Exception
	{
		ScmPackage_int packages = alice.getScmPackage();
		assertTrue(packages.doesPackageExist());
		PackageXMLReader reader = new PackageXMLReader();
		reader.parseArray(packages.retrievePackageXML());
		assertEquals("[demo-full]", reader.getPackageNames().toString());
		assertEquals("[START, Development, Testing]", project.getLifeCyclePhases().toString());
		packages.logAction("extracted demo-full");
		assertTrue(TestServer.get().packageLog.contains("alice: extracted demo-full"));
	}

	@Test
	public void chatMessageFromOneConnectionReachesTheNamedUsersConnection() throws Exception
	{
		ArrayBlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
		ScmCompManager.deregister(5);
		ScmCompManager.register(5, new ScmChatComponent()
		{
			@Override
			public void messageFromServer(String userId, String message)
			{
				received.add(userId + ": " + message);
			}
		});
		int port = TestServer.get().getSocketPort();
		ClientSocketManager fromAlice = new ClientSocketManager(TestServer.host(), port) {};
		ClientSocketManager toBob = new ClientSocketManager(TestServer.host(), port) {};
		try
		{
			User_int bob = scmd.login("bob", NibbleSwapper.swapNibbles("bob"), ChitRegistry.createChit("bob"));
			Project_int bobsProject = bob.getProject("Demo", ChitRegistry.createChit("bob"));
			FileDescriptor_d hello = fd("src", "hello.txt", "main");
			download(toBob, bobsProject.getSource(hello, false, "hello.txt", null));
			download(fromAlice, project.getSource(hello, false, "hello.txt", null));
			fromAlice.sendChatMessage("bob", "lunch?");
			assertEquals("alice: lunch?", received.poll(10, TimeUnit.SECONDS));
		}
		finally
		{
			fromAlice.shutDownManager();
			toBob.shutDownManager();
			ScmCompManager.deregister(5);
		}
	}

	@Test
	public void downloadThroughTheProxyEqualsTheServersCopy() throws Exception
	{
		FileProxy proxy = FileProxy.start(0, TestServer.get().getSocketPort());
		ClientToProxyManager viaProxy = ClientToProxyManager.getInstance(TestServer.host(), proxy.getPort());
		try
		{
			FileDescriptor_d logo = fd("images", "logo.bin", "main");
			for (int i = 0; i < 2; i++)
			{
				CurrentFile_d reply = project.getSource(logo, false, "logo.bin", null);
				reply.cFileDesc.cVers = reply.cVersion;
				File target = new File(desktop.getRoot(), "proxied" + i);
				viaProxy.getFile(reply.cFileDesc, reply.cReservation, target.getPath(), false);
				assertArrayEquals(download(transfers, project.getSource(logo, false, "logo.bin", null)), Files.readAllBytes(target.toPath()));
			}
			viaProxy.terminateProxy();
		}
		finally
		{
			ClientToProxyManager.shutDown();
			proxy.stop();
		}
	}
}
