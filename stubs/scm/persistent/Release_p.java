package scm.persistent;

/**
 * Stand-in for the source-control server's persistent release (the server is not part of the
 * project): a named release of a generic in the stand-in server's in-memory model.
 */
public class Release_p
{
	private String name;

	public Release_p(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
}
