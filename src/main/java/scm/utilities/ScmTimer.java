package scm.utilities;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer that provides the ability to specify callbacks and user data.
 * Note: When a timer expires it's information is lost.  In order to have a recurring timer
 * you must handle the expiration and call the refresh method.
 *
 * In order to instantiate a new timer either provide an interface or an extension of the
 * <b>ScmTimerAdapter</b> class.
 */
public final class ScmTimer {

/**
* Inner interface: ScmTimerInterface
*
* Interface that is implemented by the users of ScmTimer so that
* they can respond to timer expirations.
*/

public interface ScmTimerInterface {

    /**
    * timerExpired
    * @param scmTimer ScmTimer
    */

    void timerExpired(ScmTimer scmTimer);

    /**
    * timerExpired
    * @param scmTimer ScmTimer
    * @param userData Object
    */

    void timerExpired(ScmTimer scmTimer, Object userData);
}

/**
* Inner class: ScmTimerAdapter
*
* Implementation of the ScmTimerInterface to facilitate inner class callbacks
*/

public static class ScmTimerAdapter implements ScmTimerInterface {

public ScmTimerAdapter() {
}

public void timerExpired(ScmTimer scmTimer) {
}

public void timerExpired(ScmTimer scmTimer, Object obj) {
}
}

/**
* Inner class: ScmTimerTask
*
* Class that extends TimerTask and allows the timer to be constructed
* using the specialized interface scheme whereby user data is provided
* for the callback.
*/

private static class ScmTimerTask extends TimerTask {
    private ScmTimer owner;
    private Object userData;
    private ScmTimerInterface listener;

    /**
     * With no user data, the one-argument callback is used.
     */
    ScmTimerTask(ScmTimer scmTimer, ScmTimerInterface listener) {
        this(scmTimer, listener, null);
    }

    ScmTimerTask(ScmTimer scmTimer, ScmTimerInterface listener,
        Object userData) {
        owner = scmTimer;
        this.listener = listener;
        this.userData = userData;
    }

    /**
     * Method run
     * Overrides the run method in TimerTask (only)
     */
    @Override
    public void run() {
        // A timer built without a listener fires silently.
        if (listener == null)
            return;
        // A null user data value always selects the one-argument callback, even when it was passed
        // explicitly.
        if (userData == null)
            listener.timerExpired(owner);
        else
            listener.timerExpired(owner, userData);
    }
}

    private long interval;
    private ScmTimerInterface listener;
    private Object userData;
    private Timer timer;
    private TimerTask task;

    /**
    * ScmTimer constructor
    * @param listener ScmTimerInterface
    */
    public ScmTimer(ScmTimerInterface listener) {
        this(listener, 0, null);
    }

    /**
    * ScmTimer constructor
    * @param listener ScmTimerInterface
    * @param interval long
    */
    public ScmTimer(ScmTimerInterface listener, long interval) {
        this(listener, interval, null);
    }

    /**
    * ScmTimer constructor
    * @param listener ScmTimerInterface
    * @param userData Object
    */
    public ScmTimer(ScmTimerInterface listener, Object userData) {
        this(listener, 0, userData);
    }

    /**
    * ScmTimer constructor
    * @param listener ScmTimerInterface
    * @param interval long
    * @param userData Object
    */
    public ScmTimer(ScmTimerInterface listener, long interval,
        Object userData) {
        this.interval = interval;
        this.listener = listener;
        this.userData = userData;

        // A daemon thread, so a pending timer does not keep the JVM running.
        this.timer = new Timer(true);
        // A TimerTask can be scheduled only once, so each new activation needs a fresh task, which
        // refresh provides.
        this.task = new ScmTimerTask(this, this.listener, this.userData);
    }

    /**
    * setInterval
    * @param interval long
    */
    public void setInterval(long interval) {
        // Takes effect at the next activate; a task that is already scheduled keeps its old delay.
        this.interval = interval;
    }

    /**
    * activate
    */
    public void activate() {
        // One-shot: the task runs once after interval milliseconds. Scheduling the same task again
        // throws IllegalStateException, and a negative interval throws IllegalArgumentException.
        timer.schedule(task, interval);
    }

    /**
    * deActivate
    */
    public void deActivate() {
        // Cancels the whole Timer. After this, any schedule on it, including through activate or
        // refresh, throws IllegalStateException.
        timer.cancel();
    }

    /**
    * cancel - completely cancels the current timer.
    *   Note: must call refresh subsequently to active.
    */
    public void cancel() {
        // Leaves task null, so activate before a new task is created fails, and a second cancel in
        // a row throws NullPointerException.
        task.cancel();
        task = null;
    }

    /**
    * refresh - method to remove and re-instantiate the task.
    */
    public void refresh() {
        // The order matters: the old task is stopped, then replaced, then scheduled, because the
        // old task cannot be scheduled again.
        if (task != null)
            cancel();
        task = new ScmTimerTask(this, this.listener, this.userData);
        activate();
    }
}
