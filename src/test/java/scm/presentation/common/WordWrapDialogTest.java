/*
 * Tests WordWrapDialog: the wrapped text it returns after Ok, and the result code when a later
 * showing is closed through the window instead of a button. Each modal showing is answered by a
 * click or close event set up before showWithText blocks.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.junit.Test;

import scm.presentation.SwingTestSupport;

public class WordWrapDialogTest {

    @Test
    public void wrappedTextEndsEachVisualLine() {
        String text = "one two three four five six seven eight nine ten eleven twelve";
        WordWrapDialog dialog = new WordWrapDialog("Wrap", new JFrame(), 160, 300);
        SwingTestSupport.clickLater("Wrap", "Ok");
        assertEquals(0, dialog.showWithText(text));

        String wrapped = dialog.getWrappedText();
        assertTrue(wrapped, wrapped.split("\n").length > 2);
        assertTrue(wrapped.endsWith("\n"));
        // Removing the newlines gives the input back, so wrapping only inserts line ends.
        assertEquals(text, wrapped.replace("\n", ""));
    }

    @Test
    public void closingTheBoxAfterAnEarlierOkReportsCancel() {
        JFrame owner = new JFrame();
        WordWrapDialog dialog = new WordWrapDialog("Wrap", owner, 160, 300);
        SwingTestSupport.clickLater("Wrap", "Ok");
        assertEquals(0, dialog.showWithText("one"));

        // The dialog's window is the first window this owner owns, as the test creates no other.
        Window window = owner.getOwnedWindows()[0];
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        });
        // Closing the window yields 2, though Ok yielded 0 on the earlier showing.
        assertEquals(2, dialog.showWithText("two"));
    }
}
