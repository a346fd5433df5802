package scm.utilities;

import scm.Scm;
import scm.interfaces.User_int;
import scm.presentation.common.ScmDialog;

/******************************************************************************
 * Defines the heartbeat contract between the server and the client.
 */

public class Heart extends ScmTimer.ScmTimerAdapter {

    private User_int user = null;
    /**
     * The first beat comes after the minimum interval. Each later interval is whatever the server
     * returned at the previous beat.
     */
    private long heartRate = MINIMUM_HEARTRATE;
    private String lineSeparator = System.getProperty ("line.separator");

    public static int MINIMUM_HEARTRATE = 30000; // 30 seconds
    public static int DEFAULT_HEARTRATE = 600000; // 10 minutes


    /**
     * Sets the user this heartbeat is working off of and starts the timed event.
     */
    public Heart (User_int user) {
        this.user = user;
        new ScmTimer (this, heartRate).activate();
        return;
    }

    public void replaceUser (User_int userInfo) {
        user = userInfo;
    }

    /**
     * Sends a heartbeat to the server at timed intervals.
     *
     * @param timer the timer object attached to this heartbeat.
     */
    public void timerExpired (ScmTimer timer) {
        try {
            heartRate = user.heartbeat ();
        } catch (Exception e) {
            // Put a message up to declare a problem
            try {
                if (!Scm.isLogoffExceptionsSuppressed ()) {
                    ScmDialog.showError (null, "Unable to contact SCM server." + lineSeparator +
                                         "Exiting the application is " + "recommended.");
                    // Marks the error as shown, so later failures stay silent.
                    Scm.suppressLogoffExceptions();
                }
            } catch (Exception d) {
            }
        }

        // On failure heartRate keeps its last value, so beats continue at the same interval.
        timer.setInterval (heartRate);
        timer.refresh ();

        return;
    }
}
