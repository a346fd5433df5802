package scm.utilities;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import scm.transport.ViewDefn_d;

/**
* Class to parse View Filter XML and build a vector of filter definitions
*/
class ViewFilterXMLParseHandler extends DefaultHandler
{
   /*
   * XML parse constants
   */
   // XML Flags so we can determine when we need to stop or start processing 
   private String theRootTag = "Filters";
   private String theFilterTag = "Filter";
   private String theObjectTag = "object";
   
   private String theRootAttr = "activeFilter";
   private String theNameAttr = "name";
   private String theActObjAttr = "activeObj";
   
   private String currFilterName = null;
   private String currObjName = null;
   private Vector theFilterList;
   private String activeFilter = "";
   private Vector currObjList;
   private HashMap currDirList = null;
   private java.util.Stack elementStack = null;
   private DocumentImpl document = null;
   private String activeObj = "";
   
   private Vector currDirs = null;

   ViewFilterXMLParseHandler()
   {
      theFilterList = new Vector();
      elementStack = new Stack();
      document = new DocumentImpl();
   }  // end constructor
   
   /**
   * Method that grabs the vector of filters constructed during the parse
   * 
   * @return Vector containing the filter definitions as ViewDefn_d objects.
   */
   public Vector getFilterList()
   {
      return(theFilterList);
   }  // end of getFilterList()
   
   
   /** 
   * the active filter as read from the XML definition
   *
   * @return String of active filter name, as read from the root element
   */
   public String getActiveFilter()
   {
      return (activeFilter);
   }
   
   
   /**
   * Formats a parse exception with its system id and line number.
   */
   private String formatParseError(SAXParseException e)
   {
      String line = e.getSystemId();
      if (line == null)
         line = "null";
      int iLine = e.getLineNumber();
      
      // The message reads like "URI=null Line=3: message".
      line = "URI=" + line +
             " Line=" + iLine +
             ": " + e.getMessage();
      return line;
   }  // end of formatParseError(SAXParseException e)
   
   
   @Override
   public void warning (SAXParseException e) throws SAXException
   {
      System.out.println("Warning: " + formatParseError(e));
   }  // end of warning (SAXParseException e)
   
   
   @Override
   public void error (SAXParseException e) throws SAXException
   {
      String err = "Error: " + formatParseError(e);
      // Throwing here makes recoverable errors abort the parse as well, not only fatal ones.
      throw new SAXException(err);
   }  // end of error(SAXParseException e)
   
   
   @Override
   public void fatalError (SAXParseException e) throws SAXException
   {
      String err = "Fatal Error: " + formatParseError(e);
      throw new SAXException(err);
   }  // end of fatalError(SAXParseException e)
   
   
   /* Event Handlers */
   
   @Override
   public void startElement (String namespaceURI, String localName, String qName,
                             Attributes attrs) throws SAXException
   {
      // Check each node to see if we need to reset the current object
      String tagName = qName;
      
      // if start of collection is found (root element is start)...
      if (tagName.compareToIgnoreCase(theRootTag) == 0)
      {
         // getValue returns null when the attribute is absent, so activeFilter may become null.
         this.activeFilter = attrs.getValue(theRootAttr);
         return;
      }

      // if new filter encountered, flush current values
      if (tagName.compareToIgnoreCase(theFilterTag) == 0)
      {
         // Grab the attributes for this node
         this.currFilterName = attrs.getValue(theNameAttr);
         // Names were escaped by xmlSanitize when written.
         this.currFilterName = XMLWriter.reverseSanitization(currFilterName);
         this.activeObj = attrs.getValue(theActObjAttr);
         currObjList = new Vector();
         // Each Filter starts a fresh object list. The dir map stays null until an object closes,
         // so a filter with no objects gets a null map.
         currDirList = null;
         return;
      }

      // Same thing for object elements
      if (tagName.compareToIgnoreCase(theObjectTag) == 0)
      {
         this.currDirs = new Vector();
         this.currObjName = attrs.getValue(theNameAttr);
         this.currObjName = XMLWriter.reverseSanitization(currObjName);
         this.currObjList.add(currObjName);
         return;
      }
      
      // Any other element, in practice dir, is built as a DOM element so that endElement can read
      // its name attribute.
      Element newNode = document.createElement(qName);
      // Each dir is popped at its own end tag, so the stack is empty again for the next dir. A
      // flat list of dirs therefore never holds more than one element. An element opened while
      // another is on top is attached as its child instead of being pushed.
      if (elementStack.size() > 0 && elementStack.peek() != null)
      {
         Element top = (Element) elementStack.peek();
         top.appendChild(newNode);
      }
      else
      {
         elementStack.push(newNode);
      }
      
      // Add the attributes of the element
      for (int i = 0; i < attrs.getLength(); i++)
      {
         newNode.setAttribute(attrs.getQName(i), attrs.getValue(i));
      }
      
      return;
   }  // end of startElement()
   
   
   @Override
   public void endElement(String namespaceURI, String localName, String qName)
   throws SAXException
   {
      String theEndTag = qName;
      
      // ROOT = end of collection found...
      if (theEndTag.compareToIgnoreCase(theRootTag) == 0)
      {
         return;
      }

      // Flush the vector with all of the entries for the filter
      if (theEndTag.compareToIgnoreCase(theFilterTag) == 0)
      {
         // OK: Create the data object, assign it the objects and dirs
         ViewDefn_d data = new ViewDefn_d(this.currFilterName,
                                   this.activeObj, 
                                   this.currObjList,
                                   this.currDirList);

         // Add the filter definition to the list
         theFilterList.add(data);

         return;
      }

      // Put the current set of directories into the map for the object
      if (theEndTag.compareToIgnoreCase(theObjectTag) == 0)
      {
         if (currDirList == null)
            currDirList = new HashMap();
         // put replaces the dirs of an object name already seen in the same filter, although that
         // name appears twice in the object list.
         currDirList.put(currObjName, currDirs);         
         return;
      }

      if (elementStack.size() == 0)
         return;

      if (theEndTag.equals("dir"))
      {
         Element endElement = (Element)elementStack.pop();
         if (endElement != null && endElement.getTagName().compareToIgnoreCase("dir") == 0)
         {
            addDirEntry(endElement);
            return;
         }
      }
            
      return;

   }   // end of endElement(String uri, String name, String qName)
   
   
   private String getAttributeValue(NamedNodeMap attributes, String attributeName)
   {
      Node theAttribute = attributes.getNamedItem(attributeName);
      if (theAttribute != null)
         return theAttribute.getNodeValue();
      
      // A dir with no name attribute is recorded as "".
      return "";
   }
    
   
   /**
   * Add the directory of the given element to the list of directories
   * for the current object.
   */
   private void addDirEntry(Element currElement)
   {
      // Check to ensure this is an element
      if (currElement.getNodeType() != Node.ELEMENT_NODE)
            return;

      // Grab the attributes of the element, if it has them...
      NamedNodeMap attributes = currElement.getAttributes();
                
      String dirName;
      
      dirName = getAttributeValue(attributes, theNameAttr);
      
      dirName = XMLWriter.reverseSanitization(dirName);

      currDirs.add(dirName);
      
      return;
   }  // end addDirEntry(Element)

}  // end of ViewFilterXMLParseHandler class
