/*
 * Converts dashboard graph data between a nested Vector and an XML string. In the Vector, index 0
 * holds the hyperlink name, index 1 holds the showTabs value, and each later index holds one graph
 * Vector of [tabName, component names, component values, graphName]. readFromString parses the XML
 * with SAX into a CrDBXMLParseHandler and returns that handler's graph list. Setup or parse
 * failures are printed to stderr and rethrown.
 */
package scm.utilities;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CRDashBoardMgmt 
{
  public static String toXMLString(Vector graphList){
  	StringBuffer xmlBuf = new StringBuffer();
  	xmlBuf.append("<CRDashboard>");
  	// A null or empty list yields only the CRDashboard tags; a non-empty list must have at least
  	// two entries, because index 1 is read.
  	if(graphList!=null&&graphList.size()>0){
  		String hyperLink = (String)graphList.get(0);
  		String showTabs = (String)graphList.get(1);
  		xmlBuf.append("\n\t<hyperlink name=\""+XMLWriter.xmlSanitize(hyperLink)+"\"/>");
  		xmlBuf.append("\n\t<showTabs name=\""+XMLWriter.xmlSanitize(showTabs)+"\"/>");
  		
  		for(int i=2; i<graphList.size(); i++){
  			Vector graph = (Vector)graphList.get(i);
  			String tabName = (String)graph.get(0);
  			Vector componentName = (Vector)graph.get(1);
  			Vector componentValue = (Vector)graph.get(2);
  			String graphName = (String)graph.get(3);
  			xmlBuf.append("\n\t<Graph name=\""+XMLWriter.xmlSanitize(graphName)+"\" tabName=\""+XMLWriter.xmlSanitize(tabName)+"\">");
  			if(componentName!=null && componentName.size()>0){
  				// componentValue is read at the same index as componentName, so it needs at least
  				// as many entries; each value is written through toString.
  				for(int j=0; j<componentName.size(); j++){
  					String comp = componentName.get(j).toString();
  					String val = componentValue.get(j).toString();
  					xmlBuf.append("\n\t\t<component name=\""+XMLWriter.xmlSanitize(comp)+"\" value=\""+XMLWriter.xmlSanitize(val)+"\"/>");
  				}
  			}
  			xmlBuf.append("\n\t</Graph>\n");
  		}
  	}
  	xmlBuf.append("\n</CRDashboard>");
  	return xmlBuf.toString();
  }
  
	public static Vector readFromString(String dbXML)
	  throws Exception
	{
	  
	  // Returns null without parsing when the input is null or empty.
	  if(dbXML==null||dbXML.length()==0){    
	    return null;    
	  }
	  
	  // Feeds the parser UTF-8 bytes of the string through a byte stream.
	  byte[] bytes = dbXML.getBytes("UTF-8");   
    CrDBXMLParseHandler parseHandler = parseDashboard(bytes);
    return parseHandler.getGraphList();
  }
	
	private static CrDBXMLParseHandler parseDashboard(byte[] buf)    
	throws Exception  
	{    
		CrDBXMLParseHandler parseHandler;    
		SAXParser saxParser = null;    
		try    
		{      
			// Create a parse handler      
			parseHandler = new CrDBXMLParseHandler ();      
			// Create an instance of the parser, refusing DOCTYPE declarations
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// This parser feature makes the parser fail on any DOCTYPE declaration; if the factory
			// does not support it, setFeature throws and the catch below logs and rethrows.
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			saxParser = parserFactory.newSAXParser();      
			// Add handler to parser      
			saxParser.getXMLReader().setErrorHandler(parseHandler);  
		}
		catch(Exception e)    
		{      
			System.err.println("parseXML_CRDashboard: XML parser initialization failed");  
			e.printStackTrace();      
			// No parser means no parse handler to return      
			throw e;    
		}    
		
		try    
		{      
			// The same handler receives both the content callbacks and the errors during the
			// parse.
			ByteArrayInputStream bais = new ByteArrayInputStream (buf);      
			// Invoke the parser on the stream.      
			saxParser.parse(new InputSource(bais), parseHandler);    
		}    
		
		catch (SAXException err)    
		{      
			// Parsing error occurred
			System.err.println("parseXML_CRDashboard: XML parse error: "+err.getMessage());      
			err.printStackTrace();      
			// The exception is rethrown, so the caller gets no partial graph list after a failed
			// parse.
			throw err;    
		}    
		catch(Exception e)    
		{      
			System.err.println("parseXML_CRDashboard: XML parse error");      
			e.printStackTrace();       
			throw e;    
		}
		
		// Parse completed OK.     
		return parseHandler;  
	}
}
