package scm;

import javax.swing.JApplet;

/**
 * The desktop client program. It is registered in ScmCompManager as 3, and anchors the
 * client's resources (Scm.class.getResource("images/...")). In applet mode getDocumentBase()
 * (inherited) gives the launching page.
 */
public class Scm extends JApplet
{
    /** Host name of the server the client is connected to. */
    static String serverName = null;
    /** RMI registry port of that server. */
    static int serverPort = 0;
    /** True when the client runs as an applet. */
    static boolean applet = false;
    /** Help root URL text ending in a separator (e.g. file:/.../help/), null to search the classpath. */
    static String helpRoot = null;
    /** Set once the user has been told that the server cannot be reached. */
    static boolean logoffExceptionsSuppressed = false;

    public static String getServerName()
    {
        return serverName;
    }

    public static int getServerPort()
    {
        return serverPort;
    }

    public static boolean isApplet()
    {
        return applet;
    }

    public static String getHelpRoot()
    {
        return helpRoot;
    }

    public static boolean isLogoffExceptionsSuppressed()
    {
        return logoffExceptionsSuppressed;
    }

    /** Later failures to reach the server are not shown again. */
    public static void suppressLogoffExceptions()
    {
        logoffExceptionsSuppressed = true;
    }
}
