package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * A generic (a line of development) of a project. cPredName is null for a generic without a
 * predecessor, and cCreateDateTime has the form "yyyy/MM/dd at HH:mm".
 **/
public class Generic_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cName;
	public String cDescription;
	public String cPredName;
	public String cCreateDateTime;
	public String cBaseReleaseName;
	public String cProjectName;
	public Vector cReadOnlyList;
	public Vector cHideList;

	public Generic_d (String name, String description, String predecessorName,
		String createDateTime, String baseReleaseName, String projectName)
	{
		cName = name;
		cDescription = description;
		cPredName = predecessorName;
		cCreateDateTime = createDateTime;
		cBaseReleaseName = baseReleaseName;
		cProjectName = projectName;
	}

	public void setAccessLists (Vector readOnlyList, Vector hideList)
	{
		cReadOnlyList = readOnlyList;
		cHideList = hideList;
	}
}
