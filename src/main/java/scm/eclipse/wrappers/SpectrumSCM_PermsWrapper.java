/*
 * Answers yes-or-no permission questions for a logged-in user on one project. Each public method
 * takes the same params Vector: server host at 0, port at 1, user id at 2 and project name at 3.
 * Each builds the server key <userid>@<host>:<port> and throws if SpectrumSCM_AuthManager holds no
 * session under it. It then loads the project session on first use through
 * SpectrumSCM_AuthManager.loadProject, merges the user's and the project's permission strings
 * through ParsePerms, and tests flags on the result. A successful SpectrumSCM_AuthManager.login
 * for the same host, port and user must therefore come before any check here.
 */
package scm.eclipse.wrappers;

import java.util.Vector;

import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.utilities.ParsePerms;

/**
 *  SpectrumSCM_PermsWrapper: This class is used to perform a transaction
 * by which permissions for the user can be acquired.
 */
public class SpectrumSCM_PermsWrapper {
	/**
	 * Returns true only when the combined permissions carry the check-out-files flag. A missing
	 * login or a failure while loading the project comes back as an exception, not as false.
	 */
	static public boolean
	checkExtractPerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			// The login test has to come first, because getSession returns null for an unknown key
			// and the session.get below would then throw a NullPointerException with no useful
			// message.
			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			// Slot order in a server session is set by SpectrumSCM_AuthManager.login: 0 holds the
			// Scmd_int, 1 the User_int and 2 the SSL flag.
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			// Project sessions are cached under <serverKey>:<project>, so only the first check for
			// a project makes the remote getProject call. Later checks reuse it until logoff
			// removes every key with this server prefix.
			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			// A project session holds the Project_int at 0, the reservation manager at 1 and the
			// user's categories at 2.
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			// combine merges the user's permission string with the project's, and the new
			// ParsePerms parses the merged string so that its flags can be tested.
			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			if (perms.IsCheckOutFilesSet () == false) {
				return false;  // can't check out files
			}
		}

		catch (Exception e) {
			// Rethrowing unchanged keeps the original exception type and message for the caller.
			throw e;
		}

		return true;
	}

	/**
	 * Determines user permissions
	 */

	static public boolean
	checkCreatePerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				// loadProject stores the project session only as its last step, so if it throws
				// nothing is cached and the next check tries the load again.
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			// Both flags are needed. Create without self-assign, or self-assign without create,
			// gives false.
			if ((perms.IsCreateNewCRsSet () == false) ||
			(perms.IsSelfAssignCRsSet () == false)) {
				return false;  // can't create and self-assign CRs
			}
		}

		catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Determines user permissions
	 */

	static public boolean
	checkGenCreatePerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			// Returns true only when both create and assign-to-others are set. For example, create
			// set with assign unset fails at the inner test, and create unset fails at the else
			// branch whatever assign holds.
			if (perms.IsCreateNewCRsSet () == true) {
				if (perms.IsAssignCRsSet () == false) {
					return false; // can't create CRs for other users
				}
			}
			else {
				return false; // can't create CRs
			}
		}

		catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Determine user self assign permissions
	 */

	static public boolean
	checkSelfAssignPerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			// Only the self-assign flag is consulted, so a user can pass here while
			// checkCreatePerms still fails for lack of the create flag.
			if (perms.IsSelfAssignCRsSet () == false) {
				return false; // can't assign CRs to self
			}
		}

		catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Check user assign CR to other user permissions
	 */

	static public boolean
	checkAssignToUserPerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			// Unlike checkGenCreatePerms, the create flag is not required here; the
			// assign-to-others flag alone decides.
			if (perms.IsAssignCRsSet () == false) {
				return false; // can't assign CRs to other users
			}
		}

		catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Check if user can delete files in the development workspace
	 */

	static public boolean
	checkDeletePerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			// Only the delete flag is tested; check-out rights are not required here, unlike in
			// checkMoveRenamePerms.
			if (perms.IsDeleteFilesSet () == false) {
				return false; // can't delete files/directories
			}
		}

		catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Check if user can check out, move and rename files
	 */

	static public boolean
	checkMoveRenamePerms (Vector params)
	throws Exception {
		Scmd_int scmd = null;
		User_int user = null;
		Project_int proj = null;

		try {
			// User key format: <userid>@
			String userKey = (String) params.get (2) + "@";

			// Server key format: <userid>@<serverip>:<sport>
			String serverKey = userKey + (String) params.get (0)
			+ ":" + (String) params.get (1);

			if (SpectrumSCM_AuthManager.getLoginStatus (serverKey)
			== false) {
				throw new Exception ("User <"
					+ (String) params.get (2)
					+ ">"
					+ " needs to login to server: "
					+ serverKey);
			}

			Vector session =
				SpectrumSCM_AuthManager.getSession (serverKey);

			scmd = (Scmd_int) session.get (0);
			user = (User_int) session.get (1);

			String key = serverKey
			+ ":" + (String) params.get (3);

			if (SpectrumSCM_AuthManager.hasProjectSession (key)
			== false) {
				SpectrumSCM_AuthManager.loadProject (params);
			}

			session = SpectrumSCM_AuthManager.getProjectSession (key);
			proj    = (Project_int) session.get (0);

			ParsePerms userPerms = new ParsePerms (user.getPermissions ());

			String projPerms     = proj.getPUserPerms ();

			ParsePerms perms = new ParsePerms (userPerms.combine (projPerms));

			if (perms == null) {
				throw new Exception ("Unable to determine user permissions");
			}

			// All three flags must be set. Any one missing, for example move allowed but rename
			// not, makes the answer false.
			if (perms.IsCheckOutFilesSet () == false
				|| perms.isMoveFilesSet () == false
				|| perms.isRenameFilesSet () == false) {
				return false;
			}
		}

		catch (Exception e) {
			throw e;
		}

		return true;
	}
}
