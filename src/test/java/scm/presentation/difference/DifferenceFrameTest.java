package scm.presentation.difference;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

import scm.presentation.SwingTestSupport;

public class DifferenceFrameTest {

    /** Clicks the given row of the left (0) or right (1) pane of a compare or merge frame. */
    public static void clickRow(DifferenceFrame frame, int pane, int row) throws Exception {
        SwingTestSupport.runOnEventThread(() -> {
            Container panes = (Container) frame.getContentPane().getComponent(0);
            JTextArea area = (JTextArea) ((JScrollPane) panes.getComponent(pane)).getViewport().getView();
            try {
                Rectangle r = area.modelToView2D(area.getLineStartOffset(row)).getBounds();
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        r.x + 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aChangeMarkCopiesTheOtherSidesLines() throws Exception {
        DifferenceFrame frame = new DifferenceFrame("desktop", "a\nb\nc\n", "version 1.2", "a\nX\nc\nd\n");
        frame.setVisible(true);
        String nl = System.lineSeparator();

        SwingTestSupport.clickLater("Apply Difference Mark", "Change block left");
        clickRow(frame, 0, 1);
        assertEquals("a" + nl + "X" + nl + "c" + nl, frame.getText(0));

        SwingTestSupport.clickLater("Apply Difference Mark", "Delete line right");
        clickRow(frame, 0, 3);
        assertEquals("a" + nl + "X" + nl + "c" + nl, frame.getText(1));
        frame.dispose();
    }
}
