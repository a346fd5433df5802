package scm.transport;

import java.io.Serializable;

/**
 * The server's licence data as the About box shows it. A maximum of 0 users means unlimited, 0
 * graphs users means graphs are disabled and an expiration of 0 means none.
 **/
public class License_d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String cContact;
	public String cOrganization;
	public String cControl;
	public int cMaximumUsers = 0;
	public int cGraphsUsers = 0;
	public long cExpirationMillis = 0;
}
