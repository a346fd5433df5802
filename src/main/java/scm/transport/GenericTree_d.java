package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * This is an object interchange class to represent a generic tree.
 */

public class GenericTree_d
  implements Serializable
{
  /**
   * Fields (all public)
   */
  public Generic_d   cThisGeneric;
  public Vector      cDirectories;

  /**
   * Print all directories in this GenericTree_d.
   */
  @Override
  public String toString( )
    {
      StringBuffer  buf;
      int           n;

      buf = new StringBuffer();
      // cThisGeneric and cDirectories must be non-null here.
      buf.append("\n"+"Generic={"+cThisGeneric.cName+"}"+"\n");
      n = 2;
      for (DirectoryTree_d aDir : (Vector<DirectoryTree_d>)cDirectories) {
        buf.append( aDir.toString(n) );
      }

      return buf.toString();
    }//toString


  /**
   * Return the number of directories in this GenericTree_d.
   * This should add up to at least 1 (cThisGeneric: the thing we return
   * for the caller to walk through the contents).
   *
   * Description
   * this function recurses its way though the entire GenericTree_d
   * looking for directories and does not return until it has the total.
   */

  public int getSize()
    {
      // Starts at 1 to count this generic. For example, two top directories whose getSize()
      // returns 3 and 4 give 8, and an empty list gives 1.
      int    aSize = 1;

      // For each directory in our tree try to add its size
      // to our own until they are all accounted for
      for (DirectoryTree_d aDir : (Vector<DirectoryTree_d>)cDirectories) {
        // Keep adding to it! The directories that aDir holds might have
        // directories themselves, and so forth.
        aSize += aDir.getSize();
      }

      return aSize;

    } //getSize


}//class GenericTree_d
