package scm.presentation.common;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import scm.Scm;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmMainTable;
import scm.presentation.ScmTreeComponent;
import scm.transport.EditCommand_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.ParsePerms;
import scm.utilities.ScmCompManager;

/**
 * This class enables opening editing content with a specific editor.
 */

public class EditorChooser {

  /**
   * Holds exactly what editorNames holds, read through EditorListModel, so replacing editorNames
   * and calling refresh() is enough to update it.
   */
  private JList editorList;
  /**
   * Null when no file can be found to match against; the list model treats null as an empty list.
   */
  private Vector editorNames;

  private javax.swing.JPanel optionPanel;
  private javax.swing.JRadioButton matchingButton;
  private javax.swing.JRadioButton allButton;

  private javax.swing.JOptionPane optionPane;

  /**
   * Only one of openButton and editButton is non-null after buildSelectionDialog, so the
   * is...Button checks and the double-click handler can tell the modes apart.
   */
  private IconButton openButton;
  private IconButton commonButton;
  private IconButton uncommonButton;
  private IconButton concurrentButton;
  private IconButton editButton;
  private IconButton cancelButton;

  private javax.swing.JFrame frame = null;
  private MouseAdapter listMouseListener = null;
  private String fileName = null;
  private FileDescriptor_d fileDescriptor = null;

  public static final String defaultEditorName = "SpectrumSCM Default Editor";
/**
 * Constructs and initializes the EditorChooser
 *
 * @param frame main form
 * @param fileName name of file incuding path
 */
  public EditorChooser(javax.swing.JFrame frame, String fileName) {

    this.frame = frame;
    this.fileName = fileName;
    buildMainPanel();
  }
/**
 * Constructs and initializes the EditorChooser
 *
 * @param frame main form
 * @param fileDescriptor file's FileDescriptor object
 */
  public EditorChooser(javax.swing.JFrame frame, FileDescriptor_d fileDescriptor) {

    this.frame = frame;
    this.fileDescriptor = fileDescriptor;
    // Setting fileName here as well means buildCheckOutDialog offers only read-only opening for
    // both file-bearing constructors.
    this.fileName = fileDescriptor.cFile;
    buildMainPanel();
  }
/**
 * Constructs and initializes the EditorChooser
 */
  public EditorChooser() {

    buildMainPanel();
  }


/**
 * Constructs and initializes the general EditorChoosers panel
 *
 */
  private void buildMainPanel() {

    optionPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());

    ButtonGroup group = new ButtonGroup();
    matchingButton = new JRadioButton("Matching executables");
    allButton = new JRadioButton("All executables");
    group.add(matchingButton);
    group.add(allButton);
    matchingButton.setSelected(true);

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new java.awt.Insets(1, 0, 1, 1);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    optionPanel.add(matchingButton, gbc);

    // Glue in column 1 with weightx 1.0 takes all extra width, so the radio buttons keep their
    // preferred width and stay left-aligned.
    gbc.gridx = 1;
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    optionPanel.add(javax.swing.Box.createHorizontalGlue(), gbc);

    gbc.gridy = 1;
    gbc.gridx = 0;
    gbc.weightx = 0.0;
    gbc.gridheight = 1;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    optionPanel.add(allButton, gbc);

    gbc.gridx = 1;
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    optionPanel.add(javax.swing.Box.createHorizontalGlue(), gbc);

    editorNames = getEditorCommands();
    editorList = new JList(new EditorListModel());
    JScrollPane listScroller = new JScrollPane(editorList);
    // The preferred size is measured with the scrollbar forced on and then kept, so the list keeps
    // the same width whether or not a scrollbar later appears.
    editorList.setVisibleRowCount(5);
    // This trick is to ensure that the preferred size of listScroller
    // is computed with a vertical scrollbar.
    listScroller.setVerticalScrollBarPolicy(
       ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    listScroller.validate();
    Dimension preferredSize = listScroller.getPreferredSize();

    listScroller.setVerticalScrollBarPolicy(
       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    listScroller.setPreferredSize(preferredSize);


    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new java.awt.Insets(1, 1, 1, 1);
    optionPanel.add(listScroller, gbc);

    matchingButton.addActionListener(new java.awt.event.ActionListener() {

      // Both radio buttons rebuild the names from scratch, because getEditorCommands reads
      // allButton.isSelected() to decide between matching and listing everything.
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // refresh the list
        editorNames = getEditorCommands();
        ((EditorListModel)editorList.getModel()).refresh();
      }
    });

    allButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        // refresh the list
        editorNames = getEditorCommands();
        ((EditorListModel)editorList.getModel()).refresh();
      }
    });

  }


/**
 * Constructs and initializes the selection dialog
 *
 * @param  readOnly true if this file will be checked out with readOnly access
 */
  private void buildSelectionDialog(boolean readOnly) {

    if (readOnly) {

      URL icon = Scm.class.getResource("images/CheckOutRead.gif");
      ImageIcon editIcon = new ImageIcon(icon);
      // Clearing the button for the other mode stops a button from an earlier call being taken as
      // the pressed one.
      editButton = null;
      openButton = new IconButton(editIcon, "Open");
      openButton.setToolTipText("Open file with selected editor");

      openButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          if (optionPane != null) {
            // Setting the pane's value closes the dialog made by createDialog; the value is the
            // button object, which callers compare with the is...Button methods.
            optionPane.setValue(openButton);
          }
        }
      });

    } else { // readWrite

      URL icon = Scm.class.getResource("images/CheckOutWrite.gif");
      ImageIcon editIcon = new ImageIcon(icon);
      openButton = null;
      editButton = new IconButton(editIcon, "Edit");
      editButton.setToolTipText("Continue the selected edit");

      editButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          if (optionPane != null) {
            optionPane.setValue(editButton);
          }
        }
      });
    }

    URL icon = Scm.class.getResource("images/Exit.gif");
    ImageIcon exitIcon = new ImageIcon(icon);
    cancelButton = new IconButton(exitIcon, "Cancel");
    cancelButton.setToolTipText("Cancel this operation");

    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (optionPane != null) {
          optionPane.setValue(cancelButton);
        }
      }
    });

    // A single press selects the row under the mouse. A double press also clicks whichever of Edit
    // or Open this dialog shows.
    editorList.removeMouseListener(listMouseListener);
    listMouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          int index = editorList.locationToIndex(e.getPoint());
          editorList.setSelectedIndex(index);
          if (e.getClickCount()==2) {
            if (editButton != null) {
              editButton.doClick();
            } else {
              openButton.doClick();
            }
          }
        }
    };
    editorList.addMouseListener(listMouseListener);

    JPanel cancelPanel = new JPanel(new GridLayout(1,1,10,0));

    if (editButton != null) {
      cancelPanel.add(editButton);
    } else {
      cancelPanel.add(openButton);
    }

    cancelPanel.add(cancelButton);

    // an array specifying the various controls in the dialog
    Object[] options = {cancelPanel};

    // The only option is a panel rather than a button, so JOptionPane adds no buttons of its own
    // and the value comes only from the listeners above.
    optionPane = new JOptionPane(optionPanel,
          JOptionPane.QUESTION_MESSAGE,
          JOptionPane.OK_CANCEL_OPTION, null, options);
  }


/**
 * Constructs and initializes the check-out dialog
 *
 */
  private void buildCheckOutDialog() {

    URL icon = Scm.class.getResource("images/CheckOutRead.gif");
    ImageIcon editIcon = new ImageIcon(icon);
    openButton = new IconButton(editIcon, "Read-Only");
    openButton.setHorizontalAlignment(SwingConstants.LEFT);
    openButton.setToolTipText("Open Read-Only");

    icon = Scm.class.getResource("images/CheckOutWrite.gif");
    ImageIcon writeEditIcon = new ImageIcon(icon);
    uncommonButton = new IconButton(writeEditIcon, "Uncommon");
    uncommonButton.setHorizontalAlignment(SwingConstants.LEFT);
    uncommonButton.setToolTipText("<html>Check-out this file with Write access and<br>uncommon it into the current generic");
    commonButton = new IconButton(writeEditIcon, "Common");
    commonButton.setHorizontalAlignment(SwingConstants.LEFT);
    commonButton.setToolTipText("<html>Check-out this file with Write access and<br>leave it common to all its generics");
    concurrentButton = new IconButton(writeEditIcon, "Concurrent");
    concurrentButton.setHorizontalAlignment(SwingConstants.LEFT);
    concurrentButton.setToolTipText("Check-out this file for common concurrent Write access");

    URL icon2 = Scm.class.getResource("images/Exit.gif");
    ImageIcon exitIcon = new ImageIcon(icon2);
    cancelButton = new IconButton(exitIcon, "Cancel");
    cancelButton.setToolTipText("Cancel this operation");

    openButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (optionPane != null) {
          // Every write mode and read-only opening need a chosen editor. Cancel does not.
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane, "Please select an editor to use");
            return;
          }

          optionPane.setValue(openButton);
        }
      }
    });

    uncommonButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (optionPane != null) {
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane, "Please select an editor to use");
            return;
          }

          optionPane.setValue(uncommonButton);
        }
      }
    });

    commonButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (optionPane != null) {
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane, "Please select an editor to use");
            return;
          }

          optionPane.setValue(commonButton);
        }
      }
    });

    concurrentButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (optionPane != null) {
          if (editorList.getSelectedIndex() == -1) {
            ScmDialog.showError(optionPane, "Please select an editor to use");
            return;
          }

          optionPane.setValue(concurrentButton);
        }
      }
    });

    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (optionPane != null) {
          optionPane.setValue(cancelButton);
        }
      }
    });

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.insets = new java.awt.Insets(1, 5, 1, 1);

    JPanel p = new JPanel(new GridLayout(4,1));
    p.add(openButton);
    p.add(uncommonButton);
    p.add(commonButton);
    p.add(concurrentButton);
    optionPanel.add(p, gbc);


    ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(4);
    ParsePerms projSecPerms = null;
    if (projBar != null) {
        projSecPerms = projBar.getProjectPerms();
    }
    // The fileName check below runs after this one, so a given file name disables the write
    // buttons even when project permissions allow check-out. Without a project bar or its
    // permissions, the write buttons stay enabled.
    if ((projSecPerms == null) || (projSecPerms.IsCheckOutFilesSet())) {
        uncommonButton.setEnabled(true);
        commonButton.setEnabled(true);
        concurrentButton.setEnabled(true);
    } else {
        uncommonButton.setEnabled(false);
        commonButton.setEnabled(false);
        concurrentButton.setEnabled(false);
    }

    // if a file name was given, only read-only opening is offered
    if (fileName != null) {
      uncommonButton.setEnabled(false);
      commonButton.setEnabled(false);
      concurrentButton.setEnabled(false);
    }

    JPanel cancelPanel = new JPanel(new GridLayout(1,1,0,0));
    cancelPanel.add(cancelButton);

    // an array specifying the various controls in the dialog
    Object[] options = {cancelPanel};

    optionPane = new JOptionPane(optionPanel,
          JOptionPane.QUESTION_MESSAGE,
          JOptionPane.OK_CANCEL_OPTION, null, options);
  }


/**
 * Display the editor selection dialog
 *
 * @param readOnly true if this file will be checked out with readOnly access
 * @return user pressed button
 */
  public Object chooseEditor(boolean readOnly) {

    // The dialog is rebuilt on every call, so the buttons compared later are the ones from this
    // call.
    buildSelectionDialog(readOnly);

    if (frame == null) {

      ScmMainDisplay mainForm =
            (ScmMainDisplay)ScmCompManager.locate(9)
      ;
      // show() blocks until a button sets the value or the window closes, so getValue() below
      // reads the final choice.
      optionPane.createDialog(mainForm, "Select desired editor").show();

    } else {
      optionPane.createDialog(frame, "Select desired editor").show();
    }

    return optionPane.getValue();
  }


/**
 * Display the check-out chooser dialog
 *
 * @return user pressed button
 */
  public Object chooseCheckOutEditor() {

    buildCheckOutDialog();

    if (frame == null) {

      ScmMainDisplay mainForm =
            (ScmMainDisplay)ScmCompManager.locate(9)
      ;
      optionPane.createDialog(mainForm, "Select desired editor").show();

    } else {
      optionPane.createDialog(frame, "Select desired editor").show();
    }

    return optionPane.getValue();
  }


/**
 * Read in the editor commands and store them in a list.
 *
 * @return vector of editor names, null if no file is selected
 */
  private Vector getEditorCommands() {

    // The descriptor comes first from the constructor. With no file name, it comes from the tree
    // selection and then from the main table selection. With only a file name, it stays null.
    FileDescriptor_d selectedFD = null;

    if (fileDescriptor != null) {
      selectedFD = fileDescriptor;
    } else if (fileName == null) {

      ScmTreeComponent treeComp =
            (ScmTreeComponent)ScmCompManager.locate(2)
      ;

      FileDescriptor_d selNode = treeComp.getSelectedFile();

      if (selNode != null) {

        selectedFD = selNode;
      } else {

        ScmMainTable mainTable = (ScmMainTable)ScmCompManager.locate(18);

        selectedFD = mainTable.getSelectedItemFileDescriptor();
        if (selectedFD == null) {
          // Returning null, not an empty list, tells getSize() to report 0.
          return null;
        }
      }
    }

    Pref_d pref = (Pref_d)ScmCompManager.locate(11);

    Vector editorCmds;
    // With no preferences, the command list is empty, so at most the default editor is offered.
    if (pref != null) {
      editorCmds = pref.cEditorCmdLines;
    } else {
      editorCmds = new Vector();
    }

    Vector editorNames = new Vector();
    String regExp = "";

    // In matching mode the default editor is listed only when a descriptor exists and its
    // cFileType is not FILE_TYPE_BINARY; with only a file name it is never listed.
    if (allButton.isSelected() || (selectedFD != null && selectedFD.cFileType != FileDescriptor_d.FILE_TYPE_BINARY)) {
      editorNames.add(defaultEditorName);
    }


    // get just the filename including extension to check against
    // if available; otherwise, use the full name and path
    String file;
    if (fileName == null) {
        file = selectedFD.cFile;
    } else {
        file = fileName;
    }

    for (int i=0; i<editorCmds.size(); i++) {

      EditCommand_d editCmd = (EditCommand_d)editorCmds.elementAt(i);

      if (allButton.isSelected()) {
        editorNames.add( editCmd.getName() );

      } else {

          RE re = null;
          try {
              // A pattern that starts with a dot and then a letter or digit is treated as a
              // literal extension list, not a regular expression.
              re = new RE("^\\.[A-Za-z0-9]", 10, RESyntax.RE_SYNTAX_EGREP);
          } catch(REException ree) { ; }

          // see if this is just an extension format
          if (re.getMatch(editCmd.getRegExp()) != null) {
              // see if this is a single extension (no 'or' bar (|))
              if (editCmd.getRegExp().indexOf('|') == -1) {
                  // Plain suffix test: ".java" matches "Foo.java".
                  if (file.endsWith(editCmd.getRegExp())) {
                      editorNames.add( editCmd.getName() );
                  }
              } else {
                  // Each alternative is tested as a suffix: ".c|.h" matches "main.h" through its
                  // second part.
                  String regExps[] = editCmd.getRegExp().split("\\|");
                  for (int j=0; j<regExps.length; j++) {
                      if (file.endsWith(regExps[j])) {
                          editorNames.add( editCmd.getName() );
                          break;
                      }
                  }
              }
          // if this is a complete regular expression, use it
          } else {
              // see if this is a valid pattern
              re = null;
              try {
                  // Patterns that fail to compile are skipped, so one bad preference entry does
                  // not hide the other editors.
                  re = new RE(editCmd.getRegExp(), 10, RESyntax.RE_SYNTAX_EGREP);
              } catch(REException ree) { continue; } // just skip, something is wrong

              // The match may occur anywhere in the name unless the pattern anchors itself.
              if (re.getMatch(file) != null) {
                  editorNames.add( editCmd.getName() );
              }
          }
      }
    }

    return editorNames;
  }


/**
 * Contains the editor names for the pick list
 */
  private class EditorListModel extends javax.swing.AbstractListModel {

    public int getSize() {
      if (getEditorNames() == null)
        return 0;
      else
        return getEditorNames().size();
    }
    public Object getElementAt(int index) {

      // Index is trusted to be below getSize(), which JList guarantees for names that are not
      // null.
      return getEditorNames().elementAt(index);
    }

    public void refresh() {

        // notify the list that all of its entries may have changed
        fireContentsChanged(this, 0, getSize() - 1);
    }
  }


/**
 * @return vector of editor strings or null if no file is selected
 */
  public Vector getEditorNames() {

    return editorNames;
  }


/**
 * @return user's selected editor name which can be null
 */
  public String getSelectedEditor() {

    // Null when nothing is selected, which the selection dialog allows.
    return (String)editorList.getSelectedValue();
  }


/**
 * @return boolean true if button pressed was cancel
 */
  public boolean isCancelButton(Object o) {

    return o == cancelButton;
  }


/**
 * @return boolean true if button pressed was edit
 */
  public boolean isEditButton(Object o) {

    return o != null && o == editButton;
  }


/**
 * @return boolean true if button pressed was open
 */
  public boolean isOpenButton(Object o) {

    return o != null && o == openButton;
  }


/**
 * @return boolean true if button pressed was uncommon
 */
  public boolean isUncommonButton(Object o) {

    return o == uncommonButton;
  }


/**
 * @return boolean true if button pressed was common
 */
  public boolean isCommonButton(Object o) {

    return o == commonButton;
  }


/**
 * @return boolean true if button pressed was concurrent
 */
  public boolean isConcurrentButton(Object o) {

    return o == concurrentButton;
  }
}
