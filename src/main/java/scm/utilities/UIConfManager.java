package scm.utilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Manages read/write access to the user's SCMui configuration file
 */
public class UIConfManager
{

   /** Instance of the single instance of this class (singleton) */
   private static UIConfManager sharedInstance = null;


   /** Private constructor. Access is only with instance() */
   private UIConfManager ()
   {
   }  // end constructor


   /** Get the singleton instance of the SCM UI config manager */
   public static UIConfManager instance()
   {
      // The instance is created on the first call and reused afterwards.
      if (sharedInstance == null)
         sharedInstance = new UIConfManager();
      return (sharedInstance);

   }  // end instance()



   /**
   * Data element to create a table representation of the SCMui configuration file.
   * Results in a vector for hosts, ports and SSL flags.
   * @see #getValueAt
   */
   public static class UIConfData
   {
      /** SCMui config file name */
      private static final String configFileName = ".SCMui";

      /** Default host marker "*" */
      private static final String defaultMarker = "*";

      /** Field separator in the SCMui configuration file */
      private static final char fieldSeparator = ':';

      /** Singleton instance of the UI configuration data */
      static UIConfData sharedData = null;

      /** SCMui has been initialized flag */
      static boolean initialized = false;

      /** The .SCMui file for this user */
      File file;

      /** The installation directory path */
      String installDir;

      /** Vector of host names from the SCMui file */
      Vector hosts = new Vector();

      /** Vector of port numbres from the SCMui file */
      Vector ports = new Vector();

      /** Vector of SSL flags from the SCMui file */
      Vector sslFlags = new Vector();

      /** Row of the table (host-port-SSL set) that will be selected by default */
      int defaultIndex = 0;


      /** Private constructor. Access is only with instance() */
      private UIConfData ()
      {
         // The first call to instance() reads the user's file.
         load();
      }  /* end constructor */


      /**
      * Get this user's UI configuration data
      */
      public static UIConfData instance()
      {
         if (sharedData == null)
            sharedData = new UIConfData();

         return (sharedData);

      }  /* end instance() */


      /**
      * Load UI configuration data for this user
      */
      void load ()
      {
         // Temporary variable used to build/manage path of .SCMui file
         StringBuffer buffer = new StringBuffer();

         // Create the .SCMui file from
         // user.home path, file separstor char, and file name
         buffer.append(System.getProperty("user.home"));
         buffer.append(File.separator);
         buffer.append(configFileName);

         try
         {
            if (this.file == null)
               this.file = new File(buffer.toString());
         }
         catch (Exception E)
         {
            return;
         }

         // Get the UI configuration data from the .SCMui file
         if (file != null && file.isFile())
         {
            // An old-format file is rewritten first. The file returned may be the temporary copy
            // rather than the one passed in.
            try
            {
               // Conver the file if it exists and is not in the correct format
               file = UIConfDataConverter.convert(file);
            }
            catch (Exception E)
            {
               System.err.println("Exception caught reading SCMui file, " +
                                  "exception: " + E.getMessage());
               return;
            }

            // Local variables used while processing the data
            BufferedReader reader;
            String installDir = null;
            StreamTokenizer parser;
            boolean foundDefault = false;
            boolean haveRowWithData = false;
            int currentColumn = 0;
            int currentRow = 0;

            try
            {
               // Read the installation directory
               // (it is the first line of the file)
               reader = new BufferedReader(new FileReader(this.file));
               // The tokenizer below shares this reader, so parsing starts at the second line and
               // the first line is never read as a host row.
               this.installDir = reader.readLine();
            }
            catch (Exception E)
            {
               System.err.println("Exception caught reading SCMui installation directory:\n" +
                                  E.getMessage());
               E.printStackTrace();
               return;
            }

            try
            {
               // Read the remaining lines of the file
               parser = new StreamTokenizer(reader);

               // Reset syntax and treat all printable characters as word characters
               parser.resetSyntax();
               parser.eolIsSignificant(true);
               // Every character from '!' up is a word character, so host names, ports and the "*"
               // marker each come back as one TT_WORD. Space and control characters stay ordinary
               // single-character tokens.
               parser.wordChars('!', 255);

               // The field separator is returned as a token of its own
               parser.ordinaryChar(fieldSeparator);

               // Parse the file
               while (parser.nextToken() != StreamTokenizer.TT_EOF)
               {
                  // After resetSyntax the newline is an ordinary character, and '\n' equals
                  // TT_EOL, so it still arrives here. '\r' has to be tested separately, which
                  // means a CRLF ending gives two end-of-line events.
                  if (parser.ttype == StreamTokenizer.TT_EOL ||
                        parser.ttype == '\r')
                  {
                     // haveRowWithData is true right after an end of line and false once data is
                     // seen. The row counter therefore advances only once per data line, so CRLF
                     // endings and blank lines do not shift row numbers and currentRow stays in
                     // step with the index into hosts.
                     if (!haveRowWithData)
                     {
                        haveRowWithData = true;
                        currentRow++;
                     }
                     currentColumn = 0;
                     // A missing port is padded with null and a missing SSL flag with false, so
                     // the three vectors stay the same length row by row. For example, a line
                     // "build1" alone yields host "build1", port null and SSL false.
                     if (hosts.size() > ports.size())
                        ports.add(null);
                     if (ports.size() > sslFlags.size())
                        sslFlags.add(new Boolean(false));
                  }
                  else
                  {
                     haveRowWithData = false;
                     if (parser.ttype == fieldSeparator)
                     {
                        // Only the separator advances the column. Two separators in a row skip a
                        // field, so "host::ssl" leaves the port empty, and it is padded with null
                        // at the end of the line.
                        currentColumn++;
                     }
                     else
                     {
                        switch (currentColumn)
                        {
                           case 0:  // host name
                              if (parser.ttype == StreamTokenizer.TT_WORD)
                                 hosts.add(parser.sval);
                              else
                                 hosts.add(new String(""));
                              break;
                           case 1:  // port number
                              if (parser.ttype == StreamTokenizer.TT_WORD)
                              {
                                 try
                                 {
                                    // decode also accepts hex and octal, so "0x1F90" gives 8080
                                    // and "010" gives 8. Anything it cannot parse leaves a null
                                    // port for the row.
                                    Integer value = Integer.decode(parser.sval);
                                    ports.add(value);
                                 }
                                 catch (NumberFormatException E)
                                 {
                                    ports.add(null);
                                 }
                              }
                              else
                                 ports.add(null);
                              break;
                           case 2:  // using SSL
                              // Any word at all in the third field counts as SSL. saveFile writes
                              // "ssl" for true and nothing for false, and both read back the same.
                              if (parser.ttype == StreamTokenizer.TT_WORD)
                                 sslFlags.add(new Boolean(true));
                              else
                                 sslFlags.add(new Boolean(false));
                              break;
                           case 3:
                              // Only the first "*" counts, and later marked rows are ignored.
                              // currentRow is 0 for the first line after the installation
                              // directory, matching index 0 in hosts.
                              if (!foundDefault)
                              {
                                 // the default row is marked with '*'
                                 if (parser.ttype == StreamTokenizer.TT_WORD &&
                                       parser.sval != null &&
                                       parser.sval.equals(defaultMarker))
                                 {
                                    foundDefault = true;
                                    defaultIndex = currentRow;  // NOTE: Not reset--stops with first default
                                 }

                              }
                              break;
                        }
                     }
                  }
               }
            }
            catch (IOException E)
            {
               System.err.println("Exception caught parsing SCMui file:\n" +
                                  E.getMessage());
            }
            finally
            {
               UIConfDataConverter.closeReader(reader);
            }

            // This repeats the padding for a last line that has no trailing newline.
            if (hosts.size() > ports.size())
               ports.add(null);
            if (ports.size() > sslFlags.size())
               sslFlags.add(new Boolean(false));

            // This is set even if parsing stopped on an IOException. It stays false when no file
            // exists, so saveFile does nothing until addRow sets it.
            initialized = true;
         }

         return;

      }  // end load()


      /**
      * Returns whether the SCMui has been initialized/loaded
      */
      public boolean isInitialized()
      {
         return (initialized);
      }

      /**
      * Load data from a specific file.
      * <p>This method is only valid if {@link #isInitialized isInitialized()} returns false.</p>
      * @param file File to load
      */
      void loadFrom(File file)
      {
         if (isInitialized() == false)
         {
            this.file = file;
            load();
         }
      }


      /** Write the SCMui file to disk */
      public void saveFile()
      {

         // Check to see if we've initialized the SCMui Configuration Data
         if (isInitialized() == false)
            return;    // No: Nothing to do. Shouldn't happen--but check

         // Remove the file if there are no hosts, otherwise write them to the file
         if (hosts.size() == 0)
         {
            // We don't have any data so remove the file
            file.delete();
         }
         else // save the file
         {
            try
            {
               int i = 0;
               // PrintWriter does not throw IOException from its print calls. Only a failure to
               // open the file reaches the catch below.
               PrintWriter writer = new PrintWriter(new FileOutputStream(file));

               // See if we need to reset the default installation directory path
               if (installDir == null || installDir.equals("null"))
               {
                  // install directory has not been set for whatever reason
                  // Try to get it from the current environment again
                  installDir = SCMEnv.getEnv("SCM_ROOT");
               }

               // Write the installation directory path to the first line of the file
               writer.println(installDir);

               // Write the remaining rows to the file
               do
               {
                  // The do-while needs at least one row, which the hosts.size() == 0 branch above
                  // guarantees. Each row is written as "host:port:ssl:" plus "*" on the default
                  // row, e.g. "build1:8080:ssl:*" or "build2:::".
                  Object _host = hosts.elementAt(i);
                  String host;    /* the host name, port, and SSL flag */
                  Object _port = ports.elementAt(i);
                  String port;
                  Boolean _ssl = (Boolean)sslFlags.elementAt(i);
                  String ssl;

                  if (_host != null)
                  {
                     host = _host.toString();
                  }
                  else
                  {
                     host = new String("");
                  }

                  if (_port != null)
                  {
                     port = _port.toString();
                  }
                  else
                  {
                     port = "";
                  }

                  if (_ssl.booleanValue())
                  {
                     ssl = "ssl";
                  }
                  else
                  {
                     ssl = "";
                  }

                  writer.print(host + fieldSeparator +port + fieldSeparator +
                               ssl + fieldSeparator);

                  // Write the default marker "*"
                  // if, and only if, this host-port-SSL set was set as the default
                  if (defaultIndex == i) writer.print(defaultMarker);

                  // A newline is written only between rows, so the file has no trailing newline.
                  // load pads the last row after its loop.
                  if (++i < hosts.size())
                  {
                     writer.println("");
                  }
               }
               while (i < hosts.size());

               writer.close();
            }
            catch (IOException E)
            {
               System.err.println("Unable to save .SCMui:\n" + E.getMessage());
            }

            initialized = true;
         }

         return;  /* end saveFile() */

      }


      /**
      * Get the number of rows (entires) in the SCMui file
      *
      * @return int Number of rows in the file
      */
      public int getRowCount()
      {
         return (hosts.size());

      }  // end getRowCount


      /**
      * Get the value for the specified cell.
      * <p>
      * NOTE that the return value is a complex object (String, Integer, Boolean),
      * so if the cell is empty it's value will be null.
      * </p>
      *
      * @param rowNo Row to get the cell's value from
      * @param colNo Column to get the cell's value from
      * @return Object Value of the cell (or null if the cell is empty)
      */
      public Object getValueAt(int rowNo, int colNo)
      throws IllegalArgumentException
      {
         Object value;
         // Only columns 0 to 3 and existing rows are valid. Anything else throws rather than
         // returning null.
         if (colNo < 0 || rowNo < 0 ||
               colNo > 3 || rowNo > hosts.size() - 1)
            throw (new IllegalArgumentException("Bad cell (" + rowNo + "," +
                                                colNo + ")."));
         else
         {
            switch (colNo)
            {
               case 0:  // host name (String)
                  value = hosts.get(rowNo);
                  break;
               case 1:  // port number (Integer)
                  value = ports.get(rowNo);
                  break;
               case 2:  // SSL flag (Boolean)
                  value = sslFlags.get(rowNo);
                  break;
               case 3:  // if the value of this row and the default row match
                  // The default column is computed from defaultIndex rather than stored, so at
                  // most one row reads true.
                  value = new Boolean(rowNo == defaultIndex);
                  break;
               default:
                  throw (new IllegalArgumentException("Bad cell (" + rowNo + "," +
                                                      colNo + ")."));
            }
         }

         return (value);

      }  // end getValueAt()


      /**
      * Set the row that is selected by default
      */
      void setDefaultIndex(int rowNo)
      {
         defaultIndex = rowNo;

         return;

      }


      /**
      * Add a host-port-sslFlag data set
      * <p>
      * Returns the index of the added row, otherwise returns -1 if the host name
      * is invalid or null, or if the SSL flag is null.
      * </p>
      *
      * @param host Host name
      * @param port Prot number (can be null)
      * @param sslFlag SSL flag
      * @returns int Index of the added row, otherwise -1 if all required
      *              values are not available
      */
      public int addRow(String host, String port, Boolean sslFlag)
      {
         // A port is optional, but a host and an SSL flag are required. A rejected row leaves all
         // three vectors unchanged.
         if ((host == null) || (host.length() == 0) || (sslFlag == null))
            return (-1);
         else
         {
            Integer portNo;
            hosts.add(host);
            try
            {
               // Try to get the port number from the input string
               portNo = Integer.decode(port);
               ports.add(portNo);
            }
            catch (Exception E)
            {
               ports.add(null);
            }
            sslFlags.add(sslFlag);

            // Adding a row makes the data savable even when no file was loaded.
            initialized = true;
            return (hosts.size()-1);
         }

      }  // end addRow


      /**
      * Removes a row (host-port-ssl-default set) from the file
      */
      void removeRow(int rowNo)
      {
         hosts.remove(rowNo);
         ports.remove(rowNo);
         sslFlags.remove(rowNo);
         // When the removed row was the default, the default moves to the row above. If that row
         // was 0, index 0 now names the next row.
         if ((defaultIndex == rowNo && defaultIndex != 0) || rowNo < defaultIndex)
            defaultIndex--;

         return;

      }  // end removeRow


      /**
      * Get the default host name
      *
      * @returns String String containing the host name, null if none
      */
      public String getDefaultHost()
      {
         String value = null;

         // An out-of-range defaultIndex, such as after every row is removed, gives null.
         if (defaultIndex >= 0 && defaultIndex < hosts.size())
            value = (String)hosts.elementAt(defaultIndex);
         return (value);

      }  // end getDefaultHost


      /**
      * Get the default host's port number
      *
      * @returns Integer Port number, null if none defined or not set
      */
      public Integer getDefaultPort()
      {
         Integer value = null;

         if (defaultIndex >= 0 && defaultIndex < ports.size())
            value = (Integer)ports.elementAt(defaultIndex);
         return (value);

      }  // end getDefaultPort


      /**
      * Get the default host's SSL flag
      *
      * @returns Boolean True if using SSL; false otherwise.
      */
      public Boolean getDefaultSSL()
      {
         // The result stays false when no flag can be read.
         Boolean value = new Boolean(false);

         if (defaultIndex >= 0 && defaultIndex < ports.size())
            value = (Boolean)sslFlags.elementAt(defaultIndex);
         return (value);

      }  // end getDefaultSSL


      /**
      * Get the Installation Directory
      *
      * @returns String String containing the installation directory path, or
      *                 null if it was not read
      */
      public String getInstallDir()
      {
         return (installDir);

      }  // end getInstallDir


   }  /* end of class UIConfData */



   /**
   * Converts an old version of the SCMUI conf file to the version where the port is in a separate field.
   */
   static class UIConfDataConverter
   {
      /**
       * The file is returned unchanged when it looks current or cannot be read. Otherwise a
       * converted copy is written to ".SCMui.conv" in the home directory, the original is deleted
       * and the copy is renamed into its place.
       */
      public static File convert(File file)
      {
         String installDir = null;    /* installation directory path */
         String host = null;          /* Host data */
         String lastError = null;     /* last error encountered */
         BufferedReader inbr = null;  /* input buffered reader */

         // Need to read the install directory and the first host line
         // to determine the format of the file
         try
         {
            inbr = new BufferedReader(new FileReader(file));

            installDir = inbr.readLine();  // Line 1 should be the install path
            host = inbr.readLine(); // Line 2 should be the first host entry
         }
         catch (Exception E)
         {
            lastError = E.getMessage();
         }

         // Check to see if there are any obvious reasons for returning file as-is
         if ((installDir == null) && (host == null))
         {
            System.err.println("Exception caught: " + lastError);
            closeReader(inbr);
            return (file);
         }
         else
         {
            File tmpfile = null; /* temporary file */
            int i;               /* counter */

            if (host != null)
            {
               // Check to see whether the file is already in the new format--
               // we'll use the valid install directory test for that
               File test = new File(installDir);
               // A first line naming an existing directory is taken as the installation path,
               // which marks the current format.
               if (test.exists() && test.isDirectory())
               {
                  // The old format probably wouldn't have the install directory
                  // as the first line in the file
                  closeReader(inbr);
                  return (file);
               }
            }
            else
            {
               // Only the installation directory line is present, so there is nothing to convert
               closeReader(inbr);
               return (file);
            }

            // Count the field separators in the 2nd line to determine
            // if we need to bother converting the file
            int len = host.length();
            // Three separators mean the host, port, SSL and default fields are all present, e.g.
            // "build1:8080::*".
            int splits = 0;
            for (i = 0; i < len; i++)
            {
               if (host.charAt(i) == ':')
                  splits++;
            }  // end checking for the new file format

            // This file is already in the correct format--so leave it as-is
            if (splits == 3)
            {
               closeReader(inbr);
               return (file);
            }

            // If here: process the file
            // While we're not at the end of the file, parse lines
            // and re-write to temp file
            PrintWriter writer = null;
            try
            {
               StringBuffer buffer = new StringBuffer();
               buffer.append(System.getProperty("user.home"));
               buffer.append(File.separator);
               buffer.append(UIConfData.configFileName);
               buffer.append(".conv");

               tmpfile = new File(buffer.toString());
               writer = new PrintWriter(new FileOutputStream(tmpfile));
               writer.println(installDir);

               while (host != null)
               {
                  // Split the current line at its last field separator
                  int start = host.lastIndexOf(UIConfData.fieldSeparator);
                  // Lines with no separator are left out of the converted file.
                  if (start == -1)
                  {
                     // Skip lines without a field separator
                     host = inbr.readLine();
                     continue;
                  }

                  // Write out the data
                  writer.print(host.substring(0, start));
                  // The text from start onward still begins with the separator, so one more
                  // separator is inserted before the last one: "build1:8080" becomes
                  // "build1::8080".
                  writer.print(UIConfData.fieldSeparator);
                  writer.println(host.substring(start,host.length()));

                  host = inbr.readLine();
               }  // end while we are not at the end of the file
               writer.flush();
               writer.close();
               inbr.close();
               // The original is deleted before the rename. If renameTo fails, the data stays
               // under the ".conv" name and that file is returned for reading.
               file.delete();

               // Move the new file into place as we're done with the old one
               if (tmpfile.renameTo(file))
                  tmpfile = file;
            }
            catch (Exception E)
            {
               // Couldn't write to the temporary file, so don't bother
               // converting the file.
               // Try to flush the converted file first, though
               try
               {
                  if (writer != null)
                  {
                     writer.flush();
                     writer.close();
                  }

                  // Remove the tmpfile if we can
                  if (tmpfile != null)
                     tmpfile.delete();

                  closeReader(inbr);
               }
               catch (Exception E2)
               {
               }

               // On any failure the partial ".conv" file is removed and the original is used as it
               // was.
               return (file);
            }

            return (tmpfile);
         }  // end converting the file

      }  // end convert()


      /** Close the reader, ignoring any error */
      private static void closeReader(BufferedReader reader)
      {
         if (reader == null)
            return;
         try
         {
            reader.close();
         }
         catch (IOException E)
         {
         }
      }


   }  /* end of class UIConfDataConverter */


   /**
   * A table model for the SCMui file (a table representation of the file)
   *
   * @see UIConfData
   */
   public static class UIConfTableModel extends AbstractTableModel
   {
      private final String[] columnNames =  /* column names */
         {"SCM Host", "Port", "Uses SSL", "Default"};

      /**
       * Port uses Object because its cells may hold null or an Integer. JTable shows the two
       * Boolean columns as check boxes.
       */
      private final Class[] columnClasses = /* column classes */
         {String.class, Object.class, Boolean.class, Boolean.class};


      /**
      * Get the class type for the values in the table's columns
      */
      @Override
      public Class getColumnClass(int column)
      {
         return (columnClasses[column]);

      }  // end getColumnClass


      /**
      * Get the number of rows in the table
      * <p>
      * NOTE:  Each line of the file except the installation directory is a row
      * in the table model.
      * </p>
      */
      public int getRowCount()
      {
         return (UIConfData.instance().getRowCount());

      }  // end getRowCount


      /**
      * Get the number of columns in the table
      */
      public int getColumnCount()
      {
         return (columnNames.length);

      }  // end getColumnCount


      /**
      * Get the name of the specified column
      */
      @Override
      public String getColumnName(int column)
      {
         return (columnNames[column]);

      }  // end getColumnName


      /**
      * Get the value of the cell
      */
      public Object getValueAt(int rowIndex, int colIndex)
      {
         Object value = null;

         // This reads sharedData directly, so UIConfData.instance() must already have run, as it
         // does in getRowCount.
         if (UIConfData.sharedData.isInitialized())
            value = UIConfData.instance().getValueAt(rowIndex, colIndex);

         return (value);

      }  // end getValueAt


      /**
      * Update the value of a cell in the table
      */
      @Override
      public void setValueAt(Object value, int rowIndex, int colIndex)
      {
         switch (colIndex)
         {
            case UIConfTable.DEFAULT_COLUMN:
               // Set the default for this row in the Data object
               UIConfData.instance().setDefaultIndex(rowIndex);
               // The whole table is refreshed because the old default row's check box changes too.
               this.fireTableDataChanged();
               break;
         }

         return;

      }  // end setValueAt


      /**
      * Add a row to the table
      */
      public void addRow(String host, String port, Boolean ssl)
      {
         if (host != null && host.length() != 0)
         {
            // Add the row to the UIConfData object
            UIConfData data = UIConfData.instance();
            data.addRow(host, port, ssl);

            // Set this host as the default, as well
            data.setDefaultIndex(data.getRowCount()-1);
            this.fireTableDataChanged();
         }

         return;

      }  // end addRow


      /**
      * Delete multiple rows from the table
      */
      public void deleteRows(int[] rowNos)
      {
         if (rowNos != null && rowNos.length != 0)
         {
            UIConfData data = UIConfData.instance();
            // Removing from the last index down keeps the lower indices pointing at the same rows.
            // This relies on rowNos being in ascending order, which is how JTable.getSelectedRows
            // returns them.
            for (int i = rowNos.length-1; i >= 0; i--)
            {
               data.removeRow(rowNos[i]);
            }

            /* Update the table before exiting. */
            this.fireTableDataChanged();
         }

         return;

      }  // end deleteRows


      /**
      * Specifies whether a cell is editable or not
      *
      * NOTE:  Currently only the default column is editable
      */
      @Override
      public boolean isCellEditable(int row, int col)
      {
         return (col==UIConfTable.DEFAULT_COLUMN);

      }  // end isCellEditable


   }  // end class UIConfTableModel


   /**
   * Table that displays the UI configuration data
   *
   */
   public static class UIConfTable extends JTable
   {
      static final int HOST_COLUMN = 0;
      static final int NAME_COLUMN = 0;   /* Name, Host columns are the same */
      static final int PORT_COLUMN = 1;
      static final int SSL_COLUMN = 2;
      static final int DEFAULT_COLUMN = 3;


      /**
      * Constructor
      */
      public UIConfTable(TableModel model)
      {
         super(model);

         // Customize column widths
         getColumnModel().getColumn(HOST_COLUMN).setPreferredWidth(100);

         return;

      }  // end constructor


      /**
      Get the preferred size of the viewport for this table.
      <p>
      The height is 7 times the current font height.  The
      width is the 24 times the width of the 'm' character in the font.
      </p>
      */
      @Override
      public Dimension getPreferredScrollableViewportSize()
      {
         FontMetrics fm = getFontMetrics(getFont());
         // For example, an 'm' 7 pixels wide and a 16-pixel line give 168 by 112.
         Dimension d =
            new Dimension(fm.charWidth('m') * 24, fm.getHeight() * 7);
         return (d);

      }  // end getPreferredScrollableViewportSize


   }  /* end of class UIConfTable */


}  /* end of class UIConfManager */
