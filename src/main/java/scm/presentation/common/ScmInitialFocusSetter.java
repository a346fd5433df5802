package scm.presentation.common;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/***********************************************************************
/* ScmInitialFocusSetter CLASS
 ***********************************************************************/

public class ScmInitialFocusSetter {
    /** Utility method to set a component to receive the initial focus for
     *    a dialog or frame.
     *  <p> This method works by waiting until the window is first
     *    opened, then assigning the focus.
     *  @param window for which initial focus is desired
     *  @param comp to receive initial focus
     *****************************************************************************/
    public static void setInitialFocus(Window window, Component comp) {
        // Focus is requested from windowOpened because a component cannot take focus before its
        // window is shown.
        window.addWindowListener(new FocusOnOpen(comp));
    }

    public static class FocusOnOpen extends WindowAdapter {

        Component target;

        FocusOnOpen(Component target) {
            this.target = target;
        }

        @Override
        public void windowOpened(WindowEvent we) {
            target.requestFocus();
            // The listener removes itself, so it moves focus only once.
            we.getWindow().removeWindowListener(this);
        }
    }
}
