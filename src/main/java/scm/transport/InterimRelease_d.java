package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * The change requests that make up an interim release of a lifecycle phase: those the query
 * qualified (ChangeRequest_d), and those that qualify with their dependencies.
 **/
public class InterimRelease_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Vector cQueryQualified;
	public Vector cQualifyWithDeps;
}
