package scm.transport;

import java.io.Serializable;

/**
 * One packet of a file transfer. cCRC is the CRC32 of the whole cData array, and cMore tells
 * whether more packets of the same transfer follow.
 **/
public class DataPacket_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public byte[] cData = null;
	public int cDataSize = 0;
	public long cCRC = 0;
	public boolean cMore = false;
	public int cPacketId = 0;

	// The request id of the reservation the packet belongs to.
	private int cReservationId;

	public DataPacket_d (Reservation_d reservation)
	{
		cReservationId = reservation.getRequestID();
	}

	public int getReservationId () { return cReservationId; }
	public void setDataSize (int size) { cDataSize = size; }
	public void setPacketId (int id) { cPacketId = id; }
	public void setData (byte[] data) { cData = data; }
	public void setCRC (long crc) { cCRC = crc; }
	public long getCRC () { return cCRC; }
}
