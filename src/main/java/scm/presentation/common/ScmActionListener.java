package scm.presentation.common;

import java.awt.event.ActionEvent;

/**
 * Event listener used for action peformed events.
 */
public interface ScmActionListener {

    /**
     * Method called when an action was executed.
     *
     * @param actionEvent The actually ActionEvent that occurred.
     */
    public void ScmActionPerformed(ActionEvent actionEvent) ;
}
