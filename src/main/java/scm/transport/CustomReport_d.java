package scm.transport;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A custom report definition, including the permissions that categories
 * have on it.
 * 
 * Category permissions specify Read, Modify, or nothing.
 **/
public class CustomReport_d implements Serializable {

	/**
	 * This string can be used in a custom query in place of the database.
	 */
	public static final String SYSTEM_DB = "{$SystemDB$}";

	/**
	 * This tag will be replace with the date and time of the request.
	 */
	public static final String DATE_TIME_TAG = "{$SPECSCM_DATE_TIME$}";

	/**
	 * This tag will be replaced with the title of the report.
	 */
	public static final String TITLE_TAG = "{$SPECSCM_REPORT_TITLE$}";

	/**
	 * This tag will be replace with the report arguments blob.
	 */
	public static final String ARGS_TAG = "{$SPECSCM_REPORT_ARGS$}";

	/**
	 * This tag will be replace with the report data.
	 */
	public static final String DATA_TAG = "{$SPECSCM_REPORT_DATA$}";

	/**
	 * This tag will be replaced with the row count of the report.
	 */
	public static final String ROW_COUNT_TAG = "{$SPECSCM_REPORT_ROW_COUNT$}";


	// Permission on a category
	/**
	 * Permission representation: Read access.
	 */
	public static final int CAT_PERM_READ_ONLY = 0;

	/**
	 * Permission representation: Modify capability.
	 */
	public static final int CAT_PERM_READ_WRITE = 1;


    /**
     * Permission representation: No capabilities.
     */
    public static final int CAT_PERM_NONE = 2;


    //
    // class members
    //
	/**
	 * Is this a system report? For convenience, we initialize here.
	 */
	public boolean cSystemReport = false;

	/**
	 * The name of this report.
	 */
	public String cName;

	/**
	 * This is a user-friendly label used for report display.
	 */
	public String cTitle;

	/**
	 * The name of the user who created this report.
	 */
	public String cOwner;

	/**
	 * The query of this report.
	 */
	public String cQuery;

	/**
	 * This field will be a textual description of what the report does.
	 */
	public String cDescription;

	/**
	 * This is the HTML used for the report.
	 */
	public String cHtml;

	/**
	 * This is the set of categories and their relevant permissions
	 * pertaining to this custom report.
	 */
	public HashMap cCatPerms = null;


	/**
	 * Default constructor.
	 */
	public CustomReport_d () 
	{
		// Every string starts empty and the permission map starts empty, so a new report has no
		// null fields.
		cSystemReport = false;
		cName = "";
		cTitle = "";
		cOwner = "";
		cQuery = "";
		cDescription = "";
		cHtml = "";
		cCatPerms = new HashMap();
	}


	/**
	 * Main constructor
	 */
	public CustomReport_d (String in_name, 		String in_title, 	
						   String in_owner, 	String in_query,
						   String in_description, String in_html,
						   boolean in_sys,
						   HashMap in_hm) 
	{
		// The permission map is stored as given, not copied, so the caller's later changes show
		// here. A null map leaves cCatPerms null.
		cName = in_name;
		cTitle = in_title;
		cOwner = in_owner;
		cQuery = in_query;
		cDescription = in_description;
		cHtml = in_html;
		cSystemReport = in_sys;
		cCatPerms = in_hm;
	}



	/**
	 * Returns a string of the default html output format for
	 * custom reports.
	 * @return String
	 */
	public static String defaultCustomReportHTML ()
	{
		// The template holds each tag once, in this order: date and time at top right, the
		// centered title, the arguments, the data, and the row count. The output is only complete
		// once each tag is replaced.
		StringBuffer buf = new StringBuffer();

		buf.append("<!-- This is the default SpectrumSCM Custom Report output format -->\n");
		buf.append("<!-- Edit it or use your own as you require -->\n");
		buf.append("<!-- -->\n");

		buf.append("<!doctype html public \"-//w3c//dtd html 3.2//en\">\n");

		buf.append("<html><body>\n");
		buf.append("<font face=\"Times New Roman,Times\">\n");

		buf.append("<div align=right>"+DATE_TIME_TAG+"</div>\n");

		buf.append("<center>");
		buf.append("<u><b><font color=#3366FF size=+1>\n");
		buf.append(TITLE_TAG+"</font></b></u></center>\n");

		buf.append("<br>\n");

		buf.append(ARGS_TAG+"\n");

		buf.append("<br>\n");
		buf.append(DATA_TAG+"\n");
		buf.append("<br>\n");
		buf.append("<b>Rows Reported: "+ROW_COUNT_TAG+"</b><br>\n");

		buf.append("<br><b><font color=#3366FF size=+1>\n");
		buf.append("End Of Report</font></b></body></html>");

		return buf.toString();
	}

}
