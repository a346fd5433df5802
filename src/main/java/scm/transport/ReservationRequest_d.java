package scm.transport;

import java.io.Serializable;

/**
 * Asks the server for a new Reservation_d; the reply carries the same callback code.
 **/
public class ReservationRequest_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int cCallbackCode;

	public ReservationRequest_d (int callbackCode)
	{
		cCallbackCode = callbackCode;
	}

	public int getCallbackCode () { return cCallbackCode; }
}
