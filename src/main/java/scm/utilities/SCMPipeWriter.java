/*
 * Gzip-compresses a file into a PipedOutputStream as a Runnable, so a reader on another thread can
 * consume the connected PipedInputStream. It copies in 4096-byte chunks, then closes the
 * compressor, which writes the gzip trailer and closes the pipe, so the reader sees end of stream.
 * On failure it closes the pipe, compressor and input, ignoring their errors.
 */
package scm.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PipedOutputStream;
import java.util.zip.GZIPOutputStream;

public class SCMPipeWriter implements Runnable {
    private String filePath = null;
    private PipedOutputStream outPipe = null;

    public SCMPipeWriter(File filePath, PipedOutputStream outPipe) {
        this.filePath = filePath.getAbsolutePath();
        this.outPipe = outPipe;
    }
    public void run() {
        BufferedInputStream bist = null;
        GZIPOutputStream postout = null;
        byte[] bbuf = new byte[4096];
        int bread = 0;
        try {
            FileInputStream fis = new FileInputStream(filePath);
          bist = new BufferedInputStream(fis);
          postout = new GZIPOutputStream(this.outPipe);
          bread = 0;
          while ((bread = bist.read(bbuf, 0, 4096)) != -1)
          {
            postout.write(bbuf, 0, bread);
          }
          postout.close();
          bist.close();
          postout = null;
          bist = null;
          bbuf = null;
          outPipe.close();
          synchronized (outPipe) {
        }
      }
      catch (Exception ex) {
          try { outPipe.close();
          } catch (Exception ex1) {}
          try { postout.close();
          } catch (Exception ex1) {}
          try { bist.close();
          } catch (Exception ex1) {}
      }
    }
}
