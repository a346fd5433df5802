/*
 * Joins strings into one comma-separated line and splits such a line back into values. toCSV puts
 * a backslash before each backslash, comma and double quote. fromCSV splits on commas, rejoins
 * pieces that were split at an escaped comma or inside a quoted value, strips outer quotes, and
 * finally removes every escaping backslash. main runs one round trip on its arguments and prints
 * each value.
 */
package scm.utilities;

import java.util.StringTokenizer;
import java.util.Vector;

public class ScmCSVConverter
{
   public static void main(String[] args)
   {
      String csvParams = toCSV(args);
      System.out.println("csvParams={" + csvParams + "}");
      Vector rptParams = fromCSV(csvParams);
      System.out.println("rptParams.size=" + rptParams.size());
      for (int ii = 0; ii < rptParams.size(); ii++)
      {
         System.out.println("rptParams[" + ii + "]={" + rptParams.get(ii) + "}");
      }
   }
   
   /**
    * Example: the values a,b and c become a\,b,c. A null or empty array gives an empty string.
    */
   public static String toCSV(String[] params)
   {
      String ret = "";
      for (int ii=0; params != null && ii < params.length; ii++)
      {
         String param = params[ii];
         String nparam = param.replaceAll("([\\\\,\"])","\\\\$1");
         if (ii == 0)
         {
            ret = nparam;
         }
         else
         {
            ret += "," + nparam;
         }
      }
      return ret;
   }

   /**
    * Trace of a\,b,c: the token a\ ends in a single backslash, so it sets inEscape. The comma is
    * skipped, b is joined as a\,b, and the final loop turns it into a,b, giving the values a,b and
    * c.
    */
   public static Vector fromCSV(String input)
   {
      // Returning the commas as tokens lets the loop tell an empty value from a separator. In a,,b
      // the comma that follows an already consumed separator becomes an empty token, giving a, an
      // empty string and b.
      StringTokenizer stz = new StringTokenizer(input, ",", true);
      Vector ret = new Vector();
      boolean inEscape = false;
      boolean inQuote = false;
      boolean wasLastCommaDelim = false;

      while(stz.hasMoreTokens())
      {
         String token = stz.nextToken();
         if (token.equals(","))
         {
            if (wasLastCommaDelim)
            {
               wasLastCommaDelim = false;
               continue;
            }
            token = "";
         }
         wasLastCommaDelim = true;
         if (!inEscape && !inQuote)
         {
            if (token.startsWith("\"") &&
                token.endsWith("\"") &&
                token.length() >= 3)
            {
               token = token.substring(1,token.length()-1);
            }
            ret.add(token);
         }
         else
         {
            // A value opened by an escaped comma or an open quote takes in this token, and the
            // comma between them is put back.
            String lastToken = (String)ret.lastElement();
            ret.setElementAt(lastToken + "," + token, ret.size()-1);
            // A comma joined here also ends the value, so the next comma is not skipped
            wasLastCommaDelim = token.length() > 0;
            if (inEscape)
            {
               inEscape = false;
            }
            else if (inQuote && token.endsWith("\""))
            {
               inQuote = false;
               lastToken = (String)ret.lastElement();
               if (lastToken.startsWith("\"") &&
                   lastToken.endsWith("\"") &&
                   lastToken.length() >= 3)
               {
                  lastToken = lastToken.substring(1,lastToken.length()-1);
                  ret.setElementAt(lastToken, ret.size()-1);
               }
            }
         }
         // An odd number of trailing backslashes escapes the next comma; "\\" is an escaped backslash
         if (token.matches("(?s)(.*[^\\\\])?(\\\\\\\\)*\\\\"))
         {
            inEscape = true;
         }
         else if (token.startsWith("\"") && !token.endsWith("\""))
         {
            inQuote = true;
         }
      }
      // A trailing comma is an escaped one or the separator before a last, empty value
      if (input.endsWith(",") && inEscape)
      {
         ret.setElementAt(ret.lastElement() + ",", ret.size()-1);
      }
      else if (input.endsWith(","))
      {
         ret.add("");
      }
      for (int ii = 0; ii < ret.size(); ii++)
      {
         // Removes one backslash before any character, so \\ becomes \ and \" becomes ".
         ret.setElementAt(((String)ret.get(ii)).replaceAll("(?s)\\\\(.)", "$1"), ii);
      }
      return ret;
   }
}
