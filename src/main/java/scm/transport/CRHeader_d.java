package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class CRHeader_d implements Serializable 
{
	public int cCRNum;
	public int cAttachments;
	public int cNumFiles;
	public String cStringCR;
	public String cHeader;
	public String cState;
	public String cLastState;
	public String cSeverity;
	public String cGeneric;
	public String cCurrUser;
	public String cCreator;
	public String cCreationPhase;
	public String cCreationDate;
	public Vector  cReleases = null;
	public boolean cInTestingState = false;
	public static String PREV_STATE_NONE = "None";
	
	/**
	 * att and files are unboxed, so null throws. cReleases stays null until it is set.
	 */
	public CRHeader_d (int num, Long att, Integer files , String sNum,
			String hdr, String sState,
			String sLState, String sSevr, String sGen,
			String sUser, String sCre, String sCrePh, 
			String sCreDate, boolean inTestingState) {
		cCRNum = num;
		cAttachments = att.intValue();
		cNumFiles = files.intValue();
		cStringCR = sNum;
		cHeader = hdr;
		cState = sState;
		cLastState = sLState;
		cSeverity = sSevr;
		cGeneric = sGen;
		cCurrUser = sUser;
		cCreator = sCre;
		cCreationPhase = sCrePh;
		cCreationDate = sCreDate;
		cInTestingState = inTestingState;
	}
	
	/**
	 * This constructor leaves cInTestingState at its default of false.
	 */
	public CRHeader_d (int inum, int attachments, int cnumFiles, 
			String sNum, String hdr, String sState, String sLState,
			String sSevr, String sGen, String sUser, 
			String sCre, String sCrePh, String sCreDate) {
		cCRNum = inum;
		cAttachments = attachments;
		cNumFiles = cnumFiles;
		cStringCR = sNum;
		cHeader = hdr;
		cState = sState;
		cLastState = sLState;
		cSeverity = sSevr;
		cGeneric = sGen;
		cCurrUser = sUser;
		cCreator = sCre;
		cCreationPhase = sCrePh;
		cCreationDate = sCreDate;
	}

	public String getDisplayState()
	{
		// cState must be non-null. A TBA state shows the previous state in parentheses, for
		// example "TBA(None)" when there is none.
		if (cState.equals("TBA"))
		{
			if ((cLastState == null) || (cLastState.equals("")))
				return (cState + "(" + PREV_STATE_NONE + ")");	// no previous state
			else
				return (cState + "(" + cLastState + ")");
		}
		else
			return cState;
	}

	public boolean isInRelease()
	{
		if ((cReleases == null) || (cReleases.size() == 0))
			return false;
		else
			return true;
	}
	
	/**
	 * Returns descriptive text that lists the release name and generic name
	 * pairs of all releases.
	 * @return String
	 */
	public String getReleaseText()
	{
		return getReleaseText(null);
	}
	
	/**
	 * Returns descriptive text that tells the release name and generic name pairs,
	 * with the one matching the indicated generic name moved to the front.
	 * @param genericName filter value of the generic name to move to the front
	 * @return String
	 */
	public String getReleaseText(String genericName)
	{
		if ((cReleases == null) || (cReleases.size() == 0))
			return "";
		else
		{
			StringBuffer s = new StringBuffer();

			String matchingText = null;
			Iterator iter = cReleases.iterator();
			while (iter.hasNext())
			{
				// cReleases holds Release_d entries.
				Release_d rls = (Release_d)iter.next();
				if ((s.length() > 0) && ((genericName == null) || !rls.cGeneric.equals(genericName)))
					s.append(",");
				
				if (genericName == null)
				{
					// A single release on the header's own generic prints as just the release
					// name; all other entries print as "release(generic)".
					if ((cReleases.size() == 1) && rls.cGeneric.equals(cGeneric))
						s.append(rls.cRelease);
					else
						s.append(rls.cRelease + "(" + rls.cGeneric + ")");
				}
				else
				{
					// Only the last release matching genericName is kept for the front.
					if (rls.cGeneric.equals(genericName))
						matchingText = rls.cRelease + "(" + rls.cGeneric + ")";
					else
						s.append(rls.cRelease + "(" + rls.cGeneric + ")");
				}
			}

			if (genericName == null)
				return s.toString();
			
			//--- If requested filter matches a generic name, bring that
			//--- release name to the front of the list
			if ((matchingText != null) && (s.length() > 0))
				return (matchingText + "," + s.toString());
			else if (matchingText != null)
				return matchingText;
			else
				return s.toString();
		}
	}
}
