package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import scm.utilities.SCMEnv;

/**
  The class defines the wysiwyg html editor class
*/

public class HtmlEditor implements ActionListener {

/* static */

  public static HtmlEditor current = null;

/* private */

  // components and storage
  private JPanel toolbar = null;
  private JScrollPane scrollPane = null;
  private JTextPane textPane = null;
  private ToolbarButton okButton = null;
  private ToolbarButton cancelButton = null;
  private String title = "";
  private Frame owner = null;
  private JDialog dialog = null;
  private ToolbarButton boldButton = null;
  private ToolbarButton underlineButton = null;
  private ToolbarButton italicButton = null;
  private ToolbarButton indentButton = null;
  private ToolbarButton outdentButton = null;
  private ToolbarButton colorButton = null;
  private JRadioButton newListRadio;
  private JRadioButton bulletListRadio;
  private JComboBox bulletTypeCombo;
  private JRadioButton numberedListRadio;
  private JComboBox numberedTypeCombo;
  private JRadioButton joinAboveRadio;
  private JRadioButton joinBelowRadio;
  private JRadioButton joinBothRadio;

  // editor state
  private GridBagLayout layout = null;
  private GridBagConstraints constraints = null;
  private int height = 0;
  private int width = 0;
  private boolean confirmed = false;
  /**
   * -1 means cancelled; otherwise it holds one of the style or join values below. actionPerformed
   * writes it on this editor.
   */
  private int listType = -1;        // current list type for inc/dec, choose dialog
  /**
   * Offset, in the marked text, of the "</ul>" or "</ol>" right before the selection, as found by
   * detectListType. The join actions use it.
   */
  private int listStartPos = -1;    // current starting list ul/ol position for inc/dec
  /**
   * Offset, in the marked text, of the "<ul" or "<ol" opening tag right after the selection, as
   * found by detectListType.
   */
  private int listItemPos = -1;     // current preceding list item position for dec
  private int joinFlags = 0;        // join flags found for the open list chooser

  // list selection flags and markers
  private static int LIST_NONE = 0;
  /**
   * Join flags use the low bits and list styles use 16 and up, so JOIN_ABOVE | JOIN_BELOW (3)
   * never equals a style. chooseListType returns one style value, one join value (1, 2 or 3), or
   * -1 for cancel.
   */
  private static int JOIN_ABOVE = 1;
  private static int JOIN_BELOW = 2;
  private static int BULLET_DISC = 16;
  private static int BULLET_CIRCLE = 32;
  private static int BULLET_SQUARE = 64;
  private static int NUMBERED_DECIMAL = 128;
  private static int NUMBERED_LOWER_ALPHA = 256;
  private static int NUMBERED_UPPER_ALPHA = 512;
  private static int NUMBERED_LOWER_ROMAN = 1024;
  private static int NUMBERED_UPPER_ROMAN = 2048;
  /**
   * Markers are inserted into the document as plain text at the selection edges, so their place
   * can be found again in the HTML that getText returns. They contain only letters and
   * underscores, so the regex-based replaceFirst and replaceAll calls match them literally.
   */
  private static String LIST_INC_MARKER = "SPECTRUMSCM_LIST_INC";
  private static String LIST_DEC_MARKER = "SPECTRUMSCM_LIST_DEC";
  private static String COLOR_START_MARKER = "SPECTRUMSCM_COLOR_START";
  private static String COLOR_END_MARKER = "SPECTRUMSCM_COLOR_END";

  // list selection labels
  private static String discLabel = "Disc";
  private static String circleLabel = "Circle";
  private static String squareLabel = "Square";
  private static String numericLabel = "1. Numeric";
  private static String lowerAlphaLabel = "a. Lower-case alpha";
  private static String upperAlphaLabel = "A. Upper-case alpha";
  private static String lowerRomanLabel = "i. Lower-case roman";
  private static String upperRomanLabel = "I. Upper-case roman";

/* methods */

/**
  The method is the constructor for the class.
  @param  width   integer for the width of the dialog box
  @param  height  integer for the height of the dialog box
  @scope  public
*/

  public HtmlEditor(int width, int height) {

    this.width = width;
    this.height = height;
    initComponents();
    // current always points at the most recently constructed editor. The list chooser's listener
    // writes its result to its own editor.
    current = this;

  }


/**
  The method is the constructor for the class.
  @param  String  string for the title of the dialog
  @param  Frame   frame as the parent of the dialog box
  @param  width   integer for the width of the dialog box
  @param  height  integer for the height of the dialog box
  @scope  public
*/

  public HtmlEditor(String title, Frame owner, int width, int height) {

    this.title = title;
    this.owner = owner;
    this.width = width;
    this.height = height;
    initComponents();
    current = this;

  }


/**
  The method sets up and displays the dialog box for the user and reports
  the result of the user's confirmation
  @return integer for displaying the selected choice
  @scope public
*/

  public int show() {

    return showDialog("");

  }


/**
  The method sets up and displays the dialog box for the user and reports
  the result of the user's confirmation
  @param  text  string for the initial html text
  @return integer for displaying the selected choice
  @scope public
*/

  public int showDialog(String text) {

    // set up initial display state
    textPane.setText(text);
    textPane.setCaretPosition(0);

    // set up dialog
    confirmed = false;
    if (dialog != null) {
      dialog.dispose();
    }
    dialog = new JDialog(owner, title, true);
    // Closing the window only hides it, which ends the modal setVisible(true) call below just as
    // Ok and Cancel do.
    dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    layout = new GridBagLayout();
    JPanel panel = new JPanel(layout);
    dialog.setContentPane(panel);
    constraints = new GridBagConstraints();

    // set up toolbar panel
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 100.;
    constraints.weighty = 100.;
    constraints.insets = new Insets(10, 10, 4, 10);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // The toolbar panel, which also holds the text pane, is built once in initComponents and moved
    // into each new dialog. Its weights give it all extra space above the button row.
    panel.add(toolbar, constraints);

    // add horizontal spacing
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    constraints.insets = new Insets(0, 0, 8, 0);
    Component glue = Box.createHorizontalGlue();
    layout.setConstraints(glue, constraints);
    panel.add(glue);

    // set up the ok button
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    // Ok and Cancel are created anew on each call, so listeners never pile up across calls.
    okButton = new ToolbarButton("Ok");
    layout.setConstraints(okButton, constraints);
    panel.add(okButton);

    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridx = 2;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    Component hstrut = Box.createHorizontalStrut(5);
    layout.setConstraints(hstrut, constraints);
    panel.add(hstrut);

    // add a cancel button
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridx = 3;
    constraints.gridy = 2;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    cancelButton = new ToolbarButton("Cancel");
    layout.setConstraints(cancelButton, constraints);
    panel.add(cancelButton);

    // add horizontal glue to center the buttons
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.gridx = 4;
    constraints.gridy = 2;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    glue = Box.createHorizontalGlue();
    layout.setConstraints(glue, constraints);
    panel.add(glue);

    // also make all of the buttons the same size
    Dimension buttonSize = new Dimension(75, 23);
    okButton.setPreferredSize(buttonSize);
    cancelButton.setPreferredSize(buttonSize);

    // wire up buttons
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        HtmlEditor.this.confirmed = true;
        dialog.setVisible(false);
      }});

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        HtmlEditor.this.confirmed = false;
        dialog.setVisible(false);
      }});

    // display dialog centered on parent frame
    dialog.setTitle(title);
    // Without an owner the dialog keeps its default place. For centering, an owner at x 100 with
    // width 800 and a dialog width of 400 give x = 100 + 400 - 200 = 300.
    dialog.setSize(width, height);
    if (owner != null) {
      dialog.setLocation(
        owner.getX() + (owner.getWidth() / 2 - width / 2),
        owner.getY() + (owner.getHeight() / 2 - height / 2)
      );
    }
    // The dialog is modal, so this call returns only after it has been hidden.
    dialog.setVisible(true);

    // return proper value
    if (confirmed) {
      // The result comes from confirmed, which Ok sets and Cancel clears.
      return JOptionPane.OK_OPTION;
    } else {
      return JOptionPane.CANCEL_OPTION;
    }


  }


/**
  The method sets up the basic component details
  @scope private
*/

  private void initComponents() {

    // create toolbar panel
    toolbar = new JPanel(new GridBagLayout());
    constraints = new GridBagConstraints();

    // setup toolbar buttons
    boldButton = new ToolbarButton(" B ");
    boldButton.setFont(boldButton.getFont().deriveFont(Font.BOLD));
    boldButton.setToolTipText("Bold");
    // The buttons are not focusable, so clicking one leaves focus and the selection in the text
    // pane, where the toggles and list actions read them.
    boldButton.setFocusable(false);
    underlineButton = new ToolbarButton(" U ");
    underlineButton.setToolTipText("Underline");
    underlineButton.setFocusable(false);
    italicButton = new ToolbarButton(" I ");
    italicButton.setFont(italicButton.getFont().deriveFont(Font.ITALIC));
    italicButton.setToolTipText("Italics");
    italicButton.setFocusable(false);
    indentButton = new ToolbarButton(" List >> ");
    indentButton.setToolTipText("Add List Indentation");
    indentButton.setFocusable(false);
    outdentButton = new ToolbarButton(" List << ");
    outdentButton.setToolTipText("Remove List Indentation");
    outdentButton.setFocusable(false);
    colorButton = new ToolbarButton(" Color ... ");
    colorButton.setToolTipText("Set Font Color");
    colorButton.setFocusable(false);

    // add buttons to toolbar
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.anchor = GridBagConstraints.WEST;
    toolbar.add(boldButton, constraints);
    constraints.gridx++;
    toolbar.add(underlineButton, constraints);
    constraints.gridx++;
    toolbar.add(italicButton, constraints);
    constraints.gridx++;
    toolbar.add(indentButton, constraints);
    constraints.gridx++;
    toolbar.add(outdentButton, constraints);
    constraints.gridx++;
    toolbar.add(colorButton, constraints);
    constraints.gridx++;
    constraints.weightx = 1.0;
    // The strut takes the spare width (weightx 1), keeping the buttons packed at the left.
    toolbar.add(Box.createHorizontalStrut(10), constraints);

    // add html editor panel
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.weighty = 1.0;
    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    textPane = new JTextPane();
    // With content type "text/html", getText and setText work on HTML markup, which every
    // marker-based edit in this class depends on.
    textPane.setContentType("text/html");
    scrollPane = new JScrollPane(textPane);
    // The scroll pane shares the toolbar panel on the next row, spans all columns and takes all
    // extra height.
    toolbar.add(scrollPane, constraints);

    // wire up buttons
    boldButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        toggleBold();
      }});
    underlineButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        toggleUnderline();
      }});
    italicButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        toggleItalic();
      }});
    indentButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        increaseListIndent();
      }});
    outdentButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        decreaseListIndent();
      }});
    colorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        changeColor();
      }});

    // add keyboard listeners to editor panel
    textPane.addKeyListener(new KeyAdapter() {

      // space, tab and enter typed handler
      public void keyTyped(KeyEvent event) {

        // check to catch space
        if (event.getKeyChar() == ' ') {

          // override the space
          event.consume();
          // Every typed space first goes in as "&nbsp;", because HTML collapses runs of ordinary
          // whitespace. The marker locates the caret inside the HTML from getText.
          int caretPosition = textPane.getCaretPosition();
          textPane.replaceSelection("SPECTRUMSCM_SPACE");
          String newText = textPane.getText();

          // check if previous char is not a space
          int spacePos = newText.indexOf("SPECTRUMSCM_SPACE");
          String prevChar = "";
          if (spacePos > 1) {
            // prevChar is the HTML character just before the new space, compared below to place
            // the caret. It stays empty when the marker sits at offset 0 or 1.
            prevChar = newText.substring(spacePos - 1, spacePos);
          }

          // add html space special character
          newText = newText.replaceFirst("SPECTRUMSCM_SPACE", "&nbsp;");

          // make sure we don't have >1 html space with no character/digit
          // on either side
          int currentPos = 0;
          // The loop turns back into a plain space every "&nbsp;" or "&#160;" that has a letter or
          // digit on both sides. Only spaces next to other spaces, punctuation or tags stay
          // non-breaking. For example, "a&nbsp;b" becomes "a b", while "a&nbsp;&nbsp;b" stays.
          int sPos1 = 0;
          int sPos2 = 0;
          char prevCh = 'X';
          char nextCh = 'X';

          // loop through all the &nbsp;s
          String nbsp = "&nbsp;";
          // Both entity forms are 6 characters long.
          int newlength = nbsp.length();
          while (currentPos < newText.length()) {
            sPos1 = newText.indexOf("&nbsp;", currentPos);
            sPos2 = newText.indexOf("&#160;", currentPos);

            // figure out what we've got
            if (sPos1 == -1) {

              // no more
              sPos1 = sPos2;

            } else if (sPos2 == -1) {

              // no more of the numeric form, keep the named one

            } else {

              // pick one thats first
              sPos1 = Math.min(sPos1, sPos2);

            }

            // check to see if we still have a string
            if (sPos1 == -1) {

              // don't need to proceed
              break;

            } else {

              // set current position past the found space
              currentPos = sPos1 + 2;

            }

            // check out preceeding and following character
            if (sPos1 >= 1 && sPos1 < newText.length() - (newlength + 1)) {

              // look at the characters around us
              prevCh = newText.charAt(sPos1 - 1);
              // The bound keeps sPos1 + 6 inside the text: with a length of 100, only matches
              // before offset 93 are checked. A match at offset 0 is never changed.
              nextCh = newText.charAt(sPos1 + newlength);

              // make sure they're alpha or digits or nbsp
              if (
                Character.isLetterOrDigit(prevCh) &&
                Character.isLetterOrDigit(nextCh)
              ) {

                // fix the string by changing it to a space
                newText =
                  newText.substring(0, sPos1) +
                  " " +
                  newText.substring(sPos1 + newlength);
              }
            }
          }

          // reset text of editor
          textPane.setText(newText);

          // reset caret position
          try {
            // caretPosition + 1 is the document offset just after the inserted space.
            textPane.setCaretPosition(caretPosition + 1);
            if (textPane.getText(caretPosition,1).equals(prevChar)) {
              textPane.setCaretPosition(caretPosition + 2);
            }
          } catch(BadLocationException exception) {
            // don't do anything if not I guess
          }

        // look for tab (which we will turn into spaces)
        } else if (event.getKeyChar() == '\t') {

          // check to see if we're just trying to do a control-tab
          if (event.isControlDown()) {

            // return
            return;

          }

          // override the tab
          event.consume();
          int caretPosition = textPane.getCaretPosition();
          // Control-Tab returned above without being consumed, so default handling still sees it.
          // Here the tab becomes a plain space, two "&nbsp;" and a marker, putting three space
          // characters ahead of the marker.
          textPane.replaceSelection("SPECTRUMSCM_TAB");
          String newText = textPane.getText();

          // replace tab with spaces
          newText = newText.replaceFirst("SPECTRUMSCM_TAB", " &nbsp;&nbsp;SPECTRUMSCM_TAB");
          textPane.setText(newText);

          // now select the third character
          textPane.setSelectionStart(caretPosition + 3);
          // The character three past the caret is the marker's first letter "S" when all three
          // spaces were kept, and the marker is then dropped. If the plain space merged into
          // neighboring whitespace, the marker sits one place earlier and becomes a third
          // "&nbsp;". A tab thus gives three spaces either way.
          textPane.setSelectionEnd(caretPosition + 4);

          // check to see if we replaced a space to add the nbsp
          if (textPane.getSelectedText().equals("S")) {

            // remove the whole selection
            newText = newText.replaceFirst("SPECTRUMSCM_TAB", "");

          } else {

            // place nbsp in selection
            newText = newText.replaceFirst("SPECTRUMSCM_TAB", "&nbsp;");

          }
          textPane.setText(newText);

          // reset caret position
          try {
            // If caretPosition + 3 does not exist in the document, the caret goes back to where
            // the tab was typed.
            textPane.setCaretPosition(caretPosition + 3);
          } catch(IllegalArgumentException exception) {

            // revert to previous selection
            textPane.setCaretPosition(caretPosition);

          }

        // check to see if enter is pressed (turns into a <br> tag or a new
        // list item)
        } else if (event.getKeyChar() == '\n') {

          // override the handler
          event.consume();
          int caretPosition = textPane.getCaretPosition();
          textPane.replaceSelection("SPECTRUMSCM_NEWLINE");
          String newText = textPane.getText();

          // check to see if we're in a list item
          int listFlag = 0;
          // Inside a list item, Enter opens a new "<li>". Elsewhere it becomes "<br>", or nothing
          // at all on an empty line right after a paragraph start.
          if (!isInListItem(newText)) {

            // find out if we type a return on an empty line
            int returnPos1 = newText.indexOf("SPECTRUMSCM_NEWLINE");
            String lastTag = "";
            boolean inTag = false;
            // Walks back from the marker over whitespace and tags, passing the opening <b>, <i>,
            // <u> and <font> tags. lastTag keeps the first 3 characters of the nearest other tag
            // only when no visible text lies between it and the marker.
            for (int i = returnPos1 - 1; i >= 0; i--) {

              // get the character and figure out whether we're in
              // a tag or not
              char ch = newText.charAt(i);
              if (Character.isWhitespace(ch)) {

                // move to the next character
                continue;

              } else if (ch == ';' && inTag == false) {

                // compare the preceding characters
                String substring = "";
                if (i >= 5) {

                  // get current substring for comparison
                  substring = newText.substring(i-5,i+1);

                }

                // check against string and skip the character
                if (
                  substring.equals("&nbsp;") ||
                  substring.equals("&#160;")
                ) {

                  // move to the next character
                  i -= 5;
                  continue;

                }

              } else if (ch == '>') {

                // set up to look for previous tag
                inTag = true;
                continue;

              } else if (ch == '<') {

                // last-tag state
                lastTag = newText.substring(i,i+3);

                if (lastTag.equals("<b>") || lastTag.equals("<i>") || lastTag.equals("<u>") || lastTag.equals("<fo")) {
                  inTag = false;
                  continue;
                }

              } else if (inTag) {

                // still in tag so don't keep checking
                continue;

              }

              // tag seems set
              break;

            }

            // set code depending on code
            if (lastTag.startsWith("<p>") || lastTag.startsWith("<p ")) {

              // remove last extra return
              newText = newText.replaceFirst("SPECTRUMSCM_NEWLINE", "");

            } else if (
              newText.substring(
                newText.indexOf('<',newText.indexOf("SPECTRUMSCM_NEWLINE")),
                newText.indexOf('<',newText.indexOf("SPECTRUMSCM_NEWLINE")) + 7
              ).equals("</body>")
            ) {

              // add <br> and equivalent nbsp to create breathing room
              newText = newText.replaceFirst("SPECTRUMSCM_NEWLINE", "<br>&nbsp;");

            } else {

              // add a return tag
              newText = newText.replaceFirst("SPECTRUMSCM_NEWLINE", "<br>");

            }

          } else {

            // we're in a list
            listFlag = 1;

            // start a new list item
            newText = newText.replaceFirst("SPECTRUMSCM_NEWLINE", "<li>");

          }

          // reset text
          textPane.setText(newText);

          // figure out character at new cursor position to see if its a newline
          try {

            // caretPosition is the document offset from before the marker went in. When the
            // character there is a newline and no list item was added, the caret moves one past
            // it.
            String currentChar = textPane.getText(caretPosition,1);

            // put cursor before character
            if (listFlag == 0 && currentChar.equals("\n")) {

              // set cursor position
              try {
                textPane.setCaretPosition(caretPosition + 1);
              } catch(IllegalArgumentException exception) {

                // revert to previous selection
                textPane.setCaretPosition(caretPosition);

              }

            // reset the caret after the text if we had actual content
            } else {

              // set to original
              textPane.setCaretPosition(caretPosition);

            }

          } catch (Exception exception) {
          }

        }

      }


      // key pressed handler (for control keys)
      public void keyPressed(KeyEvent event) {

        // check for control characters that have special handling
        if (event.getKeyCode() == KeyEvent.VK_B && event.isControlDown()) {

          // intercept the handling of the keyboard technique
          toggleBold();

        } else if (event.getKeyCode() == KeyEvent.VK_U && event.isControlDown()) {

          // intercept the handling of the keyboard technique
          toggleUnderline();

        } else if (event.getKeyCode() == KeyEvent.VK_I && event.isControlDown()) {

          // intercept the handling of the keyboard technique
          toggleItalic();

        } else if (event.getKeyCode() == KeyEvent.VK_V && event.isControlDown()) {

          // pick up text from the clipboard and convert to html to add to the editor
          Transferable content = null;
          // Pasted text goes in as plain text with a marker before each newline. Every marker in
          // the whole HTML then becomes "<br>", so pasted line breaks survive. The event is
          // consumed only on success; if the clipboard holds no string, the exception skips
          // consume and the default paste runs.
          String text = null;
          try {

            // get the transferable text
            content = textPane.getToolkit().getSystemClipboard().getContents(null);

            // get the text
            text = (String)content.getTransferData(DataFlavor.stringFlavor);

            // convert any newlines to a special replaceable marker
            text = text.replaceAll("\n", "SPECTRUMSCM_NEWLINE\n");

            // replace current selection
            textPane.replaceSelection(text);

            // spot reset text - HACK!!!!!!!!!!
            text = textPane.getText().replaceAll("SPECTRUMSCM_NEWLINE", "<br>");
            textPane.setText(text);

            // suck the keystroke
            event.consume();

          } catch (Exception exception) {
          }

        // next check for delete key on lists
        } else if (event.getKeyChar() == KeyEvent.VK_BACK_SPACE) {

          // get selection start
          int caretPosition = textPane.getCaretPosition();

          // save previous selection
          int selectionStart = textPane.getSelectionStart();
          // VK_BACK_SPACE is 8, the same value as the '\b' key char, so comparing getKeyChar
          // matches backspace.
          int selectionEnd = textPane.getSelectionEnd();

          // get the text from the text pane
          String text = textPane.getText();

          // add an offset marker to the text
          textPane.replaceSelection("SPECTRUMSCM_BACKSPACE");

          // check what's in the area of the marker
          int currentPos = -1;
          boolean inTag = false;
          boolean brFlag = false;
          boolean liFlag = false;
          int lastTagPos = -1;
          int listEndPos = -1;
          String newText = textPane.getText();

          HtmlEditor.debugLog(1,"Start of delete, newText={"+newText+"}");

          // go back from marker and catch character and determine if its a space
          // (which has <br> before), one of several <li> tags (the borderline
          // cases) or next <ul>|<ol> tag or regular character (which means we
          // can safely pass the event through)
          currentPos = newText.indexOf("SPECTRUMSCM_BACKSPACE");
          // Walks back from the marker, and the first non-blank thing decides. "<br>" sets brFlag.
          // "<li>" sets liFlag and keeps walking, and a "<ul" or "<ol" after it clears liFlag
          // again. "</li>", "</ol>" or "</ul>" records listEndPos. Visible text stops the walk
          // with no flag set.
          int i = currentPos - 1;
          for (; i >= 0; i--) {

            // check the first non-whitespace character
            char ch = newText.charAt(i);
            if (!Character.isWhitespace(ch)) {
              if (ch == '>') {

                // in a tag ... look for beginning of tag
                inTag = true;
                lastTagPos = i;
                continue;

              } else if (ch == '<') {

                // check type of tag encountered
                String tagString = newText.substring(i,lastTagPos + 1);
                if (tagString.equals("<br>")) {

                  // signal end of looking
                  brFlag = true;

                } else if (tagString.equals("<li>")) {

                  // signal end of looking
                  liFlag = true;
                  inTag = false;
                  continue;

                } else if (
                  tagString.equals("</li>") ||
                  tagString.equals("</ol>") ||
                  tagString.equals("</ul>")
                ) {

                  // set end of list position
                  listEndPos = i;
                  break;

                } else if (
                  newText.substring(i,i+3).equals("<ul") ||
                  newText.substring(i,i+3).equals("<ol")
                ) {

                  // reset flag to avoid clear list
                  liFlag = false;

                }

                // not in a tag
                inTag = false;

              }

              // check again to see if still in tag (i.e. only whitespace
              // between the tag)
              if (inTag) {

                // still in tag
                continue;

              }

              // break if not in tag
              break;

            }

          }

          // check the flag that denotes what part of the document that we
          // are going to blow away
          if (!brFlag && !liFlag) {

            // pass things through
            if (listEndPos != -1) {

              // we want to empty the following <li> directly after list
              // so that we don't pick up the extra <br> during delete
              String preamble = newText.substring(0,listEndPos);
              // The caret is at the start of a line right after a list, and listEndPos is that
              // list's closing tag. The text up to the next "<br>" or "<p>" is pulled into the
              // list as its last item, and that tag is dropped. For example, "<li>a</li></ul>",
              // then the marker, then "b<br>c", becomes "<li>a</li><li>b</ul>c". With no such tag,
              // everything from the closing tag through the marker is removed.
              String listEnd = newText.substring(
                listEndPos,
                newText.indexOf(">", listEndPos) + 1
              );

              // get indexes of next <p>, <br> (outside of list, the assumption
              // is that we have a line that we join at the end of the list)
              int currentIndex = currentPos + "SPECTRUMSCM_BACKSPACE".length();
              int tagIndex = newText.indexOf("<", currentIndex);
              String contents = null;
              while (tagIndex != -1) {

                // get the two following characters
                String twoTags = newText.substring(tagIndex,tagIndex + 4);
                if (
                  twoTags.startsWith("<br>") ||
                  twoTags.startsWith("<p>")
                ) {

                  // the start and end index of the contents
                  int startIndex = currentIndex;
                  int endIndex = tagIndex;

                  // save the contents
                  contents = newText.substring(startIndex,endIndex);

                  // reset tagIndex to end of tag
                  tagIndex = newText.indexOf(">", tagIndex + 1);

                  // found the trailing contents
                  break;

                }

                // set to next < tag
                tagIndex = newText.indexOf("<", tagIndex + 1);

              }

              // set up for postamble
              String postamble = null;
              if (contents == null) {

                // put whatever's after our request back in
                postamble = newText.substring(currentIndex);

                // join the pieces together in a funny way
                newText = preamble + postamble;

              } else {

                // we have trailing contents
                postamble = newText.substring(tagIndex + 1);

                // check which style of list we are in currently
                if (listEnd.equals("</li>")) {

                  // put whatever's after our request back in
                  newText = preamble + " " + contents + listEnd + postamble;

                } else {

                  // put whatever's after our request back in
                  newText = preamble + "<li>" + contents + listEnd + postamble;

                }

              }

              // load text back into text pane
              textPane.setText(newText);

              // put cursor back in place
              textPane.setCaretPosition(caretPosition);

              HtmlEditor.debugLog(1,"End of delete (listEnd), newText={"+newText+"}");

              // don't pass the key through since we did most of the work
              event.consume();

            } else {

              // put back original
              textPane.setText(text);

              HtmlEditor.debugLog(1,"Passing delete through to system");

              // set text pane properties back
              try {

                // Ordinary text precedes the caret. The original text and selection come back, and
                // the event is left unconsumed so Swing's own backspace does the delete.
                textPane.setCaretPosition(caretPosition);
                textPane.setSelectionStart(selectionStart);
                textPane.setSelectionEnd(selectionEnd);

              } catch (Exception exception) {
              }

            }

          } else {

            // figure out what to change it to
            String correction = "";
            // A "<br>" is removed with nothing in its place. Leaving a list item puts "<br>&nbsp;"
            // where the cut began.
            if (liFlag) {

              // substitute with a <br> tag to indicate the end of list
              // item (note that the &nbsp; is stripped out of the html)
              correction = "<br>&nbsp;";

            } else {

              // merge the string into the preamble
              correction = "";

            }

            // keep everything before the position where the scan stopped
            // and put whatever's after our request back in
            String preamble = newText.substring(0,i);
            // The cut runs from where the walk stopped, at the '<' of the last tag reached,
            // through the end of the marker. It removes that tag and the selection together.
            String postamble = newText.substring(
              currentPos + "SPECTRUMSCM_BACKSPACE".length()
            );

            // join the pieces together in a funny way
            newText = preamble + correction + postamble;

            // put preamble and postamble in text pane
            textPane.setText(newText);

            HtmlEditor.debugLog(1,"End of delete (br|li), newText={"+newText+"}, getText={"+textPane.getText()+"}");

            // set text pane properties back
            try {

              textPane.setCaretPosition(caretPosition);

            } catch (IllegalArgumentException exception) {

              // the html views that swing uses to compute text layout
              // only accept positions that match their own view positions
              // exactly, and the editor converts the \n to a <br> which
              // doesn't help things.  The only solution is to walk the
              // selection offset down until we find a non-exceptional
              // condition (which will be at worst when pos==1)
              for (int pos = caretPosition; pos > 0; pos--) {

                // set selection starting point
                boolean exceptionOccurred = false;
                try {
                  textPane.setSelectionStart(pos-1);
                  textPane.setSelectionEnd(pos);
                } catch (Exception exception1) {
                  exceptionOccurred = true;
                }

                // break loop if we didn't get an exception
                if (!exceptionOccurred) {
                  break;
                }

              }

            }

            // we did the work, so don't pass the key through
            event.consume();

          }

        }

      }


      // this handler does nothing
      public void keyReleased(KeyEvent event) {
      }


    });

  }


  /**
    The method sets the text in the html editor pane
    @param  text  string for the new text
    @scope  public
  */

  public void setText(String text) {

    //  set text
    textPane.setText(text);

  }


  /**
    The method sets the caret position in the html editor pane
    @param  position  integer for the position of the caret in the text
    @scope  public
  */

  public void setCaretPosition(int position) {

    //  set caret
    textPane.setCaretPosition(position);

  }


  /**
    The method sets the font for the edit field
    @param  font  font to use when rendering text
    @scope  public
  */

  public void setFont(Font font) {

    //  set proper font
    if (textPane != null) {
      textPane.setFont(font);
    }

  }


  /**
    The method returns the toolbar component of the editor
    @return toolbar  jpanel with the toolbar
    @scope  public
  */

  public JPanel getToolbar() {

    // return toolbar
    return toolbar;

  }


  /**
    The method returns the jtextpane that is associated with this editor
    @return text pane  jtextpane with the html content
    @scope  public
  */

  public JTextPane getTextPane() {

    // return text pane
    return textPane;

  }


  /**
    The method returns true if the cursor position is already in a list item
    @return true if in a list item
    @scope  private
  */

  private boolean isInListItem(String newText) {

    // go backwards from next newline to see if we
    // check off any ending list tags (this would
    // imply we are not in a list)
    boolean inList = false;
    // Scanning back from the marker, each "</ul>" or "</ol>" raises listCount, so items of lists
    // closed before the caret are skipped. An opening list tag, or "<li>", met at listCount 0
    // means the caret is inside a list.
    int listCount = 0;
    for (
      int currentPos = newText.indexOf("SPECTRUMSCM_NEWLINE");
      currentPos >= 0;
      currentPos--
    ) {

      // check the character against the ending tags
      if (newText.charAt(currentPos) != '<') {
        continue;
      } else {
        // Every '<' scanned lies before the marker, which is 19 characters long, so this
        // 5-character substring cannot run past the end.
        String tagString = newText.substring(currentPos,currentPos + 5);
        if (
          tagString.startsWith("</ul>") ||
          tagString.startsWith("</ol>")
        ) {

          // increase list level
          listCount++;

        } else if (
          tagString.startsWith("<ul") ||
          tagString.startsWith("<ol")
        ) {

          // check to see if we have ended all of our ends
          if (listCount == 0) {

            // known to be in it
            inList = true;
            break;

	    } else {

	      // known to not be in it (yet)
	      listCount--;

	    }

        } else {

          // check for list item
          if (listCount == 0 && tagString.startsWith("<li>")) {

            // we are in a list item
            inList = true;
            break;

          }

        }

      }

    }

    // This is false when no open list or item precedes the marker, including a document with no
    // lists.
    return inList;

  }

/* action methods */

  /**
    The method takes the finished html editor text and returns it as a string
    @return newText   string containing the new html text
    @scope  public
  */

  public String getText() {

    //  get text
    return textPane.getText();

  }


  /**
    The method takes the current selection in the text pane and iterates through
    trying to switch on all the bold tags and change the selection
    @scope  public
  */

  public void toggleBold() {

    // save the selection
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    // set caret to start and see if its bolded
    int caretPosition = Math.min(selectionStart, selectionEnd);
    // Moving the caret to the selection start makes getCharacterAttributes report that character's
    // style. The first selected character therefore decides whether bold is turned on or off for
    // the whole selection.
    textPane.setCaretPosition(caretPosition);
    boolean bold = StyleConstants.isBold(textPane.getCharacterAttributes());

    // reset the selection
    textPane.setSelectionStart(selectionStart);
    // The selection is restored so the change covers all of it, not just the caret.
    textPane.setSelectionEnd(selectionEnd);

    // toggle bolded characters
    SimpleAttributeSet newAttributes = new SimpleAttributeSet();
    StyleConstants.setBold(newAttributes, !bold);
    // With replace set to false, only bold changes and other attributes stay. With no selection,
    // JTextPane applies it to the input attributes for the next typed text.
    textPane.setCharacterAttributes(newAttributes, false);

    // reset the focus
    textPane.requestFocus();

  }


  /**
    The method takes the current selection in the text pane and iterates through
    trying to switch on all the underline tags and change the selection
    @scope  public
  */

  public void toggleUnderline() {

    // save the selection
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    // set caret to start and see if its underlined
    int caretPosition = Math.min(selectionStart, selectionEnd);
    textPane.setCaretPosition(caretPosition);
    // Same scheme as toggleBold: the first selected character decides, and only underline changes.
    boolean underline = StyleConstants.isUnderline(textPane.getCharacterAttributes());

    // reset the selection
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);

    // toggle underlined characters
    SimpleAttributeSet newAttributes = new SimpleAttributeSet();
    StyleConstants.setUnderline(newAttributes, !underline);
    textPane.setCharacterAttributes(newAttributes, false);

    // reset the focus
    textPane.requestFocus();

  }


  /**
    The method takes the current selection in the text pane and iterates through
    trying to switch on all the italic tags and change the selection
    @scope  public
  */

  public void toggleItalic() {

    // save the selection
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    // set caret to start and see if its italicized
    int caretPosition = Math.min(selectionStart, selectionEnd);
    textPane.setCaretPosition(caretPosition);
    // Same scheme as toggleBold: the first selected character decides, and only italic changes.
    boolean italic = StyleConstants.isItalic(textPane.getCharacterAttributes());

    // reset the selection
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);

    // toggle italicized characters
    SimpleAttributeSet newAttributes = new SimpleAttributeSet();
    StyleConstants.setItalic(newAttributes, !italic);
    textPane.setCharacterAttributes(newAttributes, false);

    // reset the focus
    textPane.requestFocus();

  }


  /**
    The method does the heavy lifting for increasing the indentation of a list
    or selection inside a list.
    @scope  public
  */

  public void increaseListIndent() {

    // set procedure in motion
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    // get the text from the text pane
    String text = textPane.getText();

    // tag the selection with an opening indicator (at the beginning of it)
    textPane.setSelectionEnd(selectionStart);
    textPane.replaceSelection(LIST_INC_MARKER);

    // tag the selection with a closing indicator
    textPane.setSelectionStart(selectionEnd + LIST_INC_MARKER.length());
    textPane.setSelectionEnd(selectionEnd + LIST_INC_MARKER.length());
    // The start marker is already in the document, so the end of the selection has moved right by
    // its 20 characters. With a selection from 10 to 15, the end marker goes in at 35.
    textPane.replaceSelection(LIST_DEC_MARKER);

    // get the new text from the text pane
    String newText = textPane.getText();
    HtmlEditor.debugLog(1,"Start of listInc, newText={"+newText+"}");

    // restore the original text
    textPane.setText(text);

    // ask the user which list to create or join
    int selectedType = chooseListType(detectListType(newText));
    if (selectedType == -1) {

      // cancelled, so restore the selection
      textPane.setSelectionStart(selectionStart);
      textPane.setSelectionEnd(selectionEnd);
      return;

    }

    // reach back to see the state of the list opener
    int startPos = newText.indexOf(LIST_INC_MARKER);
    int endPos = newText.indexOf(LIST_DEC_MARKER);
    int tagEndPos = -1;
    boolean inTag = false;
    // Walks back from the start marker over whitespace and tags. An empty "<p>" or "<li>" right
    // before the selection is removed so the list takes its place. A closing list or paragraph
    // tag, or a "<br>", stops the walk. An opening "<b>", "<i>", "<u>" or "<font ...>" has the
    // marker moved in front of it, so the list opens outside the formatting.
    for (int i = startPos - 1; i >= 0; i--) {

      // get the current character and decide which position to evaluate
      char ch = newText.charAt(i);
      if (Character.isWhitespace(ch)) {

        // skip whitespace
        continue;

      } else if (ch == '>') {

        // we are in a tag
        inTag = true;
        tagEndPos = i;
        continue;

      } else if (ch == '<') {

        // to decide what's what, we need to check what kind of tag we started
        String tag = newText.substring(i,tagEndPos + 1);

        // if the previous line was (a) empty and (b) open paragraph, convert
        // to regular list item denoter
        if (
          tag.equals("<p>") ||
          tag.startsWith("<p ") ||
          tag.equals("<li>")
        ) {

          // remove empty paragraph formatting and change the start to the position
          // where the list began
          newText = newText.substring(0,i) + newText.substring(startPos);
          // Everything from the tag up to the marker is removed, so later offsets shift left by
          // the same amount. A tag at 40 and a marker at 47 give diff 7, startPos 40, and endPos 7
          // less.
          int diff = startPos - i;
          startPos = i;
          endPos = endPos - diff;
          break;

        } else if (
          tag.equals("</ul>") ||
          tag.equals("</ol>") ||
          tag.equals("</p>") ||
          tag.equals("<br>")
        ) {

          // we have hit an end or paragraph marker so don't bother looking further
          break;

        } else if (
          tag.startsWith("<font ") ||
          tag.equals("<b>") ||
          tag.equals("<i>") ||
          tag.equals("<u>")
        ) {

          // just pull out the last opting tag since we must cut and paste
          // this to remove it (all <br>s and <p>s will be turned to list
          // items at end of the method so this makes sure the stuff matches)
          newText =
            newText.substring(0,i) +
            LIST_INC_MARKER +
            tag +
            newText.substring(tagEndPos + LIST_INC_MARKER.length() + 1);

          startPos = i;
          inTag = false;

        }

      } else if (!inTag) {

        // we found non-whitespace so leave
        break;

      }

    }

    // replace all paragraphs and <br>s with <li>s
    String[] typeString = {"<br>","<p>","<p ","</p>"};
    // Within the selection, each "<br>", "<p>" and "<p ...>" becomes a new "<li>". Every "</p>",
    // and any of these tags starting after the end marker, is removed instead.
    for (int i = 0; i < typeString.length; i++) {

      // find the next possible type
      int currentPos = newText.indexOf(typeString[i], startPos);

      // while we can keep going
      while (currentPos != -1 && currentPos < endPos + LIST_DEC_MARKER.length() + 4) {

        // change to a list item, skip to the close angle bracket
        int newPos = newText.indexOf('>', currentPos);
        // The while bound reaches 4 characters past the end marker, so a tag directly after the
        // selection, such as its closing "</p>", is also caught and removed.
        if (typeString[i].equals("</p>") || currentPos > endPos) {

          // remove the tag
          newText = newText.substring(0,currentPos) + newText.substring(newPos + 1);

        } else {

          // add li and remove the requested tag
          newText = newText.substring(0,currentPos) + "<li>" + newText.substring(newPos + 1);

        }

        // find next tag of this type
        currentPos = newText.indexOf(typeString[i], startPos);
        // Each edit before the end marker shifts it, so its offset is read again after every
        // change. The search restarts at startPos because converted tags no longer match.
        endPos = newText.indexOf(LIST_DEC_MARKER);

      }

    }

    // match up find/replace to accomodate type
    if (selectedType == BULLET_DISC) {

      // replace opening tag with ul (no type)
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ul><li>");
      // The start marker becomes the list opening plus the first item, and the end marker becomes
      // the matching close.
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");

    } else if (selectedType == BULLET_CIRCLE) {

      // replace opening tag with ul circle
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ul type=circle><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");

    } else if (selectedType == BULLET_SQUARE) {

      // replace opening tag with ul square
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ul type=square><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");

    } else if (selectedType == NUMBERED_DECIMAL) {

      // replace opening tag with ol decimal
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ol><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");

    } else if (selectedType == NUMBERED_LOWER_ALPHA) {

      // replace opening tag with ol lower alpha (a,b,c,etc)
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=a><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");

    } else if (selectedType == NUMBERED_UPPER_ALPHA) {

      // replace opening tag with ol upper alpha (A,B,C,etc)
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=A><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");

    } else if (selectedType == NUMBERED_LOWER_ROMAN) {

      // replace opening tag with ol lower roman (i,ii,iii,etc)
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=i><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");

    } else if (selectedType == NUMBERED_UPPER_ROMAN) {

      // replace opening tag with ol upper roman (I,II,III,etc)
      newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=I><li>");
      newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");

    } else if (selectedType == JOIN_ABOVE) {

      // join the selection to the preceding list: the end of the
      // previous list is dropped and the selection becomes a new item

      // cut string into pieces and put it back together in the desired
      // format.  First preserve the previous list opening
      String preamble = newText.substring(0,listStartPos);
      // listStartPos points at the "</ul>" or "</ol>" ending the list above. Everything from there
      // through the start marker is dropped, so that list stays open and the selection becomes its
      // next item. For example, "<ul><li>a</li></ul>", then the start marker, then "b", then the
      // end marker, becomes "<ul><li>a</li><li>b</ul>".
      String change = newText.substring(
        listStartPos,
        startPos + LIST_INC_MARKER.length()
      );

      // now slice off the new list contents and join to the preamble
      String postamble = newText.substring(startPos + LIST_INC_MARKER.length());
      newText = preamble + "<li>" + postamble;

      // figure out tail
      if (change.startsWith("</ol>")) {

        // we have an ol, convert to ol
        newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");

      } else {

        // we have an ul, convert to ul
        newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");

      }

    } else if (selectedType == JOIN_BELOW) {

      // join the selection to the following list: the opening of the
      // following list is moved up to the start of the selection

      // cut string into pieces and put it back together in the desired
      // format.  First preserve the following list opening
      int listOpenPos = newText.indexOf("<ul", endPos);
      int olOpenPos = newText.indexOf("<ol", endPos);
      if (listOpenPos == -1 || (olOpenPos != -1 && olOpenPos < listOpenPos)) {
        listOpenPos = olOpenPos;
      }
      int listItemPos = newText.indexOf("<li>", listOpenPos);
      // change is the following list's opening tag, from its "<ul" or "<ol" up to its first
      // "<li>". It replaces the start marker, so that list now opens at the selection. The text
      // from the end marker to that first item, including the old opening, is cut out.
      String change = newText.substring(listOpenPos, listItemPos);

      // now slice off the new list contents and join to the change we planned
      String preamble = newText.substring(0, endPos);
      String postamble = newText.substring(listItemPos);
      newText = preamble.replaceFirst(LIST_INC_MARKER, change + "<li>");
      newText = newText + postamble;

    } else if (selectedType == (JOIN_ABOVE | JOIN_BELOW)) {

      // join the preceding list, the selection and the following list
      // into one list; the text in the selection is preserved as a
      // single new item

      // cut string into pieces and put it back together in the desired
      // format.  First find the following list's first item
      int listItemPos = newText.indexOf("<li>", endPos);

      // The closing tag of the list above and the opening of the list below are both cut. This
      // leaves one list, with the selection as a single item between them.
      String preamble = newText.substring(0,listStartPos);
      String selection = newText.substring(startPos + LIST_INC_MARKER.length(),endPos);
      String postamble = newText.substring(listItemPos);
      newText = preamble + "<li>" + selection + postamble;

    }

    // load text back into text pane
    textPane.setText(newText);

    HtmlEditor.debugLog(1,"End of listInc, newText={"+newText+"}");

  }


  /**
    The method implements a list choose dialog
  */

  private int chooseListType(int listType) {

    // load up list choices
    JPanel chooseListPanel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    // Actions (new or join) and list kinds (bullet or numbered) sit in separate button groups, so
    // a kind stays selected while a join is picked.
    ButtonGroup actionGroup = new ButtonGroup();

    // always add create new
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridheight = 1;
    constraints.gridwidth = 2;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    newListRadio = new JRadioButton("Create New List");
    newListRadio.setSelected(true);
    // Pressing Ok without touching anything creates a new disc bullet list.
    this.listType = BULLET_DISC;
    joinFlags = listType;
    actionGroup.add(newListRadio);
    chooseListPanel.add(newListRadio, constraints);

    // always add bullet list
    ButtonGroup typeGroup = new ButtonGroup();
    bulletListRadio = new JRadioButton("Bullet List");
    bulletTypeCombo = new JComboBox();
    bulletTypeCombo.setRenderer(new SeparatorListCellRenderer());
    bulletTypeCombo.addItem(discLabel);
    bulletTypeCombo.addItem(circleLabel);
    bulletTypeCombo.addItem(squareLabel);

    // always add numbered list
    numberedListRadio = new JRadioButton("Numbered List");
    numberedTypeCombo = new JComboBox();
    numberedTypeCombo.addItem(numericLabel);
    numberedTypeCombo.addItem(lowerAlphaLabel);
    numberedTypeCombo.addItem(upperAlphaLabel);
    numberedTypeCombo.addItem(lowerRomanLabel);
    numberedTypeCombo.addItem(upperRomanLabel);

    // add all the controls to the type group
    typeGroup.add(bulletListRadio);
    typeGroup.add(numberedListRadio);
    bulletListRadio.setSelected(true);
    // Bullet is preselected, so the numbered style combo starts disabled.
    numberedTypeCombo.setEnabled(false);

    // add new list caption to panel
    constraints.gridy++;
    constraints.gridwidth = 1;
    chooseListPanel.add(Box.createHorizontalStrut(20), constraints);
    constraints.gridx = 1;
    constraints.gridy++;
    chooseListPanel.add(bulletListRadio, constraints);
    constraints.gridx++;
    constraints.weightx = 0.0;
    chooseListPanel.add(bulletTypeCombo, constraints);
    constraints.gridx--;
    constraints.gridy++;
    constraints.weightx = 1.0;
    chooseListPanel.add(numberedListRadio, constraints);
    constraints.gridx++;
    constraints.weightx = 0.0;
    chooseListPanel.add(numberedTypeCombo, constraints);

    // add list join actions (disabled when not available)
    joinAboveRadio = new JRadioButton("Join List Above");
    actionGroup.add(joinAboveRadio);
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.gridwidth = 2;
    constraints.weightx = 1.0;
    chooseListPanel.add(joinAboveRadio, constraints);

    // disable to buttons if we can't join above
    if ((listType & JOIN_ABOVE) == 0) {
      joinAboveRadio.setEnabled(false);
    }
    joinBelowRadio = new JRadioButton("Join List Below");
    actionGroup.add(joinBelowRadio);
    constraints.gridy++;
    chooseListPanel.add(joinBelowRadio, constraints);

    // disable to buttons if we can't join below
    if ((listType & JOIN_BELOW) == 0) {
      joinBelowRadio.setEnabled(false);
    }
    joinBothRadio = new JRadioButton("Join Lists Above & Below");
    actionGroup.add(joinBothRadio);
    constraints.gridy++;
    chooseListPanel.add(joinBothRadio, constraints);

    // disable to buttons if we can't join above and below
    if ((listType & JOIN_ABOVE) == 0 || (listType & JOIN_BELOW) == 0) {
      joinBothRadio.setEnabled(false);
    }

    // add action listeners (which enable and disable the type combos)
    newListRadio.addActionListener(this);
    bulletListRadio.addActionListener(this);
    // The combos report here as well, so changing a style updates listType without touching a
    // radio.
    bulletTypeCombo.addActionListener(this);
    numberedListRadio.addActionListener(this);
    numberedTypeCombo.addActionListener(this);
    joinAboveRadio.addActionListener(this);
    joinBelowRadio.addActionListener(this);
    joinBothRadio.addActionListener(this);

    // display dialog
    int decision = JOptionPane.showConfirmDialog(
      dialog,
      chooseListPanel,
      "Select List Action",
      JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.QUESTION_MESSAGE
    );
    // 0 is JOptionPane.OK_OPTION. Cancel and closing the dialog both give -1.
    if (decision != 0) {

      // reset to cancel
      this.listType = -1;

    }

    return this.listType;

  }

  /**
    The method receives an action event and determines if we have to alter
    the display operators.
  */

  public void actionPerformed(ActionEvent event) {

    // check the event source
    Object source = event.getSource();
    // Choices are stored in this.listType, which chooseListType returns.
    if (source == newListRadio) {

      // enable all other settings
      newListRadio.setEnabled(true);
      bulletListRadio.setEnabled(true);
      numberedListRadio.setEnabled(true);
      joinAboveRadio.setEnabled((joinFlags & JOIN_ABOVE) != 0);
      joinBelowRadio.setEnabled((joinFlags & JOIN_BELOW) != 0);
      joinBothRadio.setEnabled((joinFlags & JOIN_ABOVE) != 0 && (joinFlags & JOIN_BELOW) != 0);

      // disable one of the list style mechanism depending on which is
      // chosen
      if (bulletListRadio.isSelected()) {

        // we have selected a bulleted list
        bulletTypeCombo.setEnabled(true);
        numberedTypeCombo.setEnabled(false);

      } else {

        // we have selected a numbered list
        numberedTypeCombo.setEnabled(true);
        bulletTypeCombo.setEnabled(false);

      }

    } else if (
      (source == joinAboveRadio) ||
      (source == joinBelowRadio) ||
      (source == joinBothRadio)
    ) {

      // record which join the user has chosen
      if (source == joinAboveRadio) {

        // we have selected join above
        this.listType = JOIN_ABOVE;

      } else if (source == joinBelowRadio) {

        // we have selected join below
        this.listType = JOIN_BELOW;

      } else if (source == joinBothRadio) {

        // we have selected join above and below
        this.listType = JOIN_ABOVE | JOIN_BELOW;

      }

      // enable edit and disable the buttons
      newListRadio.setEnabled(true);
      // The bullet and numbered radios are disabled so the style block at the end of this method
      // leaves the join value alone. Choosing "Create New List" enables them again, and the style
      // block then overwrites listType with a style.
      bulletListRadio.setEnabled(false);
      numberedListRadio.setEnabled(false);
      bulletTypeCombo.setEnabled(false);
      numberedTypeCombo.setEnabled(false);
      joinAboveRadio.setEnabled((joinFlags & JOIN_ABOVE) != 0);
      joinBelowRadio.setEnabled((joinFlags & JOIN_BELOW) != 0);
      joinBothRadio.setEnabled((joinFlags & JOIN_ABOVE) != 0 && (joinFlags & JOIN_BELOW) != 0);

    } else if (
      (source == bulletListRadio) ||
      (source == numberedListRadio)
    ) {

      // enable all other buttons
      bulletListRadio.setEnabled(true);
      numberedListRadio.setEnabled(true);

      // disable one of the list style mechanism depending on which is
      // chosen
      if (bulletListRadio.isSelected()) {

        // we have selected a bulleted list
        bulletTypeCombo.setEnabled(true);
        numberedTypeCombo.setEnabled(false);

      } else {

        // we have selected a numbered list
        numberedTypeCombo.setEnabled(true);
        bulletTypeCombo.setEnabled(false);

      }

    }

    // set bullet list setting
    if (bulletListRadio.isEnabled() && bulletListRadio.isSelected()) {

      // we have selected a bullet list
      String listTypeString = (String)bulletTypeCombo.getSelectedItem();
      if (listTypeString.equals(circleLabel)) {

        // set to circle
        this.listType = BULLET_CIRCLE;

      } else if (listTypeString.equals(squareLabel)) {

        // set to square
        this.listType = BULLET_SQUARE;

      } else {

        // set to disk
        this.listType = BULLET_DISC;

      }

    } else if (numberedListRadio.isEnabled() && numberedListRadio.isSelected()) {

      // we have selected a numbered list
      String listTypeString = (String)numberedTypeCombo.getSelectedItem();
      if (listTypeString.equals(lowerAlphaLabel)) {

        // set to lower alpha
        this.listType = NUMBERED_LOWER_ALPHA;

      } else if (listTypeString.equals(upperAlphaLabel)) {

        // set to upper alpha
        this.listType = NUMBERED_UPPER_ALPHA;

      } else if (listTypeString.equals(lowerRomanLabel)) {

        // set to lower roman
        this.listType = NUMBERED_LOWER_ROMAN;

      } else if (listTypeString.equals(upperRomanLabel)) {

        // set to upper roman
        this.listType = NUMBERED_UPPER_ROMAN;

      } else {

        // set to decimal numeric
        this.listType = NUMBERED_DECIMAL;

      }

    }

  }


  /**
    The method does the heavy lifting for decreasing the indentation of a list
    or selection inside a list.  The algorithm doesn't look for <p> tags but
    aims to convert a list <li> into <br>s.
    @scope  public
  */

  public void decreaseListIndent() {

    // save the caret position and selection
    int caretPosition = textPane.getCaretPosition();
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    // get the text from the text pane
    String text = textPane.getText();

    // tag the selection with an closing indicator (at the beginning of it)
    textPane.setSelectionEnd(selectionStart);
    textPane.replaceSelection(LIST_DEC_MARKER);

    // tag the selection with an opening indicator
    textPane.setSelectionStart(selectionEnd + LIST_DEC_MARKER.length());
    textPane.setSelectionEnd(selectionEnd + LIST_DEC_MARKER.length());
    // Here the order is reversed: the decrease marker marks the selection start and the increase
    // marker its end. The end offset again moves by the first marker's 20 characters.
    textPane.replaceSelection(LIST_INC_MARKER);

    // get the new text from the text pane (also look at caretPosition
    // and selectionEnd)
    String newText = textPane.getText();
    HtmlEditor.debugLog(1,"Start of listDec, newText={"+newText+"}");

    // restore the original text
    textPane.setText(text);

    // set up selection if possible
    try {

      // set proper insertion point and selection again because
      // old setText may have messed up the insertion point
      textPane.setCaretPosition(caretPosition);
      textPane.setSelectionStart(selectionStart);
      textPane.setSelectionEnd(selectionEnd);

    } catch (Exception exception) {
      // quiet
    }

    // detect all the list goodies from the text and prepare
    // for resolution into a newText
    String currentChar = "";
    int dec = -1;
    int inc = -1;
    int prevListStartPos = -1;
    int prevListItemPos = -1;
    int prevOtherTagPos = -1;
    int prevNonBlankPos = -1;
    boolean inTag = false;
    int insideCount = 0;
    dec = newText.indexOf(LIST_DEC_MARKER);
    inc = newText.indexOf(LIST_INC_MARKER);
    // Walks back from the selection start. insideCount skips nested lists closed before the
    // selection, so the first "<ul" or "<ol" met at depth 0 is the list holding the selection.
    // Along the way the walk records the nearest "</li>" at depth 0, a formatting tag opened
    // before any text, and the nearest visible character, ignoring whitespace and "&#160;".
    for (int i = dec - 1; i > 0; i--) {

      // get the current character and decide which position to evaluate
      char ch = newText.charAt(i);
      if (ch == '<') {

        // to decide what's what, we need to check what kind of tag we started
        currentChar = newText.substring(i,i+6);

        // save the tag if we're looking for <li> and there's no text in the line
        if (currentChar.startsWith("</li>") && insideCount == 0) {

          // save the position
          prevListItemPos = i;

        }

        // look for another list end
        if (currentChar.startsWith("</ul") || currentChar.startsWith("</ol")) {

          // we've found a nested list
          insideCount++;

        }

        // look to see that we are actually looking for a list opening
        if (currentChar.startsWith("<ul") || currentChar.startsWith("<ol")) {

          // decide if we have to skip this list
          if (insideCount == 0) {

            // save the position for the end of the list
            prevListStartPos = i;
            break;

          } else {

            // pop out of inner list
            insideCount--;

          }

        }

        // set flag for preserving previous formatting tags
        if (
          prevNonBlankPos == -1 &&
          (
            currentChar.startsWith("<font ") ||
            currentChar.startsWith("<b>") ||
            currentChar.startsWith("<i>") ||
            currentChar.startsWith("<u>")
          )
        ) {

          // save text format position to preserve it
          prevOtherTagPos = i;

        }

        // set flag to not look for more tag values
        inTag = false;

      } else if (ch == '>') {

        // we are in a tag
        inTag = true;

      } else if (!inTag) {

        // save flag if text present (ignoring &nbsp;)
        if (prevNonBlankPos == -1) {

          // we don't know any more about the line so look for text
          if (Character.isWhitespace(ch)) {

            // nothing there so keep looking
            continue;

          } else if (ch == ';' && i > 5) {

            // create a strings from 5 characters at to the left
            String substring = newText.substring(i-5,i+1);
            if (substring.equals("&#160;")) {

              // backup i by 5
              i -= 5;
              continue;

            }

          }

          // set point if not null
          prevNonBlankPos = i;

        }

      }

    }

    // print positions
    HtmlEditor.debugLog(2,"prevListStartPos=" + prevListStartPos);
    HtmlEditor.debugLog(2,"prevListItemPos=" + prevListItemPos);
    HtmlEditor.debugLog(2,"prevOtherTagPos=" + prevOtherTagPos);
    HtmlEditor.debugLog(2,"prevNonBlankPos=" + prevNonBlankPos);

    // make sure we found a previous list
    if (prevListStartPos == -1 && prevListItemPos == -1) {

      // show error message and return
      ScmDialog.showError(
        dialog,
        "No list found to remove, in (or before) selection."
      );
      // With no enclosing list and no earlier item, the document stays as restored above.
      textPane.requestFocus();
      return;

    }

    // reach forward from proposed new list structure to see the state of the list
    int nextNonBlankPos = -1;
    int nextListItemPos = -1;
    int nextOtherTagPos = -1;
    int nextListEndPos = -1;
    // This is set at a second list end at depth 0, or at an item met after the enclosing list has
    // closed. Either way, the lifted text is then wrapped as its own "<li>".
    int nextNextListItemPos = -1;
    insideCount = 0;
    // Walks forward from the selection end, stopping at the first visible text, at the next "<li>"
    // outside nested lists, or at a second list end. The first list end at depth 0 closes the
    // enclosing list. A closing formatting tag met before any text is kept, so slice2 includes it.
    for (int i = inc + LIST_INC_MARKER.length(); i < newText.length(); i++) {

      // get the current character and decide which position to evaluate
      char ch = newText.charAt(i);
      if (ch == '<') {

        // to decide what's what, we need to check what kind of tag we started
        currentChar = newText.substring(i,i+7);

        // look for the list end
        if (currentChar.startsWith("</ul>") || currentChar.startsWith("</ol>")) {

          // get end of list position
          if (insideCount == 0) {

            // set to first found list position
            if (nextListEndPos == -1) {

              // set position of first list end (don't see multiple yet)
              nextListEndPos = i;

            } else {

              // we have an additional ending tag so set value and we're done
              nextNextListItemPos = i;
              break;

            }

          }

          // we have a nested list
          insideCount--;

        }

        // check to see if we found a list item, if we did, then we are done
        if (currentChar.startsWith("<li>") && insideCount <= 0) {

          // check to see if we are outside list
          if (insideCount == 0) {

            // we found the next list item
            nextListItemPos = i;

          } else {

            // we have found the second available <li> tag of interest
            nextNextListItemPos = i;

          }

          break;

        }

        // check to see if we have found a following list
        if (currentChar.startsWith("<ul") || currentChar.startsWith("<ol")) {

          // set counter that we're crossing into a new list
          insideCount++;

        }

        // set flag for preserving following formatting tags
        if (
          nextNonBlankPos == -1 &&
          (
            currentChar.startsWith("</font>") ||
            currentChar.startsWith("</b>") ||
            currentChar.startsWith("</u>") ||
            currentChar.startsWith("</i>")
          )
        ) {

          // save text format position to preserve it
          nextOtherTagPos = newText.indexOf('>',i);

        }

        // keep looking to next tag
        int tagEndPos = newText.indexOf('>',i);
        // Jumping to the tag's '>' lets the loop step resume at the first character after the tag.
        if (tagEndPos != -1) {

          // reset the i to saved position
          i = tagEndPos;

        }

      } else if (ch == '&') {

        // we have to check to see if its a &nbsp; and ignore if it is
        String substring = newText.substring(i,i+6);
        if (substring.startsWith("&#160;")) {

          // prime i past all the characteds
          i += 5;
          continue;

        } else if (nextNonBlankPos == -1) {

          // save non-blank point if we have any new ones listed
          nextNonBlankPos = i;
          break;

        }

      } else if (!Character.isWhitespace(ch)) {

        // save non-blank point if we have any new ones left
        nextNonBlankPos = i;
        break;

      }

    }

    HtmlEditor.debugLog(2,"nextNonBlankPos=" + nextNonBlankPos);
    HtmlEditor.debugLog(2,"nextListItemPos=" + nextListItemPos);
    HtmlEditor.debugLog(2,"nextOtherTagPos=" + nextOtherTagPos);
    HtmlEditor.debugLog(2,"nextListEndPos=" + nextListEndPos);
    HtmlEditor.debugLog(2,"nextNextListItemPos=" + nextNextListItemPos);

    // detect what type of list we're looking at by check the previous position
    String listType = null;
    // listType here is the opening tag text of the enclosing list, for example "<ol type=a>". It
    // is reused to reopen the list after the lifted text.
    int listTagPos = prevListStartPos;
    if (listTagPos != -1) {

      // we can process it
      int endPos = newText.indexOf('>',listTagPos);
      if (endPos != -1) {

        // set lists type
        listType = newText.substring(listTagPos,endPos+1);

      }

    }

    // set up sections of newText and join them back together
    String slice1 = null;
    // slice1 is the text before the lifted part and slice2 is the lifted part itself. slice3 is
    // the text after the enclosing list, or from the next text or item.
    String slice2 = null;
    String slice3 = null;
    String endTag = "";

    // set the slices based on presence of type of list and next nonblank point
    if (prevNonBlankPos == -1 && prevListItemPos == -1) {

      // set up things assuming there wasn't vertical text before the selection
      if (prevListStartPos != -1) {

        // load contents up to ol/ul position
        slice1 = newText.substring(0,prevListStartPos);

      }

    } else {

      // set up end of previous list depending on what we got
      // (this only counts if the position is different from the previous list end)
      if (prevNonBlankPos != -1) {

        // capture whatever is left (in case it's that last character in the list)
        slice1 = newText.substring(0,prevNonBlankPos+1);

      } else if (prevListItemPos != -1) {

        // With no text after the last "</li>", slice1 runs through that tag's '>' and keeps the
        // tag.
        int endPos = newText.indexOf('>',prevListItemPos);
        if (endPos != -1) {

          // decrease end position to get rid of the tag
          slice1 = newText.substring(0,endPos+1);

        } else {

          // else we don't have the ending position
          slice1 = newText.substring(0,prevListItemPos);

        }

      }

      // set up ending tag
      if (listType != null && listType.startsWith("<ol")) {

        // end with a numbered tag (i.e. ol)
        endTag = "</ol>";

      } else {

        // end with a bullet tag (i.e. ul)
        endTag = "</ul>";

      }

    }
    HtmlEditor.debugLog(2,"slice1={"+slice1+"}");

    if (prevOtherTagPos == -1) {

      // capture up to the insert position to get all the changing text in there
      if (nextOtherTagPos == -1) {

        // just capture up to the insert position
        slice2 = newText.substring(dec+LIST_DEC_MARKER.length(),inc);

      } else {

        // capture all the text up to the next format end position
        // and remove the insert marker
        slice2 = newText.substring(dec+LIST_DEC_MARKER.length(),nextOtherTagPos+1);
        slice2 = slice2.replaceAll(LIST_INC_MARKER,"");

      }

    } else {

      // capture from the previous formatting position up to the
      // insert position to get all the changing text in there
      if (nextOtherTagPos == -1) {

        // capture from previous format start up to insert position
        slice2 = newText.substring(prevOtherTagPos,inc);

      } else {

        // capture all the text from previous format start up to
        // the next format end position
        slice2 = newText.substring(prevOtherTagPos,nextOtherTagPos+1);
        slice2 = slice2.replaceAll(LIST_INC_MARKER,"");

      }

      // remove any markers we may have added
      slice2 = slice2.replaceAll(LIST_DEC_MARKER,"");

    }

    // set up next stuff depending on what we got
    if (nextNextListItemPos != -1) {

      // set to list item
      slice2 = "<li>" + slice2 + "</li>";

    } else {

      // drop the </li>s and turn the <li>s into <br>s
      slice2 = slice2.replaceAll("</li>","");
      // Without a further list item, the lifted items become plain lines: "<li>a</li><li>b"
      // becomes "<br>a<br>b".
      slice2 = slice2.replaceAll("<li>","<br>");

    }
    HtmlEditor.debugLog(2,"slice2={"+slice2+"}");

    // set up end piece
    if (nextListEndPos != -1) {

      // capture everything up to the end of the ol|ul tag
      int endPos = newText.indexOf('>',nextListEndPos);
      if (endPos != -1) {

        // capture everything past end position
        slice3 = newText.substring(endPos+1);

      } else {

        // capture starting with the </ul> tag
        slice3 = newText.substring(nextListEndPos);

      }

      // stitch back the following list (which has been cut) by closing
      // previous list with some extra important whitespace
      if (nextNextListItemPos == -1) {

        // add a return
        slice3 = "<br>" + slice3;

      }

    } else if (nextNonBlankPos != -1) {

      // copy everything from the first non-blank character
      slice3 = newText.substring(nextNonBlankPos);

    } else if (nextListItemPos != -1) {

      // copy everything from the first list item position
      slice3 = newText.substring(nextListItemPos);

    }
    HtmlEditor.debugLog(2,"slice3={"+slice3+"}");

    // glue all the pieces back together
    String newText2 = null;
    // endTag goes in only when text or an item precedes the lifted part. listType goes back in
    // only when items or text follow it. This splits the list around the selection.
    if ((prevListItemPos == -1 && prevNonBlankPos == -1)) {

      // just use nothing as a piece of contents
      if (nextNonBlankPos == -1 && (nextListItemPos == -1 || nextListItemPos > nextListEndPos)) {

        // putting all things together with nothing prior to slice2
	    // and nothing after slice2
        HtmlEditor.debugLog(2,"Here 1");
        newText2 = slice1 + slice2 + slice3;

      } else {

        // putting all things together with nothing prior to slice
	    // and something after slice2
        HtmlEditor.debugLog(2,"Here 2");
        newText2 = slice1 + slice2 + listType + slice3;

      }

    } else {

      // we have prior text, determine if we have trailing list item
	  if (
	    (nextListItemPos == -1 && nextNonBlankPos == -1) ||
	    (nextListItemPos == -1 && nextListEndPos != -1 && nextNonBlankPos > nextListEndPos)
	  ) {

        // putting all things together with prior text
	    // and nothing after slice2
        HtmlEditor.debugLog(2,"Here 3");
        newText2 =  slice1 + endTag + slice2 + slice3;

      } else {

        // putting all things together with prior text
	    // and something after slice2
        HtmlEditor.debugLog(2,"Here 4");
        newText2 = slice1 + endTag + slice2 + listType + slice3;

      }

    }

    // set the text ignoring tags for now
    textPane.setText(newText2);

    // set selection as is
    try {

      // set proper insertion point and selection again because
      // old setText may have messed up the insertion point
      textPane.setCaretPosition(caretPosition);
      // Old offsets may not exist in the rewritten document. A failure here stops the remaining
      // selection calls and leaves the caret where setText put it.
      textPane.setSelectionStart(selectionStart);
      textPane.setSelectionEnd(selectionEnd);

    } catch (Exception exception) {
      // quiet
    }

    HtmlEditor.debugLog(1,"End of listDec, newText={"+newText2+"}");

  }


  /**
    The method sets the color of a block of selected text.  The outcome
    here is somewhat ugly since we are dealing with nested tags.  Note
    that for this particular routine, we really implement color in a
    somewhat unconventional fashion since newlines are not part of the
    html by nature.  The idea here is to build a new html string of
    the selection, cutting out any tags and reforming them between
    the newlines and reprinting a new font color tag after each one.
    @scope  public
  */

  public void changeColor() {

    // set procedure in motion
    int selectionStart = textPane.getSelectionStart();
    int selectionEnd = textPane.getSelectionEnd();

    // get the text from the text pane
    String text = textPane.getText();

    // tag the selection with an opening indicator (at the beginning of it)
    String oldSelection = textPane.getSelectedText();
    textPane.setSelectionEnd(selectionStart);
    textPane.replaceSelection(COLOR_START_MARKER);

    // tag the selection with a closing indicator
    textPane.setSelectionStart(selectionEnd + COLOR_START_MARKER.length());
    textPane.setSelectionEnd(selectionEnd + COLOR_START_MARKER.length());
    // After the start marker is inserted, the selection end sits 23 characters further right,
    // which is the start marker's length.
    textPane.replaceSelection(HtmlEditor.COLOR_END_MARKER);

    // get the new text from the text pane
    String newText = textPane.getText();
    HtmlEditor.debugLog(1,"Start of changeColor, newText={"+newText+"}");

    // restore the original text
    textPane.setText(text);
    // Moving the caret to the selection start makes getCharacterAttributes below report the color
    // at that point.
    textPane.setCaretPosition(selectionStart);

    // get the current color (its ok to get this before editing)
    Color color = StyleConstants.getForeground(textPane.getCharacterAttributes());

    // display color picker dialog and get the result
    color = ColorPicker.pickColor(dialog, color);
    // Cancelling the picker leaves here with the original text already restored.
    if (color == null) {
      return;
    }

    // main purpose of the algorithm is the following:  search for and
    // remove all font color tags from the selection section (also need
    // to skip over them to find the section bounds) and add a new one.
    // its assumed that the selection consists of a first bit at the
    // top, a middle consisting of nothing but tags and text and a piece
    // at the end, the middle has the modifications we need to make.
    // first find the starting and ending tags
    int startColorTagPos = newText.indexOf(COLOR_START_MARKER);
    int preStartColorTagPos = -1;
    // When the selection starts right after a tag and that tag is a "<font color...", slice1 stops
    // before it. The old color tag is then replaced instead of nested.
    if (startColorTagPos > 1 && newText.charAt(startColorTagPos-1) == '>') {

      // starting position is in the middle of something, reach back and
      // find the starting tag
      for (int i = startColorTagPos - 1; i >= 0; i--) {
        char firstChar = newText.charAt(i);
        if (firstChar == '<') {
          String startTag = newText.substring(i,i+11);
          if (startTag.startsWith("<font color")) {

            // set tag
            preStartColorTagPos = i;

          }
          break;

        }

      }

    }
    int endColorTagPos = newText.indexOf(HtmlEditor.COLOR_END_MARKER);

    // check to see where the options actually lie
    endColorTagPos += HtmlEditor.COLOR_END_MARKER.length();
    int postEndColorTagPos = -1;
    // Skips closing "</b>", "</u>" and "</i>" tags, 4 characters each, right after the end marker.
    // A following "</font..." records its '>', so slice3 starts after it and the old color's
    // closing tag is dropped.
    while (endColorTagPos < newText.length() - 1) {

      // get the next couple of characters to see if they are tags
      String twoChars = newText.substring(endColorTagPos,endColorTagPos+6);
      if (twoChars.startsWith("</font")) {

        // look for the closing angle bracket
         for (int i = endColorTagPos + 6; i < newText.length(); i++) {
           if (newText.charAt(i) == '>') {

             // record the position and exit the search for the letting
             postEndColorTagPos = i;
             break;

           }

        }

      }

      if (
        !twoChars.startsWith("</b>") &&
        !twoChars.startsWith("</u>") &&
        !twoChars.startsWith("</i>")
      ) {

        // no more closing format tags to skip over
        break;

      }

      // move up by 4 characters to search again
      endColorTagPos += 4;

    }

    // ok, we should have the locations (to make things easier, we will
    // save the outer tags (first bit of color and last bit font (if they
    // exist), now we simply make a giant selection)
    String slice1 = null;
    String slice2 = null;
    String slice3 = null;
    if (preStartColorTagPos == -1) {

      // just capture up to the start insert marker
      slice1 = newText.substring(0,startColorTagPos);

    } else {

      // capture all the text up to the previous color tag
      slice1 = newText.substring(0,preStartColorTagPos);

    }

    // remove formatting tags from the center
    slice2 = newText.substring(
      startColorTagPos + COLOR_START_MARKER.length(),
      endColorTagPos
    );
    slice2 = slice2.replaceAll(HtmlEditor.COLOR_END_MARKER,"");

    if (postEndColorTagPos == -1) {

      // just capture from the position after the end insert marker
      slice3 = newText.substring(endColorTagPos);

    } else {

      // capture all the text after the closing color tag
      slice3 = newText.substring(postEndColorTagPos+1);

    }

    // put into a hex string
    String red = Integer.toHexString(color.getRed());
    // Each component is 0 to 255 and toHexString drops leading zeros, so single digits get a '0'.
    // Red 10, green 128 and blue 255 give "#0a80ff".
    if (red.length() == 1){

         red = "0" + red;

    }
    String green = Integer.toHexString(color.getGreen());
    if (green.length() == 1){

         green = "0" + green;

    }
    String blue = Integer.toHexString(color.getBlue());
    if (blue.length() == 1){

         blue = "0" + blue;

    }

    // generate font head and tail
    String colorHead = "<font color=#" + red + green + blue + ">";
    String colorTail = "</font>";

    // save position of any text boundaries we find (since made significant
    // by a color push)
    StringBuffer newTextBuffer = new StringBuffer(slice1 + colorHead);
    boolean colorTagOpen = true;
    // The color tag is closed before each "</p>" or "</li>" and reopened after the next "<p ...>"
    // or "<li...>", so each paragraph or item gets its own balanced font tag. Existing "<font
    // color" tags inside the selection are dropped. colorTagOpen tells whether a font tag is open
    // at this point.
    for (int i = 0; i < slice2.length(); i++) {
      char ch = slice2.charAt(i);

      // see if we have a tag
      if (ch == '<') {

        // pick up the bounding text of the next tag
        String tagHead = slice2.substring(i,Math.min(i+11,slice2.length()));

        // check to see if we have a paragraph accent
        if (colorTagOpen && tagHead.startsWith("</p>")) {

          // close the color tag
          newTextBuffer.append(colorTail);
          colorTagOpen = false;

        // check to see if we have a list item
        } else if (colorTagOpen && tagHead.startsWith("</li>")) {

          // close the color tag
          newTextBuffer.append(colorTail);
          colorTagOpen = false;

        }

        // check to see if we have a new paragraph open brace
        if ((tagHead.startsWith("<p ") && colorTagOpen == false) ||
            (tagHead.startsWith("<li") && colorTagOpen == false)) {

          // look for the next ending brace
          int tagEnd = slice2.indexOf('>',i);

          // put the tag into the buffer
          newTextBuffer.append(slice2.substring(i,tagEnd + 1) + colorHead);

          // set the color tag to open
          i = tagEnd;
          colorTagOpen = true;

        // look for an unbalanced font tag or an old color tag and wipe it
        } else if (tagHead.startsWith("<font color") || tagHead.startsWith("</font>")) {

          // skip to the end of the tag (which is denoted by an ending brace
          i = slice2.indexOf('>',i);

        } else {

          // add character to current buffer since we don't know what
          // the hell is happening yet
          newTextBuffer.append(ch);

        }

      } else {

        // add character to current buffer since its just regular text
        newTextBuffer.append(ch);

      }

    }

    // if the color is open, add the color tail and the remaining slice3
    if (colorTagOpen) {

      // A still-open color tag is closed before the rest of the document.
      newTextBuffer.append(colorTail + slice3);

    } else {

      newTextBuffer.append(slice3);

    }

    // if everything worked out, make put the new tag into the text pane
    textPane.setText(newTextBuffer.toString());

    HtmlEditor.debugLog(1,"End of changeColor, newText={"+textPane.getText()+"}");

    // set insertion point as is
    textPane.setSelectionStart(selectionStart);
    textPane.setSelectionEnd(selectionEnd);
    String newSelection = textPane.getSelectedText();

    // if the re-selected text differs from the old selection, the resulting
    // insertion point is offset by 1
    try {

      // set proper insertion point and selection again because
      // old setText may have messed up the insertion point
      if (newSelection.equals(oldSelection)) {

        textPane.setCaretPosition(selectionEnd);

      } else {

        textPane.setCaretPosition(selectionEnd + 1);

      }

    } catch (Exception exception) {

      // quiet

    }

  }


  /**
    The method detects whether a list ends right before the selection
    and whether a list starts right after it
    @param  text  string containing text to evaluate
    @return join flags found at current location
    @scope  private
  */

  private int detectListType(String text) {

    // search backwards from the increase indicator for a preceding list
    // end, then forwards from the decrease indicator for a following
    // list start
    int inc = text.indexOf(LIST_INC_MARKER);
    // dec points at the last character of the end marker. When the backward search jumps to it,
    // the loop's own increment moves the scan to the first character after the marker.
    int dec = text.indexOf(LIST_DEC_MARKER) + LIST_DEC_MARKER.length() - 1;

    // found gathers join flags. JOIN_ABOVE is set when only whitespace, tags and "&#160;" separate
    // the start marker from a preceding "</ul>" or "</ol>". JOIN_BELOW is set when only whitespace
    // and tags separate the end marker from a following "<ul" or "<ol". State 0 is the backward
    // search and state 1 the forward one; the direction changes by resetting i and increment.
    int found = LIST_NONE;
    int state = 0; // start search
    int increment = -1; // direction to search
    boolean inTag = false; // not in tag to start search
    char ch;
    char[] textArray = text.toCharArray();
    for (int i = inc + increment; i >= 0 && i < textArray.length; i += increment) {

      // look at the character, skipping whitespace in both directions
      ch = textArray[i];
      if (Character.isWhitespace(ch)) {

        // continue looking
        continue;

      }
      if (state == 0) {

        // we are searching backwards for the beginning of the text.
        // If we are in a tag, look for what tag; a list end means we
        // can join above.  If we find text, switch to the forward search.
        if (ch == '>') {

          // we are in a tag
          inTag = true;

        } else if (ch == '<') {

          // to decide what's what, we need to check what kind of tag we started
          String tag = text.substring(i,i+5).toLowerCase();

          // if there is an ending list tag that we found on a line, we want
          // to record its position
          if (tag.startsWith("</ul>") || tag.startsWith("</ol>")) {

            // we've found something, since we have an end tag, we have to
            // change state and search forward from the end of the selection
            found = found | JOIN_ABOVE;
            // listStartPos and listItemPos are written only when a boundary is found, and
            // otherwise keep earlier values. A join radio is enabled only when its flag was found
            // here, so a join never reads a value that was not set.
            listStartPos = i;
            state = 1;
            increment = 1;
            i = dec;

          }

          // reset the inTag flag so we can look at more
          inTag = false;

        } else if (!inTag) {

          // must have found text
          // check to see if previous text is &nbsp;
          if (ch == ';' && i > 5) {

            // create a strings from 5 characters at to the left
            String substring = text.substring(i-5,i+1);
            if (substring.equals("&#160;")) {

              // backup i by 5
              i -= 5;
              continue;

            }

          }

          // switch to searching forward from the end of the selection
          state = 1;
          increment = 1;
          i = dec;

        }

      } else if (state == 1) {

        // we are now searching forward from the end of the selection.
        // A list start means we can join below; if at any time we find
        // text, exit the search.
        if (ch == '<') {

          // check to see if have a list start
          String tag = text.substring(i,i+3).toLowerCase();
          if (tag.startsWith("<ul") || tag.startsWith("<ol")) {

            // we found a list start
            found = found | JOIN_BELOW;
            // This is the offset of the following list's opening tag, which JOIN_BELOW copies.
            listItemPos = i;

            // break out of here
            break;

          }

          // we found a tag but we now must find its end
          inTag = true;

        } else if (ch == '>' && inTag) {

          // we are in a tag indeed, so look for text later
          inTag = false;

        } else if (!inTag) {

          // must have found text, simply exit here
          break;

        }

      }

    }

    return found;

  }


/* static methods */

  /**
    The method takes the current string of text, HTML escapes it and
    returns the new string.
    @param  String  string containing the old text
    @return String  string containing the escaped text
    @scope  public static
  */

  public static String escapeHtml(String text) {

    // set initial values
    String newValue = text;
    // If the platform separator is neither "\n" nor "\r\n", it is turned into "<br>\n" at the end,
    // matched as a regular expression.
    String line = System.getProperty("line.separator");

    // define separate strings
    String[] characterArray = { "&", "  ", "<", ">", "\n", "\r\n" };
    // Ampersands are replaced first, then pairs of spaces, so the inserted entities are not
    // escaped. '<' and '>' come before any "<br>" is inserted, so the
    // inserted tags are not escaped. Three spaces become "&nbsp;&nbsp; ", because only whole pairs
    // turn into non-breaking spaces.
    String[] convertedArray = { "&amp;", "&nbsp;&nbsp;", "&lt;", "&gt;", "<br>\n", "<br>\n" };
    for (int i = 0; i < characterArray.length; i++) {
      String character = characterArray[i];

      // look for the character in the text
      for (int j = 0; j < newValue.length(); j++) {

        // save the position
        int position = newValue.indexOf(character, j);
        if (position != -1) {

          // check to make sure we're not in the middle of a carriage
          // return and newline
          if (position > 0 && character.equals("\n") && newValue.charAt(position-1) == '\r') {

            // move j up to the next position
            j = position;
            continue;

          }

          // create and build the new value by removing the first character
          // and appending the correct replacement
          newValue =
            newValue.substring(0,position) +
            convertedArray[i] +
            newValue.substring(position+character.length());

          // move j up
          j = position + convertedArray[i].length() - 1;

        } else {

          // escape and continue
          break;

        }

      }

    }

    // convert any other platform line separator into <br>\n by using a regular expression
    if (!line.equals("\n") && !line.equals("\r\n")) {

      // replace using regular expressions
      newValue = newValue.replaceAll(line, "<br>\n");

    }

    return newValue;

  }


/* generic methods */

  /**
    The method displays debugging information
    @scope  private static
  */

  private static void debugLog(int level, String message) {

    // get environment setting
    String debugLevel = SCMEnv.getEnv("scm_html_cr_debug");
    // Logging is on when scm_html_cr_debug is set and non-empty, and a value that is not a number
    // counts as 1. Messages at or below that level print. Level 1 shows the full HTML before and
    // after each edit; level 2 adds scan offsets and slices.
    if (debugLevel != null && debugLevel.length() != 0) {

      // set internal default
      int level2 = 1;

      // parse environment
      try {
        level2 = Integer.parseInt(debugLevel);
      } catch (Exception exception) {
      }

      // check the level
      if (level <= level2) {
        System.out.println("scm_html_cr_debug(" + level + "): " + message);
      }

    }

  }

}
