/*
 * Holds a list of GenericTree_d entries and derives a node total by summing each entry's getSize.
 * setNodeCount caches that total, and getNodeCount returns the cached value. That value stays at
 * its last computed value (zero before the first call) until setNodeCount runs again.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

// This class holds parameters relevant to Source Tree and its parameters.

public class SourceTree_d implements Serializable {
    public Vector   cGenerics;
    public Date      cLastAccessTime;
    public int      cNodeCount;

    public String toString( ) {
        StringBuffer buff = new StringBuffer();

        // cGenerics is never initialized in this class, so toString, getSize and setNodeCount need
        // it set to a non-null list of GenericTree_d first.
        Iterator genIt = this.cGenerics.iterator( );

        while ( genIt.hasNext( ) ) {
            GenericTree_d genTree = (GenericTree_d) genIt.next( );
            buff.append( genTree.toString( ) );
        }

        return buff.toString( );
    }

    public int getSize( ) {
        int size = 0;

        Iterator genIt = this.cGenerics.iterator( );
        while ( genIt.hasNext( ) ) {
            GenericTree_d genTree = (GenericTree_d) genIt.next( );
            size = size + genTree.getSize( );
        }

        return size;
    }

    public void setLastAccessTime( ) {
        this.cLastAccessTime = new Date( );
    }

    public int setNodeCount() {
        this.cNodeCount = getSize( );
        return this.cNodeCount;
    }

    public int getNodeCount() {
        return this.cNodeCount;
    }

}
