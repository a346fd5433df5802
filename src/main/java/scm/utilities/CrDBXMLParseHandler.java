package scm.utilities;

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

/**
 * Turns dashboard XML into graphList. Tag names are compared ignoring case, except the component
 * end tag.
 */
class CrDBXMLParseHandler extends DefaultHandler {
    
    private String dashboardTag = "CRDashboard";
    private String hyperlinkTag = "hyperlink";
    private String showTabsTag = "showTabs";
    private String graphTag = "Graph";
    private String componentTag = "component";
    private String valueAttr = "value";
    private String nameAttr = "name";
    private String tabNameAttr = "tabName";
    private String tabName = null;
    private String componentName = null;
    private String componentValue = null;   
    
    /**
     * A mixed list: one String per hyperlink or showTabs element, and per Graph a Vector of tab
     * name, component names Vector, component values Vector and graph name, in that order.
     */
    private Vector graphList;
    private Vector currentGraphTabs;
    private Vector currentNames;
    private Vector currentValues;
    
	private String graphName = "";
	private String hyperlink = "";
	private String showTabs = "";
    private Stack elementStack = null;
    private DocumentImpl document = null;
    
    // Initial constructor
    CrDBXMLParseHandler () {
        graphList = new Vector ();
        elementStack = new Stack();
        document = new DocumentImpl();
    }
    
    public Vector getGraphList () {
        return graphList;
    }
	
	/* SAX-specific code starts */
    private String describeParseException(SAXParseException e) {
          String systemID = e.getSystemId();

          if (systemID == null) {
              systemID = "null";
          }
          return "URI=" + systemID + " Line=" + e.getLineNumber() + ": " + e.getMessage();
    }
	
    public void warning (SAXParseException e) throws SAXException {
          System.out.println("Warning: " + describeParseException(e));
    }

    /**
     * Errors are thrown rather than reported, so recoverable parse errors also stop the parse.
     * Warnings are only printed.
     */
    public void error (SAXParseException e) throws SAXException {
          String message = "Error: " + describeParseException(e);
          throw new SAXException(message);
   }

    public void fatalError (SAXParseException e) throws SAXException {
          String message = "Fatal Error: " + describeParseException(e);
          throw new SAXException(message);
    }
    
    // Head of the element matched here
    public void startElement (String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
		//  Ignore the Dashboard tag as it's just an anchor point.
        if (qName.compareToIgnoreCase(dashboardTag) == 0) {
            return;
        }
			
		//  Process the hyperlink by adding it right into the array.
        else if (qName.compareToIgnoreCase(hyperlinkTag) == 0) {
            hyperlink = attributes.getValue(nameAttr);
            graphList.add(hyperlink);
            return;
        }
        
        //  Process the showTabs boolean by adding it right into the array.
		else if (qName.compareToIgnoreCase(showTabsTag) == 0) {
            showTabs = attributes.getValue(nameAttr);
            graphList.add(showTabs);
            return;
        }
        
        //  Process the graph by initializing the internal variables.
		else if (qName.compareToIgnoreCase(graphTag) == 0) {
	        // An absent attribute gives null, which is stored as is.
	        graphName = attributes.getValue(nameAttr);
	        tabName = attributes.getValue(tabNameAttr);
	        // Components are added to these lists, so they must follow a Graph start tag.
	        currentGraphTabs = new Vector ();
	        currentNames = new Vector ();
	        currentValues = new Vector ();
	        return;
		}
		else {
            Element el = document.createElement(qName);

            // Only an element met with an empty stack is pushed; later ones are appended as
            // children of the stack top. Only component end tags pop, so any other pushed element
            // stays on top and takes in the elements that follow.
            if (elementStack.size() > 0 && elementStack.peek() != null) {
                ((Element) elementStack.peek()).appendChild(el);
            } else {
                elementStack.push(el);
            }

            // Set the attributes of the element.
            for (int i = 0; i < attributes.getLength(); i++) {
                el.setAttribute(attributes.getQName(i),attributes.getValue(i));
            }
		}
    }

    // Tail of the element matched here
    public void endElement (String uri, String localName, String qName) throws SAXException {
        // Ignore the Dashboard tag as it's just an anchor point.
        if (qName.compareToIgnoreCase(dashboardTag) == 0) {
            return;
        }
        // Ignore the hyperlink tag as there's no info in it.
		else if (qName.compareToIgnoreCase(hyperlinkTag) == 0) {
            return;
        }
        // Ignore the showTabs tag as there's no info in it.
		else if (qName.compareToIgnoreCase(showTabsTag) == 0) {
            return;
        }
        // Process the closing graph tag by putting together a vector containing the tab name, component names & values, and the graph name.
		else if (qName.compareToIgnoreCase(graphTag) == 0) {
        	currentGraphTabs.add(tabName);
        	currentGraphTabs.add(currentNames);
        	currentGraphTabs.add(currentValues);
        	currentGraphTabs.add(graphName);
        	graphList.add(currentGraphTabs);
            return;
		}
		else if (elementStack.size() == 0) {
            return;
        }
		
		// If the tag is a component tag, process the value.
		else if (qName.equals(componentTag)) {
            // A component nested inside another element was appended to that element and is never
            // read here.
            Element stackTop = (Element) elementStack.pop();
            if (stackTop != null && stackTop.getTagName().compareToIgnoreCase(componentTag) == 0) {
                processComponent(stackTop);
            }
        }
    }
    /* SAX-specific code finishes */
        
    private String getAttributeValue(NamedNodeMap atts, String field) {
        Node node = atts.getNamedItem(field);

        if (node != null) {
            return (node.getNodeValue());
        } else {
            return ("");
        }
    }
    
	/*
     * Reads the name and value attributes of a component element and adds them
     * to the names and values of the current graph.
     */

    private void processComponent(Element el) {
        if (el.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        NamedNodeMap atts = el.getAttributes();
        componentName = getAttributeValue(atts, nameAttr);
        componentName = XMLWriter.reverseSanitization(componentName);

        componentValue = getAttributeValue(atts, valueAttr);
        componentValue = XMLWriter.reverseSanitization(componentValue);
        
        currentNames.add(componentName);
        currentValues.add(componentValue);
    }
 
}
