package scm.transport;

import java.io.File;
import java.io.Serializable;

/**
 * This object interchange class represents a single file from the differences
 * between two generics.  It is a very "file centric" view of generic
 * differences.
 */


public class GenericDiff_d
    implements Serializable
{
    /**
     * Fields (all public)
     */
    public  FileDescriptor_d aFileVersion;   // Representing the file revision in generic A
    /**
     * Either side may be null when the file is present in only one generic; isNewFile() and the
     * getters rely on that.
     */
    public  FileDescriptor_d bFileVersion;   // as above but for generic B
    public  CRHeader_d aCR;
    public  CRHeader_d bCR;
    public  String commonVersion;

    public  Byte accessControl;

    public GenericDiff_d(
                CRHeader_d aCR,
                FileDescriptor_d aFileVersion,
                CRHeader_d bCR,
                FileDescriptor_d bFileVersion,
                String commonVersion)
    {
        this.aCR = aCR;
        this.aFileVersion = aFileVersion;
        this.bCR = bCR;
        this.bFileVersion = bFileVersion;
        this.commonVersion = commonVersion;
        // Starts at 1 until setAccessControl() changes it.
        this.accessControl = new Byte((byte) 1); // default
    }


    /*
     * Description: clone a GenericDiff_d
     */

    public GenericDiff_d( GenericDiff_d aDiff )
    {
        // Shares the descriptors and CR headers with aDiff rather than copying them.
        this.aCR = aDiff.aCR;
        this.aFileVersion = aDiff.aFileVersion;
        this.bCR = aDiff.bCR;
        this.bFileVersion = aDiff.bFileVersion;
        this.commonVersion = aDiff.commonVersion;
        this.accessControl = aDiff.accessControl;
        return;
    }


    /*
     * Description: set the access control properties
     *
     */

    public void setAccessControl( byte aAccessControl )
    {
        accessControl = new Byte( aAccessControl );
    }


    /**
     * The A side wins when both exist; "UNKNOWN" is returned only when neither does.
     */
    public String getFileName()
    {
        if (aFileVersion != null)
            return aFileVersion.cFile;

        if (bFileVersion != null)
            return bFileVersion.cFile;

        return "UNKNOWN";
    }

    public String getFilePath()
    {
        if (aFileVersion != null)
            return aFileVersion.getPath();

        if (bFileVersion != null)
            return bFileVersion.getPath();

        return "UNKNOWN";
    }


    /*
     * Description: get the fully qualified path\file name
     */

    public String getFilePathAndName()
    {
        if (aFileVersion != null)
            return (aFileVersion.getPath()+ File.separator + aFileVersion.cFile);

        if (bFileVersion != null)
            return (bFileVersion.getPath()+ File.separator + bFileVersion.cFile);

        return "UNKNOWN";
    }


    /*
     * Description: get the access control properties
     *
     */

    public byte getAccessControl()
    {
        // Unboxes the field, so a null accessControl would throw NullPointerException.
        return this.accessControl;
    }


    /**
     * Is this a file that does not exist in both generics?
     * It is a difference whether the file is in A but not B.
     * It is also a difference whether the file is in B but not A.
     * @return boolean true if file does not exist in both generics.
     */
    public boolean isNewFile()
    {
        // Also true when both sides are null.
        if (this.aFileVersion != null &&
            this.bFileVersion != null)
            return false;
        return true;
    }
}
