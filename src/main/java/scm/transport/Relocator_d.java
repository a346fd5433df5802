/*
 * Describes one file revision as a serializable value: name, directory path, version, date,
 * external reference, a type code, a head-revision flag and an optional list of generics. The
 * constructor drops the final character of the directory path, and addGeneric creates the generics
 * list on first use.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

// Manages Relocator constructor and its parameters.

public class Relocator_d implements Serializable {

    public String  cFileName = null;
    public String  cDirectoryPath = null;
    public String  cVersion = null;
    public String  cDate =  null;
    public String  cExternalRef = null;
    public boolean cHeadRevision = false;
    public int     cType = -1;
    public Vector  cGenerics = null;

    public Relocator_d ( String myExternalRef, String myFileName, String myDirectoryPath, int myType,
            boolean myHeadRevision, String version, String date, Vector myGenerics ) {
        this.cExternalRef = myExternalRef;
        this.cFileName = myFileName;
        this.cDirectoryPath = myDirectoryPath;
        this.cHeadRevision = myHeadRevision;
        this.cType = myType;
        this.cVersion = version;
        this.cDate = date;
        this.cGenerics = myGenerics;

        // Remove the trailing path separator from the directory passed in.
        this.cDirectoryPath = this.cDirectoryPath.substring( 0, this.cDirectoryPath.length( ) - 1 );

        return;
    }

    public void addGeneric( String myGeneric ) {
        if ( this.cGenerics == null ) {
            this.cGenerics = new Vector();
        }

        this.cGenerics.add( myGeneric );

        return;
    }

    public String toString( ) {
        return this.cVersion;
    }
}
