package scm.transport;

import java.io.Serializable;

/**
 * Asks a file proxy for one version of a file. The proxy answers from its cache or fetches the
 * file from the server with the reservation; an update-only request just refreshes the cache.
 **/
public class ProxyRequest_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Path is project/generic/directories, joined by "/".
	public String cXferPath;
	public String cFile;
	public String cVersion;
	public int cFileType;
	public String cCharSet;
	public boolean cConvertEOLs;
	public long cCRC;
	public Reservation_d cReservation;
	public boolean cUpdateOnly = false;

	public ProxyRequest_d (String xferPath, String file, String version, int fileType,
		String charSet, boolean convertEOLs, long crc, Reservation_d reservation)
	{
		cXferPath = xferPath;
		cFile = file;
		cVersion = version;
		cFileType = fileType;
		cCharSet = charSet;
		cConvertEOLs = convertEOLs;
		cCRC = crc;
		cReservation = reservation;
	}

	public void setUpdateOnly () { cUpdateOnly = true; }
}
