/*
 * Caches source trees fetched per server, project and generic in a static map, and turns their
 * directory nodes into plain vectors that describe subdirectories and files for the plug-in.
 * loadSourceTree fetches a tree through the project session held by SpectrumSCM_AuthManager and
 * stores it under a key built from the argument vector. The getMembers methods and getAllFiles
 * then read that cache. Directory nodes not yet filled are fetched on demand with
 * fillDirectoryNode and written back into the cached tree in place, so later lookups reuse them.
 * Entries whose hide list covers all of the user's categories are left out, and file entries take
 * edit-place data from the headers last passed to applyFilterForUserEdits.
 */
package scm.eclipse.wrappers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import scm.interfaces.Project_int;
import scm.transport.DirectoryTree_d;
import scm.transport.FileHdr_d;
import scm.transport.GenericTree_d;
import scm.transport.SourceTree_d;
import scm.transport.TreeFileHdr_d;

/**
 * 
 * SpectrumSCM_TreeWrapper caches the source trees loaded from the Spectrum SCM
 * server and lists their directories and files for the plug in.
 *  
 */
public class SpectrumSCM_TreeWrapper {
    /**
     * Cached SourceTree_d objects keyed by the tree key built from elements 0, 1, 3 and 4 of the
     * argument vector; the map is synchronized, but the trees inside it are changed in place by
     * the lazy fills below.
     */
    private static Map    sourceTrees = Collections.synchronizedMap(new HashMap());
    /**
     * FileHdr_d headers set by applyFilterForUserEdits and read only by findDirectoryNode to look
     * up an edit place; it starts empty, so no edit place is found until headers are supplied.
     */
    private static Vector editHeaders = new Vector();

//-----------------------------------------------------------------------------
    public static void loadSourceTree(Vector tArgs) throws Exception {
        try {
            // Argument layout used throughout: elements 0 and 1 form the server part, 2 is the
            // user, 3 names the project and 4 the generic tree. For example, [h, 7, u, p, g] gives
            // the login key u@h:7.
            String user      = (String)tArgs.elementAt(2);
            String host      = (String)tArgs.elementAt(0)
                             + ":"
                             + (String)tArgs.elementAt(1);
            String key       = (user + "@" + host);

            // A user who is not logged in fails here, before any project session or tree is
            // touched.
            if (!SpectrumSCM_AuthManager.getLoginStatus(key)) {
                throw new Exception(  "User <"
                                    + (String)tArgs.elementAt(2) + ">"
                                    + " needs to login to server: "
                                    + key);
            }

            // Extending the login key with element 3 gives the project session key, e.g. u@h:7:p,
            // which the other methods build the same way.
            key             += ":"
                             + (String)tArgs.elementAt(3);
            
            // Opens the project session only when it is missing, so repeated loads reuse it.
            if (!SpectrumSCM_AuthManager.hasProjectSession(key)) {
                SpectrumSCM_AuthManager.loadProject(tArgs);
            }

            Vector projectParams = SpectrumSCM_AuthManager.getProjectSession(key);
            // Element 0 of the session vector is the Project_int used for server calls.
            Project_int proj     = (Project_int)projectParams.elementAt(0);
            SourceTree_d tree_d  = proj.getSourceTree((String)tArgs.elementAt(4));

            if (tree_d == null) {
                throw new Exception("Failed to load source tree for " + user + "@" + host);
            }
            
            // The tree key leaves out the user: [h, 7, u, p, g] maps to "h:7 (p->g)". Users
            // sharing a server, project and generic therefore share one cached tree, and each load
            // replaces the earlier entry for that key.
            String treeKey = (String)tArgs.elementAt(0)
                    + ":"
                    + (String)tArgs.elementAt(1)
                    + " (";
            treeKey += (String)tArgs.elementAt(3)
                     + "->"
                     + (String)tArgs.elementAt(4)
                     + ")";

            sourceTrees.put(treeKey, tree_d);
        } catch (Exception e) {
            // Exceptions are rethrown unchanged; the other methods follow the same pattern.
            throw e;
        }
    }

//-----------------------------------------------------------------------------
    public static Vector getMembers(Vector tArgs) throws Exception {
        /*
         * This method builds an array of directories containing dir name
         * and path
         */
        try {
            // Same project session key that loadSourceTree builds, but no login check is made
            // here.
            String             key      = ((String)tArgs.elementAt(2)
                                       + "@"
                                       + (String)tArgs.elementAt(0)
                                       + ":"
                                       + (String)tArgs.elementAt(1))
                                       + ":"
                                       + (String)tArgs.elementAt(3);

            if (!SpectrumSCM_AuthManager.hasProjectSession(key)) {
                SpectrumSCM_AuthManager.loadProject(tArgs);
            }

            Vector projectParams = SpectrumSCM_AuthManager.getProjectSession(key);
            // Element 2 of the project session holds the user's categories.
            Vector categories    = (Vector)projectParams.elementAt(2);         
            
            String treeKey       = (String)tArgs.elementAt(0)
                                 + ":"
                                 + (String)tArgs.elementAt(1)
                                 + " (";
            treeKey += (String)tArgs.elementAt(3)
                     + "->"
                     + (String)tArgs.elementAt(4)
                     + ")";
            // Reads the cache only: loadSourceTree must already have run for these arguments,
            // otherwise tree_d is null and the next line throws a NullPointerException.
            SourceTree_d tree_d  = (SourceTree_d)sourceTrees.get(treeKey);

            Vector gensVector    = tree_d.cGenerics;
            // Only the first generic is listed; an empty cGenerics makes firstElement throw
            // NoSuchElementException.
            GenericTree_d gen_d  = (GenericTree_d)gensVector.firstElement();
            Vector treeVector    = gen_d.cDirectories;

            Vector members_vec  = new Vector();

            for (int i = 0; i < treeVector.size(); i++) {
                DirectoryTree_d child_tree_d = 
                    (DirectoryTree_d)treeVector.elementAt(i);
                
                // A hidden top-level directory is dropped from the listing.
                if (containsAllEntries(child_tree_d.cThisDir.cHideList, categories)) {
                    continue;
                }
                
                Vector member = new Vector();

                // Each entry is [name, platform path], with the path's separators converted by
                // toPlatformPath.
                member.add(child_tree_d.cThisDir.cName);
                member.add(toPlatformPath(child_tree_d.cThisDir.cFullPath));
                members_vec.add(member);
            }

            return members_vec;
        } catch (Exception e) {
            throw e;
        }
    }
//-----------------------------------------------------------------------------
    public static Vector getMembers(Vector   tArgs,
                                    String   tDir) throws Exception {

        try {
            String fullTreeKey   = (String)tArgs.elementAt(0)
                                 + ":"
                                 + (String)tArgs.elementAt(1)
                                 + " (";
            fullTreeKey         += (String)tArgs.elementAt(3)
                                 + "->"
                                 + (String)tArgs.elementAt(4)
                                 + ")";
            // Same cache precondition as the one-argument getMembers: the tree must have been
            // loaded first.
            SourceTree_d fullSource_d = (SourceTree_d)sourceTrees.get(fullTreeKey);

            Vector fullGensVector    = fullSource_d.cGenerics;
            GenericTree_d fullGen_d  = (GenericTree_d)fullGensVector.firstElement();
            Vector fullTreeVector    = fullGen_d.cDirectories;

            String             key   = ((String)tArgs.elementAt(2)
                                    + "@"
                                    + (String)tArgs.elementAt(0)
                                    + ":"
                                    + (String)tArgs.elementAt(1))
                                    + ":"
                                    + (String)tArgs.elementAt(3);
            if (!SpectrumSCM_AuthManager.hasProjectSession(key)) {
                SpectrumSCM_AuthManager.loadProject(tArgs);
            }

            Vector projectParams = SpectrumSCM_AuthManager.getProjectSession(key);
            Vector categories    = (Vector)projectParams.elementAt(2);         
            // Searches the whole directory hierarchy of the first generic for tDir.
            Vector members_vec = findDirectoryNode(fullTreeVector,
                                                   tDir,
                                                   tArgs,
                                                   categories);

            // When tDir is not found the caller gets an empty vector with no counts element at
            // index 0, so its size must be checked before the counts are read.
            if (members_vec != null) {
                return members_vec;
            } else {
                return new Vector();
            }
        } catch (Exception e) {
            throw e;
        }

    }

//-----------------------------------------------------------------------------
    private static Vector findDirectoryNode(Vector  treeVector,
                                            String  tDir,
                                            Vector  tArgs,
                                            Vector  categories) throws Exception {
        
       // Depth-first search for the node whose full path, after separator conversion, equals tDir.
       // It returns that node's listing, or null when nothing in this subtree matches.
       try {
            String user       = (String)tArgs.elementAt(2);
            String serverKey  = ((String)tArgs.elementAt(2) + "@")
                              + (String)tArgs.elementAt(0) + ":"
                              + (String)tArgs.elementAt(1);
            String generic    = (String)tArgs.elementAt(4);
            String projectKey = serverKey + ":" + (String)tArgs.elementAt(3);
            
            for (int i = 0; i < treeVector.size(); i++) {
                DirectoryTree_d child_tree_d = (DirectoryTree_d)treeVector.elementAt(i);
                // Converting inside the loop repeats on every pass but gives the same result each
                // time, so tDir stays in platform form; it is also used below to build file names.
                tDir = toPlatformPath(tDir);
                
                if (toPlatformPath(child_tree_d.cThisDir.cFullPath).equals(tDir)) {
                    // An unfilled node is fetched with fillDirectoryNode, and the result replaces
                    // the node in treeVector, which is the cached tree's own vector, so the fill
                    // persists for later calls.
                    if (!child_tree_d.isFilled) {
                        if (!SpectrumSCM_AuthManager.hasProjectSession(projectKey)) {
                            SpectrumSCM_AuthManager.loadProject(tArgs);
                        }

                        Vector projectParams = SpectrumSCM_AuthManager.getProjectSession(projectKey);
                        Project_int proj    = (Project_int)projectParams.elementAt(0);
                        DirectoryTree_d fileNodes = proj.fillDirectoryNode(generic,
                                                                    child_tree_d.cThisDir.cFullPath);
                        treeVector.setElementAt(fileNodes, i);
                        child_tree_d = fileNodes;
                    }

                    Vector member        = null;
                    Vector members_vec   = new Vector();
                    Vector subDirs_vec   = child_tree_d.cSubDirs;
                    Vector files_vec     = child_tree_d.cFiles;
                    int    subDirsCount  = 0;
                    int    filesCount    = 0;

                    // Subdirectory entries come first, each [name, platform path], counted in
                    // subDirsCount.
                    for (int ii = 0; ii < subDirs_vec.size(); ii++) {
                        DirectoryTree_d sub_tree_d = (DirectoryTree_d)subDirs_vec.elementAt(ii);
                            
                        if (containsAllEntries(sub_tree_d.cThisDir.cHideList, categories)) {
                            continue;
                        }

                        member = new Vector();
                        member.add(sub_tree_d.cThisDir.cName);
                        member.add(toPlatformPath(sub_tree_d.cThisDir.cFullPath));
                        members_vec.add(member);
                        subDirsCount++;
                    }                        

                    for (int ii = 0; ii < files_vec.size(); ii++) {
                        TreeFileHdr_d fhdr_d = (TreeFileHdr_d)files_vec.elementAt(ii);
                        
                        if (containsAllEntries(fhdr_d.cHideList, categories)) {
                            continue;
                        }
                        
                        // Built only to match against editHeaders below.
                        String theFullyQualifiedFileName = tDir + File.separator + fhdr_d.cName;
                        
                        // A file entry has eight elements: name, Boolean binary flag, version, CRC
                        // as a decimal string, Integer 2 if common or 1 otherwise, editor or null,
                        // lock state, and edit place or null.
                        member = new Vector();
                        member.add(fhdr_d.cName);
                        member.add(new Boolean(fhdr_d.cBinary));
                        member.add(fhdr_d.cVersion);
                        member.add(Long.toString(fhdr_d.cCRC));
                            
                        if (fhdr_d.cIsCommon) {
                            member.add(new Integer(2));
                        } else {
                            member.add(new Integer(1));
                        }

                        if (fhdr_d.cOutForEdit) {
                            member.add(fhdr_d.cEditor);
                        } else {
                            member.add(null);
                        }

                        // Lock state is 0 with no soft-lock users, 1 when only other users hold
                        // soft locks, and 2 when the user from element 2 is among them. For lock
                        // users [a, u] and user u it is 2; for [a] it is 1.
                        int lockedState = 0;

                        if (fhdr_d.cSoftLockUsers.size() > 0) {
                            lockedState = 1;

                            for (int jj = 0; jj < fhdr_d.cSoftLockUsers.size(); jj++) {
                                String lockedUser = (String)fhdr_d.cSoftLockUsers.elementAt(jj);
                                    
                                if (lockedUser.equals(user)) {
                                    lockedState = 2;
                                    break;
                                }
                            }
                        }

                        member.add(new Integer(lockedState));

                        String editPlace = null;
                            
                        // The edit place is looked up only for files out for edit or soft-locked
                        // by this user. A header matches when its cFullPath, separator and name
                        // equal tDir, separator and file name exactly, and the first match wins.
                        if (fhdr_d.cOutForEdit || lockedState == 2) {
                            for (int jj = 0; jj < editHeaders.size(); jj++) {
                                FileHdr_d fhdr = (FileHdr_d)editHeaders.elementAt(jj);
                                String fileName = fhdr.cFullPath + File.separator + fhdr.cName; 
                                    
                                if (fileName.equals(theFullyQualifiedFileName)) {
                                    editPlace  = fhdr.cEditPlace;
                                    break;
                                }
                            }
                        }

                        member.add(editPlace);
                        members_vec.add(member);
                        filesCount++;
                            
                    } // for ii...

                    // The first element holds the directory and file counts
                    Vector counts = new Vector();
                    counts.add(new Integer(subDirsCount));
                    counts.add(new Integer(filesCount));
                    // Inserting at index 0 shifts the entries to start at index 1; with 2 visible
                    // subdirectories and 3 visible files the result is [[2, 3], d1, d2, f1, f2,
                    // f3].
                    members_vec.add(0, counts);
                    
                    return members_vec;
                } // if tDir...

                // Reached only for a node that does not match. It descends into that node's
                // cSubDirs as they stand, without filling the node first, and returns the first
                // match found.
                Vector n = findDirectoryNode(child_tree_d.cSubDirs, tDir, tArgs, categories);
                
                if (n != null) {
                    return n;
                }

            } // for i...
                
            return null;

        } catch (Exception e) {
            throw e;
        }
    }
//-----------------------------------------------------------------------------
    public static Vector getAllFiles(Vector   tArgs,
                                     String   tDir, 
                                     boolean  tRecurse) throws Exception {
        try {
            // Reloads the tree, with its login check, on every call and overwrites its cache entry
            // before searching.
            loadSourceTree(tArgs);

            String treeKey      = (String)tArgs.elementAt(0)
                                + ":"
                                + (String)tArgs.elementAt(1)
                                + " (";
            treeKey += (String)tArgs.elementAt(3)
                    + "->"
                    + (String)tArgs.elementAt(4)
                    + ")";
            SourceTree_d sourceTree_d = (SourceTree_d)sourceTrees.get(treeKey);
            Vector gensVector         = sourceTree_d.cGenerics;
            GenericTree_d generic_d   = (GenericTree_d)gensVector.firstElement();
            Vector treeVector         = generic_d.cDirectories;
            // Unlike findDirectoryNode, this search compares tDir with the stored cFullPath
            // exactly, with no separator conversion, so tDir must use the separators stored in the
            // tree.
            DirectoryTree_d node_d    = listDirectoryEntries(treeVector, tDir, tArgs);
            
            // A missing directory is an error here, whereas getMembers returns an empty vector.
            if (node_d == null) {
                throw new Exception("Could not locate directory  "+tDir);
            }

            String             key   = ((String)tArgs.elementAt(2)
                                    + "@"
                                    + (String)tArgs.elementAt(0)
                                    + ":"
                                    + (String)tArgs.elementAt(1))
                                    + ":"
                                    + (String)tArgs.elementAt(3);
            if (!SpectrumSCM_AuthManager.hasProjectSession(key)) {
                SpectrumSCM_AuthManager.loadProject(tArgs);
            }

            Vector projectParams = SpectrumSCM_AuthManager.getProjectSession(key);
            Vector categories    = (Vector)projectParams.elementAt(2);
            Vector files         = new Vector();
            
            // The node's own visible files are always gathered; tRecurse only decides whether
            // subdirectories are walked as well.
            collectFiles(node_d, files, tRecurse, tArgs, categories);

            return files;
        } catch (Exception e) {
            throw e;
        }
    }        

//-----------------------------------------------------------------------------
    private static void collectFiles(DirectoryTree_d node, 
                                     Vector          fileList,
                                     boolean         recurse,
                                     Vector          tArgs,
                                     Vector          categories) throws Exception {        
        // Appends one entry per visible file to fileList: [platform parent path, name, version,
        // BINARY or ASCII, CRC as a decimal string]. The hide list of the starting node itself is
        // not checked.
        Vector filesVector  = node.cFiles;
        Vector subDirs_vec  = node.cSubDirs;
        String localParent  = node.cThisDir.cFullPath;
    
        // Gather the files in this directory ...
        
        for (int i = 0; i < filesVector.size(); i++) {
            TreeFileHdr_d fhdr_d = (TreeFileHdr_d)filesVector.elementAt(i);

            if (containsAllEntries(fhdr_d.cHideList, categories)) {
                continue;
            }
            
            Vector strFileHdr = new Vector();
            strFileHdr.add(toPlatformPath(localParent));
            strFileHdr.add(fhdr_d.cName);
            strFileHdr.add(fhdr_d.cVersion);
            
            if (fhdr_d.cBinary) {
                strFileHdr.add("BINARY");
            } else {
                strFileHdr.add("ASCII");
            }

            strFileHdr.add(Long.toString(fhdr_d.cCRC));
            fileList.add(strFileHdr);
        }

        // Without recursion, only the starting node's own files are returned.
        if (!recurse) {
            return;
        }

        for (int i = 0; i < subDirs_vec.size(); i++) {
            DirectoryTree_d child = (DirectoryTree_d)subDirs_vec.elementAt(i);

            // A hidden subdirectory is skipped together with all of its descendants, even files
            // that would not be hidden on their own.
            if (containsAllEntries(child.cThisDir.cHideList, categories)) {
                continue;
            }
            
            // An unfilled subdirectory is fetched and written back into subDirs_vec, which belongs
            // to the cached tree, before it is descended into.
            if (!child.isFilled) {
                String user       = (String)tArgs.elementAt(2) + "@";
                String serverKey  = user
                                  + (String)tArgs.elementAt(0) + ":"
                                  + (String)tArgs.elementAt(1);
                String generic    = (String)tArgs.elementAt(4);
                String projectKey = serverKey + ":" + (String)tArgs.elementAt(3);
                
                if (!SpectrumSCM_AuthManager.hasProjectSession(projectKey)) {
                    SpectrumSCM_AuthManager.loadProject(tArgs);
                }

                Vector projectParams  = SpectrumSCM_AuthManager.getProjectSession(projectKey);
                Project_int proj      = (Project_int)projectParams.elementAt(0);                
                DirectoryTree_d fileNodes = proj.fillDirectoryNode(generic,
                                                                   child.cThisDir.cFullPath);
                subDirs_vec.setElementAt(fileNodes, i);
            }
            
            // Reads the element again so that the filled replacement, not the old child, is the
            // one walked.
            collectFiles((DirectoryTree_d)subDirs_vec.elementAt(i), fileList, recurse, tArgs, categories);            
        }
    }
//-----------------------------------------------------------------------------
    private static DirectoryTree_d listDirectoryEntries(Vector  treeVector,
                                                        String  tDir,
                                                        Vector  tArgs) throws Exception {
       try {
            // Depth-first search that returns the matching node itself rather than a listing,
            // filling it from the server when needed.
            DirectoryTree_d node_d = null;
            
            for (int i = 0; i < treeVector.size(); i++) {
                DirectoryTree_d child_tree_d = (DirectoryTree_d)treeVector.elementAt(i);
                
                if (child_tree_d.cThisDir.cFullPath.equals(tDir)) {
                    // Fill in the node from the server if needed
                    
                    if (!child_tree_d.isFilled) {
                        String user       = (String)tArgs.elementAt(2) + "@";
                        String serverKey  = user
                                          + (String)tArgs.elementAt(0) + ":"
                                          + (String)tArgs.elementAt(1);
                        String generic    = (String)tArgs.elementAt(4);
                        String projectKey = serverKey + ":" + (String)tArgs.elementAt(3);
                        
                        if (!SpectrumSCM_AuthManager.hasProjectSession(projectKey)) {
                            SpectrumSCM_AuthManager.loadProject(tArgs);
                        }

                        Vector projectParams      = SpectrumSCM_AuthManager.getProjectSession(projectKey);
                        Project_int proj          = (Project_int)projectParams.elementAt(0);                
                        DirectoryTree_d fileNodes = proj.fillDirectoryNode(generic,
                                                                           child_tree_d.cThisDir.cFullPath);
                        treeVector.setElementAt(fileNodes, i);
                        child_tree_d = fileNodes;
                    }

                    return child_tree_d;
                }

                // Recurses into a non-matching node's cSubDirs without filling that node; the
                // first match in depth-first order wins, and null means none was found.
                node_d = listDirectoryEntries(child_tree_d.cSubDirs, tDir, tArgs);
                
                if (node_d != null) {
                    return node_d;
                }
            } // for i...
            
            return null;

        } catch (Exception e) {
            throw e;
        }
    }
//-----------------------------------------------------------------------------
    private static boolean containsAllEntries(Vector first, Vector second) {
    	
        // Returns true only when both vectors are non-empty and every entry of second is in first.
        // An item is hidden only if its hide list covers all the user's categories, and an empty
        // or null category list hides nothing. For example, item list [a,b,c] with categories [a,b]
        // is hidden, but with [a,d] it is shown.
    	if(second == null || second.size() == 0) return false;
    	if(first == null || first.size() == 0) return false;
			
        for(int i = 0 ; i < second.size(); i++) {
            String element = (String)second.elementAt(i);
            
            // Vector.contains compares with equals, so categories must match hide-list entries as
            // exact, case-sensitive strings.
            if (!first.contains(element)) {
            	return false;
			}
		}
			
		return true;
    }
//-----------------------------------------------------------------------------
    private static String toPlatformPath(String  tPath) {
        // Turns every separator into the local one. Where the separator is "/", a\b/c becomes
        // a/b/c; elsewhere a/b becomes a\b. A null path throws a NullPointerException.
        String osPath = File.separator;
        
        if (osPath.equals("/")) {
                tPath = tPath.replace('\\', '/');
        } else {
                tPath = tPath.replace('/', '\\');
        }
        return tPath;
    }
//----------------------------------------------------------------------------
    public static void applyFilterForUserEdits(Vector headers) {
    	// Keeps the given vector itself, so later changes by the caller are seen by
    	// findDirectoryNode. A null here makes the edit-place lookup throw once a listed file is
    	// out for edit or soft-locked by the user.
    	editHeaders = headers;
    }
//-----------------------------------------------------------------------------


}
