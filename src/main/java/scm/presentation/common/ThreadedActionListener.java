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
	this.event = event;
	final ActionEvent threadEvent = event;
	new Thread(new Runnable() {
	    public void run() {
		handler.ScmActionPerformed(threadEvent);
	    }
	}).start();
    }

    public void run() {
	handler.ScmActionPerformed(event);
    }
}
