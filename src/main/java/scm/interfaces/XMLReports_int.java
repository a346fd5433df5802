package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The XML reports service of a logged-in user, from User_int.getXMLReportsInterface().
 */
public interface XMLReports_int extends Remote
{
    /** The names of the reports the server holds (empty when none). Called at login; must not fail. */
    public Vector getReports() throws RemoteException;
}
