/*
 * Serializable record of one workflow arc: the name of the phase it leads to, plus an optional
 * list of callout strings. It can be built from a bare target or copied from a WorkflowArc_d.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class AssignModArc_d implements Serializable {

  // ARC DATA MEMBERS
  private String target = null;

  // CALLOUTS DATA MEMBERS
  private Vector callouts = null;


  // CONSTRUCTORS
  public AssignModArc_d() { };

  public AssignModArc_d(String cTarget) {
    target = cTarget;
  }

  /**
   * A callout is added only when it is non-null and non-empty, so an arc without one leaves
   * callouts null.
   */
  public AssignModArc_d(WorkflowArc_d arc) {
    target = arc.getDestPhaseName();

    String cCallout = arc.getCallout();
    if ((cCallout != null) && (cCallout.length() > 0)) {
      addCallout(cCallout);
    }
  }

  // SETTERS
  public void setTarget(String cTarget) {
    target = cTarget;
  }

  public String getTarget() {
    return target;
  }

  /**
   * The list is created on the first add, so getCallouts returns null rather than an empty vector
   * until then.
   */
  public void addCallout(String cCallout) {
    if (callouts == null) {
      callouts = new Vector();
    }

    callouts.add(cCallout);
  }

  public Vector getCallouts() {
    return callouts;
  }

  public String toString() {
    return target;
  }

  public void dump() {
    System.out.println("\t\tArc: " + target);

    if (callouts != null) {
      for (int i = 0; i < callouts.size(); i++) {
        System.out.println("\t\t\tCallout: " + callouts.get(i));
      }
    }
  }
}
