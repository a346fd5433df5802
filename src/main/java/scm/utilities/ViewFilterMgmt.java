package scm.utilities;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import scm.interfaces.PUser_int;
import scm.interfaces.Project_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainProjBar;
import scm.transport.Chit_d;
import scm.transport.ViewDefn_d;
import scm.transport.ViewFilters_d;

/**
 * Class for managing the conversions to and from XML and View Filters,
 * and for filtering generic names according to the active view filter.
 */

public class ViewFilterMgmt
{
   /**
   * Constructor.  Default does nothing.
   */
   public ViewFilterMgmt()
   {
   }  /* end of ViewFilterMgmt() */
   
   
   /**
   * Writes a view filters_d object to XML 
   */
   public static String toXMLString(ViewFilters_d filters_d)
   {
      StringBuffer buffer = new StringBuffer();
      
      // Write the active filter to its attribute in the root element
      String activeFilterN = filters_d.getActiveView();
      // The output shape is Filters(activeFilter) > Filter(name, activeObj) > object(name) >
      // dir(name). Every value passes through xmlSanitize, and ViewFilterXMLParseHandler reverses
      // it for filter, object and dir names.
      buffer.append("<Filters activeFilter=\"" + 
                    XMLWriter.xmlSanitize(activeFilterN) + "\">");
   
      // Get the filters as an array to write them out
      Vector filters = filters_d.getFilters();
      if (filters != null  &&  filters.size() > 0)
      {
         for (int i = 0;i < filters.size(); i++)
         {
            // Get the filter_d object out of the array and create a string so we can report it
            ViewDefn_d filterObj = (ViewDefn_d)filters.get(i);
   
            // Get the information for the filter_d Object
            // Filter Name
            String filterName = filterObj.getFilterName();
            
            // Filter Objects
            Vector watchedObjs = filterObj.getFilterObjs();
   
            // Active Object
            String activeObj = filterObj.getActiveObj();
            String activeObjN = "";
            // A missing active object is written as an empty attribute.
            if (activeObj != null && activeObj.length() > 0)
               activeObjN = XMLWriter.xmlSanitize(activeObj);
   
            // Convert to String
            buffer.append("\n\t<Filter name=\"" +
                          XMLWriter.xmlSanitize(filterName) + "\" activeObj" +
                          "=\"" + activeObjN + "\">");
   
            // Write each Filter obj as an XML string
            if (filters != null  &&  filters.size() > 0)
            {
               for (int j = 0; j < watchedObjs.size(); j++)
               {
                  // Get the current filter name in the list
                  String name = ((String)watchedObjs.get(j)).toString();
   
                  // Write it out to the XML string. XMLSanitize it to stay XML valid
                  buffer.append("\n\t\t<object name=\"" +
                                XMLWriter.xmlSanitize(name) + "\">");
   
                  // XML-ize the directories under this object, if input dir list exists
                  if (filterObj.dirsFiltered())
                  {
                     // Get the list of directories for this object
                     Vector fdirs = filterObj.getDirs(name);
                     
                     // dir elements are written only when the filter limits directories and this
                     // object has a list.
                     if (fdirs != null)
                     {
                        Iterator dirs = fdirs.iterator();
                        String dir = "";
                        while (dirs.hasNext())
                        {
                           dir = (String)dirs.next();
                           
                           buffer.append("\n\t\t\t<dir name=\"" +
                                         XMLWriter.xmlSanitize(dir) +
                                         "\"/>");
                        }  // end writing each dir
                     }  // end we have a list of dirs to process
                  }  // end processing dirs to the string for this filter
   
                  // Close off the object section of the XML string
                  buffer.append("\n\t\t</object>");
               }  // end for j = file filters
            }  // end writing the file filter portion of the XML string
   
            // Close off the filter definition tag
            buffer.append("\n\t</Filter>");
         }  // end for i = each filter in the args
      }  // end iterating through each filter in the args
   
      // Close off the entire filter definition thing.
      buffer.append("\n</Filters>");
      
      return(buffer.toString());
      
   }  /* end of toXMLString() */
   
   
   /**
   * Returns a ViewFilters_d object from a string
   */
   public static ViewFilters_d readFromString(String xmlFilters)
   throws Exception
   {
      // Null or empty input yields an empty filters object instead of a parse error.
      if (xmlFilters == null || xmlFilters.length() == 0)
         return (new ViewFilters_d());
      
      ViewFilterXMLParseHandler parseHandler = null;
      String activeFilter = "";
      Vector vFilters = null;
      ViewFilters_d filtObj = null;
   
      // OK, let's parse the incoming data
      parseHandler = ViewFilterMgmt.parseBytes(xmlFilters.getBytes("UTF-8"));
   
      // OK, the callback has loaded the vector with hopefully the right data, so let's get it
      vFilters = parseHandler.getFilterList();
   
      // Get the active object for the filters
      activeFilter = parseHandler.getActiveFilter();
   
      // create an XView Filters object from the data in the handler
      filtObj = new ViewFilters_d(vFilters, activeFilter);
      
      return(filtObj);
      
   }  /* end of readFromString() */
   
   
   /**
   * Parses packed data by opening the bytes as a string input stream,
   * where the original string is in UTF-8 format.
   */
   private static ViewFilterXMLParseHandler parseBytes(byte[] pData) throws Exception
   {
      ViewFilterXMLParseHandler parseHandler = null;
      SAXParser parser = null;
      ByteArrayInputStream byteStream = null;
      
      /*
      * Get the parser ready to start
      */
      try
      {
         parseHandler = new ViewFilterXMLParseHandler();
         SAXParserFactory spf = SAXParserFactory.newInstance();

         // Do not resolve external entities
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         // With both features off, references to external entities are not fetched while parsing.
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // The handler's error and fatalError throw, so any parse error ends the parse with a
         // SAXException. Warnings are only printed.
         parser = spf.newSAXParser();
         
         // Report parse errors through the handler
         parser.getXMLReader().setErrorHandler(parseHandler);
         
      }
      catch (Exception e)
      {
         System.err.println("parseXML_GenFilters: XML parser initialization failed");
         e.printStackTrace();
         // The exception is logged and rethrown, so callers receive the original one.
         throw e;
      }
      
      /*
      * Start the parse using the byte stream
      */
      try
      {
         // The bytes come from getBytes("UTF-8"). Without an encoding declaration an XML parser
         // reads UTF-8 by default, so both sides agree.
         byteStream = new ByteArrayInputStream(pData);
         InputSource source = new InputSource(byteStream);
         
         // Parse the data
         parser.parse(source, parseHandler);
      }
      catch (SAXException e)
      {
         System.err.println("parseXML_GenFilters: XML parse error: " + e.getMessage());
         e.printStackTrace();
         throw e;
      }
      catch (Exception e)
      {
         System.err.println("parseXML_GenFilters: XML parse error");
         e.printStackTrace();
         throw e;
      }
      
      return(parseHandler);
   }  // end parseBytes(byte[] pData)
   
   
   /** 
   * Filters a list of generic names using the view filters
   * of the current project
   */
   public static Vector filterViewGenerics(boolean filterAlpha, Vector genNames)
   {
      // Get the Project Bar to access the current project
      ScmMainProjBar PBar = (ScmMainProjBar)ScmCompManager.locate(4);
      // With no project bar the list comes back unfiltered and unsorted.
      if (PBar == null)
         return (genNames);
   
      return (filterViewGenerics(
               PBar.getCurrentProject(), filterAlpha, genNames));
      
   }  /* end filterViewGenerics */
   
   
   /**
   * Filters a vector of generic names according to the active view filter as follows:  
   * <ul>
   *    <li>Generic view name is populated only w/ intersection of generics and view list;</li>
   *    <li>Generic view list is sorted alphabetically; and,</li>
   *    <li>Active generic is first in the list if filterAlpha is true.</li>
   * </ul>
   * 
   * @param project       Name of the project for which to filter the generics;
   * @param filterAlpha   If true, active generic is first on the list (alpha otherwise);
   * @param genNames      Vector that holds the generic names;
   * @return Vector       The filtered generic names, or the sorted genNames argument
   *                      if the view has no generics.
   */
   public static Vector filterViewGenerics(String project, boolean filterAlpha, 
                                           Vector genNames) 
   {
      // Empty input returns a new empty vector, not the argument.
      Vector filteredGenerics = new Vector();
      
      // If there are no generics, then just return the empty vector
      if (genNames == null  ||  genNames.size() == 0)
         return (filteredGenerics);
      
      // Read the generics for the project from the user data store
      Vector actGenerics = getViewGenerics(project);
   
      // If there aren't any... just return the complete generic list....
      if (actGenerics == null || actGenerics.size() == 0)
      {
         // This sorts the caller's vector in place and returns that same object.
         Collections.sort(genNames);
         return (genNames);   
      }
      
      // First: loop through all of the generics in the generics list
      Iterator objects = genNames.iterator();
      String genName = "";
      
      // Each name in genNames that is also in the view list is kept, and duplicates in genNames
      // stay duplicated. contains is a linear scan, so cost grows with both list sizes.
      while (objects.hasNext())
      {
         // Get a handle to the current generic
         genName = (String) objects.next();
   
         // See if the generic is in the active set--if so, add the generic to the filtered list
         if (actGenerics.contains(genName))
            filteredGenerics.add(genName);
      }  // end while looping through generics
   
      // Sort it if it should be sorted
      if (filteredGenerics != null && filteredGenerics.size() > 0 )
      {
         Collections.sort(filteredGenerics);
         
         // If the active generic should be first, assume that task at this point
         if (filterAlpha)
         {
            String activeGeneric = ViewFilterMgmt.getActiveGeneric(project);
                  
            // The active generic moves to the front only if it survived filtering, e.g. [a, b, c]
            // with active "c" becomes [c, a, b].
            if (activeGeneric != null && 
                activeGeneric.length() > 0 &&
                filteredGenerics.contains(activeGeneric))
            {
               // remove the active generic from its current position and
               // insert it into the first row of the goods
               filteredGenerics.remove(activeGeneric);
               filteredGenerics.insertElementAt(activeGeneric, 0);
            }
         }
      }  // end filtering the result if it should be filtered
      
      return (filteredGenerics);
      
   }  /* end of filterViewGenerics() */
   
   
   /**
   * Retrieves the list of view generics.
   * <br>The list is sorted alphabetically, with the last used generic first.
   *
   * @param project Name of the project for which to retrieve view generics
   * @return a vector of generic names; 
   * <br> or empty vector if no names 
   */
   public static Vector getViewGenerics(String project)
   {
      Vector viewGenerics = new Vector(); // Vector to store the view generics
      String lastGeneric = "";
      
      // On any failure viewGenerics keeps what was last assigned, often the empty vector, and
      // lastGeneric stays "".
      try
      {
         // Get PUser object for project and retrieve active view from it.
         User_int user = (User_int) ScmCompManager.locate(1);
         Chit_d ticket = new Chit_d(user.getUserId());
         Project_int projObj = user.getProject(project, ticket);
         PUser_int puser = projObj.getPUser();
         String activeViewName = puser.getGenericsView();
   
         // A generics view that starts with ViewFilters_d.FILTER holds the filter XML itself.
         // Otherwise the whole project list and the user's last generic are used.
         if (activeViewName != null && activeViewName.startsWith(ViewFilters_d.FILTER))
         {
            ViewFilters_d viewsObj =
               ViewFilterMgmt.readFromString(activeViewName);
      
            activeViewName = viewsObj.getActiveView();
            ViewDefn_d actViewObj = viewsObj.getActiveViewDef();
            
            // NOFILTER as the active view means all project generics, while lastGeneric still
            // comes from the active view definition.
            if (activeViewName.equals(ViewFilters_d.NOFILTER))
            {
               viewGenerics = projObj.getGenerics();
            }
            else
            {
               // Get the generic objects from the view def object
               viewGenerics = actViewObj.getFilterObjs();
            }
            
            lastGeneric = actViewObj.getActiveObj();
         } 
         else 
         {
            viewGenerics = projObj.getGenerics();
            lastGeneric = puser.getLastGeneric();
         } 
      }
      catch (Exception e)
      {
         // If an exception occurs, fall through to the code below
         // with whatever generics were retrieved.
      }
      
      if (viewGenerics != null && viewGenerics.size() > 0 )
      {
         Collections.sort(viewGenerics);
         
         // The last generic is put first even when the list did not contain it, and the list then
         // grows by one. For example, [b, a] with last "c" gives [c, a, b].
         if (lastGeneric != null && lastGeneric.length() > 0)
         {
            // remove the active generic from its current position and
            // insert it into the first row of the goods
            viewGenerics.remove(lastGeneric);
            viewGenerics.add(0, lastGeneric);
         }
      }
      
      return(viewGenerics);
      
   }  /* end of getViewGenerics() */
   
   /**
   * Gets the currently active generic for a project
   * 
   * @param project Name of the project for which to retrieve the active generic
   * @return String  Name of the currently active generic for the project.
   */
   public static String getActiveGeneric(String project)
   {
      String activeGen = "";
      try
      {
         // Get PUser object for project and retrieve active view from it.
         User_int user = (User_int) ScmCompManager.locate(1);
         Chit_d ticket = new Chit_d(user.getUserId());
         Project_int projObj = user.getProject(project, ticket);
         PUser_int puser = projObj.getPUser();
         String activeViewName = puser.getGenericsView();
         
         if (activeViewName != null && activeViewName.startsWith(ViewFilters_d.FILTER))
         {
            ViewFilters_d viewsObj = 
                  ViewFilterMgmt.readFromString(activeViewName);
            ViewDefn_d actViewObj = viewsObj.getActiveViewDef();

            activeGen = actViewObj.getActiveObj();
         }
         else
         {
            activeGen = puser.getLastGeneric();
         }
      }
      catch (Exception e)
      {
         activeGen = "";
         // if there's an error... use the active generic in the 
         // Project Bar, below, as a workaround solution.
      }
      
      // An empty result or a failed lookup falls back to the project bar's last generic.
      if (activeGen == null || activeGen.length() == 0)
      {
         ScmMainProjBar pb = (ScmMainProjBar)ScmCompManager.locate(4);
         if (pb != null)
            activeGen = pb.getLastGeneric();
      }
         
      return (activeGen);
      
   }  /* end of getActiveGeneric() */
   
}  /* end of ViewFilterMgmt */
