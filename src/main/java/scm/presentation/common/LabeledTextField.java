/*
 * Lays out a label, a fixed 10-pixel gap and a text field in one horizontal row. The label is tied
 * to the field with setLabelFor, and every accessor works on that single field.
 */
package scm.presentation.common;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LabeledTextField extends Box {

   private JLabel label;
   private JTextField textField;

   static final int STRUT_WIDTH = 10;

   public LabeledTextField(String label) {
      super( BoxLayout.X_AXIS);
      this.label = new JLabel(label);
      textField = new JTextField();
      this.label.setLabelFor(textField);
      
      this.add(this.label);
      this.add(Box.createHorizontalStrut(STRUT_WIDTH));
      this.add(textField);
   }

   public JTextField getTextField() {
      return textField;
   }

   public String getText(){
      return textField.getText();
   }
   
   public void clearText(){
      textField.setText(null);
   }
}
