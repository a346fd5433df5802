package scm.presentation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers modal dialogs from another thread, and runs code that opens one on the
 * event thread.
 */
public class SwingTestSupport {

    /** On another thread: waits for the visible dialog with this title and clicks the buttons named, in order. */
    public static void clickLater(String title, String... buttons) {
        Thread thread = new Thread(() -> {
            try {
                for (int tries = 0; tries < 200; tries++, Thread.sleep(50)) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                            Thread.sleep(200);
                            for (String text : buttons) {
                                AbstractButton button = find(window, AbstractButton.class, text);
                                SwingUtilities.invokeAndWait(button::doClick);
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs the code on the event thread and waits until it has returned (after any modal dialog it opened). */
    public static void runOnEventThread(Runnable code) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS))
            throw new AssertionError("the event thread did not finish");
    }

    /** The first component of the type below the container (with that button text, if text is given). */
    public static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
