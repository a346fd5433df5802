package scm.presentation.common.events;

import java.util.EventListener;

/**
 * Told when a field rejects the text typed into it.
 */
public interface InvalidInputListener extends EventListener {

    void invalidInput(InvalidDateEvent event);
}
