package scm.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import scm.transport.DataPacket_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Reservation_d;
import scm.utilities.SCMEnv;

/**
 * Part of the stand-in for the source-control server (not part of the project): the server-wide
 * table of reservations, keyed by their non-zero request id, that link an RMI call to a transfer on
 * the file socket. A download reservation holds the content the client fetches; an upload
 * reservation gathers the packets the client sends until check-in, add or recommon takes them.
 * Either tells which user the file socket connection that used it belongs to. Entries left unused
 * are dropped after scm.reservations.cleanup_interval minutes.
 */
class Reservations
{
	static class Entry
	{
		long created = System.currentTimeMillis();
		byte[] content;
		int fileType;
		String user;
		FileSocketServer.Connection connection;
		ByteArrayOutputStream upload;
		boolean complete;
		boolean damaged;
	}

	private final Map<Integer, Entry> table = new HashMap<Integer, Entry>();
	private int lastId = 0;

	synchronized Reservation_d newDownload(byte[] content, int fileType, String user)
	{
		Entry e = new Entry();
		e.content = content;
		e.fileType = fileType;
		e.user = user;
		return new Reservation_d(add(e), 0);
	}

	synchronized Reservation_d newUpload(int callbackCode, FileSocketServer.Connection connection)
	{
		Entry e = new Entry();
		e.upload = new ByteArrayOutputStream();
		e.connection = connection;
		return new Reservation_d(add(e), callbackCode);
	}

	private int add(Entry e)
	{
		long oldest = System.currentTimeMillis() - SCMEnv.getCleanupInterval() * 60000L;
		for (Iterator<Entry> i = table.values().iterator(); i.hasNext(); )
			if (i.next().created < oldest)
				i.remove();
		if (++lastId <= 0)
			lastId = 1;
		table.put(lastId, e);
		return lastId;
	}

	/** The download reservation, or null for an unknown one. */
	synchronized Entry download(int requestId)
	{
		Entry e = table.get(requestId);
		return e == null || e.content == null ? null : e;
	}

	/** Adds an upload packet; returns false when the reservation is unknown or a packet was damaged. */
	synchronized boolean receive(DataPacket_d packet)
	{
		Entry e = table.get(packet.getReservationId());
		if (e == null || e.upload == null)
			return false;
		CRC32 crc = new CRC32();
		crc.update(packet.cData);
		if (crc.getValue() != packet.getCRC())
			e.damaged = true;
		e.upload.write(packet.cData, 0, packet.cDataSize);
		e.complete = !packet.cMore;
		return !e.damaged;
	}

	/**
	 * Takes the uploaded content of the reservation, refusing a missing, unfinished or damaged upload.
	 * A binary file travels gzip-compressed when the client compressed it, so it is unpacked once.
	 */
	synchronized byte[] takeUpload(Reservation_d res, int fileType, String user) throws Exception
	{
		if (res == null)
			throw new Exception("No file content was uploaded (no reservation); nothing is stored.");
		Entry e = table.remove(res.getRequestID());
		if (e == null || e.upload == null || !e.complete || e.damaged)
			throw new Exception("The upload for reservation " + res.getRequestID() + " is missing or incomplete; nothing is stored.");
		e.connection.user = user;
		byte[] bytes = e.upload.toByteArray();
		if (fileType != FileDescriptor_d.FILE_TYPE_BINARY)
			return bytes;
		GZIPInputStream gzip;
		try
		{
			gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
		}
		catch (Exception notCompressed)
		{
			return bytes;
		}
		return gzip.readAllBytes();
	}
}
