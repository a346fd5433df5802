/*
 * Shows one modal About window that is built once and reused on every call. showAboutDialog
 * creates the dialog and fills it on first use, then on each call sets the title from the server
 * name, its resolved address and the port before showing it. buildContent stacks a splash image, a
 * read-only text area and an OK button in a grid bag panel. The text holds the server's software
 * version and license data, fetched only while building, so later calls show the same text.
 * buildContent reads the static instance field, so instance must be assigned before it runs.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.plaf.metal.MetalButtonUI;

import scm.Scm;
import scm.interfaces.Scmd_int;
import scm.presentation.ScmMainDisplay;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;
import scm.utilities.ScmCompManager;

/**
 * AboutDialog displays About SpectrumSCM
 */
public class AboutDialog extends JDialog {

  /**
   * Shared by every call; stays null until the first showAboutDialog call.
   */
  private static AboutDialog instance = null;
  private static SoftwareVersion_d softwareVersion;
  private static String title = "About SpectrumSCM";

  /**
   * Height added below the image for the text area and button; an image 400 pixels high gives a
   * window 720 pixels high.
   */
  final static int EXTRA_HEIGHT = 320;

  /**
   * Show the About dialog, creating it on first use.
   */
  static public void showAboutDialog() {

    ScmMainDisplay mainForm = (ScmMainDisplay)ScmCompManager.locate(9);

    if (instance == null) {
      instance = new AboutDialog(mainForm, title);
      // Must follow the assignment above, because buildContent adds the panel to instance and
      // sizes instance.
      instance.buildContent();
    }
    try {
      String dialogTitle = title + ": ";
      // If the name cannot be resolved, the exception is caught below and the dialog is still
      // shown with its previous title, which is the plain title on first use.
      String serverHost =
            java.net.InetAddress.getByName(Scm.getServerName()).getHostAddress()
      ;

      if (Scm.getServerName().equals(serverHost))
        dialogTitle += Scm.getServerName();
      else
        dialogTitle += Scm.getServerName() + "(" + serverHost + ")";
      dialogTitle += ":" + Scm.getServerPort();
      instance.setTitle(dialogTitle);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // The dialog is modal, so this call returns only after OK hides it.
    instance.setVisible(true);
  }


  /**
   * Construct modal dialog with given parent and title.
   *
   * @param parent parent Frame
   * @param title dialog's window title
   **/
  public AboutDialog(Frame parent, String title) {
    // The third argument, true, makes the dialog modal.
    super(parent, title, true);
  }


  /**
   * Create the License display text
   *
   * @param scmRemote Scmd_int instance to access methods
   * @return string containing all license data or a "not available" message
   */
  private String buildLicenseText(Scmd_int scmRemote) {

    License_d license = null;
    Date date = new Date();
    StringBuffer sb = new StringBuffer();

    // Any failure replaces the whole license block with a single line, and the version text above
    // it is kept.
    try {
      license = scmRemote.getLicenseData();
    }
    catch(Exception e) { return "License data unavailable."; }

    sb.append("License Data\n");
    sb.append("    Contact: ");
    sb.append(license.cContact).append("\n");
    sb.append("    Organization: ");
    sb.append(license.cOrganization).append("\n");
    sb.append("    Control: ");
    sb.append(license.cControl).append("\n");
    sb.append("    Maximum Users: ");
    // A value of zero has a special meaning for users, graph users and expiration: unlimited,
    // disabled and perpetuity.
    if (license.cMaximumUsers == 0) {
      sb.append("UNLIMITED\n");
    } else {
      sb.append(license.cMaximumUsers).append("\n");
    }
    sb.append("    Graphs Users: ");
    if (license.cGraphsUsers == 0) {
      sb.append("DISABLED\n");
    } else {
      sb.append(license.cGraphsUsers).append("\n");
    }
    sb.append("    Expiration: ");
    if (license.cExpirationMillis == 0L) {
      sb.append("PERPETUITY");
    } else {
      // Other expirations are printed with Date.toString in the default time zone.
      date.setTime(license.cExpirationMillis);
      String dateStr = date.toString();
      sb.append(dateStr);
    }

    return sb.toString();
  }

/**
 * Build the panel of buttons and labels
 *
 */
  private void buildContent() {

    Color foreColor = Color.white;
    Color backColor = new Color(2, 47, 86);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setForeground(foreColor);
    panel.setBackground(backColor);

    GridBagConstraints gbc = new GridBagConstraints();

    // show image
    URL image_url = Scm.class.getResource("images/Splash.jpeg");
    JLabel image = new JLabel(
          new ImageIcon(image_url)
    );
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(10, 10, 10, 10);
    panel.add(image, gbc);

    // Stays empty if the server call fails or returns null, so the text area is blank but the
    // dialog is still built.
    String version = "";

    try {

      Scmd_int scmRemote = (Scmd_int)ScmCompManager.locate(8);
      softwareVersion = scmRemote.getSoftwareVersion();  // call on remote

      if (softwareVersion == null) {
        ScmDialog.showError(this,
              "Software version incomplete. Please contact your vendor.",
              null
        );
      } else {
        String addInfo = softwareVersion.m_AdditionalInfo;
        if (addInfo == null) addInfo = "";
        int atPos = addInfo.indexOf('@');
        // When an '@' is present, only the text before the first one in the additional info is shown.
        if (atPos >= 0) addInfo = addInfo.substring(0,atPos);
        version = "Software Version: " + softwareVersion.m_softwareVerNo + "\n" +
              "Database Version: " + softwareVersion.m_databaseVerNo + "\n" +
              "Additional Info: " + addInfo + "\n" +
              "Support: " + softwareVersion.m_SupportMailId + "\n" +
              "Telephone:" + softwareVersion.m_ContactInfo + "\n" +
              buildLicenseText(scmRemote)
        ;
      }
    } catch (Exception ex) {
      ScmDialog.showError(this, "Unable to retrieve Version information from the Server.", ex);
    }

    JTextArea textArea = new JTextArea(version);
    textArea.setEditable(false);

    textArea.setForeground(foreColor);
    textArea.setBackground(backColor);
    gbc.gridy++;
    panel.add(textArea, gbc);

    // show OK button
    JButton okBtn = new JButton("OK");
    okBtn.setUI(new MetalButtonUI());
    okBtn.setBorder(BorderFactory.createLineBorder(Color.white));
    // Setting the same minimum, maximum and preferred size keeps the layout from stretching or
    // shrinking the button.
    okBtn.setMinimumSize(new Dimension(55, 25));
    okBtn.setMaximumSize(new Dimension(55, 25));
    okBtn.setPreferredSize(new Dimension(55, 25));
    okBtn.setForeground(foreColor);
    okBtn.setBackground(backColor.brighter());

    gbc.insets = new Insets(10, 10, 20, 10);
    gbc.gridy++;
    panel.add(okBtn, gbc);
    instance.getContentPane().add(panel);

    Dimension imgSize = image.getPreferredSize();
    // The 20 extra pixels of width match the 10-pixel left and right insets around the image.
    instance.setSize((int)imgSize.getWidth() + 20, (int)imgSize.getHeight() + EXTRA_HEIGHT);

    okBtn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // The dialog is hidden, not disposed, so the next showAboutDialog call reuses it.
        AboutDialog.instance.setVisible(false);
      }
    });

    // place dialog in the center of the screen
    Dimension d = this.getToolkit().getScreenSize();

    // Centering reads getWidth and getHeight, so it depends on setSize having run above.
    this.setLocation(
      (int)d.getWidth() / 2 - this.getWidth() / 2,
      (int)d.getHeight() / 2 - this.getHeight() / 2
    );
  }
 
  
/**
 * Shows the About dialog.
 *
 * @param args not used
 */
  public static void main(String args[]) {
    showAboutDialog();
  }
}
