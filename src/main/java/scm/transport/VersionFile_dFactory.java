package scm.transport;

import java.util.Vector;

import scm.persistent.Generic_p;
import scm.persistent.VersionedFile_p;
import scm.utilities.SCMLog;

/** The Factory class for VersionFile_d objects
 */
public class VersionFile_dFactory {

    /** Create the VersionFile_d object based on a given VersionedFile_p.
     *
     *  @param	file_p - The Generic VersionedFile to be represented.
     *
     *  @returns A VersionFile_d object.
     */
    public static VersionFile_d createVersionFile_d (VersionedFile_p file_p) {
	
	VersionFile_d file_d = new VersionFile_d ( );

	file_d.cFile = file_p.getName();
	file_d.cVersion = file_p.getVersion();
	file_d.cDeletes = new Vector();
	file_d.cInserts = new Vector();
	file_d.cGenerics = new Vector();

	// Generic names are copied in the order getGenerics returns them.
	Vector generics_ = file_p.getGenerics();
	for (int i = 0; i<generics_.size(); i++)
	  file_d.cGenerics.add(((Generic_p)(generics_.get(i))).getName());

	// A diff failure is logged and the object is still returned, with whatever its diff vectors
	// hold.
	try {
	    file_p.getDiffs(file_d.cDeletes, file_d.cInserts);
	}
	catch (Exception e) {
	    SCMLog.log("VersionFile_dFactory.createVersionFile_d:  Failed to retrieve "
		       + "diffs from versioned file. " + e.getMessage());
	}
	return file_d;
    }

}
