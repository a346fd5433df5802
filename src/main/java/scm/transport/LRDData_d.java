package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Keeps, per project and generation, a most-recent-first list of directories.
 */
public class LRDData_d implements Serializable
{

  // Serial version UID
  public static final long serialVersionUID = 124251889360445912L;

  /**
   * Static, so not part of the serialized form; a list is trimmed to this many entries.
   */
  private static int maxEntries = 5;
  /**
   * Map keys have the form project + ":" + generation, e.g. "alpha:gen1".
   */
  private static String keySeparator = ":";


  // Map of LRD data
  private TreeMap lrdData = null;

  // Constructor
  public LRDData_d()
  {
    this.lrdData = new TreeMap();
  }


  /**
   * Method : getLRDData
   * Parameters - project name, generation name
   * Returns list of last return dirs.
   * First key is always the most recent.
   **/
  public Vector getLRDData( String project, String generation )
  {
    if( this.lrdData == null )
    {
      // Recreate the map if it is missing
      this.lrdData = new TreeMap();
    }

    // The stored Vector itself is returned, so changes made by the caller alter the map.
    Vector lrds = (Vector)lrdData.get( project + keySeparator + generation );

    if( lrds == null )
    {
      // This default list is not stored; the map is unchanged until setLRDData is called.
      lrds = new Vector();
      //use the user.home directory if nothing is stored
      //for the specified project and generation
      lrds.add( System.getProperty("user.home") );
    }


    return lrds;

  }


  /**
   * Method : setLRDData
   * Parameters : Project Name, Generation Name, a new Path
   * Sets new last return dir for the project generation
   **/
  public void setLRDData( String project, String generation, String aPath )
  {

    Vector lrds = (Vector)lrdData.get( project + keySeparator + generation );

    if( lrds == null )
    {
      // Didn't find the directory for the project gen, so creating a new vector
      // with only one entry
      lrds = new Vector();

      // insert the element into the new vector
      lrds.add( aPath );

      // Put the lrds into the lrd data mapping
      lrdData.put( project + keySeparator + generation, lrds );

    }
    else
    {
      // Example with a full list [a,b,c,d,e]: setting "f" gives [f,a,b,c,d], while setting "c"
      // gives [c,a,b,d,e].
      if( !lrds.contains( aPath ) )
      {
        // Since new element, add it to begining of the vector
        lrds.insertElementAt( aPath, 0 );
      }
      else
      {
        // Element existed within the vector. Remove it and move to the front
        lrds.remove( aPath );
        lrds.insertElementAt( aPath, 0 );
      }

      // Clean the vector if necessary
      while( lrds.size() > this.maxEntries )
      {
        lrds.remove( lrds.size() - 1 );
      }
    }

  }

  /**
   * Method : renameProject
   *
   * @param oldName
   * @param newName
   **/
  public void renameProject( String oldName, String newName )
  {
    if( newName.equals(oldName) )
    {
      return;
    }

    int oldNameLength = oldName.length();

    // The keys are copied first because the map is modified inside the loop. Iterating keySet
    // directly while putting and removing would fail.
    Vector keys = new Vector( this.lrdData.keySet() );

    for( int ii=0; ( (keys != null) && (ii< keys.size()) ); ii++ )
    {
      String lrdKey = (String)keys.elementAt(ii);

      // If key starts with old name( project name ), then replace it
      if( lrdKey.startsWith( oldName + keySeparator ) )
      {
        // The +1 skips the separator: "alpha:gen1" renamed to "beta" becomes "beta:gen1". An
        // existing entry under the new key is replaced.
        String newKey = newName + keySeparator + lrdKey.substring(oldNameLength+1);
        this.lrdData.put( newKey, this.lrdData.get(lrdKey) );
        this.lrdData.remove( lrdKey );
      }
    }

  }

  /**
   * Method : renameGeneric
   *
   * @param project
   * @param oldName
   * @param newName
   **/
  public void renameGeneric( String project, String oldName, String newName )
  {
    String oldDT = project + keySeparator + oldName;
    String newDT = project + keySeparator + newName;

    if( newDT.equals(oldDT) )
    {
      return;
    }

    this.lrdData.put( newDT, this.lrdData.get(oldDT) );
    this.lrdData.remove( oldDT );

  }

  @Override
  public String toString()
  {
    StringBuffer buff = new StringBuffer();

    Set keys = this.lrdData.keySet();

    // TreeMap iterates in ascending key order, so the output is sorted by "project:generation".
    for( Iterator iter = keys.iterator(); iter.hasNext(); )
    {
      String lrdKey = (String) iter.next();

      buff.append(
        "lrdKey={" + lrdKey + "}" + ", value=" + this.lrdData.get(lrdKey) + "\n" );

    }

    return( buff.toString() );
  }


}
