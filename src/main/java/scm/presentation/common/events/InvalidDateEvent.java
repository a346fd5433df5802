package scm.presentation.common.events;

import java.util.EventObject;

/**
 * Sent by a date field when the text it is given is not a date; carries the rejected text.
 */
public class InvalidDateEvent extends EventObject {

    private final String text;

    public InvalidDateEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
