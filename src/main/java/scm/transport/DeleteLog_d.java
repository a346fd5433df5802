package scm.transport;

import java.io.Serializable;

/**
 * These are recent entires in the deleted objects log.
 **/
public class DeleteLog_d implements Serializable
{
	public String cWho;
	public String cWhen;
	public int cHow;
	public String cDesc;
	
	// Reference to the deleted object in the form "class:id".
	public String cObjRef;

	//
	// Constants
	//
	public final static int HOW_DELETE_SOFT = 1;
	public final static int HOW_DELETE_HARD = 2;
	public final static int RESTORED = 3;

	public DeleteLog_d (String in_who, String in_when, int in_how, 
						String in_desc, String in_objref)
	{
		cWho = in_who;
		cWhen = in_when; 
		cHow = in_how;
		cDesc = in_desc; 
		cObjRef = in_objref;
	}

	// This is a convenience method to return the small desc part of cDesc. 
	// The "small desc" part is everything before the occurance
	// of " By CR: ".
	public String getShortDesc ()
	{
		// Keeps the text before the first case-sensitive " By CR: ", e.g. "Removed x By CR: 12"
		// gives "Removed x".
		String pattern = " By CR: ";

		int idx = cDesc.indexOf(pattern);
		if (idx == -1) {
			// Pattern not found, so return the whole thing
			return cDesc;
		} else {
			return cDesc.substring(0,idx);
		}
	}


	/**
	 * Return the description string with a new CR applied.
	 */
	public String getDescWithNewCR(String newCr) {
		String pattern = " By CR: ";
		int idx = cDesc.indexOf(pattern);
		if (idx == -1) {
			return cDesc;
		} else {
			// The old CR id, up to the next space, is replaced, e.g. "x By CR: 12 y" with "345"
			// gives "x By CR: 345 y".
			int cutIdx = cDesc.indexOf(' ', idx + pattern.length());
			if (cutIdx == -1) cutIdx = cDesc.length();
			return cDesc.substring(0, idx + pattern.length()) + newCr + cDesc.substring(cutIdx);
		}
	}


	// Returns the class part of the object reference
	public String getObjectClass ()
	{
		// cObjRef must look like "class:id".
		String[] tokens = cObjRef.split (":");
		return tokens[0];
	}

	// Returns the id part of the object reference
	public Long getObjectId ()
	{
		String[] tokens = cObjRef.split (":");
		// A missing colon throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong (tokens[1]);
	}

}
