/*
 * Holds a named filter as an ordered Vector of CRFilterExpression_d clauses and renders it as
 * concatenated text or as XML Name and Expression elements. Comparison and equality look only at
 * the name.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Vector;

import scm.xml.XmlEscape;

public class CRFilter_d implements Comparator, Serializable
{
	/**
	 * Bit values: ALL_CRS = 1 | 2 | 4.
	 */
	public static final int ACTIVE_CRS = 1;
	public static final int TBA_CRS = 2;
	public static final int INACTIVE_CRS = 4;
	public static final int ALL_CRS = 7;

	public String cName;	
	public Vector cExp; // CRFilterExpression_d
	
	public CRFilter_d()
	{
		cName = null;
		cExp = null;
	}
	
	public String expressionToString()
	{
		StringBuffer s = new StringBuffer();
		
		if (cExp != null)
		{
			if (cExp.size() > 0)
				for (int i=0; i<cExp.size(); i++)
				{
					CRFilterExpression_d filt = (CRFilterExpression_d)cExp.elementAt(i);
					// No separator is added; each clause carries its own AND/OR and spacing.
					s.append(filt.toString());
				}
		}

		return s.toString();
	}
	
	public String toXMLString(boolean addFormat, int indent)
	{
		StringBuffer s = new StringBuffer();
		
		if ((cName != null) && (cName.length() > 0))
		{
			if (addFormat)
				addFormat(s, indent + 1);
			s.append("<Name>" + XmlEscape.escape(cName) + "</Name>");
		}
		
		if (cExp != null)
		{
			if (cExp.size() > 0)
			{
				if (addFormat)
					addFormat(s, indent + 1);
				s.append("<Expression>");
				for (int i=0; i<cExp.size(); i++)
				{
					CRFilterExpression_d filt = (CRFilterExpression_d)cExp.elementAt(i);
					// Clauses go two levels below indent, one below the Expression tags.
					s.append(filt.toXMLString(addFormat, indent + 2));
				}
				if (addFormat)
					addFormat(s, indent + 1);
				s.append("</Expression>");
			}
		}

		return s.toString();
	}

	/**
	 * Each call starts a new line and then indents with indentLevel tabs.
	 */
	public static void addFormat(StringBuffer s, int indentLevel)
	{
		s.append("\n");
		for (int i=0; i<indentLevel; i++)
			s.append("\t");
	}

	public int compare(Object obj1, Object obj2)
	{
		CRFilter_d lhs = (CRFilter_d)obj1;
		CRFilter_d rhs = (CRFilter_d)obj2;
		return (lhs.cName.compareTo(rhs.cName));
	}
	
	public boolean equals(Object obj)
	{
		CRFilter_d rhs = (CRFilter_d)obj;
		
		return cName.equals(rhs.cName);
	}

	/**
	 * Returns true when a project attribute is being filtered in.
	 */
	public boolean needsExtendedQuery()
	{
		if (cExp != null)
			if (cExp.size() > 0)
				for (int i=0; i<cExp.size(); i++)
				{
					CRFilterExpression_d filt = (CRFilterExpression_d)cExp.elementAt(i);
					// One clause whose field starts with the attribute prefix is enough to return
					// true.
					if (filt.cLHS.startsWith(CRFilterExpression_d.FILTER_ATTRIBUTE))
						return true;
				}

		return false;
	}

}
