package scm.utilities;

import scm.xml.XmlEscape;

/**
 * Makes values safe to write into the XML of the view filters and CR dashboards, and back.
 */
public class XMLWriter
{
   public static String xmlSanitize(String value)
   {
      return (XmlEscape.escape(value));
   }

   public static String reverseSanitization(String value)
   {
      return (XmlEscape.unescape(value));
   }
}
