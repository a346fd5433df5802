package scm.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import scm.transport.ChatMessage_d;
import scm.transport.DataPacket_d;
import scm.transport.FileDescriptor_d;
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
 * ReservationAbort_d changes nothing: the reservation expires, since the client's retry may send it
 * again. A connection belongs to the user that a ChatMessage_d without text names (the client sends
 * one at login), or whose download it fetched or whose check-in took its upload; a ChatMessage_d
 * with text goes to the connections of the user it names, signed with the sender's id.
 */
class FileSocketServer implements Runnable
{
	static final int PACKET_SIZE = 128000;

	/** One client connection. */
	static class Connection
	{
		ObjectOutputStream out;
		volatile String user = null;

		void send(Object o) throws IOException
		{
			synchronized (out)
			{
				out.writeObject(o);
				out.flush();
				out.reset();
			}
		}
	}

	private final ServerSocket listener;
	private final Reservations reservations;
	private final Vector<Socket> sockets = new Vector<Socket>();
	private final Vector<Connection> connections = new Vector<Connection>();

	FileSocketServer(int port, Reservations reservations) throws IOException
	{
		this.listener = ScmServer.LOOPBACK.createServerSocket(port);
		this.reservations = reservations;
	}

	void start()
	{
		new Thread(this, getClass().getSimpleName() + " " + getPort()).start();
	}

	int getPort() { return listener.getLocalPort(); }

	void close()
	{
		try
		{
			listener.close();
			for (Socket s : sockets.toArray(new Socket[0]))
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
				sockets.add(socket);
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
		Connection c = new Connection();
		try (Socket s = socket)
		{
			c.out = new ObjectOutputStream(s.getOutputStream());
			c.out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			connections.add(c);
			while (true)
			{
				Object o = in.readObject();
				if (o instanceof PingServer_d)
				{
					PingServer_d ping = (PingServer_d) o;
					c.send(new PingResponse_d(ping.getCallbackCode(), ping.getOriginationTime(), 0));
				}
				else if (o instanceof TransmissionStatus_d && ((TransmissionStatus_d) o).cStatus == 4)
					break;
				else if (!handle(c, o))
					break;
			}
		}
		catch (IOException | ClassNotFoundException connectionEnded)
		{
		}
		finally
		{
			connections.remove(c);
			sockets.remove(socket);
		}
	}

	/** Answers one object of the connection; false ends the connection. */
	protected boolean handle(Connection c, Object o) throws IOException
	{
		if (o instanceof ReservationRequest_d)
			c.send(reservations.newUpload(((ReservationRequest_d) o).getCallbackCode(), c));
		else if (o instanceof DataPacket_d)
		{
			DataPacket_d packet = (DataPacket_d) o;
			boolean good = reservations.receive(packet);
			if (!packet.cMore)
				c.send(new TransmissionStatus_d(good ? 1 : 0, packet.getReservationId()));
		}
		else if (o instanceof Reservation_d)
		{
			int requestId = ((Reservation_d) o).getRequestID();
			Reservations.Entry download = reservations.download(requestId);
			if (download == null)
				c.send(new TransmissionStatus_d(0, requestId));
			else
			{
				c.user = download.user;
				sendPackets(c, requestId, packets(download.content, download.fileType == FileDescriptor_d.FILE_TYPE_BINARY));
			}
		}
		else if (o instanceof ChatMessage_d)
		{
			ChatMessage_d chat = (ChatMessage_d) o;
			if (chat.cMessage == null)
				c.user = chat.cUserId;
			else
				for (Connection to : connections.toArray(new Connection[0]))
					if (to.user != null && to.user.equals(chat.cUserId))
						to.send(new ChatMessage_d(c.user == null ? "" : c.user, chat.cMessage));
		}
		return true;
	}

	/**
	 * A download as packets of at most PACKET_SIZE bytes: a binary file gzip-compressed (the client
	 * unpacks what starts with a gzip header), a text file as it is, cut only after a line end where
	 * one falls in the packet, since the client decodes each packet on its own.
	 */
	static List<byte[]> packets(byte[] data, boolean binary) throws IOException
	{
		if (binary)
		{
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(packed))
			{
				gzip.write(data);
			}
			data = packed.toByteArray();
		}
		Vector<byte[]> packets = new Vector<byte[]>();
		int start = 0;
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
			packets.add(Arrays.copyOfRange(data, start, end));
			start = end;
		}
		while (start < data.length);
		return packets;
	}

	/** Sends the packets as the download of the reservation, each with its CRC, the last without more. */
	static void sendPackets(Connection c, int requestId, List<byte[]> packets) throws IOException
	{
		Reservation_d res = new Reservation_d(requestId, 0);
		for (int i = 0; i < packets.size(); i++)
		{
			DataPacket_d packet = new DataPacket_d(res);
			packet.setPacketId(i + 1);
			packet.setData(packets.get(i));
			packet.setDataSize(packets.get(i).length);
			CRC32 crc = new CRC32();
			crc.update(packet.cData);
			packet.setCRC(crc.getValue());
			packet.cMore = i + 1 < packets.size();
			c.send(packet);
		}
	}
}
