package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The package service of a logged-in user, from User_int.getScmPackage().
 */
public interface ScmPackage_int extends Remote
{
    /** True when a packages definition exists on the server. */
    public boolean doesPackageExist() throws RemoteException;

    /** The packages XML (as PackageXMLReader reads it), as bytes. */
    public byte[] retrievePackageXML() throws RemoteException;

    /** Appends a line to the server's package action log. */
    public void logAction(String message) throws RemoteException;
}
