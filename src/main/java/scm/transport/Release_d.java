package scm.transport;

import java.io.Serializable;

/**
 * A release of a generic.
 **/
public class Release_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cRelease;
	public String cGeneric;
}
