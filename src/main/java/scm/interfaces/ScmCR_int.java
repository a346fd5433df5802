package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.ChangeRequest_d;

/**
 * The change-request (CR) service of a logged-in user, from User_int.getScmCRInterface().
 * The three CR maps are keyed by the display string of a CR (as the CR lists show it) and hold
 * the CR number as an Integer.
 */
public interface ScmCR_int extends Remote
{
    /** Appends a note by userId to CR crNumber of the project. Unknown CR: throws. */
    public void addCRNote(String project, int crNumber, String userId, String note, boolean flag)
        throws RemoteException;

    /** The active CRs of the project and generic: display string to Integer CR number. */
    public TreeMap getAllAvailableCRNumbers(String project, String generic) throws RemoteException;

    /** The CRs of the project and generic that are to be assigned (TBA): display string to Integer. */
    public TreeMap getTBACRNumbers(String project, String generic) throws RemoteException;

    /** The inactive (closed) CRs of the project and generic: display string to Integer. */
    public TreeMap getInActiveCRNumbers(String project, String generic) throws RemoteException;

    /** The CR with that number in the project. */
    public ChangeRequest_d getChangeRequest(String project, Integer crNumber) throws RemoteException;

    /**
     * The file versions checked in or added under the CR in that generic, as a Vector of
     * ReleaseFileDescriptor_d (empty when none).
     */
    public Vector getCrFileDescriptors(String project, String generic, Integer crNumber)
        throws RemoteException;

    /** The numbers (as Strings) of the CRs that CR crNumber depends on in that generic. */
    public Vector getCRPredecessors(String project, int crNumber, String generic)
        throws RemoteException;

    /** The names of the system CR attributes (a Vector of String). Called at login; must not fail. */
    public Vector getSystemCRAttributeNames() throws RemoteException;
}
