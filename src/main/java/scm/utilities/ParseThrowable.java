/*
 * Strips class-name and wrapper text from exception messages so only the readable part remains.
 * parseThrowable drops everything up to the first colon, while tidyExceptionMessage repeatedly
 * deletes a fixed list of RMI, reflection and java.lang.Exception fragments until none is left.
 */
package scm.utilities;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* ParseThrowable
*
* Returns a String which represents only the significant data
* from the specified Throwable object.
*
**/

public class ParseThrowable 
{
    public static String parseThrowable(Throwable exc)
    {                  
        // A null Throwable and a Throwable with a null message both yield null.
        if (exc == null)
             return null;
        return parseThrowableMessage(exc.getMessage());
    }
    
    public static String parseThrowableMessage(String message)
    {
        if (message == null)
             return null;
             
        String noSysData = "";
        // StringTokenizer skips empty tokens, so runs of colons collapse: "a::b:c" yields "b:c",
        // and ":x" has a single token and is returned unchanged.
        StringTokenizer token = new StringTokenizer(message, ":");
        
        try
        {
            /* Discard the first token. */
            token.nextToken();
            
            // Example: "java.io.IOException: disk full" gives " disk full", keeping the leading
            // space.
            noSysData = token.nextToken() + ":";
            
            while (token.hasMoreTokens())
                noSysData = noSysData + token.nextToken() + ":";
            
            /* Discard the trailing ':' before returning. */
            noSysData = noSysData.substring(0, noSysData.length() - 1);
        } catch (NoSuchElementException exc)
        {
            /* Fewer than two tokens: return the message unchanged. */
            noSysData = message;
        }
        return noSysData;    
    }


    public static String tidyExceptionMessage(Exception e){
       if ( e == null )
          return null;
       else
          return tidyExceptionMessage( e.getMessage() );
    }
     /* Remove the java.rmi.RemoteException text that forces a user to have some knowledge
         of Java exception classes. The users doesn't need to know what class is throwing 
         the exception; just the exception message. */    
    public static String tidyExceptionMessage(String msg)
    {
       String JAVA_EXCEPTION_TEXT = "java.lang.Exception: ";
       String[] JAVA_EXCEPTION_STRING_LIST = { "RemoteException occurred in server thread; ",
                                               "java.rmi.RemoteException: ",
                                               "java.lang.reflect.InvocationTargetException",
                                               JAVA_EXCEPTION_TEXT,
                                               "nested exception is: \n\t",
                                               " ;" };
       String str = null;
       boolean foundException = false;
       int location = 0;
       int length = 0;       
       
       // A null message becomes an empty string here, whereas the Exception overload returns null
       // for a null exception.
       if ( msg == null )
          return "";
       
       str = msg;
       // Each pass removes the first occurrence of every listed fragment it finds; passes repeat
       // until one finds none, which always ends because each removal shortens the string.
       do
       {
          foundException = false;
          for (int i = 0; i < JAVA_EXCEPTION_STRING_LIST.length; i++)
          {
             location = str.indexOf (JAVA_EXCEPTION_STRING_LIST [i]);
             length = JAVA_EXCEPTION_STRING_LIST [i].length();
             if (location != -1)
             {
                foundException = true;
                if (JAVA_EXCEPTION_STRING_LIST [i].equals (JAVA_EXCEPTION_TEXT))
                {
                   String rest = null;
                   int endLoc = str.indexOf (';', location+length);
                   if (endLoc != -1)
                       rest = str.substring (location+length, endLoc);
                   else 
                       rest = str.substring (location+length);

                   // If the text after "java.lang.Exception: " already appears earlier in the
                   // string, the whole repeated segment up to the next ';' is dropped; otherwise
                   // only the prefix is removed. Example: "boom; java.lang.Exception: boom"
                   // becomes "boom; ".
                   int tmpLoc = str.indexOf (rest);
                   if ((tmpLoc < 0) || (tmpLoc >= location))
                       str = str.substring (0, location) + str.substring (location+length);
                   else 
                   {
                      if (endLoc != -1)
                          str = str.substring (0, location) + str.substring (endLoc);
                      else
                          str = str.substring (0, location);
                   }
                }
                else
                    str = str.substring (0, location) + str.substring (location+length);  
             }
          }
       }while (foundException == true);
       return str;       
    }
    
}
