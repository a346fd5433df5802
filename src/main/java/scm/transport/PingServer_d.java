package scm.transport;

import java.io.Serializable;

/**
 * A ping to the server over the file socket; the PingResponse_d carries the same callback code
 * and origination time back.
 **/
public class PingServer_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int cCallbackCode;
	private long cOriginationTime = 0;

	public PingServer_d (int callbackCode)
	{
		cCallbackCode = callbackCode;
		setOriginationTime();
	}

	/**
	 * Stamps the ping with the current time, so a reused ping carries the time it was last sent.
	 */
	public void setOriginationTime ()
	{
		cOriginationTime = System.currentTimeMillis();
	}

	public int getCallbackCode () { return cCallbackCode; }
	public long getOriginationTime () { return cOriginationTime; }
}
