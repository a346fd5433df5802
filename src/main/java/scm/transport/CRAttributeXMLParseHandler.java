/*
 * SAX handler that rebuilds a Vector of CRAttribute_d from the XML layout that
 * CRAttribute_d.toXMLString writes. A CRAttribute element starts a new current object. Name,
 * Description, Mandatory and Editable set its fields from their value attribute at start and again
 * from non-blank element text at end. A Values element opens a fresh list that Attr_Value entries
 * append to, and the list is attached when Values closes. A closing CRAttribute adds current to
 * the list returned by getAttributes.
 */
package scm.transport;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class implements the SAX handler class for parsing CRAttribute vectors from XML files
 */


class CRAttributeXMLParseHandler extends DefaultHandler {
  /**
   * Collects character data across elements. It is cleared only after a non-blank text element
   * closes, so whitespace between elements builds up until trim discards it.
   */
  StringBuffer text = new StringBuffer();
  CRAttribute_d current;
  Vector attributes = new Vector();
  /**
   * The list under construction inside a Values element. It is null outside one.
   */
  Vector values;


  public CRAttributeXMLParseHandler () {}

  public Vector getAttributes()
  {
    return attributes;
  }

  public void startElement(String ns, String lName, String qName, Attributes attrs) throws SAXException
  {
    if (qName.equals ("CRAttribute")) {
      current = new CRAttribute_d();
    }
    else if (qName.equals ("Name")) {
      // Without a value attribute the field keeps its prior value: "" from the CRAttribute_d
      // constructor.
      String cName = attrs.getValue ("value");
      if (cName != null)
        current.name = cName;
    }
    else if (qName.equals ("Description")) {
      String cDesc = attrs.getValue ("value");
      if (cDesc != null)
        current.desc = cDesc;
    }
    else if (qName.equals ("Mandatory")) {
      // Anything other than "true", in any case, sets false; element text read in endElement
      // replaces it.
      if("true".equalsIgnoreCase(attrs.getValue ("value")))
        current.mandatory = true;
      else
        current.mandatory = false;
    }
    else if (qName.equals ("Editable")) {
      if("true".equalsIgnoreCase(attrs.getValue ("value")))
        current.editable = true;
      else
        current.editable = false;
    }
    else if (qName.equals ("Attr_Value")) {
      // The value attribute is added at start. Non-blank text inside the same element adds a
      // second entry when it closes.
      String cSelectionValue = attrs.getValue ("value");
      if (cSelectionValue != null) values.add(cSelectionValue);
    }
    else if (qName.equals ("Values")) {
      values = new Vector();
    }
  }

  public void characters(char[] buf, int offset, int len) throws SAXException {
    String s = new String(buf, offset, len);
    text.append(s);
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Drops the reference after handing the list to current, so a later Values element cannot
    // append to it.
    if (qName.equals ("Values")) {
      current.values = values;
      values = null;
    }
    else if (qName.equals ("CRAttribute")) {
      attributes.add (current);
      current = null;
    }
    else {
      // Blank text returns before setLength runs, which is why whitespace keeps accumulating in
      // text.
      if (text.toString().trim().length() == 0)
        return;

      if (qName.equals ("Name")) {
        current.name = text.toString().trim();
      }
      else if (qName.equals ("Description")) {
        current.desc = text.toString().trim();
      }
      else if (qName.equals ("Mandatory")) {
        // The comparison is case-insensitive after trimming, so " TRUE " gives true and any other
        // text gives false.
        if(text.toString().trim().toLowerCase().equals("true"))
          current.mandatory = true;
        else
          current.mandatory = false;
      }
      else if (qName.equals ("Editable")) {
        if(text.toString().trim().toLowerCase().equals("true"))
          current.editable = true;
        else
          current.editable = false;
      }
      else if (qName.equals ("Attr_Value")) {
        values.add(text.toString().trim());
      }
      text.setLength (0);
    }
  }
}
