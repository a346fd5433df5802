package scm.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import scm.interfaces.PUser_int;
import scm.interfaces.Project_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmTreeComponent;
import scm.transport.LRDData_d;

/**
 * ScmLRDManager.java
 *
 * Manages the locally stored LRD data.
 *
 */
public class ScmLRDManager {

    /**
     * Holds the singleton and its data. The data is null until a file has been read or getLRDData
     * has created an empty set.
     */
    private LRDData_d lrdData             = null;
    private static ScmLRDManager instance = null;
    private static String LRD_FILE_NAME   = ".SCMlrdData";

    /**
     * Returns the single instance of this class
     * @return ScmLRDManager
     */
    public static ScmLRDManager getInstance() {
        // Every call reloads from disk. A failed read keeps whatever data is already in memory.
        if (instance == null) instance = new ScmLRDManager();
        instance.loadData();
        return instance;
    }

    /**
     * loadData
     *
     * Restores a local copy of LRD data if available, else silently fails.
     */
    public void loadData() {
        // The name is user.home/.SCMlrdData, then "." plus the user id when scm.useScmLoginForLRD
        // is set, then the optional extension. For example, user u1 with extension ".bak" gives
        // ".SCMlrdData.u1.bak". saveData must build the same name.
        String fileName = System.getProperty("user.home") +
                          File.separator + LRD_FILE_NAME;

        if (System.getProperty("scm.useScmLoginForLRD") != null) {
            ScmMainDisplay smd =
                (ScmMainDisplay) ScmCompManager.locate(9);
            // If the user id cannot be obtained here, the name without the user suffix is used. In
            // saveData the same failure is thrown to the caller.
            try {
                String user = smd.getUserId();
                fileName += ("."+user);
            }
            catch (Exception e) { }
        }

        String fileExt = System.getProperty("scm.lrdDataFileExtension");
        if (fileExt != null) fileName += fileExt;

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // On any failure, such as a missing file or an unreadable object, lrdData is left
            // unchanged.
            fis = new FileInputStream(fileName);
            ois = new ObjectInputStream(fis);
            lrdData = (LRDData_d) ois.readObject();
        } catch (Exception e) {
            //silently fail, e.g. when the file doesn't exist
            return;
        } finally {
            try {
                // Closing ois also closes fis; fis is closed directly when ois could not be
                // created. Any exception is ignored here.
                if (ois != null) ois.close();
                else if (fis != null) fis.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * saveData
     *
     * Saves a local copy of the LRD data to the users home directory.
     * Throws an exception if writing fails.
     */
    public void saveData() throws Exception {
        String fileName = System.getProperty("user.home") +
                              File.separator + LRD_FILE_NAME;

        if (System.getProperty("scm.useScmLoginForLRD") != null) {
            ScmMainDisplay smd =
                (ScmMainDisplay) ScmCompManager.locate(9);
            String user = smd.getUserId();
            fileName += ("."+user);
        }

        String fileExt = System.getProperty("scm.lrdDataFileExtension");
        if (fileExt != null) fileName += fileExt;

        ObjectOutputStream oos = null;

        // With no data, nothing is written and an existing file is left as it is.
        if (lrdData == null) return;   // just return, silently fail

        try {
            oos = new ObjectOutputStream(new FileOutputStream(fileName));
            // Write failures reach the caller after the stream has been closed.
            oos.writeObject(lrdData);
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * getLRDData
     *
     * Retrieve specified item from the LRD data.
     * @param projectName Project
     * @param itemName    Item
     * @param forDelete   Check for deleted item only
     */
    public Vector getLRDData(
            String projectName, String itemName, boolean forDelete) {

        // When nothing was loaded, lookups run against a new empty data set, which later set and
        // rename calls then use.
        if (lrdData == null) {
            this.lrdData = new LRDData_d();
            if (!forDelete) {
                boolean hasOffline = false;
                ScmMainDisplay smd =
                  (ScmMainDisplay) ScmCompManager.locate(9);
                ScmTreeComponent stc =
                  (ScmTreeComponent) ScmCompManager.locate(2);
                Project_int proj = null;
                if (stc != null) {
                    proj = stc.getCurrentProject();
                    try {
                        if (proj != null) {
                            PUser_int puser = proj.getPUser();
                            if (puser != null) {
                                Vector currentDirs = puser.getCurntDir();
                                if ((currentDirs != null) && (currentDirs.size() > 0)) {
                                    hasOffline = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        hasOffline = false;
                    }
                }
            }
        }

        return lrdData.getLRDData(projectName, itemName);
    }

    /**
     * setLRDData
     *
     * Sets the specified LRD entry and saves the data.
     *
     * @param projectName Project
     * @param itemName    Item
     * @param message     Message
     * @throws Exception An error occurred
     */
    public void setLRDData(String projectName, String itemName,
                          String message) throws Exception {
        // lrdData must already exist, either loaded or created by getLRDData. Every change is
        // saved immediately.
        lrdData.setLRDData(projectName, itemName, message);
        saveData();
    }

    /**
     * renameProject
     *
     * Change project references in LRD table.
     */
    public void renameProject(String oldProjectName, String newProjectName)
        throws Exception {
        lrdData.renameProject(oldProjectName, newProjectName);
        saveData();
    }

    /**
     * renameGeneric
     *
     * Change generic references in LRD table.
     */
    public void renameGeneric(
            String projectName, String oldGeneric, String newGeneric)
        throws Exception {
        lrdData.renameGeneric(projectName, oldGeneric, newGeneric);
        saveData();
    }

    /**
     * Private constructor; use getInstance.
     */
    private ScmLRDManager() {
    }
}
