/*
 * Reads a password from the terminal through java.io.Console, found by reflection, when it is
 * available. Otherwise it reads a line from standard input while a second thread of this class
 * keeps printing a backspace and an asterisk over the typed text. The reader and that thread share
 * consoleLock and two flags. The reader marks the prompt as shown and notifies, then marks the
 * password as read to end the masking loop.
 */
package scm.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class CommandLinePwd extends java.lang.Thread {
    private final int sleepIntervalMillis = 25;
    private boolean passwordRead = false;
    private boolean promptShown = false;
    private static boolean debugEnabled = false;
    private static Object consoleLock = new Object();
    
    public static String readPassword() {
        if (System.getProperty ("SCM_CMDL_DEBUG") != null)
            debugEnabled = true;

        try {
            // Reflection lets the class load where System.console does not exist; a null console
            // or any exception sends the call to the fallback reader.
            Object console = System.class.getMethod ("console", (Class[])null).invoke ((Object)null, (Object[])null);
            Method m = Class.forName ("java.io.Console").getMethod ("readPassword", (Class[])null);
            if ((console == null) || (m == null))
                return readPasswordPre16();
            if (debugEnabled)
                System.err.println ("Calling 1.6 readPassword");
            System.out.print ("Password: ");
            System.out.flush();
            char[] cPwd = (char[])m.invoke (console, (Object[])null);
            return new String (cPwd);
        } catch (Exception e) {
            if (debugEnabled)
                e.printStackTrace ();
            return readPasswordPre16();
        }
    }

    public static String readPasswordPre16() {
        if (debugEnabled)
            System.err.println ("Using pre 1.6 password reader");
        // The code below is only used for old versions of Java
        String line = "";
        // The masking thread starts before the prompt but waits on consoleLock until promptShown
        // is set, so no asterisk comes before the prompt.
        CommandLinePwd clp = new CommandLinePwd();
        clp.start();

        BufferedReader in = new BufferedReader (new InputStreamReader (System.in));
               
        try {
            System.out.print ("Password: ");
            System.out.flush ();
            synchronized (consoleLock) {
                clp.promptShown = true;
                consoleLock.notify();
            }
            line = in.readLine();
        } catch (Exception ioe) {
            line = "";
        }
        // Set after readLine returns, even on failure, so the masking loop stops; a null line at
        // end of input yields an empty string.
        clp.passwordRead = true;
        if (line != null)
            return line.trim();
        return "";
    }

    public void run() {
        if (debugEnabled)
            System.err.println ("Hiding thread starting");
        synchronized (consoleLock) {
            // Testing the flag under the lock covers a notify sent before this thread reached
            // wait, which would otherwise leave it waiting.
            if (!promptShown) {
                try {
                    consoleLock.wait();
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }

        if (debugEnabled)
            System.err.println ("Hiding thread starting main loop");
        while (!passwordRead) {
            if (debugEnabled)
                System.err.print (".");
            // Every 25 ms the cursor steps back one character and writes an asterisk over what was
            // typed.
            System.out.print ("\b*");
            System.out.flush ();

            try {
                java.lang.Thread.sleep (sleepIntervalMillis);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (debugEnabled)
            System.err.println ("Hiding thread complete");
    }
    
    public static void main (String[] args) {
        String s = readPassword();
        System.out.println ("Password read={" + s + "}");
    }
}
