package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * A user's view filters (ViewDefn_d) and the name of the active one. A generics view that starts
 * with FILTER is the filters' XML itself; NOFILTER as the active view means all generics.
 **/
public class ViewFilters_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	// The start of the XML that ViewFilterMgmt.toXMLString writes
	public static final String FILTER = "<Filters";
	public static final String NOFILTER = "No Filter";

	public Vector cFilters;
	public String cActiveView;

	public ViewFilters_d ()
	{
		cFilters = new Vector();
		cActiveView = "";
	}

	public ViewFilters_d (Vector filters, String activeView)
	{
		cFilters = filters;
		cActiveView = activeView;
	}

	public String getActiveView () { return cActiveView; }
	public Vector getFilters () { return cFilters; }

	/**
	 * Returns the filter named by the active view, or null when there is none.
	 */
	public ViewDefn_d getActiveViewDef ()
	{
		for (int i = 0; i < cFilters.size(); i++)
		{
			ViewDefn_d v = (ViewDefn_d) cFilters.get(i);
			if (cActiveView != null && cActiveView.equals(v.getFilterName()))
				return v;
		}
		return null;
	}
}
