package scm.transport;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import scm.xml.XmlEscape;

/**
 * This class keeps track of the edit commands for various file types.
 *
 * Design Notes: A CommandList is a sequence of EditCommand items. Each editing
 * command holds 3 pieces of information: command name, reg ex of what file types
 * it applies to, and the command to execute.
 */
public class EditCommand_d implements Serializable {

    /**
     * This is the name of this command
     */
    private String commandName;

    /**
     * This holds a regular expression which typically indicates what file
     * types should be handled by this command
     */
   private String regExp;


    /**
     * This indicates what gets executed when a command gesture is made
     */
    private String execStr;

	/**
     * If true the "Open With" shell is given the chance to open the file.
     */
	private boolean openWithFlag;

    //
    // constructors
    //
    /**
     * Needed for XML deserialization.
     *
     */
   EditCommand_d()
   {
      // All fields start empty because the parse handler sets them one element at a time.
      commandName = "";
      regExp = "";
      execStr = "";
	  openWithFlag = false;
   }

   /**
    * This defines a comand for a particular file name type (regular expression)
    *
    * @param name - command name
    * @param exp - regular expression (regexp) of file names that apply
    * @param execCmd - the actual command to execute on a match
    */
   public EditCommand_d(String name, String exp,  String execCmd) {
      commandName = name;
      regExp = exp;
      execStr = execCmd;
	  // openWithFlag starts false. toXML never writes it and the parser never sets it, so it does
	  // not survive an XML round trip.
	  openWithFlag = false;
   }

   //
   // accessors
   //
    /**
     * @return this command's identifier
     */
   public String getName() {
      return commandName;
   }

   /**
    * @return the regular expression that selects certain file names
    */
   public String getRegExp() {
      return regExp;
   }

   /**
    * This method gets the actual command that gets executed.
    *
    * @return the edit command
    */
   public String getExecStr() {
      return execStr;
   }

   /**
    * @return true if the "Open With" shell is given the opportunity to open the file
    */
   public boolean getOpenWithFlag() {
      return openWithFlag;
   }


   //
   // mutators
   //
   public void setName(String name) {
      commandName = name;
   }

   public void setRegExp(String exp) {
      regExp = exp;
   }

   public void setExecStr(String execCmd) {
      execStr = execCmd;
   }

   public void setOpenWithFlag(boolean openWithIt) {
      openWithFlag = openWithIt;
   }

   /**
    * Creates a list of commands from an XML command list. The incoming string is
    * parsed and a Vector of EditCommand_d objects are created from it.
    * 
    * @param editCmdListXml - an XML formatted command list, or the old one line format
    * @return the vector of EditCommands. In the old one line format case, only one
    *                       command is returned.
    * @throws Exception
    */
   public static Vector initEditCommands(String editCmdListXml) throws Exception {
      Vector cmds = new Vector();

      // Only a string that begins exactly with "<CommandList" is parsed as XML. Leading whitespace
      // or an XML declaration sends it down the one-line path. An empty string gives an empty
      // vector, and null throws.
      if (editCmdListXml.startsWith( "<CommandList" )) 
      {
         cmds = parseCommands( editCmdListXml );
      }
      else if (editCmdListXml.length() > 0) {
      	//Handle the old one-line format and make one EditCommand to hold the one command
         EditCommand_d theCommand = new EditCommand_d("Default", "", editCmdListXml);
         // In the one-line format the whole string becomes the command, with the name "Default"
         // and an empty regular expression.
         cmds.addElement( theCommand );
      }

      return cmds;
   }

   /**
    * Parses the incoming XML stream.
    *
    * @param cmdsXml - XML string containing the command list
    * @return the Vector of EditCommand_d objects
    * @throws Exception
    */
   private static Vector parseCommands(String cmdsXml) throws Exception {
      EditCommandsXMLParseHandler handler;
      SAXParser jaxpParser;
      try {
         handler = new EditCommandsXMLParseHandler();
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // Do not resolve external entities
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         jaxpParser = spf.newSAXParser();
      }
      catch (Exception e) {
         System.err.println( "parseEditCmds: XML parser initialization failed" );
         e.printStackTrace();
         // The error is logged and then rethrown, so callers still see the failure.
         throw e;
      }

      try {
         ByteArrayInputStream sis = new ByteArrayInputStream( cmdsXml.getBytes( "UTF-8" ) );
         InputSource is = new InputSource( sis );
         jaxpParser.parse( is, handler );
      }
      catch (Exception e) {
         System.err.println( "parseEditCmds: XML parse error" );
         e.printStackTrace();
         throw e;
      }

      // The commands come back in document order.
      return handler.getEditCommands();
   }

   /**
    *
    * @return the string representation of the command data for this EditCommand_d.
    */
   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append( "Name   ={"+commandName+"}\n" );
      buf.append( "RegExp ={"+regExp+"}\n" );
      buf.append( "ExecStr={"+execStr+"}\n" );

      return buf.toString();
   }

   /**
    * This implements an XML representation of the command data for this.
    *
    * @return the xml string representation of the command data for this.
    */
   public String toXML() {
      // Writes only a Command element. The element names must match those
      // EditCommandsXMLParseHandler looks for. Values are escaped here and unescaped there.
      StringBuffer buf = new StringBuffer();

      buf.append("<Command>\n");
      buf.append("\t<Name>" + XmlEscape.escape(commandName) + "</Name>\n");
      buf.append("\t<RegExp>" + XmlEscape.escape(regExp) + "</RegExp>\n");
      buf.append("\t<ExecStr>" + XmlEscape.escape(execStr) + "</ExecStr>\n");
      buf.append("</Command>\n");

      return buf.toString();
   }
}
