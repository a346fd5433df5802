/*
 * Tests DifferenceFrame on two small texts: which lines are marked when it opens, and how a click
 * on a row applies the change chosen in the Apply Difference Mark dialog. clickRow and area reach
 * the panes by their position in the content pane, and clickRow is public so other tests of
 * compare and merge frames can use it.
 */
package scm.presentation.difference;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Highlighter;

import org.junit.Test;

import scm.presentation.SwingTestSupport;
import scm.presentation.common.TestProgram;

public class DifferenceFrameTest {

    /** Clicks the given row of the left (0) or right (1) pane of a compare or merge frame. */
    public static void clickRow(DifferenceFrame frame, int pane, int row) throws Exception {
        SwingTestSupport.runOnEventThread(() -> {
            JTextArea area = area(frame, pane);
            try {
                // The click goes two pixels into the row's first character at half its height, so
                // it lands inside that row.
                Rectangle r = area.modelToView2D(area.getLineStartOffset(row)).getBounds();
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        r.x + 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
                // Wrapped because the runnable cannot throw checked exceptions, such as those from
                // the offset lookup.
                throw new RuntimeException(e);
            }
        });
    }

    /** The text area of the left (0) or right (1) pane. */
    private static JTextArea area(DifferenceFrame frame, int pane) {
        // The content pane's first child holds the two scroll panes: left at index 0, right at
        // index 1.
        Container panes = (Container) frame.getContentPane().getComponent(0);
        return (JTextArea) ((JScrollPane) panes.getComponent(pane)).getViewport().getView();
    }

    /** The differences are marked as soon as the window shows, after the look-and-feel refresh that showing queues. */
    @Test
    public void theDifferencesAreMarkedOnOpening() throws Exception {
        // The texts differ only in the second line, which starts at offset 2 on both sides.
        DifferenceFrame frame = new DifferenceFrame("desktop", "a\nb\n", "version 1.2", "a\nX\n");
        frame.setVisible(true);
        for (int pane : new int[] {0, 1}) {
            // Read on the event thread, so the refresh that showing queued has run before the
            // highlights are fetched.
            Highlighter.Highlight[] marks = TestProgram.onEventThread(() -> area(frame, pane).getHighlighter().getHighlights());
            assertEquals(1, marks.length);
            assertEquals(2, marks[0].getStartOffset());
        }
        frame.dispose();
    }

    @Test
    public void aChangeMarkCopiesTheOtherSidesLines() throws Exception {
        // The right side has a changed second line and an extra fourth line.
        DifferenceFrame frame = new DifferenceFrame("desktop", "a\nb\nc\n", "version 1.2", "a\nX\nc\nd\n");
        frame.setVisible(true);
        // The expected text uses the platform line separator, which getText returns.
        String nl = System.lineSeparator();

        SwingTestSupport.clickLater("Apply Difference Mark", "Change block left");
        // With Change block left chosen, clicking the left pane's second row copies X over from
        // the right.
        clickRow(frame, 0, 1);
        assertEquals("a" + nl + "X" + nl + "c" + nl, frame.getText(0));

        SwingTestSupport.clickLater("Apply Difference Mark", "Delete line right");
        // Delete line right on the fourth row removes d from the right pane, leaving it equal to
        // the left.
        clickRow(frame, 0, 3);
        assertEquals("a" + nl + "X" + nl + "c" + nl, frame.getText(1));
        frame.dispose();
    }
}
