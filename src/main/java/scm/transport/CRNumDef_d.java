package scm.transport;

import java.io.Serializable;
import java.text.DecimalFormat;

public class CRNumDef_d implements Serializable
{
	public String m_Major;
	public String m_MinorFormat; // Decimal Format string used with DecimalFormat Java class.
	public int    m_CurrVal;

	public CRNumDef_d (String major, String minorFormat, int currVal)
	{
		m_Major = major;
		m_MinorFormat = minorFormat;
		m_CurrVal = currVal;
	}

	public String stringifyCR (int currVal)
	{
		// m_MinorFormat is a DecimalFormat pattern. For example, major "CR" with pattern "0000"
		// formats 42 as "CR0042".
		DecimalFormat df = new DecimalFormat(m_MinorFormat);

		return new String(m_Major + df.format(currVal));
	}
	
	public String print ()
	{
		return stringifyCR(m_CurrVal);
	}
	
	public int parseCRNum (String crnum)
	{
		// Return the minor component of crnum if it's default
		// Major is a prefix.  Return -1 otherwise.
		if (crnum.startsWith(m_Major) == false)
			return -1;

		int val;
		String s = crnum.substring(m_Major.length());

		try {
			val = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return -1;
		}

		return val;
	}

}
