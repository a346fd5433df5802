/*
 * A SAX handler that builds EditCommand_d objects from a CommandList document. startElement
 * creates a fresh command at each Command tag, and characters accumulates text into a shared
 * buffer. endElement stores the trimmed, unescaped text into the Name, RegExp or ExecStr of the
 * current command, and at the end of a Command it appends that command to the list. Name, RegExp
 * and ExecStr are expected to appear inside a Command, because outside one currentCommand is null.
 */
package scm.transport;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import scm.xml.XmlEscape;

/**
 * This handler supports parsing an XML stream of command records
 * represented by instances of EditCommand_d.
 *
 */
class EditCommandsXMLParseHandler extends DefaultHandler {

   StringBuffer text = new StringBuffer();
   EditCommand_d currentCommand;
   Vector commands;

   //
   // constructors
   //
   EditCommandsXMLParseHandler()
   {
      commands = new Vector();
   }


   public Vector getEditCommands() {
      return this.commands;
   }

   @Override
   public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException
   {
      if (!qName.equals( "Command" ))
         return;
      currentCommand = new EditCommand_d();
   }

   @Override
   public void characters (char[] ch, int start, int length) throws SAXException {

      String s = new String(ch, start, length);
      text.append(s);
   }

   @Override
   public void endElement (String uri, String localName, String qName) throws SAXException {
      if ( qName.equals( "Name" )) {
         currentCommand.setName( XmlEscape.unescape(text.toString().trim()) );
      }
      else if ( qName.equals( "RegExp" )) {
         currentCommand.setRegExp( XmlEscape.unescape(text.toString().trim()) );
      }
      else if ( qName.equals( "ExecStr" )) {
         currentCommand.setExecStr( XmlEscape.unescape(text.toString().trim()));
      }
      else if ( qName.equals( "Command" )) {
         commands.add (currentCommand);
         currentCommand = null;
      }

      // The buffer is cleared after every end tag, so it holds only the text since the previous
      // tag closed; e.g. "<Command>\n\t<Name> a </Name>" yields "\n\t a " at Name, which trims to
      // "a".
      text.setLength(0);
   }

}
