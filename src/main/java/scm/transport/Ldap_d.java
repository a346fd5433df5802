/*
 * Carries one project's LDAP settings as a serializable value: server address and port, alias
 * option, search base, the DN and UPN, the attribute mapping names, and three boolean switches.
 * The constructor fills everything except the login, password and alternate DN list, which start
 * null. Login and password can only be set later through their public fields, and alternate DNs
 * are added one at a time through addAlternateDN. toString renders the settings as labelled lines.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

// Transfer objects used in LDAP
public class Ldap_d implements Serializable {
	// Manages LDAP Parameters for projects.

	public String cServerAddress;
	public String cServerPort;
	public String cAlias;
	public String cSearchBase;
	public String cLdapDN;
	public String cLdapUPN;
    /**
     * Null until the first addAlternateDN call, so readers must handle a null list as well as a
     * filled one.
     */
    public Vector cAlternateDNs;
	public String cDNMapping;
	public String cUidMapping;
	public String cUPNMapping;
	public String cNameMapping;
	public String cPhoneMapping;
	public String cEMailMapping;
	public String cLocationMapping;
	public String cLdapLogin;
	public String cLdapPwd;
	public boolean cLdapSSL;
	public boolean cUseNameAsUU;
	public boolean cUseLocForDN;

	public Ldap_d(String aServerAddress, String aServerPort, String aAlias,
			String aSearchBase, String aLdapDN, String aLdapUPN, String aDNMapping, String aUidMapping, 
			String aUPNMapping, String aNameMapping, String aPhoneMapping, String aEMailMapping, String aLocationMapping, 
			boolean aLdapSSL, boolean aUseNameAsUU, boolean aUseLocForDN ) {
		this.cServerAddress = aServerAddress;
		this.cServerPort = aServerPort;
		this.cAlias = aAlias;
		this.cSearchBase = aSearchBase;
		this.cLdapDN = aLdapDN;
		this.cLdapUPN = aLdapUPN;
		this.cDNMapping = aDNMapping;
		this.cUidMapping = aUidMapping;
		this.cUPNMapping = aUPNMapping;
		this.cNameMapping = aNameMapping;
		this.cPhoneMapping = aPhoneMapping;
		this.cEMailMapping = aEMailMapping;
		this.cLocationMapping = aLocationMapping;
		// Login and password are not constructor arguments; they stay null unless a caller assigns
		// the public fields afterwards.
		this.cLdapLogin = null;
		this.cLdapPwd = null;
		this.cLdapSSL = aLdapSSL;
		this.cAlternateDNs = null;
		this.cUseNameAsUU = aUseNameAsUU;
		this.cUseLocForDN = aUseLocForDN;

	}

	/**
	 * Creates the list on first use, then appends. Duplicates and null are appended as given, and
	 * insertion order is the index order printed by toString.
	 */
	public void addAlternateDN( String aDNext ) {
		if ( this.cAlternateDNs == null ) {
			this.cAlternateDNs = new Vector();
		}
		this.cAlternateDNs.add( aDNext );
		return;
	}

	/**
	 * Prints one quoted line per setting, with labels padded to align; login and password are left
	 * out. A null string field prints as "null" inside the quotes.
	 */
	public String toString( ) {
		int i;
		StringBuffer tempBuff = new StringBuffer();
		tempBuff.append( "Server Address      = \"" + this.cServerAddress + "\"\n" );
		tempBuff.append( "Server Port         = \"" + this.cServerPort + "\"\n" );
		tempBuff.append( "Use Aliases         = \"" + this.cAlias + "\"\n" );
		tempBuff.append( "Search base         = \"" + this.cSearchBase + "\"\n" );
		tempBuff.append( "Distinguished name  = \"" + this.cLdapDN + "\"\n" );
		tempBuff.append( "User principal name = \"" + this.cLdapUPN + "\"\n" );
		tempBuff.append( "DN Mapping          = \"" + this.cDNMapping + "\"\n" );
		tempBuff.append( "UPN Mapping         = \"" + this.cUPNMapping + "\"\n" );
		tempBuff.append( "UID Mapping         = \"" + this.cUidMapping + "\"\n" );
		tempBuff.append( "Name Mapping        = \"" + this.cNameMapping + "\"\n" );
		tempBuff.append( "Phone Mapping       = \"" + this.cPhoneMapping + "\"\n" );
		tempBuff.append( "EMail Mapping       = \"" + this.cEMailMapping + "\"\n" );
		tempBuff.append( "Location Mapping    = \"" + this.cLocationMapping + "\"\n" );
		tempBuff.append( "Use SSL             = \"" + this.cLdapSSL + "\"\n" );
		tempBuff.append( "Use name as UU      = \"" + this.cUseNameAsUU + "\"\n" );
		tempBuff.append( "Use loc for DN      = \"" + this.cUseLocForDN + "\"\n" );

		// Only a null list counts as empty here; a list assigned directly as an empty Vector
		// prints no alternate lines at all.
		if ( this.cAlternateDNs == null ) {
			tempBuff.append( "Alternate DN list is empty\n" );
		} else {
			for ( i = 0; i < this.cAlternateDNs.size(); i++ ) {
				tempBuff.append( "Alternate DN [" + i + "]    = \"" + this.cAlternateDNs.get(i) + "\"\n" );
			}
		}
		return tempBuff.toString();
	}

}
