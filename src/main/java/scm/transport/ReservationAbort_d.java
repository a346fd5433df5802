package scm.transport;

import java.io.Serializable;

/**
 * Tells the server that the client is done with a reservation.
 **/
public class ReservationAbort_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Reservation_d cReservation;

	public ReservationAbort_d (Reservation_d reservation)
	{
		cReservation = reservation;
	}
}
