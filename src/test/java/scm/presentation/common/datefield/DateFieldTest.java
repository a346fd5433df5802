/*
 * Tests the date field listeners by calling their key, focus and input-method handlers directly on
 * plain text fields. On focus loss, accepted text is rewritten as year/month/day with two-digit
 * month and day. Rejected text is cleared from the field and passed to the listener given to the
 * constructor, which each test collects in a vector.
 */
package scm.presentation.common.datefield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.Test;

public class DateFieldTest {

    @Test
    public void rewritesADateInItsFormatAndReportsText() {
        Vector<String> rejected = new Vector<String>();
        // The listener records the text of each rejected entry.
        DateField dateField = new DateField(event -> rejected.add(event.getText()));
        JTextField field = new JTextField();
        field.addKeyListener(dateField);
        field.addFocusListener(dateField);

        KeyEvent hash = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '#');
        // A character that cannot be part of a date is consumed, which keeps it out of the field.
        dateField.keyTyped(hash);
        assertTrue(hash.isConsumed());

        // Month-name input is accepted: March 4, 2021 becomes 2021/03/04.
        field.setText("March 4, 2021");
        dateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals("2021/03/04", field.getText());
        // Month/day/year input is reordered: 12/31/2020 becomes 2020/12/31.
        field.setText("12/31/2020");
        dateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals("2020/12/31", field.getText());
        assertTrue(rejected.isEmpty());

        // An unknown month name clears the field and is reported with the text as typed.
        field.setText("Smarch 4, 2021");
        dateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals("", field.getText());
        assertEquals("[Smarch 4, 2021]", rejected.toString());
    }

    @Test
    public void aMonthNameFieldReportsADayThatIsNoNumber() {
        Vector<String> rejected = new Vector<String>();
        MonthNameDateField dateField = new MonthNameDateField(event -> rejected.add(event.getText()));
        // The month is valid, but the day is not a number.
        JTextField field = new JTextField("March x, 2021");
        dateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals("", field.getText());
        assertEquals("[March x, 2021]", rejected.toString());
    }

    /** Text that is no real date is reported by the fields that fall back to SCMDateFormat, while a real date stays accepted. */
    @Test
    public void fieldsReportTextThatIsNoRealDate() {
        Vector<String> rejected = new Vector<String>();
        DateField dateField = new DateField(event -> rejected.add(event.getText()));
        SCMDateField scmDateField = new SCMDateField(event -> rejected.add(event.getText()));
        JTextField field = new JTextField();
        // February 30 and a year with a letter in it are both rejected.
        for (String text : new String[] {"2/30/2023", "3/4/20x3"}) {
            field.setText(text);
            dateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
        field.setText("2023/02/30");
        scmDateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        // A valid date with single-digit month and day is padded to two digits and not reported.
        field.setText("2023/2/3");
        scmDateField.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals("2023/02/03", field.getText());
        // Only the three invalid entries are reported, in the order given.
        assertEquals("[2/30/2023, 3/4/20x3, 2023/02/30]", rejected.toString());
    }

    /** A cancelled composition sends a text-changed event without text. */
    @Test
    public void anInputMethodEventWithoutTextIsLetThrough() {
        // Null text with zero committed characters, as a cancelled composition sends.
        InputMethodEvent event = new InputMethodEvent(new JTextField(), InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, null, 0, null, null);
        new DateField().inputMethodTextChanged(event);
        // The handler must leave such an event unconsumed.
        assertFalse(event.isConsumed());
    }
}
