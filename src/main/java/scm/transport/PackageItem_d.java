package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * One item of a package: a release, a lifecycle phase or a directory of a project's generic,
 * extracted to a directory below the package's base directory.
 **/
public class PackageItem_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Item types, the values of the XML_TYPE attribute
	public static final String ITEM_TYPE_RELEASE = "Release";
	public static final String ITEM_TYPE_PHASE = "Phase";
	public static final String ITEM_TYPE_DIR = "Directory";

	// Element and attribute names in the packages XML
	public static final String XML_PACKAGE_ITEM = "PackageItem";
	public static final String XML_PROJECT = "project";
	public static final String XML_GENERIC = "generic";
	public static final String XML_TYPE = "type";
	public static final String XML_COMPONENT = "component";
	public static final String XML_EXTRACT_DIR = "extractDir";

	public String project;
	public String generic;
	public String type;
	public String component;
	public String extractToDir;

	/**
	 * items holds project, generic, type, component and extract directory, in that order.
	 */
	public PackageItem_d (Vector items)
	{
		project = (String) items.get(0);
		generic = (String) items.get(1);
		type = (String) items.get(2);
		component = (String) items.get(3);
		extractToDir = (String) items.get(4);
	}
}
