package scm.presentation.common;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import scm.Scm;
import scm.exceptions.AlreadyExistsException;
import scm.exceptions.DoesNotExistException;
import scm.exceptions.ServerConnectionException;
import scm.interfaces.Project_int;
import scm.interfaces.ScmFontChange_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Generic_d;
import scm.transport.Pref_d;
import scm.utilities.ParseThrowable;
import scm.utilities.SCMBOMGenerator;
import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 *
 * Used to get the information needed to extract a set of files that were modified within a time range.
 *
 */
public class ExtractByTimeDialog extends ScmBaseFrame implements ScmFontChange_int, UserSignal_int {

    /**
     * The one instance of this class
     */
    private static ExtractByTimeDialog instance = null;

    /**
     * Kludge, but used for the selected directory label to
     * indicate the root was selected
     */
    private static String allDirectoriesLabel = "<ALL>";

    /**
    * The number of extract worker threads
    */
    private static int threadCount = 4;

    /**
     * Property that will turn on debugging for this class
     */
    public static final String DEBUG_PROPERTY_KEY = "SCMDebug_ExtractChanges";

    //sketching out of the dialog's contents
    private JLabel             directoryLabel, selectedDirLabel, extractToLabel, startTimeLabel, endTimeLabel;
    private JButton            browseButton, extractButton, cancelButton;
    private JCheckBox          recursiveBox, createBomBox;
    private ToolbarButton      startCalendarButton, endCalendarButton, copyStartToEndButton, copyEndToStartButton;
    private SpacedHorizontalBox buttonPanel;
    private JTextField         extractDirField;
    private JFileChooser       dirChooser;                          //used for directory selection only
    private JSpinner           startYearSpinner, startMonthSpinner, startDaySpinner;           //date time, start
    private JSpinner           startHourSpinner, startMinuteSpinner, startSecondSpinner;
    private JSpinner           endYearSpinner, endMonthSpinner, endDaySpinner;                 //date time, end
    private JSpinner           endHourSpinner, endMinuteSpinner, endSecondSpinner;

    //models for editing the date spinners
    private SpinnerNumberModel startYearModel, startMonthModel, startDayModel;                 //date time, start
    private SpinnerNumberModel startHourModel, startMinuteModel, startSecondModel;
    private SpinnerNumberModel endYearModel, endMonthModel, endDayModel;                       //date time, end
    private SpinnerNumberModel endHourModel, endMinuteModel, endSecondModel;

    //used for determining if editing a datetime spinner should be permitted
    private int                lastStartYear, lastStartMonth, lastStartDay;                    //date time, start
    private int                lastStartHour, lastStartMinute, lastStartSecond;
    private int                lastEndYear, lastEndMonth, lastEndDay;                          //date time, end
    private int                lastEndHour, lastEndMinute, lastEndSecond;

    //for determine sane ranges for each date
    private GregorianCalendar  earliestDate, latestDate;

    //other useful items
    private Pref_d             prefs = null;
    private Project_int        project = null;

    private ScmMainDisplay     mainDisplay = null;                              //parent for error dialogs
    private ScmTreeComponent   projectTree = null;

    private ClientToProxyManager proxyManager = null;
    private boolean            useProxy = false;

    /**
     * Shared with the worker threads and the queueing loop. Once set, it is never cleared for this
     * instance.
     */
    private volatile boolean   stopRequested = false;
    /**
     * Signals the workers that no more files will be queued.
     */
    private volatile boolean   sourceLoadDone = false;
    /**
     * True while code is setting spinner values, so SpinnerChangeListener does not validate
     * intermediate states.
     */
    private boolean            updatingSpinners = false;

    /**
     * -1 means no policy has been chosen yet. A stored value is applied to every later conflict in
     * all workers.
     */
    private int                conflictPolicy = -1;         //user chosen policy in the case of a conflict
    private Object             conflictLock = new Object(); //threads use this to synchronize their prompting for the conflict policy

    //tracked for use during and post processing
    private String             extractRootDir = null;
    private String             projectName = null;
    private String             genericName = null;
    private Vector             selectedDirs = null;                             //selected directory paths
    /**
     * Written by several workers, so every put is done under a lock on the map.
     */
    private HashMap            failures = null;                                 //fullpath to exception desc, maps onto string
    /**
     * Filled by the workers and read after they are joined to build the BOM.
     */
    private Vector             extractedFiles = null;                           //Vector of FileDescriptor_d for use during BOM task

    /**
     * Private constructor so we are a singleton, construction, and location of other components
     *
     */
    private ExtractByTimeDialog() {
        super("Extract Changes in time range", true, 575, 350);
        // instance must be set before buildUi and initSelection, which both go through it.
        instance = this;
        instance.getContentPane().setLayout(new GridBagLayout());

        ScmMainProjBar bar = (ScmMainProjBar)ScmCompManager.locate(4);
        extractRootDir = bar.getCurrentRootDir();
        projectName = bar.getCurrentProject();

        // The trailing separator is dropped because every path is built by appending
        // File.separator to this root.
        if(extractRootDir.endsWith(File.separator)) {
            extractRootDir = extractRootDir.substring(0, extractRootDir.length() - 1);
        }

        // Must run before buildUi, which reads project and projectTree.
        locateComponents();
        buildUi();                      //fills in details
        initCollections();
        // Runs last because it fills in selectedDirLabel and recursiveBox. It is also the only
        // place the window is made visible, so a cancelled or failed selection leaves the dialog
        // built but never shown.
        initSelection();
    }

    /**
     * Factory method - it will not create a new object unless there is no current instance (ensuring a singleton).
     * This method checks for an existing instance, if present it will toFront() it.
     * If not present a new instance is created, which will set the current state.
     */
    public static void present() {
        try {
            if (instance==null) {           //not already existing, to be created
                new ExtractByTimeDialog();
            } else {
                if (instance.isVisible()) {     //it is present, ensure raised
                    instance.toFront();
                } else {                        //not visible, create new one again to ensure correct state
                    // A hidden instance is never reused. It is rebuilt so the root directory,
                    // selection and time bounds are read afresh.
                    new ExtractByTimeDialog();
                }
            }
        } catch (Exception e) {
            String msg = "Exception occurred in presenting 'Extract by time' dialog";
            msg += "\nException: " + ParseThrowable.tidyExceptionMessage(e);
            ScmDialog.showError(null, msg, e);
        }
    }

    /**
     * Setup places to stash issues and any durable collections
     *
     */
    private void initCollections() {
        failures = new HashMap();
        extractedFiles = new Vector();
    }

    /**
     * Get instances of other objects needed as part of the functionality
     *
     */
    private void locateComponents() {
        projectTree = (ScmTreeComponent)ScmCompManager.locate(2);
        mainDisplay = (ScmMainDisplay)ScmCompManager.locate(9);
        project = projectTree.getCurrentProject();
    }

    /**
     * Build the panes, fill them, add them, actions and listeners
     *
     */
    private void buildUi() {
        //menubar
        instance.getMainMenuBar().getQuitItem().addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    closeWindow();
                }
        });
        instance.getMainMenuBar().rebuildHelpMenu("extractByTime.html");

    //pickers setup, operate the generic base time threshold as where they must extract from (ie no further 'back')
    earliestDate = new GregorianCalendar(0, 0, 0, 0, 0, 0);                        //placeholder, overridden below
    try {
        //get create time & use that as the earliest possible date
        Generic_d gd = project.getGeneric_d(projectTree.getGenericForTree());
        // Follows cPredName until it is null, so the bound comes from the oldest predecessor, not
        // from the generic currently shown in the tree.
        while (gd.cPredName!=null) {                                            //get the root's create date, not that of the chosen path
            gd = project.getGeneric_d(gd.cPredName);
        }
        String dateTime = gd.cCreateDateTime;
        // Keeps the text before the space preceding "at". For "2020/01/05 at 10:00" this yields
        // "2020/01/05". If "at" is absent, indexOf gives -1 and substring throws, which falls
        // through to the fixed fallback below.
        String date = dateTime.substring(0, dateTime.indexOf("at")-1).trim();
        synchronized (SCMDateTime.yyyyMMdd) {
            Date taskDate = SCMDateTime.yyyyMMdd.parse(date);
            earliestDate.setTime(taskDate);
        }
    } catch (Exception e) {
        // The placeholder built from all-zero fields is never used as a bound. Either the parse
        // succeeds or this fixed date replaces it.
        earliestDate.set(1990, Calendar.JANUARY, 1);          //fallback if the create date cannot be read
    }
        latestDate = new GregorianCalendar();                                          //today by default
        // The end bound is the last second of today, so the default end of 23:59:59 today is in
        // range.
        latestDate.set(Calendar.HOUR_OF_DAY, 23);                                      //set to 1 second short of midnight
        latestDate.set(Calendar.MINUTE, 59);
        latestDate.set(Calendar.SECOND, 59);

        //set up the start & end date time spinners
        int earliestYear = earliestDate.get(Calendar.YEAR);
        int earliestMonthZeroOrigin= earliestDate.get(Calendar.MONTH);
        int earliestMonth = earliestMonthZeroOrigin + 1;       //convert to avoid confusion
        int earliestDay = earliestDate.get(Calendar.DAY_OF_MONTH);

        int latestYear = latestDate.get(Calendar.YEAR);
        int latestMonthZeroOrigin = latestDate.get(Calendar.MONTH);
        int latestMonth = latestMonthZeroOrigin + 1;
        int latestDay = latestDate.get(Calendar.DAY_OF_MONTH);

        int startHour = 0;
        int startMinute = 0;
        int startSecond = 0;
        int endHour = 23;
        int endMinute = 59;
        int endSecond = 59;

        // The year limits are one wider than the valid range, so stepping past either end reaches
        // validateRange. Validation then reverts the value instead of the spinner stopping
        // silently.
        startYearModel = new SpinnerNumberModel(earliestYear,            //value
                                                earliestYear - 1,        //min (allow avoid edge effects of directly getting min/max)
                                                latestYear + 1,          //max
                                                1);                      //step
        // The limits sit one outside the real month and day ranges on purpose. Stepping to 0 or 13
        // (day 0 or 32) is accepted by the model, then validateRange rolls it over through the
        // calendar and writes the normalised date back. For example, stepping December 2020 up to
        // 13 shows 2021/01.
        startMonthModel = new SpinnerNumberModel(earliestMonth, 0, 13, 1);            //set so can scroll past max/min to reset
        startDayModel = new SpinnerNumberModel(earliestDay, 0, 32, 1);
        startYearSpinner = new JSpinner(startYearModel);
        startMonthSpinner = new JSpinner(startMonthModel);
        startDaySpinner = new JSpinner(startDayModel);
        // These seed the restore point that validateRange falls back to on the first invalid edit.
        lastStartYear = earliestYear;                   //set intial previous value
        lastStartMonth = earliestMonth;
        lastStartDay = earliestDay;

        //allow cursor editing of the text fields
        JSpinner.NumberEditor startYearEditor = new JSpinner.NumberEditor(startYearSpinner, "0000");
        JSpinner.NumberEditor startMonthEditor = new JSpinner.NumberEditor(startMonthSpinner, "00");
        JSpinner.NumberEditor startDayEditor = new JSpinner.NumberEditor(startDaySpinner, "00");
        startYearSpinner.setEditor(startYearEditor);
        startMonthSpinner.setEditor(startMonthEditor);
        startDaySpinner.setEditor(startDayEditor);

        // The same roll-over applies to time. Stepping 00:00:00 down to hour -1 is normalised to
        // 23 of the previous day. If that moves the start before earliestDate or after the end,
        // the whole range reverts instead.
        startHourModel = new SpinnerNumberModel(startHour, -1, 24, 1);                //set so can scroll past max/min to reset
        startMinuteModel = new SpinnerNumberModel(startMinute, -1, 60, 1);            //will be forced to sane value later
        startSecondModel = new SpinnerNumberModel(startSecond, -1, 60, 1);
        startHourSpinner = new JSpinner(startHourModel);
        startMinuteSpinner = new JSpinner(startMinuteModel);
        startSecondSpinner = new JSpinner(startSecondModel);
        lastStartHour = startHour;                    //set initial previous values
        lastStartMinute = startMinute;
        lastStartSecond = startSecond;

        //allow cursor editing of the text fields
        JSpinner.NumberEditor startHourEditor = new JSpinner.NumberEditor(startHourSpinner, "00");
        JSpinner.NumberEditor startMinuteEditor = new JSpinner.NumberEditor(startMinuteSpinner, "00");
        JSpinner.NumberEditor startSecondEditor = new JSpinner.NumberEditor(startSecondSpinner, "00");
        startHourSpinner.setEditor(startHourEditor);
        startMinuteSpinner.setEditor(startMinuteEditor);
        startSecondSpinner.setEditor(startSecondEditor);

        //ditto for end date time
        endYearModel = new SpinnerNumberModel(latestYear,                //value
                                                earliestYear - 1,        //min (allow avoid edge effects of directly getting min/max)
                                                latestYear + 1,          //max
                                                1);                      //step
        endMonthModel = new SpinnerNumberModel(latestMonth, 0, 13, 1);            //set so can scroll past max/min to reset
        endDayModel = new SpinnerNumberModel(latestDay, 0, 32, 1);
        endYearSpinner = new JSpinner(endYearModel);
        endMonthSpinner = new JSpinner(endMonthModel);
        endDaySpinner = new JSpinner(endDayModel);
        lastEndYear = latestYear;                   //set intial previous value
        lastEndMonth = latestMonth;
        lastEndDay = latestDay;

        //allow cursor editing of the text fields
        JSpinner.NumberEditor endYearEditor = new JSpinner.NumberEditor(endYearSpinner, "0000");
        JSpinner.NumberEditor endMonthEditor = new JSpinner.NumberEditor(endMonthSpinner, "00");
        JSpinner.NumberEditor endDayEditor = new JSpinner.NumberEditor(endDaySpinner, "00");
        endYearSpinner.setEditor(endYearEditor);
        endMonthSpinner.setEditor(endMonthEditor);
        endDaySpinner.setEditor(endDayEditor);

        endHourModel = new SpinnerNumberModel(endHour, -1, 24, 1);                //set so can scroll past max/min to reset
        endMinuteModel = new SpinnerNumberModel(endMinute, -1, 60, 1);            //will be forced to sane value later
        endSecondModel = new SpinnerNumberModel(endSecond, -1, 60, 1);
        endHourSpinner = new JSpinner(endHourModel);
        endMinuteSpinner = new JSpinner(endMinuteModel);
        endSecondSpinner = new JSpinner(endSecondModel);
        lastEndHour = endHour;                    //set initial previous values
        lastEndMinute = endMinute;
        lastEndSecond = endSecond;

        //allow cursor editing of the text fields
        JSpinner.NumberEditor endHourEditor = new JSpinner.NumberEditor(endHourSpinner, "00");
        JSpinner.NumberEditor endMinuteEditor = new JSpinner.NumberEditor(endMinuteSpinner, "00");
        JSpinner.NumberEditor endSecondEditor = new JSpinner.NumberEditor(endSecondSpinner, "00");
        endHourSpinner.setEditor(endHourEditor);
        endMinuteSpinner.setEditor(endMinuteEditor);
        endSecondSpinner.setEditor(endSecondEditor);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 10;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        directoryLabel = new JLabel("Directory:");
        instance.getContentPane().add(directoryLabel, gbc);
        gbc.gridx++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        selectedDirLabel = new JLabel();
        instance.getContentPane().add(selectedDirLabel, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        extractToLabel = new JLabel("Extract to:");
        extractToLabel.setToolTipText("Local Directory where you want the files extracted to.");
        instance.getContentPane().add(extractToLabel, gbc);

        gbc.gridx++;
        gbc.weightx = 30;
        gbc.gridwidth = 10;
        extractDirField = new JTextField(extractRootDir);
        extractDirField.setToolTipText("Local Directory where you want the files extracted to.");
        instance.getContentPane().add(extractDirField, gbc);

        gbc.gridx = 11;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        browseButton = new JButton("... ");
        browseButton.setSize(25, 15);
        instance.getContentPane().add(browseButton, gbc);

        //start date & time as pickers
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        startTimeLabel = new JLabel("Start Time (yyyy/mm/dd hh:mm:ss):");
        instance.getContentPane().add(startTimeLabel, gbc);

        //now stash away the spinners
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.weightx = 10;
        gbc.insets = new Insets(5, 10, 5, 1);
        instance.getContentPane().add(Box.createGlue(), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        instance.getContentPane().add(startYearSpinner, gbc);

        String dateSeparator = "/";
        String timeSeparator = ":";

        //now add a few labels
        gbc.gridx++;
        gbc.insets = new Insets(5, 1, 5, 1);
        instance.getContentPane().add(new JLabel(dateSeparator), gbc);

        gbc.gridx++;
        instance.getContentPane().add(startMonthSpinner, gbc);

        gbc.gridx++;
        instance.getContentPane().add(new JLabel(dateSeparator), gbc);

        gbc.gridx++;
        instance.getContentPane().add(startDaySpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 10, 5, 1);
        instance.getContentPane().add(startHourSpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 0, 5, 0);
        instance.getContentPane().add(new JLabel(timeSeparator), gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 1, 5, 1);
        instance.getContentPane().add(startMinuteSpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 0, 5, 0);
        instance.getContentPane().add(new JLabel(timeSeparator), gbc);

        gbc.gridx++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(5, 1, 5, 1);
        instance.getContentPane().add(startSecondSpinner, gbc);

        URL url = Scm.class.getResource("images/calendar.gif");
        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 10, 5, 5);
        startCalendarButton = new ToolbarButton(new ImageIcon(url), true);
        startCalendarButton.setToolTipText("Set the start date yyyy/mm/dd");
        instance.getContentPane().add(startCalendarButton, gbc);

        url = Scm.class.getResource("images/Down.gif");
        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 10, 5, 5);
        copyStartToEndButton = new ToolbarButton(new ImageIcon(url), true);
        copyStartToEndButton.setToolTipText("Set the end date value equal to the start date");
        instance.getContentPane().add(copyStartToEndButton, gbc);

        gbc.gridx++;
        gbc.weightx = 10;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 5, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        instance.getContentPane().add(Box.createGlue(), gbc);

        //end date & time as pickers
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 10, 5, 10);
        endTimeLabel = new JLabel("End Time (yyyy/mm/dd hh:mm:ss):");
            instance.getContentPane().add(endTimeLabel, gbc);

            //now stash away the spinners
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.weightx = 10;
        gbc.insets = new Insets(5, 10, 5, 1);
        instance.getContentPane().add(Box.createGlue(), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        instance.getContentPane().add(endYearSpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 1, 5, 1);
        instance.getContentPane().add(new JLabel(dateSeparator), gbc);

        gbc.gridx++;
        instance.getContentPane().add(endMonthSpinner, gbc);

        gbc.gridx++;
        instance.getContentPane().add(new JLabel(dateSeparator), gbc);

        gbc.gridx++;
        instance.getContentPane().add(endDaySpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 10, 5, 1);
        instance.getContentPane().add(endHourSpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 0, 5, 0);
        instance.getContentPane().add(new JLabel(timeSeparator), gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 1, 5, 1);
        instance.getContentPane().add(endMinuteSpinner, gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 0, 5, 0);
        instance.getContentPane().add(new JLabel(timeSeparator), gbc);

        gbc.gridx++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(5, 1, 5, 1);
        instance.getContentPane().add(endSecondSpinner, gbc);

        url = Scm.class.getResource("images/calendar.gif");
        gbc.gridx++;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 10, 5, 5);
        endCalendarButton = new ToolbarButton(new ImageIcon(url), true);
        endCalendarButton.setToolTipText("Set the end date yyyy/mm/dd/");
        instance.getContentPane().add(endCalendarButton, gbc);

        url = Scm.class.getResource("images/Up.gif");
        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 10, 5, 5);
        copyEndToStartButton = new ToolbarButton(new ImageIcon(url), true);
        copyEndToStartButton.setToolTipText("Set the start date value equal to the end date");
        instance.getContentPane().add(copyEndToStartButton, gbc);

        gbc.gridx++;
        gbc.weightx = 10;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 5, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        instance.getContentPane().add(Box.createGlue(), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        recursiveBox = new JCheckBox("Recursive");
        instance.getContentPane().add(recursiveBox, gbc);
        gbc.gridx++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        createBomBox = new JCheckBox("Create BOM");
        createBomBox.setSelected(true);
        instance.getContentPane().add(createBomBox, gbc);

        //buttons along the bottom
        Dimension preferredSize = new Dimension(90, 25);
        extractButton = new JButton("Extract");
        cancelButton = new JButton("Cancel");
        extractButton.setPreferredSize(preferredSize);
        cancelButton.setPreferredSize(preferredSize);

        buttonPanel = new SpacedHorizontalBox();
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(extractButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());

        //now add them across the bottom of the display
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        instance.getContentPane().add(Box.createGlue(), gbc);
        gbc.gridx++;
        instance.getContentPane().add(buttonPanel, gbc);
        gbc.gridx++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        instance.getContentPane().add(Box.createGlue(), gbc);

        //decisions are over, now add the actions
        extractButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Re-read from the field so a hand-typed directory is used, not just one
                    // picked with the browse button.
                    extractRootDir = extractDirField.getText();          //watch for directory separator at end
                    if(extractRootDir.endsWith(File.separator)) {
                        extractRootDir = extractRootDir.substring(0, extractRootDir.length() - 1);
                    }

                    // The window is hidden and the extract runs on its own thread, off the event
                    // thread. The progress window takes over from here.
                    instance.setVisible(false); // hide and fire and have it extracting in its own thread !!
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            runExtract();
                        }
                    });
                    thread.start();
                }
        });

        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    closeWindow();
                }
        });

        SpinnerChangeListener changeListener = new SpinnerChangeListener();
        startYearSpinner.addChangeListener(changeListener);
        endYearSpinner.addChangeListener(changeListener);
        startMonthSpinner.addChangeListener(changeListener);
        endMonthSpinner.addChangeListener(changeListener);
        startDaySpinner.addChangeListener(changeListener);
        endDaySpinner.addChangeListener(changeListener);
        startHourSpinner.addChangeListener(changeListener);
        endHourSpinner.addChangeListener(changeListener);
        startMinuteSpinner.addChangeListener(changeListener);
        endMinuteSpinner.addChangeListener(changeListener);
        startSecondSpinner.addChangeListener(changeListener);
        endSecondSpinner.addChangeListener(changeListener);

        //when an editor receives focus, select the contents
        FieldFocusListener fieldFocusListener = new FieldFocusListener();
        startYearEditor.getTextField().addFocusListener(fieldFocusListener);
        startMonthEditor.getTextField().addFocusListener(fieldFocusListener);
        startDayEditor.getTextField().addFocusListener(fieldFocusListener);
        startHourEditor.getTextField().addFocusListener(fieldFocusListener);
        startMinuteEditor.getTextField().addFocusListener(fieldFocusListener);
        startSecondEditor.getTextField().addFocusListener(fieldFocusListener);
        endYearEditor.getTextField().addFocusListener(fieldFocusListener);
        endMonthEditor.getTextField().addFocusListener(fieldFocusListener);
        endDayEditor.getTextField().addFocusListener(fieldFocusListener);
        endHourEditor.getTextField().addFocusListener(fieldFocusListener);
        endMinuteEditor.getTextField().addFocusListener(fieldFocusListener);
        endSecondEditor.getTextField().addFocusListener(fieldFocusListener);

        //browse button, directory selection
        browseButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Created once and then reused, so a second browse opens where the last one
                    // was set.
                    if (dirChooser==null) {
                        dirChooser = new JFileChooser(extractRootDir);
                        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    }
                    int ret = dirChooser.showDialog(instance, "Select Directory Name");
                    if (ret==JFileChooser.APPROVE_OPTION) {
                        // The field keeps the chooser's text as given, while the stored root loses
                        // any trailing separator.
                        extractRootDir = new String(dirChooser.getSelectedFile().getAbsolutePath());
                        extractDirField.setText(extractRootDir);
                        if(extractRootDir.endsWith(File.separator)) {
                            extractRootDir = extractRootDir.substring(0, extractRootDir.length() - 1);    //strip as we always append
                        }
                    }
                }
        });

        startCalendarButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    GregorianCalendar now;
                    int day = ((Integer)startDaySpinner.getValue()).intValue();
                    int zeroOriginMonth = ((Integer)startMonthSpinner.getValue()).intValue();
                    // The spinner month is one-origin, while Calendar months are zero-origin.
                    int month = zeroOriginMonth - 1;
                    int year = ((Integer)startYearSpinner.getValue()).intValue();
                    try {
                        now = new GregorianCalendar();
                        // set is lenient, so out-of-range parts roll over rather than throw. The
                        // fallback only covers unexpected failures.
                        now.set(year, month, day);
                    } catch (Exception e) {
                        now = earliestDate;
                    }
                    CalendarPanel panel = new CalendarPanel(now);
                    int ret = JOptionPane.showOptionDialog (instance,
                                                            panel,
                                                            "Select a date",
                                                            JOptionPane.OK_CANCEL_OPTION,
                                                            JOptionPane.PLAIN_MESSAGE,
                                                            null, null, null);
                    if (ret==JOptionPane.OK_OPTION) {
                        //update the date part of the start time
                        updatingSpinners = true;
                        // The date fields are written with the listener muted, so no check runs on
                        // a mix of old and new parts. For example, day 31 set while the month is
                        // still February would roll into March. The combined value is checked once
                        // below.
                        startDaySpinner.setValue(new Integer(panel.getDayOfMonth()));
                        // The panel month is zero-origin, while the spinner shows one-origin
                        // months.
                        startMonthSpinner.setValue(new Integer(panel.getMonth()+1));
                        startYearSpinner.setValue(new Integer(panel.getYear()));
                        updatingSpinners = false;
                        // Runs only after the flag is cleared and all three parts are set. An
                        // invalid pick reverts both start and end to the last accepted values.
                        if (!validateRange()) {           //range triggered silent, beep, then cancel
                            Toolkit.getDefaultToolkit().beep();
                            return;
                        }
                    }
                }
        });

        endCalendarButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    GregorianCalendar now;
                    int day = ((Integer)endDaySpinner.getValue()).intValue();
                    int zeroOriginMonth = ((Integer)endMonthSpinner.getValue()).intValue();
                    int month = zeroOriginMonth - 1;
                    int year = ((Integer)endYearSpinner.getValue()).intValue();
                    try {
                        now = new GregorianCalendar();
                        now.set(year, month, day);
                    } catch (Exception e) {
                        now = latestDate;
                    }
                    CalendarPanel panel = new CalendarPanel(now.getTime());
                    int ret = JOptionPane.showOptionDialog (instance,
                                                            panel,
                                                            "Select a date",
                                                            JOptionPane.OK_CANCEL_OPTION,
                                                            JOptionPane.PLAIN_MESSAGE,
                                                            null, null, null);
                    if (ret==JOptionPane.OK_OPTION) {
                        //update the date part of the end time
                        updatingSpinners = true;
                        endDaySpinner.setValue(new Integer(panel.getDayOfMonth()));
                        endMonthSpinner.setValue(new Integer(panel.getMonth()+1));
                        endYearSpinner.setValue(new Integer(panel.getYear()));
                        updatingSpinners = false;
                        if (!validateRange()) {           //range triggered silent, beep, then cancel
                            Toolkit.getDefaultToolkit().beep();
                            return;
                        }
                    }
                }
        });

        copyStartToEndButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    //update end time with value from start time
                    updatingSpinners = true;
                    // All six fields are copied with the listener muted and validated once at the
                    // end. An identical start and end always pass the order check.
                    endDaySpinner.setValue(startDaySpinner.getValue());
                    endMonthSpinner.setValue(startMonthSpinner.getValue());
                    endYearSpinner.setValue(startYearSpinner.getValue());
                    endHourSpinner.setValue(startHourSpinner.getValue());
                    endMinuteSpinner.setValue(startMinuteSpinner.getValue());
                    endSecondSpinner.setValue(startSecondSpinner.getValue());
                    updatingSpinners = false;
                    validateRange();        //result not needed here
                }
        });

        copyEndToStartButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    updatingSpinners = true;
                    // Only the date is copied. The start time of day keeps its current value.
                    int day = ((Integer)endDaySpinner.getValue()).intValue();
                    int month = ((Integer)endMonthSpinner.getValue()).intValue();
                    int year = ((Integer)endYearSpinner.getValue()).intValue();
                    startDaySpinner.setValue(new Integer(day));
                    startMonthSpinner.setValue(new Integer(month));
                    startYearSpinner.setValue(new Integer(year));
                    updatingSpinners = false;
                    //the range check runs once all three parts are set
                    if (!validateRange()) {           //range triggered silent, beep, then cancel
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
        });

    }

    /**
     * Get the base directory from the project tree and fill in the tree details accordingly
     *
     */
    private void initSelection() {
        int selectionCount = projectTree.getSelectionCount();
        genericName = projectTree.getGenericNameFromPath();

        if(selectionCount == 0) {
            int resp = ScmDialog.confirmYesCancel(mainDisplay,
                    "No directory selected",
                    "No directory was selected would you like to process the entire generic for this time based operation ?");
            if(resp != JOptionPane.YES_OPTION) {
                return;
            }

            if(!projectTree.setRootSelected()) {
                //selection of the root failed
                ScmDialog.showError(mainDisplay, "Failed to select the generic on the try.");
                return;
            } else {
                selectedDirs = projectTree.getCurrentDirectory();
            }
        } else if(selectionCount == 1) {
            // A single selection yields one path, a Vector whose elements are Strings. The label
            // below shows only its last element.
            selectedDirs = projectTree.getCurrentDirectory();
        } else if(selectionCount > 1) {
            // A multiple selection yields a Vector of path Vectors. extractFiles tells the two
            // shapes apart by the type of the first element.
            selectedDirs = projectTree.getCurrentDirectories();
        }

        if(!projectTree.isRootSelected() && !projectTree.isGenericSelected()) {
            if(selectedDirs == null) {
                ScmDialog.showError(mainDisplay, "Please select a directory to extract.");
                return;
            }

            if(selectionCount == 1) {
                String currDirectory = (String)selectedDirs.get(selectedDirs.size() - 1);
                selectedDirLabel.setText(currDirectory);
            } else {
                String dirStr = "";
                // Shows the last element of each selected path, comma separated. For example,
                // paths [src, a] and [src, b] give "a, b".
                for(int i = 0; i < selectedDirs.size(); i++) {
                    Vector dirVector = (Vector)selectedDirs.elementAt(i);
                    String currDirectory = (String)dirVector.get(dirVector.size() - 1);
                    if(i > 0) {
                        dirStr += ", " + currDirectory;
                    } else {
                        dirStr = currDirectory;
                    }
                }
                selectedDirLabel.setText(dirStr);
            }

            recursiveBox.setSelected(false);
        } else {
            //root selection so update directory label and set recursive
            selectedDirLabel.setText(allDirectoriesLabel);
            // The label text also acts as a flag. extractFiles compares it with
            // allDirectoriesLabel to decide whether to fetch the whole generic (null path) instead
            // of the entries in selectedDirs, so changing this text changes what gets extracted.
            recursiveBox.setSelected(true);
         }

        //the window is kept hidden till the selection is known
        instance.setVisible(true);
    }

    /**
     * Clears the singleton reference and closes the window
     *
     */
    @Override
    public void closeWindow() {
        // Clearing the singleton makes the next present() build a fresh dialog.
        instance = null;
        super.closeWindow();
    }

    public void changeFont(Font font) {

    }

    /**
     * get the start date time, format yyyy/mm/dd hh:mm:ss
     *
     * @return - string of date time
     */
    private String formatStartTime() {
        String date = "";
        int yy = ((Integer)startYearSpinner.getValue()).intValue();
        int mm = ((Integer)startMonthSpinner.getValue()).intValue();
        int dd = ((Integer)startDaySpinner.getValue()).intValue();
        int hh = ((Integer)startHourSpinner.getValue()).intValue();
        int mins = ((Integer)startMinuteSpinner.getValue()).intValue();
        int ss = ((Integer)startSecondSpinner.getValue()).intValue();
        DecimalFormat format2 = new DecimalFormat("00");
        // Builds the range text sent to the server and written to the BOM, e.g. "2021/03/07
        // 09:05:00". The year is not padded.
        date = yy + "/" + format2.format(mm) + "/" + format2.format(dd) + " " + format2.format(hh) + ":" + format2.format(mins) + ":" + format2.format(ss);
        return date;
    }

    /**
     * get the end date time, format yyyy/mm/dd hh:mm:ss
     *
     * @return - string of date time
     */
    private String formatEndTime() {
        String date = "";
        int yy = ((Integer)endYearSpinner.getValue()).intValue();
        int mm = ((Integer)endMonthSpinner.getValue()).intValue();
        int dd = ((Integer)endDaySpinner.getValue()).intValue();
        int hh = ((Integer)endHourSpinner.getValue()).intValue();
        int mins = ((Integer)endMinuteSpinner.getValue()).intValue();
        int ss = ((Integer)endSecondSpinner.getValue()).intValue();
        DecimalFormat format2 = new DecimalFormat("00");
        date = yy + "/" + format2.format(mm) + "/" + format2.format(dd) + " " + format2.format(hh) + ":" + format2.format(mins) + ":" + format2.format(ss);
        return date;
    }

    /**
     * Runs the extract using the current recursive setting
     *
     */
    private void runExtract() {
        boolean recursive = recursiveBox.isSelected();

        // Guards against a separator left on the root, since every file path appends one.
        if(extractRootDir.endsWith(File.separator)) {                   //make sure no trailing seperator, we always append
            extractRootDir = extractRootDir.substring(0, extractRootDir.length() - 1);
        }

        //Go and get the file contents and extract them out to disk
        extractFiles(recursive);
    }

    /**
     * Extracts the files under the current selected directory(ies) <br>
     *
     * Collects the directory trees for the selection and queues their files to the extract thread workers.
     *
     * @param recursive - recurse down from the selection point
     * @return the number of files successfully extracted, -1 on failure
     */
    private int extractFiles(boolean recursive) {
        int failCount = 0;
        int extCount = 0;
        int totalCount = 0;
        String fromTime = formatStartTime();
        String toTime = formatEndTime();

        //comment for the BOM
        String description = "File(s) modified between " + fromTime + " and " + toTime;

        //Get the directory structure
        Vector _trees = new Vector();
        try {
            // The label doubles as the "whole generic" marker set in initSelection.
            if(!selectedDirLabel.getText().equals(allDirectoriesLabel)) {
                boolean onePass = false;
                for(int i = 0; i < selectedDirs.size(); i++) {
                    Vector currDirVect;
                    Object obj = selectedDirs.elementAt(i);
                    // selectedDirs takes two shapes. With a single selection it is one path, a
                    // Vector of String elements. With several selections it is a Vector of such
                    // Vectors. A String at index 0 means the whole Vector is one path, so it is
                    // used once and the loop ends.
                    if(obj instanceof java.lang.String) {
                        currDirVect = selectedDirs;
                        onePass = true;
                    } else {
                        currDirVect = (Vector)obj;
                    }
                    Vector treeVector = project.getDirectoryTree(genericName, currDirVect, recursive, true);
                    _trees.addAll(treeVector);
                    if(onePass) {
                        //Always jam out after the first pass since the selectedDirs Vector is it
                        break;
                    }
                }
            } else {
                // A null path asks for the tree of the whole generic.
                Vector treeVector = project.getDirectoryTree(genericName, null, recursive, true);
                _trees.addAll(treeVector);
            }
        } catch (Exception e) {
            String msg = "Failed to retrieve directory structure from the server.";
            ScmDialog.showError(mainDisplay, msg, e);
            return -1;
        }

        ProgressFrame loader = new ProgressFrame( "Extract File Results");
        // This dialog is registered as the stop receiver, so the progress window's stop button
        // ends up in stopSignalled.
        loader.start("Stop Source Extract", this);            //this kept updated as a stop signal receiver
        loader.setProgress(0);                            //done by steps (advance performs an increment)
        // totalCount is still 0 here. The maximum is raised as each directory's files are queued.
        loader.setProgressMaximum(totalCount);

        //Get reservation handle c/o instance factory
        Scmd_int scmClient = (Scmd_int)ScmCompManager.locate(8);
        ScmClientReservationManager clientReservationManager = null;
        try {
            clientReservationManager = ScmClientReservationManager.getInstance(scmClient);
        } catch(ServerConnectionException sce) {
            ScmDialog.showError(mainDisplay, "Failed to connect to server.", sce);
            loader.complete();
            return -1;
        }

        prefs = (Pref_d)ScmCompManager.locate(11);
        useProxy = false;
        if(prefs.cUseProxy) {
            useProxy = true;
            try {
                // A non-numeric port also lands in the catch below and is reported as a proxy
                // connection failure.
                int refPort = Integer.valueOf(prefs.cProxyPort).intValue();
                proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, refPort);
            } catch(Exception e) {
                mainDisplay.resetStatus();
                ScmDialog.showError(mainDisplay, "Failed to connect to proxy.", e);
                loader.complete();
                return -1;
            }
        }

        //Worker thread setup, we send them off and monitor state
        HashMap permaCount = new HashMap();
        Vector threads = new Vector();
        // Vector's own methods lock the Vector itself. The producer's addAll here and the workers'
        // synchronized (queue) block therefore exclude each other.
        Vector fileQueue = new Vector();
        // Workers start before any files are queued. They poll the shared queue while the
        // directories below are still being fetched, so extraction overlaps loading.
        for(int i = 0; i < threadCount; i++) {
            ExtractWorker worker = new ExtractWorker(fileQueue,                     //work queue
                                                     loader,                        //result window
                                                     permaCount,                    //map of thread to number failed
                                                     clientReservationManager,      //scm access handle
                                                     fromTime,
                                                     toTime);
            Thread thread = new Thread(worker);
            threads.add(thread);
            thread.start();
        }

        //Collect every directory from the trees
        Vector allDirectories = new Vector();
        DirectoryTree_d top = null;
        for( int d=0; d< _trees.size(); d++) {
             top = (DirectoryTree_d)_trees.elementAt(d);
             collectDirectories(top, allDirectories);
        }

        //Now get the files of each directory that match the time range and queue them
        Vector elements = null;
        Directory_d dirDesc = null;
        String targetDir = null;
        File localDir = null;

        director:
        for( int d=0; d<allDirectories.size(); d++) {
            dirDesc = (Directory_d)allDirectories.get( d);
            // Turns the directory's full path into the element list the time query expects.
            elements = SCMFileMgmt.getDirectoryElements( dirDesc.cFullPath);

            //get the files that match any time-based logic
            Vector fileDescs = null;
            try {
                // Asks for the files of this directory that changed between fromTime and toTime.
                fileDescs = project.getFilesForDirectoryInTime( elements, genericName, false, fromTime, toTime);
            } catch(DoesNotExistException dnee) {
                //path no longer valid, log it and go on with the next directory
                synchronized (loader) {
                    loader.appendLog( "Get directory for \"" + dirDesc.cFullPath + "\" failed, exception: " + dnee.getMessage());
                }
                // A directory missing on the server is logged and skipped. Any other error aborts
                // the whole extract with -1.
                continue director;
            } catch (Exception e) {
                ScmDialog.showError(mainDisplay, "Failed to retrieve file information.", e);
                stopRequested = true;              //let the workers finish
                loader.complete();
                return -1;
            }

            //Ensure the target directory exists
            targetDir = extractRootDir;
            // Only the extract root is ensured here. Each file's own subdirectory is created by
            // the worker before writing.
            localDir = new File(targetDir);

            if(!localDir.exists()) {
               SCMFileMgmt.mkdirs(localDir);
               synchronized (loader) {
                   loader.appendLog("Created directory: " + localDir.getAbsolutePath());
               }
            }

            //Get the list of file to process, we pass this to the worker threads
            fileQueue.addAll( fileDescs);

            //Up the progress max from the work queue size
            totalCount = totalCount + fileDescs.size();
            // The progress maximum grows per directory, so the bar's total is only final once
            // queueing ends.
            loader.setProgressMaximum(totalCount);

            //stop queuing if the user halted the operation
            if( stopRequested) {
               // Checked after each directory, so a stop prevents further queueing. Files already
               // queued are still drained or abandoned by the workers.
               break;
            }
        }

        // Set only after every directory has been queued, or after a stop. Workers that see an
        // empty queue before this keep polling rather than exiting.
        sourceLoadDone = true;                 //no more work will be queued
        for( Iterator i=threads.iterator(); i.hasNext();) {
            Thread thread = (Thread)i.next();
            try {
                // Waits for every worker. The failure counts they record on exit are read just
                // below, so that summing must not start earlier.
                thread.join();
            } catch (Exception e) {
                //ignore
            }
        }

        //Sum the failures reported by each worker
        Integer permaInt = null;
        for( Iterator i = permaCount.values().iterator(); i.hasNext();) {
            permaInt = (Integer)i.next();
            failCount += permaInt.intValue();
        }
        // Counts successes as everything queued minus the failures the workers reported.
        extCount = totalCount - failCount;

        if( stopRequested) {
            synchronized (loader) {
                loader.appendLog("** Source load extract halted by user **");
            }
        }
        else
        {
            //Objective achieved, create the BOM file
            if(createBomBox.isSelected()) {
                // Works on a copy of the list. The BOM is written only when the run was not
                // stopped.
                SCMBOMGenerator.createTimeBasedBOM(new LinkedList(extractedFiles), projectName, genericName, description, extractRootDir);
            }

            if(failCount > 0) {
                synchronized (loader) {
                    loader.appendLog("** Extract complete, failed to retrieve " + failCount + " files, " + extCount + " were successful. **");
                    if(!failures.isEmpty()) {
                        loader.appendLog("\n--------------- Failure Summary ---------------");
                        Iterator iter2 = null;
                        for(iter2 = failures.keySet().iterator(); iter2.hasNext();) {
                            String fileName = (String)iter2.next();
                            loader.appendLog("File: " + fileName + ": " + failures.get(fileName));
                        }
                    }
                }
                // The failure summary has been logged, so the map is dropped here.
                failures = null;
            } else {
                synchronized (loader) {
                    loader.appendLog("** Extract complete. Successfully retrieved " + extCount + " files. **");
                }
            }
        }

        //allow dialog to close again
        loader.complete();

        //now force a re-examine of expanded nodes
        ScmTreeComponent tree = (ScmTreeComponent)ScmCompManager.locate(2);
        // Runs whether or not the extract was stopped, so the tree reflects any files written.
        tree.examineExpandedNodes();

        return( extCount) ;           //return the number extracted
    }

    /**
     * Stop signalled is invoked by the message fact used in the UserSignal_int interface
     */
    public void stopSignalled() {
        // This is only a flag. The queueing loop and the workers poll it, so the stop takes effect
        // at their next check, not immediately.
        stopRequested = true;
    }

    /**
     * A quick walk of the given tree obtaining all 'this' Directory_d attributes within the subdirs
     *
     * @param tree - tree_d top level node
     * @param dirs - vector to stash and build onto
     */
    private void collectDirectories(DirectoryTree_d tree, Vector dirs) {
        // A pre-order walk, each directory added before its subdirectories. It recurses once per
        // tree level.
        dirs.add(tree.cThisDir);
        Vector Subs = tree.cSubDirs;
        for( int s=0; s < Subs.size(); s++) {                             //recurse
            collectDirectories((DirectoryTree_d)Subs.get(s), dirs);
        }
    }

    /**
     * Inner class for a worker that extracts the queued files.
     *
     */
    private class ExtractWorker implements Runnable {

        /**
        * Couplings on which it is dependent
        */
        private Vector queue = null;
        private ProgressFrame log = null;
        private HashMap results = null;
        /**
         * Private to each worker, so it needs no locking until it is published in results.
         */
        private int failCount = 0;
        private String fromTime;
        private String toTime;
        private ScmClientReservationManager reservationManager = null;

        /**
        * Main constructor
        * @param queue - shared queue of FileDescriptor_d to extract
        * @param log - ProgressFrame for writing failure/success to the screen
        * @param results - map used to place the number of failures after completion
        * @param reservationManager - handle used to retrieve the files
        * @param fromTime - start of the time range
        * @param toTime - end of the time range
        */
        public ExtractWorker( Vector queue, ProgressFrame log, HashMap results, ScmClientReservationManager reservationManager,
                                  String fromTime, String toTime) {
            this.queue = queue;
            this.log = log;
            this.results = results;
            this.reservationManager = reservationManager;
            this.fromTime = fromTime;
            this.toTime = toTime;
        }

        /**
        * Run method as required by the interface
        */
        public void run() {
            FileDescriptor_d fileDesc = null;
            ScmMainProjBar mainBar = (ScmMainProjBar)ScmCompManager.locate(4);

            while( true) {                       //keep picking up work items till exit or source load done
                if( stopRequested) {                    //user opted for this, so jam out
                    break;
                }

                // The size test and the remove happen under one lock, so two workers never take
                // the same descriptor.
                synchronized (queue) {               //sync around the pull of the next item
                    if( queue.size() == 0) {            //nothing to do
                        // A worker leaves only once the queue is empty and the producer has set
                        // sourceLoadDone, or once a stop is requested. An empty queue alone just
                        // means more directories may still be loading.
                        if( sourceLoadDone) {
                            break;
                        }
                    }

                    if (queue.size() > 0) {             //still some to process, go grab it
                        fileDesc = (FileDescriptor_d)queue.remove( 0);
                    } else {                            //cant process, just wait for it to arrive
                        fileDesc = null;
                    }
                }

                if( fileDesc==null) {
                    try {
                        // Polls once a second while the producer may still be queueing. This is
                        // also the longest wait before a worker notices a stop.
                        Thread.sleep( 1000);                 //wait for work
                    } catch (Exception e) {
                    }
                    continue;                              //off again through the loop
                }

                extractFile( fileDesc, mainBar);
            }

            //ok, no more work ready to surface
            synchronized (results) {
                // Each worker records its count keyed by itself, once, at exit. The sum over
                // permaCount is taken only after all joins.
                results.put( this, new Integer( failCount));
            }
        }

        /**
        * Fetch the version of the file within the time range and write it out under the extract root.
        * Writes the outcome to the log.
        *
        * @param fileDesc - descriptor of the file to extract
        * @param mainBar - instance
        */
        public void extractFile( FileDescriptor_d fileDesc, ScmMainProjBar mainBar) {

            String separator = File.separator;
            String relativeDir = SCMFileMgmt.joinDirectoryElements(fileDesc.cDirs);
            // This is the initial target from the queued descriptor, used in messages until a
            // version is found.
            String extractFullPath = extractRootDir + separator + relativeDir + separator + fileDesc.cFile;
            String extractResult, verExt;
            extractResult = verExt = "";                                     //test at the end for try on overwrite and prompting

            // The label lets the overwrite handler restart the fetch for the same file.
            AOLabel:
            for( int i=0; i<2; i++) {                                        //one retry after an approved overwrite
                try {
                    CurrentFile_d source = project.getVersionSourceInTimeRange(fileDesc, fromTime, toTime);
                    if( source==null) {
                        // The failure text is kept only when the debug property is set. The
                        // failure count below rises either way.
                        if(System.getProperty( DEBUG_PROPERTY_KEY)!=null) {
                            String text = "\nFailed to find a version of file " + fileDesc.cFile + " under generic " + fileDesc.cGen +
                            " that matched the specified time range.";
                            synchronized (failures) {
                                failures.put( extractFullPath, extractResult + text);
                            }
                        }
                        failCount++;
                        return;                                                      //cant do anything so junk whole take
                    }

                    String status = "";

                    //Have a version to extract, note how it differs from the queued descriptor
                    String prevName = fileDesc.cFile;
                    String currName = source.cFileDesc.cFile;
                    // The match is on the exact text " Yes", leading space included.
                    if (fileDesc.cSoftDeleted.equals(" Yes"))
                        status += " * Soft-Deleted  <br>";
                    if (!currName.equals(prevName)) {
                        status += " * Renamed " + prevName + "  <br>";
                        }
                    String dirPath = SCMFileMgmt.joinDirectoryElements( source.cFileDesc.cDirs);
                    if( !dirPath.equals(relativeDir)) {
                        status += " * Moved to " + relativeDir + "  ";
                        }

                    verExt = " version " + source.cVersion;
                    // The path is rebuilt from the matched version's own directory and name. A
                    // renamed or moved file is written where that version lived, not where the
                    // queued descriptor points.
                    extractFullPath = extractRootDir + separator + dirPath + separator + currName; //modified, so recalc
                    String extractFile = extractRootDir + separator + dirPath;

                    //Now extract it, we need to issue the correct calls to the remote sever here
                    File targetPath = new File( extractFile);
                    SCMFileMgmt.mkdirs(targetPath);

                    // With no reservation the content comes back inside the reply and is written
                    // directly. Otherwise it is fetched through the proxy or the reservation
                    // manager.
                    if( source.cReservation==null) {     //no reservation, so the data came with the reply
                        SCMFileMgmt.writeFile( extractFullPath, source.cData, source.cFileDesc.cFileType, false);
                    } else {                              //retrieve the file through the reservation
                        if( useProxy) {
                            // The proxy fetch is told which version to get through the descriptor,
                            // so the matched version is set on it first.
                            source.cFileDesc.cVers = source.cVersion;
                            proxyManager.getFile( source.cFileDesc, source.cReservation, extractFullPath, false);
                        } else
                        {
                            // From here on fileDesc refers to the matched version's descriptor, so
                            // file type, char set and EOL settings come from that version.
                            fileDesc = source.cFileDesc;
                            reservationManager.retrieveFileAndStore( source.cReservation,
                                                                     extractFullPath,
                                                                     fileDesc.cFileType,
                                                                     fileDesc.cCharSet,
                                                                     fileDesc.cConvertEOLs, false);
                        }
                    }

                    // keep track of the files that we extract for use in the BOM file
                    if(createBomBox.isSelected()) {
                        // The status text uses <br> line breaks and travels with the descriptor
                        // into the BOM.
                        source.cFileDesc.cSearchResult = status;
                        extractedFiles.add( source.cFileDesc);             //so get file descs into the list
                    }
                } catch (AlreadyExistsException aee) {
                    // Starts as CANCEL_OPTION so a worker that is never given a choice treats the
                    // conflict as a cancel.
                    int overwrite = JOptionPane.CANCEL_OPTION;     //treated as cancel unless changed below
                    // The prompt runs under conflictLock. The first worker to hit a conflict asks
                    // the user, and the others block here until the answer is stored, so the user
                    // is prompted at most once for a "for all" choice.
                    synchronized (conflictLock) {                  //check on the policy the user selected, applies directly to all other threads
                        if( conflictPolicy== -1) {                    //not set, so prompt NB we sync here to get strict order of activation
                            overwrite = OverwritePrompt.promptForFile(log, extractFullPath, true);
                            // A reply of YES_TO_ALL or NO_TO_ALL is stored as the policy for later
                            // conflicts in every worker. For this file, YES_TO_ALL acts like
                            // YES_OPTION and NO_TO_ALL acts like NO_OPTION.
                            if( overwrite == ScmDialog.YES_TO_ALL) {
                                conflictPolicy = overwrite;
                                overwrite = JOptionPane.YES_OPTION;
                            } else if( overwrite==ScmDialog.NO_TO_ALL) {
                                conflictPolicy = overwrite;
                                overwrite = JOptionPane.NO_OPTION;
                            }
                        } else {
                            // Once a policy is stored, later conflicts are resolved through
                            // applyChoice without prompting.
                            if( conflictPolicy!=JOptionPane.CANCEL_OPTION) { //apply the stored policy
                                overwrite = OverwritePrompt.applyChoice( log, extractFullPath, conflictPolicy);
                            }
                        }
                    }
                    // A reply of YES_OPTION goes round the loop once more. The loop bound of 2
                    // allows only a single retry per file, so a second YES_OPTION fails the file.
                    if( overwrite==JOptionPane.YES_OPTION && i==0) { //overwrite approved, retry
                        continue AOLabel;
                    }
                    extractResult = "Failed to extract: " + extractFullPath;
                    log.appendLog( extractResult);
                    log.appendLog( " > " + aee.getMessage());
                    // A cancel sets the shared stop flag. All workers and the queueing loop in
                    // extractFiles then finish early.
                    if( overwrite==JOptionPane.CANCEL_OPTION) { //cancel all fired
                        stopRequested = true;
                    }
                    failCount++;
                    return;
                } catch (Exception e) {
                    //failed to get the file contents, so dont allow an overwrite
                    synchronized (log) {                  //ensure our message can only appear after previous one !!
                        // The two lines of a failure are written under one lock so another
                        // worker's message cannot fall between them.
                        extractResult = "Failed to extract: " + extractFullPath;
                        log.appendLog(extractResult);
                        log.appendLog("\t" + e.getMessage());       //caused by, indented so easily spotted in the text
                        // Only an InterruptedException with the message "Connection failed" stops
                        // the whole run. Other errors fail just this file.
                        if (e instanceof java.lang.InterruptedException) {
                            if (e.getMessage().equalsIgnoreCase( "Connection failed"))         //weak way to check !!
                                stopRequested = true;
                        }
                    }
                    synchronized (failures) {
                        failures.put( extractFullPath, e.getMessage());           //add failure details to the list
                    }
                    failCount++;
                    return;
                }

                //still here, show the success message
                synchronized (log) {
                    // Held on log so the success line and the progress step stay together with
                    // respect to other workers' messages.
                    extractResult = "Successfully extracted: " + extractFullPath;
                    log.appendLog( extractResult + verExt);
                    log.advanceProgress();
                    return;
                }
            }
        }
    }

    /**
     * Inner class for preparing the text of the date/time spinners when modified
     */
    private class SpinnerChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            // Skips changes made by code that is already managing the spinners itself.
            if (updatingSpinners) {
                return;
            }

            // Each user edit is validated immediately. A rejected edit reverts every field and
            // beeps.
            if (!validateRange()) {           //range triggered silent, beep, then cancel
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if (!(event.getSource() instanceof JSpinner)) {
                return;
            }
            JSpinner spinner = (JSpinner)event.getSource();
            if (!(spinner.getEditor() instanceof JSpinner.NumberEditor)) {
                return;
            }
            final JFormattedTextField field = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();
            final String text = field.getText();
            // Deferred so the caret is moved after the editor has reformatted its text from the
            // new value.
            SwingUtilities.invokeLater(
                new Runnable () {
                    public void run() {
                        field.setCaretPosition(text.length());
                    }
            });
        }
    }

    /**
     * Check if the date time makes sense in the scheme being applied.
     * If not then the settings revert to the last acceptable values.
     *
     * @return - boolean value, true iff it validates
     */
    private boolean validateRange() {
        boolean valid = true;

        //first ensure the end time is after the start time and that they are both 'in range'
        int startYear = ((Integer)startYearSpinner.getValue()).intValue();
        int endYear = ((Integer)endYearSpinner.getValue()).intValue();
        int startMonth = ((Integer)startMonthSpinner.getValue()).intValue();
        int endMonth = ((Integer)endMonthSpinner.getValue()).intValue();
        int startDay= ((Integer)startDaySpinner.getValue()).intValue();
        int endDay = ((Integer)endDaySpinner.getValue()).intValue();
        int startHour = ((Integer)startHourSpinner.getValue()).intValue();
        int endHour = ((Integer)endHourSpinner.getValue()).intValue();
        int startMinute = ((Integer)startMinuteSpinner.getValue()).intValue();
        int endMinute = ((Integer)endMinuteSpinner.getValue()).intValue();
        int startSecond = ((Integer)startSecondSpinner.getValue()).intValue();
        int endSecond = ((Integer)endSecondSpinner.getValue()).intValue();

        // GregorianCalendar is lenient by default, so values one past the spinner limits roll over
        // rather than fail. For example, month 13 of 2020 becomes January 2021, day 0 of March
        // becomes the last day of February, hour 24 becomes 00 of the next day, and minute -1
        // becomes 59 of the previous hour. Months are converted back to zero-origin here.
        GregorianCalendar startCalendar = new GregorianCalendar(startYear, startMonth-1, startDay, startHour, startMinute, startSecond);
        GregorianCalendar endCalendar = new GregorianCalendar(endYear, endMonth-1, endDay, endHour, endMinute, endSecond);

        // earliestDate comes from the root generic's create date, or 1990/01/01 if that cannot be
        // read.
        if (startCalendar.before(earliestDate)) {
            valid = false;
        }
        // latestDate is today at 23:59:59, so any end time later today is accepted, but tomorrow
        // is not.
        if (endCalendar.after(latestDate)) {
            valid = false;
        }
        // The order check compares full date-times. An equal start and end is accepted.
        if (startCalendar.after(endCalendar)) {
            valid = false;
        }

        // The flag is held while validateRange writes the spinners. Otherwise each setValue would
        // re-enter SpinnerChangeListener and validate a half-updated range.
        updatingSpinners = true;
        // Any invalid combination restores all twelve fields from the last accepted values, not
        // just the field that changed. The last* fields are left as they are.
        if (!valid) {
            //go back to last known value
            startYearSpinner.setValue(new Integer(lastStartYear));
            startMonthSpinner.setValue(new Integer(lastStartMonth));
            startDaySpinner.setValue(new Integer(lastStartDay));
            startHourSpinner.setValue(new Integer(lastStartHour));
            startMinuteSpinner.setValue(new Integer(lastStartMinute));
            startSecondSpinner.setValue(new Integer(lastStartSecond));
            endYearSpinner.setValue(new Integer(lastEndYear));
            endMonthSpinner.setValue(new Integer(lastEndMonth));
            endDaySpinner.setValue(new Integer(lastEndDay));
            endHourSpinner.setValue(new Integer(lastEndHour));
            endMinuteSpinner.setValue(new Integer(lastEndMinute));
            endSecondSpinner.setValue(new Integer(lastEndSecond));
        } else {
            //normalise the values through the calendars and record them as the last acceptable ones
            startYear = startCalendar.get(Calendar.YEAR);
            startMonth = startCalendar.get(Calendar.MONTH) + 1;
            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
            startMinute = startCalendar.get(Calendar.MINUTE);
            startSecond = startCalendar.get(Calendar.SECOND);

            endYear = endCalendar.get(Calendar.YEAR);
            endMonth = endCalendar.get(Calendar.MONTH) + 1;
            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
            endMinute = endCalendar.get(Calendar.MINUTE);
            endSecond = endCalendar.get(Calendar.SECOND);

            startYearSpinner.setValue(new Integer(startYear));
            startMonthSpinner.setValue(new Integer(startMonth));
            startDaySpinner.setValue(new Integer(startDay));
            startHourSpinner.setValue(new Integer(startHour));
            startMinuteSpinner.setValue(new Integer(startMinute));
            startSecondSpinner.setValue(new Integer(startSecond));

            endYearSpinner.setValue(new Integer(endYear));
            endMonthSpinner.setValue(new Integer(endMonth));
            endDaySpinner.setValue(new Integer(endDay));
            endHourSpinner.setValue(new Integer(endHour));
            endMinuteSpinner.setValue(new Integer(endMinute));
            endSecondSpinner.setValue(new Integer(endSecond));

            // These become the restore point for the next invalid edit. They are updated only on
            // success, so a rejected value never becomes the fallback.
            lastStartYear = startYear;
            lastStartMonth = startMonth;
            lastStartDay = startDay;
            lastStartHour = startHour;
            lastStartMinute = startMinute;
            lastStartSecond = startSecond;

            lastEndYear = endYear;
            lastEndMonth = endMonth;
            lastEndDay = endDay;
            lastEndHour = endHour;
            lastEndMinute = endMinute;
            lastEndSecond = endSecond;
        }

        updatingSpinners = false;
        return valid;
    }

    /**
     * Inner class that selects the text of a date/time editor when it gains focus
     */
    private class FieldFocusListener implements FocusListener {
        public void focusGained(FocusEvent event) {
            if (event.getSource() instanceof JFormattedTextField) {
                final JFormattedTextField field = (JFormattedTextField)event.getSource();
                // Deferred so the selection is made after the formatted field's own focus
                // handling, which would otherwise undo it.
                SwingUtilities.invokeLater(
                    new Runnable () {
                        public void run() {
                            field.selectAll();
                        }
                    });
            }
        }
        public void focusLost(FocusEvent event) {
        }
    }
}
