/*
 * Exercises HtmlEditor through its public operations and real key events on its text pane: the
 * static escaping of plain text, bold and list actions on a selection, Enter while bold, list
 * joins chosen in the list-action dialog, and the dialog built without an owner. Selections and
 * edits run on the event thread through SwingTestSupport. Each dialog an action opens is answered
 * by a click queued beforehand with clickLater, so that click must be queued before the call that
 * shows the dialog.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.junit.Test;

import scm.presentation.SwingTestSupport;

public class HtmlEditorTest {

    @Test
    public void escapesEveryCharacterOfPlainText() {
        // Each angle bracket becomes its own entity, so a run of two gives two entities rather
        // than one.
        assertEquals("a&lt;&lt;b&gt;", HtmlEditor.escapeHtml("a<<b>"));
        // Each newline becomes a br tag followed by the newline, so the empty line in between
        // yields two br tags.
        assertEquals("a<br>\n<br>\nb", HtmlEditor.escapeHtml("a\n\nb"));
        // Input \r\n\nx gives two breaks, not three: a carriage return before a newline adds no
        // break of its own.
        assertEquals("<br>\n<br>\nx", HtmlEditor.escapeHtml("\r\n\nx"));
        // Spaces become non-breaking space entities one for one, here four for four.
        assertEquals("&nbsp;&nbsp;&nbsp;&nbsp;", HtmlEditor.escapeHtml("    "));
    }

    @Test
    public void boldAndListActionsMarkTheSelection() throws Exception {
        HtmlEditor editor = new HtmlEditor(400, 300);
        JTextPane pane = editor.getTextPane();
        editor.setText("<html><body>first second</body></html>");

        SwingTestSupport.runOnEventThread(() -> {
            // The assertion below shows that offsets 1 to 6 span the word first in the parsed
            // document.
            pane.select(1, 6);
            editor.toggleBold();
        });
        // Whitespace is collapsed before the check, since the written HTML may break and indent
        // around tags.
        assertTrue(editor.getText(), editor.getText().replaceAll("\\s+", " ").contains("<b>first</b>"));

        // The OK click in the Select List Action dialog is queued first, so it is waiting when
        // increaseListIndent opens that dialog.
        SwingTestSupport.clickLater("Select List Action", "OK");
        SwingTestSupport.runOnEventThread(() -> {
            // Offsets 1 to 13 cover both words, so the whole paragraph becomes a list item.
            pane.select(1, 13);
            editor.increaseListIndent();
        });
        String html = editor.getText().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("<ul") && html.contains("<li"));
    }

    /** With bold on, Enter at the end of the text starts a new paragraph and adds no line break of its own. */
    @Test
    public void enterInBoldTextAddsNoLineBreak() throws Exception {
        HtmlEditor editor = new HtmlEditor(400, 300);
        JTextPane pane = editor.getTextPane();
        editor.setText("<html><body><p>x</p></body></html>");

        JFrame frame = new JFrame();
        SwingTestSupport.runOnEventThread(() -> {
            frame.add(pane);
            frame.pack();
            frame.setVisible(true); // key events reach a showing pane only
            // The caret goes to the document end and bold is turned on, so the typed text and the
            // following Enter both fall inside bold.
            pane.setCaretPosition(pane.getDocument().getLength());
            editor.toggleBold();
            pane.replaceSelection("may");
            // Enter is sent as a press and then a typed newline, the pair a real keystroke
            // produces.
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
            frame.dispose();
        });
        // The new text must keep its bold tag while the Enter adds no br tag anywhere.
        assertTrue(editor.getText(), editor.getText().contains("<b>may") && !editor.getText().contains("<br>"));
    }

    /** Join List Below, and the join of both lists, from a styled paragraph keep the items of the list below. */
    @Test
    public void joinsKeepTheItemsOfTheListBelow() throws Exception {
        HtmlEditor editor = new HtmlEditor(400, 300);
        JTextPane pane = editor.getTextPane();
        // The styled second paragraph sits between a plain paragraph and a two-item list; offsets
        // 7 to 13 select it.
        editor.setText("<html><body><p>first</p><p style=\"margin-top: 0\">second</p><ul><li>third</li><li>fourth</li></ul></body></html>");

        // Two clicks are queued in order: the join choice in the dialog, then OK.
        SwingTestSupport.clickLater("Select List Action", "Join List Below", "OK");
        SwingTestSupport.runOnEventThread(() -> {
            pane.select(7, 13);
            editor.increaseListIndent();
        });
        String html = editor.getText().replaceAll("\\s+", " ");
        // One ul must hold the selected paragraph as its first item, followed by both items of the
        // list below.
        assertTrue(html, html.contains("<ul> <li> second </li> <li> third </li> <li> fourth </li> </ul>"));

        // Now the selected paragraph lies between two lists.
        editor.setText("<html><body><ul><li>first</li></ul><p style=\"margin-top: 0\">second</p><ul><li>third</li></ul></body></html>");
        SwingTestSupport.clickLater("Select List Action", "Join Lists Above & Below", "OK");
        SwingTestSupport.runOnEventThread(() -> {
            pane.select(7, 13);
            editor.increaseListIndent();
        });
        html = editor.getText().replaceAll("\\s+", " ");
        // All three items end up in one list, in document order.
        assertTrue(html, html.contains("<ul> <li> first </li> <li> second </li> <li> third </li> </ul>"));
    }

    /** Built without an owner, the editor shows its dialog and reports Ok. */
    @Test
    public void editorWithoutAnOwnerShowsItsDialog() throws Exception {
        HtmlEditor editor = new HtmlEditor(400, 300);
        // A one-element array lets the lambda on the event thread hand back the result; -1 means
        // none was set.
        int[] result = { -1 };
        // The Ok click is queued for a dialog with an empty title, the one the owner-less editor
        // shows.
        SwingTestSupport.clickLater("", "Ok");
        SwingTestSupport.runOnEventThread(() -> result[0] = editor.showDialog("<html><body>x</body></html>"));
        assertEquals(JOptionPane.OK_OPTION, result[0]);
    }
}
