package scm.presentation.common;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button for tool bars and button rows: a text button, or an icon button
 * whose border shows only while the mouse is over it.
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
    * @param rollover true to paint the border only while the mouse is over the button
    */
   public ToolbarButton(ImageIcon icon, boolean rollover)
   {
      super(icon);
      setFocusPainted(false);
      setRolloverEnabled(rollover);
      setBorderPainted(!rollover);
      if (rollover)
         getModel().addChangeListener(e -> setBorderPainted(getModel().isRollover()));
   }
}
