package scm.transport;

import java.io.File;
import java.util.List;
import java.util.Vector;

import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Release_p;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmTreeQueue;

/**
 * This class creates generic trees for use in navigating around the SCM
 * domain.
 */

public class GenericTree_dFactory {


    /*
     * Create a new generic tree.
     * @param aGen -Generic_p for the tree to create
     */

    public static GenericTree_d createGenericTree_d
        (Generic_p aGen)
        throws Exception
    {
        return createGenericTree_d(aGen, null);

    } //createGenericTree_d

    /*
     * createGenericTree_d
     *
     * Description: Creates a generic tree. If aViewDefn_d is not null, the
     * generic tree will only contain those trees and subtrees specified in
     * aViewDefn_d. If aViewDefn_d is null, the entire generic tree is
     * constructed.
     */

    public static GenericTree_d createGenericTree_d
        (Generic_p aGen,
         ViewDefn_d aViewDefn_d)
        throws Exception
    {
        GenericTree_d aGenTree_d = new GenericTree_d();
        ScmTreeQueue  aQ         = new ScmTreeQueue();
        List          aTopDirs; // The top directories associated with the gen.

        // Empty strings, not null, stand for "no predecessor" and "no base release" in the
        // Generic_d.
        String predecessorName = "";

        String baseReleaseName = "";
        Release_p baseRelease;

        // The generic might not have a base release, but if it does, it
        // is associated with a release.
        baseRelease  = aGen.getBaseRelease();
        if (baseRelease != null) {
            baseReleaseName = baseRelease.getName();
        }

        // If it has a predecessor, then we ask the predecessor for its
        // name
        if (aGen.getPredecessor() != null) {
            predecessorName = aGen.getPredecessor().getName();
        }

        // Fill in the generic portion of our tree
        aGenTree_d.cDirectories = new Vector();
        aGenTree_d.cThisGeneric = new Generic_d(
                                          aGen.getName(),
                                          aGen.getDescription(),
                                          predecessorName,
                                          aGen.getCreatedOnDateTime(),
                                          baseReleaseName,
                                          aGen.getProject().getName()
                                          );
        // Add access control properties
        aGenTree_d.cThisGeneric.setAccessLists(
                aGen.getReadOnlyList(),
                aGen.getHideList() );

        // Get the starting directories for our tree. If we're going
        // to do a full expansion, we can start by expanding our full
        // tree, starting with the top-parent directories. If we're
        // going to do a partial expansion, we need to handle the
        // individual directories in the view definition, thus the
        // top-most parent is not the starting point in that case.
        aTopDirs = aGen.getTopDirectories(false);


        //If the view definition  is NOT null, we only need one subtree of
        // directories under this generic
        Object key = null;
        // After the loop this holds the view's directory list for the generic and is passed to
        // every fillDirectory() call. It stays null when the generic is not filtered.
        Vector aDirCrawl = null;

        //Add the trees from the top directories in the list of top directories
        for(int i = 0; i < aTopDirs.size(); ++i) {
            Directory_p aTopDir = (Directory_p) aTopDirs.get(i);

            if (aViewDefn_d != null &&
                aViewDefn_d.genericIsFiltered(aGen.getName())) {

                aDirCrawl = aViewDefn_d.getDirs(aGen.getName());

                // A filtered generic with no listed directories ends up with every top directory
                // skipped below.
                if(aDirCrawl == null) {
                    aDirCrawl = new Vector();
                }

                String dirname =
                    SCMFileMgmt.convertFileSeparator(aTopDir.getFullPath());
                boolean found = false;

                // Validate this subtree
                for (Object obj : aDirCrawl) {
                    // Both paths pass through the same conversion, so the prefix test compares
                    // like separators.
                    String use =
                        SCMFileMgmt.convertFileSeparator((String) obj);

                    // Appending the separator stops "src/ab" from matching top directory "src/a",
                    // while "src/a" and "src/a/b" both match.
                    if (use.startsWith(dirname + File.separator)
                        || use.equals(dirname)) {
                        // We've got a valid subtree
                        found = true;
                        break;
                    }
                }

                // Ok, if the tree is valid, proceed, otherwise get out
                if (! found) {
                    // Invalid subtree
                    continue;
                }

            }

                // Take the current top-down directory and add a tree
                // structure around it, then add the tree structure to our
                // own tree structure.
                DirectoryTree_d dir_tree = DirectoryTree_dFactory.
                                          createDirectoryTree_d(aTopDir);
                aGenTree_d.cDirectories.add(dir_tree);

                // If the top-parent directory doesn't have any
                // children directories (srn), we don't really need to
                // queue these guys up to expand. At this point, we only
                // queue an element if its top-parent just in case it
                // does have srn.
                if (aTopDir.getName().equals(".") ) {
                    aQ.insert(dir_tree, aTopDir);
                    aQ.incrementCount();
                } else if (aViewDefn_d != null &&
                        aViewDefn_d.genericIsFiltered(aGen.getName())) {
                    // If this generic tree is defined to be a subtree
                    aQ.insert(dir_tree, aTopDir);
                    aQ.incrementCount();
                }

        }

        // Expand each top directory
        while(! aQ.isEmpty()) {
            // Expand the next top directory in the queue
            DirectoryTree_dFactory.fillDirectory(
                ((DirectoryTree_d) aQ.remove()),
                aQ,
                aGen,
                aDirCrawl);
            // Is the Q counter valid?
            if (aQ.getCount() == -1) {
                // A count of -1 ends expansion at once and leaves any still-queued directories
                // unfilled.
                break;
            }
        } // end of while

    return aGenTree_d;

    } // createGenericTree_d


} //class GenericTree_dFactory
