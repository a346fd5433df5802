/*
 * Shows a modal error window that starts with a short summary and can switch to a view that adds
 * detailed text such as a stack trace. Each constructor calls configure, either directly or
 * through configureFromException. configure stores the message, the detail text and the wrap flag,
 * builds both panels, places the dialog and makes it visible; because the dialog is modal, the
 * constructor returns only after the user hides it. Only the summary panel is added at first, and
 * the More and Less buttons swap the two panels through switchPanel. switchPanel asks the incoming
 * panel to refresh, so its text is filled in the first time it is shown. The inner panels read the
 * outer message, detailText, lineWrap and dialog fields, so configure sets those before the panels
 * are built.
 */
package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import scm.exceptions.PermissionException;

/**
 * Modal dialog with no owner frame; showing it blocks the caller until the user presses Ok.
 */
public class ErrorDialog extends JDialog
{
	private String message = null;
	private String detailText = null;
	private boolean lineWrap = false;

	/**
	 * Both panels are built on every configure call, but only one of them is in the content pane
	 * at a time.
	 */
	private ErrorSummaryPanel summaryPanel = null;
        private ErrorDetailPanel detailPanel = null;

	/**
	 * Refers to this same dialog; the inner panels and listeners reach the dialog through it.
	 */
	private ErrorDialog dialog = null;

	private static final int DEFAULT_WIDTH  = 400;
	private static final int DEFAULT_HEIGHT = 300;

	/**
	 * Size used when the detail view is first opened.
	 */
	private static final int EXPANDED_WIDTH  = 500;
	private static final int EXPANDED_HEIGHT = 500;


	public ErrorDialog(Component parentComponent,
					   String message,
					   Exception exception)
	{
		super((Frame)null, "SpectrumSCM Error Dialog", true);

		configureFromException(parentComponent, message, exception, false);
	}

	public ErrorDialog(Component parentComponent,
					   String message,
					   Exception exception,
					   boolean lineWrap)
	{
		super((Frame)null, "SpectrumSCM Error Dialog", true);

		configureFromException(parentComponent, message, exception, lineWrap);
	}

	public ErrorDialog(Component parentComponent,
					   String message,
					   String detailText)

	{
		super((Frame)null, "SpectrumSCM Error Dialog", true);

		configure(parentComponent, message, detailText, false);
	}

	public ErrorDialog(Component parentComponent,
					   String message,
					   String detailText,
					   boolean lineWrap)
	{
		super((Frame)null, "SpectrumSCM Error Dialog", true);

		configure(parentComponent, message, detailText, lineWrap);
	}

	public void configureFromException(Component parentComponent,
									   String message,
									   Exception exception,
									   boolean lineWrap)
	{
		// For a permission failure the exception's own message is added below the summary text;
		// every exception is also formatted into the detail text.
		if (exception instanceof PermissionException)
			message += "\n" + exception.getMessage();

		configure(parentComponent, message, formatException(exception), lineWrap);
	}

	public void configure(Component parentComponent,
						  String message,
						  String detailText,
						  boolean lineWrap)
	{
		// The order here matters: dialog and the three fields must be set before buildLayout,
		// because the panels read lineWrap and detailText, and the Ok button registers focus on
		// and closes through dialog.
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

		dialog = this;
		this.message    = message;
		this.detailText = detailText;
		this.lineWrap   = lineWrap;

		buildLayout();

		// With no parent, a DEFAULT_WIDTH by DEFAULT_HEIGHT box is centred on the screen, e.g. a
		// 1920x1080 screen gives an origin of (760, 390).
		if (parentComponent != null)
			setLocationRelativeTo(parentComponent);
		else
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			setBounds((screenSize.width - DEFAULT_WIDTH)/2,(screenSize.height - DEFAULT_HEIGHT)/2,
					  DEFAULT_WIDTH, DEFAULT_HEIGHT);
		}

		// Because the dialog is modal, this call blocks until the Ok button hides the dialog.
		setVisible(true);
	}

	private void buildLayout()
	{
		summaryPanel = new ErrorSummaryPanel(message);
		// The detail panel's constructor runs its own layout as well, but it fills its text areas
		// only when it is refreshed.
		detailPanel  = new ErrorDetailPanel(message, detailText);

		getContentPane().add(summaryPanel);
	}

	private void switchPanel(JPanel currentPanel, JPanel newPanel)
	{
		// The dialog grows to 500 by 500 only when switching to details while its height is still
		// exactly DEFAULT_HEIGHT, so a size the user has already changed is kept.
		if (	(newPanel instanceof ErrorDialog.ErrorDetailPanel) &&
				(dialog.getBounds().height == ErrorDialog.DEFAULT_HEIGHT))
		{
			dialog.setSize(new Dimension(ErrorDialog.EXPANDED_WIDTH, ErrorDialog.EXPANDED_HEIGHT));
		}

		// Removes the old panel, adds the new one and has it refresh; the cast relies on both
		// panel classes implementing Refreshable.
		getContentPane().remove(currentPanel);
		getContentPane().add(newPanel);
		((ErrorDialog.Refreshable)newPanel).refresh();

		currentPanel.setVisible(false);
		newPanel.invalidate();
		newPanel.setVisible(true);

		setVisible(true);
	}


	/**
	 * Builds "ERROR MESSAGE:\n", the message, "\n\nSTACK TRACE:\n" and the printed stack trace; a
	 * null exception gives null, which later disables the More button.
	 */
	private String formatException(Exception exception)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream pStream = new PrintStream(baos);
		StringBuffer sb = new StringBuffer();

		if (exception == null) return null;

		sb.append("ERROR MESSAGE:\n");
		sb.append(exception.getMessage());
		sb.append("\n\nSTACK TRACE:\n");

		// printStackTrace writes into the byte array stream, whose contents are then appended as a
		// string.
		exception.printStackTrace(pStream);
		sb.append(baos.toString());

		pStream.close();
		pStream = null;
		baos    = null;

		return(sb.toString());
	}

	public static void main(String args[])
	{
		// Shows two dialogs one after the other; the second appears only after the first is
		// dismissed, because each constructor blocks.
		new ErrorDialog(null, "Hello There", new Exception("Exception"));
		new ErrorDialog(null, "Hello There Again", "This time with a detailed\nmessage.");

		// Ends the process once both dialogs have been dismissed.
		System.exit(0);
	}

        /**
         * Lets switchPanel ask either panel to fill in its text when that panel is shown.
         */
        private interface Refreshable
        {
            public void refresh();
        }

	/**
	 * Summary view: an error icon and heading at the top, the message in a scrolling area with a
	 * More button in the middle, and an Ok button at the bottom that hides the dialog.
	 */
	private class ErrorSummaryPanel extends JPanel implements ErrorDialog.Refreshable
	{
		private String 		 	 message	= null;
		private ToolbarButton 	 okButton	= null;
		private ToolbarButton 	 moreButton	= null;

		private Icon icon	  	   = null;
		private JPanel topPanel    = null;
		private JPanel bottomPanel = null;

		/**
		 * Guards the message area so the message is appended once, even though refresh runs on
		 * every switch.
		 */
		private boolean textAppended = false;

		/**
		 * Protected so that the detail subclass can replace these in its own buildCenterPanel.
		 */
		protected JTextArea   detailArea     = null;
		protected JTextArea   messageArea    = null;
		protected JScrollPane detailScroll   = null;
		protected JScrollPane messageScroll  = null;
		protected JPanel      centerPanel    = null;

		public ErrorSummaryPanel(String message)
		{
			super(new BorderLayout());

			this.message = message;

			layoutComponents();
		}

		public String getMessage()
		{
			return(message);
		}


		private void layoutComponents()
		{
			// Called from the constructor, so when a detail panel is built, buildCenterPanel
			// dispatches to the subclass override.
			buildTopPanel();
			buildCenterPanel();
			buildBottomPanel();
		}

		private void buildTopPanel()
		{
			topPanel = new JPanel(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx   = 0;
			constraints.gridy   = 0;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.anchor  = GridBagConstraints.WEST;
			constraints.fill	= GridBagConstraints.HORIZONTAL;
			constraints.gridwidth  = 1;
			constraints.gridheight = 1;
			constraints.insets  = new Insets(5, 5, 5, 5);

			// Uses the look and feel's standard error icon.
			icon = UIManager.getIcon("OptionPane.errorIcon");
			topPanel.add(new JLabel(icon), constraints);

			constraints.gridx = 1;
			constraints.gridwidth  = GridBagConstraints.RELATIVE;
			constraints.gridheight = GridBagConstraints.RELATIVE;

			topPanel.add(new JLabel("An error has been detected."), constraints);

			constraints.gridx   = 2;
			constraints.weightx = 1;
			constraints.gridwidth  = GridBagConstraints.REMAINDER;
			constraints.gridheight = GridBagConstraints.REMAINDER;

			// Glue with weight 1 at the right pushes the icon and heading to the left edge.
			topPanel.add(Box.createHorizontalGlue(), constraints);


			add(topPanel, BorderLayout.NORTH);
		}

		private void buildBottomPanel()
		{
			bottomPanel = new JPanel(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx   = 0;
			constraints.gridy   = 0;
			constraints.weightx = 1;
			constraints.weighty = 0;
			constraints.anchor  = GridBagConstraints.WEST;
			constraints.fill	= GridBagConstraints.HORIZONTAL;
			constraints.gridwidth  = 1;
			constraints.gridheight = 1;
			constraints.insets  = new Insets(5, 5, 5, 5);

			// Glue with weight 1 on both sides keeps the Ok button centred.
			bottomPanel.add(Box.createHorizontalGlue(), constraints);

			constraints.gridx = 1;
			constraints.weightx = 0;
			constraints.gridwidth  = GridBagConstraints.RELATIVE;
			constraints.gridheight = GridBagConstraints.RELATIVE;

			okButton = new ToolbarButton("Ok");
			okButton.setPreferredSize(new Dimension(60, 25));
			// Requires dialog to be set already, which configure does before it builds the panels.
			ScmInitialFocusSetter.setInitialFocus(dialog, okButton);

			bottomPanel.add(okButton, constraints);

			constraints.gridx = 2;
			constraints.weightx = 1;
			constraints.gridwidth  = GridBagConstraints.REMAINDER;
			constraints.gridheight = GridBagConstraints.REMAINDER;
			bottomPanel.add(Box.createHorizontalGlue(), constraints);

			add(bottomPanel, BorderLayout.SOUTH);

			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding the dialog lets the blocked setVisible call in configure return.
					dialog.setVisible(false);
				}
			});
		}


                /**
                 * Overridden by ErrorDetailPanel; this version appends the message right away,
                 * because the summary is first shown without a refresh.
                 */
                protected void buildCenterPanel()
		{
			centerPanel = new JPanel(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx   = 0;
			constraints.gridy   = 0;
			constraints.weightx = 1;
			constraints.weighty = 1;
			constraints.anchor  = GridBagConstraints.WEST;
			constraints.fill	= GridBagConstraints.BOTH;
			constraints.gridwidth  = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.insets  = new Insets(5, 5, 5, 5);

			messageArea = new JTextArea();
			messageArea.setEditable(false);

			// lineWrap comes from the outer dialog and applies only to the summary's message area.
			if (lineWrap)
			{
				messageArea.setLineWrap(true);
				messageArea.setWrapStyleWord(true);
			}

			messageScroll = new JScrollPane(messageArea);
			messageScroll.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Error Text"));

			centerPanel.add(messageScroll, constraints);

			constraints.gridx		= 0;
			constraints.gridy		= 1;
			constraints.weightx		= 1;
			constraints.weighty		= 0;
			constraints.anchor		= GridBagConstraints.WEST;
			constraints.fill		= GridBagConstraints.HORIZONTAL;
			constraints.gridwidth   = GridBagConstraints.RELATIVE;
			constraints.gridheight  = GridBagConstraints.RELATIVE;


			centerPanel.add(Box.createHorizontalGlue(), constraints);

			constraints.gridx		= 1;
			constraints.gridy		= 1;
			constraints.weightx		= 0;
			constraints.weighty		= 0;
			constraints.anchor		= GridBagConstraints.WEST;
			constraints.fill		= GridBagConstraints.HORIZONTAL;
			constraints.gridwidth   = GridBagConstraints.REMAINDER;
			constraints.gridheight  = GridBagConstraints.RELATIVE;


			moreButton = new ToolbarButton("More >>");
			centerPanel.add(moreButton, constraints);

			// With no detail text there is nothing further to show, so More is disabled.
			if (detailText == null)
				moreButton.setEnabled(false);

			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill   = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = GridBagConstraints.REMAINDER;
			constraints.insets = new Insets(5, 15, 5, 15);

			centerPanel.add(new JSeparator(), constraints);

			add(centerPanel, BorderLayout.CENTER);


			moreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							// The switch is queued to run later on the event dispatch thread.
							switchPanel(summaryPanel, detailPanel);
						}
					});
				}
			});

			appendMessageOnce();

			// Queued so that it runs after the current event, once the appended text is in place.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					messageScroll.getViewport().setViewPosition(new Point(0,0));
				}
			});
		}

		public void refresh()
		{
			appendMessageOnce();
		}

		/**
		 * Appends the message on the first call only; later calls do nothing.
		 */
		protected void appendMessageOnce()
		{
			if (textAppended) return;

			messageArea.append(message);
			textAppended = true;
		}
	}

	/**
	 * Detail view: the summary message and the detail text share a vertical split pane, with a
	 * Less button that returns to the summary.
	 */
	private class ErrorDetailPanel extends ErrorDialog.ErrorSummaryPanel
	{
		private String exceptionText = null;
		private ToolbarButton lessButton = null;

		private JSplitPane splitPane = null;

		private boolean detailsLoaded = false;

		public ErrorDetailPanel(String message, String exceptionText)
		{
			super(message);

			// Assigned only after the superclass constructor has already run buildCenterPanel, so
			// the detail text cannot be loaded during layout; refresh loads it instead.
			this.exceptionText = exceptionText;

		}


		@Override
		protected void buildCenterPanel()
		{
			centerPanel = new JPanel(new GridBagLayout());


			GridBagConstraints constraints = new GridBagConstraints();

			messageArea = new JTextArea();
			messageArea.setEditable(false);

			messageScroll = new JScrollPane(messageArea);
			messageScroll.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Error Text"));

			detailArea = new JTextArea();
			detailArea.setEditable(false);

			detailScroll = new JScrollPane(detailArea);
			detailScroll.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Detailed Error Text"));

			constraints.gridx   = 0;
			constraints.gridy   = 0;
			constraints.weightx = 1;
			constraints.weighty = 1;
			constraints.anchor  = GridBagConstraints.WEST;
			constraints.fill	= GridBagConstraints.BOTH;
			constraints.gridwidth  = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.insets  = new Insets(5, 5, 5, 5);

			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, messageScroll, detailScroll);
			splitPane.setOneTouchExpandable(true);
			// The divider starts 88 pixels from the top, giving the message a short strip above
			// the details.
			splitPane.setDividerLocation(88);

			centerPanel.add(splitPane, constraints);

			constraints.gridx		= 0;
			constraints.gridy		= 1;
			constraints.weightx		= 1;
			constraints.weighty		= 0;
			constraints.anchor		= GridBagConstraints.WEST;
			constraints.fill		= GridBagConstraints.HORIZONTAL;
			constraints.gridwidth   = GridBagConstraints.RELATIVE;
			constraints.gridheight  = GridBagConstraints.RELATIVE;


			centerPanel.add(Box.createHorizontalGlue(), constraints);

			constraints.gridx		= 1;
			constraints.gridy		= 1;
			constraints.weightx		= 0;
			constraints.weighty		= 0;
			constraints.anchor		= GridBagConstraints.WEST;
			constraints.fill		= GridBagConstraints.HORIZONTAL;
			constraints.gridwidth   = GridBagConstraints.REMAINDER;
			constraints.gridheight  = GridBagConstraints.RELATIVE;


			lessButton = new ToolbarButton("Less <<");
			centerPanel.add(lessButton, constraints);


			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill   = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = GridBagConstraints.REMAINDER;
			constraints.insets = new Insets(5, 15, 5, 15);

			centerPanel.add(new JSeparator(), constraints);

			add(centerPanel, BorderLayout.CENTER);

			lessButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							switchPanel(detailPanel, summaryPanel);
						}
					});
				}
			});


		}

		/**
		 * Called on every switch to details; the two flags make each load happen only once.
		 */
		@Override
		public void refresh()
		{
			appendMessageOnce();
			loadDetailText();
			detailsLoaded = true;
		}

		private void loadDetailText()
		{
			// detailsLoaded is set by refresh after the first load, so later switches leave the
			// text as it is.
			if (detailsLoaded) return;

			// Without detail text, a fixed notice is shown instead.
			if (exceptionText != null)
			{
				detailArea.append(exceptionText);

				// Queued so the view scrolls to the top after the appended trace is in place.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						detailPanel.scrollDetailToTop();
					}
				});

			}
			else
				detailArea.append("No exception provided");
		}

		public void scrollDetailToTop()
		{
			detailScroll.getViewport().setViewPosition(new Point(0,0));
		}
	}

}
