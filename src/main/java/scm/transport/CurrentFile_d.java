package scm.transport;

import java.io.Serializable;

/**
 * A version of a file as the server hands it out. With a reservation the content comes over the
 * file socket; without one (cReservation null) it is in cData.
 **/
public class CurrentFile_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public FileDescriptor_d cFileDesc = null;
	public Reservation_d cReservation = null;
	public String cVersion = null;
	public byte[] cData = null;
}
