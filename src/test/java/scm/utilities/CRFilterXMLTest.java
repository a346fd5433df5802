/*
 * Writes CR filters and project-screen maps to XML and parses them back with
 * CRFilterXMLParseHandler through a SAX parser. write wraps both parts in the CRFilters, FilterExp
 * and ProjectScreenFilterMap elements that the handler reads, and parse returns the handler so its
 * collected lists can be checked. The tests cover escaping of special characters and refusal of an
 * unknown operator.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import scm.transport.CRFilterExpression_d;
import scm.transport.CRFilterProjScreenMap_d;
import scm.transport.CRFilter_d;

public class CRFilterXMLTest
{
   private static CRFilterXMLParseHandler parse(String xml) throws Exception
   {
      CRFilterXMLParseHandler handler = new CRFilterXMLParseHandler();
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
      return (handler);
   }

   private static String write(CRFilter_d filter, CRFilterProjScreenMap_d map)
   {
      return ("<CRFilters><FilterExp>" + filter.toXMLString(true, 0) + "</FilterExp><ProjectScreenFilterMap>"
              + map.toXMLString(true, 1) + "</ProjectScreenFilterMap></CRFilters>");
   }

   @Test
   public void filterWrittenAndReadBackKeepsItsValuesOverTwoRounds() throws Exception
   {
      // The two expressions are joined by OR, with a brace opened on the first and closed on the
      // second. Their values hold "&", "<" and ">", which must be escaped on writing and restored
      // on reading.
      CRFilterExpression_d first = new CRFilterExpression_d();
      first.cStartBrace = Integer.valueOf(1);
      first.cLHS = CRFilterExpression_d.FILTER_ASSIGNEE;
      first.cOp = CRFilterExpression_d.OP_EQ;
      first.cRHS = "a&b";
      first.cCompOp = CRFilterExpression_d.OP_OR;
      CRFilterExpression_d second = new CRFilterExpression_d();
      second.cLHS = CRFilterExpression_d.FILTER_ATTRIBUTE + "Size";
      second.cOp = CRFilterExpression_d.OP_NOT_MATCH;
      second.cRHS = "<10>";
      second.cEndBrace = Integer.valueOf(1);
      CRFilter_d filter = new CRFilter_d();
      filter.cName = "R&D";
      filter.cExp = new Vector();
      filter.cExp.add(first);
      filter.cExp.add(second);
      CRFilterProjScreenMap_d map = new CRFilterProjScreenMap_d();
      map.cProject = "P&Q";
      map.cScreen = CRFilterProjScreenMap_d.MAIN_SCREEN;
      map.cFilter = "R&D";

      String xml = write(filter, map);
      CRFilterXMLParseHandler once = parse(xml);
      CRFilter_d read = (CRFilter_d)once.getFilterList().get(0);
      assertEquals("R&D", read.cName);
      // Comparing expressionToString output checks braces, operators and joins together rather
      // than field by field.
      assertEquals(filter.expressionToString(), read.expressionToString());
      assertEquals("a&b", ((CRFilterExpression_d)read.cExp.get(0)).cRHS);
      CRFilterProjScreenMap_d readMap = (CRFilterProjScreenMap_d)once.getProjectScreenFilterList().get(0);
      assertEquals("P&Q", readMap.cProject);
      assertEquals("R&D", readMap.cFilter);

      // Writing the read-back objects must give the same XML again, so nothing is lost or escaped
      // twice over a second round.
      assertEquals(xml, write(read, readMap));
   }

   @Test
   public void unknownOperatorIsRefused() throws Exception
   {
      try
      {
         // "like" is not a known operator; the handler must raise a SAXException naming it, and
         // reaching fail means the input was accepted.
         parse("<CRFilters><FilterExp><Name>n</Name><Expression><LHS>CR</LHS><OP>like</OP><RHS>1</RHS></Expression></FilterExp></CRFilters>");
         fail("an unknown operator was accepted");
      }
      catch (SAXException e)
      {
         assertEquals(true, e.getMessage().contains("operator unrecognized like"));
      }
   }
}
