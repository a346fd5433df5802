/*
 * Tests the static calls of SpectrumSCM_AuthManager against TestServer: validation, login
 * refusals, logoff, generics and preferences. Refusals are checked by passing the expected message
 * text to refused. Two tests open a second RMI registry on a port derived from the server's. One
 * does so to get a server key that is a prefix of the other. The other puts dynamic proxies in
 * front of the server so that every logoff throws. The last test runs this class's main in a JVM
 * of its own and requires that JVM to exit after shutdown.
 */
package scm.eclipse.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static scm.eclipse.wrappers.SpectrumSCM_AuthManager.*;
import static scm.eclipse.wrappers.WrapperFixture.*;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.server.TestServer;

/** Server validation, login, logoff and shutdown, generics and preferences through SpectrumSCM_AuthManager against the stand-in server. */
public class AuthManagerTest
{
	/**
	 * Gives each test an empty directory; the subprocess test writes its extracted file there.
	 */
	@Rule
	public TemporaryFolder desk = new TemporaryFolder();

	@Test
	public void validateServerRefusesPasswordMembershipAndGeneric() throws Exception
	{
		assertTrue(validateServer(ld("alice", "main"), "alice"));
		// Each refusal fails for a different reason: the password, project membership, and the
		// generic.
		refused("Connection Refused: Invalid user <alice> or password.", () -> validateServer(ld("alice", "main"), "bob"));
		refused("User <carol> is not part of project <Demo>", () -> validateServer(ld("carol", "main"), "carol"));
		refused("Failed to locate generic <nosuch>", () -> validateServer(ld("alice", "nosuch"), "alice"));
	}

	@Test
	public void failedLoginLeavesNoSessionBehind() throws Exception
	{
		// Keeping this Vector lets the checks after the refusal use the same server key.
		Vector nosuch = ld("admin", "nosuch");
		refused("Login Failure", () -> login(ld("admin", "main"), "wrong"));
		refused("User does not have permissions to view generic nosuch", () -> login(nosuch, "admin"));
		// After the refused login, neither the login status nor a session under key + ":Demo" may
		// remain.
		assertFalse(getLoginStatus(serverKey(nosuch)));
		assertFalse(hasProjectSession(serverKey(nosuch) + ":Demo"));
		refused("not a member of project Demo", () -> login(ld("carol", "main"), "carol"));
		assertFalse(getLoginStatus(serverKey(ld("carol", "main"))));
	}

	/** A login that fails after its session was stored, on a server connection that drops so that logoff throws too, leaves no session. */
	@Test
	public void failedLoginWhoseLogoffThrowsLeavesNoSession() throws Exception
	{
		Scmd_int scmd = (Scmd_int) Naming.lookup(TestServer.url());
		// A one-element array lets the lambda store the user object, since a lambda may only
		// capture effectively final locals.
		Object[] user = new Object[1];
		InvocationHandler userSide = (proxy, method, args) -> dropping(method, user[0], args);
		// Forwards each call to the real server. When the call is login, it keeps the returned
		// User_int and hands out a proxy for it, so later calls on the user, logoff among them,
		// also pass through dropping.
		InvocationHandler serverSide = (proxy, method, args) -> {
			Object result = dropping(method, scmd, args);
			if (!method.getName().equals("login"))
				return result;
			user[0] = result;
			return export(User_int.class, userSide);
		};
		// With an RMI port of 41234 this gives 4124, which differs from the server's port and from
		// the 4123 used in logoffEndsOnlyItsOwnSessions.
		int port = TestServer.get().getRmiPort() / 10 + 1;
		Registry second = LocateRegistry.createRegistry(port);
		try
		{
			second.rebind("scmd", export(Scmd_int.class, serverSide));
			Vector nosuch = ld("admin", "nosuch");
			// Putting the new port in place of the element at index 1 sends the login to the
			// second registry.
			nosuch.set(1, String.valueOf(port));
			refused("User does not have permissions to view generic nosuch", () -> login(nosuch, "admin"));
			assertFalse(getLoginStatus(serverKey(nosuch)));
		}
		finally
		{
			// Forced unexporting frees the registry's port even if calls are still pending.
			UnicastRemoteObject.unexportObject(second, true);
		}
	}

	/**
	 * logoff throws before reaching the target. Other calls are invoked by reflection, and
	 * InvocationTargetException is unwrapped so the caller sees the target's own exception.
	 */
	private static Object dropping(Method method, Object target, Object[] args) throws Throwable
	{
		if (method.getName().equals("logoff"))
			throw new RemoteException("connection dropped");
		try
		{
			return method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	private static Remote export(Class<?> type, InvocationHandler handler) throws Exception
	{
		// Exports the proxy on an anonymous port (0) and returns its stub.
		return UnicastRemoteObject.exportObject((Remote) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler), 0);
	}

	@Test
	public void logoffEndsOnlyItsOwnSessions() throws Exception
	{
		// A second registry whose port is the server's without its last digit gives a server key
		// that is a prefix of the other: u@h:4123 and u@h:41234.
		int port = TestServer.get().getRmiPort();
		Registry second = LocateRegistry.createRegistry(port / 10);
		try
		{
			// Both registries name the same server object, so the two keys differ only in port.
			second.rebind("scmd", Naming.lookup(TestServer.url()));
			Vector near = ld("alice", "main");
			near.set(1, String.valueOf(port / 10));
			Vector alice = login("alice", "main");
			login(near, "alice");
			assertFalse(getSSLStatus(serverKey(alice)));
			// Ending the shorter key must leave the longer key's login and Demo session alive.
			logoff(serverKey(near));
			assertFalse(getLoginStatus(serverKey(near)));
			assertFalse(hasProjectSession(serverKey(near) + ":Demo"));
			assertTrue(getLoginStatus(serverKey(alice)));
			assertTrue(hasProjectSession(serverKey(alice) + ":Demo"));
			logoff(serverKey(alice));
			assertFalse(getLoginStatus(serverKey(alice)));
			// After its own logoff, alice's calls are refused.
			refused("needs to login to server", () -> getGenerics(alice));
		}
		finally
		{
			UnicastRemoteObject.unexportObject(second, true);
		}
	}

	@Test
	public void genericsAndRelativeGenerics() throws Exception
	{
		Vector alice = login("alice", "main");
		assertEquals(Arrays.asList("main", "patch"), getGenerics(alice));
		// The relative generics are the generics other than the logged-in one, main.
		assertEquals(Arrays.asList("patch"), getRelativeGenerics(alice));
	}

	@Test
	public void preferencesAreReadAndProxyPreferencesKept() throws Exception
	{
		String key = serverKey(login("admin", "main"));
		assertEquals("READ-ONLY", getUnlockPref(key));
		assertTrue(getCheckoutPref(key, "Demo", "main"));
		assertFalse(getCheckoutPref(key, "Demo", "patch"));
		Vector proxy = getProxyPrefs(key);
		assertEquals(Arrays.asList("localhost", "1102", false), proxy);
		try
		{
			// A null host keeps the stored "localhost" while the port changes; the finally block
			// puts the saved preferences back.
			setProxyPrefs(key, new Vector(Arrays.asList(null, "1200", false)));
			assertEquals(Arrays.asList("localhost", "1200", false), getProxyPrefs(key));
		}
		finally
		{
			setProxyPrefs(key, proxy);
		}
	}

	/** The plug-in's part in a JVM of its own: logs in to the server at args[0]:args[1], extracts src/hello.txt to args[2] and shuts down. */
	public static void main(String[] args) throws Exception
	{
		// The elements are, in order, host, port, user, project and generic.
		Vector ld = new Vector(Arrays.asList(args[0], args[1], "alice", "Demo", "main"));
		login(ld, "alice");
		SpectrumSCM_FileWrapper.writeFile(ld, "src", args[2]);
		// If shutdown left a thread that keeps the JVM alive, the test's wait would time out.
		shutdown();
	}

	@Test
	public void shutdownLetsThePlugInsJvmEnd() throws Exception
	{
		String hello = fresh(desk.getRoot(), "hello.txt");
		// Runs main with the same java binary and class path, merging stderr into stdout so that a
		// failed exit check prints all of the output.
		Process plugIn = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), AuthManagerTest.class.getName(),
			TestServer.host(), String.valueOf(TestServer.get().getRmiPort()), hello).redirectErrorStream(true).start();
		// After 60 seconds the process is killed, so none is left behind, and then the test fails.
		boolean ended = plugIn.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			plugIn.destroyForcibly();
		assertTrue("the JVM did not end after shutdown", ended);
		assertEquals(new String(plugIn.getInputStream().readAllBytes()), 0, plugIn.exitValue());
		assertEquals("Hello, world.\n", read(hello));
	}
}
