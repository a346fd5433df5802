package scm.transport;

import java.io.Serializable;

/**
 * The server's answer to a PingServer_d. A ping delay other than 0 is the interval in
 * milliseconds the server asks the client to ping at.
 **/
public class PingResponse_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int cCallbackCode;
	private long cOriginationTime;
	private int cPingDelay;

	public PingResponse_d (int callbackCode, long originationTime, int pingDelay)
	{
		cCallbackCode = callbackCode;
		cOriginationTime = originationTime;
		cPingDelay = pingDelay;
	}

	public int getCallbackCode () { return cCallbackCode; }
	public long getOriginationTime () { return cOriginationTime; }
	public int getPingDelay () { return cPingDelay; }
}
