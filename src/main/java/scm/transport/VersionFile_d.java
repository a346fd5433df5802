package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * One version of a file with the deletes and inserts that make it from its predecessor, and the
 * names of the generics it belongs to. VersionFile_dFactory fills it.
 **/
public class VersionFile_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cFile;
	public String cVersion;
	public Vector cDeletes;
	public Vector cInserts;
	public Vector cGenerics;
}
