/*
 * Models one phase of a workflow diagram: its name, canvas position, flags for the last
 * development phase and the phases after it, the names of its neighbouring phases, the users and
 * user categories that can be assigned to it, a promotion user and an approval attribute. The
 * constructors and setters fill this state, and the copy constructor duplicates it. writeAsXML
 * turns it into a "phase" DOM element under a given root. isInActive reports whether the phase is
 * one of two terminal names.
 */
package scm.transport;

import java.awt.Point;
import java.io.Serializable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public class WorkflowPhase_d implements Serializable
{
  /**
   * The position defaults to (10,10) when only a name is given; the constructors store x and y as
   * passed, while setX and setY clamp them.
   */
  private int posX = 10;
  private int posY = 10;
  private String name = null;
  private boolean lastDevPhase = false;
  private boolean afterLastDevPhase = false;
  private String beforePhase = null;
  private String afterPhase = null;
  /**
   * Lists of String entries; writeAsXML casts each element to String when it writes the value
   * attributes.
   */
  private Vector assignableUsers = null;
  private Vector assignableCategories = null;
  private String promotionUser = null;
  private String approvalAttrib = null;

	public static String XML_PHASE = "phase";
	public static String XML_PHASE_CATEGORIES = "userCategories";
	public static String XML_PHASE_USERS = "users";
public static  String XML_PROMOTION_USER = "promotion_user";
public static  String XML_APPROVAL_ATTRIB = "approval_attrib";
	public static String XML_CATEGORY = "category";
	public static String XML_USER = "user";
	public static String XML_NAME = "name";
	public static String XML_X = "x";
	public static String XML_Y = "y";
	public static String XML_LASTDEV = "lastdev";
	public static String XML_AFTERDEV = "afterdev";
	public static String XML_AFTERPHASE = "afterPhase";
	public static String XML_BEFOREPHASE = "beforePhase";
	public static String XML_VALUE = "value";


  public WorkflowPhase_d(String name)
  {
    this.name = name;
    this.assignableCategories = new Vector();
    this.assignableUsers = new Vector();
  }

  public WorkflowPhase_d(String name, int x, int y)
  {
    this.name = name;
    this.posX = x;
    this.posY = y;
    this.assignableCategories = new Vector();
    this.assignableUsers = new Vector();
  }

  /**
   * Builds fresh Vectors and fills them with addAll, so later adds to either phase do not show in
   * the other; the source's two lists must be non-null for addAll to accept them.
   */
  public WorkflowPhase_d(WorkflowPhase_d srcPhase)
  {
    this.name = srcPhase.getName();
    this.posX = srcPhase.getX();
    this.posY = srcPhase.getY();
    this.assignableCategories = new Vector();
    this.assignableUsers = new Vector();
    this.assignableCategories.addAll(srcPhase.getAssignableCategories());
    this.assignableUsers.addAll(srcPhase.getAssignableUsers());
    this.promotionUser = srcPhase.getPromotionUser();
    this.approvalAttrib = srcPhase.getApprovalAttrib();
    this.lastDevPhase = srcPhase.getLastDevelopmentPhase();
    this.afterLastDevPhase = srcPhase.getAfterLastDevPhase();
    this.afterPhase = srcPhase.getAfterPhase();
    this.beforePhase = srcPhase.getBeforePhase();
  }

public void setPromotionUser(String pu){promotionUser=pu;}
public void setApprovalAttrib(String at){approvalAttrib=at;}
/**
 * These setters keep the caller's Vector itself, not a copy. A null list is skipped by writeAsXML,
 * but addCategory and addUser need a non-null list.
 */
public  void setAssignableUsers(Vector au){assignableUsers=au;}
public  void setAssignableCategories(Vector au){assignableCategories=au;}

public String getPromotionUser(){return promotionUser;}
public String getApprovalAttrib(){return approvalAttrib;}
  public Vector getAssignableUsers() {return assignableUsers;}
  public Vector getAssignableCategories(){return assignableCategories;}

  public void addCategory(String c){this.assignableCategories.add(c);}
  public void addUser(String s){this.assignableUsers.add(s);}
     
    /**
     * Builds the phase element, sets its attributes, adds optional category and user children, and
     * appends it to root_element only at the end; doc must be the document that owns root_element.
     */
    public void writeAsXML(DocumentImpl doc, Element root_element)
	{
		//create the new element
		Element phase_element = doc.createElement(XML_PHASE);

		//set the node attributes
		phase_element.setAttribute(XML_NAME,getName());
		// Coordinates become text by string concatenation, so a posX of 10 is written as "10".
		phase_element.setAttribute(XML_X,(getX())+"");
		phase_element.setAttribute(XML_Y,(getY())+"");

// Both attributes are left out entirely when unset, so a reader sees the attribute as missing
// rather than empty.
if(promotionUser!=null) phase_element.setAttribute(XML_PROMOTION_USER, promotionUser);
if(approvalAttrib!=null) phase_element.setAttribute(XML_APPROVAL_ATTRIB, approvalAttrib);
		// The two flags are always written, as the literal strings "true" or "false".
		if(lastDevPhase==true)
		{
			phase_element.setAttribute(XML_LASTDEV,"true");
		}
		else
		{
			phase_element.setAttribute(XML_LASTDEV,"false");
		}
		if(afterLastDevPhase==true)
		{
			phase_element.setAttribute(XML_AFTERDEV,"true");
		}
		else
		{
			phase_element.setAttribute(XML_AFTERDEV,"false");
		}

		// A null or empty afterPhase produces no attribute, so an empty name is handled the same
		// as an unset one.
		if(afterPhase != null)
		{
			if(afterPhase.length() >0)
			{
				phase_element.setAttribute(XML_AFTERPHASE,afterPhase);
			}
		}


		if(beforePhase != null)
		{
			if(beforePhase.length() >0)
			{
				phase_element.setAttribute(XML_BEFOREPHASE,beforePhase);
			}
		}

		//add in all the possible category elements
		
		if(assignableCategories != null)
		{
			// The userCategories wrapper is only created when there is at least one entry; each
			// entry becomes a category child that holds the text in its value attribute.
			if(assignableCategories.size() > 0)
			{
				Element categories_element = doc.createElement(XML_PHASE_CATEGORIES);
				phase_element.appendChild(categories_element);
				
				
				
				for(int n=0; n< assignableCategories.size(); n++)
				{
					Element category_element = doc.createElement(XML_CATEGORY);
					categories_element.appendChild(category_element);
					category_element.setAttribute(XML_VALUE,(String)assignableCategories.get(n));
				}
			}
		}

		//add in all the possible user elements
		
		if(assignableUsers != null)
		{
			// Same pattern as categories: there is no users element for an empty list, and there
			// is one user child per entry.
			if(assignableUsers.size() > 0)
			{
				Element users_element = doc.createElement(XML_PHASE_USERS);
				phase_element.appendChild(users_element);
				
				for(int n=0; n< assignableUsers.size(); n++)
				{
					Element user_element = doc.createElement(XML_USER);
					users_element.appendChild(user_element);
					user_element.setAttribute(XML_VALUE,(String)assignableUsers.get(n));
				}
			}
		}


		//add the node to the list
		root_element.appendChild(phase_element);
	}


  public void setLastDevelopmentPhase(boolean lastDevPhase)
  {
    this.lastDevPhase = lastDevPhase;
  }

  public boolean getLastDevelopmentPhase()
  {
    return this.lastDevPhase;
  }

  public void setAfterLastDevPhase(boolean afterDevPhase)
  {
    this.afterLastDevPhase = afterDevPhase;
  }

  public boolean getAfterLastDevPhase()
  {
    return this.afterLastDevPhase;
  }

  public String getBeforePhase()
  {
    return this.beforePhase;
  }

  public String getAfterPhase()
  {
    return this.afterPhase;
  }

  /**
   * Sets both neighbours together; passing null or "" for either keeps it out of the XML.
   */
  public void setBeforeAfterPhases(String beforePhase, String afterPhase)
  {
    this.beforePhase = beforePhase;
    this.afterPhase = afterPhase;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Returns a new Point on each call, so changing it does not move the phase.
   */
  public Point getPosition()
  {
    return new Point(posX,posY);
  }

  public int getX()
  {
    return posX;
  }

  public int getY()
  {
    return posY;
  }

  public void setX(int x)
  {
    // Negative values clamp to 0, so setX(-5) stores 0 while setX(7) stores 7.
    this.posX = (x > 0) ? x : 0;
  }

  public void setY(int y)
  {
    this.posY = (y > 0) ? y : 0;
  }

  public void rename(String newName)
  {
    name = newName;
  }

  /**
   * Uses exact, case-sensitive name matching, so "completed" does not count as inactive.
   */
  public boolean isInActive()
  {
    if (name.equals("Completed") || name.equals("Killed")) 
	{
      return true;
    }
    else
	{
      return false;
    }
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
