/*
 * Shows a scrolling log above a progress bar with Ok and Stop buttons, and lets worker threads
 * report into it. Progress calls store a value and text in one shared ProgressUpdater, and log
 * calls buffer lines in a LogUpdater; each is posted to the Swing event thread with invokeLater.
 * start disables Ok and shows Stop, whose click calls the given signal and sets a flag the worker
 * polls. complete re-enables Ok, and only then can a close hide the frame, clear the log and wake
 * waitForClose.
 */
package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import scm.interfaces.UserSignal_int;

/**
 * ProgressFrame provides a progress display and an area for logging messages
 * 
 */
public class ProgressFrame extends ScmBaseFrame {

   private JPanel controlPanel = null;
   private JScrollPane scrollPane = null;
   private JTextArea logArea = null;
   private JProgressBar progressBar = null;
   private ToolbarButton okButton = null;
   private int progressCount = 0;
   private ToolbarButton stopButton = null;
   /**
    * Volatile because it is set from the Stop button on the event thread and read by the worker
    * through isStopRequested.
    */
   private volatile boolean stopRequested = false;
   private UserSignal_int signal = null;
   private ActionListener stopListener = null;
   private ProgressUpdater progressUpdater = null;
   private LogUpdater logUpdater = null;
   /**
    * Set on the first appendLog so the frame is brought to front once; it is never reset, not even
    * by closeWindow.
    */
   private boolean raised = false;
   /**
    * Monitor for the closeWindow/waitForClose handshake, kept apart from the frame's own lock that
    * the progress methods hold.
    */
   private Object lock = new Object();

   public ProgressFrame(String title) {
      super(title, true, 400, 300);

      getContentPane().setLayout(new BorderLayout(1, 1));

      logArea = new JTextArea();
      logArea.setEditable(false);
      scrollPane = new JScrollPane(logArea,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      getContentPane().add("Center", scrollPane);
      controlPanel = createControlPanel();
      getContentPane().add("South", controlPanel);

      setSize(400, 300);
      setJMenuBar(null);
      setVisible(true);

      // Ok goes through the overridden setVisible(false), so it reaches closeWindow and its
      // running check.
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            setVisible(false);
         }
      });
      // Stop stays hidden until start or enableStop is called.
      stopButton.setVisible(false);

   }

   /**
    * Creates the controlPanel which contains the Ok and Stop buttons.
    * 
    * @return the control panel
    */
   private JPanel createControlPanel() {
      JPanel panel = new JPanel();
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      panel.setLayout(gridbag);
      c.insets = new Insets(5, 5, 5, 5);
      c.fill = GridBagConstraints.HORIZONTAL;

      c.weightx = .5;
      c.weighty = 0.0;
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;

      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      gridbag.setConstraints(progressBar, c);
      panel.add(progressBar);

      c.weightx = 0;
      c.weighty = 0.0;
      c.gridx = 1;
      c.gridy = 0;
      c.gridwidth = 1;

      okButton = new ToolbarButton("  Ok  ");

      gridbag.setConstraints(okButton, c);
      panel.add(okButton);

      c.weightx = 0;
      c.weighty = 0;
      c.gridx = 2;
      c.gridy = 0;
      c.gridwidth = 1;

      stopButton = new ToolbarButton("Stop");
      gridbag.setConstraints(stopButton, c);
      panel.add(stopButton);

      c.weightx = 1;
      c.weighty = 0;
      c.gridx = 3;
      c.gridy = 0;
      c.gridwidth = 1;
      Component glue = Box.createHorizontalGlue();
      gridbag.setConstraints(glue, c);
      panel.add(glue);

      return panel;
   }

   public void setProgressMinimum(int minimum) {
      progressBar.setMinimum(minimum);
   }

   public void setProgressMaximum(int max) {
      progressBar.setMaximum(max);
   }

   private synchronized void createProgressUpdater() {
      progressUpdater = new ProgressFrame.ProgressUpdater(progressBar);
   }

   /**
    * Counts one more file. With a maximum of 10 and progressCount at 2, a call with (3, 5) gives a
    * value of 3 and the text "File: 3/10 of Item: 3/5".
    */
   public synchronized void advanceFileItem(int fileCount, int fileMax) {
      if (progressUpdater == null) {
         createProgressUpdater();
      }
      synchronized (progressUpdater) {
         progressUpdater.setValue2(++progressCount);
         progressUpdater.setText("File: " + progressCount + "/"
               + progressBar.getMaximum() + " of Item: " + fileCount + "/"
               + fileMax);
      }
      // The same updater object is posted each time, so if several posts are queued, every one of
      // them shows the latest value and text.
      SwingUtilities.invokeLater(progressUpdater);
   }

   public synchronized void advanceProgress() {
      if (progressUpdater == null) {
         createProgressUpdater();
      }
      synchronized (progressUpdater) {
         progressUpdater.setValue2(++progressCount);
         progressUpdater.setText(progressCount + "/"
               + progressBar.getMaximum());
      }
      SwingUtilities.invokeLater(progressUpdater);
   }

   /**
    * Sets the count to an absolute value instead of incrementing it. Later advance calls continue
    * from this number.
    */
   public synchronized void setFileItemProgress(int progress, int fileCount, int max) {
      if (progressUpdater == null) {
         createProgressUpdater();
      }
      synchronized (progressUpdater) {
         progressCount = progress;
         progressUpdater.setValue2(progressCount);
         progressUpdater
               .setText("File: " + progressCount + "/" + progressBar.getMaximum()
                     + " Item: " + fileCount + "/" + max);
      }
      SwingUtilities.invokeLater(progressUpdater);
   }

   public synchronized void setProgress(int progress) {
      if (progressUpdater == null) {
         createProgressUpdater();
      }
      synchronized (progressUpdater) {
         progressCount = progress;
         progressUpdater.setValue2(progressCount);
         progressUpdater.setText(progressCount + "/"
               + progressBar.getMaximum());
      }
      SwingUtilities.invokeLater(progressUpdater);
   }

   @Override
   public void setVisible(boolean visible) {
      // Hiding always goes through closeWindow, so it is refused while Ok is disabled.
      if (visible) {
         super.setVisible(visible);
      } else {
         closeWindow();
      }
   }

   public void enableStop() {
      // With a null signal, a Stop click only sets the stopRequested flag.
      start("Stop", null);
      stopButton.setEnabled(true);
   }

   public void start(String stopText, UserSignal_int signal) {
      this.signal = signal;
      stopButton.setText(stopText);
      stopButton.setVisible(true);
      // Disabling Ok is what marks the process as running; closeWindow refuses to close until
      // complete or enableOkOnly enables Ok again.
      okButton.setEnabled(false);

      hideBusy();

      // The listener is added only once, so calling start repeatedly does not make one click stop
      // more than once.
      if (stopListener == null) {
         stopListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
               requestStop();
            }
         };
         stopButton.addActionListener(stopListener);
      }
   }

   @Override
   public void showBusy(String msg) {
      super.showBusy(msg);
   }

   @Override
   public void hideBusy() {
      super.hideBusy();
   }

   public void enableOkOnly() {
      okButton.setEnabled(true);
      stopButton.setEnabled(false);
   }

   public void disableButtons() {
      okButton.setEnabled(false);
      stopButton.setEnabled(false);
   }

   public void enableStopOnly() {
      stopButton.setEnabled(true);
   }

   private void requestStop() {
      // Disabling Stop first means one click sends at most one stopSignalled.
      stopButton.setEnabled(false);
      if (signal != null) {
         signal.stopSignalled();
      }
      stopRequested = true;
   }

   public boolean isStopRequested() {
      return stopRequested;
   }

   public void setStopRequested(boolean stopRequested) {
      this.stopRequested = stopRequested;
   }

   /**
    * Lines queue in the LogUpdater. The first run drains all queued lines, so later queued runs
    * find the buffer empty and append nothing.
    */
   public void appendLog(String line) {
      if (logUpdater == null) {
         logUpdater = new ProgressFrame.LogUpdater(logArea);
      }
      logUpdater.addLine(line);
      SwingUtilities.invokeLater(logUpdater);
      if (!raised) {
         toFront();
         raised = true;
      }
   }

   @Override
   protected void closeWindow() {
      // Ok's enabled state is the only running test here.
      if (!okButton.isEnabled()){
         //process is still running, don't allow close
         return;
      }
      super.setVisible(false);
      if (logArea != null) {
         // Swapping in a fresh document throws away the whole log text.
         PlainDocument doc = new PlainDocument();
         logArea.setDocument(doc);
         doc = null;
      }
      // Log calls after closing create a new LogUpdater on the cleared text area.
      synchronized (this) {
         progressUpdater = null;
      }
      // Clearing the updaters makes the next progress or log call build fresh ones against the
      // current bar and text area.
      logUpdater = null;
      synchronized (lock) {
         // Wakes every thread blocked in waitForClose.
         lock.notifyAll();
      }

   }

   /**
    * Waits with no condition, so it returns only after a later successful close or an interrupt; a
    * close that happened before the call does not release it. Calling it on the event thread would
    * block the Ok click that closes the frame.
    */
   public void waitForClose() {
      synchronized (lock) {
         try {
            lock.wait();
         } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
         }
      }
   }

   /**
    * Enabling Ok is what allows the frame to be closed. The extra empty string adds a blank line
    * to the log.
    */
   public void complete() {
      hideBusy();
      okButton.setEnabled(true);
      if (stopButton != null) {
         stopButton.setEnabled(false);
      }
      if (logUpdater != null) {
         logUpdater.addLine("");
         SwingUtilities.invokeLater(logUpdater);
      }
   }

   private class LogUpdater implements Runnable {
      private JTextArea logArea = null;
      private Vector lines = new Vector();

      public LogUpdater(JTextArea area) {
         logArea = area;
      }

      public void addLine(String line) {
         synchronized (lines) {
            lines.add(line);
         }
      }

      /**
       * Joins every buffered line with a trailing newline while holding the buffer's lock, then
       * appends the result outside the lock and scrolls to the bottom.
       */
      public void run() {
         String msg = "";
         synchronized (lines) {
            for (int i = 0; i < lines.size(); i++) {
               msg += (String) lines.get(i) + "\n";
            }
            lines.clear();
         }
         if (logArea != null) {
            logArea.append(msg);
            msg = null;
            scrollPane.getVerticalScrollBar().setValue(
                  scrollPane.getVerticalScrollBar().getMaximum());
         }
      }
   }

   /**
    * Holds only the latest text and value. run copies both to the bar, so queued runs never replay
    * earlier steps.
    */
   private class ProgressUpdater extends Object implements Runnable {

      private JProgressBar progressBar = null;
      private String text = "";
      private int value = 0;

      public ProgressUpdater(JProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      public void setText(String text) {
         this.text = text;
      }

      public void setValue2(int value) {
         this.value = value;
      }

      public void run() {
         progressBar.setString(text);
         progressBar.setValue(value);
      }
   }
}
