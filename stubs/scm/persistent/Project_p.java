package scm.persistent;

import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.CRNumDef_d;
import scm.utilities.LifeCycleModel;

/**
 * Stand-in for the source-control server's persistent project (the server is not part of the
 * project): a project of the stand-in server's in-memory model with its generics, its members (their
 * project permission bits and categories), its CRs, numbered as CRNumDef_d writes them ("CR0001"),
 * its lifecycle (null when it has none) and the settings it was loaded from.
 */
public class Project_p
{
	private String name;
	private LinkedHashMap<String, Generic_p> generics = new LinkedHashMap<String, Generic_p>();
	private LinkedHashMap<String, String> memberPerms = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, Vector<String>> memberCategories = new LinkedHashMap<String, Vector<String>>();
	private TreeMap<Integer, ChangeRequest_p> crs = new TreeMap<Integer, ChangeRequest_p>();
	private CRNumDef_d crNumbers = new CRNumDef_d("CR", "0000", 0);
	private LifeCycleModel lifeCycle = null;
	private Properties settings;

	public Project_p(String name, Properties settings)
	{
		this.name = name;
		this.settings = settings;
	}

	public Properties getSettings() { return settings; }

	public LifeCycleModel getLifeCycle() { return lifeCycle; }

	public void setLifeCycle(LifeCycleModel lifeCycle) { this.lifeCycle = lifeCycle; }

	public String getName() { return name; }

	public Generic_p getGeneric(String genericName) { return generics.get(genericName); }

	public LinkedHashMap<String, Generic_p> getGenerics() { return generics; }

	public void addMember(String user, String permissions, Vector<String> categories)
	{
		memberPerms.put(user, permissions);
		memberCategories.put(user, categories);
	}

	public boolean isMember(String user) { return memberPerms.containsKey(user); }

	public String getMemberPermissions(String user) { return memberPerms.get(user); }

	public Vector<String> getMemberCategories(String user) { return memberCategories.get(user); }

	public CRNumDef_d getCRNumbers() { return crNumbers; }

	public TreeMap<Integer, ChangeRequest_p> getCRs() { return crs; }
}
