package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.Chit_d;
import scm.transport.Pref_d;

/**
 * The session of a logged-in user, returned by Scmd_int.login.
 */
public interface User_int extends Remote
{
    /** A user's permission for system reports (User_d.cSysReportPerm). */
    public enum SYS_REPORT_PERM { }

    /** The user's id. */
    public String getUserId() throws RemoteException;

    /** The names (String) of the projects the user is a member of. */
    public Vector getProjects() throws RemoteException;

    /** The project bound to this user. Not a member or unknown project: throws with a clear message. */
    public Project_int getProject(String project, Chit_d chit) throws RemoteException;

    /** The user's system-level permission bit string (as ParsePerms reads it), never null. */
    public String getPermissions() throws RemoteException;

    /** True when the user is a project engineer. */
    public boolean isProjectEng() throws RemoteException;

    /** True when the user is an administrator. */
    public boolean isAdministrator() throws RemoteException;

    /** A copy of the user's preferences, never null (defaults for a user without any). */
    public Pref_d getPreferences() throws RemoteException;

    /** Stores the user's preferences; later getPreferences calls return them. */
    public void setPreferences(Pref_d preferences) throws RemoteException;

    /** The change-request service, never null. */
    public ScmCR_int getScmCRInterface() throws RemoteException;

    /** The lifecycle management service, never null. */
    public ScmMngeLifeCycle_int getScmMngeLifeCycle() throws RemoteException;

    /** The XML reports service, never null. */
    public XMLReports_int getXMLReportsInterface() throws RemoteException;

    /** The package service, never null. */
    public ScmPackage_int getScmPackage() throws RemoteException;

    /** Keeps the session alive; returns the delay in ms (at least 0) until the next heartbeat. */
    public long heartbeat() throws RemoteException;

    /** Logs a client-side error in the server's log. */
    public void log(String message, Exception e) throws RemoteException;

    /** Ends this session. */
    public void logoff() throws RemoteException;
}
