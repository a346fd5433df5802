package scm.transport;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * This class contains a named attribute with a list of possible values.
 **/

public class CRAttribute_d implements Serializable {

  // Fields
  /**
   * Flag showing whether or not the attribute is mandatory
   */
  public boolean mandatory;

  /**
   * Flag showing whether or not the attribute is editable
   */
  public boolean editable = false;

  /**
   * Attribute name
   */
  public String name = ""; // default to empty

  /**
   *  longer description of the attribute
   */
  public String desc = "";    // default to empty

  /**
   * array of possible values of this attribute
   */
  public Vector values; // default to null

  public static String SELECT_A_VAL = "Select A Value";

  public static String IDENTIFIED_PHASE_ATTR = "Identified Phase";
  public static String IDENTIFIED_PHASE_DO_NOT_SHOW = "DO_NOT_SHOW";

 // Constructor 1 - empty

  public CRAttribute_d() {
    name = "";
    desc = "";
    mandatory = false;
    editable = false;
    values = null;
  }

// Constructor 2 - no name/desc

  public CRAttribute_d(boolean _mandatory, boolean _editable, Vector _values) {
    editable = _editable;
    mandatory = _mandatory;
    values = _values;
  }

// Constructor 3 - full init

  public CRAttribute_d(String _name, String _desc, boolean _mandatory, boolean _editable, Vector _values) {
    editable = _editable;
    name = _name;
    desc = _desc;
    mandatory = _mandatory;
    values = _values;
  }

// Method - compare values

  public int compareValues(CRAttribute_d other) {// doesn't compare name or desc!!
    if(values == null && other.values == null)
      return 0;
    else if(values == null && other.values != null)
      return -1;
    else if(values != null && other.values == null)
      return 1;

    if(values.size() < other.values.size())
      return -1;
    else if(values.size() > other.values.size())
      return 1;

    for(int i = 0; i < values.size(); i++){
      int val = ((String)values.elementAt(i)).compareTo((String)other.values.elementAt(i));
      if(val != 0)
        return val;
    }
    return 0;
  } // compareValues()

  public String toXMLString()
  {
    return toXMLString (0);
  }

  /**
   * Each level of nIndent adds four spaces, so 2 indents the root tag by eight. Uses the platform
   * line separator. values, name and desc must be non-null, so an attribute from the empty
   * constructor fails here.
   */
  public String toXMLString (int nIndent)
  {
    String cIndent = "    ", cRet = System.getProperty("line.separator");
    StringBuffer sb = new StringBuffer ();
    String cTabs = "";
    for (int i=0; i<nIndent; i++)
      cTabs += cIndent;

    sb.append (cTabs + "<CRAttribute>" + cRet);
    sb.append (cTabs + cIndent + "<Name value=\"" + xmlSanitize(name) + "\" />" + cRet);
    sb.append (cTabs + cIndent + "<Description value=\"" + xmlSanitize(desc) + "\" />" + cRet);
    // Booleans are written as "true" or "false", which the handler reads back case-insensitively.
    sb.append (cTabs + cIndent + "<Mandatory value=\"" + mandatory + "\" />" + cRet);
    sb.append (cTabs + cIndent + "<Editable value=\"" + editable + "\" />" + cRet);
    sb.append (cTabs + cIndent + "<Values>" + cRet);
    for (int i=0; i<values.size(); i++) {
      String s = (String)values.elementAt(i);
      sb.append (cTabs + cIndent + cIndent + "<Attr_Value value=\"" + xmlSanitize(s) + "\" />" + cRet);
    }
    sb.append (cTabs + cIndent + "</Values>" + cRet);
    sb.append (cTabs + "</CRAttribute>" + cRet);

    return sb.toString();
  }

  /**
   * Escapes the five XML special characters, so a<b becomes a&lt;b. cRaw must not be null.
   */
  public String xmlSanitize(String cRaw)
  {
    char chars[] = { '&', '<', '>', '\'', '"' };
    String esc[] = { "&amp;", "&lt;", "&gt;", "&apos;", "&quot;" };
    StringBuffer sb = new StringBuffer (cRaw);
    for (int i=0; i<sb.length(); i++) {
      for (int j=0; j<chars.length; j++)
        if (sb.charAt(i) == chars[j]) {
          // '&' becomes the five characters "&amp;". The index must jump four further, or the
          // inserted '&' would be escaped again.
          sb.replace (i, i+1, esc[j]);
          // skip past the inserted entity; the loop increment moves to the next character
          i += esc[j].length() - 1;
          break;
        }
    }

    return sb.toString();
  }

  /**
   * Errors from parser setup and from parsing are printed to stderr and rethrown unchanged.
   * Returns the attributes in document order, or an empty vector if there are none.
   */
  public static Vector parseXML (byte b[]) throws Exception
  {
    CRAttributeXMLParseHandler handler;
    SAXParser sp ;

    try {
      handler = new CRAttributeXMLParseHandler ();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sp = factory.newSAXParser();
    }
    catch (Exception e) {
      System.err.println ("CRAttribute_d.parseXML: XML parser initialization failed");
      e.printStackTrace();
      throw e;
    }

    try {
      ByteArrayInputStream str = new ByteArrayInputStream(b);
      sp.parse (new InputSource (str), handler);
    }
    catch (Exception e) {
      System.err.println ("CRAttribute_d.parseXML: XML parse error");
      e.printStackTrace();
      throw e;
    }

    return handler.getAttributes();
  } // parseXML()
} // class CRAttribute_d
