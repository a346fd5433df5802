package scm.transport;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import scm.dbaccess.Db;
import scm.exceptions.DoesNotExistException;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;
import scm.utilities.SCMEnv;
import scm.utilities.SCMLog;
import scm.utilities.ScmTreeQueue;

/**
 * Builds SourceTree_d objects and keeps a process-wide cache of them, keyed first by project name
 * and then by generic name. Every read or write of the two-level map holds the treeCache monitor.
 * The one exception is updateTreeCache, which edits subtrees of a cached tree after it has
 * released the lock.
 */
public class SourceTree_dFactory {

    // cache for the source trees
    private static HashMap treeCache = new HashMap();

    // maps to the value of scm.tree_cache_size env var if found
    private static Integer cacheSizeHint = null;

    // default tree cache size if env is not set
    private static int defaultCacheSize = 5000;

    /**
     * The only instance ever made is the throwaway one in createSourceTree_d, needed because
     * BackgroundLoader is an inner class and requires an enclosing instance.
     */
    private SourceTree_dFactory() {
        /* Factories should not have public or protected constructors.
         */
    }


    /** Creates a Source Tree Datum instance for an existing project.
     *
     *  @param project_p Project_p object for the source tree.
     *
     *  @return the SourceTree_d object for the project.
     *
     *  @exception scm.exceptions.DoesNotExistException Project does not exist.
     *  @exception Exception Unable to allocate resources.
     */
    public static SourceTree_d createSourceTree_d(Project_p project_p, 
                                                  String genericName,
                                                  boolean waitForLoad)
        throws Exception, DoesNotExistException 
    {
        // The returned tree holds only the requested generic, built on this thread. A background
        // thread then fills the unfilled directories of that same object, so the tree can keep
        // growing after the caller has it.
        if (SCMLog.isDebuggingOn("scm.tree_cache")) {
            SCMLog.timerStart();
            SCMLog.debugLog("scm.tree_cache", "In createSourceTree_d "
                            + "for proj {" + project_p.getName() + "}, "
                            + "gen {" + genericName + "}");
        }


        SourceTree_d sourceTree = null;

        String projectName = project_p.getName();

        // get the cache size hint; do only once
        if (cacheSizeHint == null) {
            // This runs only while the hint is unset. An unset or non-numeric variable falls back
            // to defaultCacheSize, so the hint is never null after this block.
            String cacheSizeEnv = SCMEnv.getEnv("scm.tree_cache_size");
            try {
                cacheSizeHint = Integer.parseInt(cacheSizeEnv);
            } 
            catch (Exception dontCare) {
                cacheSizeHint = defaultCacheSize;
            }
        }


        // check tree cache to see if we can use one we built before

        // treeCache is a HashMap key: treeName (project name)
        //                       val: HashMap key: gen name (tree head)
        //                                    val: SourceTree_d obj

        synchronized (treeCache) {
            HashMap holder = (HashMap) treeCache.get(projectName);
            if (holder != null) {
                sourceTree = (SourceTree_d) holder.get(genericName);
            }

            // A cache hit refreshes the access time so that LRU trimming in manageTreeCacheSize
            // treats this tree as recently used.
            if (sourceTree != null) {
                SCMLog.debugLog("scm.tree_cache", 
                                "sourceTree cache hit, returning");

                // save when this one was last used for cache
                // management purposes
                sourceTree.setLastAccessTime();
                return sourceTree;
            } 
        }

        // if we get here, we were not able to use a cached tree
        // (probably never built one before).  build it synchronously
        // with as few files as possible so we can return quickly
        // create an empty one first so we don't have many extra
        // vector elements in there, most of which will be replaced
        sourceTree = new SourceTree_d();
        sourceTree.cGenerics = new Vector();

        // create the requested one
        Generic_p thisGen = null;
        thisGen = project_p.getGeneric(genericName);
        // An unknown generic returns null, and nothing is cached or started.
        if (thisGen == null)
            return null;
        GenericTree_d oneGeneric = 
            GenericTree_dFactory.createGenericTree_d(thisGen);

        sourceTree.cGenerics.add(oneGeneric);

        // set the transitive size, and save the last access time
        sourceTree.setNodeCount();
        // The node count and access time recorded here are what manageTreeCacheSize sums and sorts
        // by.
        sourceTree.setLastAccessTime();

        if (SCMLog.isDebuggingOn("scm.tree_cache")) {
            long timeToDo = SCMLog.timerEnd();
            SCMLog.debugLog("scm.tree_cache", 
                            "sourceTree createGenericTree_d complete: "
                            + timeToDo + " msecs, "
                            + sourceTree.getNodeCount() + " nodes");
        }


        // And then kick off another thread to complete the entire
        // source tree later
        SourceTree_dFactory dummy = new SourceTree_dFactory();
        // The session name is read here, on the caller's thread, because the loader opens its own
        // Db session with it on another thread.
        String sessionDbName = Db.getInstance().getSessionDbName();
        BackgroundLoader bgLoader = dummy.new BackgroundLoader( sessionDbName, 
                                                                project_p, 
                                                                thisGen,
                                                                sourceTree );

        Thread thr = new Thread(bgLoader);
        thr.start();

        // save this one in the cache if we need to return it
        synchronized (treeCache) {

            // this tree will be returned to the client.  save it in case we
            // can use it the next time this project is requested.

            HashMap holder = (HashMap) treeCache.get(projectName);
            // The first tree cached for a project creates that project's inner map.
            if (holder == null) {
                holder = new HashMap();
            }
            holder.put(genericName, sourceTree);
            treeCache.put(projectName, holder);
        }


        // Joining waits for the loader's full run, including its initial 2 second sleep, every
        // commit pause and cache trimming. The tree is then re-read from the cache, so the result
        // is null if trimming or an invalidate removed the entry in the meantime.
        if (waitForLoad) {
            thr.join();

            synchronized (treeCache) {
                // take the completed one
                HashMap holder = (HashMap) treeCache.get(projectName);
                if (holder != null) {
                    sourceTree = (SourceTree_d) holder.get(genericName);
                }
            }
        }

        return sourceTree;
    }


    /** Creates a Source Tree Datum instance for an existing project with view_defn.
     *
     *  @param project_p Project_p object for the source tree.
     *
     *  @return the SourceTree_d object with view_defn for the project.
     *
     *  @exception Exception Unable to allocate resources.
     */
    public static SourceTree_d createSourceTree_d(Project_p project_p, String genericName,
                                                  ViewDefn_d view_defn)
        throws Exception
    {
        // create an empty one first so we don't have many extra
        // vector elements in there, most of which will be replaced
        SourceTree_d sourceTree = new SourceTree_d();
        // This overload builds the tree through the view definition. It neither caches the tree
        // nor starts a background loader.
        sourceTree.cGenerics = new Vector();

	Generic_p tmpGeneric = project_p.getGeneric(genericName);
        if (tmpGeneric == null)
            return null;
        System.out.println("createSourceTree_d with view: Generic {" + tmpGeneric.getName() +
                           "} found with id " + tmpGeneric.getId());

        GenericTree_d oneGeneric = 
	  GenericTree_dFactory.createGenericTree_d(tmpGeneric, view_defn); 

        sourceTree.cGenerics.add(oneGeneric);
        return sourceTree;
    }


    /** Reset TreeFileHdr_d in appropriate path found in cache.
     *
     *  This method searches the cache for an entry that matches the 
     *  project and generic names and the path passed in. If exists, 
     *	the appropriate TreeFileHdr_d object is changed with new values.
     *
     *  @param hdr TreeFileHdr_d object passed in.
     *  @param dirPath Vector representing the path taken to traverse the tree.
     *  @param projectName Name of the project from which the tree should be taken.
     *  @param genericName Name of the generic from which the tree should be taken.
     */
    public static void resetTreeFileHdr(TreeFileHdr_d hdr, Vector dirPath,
					String projectName, String genericName) {

	// Only CRC, version, out-for-edit, editor and soft-lock users are copied onto the cached
	// header. If the project, generic, directory path or file name is not cached, nothing changes.
	// The whole search runs under the cache lock.
	SourceTree_d matchTree = null;
	synchronized (treeCache) {
            // find the appropriate sourceTree and reset the TreeFileHdr_d object.	
            HashMap holder = (HashMap) treeCache.get(projectName);
	    DirectoryTree_d tmpDirTree = null;
	    
            if (holder == null) {
                return;
	    }
	    matchTree = (SourceTree_d)holder.get(genericName);
	    if (matchTree != null) {
		Vector tmpGenList = matchTree.cGenerics;
		GenericTree_d tmpGen = null;
		// tmpGen is reset to null on each miss, so a loop that finds no matching name leaves it
		// null.
		for (int i=0; i<tmpGenList.size(); i++) {
		    tmpGen = (GenericTree_d)tmpGenList.get(i);
		    if ( tmpGen.cThisGeneric.cName.equals(genericName) ) 
			break;
		    tmpGen = null;
		}
		if (tmpGen != null)
		    tmpDirTree = locateDirectory(tmpGen.cDirectories, dirPath, 0);
		if (tmpDirTree != null) {
		    // search through all TreeFileHdr_d objects and find one of same name
		    TreeFileHdr_d cacheHdr = locateFile(tmpDirTree, hdr);
		    if (cacheHdr != null) {
			// found the correct TreeFileHdr_d. Now reset the flags
			cacheHdr.cCRC = hdr.cCRC;
			cacheHdr.cVersion = hdr.cVersion;
			cacheHdr.cOutForEdit = hdr.cOutForEdit;
			cacheHdr.cEditor = hdr.cEditor;
			// The Vector reference is shared with hdr, not copied.
			cacheHdr.cSoftLockUsers = hdr.cSoftLockUsers;
		    }
		    return;
		}
	    }
	}
    }
    

    /**
     * Linear search by cName. Null entries are skipped, the first match wins, and the method
     * returns null when nothing matches.
     */
    public static TreeFileHdr_d locateFile(DirectoryTree_d dirTree_p, TreeFileHdr_d srchHdr) {

	for (int i=0; i<dirTree_p.cFiles.size(); i++) {
	    TreeFileHdr_d file = (TreeFileHdr_d)(dirTree_p.cFiles.get(i));
	    if (file == null) 
		continue;
	    if (file.cName.equals(srchHdr.cName)) {
		return file;
	    }
	}
	return null;
    }


    /**
     * Element dSlot of dirPath is the directory name expected at depth dSlot; matching is by
     * cName, not full path. For example, [src, util] first matches "src" among the top-level
     * directories, then "util" among its cSubDirs. Only the first same-named directory at each
     * level is explored. Returns null on a miss.
     */
    public static DirectoryTree_d locateDirectory (Vector dirVec_p, Vector dirPath, int dSlot) {

	// search vector for directory at slot dSlot which matches path name at dirPath slot =0
	for (int i=0; i<dirVec_p.size(); i++) {
	    DirectoryTree_d tmpDirTree = (DirectoryTree_d)(dirVec_p.get(i));
	    if (tmpDirTree.cThisDir.cName.equals(dirPath.get(dSlot))) {
		if ( (dirPath.size() - 1) == dSlot)
		    return tmpDirTree;
		// recursively search through this directory's list
		return locateDirectory(tmpDirTree.cSubDirs, dirPath, (dSlot + 1));
	    }
	} // for
	return null;
    }


    /**  Removes a source tree from the cache.
     *
     *   This function removes a source tree from the project cache if it
     *   was previously stored.  This is used to force a re-read of the tree
     *   if the root directory changed, for example.
     *
     *   @param projectName Name of the project.
     */
    public static void invalidateSourceTree(String projectName) {

        // Dropping the project drops all of its generics. A loader still running keeps filling its
        // own tree, but no longer updates the cache because that tree is not cached any more.
        synchronized (treeCache) {
            treeCache.remove(projectName);
        }
    }


    /**  Removes a generic tree from the cache.
     *
     *   This function removes a generic tree from the project cache if it
     *   was previously stored.  This is used to force a re-read of the tree
     *   if a subdir of the generic is added or removed from the view defn.
     *
     *   @param projectName Name of the project.
     *   @param genericName Name of the generic
     */
    public static void invalidateGeneric(String projectName, String genericName) {

        synchronized (treeCache) {
            HashMap holder = (HashMap) treeCache.get(projectName);
            if (holder != null) {
                holder.remove(genericName);
            }
        }
    }


    /**  Routine to update a directory in the cache
     *
     */
    public static void updateTreeCache(String projectName,
                                       String genName,
                                       String fullPath,
                                       DirectoryTree_d updDir) {

        // Replaces the directory whose cFullPath equals fullPath in the first generic of the
        // cached tree, then recomputes the node count.
        SourceTree_d previous = null;
        synchronized (treeCache) {
            HashMap holder = (HashMap) treeCache.get(projectName);
            if (holder != null)
                previous = (SourceTree_d) holder.get(genName);
        }

        if (previous == null) {
            // tree has been emptied behind us, no one is looking
            // for the updated dir
            return;
        }

        // access outside of lock should be ok; we're only changing
        // subtrees.  one at a time even if there were threads.
        // javadocs say there should be a lock for modification
        //
        // should manage this at the ViewChangeManager level anyway

        Vector cDirs = ((GenericTree_d) previous.cGenerics.firstElement()).cDirectories;

        int slot = 0;
        // The walk descends by prefix. For fullPath a/b/c it finds a at the top level, then
        // descends into a's subdirectories and restarts at index 0. There it finds a/b, descends
        // again, and replaces a/b/c. If a level has no match, the loop ends with nothing replaced.
        for (int i = 0; i < cDirs.size();  /* manual incr related to path */) {
            DirectoryTree_d nextDir = (DirectoryTree_d) cDirs.get(i);
                
            if (nextDir.cThisDir.cFullPath.equals(fullPath)) {
                // found it, replace it.
                cDirs.set(i, updDir);
                break;
            }

            // Appending the separator keeps "a/bc" from being treated as lying under "a/b".
            if (fullPath.startsWith(nextDir.cThisDir.cFullPath 
                                                        + File.separator)) {
                // desired path may be in this section of the tree.
                // go deeper.  start at top of
                // cDirs with the subdirectory in case there are
                // many cousins who don't match
                cDirs = nextDir.cSubDirs;

                // need to start at 0 basically because prefix
                // matching is what we did.  sort of an inexact match
                // pattern matcher in a directed graph
                i = 0;
            }
            else {
                i++;
            }
        }

        // Counts and access time are refreshed even when no directory was replaced.
        previous.setNodeCount();
        previous.setLastAccessTime();

        SCMLog.debugLog("scm.tree_cache",
                        "updateTreeCache for project " + projectName + 
                        ", gen " + genName + ", size now " + 
                        previous.getNodeCount());

        return;
    }


    /**
     *  Routine to manage the cache size.  LRU algorithm.
     */
    private void manageTreeCacheSize() {

        // Collects every cached tree by last access time, then walks from newest to oldest,
        // keeping trees while the running node total stays within cacheSizeHint.
        SCMLog.debugLog("scm.tree_cache", "manageTreeCacheSize starts");

        // keep a rolling total of what we've seen, to fold
        // into the next treeCache.
        int total = 0;
        TreeMap times = new TreeMap();

        synchronized (treeCache) {

            for (Iterator iter = treeCache.keySet().iterator(); 
                                        iter.hasNext();) {
                String projName = (String) iter.next();
                HashMap hstForProject = (HashMap) treeCache.get(projName);

                if (hstForProject == null) {
                    // this project no longer heavily cached
                    iter.remove();
                    continue;
                }

                // have the HashMap for this project.  check all
                // the generics and clean up as we go.
                for (Iterator genIter = hstForProject.keySet().iterator(); 
                                                    genIter.hasNext();) {
                    String genName = (String) genIter.next();

                    SourceTree_d src = 
                        (SourceTree_d) hstForProject.get(genName);

                    if (src == null) {
                        // this tree no longer heavily cached
                        genIter.remove();
                        continue;
                    }

                    // key this one by its last access time.  If
                    // access times conflict, last one wins.  no big deal
                    times.put(src.cLastAccessTime, projName + ":" + genName);
                    total += src.getNodeCount();
                }
            }
        }

        if (total < cacheSizeHint.intValue()) {

            SCMLog.debugLog("scm.tree_cache", 
                            "manageTreeCacheSize ends, size is " + total + 
                            " (less than hint " + cacheSizeHint + ")");
        }

        int newSize = 0;

        // times is sorted by last access time, in ascending order.
        // walk from the most recently used tree, keep trees until the
        // hint size is reached and release the rest

        Vector keys = new Vector(times.keySet());

        for (int k = keys.size() - 1; k >= 0; k--) {

            // get the str object from the backwards iterator

            String st = (String) times.get((Date) keys.elementAt(k));
            StringTokenizer tk = new StringTokenizer(st, ":");
            String pName = tk.nextToken();
            String gName = tk.nextToken();

            // get the SourceTree_d for (pName, gName) from the cache
            // and release it if it does not fit.

            synchronized (treeCache) {
                HashMap h = (HashMap) treeCache.get(pName);

                SourceTree_d goner = (h == null) ? null : (SourceTree_d) h.get(gName);
                if (goner == null) {
                    // already released or invalidated since the collection pass
                    continue;
                }
                // The newSize != 0 test means the most recently used tree is always kept, even if
                // it alone exceeds the hint. For example, with a hint of 5000 and trees of 3000,
                // 1500 and 1000 nodes from newest to oldest, the first two are kept (4500) and the
                // third is released (5500 > 5000).
                if (newSize != 0 && 
                    newSize + goner.getNodeCount() > cacheSizeHint.intValue()) {

                    // this one is too big.  chuck it
                    SCMLog.debugLog("scm.tree_cache", 
                                    "manageTreeCacheSize too large, releasing "
                                    + pName + "," + gName);

                    h.remove(gName);
                    // An emptied project map is removed only if another project remains in the
                    // cache.
                    if (h.size() == 0 && treeCache.size() > 1) {
                        // remove the HashMap For this project.
                        // keep one around just in case

                        treeCache.remove(pName);
                    }
                }
                else {
                    // too small so far, or we have one under the limit
                    newSize += goner.getNodeCount();

                    SCMLog.debugLog("scm.tree_cache", 
                                    "manageTreeCacheSize good, holding "
                                    + pName + "," + gName);
                }
            }
        }

        SCMLog.debugLog("scm.tree_cache", "manageTreeCacheSize ends, "
                        + "start size was " + total + ", new size is " 
                        + newSize);

    }


    /**
     *  Background Loader for Source trees
     */
    private class BackgroundLoader implements Runnable {
            
        /**
         * Runs on its own thread and fills the directories of sourceTree in place, using a
         * separate Db session opened from the caller's session name.
         */
        private String sessionDbName;
        private Project_p project;
        private Generic_p generic;
        private SourceTree_d sourceTree;


        public BackgroundLoader(String sessionDbName,
                                Project_p proj,
                                Generic_p gen,
                                SourceTree_d src) {

            this.sessionDbName = sessionDbName;
            this.project = proj;
            this.generic = gen;
            this.sourceTree = src;
        }


        /**
         * The initial sleep adds at least 2 seconds to any caller that passed waitForLoad.
         */
        public void run() {  

            // give the waiting client a chance to get settled
            try { Thread.sleep(2000); } catch (InterruptedException ignore) {}

            if (SCMLog.isDebuggingOn("scm.tree_cache")) {
                SCMLog.timerStart();
                SCMLog.debugLog("scm.tree_cache", 
                                "Background loader starting");
            }

            Db db;
            try {
                // db name should be inherited from root thread.
                db = Db.startSession(sessionDbName);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {

                // this is running in a different thread, so we need to be
                // able to get a different DB connection

                db.beginTransaction();

                // take the generic tree from the source tree that was
                // handed to this loader

                String projName = project.getName();
                GenericTree_d oneGeneric = null;

                if (sourceTree.cGenerics != null) {
                    oneGeneric = (GenericTree_d) sourceTree.cGenerics.
                                                        firstElement();
                }

                // Returning here still runs the finally block, which leaves the session, but it
                // skips manageTreeCacheSize.
                if (oneGeneric == null) {
                    return;
                }

                // the only thing going on here is that we're blowing
                // through subdirectories that are unfilled and calling
                // DirectoryTree_dFactory.fillDirectory, then updating
                // the cache with each filled directory.

                ScmTreeQueue bgQueue = new ScmTreeQueue();

                // get started after the client use return

                Iterator degIter = oneGeneric.cDirectories.iterator();
                while (degIter.hasNext()) {
                    DirectoryTree_d hookElem = (DirectoryTree_d) degIter.next();
                    if (! hookElem.isFilled) {
                        // Only unfilled top-level directories are queued, each paired with a null
                        // Directory_p.
                        bgQueue.insert(hookElem, null);
                        bgQueue.incrementCount();
                    }
                }

                // this can be null
                Vector viewFilters = null;

                // do the actual tree building.  to avoid locking up the DB,
                // we'll commit every 100 directories and take a nap
                int cLine__ = 0;
                while (!bgQueue.isEmpty()) {

                    // do one directory

                    DirectoryTree_d nextBranch = 
                        (DirectoryTree_d) bgQueue.remove();

                    // remove and removeDir are called as a pair. For top-level entries, the
                    // Directory_p is the null that was queued with them.
                    Directory_p nextBranch_p = bgQueue.removeDir();

                    // A failure on one directory is printed and that directory is skipped; the
                    // loop goes on with the rest of the queue.
                    try {
                        DirectoryTree_dFactory.fillDirectory(nextBranch, 
                                                             bgQueue, 
                                                             nextBranch_p,
                                                             generic, 
                                                             viewFilters);
                        synchronized (treeCache) {
                            HashMap holder = (HashMap) treeCache.get(projName);
                            if (holder != null
                                && holder.get(oneGeneric.cThisGeneric.cName) == sourceTree) {
                                updateTreeCache(projName,
                                                oneGeneric.cThisGeneric.cName,
                                                nextBranch.cThisDir.cFullPath,
                                                nextBranch);
                            }
                        }
                    } catch (Exception f) {

                        // don't need to throw, but print something sensible.
                        // foreground thread will pick up hopefully the same 
                        // error when it needs the tree.
                        f.printStackTrace();
                    }

                    // Every 100th directory commits, pauses 500 ms and opens a new transaction.
                    // For example, 250 directories commit after 100 and 200, and the final commit
                    // covers the last 50.
                    if (++cLine__ % 100 == 0) {

                        db.commit();

                        // take a nap
                        try { Thread.sleep(500); } 
                        catch (InterruptedException ignore) {}

                        db.beginTransaction();
                    }

                    if (bgQueue.getCount() == -1) {
                        // tree finished
                        break;
                    }
                 }

                db.commit();

            }
            catch (Exception e) {
                e.printStackTrace();
                if (db.inTransaction()) {
                    db.rollback();
                }
            }
            finally {
                // Rolls back whatever transaction is still open, including after the early return,
                // and always leaves the session.
                if (db.inTransaction()) {
                    db.rollback();
                }
                db.leaveSession();
            }

            // run any cache management that is needed
            manageTreeCacheSize();

            if (SCMLog.isDebuggingOn("scm.tree_cache")) {
                long timeToDo = SCMLog.timerEnd();
                SCMLog.debugLog("scm.tree_cache", 
                                "Background loader complete in " 
                                + timeToDo + " msecs");
            }
        }


    }
}
