/*
 * Keeps one shared client connection to the server for fetching reserved files. getInstance caches
 * the server name and port in static fields and creates the single instance on first use. On every
 * call it also fills in the compression threshold, starts the ping thread and sets the character
 * set. The retrieve methods retry once through a fresh instance when a transfer is interrupted
 * with the connection-failed or server-unresponsive message. shutDown drops the instance so that
 * the next getInstance builds a new one.
 */
package scm.utilities;

import java.io.IOException;
import java.rmi.RemoteException;

import scm.Scm;
import scm.exceptions.PortAllocationException;
import scm.exceptions.ServerConnectionException;
import scm.exceptions.TransmissionException;
import scm.interfaces.Scmd_int;
import scm.transport.Reservation_d;

public class ScmClientReservationManager extends ClientSocketManager 
{
   
    /**
     * Shared by all callers and replaced only after shutDown clears it.
     */
    private static ScmClientReservationManager instance=null;
    private Scmd_int remoteServer=null;
    /**
     * serverName and serverPort survive shutDown, so a rebuilt instance reconnects to the same
     * host and port.
     */
    private static String serverName=null;
    private static int serverPort=-1;
    
    private ScmClientReservationManager(String sName, int sPort, Scmd_int remoteServer) throws Exception 
    {
        super(sName, sPort);
        this.remoteServer=remoteServer;
    }
    
    /**
     * Overrides the cached server name, which only affects a connection created after this call.
     */
    public static ScmClientReservationManager getInstance(Scmd_int remoteServer, String sName) throws ServerConnectionException 
    {
        serverName=sName;
        return (getInstance(remoteServer));
    }
    
    public static ScmClientReservationManager getInstance(Scmd_int remoteServer) throws ServerConnectionException 
    {
        
        if (serverName==null) {serverName=Scm.getServerName();}  
        
        if (serverPort==-1) 
        {
            // The port is asked of the remote server only while it is still -1, and both kinds of
            // failure become ServerConnectionException.
            try {serverPort=remoteServer.getServerPortNumber();} 
            catch (PortAllocationException pae) {throw new ServerConnectionException("Port allocation exception caught");} 
            catch (RemoteException re) {throw new ServerConnectionException("Remote Exception caught: "+re.getMessage()); }
        }
        
        // CREATE NEW CONNECTION IF ONE DOESN'T EXIST
        if (instance==null)
        {
            try {instance=new ScmClientReservationManager(serverName,serverPort,remoteServer);}                                            
            catch (Exception e) {throw new ServerConnectionException("Failed to establish connection to server.");}   
        }
        
        // GET CURRENT COMPRESSION THRESHOLD IF NOT SET
        if (instance.compressThreshold==0) 
        { 
            // If the server cannot supply a threshold, 10000 is used. A threshold of zero is
            // looked up again on the next call.
            try {instance.compressThreshold=instance.remoteServer.getCompressionThreshold();} 
            catch (Exception e) {instance.compressThreshold=10000;}
        }
        
        // Runs on every getInstance call, not only when the instance is created.
        try {instance.startPingThread(); }                    
        catch (Exception e) {throw new ServerConnectionException("Failed to start ping thread: "+e.getMessage());}    
        	
        // SEE IF THE SCMD HAS AN ENCODING TYPE OF CHARSET SPECIFIED
        String charset = null;
        // The charset is looked up through the remoteServer passed in this call, which may differ
        // from the one the instance holds. A failure here falls back to file.encoding.
        try {charset = remoteServer.getSCMProperty("scm.charset");}
        catch (Exception e) {}
        
       	// IF IT DOES NOT, GET IT FROM THE CURRENT JVM
      	if (charset == null)
      	{
            charset = System.getProperty("file.encoding");
      	}
      	instance.setCharSet(charset);
          
        return(instance);
    }

    /**
     * Uses transfer type 1, with no character set and no end-of-line conversion.
     */
    public void retrieveBinaryFileAndStore(Reservation_d res, String path

                    ,boolean writable) throws IOException, TransmissionException,Exception  
    {
        try {super.retrieveFileAndStore(res, path, 1, null, false, writable);}  
        catch(InterruptedException e) 
        {
            if (e.getMessage().equals(ClientSocketManager.connectionFailedMessage) ||
                e.getMessage().equals(ClientSocketManager.serverUnresponsiveMessage)) 
            {
                // CLOSE CURRENT CONNECTION AND RE-INITIATE
                shutDown();
                // The retry goes through the overriding retrieveFileAndStore of the new instance,
                // which may itself retry once more.
                getInstance(remoteServer).retrieveFileAndStore(res, path, 1, null, false, writable);
            }
            else {throw e;}  
        }    
    }
    
    @Override
    public void retrieveFileAndStore(Reservation_d res, String path                      
                    ,int transType                                   
                    ,String characterSet                             
                    ,boolean convertEOLs                             
                    ,boolean writable) 
    throws IOException, TransmissionException, Exception  
    {
        try {super.retrieveFileAndStore(res,path,transType,characterSet,convertEOLs,writable);}
        catch(InterruptedException e) {
            if (e.getMessage().equals(ClientSocketManager.connectionFailedMessage) ||
                e.getMessage().equals(ClientSocketManager.serverUnresponsiveMessage))  {
                // CLOSE CURRENT CONNECTION AND RE-INITIATE
                shutDown();
                // retrieveWithoutRetry calls the superclass directly, so a second failure
                // propagates instead of starting another retry.
                getInstance(remoteServer).retrieveWithoutRetry(res,path,transType,characterSet,convertEOLs,writable);
            }
            else {throw e;}  
        }    
    }
    
    private void retrieveWithoutRetry(Reservation_d res, String path, int transType, String characterSet,
                    boolean convertEOLs, boolean writable) throws IOException, TransmissionException, Exception
    {
        super.retrieveFileAndStore(res,path,transType,characterSet,convertEOLs,writable);
    }
    
    /**
     * Static and null-checked, so calls after the first do nothing until a new instance exists.
     */
    public static void shutDown() {
        if (instance==null) {return;}
        instance.shutDownManager();
        instance=null;
    }

}
