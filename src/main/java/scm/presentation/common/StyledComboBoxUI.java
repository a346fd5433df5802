package scm.presentation.common;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box look of the client's own combo boxes.
 */
public class StyledComboBoxUI extends BasicComboBoxUI
{
}
