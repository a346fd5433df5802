package scm.presentation.common.datefield;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import scm.presentation.common.events.InvalidDateEvent;
import scm.presentation.common.events.InvalidInputListener;

/**
 * Base of the date fields: a key, focus and input-method listener that a JTextField or AWT
 * TextField is given (addKeyListener, addFocusListener, addInputMethodListener). It holds the
 * formatter and the listeners told of invalid text; subclasses filter keys and check the text on
 * focus loss.
 */
public abstract class DateFieldBase implements KeyListener, FocusListener, InputMethodListener {

    private DateFormatter formatter;
    private final Vector<InvalidInputListener> listeners = new Vector<InvalidInputListener>();

    public DateFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(DateFormatter formatter) {
        this.formatter = formatter;
    }

    public void addInvalidInputListener(InvalidInputListener listener) {
        listeners.add(listener);
    }

    public void fireInvalidInput(InvalidDateEvent event) {
        for (InvalidInputListener listener : new Vector<InvalidInputListener>(listeners)) {
            listener.invalidInput(event);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void caretPositionChanged(InputMethodEvent event) {
    }
}
