package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The calling user's data within one project, from Project_int.getPUser().
 */
public interface PUser_int extends Remote
{
    /** The user's current directory as a Vector of String path elements (may be empty). */
    public Vector getCurntDir() throws RemoteException;

    /** The name of the user's active generics view (view filter), or null when none is set. */
    public String getGenericsView() throws RemoteException;

    /** The name of the generic the user worked in last, or null when none. */
    public String getLastGeneric() throws RemoteException;
}
