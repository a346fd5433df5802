package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import scm.transport.PackageDefn_d;
import scm.transport.PackageItem_d;

/**
 * 
 * PackageXMLReader This class is responsible for parsing a given XML
 * file containing a definition of packages and content.
 * 
 */
public class PackageXMLReader extends DefaultHandler {

  // Private Fields
  private File file                   = null;    // The file to read
  private Stack    elementStack       = null;    // Used to store the DOM
  private DocumentImpl document       = null;
  private String currentPackageName   = null;
  private Vector currentPackageItems;            // Vector<PackageItem_d>
  private Vector packageNames         = new Vector();     // Vector of String
  private Vector packages             = new Vector();     // Vector of PackageDefn_d
  private String packagesElementName  = "Packages";
  private String packageElementName   = "Package";
  private String nameAttributeName    = "name";

  /**
   * Initialize the parser.
   */
  public PackageXMLReader() {
    // Initialize the DOM Document Object
    this.elementStack = new Stack();
    this.document     = new DocumentImpl();
  }

  /**
   * Parses the specified xml file to create a DOM document.
   * 
   * @param filePath     Full path name of file to parse
   */
  public void parseFile(String filePath) throws Exception {
    this.file  = new File(filePath);
    parseDocument();
  }

  /**
   * Parses the bytes of the specified xml file to create a DOM document.
   * The bytes are written to a temporary file which is parsed and then deleted.
   *
   * @param bytes     The bytes of the file to parse
   */
  public void parseArray(byte[] bytes) throws Exception {
    File f = null;
    try {
      f = File.createTempFile("parser", "xml");
      FileOutputStream out = new FileOutputStream(f);
      try {
        out.write(bytes);
      } finally {
        out.close();
      }
      this.file  = f;
      parseDocument();
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if ( !f.delete() ) 
          f.deleteOnExit();
      } catch (Exception e) {
          // sink
      }
    }
  }

  /**
   * Parses the current xml file to create a DOM document using SAX Parser.
   */
  private void parseDocument() {
    SAXParserFactory spf;
    SAXParser sp;

    // Initialize Element Stack
    this.elementStack.clear();
    
    // Set the parser properties.
    spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    spf.setValidating(false);
    try {
      // Do not resolve external entities or DTDs.
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      sp = spf.newSAXParser();
      XMLReader xmlReader = sp.getXMLReader();
      xmlReader.setContentHandler(this);
      xmlReader.setErrorHandler(this);
      xmlReader.parse(toFileUrl(file.getAbsolutePath()));
    } catch (Exception e) {
      throw new RuntimeException(e);
    } 
  }

  /**
   * Formats a parse exception with its URI and line number.
   */  
  private String formatParseError(SAXParseException exception)
  {
     String uri = exception.getSystemId();
     if (uri == null)
        uri = "null";
     return "URI=" + uri + " Line=" + exception.getLineNumber() + ": " + exception.getMessage();
  }
	   
  public void warning(SAXParseException exception)  throws SAXException
  {
     System.out.println("Warning: " + formatParseError(exception));
  }
	   
  public  void error(SAXParseException exception)  throws SAXException
  {
     String message = "Error: " + formatParseError(exception);
     throw new SAXException(message);
  }
	   
  public void fatalError(SAXParseException exception) throws SAXException
  {
     String message = "Fatal Error: " + formatParseError(exception);
     throw new SAXException(message);
  }


  //  Call when the parser encounters the start of a document.
  public void startDocument() throws SAXException {
    ;
  }

  //  Call when the parser encounters the end of a document.
  public void endDocument() throws SAXException {
    ;
  }

  /**
   * Parses a start element by creating the element and setting each
   * attribute value.  As elements are encountered, they are hung
   * on the document.  Little attempt is made to validate the hierarchy.
   * The proper element should be read, followed immediately by the
   * child setting and attributes.  In this manner the element should
   * be stored on the element stack, successive attributes appended
   * to the element and at the end of the element the hierarchy
   * resolved.
   * 
   * @param uri
   * @param localName
   * @param qName
   * @param attributes
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    Element targetElement;

    if ( localName.compareToIgnoreCase(packagesElementName) == 0 ) {
         return;
    } else if ( localName.compareToIgnoreCase(packageElementName) == 0 ) {
      this.currentPackageName   = attributes.getValue(nameAttributeName);
      this.packageNames.add(this.currentPackageName);
      this.currentPackageItems  = new Vector();
      return;
    }
    
    //  Create an element.
    targetElement = document.createElement(localName);
    
    if (elementStack.size() > 0 && elementStack.peek() != null)
      ((Element) elementStack.peek()).appendChild(targetElement);
    else
      elementStack.push(targetElement);

    //  Add the attributes to the element.
    for (int i = 0; i < attributes.getLength(); i++) {
      targetElement.setAttribute(attributes.getLocalName(i), attributes
          .getValue(i));
    }
  }
  
  /**
   * At the end of a package this method creates a PackageDefn_d from the
   * collected PackageItem_d's; at the end of a package item it adds the item.
   * 
   * @param uri
   * @param localName
   * @param qName
   */
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if ( localName.compareToIgnoreCase(packagesElementName) == 0 ) {
      return;
    } else if ( localName.compareToIgnoreCase(packageElementName) == 0 ) {
         PackageDefn_d currentPackage = new PackageDefn_d(this.currentPackageName, this.currentPackageItems);
         this.packages.add(currentPackage);
       return;
    } else if ( this.elementStack.size() == 0 ) {
        return;
    }
    Element nextItem = null;

    if (localName.equals(PackageItem_d.XML_PACKAGE_ITEM)) {
      nextItem = (Element) this.elementStack.pop();
      if ( nextItem != null && nextItem.getTagName().compareToIgnoreCase(PackageItem_d.XML_PACKAGE_ITEM) == 0 ) {
        addPackageItem(nextItem);
      }
    } 
   }   

   /**
    * getAttributeValue
    * 
    * This method locates the named attribute within the set of attributes defined
    * for a given element.
    * 
    * @param namedNodeMap   The set of named nodes representing attributes
    * @param attributeName  The name of the attribute to retrieve
    */
   private String getAttributeValue(NamedNodeMap namedNodeMap, String attributeName) {
      String  attributeValue  = "";
      Node nextNode = null;
      
      // Located the named attribute
      nextNode = namedNodeMap.getNamedItem(attributeName);

      // If found, get the value for it.
      if ( nextNode != null ) {
        attributeValue = nextNode.getNodeValue();
      }
      return attributeValue;
 }
   
   private void addPackageItem(Element element) {
      String project       = "";
      String generic       = "";
      String component     = "";
      String type          = "";
      String extractDir    = "";

      // Validate the node
      if ( element.getNodeType() != Node.ELEMENT_NODE )
        return;

      // Get the full list of attributes from the element.
      NamedNodeMap attributeNodeMap = element.getAttributes();

      // Get the Attribute for each entry in the list and build
      // a vector of the items required for the package.
      project     = getAttributeValue(attributeNodeMap, PackageItem_d.XML_PROJECT);
      generic     = getAttributeValue(attributeNodeMap, PackageItem_d.XML_GENERIC);
      component   = getAttributeValue(attributeNodeMap, PackageItem_d.XML_COMPONENT);
      type        = getAttributeValue(attributeNodeMap, PackageItem_d.XML_TYPE);
      extractDir  = getAttributeValue(attributeNodeMap, PackageItem_d.XML_EXTRACT_DIR);
      
      Vector items = new Vector();
      items.add(project);
      items.add(generic);
      items.add(type);
      items.add(component);
      items.add(extractDir);
      
      PackageItem_d newPackageItem = new PackageItem_d(items);
      this.currentPackageItems.add(newPackageItem);
   }
   
   public Vector getPackageNames() {
     return this.packageNames;
   }
   
   public Vector getPackages() {
     return this.packages;
   }
   
	/**
	 * Converts a file name to a file URL.
	 *
	 * @param     filename String - Filename to convert to file url
     * @return 	  url      
	 */
	private static String toFileUrl(final String fileName) {
		final String absFilename = new File(fileName).getAbsolutePath();
		final String newFileName = (File.separatorChar != '/') ? absFilename.replace(File.separatorChar, '/') : absFilename;
		return "file:" + (newFileName.startsWith("/") ? newFileName : "/" + newFileName);
   }
}
