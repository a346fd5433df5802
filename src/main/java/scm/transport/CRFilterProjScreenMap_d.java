package scm.transport;

import java.util.Comparator;
import java.util.Vector;

import scm.xml.XmlEscape;

/**
 * There are multiple screens on the client, and each needs to know what filter is
 * associated with it. For each screen, this mapping is associated with each project.
 * A(project, screen) --> (filter name) maps linkage of filter to screen within
 * each client project.
 */
public class CRFilterProjScreenMap_d implements Comparator
{
	public String cProject;
	public String cScreen;
	public String cFilter;
	
	/**
	 * List of screen names that filters can be used with.
	 */
	public static String ASSIGN_MOD    = "ASSIGN MOD";
	public static String MAIN_SCREEN   = "MAIN SCREEN";
	public static String CR_INTEGRATOR = "CR INTEGRATOR";
	public static String WBS_SCREEN    = "WORK BREAKDOWN";
	
	/**
	 * A new Vector is built on each call, so callers may change it freely.
	 */
	public static Vector getScreenNames()
	{
		Vector v = new Vector();
		
		v.add(ASSIGN_MOD);
		v.add(MAIN_SCREEN);
		v.add(CR_INTEGRATOR);
		v.add(WBS_SCREEN);
		
		return v;
	}

	public CRFilterProjScreenMap_d()
	{
		cProject = "";
		cScreen = "";
		cFilter = "";
	}
	
	public String toXMLString(boolean doPrettyFormat, int indentLevel)
	{
		StringBuffer s = new StringBuffer();
		
		// Null or empty fields are left out of the XML.
		if ((cProject != null) && (cProject.length() > 0))
		{
			if (doPrettyFormat)
				CRFilter_d.addFormat(s, indentLevel);
			s.append("<Project>" + XmlEscape.escape(cProject) + "</Project>");
		}
		
		if ((cScreen != null) && (cScreen.length() > 0))
		{
			if (doPrettyFormat)
				CRFilter_d.addFormat(s, indentLevel);
			s.append("<Screen>" + XmlEscape.escape(cScreen) + "</Screen>");
		}
		
		if ((cFilter != null) && (cFilter.length() > 0))
		{
			if (doPrettyFormat)
				CRFilter_d.addFormat(s, indentLevel);
			s.append("<Filter>" + XmlEscape.escape(cFilter) + "</Filter>");
		}
		
		return s.toString();
	}

	public int compare(Object o1, Object o2)
	{
		int result;
		CRFilterProjScreenMap_d lhs = (CRFilterProjScreenMap_d)o1;
		CRFilterProjScreenMap_d rhs = (CRFilterProjScreenMap_d)o2;
		
		// Order is by project, then screen, then filter. All three fields must be non-null; the
		// constructor sets them to empty strings.
		if ((result = lhs.cProject.compareTo(rhs.cProject)) != 0)
			return result;
		else if ((result = lhs.cScreen.compareTo(rhs.cScreen)) != 0)
			return result;
		else if ((result = lhs.cFilter.compareTo(rhs.cFilter)) != 0)
			return result;
		
		return 0;
	}

	/**
	 * Equal exactly when compare returns 0. obj must be a CRFilterProjScreenMap_d, or the cast
	 * throws.
	 */
	public boolean equals(Object obj)
	{
		CRFilterProjScreenMap_d pair = (CRFilterProjScreenMap_d)obj;
		if (cProject.equals(pair.cProject) && cScreen.equals(pair.cScreen) && cFilter.equals(pair.cFilter))
			return true;
		return false;
	}
	
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		
		s.append("project={" + cProject + "}");
		s.append(", screen={" + cScreen + "}");
		s.append(", filter={" + cFilter + "}\n");
		
		return s.toString();
	}
	
}
