package scm.persistent;

import java.util.Vector;

/**
 * Stand-in for the source-control server's persistent release (the server is not part of the
 * project): in the stand-in server's in-memory model, a named release of a generic, holding the file
 * versions it was made of, and the release it is based on, if any.
 */
public class Release_p
{
	private String name;
	private Generic_p generic;
	private Release_p base;
	private Vector<VersionedFile_p> versions;

	public Release_p(String name, Generic_p generic, Release_p base, Vector<VersionedFile_p> versions)
	{
		this.name = name;
		this.generic = generic;
		this.base = base;
		this.versions = versions;
	}

	public String getName() { return name; }

	public Generic_p getGeneric() { return generic; }

	public Release_p getBase() { return base; }

	public Vector<VersionedFile_p> getVersions() { return versions; }
}
