/*
 * Holds a process-wide registry that maps integer keyword codes to objects. All four methods
 * synchronize on the class. register keeps the first object stored for a code, deregister removes
 * it, and clearAll swaps in an empty map. locate returns null for a code with nothing registered.
 */
package scm.utilities;

import java.util.HashMap;

public class ScmCompManager
{
    //////////////////////////////////////////////////////////////
    // CONSTANTS FOR THE VARIOUS COMPONENT KEYWORDS
    //
    // CONVENTION IS KEYWORD_CODE_ followed by the integer for the
    // keyword.
    public final static int KEYWORD_CODE_1              =   1;
    public final static int KEYWORD_CODE_2              =   2;
    public final static int KEYWORD_CODE_3              =   3;
    public final static int KEYWORD_CODE_4              =   4;
    public final static int KEYWORD_CODE_5              =   5;
    public final static int KEYWORD_CODE_6              =   6;
    // SHARES THE VALUE OF KEYWORD_CODE_6
    public final static int KEYWORD_CODE_6_ALIAS        =   KEYWORD_CODE_6;
    public final static int KEYWORD_CODE_7              =   7;
    public final static int KEYWORD_CODE_8              =   8;
    public final static int KEYWORD_CODE_9              =   9;
    public final static int KEYWORD_CODE_10             =   10;
    public final static int KEYWORD_CODE_11             =   11;
    public final static int KEYWORD_CODE_12             =   12;
    public final static int KEYWORD_CODE_13             =   13;
    public final static int KEYWORD_CODE_14             =   14;
    public final static int KEYWORD_CODE_15             =   15;
    public final static int KEYWORD_CODE_16             =   16;
    public final static int KEYWORD_CODE_17             =   17;
    public final static int KEYWORD_CODE_18             =   18;
    public final static int KEYWORD_CODE_19             =   19;
    public final static int KEYWORD_CODE_20             =   20;
    public final static int KEYWORD_CODE_21             =   21;
    public final static int KEYWORD_CODE_22             =   22;
    public final static int KEYWORD_CODE_23             =   23;
    public final static int KEYWORD_CODE_24             =   24;
    public final static int KEYWORD_CODE_25             =   25;

    /**
     * Keys are boxed Integer codes, and any int may be used, not only the constants above.
     */
    private static HashMap keywordRegistry=new HashMap();
    public synchronized static Object locate(int obArgs)         
        {return(keywordRegistry.get(new Integer(obArgs)));} 
    
    /**
     * Replaces the map instead of emptying it.
     */
    public synchronized static void clearAll()                   
        {keywordRegistry=new HashMap();}           
    
    public synchronized static void register(int obArgs, Object obj) 
    {
        // A code that already has an object is ignored, so a second object for the same code is
        // dropped. Because KEYWORD_CODE_6_ALIAS equals KEYWORD_CODE_6, the two share one slot.
        // Calling locate here works because the class lock is reentrant.
        if (locate(obArgs)==null) {keywordRegistry.put(new Integer(obArgs),obj);}
    }

    public synchronized static void deregister(int obArgs) 
    {
        // Removing a code with nothing registered does nothing.
        if (locate(obArgs)!=null) {keywordRegistry.remove(new Integer(obArgs));}
    }
}
