package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Allows calling code to provide progress information in a small window
 * holding a progress bar and, optionally, a message and a cancel button.
 */

public class ProgressDialog extends JFrame
{
    private JPanel contentPanel=null;
    private JProgressBar progressBar=null;
    private volatile boolean bCancelled=false;
    private JLabel lblMessage=null;

    // The maximum progress of the progress bar
    private static final int MAX_PROGRESS=100;
    // Minimum progress for the progress bar
    private static final int MIN_PROGRESS=0;

    /**
     * Basic construction of a ProgressDialog, centered on the screen and
     * without a cancel button.
     * @param title The Title to apply to this ProgressDialog.
     */
    public ProgressDialog(String title)
    {
        super(title);
        initialize(null, title, false,null);
    }

    public ProgressDialog(Component centerOn,String title)
    {
        super(title);
        initialize(centerOn, title, false,null);
    }

    public ProgressDialog(Component centerOn,String title, boolean bCancelEnable)
    {
        super(title);
        initialize(centerOn, title, bCancelEnable,null);
    }

    public ProgressDialog(Component centerOn,String title, boolean bCancelEnable, String message)
    {
        super(title);
        initialize(centerOn, title, bCancelEnable,message);
    }

    private void initialize(Component centerOn, String title, boolean bCancelEnable, String message)
    {
        // Window height in pixels. It is raised to 125 below to fit the message, bar and cancel
        // button.
        int iNeededHeight=65;

        if(bCancelEnable)
        {
            contentPanel=new JPanel(new GridBagLayout(),true);
            iNeededHeight=125;
        }
        else
        {
            // A single 1x1 cell, so the bar fills the whole window.
            contentPanel=new JPanel(new GridLayout(1, 1, 1, 1),true);
        }

        progressBar = new JProgressBar();
        progressBar.setMinimum(MIN_PROGRESS);
        progressBar.setMaximum(MAX_PROGRESS);
        progressBar.setBorderPainted(true);
        progressBar.setStringPainted(true);

        if(bCancelEnable)
        {
            // Optional message above the progress bar, cancel button below it.
            GridBagConstraints constraint=new GridBagConstraints();
            // lblMessage is created only on this path, with a non-null message.
            constraint.gridy=0;
            constraint.gridx=0;

            if(message!=null)
            {
                constraint.insets=new Insets(5, 7, 0, 5);
                lblMessage=new JLabel(message);
                constraint.anchor=GridBagConstraints.WEST;
                contentPanel.add(lblMessage, constraint);
                constraint.gridy++;
            }

            constraint.weightx=50;
            constraint.weighty=100;
            constraint.insets=new Insets(5, 5, 0, 5);
            constraint.fill=GridBagConstraints.BOTH;
            contentPanel.add(progressBar, constraint);

            CustomButton btnCancel=new CustomButton(" Cancel ");
            btnCancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // Only sets a flag. The running work must poll isCancelled to stop.
                    bCancelled=true;
                }
            });
            constraint.gridy++;
            constraint.insets=new Insets(0, 5, 5, 5);
            constraint.fill=GridBagConstraints.NONE;
            constraint.anchor=GridBagConstraints.SOUTH;
            contentPanel.add(btnCancel, constraint);
        }
        else
        {
            contentPanel.add(progressBar);
        }

        setContentPane(contentPanel);
        setSize(250, iNeededHeight);
        setResizable(true);

        // Centering uses the size set just above, so it has to come after setSize.
        centerOn(centerOn);
        setVisible(true);

    }

    /**
     * Centers the progress bar on the specified <code>Component</code>.  If
     * <code>centerOn</code> is <code>null</code>, the form is centered on the
     * screen.
     * @param centerOn The <code>Component</code> to center on.  May be 
     * <code>null</code>.
     */
    public void centerOn(Component centerOn)
    {
        // getBounds is in the parent's coordinates, so its location is converted to screen
        // coordinates before centering.
        if(centerOn==null)
        {
        	// Get a handle to the toolkit to find the dimensions of the screen.
    		Toolkit tokkit=getToolkit();
    		// Example: a 1920x1080 screen and a 250x65 window place the top-left corner at (835,
    		// 508).
    		Dimension dim=tokkit.getScreenSize();
    		// Set the location to the center of the screen.
    		setLocation(new Point(((int)dim.getWidth()/2)-(this.getWidth()/2),((int)dim.getHeight()/2)-(this.getHeight()/2)));
        }
        else
        {
        	// Determine where to place this window based on where the component is located.
	        Rectangle rect=centerOn.getBounds();
	        Point screenLoc=new Point(0, 0);
	        SwingUtilities.convertPointToScreen(screenLoc, centerOn);
	        rect.setLocation(screenLoc);
	        // Center this window on the component.
	        setLocation(new Point((rect.x+(rect.width/2))-(this.getWidth()/2),
	        	(rect.y+(rect.height/2)-(this.getHeight()/2))));
        }
    }

    /**
     * This allows the calling class to update the progress being shown by this 
     * dialog.  Note that this includes an invocation to the {@link 
     * javax.swing.SwingUtilities javax.swing.SwingUtilities} class which ensures that
     * the events are synchronized.
     * @param progress The progress to update the progress bar to in the range of 0-100
     * percent. A value of -1 hides the dialog.
     * @param message The message to place inside of the progress bar.
     */
    public void updateProgress(int progress, String message)
    {
        // There is no return here: the bar is still updated, and its model brings -1 up to the
        // minimum of 0.
        if(progress==-1)
        {
            // Hide away the progress bar.
            setVisible(false);
        }
        final int iProgress=progress;
        // A null message throws NullPointerException before the update is queued.
        final String strMessage=new String(message);

        // The update runs on the event dispatch thread and this call waits for it.
        try
        {
            // invokeAndWait throws an Error when called on the event dispatch thread itself. That
            // Error is not caught below.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    progressBar.setValue(iProgress);
                    progressBar.setString(strMessage);
                }
            });
        }
        catch(InterruptedException e)
        {
            // Keep the interrupt status for the calling thread.
            Thread.currentThread().interrupt();
            System.out.println("Interrupted while updating the progress bar");
        }
        // Warning : This may not be graceful.
        catch(Exception e)
        {
            // InvocationTargetException ends up here. Only a line is
            // printed, and the bar may be left unchanged.
            System.out.println("Caught an exception updating the progress bar");
        }
    }
    
    /**
     * This allows someone to set a new label on a <code>ProgressDialog</code>.
     * @param message The message to place on the <code>ProgressDialog</code>.
     */
    public void setMessage(String message)
    {
        // Requires a dialog built with bCancelEnable true and a non-null message. Otherwise
        // lblMessage is null.
        lblMessage.setText(message);
    }

    /**
     * This allows an outside class to determine whether or not the cancel button on this
     * <code>ProgressDialog</code> has been pushed.
     * @return The cancelled status of this dialog.
     */
    public boolean isCancelled()
    {
        return bCancelled;
    }

}
