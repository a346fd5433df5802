package scm.transport;

import java.io.Serializable;

/**
 * An object of this class contains information about a CR's status (the ID, the current state, the previous
 * state, the current user and the generic it belongs to) for a particular CR. This class is similar
 * to a "struct" in C.
 **/

public class CRAssign_d implements Serializable {

  // Fields

  public int m_CRNum = 0; // the ID of the CR in question

  public String m_CurrState = null; // the current state

  public String m_PreviousState = null;

  public String m_BelongsToGeneric = null; // name of the generic

  public String m_CurrUser = null; // the current user

  // Constructor

  public CRAssign_d(int nCRNum, String cCurrState, String cPrevState, String cCurrUser, String cGenName) {
    m_CRNum = nCRNum;
    m_CurrState = cCurrState;
    m_PreviousState = cPrevState;
    m_CurrUser = cCurrUser;
    m_BelongsToGeneric = cGenName;
  }

  /**
   * m_CRNum stays 0 with this constructor.
   */
  public CRAssign_d(String cCurrState, String cCurrUser, String cGenName) {
    m_CurrState = cCurrState;
    m_PreviousState = null;
    m_CurrUser = cCurrUser;
    m_BelongsToGeneric = cGenName;
  }

  /**
   * The previous state is always null here, and m_CurrUser is never null.
   */
  public CRAssign_d(int nCRNum, String cState, String cUser, String cGenName) { // constructor
    // a missing user is stored as an empty string
    if (cUser == null) {
      cUser = "";
    }

    m_CRNum = nCRNum;
    m_CurrState = cState;
    m_PreviousState = null;
    m_CurrUser = cUser;
    m_BelongsToGeneric = cGenName;
  }

  // Dump

  public void dump() { // print out the fields of the object
    System.out.println("CR Num\t" + m_CRNum);

    if (m_CurrState != null) {
      System.out.println("CurrState\t" + m_CurrState);
    } else {
      System.out.println("CurrState is NULL ");
    }

    if (m_CurrUser != null) {
      System.out.println("CurrUser\t" + m_CurrUser);
    } else {
      System.out.println("CurrUser is NULL ");
    }

    if (m_BelongsToGeneric != null) {
      System.out.println("Generic Name \t" + m_BelongsToGeneric);
    } else {
      System.out.println("Generic is NULL ");
    }
  }
}
