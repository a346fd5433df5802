/*
 * Carries the software and database version numbers plus additional, contact and support mail text
 * as a serializable value; dump writes them to standard output.
 */
package scm.transport;

import java.io.Serializable;

// Transfer object used for SW upgrade
public class SoftwareVersion_d implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds of this class as
     * long as the value is unchanged and the fields remain compatible.
     */
    static final long serialVersionUID = -1999359865254035168L;

    // fields
    public double m_softwareVerNo;
    public double m_databaseVerNo;
    public  String  m_AdditionalInfo = "";
    public  String  m_ContactInfo = "";
    public  String  m_SupportMailId = "";

    public void myprint(String aString) {
    }

    // constructer
    public SoftwareVersion_d(double softwareVersion, double databaseVerNo, String additional_info, String contact_info, String support_mail)
    {
        m_softwareVerNo = softwareVersion;
        m_databaseVerNo = databaseVerNo;
        this.m_AdditionalInfo = additional_info;
        this.m_ContactInfo = contact_info;
        this.m_SupportMailId = support_mail;
    }

    /**
     * Output goes to System.out, with the software version in a header line and one tab-separated
     * line for each other field.
     */
    public void dump() {
        System.out.println( "\n\nPrinting Dump for software version " + m_softwareVerNo + "\n\n" );
        System.out.println( "Database version\t" + m_databaseVerNo );
        System.out.println( "Additional Info\t"   + m_AdditionalInfo );
        System.out.println( "Contact Info \t"     + m_ContactInfo );
        System.out.println( "Support Mail \t"     + m_SupportMailId );
    }

}
