package scm.eclipse.wrappers;

import java.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.transport.Pref_d;
import scm.utilities.Heart;
import scm.utilities.ParseThrowable;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.NibbleSwapper;

/**
 *  SpectrumSCM_AuthManager: This class manages user's server and project
 * sessions. It also performs user authentications.
 */
public class SpectrumSCM_AuthManager {
	/**
	 *  sessions: This Map object is used to store valid server user sessions.
	 * It is a static member.
	 */
	private static Map sessions = Collections.synchronizedMap (new HashMap ());

	/**
	 *  projectSessions: This Map object stores active project session. It's a
	 * static member.
	 */
	private static Map projectSessions = Collections.synchronizedMap (new HashMap ());

	/**
	 * Validate server settings for the SCM Navigator plugin
	 */

	static public boolean validateServer (Vector params, String passwd)
	throws Exception {
		// params holds the server host at index 0, port at 1, user id at 2, project at 3 and
		// generic at 4. Every method here that takes params uses that layout. The method logs in,
		// checks project membership and generic access, then always logs off again.
		Scmd_int scmd = null;
		User_int user = null;

		/**
		 * Formats server URL: rmi://<serverip>:<sport>/scmd
		 */
		String serverURL = new String ("rmi://"
			+ (String) params.get (0)
			+ ":"
			+ (String) params.get (1)
			+ "/scmd");

		// Both specific catches below must stay ahead of the catch for Exception, because Java
		// rejects a catch for a subclass placed after its superclass. These two paths rethrow
		// without any logoff.
		try {

			// add default SSL Provider
			Security.addProvider (
				new com.sun.net.ssl.internal.ssl.Provider ());

			// attempt to retrieve server 'scmd'
			// A ClassNotFoundException is thrown here
			// if the default provider was not added above
			scmd = (Scmd_int) java.rmi.Naming.lookup (serverURL);

			// login as user for spectrum
			user = scmd.login (
				(String) params.get (2),
				NibbleSwapper.swapNibbles (passwd),
				ChitRegistry.createChit ((String) params.get (2)));

			if (user == null) {
				throw new Exception ("Connection Refused: Invalid"
					+ " user <"
					+ (String) params.get (2)
					+ "> or password.");
			}

			Vector projects = user.getProjects ();
			boolean isValid = false;
			String projectName = (String) params.get (3);

			// Membership is an exact, case-sensitive equals on the project name, as the error text
			// tells the user.
			for (int i = 0; i < projects.size (); ++i) {
				if (projectName.equals ((String) projects.elementAt (i))) {
					isValid = true;
					break;
				}
			}

			if (isValid == false) {
				throw new Exception ("Validation Error: User <"
					+ (String) params.get (2)
					+ "> "
					+ "is not part of project <"
					+ projectName
					+ ">\n"
					+ "Check the user id, project name and permissions. User Id and\n"
					+ "project are both case sensitive.");
			}

			Project_int project =
				user.getProject ((String) params.get (3),
				ChitRegistry.createChit (user.getUserId ()));
			Generic_int gen = null;
			String error = null;
			// The lookup has its own try so a server-side failure is reported with its tidied
			// message instead of the "failed to locate" text. Both cases end as a Validation
			// Error.
			try {
				gen = project.getGeneric ((String) params.get (4));
			}
			catch (Exception e) {
				error = ParseThrowable.tidyExceptionMessage (e);
			}
			if ((gen == null)) {
				if (error != null) {
					throw new Exception ("Validation Error: " + error);
				}
				else {
					throw new Exception ("Validation Error: Failed"
						+ " to locate generic <"
						+ (String) params.get (4) + ">");
				}
			}

			Vector validGenerics = project.getGenerics ();

			// A null list from the server skips this check. Only a non-null list that lacks the
			// generic name rejects it.
			if (validGenerics != null) {
				if (validGenerics.indexOf ((String) params.get (4)) == -1) {
					throw new Exception ("User does not have permissions to view generic "
						+ (String) params.get (4));
				}
			}
			// The success path logs off too, so a passed validation leaves no live server login
			// behind.
			cleanupSession (serverURL, user, scmd, (String) params.get (2));
		}

		catch (SecurityException e) {
			throw new Exception ("SecurityManager will not allow adding SSL provider \n"
				+ e.getMessage ());
		}

		catch (ClassNotFoundException e) {
			throw new Exception ("Unable to find default SSL Provider: "
				+ e.getMessage ());
		}

		catch (Exception e) {
			// Any other failure logs off whatever part of the login succeeded, then rethrows the
			// original exception.
			cleanupSession (serverURL, user, scmd, (String) params.get (2));
			throw e;
		}

		return true;
	}

	/**
	 * Log a user into the specified server.
	 */

	static public void login (Vector params, String passwd)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;

		// User key format: <userid>@
		String userKey = (String) params.get (2) + "@";

		// Server key format: <userid>@<serverip>:<sport>
		String serverKey = userKey + (String) params.get (0)
		+ ":" + (String) params.get (1);

		/**
		 * Formats server URL: rmi://<serverip>:<sport>/scmd
		 */
		String serverURL = new String ("rmi://"
			+ (String) params.get (0)
			+ ":"
			+ (String) params.get (1)
			+ "/scmd");

		try {

			// add required SSL Provider
			Security.addProvider (
				new com.sun.net.ssl.internal.ssl.Provider ());

			// attempt to retrieve server 'scmd'
			// A ClassNotFoundException is thrown here
			// if the default provider was not added above
			scmd = (Scmd_int) java.rmi.Naming.lookup (serverURL);

			// login as user for spectrum
			user = scmd.login (
				(String) params.get (2),
				NibbleSwapper.swapNibbles (passwd),
				ChitRegistry.createChit ((String) params.get (2)));

			if (user == null) {
				throw new Exception ("Login Failure");
			}

			// Every reader relies on this session layout: index 0 the server handle, 1 the user, 2
			// the SSL flag as a Boolean.
			Boolean sslEnabled = new Boolean (scmd.isSSLEnabled ());
			Vector session = new Vector ();
			session.addElement (scmd);
			session.addElement (user);
			session.addElement (sslEnabled);

			// The session must be stored before loadProject runs, because loadProject reads the
			// server and user back from sessions by this key.
			sessions.put (serverKey, session);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (hasProjectSession (key) == false) {
				loadProject (params);
			}

			Vector projectSession = getProjectSession (key);
			Project_int proj = (Project_int) projectSession.get (0);

			// check user's permissions to access this branch
			Vector validGenerics = proj.getGenerics ();

			if (validGenerics != null) {
				if (validGenerics.indexOf ((String) params.get (4)) == -1) {
					throw new Exception ("User does not have permissions to view generic "
						+ (String) params.get (4));
				}
			}

			// The results of these calls are not used. Any exception they raise, including a
			// NullPointerException when the generic is not found, goes to the catch below, which
			// logs off and drops the session just stored.
			proj.getGeneric ((String) params.get (4)).getName ();

			user.getScmCRInterface ().getSystemCRAttributeNames ();
			user.getScmMngeLifeCycle ().doesWorkflowExist ();

			user.getXMLReportsInterface ().getReports ();

			// start the heart beat
			Heart ht = new Heart (user);
		}

		catch (SecurityException e) {
			throw new Exception ("SecurityManager will not allow adding SSL provider \n"
				+ e.getMessage ());
		}

		catch (ClassNotFoundException e) {
			throw new Exception ("Unable to find default Provider: "
				+ e.getMessage ());
		}

		catch (Exception e) {
			// Cleanup gets the server key here, so the failed login's entry is removed from
			// sessions, and the project session it stored goes with it.
			cleanupSession (serverKey, user, scmd, (String) params.get (2));
			projectSessions.remove (serverKey + ":" + (String) params.get (3));
			throw e;
		}
	}

	/**
	 * Check whether user is logged on.
	 */

	static public boolean getLoginStatus (String key) {
		return sessions.containsKey (key);
	}

	/**
	 * Return true if SSL is enabled on the server session
	 */

	static public boolean getSSLStatus (String key) {
		// The caller must check getLoginStatus first; an unknown key gives a null session and a
		// NullPointerException.
		Vector session = (Vector) sessions.get (key);

		return ((Boolean) session.get (2)).booleanValue ();
	}

	/**
	 * Return the generics of the user's project.
	 */

	static public Vector getGenerics (Vector params)
	throws Exception {
		Vector gens = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (getLoginStatus (serverKey) == false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			getSession (serverKey);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (hasProjectSession (key) == false) {
				loadProject (params);
			}

			Vector session = getProjectSession (key);

			Project_int proj = (Project_int) session.get (0);

			gens = proj.getGenerics ();
		}

		catch (Exception e) {
			throw e;
		}

		return gens;
	}

	/**
	 * Return the relative generics of a generic, without the generic itself.
	 */

	static public Vector getRelativeGenerics (Vector params)
	throws Exception {
		Vector gens = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (getLoginStatus (serverKey) == false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session = getSession (serverKey);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (hasProjectSession (key) == false) {
				loadProject (params);
			}

			session = getProjectSession (key);

			Project_int proj = (Project_int) session.get (0);

			Generic_int gen =
				proj.getGeneric ((String) params.get (4));

			if (gen == null) {
				throw new Exception ("Failed to locate generic <"
					+ (String) params.get (4) + ">");
			}

			// Only the first occurrence of the generic's own name is removed, leaving just its
			// related generics.
			Vector relDevs = gen.getRelativeGenerics ();

			relDevs.removeElement ((String) params.get (4));

			gens = relDevs;
		}

		catch (Exception e) {
			throw e;
		}

		return gens;
	}

	/**
	 * Get user's unlock preference.
	 */

	static public String getUnlockPref (String serverKey)
	throws Exception {
		Pref_d prefs  = null;
		User_int user = null;

		try {
			// Reads only the cached server session; no project session is loaded.
			if (getLoginStatus (serverKey) == false) {
				throw new Exception ("User needs to login to server: "
					+ serverKey);
			}

			Vector session = getSession (serverKey);
			user = (User_int) session.get (1);
			prefs = user.getPreferences ();

			if (prefs == null) {
				throw new Exception ("Unable to retrieve user preferences.");
			}

			return (prefs.cUnlockOption);
		}

		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Get the check out preference of a generic.
	 */

	static public boolean getCheckoutPref (
		String serverKey,
		String prjName,
		String genName)
	throws Exception {
		Pref_d prefs  = null;
		User_int user = null;
		Generic_int generic = null;

		try {
			if (getLoginStatus (serverKey) == false) {
				throw new Exception ("User needs to login to server: "
					+ serverKey);
			}

			Vector session = getSession (serverKey);
			user = (User_int) session.get (1);

			// The project is fetched from the server on each call rather than taken from the
			// cached project session. A null generic surfaces as a NullPointerException to the
			// caller.
			Project_int project = user.getProject (prjName, ChitRegistry.createChit (
				user.getUserId ()));

			generic = project.getGeneric (genName);

			return (generic.isCheckOutPreferenceCommon ());
		}

		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Get user's proxy preferences.
	 */

	static public Vector getProxyPrefs (String serverKey)
	throws Exception {
		Pref_d prefs  = null;
		User_int user = null;

		try {
			if (getLoginStatus (serverKey) == false) {
				throw new Exception ("User needs to login to server: "
					+ serverKey);
			}

			Vector session = getSession (serverKey);
			user = (User_int) session.get (1);
			prefs = user.getPreferences ();

			if (prefs == null) {
				throw new Exception ("Unable to retrieve user preferences.");
			}

			String proxyHost = prefs.cProxyHost;
			String proxyPort = prefs.cProxyPort;

			// Unset host and port fall back to "localhost" and "1102". The returned vector holds
			// host, port and the use-proxy flag as a Boolean, in that order.
			if (proxyHost == null) {
				proxyHost = "localhost";
			}

			if (proxyPort == null) {
				proxyPort = "1102";
			}

			Boolean useProxy = Boolean.valueOf (prefs.cUseProxy);

			Vector v = new Vector ();
			v.add (proxyHost);
			v.add (proxyPort);
			v.add (useProxy);

			return v;
		}

		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Set user's proxy preferences.
	 */

	static public void setProxyPrefs (String serverKey, Vector params)
	throws Exception {
		Pref_d prefs  = null;
		User_int user = null;

		try {
			if (getLoginStatus (serverKey) == false) {
				throw new Exception ("User needs to login to server: "
					+ serverKey);
			}

			Vector session = getSession (serverKey);
			user = (User_int) session.get (1);
			prefs = user.getPreferences ();

			if (prefs == null) {
				throw new Exception ("Unable to retrieve user preferences.");
			}

			// params follows the layout getProxyPrefs returns: host, port, then a Boolean
			// use-proxy flag at index 2.
			String proxyHost = (String) params.get (0);
			String proxyPort = (String) params.get (1);

			if (proxyHost == null) {
				proxyHost = "localhost";
			}

			if (proxyPort == null) {
				proxyPort = "1102";
			}

			Boolean useProxy = (Boolean) params.get (2);

			prefs.cProxyHost = proxyHost;
			prefs.cProxyPort = proxyPort;
			prefs.cUseProxy  = useProxy;

			// Changes to prefs take effect only once written back through setPreferences.
			user.setPreferences (prefs);
		}

		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns null when no session exists for the key.
	 */
	static Vector getSession (String serverKey)
	{
		return (Vector) sessions.get (serverKey);
	}

	static boolean hasProjectSession (String serverProj)
	{
		return projectSessions.containsKey (serverProj);
	}

	static void loadProject (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;

		Vector session = null;

		// User key format: <userid>@
		String userKey = (String) params.get (2) + "@";

		// Server key format: <userid>@<serverip>:<sport>
		String serverKey = userKey + (String) params.get (0)
		+ ":" + (String) params.get (1);

		// Requires a session already stored under the server key; callers check login status or
		// store the session first.
		try {
			session = getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey + ":" + (String) params.get (3);

			String userId = user.getUserId ();

			Project_int proj = null;
			ScmClientReservationManager rm = null;

			proj = user.getProject ((String) params.get (3),
				ChitRegistry.createChit (userId));

			rm = ScmClientReservationManager.getInstance (scmd,
				(String) params.get (0));

			// Project session layout: index 0 the project, 1 the reservation manager, 2 the user's
			// categories.
			Vector projectSession = new Vector ();
			projectSession.addElement (proj);
			projectSession.addElement (rm);

			// user's categories in the project
			Vector categories = proj.getCategories (userId);

			// if user is project engineer add the category to list
			if (user.isProjectEng ()) {
				// The indexOf check keeps the category from being added twice.
				if (categories.indexOf ("Project Engineer") == -1) {
					categories.add ("Project Engineer");
				}
			}
			// Administrators end with an empty category list even when they are also project
			// engineers, because the clear runs after the add.
			if (user.isAdministrator ()) {
				categories.clear ();
			}

			projectSession.addElement (categories);

			projectSessions.put (key, projectSession);
		}

		catch (Exception e) {
			throw e;
		}
	}

	static Vector getProjectSession (String serverProj)
	{
		return (Vector) projectSessions.get (serverProj);
	}

	static public void shutdown ()
	{
		// Works on an array snapshot of the sessions. A failing logoff for one session is
		// swallowed so the remaining sessions are still logged off.
		Object []vals = sessions.values ().toArray ();

		for (int i=0; i < vals.length; ++i) {
			Vector session = (Vector) vals [i];

			Scmd_int scmd = (Scmd_int) session.get (0);
			User_int user = (User_int) session.get (1);

			try {
				String userId = user.getUserId ();

				// logout from the project and server
				user.logoff ();

				scmd.logoff (userId, ChitRegistry.chits);
			}
			catch (Exception e) {
			}
		}

		// exit reservation manager gracefully
		ScmClientReservationManager.shutDown ();

		// nullify session tables
		sessions = null;
		// After this both tables are null, so no other method of this class may be called.
		projectSessions = null;
	}

	static public void logoff (String serverKey)
	{
		// serverKey must have a session; an unknown key throws a NullPointerException here.
		Vector session = (Vector) sessions.get (serverKey);

		Scmd_int scmd = (Scmd_int) session.get (0);
		User_int user = (User_int) session.get (1);

		try {
			String userId = user.getUserId ();

			// With no server handle or user id the method returns before removing any table
			// entries.
			if (scmd == null || userId == null) {
				return;
			}

			// logout from the project and server
			if (user != null) {
				user.logoff ();
			}
			if (scmd != null) {
				scmd.logoff (userId, ChitRegistry.chits);
			}
		}
		catch (Exception e) {
		}

		sessions.remove (serverKey);

		// remove project session
		synchronized (projectSessions) {
			// Iterating a synchronized map's key set requires holding the map's own lock, and
			// iter.remove is the only way to delete during the walk. Every project session whose
			// key begins with serverKey and ":" is removed.
			Iterator iter = projectSessions.keySet ().iterator ();
			while (iter.hasNext ()) {
				String key = (String) iter.next ();
				if (key.startsWith (serverKey + ":")) {
					iter.remove ();
				}
			}
		}
	}

	private static void cleanupSession (
		String serverURL,
		User_int user,
		Scmd_int scmd,
		String userName) {

		// Nothing to log off when the server lookup never succeeded.
		if (scmd == null || userName == null) {
			return;
		}

		// The session goes first, so a logoff that throws too cannot leave the user logged in.
		sessions.remove (serverURL);

		// Exceptions here are swallowed so the caller's original exception is the one that
		// propagates.
		try {
			if (user != null) {
				// The user id from the server replaces the name passed in whenever a user object
				// exists.
				userName = user.getUserId ();
				user.logoff ();
			}
			if (scmd != null) {
				scmd.logoff (userName, ChitRegistry.chits);
			}
		}
		catch (Exception e) {
		}
	}
}
