package scm.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A logging class which logs messages and exceptions, especially those
 * occurring during Remote Method Invocation on the server.
 * Provides methods for writing data during exception processing,
 * timing methods, and methods that build exceptions carrying this data.
 * All log entries are date and time stamped and old logs are automatically
 * deleted after a configurable number of days (10 by default).
 */

public class SCMLog

{

    /**
     * Holds the single lazily created instance; getInstance returns null until the first log or
     * timerStart call creates it.
     */
    private static volatile SCMLog instance = null;
    private String logDate;
    private PrintStream stream;

    /** A constant indicating that the processError method
     *  should include the stack trace in the log file */
    public static final int MODE_STACK_TRACE = 0;

    /** A constant indicating that the processError method
     *  should not log anything */
    public static final int MODE_NONE = -99;

    /** A constant indicating that the processError method
     *  should indicate message and log data */
    public static final int MODE_DATA = 1;

    /** A constant indicating that the processError method
     *  should log user message only */
    public static final int MODE_MESSAGE = 2;

    /** Helper to hold Debug Logging Level. **/
    public static Level DEBUG_LEVEL = Level.DEBUG;
    
    /** Helper to hold Info Logging Level. **/
    public static Level INFO_LEVEL = Level.INFO;
    
    /** Helper to hold Warn Logging Level. **/
    public static Level WARN_LEVEL = Level.WARN;

    /**
     * The Timers Map, a map of timer start times by thread id.
     */

    private HashMap timers = null;

    public SCMLog()

    {

    }

    /**
     * Modifies the passed string to the value "NULL" if it IS null
     *
     * @param st the string to modify if null
     *
     * @return "NULL" or the original string
     */

    public static String isNULL(String st)

    {

        if (st == null) return ("NULL");
        else return (st);

    }

    /**
     ***************************************************
     * Log the passed string by writing it to a file
     */

    public static void log(String logMessage)

    {

        SCMLog thisObj = getInstance();

        if (thisObj == null) {
            
            thisObj = createInstance();
            
        }

        // If the log date has changed then reopen the log stream

        if (0 != thisObj.logDate.compareTo(SCMDateTime.getLogDate())) {
            
            thisObj.reopenStream();
            thisObj.deleteOldLogs();

        }

        // Write the date/time stamp plus the message

        thisObj.writeLine(logMessage);

    }

    /**
     ***********************************************************************************
     * Log the passed throwable to the log file following the passed log message
     */

    public static void log(String logMessage, Exception e)

    {

        log(logMessage);
        printStackTrace(e);

    }

    /**
     * Log to a debug logger
     *
     */
    public static void debugLog(String loggerName, String logMessage) {
        //default to debug level
        Logger loggerOfInterest = Logger.getLogger(loggerName);
        loggerOfInterest.log(DEBUG_LEVEL, logMessage);
    }
    
    /**
     * Prints a stack trace to a debug logger @ debug level
     * 
     * @param loggerName name of logger
     * @param e Exception to log
     */
    public static void debugLog(String loggerName, Exception e) {
        Logger loggerOfInterest = Logger.getLogger(loggerName);
        loggerOfInterest.log(DEBUG_LEVEL, e.getMessage() + "{");
        StackTraceElement[] stElements = e.getStackTrace();
        for (int i=0; i<stElements.length; i++) {
            StackTraceElement elt = stElements[i];
            loggerOfInterest.log(DEBUG_LEVEL, elt.toString());
        }
        loggerOfInterest.log(DEBUG_LEVEL, "} - End of stack trace");
    }
    
    /**
     * Check to see if debugging is turned on for this logger.
     * Return True if debugging is on, false otherwise.
     * @param loggerName name of logger
     * @return True or False, depending if debugging is on or off.
     */
    public static boolean isDebuggingOn(String loggerName) {
        Logger loggerOfInterest = Logger.getLogger(loggerName);
        return(loggerOfInterest.isDebugEnabled());
    }
    
    /**
     * Log to a logger at a specific level
     *
     */
    public static void debugLog(String loggerName, Level myLevel, String logMessage) {
        Logger loggerOfInterest = Logger.getLogger(loggerName);
        loggerOfInterest.log(myLevel, logMessage);
    }

    /**
     * Start the timer for the current thread, stored as a Date at this time
     *
     */

    public static synchronized void timerStart()

    {
        if (instance == null) {
            createInstance();
        }
        // Timers are keyed by thread id, so timerStart, timerCheckpoint and timerEnd must run on
        // the same thread to pair up.
        Long thread = new Long(Thread.currentThread().getId());
        instance.timers.put(thread, new Date());
    }

    /**
     * Return the delay since timerStart or timerCheckpoint with another checkpoint reset the timer
     *
     */

    public static synchronized long timerCheckpoint()

    {
        Date endTime = new Date();
        Long thread = new Long(Thread.currentThread().getId());
        Date startTime = (Date) instance.timers.get(thread);
  
        // Each checkpoint resets the start to now. Example: start at 0 ms, checkpoints at 40 and
        // 100 return 40 and then 60.
        instance.timers.put(thread, endTime);
        
        return (endTime.getTime() - startTime.getTime());
    }

    /**
     * Return the delay since timerStart or timerCheckpoint, remove timer from system
     *
     */

    public static synchronized long timerEnd()

    {

        Date endTime = new Date();
        Long thread = new Long(Thread.currentThread().getId());

        Date startTime = (Date) instance.timers.get(thread);

        // Returns -1 when this thread has no running timer, for example after a second timerEnd.
        if (startTime != null) {

            instance.timers.remove(thread);
            return (endTime.getTime() - startTime.getTime());

        } else return (-1);

    }

    public static SCMLog getInstance() {
        return(instance);
    }
    
    /**
     * Builds the instance in an order that matters: the stream must be open and logDate set before
     * deleteOldLogs, because deleteOldLogs reports unrecognised file names through writeLine into
     * that same stream.
     */
    private static synchronized SCMLog createInstance()

    {

        if (instance != null) {
            return instance;
        }
        SCMLog created = new SCMLog();
        created.logDate = SCMDateTime.getLogDate();
        created.stream = openLogStream();

        created.timers = new HashMap();
        instance = created;
        
        instance.deleteOldLogs();
        
        return instance;

    }

    /**
     * Open the current log stream i.e. YYYYMMDD.log
     */

    private static PrintStream openLogStream()

    {

        FileOutputStream fos = null;
        PrintStream ps = null;

        String logsPath;

        // Returns null when SCM_VAR is unset or the file cannot be opened; writeLine then sends
        // messages to System.err.
        if (SCMEnv.getEnv("SCM_VAR") == null) {
            System.err.println("Log file open failure: $SCM_VAR not set");
            return (null);
        }

        logsPath = SCMEnv.getEnv("SCM_VAR") + File.separator + "logs";
        
        String logDate = SCMDateTime.getLogDate();
        
        // Append mode, so a restart on the same day adds to that day's file instead of truncating
        // it.
        try {
            fos = new FileOutputStream(logsPath + File.separator + logDate + ".log", true);
        } catch (FileNotFoundException e) {
            System.err.println("Log file open failure: " + e.toString());
            return(null);
        } catch (SecurityException s) {
            System.err.println("Log file open failure: " + s.toString());
            return(null);
        }
        
        // Autoflush is on, so every println reaches the file immediately.
        ps = new PrintStream(fos, true);

        return (ps);

    }

    /**
     * Get the current log stream
     *
     */

    private PrintStream getStream()

    {

        // No log open: stack traces go to System.err, as writeLine's messages do.
        return (stream != null ? stream : System.err);

    }

    /**
     * reopen the current log stream probably called when the date changes
     *
     */

    private void reopenStream()

    {

        // The old stream is closed before the new one opens. logDate is updated even when the open
        // fails, so no retry happens until the date changes again; until then writeLine sends
        // messages to System.err.
        if (stream != null) {
            stream.close();
        }
        stream = openLogStream();
        logDate = SCMDateTime.getLogDate();

    }

    /**
     * write date/time stamp and the passed string to the current log stream
     *
     */

    private void writeLine(String logMessage)

    {

        // A null stream means the open failed; the message still goes to System.err, stamped only
        // by the prefix.
        if (stream == null) {
            System.err.println("Log file null: " + logMessage);
            return;
        }
        
        stream.println(SCMDateTime.getTime() + "|" + logMessage);

    }

    /**
     * Dumps exception details to the log file
     *
     * @param logMode the mode to operate in
     * @param exception the passed exception
     * @param srcObject the object which caused this exception
     * @param methodName the method name which caused this exception
     * @param userMessage a message to return to the client , i.e. user
     * @param relatedData data written in front of the stack trace
     *
     */

    public static void processError(int logMode, Exception exception, Object srcObject, String methodName, String userMessage, String relatedData)

    {

        String clientName = new String(); // client object name
        if (srcObject != null) clientName = srcObject.getClass().getName();
        else clientName = new String("Passed Object is Null"); // clients name

        String logData = new String(); // data to display

        logData = "Exception Received from " + clientName + " in method " + isNULL(methodName) + "()" + "\nUser Message ---[" + isNULL(userMessage) + "]";

        switch (logMode) {

            case MODE_NONE: {

                break;
            }

            case MODE_MESSAGE: {

                log(logData);
                break;
            }

            case MODE_DATA: {

                // MODE_DATA separates the related data with a tab, while MODE_STACK_TRACE wraps it
                // in brackets.
                log(logData + "\nRelated Data ---\t" + isNULL(relatedData));
                break;
            }

            case MODE_STACK_TRACE: {

                // This log call comes first on purpose: it guarantees the instance exists before
                // getInstance().getStream() is used for the stack trace.
                log(logData + "\nRelated Data ---[" + isNULL(relatedData) + "]");

                if (exception == null) {

                    log("Exception passed is NULL");

                } else {

                    exception.printStackTrace(SCMLog.getInstance().getStream()); // print stack trace

                }

                break;
            }

            // An unknown mode is treated like MODE_MESSAGE. MODE_NONE is the only mode that writes
            // nothing.
            default: {

                log(logData);
                break;
            }

        }

    }

    /**
     * Dump exception details to the log file and return a new RemoteException to the client
     *
     * @param logMode 0 Stack Trace, 1 Data only, 2 message only
     * @param exception the proposed underlying exception - if available
     * @param srcObject the client object
     * @param methodName the client method name
     * @param userMessage a message to return to the client , i.e. user
     * @param relatedData any data to write to the front of the stack trace is MODE_STACK_TRACE is set
     *
     */

    public static RemoteException throwRemoteException(int logMode, Exception exception, Object srcObject, String methodName, String userMessage, String relatedData)

    {

        // Returns the exception instead of throwing it, so the caller must write "throw
        // SCMLog.throwRemoteException(...)". The original exception is kept as the cause.
        processError(logMode, exception, srcObject, methodName, userMessage, relatedData);

        return (new RemoteException(userMessage, exception));

    }

    /**
     * Dump exception details to the log file and return a new Exception to the client
     *
     * @param logMode 0 Stack Trace, 1 Data only, 2 message only
     * @param exception the proposed underlying exception - if available
     * @param srcObject the client object
     * @param methodName the client method name
     * @param userMessage a message to return to the client , i.e. user
     * @param relatedData any data to write to the front of the stack trace is MODE_STACK_TRACE is set
     *
     */

    public static Exception throwException(int logMode, Exception exception, Object srcObject, String methodName, String userMessage, String relatedData)

    {

        processError(logMode, exception, srcObject, methodName, userMessage, relatedData);

        // Only userMessage is carried over. The original exception is not attached as a cause, so
        // its details survive only if logMode wrote them to the log.
        return (new Exception(userMessage));

    }

    /**
     * Writes the passed throwable to the log file
     *
     * @param exception the throwable to log
     */

    public static void printStackTrace(Exception exception)

    {

        // Logging the message first also creates the instance if needed, so getInstance below is
        // not null.
        log(exception.getMessage());
        exception.printStackTrace(SCMLog.getInstance().getStream()); // print stack trace

    }
    
    /**
     * Dumps a complete thread listing at the logging level.
     *
     */

    public static synchronized void fullThreadDump (){
        SCMLog.fullThreadDump(null);
    }

    /**
     * Dumps a complete thread listing. The ps param determines if the out is sent to the log file
     * or if it is sent to a PrintStream
     *
     */

    public static synchronized void fullThreadDump (PrintStream ps){

        Map stacks = Thread.getAllStackTraces();

        // Copying into a TreeMap keyed by thread id makes the dump list threads in ascending id
        // order.
        Map<Long,Thread> threadMap = new TreeMap<Long,Thread>();
        for (Thread thread : (Set<Thread>) stacks.keySet()){
            threadMap.put(thread.getId(), thread);
        }

        Iterator keys = threadMap.keySet().iterator();

        while (keys.hasNext()) {

            // The try is per thread, so one failing thread still lets the rest of the dump and the
            // END line be written.
            try {
                Thread currThread = threadMap.get((Long)keys.next());
                String msg = "fullThreadDump: Thread " + currThread.getId() + ", " + currThread.getName();
                if (ps == null){
                    SCMLog.log(msg);
                } else {
                    ps.println(msg);
                }

                StackTraceElement[] stackTrace = (StackTraceElement[]) stacks.get(currThread);

                for (int i = 0 ; i < stackTrace.length ; i++){
                    msg = "  " + stackTrace[i].toString();
                    if (ps == null){
                        SCMLog.log(msg);
                    } else {
                        ps.println(msg);
                    }
                }
            } catch (Exception ex){
                String msg = "fullThreadDump exception " + ex.getMessage();
                if (ps == null){
                    SCMLog.log(msg, ex);
                } else {
                    ps.println(msg);
                    ex.printStackTrace(ps);
                }
            }
        }
        String endMsg = "fullThreadDump END";
        if (ps == null){
            SCMLog.log(endMsg);
        } else {
            ps.println(endMsg);
        }
    }
 
    /**
     * Deletes log files that are older than x days.
     * 
     * The max days is picked up from the scm.maxlogdays setting, 10 if it is not present.
     * derby.log, hibernate.log and files whose base name ends with _p are left alone.
     */

    private void deleteOldLogs()

    {
	
	String logMaxDays = SCMEnv.getEnv("scm.maxlogdays");
	
	if (logMaxDays == null) {
	    
	    logMaxDays = "10";
	    
	}
	
	    
	// A non-numeric scm.maxlogdays throws NumberFormatException here, outside the per-file try
	// below.
	int maxDays = new Integer(logMaxDays).intValue();
	String logsPath = SCMEnv.getEnv("SCM_VAR") + File.separator + "logs";

	File fileArray[] = (new File(logsPath)).listFiles();

	// the logs directory is missing or unreadable
	if (fileArray == null) {
	    return;
	}

	String logDate = SCMDateTime.getLogDate();

	int year = new Integer(logDate.substring(0, 4)).intValue();
	int month = new Integer(logDate.substring(4, 6)).intValue();
	int date = new Integer(logDate.substring(6, 8)).intValue();

	Calendar currCal = new GregorianCalendar();
	// Calendar months are zero based. Example: 20060703 sets year 2006, month index 6 (July), day
	// 3.
	currCal.set(year, month - 1, date, 0, 0, 0);
	currCal.set(Calendar.MILLISECOND, 0);

	Calendar fCal = new GregorianCalendar();

	// check that the log files are in the expected file format
	boolean unableToDelete = false;
	for (int i = 0; i < fileArray.length; ++i) {
	    try {
		String s = fileArray[i].getName();
		
		// derby and hibernate logs are excluded from this process
		if (s.equals("derby.log") || s.equals("hibernate.log")) {
		    continue;
		}
		
		StringTokenizer tok = new StringTokenizer(s, ".");
		String s1 = (String) tok.nextElement();

		// exclude _p files
		if (s1.endsWith("_p")) {
		    continue;
		}
		
		year = 0;
		month = 0;
		date = 0;
		
		int fileType = -1;
		// accepted formats are simple (yyyyMMdd.log)
		// and complex (name.log.yyyyMMdd)
		if (s.matches("\\d\\d\\d\\d\\d\\d\\d\\d\\.log")) {
		    fileType = 1;
		} 
		else if (s.matches("[^.]*\\.log\\.\\d\\d\\d\\d\\d\\d\\d\\d")) {
		    fileType = 2;
		} 
		else {
		    
		    // bad file format - have the catch handle it
		    throw(new Exception("Unexpected log file format for file: " + s));
		    
		}

		if (fileType == 1) {
		    year = new Integer(s1.substring(0, 4)).intValue();
		    month = new Integer(s1.substring(4, 6)).intValue();
		    date = new Integer(s1.substring(6, 8)).intValue();
		} 
		else if (fileType == 2) {
		    // index is the position of the dot before the eight date digits. Example:
		    // "hibernate.log.20060703" has length 22, so index is 13 and the year is taken from
		    // characters 14 to 17.
		    int index = s.length() - 9;
		    year = new Integer(s.substring(index + 1, index + 5)).intValue();
		    month = new Integer(s.substring(index + 5, index + 7)).intValue();
		    date = new Integer(s.substring(index + 7, index + 9)).intValue();  	
		}
		
		fCal.set(year, month - 1, date, 0, 0, 0);
		fCal.set(Calendar.MILLISECOND, 0);

		int d = daysBetween(fCal.getTime(), currCal .getTime());

		// Strictly greater, so a file exactly maxDays old is kept. Example with maxDays 10 and
		// today 20060713: 20060703 (10 days) stays, 20060702 (11 days) is deleted.
		if (d > maxDays) {
		    fileArray[i].delete();
		}
	    } catch (Exception e) {
		if (!unableToDelete) 
		    System.err.print("\n");
		
		System.err.println("The log file \"" + fileArray[i].getName() + "\" could not be auto-deleted.");
		
		writeLine("The log file \"" + fileArray[i].getName() + "\" could not be auto-deleted, its not " + "in a recognized format.");
		unableToDelete = true;
	    }
        }

	if (unableToDelete) {
	    System.err.println("Auto-delete/clean-up failed to remove some files, probably because they are not");
	    System.err.println("in the standard formats of \"yyyyMMdd.log\" or \"*.log.yyyyMMdd\" ");
	    System.err.println("(eg. 20060703.log or hibernate.log.20060703). Check the log directory ");
	    System.err.println("(" + logsPath + ") and clean any old/un-needed files manually.\n");
	}

    }

    /**
     * Returns the number of days between two dates as an integer
     *
     * @param earlyDate the early date
     * @param lateDate the late date
     */

    public int daysBetween(Date earlyDate, Date lateDate)

    {

        int days;
        // Integer division truncates toward zero. Example: 10.5 days of milliseconds gives 10.
        days = (int) ((lateDate.getTime() - earlyDate.getTime()) / (24 * 60 * 60 * 1000));
        return (days);

    }

    // log4j logger names
    public static final String CONNECTION_LOGGER = "scm.connection";
    public static final String DATABASE_LOGGER = "scm.database";
    public static final String EVOLVE_LOGGER = "scm.evolve";
    public static final String EVOLVE_PERF_LOGGER = "scm.evolve.perf";
    public static final String RMI_LOGGER = "scm.rmi";
    public static final String TREE_CACHE_LOGGER = "scm.tree_cache";
    public static final String TRANSACTION_START_LOGGER = "scm.transactions.start";
    public static final String TRANSACTION_END_LOGGER = "scm.transactions.end";
    public static final String RELEASE_EXTRACTION_LOGGER = "scm.releaseExtraction";
    // log4j logger names - END

}
