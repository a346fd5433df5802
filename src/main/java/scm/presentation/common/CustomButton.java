package scm.presentation.common;

import javax.swing.JButton;

/**
 * The plain text button of the dialogs' button rows.
 */
public class CustomButton extends JButton
{
   public CustomButton(String text)
   {
      super(text);
      setFocusPainted(false);
   }
}
