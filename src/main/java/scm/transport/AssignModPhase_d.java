/*
 * Serializable record of one workflow phase: its name, a list of AssignModRecip_d recipient groups
 * and a list of outgoing AssignModArc_d arcs. Both lists are created on the first add, so their
 * getters return null until then.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class AssignModPhase_d implements Serializable {

  // PHASE DATA MEMBERS
  private String name = null;

  // RECIPIENTS DATA MEMBERS
  private Vector recipients = null;

  // ARCS DATA MEMBERS
  private Vector arcs = null;


  // CONSTRUCTORS
  public AssignModPhase_d() { };

  public AssignModPhase_d(String cName) {
    name = cName;
  }

  // SETTERS
  public void setName(String cName) {
    name = cName;
  }

  public String getName() {
    return name;
  }

  public void addRecipient(AssignModRecip_d recipient) {
    if (recipients == null) {
      recipients = new Vector();
    }

    recipients.add(recipient);
  }

  public Vector getRecipients() {
    return recipients;
  }

  public void addArc(AssignModArc_d arc) {
    if (arcs == null) {
      arcs = new Vector();
    }

    arcs.add(arc);
  }

  public Vector getArcs() {
    return arcs;
  }

  /**
   * Prints the phase name, then lets each recipient group and each arc print itself one tab level
   * deeper.
   */
  public void dump() {
    System.out.println("\tPhase: " + name);
    for (int i = 0; i < recipients.size(); i++) {
      ((AssignModRecip_d)recipients.get(i)).dump();
    }

    for (int i = 0; i < arcs.size(); i++) {
      ((AssignModArc_d)arcs.get(i)).dump();
    }
  }
}
