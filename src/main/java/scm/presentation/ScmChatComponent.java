package scm.presentation;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The chat pane (registered as 5): shows the messages that reach this client from the server.
 */
public class ScmChatComponent extends JPanel {

    private final JTextArea messages = new JTextArea(4, 30);

    public ScmChatComponent() {
        super(new BorderLayout());
        messages.setEditable(false);
        add(new JLabel("Messages"), BorderLayout.NORTH);
        add(new JScrollPane(messages), BorderLayout.CENTER);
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
