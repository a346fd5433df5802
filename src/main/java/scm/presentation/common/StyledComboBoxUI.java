package scm.presentation.common;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box look of the client's own combo boxes: a flat arrow button without border.
 */
public class StyledComboBoxUI extends BasicComboBoxUI
{
  @Override
  protected JButton createArrowButton()
  {
    JButton button = new BasicArrowButton(SwingConstants.SOUTH,
        UIManager.getColor("ComboBox.buttonBackground"),
        UIManager.getColor("ComboBox.buttonShadow"),
        UIManager.getColor("ComboBox.buttonDarkShadow"),
        UIManager.getColor("ComboBox.buttonHighlight"));
    button.setBorderPainted(false);
    button.setName("ComboBox.arrowButton");
    return button;
  }
}
