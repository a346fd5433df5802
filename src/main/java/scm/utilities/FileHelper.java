package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;

/******************************************************************************
 * All-static helper class for files.
 */

public class FileHelper {

    /**
     * Position of the last scan, kept for main to report. Being static, they are overwritten by
     * concurrent scans.
     */
    private static int characterPos;
    private static int lineNumber;
    private static int charInLine;
    private static boolean verbose = false;
    private static int detectionBufferSize = 4;
    public static String textType = "TEXT";
    public static String utf8Encoding = "UTF-8";
    public static String utf16Encoding = "UTF-16";
    public static String utf16beEncoding = "UTF-16BE";
    public static String utf16leEncoding = "UTF-16LE";


    /**
     * Provides a heuristic of whether a file is a set of human readable
     * characters, or whether it is a binary file.
     *
     * @param fileName the path and name to the file.
     * @return true if the file does not look like human-readable
     *         characters, false otherwise.
     *
     * @throws FileNotFoundException the file does not exist.
     * @throws IOException the file cannot be read.
     */

    public static boolean isBinary (String fileName)
        throws FileNotFoundException, IOException {
        if (determineCharacterSet (fileName) == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Provides a heuristic of whether a file is a set of human readable
     * characters, or whether it is a binary file.
     *
     * @param fileName the path and name to the file.
     * @return the character set encoding of the file, which could be TEXT,
     *         UTF-16LE, etc.  null is returned if the file does not look like
     *         human-readable characters.
     *
     * @throws FileNotFoundException the file does not exist.
     * @throws IOException the file cannot be read.
     */

    public static String determineCharacterSet (String fileName)
        throws FileNotFoundException, IOException {
        // Scans the file byte by byte. The first four bytes are checked for a byte order mark; if
        // one is found, the answer comes from validating the file in that encoding. Without a
        // mark, any byte outside the accepted ranges makes the file binary.
        int i = 0;
        int[] byteOrderMark = new int[detectionBufferSize];
        boolean isBinary = false;
        FileInputStream fis = new FileInputStream (fileName);
        BufferedInputStream bis = new BufferedInputStream (fis);
        String encoding = null;

        int characterPos = 0;
        lineNumber = 1;
        charInLine = 0;

        while ((i = bis.read ()) != -1) {
            characterPos++;
            // Files shorter than four bytes never reach the mark check and are judged only by
            // their byte ranges.
            if (characterPos <= detectionBufferSize) {
                byteOrderMark[characterPos-1] = i;
                if (characterPos == detectionBufferSize) {
                    encoding = detectByteOrderMark(byteOrderMark);
                    if (encoding != null) {
                        FileHelper.characterPos = characterPos;
                        bis.close ();
                        fis.close ();
                        fis = null;
                        bis = null;
                        if (isFileValidByBOM (fileName, encoding)) {
                            return encoding;
                        } else {
                            return null;
                        }
                    }
                }
            }
            // The newline counts as the first character of the next line, because charInLine is
            // reset before the increment.
            if ((char)(i) == '\n') {
                lineNumber++;
                charInLine = 0;
            }

            charInLine++;
            // Accepted bytes are 0x07 to 0x0D, 0x20 to 0x7E and 0x80 to 0xFE. Binary bytes are
            // 0x00 to 0x06, 0x0E to 0x1F, 0x7F and 0xFF.
            if (i >= 0x07 && i <= 0x0D) {
                if (verbose) {
                    System.out.print ((char)(i));
                }
            } else if (i >= 0x20 && i <= 0x7E) {
                if (verbose) {
                    System.out.print ((char)(i));
                }
            } else if (i >= 0x80 && i <= 0xFE) {
                if (verbose) {
                    System.out.print ((char)(i));
                }
            } else {
                isBinary = true;
                // A bad byte among the first four does not stop the loop, so the mark can still be
                // read. A UTF-16LE file starting FF FE has a binary 0xFF at byte 1, yet it is
                // identified at byte 4.
                if (characterPos > detectionBufferSize) {
                    break;
                }
            }
        }

        FileHelper.characterPos = characterPos;
        bis.close ();
        bis = null;
        fis = null;
        // i is only -1 here when the whole file was read without stopping early
        if (verbose && i != -1) {
            System.out.println ("\nBinary character value: " + i);
        }
        if (isBinary) {
            return null;
        } else {
            return textType;
        }
    }
	
    /*
     * Detection is done by detecting the Byte Order Mark (BOM).
     */

    private static String detectByteOrderMark (int[] byteOrderMark) {
        String encoding = null;

        if (verbose) {
            for (int i=0; i<byteOrderMark.length; i++) {
                System.out.println ("byteOrderMark[" + i + "]=" + Integer.toHexString(byteOrderMark[i]));
            }
        }
        // UTF-8 needs all three mark bytes. UTF-16 needs two, so the other buffer bytes are not
        // checked.
        if (byteOrderMark[0] == 0xEF &&
            byteOrderMark[1] == 0xBB &&
            byteOrderMark[2] == 0xBF) {
            encoding = utf8Encoding;
        } else if (byteOrderMark[0] == 0xFE &&
                   byteOrderMark[1] == 0xFF) {
            encoding = utf16beEncoding;
        } else if (byteOrderMark[0] == 0xFF &&
                   byteOrderMark[1] == 0xFE) {
            encoding = utf16leEncoding;
        }
        if (verbose) {
            System.out.println ("ByteOrderMark is " + encoding);
        }
        return encoding;
    }

    /**
     * Checks that the file is valid for the given character set, based on
     * the Byte Order Mark and on decoding the start of the file.
     *
     * @param fileName the name of the file
     * @param encoding the character set used in the file.
     *
     * @return true if the file was read correctly with the indicated
     * byteOrder, false otherwise
     */

    public static boolean isFileValidByBOM(String fileName,
                                           String encoding) {
        FileInputStream fis = null;
        FileChannel fc = null;
        MappedByteBuffer mbb = null;
        boolean isValid = true;

        try {
            File file = new File (fileName);
            long fileLength = file.length();
            // Only the first 200000 bytes are mapped and decoded.
            boolean truncated = fileLength > 200000;
            fileLength = Math.min(fileLength, 200000);

            // The leading bytes must match the byte order of the encoding
            byte[] buffer1 = new byte[detectionBufferSize];
            fis = new FileInputStream(file);
            int chr = fis.read(buffer1, 0, detectionBufferSize);
            fis.close();
            // The leading bytes are reread to confirm the mark. Without a UTF-16 encoding, a file
            // starting FF FE is rejected.
            if (encoding.equals(utf16leEncoding)) {
                if (!(chr >= 2 && buffer1[0] == (byte)Integer.parseInt("FF", 16) && buffer1[1] == (byte)Integer.parseInt("FE", 16))) {
                    // Thrown only to reach the catch, which reports the file as invalid.
                    throw new Exception();
                }
            } else if (encoding.equals(utf16beEncoding)) {
                if (!(chr >= 2 && buffer1[0] == (byte)Integer.parseInt("FE", 16) && buffer1[1] == (byte)Integer.parseInt("FF", 16))) {
                    throw new Exception();
                }
            } else {
                if (chr >= 2 && buffer1[0] == (byte)Integer.parseInt("FF", 16) && buffer1[1] == (byte)Integer.parseInt("FE", 16)) {
                    throw new Exception();
                }
            }

            fis = new FileInputStream(file);
            fc = fis.getChannel();
            mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);

            // Decoding fails if the content is not valid in the encoding; a sequence cut at the
            // end of a truncated buffer is left undecided
            CoderResult result = Charset.forName(encoding).newDecoder().decode(mbb, CharBuffer.allocate((int) fileLength), !truncated);
            if (result.isError()) {
                throw new Exception();
            }
        } catch (Exception e) {
            isValid = false;
        }

        // A mapped buffer is released only when it is garbage collected. Dropping the reference
        // and requesting a collection lets the mapping go.
        if (mbb != null) {
            mbb = null;
            System.gc();
        }

        try {
            if (fc != null) {
                fc.close();
            }
        } catch (Exception d) {
        }
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (Exception e) {
        }

        return isValid;
    }

    public static boolean isByteOrderMark (int character) {

        // 0xFEFF is the byte order mark as a decoded character.
        if (character == 0xFEFF) {
            return true;
        } else {
            return false;
        }
    }

    public static int isByteOrderMark (byte[] characters) {

        if (characters.length == 0) {
            return -1;
        }
        // Only the big-endian mark FE FF is recognized. Returns the mark length, or -1 otherwise.
        if (characters.length >= 2 &&
            characters[0] == (byte) 0xFE &&
            characters[1] == (byte) 0xFF) {
            return 2;
        }
        return -1;
    }

    public static int isByteOrderMark (char[] characters) {

        if (characters.length == 0) {
            return -1;
        }
        if (characters[0] == 0xFEFF) {
            return 1;
        }
        // Matches when the characters hold the raw UTF-8 mark bytes. The result is how many
        // leading elements form the mark.
        if (characters.length >= 3 &&
            characters[0] == 0xEF &&
            characters[1] == 0xBB &&
            characters[2] == 0xBF) {
            return 3;
        }
        return -1;
    }

    public static boolean isEmpty (String fileName)
        throws FileNotFoundException, IOException {
        int i = 0;
        FileInputStream fis = new FileInputStream (fileName);

        if ((i = fis.read ()) != -1) {
            fis.close ();
            return false;
        }
        fis.close ();

        return true;
    }

    /**
     * Converts a file from a specified charset to another
     * target character set.
     *
     * @param sourceFile the source file.
     * @param sourceCharset description of the source character set.
     * @param targetFile the file to write the output.
     * @param targetCharset description of the target character set.
     *
     * @exception IOException the targetFile cannot be created.
     * @exception UnsupportedEncodingException a character set is not supported.
     */

    public static void convertCharacterSet (File sourceFile,
                                            String sourceCharset,
                                            File targetFile,
                                            String targetCharset)
        throws IOException,
               UnsupportedEncodingException,
               Exception {

        BufferedReader inputReader = null;
        BufferedWriter outputWriter = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        InputStreamReader isr = null;
        OutputStreamWriter ow = null;

        try {
            // Open the source reader and the target writer
            fis = new FileInputStream(sourceFile);
            isr = new InputStreamReader(fis, sourceCharset);
            inputReader = new BufferedReader(isr);

            fos = new FileOutputStream(targetFile);
            ow = new OutputStreamWriter(fos, targetCharset);
            outputWriter = new BufferedWriter(ow);

            boolean firstRead = true;
            char[] cbuf = new char[4096];
            int bytesRead = 0;

            while ((bytesRead = inputReader.read(cbuf, 0, cbuf.length)) != -1) {

                // Is this the first read? If so, we need to check
                // if we have a byte order mark to know what to do in
                // case the target type is UTF-16LE or UTF-16BE.
                if (firstRead) {
                    firstRead = false;
                    // This applies to the first chunk only. A leading mark is dropped unless the
                    // target is UTF-16LE or UTF-16BE. For those targets a mark is added if
                    // missing, because those encoders write none, so their output always starts
                    // with a mark.
                    if (FileHelper.isByteOrderMark (cbuf[0]) &&
                        !targetCharset.equals (FileHelper.utf16leEncoding) &&
                        !targetCharset.equals (FileHelper.utf16beEncoding)) {
                        // cbuf[0] is valid here, because a read into a non-empty buffer returns at
                        // least one character or -1.
                        outputWriter.write (cbuf, 1, bytesRead - 1);
                        continue;
                    } else if (!FileHelper.isByteOrderMark (cbuf[0])) {
                        if (targetCharset.equals (FileHelper.utf16leEncoding)) {
                            outputWriter.write (0xFEFF);
                        } else if (targetCharset.equals (FileHelper.utf16beEncoding)) {
                            outputWriter.write (0xFEFF);
                        }
                    }
                }
                outputWriter.write (cbuf, 0, bytesRead);
            }

            inputReader.close();
            isr.close();
            fis.close ();
            inputReader = null;
            isr = null;
            fis = null;

            outputWriter.close();
            ow.close();
            fos.close ();
            outputWriter = null;
            ow = null;
            fos = null;
        } catch (Exception e) {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (Exception dd) {
            }
            try {
                if (outputWriter != null) {
                    outputWriter.close();
                }
            } catch (Exception dd) {
            }
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception dd) {
            }
            try {
                if (ow != null) {
                    ow.close();
                }
            } catch (Exception dd) {
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception dd) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception dd) {
            }
            // After closing whatever was opened, the original exception is rethrown.
            throw e;
        }
    }

    public static void main (String[] args) {
        boolean empty;
        boolean binary;

        // Verbose mode echoes accepted bytes and prints the mark bytes. args[0] is required.
        verbose = true;

        try {
            empty = isEmpty (args[0]);
        } catch (FileNotFoundException e) {
            System.out.println ("File not found");
            return;
        } catch (IOException e) {
            System.out.println ("Error reading file");
            return;
        }

        if (empty) {
            System.out.println ("isEmpty");
        } else {
            System.out.println ("isNotEmpty");
        }
        try {
            binary = isBinary (args[0]);
        } catch (FileNotFoundException e) {
            System.out.println ("File not found");
            return;
        } catch (IOException e) {
            System.out.println ("Error reading file");
            return;
        }
        if (binary) {
            System.out.println ("isBinary");
            System.out.println ("characterPos " + characterPos + ", octal=" + Integer.toOctalString(characterPos));
            System.out.println ("line=" + lineNumber + ", char=" + charInLine);
        } else {
            System.out.println ("isAscii");
        }
    }
}
