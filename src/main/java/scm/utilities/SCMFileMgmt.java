package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.CRC32;

import scm.exceptions.AlreadyExistsException;
import scm.exceptions.DoesNotExistException;

/**
 *
 * SCMFileMgmt is used to perform many of the checks and actions on files and
 * directories used by the SCM application.
 */

public class SCMFileMgmt
{
	private static Object dirLock = new Object();

	/**
	 * Creates a set of directories described in file "d". Returns true or
	 * false to indicate whether this was a success or failure.
	 */
	public static boolean mkdirs(File d)
	{
		String ds = null;
		String dels = "";

		boolean startUnc = false;
		String rootDir = null;

		// An existing plain file of the same name counts as failure, and an existing directory
		// counts as success with nothing created.
		if (d.exists())
		{
			if (d.isDirectory())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		ds = d.getAbsolutePath();

		// On NT, we must consider the "drive" before the root dir
		// If the file is "a:\vss", for example, the drive label is "a:"

		// If the first element is "c:", then drive letter is "c:"
		if (ds.indexOf(':') != -1)
		{
			rootDir = ds.substring(0, ds.indexOf(':') + 1);
		}
		else // there is no drive letter
		{
			// first, is the file specified a UNC format path
			if (ds.startsWith("\\\\"))
			{
				rootDir = ds.substring(0, ds.indexOf('\\', 2));
				startUnc = true;
			}
			else // must be unix file, OR 
			{	//an NT drive current live relative path (foo\bar)
				rootDir = File.separator;
			}
		}

		Vector fileDirs = getDirectoryElements(d.getAbsolutePath());

		// In Unix the root dir is simply separator ("/")
		// Get the list of directory elements
		// One at a time, create each element up to the last one
		for (int j = 0; j < fileDirs.size(); j++)
		{
			ds = (String)fileDirs.get(j);
			// The first dir is the drive if not a unix file
			if (j == 0)
			{

				// Worked paths: "/home/u" gives root "/" and elements [home, u], so "/home" is
				// built next. "c:\a\b" gives root "c:" and elements [c:, a, b], which builds "c:",
				// "c:\a", "c:\a\b". "\\srv\share" gives root "\\srv", and element "srv" matches it
				// with the slashes added.
				if ((rootDir.equals(ds))
					|| ((startUnc == true) && (rootDir.equals("\\\\" + ds))))
				{
					// Unix style file, or UNC path dir already includes slashes
					// If the first element is the root dir, we already have it
					dels = dels + rootDir;
				}
				else // if the first dir is the drive at this point
				{
					// On NT, we must preprend the drive before continuing
					dels = dels + rootDir + ds;
				}
			}
			else // all other dirs need a separator
			{
				dels = dels + File.separator + ds;
			}
			File tempFile = new File(dels);
			// The exists/mkdir pair is checked under one lock so two threads building overlapping
			// paths do not both call mkdir, which would make the loser return false for a
			// directory that now exists.
			synchronized (dirLock)
			{
				if (!(tempFile.exists()))
				{
					if (!tempFile.mkdir())
					{
						return false;
					}
				}
			}
		}
		// if we made it this far, everything must have gone ok
		return true;
	}

	/**
	 * Creates a file. Returns true or false to indicate whether this was a 
	 * success or failure.  The number of retries and the sleep time between
	 * them can be changed through SCMEnv settings.
	 */
	public static boolean createNewFile(File f) throws IOException
	{
		int DEFAULT_RETRY = 20;
		int DEFAULT_RETRY_TIME = 500;

		int retryValue = DEFAULT_RETRY;
		int retryTime = DEFAULT_RETRY_TIME;
		String prop;
		String propTime;

		if ((prop = SCMEnv.getEnv("scm.createNewFile.retry")) != null)
		{
			if (prop.length() > 0)
			{
				try
				{
					retryValue = Integer.parseInt(prop);
				}
				catch (NumberFormatException NFEXC)
				{
					retryValue = DEFAULT_RETRY;
					System.err.println("NumberFormatException: " +
					                   "scm.createNewFile.retry set to " + retryValue);
				}
			}
		}

		if ((propTime = SCMEnv.getEnv("scm.createNewFile.retryTime")) != null)
		{
			if (propTime.length() > 0)
			{
				try
				{
					retryTime = Integer.parseInt(propTime);
				}
				catch (NumberFormatException NFEXC)
				{
					retryTime = DEFAULT_RETRY_TIME;
					System.err.println("NumberFormatException: " +
					                   "scm.createNewFile.retryTime set to " + retryTime);
				}
			}
		}

		boolean bgood = false;
		IOException tmpExcept = null;

		// With the defaults this waits up to 20 × 500 ms = 10 s. A retry count of 0 or less skips
		// the loop and returns false. A sleep follows every failed attempt, including the last.
		for (int i = 0; i < retryValue; i++)
		{
			try
			{
				if (f.createNewFile())
				{
					bgood = true;
					break;
				}
			}
			catch (IOException e)
			{
				// Only the last IOException is kept, and it is thrown only if no attempt
				// succeeded.
				tmpExcept = e;
			}
			try
			{
				Thread.sleep(retryTime);
			}
			catch (InterruptedException ae)
			{
				// An interrupt ends the retries early. The result then depends only on whether an
				// IOException was seen before.
				break;
			}
		}
		if (bgood)
		{
			// success
			return (true);
		}
		else if (tmpExcept != null)
		{
			// failed with an IOException.
			throw tmpExcept;
		}
		else
		{
			// failed without an IOException.
			return (false);
		}
	}

	/**
	 * Read a file into a byte array.
	 *
	 */
	public static byte[] readFile(String filename)
		throws FileNotFoundException, IOException
	{

		FileInputStream fis = new FileInputStream(filename);
		DataInputStream dis = new DataInputStream(fis);

		File f = new File(filename);
		if (f.isFile() == false)
		{
			throw new FileNotFoundException(filename + " is not a file.");
		}
		// The array is sized from the file length at this moment, and readFully fails if the file
		// is shorter than that.
		byte fileBytes[] = new byte[(int)f.length()];
		dis.readFully(fileBytes, 0, (int)f.length());
		dis.close();

		return (fileBytes);
	}

	public static byte[] readFile(URL url) throws IOException
	{
		int read;
		int size = 0;
		byte inBuffer[] = new byte[1024];

		Vector v = new Vector();
		InputStream is = url.openStream();

		while ((read = is.read(inBuffer, 0, inBuffer.length)) != -1)
		{
			byte holder[] = new byte[read];
			// Each chunk is copied out because inBuffer is reused on the next read.
			System.arraycopy(inBuffer, 0, holder, 0, read);
			v.add(holder);
			size += read;
		}
		is.close();

		// An empty resource yields null rather than a zero-length array.
		if (size == 0)
			return null;

		byte ret[] = new byte[size];
		size = 0;
		for (int i = 0; i < v.size(); i++)
		{
			byte holder[] = (byte[])v.get(i);
			System.arraycopy(holder, 0, ret, size, holder.length);
			size += holder.length;
		}
		return ret;
	}

	/**
	* Reads one line from in into bb. Returns the number of line separator
	* bytes read, 0 if the stream ended after some text, or -1.
	* A byte read after a lone carriage return is put into remainder.
	**/
	public static int readLine(InputStream in, StringBuffer bb, String enc,
							   StringBuffer remainder)
		throws IOException, UnsupportedEncodingException
	{
		String b = System.getProperty("line.separator");
		byte c[] = null;

		if (enc != null)
		{
			c = b.getBytes(enc);
		}
		else
		{
			c = b.getBytes();
		}

		// Return rule, shown with the separator "\r\n": input "ab\r\nc" leaves "ab" in bb, returns
		// 2 and leaves the stream at 'c'. With the separator "\n", input "ab\rx" returns 1 and
		// puts 'x' into remainder, because that byte was already consumed.
		int sepLength = -1;
		// 0: no separator seen, 1: first separator byte seen,
		// 2 or more: further separator bytes matched
		int sInd = 0;
		byte first = -1;
		byte n;
		int r;
		while ((r = in.read()) != -1)
		{
			n = (byte)r;
			// sInd is the match state: 0 means ordinary text, 1 means a possible first separator
			// byte (CR or c[0]) is held in first, and 2 or more means a separator was accepted or
			// later bytes of a longer one are being matched.
			if (sInd == 0 && (n == 13 ||
						  n == 10 || n == c[0]))
			{
				if (n == 13 || (n == c[0] && c.length > 1))
				{
					first = n;
					sInd = 1;
					continue;
				}
				sepLength = 1;
				sInd = 2;
			}
			else if (sInd == 1)
			{
				if (n == 10 || (c.length == 2 && n == c[1]))
				{
					sepLength = 2;
					sInd = 2;
				}
				else
				{
					if (c.length > 2)
					{
						if ((sInd < c.length) && (n == c[sInd]))
						{
							++sInd;
							continue;
						}
						sInd = 0;
					}
					else if (first == 13)
					{
						sepLength = 1;
						sInd = 2;
					}
				}
			}
			else if (sInd >= 2)
			{
				if ((sInd == c.length - 1) && n == c[sInd])
				{
					sepLength = c.length;
					sInd = 2;
				}
				else
				{
					if ((sInd < c.length) && (n == c[sInd]))
					{
						++sInd;
						continue;
					}
					sInd = 0;
				}
			}
			if (sInd == 0)
			{
				// Each byte is appended as one char without decoding, so enc only affects which
				// bytes count as the separator.
				bb.append((char)n);
				continue;
			}
			//Used only on NT, when the tracker
			//writes the user log, and the line
			//separator is CRLF.
			if (first == 13 && n != 10)
			{
				remainder.append((char)n);
			}
			break;
		}

		// Text ending at end of stream without a separator returns 0, not -1, so a caller can
		// still tell that a last line was read.
		if (sepLength == -1 && bb.length() > 0)
		{
			return 0;
		}

		return sepLength;
	}

	/**
	 * save a byte array to a file.
	 * throws and exception if the file already exists
	 * and is writeable.
	 * @param mkWritable if true, make the file writable
	 *		  else if false, make the file readonly
	 */
	public static void writeFile(String filename, byte[] data,
								 int binary, boolean mkWritable)
		throws AlreadyExistsException, IOException, SecurityException
	{
		writeFile(filename, data, binary, null, mkWritable);
	}

	public static void writeFile(String filename, byte[] data,
								 int binary, String enc,
								 boolean mkWritable)
		throws AlreadyExistsException, IOException, SecurityException
	{
		File e = new File(filename);
		// An existing writable file is refused. An existing read-only file is deleted and
		// replaced.
		if (e.exists() && e.canWrite())
		{
			throw new AlreadyExistsException("File exists and is writeable");
		}
		else if (e.exists() && e.canWrite() == false)
		{
			e.delete(); // remove the read-only file before rewriting it.
		}

		writeFileInternal(filename, data, binary, enc);

		// make the file read-only if requested
		if (mkWritable == false)
		{
			// setReadOnly is applied only after the content is written, because the write needs
			// the file to be writable.
			e.setReadOnly();
		}
	}

	public static void writeFileInternal(String filename, byte[] data,
										  int binary, String encoding)
		throws IOException, SecurityException
	{
		FileOutputStream fos = new FileOutputStream(filename);
		// Any nonzero value means binary, and the bytes are written as given.
		if (binary != 0)
		{
			// binary file. Read from byte array and write to file.
			fos.write(data, 0, data.length);
		}
		else
		{
			String b = System.getProperty("line.separator");
			byte c[] = null;
			// Encoding falls back from the argument to the scm.charset setting, then to the JVM
			// default.
			if (encoding == null)
			{
				encoding = SCMEnv.getEnv("scm.charset");
				if (encoding == null)
				{
					encoding = System.getProperty("file.encoding");
				}
			}

			ByteArrayInputStream bais =
				new ByteArrayInputStream(data);

			String line;
			BufferedReader br = new BufferedReader(new InputStreamReader(bais, encoding));
			while ((line = br.readLine()) != null)
			{
				// Text mode rewrites every line with the platform separator. LF and CRLF input
				// come out alike, and a last line without a terminator gains one.
				c = (line + b).getBytes(encoding);
				fos.write(c);
			}
		}

		fos.close();
	}

	/*
	 * calculateCRCValue will calculate the CRC for a given
	 * file, of type specified by isBinary flag.
	 */
	public static long calculateCRCValue(File fromFile, int isBinary)
		throws Exception
	{
		try
		{
			// Only 1 selects the binary CRC, and any other value is treated as text.
			if (isBinary == 1)
			{
				return CRCValueBinary(fromFile);
			}
			else
			{
				return CRCValueASCII(fromFile);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/*
	 * calculateCRCValue_NEW will calculate the CRC for a given
	 * file, of type specified by isBinary flag, and encoding specified
	 * by enc, which should be a charset name such as ASCII or UTF8.
	 * It calls methods
	 *
	 * CRCValueASCII_NEW(File FromFile, String enc)
	 *
	 * or
	 *
	 * CRCValueBinary_NEW(File fromFile)
	 */
	public static long calculateCRCValue_NEW(File fromFile,
											 int isBinary, String enc)
		throws Exception
	{
		try
		{
			if (isBinary == 1)
			{
				return CRCValueBinary_NEW(fromFile);
			}
			else
			{
				return CRCValueASCII_NEW(fromFile, enc);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/*
	 * CRCValueASCII_NEW will calculate the CRC for a given
	 * ASCII file, by converting the file line separators to
	 * '\n' (10).  This is intended to generate a CRC that 
	 * is the same, regardless of where on either NT or Unix the 
	 * CRC is calculated.
	 */
	public static long CRCValueASCII_NEW(File fromFile, String enc)
	{
		FileInputStream fromS = null;
		BufferedInputStream inBuffer = null;
		String b = System.getProperty("line.separator");
		byte _c[] = null;
		int bufSize = 4096;
		byte[] crcByteBuffer = new byte[bufSize];

		if (enc == null)
		{
			enc = System.getProperty("file.encoding");
		}

		try
		{
			//Use CRC object to calculate the crc value
			CRC32 calculateCRC = new CRC32();

			_c = b.getBytes(enc);
			int cLength = _c.length;

			int i = 0;
			fromS = new FileInputStream(fromFile.getAbsolutePath());
			inBuffer = new BufferedInputStream(fromS);
			int bytesRead = 0;
			while ((bytesRead = inBuffer.read(crcByteBuffer, 0,
											  bufSize)) != -1)
			{
				for (int k = 0; k < bytesRead; k++)
				{
					byte testByte = crcByteBuffer[k];
					//We've encountered the special case of the line
					//separator only having one byte
					if (cLength == 1 && testByte == _c[0])
					{
						//Format for calculation is one byte of value
						//10 ('\n')
						testByte = (byte)10;
					}
					//Otherwise, we need to filter out the line separator
					else if (cLength > 1)
					{
						// i holds how many separator bytes have matched so far. It survives across
						// buffer reads, so a separator split at a 4096-byte boundary is still
						// folded to one byte 10. With separator "\r\n", "a\r\nb" is hashed as
						// "a\nb".
						if (testByte == _c[i])
						{
							++i;
							if (i == cLength)
							{
								//Format for calculation is one byte of
								//value 10 ('\n').
								//Reset buffer to zero
								testByte = (byte)10;
								i = 0;
							}
							else
							{
								continue;
							}
						}
						else
						{
							//
							// If we've gotten here, it's because we detected
							// some of the line separators, but not all.
							// Reset the line separator detector, and
							// continue with the testByte value we found.
							//
							i = 0;
						}
					}
					calculateCRC.update(testByte);
				}
			}
			inBuffer.close();
			fromS.close();
			//Reset local streams so gc will work
			fromS = null;
			inBuffer = null;

			//return the calculated value
			return (calculateCRC.getValue());
		}
		catch (Exception e)
		{
			try
			{
				fromS.close();
				inBuffer.close();
			}
			catch (Exception f)
			{
				//Just close...if we cant close, we're dead anyway
			}

			//Reset local streams so gc will work
			fromS = null;
			inBuffer = null;
			// Any failure returns 0, so a 0 result also stands for an unreadable file.
			return (0);
		}
	}

	public static long CRCValueASCII(File fromFile)
	{
		//Declare some objects
		FileInputStream fromS = null;
		BufferedInputStream inBuffer = null;

		int bufSize = 4 * 1024;
		byte[] crcByteBuffer = new byte[bufSize];

		try
		{
			//Use CRC object to calculate the crc value
			CRC32 calculateCRC = new CRC32();

			fromS = new FileInputStream(fromFile.getAbsolutePath());
			inBuffer = new BufferedInputStream(fromS);
			int bytesRead = 0;
			while ((bytesRead = inBuffer.read(crcByteBuffer, 0,
											  bufSize)) != -1)
			{

				for (int k = 0; k < bytesRead; k++)
				{
					// Every CR and LF is left out, so "a\r\nb", "a\nb" and "ab" all give the same
					// CRC.
					byte testByte = crcByteBuffer[k];
					//Filter out carriage returns and line feeds
					if (testByte == 13 || testByte == 10)
					{
						continue;
					}
					calculateCRC.update(testByte);
				}
			}
			inBuffer.close();
			fromS.close();
			fromS = null;
			inBuffer = null;

			//return the calculated value
			return (calculateCRC.getValue());
		}
		catch (Exception e)
		{
			try
			{
				fromS.close();
				inBuffer.close();
			}
			catch (Exception f)
			{
				//Just close...if we cant close, we're dead anyway
			}
			//Reset local streams so gc will work
			fromS = null;
			inBuffer = null;

			return (0);
		}
	}

	/*
	 * CRCValueBinary_NEW will calculate the CRC for a given
	 * binary file over all of its bytes.  It is called from
	 *
	 * calculateCRCValue_NEW(File fromFile, int isBinary, String enc)
	 */
	public static long CRCValueBinary_NEW(File fromFile)
	{
		//Declare some objects
		PipedInputStream fromS = null;
		int bufSize = 4 * 1024;
		byte[] crcByteBuffer = new byte[bufSize];
		try
		{
			//Hook the input stream to the output stream
			fromS = new PipedInputStream();
			PipedOutputStream pOut = new PipedOutputStream();
			fromS.connect(pOut);

			//Instantiate writer object
			SCMPipeWriter f = new SCMPipeWriter(fromFile, pOut);

			//Get separate thread for the writer
			Thread t = new Thread(f);
			t.start();

			//Use CRC object to calculate the crc value
			CRC32 calculateCRC = new CRC32();
			synchronized (pOut)
			{
				int bytesRead;
				while ((bytesRead = fromS.read(crcByteBuffer, 0,
											   bufSize)) != -1)
				{
					// Reads until the writer thread closes its end of the pipe, and the whole file
					// is hashed unchanged.
					calculateCRC.update(crcByteBuffer, 0, bytesRead);
				}
			}
			fromS.close();
			fromS = null;
			return (calculateCRC.getValue());
		}
		catch (Exception e)
		{
			try
			{
				fromS.close();
			}
			catch (Exception f)
			{
				f.printStackTrace();
			}
			//Reset local streams so gc will work
			fromS = null;

			return (0);
		}
	}

	public static long CRCValueBinary(File fromFile)
	{
		//Declare some objects
		PipedInputStream fromS = null;
		int bufSize = 4 * 1024;
		byte[] crcByteBuffer = new byte[bufSize];
		try
		{
			//Hook the input stream to the output stream
			fromS = new PipedInputStream();
			PipedOutputStream pOut = new PipedOutputStream();
			fromS.connect(pOut);

			//Instantiate writer object
			SCMPipeWriter f = new SCMPipeWriter(fromFile, pOut);

			//Get separate thread for the writer
			Thread t = new Thread(f);
			t.start();

			//Use CRC object to calculate the crc value
			CRC32 calculateCRC = new CRC32();
			synchronized (pOut)
			{
				int bytesRead;
				while ((bytesRead = fromS.read(crcByteBuffer, 0,
											   bufSize)) != -1)
				{
					for (int k = 0; k < bytesRead; k++)
					{
						// CR and LF bytes are left out here as in CRCValueASCII, so this value
						// differs from CRCValueBinary_NEW for any file holding bytes 10 or 13.
						byte testByte = crcByteBuffer[k];
						//Filter out carriage returns and line feeds
						if (testByte == 13 || testByte == 10)
						{
							continue;
						}
						calculateCRC.update(testByte);
					}
				}
			}
			fromS.close();
			fromS = null;
			return (calculateCRC.getValue());
		}
		catch (Exception e)
		{
			try
			{
				fromS.close();
			}
			catch (Exception f)
			{
				f.printStackTrace();
			}
			//Reset local streams so gc will work
			fromS = null;

			return (0);
		}
	}

	/**
	 * Given a pathname, returns a separate Vector of each directory in the
	 * pathname sequence. For example the input 
	 * /home/user/work/src/a/b
	 * would be decomposed into 6 tokens each representing a directory in
	 * the sequence above.
	 */
	public static Vector getDirectoryElements(String dirString)
	{
		Vector subDirs = new Vector();
		String dirString2;
		// Both slash kinds are first mapped to the local separator, so mixed input splits the same
		// way.
		if (File.separator.equals("/"))
		{ //if unix
			dirString2 = dirString.replace('\\', '/');
		}
		else
		{ //if NT
			dirString2 = dirString.replace('/', '\\');
		}
		// StringTokenizer drops empty tokens, so a leading separator or doubled separators yield
		// no empty elements. "c:\a\b" gives [c:, a, b].
		StringTokenizer st = new StringTokenizer(dirString2, File.separator);
		while (st.hasMoreElements())
		{
			subDirs.add((String)st.nextElement());
		}
		return subDirs;
	}

	/**
	 * Given a path vector, returns a single concatenated string of the 
	 * elements in order of the vector, joined by the default file separator.
	 */
	public static String joinDirectoryElements(Vector dirStrings)
	{
		return joinDirectoryElements(dirStrings, File.separator);
	}

	public static String joinDirectoryElements(Vector dirStrings, String separator)
	{
		// An empty vector gives "". No leading separator is added, so joining the result of
		// getDirectoryElements("/a/b") gives "a/b".
		String pathValue = "";
		for (int i = 0; i < dirStrings.size(); i++)
		{
			if (i == 0)
			{
				pathValue = (String)dirStrings.elementAt(i);
			}
			else
			{
				pathValue = pathValue +
					separator +
					(String)dirStrings.elementAt(i);
			}
		}
		return pathValue;
	}

	/**
	* Given a path, returns the path relative to the current working directory.
	* Throws an exception if the current working directory
	* is neither the input path, nor a subdirectory under it.
	* Works only on a locally mounted path.
	**/
	public static String getRelativeDirectory(String pathStr)
		throws IllegalArgumentException
	{

		File pathFile = new File(pathStr);
		File cwdFile = new File(System.getProperty("user.dir"));

		File currentParent = cwdFile;
		String pathStrAbs = pathFile.getAbsolutePath();
		String cwdStrAbs = cwdFile.getAbsolutePath();

		File tmp1 = pathFile.getAbsoluteFile();
		File tmp2 = currentParent.getAbsoluteFile();

		boolean isChildValue = false;
		while (isChildValue == false)
		{
			if (tmp1.equals(tmp2) == true)
			{
				isChildValue = true;
			}
			else
			{
				tmp2 = tmp2.getParentFile();
				if (tmp2 == null)
				{
					break;
				}
			}
		}

		// Throw exception if working directory above local path
		if (isChildValue == false)
		{
			throw new IllegalArgumentException("Current working directory (" +
							   cwdStrAbs + ") not under the local root directory (" +
											   pathStrAbs + ").");
		}

		// The loop above proved that pathStr is cwd or one of its ancestors, so its absolute
		// string is a prefix of cwd's. For example, path "/home/u" with cwd "/home/u/src/a" gives
		// "src/a", and cwd equal to path gives "".
		String relpathValue = cwdStrAbs.substring(pathStrAbs.length(),
												  cwdStrAbs.length());
		if (relpathValue.startsWith(File.separator))
		{
			relpathValue = relpathValue.substring(1,
												  relpathValue.length());
		}

		return relpathValue;

	}

	/**
	* unjar extracts all file elements stored in a jar (given by url fileFullName)
	* and places them in a given directory (destination).
	*
	* In the event of an error, returns a message, otherwise null.
	**/
	public static String unjar(String fullFileName, String destination)
	{
		JarInputStream jarEntry = null;
		try
		{
			URL bFile = new URL(fullFileName);
			jarEntry = new JarInputStream(bFile.openStream());
		}
		catch (Exception e)
		{
			return ("Unable to open source jar (" + fullFileName + "): " +
					e.getMessage());
		}

		boolean done = false;
		JarEntry jEntry = null;
		while (true)
		{
			try
			{
				jEntry = jarEntry.getNextJarEntry();
				if (jEntry == null)
				{
					done = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					jarEntry.close();
				}
				catch (Exception ee)
				{
				}
				return ("Caught exception reading Jar entry: " +
						e.getMessage());
			}

			if (done == true)
			{
				break;
			}
			File fFile = new File(destination + File.separator +
								  jEntry.getName());
			boolean inside;
			try
			{
				// The containment check comes before any directory is created or file opened, so
				// an entry named like "../x" stops the whole extraction with nothing written for
				// it.
				inside = isInsideDirectory(new File(destination + File.separator),
										   fFile);
			}
			catch (IOException pathException)
			{
				inside = false;
			}
			if (!inside)
			{
				try
				{
					jarEntry.close();
				}
				catch (Exception ee)
				{
				}

				return ("Error: Jar entry " + jEntry.getName() +
						" would be extracted outside of " + destination + ".");
			}
			File fDir;
			if (jEntry.isDirectory() == true)
			{
				fDir = fFile;
				fFile = null;
			}
			else
			{
				fDir = fFile.getParentFile();
			}

			// A plain file standing where a directory is needed ends the extraction with an error
			// message.
			if (fDir.exists() && !fDir.isDirectory())
			{
				try
				{
					jarEntry.close();
				}
				catch (Exception ee)
				{
				}

				return ("Error: Could not create directory " +
						fDir.getAbsolutePath() +
						", it already exists as a file.");
			}
			else if (!fDir.exists())
			{
				// Create the entire hierarchy necessary for the file.
				try
				{
					fDir.mkdirs();
				}
				catch (Exception dirCreateException)
				{
					try
					{
						jarEntry.close();
					}
					catch (Exception ee)
					{
					}

					return ("Error: Could not create directory " +
							fDir.getName() + ", exception: " +
							dirCreateException.getMessage());
				}
			}

			// Directories have no content to extract
			if (fFile == null)
			{
				continue;
			}

			int bytesRead = -1;
			FileOutputStream fos = null;
			byte buff[] = new byte[1024];
			try
			{
				fos = new FileOutputStream(fFile);
				// JarInputStream.read returns -1 at the end of the current entry, not the end of
				// the jar.
				while ((bytesRead = jarEntry.read(buff, 0, buff.length)) != -1)
				{
					try
					{
						if (fos != null)
						{
							fos.write(buff, 0, bytesRead);
						}
					}
					catch (Exception fileWriteException)
					{
						if (fos != null)
						{
							fos.close();
						}
						jarEntry.close();
						return ("Exception caught writing file " +
								fFile.getName() + ", exception: " +
								fileWriteException.getMessage());
					}
				}
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					if (fos != null)
					{
						fos.close();
					}
				}
				catch (Exception ee)
				{
				}
				try
				{
					jarEntry.close();
				}
				catch (Exception ee)
				{
				}
				return ("Exception caught reading jar: " + e.getMessage());
			}
		}
		try
		{
			jarEntry.close();
		}
		catch (Exception ee)
		{
		}
		return null;
	}

	/**
	 * Returns true if f resolves to base or to a location under base.
	 */
	private static boolean isInsideDirectory(File base, File f)
		throws IOException
	{
		// Canonical paths resolve ".." and links before comparing. The prefix carries a trailing
		// separator so that "/dest2/x" is not taken as inside "/dest".
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator)
			? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Takes in a string and charset and converts to the ascii hex
	 * representation.
	 *
	 * @param s is the string to convert
	 * @param charset is the character set to use for conversion.
	 */
	public static String stringAsByteString(String s, String charset)
		throws UnsupportedEncodingException
	{
		byte[] b = s.getBytes(charset);
		StringBuffer asbs = new StringBuffer();

		String h;
		for (int i = 0; i < b.length; i++)
		{
			int j = (int)(b[i]);
			h = Integer.toHexString(j);
			// Integer.toHexString of a negative byte gives a sign-extended value such as
			// "ffffff80", so only the last two digits are kept. Byte -1 becomes "ff" and byte 10
			// becomes "0a".
			if (j < 0)
			{
				h = h.substring(h.length() - 2);
			}
			else if (j < 16)
			{
				h = "0" + h;
			}
			if (i == 0)
			{
				asbs.append(h);
			}
			else
			{
				asbs.append(" " + h);
			}
		}
		return asbs.toString();
	}

	/**
	 * Takes in a byte array and converts the bytes to the ascii
	 * hex representation.
	 *
	 * @param b is the byte array
	 */
	public static String byteArrayAsByteString(byte[] b)
		throws UnsupportedEncodingException
	{
		String nsep = System.getProperty("line.separator");
		StringBuffer asbs = new StringBuffer();

		String h;
		for (int i = 0; i < b.length; i++)
		{
			int j = (int)(b[i]);
			h = Integer.toHexString(j);
			if (j < 0)
			{
				h = h.substring(h.length() - 2);
			}
			else if (j < 16)
			{
				h = "0" + h;
			}
			if (i == 0)
			{
				asbs.append(h);
			}
			else
			{
				asbs.append(" " + h);
			}
			// A line separator is appended after the bytes at index 16, 32, 48 and so on.
			if (i > 0 && (i % 16) == 0)
			{
				asbs.append(nsep);
			}
		}
		return asbs.toString();
	}

	/**
   * Used to standardize slashes in a filepath string to be consistent
   * with the default file separator.
   */
	public static String convertFileSeparator(String path)
	{
		if (File.separator.equals("\\"))
		{//windows style path
			return (path.replace('/', '\\'));
		}
		else
		{//unix style path
			return (path.replace('\\', '/'));
		}
	}

	/**
	 * start adding support for temporary files, for now
	 * just call File.createTempFile()
	 */
	public static File createTempFile(String prefix, String suffix)
		throws IOException
	{
		// A null directory places the file in the JVM's default temporary directory.
		return (File.createTempFile(prefix, suffix, null));
	}

	/**
	 * makeFileWritable takes in a File object, and makes the physical
	 * representation of that file writable by copying it to a temporary
	 * file and replacing the original with that copy.
	 */

	public static File makeFileWritable(File f)
	{
		String fName = f.getAbsolutePath();
		File outFile = null;
		boolean copied = false;

		//Create a temporary file from the input the file to clear
		//copy the file to the temporary file 
		try
		{
			outFile = File.createTempFile(f.getName(), ".tmp", f.getParentFile());

			//Copy the file to the temporary file
			InputStream in = new FileInputStream(fName);
			OutputStream out = new FileOutputStream(outFile.getAbsolutePath());
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			copied = true;

		}
		catch (IOException e)
		{
			// the original is kept below, as the copy failed
		}
		finally
		{
			//Delete the file, but if the copy failed or we can't delete the file, just keep it.
			if (!copied || !f.delete())
			{
				//Just delete the temp file, as it couldn't overwrite the old
				//one
				if (outFile != null) outFile.delete();
			}
			else
			{
				//Rename the temporary file as the original
				outFile.renameTo(new File(fName));
			}
		}
		// The returned File always names the original path, whatever happened above.
		return (new File(fName));
	}

	/*
	 * Returns a long, which is the size of a given
	 * file or directory in bytes.
	 */
	public static long getFileSize(File f)
	{
		long size = 0;

		if (f.isDirectory())
		{
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++)
			{
				if (flist[i].isDirectory())
				{
					// Sizes are summed recursively, and directory entries themselves add nothing.
					size += getFileSize(flist[i]);
				}
				else
				{
					size += flist[i].length();
				}
			}
		}
		else
		{
			size = f.length();
		}
		return size;
	}

	/**
	 * deletes the directory toBeDeleted and everything under it
	 */
	public static void deleteDirectory(String toBeDeleted)
		throws DoesNotExistException, SecurityException
	{
		File f = new File(toBeDeleted);
		if (f.isDirectory() == false)
		{
			throw new DoesNotExistException("deleteDirectory: " + toBeDeleted +
				" either does not exist, or does not reference a directory");
		}

		//Get the list of files in this directory
		File flist[] = f.listFiles();

		//Recursively delete the contents
		for (int i = 0; flist != null && i < flist.length; i++)
		{
			if (flist[i].isDirectory())
			{
				deleteDirectory(flist[i].toString());
			}
			else
			{
				flist[i].delete();
			}
		}
		// Contents are removed first because File.delete fails on a directory that is not empty.
		f.delete();
	}

	public static void copyDirectory(File src, File dest)
		throws IOException
	{
		if (src.isDirectory())
		{

			//if directory not exists, create it
			if (!dest.exists())
				mkdirs(dest);

			//list all the directory contents
			String files[] = src.list();

			for (int i = 0; i < files.length; i++)
			{
				//construct the src and dest file structure
				File srcFile = new File(src, files[i]);
				File destFile = new File(dest, files[i]);
				//recursive copy
				copyDirectory(srcFile, destFile);
			}

		}
		else
		{
			//if file, then copy it
			//Use bytes stream to support all file types
			if (!src.exists())
				System.out.println("File or directory does not exist.");
			else
			{

				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dest);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
		}
	}

}
