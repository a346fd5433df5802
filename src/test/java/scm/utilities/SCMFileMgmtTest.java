/*
 * Checks SCMFileMgmt against small inputs that each case builds itself. The cases cover readLine
 * on a byte stream that holds a 0xFF byte, makeFileWritable on a read-only file and on a
 * directory, and readFile on a URL whose stream records when it is closed. Files live in the
 * TemporaryFolder rule's folder, so no case depends on another.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SCMFileMgmtTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void readLineReadsPastA0xFFByte() throws Exception
   {
      // ISO-8859-1 maps each char to exactly one byte, so these separator bytes match what
      // readLine decodes with the same charset.
      byte[] sep = System.lineSeparator().getBytes(StandardCharsets.ISO_8859_1);
      // The layout is 'a', 0xFF, 'b', the separator, then 'c'. With a one-byte "\n" separator that
      // makes 5 bytes.
      byte[] data = new byte[3 + sep.length + 1];
      data[0] = 'a';
      data[1] = (byte)0xFF;
      data[2] = 'b';
      System.arraycopy(sep, 0, data, 3, sep.length);
      data[data.length - 1] = 'c';
      ByteArrayInputStream in = new ByteArrayInputStream(data);

      StringBuffer line = new StringBuffer();
      // (byte)0xFF is -1 as a signed byte, the same value InputStream.read gives at end of stream.
      // Even so, the first line must hold all three characters, and the call must return the
      // separator's length.
      assertEquals(sep.length, SCMFileMgmt.readLine(in, line, "ISO-8859-1", new StringBuffer()));
      assertEquals(3, line.length());
      assertEquals('b', line.charAt(2));
      line.setLength(0);
      // No separator follows 'c', so the expected count is 0 and the line holds only "c".
      assertEquals(0, SCMFileMgmt.readLine(in, line, "ISO-8859-1", new StringBuffer()));
      assertEquals("c", line.toString());
   }

   @Test
   public void makeFileWritableReplacesTheFileWithAWritableCopy() throws Exception
   {
      File file = folder.newFile("notes.txt");
      Files.write(file.toPath(), "keep me".getBytes(StandardCharsets.UTF_8));
      file.setReadOnly();
      // The test expects the same absolute path back, the content kept, the file writable, and no
      // second file left in the folder.
      File result = SCMFileMgmt.makeFileWritable(file);
      assertEquals(file.getAbsoluteFile(), result);
      assertEquals("keep me", new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
      assertTrue(result.canWrite());
      assertEquals(1, folder.getRoot().list().length);
   }

   @Test
   public void makeFileWritableKeepsTheOriginalWhenItCannotBeCopied() throws Exception
   {
      // A directory cannot be copied as file content, so makeFileWritable must leave it as it is
      // and add nothing beside it.
      File unreadable = folder.newFolder("cannot-copy");
      SCMFileMgmt.makeFileWritable(unreadable);
      assertTrue(unreadable.isDirectory());
      assertEquals(1, folder.getRoot().list().length);
   }

   /** Reading a URL closes the stream it opened. */
   @Test
   public void readingAUrlClosesItsStream() throws Exception
   {
      // A one-element array lets the anonymous close() set a flag the test reads afterwards,
      // because a local boolean could not be assigned from the inner class.
      boolean[] closed = { false };
      // The custom handler serves the made-up "test:" scheme without any network, and each
      // connection returns the bytes of "data".
      URL url = new URL(null, "test:data", new URLStreamHandler()
      {
         protected URLConnection openConnection(URL u)
         {
            return new URLConnection(u)
            {
               public void connect()
               {
               }

               public InputStream getInputStream()
               {
                  return new ByteArrayInputStream("data".getBytes(StandardCharsets.UTF_8))
                  {
                     public void close()
                     {
                        closed[0] = true;
                     }
                  };
               }
            };
         }
      });
      assertEquals("data", new String(SCMFileMgmt.readFile(url), StandardCharsets.UTF_8));
      // readFile must close the stream it got from the connection, not only read it.
      assertTrue(closed[0]);
   }
}
