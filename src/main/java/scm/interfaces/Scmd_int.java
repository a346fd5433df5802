package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.exceptions.PortAllocationException;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;

/**
 * The source-control server, bound in the RMI registry as "scmd" (rmi://host:port/scmd).
 */
public interface Scmd_int extends Remote
{
    /**
     * Logs the user in. The password arrives passed through NibbleSwapper.swapNibbles (its own
     * inverse). Returns the user's session, or null for an unknown user or a wrong password.
     */
    public User_int login(String userId, String swappedPassword, Chit_d chit) throws RemoteException;

    /**
     * Ends the user's logins made with the given chits (every Chit_d this client has created,
     * live sessions included; bookkeeping only, live sessions stay).
     */
    public void logoff(String userId, Vector chits) throws RemoteException;

    /** True when the server's remote objects are exported on SSL sockets. */
    public boolean isSSLEnabled() throws RemoteException;

    /** The TCP port (greater than 0) of the server's file socket, on the same host. */
    public int getServerPortNumber() throws RemoteException, PortAllocationException;

    /** The size in bytes above which binary uploads are compressed. */
    public int getCompressionThreshold() throws RemoteException;

    /** A server setting by name (e.g. "scm.charset"), null when not set. */
    public String getSCMProperty(String name) throws RemoteException;

    /** The server's licence data. */
    public License_d getLicenseData() throws RemoteException;

    /** The server's software version, for the About box. */
    public SoftwareVersion_d getSoftwareVersion() throws RemoteException;
}
