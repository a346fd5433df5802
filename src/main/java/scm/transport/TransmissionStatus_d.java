package scm.transport;

import java.io.Serializable;

/**
 * A status on the file socket: 1 is a successful transfer, 4 shuts the connection down and 6
 * terminates a proxy.
 **/
public class TransmissionStatus_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int cStatus;

	private int cCallbackCode;

	public TransmissionStatus_d (int status, int callbackCode)
	{
		cStatus = status;
		cCallbackCode = callbackCode;
	}

	public int getCallbackCode () { return cCallbackCode; }
}
