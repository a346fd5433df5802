/*
 * Keeps one shared client connection to a proxy and turns file descriptors into proxy requests to
 * fetch or update files. getInstance opens the connection on the first call and returns the same
 * object after that. shutDown tears the connection down and clears the shared reference, so a
 * later getInstance reconnects. getFile and updateFile both build a project/generic/directory
 * transfer path and a ProxyRequest_d. getFile then retrieves and stores the file through the
 * inherited socket code, while updateFile queues an update-only request.
 */
package scm.proxy;

import java.io.IOException;
import java.util.Vector;

import scm.exceptions.ServerConnectionException;
import scm.exceptions.TransmissionException;
import scm.transport.FileDescriptor_d;
import scm.transport.ProxyRequest_d;
import scm.transport.Reservation_d;
import scm.utilities.ClientSocketManager;

/**
* ClientToProxyManager implements the client side interface to a proxy, allowing
* clients to interact with a proxy to perform "get" and "update" file requests.
* ClientToProxyManager inherits from ClientSocketManager and is a singleton
* in order to allow all classes within a client to share the same instance of
* the interface.
**/

public class ClientToProxyManager extends ClientSocketManager {
 
  //******************************************************************************************
  // Fields

  private static ClientToProxyManager instance = null;

  //******************************************************************************************
  // Constructor

  private ClientToProxyManager(String cHost, int nPort) throws Exception {
    // connect to the proxy
    super(cHost, nPort);
  }

  //******************************************************************************************
  // Methods

  public static ClientToProxyManager getInstance(String cHost, int nPort) throws ServerConnectionException {
    // The first call connects with cHost and nPort. Later calls ignore both arguments and call the
    // inherited startPingThread on the existing object. Either failure is reported as the same
    // ServerConnectionException.
    if (instance == null) {
      try {
        instance = new ClientToProxyManager(cHost, nPort);
      } catch (Exception ex) {
        throw new ServerConnectionException("Failed to establish connection to proxy");
      }
    } else {
      try {
        instance.startPingThread();
      } catch (Exception ex) {
        throw new ServerConnectionException("Failed to establish connection to proxy");
      }
    }
    return instance;
  }

  /**
   * Sends the shutdown request before closing the socket and ignores close errors. The shared
   * instance stays set, unlike with shutDown.
   */
  public void terminateProxy() throws Exception {
    // send shutdown request to the proxy via the inherited method
    sendShutdownRequest();

    try {
      closeConnection();
    } catch (Exception ex) {}
  }

  /**
   * The instance is cleared even if shutDownManager throws, so the next getInstance opens a new
   * connection.
   */
  public static void shutDown() {
    if (instance == null) {
      return;
    }


    try {
      instance.shutDownManager();
    } catch (Exception ex) {}

    instance = null;
	}

  public void getFile(FileDescriptor_d fileDesc,
                      Reservation_d reservation,
                      String cLocalFilename,
                      boolean writable) throws IOException, TransmissionException, Exception {
    if (instance == null) {
      throw new Exception("Invalid Socket");
    }

    // For cProj "p", cGen "g" and dirs [a, b] the path is "p/g/a/b". With no directories it ends
    // in "p/g/".
    String cXferPath = fileDesc.cProj + "/" + fileDesc.cGen + "/" + joinDirs(fileDesc.cDirs);

    ProxyRequest_d prd = new ProxyRequest_d(cXferPath,
                                            fileDesc.cFile,
                                            fileDesc.cVers,
                                            fileDesc.cFileType,
                                            fileDesc.cCharSet,
                                            fileDesc.cConvertEOLs,
                                            fileDesc.cCRC,
                                            reservation);
    try {
      retrieveFileAndStore(prd, cLocalFilename, writable);
    } catch (Exception ex) {
      // Only an InterruptedException whose message is "Connection failed", in any case, clears the
      // shared manager. Every exception is rethrown.
      if ((ex instanceof java.lang.InterruptedException) &&
          "Connection failed".equalsIgnoreCase(ex.getMessage()) ) {
        instance.shutDown();
      }

      throw ex;
    }
  }

  public void updateFile(FileDescriptor_d fileDesc, Reservation_d reservation) throws IOException, TransmissionException, Exception {
    if (instance == null) {
      throw new Exception("Invalid Socket");
    }

    String cXferPath = fileDesc.cProj + "/" + fileDesc.cGen + "/" + joinDirs(fileDesc.cDirs);

    ProxyRequest_d prd = new ProxyRequest_d(cXferPath,
                                            fileDesc.cFile,
                                            fileDesc.cVers,
                                            fileDesc.cFileType,
                                            fileDesc.cCharSet,
                                            fileDesc.cConvertEOLs,
                                            fileDesc.cCRC,
                                            reservation);
    // This is the same request as getFile builds, but it is marked update-only and passed to the
    // inherited enqueue rather than retrieved here.
    prd.setUpdateOnly();
    enqueue(prd);
  }

  /**
   * Joins the elements with "/" and adds no leading or trailing slash, so an empty vector gives
   * "". Each element is cast to String.
   */
  private String joinDirs(Vector dirs) {
    String joinedDir = "";
    for (int i = 0; i < dirs.size(); i++) {
      if (i == 0) {
        joinedDir = (String)dirs.elementAt(i);
      } else {
        joinedDir = joinedDir + "/" + (String)dirs.elementAt(i);
      }
    }

    return joinedDir;
  }
}
