package scm.utilities;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;
import java.util.Vector;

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

/**
 * SAX handler that rebuilds life cycles into the manager. Life cycle elements create models at
 * their start tag. Phase and arc elements are collected as DOM elements and converted at their end
 * tag.
 */
public class SystemXMLReader extends DefaultHandler {

/** The system life cycle manager */
private SystemLifeCycleManager lifeCycleManager    = null;

/** The current life cycle */
private LifeCycleModel         currentLifeCycle    = null;

/** The file being parsed */
private File                   file                = null;

/** The stack of DOM elements used for parsing */
private Stack                  elementStack        = null;

/** The empty DOM document being populated */
private DocumentImpl           document            = null;

    public SystemXMLReader(SystemLifeCycleManager lifeCycleManager) {
        this.lifeCycleManager = lifeCycleManager;
        // The document only creates elements; the collected elements are never attached to it.
        elementStack          = new Stack();
        document              = new DocumentImpl();
    }

    /**
    * parseFile
    * @param fileName String
    * @throws Exception Error parsing file
    */

    public void parseFile(String fileName) throws Exception {
        file = new File(fileName);
        parseDocument();
    }

    /**
     * parseArray.
     *
     * Parses the given XML bytes by way of a temporary file.
     */
    public void parseArray(byte[] bytearray) throws Exception {
        File tempFile = null;
        try {
            // The suffix has no dot, so names look like "parser123xml".
            tempFile = File.createTempFile("parser", "xml");
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                fos.write(bytearray);
            }
            finally {
                fos.close();
            }
            file = tempFile;
            parseDocument();
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                // A file that cannot be deleted now is deleted at JVM exit. If the temp file was
                // never created, the resulting exception is ignored.
                if (!tempFile.delete()) tempFile.deleteOnExit();
            }
            catch (Exception e) { }
        }
    }

    /**
     * Parse failures are thrown on to the callers of parseFile and parseArray.
     */
    private void parseDocument() throws Exception {
        // Drops elements left over from an earlier parse.
        elementStack.clear();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware( true );
        factory.setValidating( false );

        try {
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // do not resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler( this );
            xmlReader.setErrorHandler  ( this );
            // pass the file name as the document URI (base)
            xmlReader.parse(toFileUrl(file.getAbsolutePath()));
        }
        catch (Exception e) {
            throw e;
        }
    }

    private String formatParseError(SAXParseException e) {
        String uri = e.getSystemId();
        // The system id can be absent; here it is normally the file URL.
        if( uri == null ) uri = "null";

        return "URI=" + uri + " Line=" + e.getLineNumber() + ": " + e.getMessage();
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        System.out.println("Warning: " + formatParseError(e));
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        String msg = "Error: " + formatParseError(e);
        // Errors and fatal errors both end the parse; warnings only print.
        throw new SAXException(msg);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        String msg = "Fatal Error: " + formatParseError(e);
        throw new SAXException(msg);
    }

    /**
     * startDocument.
     *
     * New document starting.
     */
    @Override
    public void startDocument() throws SAXException {
    }

    /**
     * endDocument.
     *
     * End of the document.
     */
    @Override
    public void endDocument() throws SAXException {

        // this assumes that they exist by name
        Vector models = lifeCycleManager.getLifeCycles();
        // getLifeCycles must hold model names, since each entry is cast to String. The lookup
        // results are discarded.
        for (int i = 0; i < models.size(); i++) {
            String modName = (String)models.get(i);
            lifeCycleManager.getLifeCycle(modName);
        }
    }

    /**
     * startElement.
     *
     * Parsed the beginning of the element and save attributes and information.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts) throws SAXException {

        // skip the root element
        if (localName.compareToIgnoreCase(SystemXMLSerializer.ROOT_ELEMENT_NAME) == 0) {
            // The root element is not pushed, so it never takes part in phase or arc collection.
            return;
        }

        // if the node is a LifeCycleModel, create appropriate LifeCycleModel type
        // and set the current life Cycle to the one just found
        if (localName.compareToIgnoreCase(LifeCycleModel.XML_LIFECYCLE) == 0) {
            // Phases and arcs that follow attach to this model, so they must appear inside a life
            // cycle element.
            currentLifeCycle = new LifeCycleModel(atts.getValue(LifeCycleModel.XML_NAME));
            lifeCycleManager.setLifeCycle(currentLifeCycle);
            return;
        }

            // Only an element arriving on an empty stack is pushed. Every later element, however
            // deeply nested, is appended flat to the element on top until a phase or arc end tag
            // pops it. Any other element directly under a life cycle therefore stays on top and
            // collects what follows.
            Element e = document.createElement(localName);

            if (elementStack.size() > 0 && elementStack.peek() != null)
            {
                ((Element)elementStack.peek()).appendChild(e);
            }
            else
            {
                elementStack.push(e);
            }

            // set all the attributes

            for (int i=0; i<atts.getLength(); i++) {
                // Attributes are keyed by local name, so namespace prefixes are dropped.
                e.setAttribute(atts.getLocalName(i), atts.getValue(i));
            }

    }

    /**
     * endElement.
     *
     * @param namespaceURI String
     * @param localName    String
     * @param qName        String
     * @throws SAXException Error reading the XML
     *
     * The end of a phase or arc element processes the collected element
     * into the current life cycle.
     */
    @Override
    public void endElement(String namespaceURI, String localName,
        String qName) throws SAXException {

        // An empty stack means no phase or arc is open, for example at the end of a life cycle or
        // of the root.
        if (elementStack.size() == 0) return;  // outside of model

        // Process phase
        if (localName.equals(WorkflowPhase_d.XML_PHASE) || localName.equals(WorkflowArc_d.XML_ARC)) {
            // Only phase and arc end tags pop. The local name is matched exactly here, but the tag
            // name of the popped element is compared ignoring case.
            Element phase = (Element)elementStack.pop();

            if (phase != null &&
                phase.getTagName().compareToIgnoreCase(WorkflowPhase_d.XML_PHASE) == 0) {
                processPhase(phase);
                return;
            }

            if (phase != null &&
                phase.getTagName().compareToIgnoreCase(WorkflowArc_d.XML_ARC) == 0) {
                parseArc(phase);
                return;
            }
        }
    }

    private String getAttributeValue(NamedNodeMap attribs, String name) {
        Node attrib = attribs.getNamedItem(name);
        if (attrib != null) {
            return attrib.getNodeValue();
        }
        // A missing attribute gives "", never null, so callers test length. For example, an absent
        // conditional is passed on as "".
        return "";
    }

   /**
    * processPhase.
    *
    * Builds a phase from the element and adds it to the current life cycle.
    *
    * @param phase DOM element being processed into a phase
    */
    private void processPhase(Element phase) {

        if (phase.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        NamedNodeMap attribs;

        attribs = phase.getAttributes();
        String promotionUser = getAttributeValue(attribs, WorkflowPhase_d.XML_PROMOTION_USER);
        String approvalAttrib = getAttributeValue(attribs, WorkflowPhase_d.XML_APPROVAL_ATTRIB);

        String phaseName = getAttributeValue(attribs, WorkflowPhase_d.XML_NAME);
        String lastDev = getAttributeValue(attribs, WorkflowPhase_d.XML_LASTDEV);
        String afterDev = getAttributeValue(attribs, WorkflowPhase_d.XML_AFTERDEV);
        String afterPhase = getAttributeValue(attribs, WorkflowPhase_d.XML_AFTERPHASE);
        String beforePhase = getAttributeValue(attribs, WorkflowPhase_d.XML_BEFOREPHASE);
        String x = getAttributeValue(attribs, WorkflowPhase_d.XML_X);
        String y = getAttributeValue(attribs, WorkflowPhase_d.XML_Y);

        // x and y must be integer text. A missing one ("") makes parseInt throw, which ends the
        // parse and is thrown on by parseDocument.
        WorkflowPhase_d wf = new WorkflowPhase_d(phaseName, Integer.parseInt(x), Integer.parseInt(y));
        // Only the exact lowercase "true" sets a flag; "TRUE" or an absent value clears it.
        if (lastDev.equals("true")) {
            wf.setLastDevelopmentPhase(true);
        } else {
            wf.setLastDevelopmentPhase(false);
        }

        if (afterDev.equals("true")) {
            wf.setAfterLastDevPhase(true);
        } else {
            wf.setAfterLastDevPhase(false);
        }

        // Empty attributes become null.
        String after = null;
        if (afterPhase != null && afterPhase.length() > 0) {
            after = afterPhase;
        }
        String before = null;
        if (beforePhase != null && beforePhase.length() > 0) {
            before = beforePhase;
        }
        wf.setBeforeAfterPhases(before, after);
        wf.setPromotionUser(promotionUser);
        wf.setApprovalAttrib(approvalAttrib);

        NodeList nodeList = phase.getChildNodes();
        // loop through all the contained nodes and add them to the phase
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;

            attribs = node.getAttributes();

            if (node.getNodeName().equals(WorkflowPhase_d.XML_CATEGORY)) {
                // add the category to the phase
                String category = getAttributeValue(node.getAttributes(), WorkflowPhase_d.XML_VALUE);
                wf.addCategory(category);
            }

            if (node.getNodeName().equals(WorkflowPhase_d.XML_USER)) {
                // add the user to the phase
                String user = getAttributeValue(node.getAttributes(), WorkflowPhase_d.XML_VALUE);
                wf.addUser(user);
            }
        }

        currentLifeCycle.addPhase(wf);
    }

   /**
    * parseArc.
    *
    * Builds an arc from the element and adds it to the current life cycle.
    *
    * @param arcXml DOM element being processed into an arc
    */
    public void parseArc(Element arcXml) {

        if (arcXml.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        NamedNodeMap attribs = arcXml.getAttributes();

        String name = getAttributeValue(attribs, WorkflowArc_d.XML_NAME);
        String src = getAttributeValue(attribs, WorkflowArc_d.XML_SOURCE);
        String dest = getAttributeValue(attribs, WorkflowArc_d.XML_DESTINATION);
        String bidir = getAttributeValue(attribs, WorkflowArc_d.XML_BIDIRECTIONAL);
        String primary = getAttributeValue(attribs, WorkflowArc_d.XML_PRIMARY);
        String conditional = getAttributeValue(attribs, WorkflowArc_d.XML_CONDITIONAL);
        String callout = getAttributeValue(attribs, WorkflowArc_d.XML_CALLOUT);
        String labelX = getAttributeValue(attribs, WorkflowArc_d.XML_LABEL_X);
        String labelY = getAttributeValue(attribs, WorkflowArc_d.XML_LABEL_Y);
        String arcLabels = getAttributeValue(attribs, WorkflowArc_d.XML_ARC_LABEL);

        boolean b = false;
        if (bidir.equals("true")) {
            b = true;
        }

        // Phases are added only at their end tag, so the source and destination phases must appear
        // earlier in the file than this arc.
        WorkflowArc_d wfa = new WorkflowArc_d(name,
                                      currentLifeCycle.getPhaseByName(src),
                                      currentLifeCycle.getPhaseByName(dest),
                                      b);

        if (primary.equals("true")) {
            wfa.setPrimaryPath(true);
        } else {
            wfa.setPrimaryPath(false);
        }

        if (conditional != null) {
            wfa.setConditional(conditional);
        }
        if (callout != null) {
            wfa.setCallout(callout);
        }
        // Label positions are optional; when present they must be integer text.
        if (labelX != null && labelX.length() > 0) {
            wfa.setLabelX(Integer.parseInt(labelX));
        }
        if (labelY != null && labelY.length() > 0) {
            wfa.setLabelY(Integer.parseInt(labelY));
        }
        // Only the three exact label values change the labels; any other value keeps what the arc
        // was built with.
        if (arcLabels != null && arcLabels.length() > 0) {
            if (arcLabels.equals(WorkflowArc_d.NAME)) {
                wfa.setArcLabelNamesOn();
            }
            if (arcLabels.equals(WorkflowArc_d.CONDITIONALS)) {
                wfa.setArcLabelConditionalsOn();
            }
            if (arcLabels.equals(WorkflowArc_d.NONE)) {
                wfa.setNoLabels();
            }
        }


        NamedNodeMap attrib;

        NodeList nodeList = arcXml.getChildNodes();
        // loop through all the contained nodes and add them to the arc
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;

            attrib = node.getAttributes();

            if (node.getNodeName().equals(WorkflowArc_d.XML_SEGMENT)) {
                // create an Point2D object for this arcsegment and add it to the arc's restore segments list
                String segX = getAttributeValue(attrib, WorkflowArc_d.XML_SEGSRCX);
                String segY = getAttributeValue(attrib, WorkflowArc_d.XML_SEGSRCY);
                // Segment coordinates are parsed as doubles, for example "12.5", and restored in
                // document order. A missing coordinate throws NumberFormatException.
                wfa.restoreSegment(new Point2D.Double(Double.parseDouble(segX), Double.parseDouble(segY)));
            }

            else if (node.getNodeName().equals(WorkflowArc_d.XML_EMAILS)) {
                // set the users_for_default and users_for_assignee if they are present
                String email = getAttributeValue(attrib, WorkflowArc_d.XML_USE_EMAIL_DEFAULT);
                if (email.equals("true")) {
                    wfa.setUseEMailDefault(true);
                } else {
                    wfa.setUseEMailDefault(false);
                }
                email = getAttributeValue(attrib, WorkflowArc_d.XML_EMAIL_ASSIGNEE);
                if (email.equals("true")) {
                    wfa.setEMailAssignee(true);
                } else {
                    wfa.setEMailAssignee(false);
                }
            }

            else if (node.getNodeName().equals(WorkflowArc_d.XML_EMAIL_ROLE)) {
                wfa.addEMailRole(getAttributeValue(attrib, "value"));
            }

            else if (node.getNodeName().equals(WorkflowArc_d.XML_EMAIL_USER)) {
                wfa.addEMailUser(getAttributeValue(attrib, "value"));
            }

            else if (node.getNodeName().equals(WorkflowArc_d.XML_PROMO_RECP)) {
                wfa.setArcPromoRecp(getAttributeValue(attrib, WorkflowArc_d.XML_RECP_TYPE),
                                    getAttributeValue(attrib, WorkflowArc_d.XML_RECP_ID));
            }
        }

        currentLifeCycle.addArc(wfa);
    }

    // build a proper URL from a filename by stripping out unwanted separator chars
    // -- we'll stick with using using '/'
    private static String toFileUrl(String fileName) {
        // Produces a "file:" URL with forward slashes, for example "C:\work\a.xml" becomes
        // "file:/C:/work/a.xml" and "/tmp/a.xml" becomes "file:/tmp/a.xml". Characters such as
        // spaces are not escaped.
        String path = new File(fileName).getAbsolutePath();
        if (File.separatorChar != '/') {
            path = path.replace(File.separatorChar, '/');
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return "file:" + path;
    }
}
