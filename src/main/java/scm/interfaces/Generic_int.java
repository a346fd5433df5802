package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import scm.transport.InterimRelease_d;

/**
 * A generic (a line of development, i.e. a branch) of a project, from Project_int.getGeneric.
 */
public interface Generic_int extends Remote
{
    /** The generic's name. */
    public String getName() throws RemoteException;

    /** The names (String) of the generics related to this one, its own name included. */
    public Vector getRelativeGenerics() throws RemoteException;

    /** True when files of this generic are checked out common by default (false: uncommon). */
    public boolean isCheckOutPreferenceCommon() throws RemoteException;

    /** The releases of this generic, as a Vector of Release_d. */
    public Vector getReleases() throws RemoteException;

    /**
     * The file versions of the named release, as ReleaseFileDescriptor_d; with includeBase also
     * those of the releases it is based on.
     */
    public Collection getReleaseFds(String release, boolean includeBase) throws RemoteException;

    /**
     * The CRs (ChangeRequest_d) that reached the lifecycle phase: those qualified by the query
     * (cQueryQualified) and those that qualify with their dependencies (cQualifyWithDeps).
     */
    public InterimRelease_d retrieveCRsForInterimRelease(String phase, boolean flag)
        throws RemoteException;

    /** The file versions (ReleaseFileDescriptor_d) of the given CR numbers (String) in this generic. */
    public Collection getInterimReleaseFDs(Vector crNumbers, boolean flag) throws RemoteException;
}
