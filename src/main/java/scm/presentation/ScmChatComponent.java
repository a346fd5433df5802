package scm.presentation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import scm.interfaces.Scmd_int;
import scm.presentation.common.ScmDialog;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * The chat pane (registered as 5): shows the messages that reach this client from the server, and
 * sends a message to a user through the client's file-socket manager.
 */
public class ScmChatComponent extends JPanel {

    private final JTextArea messages = new JTextArea(4, 30);
    private final JTextField to = new JTextField(8);
    private final JTextField text = new JTextField(20);

    public ScmChatComponent() {
        super(new BorderLayout());
        messages.setEditable(false);
        JButton send = new JButton("Send");
        JPanel sendPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sendPanel.add(new JLabel("To:"));
        sendPanel.add(to);
        sendPanel.add(text);
        sendPanel.add(send);
        add(new JLabel("Messages"), BorderLayout.NORTH);
        add(new JScrollPane(messages), BorderLayout.CENTER);
        add(sendPanel, BorderLayout.SOUTH);
        ActionListener sender = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                send(to.getText().trim(), text.getText());
            }
        };
        send.addActionListener(sender);
        text.addActionListener(sender);
    }

    /** Sends the message to the user; the server passes it to that user's clients, if any. */
    private void send(String userId, String message) {
        if (userId.length() == 0 || message.length() == 0) {
            return;
        }
        try {
            ScmClientReservationManager.getInstance((Scmd_int) ScmCompManager.locate(8)).sendChatMessage(userId, message);
            messageFromServer("to " + userId + ": " + message);
            text.setText("");
        } catch (Exception e) {
            ScmDialog.showError(this, "Failed to send the message to " + userId + ".", e);
        }
    }

    /** A message from another user. */
    public void messageFromServer(String userId, String message) {
        messageFromServer(userId + ": " + message);
    }

    /** A message from the server. */
    public void messageFromServer(String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                messages.append(message + "\n");
            }
        });
    }

}
