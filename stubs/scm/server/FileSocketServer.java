package scm.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import scm.transport.DataPacket_d;
import scm.transport.PingResponse_d;
import scm.transport.PingServer_d;
import scm.transport.ReservationRequest_d;
import scm.transport.Reservation_d;
import scm.transport.TransmissionStatus_d;

/**
 * Part of the stand-in for the source-control server (not part of the project): the file socket,
 * speaking ClientSocketManager's protocol. Each connection is a stream of serialized objects both
 * ways: ReservationRequest_d gets a Reservation_d for an upload, PingServer_d a PingResponse_d, the
 * upload's DataPacket_d's a TransmissionStatus_d after the last (1 = received whole), a Reservation_d
 * of a download the file's DataPacket_d's, and TransmissionStatus_d 4 ends the connection.
 * ReservationAbort_d changes nothing: the reservation expires, since the client's retry may send it again.
 */
class FileSocketServer implements Runnable
{
	static final int PACKET_SIZE = 128000;

	private final ServerSocket listener;
	private final Reservations reservations;
	private final Vector<Socket> connections = new Vector<Socket>();

	FileSocketServer(int port, Reservations reservations) throws IOException
	{
		this.listener = ScmServer.LOOPBACK.createServerSocket(port);
		this.reservations = reservations;
		new Thread(this, "scmd file socket " + getPort()).start();
	}

	int getPort() { return listener.getLocalPort(); }

	void close()
	{
		try
		{
			listener.close();
			for (Socket s : connections.toArray(new Socket[0]))
				s.close();
		}
		catch (IOException ignored)
		{
		}
	}

	public void run()
	{
		while (!listener.isClosed())
		{
			try
			{
				Socket socket = listener.accept();
				connections.add(socket);
				Thread t = new Thread(() -> serve(socket), "scmd connection " + socket.getPort());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException closed)
			{
			}
		}
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true)
			{
				Object o = in.readObject();
				if (o instanceof ReservationRequest_d)
					send(out, reservations.newUpload(((ReservationRequest_d) o).getCallbackCode()));
				else if (o instanceof PingServer_d)
				{
					PingServer_d ping = (PingServer_d) o;
					send(out, new PingResponse_d(ping.getCallbackCode(), ping.getOriginationTime(), 0));
				}
				else if (o instanceof DataPacket_d)
				{
					DataPacket_d packet = (DataPacket_d) o;
					boolean good = reservations.receive(packet);
					if (!packet.cMore)
						send(out, new TransmissionStatus_d(good ? 1 : 0, packet.getReservationId()));
				}
				else if (o instanceof Reservation_d)
					sendFile(out, ((Reservation_d) o).getRequestID());
				else if (o instanceof TransmissionStatus_d && ((TransmissionStatus_d) o).cStatus == 4)
					break;
			}
		}
		catch (IOException | ClassNotFoundException connectionEnded)
		{
		}
		finally
		{
			connections.remove(socket);
		}
	}

	private static void send(ObjectOutputStream out, Object o) throws IOException
	{
		synchronized (out)
		{
			out.writeObject(o);
			out.flush();
			out.reset();
		}
	}

	/**
	 * Sends a download in packets of at most PACKET_SIZE bytes: a binary file gzip-compressed (the
	 * client unpacks what starts with a gzip header), a text file as it is, cut only after a line end
	 * where one falls in the packet, since the client decodes each packet on its own.
	 */
	private void sendFile(ObjectOutputStream out, int requestId) throws IOException
	{
		Object[] download = reservations.download(requestId);
		if (download == null)
		{
			send(out, new TransmissionStatus_d(0, requestId));
			return;
		}
		byte[] data = (byte[]) download[0];
		boolean binary = (Integer) download[1] == 1;
		if (binary)
		{
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(packed))
			{
				gzip.write(data);
			}
			data = packed.toByteArray();
		}
		Reservation_d res = new Reservation_d(requestId, 0);
		int start = 0;
		int packetId = 0;
		do
		{
			int end = Math.min(data.length, start + PACKET_SIZE);
			if (!binary && end < data.length)
			{
				int lineEnd = end;
				while (lineEnd > start && data[lineEnd - 1] != '\n')
					lineEnd--;
				if (lineEnd > start)
					end = lineEnd;
			}
			DataPacket_d packet = new DataPacket_d(res);
			packet.setPacketId(++packetId);
			packet.setData(Arrays.copyOfRange(data, start, end));
			packet.setDataSize(end - start);
			CRC32 crc = new CRC32();
			crc.update(packet.cData);
			packet.setCRC(crc.getValue());
			packet.cMore = end < data.length;
			send(out, packet);
			start = end;
		}
		while (start < data.length);
	}
}
