/*
 * Carries one change request between client and server: its number, header, description, creator,
 * dates, attributes, history, releases, attachments and current assignment. The short constructor
 * builds a new request whose number is -1 and whose history stays null; the long constructor fills
 * most of the stored fields. The state, generic, user and activity getters derive their answers
 * from m_AssignInfo rather than from m_Generic, and fall back to empty strings or defaults when no
 * assignment is set. getDisplayState also walks m_HistoryInfo backwards, while dump and toString
 * render the fields for diagnostics.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents the Change Request information passed around the 
 * network for normal CR operations.
 **/
public class ChangeRequest_d implements Serializable
{
	public static final String START_STATE_STRING = "START";
	/**
	 * These state names are compared exactly against m_AssignInfo.m_CurrState; TBA adds a
	 * previous-state suffix in getDisplayState, hides the assigned user, and hides the generic
	 * unless sources were modified.
	 */
	public static final String TBA_STATE_STRING = "TBA"; 

	/**
	 * A CR in either of these states is inactive and reports no assigned user; Killed also reports
	 * no current generic.
	 */
	public static final String COMPLETEDSTATE_STRING = "Completed"; 
	public static final String KILLEDSTATE_STRING = "Killed"; 
	
	public static final String BLANK_USER = " ";
	public static final String NO_USER = "No User";
	public static final String NO_GENERIC = "No Generic";
	public static final String NO_STATE = "None";

	// Pseudo state for Notes
	public static final String NOTE_STATE = " Note";
	
	public static final String ACTIVE_CRS = "Active";
	public static final String INACTIVE_CRS = "In-Active";
	public static final String ALL_CRS = "ALL";
	
	public static final String RELEASEDSTATE_STRING = "Released";

	public int m_CRNum; 				// CR Number
	public String m_StringCRNo; 		// CR Number used for display
	public String m_Header; 			// Short desc about CR
	public String m_Description; 		// Description(Optional)
	public String m_Creator; 			// Creator
	public String m_DateCreated; 		// Creation date
	public String m_CreatedState; 		// Name of the CR State at Creation

	public String m_Generic;			// Name of the current generic 

	// Generics in release configuration. 
	public Vector m_Releases;
	
	public Vector m_Attachments;

	public CRAttribVector_d m_Attributes; 	// Attribute List
	/**
	 * Elements are cast to CRHistory_d; getDisplayState reads them from the last element
	 * backwards. This stays null for CRs built with the short constructor.
	 */
	public Vector m_HistoryInfo=null;
	public CRAssign_d m_AssignInfo=null;
	
	public String m_searchResult;
	/**
	 * Set only by the long constructor and read only by dump.
	 */
	private String m_LastModified;

	/**
	 * When true, a TBA CR still reports its generic from getCurrGeneric.
	 */
	public boolean m_SourcesModified = false;
	public boolean m_InWBS = false;
	public ChangeRequest_d (String in_Header, String in_Desc, String in_Creator,
		CRAttribVector_d in_Attribs, String in_CreatedState, 
		CRAssign_d in_AssignInfo
		)
	{
		m_CRNum = -1; 	// To be assigned by side which updates the tbl
		m_Header = new String (in_Header);
		m_Description = new String (in_Desc);
		m_Creator = new String (in_Creator);
		// Attributes are copied into a new CRAttribVector_d, so in_Attribs must not be null; the
		// header, description and creator are copied through new String and must also be non-null.
		m_Attributes = new CRAttribVector_d (in_Attribs.m_Attributes);
		m_AssignInfo = in_AssignInfo;
		// A null created state becomes an empty string, so later output shows it as empty text.
		if (in_CreatedState == null)
			m_CreatedState = ""; // Sometime starting state will be null
		else
			m_CreatedState = new String (in_CreatedState);
	}

	/**
	 *	This constructor takes all of the fields for the CR.
	 **/
	public ChangeRequest_d (int Num, String Header, String Desc, 
			String Creator, String CrId,
			Vector in_history,
			CRAttribVector_d in_Attribs, String CreatedState, 
			CRAssign_d in_AssignInfo,
			String creationDate, String lastModifiedDate, 
			String currGeneric,
			Vector releases, Vector attachments
		)
	{		
		m_CRNum = Num;
		m_StringCRNo = "Run CRNumDef for a proper Value of this"; 
		m_Header = Header;
		m_Description = Desc;
		m_Creator = Creator;
		// Vector.clone is shallow: the three vectors are new but share their elements with the
		// caller's, and a null history, releases or attachments vector throws
		// NullPointerException. Attributes and assignment are kept by reference.
		m_HistoryInfo = (Vector) in_history.clone();
		m_Attributes = in_Attribs;
		m_CreatedState = CreatedState;
		m_AssignInfo = in_AssignInfo;
		m_DateCreated = creationDate;
		m_LastModified = lastModifiedDate;
		m_Generic = currGeneric;
		m_Releases=(Vector)releases.clone();	
		m_Attachments=(Vector)attachments.clone();
	}

	private String nullToString (String inPrint)
	{
		return (inPrint==null)? "null": inPrint;
	}

	public void dump ()
	{
		// Prints to standard output; history and attributes appear only as counts, and the
		// assignment delegates to CRAssign_d.dump.
		System.out.println ("CR Num\t"+m_CRNum);
		System.out.println ("Header\t"+nullToString (m_Header));
		System.out.println ("Description\t"+nullToString (m_Description));
		System.out.println ("Creator "+'\t'+nullToString (m_Creator));
		System.out.println ("CreatedState\t"+nullToString(m_CreatedState));
		System.out.println ("Creation Date\t"+nullToString(m_DateCreated));
		System.out.println ("Last Modified Date\t"+nullToString(m_LastModified));

		if (m_HistoryInfo != null)
			System.out.println ("No of CR History\t"+m_HistoryInfo.size());
		else
			System.out.println ("CR History is null ");

		if (m_Attributes != null)
			System.out.println ("No. of Attrib\t"+m_Attributes.m_Attributes.size());
		else
			System.out.println ("Attributes are null ");

		if (m_AssignInfo != null)
			m_AssignInfo.dump ();
		else
			System.out.println ("Assign Info is null ");
	}

	@Override
	public String toString () {
		// Each field is appended on its own line inside angle brackets, followed by attributes,
		// numbered history entries and the assignment fields.
		String returnString = new String ();
		returnString = returnString
			+ "CRNum = <" + this.m_CRNum + ">\n";
		returnString = returnString
			+ "CRId = <" + this.m_StringCRNo + ">\n";
		returnString = returnString
			+ "Header = <" + this.m_Header + ">\n";
		returnString = returnString
			+ "Description = <" + this.m_Description + ">\n";
		returnString = returnString
			+ "Creator = <" + this.m_Creator + ">\n";
		returnString = returnString
			+ "CreatedState = <" + this.m_CreatedState + ">\n";
		returnString = returnString
			+ "DateCreated = <" + this.m_DateCreated + ">\n";
		// CurrentGeneric can appear twice: once from m_Generic here and once from the assignment
		// below, and the two need not match.
		returnString = returnString
			+ "CurrentGeneric = <" + this.m_Generic + ">\n";
		if (this.m_Attributes != null) {
			Iterator attribIter = this.m_Attributes.m_Attributes.keySet().iterator();
			while (attribIter.hasNext()) {
				String thisAttributeName = (String) attribIter.next();
				// Attribute values are cast to String, so a value of another type throws
				// ClassCastException.
				String thisAttributeValue = (String) this.m_Attributes.m_Attributes.get(thisAttributeName);
				returnString = returnString
					+ "Attribute["+thisAttributeName+"] = <" 
					+ thisAttributeValue + ">\n";
			}
		}
		if (this.m_HistoryInfo != null) {
			for (int i=0; i<this.m_HistoryInfo.size(); i++) {
				// History entries are numbered from 0 in list order and rendered with
				// CRHistory_d.toString.
				CRHistory_d thisHistory = (CRHistory_d)this.m_HistoryInfo.get(i);
				returnString = returnString
					+ "History item " + i + "\n"
					+ thisHistory.toString() 
					+ "\n";
			}
		}
		if (m_AssignInfo != null) {
			returnString = returnString 
				+ "CurrentState = <" + this.m_AssignInfo.m_CurrState + ">\n";
			returnString = returnString
				+ "CurrentGeneric = <" + this.m_AssignInfo.m_BelongsToGeneric 
				+ ">\n";
			returnString = returnString
				+ "CurrentUser = <" + this.m_AssignInfo.m_CurrUser + ">\n";
		}
		return returnString;
	}
	public String getState ()
	{
		// Returns the raw assignment state, or an empty string when there is no assignment, unlike
		// getDisplayState, which defaults to TBA.
		String theCurrState = "";
	
		if (this.m_AssignInfo != null)
			theCurrState = m_AssignInfo.m_CurrState;

		return theCurrState;
	}
	
	public String getDisplayState () 
	{
		// With no assignment the CR is treated as TBA.
		String theCurrState = TBA_STATE_STRING;
		
		if (m_AssignInfo != null) {
			theCurrState = m_AssignInfo.m_CurrState;
		}
		
		// Only TBA gets a parenthesised suffix naming the most recent history state that is not
		// NOTE_STATE (compared ignoring case); e.g. history states Assigned, Review, then a note
		// gives TBA(Review).
		if (theCurrState.equals(TBA_STATE_STRING)) 
		{
			String theLastState = null;
			if (null != m_HistoryInfo) 
			{
				for (int i = (m_HistoryInfo.size()-1); i >= 0; i--) 
				{
					CRHistory_d theHistory = (CRHistory_d)m_HistoryInfo.get(i);
					if (!theHistory.m_State.equalsIgnoreCase(NOTE_STATE)) 
					{
						theLastState = theHistory.m_State;
						break;
					}
				}
			}
			
			// No history, or a history made only of notes, falls back to
			// CRHeader_d.PREV_STATE_NONE, giving TBA(<that value>).
			if (null == theLastState) 
			{
				theCurrState += ("(" + CRHeader_d.PREV_STATE_NONE + ")");
			} 
			else 
			{
				theCurrState += ("(" + theLastState + ")");
			}
		}
	
		return theCurrState;
	}
	
	public String getCurrGeneric ()
	{
		// Empty without an assignment; otherwise the generic comes from
		// m_AssignInfo.m_BelongsToGeneric, not from m_Generic.
		String theCurrGeneric = "";
		if (m_AssignInfo != null) {
			String theCurrState = m_AssignInfo.m_CurrState;
			
			if (theCurrState.equals(KILLEDSTATE_STRING)) {
				return "";
			}
			
			// A TBA CR shows its generic only once m_SourcesModified is true.
			if (theCurrState.equals(TBA_STATE_STRING) && (!m_SourcesModified)) {
				return "";
			}
			
			theCurrGeneric = m_AssignInfo.m_BelongsToGeneric;
		}

		return theCurrGeneric ;
	}

	public String getAssignedUser () 
	{
		// Empty when unassigned or when the state is TBA, Completed or Killed; every other state
		// returns m_CurrUser.
		String theAssignedUser = "" ;
		if (m_AssignInfo != null) 
		{
			String theCurrState = m_AssignInfo.m_CurrState;
			
			if (theCurrState.equals(TBA_STATE_STRING) || theCurrState.equals(COMPLETEDSTATE_STRING) || theCurrState.equals(KILLEDSTATE_STRING)) 
			{
				return "";
			}
			
			theAssignedUser = m_AssignInfo.m_CurrUser;
		}
	
		return theAssignedUser;
	}

	// If the CR is Completed or Killed, this will return false.  Else it will return true
	public boolean isActive ()
	{
		// A CR with no assignment counts as active, and the state tests are exact, case-sensitive
		// matches.
		boolean theIsValid = true;
		
		if (null != m_AssignInfo)
		{
			String theCurrState = m_AssignInfo.m_CurrState;
			
			if (theCurrState.equals(COMPLETEDSTATE_STRING) || theCurrState.equals(KILLEDSTATE_STRING)) 
			{
				theIsValid = false;
			}
		}
		
		return theIsValid;
	}
	
	
}
