package scm;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;
import java.rmi.registry.Registry;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.common.ChitRegistry;
import scm.presentation.common.FontManager;
import scm.presentation.common.ScmActionListener;
import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.ScmDialog;
import scm.presentation.common.ThreadedActionListener;
import scm.transport.Pref_d;
import scm.utilities.Heart;
import scm.utilities.NibbleSwapper;
import scm.utilities.SSLState;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;
import scm.utilities.UIConfManager;

/**
 * The desktop client program. It is registered in ScmCompManager as 3, and anchors the
 * client's resources (Scm.class.getResource("images/...")). In applet mode getDocumentBase()
 * (inherited) gives the launching page.
 */
public class Scm extends JApplet
{
    /** Host name of the server the client is connected to. */
    static String serverName = null;
    /** RMI registry port of that server. */
    static int serverPort = 0;
    /** True when the client runs as an applet. */
    static boolean applet = false;
    /** Help root URL text ending in a separator (e.g. file:/.../help/), null to search the classpath. */
    static String helpRoot = null;
    /** Set once the user has been told that the server cannot be reached. */
    static boolean logoffExceptionsSuppressed = false;

    public static String getServerName()
    {
        return serverName;
    }

    public static int getServerPort()
    {
        return serverPort;
    }

    public static boolean isApplet()
    {
        return applet;
    }

    /** The help root; unless one is set, the help pages that ship with the client (scm/help/). */
    public static String getHelpRoot()
    {
        if (helpRoot == null && Scm.class.getResource("help/index.html") != null)
        {
            String index = Scm.class.getResource("help/index.html").toString();
            helpRoot = index.substring(0, index.length() - "index.html".length());
        }
        return helpRoot;
    }

    public static boolean isLogoffExceptionsSuppressed()
    {
        return logoffExceptionsSuppressed;
    }

    /** Later failures to reach the server are not shown again. */
    public static void suppressLogoffExceptions()
    {
        logoffExceptionsSuppressed = true;
    }

    /**
     * Starts the client: scm.Scm [host [port]] [-ssl]. Without them the default server of
     * ~/.SCMui is used. A login window asks for the user id and password; the main window
     * follows the login.
     */
    public static void main(String[] args) throws Exception
    {
        Vector plain = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            if (!args[i].equals(SSLState.SSL_ARG))
                plain.add(args[i]);
        }
        UIConfManager.UIConfData conf = UIConfManager.UIConfData.instance();
        serverName = (plain.size() > 0) ? (String) plain.get(0) : conf.getDefaultHost();
        if (serverName == null)
        {
            System.err.println("Usage: scm.Scm host [port] [-ssl] (no default server in ~/.SCMui)");
            System.exit(1);
        }
        serverPort = (plain.size() > 1) ? Integer.parseInt((String) plain.get(1))
            : (conf.getDefaultPort() != null) ? conf.getDefaultPort().intValue() : Registry.REGISTRY_PORT;
        Scm scm = new Scm();
        SSLState.initialize(scm, args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scm.showLogin();
            }
        });
    }

    /** The login window (registered as 6, so closing it ends the program). */
    private void showLogin()
    {
        ScmBaseFrame frame = new ScmBaseFrame("Login to " + serverName + ":" + serverPort, false, 6);
        JTextField userField = new JTextField(16);
        JPasswordField passwordField = new JPasswordField(16);
        JButton loginButton = new JButton("Login");
        userField.setName("userId");
        passwordField.setName("password");
        JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
        panel.add(new JLabel("User id:"));
        panel.add(userField);
        panel.add(new JLabel("Password:"));
        panel.add(passwordField);
        panel.add(new JLabel());
        panel.add(loginButton);
        frame.getContentPane().add(panel);
        ActionListener login = new ThreadedActionListener(new ScmActionListener() {
            public void ScmActionPerformed(ActionEvent e) {
                loginButton.setEnabled(false);
                login(frame, userField.getText(), new String(passwordField.getPassword()));
                loginButton.setEnabled(true);
            }
        });
        loginButton.addActionListener(login);
        passwordField.addActionListener(login);
        frame.pack();
        frame.centerOnScreen();
        frame.setVisible(true);
    }

    /**
     * Logs in to the server's scmd; a refusal is shown and the login window stays. Then registers
     * the server (8), the user (1), the user's preferences (11) and this program (3), and starts
     * the main window.
     */
    private void login(ScmBaseFrame frame, String userId, String password)
    {
        try
        {
            Scmd_int scmd = (Scmd_int) Naming.lookup("rmi://" + serverName + ":" + serverPort + "/scmd");
            User_int user = scmd.login(userId, NibbleSwapper.swapNibbles(password), ChitRegistry.createChit(userId));
            if (user == null)
            {
                ScmDialog.showError(frame, "Login refused: unknown user id or wrong password.");
                return;
            }
            ScmCompManager.register(8, scmd);
            ScmCompManager.register(1, user);
            Pref_d prefs = user.getPreferences();
            ScmCompManager.register(11, prefs);
            ScmCompManager.register(3, this);
            // The file socket is connected now, so chat reaches the user from the start; a chat
            // message without text names the user the connection belongs to.
            ScmClientReservationManager.getInstance(scmd).sendChatMessage(userId, null);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    startMainDisplay(frame, user, userId, prefs);
                }
            });
        }
        catch (Exception e)
        {
            ScmDialog.showError(frame, "Failed to log in to " + serverName + ":" + serverPort + ".", e);
        }
    }

    /** Builds the main window, applies the user's look and feel and font, starts the heartbeat. */
    private void startMainDisplay(ScmBaseFrame frame, User_int user, String userId, Pref_d prefs)
    {
        try
        {
            ScmMainDisplay display = new ScmMainDisplay(user, userId, prefs.cCurrentProj);
            if (prefs.cLookAndFeel != null && prefs.cLookAndFeel.length() > 0)
                ScmBaseFrame.setLookAndFeel(prefs.cLookAndFeel);
            if (prefs.cFontSize != null && prefs.cFontSize.length() > 0)
            {
                Font font = FontManager.getFontBySizeName(prefs.cFontSize);
                FontManager.setFontSizeName(prefs.cFontSize);
                FontManager.applyUiFont(font.getName(), "PLAIN", String.valueOf(font.getSize()));
            }
            new Heart(user);
            frame.setVisible(false);
            display.setVisible(true);
        }
        catch (Exception e)
        {
            ScmDialog.showError(frame, "Failed to open the main window.", e);
        }
    }
}
