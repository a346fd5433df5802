package scm.xml;

/**
 * Escapes the characters that XML markup reserves, and turns the escapes back.
 */
public class XmlEscape
{
   private static final String[] CHARS = { "&", "<", ">", "\"", "'" };
   private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

   /**
    * @return the text with &amp; &lt; &gt; &quot; and &apos; in place of the characters they stand for
    */
   public static String escape(String text)
   {
      if (text == null)
         return (null);
      StringBuffer buffer = new StringBuffer(text.length() + 16);
      for (int i = 0; i < text.length(); i++)
      {
         String c = text.substring(i, i + 1);
         int index = java.util.Arrays.asList(CHARS).indexOf(c);
         buffer.append(index < 0 ? c : ENTITIES[index]);
      }
      return (buffer.toString());
   }

   /**
    * @return the text with the five entities that escape() writes turned back into their characters
    */
   public static String unescape(String text)
   {
      if (text == null || text.indexOf('&') < 0)
         return (text);
      StringBuffer buffer = new StringBuffer(text.length());
      int i = 0;
      while (i < text.length())
      {
         int found = -1;
         for (int e = 0; e < ENTITIES.length && found < 0; e++)
            if (text.startsWith(ENTITIES[e], i))
               found = e;
         if (found < 0)
         {
            buffer.append(text.charAt(i++));
         }
         else
         {
            buffer.append(CHARS[found]);
            i += ENTITIES[found].length();
         }
      }
      return (buffer.toString());
   }
}
