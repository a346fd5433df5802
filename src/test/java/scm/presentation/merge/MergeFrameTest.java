/*
 * Checks that merging in a MergeFrame writes the chosen side back to disk. The temp file holds the
 * local text and the frame gets the other text. The first difference row is applied with the
 * "Change block right" choice, and Save then writes the merged lines to the file.
 */
package scm.presentation.merge;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.Test;

import scm.presentation.SwingTestSupport;
import scm.presentation.difference.DifferenceFrameTest;

public class MergeFrameTest {

    @Test
    public void appliedMarksAreSavedToTheFile() throws Exception {
        File file = File.createTempFile("merge", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "a\nb\nmine\n".getBytes());
        MergeFrame frame = new MergeFrame(file, "current version", "a\nb\ntheirs\nc\n");
        frame.setVisible(true);

        // clickLater is set up before clickRow, so the "Change block right" click is already
        // waiting when the row click brings up the "Apply Difference Mark" choice.
        SwingTestSupport.clickLater("Apply Difference Mark", "Change block right");
        DifferenceFrameTest.clickRow(frame, 0, 2);
        SwingTestSupport.runOnEventThread(() -> SwingTestSupport.find(frame.getContentPane(), JButton.class, "Save").doClick());

        String nl = System.lineSeparator();
        // Lines are expected with the platform separator; "mine" is replaced by "theirs" and "c"
        // is added, so the other side's block won.
        assertEquals("a" + nl + "b" + nl + "theirs" + nl + "c" + nl, new String(Files.readAllBytes(file.toPath())));
        frame.dispose();
    }
}
