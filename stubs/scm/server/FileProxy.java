package scm.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import scm.transport.DataPacket_d;
import scm.transport.ProxyRequest_d;
import scm.transport.ReservationAbort_d;
import scm.transport.TransmissionStatus_d;

/**
 * Stand-in for the source-control system's file proxy (not part of the project), which
 * ClientToProxyManager talks to: it serves a ProxyRequest_d from its cache, keyed by the file's
 * path, name and version, or else fetches the file from the server's file socket with the request's
 * reservation and keeps it; a file it can't fetch is answered with TransmissionStatus_d 0, as the
 * server answers a refused download. An update-only request refreshes the cache the same way without
 * answering; TransmissionStatus_d 6 is answered with 1 and stops the proxy. Loopback only:
 *
 *     java -cp $CP scm.server.FileProxy -serverport 1101 -port 1102
 */
public class FileProxy extends FileSocketServer
{
	private final int serverPort;
	private final Map<String, List<byte[]>> cache = new HashMap<String, List<byte[]>>();

	private FileProxy(int port, int serverPort) throws IOException
	{
		super(port, null);
		this.serverPort = serverPort;
	}

	/** Starts a proxy of the server whose file socket is at serverPort; a port of 0 takes a free one. */
	public static FileProxy start(int port, int serverPort) throws IOException
	{
		FileProxy proxy = new FileProxy(port, serverPort);
		proxy.start();
		return proxy;
	}

	public void stop() { close(); }

	@Override
	public int getPort() { return super.getPort(); }

	@Override
	protected boolean handle(Connection c, Object o) throws IOException
	{
		if (o instanceof ProxyRequest_d)
		{
			ProxyRequest_d request = (ProxyRequest_d) o;
			int requestId = request.cReservation.getRequestID();
			String key = request.cXferPath + "/" + request.cFile + "@" + request.cVersion;
			List<byte[]> packets;
			synchronized (cache)
			{
				packets = request.cUpdateOnly ? null : cache.get(key);
			}
			if (packets == null)
			{
				packets = fetch(request);
				synchronized (cache)
				{
					if (packets != null)
						cache.put(key, packets);
				}
			}
			if (request.cUpdateOnly)
				return true;
			if (packets == null)
				c.send(new TransmissionStatus_d(0, requestId));
			else
				sendPackets(c, requestId, packets);
		}
		else if (o instanceof TransmissionStatus_d && ((TransmissionStatus_d) o).cStatus == 6)
		{
			c.send(new TransmissionStatus_d(1, ((TransmissionStatus_d) o).getCallbackCode()));
			close();
			return false;
		}
		return true;
	}

	/** The packets of the download the request's reservation names, from the server; null when it refuses or can't be reached. */
	private List<byte[]> fetch(ProxyRequest_d request)
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), serverPort))
		{
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			out.writeObject(request.cReservation);
			out.flush();
			Vector<byte[]> packets = new Vector<byte[]>();
			while (true)
			{
				Object o = in.readObject();
				if (o instanceof TransmissionStatus_d)
					return null;
				if (o instanceof DataPacket_d)
				{
					packets.add(((DataPacket_d) o).cData);
					if (!((DataPacket_d) o).cMore)
						break;
				}
			}
			out.writeObject(new ReservationAbort_d(request.cReservation));
			out.writeObject(new TransmissionStatus_d(4, 0));
			out.flush();
			return packets;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void main(String[] args) throws Exception
	{
		int serverPort = scm.utilities.SCMEnv.getTransportPort();
		int port = 1102;
		for (int i = 0; i < args.length; i += 2)
		{
			if (args[i].equals("-serverport") && i + 1 < args.length)
				serverPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-port") && i + 1 < args.length)
				port = Integer.parseInt(args[i + 1]);
			else
				throw new IllegalArgumentException("Usage: FileProxy [-serverport n] [-port n]");
		}
		FileProxy proxy = start(port, serverPort);
		System.out.println("File proxy on port " + proxy.getPort() + " for the file socket on port " + serverPort);
	}
}
