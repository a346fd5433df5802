package scm.presentation.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*****************************************************************************/
/** Pop-up displays of various types for SCM.
 *****************************************************************************/
public class ScmDialog {

    //--------------
    // STATIC FIELDS
    //--------------

    // Line length used when wrapping text that has no suitable space to
    // break at.
    private static final int WRAP_FALLBACK = 100;

    private static final int DEFAULT_CODE = 6;

    // Confirmation codes returned by confirmYesNoAll besides the
    // JOptionPane codes.
    public static final int YES_TO_ALL = 3;
    /**
     * Both codes lie outside JOptionPane's YES_OPTION 0, NO_OPTION 1 and CANCEL_OPTION 2, so all
     * five results of confirmYesNoAll stay distinct.
     */
    public static final int NO_TO_ALL = 4;
    
    //-----------------------------------------------------------------
    /** Display exception message in error pop-up box.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is overall error message to display
     * @param excep is exception to display, or null if none
     *****************************************************************************/
    public static void showError(Component ownerForm, String msg, Exception excep) {
        new ErrorDialog(ownerForm, msg, excep);
    }

    //-----------------------------------------------------------------
    /** Display exception message in error pop-up box.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is overall error message to display
     * @param excep is exception to display, or null if none
     *****************************************************************************/
    public static void showError(Component ownerForm, String msg, Exception excep,
            boolean printStackTrace) {

        new ErrorDialog(ownerForm, msg, excep, printStackTrace);
    }

    //--------------------------------------------------------------------------------------------
    /** Display error message in pop-up box.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is full error message to display
     *****************************************************************************/
    public static void showError(Component ownerForm, String msg) {
        // msg must not be null. Only the first occurrence of the prefix is removed.
        String newMsg = msg;

        // Remove the remote exception prefix from the message.
        int index = msg.indexOf("RemoteException occurred in server thread;");
        if (index != -1) {
            try {
                // 42 is the prefix's length, and the 50 characters after the prefix are dropped
                // too. When fewer than 50 characters follow, substring throws and the message is
                // shown unchanged.
                newMsg = msg.substring(0, index) + msg.substring(index + 42 + 50);
            } catch (Exception e) {
                // keep the original message
            }
        }
        // Wrapping runs after the removal, so the line breaks are computed on the shortened text.
        JOptionPane.showMessageDialog(ownerForm, wrapText(newMsg), "Error",
                JOptionPane.ERROR_MESSAGE);
    } // end showError

    /**
     * Strips RMI and scm.exceptions prefixes from an exception message; null yields an empty
     * string. Each pass removes the first occurrence of every literal. The pattern is applied only
     * on a pass that removed no literal, and passes repeat until nothing matches. Every removal
     * shortens the text, so the loop ends. Example: "java.rmi.RemoteException: nested exception
     * is: scm.exceptions.Foo: bad" loses both literals in the first pass and the
     * scm.exceptions.Foo prefix in the second, returning " bad". Surrounding spaces are kept.
     */
    public static String tidyExceptionMessage(String msg) {
        String[] textsToKill = new String[]{
            "RemoteException occurred in server thread;",
            "java.rmi.RemoteException: ",
            "nested exception is:",
        };
        // [^:]* stops at the first colon, so only the class name and its ": " are removed.
        String[] regexToKill = new String[]{
            "scm\\.exceptions\\.[^:]*: ",};

        if (msg == null) {
            return "";
        }

        String result = msg;
        int start;
        int remlen;
        boolean found;
        do {
            found = false;
            for (int ix = 0; ix < textsToKill.length; ix++) {
                start = result.indexOf(textsToKill[ix]);
                remlen = textsToKill[ix].length();
                if (start != -1) {
                    result = result.substring(0, start) + result.substring(start + remlen);
                    found = true;
                }
            }
            if (!found) {
                for (int ix = 0; ix < regexToKill.length; ix++) {
                    // replaceAll removes every match at once, unlike the literal removals, which
                    // take one occurrence per pass.
                    if (Pattern.compile(regexToKill[ix]).matcher(result).find()) {
                        result = result.replaceAll(regexToKill[ix], "");
                        found = true;
                    }
                }
            }
        } while (found == true);
        return result;
    }

    //--------------------------------------------------------
    // DIALOGS
    //---------------------------------------------------------------------
    /** Display an information message and wait for user response.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is message to display
     *****************************************************************************/
    public static void showInfo(Component ownerForm, String msg) {
        JOptionPane.showMessageDialog(ownerForm, wrapText(msg), "Click Ok", JOptionPane.INFORMATION_MESSAGE);
    }

    //---------------------------------------------------------------------
    /** Provide a Yes/No pop-up dialog box with default title.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is message to display
     * @return JOptionPane code indicating user choice, such as
     *   JOptionPane.YES_OPTION
     *****************************************************************************/
    public static int confirmYesNo(Component ownerForm, String msg) {
        return ScmDialog.confirmYesNo(ownerForm, "Select an Option", msg);
    }

    //---------------------------------------------------------------------
    /** Provide a Yes/No pop-up dialog box.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is message to display
     * @return JOptionPane code indicating user choice
     *****************************************************************************/
    public static int confirmYesNo(Component ownerForm, String title, String msg) {
        // Closing the dialog returns JOptionPane.CLOSED_OPTION (-1).
        return JOptionPane.showConfirmDialog(ownerForm, wrapText(msg),
                title, JOptionPane.YES_NO_OPTION);
    }

    //---------------------------------------------------------------------
    /** Provide a Yes/No pop-up dialog box with default title plus logic for
     *    analyzing user choices.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is message to display
     * @return Scm confirmation dialog code indicating user choice, one of:
     *             YES_OPTION
     *             NO_OPTION
     *             YES_TO_ALL
     *             NO_TO_ALL
     *             CANCEL_OPTION (if user closes dialog box without choosing)
     *****************************************************************************/
    public static int confirmYesNoAll(Component ownerForm, String msg) {
        return ScmDialog.confirmYesNoAll(ownerForm, "Select an Option", msg);
    }

    //---------------------------------------------------------------------
    /** Provide a Yes/No pop-up dialog box plus logic for analyzing user
     *    choices.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is message to display
     * @return Scm confirmation dialog code indicating user choice, one of:
     *             YES_OPTION
     *             NO_OPTION
     *             YES_TO_ALL
     *             NO_TO_ALL
     *             CANCEL_OPTION (if user closes dialog box without choosing)
     *****************************************************************************/
    public static int confirmYesNoAll(Component ownerForm, String title, String msg) {
        // Return codes differ from button positions. The buttons are Yes, Yes to All, No, No to
        // All, Cancel, and showOptionDialog returns the position of the pressed one.
        int yesOption = JOptionPane.YES_OPTION;
        int yesToAllOption = YES_TO_ALL;
        int noOption = JOptionPane.NO_OPTION;
        int noToAllOption = NO_TO_ALL;

        // Use local var so this method could handle different options for
        // different occasions
        String theMsg = wrapText(msg);
        String yes = "Yes";
        String yesToAll = "Yes to All";
        String no = "No";
        String noToAll = "No to All";
        String cancel = "Cancel";
        String[] options = new String[]{yes, yesToAll, no, noToAll, cancel};

        // Create and show dialog
        int userOption = JOptionPane.showOptionDialog(ownerForm, theMsg,
                title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, // no custom icon, use default
                options, options[0]); // set options & default choice

        // Positions 0 to 3 map to 0, 3, 1, 4, so Yes and No keep JOptionPane's YES_OPTION and
        // NO_OPTION values. Cancel (position 4) and closing (-1) both reach the default.
        switch (userOption) {
            case 0:
                return yesOption;
            case 1:
                return yesToAllOption;
            case 2:
                return noOption;
            case 3:
                return noToAllOption;
            default:
                // Catch case when user closes dialog without a choice.
                return JOptionPane.CANCEL_OPTION;
        }
    }

    //---------------------------------------------------------------------
    /** Provide a pop-up dialog box with yes/cancel choices only.
     * @param ownerForm is form to serve as dialog owner (often 'this')
     * @param msg is message to display
     * @return Scm confirmation dialog code indicating user choice, one of:
     *             YES_OPTION
     *             CANCEL_OPTION (also if user closes dialog without choosing)
     *****************************************************************************/
    public static int confirmYesCancel(Component ownerForm, String title,
            String msg) {

        // Use local var so this method could handle different options for
        // different occasions
        String theMsg = wrapText(msg);

        String yes = "Yes";
        String cancel = "Cancel";
        // Cancel, at position 1, is the default button.
        String[] options = new String[]{yes, cancel};

        // Create and show dialog
        int userOption = JOptionPane.showOptionDialog(ownerForm, theMsg,
                title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, // no custom icon, use default
                options, options[1]); // set options & default choice

        // Only position 0 counts as Yes. Cancel and closing the dialog both give CANCEL_OPTION.
        return (userOption == JOptionPane.YES_OPTION ? JOptionPane.YES_OPTION : JOptionPane.CANCEL_OPTION);

    }

    //---------------------------------------------------------------------
    /** Provide a basic pop-up dialog box.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is message (usually a question) to display
     * @return JOptionPane code indicating user choice, such as
     *   JOptionPane.YES_OPTION
     *****************************************************************************/
    public static int confirmDialog(Component ownerForm, String msg) {

        // The single-argument form shows Yes, No and Cancel buttons under JOptionPane's default
        // title.
        return JOptionPane.showConfirmDialog(ownerForm, wrapText(msg));
    }

    //--------------------------------------------------------------------------------------------
    /** Provide a pop-up display of message and options Continue and Cancel.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is full message to display
     * @return JOptionPane code indicating user choice
     *****************************************************************************/
    public static int confirmContinue(Component ownerForm, String msg) {

        // The raw button position is returned: 0 for Continue, 1 for Cancel, -1 when the dialog is
        // closed. Continue equals OK_OPTION, but Cancel gives 1, not CANCEL_OPTION (2).
        String theMsg = wrapText(msg);
        String cont = "Continue";
        String cancel = "Cancel";
        String[] options = new String[]{cont, cancel};

        return JOptionPane.showOptionDialog(ownerForm, theMsg, "Continue ?",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                options, options[0]); // set options & default choice
    }

    //--------------------------------------------------------------------------------------------
    /** Provide a user input dialog.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is full message to display
     * @return String entered by the user
     *****************************************************************************/
    public static String inputDialog(Component ownerForm, String msg) {

        // Returns null when the user cancels or closes the dialog.
        return JOptionPane.showInputDialog(ownerForm, wrapText(msg));
    }

    //--------------------------------------------------------------------------------------------
    /** Provide a user input dialog.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is full message to display
     * @param defaultInput is default value when showing dialog
     * @return String entered by the user
     *****************************************************************************/
    public static String inputDialog(Component ownerForm, String msg,
            String defaultInput) {

        return JOptionPane.showInputDialog(ownerForm, wrapText(msg), defaultInput);
    }

    //--------------------------------------------------------------------------------------------
    /** Provide a user input dialog.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param theTitle is dialog title
     * @param theMessage is full message to display
     * @param defaultValue is default value when showing dialog
     * @return String entered by the user
     *****************************************************************************/
    public static String inputDialog(Component ownerForm, String theTitle,
            String theMessage, String defaultValue) {

        theMessage = wrapText(theMessage);
        // With null selection values JOptionPane shows a text field. The result is therefore the
        // typed String, or null on cancel, and the cast holds.
        Object result = JOptionPane.showInputDialog(ownerForm,
                theMessage,
                theTitle,
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                defaultValue);
        return (String) result;
    }

    //--------------------------------------------------------------------------------------------
    /** Show list contents in message dialog.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param msg is full message to display
     * @param vector of Strings containing data
     *****************************************************************************/
    public static void showList(Component ownerForm, String title, String msg,
            Vector data) {

        // Open dialog.
        String[] dataArray = new String[data.size()];
        // Every element must be a String, or this cast fails.
        for (int ix = 0; ix < data.size(); ix++) {
            dataArray[ix] = (String) data.get(ix);
        }
        // dataArray[0] needs at least one element; an empty Vector throws here. The chosen value
        // is not returned, so this method only displays the list.
        JOptionPane.showInputDialog(ownerForm, wrapText(msg), title,
                JOptionPane.PLAIN_MESSAGE, null, dataArray, dataArray[0]);
    }

    //--------------------------------------------------------------------------------------------
    /** Show contents in JList.
     * @param ownerForm is form to serve as dialog owner (often "this")
     * @param title is dialog title
     * @param vector of Strings containing data
     *****************************************************************************/
    public static String showJList(Component ownerForm, String title, Vector data) {

        // Open dialog.
        String[] dataArray = new String[data.size()];
        for (int ix = 0; ix < data.size(); ix++) {
            dataArray[ix] = (String) data.get(ix);
        }
        // The list shows the Vector itself; dataArray is not used for display.
        final JList theJList = new JList(data);
        JScrollPane scrollPane = new JScrollPane(theJList);
        theJList.setVisibleRowCount(5);

        // showMessageDialog blocks until the dialog closes, so the selection is read afterwards.
        // OK and closing cannot be told apart, and null means nothing was selected.
        JOptionPane.showMessageDialog(ownerForm, scrollPane, title,
                JOptionPane.PLAIN_MESSAGE);
        return (String) theJList.getSelectedValue();
    }

    //-------------------------------------------------------------
    /** Show contents in JList below a message label.
     *****************************************************************************/
    public static String showJList(Component ownerForm, String theTitle, 
        String theMessage, Vector data) {

        // Open dialog.
        String[] dataArray = new String[data.size()];
        for (int ix = 0; ix < data.size(); ix++) {
            dataArray[ix] = (String) data.get(ix);
        }
        final JList theJList = new JList(data);
        JScrollPane scrollPane = new JScrollPane(theJList);

        // Combine message label and list in one panel
        JPanel myPanelContentsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints myPanelContentsPanelConstraints = new GridBagConstraints();
        myPanelContentsPanelConstraints.gridx   = 0;
        myPanelContentsPanelConstraints.gridy   = 0;
        myPanelContentsPanelConstraints.insets  = new Insets(5, 10, 5, 10);
        myPanelContentsPanel.add(new JLabel(theMessage), myPanelContentsPanelConstraints);

        myPanelContentsPanelConstraints.gridy++;
        // Only the list row gets weight, so it takes any extra space while the label keeps its
        // size.
        myPanelContentsPanelConstraints.weightx = 100;
        myPanelContentsPanelConstraints.weighty = 100;
        myPanelContentsPanelConstraints.fill    = GridBagConstraints.BOTH;
        myPanelContentsPanel.add(scrollPane, myPanelContentsPanelConstraints);

        theJList.setVisibleRowCount(5);

        JOptionPane.showMessageDialog(ownerForm, myPanelContentsPanel, theTitle, JOptionPane.PLAIN_MESSAGE);
        return (String) theJList.getSelectedValue();
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK button.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     *****************************************************************************/
    public static void showOkList(Component ownerForm, String title, String msg,
            Vector data) {

        // Display only; any selection the user makes is discarded.
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel;
        // Open panel for this dialog box.
        String[] dataArray = new String[data.size()];
        for (int ix = 0; ix < data.size(); ix++) {
            dataArray[ix] = (String) data.get(ix);
        }
        panel = new JPanel(new GridBagLayout());

        // Create the components.
        final JList JList = new JList(data);
        JScrollPane scrollPane = new JScrollPane(JList);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.BOTH;
        // A RELATIVE height here and a REMAINDER height below put the label in the row just above
        // the list. Both span the full width.
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new JLabel(msg), constraints);

        constraints.gridy = 1;
        // Only the list row gets weight, so it absorbs extra space when the dialog grows.
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(scrollPane, constraints);

        // Five rows set the list's preferred height; longer data scrolls.
        JList.setVisibleRowCount(5);

        // Add panel to Ok dialog.
        JOptionPane.showMessageDialog(ownerForm, panel, title,
                JOptionPane.WARNING_MESSAGE);
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK button and return user's selection.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     * @return String containing user's selected option
     *****************************************************************************/
    public static String showOkListGetSelection(Component ownerForm,
            String title, String msg, Vector data) {

        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel;
        // Open panel for this dialog box.
        String[] dataArray = new String[data.size()];
        for (int ix = 0; ix < data.size(); ix++) {
            dataArray[ix] = (String) data.get(ix);
        }
        panel = new JPanel(new GridBagLayout());

        // Create the components.
        final JList theJList = new JList(data);
        JScrollPane scrollPane = new JScrollPane(theJList);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new JLabel(msg), constraints);

        constraints.gridy = 1;
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(scrollPane, constraints);

        theJList.setVisibleRowCount(5);

        // Open Ok dialog.
        JOptionPane.showMessageDialog(ownerForm, panel, title,
                JOptionPane.INFORMATION_MESSAGE);
        // Null when nothing was selected. Closing the dialog behaves like OK.
        return (String) theJList.getSelectedValue();
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK and Cancel buttons, returning a string
     *    with the user's Ok selection.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     * @return String with the value selected by the user, and null if user
     *    hit Cancel
     *****************************************************************************/
    public static String showOkCancelList(Component ownerForm, String title,
            String msg, Vector data) {

        // An empty default preselects only an entry that equals "".
        return showCancelableList(ownerForm, title, msg, data, "", false);
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK and Cancel buttons, returning a string
     *    with the user's Ok selection.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     * @param defaultValue is initial value for list (null for none)
     * @return String with the value selected by the user, and null if user
     *    hit Cancel
     *****************************************************************************/
    public static String showOkCancelList(Component ownerForm, String title,
            String msg, Vector data, String defaultValue) {

        return showCancelableList(
                ownerForm, title, msg, data, defaultValue, false);
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK and Cancel buttons, returning 0
     *    if 'Ok' is selected.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     * @param multiSelect is not used
     * @return Scm confirmation code, 0 for success, otherwise basic
     *    cancel code
     *****************************************************************************/
    public static int showOkCancelList(Component ownerForm, String title,
            String msg, Vector data, boolean multiSelect) {

        // With a null default and multiSelect on, every selection is cleared. The inner result is
        // "" on OK and null otherwise, which maps to 0 or CANCEL_OPTION (2).
        String selection = showCancelableList(
                ownerForm, title, msg, data, null, true);
        return (selection != null ? 0 : JOptionPane.CANCEL_OPTION);
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK and Cancel buttons, returning a string
     *    with the user's Ok selection.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     * @param defaultValue is initial value for list, or null if none
     * @param multiSelect if true and no default is selected, list
     *    selections are cleared and focus moves to the next component
     * @return String with the value selected by the user, and null if user
     *    hit Cancel. Returns just empty string (not null) if user hits OK
     *    in multi-select mode.
     *****************************************************************************/
    private static String showCancelableList(Component ownerForm, String title,
            String msg, Vector data, String defaultValue, boolean multiSelect) {

        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel;
        // Open panel for this dialog box.
        String[] list = new String[data.size()];
        // Stays -1 when defaultValue is null or matches no entry.
        int selectedItem = -1;

        // list is filled only here and serves only to match the default. With no break, the last
        // matching entry wins when several match, and a null entry throws.
        if (defaultValue != null) {
            for (int ix = 0; ix < data.size(); ix++) {
                list[ix] = (String) data.get(ix);
                if (list[ix].equals(defaultValue)) {
                    selectedItem = ix;
                }
            }
        }
        panel = new JPanel(new GridBagLayout());

        // Create the components.
        final JList theJList = new JList(data);
        JScrollPane scrollPane = new JScrollPane(theJList);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new JLabel(msg), constraints);

        constraints.gridy = 1;
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(scrollPane, constraints);

        theJList.setVisibleRowCount(5);
        // A found default is selected and scrolled into view. The clearing listener below is then
        // not installed, even in multiSelect mode.
        if (selectedItem != -1) {
            // Set list selection.
            theJList.setSelectedIndex(selectedItem);
            theJList.ensureIndexIsVisible(selectedItem);
        } else if (multiSelect) {
            // Set up simple listener to clear selection and focus on next
            // available component.
            theJList.addListSelectionListener(new ListSelectionListener() {
                // Any selection is undone at once and focus moves to the next component in the
                // focus cycle, so the list only shows entries.
                public void valueChanged(ListSelectionEvent e) {
                    JList source = (JList) e.getSource();
                    source.clearSelection();
                    Container root = source.getFocusCycleRootAncestor();
                    FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
                    Component nextComp = policy.getComponentAfter(root, source);
                    nextComp.requestFocus();
                }
            });
        }
        // Open Ok/Cancel dialog.
        int result = JOptionPane.showConfirmDialog(ownerForm, panel,
                title, JOptionPane.OK_CANCEL_OPTION);
        // Cancel and closing the dialog both return null.
        if (result != JOptionPane.OK_OPTION) {
            // User canceled
            return null;
        }
        // multiSelect reports OK as "" whatever the selection.
        if (multiSelect) {
            return ("");
        }
        // Null when OK is pressed with nothing selected, which callers cannot tell from Cancel.
        return (String) theJList.getSelectedValue();
    }

    //--------------------------------------------------------------------------------------------
    /** Display list of data with OK and Cancel buttons, returning the user's
     *    selected Strings.
     * @param ownerForm is parent dialog box (usually "this")
     * @param title desired for information list dialog box
     * @param msg is message used to describe the dialog's purpose
     * @param data is vector of strings to be displayed
     * @return array of Objects with the values selected by the user,
     *    or null if user hit Cancel
     *****************************************************************************/
    public static Object[] showOkCancelListReturnSelection(Component ownerForm,
            String title, String msg, Vector data) {

        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel;
        // Open panel for this dialog box.
        String[] list = new String[data.size()];
        for (int ix = 0; ix < data.size(); ix++) {
            list[ix] = (String) data.get(ix);
        }
        panel = new JPanel(new GridBagLayout());

        // Create the components.
        final JList theJList = new JList(data);
        JScrollPane scrollPane = new JScrollPane(theJList);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new JLabel(msg), constraints);

        constraints.gridy = 1;
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(scrollPane, constraints);

        theJList.setVisibleRowCount(5);

        // Open Ok/Cancel dialog.
        int result = JOptionPane.showConfirmDialog(ownerForm, panel,
                title, JOptionPane.OK_CANCEL_OPTION);
        if (result != JOptionPane.OK_OPTION) {
            // User canceled
            return null;
        }
        // JList's default mode allows several selections. OK with nothing selected gives an empty
        // array, not null.
        return theJList.getSelectedValues();
    }

    //---------------------------------------------------------------------
    /** Wrap input text to fit long lines in a dialog.
     * @param strText String for which lines need to be wrapped
     * @return String with wrapped lines
     *****************************************************************************/
    private static String wrapText(String strText) {

        // strText must not be null. A line may run to WRAP_FALLBACK + 6 (106) characters. A break
        // uses the last space at or before position 106 if it lies at 94 or later; otherwise the
        // line is cut hard at 100, dropping a space found exactly there. The space used for a
        // break is dropped. Example: 250 characters with no spaces become lines of 100, 100 and
        // 50. In 150 characters with spaces at 50 and 98, the break falls at 98, giving a
        // 98-character line and a 51-character tail.
        String myText = "";
        String strTemp;
        int intSpacePosition = -1;
        int intTempPosition;

        // Evaluate too large message.
        if (strText.length() <= (WRAP_FALLBACK + 6)) {
            return strText;
        } else {
            strTemp = strText;
        }

        // Each pass either emits one line or, through continue, moves intSpacePosition to the next
        // space. The position carries over between passes until a line is emitted.
        while (strTemp.length() > (WRAP_FALLBACK + 6)) {
            intTempPosition = strTemp.indexOf('\n', 0);
            // A newline within reach ends the line as it is, and the newline is kept.
            if (intTempPosition != -1 && intTempPosition <= (WRAP_FALLBACK + 6)) {
                // Handle message already wrapped by input string.
                myText += strTemp.substring(0, intTempPosition + 1);
                strTemp = strTemp.substring(intTempPosition + 1);
                // Reset so the space search starts again in the shortened text.
                intSpacePosition = -1;
            } else {
                // Find position of last space character.
                intTempPosition = strTemp.indexOf(' ', intSpacePosition + 1);

                // Spaces are walked one at a time until the next one lies past 106, which leaves
                // the last usable space.
                if (intTempPosition != -1 && intTempPosition <= (WRAP_FALLBACK + 6)) {
                    intSpacePosition = intTempPosition;
                    continue;
                }

                // A space before position 94 would give too short a line, so the hard cut at 100
                // is used instead.
                if (intSpacePosition != -1 && intSpacePosition >= (WRAP_FALLBACK - 6)) {
                    myText += strTemp.substring(0, intSpacePosition) + "\n";
                    strTemp = strTemp.substring(intSpacePosition + 1);
                } else {
                    myText += strTemp.substring(0, WRAP_FALLBACK) + "\n";
                    // strTemp is longer than 106 characters here, so index 100 exists.
                    if (strTemp.charAt(WRAP_FALLBACK) == ' ') {
                        strTemp = strTemp.substring(WRAP_FALLBACK + 1);
                    } else {
                        strTemp = strTemp.substring(WRAP_FALLBACK);
                    }
                }
                intSpacePosition = -1;
            }
        }
        // The tail is 106 characters or fewer and gets no further breaks.
        if (strTemp.length() > 0) {
            // Add remaining text with no line break.
            myText += strTemp;
        }
        return myText;
    }

    // end of static method wrapText
    /***********************************************************************
    /* main method for testing purposes
     ***********************************************************************/

    public static void main(String[] args) {
        // Test error popup.
        ScmDialog.showError(null, args[0]);
        // args[0] is required. System.exit ends the process, which the AWT event thread would
        // otherwise keep running after the dialog closes.
        System.exit(0);
    }
    // end main
} // end ScmDialog
