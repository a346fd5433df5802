package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * A directory of a generic, with the lists of categories it is read-only or hidden for.
 **/
public class Directory_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cName;
	public String cFullPath;
	public Vector cReadOnlyList;
	public Vector cHideList;

	public Directory_d (String name, String fullPath)
	{
		cName = name;
		cFullPath = fullPath;
	}

	public void setAccessLists (Vector readOnlyList, Vector hideList)
	{
		cReadOnlyList = readOnlyList;
		cHideList = hideList;
	}
}
