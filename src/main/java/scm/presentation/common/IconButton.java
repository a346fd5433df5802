package scm.presentation.common;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button that shows an image with its text.
 */
public class IconButton extends JButton
{
   public IconButton(ImageIcon icon, String text)
   {
      super(text, icon);
      setFocusPainted(false);
   }
}
