package scm.presentation.help;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import scm.Scm;
import scm.presentation.common.ScmDialog;

/**
 * Help window for one topic: shows the help page scrolled to the topic's anchor (page#id) and
 * follows the links clicked in it. A page starting with http: or file: is used as given; any
 * other page is relative to Scm.getHelpRoot().
 */
public class HelpTopicFrame extends JFrame implements HyperlinkListener {

    private final JEditorPane pane = new JEditorPane();

    public HelpTopicFrame(String page, String idString) {
        super("Help - " + idString);
        setSize(600, 500);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pane.setEditable(false);
        pane.addHyperlinkListener(this);
        getContentPane().add(new JScrollPane(pane));
        setVisible(true);

        if (page == null)
            page = "index.html";
        String root = (page.startsWith("http:") || page.startsWith("file:")) ? "" : Scm.getHelpRoot();
        try {
            if (root == null)
                throw new IllegalStateException("No help root is set.");
            pane.setPage(new URL(root + page + "#" + idString));
        } catch (Exception e) {
            ScmDialog.showError(this, "Unable to access help topic " + idString + ".", e);
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                pane.setPage(e.getURL());
            } catch (Exception ex) {
                ScmDialog.showError(this, "Unable to access help page " + e.getURL() + ".", ex);
            }
        }
    }
}
