/*
 * Applies the same focus-loss round trip as the other date fields, using MonthNameDateFormat,
 * which reads "month day, year" text (day first is also accepted) and writes it back as the
 * MONTH_NAMES entry, the day, a comma and the year. Keystrokes and composed text are limited to
 * digits, letters, spaces and commas, so '/' is refused here. Any parse failure, including a day
 * or year that Integer.parseInt cannot read, fires an InvalidDateEvent and blanks the field.
 */
package scm.presentation.common.datefield;

import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.JTextField;

import scm.presentation.common.dates.DateComponent;
import scm.presentation.common.events.InvalidDateEvent;
import scm.presentation.common.events.InvalidInputListener;

public class MonthNameDateField extends DateFieldBase implements DateComponent {

    public MonthNameDateField() {
        setFormatter(new MonthNameDateFormat());
    }

    public MonthNameDateField(InvalidInputListener listener) {
        setFormatter(new MonthNameDateFormat());
        addInvalidInputListener(listener);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        //accept only digits, letters, spaces, ',' and backspace
        char key = e.getKeyChar();

        // The comma must pass because the formatter turns commas into spaces before splitting, as
        // in "Mar 5, 2021".
        if (!Character.isDigit(key) && !Character.isLetter(key) && !Character.isSpaceChar(key) && key != ',' && key != '\b') {
            e.consume();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        //get the current textfield by casting the object source
        JTextField field;
        String sDate;
        Object source = e.getSource();
        if (source instanceof JTextField) {
            field = (JTextField) source;
            sDate = field.getText();
        } else if (source instanceof TextField) {
            field = null;
            sDate = ((TextField)source).getText();
        } else {
            return;
        }

        // A temporary focus loss or blank text leaves the field untouched and raises no event.
        if (e.isTemporary() || sDate.trim().length() == 0) {
            return;
        }
        //build a calendar object from the given date string
        Calendar calendar;
        String sNewDate;
        DateFormatter formatter = getFormatter();
        try {
            // A two-digit year gets the current century added, so "5 mar 21" reads 5 as the day
            // and 21 as 2021 while the current year is in the 2000s, and is then written back
            // month name first.
            calendar = formatter.parse(sDate);
            sNewDate = formatter.format(calendar);
        } catch (ParseException pe) {
            fireInvalidInput(new InvalidDateEvent(source, sDate));
            sNewDate = "";
        } catch (NumberFormatException nfe) {
            // a day or year that is no number is rejected the same way
            fireInvalidInput(new InvalidDateEvent(source, sDate));
            sNewDate = "";
        }

        if (field != null) {
            field.setText(sNewDate);
        } else {
            ((TextField)source).setText(sNewDate);
        }
    }

    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {
        //reject the input if any character is not allowed
        AttributedCharacterIterator iterator = event.getText();
        char key = iterator == null ? CharacterIterator.DONE : iterator.first();

        while (key != CharacterIterator.DONE) {
            // Backspace is not in this set, unlike in keyTyped; one bad character consumes the
            // whole composed text.
            if (!Character.isDigit(key) && !Character.isLetter(key) && !Character.isSpaceChar(key) && key != ',') {
                event.consume();
                return;
            }

            key = iterator.next();
        }
    }
}
