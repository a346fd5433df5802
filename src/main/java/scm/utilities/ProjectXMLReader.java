/*
 * Reads a project lifecycle XML document with SAX and turns it into LifeCycleModel objects
 * registered with a ProjectLifeCycleManager. A project element supplies the name under which each
 * following lifecycle element's new model is registered, and that model then receives the phases
 * and arcs read after it. Every other element is rebuilt as a DOM Element: the outermost one sits
 * on a stack and all nested elements are attached to it. When a phase or arc closes, the popped
 * tree is converted into a WorkflowPhase_d or WorkflowArc_d. An arc finds its end phases by name
 * in the current model at the moment it closes.
 */
package scm.utilities;

import java.awt.geom.Point2D;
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
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;

public class ProjectXMLReader extends DefaultHandler {
   
   /**
    * Receives each new model, keyed by the most recent project name.
    */
   private ProjectLifeCycleManager lifeCycleManager = null;
   /**
    * Model that parsed phases and arcs are added to; replaced each time a lifecycle element
    * starts.
    */
   private LifeCycleModel currentModel = null;
   private File currentFile = null;
   /**
    * Never holds more than one element, because an element is pushed only when the stack is empty;
    * it is popped when a phase or arc closes.
    */
   private Stack elementStack = null;
   /**
    * Used only to create Elements; the created elements are never attached to this document.
    */
   private DocumentImpl document = null;
   /**
    * Set from each project element and used as the key when the next lifecycle model is
    * registered.
    */
   private String currentLifeCycleName = null;

    /**
     * The stack and element factory made here are reused by every later parse on this reader.
     */
    public ProjectXMLReader(ProjectLifeCycleManager lcm) {
		lifeCycleManager = lcm;
		elementStack = new Stack();
		document = new DocumentImpl();
	}

	/**
	 * Parse errors are thrown on to the caller.
	 */
	public void parseFile(String fname) throws Exception {
		// parseDocument reads currentFile, so it must be set before the parse starts.
		currentFile = new File(fname);
        parseDocument();
	}

	/** Writes the bytes to a temporary file and parses that file. */
	public void parseArray(byte array[]) throws Exception {
        File tmpFile = null;
        try {
			tmpFile = File.createTempFile("parser", "xml");
			FileOutputStream fos = new FileOutputStream(tmpFile);
			// The stream is closed before parsing so that every byte is on disk when the parser
			// opens the file.
			try {
				fos.write(array);
			} finally {
				fos.close();
			}
			currentFile = tmpFile;
			parseDocument();
        } catch(Exception e) {
			throw e;
		}finally {
			// The temporary file is removed whether or not parsing succeeded; if it cannot be
			// deleted now, it is deleted at JVM exit, and any exception here is dropped so a parse
			// exception still reaches the caller.
			try{
				if (!tmpFile.delete()) 
					tmpFile.deleteOnExit();
			}catch(Exception e1) {}
		}
	}

	private void parseDocument() throws Exception {
		// Cleared so that an element left over from an earlier aborted parse does not become the
		// parent of this document's elements.
		elementStack.clear();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness the handler's name argument is the local name, which every
		// element check below compares against.
		spf.setNamespaceAware(true);
		spf.setValidating(false);
		// Do not resolve external entities or DTDs
		try {
			// A parser that does not support one of these features throws here; that is ignored
			// and parsing still goes ahead.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception fe) {}
		try {

			// Parse the input
			SAXParser saxParser = spf.newSAXParser();

			XMLReader xr = saxParser.getXMLReader();

			// This reader handles both content and errors, so error and fatalError end the parse
			// by throwing.
			xr.setContentHandler(this);
			xr.setErrorHandler(this);

			// The parser is given a file: URL built from the absolute path rather than a stream.
			xr.parse(toFileUrl(currentFile.getAbsolutePath()));

		} catch (Exception t) {
			// Any failure ends the parse and is thrown on. This includes the SAXException from
			// error or fatalError and a NumberFormatException from a bad number.
			throw t;
		}
	}

	// The following methods are called by the 
	// parser to report errors.

	private String formatParseError(SAXParseException e) {
		// Produces text such as "URI=file:/tmp/p.xml Line=12: message", with "null" when the
		// parser supplied no system id.
		String sid = e.getSystemId();
		if(sid == null) sid = "null";
		return("URI=" + sid + 
			" Line=" + e.getLineNumber() + 
			": " + e.getMessage());
	}

	/**
	 * Warnings are only printed; parsing continues.
	 */
	public void warning(SAXParseException e)
		throws SAXException {

		System.out.println("Warning: " + formatParseError(e));
	}

	/**
	 * Recoverable errors are treated as fatal: the thrown SAXException stops the parse and reaches
	 * the caller of parseFile or parseArray.
	 */
	public void error(SAXParseException e)
		throws SAXException {

		String cmsg = 
			"Error: " + formatParseError(e);
		
		throw new SAXException(cmsg);
	}

	public void fatalError(SAXParseException e)
		throws SAXException {
			
		String cmsg =
			"Fatal Error: " + formatParseError(e);

		throw new SAXException(cmsg);
	}

    public void startDocument() throws SAXException { }

    public void endDocument() throws SAXException {
		Vector models = lifeCycleManager.getModels();
		for(int i=0; i < models.size(); i++) {
			models.get(i);
		}
	}

    public void startElement(String uri, String name,
                             String qName, Attributes atts) throws SAXException {
        
		Element e = null;
	    // The root element carries nothing that is read and is not built into an Element.
	    if(name.compareToIgnoreCase(ProjectXMLSerializer.XML_ROOT) == 0) {
			return;
		}

	    // Only the name attribute is kept; the lifecycle elements that follow are registered under
	    // it until the next project element.
	    if(name.compareToIgnoreCase(ProjectXMLSerializer.XML_PROJECT) == 0) {
			currentLifeCycleName = atts.getValue(ProjectXMLSerializer.XML_PROJECT_NAME);
			return;
		}
	    // The model is registered as soon as its element opens, before any of its phases or arcs
	    // have been read.
	    if(name.compareToIgnoreCase(LifeCycleModel.XML_LIFECYCLE) == 0) {
			currentModel = new LifeCycleModel(atts.getValue(LifeCycleModel.XML_LIFECYCLE_NAME));
			lifeCycleManager.setLifeCycleForProject(currentLifeCycleName, currentModel);
			return;
		}

		// Only the outermost element is pushed; nested ones are appended to it
		e = document.createElement(name);
		// Every element opened while one is on the stack is appended directly to that element,
		// whatever its depth. As a result a phase's category and user elements and an arc's
		// segment and email elements are its direct children, which is what parsePhase and
		// parseArc iterate over.
		if(elementStack.size() > 0 && 
				elementStack.peek() != null) {
			((Element)elementStack.peek()).appendChild(e);
		}else{
			elementStack.push(e);
		}
        // Attributes are stored by local name, so any prefix is dropped.
        for (int i = 0; i < atts.getLength(); i++) {
             e.setAttribute(atts.getLocalName(i), atts.getValue(i));
        }
    }

    public void endElement(String uri, String name, String qName)
        throws SAXException {
		// Closing tags with nothing on the stack, such as those of the root, project and lifecycle
		// elements, do nothing.
		if(elementStack.size() == 0) return;

        // Only a phase or arc closing tag pops the stack; closing tags of their children leave the
        // tree in place to be read when the parent closes.
        if (name.equals(WorkflowPhase_d.XML_PHASE) || 
			name.equals(WorkflowArc_d.XML_ARC)) {
			Element e = (Element)elementStack.pop();
			if(e != null && e.getTagName().compareToIgnoreCase(WorkflowPhase_d.XML_PHASE) == 0) {
				parsePhase(e);
				return;
			}else 
			if(e != null && e.getTagName().compareToIgnoreCase(WorkflowArc_d.XML_ARC) == 0) {
				parseArc(e);
				return;
			}
		}
	}

	/**
	 * A missing attribute gives an empty string rather than null, so callers can call equals on
	 * the result; an empty numeric value makes Integer.parseInt throw NumberFormatException, which
	 * ends the parse.
	 */
	private String getAttributeValue(NamedNodeMap nnm, String id) {
		Node n =  nnm.getNamedItem(id);
		if(n != null) return n.getNodeValue();
		return "";
	}

	private void parsePhase(Element e) {
        if (e.getNodeType() != Node.ELEMENT_NODE) {
            return;
        } 
		NamedNodeMap attrsMap = e.getAttributes();
		String promotionUser = getAttributeValue(attrsMap, WorkflowPhase_d.XML_PROMOTION_USER);
		String approvalAttrib = getAttributeValue(attrsMap, WorkflowPhase_d.XML_APPROVAL_ATTRIB);

		String pname = getAttributeValue(attrsMap, WorkflowPhase_d.XML_NAME);
		String lastDev = getAttributeValue(attrsMap, WorkflowPhase_d.XML_LASTDEV);
		String afterlastdev = getAttributeValue(attrsMap, WorkflowPhase_d.XML_AFTERDEV);
		String afterP = getAttributeValue(attrsMap, WorkflowPhase_d.XML_AFTERPHASE);
		String beforeP = getAttributeValue(attrsMap, WorkflowPhase_d.XML_BEFOREPHASE);
		String pxstr = getAttributeValue(attrsMap, WorkflowPhase_d.XML_X);
		String pystr = getAttributeValue(attrsMap, WorkflowPhase_d.XML_Y);
	
		// Both coordinates must be integers: x="120" y="40" places the phase at (120, 40), while a
		// missing or decimal value throws and ends the parse.
		WorkflowPhase_d np = new WorkflowPhase_d(pname, Integer.parseInt(pxstr), 
			Integer.parseInt(pystr));

		// Only the exact text "true" sets the flag; "TRUE", "yes" or a missing attribute all give
		// false.
		if(lastDev.equals("true")) {
			np.setLastDevelopmentPhase(true);
		}else{ 
			np.setLastDevelopmentPhase(false);
		}
		if(afterlastdev.equals("true")){ 
			np.setAfterLastDevPhase(true);
		}else{
			np.setAfterLastDevPhase(false);
		}

		// Empty before and after attributes are passed as null rather than as empty strings; note
		// that the before phase is the first argument.
		String pAfterP  = null;
		String pBeforeP = null;
		if(afterP != null && afterP.length() > 0) pAfterP = afterP;
		if(beforeP != null && beforeP.length() > 0) pBeforeP = beforeP;
		np.setBeforeAfterPhases(pBeforeP, pAfterP);

		np.setPromotionUser(promotionUser);
		np.setApprovalAttrib(approvalAttrib);


        NodeList list = e.getChildNodes();

		// Only element children count; categories and users are added in document order.
		for(int i=0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {

				node.getAttributes();

				if (node.getNodeName().equals(WorkflowPhase_d.XML_CATEGORY)){
					np.addCategory(getAttributeValue(node.getAttributes(), WorkflowPhase_d.XML_VALUE));
				}
				if (node.getNodeName().equals(WorkflowPhase_d.XML_USER)){
					np.addUser(getAttributeValue(node.getAttributes(), WorkflowPhase_d.XML_VALUE));
				}
			}
		}
		// The phase is added to the model only after all its children have been read.
		currentModel.addPhase(np);
	}

	public void parseArc(Element e) {
        if (e.getNodeType() != Node.ELEMENT_NODE) {
            return;
        } 

		NamedNodeMap attrsMap = e.getAttributes();

		String aname = getAttributeValue(attrsMap, WorkflowArc_d.XML_NAME);
		String asrc = getAttributeValue(attrsMap, WorkflowArc_d.XML_SOURCE);
		String adst = getAttributeValue(attrsMap, WorkflowArc_d.XML_DESTINATION);
		String abdir = getAttributeValue(attrsMap, WorkflowArc_d.XML_BIDIRECTIONAL);
		String apr = getAttributeValue(attrsMap, WorkflowArc_d.XML_PRIMARY);
		String acond = getAttributeValue(attrsMap, WorkflowArc_d.XML_CONDITIONAL);
		String acallout = getAttributeValue(attrsMap, WorkflowArc_d.XML_CALLOUT);
		String alabelX = getAttributeValue(attrsMap, WorkflowArc_d.XML_LABEL_X);
		String alabelY = getAttributeValue(attrsMap, WorkflowArc_d.XML_LABEL_Y);
		String llabelType = getAttributeValue(attrsMap, WorkflowArc_d.XML_ARC_LABEL);


		// Only an exact "true" makes the arc bidirectional.
		boolean bdir = false;
		if(abdir.equals("true")) bdir = true;
		// Source and destination are looked up by name in the current model when the arc's closing
		// tag is reached.
		WorkflowArc_d na = new WorkflowArc_d(aname,
				currentModel.getPhaseByName(asrc), 
				currentModel.getPhaseByName(adst), 
				bdir);

		if(apr.equals("true")) {
			na.setPrimaryPath(true);
		}else{ 
			na.setPrimaryPath(false);
		}

		if(acond != null)
			na.setConditional(acond);
		if(acallout != null)
			na.setCallout(acallout);
		// Label coordinates are set only when present and non-empty; otherwise the arc keeps what
		// its constructor gave it.
		if(alabelX != null && alabelX.length() > 0)
			na.setLabelX(Integer.parseInt(alabelX));
		if(alabelY != null && alabelY.length() > 0)
			na.setLabelY(Integer.parseInt(alabelY));

		// A label type that matches none of the three constants leaves the arc's label setting
		// unchanged.
		if(llabelType != null && llabelType.length() > 0) {
			if(llabelType.equals(WorkflowArc_d.NAME))		na.setArcLabelNamesOn();
			if(llabelType.equals(WorkflowArc_d.CONDITIONALS))	na.setArcLabelConditionalsOn();
			if(llabelType.equals(WorkflowArc_d.NONE))		na.setNoLabels();
		}


        NodeList list = e.getChildNodes();

		for(int i=0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {

				NamedNodeMap attrsMapsN = node.getAttributes();

				// Each segment element adds one point, in document order; its coordinates are
				// parsed as doubles, so "12.5" is accepted, while a missing value throws
				// NumberFormatException.
				if (node.getNodeName().equals(WorkflowArc_d.XML_SEGMENT)){
					String sxStr = getAttributeValue(attrsMapsN, WorkflowArc_d.XML_SEGSRCX);
					String syStr = getAttributeValue(attrsMapsN, WorkflowArc_d.XML_SEGSRCY);

					Point2D srcPoint = new Point2D.Double(Double.parseDouble(sxStr), Double.parseDouble(syStr));
					na.restoreSegment(srcPoint);
				}else 
				if (node.getNodeName().equals(WorkflowArc_d.XML_EMAILS)){
					String udefault = getAttributeValue(attrsMapsN, WorkflowArc_d.XML_USE_EMAIL_DEFAULT);
					String mturn = getAttributeValue(attrsMapsN, WorkflowArc_d.XML_EMAIL_ASSIGNEE);

					if(udefault.equals("true"))
						na.setUseEMailDefault(true);
					else
						na.setUseEMailDefault(false);

					if(mturn.equals("true")) 
						na.setEMailAssignee(true);
					else
						na.setEMailAssignee(false);

				}else 
				if (node.getNodeName().equals(WorkflowArc_d.XML_EMAIL_ROLE)){
					// Email role and user entries read an attribute literally named "value" rather
					// than a constant.
					na.addEMailRole(getAttributeValue(attrsMapsN, "value"));
				}else 
				if (node.getNodeName().equals(WorkflowArc_d.XML_EMAIL_USER)){
					na.addEMailUser(getAttributeValue(attrsMapsN, "value"));
				}else 
				if (node.getNodeName().equals(WorkflowArc_d.XML_PROMO_RECP)){
					na.setArcPromoRecp(getAttributeValue(attrsMapsN, WorkflowArc_d.XML_RECP_TYPE),
					   getAttributeValue(attrsMapsN, WorkflowArc_d.XML_RECP_ID));
				}
			}
		}
		// The arc is added to the model only after all its children have been read.
		currentModel.addArc(na);
	}
    
	/**
	 * Builds a file: URL from an absolute path, so "C:\proj\a.xml" becomes "file:/C:/proj/a.xml"
	 * and "/tmp/a.xml" becomes "file:/tmp/a.xml".
	 */
	private static String toFileUrl(String fileName) {

		File file = new File(fileName);
		String path = file.getAbsolutePath();
		if (File.separatorChar != '/') {
		    path = path.replace(File.separatorChar, '/');
		}
		if (!path.startsWith("/")) {
		    path = "/" + path;
		}
		String retVal = "file:" + path;
		return retVal;
	}
}
