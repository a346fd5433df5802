package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import scm.utilities.SCMFileMgmt;

// Used for comparing files in release with their corresponding current history data
public class ReleaseFileDescriptor_d implements Serializable {
    // This class has the following methods:
    // ReleaseFileDescriptor( Vector curDirs,
    // String  curFile,
    // String  curVersion,
    // String  curGeneric,
    // Vector  verDirs,
    // String  verFile,
    // String  verVersion,
    // String  verTime )
    // constructor
    //
    // String getCurrentVersion()
    // return the current version for the current file
    //
    // Vector getCurrentDirectories()
    // get the current directory as a vector
    // String getCurrentPathAndName()
    // return the current file name, separators built from system definition
    // String getCurrentGeneric()
    // return the current generic environment of the file
    //
    // String getVersionVersion()
    // return the version revision of the version file
    // Vector getVersionDirectories()
    // get the version directory as a vector
    // String getVersionPathAndName()
    // return the version file name, separators built from system definition
    //
    // String toString()
    // returns a formatted string containing the file name and version info

    // Fields
    public Vector  cCurDirs = null;
    public String  cCurFile = null;
    public String  cCurVersion = null;
    public String  cCurGeneric = null;
    public Vector  cVerDirs = null;
    public String  cVerFile = null;
    public String  cVerVersion = null;
    public String  cVerTime = null;
    public boolean cIsDeleted = false;

    // Methods

    public ReleaseFileDescriptor_d( Vector curDirs, String curFile, String curVersion, String curGeneric, Vector verDirs,
            String verFile, String verVersion, String verTime ) {
        // constructor
        // inputs are:
        //   Vector  curDirs    - current file hierarchy
        //   String  curFile    - current file name
        //   String  curVersion - current revision version number, ex. 1.2
        //   String  curGeneric - generic i.e environment
        //   Vector  verDirs    - version file hierarchy
        //   String  verFile    - version file name
        //   String  verVersion - version revision version, ex. 1.3
        //   String  verTime    - version revision time
        this.cCurDirs = curDirs;
        this.cCurFile = curFile;
        this.cCurVersion = curVersion;
        this.cCurGeneric = curGeneric;
        this.cVerDirs = verDirs;
        this.cVerFile = verFile;
        this.cVerVersion = verVersion;
        this.cVerTime = verTime;
        this.cIsDeleted = false;

    }

    public ReleaseFileDescriptor_d( Vector curDirs, String curFile, String curVersion, String curGeneric, Vector verDirs,
            String verFile, String verVersion, String verTime, boolean isDeleted ) {
        // constructor
        // inputs are:
        //   Vector  curDirs    - current file hierarchy
        //   String  curFile    - current file name
        //   String  curVersion - current revision version number, ex. 1.2
        //   String  curGeneric - generic i.e environment
        //   Vector  verDirs    - version file hierarchy
        //   String  verFile    - version file name
        //   String  verVersion - version revision version, ex. 1.3
        //   String  verTime    - version revision time
        this.cCurDirs = curDirs;
        this.cCurFile = curFile;
        this.cCurVersion = curVersion;
        this.cCurGeneric = curGeneric;
        this.cVerDirs = verDirs;
        this.cVerFile = verFile;
        this.cVerVersion = verVersion;
        this.cVerTime = verTime;
        this.cIsDeleted = isDeleted;

    }

    // Builds a descriptor whose current and version data are the same file and revision.
    public ReleaseFileDescriptor_d( String verFileFullName, Integer releaseMajorNo, Integer releaseMinorNo, String verTime,
            boolean isDeleted ) {
        // Initilize directory path and file name for both current and version
        Vector fileName = SCMFileMgmt.getDirectoryElements( verFileFullName );

        // Version environment info
        this.cVerFile = (String) fileName.lastElement( );
        // The last path element is taken as the file name before it is removed. The path must
        // yield at least one element, or lastElement throws NoSuchElementException.
        fileName.remove( fileName.size( ) - 1 );
        this.cVerDirs = fileName;

        // Current environment info
        this.cCurFile = this.cVerFile;
        this.cCurDirs = this.cVerDirs;
        
        // Version number in major minor format
        String verNum = "" + releaseMajorNo + "." + releaseMinorNo;
        this.cCurVersion = verNum;
        this.cVerVersion = this.cCurVersion;

        // Version last modified date 
        this.cVerTime = verTime;
        this.cIsDeleted = isDeleted;

    }

    // Builds a descriptor whose current file name holds the given file id.
    public ReleaseFileDescriptor_d( Long aFileId, String verFileFullName, Integer releaseMajorNo, Integer releaseMinorNo, String verTime,
            boolean isDeleted ) {
        // Initilize directory path and file name for the version
        Vector fileName = SCMFileMgmt.getDirectoryElements( verFileFullName );

        // Version environment info
        this.cVerFile = (String) fileName.lastElement( );
        fileName.remove( fileName.size( ) - 1 );
        this.cVerDirs = fileName;

        // Current environment info
        this.cCurFile = aFileId.toString( );
        this.cCurDirs = null;
        this.cCurVersion = null;
        
        // Version number in major minor format
        String verNum = "" + releaseMajorNo + "." + releaseMinorNo;
        this.cVerVersion = verNum;

        // Version last modified date 
        this.cVerTime = verTime;
        this.cIsDeleted = isDeleted;

    }

    public String getCurrentVersion( ) {
        // return the current version (i.e. 1.2, 1.3, ...)
        return ( this.cCurVersion );
    }

    public Vector getCurrentDirectories( ) {
        // return the current directory as a vector
        return ( this.cCurDirs );
    }

    public String getCurrentName( ) {
        // return the current file name
        return ( this.cCurFile );
    }

    public String getCurrentPathAndName( ) {
        // return the current file name, where separators for the OS are used
        return ( SCMFileMgmt.joinDirectoryElements( this.cCurDirs ) + File.separator + this.cCurFile );
    }

    public String getCurrentGeneric( ) {
        // return the current generic environment
        return ( this.cCurGeneric );
    }

    public String getVersionVersion( ) {
        // return the version version (i.e. 1.2, 1.3, ...)
        return ( this.cVerVersion );
    }

    public Vector getVersionDirectories( ) {
        // return the version file's directory as a vector
        return ( this.cVerDirs );
    }

    public String getVersionName( ) {
        // return the version file's name
        return ( this.cVerFile );
    }

    public String getVersionPathAndName( ) {
        // return the version file name, where separators for the OS are used
        return ( SCMFileMgmt.joinDirectoryElements( this.cVerDirs ) + File.separator + this.cVerFile );
    }

    /**
     * Both versions must have the form "major.minor". Without a dot, substring(0, -1) throws
     * StringIndexOutOfBoundsException. Non-numeric parts, including a second dot as in "1.2.3",
     * throw NumberFormatException. Only the sign of the result matters.
     */
    public int compareVersions( ReleaseFileDescriptor_d fd ) {
        int index;
        int index2;
        int majorVersion1;
        int majorVersion2;
        int minorVersion1;
        int minorVersion2;

        // Equal strings return 0 before any parsing, so even malformed but equal versions compare
        // without error.
        if ( this.cVerVersion.equals( fd.cVerVersion ) ) {
            return 0;
        }

        // Split each version at the first '.' into major and minor numbers
        index = this.cVerVersion.indexOf( "." );
        index2 = fd.cVerVersion.indexOf( "." );
        majorVersion1 = Integer.parseInt( this.cVerVersion.substring( 0, index ) );
        majorVersion2 = Integer.parseInt( fd.cVerVersion.substring( 0, index2 ) );

        // Comparison is numeric, not textual: "1.10" against "1.9" gives 10 - 9 = 1, so 1.10 sorts
        // after 1.9.
        if ( majorVersion1 != majorVersion2 ) {
            return ( majorVersion1 - majorVersion2 );
        } else {
            // Major versions are the same so get minors and return those differences
            minorVersion1 = Integer.parseInt( this.cVerVersion.substring( index + 1 ) );
            minorVersion2 = Integer.parseInt( fd.cVerVersion.substring( index2 + 1 ) );
            return ( minorVersion1 - minorVersion2 );
        }
    }

    public String toString( ) {
        // return formatted string with file and version information

        StringBuffer fileInfoBuff = new StringBuffer();

        fileInfoBuff.append( "ReleaseFileDescriptor {\n" );
        fileInfoBuff.append( "   cFile=" + this.getCurrentPathAndName( ) + "\n" );
        fileInfoBuff.append( "   cVer =" + this.getCurrentVersion( ) + "\n" );
        fileInfoBuff.append( "   gen  =" + this.getCurrentGeneric( ) + "\n" );
        fileInfoBuff.append( "   vFile=" + this.getVersionPathAndName( ) + "\n" );
        fileInfoBuff.append( "   vVer =" + this.getVersionVersion( ) + "\n" );
        fileInfoBuff.append( "   vTime=" + this.cVerTime + "\n" );
        fileInfoBuff.append( "   deleted = " + this.cIsDeleted + "\n" );
        fileInfoBuff.append( "}\n" );

        return fileInfoBuff.toString();
    }
}
