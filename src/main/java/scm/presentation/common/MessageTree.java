package scm.presentation.common;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import scm.utilities.ScmTimer;

/**
 * This component is a subclass of JTree which has an additional ability to
 * display a temporary message in the overlay mode.
 */

public class MessageTree extends JTree implements ScmTimer.ScmTimerInterface
{

    // message text and position
    private String message = "";

    /**
     * Top-left of the message relative to the tree. The box is drawn padding pixels below
     * messageY.
     */
    private int messageX = 0;

    private int messageY = 0;

    private int padding = 15;

    private int ascent = 0;

    private int descent = 0;

    private FontMetrics fontMetrics = null;

    // timer used to clear the message
    private ScmTimer clearTimer = null;

    // setup the timer highlight color
    private Color highlightColor = new Color(206, 207, 255);

    // MessageTree ctor
    public MessageTree(TreeModel tm)
    {
        super(tm);
    }

    // -----------------------------------------------------------------
    /**
     * This method will cause a message to be displayed at the specified X/Y
     * location. The parameters are relative to the top left corner of the Tree
     * component.
     */

    public void showMessage(String msg, int x, int y)
    {
        // An empty message means nothing is drawn.
        message = msg;
        messageX = x;
        messageY = y;

        // Only the newest message's timer may clear it; an older pending timer is cancelled.
        if (clearTimer != null)
            clearTimer.cancel();

        clearTimer = new ScmTimer(this, 4000L); // 4000 milliseconds
        clearTimer.activate();
    }

    // -----------------------------------------------------------------
    /**
     * This method would be called in order to immediately clear the message.
     */

    public void clearMessage()
    {
        // Does not repaint; the message disappears on the next paint.
        message = "";
    }

    // -----------------------------------------------------------------
    /**
     * Paint the tree and display the message if displayable.
     */

    @Override
    public void paint(Graphics g)
    {
        try
        {
            // A failure painting the tree is logged so the overlay is still drawn.
            super.paint(g); // display the tree
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // check if a message is currently displayable
        if (message.length() > 0)
        {
            fontMetrics = g.getFontMetrics();

            ascent = fontMetrics.getAscent();
            descent = fontMetrics.getDescent();

            // store the current color
            Color oldColor = g.getColor();

            // perform the drawing
            g.setColor(Color.black);
            // Black frame sized to the text: 100px-wide text with ascent 12 and descent 3 gives a
            // 110 x 19 box.
            g.fillRect(messageX, messageY + padding, fontMetrics
                    .stringWidth(message)
                    + 10, ascent + descent + 4);

            g.setColor(highlightColor);
            // Highlight fill inset one pixel on each side, leaving a one-pixel black border.
            g.fillRect(messageX + 1, messageY + 1 + padding, fontMetrics
                    .stringWidth(message)
                    + 8, ascent + descent + 2);

            g.setColor(Color.black);
            // Baseline sits ascent below the box top, 5px in from its left edge.
            g.drawString(message, messageX + 5, ascent + messageY + padding);

            // restore the original color
            g.setColor(oldColor);
        }

    }

    public void timerExpired(ScmTimer timer)
    {
        // clear the message
        message = "";

        repaint();
    }

    public void timerExpired(ScmTimer timer, Object userData)
    {
    }

}
