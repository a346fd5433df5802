package scm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;
import java.rmi.registry.Registry;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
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
    /** The program's arguments (-ssl), for SSLState at login. */
    static String[] arguments = new String[0];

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
     * Starts the client: scm.Scm [host [port]] [-ssl]. The login window shows the servers of
     * ~/.SCMui with the given one (added when new, with -ssl as its SSL flag) or else the default
     * one selected; it asks for the user id and password; the main window follows the login.
     */
    public static void main(String[] args) throws Exception
    {
        Vector plain = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            if (!args[i].equals(SSLState.SSL_ARG))
                plain.add(args[i]);
        }
        arguments = args;
        UIConfManager.UIConfTableModel servers = new UIConfManager.UIConfTableModel();
        if (plain.size() > 0)
        {
            String host = (String) plain.get(0);
            String port = (plain.size() > 1) ? (String) plain.get(1) : null;
            int row = servers.getRowCount() - 1;
            while (row >= 0 && !(host.equals(servers.getValueAt(row, 0))
                && String.valueOf(port).equals(String.valueOf(servers.getValueAt(row, 1)))))
                row--;
            if (row >= 0)
                servers.setValueAt(Boolean.TRUE, row, 3);
            else
                servers.addRow(host, port, Boolean.valueOf(plain.size() < args.length));
        }
        Scm scm = new Scm();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scm.showLogin(servers);
            }
        });
    }

    /**
     * The login window (registered as 6, so closing it ends the program): the list of servers,
     * where one is added (host, port, SSL) or deleted, and the user id and password.
     */
    private void showLogin(UIConfManager.UIConfTableModel servers)
    {
        ScmBaseFrame frame = new ScmBaseFrame("Login", false, 6);
        UIConfManager.UIConfTable table = new UIConfManager.UIConfTable(servers);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JTextField hostField = new JTextField(12);
        JTextField portField = new JTextField(5);
        JCheckBox sslBox = new JCheckBox("SSL");
        JButton addButton = new JButton("Add");
        JButton deleteButton = new JButton("Delete");
        JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        serverPanel.add(new JLabel("Host:"));
        serverPanel.add(hostField);
        serverPanel.add(new JLabel("Port:"));
        serverPanel.add(portField);
        serverPanel.add(sslBox);
        serverPanel.add(addButton);
        serverPanel.add(deleteButton);
        JTextField userField = new JTextField(16);
        JPasswordField passwordField = new JPasswordField(16);
        JButton loginButton = new JButton("Login");
        hostField.setName("host");
        portField.setName("port");
        userField.setName("userId");
        passwordField.setName("password");
        JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
        panel.add(new JLabel("User id:"));
        panel.add(userField);
        panel.add(new JLabel("Password:"));
        panel.add(passwordField);
        panel.add(new JLabel());
        panel.add(loginButton);
        frame.getContentPane().add(new JScrollPane(table), BorderLayout.NORTH);
        frame.getContentPane().add(serverPanel, BorderLayout.CENTER);
        frame.getContentPane().add(panel, BorderLayout.SOUTH);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                servers.addRow(hostField.getText().trim(), portField.getText().trim(), Boolean.valueOf(sslBox.isSelected()));
                selectDefault(table);
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                servers.deleteRows(table.getSelectedRows());
                selectDefault(table);
            }
        });
        ActionListener login = new ThreadedActionListener(new ScmActionListener() {
            public void ScmActionPerformed(ActionEvent e) {
                loginButton.setEnabled(false);
                login(frame, table, userField.getText(), new String(passwordField.getPassword()));
                loginButton.setEnabled(true);
            }
        });
        loginButton.addActionListener(login);
        passwordField.addActionListener(login);
        selectDefault(table);
        frame.pack();
        frame.centerOnScreen();
        frame.setVisible(true);
    }

    /** Selects the default server of the list. */
    private static void selectDefault(JTable table)
    {
        for (int row = 0; row < table.getRowCount(); row++)
        {
            if (Boolean.TRUE.equals(table.getModel().getValueAt(row, 3)))
                table.setRowSelectionInterval(row, row);
        }
    }

    /**
     * Logs in to the scmd of the server selected in the list, which becomes the default; a refusal
     * is shown and the login window stays. Then saves the list, registers the server (8), the user
     * (1), the user's preferences (11) and this program (3), and starts the main window.
     */
    private void login(ScmBaseFrame frame, JTable table, String userId, String password)
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            ScmDialog.showError(frame, "Please select a server.");
            return;
        }
        table.getModel().setValueAt(Boolean.TRUE, row, 3);
        selectDefault(table);
        serverName = (String) table.getModel().getValueAt(row, 0);
        Integer port = (Integer) table.getModel().getValueAt(row, 1);
        serverPort = (port != null) ? port.intValue() : Registry.REGISTRY_PORT;
        try
        {
            SSLState.initialize(this, arguments);
            Scmd_int scmd = (Scmd_int) Naming.lookup("rmi://" + serverName + ":" + serverPort + "/scmd");
            User_int user = scmd.login(userId, NibbleSwapper.swapNibbles(password), ChitRegistry.createChit(userId));
            if (user == null)
            {
                ScmDialog.showError(frame, "Login refused: unknown user id or wrong password.");
                return;
            }
            UIConfManager.UIConfData.instance().saveFile();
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
