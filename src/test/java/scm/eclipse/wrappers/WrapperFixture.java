package scm.eclipse.wrappers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Vector;

import scm.server.TestServer;

/**
 * What the wrapper tests share: login details for the stand-in server of the test JVM (project Demo
 * of stubs/data, where each password is the user id), desktop files and refusal checks. Desktop
 * files are always fresh paths, since as root every existing file counts as writable.
 */
class WrapperFixture
{
	interface Job
	{
		void run() throws Exception;
	}

	static Vector ld(String user, String generic) throws Exception
	{
		Vector ld = new Vector();
		ld.add(TestServer.host());
		ld.add(String.valueOf(TestServer.get().getRmiPort()));
		ld.add(user);
		ld.add("Demo");
		ld.add(generic);
		return ld;
	}

	static Vector login(String user, String generic) throws Exception
	{
		Vector ld = ld(user, generic);
		SpectrumSCM_AuthManager.login(ld, user);
		return ld;
	}

	static String serverKey(Vector ld)
	{
		return ld.get(2) + "@" + ld.get(0) + ":" + ld.get(1);
	}

	/** A new desktop file in a new folder of the parent. */
	static String write(File parent, String name, String text) throws Exception
	{
		File folder = Files.createTempDirectory(parent.toPath(), "desk").toFile();
		File f = new File(folder, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** Adds a new desktop file of that text to the repository directory under CR0002. */
	static String add(Vector ld, String dir, File parent, String name, String text) throws Exception
	{
		String path = write(parent, name, text);
		SpectrumSCM_FileWrapper.addSource(ld, dir, path, "CR0002", null);
		return path;
	}

	/** A path in a new folder of the parent, where no file exists yet. */
	static String fresh(File parent, String name) throws Exception
	{
		return new File(Files.createTempDirectory(parent.toPath(), "desk").toFile(), name).getPath();
	}

	static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** The owner's write bit, which File.canWrite ignores when running as root. */
	static boolean writable(String path) throws Exception
	{
		return Files.getPosixFilePermissions(new File(path).toPath()).contains(PosixFilePermission.OWNER_WRITE);
	}

	static void refused(String expected, Job job) throws Exception
	{
		try
		{
			job.run();
			fail("not refused: " + expected);
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), String.valueOf(e.getMessage()).contains(expected));
		}
	}
}
