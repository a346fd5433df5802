/*
 * A modal text dialog with Ok and Cancel buttons and a word-wrap checkbox, built once and reused
 * across calls. showWithText fills the text area, centres the dialog over its owner and blocks
 * until a button or the close box hides it. It then returns 0 for Ok and 2 otherwise.
 * getWrappedText can be called afterwards to read the text split into the lines as they appear on
 * screen.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;

public class WordWrapDialog
{
  public static WordWrapDialog instance = null;

  private JScrollPane        scrollPane = null;
  private JTextArea          textArea = null;
  private ToolbarButton      okButton = null;
  private ToolbarButton      cancelButton = null;
  private String             title = "";
  private Frame              owner = null;
  private JDialog            dialog = null;
  private JCheckBox          wordWrapBox = null;
  private JFrame             frame = null;
  private GridBagLayout      layout = null;
  private GridBagConstraints constraints = null;
  private int                height = 0, width = 0;
  /**
   * Set true only by the Ok listener and reset by each showWithText, so closing the window leaves
   * it false.
   */
  private boolean            confirmed = false;

  /**
   * The whole UI is built here, and showWithText later reads the owner's bounds, so owner must not
   * be null.
   */
  public WordWrapDialog(String title, Frame owner, int width, int height)
  {
    this.title = title;
    this.owner = owner;
    this.width = width;
    this.height = height;
    buildUI();
  }

  public int show()
  {
    return showWithText("");
  }

  public int showWithText(String text)
  {
    textArea.setText(text);
    confirmed = false;
    dialog.setTitle(title);
    // Centres the dialog on the owner. For example, an owner at x=100 with width 800 and a dialog
    // width of 400 gives x = 100 + (400 - 200) = 300.
    dialog.setSize(width, height);
    dialog.setLocation(owner.getX() + (owner.getWidth() / 2 - width / 2),
                       owner.getY() + (owner.getHeight() / 2 - height / 2));
    // The dialog is modal, so this call returns only after the dialog is hidden. Wrapping is then
    // switched back on, ready for the next show or for getWrappedText.
    dialog.setVisible(true);
    enableWordWrap();

    // 0 when accepted, 2 when cancelled
    return(confirmed?0:2);
  }

  private void buildUI()
  {
    // HIDE_ON_CLOSE keeps the dialog and its components alive so they can be shown again and read
    // after closing.
    dialog = new JDialog(owner, title, true);
    dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    layout = new GridBagLayout();
    constraints = new GridBagConstraints();
    dialog.getContentPane().setLayout(layout);
    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // This text is always replaced by showWithText before the dialog appears.
    textArea = new JTextArea("HELLO WORLD");
    scrollPane = new JScrollPane(textArea);
    layout.setConstraints(scrollPane, constraints);
    dialog.getContentPane().add(scrollPane);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // The box starts selected to match the wrap settings applied just above.
    wordWrapBox = new JCheckBox("Word Wrap", true);
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.gridwidth = 5;
    constraints.gridheight = 1;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 4, 0, 4);
    layout.setConstraints(wordWrapBox, constraints);
    dialog.getContentPane().add(wordWrapBox);
    // Row 2 has glue, Ok, a 5-pixel strut, Cancel and glue. The two outer glues share the spare
    // width equally, which keeps the buttons centred.
    constraints.weightx = 1;
    constraints.weighty = 0;
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    constraints.insets = new Insets(0, 0, 4, 0);
    Component box = Box.createHorizontalGlue();
    layout.setConstraints(box, constraints);
    dialog.getContentPane().add(box);
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    okButton = new ToolbarButton("Ok");
    layout.setConstraints(okButton, constraints);
    dialog.getContentPane().add(okButton);
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridx = 2;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    box = Box.createHorizontalStrut(5);
    layout.setConstraints(box, constraints);
    dialog.getContentPane().add(box);
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridx = 3;
    constraints.gridy = 2;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    cancelButton = new ToolbarButton("Cancel");
    layout.setConstraints(cancelButton, constraints);
    dialog.getContentPane().add(cancelButton);
    constraints.weightx = 1;
    constraints.weighty = 0;
    constraints.gridx = 4;
    constraints.gridy = 2;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    box = Box.createHorizontalGlue();
    layout.setConstraints(box, constraints);
    dialog.getContentPane().add(box);
    
    Dimension buttonSize = new Dimension(75, 23);

    okButton.setPreferredSize(buttonSize);
    cancelButton.setPreferredSize(buttonSize);

    // Listeners
    okButton.addActionListener(new ActionListener()
                               {
                                 public void actionPerformed(ActionEvent evt){
                                     confirmed = true;
                                     dialog.setVisible(false);
                                 }
                               });

    cancelButton.addActionListener(new ActionListener()
                               {
                                 public void actionPerformed(ActionEvent evt){
                                     confirmed = false;
                                     dialog.setVisible(false);
                                 }
                               });

    // Both line wrap and word wrap follow the checkbox, so unchecking shows each logical line on
    // one row.
    wordWrapBox.addActionListener(new ActionListener()
                               {
                                 public void actionPerformed(ActionEvent evt){
                                     if (wordWrapBox.isSelected())
                                     {
                                         textArea.setLineWrap(true);
                                         textArea.setWrapStyleWord(true);
                                     }
                                     else
                                     {
                                         textArea.setLineWrap(false);
                                         textArea.setWrapStyleWord(false);
                                     }
                                     // Since the component is already sized/shown, you
                                     // can force a re-layout like this.
                                     textArea.revalidate();
                                 }
                               });
  }

  /**
   * With wrap off this returns the raw text. Otherwise it probes each pixel row at x=1 and maps it
   * to a text offset. While the rows stay on one visual line the offset does not change. When a
   * new line starts, for example at offset 4 in "abc def", the text since the last offset, here
   * "abc ", is appended with a newline added unless it already ends in one.
   */
  public String getWrappedText()
  {
    if (!wordWrapBox.isSelected())
      return textArea.getText();

    textArea.revalidate();
    int y, offset, lastOffset, height;
    Point point;

    height = textArea.getHeight();
    lastOffset = 0;
    point = new Point(1, 0);
    String result = "";
    for (y = 1; y <= height; y++) {
        point.y = y;
        // The cast requires the installed UI to be a BasicTextAreaUI or a subclass, otherwise it
        // throws ClassCastException.
        offset = ((BasicTextAreaUI) textArea.getUI()).viewToModel(textArea, point);
        if (offset != lastOffset) {
            try {
                String s = textArea.getText(lastOffset, offset-lastOffset);
                if (!s.endsWith("\n"))
                  s += "\n";
                result += s;
            } catch (Exception e) {
                // On failure the segment is dropped, but lastOffset still advances, so scanning
                // continues from the new offset.
                e.printStackTrace();
            }
            lastOffset = offset;
        }
    }
    return result;
  }

  /**
   * doClick fires the checkbox's action listener, which applies the wrap flags to the text area.
   * Setting the selection alone would not run that listener.
   */
  public void enableWordWrap()
  {
    if (!wordWrapBox.isSelected())
      wordWrapBox.doClick();
    wordWrapBox.setSelected(true);
    wordWrapBox.repaint();
    wordWrapBox.revalidate();
  }


}
