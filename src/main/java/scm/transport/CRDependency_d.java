package scm.transport;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The CR Dependency Record Object.
 **/

public class CRDependency_d implements Comparable {

    // Dependency colors
    public static final int DEP_COLOR_GREEN = 0;
    /**
     * Colors rise with severity, and merging keeps the highest, so red outranks yellow and yellow
     * outranks green.
     */
    public static final int DEP_COLOR_YELLOW = 1;
    public static final int DEP_COLOR_RED = 2;

    // This is bit mapped to allow combination of dep types
    public static final int DEP_TYPE_FILE = 1;
    /**
     * Bit flags. A record with both kinds has m_depType 3.
     */
    public static final int DEP_TYPE_WBS = 2;

    public String       m_crId;
    public Long         m_crExternalRef;
    public int          m_depLevel;
    public int          m_depType;
    public int          m_color;
    public Vector       m_deps;

    public CRDependency_d(String crId, Long crExternalRef, int depType, int color) {
      m_crId             = crId;
      m_crExternalRef    = crExternalRef;
      m_depLevel         = -1; // -1 means the level is not set yet
      m_depType          = depType;
      m_color            = color;
      m_deps             = new Vector();
    }

    /**
     * The linear scan keeps m_deps free of duplicates. m_deps must hold only Strings.
     */
    public void addDependency(String crId){

        //if it already exists, just return without doing it
        boolean exists = false;
        for(String aDep : (Vector<String>) m_deps){
          if(aDep.equals(crId)){
            exists = true;
            break;
          }
        }

        if(!exists){
          m_deps.add(crId);
        }
    }
    /**
     * Types are ORed, so 1 | 2 gives 3. Level keeps the smaller known value and treats -1 as
     * unset. Color keeps the highest. Dependency IDs are added without duplicates.
     */
    public void mergeDependency(CRDependency_d  dep) {
            m_depType   |= dep.m_depType;
            if (m_depLevel == -1)
              m_depLevel = dep.m_depLevel;
            else if (dep.m_depLevel != -1)
              m_depLevel = Math.min(m_depLevel, dep.m_depLevel);

            m_color = Math.max(m_color, dep.m_color);
            for (String aDep : (Vector<String>) dep.m_deps){
                addDependency(aDep);
            }
    }

    /**
     * This overload takes a plain minimum of the levels, so -1 on either side wins: min(-1, 3) is
     * -1.
     */
    public void     mergeDependency(int depType, int depLevel, int color) {
            m_depType   |= depType;
            m_depLevel   = Math.min(m_depLevel, depLevel);
            m_color      = Math.max(m_color, color);
    }

    /**
     * A red record never changes. Any non-green parent turns a green or yellow record yellow.
     */
    public void setParentColor(int colorParent){

        if (m_color == DEP_COLOR_RED) // stay red
               return;

        if(colorParent != DEP_COLOR_GREEN) {
             m_color = DEP_COLOR_YELLOW;
         } // else stay green
    }

  /**
   * Each key is resolved once. A green CR with a non-green dependency becomes yellow, and this
   * carries up through chains of dependencies. Keys must be Strings, and every dependency ID must
   * also be a key in deps.
   */
  public static void doubleCheckCrColors(TreeMap deps) {

      /* double check that we don't have any green CR with a dependency that
       * is not green, and change it to yellow
       */
      TreeMap proc = new TreeMap();
      Set<String> keys = deps.keySet();
      for(String aCrId : keys){
          resolveColor(aCrId, deps, proc);
      }
  }

  private static int resolveColor(String crId, TreeMap deps, TreeMap proc){

      // proc marks IDs already entered, which stops recursion on cycles. A CR reached again
      // mid-cycle reports its current color, which may still be green.
      if(proc.get(crId) != null){
          return((CRDependency_d) deps.get(crId)).m_color;
      }


      proc.put(crId, "SET");
      CRDependency_d myDep = (CRDependency_d) deps.get(crId);
      if(myDep.m_color != DEP_COLOR_GREEN){
          return(myDep.m_color);
      }

      if(myDep.m_deps != null) {
            for(Iterator j = myDep.m_deps.iterator() ; j.hasNext(); ){
                String depCr = (String) j.next();
                if(resolveColor(depCr, deps, proc) != DEP_COLOR_GREEN){
                    myDep.m_color = DEP_COLOR_YELLOW;
                    // The color was already changed through the reference. The put stores the same
                    // object again.
                    deps.put(crId, myDep);
                    return(myDep.m_color);
                }

            }
          }
      return(myDep.m_color);
  }
  public boolean hasFileDep() {
          // AND results with File bit and tests that it propagates into bool
    return (m_depType & DEP_TYPE_FILE) != 0;
  }

  public boolean hasWBSDep() {
          // AND results with WBS bit and tests that it propagates into bool
    return (m_depType & DEP_TYPE_WBS) != 0;
  }

  /**
     * This object is comparable by using the CR ID. The semantic of this comparison
     * is not necessarily meaningful but is repeatable
     * @param   o object to be compared against
     * @return  the comparison of this instance's and the object's CR ID
     * @throws  ClassCastException
     */
    public int compareTo(Object o) throws ClassCastException {
      // Throws ClassCastException for any other type. m_crId must be non-null on both sides.
      CRDependency_d other = (CRDependency_d) o;
      return m_crId.compareTo(other.m_crId);
    }

    /**
     *  Return a string representation of the object
     *  @return String containing object data
     */
    public String toString () {
        StringBuffer    out = new StringBuffer();

        // Append primitive data
        out.append("CR       = " + m_crId                + "\n");
        out.append("ExtRef   = " + m_crExternalRef       + "\n");
        out.append("DepLevel = " + m_depLevel            + "\n");
        out.append("DepType  = " + m_depType             + " (1=File, 2=WBS)\n");
        out.append("Color    = " + m_color + " (0=green, 1=yellow, 2=red)\n");

        // Append Dependencies
        if (m_deps == null) {
          out.append("Deps is null");
        } else if (m_deps.size() == 0) {
          out.append("Deps is empty");
        } else {
          out.append("Deps is { ");

          boolean first = true;
          for (String aDep : (Vector<String>) m_deps){

            if (first) {
              out.append(aDep);
              first = false;
            } else {
              out.append(", " + aDep);
            }
          }

          out.append("}\n");
        }

        return out.toString();
    }
}
