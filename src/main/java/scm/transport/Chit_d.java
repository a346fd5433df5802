package scm.transport;

import java.io.Serializable;

import scm.utilities.SCMDateTime;

/**
 * Records a user id together with the time the chit was created.
 **/
public class Chit_d implements Serializable 
{
	/**
	 * A fixed serialVersionUID keeps serialized chits readable across rebuilds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 5971165957230245380L;
	
	
	public String cUserId;
	public long cDate;
	
	public Chit_d (String in_userId)
	{
		cUserId = in_userId;
		// The time is taken when the chit is constructed.
		cDate = SCMDateTime.getLongTime ();
	}

}
