package scm.transport;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The attribute values of a change request, attribute name to value.
 **/
public class CRAttribVector_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public HashMap m_Attributes;

	/**
	 * Copies the map, so later changes to either map are not seen in the other.
	 */
	public CRAttribVector_d (HashMap attributes)
	{
		m_Attributes = new HashMap(attributes);
	}
}
