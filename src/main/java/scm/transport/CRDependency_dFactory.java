package scm.transport;

import scm.persistent.ChangeRequest_p;

/**
 * This class provides a set of factory methods for CRDependency_d objects. These functions mostly set up
 * the built-in values for the color based on the CR's state.
 **/

public class CRDependency_dFactory {

  /**
   * This function creates a CR Dependency Record object based on the information provided.
   * The object is returned.
   * CRs in a testing state are green, all others are red.
   * @param  crDep is the CR object from which to build the record
   * @param depType the type of dependency this record represents
   * @return the CR Dependency Record object
   * @see CRDependency_d
   */

   public static CRDependency_d createCRDependencyRecord(ChangeRequest_p crDep, int depType) {
    // Decide color
     int  color = CRDependency_d.DEP_COLOR_GREEN;

     // green if in testing
     if (crDep.isInTestingState()) {
       // Green is only the starting color. doubleCheckCrColors or setParentColor can later make it
       // yellow when a dependency or parent is not green.
       color = CRDependency_d.DEP_COLOR_GREEN;

     } else { // or red if their status is anything else.
       // Red is final. setParentColor and resolveColor never change a red record, and merging
       // always keeps the highest color.
       color = CRDependency_d.DEP_COLOR_RED;
     }

    //build and return the object
    return new CRDependency_d(crDep.getCRId(),
                              crDep.getId(),
                              depType,
                              color);
  }

  /**
     * This function creates a CR Dependency Record object based on the information provided.
     * The object is returned.
     * @param  crDep is the CR object from which to build the record
     * @param depType the type of dependency this record represents
     * @param  color the color to associate with this changerequest
     * @return the CR Dependency Record object
     * @see CRDependency_d
     */

   public static CRDependency_d createCRDependencyRecord(ChangeRequest_p crDep, int depType, int color) {
    //build and return the object
    return new CRDependency_d(crDep.getCRId(),
                              crDep.getId(),
                              depType,
                              color);
  }

}
