/*
 * Serializable workflow configuration for one project. It holds the project name, an override
 * string, an enabled flag and the phases in the order they were added, and it can look a phase up
 * by name.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class AssignMod_d implements Serializable {

  // PROJECT DATA MEMBERS
  private String name = null;
  private String override = null;

  // WORKFLOW CONFIGURATION DATA MEMBERS
  private Vector phases = null;
  private boolean enabled = false;

  // CONSTRUCTORS
  public AssignMod_d() { };

  public AssignMod_d(String cProj) {
    name = cProj;
  }

  public void setOverride(String cOverride) {
    override = cOverride;
  }

  public String getOverride() {
    return override;
  }

  public void setName(String cName) {
    name = cName;
  }

  public String getName() {
    return name;
  }

  public void setEnabled(boolean b) {
    enabled = b;
  }

  public void addPhase(AssignModPhase_d phase) {
    if (phases == null) {
      phases = new Vector();
    }

    phases.add(phase);
  }

  /**
   * Linear scan that returns the first phase whose name equals phaseName. With duplicate names the
   * earliest added wins, and it returns null when there are no phases or no match.
   */
  public AssignModPhase_d getPhase(String phaseName) {
    if (phases == null) {
      return null;
    }

    AssignModPhase_d result = null;
    for (int i = 0; i < phases.size(); i++){
      AssignModPhase_d assignModPhase = (AssignModPhase_d)phases.get(i);
      if(assignModPhase.getName().equals(phaseName)){
        result = assignModPhase;
        return result;
      }
    }

    return result;
  }

  /**
   * Prints the project line, then has each phase print itself in insertion order.
   */
  public void dump() {
    System.out.println("Project: " + name);

    for (int i = 0; i < phases.size(); i++) {
      ((AssignModPhase_d)phases.elementAt(i)).dump();
    }
  }
}
