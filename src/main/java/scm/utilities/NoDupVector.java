/*
 * A Vector that refuses duplicates: each single-element insert shown here first asks contains,
 * which compares with equals, and throws IllegalArgumentException instead of storing a second
 * equal element, while both addAll overloads always throw UnsupportedOperationException.
 */
package scm.utilities;

import java.util.Collection;
import java.util.Vector;

public class NoDupVector extends Vector {

//=============================================================================
//  Public methods
//=============================================================================
   public NoDupVector() {
      super();
      }
      
   /**
    * Copies through the checked add, so a null source yields an empty vector and a source holding
    * two equal items throws on the second.
    */
   public NoDupVector(Vector copyVector) {
      super();
      if ( copyVector == null )
         return;
      for (Object item : copyVector )
         add(item);
      }

   public void add(int index, Object o)			throws IllegalArgumentException {
      if ( super.contains(o) )
         throw new IllegalArgumentException("Element Already Exists");
      else
         super.add(index,o);
   }

   public boolean addItem(Object obj)                    throws IllegalArgumentException {
      return add(obj);
   }

   public void addElement(Object obj)                    throws IllegalArgumentException {
      add(obj); 
   }

   /**
    * @return true
    **/
   public boolean add(Object obj)                     throws IllegalArgumentException {
      // Equality is by equals, not identity, and null counts too: adding null twice throws the
      // second time.
      if ( super.contains(obj) )
         throw new IllegalArgumentException("Element Already Exists");
      else
         super.add(obj);
      return true;
   }
   
   public boolean addAll(Collection o)			throws UnsupportedOperationException {
      throw new UnsupportedOperationException("addAll(Collection) Is Not Implemented");
   }

   public boolean addAll(int index, Collection o) 	throws UnsupportedOperationException {
      throw new UnsupportedOperationException("addAll(int,Collection) Is Not Implemented");
   }

   public void insertElementAt(Object obj, int index) throws IllegalArgumentException {
      if ( super.contains(obj) )
         throw new IllegalArgumentException("Element Already Exists");
      else
         super.insertElementAt(obj,index);
   }

   /**
    * The check runs before the slot is replaced, so setting an element back into its own index
    * still throws, because it is already contained.
    */
   public void setElementAt(Object obj, int index) throws IllegalArgumentException {
      if ( super.contains(obj) )
         throw new IllegalArgumentException("Element Already Exists");
      else
         super.setElementAt(obj,index);
   }

}
