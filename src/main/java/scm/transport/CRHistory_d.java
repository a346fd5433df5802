/*
 * Record of one history entry for a change request: user, begin and end dates, state, and
 * auxiliary text. The constructor copies each string, dump prints to standard output, and toString
 * builds a tab-indented multi-line summary.
 */
package scm.transport;

import java.io.Serializable;

/*
	Class that wraps CR history information.
*/
public class CRHistory_d implements Serializable
{
	public String m_User = null;
	public String m_BeginDate = null;
	public String m_EndDate = null;
	public String m_State = null;
	public String m_AuxInfo = null;

	public CRHistory_d (String User, String BeginDate, String EndDate, 
				   		String State, String AuxInfo)
	{
		m_User = new String(User);
		m_State = new String(State);
		m_AuxInfo = new String(AuxInfo);
		m_BeginDate = new String(BeginDate);
		m_EndDate = new String(EndDate);
	}
	
	public void dump()
	{
		System.out.println("User\t" + m_User);
		System.out.println("BeginDate\t" + m_BeginDate);
		System.out.println("AuxInfo\t" + m_AuxInfo);
		if (m_EndDate != null)
			System.out.println("EndDate\t" + m_EndDate);
		else 
			System.out.println("EndDate is null ");
	}
	
	public String toString()
	{
		String ret = new String();

		ret += "\tUser = " + m_User + "\n";
		ret += "\tBeginDate = " + m_BeginDate + "\n";
		// The end-date line is left out when no end date is set.
		if (m_EndDate != null)
			ret += "\tEndDate = " + m_EndDate + "\n";
		ret += "\tState = " + m_State + "\n";
		ret += "\tAux = " + m_AuxInfo;

		return ret;
	}
}
