package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * A named package and its items (PackageItem_d), as the packages XML defines them.
 **/
public class PackageDefn_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cName;
	public Vector cPackageItems;

	public PackageDefn_d (String name, Vector packageItems)
	{
		cName = name;
		cPackageItems = packageItems;
	}
}
