/*
 * Serializable recipient group holding category names and user names. Each list is created on its
 * first add and otherwise stays null.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class AssignModRecip_d implements Serializable {

  // RECIPIENT DATA MEMBERS
  private Vector categories = null;
  private Vector users = null;


  // CONSTRUCTORS
  public AssignModRecip_d() { };


  // SETTERS
  public void addRecipientCategory(String category) {
    if (categories == null) {
      categories = new Vector();
    }

    categories.add(category);
  }

  public void addUser(String cUser) {
    if (users == null) {
      users = new Vector();
    }

    users.add(cUser);
  }

  public Vector getCategories() {
    return categories;
  }

  public Vector getUsers() {
    return users;
  }

  /**
   * A list that was never added to is null and is skipped, so only the header line prints for an
   * empty group.
   */
  public void dump() {
    System.out.println("\t\tRecipients");

    if (categories != null) {
      for (int i = 0; i < categories.size(); i++) {
        System.out.println("\t\t\tCategory: " + (String)categories.get(i));
      }
    }

    if (users != null) {
      for (int i = 0; i < users.size(); i++) {
        System.out.println("\t\t\tUser: " + (String)users.get(i));
      }
    }
  }
}
