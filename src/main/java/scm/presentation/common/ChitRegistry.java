/*
 * Creates a Chit_d for a user id and keeps it in a shared static Vector.
 */
package scm.presentation.common;

import java.util.Vector;

import scm.transport.Chit_d;

public class ChitRegistry
{
  public static Vector chits = new Vector();

  public static Chit_d createChit(String userId)
  {
    Chit_d chit = new Chit_d(userId);
    chits.add(chit);
    return chit;
  }
}
