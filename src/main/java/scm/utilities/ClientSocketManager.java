package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import scm.exceptions.AlreadyExistsException;
import scm.exceptions.TransmissionException;
import scm.presentation.ScmChatComponent;
import scm.transport.ChatMessage_d;
import scm.transport.DataPacket_d;
import scm.transport.FileDescriptor_d;
import scm.transport.PingResponse_d;
import scm.transport.PingServer_d;
import scm.transport.ProxyRequest_d;
import scm.transport.ReservationAbort_d;
import scm.transport.ReservationRequest_d;
import scm.transport.Reservation_d;
import scm.transport.TransmissionStatus_d;

public class ClientSocketManager
{
	private String					host			= null;
	private int						port			= 1102;
	private static final int		defaultServerWait	= 60000;
	private static final int		maxQueueSize	= 10;
	private static final int		maxRetries		= 10;
	private static SimpleDateFormat	timeFormat		= new SimpleDateFormat("HH:mm:ss.SSS");

	private boolean				debug			= false;

	private Socket				socket			= null;
	private Vector				outputQueue		= null;
	private HashMap				callbacks		= null;
	private String				charSet			= null;

	private ClientInputRunnable	inputRunnable	= null;
	private ClientOutputRunnable	outputRunnable	= null;
	private Thread				inputThread		= null;
	private Thread				outputThread	= null;

	private PingRunnable		pingRunnable	= null;
	private Thread				pingThread		= null;

	private long				lastPing		= 0;
	private int					serverWait		= 0;
	private int					pingDelay		= 0;
	private int					packetSize		= 0;
	private int					receivedCount	= 0;

	protected int				compressThreshold = 0;

	private boolean				connectionBroken=false;
	
	private boolean				reconnecting	= false;
	private boolean				shuttingDown	= false;

	public static String		connectionFailedMessage = "Connection Failed";
	public static String		serverUnresponsiveMessage = "Server unresponsive";

	protected ClientSocketManager(String hostName, int portNbr) throws Exception
	{
		String prop;
		// set up instance vars
		host = hostName;
		port = portNbr;
		outputQueue = new Vector();
		callbacks = new HashMap();

		prop = System.getProperty("scm.socketMgr.debug");
		if (prop != null && prop.length() > 0)
		{
			debug = true;
		}
		
		serverWait = defaultServerWait;
		prop = System.getProperty("scm.socketMgr.serverWait");
		if (prop != null && prop.length() > 0)
		{
			try
			{
				serverWait = Integer.parseInt(prop);
			}
			catch(NumberFormatException e)
			{
				System.err.println("Invalid scm.socketMgr.serverWait parameter set (" + prop + ")");
				System.err.println("NumberFormatException: " + e.getMessage());
				System.err.println("Using default value of 60000 instead.");
				serverWait = defaultServerWait;
			}
		}
		debugLog("Using serverWait time of " + serverWait);

		pingDelay = Heart.DEFAULT_HEARTRATE;
		prop = System.getProperty("scm.socketMgr.pingDelay");
		if (prop != null && prop.length() > 0)
		{
			try
			{
				pingDelay = Integer.parseInt(prop);
			}
			catch(NumberFormatException e)
			{
				System.err.println("Invalid scm.socketMgr.pingDelay parameter set (" + prop + ")");
				System.err.println("NumberFormatException: " + e.getMessage());
				System.err.println("Using default value of " + Heart.DEFAULT_HEARTRATE + " instead.");
				pingDelay = Heart.DEFAULT_HEARTRATE;
			}
		}
		debugLog("Using pingDelay time of " + pingDelay);

		packetSize = 128 * 1000;
		prop = System.getProperty("scm.socketMgr.packetSize");
		if (prop != null && prop.length() > 0)
		{
			try
			{
				packetSize = Integer.parseInt(prop);
			}
			catch(NumberFormatException e)
			{
				System.err.println("Invalid scm.socketMgr.packetSize parameter set (" + prop + ")");
				System.err.println("NumberFormatException: " + e.getMessage());
				System.err.println("Using default value of 128000 instead.");
				packetSize = 128 * 1000;
			}
		}
		debugLog("Using packetSize time of " + packetSize);

		// connect
		connect();

		// startup ping keepalive process
		startPingThread();
	}

	/**
	 * Get the socket opened, create the sockets output stream, and initialize the ObjectInputStream. Start up a new thread to handle notifying
	 * calling threads of responses received from the Server.
	 */
	private void connect() throws Exception
	{
		if (port > 0)
		{
			// create socket
			try
			{
				socket = new Socket(host, port);
				if(socket != null)
				{
					socket.setKeepAlive(true);
				}
			}
			catch(IOException ioe)
			{
				throw new Exception("Failed to connect: " + ioe.getMessage());
			}

			// get input and output streams, create runnable objects and threads to manipulate
			// the streams asynchronously.
			try
			{
				outputRunnable = new ClientOutputRunnable(socket);
				inputRunnable = new ClientInputRunnable(socket);
			}
			catch (IOException ioe)
			{
				throw new Exception("Failed to start listener threads: " + ioe.getMessage());
			}
	
			outputThread = new Thread(outputRunnable);
			inputThread = new Thread(inputRunnable);
			outputThread.start();
			inputThread.start();
		}
		connectionBroken=false;
	}

	/**
	 * Creates and starts a thread to monitor the status of the connection to the server.
	 */
	protected synchronized void startPingThread() throws Exception
	{
		if (pingThread == null)
		{
			pingRunnable = new PingRunnable(inputThread);
			pingThread = new Thread(pingRunnable);
			pingThread.start();
		}
		else
		{
			checkServerAlive(false);
		}
	}

	/**
	 * Pings the server if no ping has been done yet, if forced, or if the last ping is older than a third of the ping delay. Reconnects when the
	 * connection is no longer valid.
	 */
	public void checkServerAlive(boolean force) throws Exception
	{
		// if we haven't run a ping yet or the previous event didn't cause this
		// long enough ago, ping the server.
		if ((lastPing == 0) || (force) || ((new Date().getTime() - lastPing) > (pingDelay / 3)))
		{
			if (isServerConnectionValid() == false)
			{
				// just call reconnect. This method checks it's own status
				if (shuttingDown == false)
				{
					reconnect();
				}
			}
			lastPing = new Date().getTime();
			debugLog("checkServerAlive: lastPing set to " + lastPing);
		}
	}
	
	/**
	 * Fail all current DataPacketCallbacks.
	 */
	private void failDataCallbacks()
	{
		Vector dataCallbacks=new Vector();
		int	   i;
		
		synchronized (callbacks)
		{
			for (ReservationCallback response : (Collection<ReservationCallback>) callbacks.values())
			{
				if(response instanceof DataPacketCallback)
				{
					dataCallbacks.add(response);
				}
			}
		}
		for(i=0;i<dataCallbacks.size();i++)
		{
			DataPacketCallback cb=(DataPacketCallback)dataCallbacks.get(i);
			unregisterCallback(cb.getHashcode());
			cb.setFailed();
			synchronized(cb.responses)
			{
				cb.responses.notifyAll();
			}
		}
	}

	/**
	 * Register a callback so data packets and responses get routed to the proper thread.
	 */
	protected void registerCallback(ReservationCallback cb)
	{
		synchronized (callbacks)
		{
			callbacks.put(new Integer(cb.getHashcode()), cb);
		}
	}

	/**
	 * Get a callback object for the passed-in hashcode.
	 */
	private ReservationCallback findCallback(int hashcode)
	{
		ReservationCallback cb = null;

		synchronized (callbacks)
		{
			cb = (ReservationCallback) callbacks.get(new Integer(hashcode));
		}
		return (cb);
	}

	/**
	 * Unregister a callback after a response has been handled.
	 */
	protected void unregisterCallback(int hashcode)
	{
		synchronized (callbacks)
		{
			callbacks.remove(new Integer(hashcode));
		}
	}

	/**
	 * Send a reservation request and wait for the object to come back.
	 */
	public Reservation_d getServerSideReservation()
	{
		Reservation_d reservation = null;

		ReservationCallback reservationCB = new ReservationCallback();
		registerCallback(reservationCB);

		ReservationRequest_d reservationRequest = null;

		try
		{
			reservationRequest = new ReservationRequest_d(reservationCB.getHashcode());
			enqueue(reservationRequest);
		}
		catch (TransmissionException te)
		{
			return (null);
		}

		try
		{
			reservation = (Reservation_d) reservationCB.getResponse();
			unregisterCallback(reservationCB.getHashcode());
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return (reservation);
	}

	/**
	 * Verify and prepare a local file for storage of the requested file.
	 */
	private File prepareLocalFile(String fileName) throws AlreadyExistsException, IOException
	{
		File targetFile = new File(fileName);

		targetFile = targetFile.getCanonicalFile();

		if (targetFile.exists())
		{
			// remove existing file
			if (targetFile.canWrite())
			{
				throw (new AlreadyExistsException("File exists and is writeable"));
			}
			else
			{
				if (targetFile.delete() == false)
				{
					throw (new IOException("Check-out failed, unable to delete/recreate existing file:\n  " + targetFile.getAbsolutePath()
							+ "\n" + "Check file and directory write permissions."));
				}
			}
		}

		if (SCMFileMgmt.createNewFile(targetFile) == false)
		{
			throw (new IOException("Failed to create file: " + targetFile.getAbsolutePath()));
		}

		return (targetFile);
	}

	protected void setCharSet(String newCharset)
	{
		charSet = newCharset;
	}

	public void retrieveFileAndStore(Reservation_d reservation, String pathName, int remoteContentType, String remoteCharset, boolean convertEOLs,
										 boolean writable)
			throws IOException, TransmissionException, Exception
	{
		File targetFile = prepareLocalFile(pathName);

		// open data packet callback to wait for responses
		DataPacketCallback dataPacketCB;
		if (remoteCharset == null)
		{
			remoteCharset = charSet;
		}
		dataPacketCB = new DataPacketCallback(reservation.getRequestID(), targetFile.getAbsolutePath(), remoteContentType, remoteCharset, convertEOLs);
		registerCallback(dataPacketCB);

		// Queue the reservation object to request the file
		enqueue(reservation);

		// wait for the transfer to complete, then clean up
		awaitTransfer(dataPacketCB, reservation, targetFile);

		// set it readonly unless it is to stay writable
		if (writable == false)
		{
			targetFile.setReadOnly();
		}
	}

	public void retrieveFileAndStore(ProxyRequest_d request, String pathName, boolean writable) throws IOException, TransmissionException, Exception
	{
		File targetFile = prepareLocalFile(pathName);

		// get reservation object from ProxyRequest
		Reservation_d reservation = request.cReservation;
		
		// open data packet callback to wait for responses
		DataPacketCallback dataPacketCB;
		dataPacketCB = new DataPacketCallback(reservation.getRequestID(), targetFile.getAbsolutePath(), request.cFileType, request.cCharSet,
				request.cConvertEOLs);
		registerCallback(dataPacketCB);

		// Queue the reservation object to request the file
		enqueue(request);

		// wait for the transfer to complete, then clean up
		awaitTransfer(dataPacketCB, reservation, targetFile);

		// set it readonly unless it is to stay writable
		if (writable == false)
		{
			targetFile.setReadOnly();
		}
	}

	/**
	 * Waits for the download to complete; removes the local file on failure and always unregisters the callback and removes the reservation.
	 */
	private void awaitTransfer(DataPacketCallback dataPacketCB, Reservation_d reservation, File targetFile) throws IOException,
			TransmissionException, Exception
	{
		try
		{
			dataPacketCB.waitForCompletion();
		}
		catch (IOException ioe)
		{
			// delete the old local file
			try
			{
				if (!targetFile.delete())
				{
					targetFile.deleteOnExit();
				}
			}
			catch (Exception e)
			{
			}
			throw (ioe);
		}
		catch (TransmissionException te)
		{
			// delete the old local file
			try
			{
				if (!targetFile.delete())
				{
					targetFile.deleteOnExit();
				}
			}
			catch (Exception e)
			{
			}
			throw (te);
		}
		catch (Exception e)
		{
			// delete the old local file
			try
			{
				if (!targetFile.delete())
				{
					targetFile.deleteOnExit();
				}
			}
			catch (Exception ex)
			{
			}
			throw (e);
		}
		finally
		{
			unregisterCallback(reservation.getRequestID());
			removeReservation(reservation);
		}
	}

	private void queueStatus(int status, int callbackCode)
	{
		synchronized (outputQueue)
		{
			outputQueue.add(new TransmissionStatus_d(status, callbackCode));
			outputQueue.notifyAll();
		}
	}

	protected void sendShutdownRequest() throws Exception
	{
		ReservationCallback cb = new ReservationCallback();
		registerCallback(cb);

		synchronized (outputQueue)
		{
			outputQueue.add(new TransmissionStatus_d(6, cb.getHashcode()));
			outputQueue.notifyAll();
		}

		try
		{
			cb.getResponse();
			unregisterCallback(cb.getHashcode());
		}
		catch (InterruptedException ie)
		{
			throw new Exception("Could not confirm shutdown request. Exception: " + ie.getMessage());
		}
	}

	public void sendChatMessage(String userId, String message)
	{
		ChatMessage_d chatMessage = new ChatMessage_d(userId, message);
		try
		{
			enqueue(chatMessage);
		}
		catch(TransmissionException te)
		{} // failures are ignored
	}

	/**
	 * Closes the source stream and deletes the temporary compressed file after a failed send;
	 * failures of either are ignored.
	 */
	private static void discardSource(DataInputStream dis, File compressedFile)
	{
		try
		{
			dis.close();
		}
		catch (IOException e) {}
		try
		{
			compressedFile.delete();
		}
		catch (Exception e) {}
	}

	private File createTempGzipFile() throws TransmissionException
	{
		File outFile = null;
		
		try
		{
			//	create temporary gzip file to write the source file to
			outFile = File.createTempFile("tmp_", ".gz");
		}
		catch(IllegalArgumentException iae)
		{
			throw new TransmissionException("Failed to create temporary file: " + iae.getMessage());
		}
		catch(IOException ioe)
		{
			throw new TransmissionException("Failed to create temporary file: " + ioe.getMessage());
		}
		catch(SecurityException se)
		{
			throw new TransmissionException("Failed to create temporary file: " + se.getMessage());
		}
		return(outFile);
	}
	
	private void compressFile(File sourceFile, File outFile) throws Exception
	{
		int						bytesRead = 0;
		byte[]					buf=new byte[128*1000];
		BufferedInputStream		bis;
		GZIPOutputStream		gzos;
				
		//	open the source file
		bis = new BufferedInputStream(new FileInputStream(sourceFile));

		//	open output for the compressed data
		gzos = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
		
		//	read the source file and write the output
		while((bytesRead = bis.read(buf, 0, 128*1000)) != -1)
		{
			gzos.write(buf, 0, bytesRead);
		}
		
		// 	close the streams
		bis.close();
		gzos.close();
	}
	
	private boolean isGzipped(File f)
	{
		GZIPInputStream zin=null;
		FileInputStream fin=null;

		try
		{
			fin=new FileInputStream(f);
			zin=new GZIPInputStream(fin);
		}
		catch(Exception e)
		{
			try
			{
				fin.close();
			}
			catch(Exception e2){}
			zin=null;
			return(false);
		}
		try
		{
			zin.close();
		}
		catch(Exception e){}
		zin=null;
		return(true);
	}
	/*
	 * Continue after all the request negotiation has been done. This actually makes the network transmission to the server.
	 */
	public void transmitResourceToServer(Reservation_d reservation, File sourceFile, int compress) throws TransmissionException
	{
		int packetNbr = 0;
		CRC32 crc = new CRC32();
		File fullSourceFile;

		try
		{
			fullSourceFile = sourceFile.getCanonicalFile();
		}
		catch (IOException ioe)
		{
			throw new TransmissionException("Failed to create canonical file path: " + ioe.getMessage());
		}

		// register the callback
		ReservationCallback cb = new ReservationCallback(reservation.getRequestID());
		registerCallback(cb);

		DataPacket_d dataPacket = null;
		PingServer_d pingRequest = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		TransmissionStatus_d status;
		boolean useCompressedDataBuffers = false;
		File compressedFile  =  null;
		
		/* Only compress when compress is set and either
		 * 1.) the file is larger than compressThreshold, or
		 * 2.) the file is not larger than compressThreshold and is gzip data
		 */
		compressedFile = createTempGzipFile();
		
		try
		{
			if(fullSourceFile.length() > compressThreshold)
			{
				//	if compress == 1 then this is a base file
				if(compress == 1)
				{
					//	compress the file
					compressFile(fullSourceFile, compressedFile);
					useCompressedDataBuffers = true;
				}
			}
			if (fullSourceFile.length() <= compressThreshold)
			{
				if(compress==1 && isGzipped(fullSourceFile))
				{
					compressFile(fullSourceFile, compressedFile);
					useCompressedDataBuffers = true;
				}
			}
		}
		catch (Exception e)
		{
			throw new TransmissionException("Failed to compress resource: " + e.getMessage());
		}
		
		long fileLen = 0l;
		long bufLen = 0;
		
		fileLen = compressedFile.length();
				
		// open file stream
		try
		{
			//	open a stream using either the compressed or uncompressed file
			if (useCompressedDataBuffers)
			{
				fileLen = compressedFile.length();
				fis = new FileInputStream(compressedFile);
				debugLog("transmitResourceToServer, file is compressed, length=" + fileLen);
			}
			else
			{
				fileLen = fullSourceFile.length();
				fis = new FileInputStream(fullSourceFile);
				debugLog("transmitResourceToServer, file=" + fullSourceFile.toString() + ", length=" + fileLen);
			}
			
			//	establish an input buffer size basing the size on the file size
			if (fileLen < packetSize)
			{
				if (fileLen == 0)
				{
					bufLen = 1024;
				}
				else
				{
					bufLen = fileLen * 2;
				}
			}
			else
			{
				//	file is bigger than a packet so double the size of the packet.
				bufLen = packetSize * 2;
			}
			dis = new DataInputStream(new BufferedInputStream(fis, (int)bufLen));
			packetNbr = 0;
		}
		catch (FileNotFoundException fnfe)
		{
			// clean up the temporary file.
			try
			{
				compressedFile.delete();
			}
			catch (Exception e) {}
			throw new TransmissionException("Failed to open local file: " + fullSourceFile.getAbsolutePath());
		}
		catch (Exception e)
		{
			try
			{
				compressedFile.delete();
			}
			catch (Exception ex) {}
			throw new TransmissionException("Failed to transmit file: " + fullSourceFile.getAbsolutePath() + " Exception: " + e.getMessage());
		}

		while (connectionBroken==false)
		{
			// create a new packet and read packet data
			int iAvailable;
			int sendLen;

			try
			{
				iAvailable = dis.available();
				if(iAvailable > packetSize)
				{
					sendLen = packetSize;
				}
				else
				{
					sendLen = iAvailable;
				}
			}
			catch(Exception e)
			{
				discardSource(dis, compressedFile);
				throw new TransmissionException("Failed to read source: " + e.getMessage());
			}
			
			byte[] buffer = new byte[sendLen];
			dataPacket = new DataPacket_d(reservation);
			pingRequest = new PingServer_d(reservation.getRequestID());
			
			try
			{
				dataPacket.setDataSize(dis.read(buffer, 0, sendLen));
				packetNbr++;
				dataPacket.setPacketId(packetNbr);
				dataPacket.setData(buffer);

				// compute the packet checksum
				crc.reset();
				crc.update(buffer);

				// set the crc in the packet
				dataPacket.setCRC(crc.getValue());
				
				// check for more data in the source and update the packet more flag
				if (dis.available() > 0)
				{
					// there is more data to transmit
					dataPacket.cMore = true;
				}
			}
			catch (IOException ioe)
			{
				discardSource(dis, compressedFile);
				throw new TransmissionException("Failed to read source: " + ioe.getMessage());
			}

			// queue the packet for transmission
			try
			{
				enqueue(dataPacket);
			}
			catch (TransmissionException te)
			{
				discardSource(dis, compressedFile);
				throw te;
			}
			debugLog("transmitResourceToServer, packet=" + packetNbr + " queued, CRC " + dataPacket.cCRC + ", reservation id=" +
							   reservation.getRequestID() + ", more=" + dataPacket.cMore);

			// if this is the end of the data, break and wait for the final response
			if (dataPacket.cMore == false)
			{
				break;
			}
			
			pingRequest.setOriginationTime();
			enqueue(pingRequest);

			if ((packetNbr > 0) && ((packetNbr % 10) == 0))
			{
				Object response = cb.peekResponse();
				while ((response != null) && (response instanceof PingResponse_d))
				{
					try
					{
						PingResponse_d pingResponse = (PingResponse_d) cb.getResponse();
						lastPing = new Date().getTime();
						debugLog("PingResponse received for " + pingResponse.getOriginationTime() + ", lastPing set to " + lastPing);
					}
					catch (InterruptedException ie)
					{
						break;
					}
					// peek at the next response
					response = cb.peekResponse();
				}
			}
		}

		try
		{
			dis.close();
			compressedFile.delete();
		}
		catch (IOException ioe) {}
		

		if (connectionBroken==true)
		{
			throw new TransmissionException("Failed to transmit file: " + fullSourceFile.getAbsolutePath() + ", socket closed on error.");
		}

		// get the response
		try
		{
			Object response = null;

			while (true)
			{
				debugLog("transmitResourceToServer waiting for response");

				response = cb.getResponse();
				if (response instanceof PingResponse_d)
				{
					PingResponse_d pingResponse = (PingResponse_d) response;
					lastPing = new Date().getTime();
					debugLog("transmitResourceToServer: PingResponse received for " + pingResponse.getOriginationTime() + ", lastPing set to "
									   + lastPing);
					continue;
				}
				break;
			}

			status = (TransmissionStatus_d) response;
			debugLog("transmitResourceToServer response received, status=" + status.cStatus);

			// got the response, so unregister the callback
			unregisterCallback(cb.getHashcode());

			if (status.cStatus != 1)
			{
				throw new TransmissionException("Failed to transmit source.");
			}
		}
		catch (TransmissionException tex)
		{
			throw (tex);
		}
		catch (InterruptedException te)
		{
			throw new TransmissionException("InterruptedException caught: " + te.getMessage());
		}
		catch (Exception e)
		{
			throw new TransmissionException("Exception caught: " + e.getMessage());
		}
	}

	/**
	 * write a message object to the output stream buffer
	 */
	protected void enqueue(Object message) throws TransmissionException
	{
		while (outputQueue.size() > maxQueueSize)
		{
			int retries = 0;

			while ((outputQueue.size() > maxQueueSize) && (retries < maxRetries))
			{
				synchronized (outputQueue)
				{
					outputQueue.notifyAll();
				}

				try
				{
					Thread.sleep(1000);
				}
				catch (Exception ex) {}

				retries++;
				debugLog("writeToOutputQueue: retryCounter incremented to " + retries);
			}

			// check to see if we've made some progress
			if (outputQueue.size() < maxQueueSize)
			{
				break;
			}

			// grace period not over, see how long the outputQueue has been clogged
			if (retries >= maxRetries)
			{
				long currTime = new Date().getTime();
				if ((currTime - lastPing) > pingDelay)
				{
					debugLog("writeToOutputQueue: retryCounter blown, currTime=" + currTime + ", lastPing=" + lastPing);
					throw new TransmissionException(serverUnresponsiveMessage);
				}
			}

			// more checks in the while loop
		}

		synchronized (outputQueue)
		{
			outputQueue.add(message);
			outputQueue.notifyAll();
		}
	}

	public void removeReservation(Reservation_d reservation)
	{
		abortReservation(reservation);
	}

	public void abortReservation(Reservation_d reservation)
	{
		synchronized (outputQueue)
		{
			outputQueue.add(new ReservationAbort_d(reservation));
			outputQueue.notifyAll();
		}
	}

	/*
	 * Clean up the broken socket and try to reconnect.
	 */
	private void reconnect()
	{
		// make sure only one thread is reconnecting - just a double check, anyway
		if (reconnecting)
		{
			return;
		}
		reconnecting = true;
		
		// notify callback registry that the connection has failed
		failDataCallbacks();

		// close existing sockets, stop the thread
		closeConnection();

		// give the thread a couple of seconds here.
		try
		{
			Thread.sleep(2500);
		}
		catch (InterruptedException ie)
		{
		}

		// now restart the connection
		try
		{
			connect();
		}
		catch (Exception e)
		{
			reconnecting = false;
		}

		reconnecting = false;
		return;
	}

	public void shutDownManager()
	{
		// flag everybody using this connection
		shuttingDown = true;

		// stop the Ping Thread
		if (pingThread != null)
		{
			pingRunnable.stop(pingThread);
		}

		// stop the input thread
		if (inputRunnable != null)
		{
			inputRunnable.shutDown();
			inputRunnable = null;
		}

		// stop the output thread
		if (socket != null)
		{
			queueStatus(4, 0);
		}
		if (outputRunnable != null)
		{
			outputRunnable = null;
		}
	}

	/**
	 * Stop the reading thread and close out the connection.
	 */
	protected void closeConnection()
	{
		if (inputRunnable != null)
		{
			inputRunnable.shutDown();
		}

		if (outputRunnable != null)
		{
			outputRunnable.shutDown();
			synchronized (outputQueue)
			{
				outputQueue.notifyAll();
			}
			try
			{
				outputThread.join();
			}
			catch (InterruptedException ie)
			{
			}
			outputQueue.clear();
			outputRunnable = null;
		}
		
		if (socket != null)
		{
			try
			{
				socket.close();
				socket = null;
			}
			catch (Exception e)
			{
			}
		}

		// wait for the input thread to terminate
		try
		{
			// give the thread time for normal clean up
			inputThread.join(5000);
		}
		catch (InterruptedException ie)
		{
		}

		inputRunnable = null;
	}

	/**
	 * Send a PingServer_d message and wait for the PingResponse_d to come back in the callback. It's just like getting a Reservation!
	 */
	public synchronized boolean isServerConnectionValid()
	{
		boolean connected = false;

		if ((socket != null) && (connectionBroken==false))
		{
			ReservationCallback pingCB = new ReservationCallback();
			registerCallback(pingCB);

			synchronized (outputQueue)
			{
				outputQueue.add(new PingServer_d(pingCB.getHashcode()));
				outputQueue.notifyAll();
			}

			try
			{
				PingResponse_d pingResponse = (PingResponse_d) pingCB.getResponse();
				unregisterCallback(pingCB.getHashcode());

				if ((pingResponse.getPingDelay() != 0) && (pingDelay == Heart.DEFAULT_HEARTRATE) && (pingDelay != pingResponse.getPingDelay()))
				{
					debugLog("PingResponse sets pingDelay to " + pingResponse.getPingDelay());
					pingDelay = pingResponse.getPingDelay();
				}
				connected = true;
			}
			catch (InterruptedException ie)
			{
				connected = false;
			}
			catch (Exception e)
			{
				// oh no, oh jeez, something else
				e.printStackTrace();
				connected = false;
			}
		}
		else
		{
			connected = false;
		}

		return (connected);
	}

	private void deliverChat(ChatMessage_d chatMessage)
	{
		// need to send this message to the UI
		ScmChatComponent chatComponent = (ScmChatComponent) ScmCompManager.locate(5);
		if(chatComponent != null && chatMessage != null)
		{
			if(chatMessage.cUserId != null && chatMessage.cUserId.length() > 0)
			{
				chatComponent.messageFromServer(chatMessage.cUserId, chatMessage.cMessage);
			}
			else if(chatMessage.cUserId == null || chatMessage.cUserId.length() == 0)
			{
				chatComponent.messageFromServer(chatMessage.cMessage);
			}
		}
	}
	
	/**
	 * Deliver Reservation_d
	 */
	private void deliverReservation(Reservation_d reservation)
	{
		ReservationCallback cb = findCallback(reservation.getCallbackCode());
		if (cb != null)
		{
			cb.setResponse(reservation);
		}
	}

	/**
	 * Deliver a PingResponse_d message and record the time of the last ping.
	 */
	private void deliverPingResponse(PingResponse_d pingResponse)
	{
		ReservationCallback cb = findCallback(pingResponse.getCallbackCode());
		if (cb != null)
		{
			cb.setResponse(pingResponse);
		}
		long currTime = new Date().getTime();
		lastPing = currTime;
		long timeDiff = currTime - pingResponse.getOriginationTime();
		debugLog("pingResponse received for " + pingResponse.getOriginationTime() + ", delay=" + timeDiff + ", lastPing set to " + lastPing);
	}

	/**
	 * Deliver DataPacket_d
	 */
	private void deliverDataPacket(DataPacket_d dataPacket)
	{
		ReservationCallback cb = findCallback(dataPacket.getReservationId());
		if (cb != null)
		{
			cb.setResponse(dataPacket);
		}
	}

	/**
	 * Deliver TransmissionStatus_d
	 */
	private void deliverStatus(TransmissionStatus_d status)
	{
		ReservationCallback cb = findCallback(status.getCallbackCode());
		if (cb != null)
		{
			cb.setResponse(status);
		}
	}

	/**
	 * Dispatch an object from the object input stream to some sort of listener routine.
	 */
	private void dispatchMessage(Object input)
	{
		debugLog("message received, type=" + input.getClass().getName());

		if (input instanceof PingResponse_d)
		{
			deliverPingResponse((PingResponse_d) input);
		}
		else if(input instanceof ChatMessage_d) 
		{
			deliverChat((ChatMessage_d)input);
		}
		else if (input instanceof Reservation_d)
		{
			deliverReservation((Reservation_d) input);
		}
		else if (input instanceof DataPacket_d)
		{
			deliverDataPacket((DataPacket_d) input);
		}
		else if (input instanceof TransmissionStatus_d)
		{
			deliverStatus((TransmissionStatus_d) input);
		}
	}

	/**
	 * Callback for handling responses.
	 */
	protected class ReservationCallback
	{
		public Vector	responses	= null;
		public int		callbackCode = 0;
		protected boolean failed=false;

		/**
		 * Constructor
		 */
		public ReservationCallback()
		{
			responses = new Vector();
		}

		/**
		 * Constructor
		 */
		public ReservationCallback(int code)
		{
			callbackCode = code;
			responses = new Vector();
		}

		public void setFailed()
		{
			failed=true;
		}
		
		/**
		 * Return hashcode.
		 */
		public int getHashcode()
		{
			if (callbackCode != 0)
			{
				return (callbackCode);
			}
			else
			{
				return(hashCode());
			}
		}

		/**
		 * Return the requested reservation to whichever client thread is asking for it.
		 */
		public Object getResponse() throws InterruptedException
		{
			Object messageObject = null;

			while (true)
			{
				int	    lastPacketCount = receivedCount;
				synchronized (responses)
				{
					if (responses.size() > 0)
					{
						messageObject = responses.remove(0);
						break;
					}
					else
					{
						responses.wait(serverWait);

						if(failed == true)
						{
							throw (new InterruptedException(connectionFailedMessage));
						}

						// check for ping packets received before throwing this exception
						if ((responses.size() == 0) && (lastPacketCount == receivedCount))
						{						
							throw (new InterruptedException(serverUnresponsiveMessage));
						}
						
						// other packets arrived in the meantime, so keep waiting
						if ((responses.size() == 0) && (lastPacketCount != receivedCount))
						{
							continue;
						}

						messageObject = responses.remove(0);
						break;
					}
				}
			}
			return (messageObject);
		}

		public Object peekResponse()
		{
			Object messageObject = null;
			synchronized (responses)
			{
				// return the first object without removing it
				if (responses.size() > 0)
				{
					messageObject = responses.get(0);
				}
			}
			return (messageObject);
		}

		/**
		 * Set the response object for delivery to getResponse.
		 */
		public void setResponse(Object response)
		{
			if (responses.size() < maxQueueSize)
			{
				synchronized (responses)
				{
					responses.add(response);
					responses.notifyAll();
				}
			}
			else
			{
				while (responses.size() >= maxQueueSize)
				{
					synchronized (responses)
					{
						responses.notifyAll();
					}
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception ex) {}
				}
				synchronized (responses)
				{
					responses.add(response);
					responses.notifyAll();
				}
			}
		}
	}

	protected abstract class OutputWriter
	{
		protected String fileName = null;
		public OutputWriter(String inFileName)
		{
			fileName = inFileName;
		}

		public abstract void write(byte[] buf, int offset, int len) throws IOException, Exception;
		public abstract void close();
	}

	protected class TextWriter extends OutputWriter
	{
		private FileOutputStream fileStream = null;
		private OutputStreamWriter streamWriter = null;
		private String charSet = null;
		private String lineSeparator = null;
		private boolean hasMore = false;
		
		public TextWriter(String outFileName, String charset)
		{
			super(outFileName);
			if (charset == null)
			{
				charSet = System.getProperty("file.encoding");
			}
			else
			{
				charSet = charset;
			}
		}

		public void hasMore(boolean more)
		{
			hasMore = more;
		}

		public void close() 
		{
			try
			{
				fileStream.close();
			}
			catch(Exception e)
			{
				// fail
			}
			
			fileStream = null;
			streamWriter = null;
		}
		
		public void write(byte[] buf, int offset, int len) throws IOException, Exception 
		{
			ByteArrayInputStream bis = null;
			InputStreamReader isr = null;
			BufferedReader buffReader = null;
			
			if (fileStream == null)
			{
				fileStream = new FileOutputStream(fileName);	
				streamWriter = new OutputStreamWriter(fileStream, charSet);
				lineSeparator = System.getProperty("line.separator");
			}

			try
			{
				bis = new ByteArrayInputStream(buf, offset, len);
				isr = new InputStreamReader(bis, charSet);
				buffReader = new BufferedReader(isr);
				String curLine;

				while ((curLine = buffReader.readLine()) != null)
				{
					streamWriter.write(curLine);
					if (buffReader.ready())
					{
						streamWriter.write(lineSeparator);
					}
					else
					{
						// fall through - last line of this data packet
						// if last bytes in buffer were not line separators
						// then we're still working on a line and should not
						// be adding a new line, if we were at the end of
						// a multiple terminating bytes for a line separator
						// then we should write another line separator.
						boolean writeLineSeparator = false;
						if (buf[buf.length - 1] == '\n')
						{
							// if it is a line feed char in the last position
							// we have to write an extra line separator
							writeLineSeparator = true;
						}
						else
						{
							// check to see if the line separator bytes are at the end of buffer data
							byte[] endLineSepBytes = lineSeparator.getBytes(charSet);
							writeLineSeparator = true;
							for (int index = 0; index < endLineSepBytes.length; index++)
							{
								if ((buf.length - (endLineSepBytes.length - index) < 0)
										|| (endLineSepBytes[index] != buf[buf.length - (endLineSepBytes.length - index)]))
								{
									writeLineSeparator = false;
									break;
								}
							}
						}
						if (writeLineSeparator)
						{
							streamWriter.write(lineSeparator);
						}
					}
				}
				streamWriter.flush();
			}
			catch (Exception e)
			{
				// clean up open resources
				try
				{
					fileStream.close();
				}
				catch (Exception ex) {}
				finally
				{
					streamWriter = null;
					fileStream = null;
				}

				// clean up open resources
				try
				{
					buffReader.close();
				}
				catch (Exception ex) {}
				finally
				{
					buffReader = null;
					isr = null;
					bis = null;
				}
				
				throw e;
			}
		}
	}

	protected class BinaryWriter extends OutputWriter
	{
		private FileOutputStream fileStream = null;
		private BufferedOutputStream bufferedOut = null;

		public BinaryWriter(String outFileName)
		{
			super(outFileName);
		}

		public void close()
		{
			try
			{
				bufferedOut.close();
			}
			catch(Exception e_)
			{
			}
			bufferedOut = null;
			fileStream = null;
		}
		
		public void write(byte[] buf, int offset, int len) throws IOException, Exception
		{
			byte[] inBuf = new byte[128 * 1000];
			ByteArrayInputStream bais = null;
			BufferedInputStream bufferedIn = null;

			try
			{
				if (bufferedOut == null)
				{
					fileStream = new FileOutputStream(fileName);
					bufferedOut = new BufferedOutputStream(fileStream);
				}

				if (len > 0)
				{
					bais = new ByteArrayInputStream(buf, offset, len);
					bufferedIn = new BufferedInputStream(bais);

					int bytesRead = 0;
					while ((bytesRead = bufferedIn.read(inBuf, 0, len)) != -1)
					{
						bufferedOut.write(inBuf, 0, bytesRead);
					}
				}
			}
			catch (Exception e)
			{
				try
				{
					bufferedOut.close();
				}
				catch (Exception ex) {}
				finally
				{
					bufferedOut = null;
					fileStream = null;
				}
				try
				{
					bufferedIn.close();
				}
				catch (Exception ex) {}
				finally
				{
					bufferedIn = null;
					bais = null;
					inBuf = null;
				}
				throw e;
			}
		}
	}

	protected class BinaryCompressedWriter extends OutputWriter
	{
		private PipedInputStream        pipeIn = null;
		private PipedOutputStream       pipeOut = null;
		private BinaryCompressedPipeReader	pipeReader = null;
		private Thread                  readerThread = null;

		public BinaryCompressedWriter(String outFileName) throws IOException, Exception
		{
			super(outFileName);
			pipeIn = new PipedInputStream();
			pipeOut = new PipedOutputStream();
			pipeIn.connect(pipeOut);
			pipeReader = new BinaryCompressedPipeReader(fileName, pipeIn);
			readerThread = new Thread(pipeReader);
			readerThread.start();
		}

		public void close()
		{
			try
			{
				pipeOut.close();
			}
			catch (Exception e) {}
			
			try
			{
				readerThread.join();
			}
			catch (InterruptedException ie) {}
		}
		
		public void write(byte[] buf, int offset, int len) throws IOException, Exception
		{
			pipeOut.write(buf, offset, len);
		}

		private void checkError() throws IOException
		{
			if (pipeReader.error != null)
			{
				throw new IOException("Failed to write file: " + pipeReader.error.getMessage());
			}
		}
	}

	private class BinaryCompressedPipeReader implements Runnable
	{
		private PipedInputStream pipe = null;
		private String fileName = null;
		private volatile Exception error = null;

		public BinaryCompressedPipeReader(String outFileName, PipedInputStream bufferedIn)
		{
			pipe = bufferedIn;
			fileName = outFileName;
		}

		public void run()
		{
			byte[] buf = new byte[128 * 1000];
			GZIPInputStream gzi = null;
			BufferedInputStream bufferedfis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bufferedOut = null;
	
			try
			{
				bufferedfis = new BufferedInputStream(pipe);
				gzi = new GZIPInputStream(bufferedfis);
				fos = new FileOutputStream(fileName);
				bufferedOut = new BufferedOutputStream(fos);

				int bytesRead = 0;
				while ((bytesRead = gzi.read(buf, 0, 128 * 1000)) != -1)
				{
					bufferedOut.write(buf, 0, bytesRead);
				}
			}
			catch (Exception e)
			{
				error = e;
				// clean up open resources
				try
				{
					pipe.close();
				}
				catch (Exception ex) { }
				finally
				{
					pipe = null;
				}

				// clean up open resources
				try
				{
					bufferedOut.close();
				}
				catch (Exception ex) { }
				finally
				{
					bufferedOut = null;
				}

				// try to delete new file
				try
				{
					File cleanCheckout = new File(fileName);
					cleanCheckout.delete();
				}
				catch (Exception ex) { }
			}
			finally
			{
				// clean up open resources
				try
				{
					pipe.close();
				}
				catch (Exception ex) { }
				finally
				{
					pipe = null;
				}

				// clean up open resources
				try
				{
					bufferedOut.close();
				}
				catch (Exception ex) { }
				finally
				{
					fos = null;
					bufferedfis = null;
				}

				// clean up open resources
				try
				{
					gzi.close();
				}
				catch (Exception ex) { }
				finally
				{
					gzi = null;
					buf = null;
				}
			}
		}
	}
	private class DataPacketCallback extends ReservationCallback
	{
		private int fileType = -1;
		private String fileName = null;
		private String charSet = null;
		private boolean convertEOLs = true;
		private boolean writerStarted = false;
		private OutputWriter writer = null;

		public DataPacketCallback(int callbackCode, String outFileName, int type, String cs, boolean eols) throws IOException
		{
			super(callbackCode);
			fileName = outFileName;
			fileType = type;
			charSet = cs;
			convertEOLs = eols;
		}

		public void waitForCompletion() throws TransmissionException, IOException, Exception
		{
			CRC32 crc = new CRC32();
			try
			{
				if(failed == true)
				{
					throw(new InterruptedException(connectionFailedMessage));
				}
				while (true)
				{
					DataPacket_d response = (DataPacket_d) getResponse();
					writePacket(response);
					
					crc.reset();
					crc.update(response.cData);

					if (crc.getValue() != response.getCRC())
					{
						throw new TransmissionException("CRC Failure");
					}
					if (response.cMore == false)
					{
						writer.close();
						if (writer instanceof BinaryCompressedWriter)
						{
							((BinaryCompressedWriter) writer).checkError();
						}
						response.cData = null;
						break;
					}
					response.cData = null;
				}
			}
			catch (InterruptedException ie)
			{
				if (writer != null)
				{
					writer.close();
				}
				throw (ie);
			}
			catch (Exception e)
			{
				if (writer != null)
				{
					writer.close();
				}
				throw (e);
			}
		}

		private void writePacket(DataPacket_d dataPacket) throws IOException, Exception
		{
			if (writerStarted == false)
			{
				if (fileType == FileDescriptor_d.FILE_TYPE_BINARY)
				{
					if (isGzipData(dataPacket))
					{
						writer = new BinaryCompressedWriter(fileName);
					}
					else
					{
						writer = new BinaryWriter(fileName);
					}
				}
				else
				{
					if (convertEOLs == false)
					{
						writer = new BinaryWriter(fileName);
					}
					else
					{
						writer = new TextWriter(fileName, charSet);
					}
				}
			}
			writerStarted = true;

			if(writer instanceof TextWriter)
			{
				((TextWriter) writer).hasMore(dataPacket.cMore);
			}

			writer.write(dataPacket.cData, 0, dataPacket.cDataSize);
		}

		private boolean isGzipData(DataPacket_d dataPacket)
		{
			GZIPInputStream gzi = null;

			try
			{
				gzi = new GZIPInputStream(new ByteArrayInputStream(dataPacket.cData));
			}
			catch(Exception e)
			{
				try
				{
					gzi.close();
				}
				catch(Exception e2)
				{
				}
				gzi = null;
				return(false);
			}
			try
			{
				gzi.close();
			}
			catch(Exception e)
			{
			}
			gzi = null;
			return(true);			
		}
	}
		
	/**
	 * Runnable object for handling the output stream
	 */
	private class ClientOutputRunnable implements Runnable
	{
		private Socket					socket	= null;
		private ObjectOutputStream		objectOut = null;
		private volatile boolean		stopped	= false;

		public ClientOutputRunnable(Socket inSocket) throws IOException
		{
			socket = inSocket;
			objectOut = new ObjectOutputStream(socket.getOutputStream());
		}

		public void shutDown()
		{
			stopped = true;
			synchronized (outputQueue)
			{
				if (outputQueue.size() == 0)
				{
					outputQueue.notify();
				}
			}
		}

		public void run()
		{
			Object objectToWrite = null;

			while (stopped == false)
			{
				//
				// Continually read the output queue and handle each object in turn.
				//
				synchronized (outputQueue)
				{
					if (outputQueue.size() == 0)
					{
						try
						{
							outputQueue.wait();
						}
						catch (InterruptedException ie)
						{
							continue;
						}
					}
					if (outputQueue.size() > 0)
					{
						objectToWrite = outputQueue.remove(0);
					}
					else
					{
						objectToWrite = null;
					}
				}

				if (objectToWrite != null)
				{
					//
					// Got an object to send
					//
					try
					{
						objectOut.writeObject(objectToWrite);
						objectOut.flush();
						objectOut.reset();
					}
					catch (Exception e)
					{
						if (debug)
						{
							debugLog("Caught exception writing client output stream: " + e.getMessage());
							e.printStackTrace(System.out);
						}
						// unless stopping, mark the connection broken and exit thread
						if (stopped == false)
						{
							connectionBroken = true;
							return;
						}
					}
					if (objectToWrite instanceof TransmissionStatus_d)
					{
						TransmissionStatus_d status = (TransmissionStatus_d) objectToWrite;
						if (status.cStatus == 4)
						{
							stopped = true;
						}
					}
					if (objectToWrite instanceof DataPacket_d)
					{
						DataPacket_d dp = (DataPacket_d) objectToWrite;
						debugLog("transmitResourceToServer, reservation id=" + dp.getReservationId() + " packet written, CRC " + dp.cCRC
										   + ", more=" + dp.cMore);
						dp.cData = null;
						dp = null;
					}
					objectToWrite = null;
				}
			}
		}
	}

	/**
	 * Runnable object for handling the input stream
	 */
	private class ClientInputRunnable implements Runnable
	{
		private Socket					socket	= null;
		private ObjectInputStream		objectIn	= null;
		private volatile boolean		stopped	= false;

		public ClientInputRunnable(Socket inSocket) throws IOException
		{
			socket = inSocket;
			objectIn = new ObjectInputStream(socket.getInputStream());
		}

		public void shutDown()
		{
			stopped = true;
			try
			{
				objectIn.close();
			}
			catch (Exception e) {}
		}

		public void run()
		{
			Object objectRead = null;

			while (stopped == false)
			{
				try
				{
					objectRead = objectIn.readObject();
					receivedCount = receivedCount + 1;
					if(receivedCount < 0)
					{
						receivedCount = 0;
					}
				}
				catch (Exception e)
				{
					if (debug)
					{
						debugLog("Caught exception reading client input stream: " + e.getMessage());
						e.printStackTrace(System.out);
					}
					if (stopped == false)
					{
						connectionBroken = true;
					}
					break;
				}
				dispatchMessage(objectRead);
				objectRead = null;
			}
		}
	}

	private class PingRunnable implements Runnable
	{
		private Thread monitoredThread = null;
		private boolean stopped = false;

		public PingRunnable(Thread threadToMonitor)
		{
			monitoredThread = threadToMonitor;
		}

		public void stop(Thread interruptThread)
		{
			stopped = true;
			interruptThread.interrupt();
		}

		public void run()
		{
			while (stopped == false)
			{
				try
				{
					checkServerAlive(false);
				}
				catch (Exception e)
				{
					SCMLog.log("PingThread: checkServer caught exception: " + e.getMessage());
					SCMLog.printStackTrace(e);
				}

				// bail completely if the monitored thread is no longer running
				monitoredThread = inputThread;
				if (monitoredThread.isAlive() == false)
				{
					break;
				}
				
				try
				{
					Thread.sleep((pingDelay / 3));
				}
				catch (InterruptedException ie)
				{
					if ((stopped) || (monitoredThread.isAlive() == false))
					{
						break;
					}
				}
			}
			pingThread = null;
		}
	}

	private void debugLog(String s)
	{
		if (debug)
		{
			synchronized (timeFormat)
			{
				System.out.println(timeFormat.format(new Date()) + ": " + s);
			}
		}
	}
}
