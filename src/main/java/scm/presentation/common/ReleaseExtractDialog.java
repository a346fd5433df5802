/*
 * Lets the user pick a generic and one of its releases, then writes every file of that release
 * under the project bar's current root directory using several worker threads. Both entry points
 * build an instance whose constructor lays out the panel (loading the generics first), and then
 * call runDialog. runDialog reloads the generics, fills both combo boxes and re-shows a modal
 * option pane until it is cancelled or confirmed with a release chosen. extractSelectedRelease
 * then loads the release's file descriptors into a shared queue, optionally writes a BOM, opens a
 * progress window, starts threadCount workers that drain the queue through nextPendingFile and
 * extractFile, and joins them before logging a summary. Workers share the counters, failureMap and
 * the volatile halted flag, which the Stop button sets through stopSignalled.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.Release_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.SCMReleaseBOMGenerator;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * Passed to ProgressFrame.start as the receiver of the stop signal, so pressing Stop reaches
 * stopSignalled.
 */
public class ReleaseExtractDialog implements UserSignal_int
  {
  public ReleaseExtractDialog self = null;
  
  /**
   * Number of worker threads that extractSelectedRelease starts; each keeps taking files until the
   * queue is empty or halted.
   */
  private int threadCount = 4;

  private JPanel mainPanel = null;

  private JLabel genericLabel = null;
  private JLabel releaseLabel = null;

  private JComboBox genericCombo = null;
  private JComboBox releaseCombo = null;
  private JCheckBox createBomBox = null;
  private JCheckBox includeBaseBox = null;
  
  private ScmTreeComponent treeComponent = null;
  private Project_int project = null;

  private GridBagLayout panelLayout = null;
  private GridBagConstraints constraints = null;

  private ScmBaseFrame frame = null;
  /**
   * Gates populateReleases; it stays false while runDialog refills the generic combo, so the
   * action events fired by those additions do not query releases early.
   */
  private boolean populating = false;

  
  /**
   * Generic name to Generic_int, rebuilt by every loadGenerics call; its key set fills the generic
   * combo in HashMap order, not sorted.
   */
  private HashMap genericsMap = null;
  /**
   * Local path to exception message for each failed file; workers write it under its own lock and
   * it is read only after all of them have been joined.
   */
  private HashMap failureMap = null;
  
  private Vector genericNames = null;
  
  /**
   * Work queue of ReleaseFileDescriptor_d; once workers run it is touched only through the
   * synchronized nextPendingFile, which nulls it when drained or halted.
   */
  private LinkedList pendingFiles = null;
  private Vector workerThreads = null;

  private String fileSeparator = null;
  private String rootDir = null;
  private String projectName = null;
  /**
   * Release to preselect; the first populateReleases consumes it and clears it, so later generic
   * changes do not reselect it.
   */
  private String releaseName = null;
  /** Generic to preselect instead of the project bar's last generic (openForRelease). */
  private String genericName = null;

  /**
   * Success and failure counts; workers change both only while holding the resultsDisplay lock.
   */
  private int extractedCount = 0;
  private int failedCount = 0;
  
  private ProgressFrame resultsDisplay = null;
  
  private ScmClientReservationManager reservationManager = null;
  private ClientToProxyManager proxyManager = null;
  private Pref_d prefs = null;
  private boolean useProxy = false;
  private Generic_int selectedGeneric = null;
  private ScmMainProjBar projectBar = null;

  /**
   * Volatile because the stop signal and the workers set it on other threads, while
   * nextPendingFile and the summary read it.
   */
  private volatile boolean halted = false;
  
  /**
   * This method launches the dialog
   */  
  public static void launch()
    {
    ReleaseExtractDialog d = new ReleaseExtractDialog();
    
    // runDialog returns false only when the generics cannot be loaded; a cancelled dialog still
    // returns true, so no error is shown.
    if(!d.runDialog())
      {
      ScmDialog.showError(null, "Failed to load Release Extract information.", null);
      }
    }

  /**
   * This method launches the dialog
   */  
  public static void openForRelease(ScmBaseFrame inFrame, String aGeneric, String aRelease)
    {
    // Null or empty names are rejected before an instance is built, so no generics are loaded from
    // the server in that case.
    if((aGeneric == null) || (aGeneric.length() == 0))
      {
      ScmDialog.showError(inFrame, "You do not currently have any generics or releases defined.\n" +
                                   "There are no releases defined to extract, please define your\n" +
                                   "generics and releases first before attempting an extract.");
      return;
      }
      
    if((aRelease == null) || (aRelease.length() == 0))
      {
      ScmDialog.showError(inFrame, "You do not currently have any releases defined, therefore\n" +
                                   "there is nothing to extract. Please define your releases\n" +
                                   "first before attempting an extract.");
      return;
      }
      
      
    ReleaseExtractDialog d = new ReleaseExtractDialog();
    // Replaces the main display frame that the constructor's loadGenerics chose, so the dialog and
    // its errors are parented to the caller's frame.
    d.frame = inFrame;
    d.releaseName = aRelease;
    // runDialog selects this generic instead of the project bar's last one.
    d.genericName = aGeneric;

    if(!d.runDialog())
      {
      ScmDialog.showError(inFrame, "Failed to load Release Extract information.", null);
      }
    }

  /**
   * This constructor simply initializes the instance variables.
   */
  private ReleaseExtractDialog()
    {
    self = this;

    // buildUi calls loadGenerics itself; if that load fails it returns before any component is
    // created.
    buildUi();
    initGenericsMap();
    }

  /**
   * This method creates the map that records the files which failed
   * to extract, keyed by local path.
   */
  private void initGenericsMap()
    {
    failureMap = new HashMap();
    }

  /**
   * This method shows the extract dialog until it is cancelled or confirmed
   * with a release selected, in which case the extract is run.
   *
   * @return <code>false</code> if the generics could not be loaded.
   */
  private boolean runDialog()
    {
    String[]  labels = {"Extract files", "Cancel"};
    JOptionPane pane = null;
    Object        o2 = null;
    
    // Counters are reset so the summary of this run counts only its own files.
    extractedCount = 0;
    failedCount = 0;
    
    // Generics are reloaded on every run so the combo reflects the project as it is now, not as it
    // was at construction.
    if(!loadGenerics())
      {
      return false;
      }

    // Adding an item to an empty combo selects it and fires the action listener; populating is
    // still false here, so those events are ignored.
    if(genericCombo.getItemCount() != 0)
      genericCombo.removeAllItems();
    
    Iterator it = genericsMap.keySet().iterator();
    
    while(it.hasNext())
      {
      genericCombo.addItem((String)it.next());
      }
      
    ScmMainProjBar projectBar = (ScmMainProjBar)ScmCompManager.locate(4);
    // Used only in the dialog title; the rootDir field that workers use is set later in
    // extractSelectedRelease.
    final String rootDir = projectBar.getCurrentRootDir();
    // An explicit generic from openForRelease wins over the project bar's last one. If the name is
    // not in the combo, setSelectedItem leaves the first added item selected.
    String generic = (genericName != null) ? genericName : projectBar.getLastGeneric();
    
    genericCombo.setSelectedItem(generic);
    
    // From here on, both the explicit call below and any later user change of generic refresh the
    // release list.
    populating = true;
    
    populateReleases();
    
    // Repeats until the dialog is cancelled, or confirmed with a release selected; confirming
    // without one shows an error and reopens the dialog.
    while(true)
      {
      pane = new JOptionPane( mainPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, labels, labels[0] );
      JDialog dialog = pane.createDialog(frame, "Extract Files to " + rootDir);
      // The packed height is captured so the resize listener can hold the dialog at exactly this
      // height.
      final int dialogHeight = dialog.getHeight();

      // keeps the dialog at its initial height and at least 400 wide
      ComponentAdapter adapter = new ComponentAdapter() 
        { 
        public void componentResized(ComponentEvent e)
          {
          try
            {
            JDialog dlg = (JDialog)e.getComponent();
            
            int dialogWidth = dlg.getWidth();
            
            if(dialogWidth < 400)
              dialogWidth = 400;

            dlg.setSize(dialogWidth, dialogHeight);
          } 
          catch(Exception ex)
            {
            }
          }
        };
        
      dialog.addComponentListener(adapter);
      dialog.setResizable(true);
      dialog.setSize(400, dialogHeight);
      // The dialog built by createDialog is modal, so this call blocks until the user closes it.
      dialog.setVisible(true);
      dialog.removeComponentListener(adapter);
      
      dialog = null;
      adapter = null;
      // getValue holds the chosen label string; closing the window gives a value other than
      // "Extract files", which is treated as Cancel.
      o2 = pane.getValue();
      
      if((o2 != null) && (o2.equals(labels[0])))
        {
        if(releaseCombo.getSelectedItem() != null)
          break;
        else
          ScmDialog.showError(frame, "Please select a release first.", null);
        }
      else
        {
        populating = false;
        return true;
        }
      }
    
    // The extract runs on the calling thread after the dialog is gone, and it returns only when
    // every worker has finished.
    extractSelectedRelease();
    
    populating = false;
    
    return true;
    }

  /**
   * This method is called when the Stop Button is hit.
   */
  public void stopSignalled()
    {
    halted = true;
    }

  /**
   * This method populates the Release combo box with the possible
   * releases for the currently selected generic.
   */
  private void populateReleases()
    {
    Vector v = null;
    
    // Returns early during the combo setup in runDialog and before it, when no release list is
    // wanted yet.
    if(!populating)
      return;

    selectedGeneric = (Generic_int)genericsMap.get(genericCombo.getSelectedItem());

    try
      {
      // If the releases cannot be read, the combo keeps its previous contents.
      v = selectedGeneric.getReleases();
      }
    catch(Exception e)
      {
      return;
      }
      
    if(releaseCombo.getItemCount() != 0)
      releaseCombo.removeAllItems();
      
    // Walks the vector backwards, so for releases [R1, R2, R3] the combo lists R3, R2, R1. An
    // empty vector leaves the combo empty.
    for(int i=v.size()-1;i>=0;i--)
      {
      String cRelease = ((Release_d)v.get(i)).cRelease;
      releaseCombo.addItem(cRelease);
      
      if(cRelease.equals(releaseName))
        {
        releaseCombo.setSelectedItem(cRelease);
        }
      }
      
    // Cleared after one use, so switching generics afterwards selects nothing in particular.
    releaseName = null;
    }

  /**
   * This method initiates the extract operation of the selected release.
   */
  private void extractSelectedRelease()
    {
    // Resolved again from the combo because the user may have changed the generic after the last
    // populateReleases.
    selectedGeneric = (Generic_int)genericsMap.get(genericCombo.getSelectedItem());
    
    frame.showBusy("Extracting release information...");
    
    try
      {
      // The descriptors come back already filtered by the Include Base box and are copied into a
      // LinkedList that serves as the workers' queue.
      pendingFiles = new LinkedList(selectedGeneric.getReleaseFds((String)releaseCombo.getSelectedItem(), includeBaseBox.isSelected()));
      }
    catch(Exception e)
      {
      frame.hideBusy();
      ScmDialog.showError(frame, "Failed to retrieve file information.", e);
      return;
      }
      
    
    projectBar = (ScmMainProjBar)ScmCompManager.locate(4);
    // Both fields are read by the workers, so they must be set before any thread starts.
    fileSeparator = File.separator;
    rootDir = projectBar.getCurrentRootDir();
    
    // The BOM is generated from the full pending list here, before any worker starts removing
    // entries from it.
    if(createBomBox.isSelected())
      {
      SCMFileMgmt.mkdirs(new File(rootDir));
      SCMReleaseBOMGenerator.createReleaseBOM(pendingFiles, projectBar.getCurrentProject(),
                                              (String)genericCombo.getSelectedItem(), (String)releaseCombo.getSelectedItem(),
                                              rootDir);
      }

    frame.hideBusy();
    
    resultsDisplay = new ProgressFrame("Extract Release Results");
    resultsDisplay.start("Stop release extract", this);
    resultsDisplay.setProgressMinimum(0);
    // The maximum equals the file count, but only successes advance the bar, so with failures it
    // stops short of the end.
    resultsDisplay.setProgressMaximum(pendingFiles.size());
    resultsDisplay.disableButtons();
    resultsDisplay.enableStopOnly();

    Scmd_int proxy = (Scmd_int)ScmCompManager.locate(8);
    
    try
      {
      // If no reservation manager can be obtained, the progress window is completed and no worker
      // is started.
      reservationManager = ScmClientReservationManager.getInstance(proxy);
      }
    catch(ServerConnectionException sce)
      {
      frame.hideBusy();
      ScmDialog.showError(frame, "Failed to connect to server.", sce);
      resultsDisplay.complete();
      return;
      }
    
    prefs = (Pref_d)ScmCompManager.locate(11);
    
    if(prefs.cUseProxy)
      {
      useProxy = true;
      
      try
        {
        // The port is kept as a string in the preferences; a non-numeric value throws here and is
        // reported as a proxy failure.
        int port = Integer.valueOf(prefs.cProxyPort).intValue();
        proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, port);
        }
      catch(Exception e)
        {
        frame.hideBusy();
        ScmDialog.showError(frame, "Failed to connect to proxy.", e);
        resultsDisplay.complete();
        return;
        }
      }
    
    workerThreads = new Vector();
    
    // All workers are started before any is joined, so they run concurrently against the shared
    // queue.
    for(int i = 0;i < threadCount;i++)
      {
      ExtractWorker worker = new ExtractWorker();
      
      Thread workerThread = new Thread(worker);
      workerThreads.add(workerThread);
      workerThread.start();
      }
    
    Iterator i = workerThreads.iterator();
    Thread   thread = null;
      
    while(i.hasNext())
      {
      thread = (Thread)i.next();
      
      try
        {
        // Joins in start order; an interrupted join is ignored and the next thread is joined.
        thread.join();
        }
      catch(Exception e)
        {
        }
      }
    
    resultsDisplay.hideBusy();
    
    // A halt takes precedence in the summary, so the failure list is not shown even if some files
    // failed before the stop.
    if(halted)
      {
      resultsDisplay.appendLog("** Release extract halted manually **");
      }
    else if(failedCount > 0)
      {
      resultsDisplay.appendLog("*** Extract of release fails. Failed to retrieve " + failedCount +
                               " files. ***");
      resultsDisplay.appendLog("\n--------------- Failure Summary ---------------");
      
      // Lists every failed path with its message, in HashMap order.
      Set s = failureMap.keySet();
      Iterator it = null;
      
      it = s.iterator();
      
      String key = null;
      
      while(it.hasNext())
        {
        key = (String)it.next();
      
        resultsDisplay.appendLog("File: " + key + ": " + failureMap.get(key));
        }

      it = null;
      s = null;
      }
    else
      {
      resultsDisplay.appendLog("*** Extract of release completes successfully (" + extractedCount +
                               " files) ***");
      }
    
    resultsDisplay.complete();

    ((ScmTreeComponent)ScmCompManager.locate(2)).examineExpandedNodes();
    }
    
  /**
   * Defines the release extract UI and all of its components.
   */
  private void buildUi()
    {
    // If the generics cannot be loaded, no component is created.
    if(!loadGenerics())
      return;
      
    mainPanel = new JPanel();

    JPanel topPanel = new JPanel();
    JPanel botPanel = new JPanel();    
    panelLayout = new GridBagLayout();
    constraints = new GridBagConstraints();
    GridBagLayout topPanelLayout = new GridBagLayout();
    GridBagConstraints topPanelConstraints = new GridBagConstraints();
    GridBagLayout botPanelLayout = new GridBagLayout();
    GridBagConstraints botPanelConstraints = new GridBagConstraints();

    mainPanel.setLayout(panelLayout);
    topPanel.setLayout(topPanelLayout);
    botPanel.setLayout(botPanelLayout);
    
    constraints.insets = new Insets(1, 1, 1, 1);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 100;
    constraints.weighty = 100;
    constraints.gridx = 0;
    constraints.gridy = 0;
    // The top panel spans the whole first row; the bottom panel takes the rest below it.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = GridBagConstraints.RELATIVE;
    panelLayout.setConstraints(topPanel, constraints);
    mainPanel.add(topPanel);
    
    constraints.gridy = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    panelLayout.setConstraints(botPanel, constraints);
    mainPanel.add(botPanel);

    topPanelConstraints.insets = new Insets(1, 1, 1, 1);
    topPanelConstraints.fill = GridBagConstraints.BOTH;
    topPanelConstraints.anchor = GridBagConstraints.WEST;
    topPanelConstraints.weightx = 0;
    topPanelConstraints.weighty = 0;
    topPanelConstraints.gridx = 0;
    topPanelConstraints.gridy = 0;
    topPanelConstraints.gridwidth = 1;
    topPanelConstraints.gridheight = GridBagConstraints.RELATIVE;
    genericLabel = new JLabel("Generic:");
    topPanelLayout.setConstraints(genericLabel, topPanelConstraints);
    topPanel.add(genericLabel);

    // The two combos carry weight 50 each, so they share the spare width equally while the labels
    // keep their preferred size.
    topPanelConstraints.weightx = 50;
    topPanelConstraints.weighty = 00;
    topPanelConstraints.gridx = 1;
    topPanelConstraints.gridy = 0;
    topPanelConstraints.gridwidth = 1;
    genericCombo = new JComboBox();
    topPanelLayout.setConstraints(genericCombo, topPanelConstraints);
    topPanel.add(genericCombo);

    topPanelConstraints.weightx = 00;
    topPanelConstraints.weighty = 00;
    topPanelConstraints.gridx = 2;
    topPanelConstraints.gridy = 0;
    topPanelConstraints.gridwidth = 1;
    Component cp = Box.createHorizontalStrut(10);
    topPanelLayout.setConstraints(cp, topPanelConstraints);
    topPanel.add(cp);

    topPanelConstraints.weightx = 0;
    topPanelConstraints.weighty = 0;
    topPanelConstraints.gridx = 3;
    topPanelConstraints.gridy = 0;
    topPanelConstraints.gridwidth = GridBagConstraints.RELATIVE;
    releaseLabel = new JLabel("Release:");
    topPanelLayout.setConstraints(releaseLabel, topPanelConstraints);
    topPanel.add(releaseLabel);

    topPanelConstraints.weightx = 50;
    topPanelConstraints.weighty = 0;
    topPanelConstraints.gridx = 4;
    topPanelConstraints.gridy = 0;
    topPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    releaseCombo = new JComboBox();
    topPanelLayout.setConstraints(releaseCombo, topPanelConstraints);
    topPanel.add(releaseCombo);

    botPanelConstraints.insets = new Insets(1, 1, 1, 1);
    botPanelConstraints.fill = GridBagConstraints.BOTH;
    botPanelConstraints.anchor = GridBagConstraints.WEST;
    // The two glue components weighted 45 each absorb spare width on both sides, keeping the two
    // checkboxes near the middle.
    botPanelConstraints.weightx = 45;
    botPanelConstraints.weighty = 0;
    botPanelConstraints.gridx = 0;
    botPanelConstraints.gridy = 1;
    botPanelConstraints.gridheight = GridBagConstraints.REMAINDER;

    botPanelConstraints.gridwidth = 1; 
    cp = Box.createHorizontalGlue();
    botPanelLayout.setConstraints(cp, botPanelConstraints);
    botPanel.add(cp);

    botPanelConstraints.weightx = 10;
    botPanelConstraints.weighty = 0;
    botPanelConstraints.gridx = 1;
    botPanelConstraints.gridy = 1;
    botPanelConstraints.gridwidth = GridBagConstraints.RELATIVE;
    createBomBox = new JCheckBox("Create BOM");
    createBomBox.setSelected(true);
    botPanelLayout.setConstraints(createBomBox, botPanelConstraints);
    botPanel.add(createBomBox);

    botPanelConstraints.weightx = 10;
    botPanelConstraints.weighty = 0;
    botPanelConstraints.gridx = 3;
    botPanelConstraints.gridy = 1;
    botPanelConstraints.gridwidth = GridBagConstraints.RELATIVE;
    includeBaseBox = new JCheckBox("Include Base");
    includeBaseBox.setToolTipText("<html>Include all the releases on which this one is based.<br>" +
                                  "If not, only the CRs specifically in this release will be extracted.");
    includeBaseBox.setSelected(true);
    botPanelLayout.setConstraints(includeBaseBox, botPanelConstraints);
    botPanel.add(includeBaseBox);

    botPanelConstraints.weightx = 45;
    botPanelConstraints.weighty = 0;
    botPanelConstraints.gridx = 2;
    botPanelConstraints.gridy = 1;
    botPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    cp = Box.createHorizontalGlue();
    botPanelLayout.setConstraints(cp, botPanelConstraints);
    botPanel.add(cp);

    // Fires on every selection change, including programmatic ones; the populating flag decides
    // whether releases are reloaded.
    genericCombo.addActionListener( new ActionListener()
      {
      public void actionPerformed( ActionEvent e )
        {
        populateReleases();
        }
      } );
    }

  /**
   * This method loads the current project, its name and all of its
   * generics, refilling the Generic holder.
   */
  public boolean loadGenerics()
    {
    // ScmCompManager.locate returns registered components by number; each result is cast to the
    // type this class expects.
    treeComponent = (ScmTreeComponent)ScmCompManager.locate(2);
    project = treeComponent.getCurrentProject();
    
    // The main display is used only when no frame was set; openForRelease overrides the frame
    // afterwards.
    if(frame == null)
      frame = (ScmMainDisplay)ScmCompManager.locate(9);
    
    try
      {
      genericNames = project.getGenerics();
      projectName = project.getName();
      }
    catch(Exception e)
      {
      ScmDialog.showError(frame, "Failed to locate Generic names.", e);
      return false;
      }
    
    // The map is cleared rather than replaced, so each call rebuilds it from the current generic
    // names.
    if(genericsMap == null)
      genericsMap = new HashMap();
    else
      genericsMap.clear();

    for(int i=0;i<genericNames.size();i++)
      {
      // A name that appears twice in the list is fetched once; the first entry is kept.
      if(!genericsMap.containsKey(genericNames.get(i)))
        
        try
          {
          String genericName = (String)genericNames.get(i);
          Generic_int generic = project.getGeneric(genericName);
          genericsMap.put(genericName, generic);
          }
        catch(Exception e)
          {
          // One failed lookup aborts the whole load, leaving the map only partly filled.
          ScmDialog.showError(frame, "Failed to locate Generic.", e);
          return false;
          }      
      }
      
    return true;
    }
  
  /**
   * This method extracts one file of the release below the current root
   * directory and logs the result.
   *
   * @param rel the release file to extract
   */
  private void extractFile(ReleaseFileDescriptor_d rel)
    {
    // The path is rootDir, the joined version directories and the version name. With rootDir
    // /work, joined directories src/app and name Main.java, it becomes /work/src/app/Main.java.
    String dirs = SCMFileMgmt.joinDirectoryElements(rel.getVersionDirectories());
    String pathAndName = rootDir + fileSeparator + dirs + fileSeparator + rel.getVersionName();

    // Built from the file's current name, directories and generic, combined with the release's
    // version number, so the server looks up that version of the current file.
    FileDescriptor_d curr = new FileDescriptor_d(rel.getCurrentName(), rel.getCurrentDirectories(),
                                                 rel.getCurrentGeneric(), projectName,
                                                 rel.getVersionVersion(), -1);
    
    try
      {
      CurrentFile_d currFile = project.getVersionSource(curr, curr.cVers);
      File localFile = new File(pathAndName);
      
      // Canonical paths are compared, so directories containing .. that climb out of rootDir are
      // refused and counted as failures.
      if(!isBelowRootDir(localFile))
        {
        throw new Exception("File " + pathAndName + " lies outside the root directory " + rootDir);
        }
      
      File localFileDir = new File(localFile.getParent());
      
      if(!SCMFileMgmt.mkdirs(localFileDir))
        {
        throw new Exception("Failed to create directory " + localFileDir + "\n" +
                            "Please check permissions and retry.");
        }

      // With a reservation, the content is fetched separately, through the proxy or the
      // reservation manager. Without one, the data arrives inline in cData.
      if(currFile.cReservation != null)
        {
        if(useProxy)
          {
          // The descriptor is given the returned version before being passed to the proxy.
          currFile.cFileDesc.cVers = currFile.cVersion;
          
          proxyManager.getFile(currFile.cFileDesc, currFile.cReservation, pathAndName, false);
          }
        else
          {
          FileDescriptor_d fd = currFile.cFileDesc;
          
          reservationManager.retrieveFileAndStore(currFile.cReservation, pathAndName, fd.cFileType,
                                                  fd.cCharSet, fd.cConvertEOLs, false);
          }
        }
      else
        {
        SCMFileMgmt.writeFile(pathAndName, currFile.cData,
                              currFile.cFileDesc.cFileType, false);
        }
      }
    catch(Exception e)
      {
      // The failure count and its two log lines share the success path's lock, so they are not
      // interleaved with other workers' output.
      synchronized(resultsDisplay)
        {
        failedCount++;
        
        resultsDisplay.appendLog("Failed to extract: " + pathAndName);
        resultsDisplay.appendLog("\t" + e.getMessage());
        
        // Only an InterruptedException whose message is "Connection failed" halts every worker;
        // other failures are logged and the extract goes on.
        if((e instanceof InterruptedException) && (e.getMessage().equalsIgnoreCase("Connection failed")))
          {
          halted = true;
          }
        }
        
      synchronized(failureMap)
        {
        failureMap.put(pathAndName, e.getMessage());
        }
        
      return;
      }
    
    // Log, progress and count update together under one lock, so extractedCount matches the number
    // of success lines.
    synchronized(resultsDisplay)
      {
      resultsDisplay.appendLog("Successfully extracted: " + pathAndName + " " + rel.getVersionVersion());
      resultsDisplay.advanceProgress();
      extractedCount++;
      }
    }
  
  /**
   * This method tells whether the given file lies below the current root directory.
   */
  private boolean isBelowRootDir(File aFile) throws IOException
    {
    // The trailing separator is restored after canonicalizing, so for root /work the path /work2/a
    // is not accepted as lying below it.
    String base = new File(rootDir + fileSeparator).getCanonicalPath();
    
    if(!base.endsWith(fileSeparator))
      base = base + fileSeparator;
    
    return aFile.getCanonicalPath().startsWith(base);
    }
  
  /**
   * This method hands out the next file to extract, or <code>null</code>
   * when none are left or the extract was halted.
   */
  private synchronized ReleaseFileDescriptor_d nextPendingFile()
    {
    // Synchronized on the dialog, so each descriptor is handed to exactly one worker. Once halted,
    // the remaining files are skipped and not counted.
    if((pendingFiles != null) && (pendingFiles.size() > 0) && (!halted))
      {
      return (ReleaseFileDescriptor_d)pendingFiles.remove(0);
      }
      
    // Nulling the queue makes every later call return null at once, so all workers end their
    // loops.
    pendingFiles = null;
    
    return null;
    }
  
  /**
   * Runs on its own thread, taking files one at a time until nextPendingFile returns null.
   */
  private class ExtractWorker implements Runnable
    {
    /**
     * Constructs a ExtractWorker instance.
     */
    public ExtractWorker()
      {
      super();
      }
    
    public void run()
      {
      ReleaseFileDescriptor_d rel = null;
      
      while((rel=nextPendingFile()) != null)
        {
        extractFile(rel);
        }
      }
    }

  /**
   * Opens the dialog with no parent frame; the component registry must already hold the components
   * that launch looks up.
   */
  public static void main(String[] aStrings)
    {
    launch();
    }
  
  }
