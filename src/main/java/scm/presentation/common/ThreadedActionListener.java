package scm.presentation.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*****************************************************************************
 * ThreadedActionListener - runs each action event in a separate thread, so
 * the caller does not have to wait for the operation to complete.
 ******************************************************************************/

public class ThreadedActionListener
implements ActionListener, Runnable {
    private ScmActionListener handler;
    private ActionEvent event;

    public ThreadedActionListener(ScmActionListener handler) {
	super();
	this.handler = handler;
    }

    /**
     * Each event starts a new thread, so the handler runs off the Swing event thread and must hand
     * any UI updates back to it.
     */
    public void actionPerformed(ActionEvent event) {
	// Each thread runs its own copy, so a later event does not replace this one's.
	ThreadedActionListener runner = new ThreadedActionListener(handler);
	runner.event = event;
	new Thread(runner).start();
    }

    public void run() {
	handler.ScmActionPerformed(event);
    }
}
