/*
 * SAX callback handler that turns an XML filter definition into a list of filter objects and a
 * list of project/screen-to-filter mappings. startElement moves a small state machine between
 * idle, filter, expression and map modes and creates the object being built. characters gathers
 * element text into one buffer. endElement stores that text into the object chosen by the current
 * mode and, when the enclosing element closes, checks the object, adds it to a result list and
 * returns to the outer mode. The two lists are read through the getters once parsing ends.
 */
package scm.utilities;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import scm.transport.CRFilterExpression_d;
import scm.transport.CRFilterProjScreenMap_d;
import scm.transport.CRFilter_d;

class CRFilterXMLParseHandler extends DefaultHandler {
    /**
     * Parser state, left at 0 (MODE_IDLE) by Java default because the constructor never sets it;
     * the only accepted nesting is idle, FilterExp, Expression, or idle, ProjectScreenFilterMap,
     * and any other opening order throws.
     */
    int mode;
    /**
     * Text gathered since the previous end tag, so it can include text that came before nested
     * start tags; for "<FilterExp>\n <Name>x</Name>" the Name end tag sees "\n x", which trim()
     * reduces to "x".
     */
    StringBuffer text;

    /**
     * Objects under construction for the open element; each is only meaningful while its mode is
     * active.
     */
    CRFilter_d currentFilter;
    CRFilterExpression_d currentExpression;
    CRFilterProjScreenMap_d currentProjScreenMap;
    
    Vector projectScreenFilters;
    /**
     * Finished filters, each with a non-empty name and at least one expression term.
     */
    Vector filters;

    private final int MODE_IDLE = 0;
    private final int MODE_PROJECT_SCREEN_MAP = 1;
    private final int MODE_FILTER = 2;
    private final int MODE_EXPRESSION = 3;

    // Initial constructor
    CRFilterXMLParseHandler () {
        text = new StringBuffer ();
        projectScreenFilters = new Vector ();
        filters = new Vector ();
    }
    
    public Vector getProjectScreenFilterList () {
        return projectScreenFilters;
    }
    
    public Vector getFilterList () {
        return filters;
    }
    
    public void startElement (String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
        // A FilterExp is accepted only at top level, and the check throws before any state
        // changes.
        if (qName.equals ("FilterExp")) {
            // Should see only if outside
            if (mode != MODE_IDLE)
                throw new SAXException ("Filter specification element seen in incorrect position, mode=" + mode);
            mode = MODE_FILTER;
            currentFilter = new CRFilter_d ();
        } else if (qName.equals ("Expression")) {
            // Should see only if inside filter
            if (mode != MODE_FILTER)
                throw new SAXException ("Filter expression element seen in incorrect position, mode=" + mode);
            // Name must close before the first Expression, because endElement sets the filter name
            // and later error messages use it.
            if (currentFilter.cName == null)
                throw new SAXException ("Filter expression element seen in filter without name");
            mode = MODE_EXPRESSION;
            currentExpression = new CRFilterExpression_d ();
            // The term list is created lazily, so a filter with no Expression keeps cExp null and
            // fails the check when FilterExp closes.
            if (currentFilter.cExp == null)
                currentFilter.cExp = new Vector ();
        } else if (qName.equals ("BRACE")) {
            // Should see only if inside filter expression
            if (mode != MODE_EXPRESSION)
                throw new SAXException ("Filter expression brace seen in incorrect position, mode=" + mode);
            // Each opening BRACE adds one to the current term's start-brace count, where null
            // means none; two nested opening braces give 2.
            if (currentExpression.cStartBrace == null)
                currentExpression.cStartBrace = new Integer (1);
            else
                currentExpression.cStartBrace = new Integer (currentExpression.cStartBrace.intValue() + 1);
        } else if (qName.equals ("ProjectScreenFilterMap")) {
            // Should see only if outside
            if (mode != MODE_IDLE)
                throw new SAXException ("ProjectScreenFilterMap element seen in incorrect position, mode=" + mode);
            mode = MODE_PROJECT_SCREEN_MAP;
            currentProjScreenMap = new CRFilterProjScreenMap_d ();
        }
    }

    public void characters (char[] ch, int start, int length) throws SAXException {
        // SAX may split one element's text over several calls, so the pieces are appended rather
        // than stored.
        String value = new String (ch, start, length);
        text.append (value);
    }

    public void endElement (String uri, String localName, String qName) throws SAXException {
        // Only end tags that belong to the current mode store text; end tags in idle mode or with
        // other names just clear the buffer at the bottom.
        if (mode == MODE_FILTER) {
            if (qName.equals ("Name")) {
                currentFilter.cName = text.toString().trim ();
            } else if (qName.equals ("FilterExp")) {
                // A filter is kept only with a non-empty name and at least one term; otherwise
                // parsing stops with an exception.
                if (currentFilter.cName == null || currentFilter.cName.length() == 0)
                    throw new SAXException ("Filter expression element completed without name");
                if (currentFilter.cExp == null || currentFilter.cExp.size() == 0)
                    throw new SAXException ("Filter expression element completed without expression, name=" +
                                            currentFilter.cName);
                filters.add (currentFilter);
                currentFilter = null;
                mode = MODE_IDLE;
            }
        } else if (mode == MODE_EXPRESSION) {
            if (qName.equals ("LHS")) {
                currentExpression.cLHS = text.toString().trim ();
            } else if (qName.equals ("OP")) {
                // Operator text is trimmed and lower-cased, so "EQ" and " eq " both map to OP_EQ,
                // while "not match" needs exactly one space between its words.
                String op = text.toString().trim().toLowerCase();
                if (op.equals ("eq"))
                    currentExpression.cOp = CRFilterExpression_d.OP_EQ;
                else if (op.equals ("ne"))
                    currentExpression.cOp = CRFilterExpression_d.OP_NE;
                else if (op.equals ("gt"))
                    currentExpression.cOp = CRFilterExpression_d.OP_GT;
                else if (op.equals ("ge"))
                    currentExpression.cOp = CRFilterExpression_d.OP_GE;
                else if (op.equals ("lt"))
                    currentExpression.cOp = CRFilterExpression_d.OP_LT;
                else if (op.equals ("le"))
                    currentExpression.cOp = CRFilterExpression_d.OP_LE;
                else if (op.equals ("match"))
                    currentExpression.cOp = CRFilterExpression_d.OP_MATCH;
                else if (op.equals ("not match"))
                    currentExpression.cOp = CRFilterExpression_d.OP_NOT_MATCH;
                else
                    throw new SAXException ("Filter expression operator unrecognized " + op +
                                            " in filter " + currentFilter.cName);
            } else if (qName.equals ("RHS")) {
                currentExpression.cRHS = text.toString().trim ();
            } else if (qName.equals ("Comp_op")) {
                // A compound operator ends the current term inside the same Expression. The term
                // is stored with its And/Or and a fresh term starts. For LHS a, OP eq, RHS 1,
                // Comp_op and, LHS b, OP ne, RHS 2, the filter gets two terms: the first carries
                // OP_AND and the second is added when Expression closes.
                String op = text.toString().trim().toLowerCase();
                if (op.equals ("and"))
                    currentExpression.cCompOp = CRFilterExpression_d.OP_AND;
                else if (op.equals ("or"))
                    currentExpression.cCompOp = CRFilterExpression_d.OP_OR;
                else
                    throw new SAXException ("Filter expression compound operator unrecognized " +
                                            op + " in filter " + currentFilter.cName);
                // The compound operator is set before this check, so an unknown word throws first;
                // LHS, OP and RHS must all have been read for the term.
                if (currentExpression.cLHS.length() == 0 || currentExpression.cOp == null ||
                    currentExpression.cRHS.length() == 0)
                    throw new SAXException ("Filter expression compound operator (And/Or) without LHS, Op or RHS. " +
                                            "Name=" + currentFilter.cName);
                currentFilter.cExp.add (currentExpression);
                currentExpression = new CRFilterExpression_d ();
            } else if (qName.equals ("BRACE")) {
                if (currentExpression == null)
                    throw new SAXException ("Filter expression end brace in unrecognized place, mode=" + mode);
                // Each closing BRACE adds one to the end-brace count of the term being built.
                if (currentExpression.cEndBrace == null)
                    currentExpression.cEndBrace = new Integer (1);
                else
                    currentExpression.cEndBrace = new Integer (currentExpression.cEndBrace.intValue() + 1);
            } else if (qName.equals ("Expression")) {
                // The last term of an Expression gets the same completeness check as terms ended
                // by Comp_op. Parsing then returns to filter mode, so more Expression elements or
                // the closing FilterExp can follow.
                if (currentExpression.cLHS.length() == 0 || currentExpression.cOp == null ||
                    currentExpression.cRHS.length() == 0)
                    throw new SAXException ("Filter expression element completed without LHS, Op or RHS. " +
                                            "Name=" + currentFilter.cName);
                currentFilter.cExp.add (currentExpression);
                currentExpression = null;
                mode = MODE_FILTER;
            }
        } else if (mode == MODE_PROJECT_SCREEN_MAP) {
            if (qName.equals ("Project")) {
                currentProjScreenMap.cProject = text.toString().trim ();
            } else if (qName.equals ("Screen")) {
                currentProjScreenMap.cScreen = text.toString().trim ();
            } else if (qName.equals ("Filter")) {
                currentProjScreenMap.cFilter = text.toString().trim ();
            } else if (qName.equals ("ProjectScreenFilterMap")) {
                // All of Project, Screen and Filter need non-empty text before the mapping is
                // kept.
                if (currentProjScreenMap.cProject.length() == 0 ||
                    currentProjScreenMap.cScreen.length() == 0 ||
                    currentProjScreenMap.cFilter.length() == 0)
                    throw new SAXException ("ProjectScreenFilterMap element completed without project, screen or " +
                                            "filter definition");
                projectScreenFilters.add (currentProjScreenMap);
                currentProjScreenMap = null;
                mode = MODE_IDLE;
            }
        }
        // Clearing after every end tag keeps one element's text from leaking into the next stored
        // value.
        text.setLength (0);
    }
}
