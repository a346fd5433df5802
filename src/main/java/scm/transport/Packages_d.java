package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * The package definitions (PackageDefn_d) of a project.
 **/
public class Packages_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Vector cPackages;

	public Packages_d (Vector packages)
	{
		cPackages = packages;
	}

	/**
	 * Returns the items of the first package with that name, or an empty Vector when there is
	 * none.
	 */
	public Vector getPackageItems (String packageName)
	{
		for (int i = 0; i < cPackages.size(); i++)
		{
			PackageDefn_d p = (PackageDefn_d) cPackages.get(i);
			if (p.cName != null && p.cName.equals(packageName))
				return p.cPackageItems;
		}
		return new Vector();
	}
}
