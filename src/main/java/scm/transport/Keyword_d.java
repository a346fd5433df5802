/*
 * Holds the values used to expand dollar-delimited keyword tokens such as $Author$ or $Revision$
 * in text, and builds the replacement strings for them. A caller gets the regex strings from
 * getExpandableKeywords and turns each into a compiled Pattern with getExpandableKeyword. It then
 * passes the same regex string to getExpandedKey to get the replacement text. Compiled patterns
 * live in a static map shared by every instance, guarded by locks on the class and on the map.
 * markFound and alreadyFound keep a per-instance list of the keywords already handled.
 */
package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import scm.utilities.SCMFileMgmt;

/**
 * Static fields are not part of the serialized form, so the pattern cache and keyword array stay
 * per JVM; only the keyword values and the found list are written.
 */
public class Keyword_d implements Serializable {
  //
  // *-----------*
  // | Constants |
  // *-----------*
  //
  public static final String AUTHOR = "[$]Author[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  /**
   * Like AUTHOR, each pattern matches a literal $, the keyword name, any run of whitespace,
   * letters, digits or the listed punctuation, and a closing $. So "$Revision$" and "$Revision:
   * 1.4 $" both match. The class excludes $, so a match stops at the first closing $. A token
   * holding a character outside the class, such as + or =, is not matched at all.
   */
  public static final String DATE = "[$]Date[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String HEADER = "[$]Header[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String FHEADER = "[$]FHeader[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String ID = "[$]Id[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String REVISION = "[$]Revision[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String SOURCE = "[$]Source[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String PATH = "[$]Path[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String FPATH = "[$]FPath[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String CR = "[$]CR[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String STATE = "[$]State[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String PROJECT = "[$]Project[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String GENERIC = "[$]Generic[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  //
  //
  // *------------*
  // | Attributes |
  // *------------*
  //
  private String author = null;
  private String date = null;
  /**
   * Kept by reference, not copied, and joined into a path each time getPath, getFPath, getHeader
   * or getFHeader runs.
   */
  private Vector pathElements = null;
  private String source = null;
  private String revision = null;
  private String cr = null;
  private String state = null;
  private String project = null;
  /**
   * Built in the constructor as the generic values joined with ", ".
   */
  private String generic = null;
  /**
   * Per-instance record for markFound and alreadyFound; it may hold duplicates.
   */
  private Vector foundKeywords = null;
  /**
   * Keyed by the regex constant strings; created lazily by the first constructor and shared by all
   * instances.
   */
  private static HashMap patternCache = null;
  /**
   * Built on the first call to getExpandableKeywords and then returned as the same shared array to
   * every caller.
   */
  private static String[] expandableKeywords = null;
  //
  //
  // *--------------*
  // | Constructors |
  // *--------------*
  //
  public Keyword_d(
      String author, String date, Vector pathElements, String source,
      String revision, String cr, String state, String project, String[] generic)
  {
    // Null arguments are stored as given; string concatenation then renders them as "null" in the
    // expanded text, e.g. "$Author: null $".
    this.author = author;
    this.date = date;
    this.pathElements = pathElements;
    this.source = source;
    this.revision = revision;
    this.cr = cr;
    this.state = state;
    this.project = project;
    // Joins the array: {"a","b","c"} gives "a, b, c", an empty array gives "", and a null array
    // throws NullPointerException at generic.length.
    this.generic = new String();
    for(int ii=0;ii<generic.length;ii++)
    {
      // Only the last element is appended without a trailing ", ".
      if(ii + 1 == generic.length)
      {
        this.generic = this.generic + generic[ii];
      }
      else
      {
        this.generic = this.generic + generic[ii] + ", ";
      }
    }
    this.foundKeywords = new Vector();
    // Created under the class lock so concurrent constructors make just one map; getCachedPattern
    // and cachePattern lock on this map, so it must exist before either runs.
    synchronized(Keyword_d.class){if(this.patternCache == null){this.patternCache = new HashMap();}}
  }
  //
  //
  // *------------------*
  // | Public Functions |
  // *------------------*
  //
  //
  // **
  // * This marks a keyword as found.
  // **
  //
  public void markFound(String keyword)
  {
    // Vector.add is synchronized; marking the same keyword twice stores it twice, which
    // alreadyFound ignores.
    this.foundKeywords.add(keyword);
  }
  //
  //
  // **
  // * This returns whether the keyword has already been found.
  // **
  //
  public boolean alreadyFound(String keyword)
  {
    // Linear search by equals, so the caller must pass the same string it marked.
    return(this.foundKeywords.contains(keyword));
  }
  //
  //
  // **
  // * This returns the array of expandable keywords.
  // **
  //
  public String[] getExpandableKeywords()
  {
    // The class lock makes concurrent first calls fill the array only once.
    synchronized(Keyword_d.class)
    {
    if(this.expandableKeywords == null)
    {
      // Array order is the order in which a caller walking the result will try the patterns; it
      // holds all 13 constants.
      this.expandableKeywords = new String[13];
      this.expandableKeywords[0] = this.AUTHOR;
      this.expandableKeywords[1] = this.DATE;
      this.expandableKeywords[2] = this.HEADER;
      this.expandableKeywords[3] = this.FHEADER;
      this.expandableKeywords[4] = this.ID;
      this.expandableKeywords[5] = this.REVISION;
      this.expandableKeywords[6] = this.SOURCE;
      this.expandableKeywords[7] = this.PATH;
      this.expandableKeywords[8] = this.FPATH;
      this.expandableKeywords[9] = this.CR;
      this.expandableKeywords[10] = this.STATE;
      this.expandableKeywords[11] = this.PROJECT;
      this.expandableKeywords[12] = this.GENERIC;
    }
    }
    return(this.expandableKeywords);
  }
  //
  public Pattern getExpandableKeyword(String keyword)
  {
    Pattern pp = null;
    // Each branch looks the pattern up and compiles it only on a miss. Two threads may both miss
    // and both compile; the later put replaces the earlier with an equivalent Pattern.
    if(keyword.equals(this.AUTHOR))
    {
      pp = getCachedPattern(this.AUTHOR);
      if(pp == null)
      {
        pp = Pattern.compile(this.AUTHOR);
        cachePattern(this.AUTHOR, pp);
      }
    }
    else if(keyword.equals(this.DATE))
    {
      pp = getCachedPattern(this.DATE);
      if(pp == null)
      {
        pp = Pattern.compile(this.DATE);
        cachePattern(this.DATE, pp);
      }
    }
    else if(keyword.equals(this.HEADER))
    {
      pp = getCachedPattern(this.HEADER);
      if(pp == null)
      {
        pp = Pattern.compile(this.HEADER);
        cachePattern(this.HEADER, pp);
      }
    }
    else if(keyword.equals(this.FHEADER))
    {
      pp = getCachedPattern(this.FHEADER);
      if(pp == null)
      {
        pp = Pattern.compile(this.FHEADER);
        cachePattern(this.FHEADER, pp);
      }
    }
    else if(keyword.equals(this.ID))
    {
      pp = getCachedPattern(this.ID);
      if(pp == null)
      {
        pp = Pattern.compile(this.ID);
        cachePattern(this.ID, pp);
      }
    }
    else if(keyword.equals(this.REVISION))
    {
      pp = getCachedPattern(this.REVISION);
      if(pp == null)
      {
        pp = Pattern.compile(this.REVISION);
        cachePattern(this.REVISION, pp);
      }
    }
    else if(keyword.equals(this.SOURCE))
    {
      pp = getCachedPattern(this.SOURCE);
      if(pp == null)
      {
        pp = Pattern.compile(this.SOURCE);
        cachePattern(this.SOURCE, pp);
      }
    }
    else if(keyword.equals(this.PATH))
    {
      pp = getCachedPattern(this.PATH);
      if(pp == null)
      {
        pp = Pattern.compile(this.PATH);
        cachePattern(this.PATH, pp);
      }
    }
    else if(keyword.equals(this.FPATH))
    {
      pp = getCachedPattern(this.FPATH);
      if(pp == null)
      {
        pp = Pattern.compile(this.FPATH);
        cachePattern(this.FPATH, pp);
      }
    }
    else if(keyword.equals(this.CR))
    {
      pp = getCachedPattern(this.CR);
      if(pp == null)
      {
        pp = Pattern.compile(this.CR);
        cachePattern(this.CR, pp);
      }
    }
    else if(keyword.equals(this.STATE))
    {
      pp = getCachedPattern(this.STATE);
      if(pp == null)
      {
        pp = Pattern.compile(this.STATE);
        cachePattern(this.STATE, pp);
      }
    }
    else if(keyword.equals(this.PROJECT))
    {
      pp = getCachedPattern(this.PROJECT);
      if(pp == null)
      {
        pp = Pattern.compile(this.PROJECT);
        cachePattern(this.PROJECT, pp);
      }
    }
    else
    {
      // Any other keyword falls back to the generic pattern
      pp = getCachedPattern(this.GENERIC);
      // GENERIC itself also reaches this branch, since no earlier test matches it.
      if(pp == null)
      {
        pp = Pattern.compile(this.GENERIC);
        cachePattern(this.GENERIC, pp);
      }
    }
    // Never null: every branch compiles and caches a pattern when none is cached.
    return(pp);
  }
  //
  //
  // **
  // * This checks to see if this pattern was already loaded.
  // **
  //
  private Pattern getCachedPattern(String key)
  {
    Pattern pp = null;
    // HashMap is not synchronized, so every read and write goes through the lock on the shared
    // map.
    synchronized(this.patternCache){pp = (Pattern)this.patternCache.get(key);}
    return(pp);
  }
  //
  //
  // **
  // * This caches the pattern so that it isn't recompiled each time.
  // **
  //
  private void cachePattern(String key, Pattern pattern)
  {
    // A put for a key already present replaces the stored Pattern.
    synchronized(this.patternCache){this.patternCache.put(key,pattern);}
  }
  //
  //
  // **
  // * This returns the keyword associated with the expanded data.
  // **
  //
  public String getExpandedKey(String keyword)
  {
    // Follows the same branch order as getExpandableKeyword, but a string matching no constant
    // comes back unchanged instead of using the generic value.
    String keywordExpanded;
    if(keyword.equals(this.AUTHOR))
    {
      keywordExpanded = getAuthor();
    }
    else if(keyword.equals(this.DATE))
    {
      keywordExpanded = getDate();
    }
    else if(keyword.equals(this.HEADER))
    {
      keywordExpanded = getHeader();
    }
    else if(keyword.equals(this.FHEADER))
    {
      keywordExpanded = getFHeader();
    }
    else if(keyword.equals(this.ID))
    {
      keywordExpanded = getId();
    }
    else if(keyword.equals(this.REVISION))
    {
      keywordExpanded = getRev();
    }
    else if(keyword.equals(this.SOURCE))
    {
      keywordExpanded = getSrc();
    }
    else if(keyword.equals(this.PATH))
    {
      keywordExpanded = getPath();
    }
    else if(keyword.equals(this.FPATH))
    {
      keywordExpanded = getFPath();
    }
    else if(keyword.equals(this.CR))
    {
      keywordExpanded = getCR();
    }
    else if(keyword.equals(this.STATE))
    {
      keywordExpanded = getState();
    }
    else if(keyword.equals(this.PROJECT))
    {
      keywordExpanded = getProject();
    }
    else if(keyword.equals(this.GENERIC))
    {
      keywordExpanded = getGeneric();
    }
    else
    {
      keywordExpanded = keyword;
    }
    return(keywordExpanded);
  }
  //
  // **
  // * This returns the author string.
  // **
  //
  public String getAuthor()
  {
    // With author "abc" this gives "$Author: abc $". The result still matches AUTHOR when the
    // value stays inside its character class, so an expanded token can be found and re-expanded
    // later.
    return("$Author: " + this.author + " $");
  }
  //
  //
  // **
  // * This returns the date string.
  // **
  //
  public String getDate()
  {
    return("$Date: " + this.date + " $");
  }
  //
  //
  // **
  // * This returns the source string.
  // **
  //
  public String getSrc()
  {
    return("$Source: " + this.source + " $");
  }
  //
  //
  // **
  // * This returns the path string.
  // **
  //
  public String getPath()
  {
    // Uses the default separator of joinDirectoryElements; getFPath passes "/" explicitly.
    return("$Path: " + SCMFileMgmt.joinDirectoryElements(pathElements) + " $");
  }
  //
  //
  // **
  // * This returns the path string joined with forward slashes.
  // **
  //
  public String getFPath()
  {
    // Forces "/" between elements whatever the platform.
    return("$FPath: " + SCMFileMgmt.joinDirectoryElements(pathElements,"/") + " $");
  }
  //
  //
  // **
  // * This returns the revision string.
  // **
  //
  public String getRev()
  {
    // Example: revision "1.4" gives "$Revision: 1.4 $".
    return("$Revision: " + this.revision + " $");
  }
  //
  //
  // **
  // * This returns the CR string.
  // **
  //
  public String getCR()
  {
    return("$CR: " + this.cr + " $");
  }
  //
  //
  // **
  // * This returns the state string.
  // **
  //
  public String getState()
  {
    return("$State: " + this.state + " $");
  }
  //
  //
  // **
  // * This returns the project string.
  // **
  //
  public String getProject()
  {
    return("$Project: " + this.project + " $");
  }
  //
  //
  // **
  // * This returns the generic string.
  // **
  //
  public String getGeneric()
  {
    // The generic text already holds the ", "-joined values, so {"a","b"} gives "$Generic: a, b
    // $".
    return("$Generic: " + this.generic + " $");
  }
  //
  //
  // **
  // * This returns the header string.
  // **
  //
  public String getHeader()
  {
    // Joins the path, the platform File.separator and the source name. It then adds revision,
    // date, author, CR and state, separated by single spaces. Project and generic values are left
    // out.
    return(
        "$Header: " + SCMFileMgmt.joinDirectoryElements(pathElements) + File.separator +
        this.source + " " + this.revision + " " + this.date + " " + this.author + " " +
        this.cr + " " + this.state + " $");
  }
  //
  //
  // **
  // * This returns the header string with a forward-slash path.
  // **
  //
  public String getFHeader()
  {
    // Same fields and order as getHeader, but both the path elements and the path-to-source join
    // use "/".
    return("$FHeader: " + SCMFileMgmt.joinDirectoryElements(pathElements,"/") + "/" +
        this.source + " " + this.revision + " " + this.date + " " + this.author + " " +
        this.cr + " " + this.state + " $");
  }
  //
  //
  // **
  // * This returns the id string.
  // **
  //
  public String getId()
  {
    // Same field sequence as getHeader without the directory path, so only the source name leads
    // the string.
    return(
        "$Id: " + this.source + " " + this.revision + " " + this.date + " " +
        this.author + " " + this.cr + " " + this.state + " $");
  }
}
