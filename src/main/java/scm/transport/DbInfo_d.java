/*
 * Serializable holder pairing an element's name and type with its description, all set by the
 * constructor.
 */
package scm.transport;

import java.io.Serializable;

public class DbInfo_d implements Serializable {

	public String cElementName;
	public String cElementType;
	public String cDescription;

	public DbInfo_d (String in_Name, String in_Type, String in_Desc )
	{
		cElementName=in_Name;
		cElementType=in_Type;
		cDescription=in_Desc;
	}

}
