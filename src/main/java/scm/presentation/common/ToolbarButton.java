package scm.presentation.common;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button for tool bars and button rows: a text button, or an icon button.
 */
public class ToolbarButton extends JButton
{
   public ToolbarButton(String text)
   {
      super(text);
      setFocusPainted(false);
   }

   /**
    * @param icon the button's image
    * @param rollover true to enable the button's rollover effects
    */
   public ToolbarButton(ImageIcon icon, boolean rollover)
   {
      super(icon);
      setFocusPainted(false);
      setRolloverEnabled(rollover);
   }
}
