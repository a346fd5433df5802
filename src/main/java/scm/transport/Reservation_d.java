package scm.transport;

import java.io.Serializable;

/**
 * A reservation the server hands out for one file transfer over the file socket. The request id
 * links the socket transfer to the remote call that uses it; the callback code is the code of the
 * client request it answers.
 **/
public class Reservation_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int cRequestID;
	private int cCallbackCode;

	public Reservation_d (int requestID, int callbackCode)
	{
		cRequestID = requestID;
		cCallbackCode = callbackCode;
	}

	public int getRequestID () { return cRequestID; }
	public int getCallbackCode () { return cCallbackCode; }
}
