/*
 * Checks the running Java version against a fixed list of supported versions, reports the outcome
 * in a dialog or on the console, and from the command line exits with a status code. main reads
 * the flags and calls check, which creates one shared instance on first use and passes the work to
 * checkVersion; every message goes through showMessage.
 */
package scm.utilities;

import javax.swing.JOptionPane;

/**
* ScmJavaVersionChecker
* Support class for verifying that a supported Java version is running.
*/

public class ScmJavaVersionChecker {

/**
 * A version is accepted when it equals an entry or continues it with "_", "-" or "."; for example
 * "1.6.0_20" matches "1.6.0", but "1.6.01" does not.
 */
private static String [] SUPPORTED_VERSIONS = {"1.5.0", "1.6.0"};

private static ScmJavaVersionChecker instance = null;

/**
* Whether messages are shown in dialogs; falls back to the console
* once a dialog cannot be shown.
*/

private boolean useDialogs = true;

public static void main(String [] args) {

    boolean verbose = false;
    boolean quiet   = false;

    for (int i = 0; i < args.length; i++) {
        if (args[i].equals("-verbose"))
            verbose = true;
        else if (args[i].equals("-quiet"))
            quiet = true;
        else if (args[i].equals("-help")) {
            System.out.println(
                "Usage: java scm.utilities."
                  + "ScmJavaVersionChecker [-verbose] [-quiet]"
            );
            return;
        }
    }

    // Exit status is 0 when the version is accepted and 1 otherwise; -help returns before this,
    // and unknown arguments are ignored.
    System.exit(check(verbose, quiet) ? 0 : 1);
}

/**
* check
* @param verbose
* @param quiet
*/

public static boolean check(boolean verbose, boolean quiet) {
    // Reusing the one instance keeps its useDialogs setting across calls, so a dialog failure is
    // remembered.
    if (instance == null)
        instance = new ScmJavaVersionChecker();
    return instance.checkVersion(verbose, quiet);
}

/**
* checkVersion
* @param verbose
* @param quiet
*/

private boolean checkVersion(boolean verbose, boolean quiet) {
    String version          = System.getProperty("java.version");
    String disableCheck     = System.getProperty(
                                "scm.disableJavaVersionCheck"
                              );
    String supportedVersion = "";

    // Any value of the property, even an empty one, turns the check off, and this message is shown
    // even when quiet is set.
    if (disableCheck != null) {
        showMessage("You are running Java version " +
            version + ", but the Java Version checker is disabled, " +
            "returning good."
        );
        return true;
    }

    for (int i = 0 ; i < SUPPORTED_VERSIONS.length; i++) {
        if (version.equals(SUPPORTED_VERSIONS[i]) ||
            version.startsWith(SUPPORTED_VERSIONS[i] + "_") ||
            version.startsWith(SUPPORTED_VERSIONS[i] + "-") ||
            version.startsWith(SUPPORTED_VERSIONS[i] + ".")) {
            if (verbose)
                showMessage("You are running Java version " +
                    version + ", this is acceptable"
                );

            return true;
        }

        // Builds the comma-separated list for the failure message, such as "1.5.0, 1.6.0"; the
        // list is complete only when no entry matched.
        if (supportedVersion.length() == 0)
            supportedVersion = SUPPORTED_VERSIONS[i];
        else
            supportedVersion +=
                ", " + SUPPORTED_VERSIONS[i];
    }

    if (! quiet) {
        showMessage("You are running Java version " + version +
            ", this is unfortunately not acceptable,\n" +
            "it should be version " + supportedVersion +
            " or one of its sub-versions ( \"_01\", \"_02\", etc)\n" +
            "Please install an appropriate version of Java and retry."
        );
    }

    return false;
}

/**
* showMessage
* @param msg
*/

private void showMessage(String msg) {

    // When a dialog throws, dialogs stay off for later calls and this message goes to the console
    // instead.
    if (useDialogs) {
        try {
            JOptionPane.showMessageDialog(null, msg);
            return;
        } catch (Error e) {
            useDialogs = false;
        } catch (Exception e) {
            useDialogs = false;
        }
    }

    System.out.println(msg);
}

}
