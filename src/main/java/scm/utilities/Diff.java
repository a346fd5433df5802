/*
 * Computes a line-based difference between two texts and replays such a difference onto a text.
 * Lines found in only one input are set aside first; a round-by-round search then moves a set of
 * paths across an old-by-new grid of the remaining lines, following runs of identical lines at no
 * cost and paying one per skipped line, under a step budget. The chosen path's node chain marks
 * the lines no run covers, and the flags become 0-based "iDtext" delete and "iItext" insert
 * strings. The static ed methods, edVerify and mergeEdits apply those strings to old lines, while
 * print_deltas and printDiffsAsHTML format them. Each constructor runs the steps in a fixed order:
 * line maps, match flags, search, then the delete and insert lists.
 */
package scm.utilities;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Computes line-based differences between two text files.
 * Deletes are reported as "&lt;line&gt;D&lt;text&gt;" and inserts as "&lt;line&gt;I&lt;text&gt;".
 */

public class Diff {
   /**
    * Sizes of the reduced line lists the search runs over, set by run_diff after buildMatchFlags
    * has dropped the lines that appear in only one input.
    */
   protected int oldCount;
   protected int newCount;

   protected int moveCount;
   protected int insertMoves;

   /**
    * Start as the full inputs; buildMatchFlags may replace each with the lines that have an equal
    * line in the other input.
    */
   protected Vector oldLines;
   protected Vector newLines;

   /**
    * Full new-file lines kept before reduction, so load_inserts can look text up by original
    * index.
    */
   protected Vector newLinesCopy;

   /**
    * Keyed by a line's hashCode, each holding a Vector of the line texts with that hash, so
    * membership checks compare only lines whose hashes are equal.
    */
   protected HashMap oldLineMap;
   protected HashMap newLineMap;

   /**
    * Original old-file index mapped to text for each line dropped before the search, which
    * load_deletes needs because those lines are no longer in oldLines.
    */
   protected HashMap deletedIndexMap;

   /**
    * Furthest oldPos recorded on each diagonal, indexed by newCount + oldPos - newPos, so the
    * start (0,0) sits at newCount and the index ranges from 0 to oldCount + newCount.
    */
   protected int[] diagonals;
   /**
    * For each kept line at reduced index k, the number of dropped lines before it, so its original
    * index is k + offsets[k]; for example, old lines A,X,B with X dropped give deleteOffsets
    * [0,1], mapping B from 1 to 2.
    */
   protected int[] deleteOffsets;
   protected int[] insertOffsets;
   /**
    * One flag per original line, set for lines present in only one input and later for the lines
    * the chosen path does not match.
    */
   protected boolean[] oldDeleted;
   protected boolean[] newInserted;

   /**
    * Cheapest path known so far; it is used both to prune costlier paths and to drive
    * markChangedLines.
    */
   protected path bestPath = null;
   /**
    * Starting cost of a path built from a single node, so the first path to reach the end always
    * replaces the initial bestPath.
    */
   public static final int INFINITE_COST = 999999;

   /**
    * Rounds the search may still spend; each matched pair in a snake returns one round, up to
    * maxBudget.
    */
   private int searchBudget = 0;
   private int maxBudget = 0;

   /**
    * Command line: optional -v and -cs charSet come before the two file names, and optCount counts
    * the option words so the file names are read just after them.
    */
   public static void main (String args[]) {
     String file1,file2;
     boolean edVerify = false;
     String charSet = null;
     Vector deletes = new Vector();
     Vector inserts = new Vector();
     int optCount = 0;

     Args.initialize("scm.utilities.Diff",args);

     try {
        if (Args.isOption("v")) {
            edVerify = true;
            optCount++;
        }
        if (Args.isOption("cs")) {
            charSet = Args.getOptionArg("cs");
            optCount += 2;
        }

        // For example "-v -cs UTF-8 a b" gives optCount 3, so exactly 5 arguments are required.
        if (args.length != (optCount + 2)) {
            System.err.println("Usage error: Diff [-v] [-cs charSet] fileName1 fileName2");
            return;
        }
        file1 = Args.getArg(0 + optCount);
        file2 = Args.getArg(1 + optCount);
     }catch (Exception e) {
        System.err.println("Usage error: Diff [-v] [-cs charSet] fileName1 fileName2");
        return;
     }

     if ( charSet == null ) {
       charSet = System.getProperty("file.encoding");
     }
     try {
       Diff diff = new Diff(file1,file2,charSet,deletes,inserts);
       // With -v the computed edits are applied to the first file and the merged lines are
       // printed, which should reproduce the second file; otherwise the delete and insert lists
       // are printed.
       if (edVerify == true) {
          edVerify(file1,charSet,deletes,inserts);
       }else {
          diff.print_deltas(deletes,inserts);
       }
     }catch (Exception e) {
         System.err.println("Exception caught: " + e.getMessage());
         e.printStackTrace();
     }
   }

   /**
    * Decodes both files with the platform default charset; the finally block closes the streams
    * even when the diff throws.
    */
   public Diff(String fileName1,String fileName2,Vector deletes,Vector inserts)throws Exception, IOException {
     FileInputStream fis1;
     FileInputStream fis2;
     BufferedReader stream1;
     BufferedReader stream2;

    oldLines = new Vector();
    newLines = new Vector();

    try {
      fis1 = new FileInputStream(fileName1);
      stream1 = new BufferedReader(new InputStreamReader(fis1), 4096);
    }catch (FileNotFoundException e) {
       throw  new Exception("File <" + fileName1 + "> not found");
    }

    try {
      fis2 = new FileInputStream(fileName2);
      stream2 = new BufferedReader(new InputStreamReader(fis2), 4096);
    }catch (FileNotFoundException e) {
       // Closes the first reader, which is already open, before reporting that the second file is
       // missing.
       stream1.close();
       throw  new Exception("File <" + fileName2 + "> not found");
    }

    try {
        diffReaders(stream1,stream2,deletes,inserts);
    } finally {
    try {
        stream1.close();
        fis1.close();
        stream2.close();
        fis2.close();
    }catch (Exception e2){
    }
    }
    stream1 = null;
    fis1 = null;
    stream2 = null;
    fis2 = null;
   }

   /**
    * Charset.forName throws for an unknown or unsupported name; that error is printed and rethrown
    * rather than turned into a not-found message.
    */
   public Diff(String fileName1,String fileName2,String charSet,Vector deletes,Vector inserts)throws Exception, IOException {
    FileInputStream fis1;
    FileInputStream fis2;
    InputStreamReader isr1;
    InputStreamReader isr2;
    BufferedReader stream1;
    BufferedReader stream2;

    oldLines = new Vector();
    newLines = new Vector();

    try {
      Charset cs = Charset.forName(charSet);
      fis1 = new FileInputStream(fileName1);
      isr1 = new InputStreamReader(fis1,cs);
      stream1 = new BufferedReader(isr1, 4096);
    }catch (FileNotFoundException e) {
       throw  new Exception("File <" + fileName1 + "> not found");
    }catch (Exception e2) {
       e2.printStackTrace();
       throw e2;
    }

    try {
      fis2 = new FileInputStream(fileName2);
      // The second file's charset is given by name here, so an unsupported name surfaces as
      // UnsupportedEncodingException.
      isr2 = new InputStreamReader(fis2,charSet);
      stream2 = new BufferedReader(isr2, 4096);
    }catch (FileNotFoundException e) {
       stream1.close();
       throw  new Exception("File <" + fileName2 + "> not found");
    }catch (Exception e2) {
       stream1.close();
       e2.printStackTrace();
       throw e2;
    }

    diffReaders(stream1,stream2,deletes,inserts);
    try {
        stream1.close();
        isr1.close();
        fis1.close();
        stream2.close();
        isr2.close();
        fis2.close();
    }catch (Exception e) {
    }
    stream1 = null;
    isr1 = null;
    fis1 = null;
    stream2 = null;
    isr2 = null;
    fis2 = null;
   }

   /**
    * Same pipeline over in-memory bytes, decoded with the named charset.
    */
   public Diff(byte[] byteArray1,byte[] byteArray2,String charSet,Vector deletes,Vector inserts)throws Exception, IOException {
    ByteArrayInputStream fis1;
    ByteArrayInputStream fis2;
    BufferedReader stream1;
    BufferedReader stream2;

    oldLines = new Vector();
    newLines = new Vector();
    fis1 = new ByteArrayInputStream(byteArray1);
    stream1 = new BufferedReader(new InputStreamReader(fis1,charSet), 4096);

    fis2 = new ByteArrayInputStream(byteArray2);
    stream2 = new BufferedReader(new InputStreamReader(fis2,charSet), 4096);

    diffReaders(stream1,stream2,deletes,inserts);
    try {
        stream1.close();
        fis1.close();
        stream2.close();
        fis2.close();
    }catch (Exception e) {
    }
    stream1 = null;
    fis1 = null;
    stream2 = null;
    fis2 = null;
   }

   /**
    * Reads every line of both readers and interns it, so equal text becomes the same String object
    * and followSnake's reference comparison matches equal lines.
    */
   private void diffReaders(BufferedReader stream1,BufferedReader stream2,Vector deletes,Vector inserts)
      throws Exception, IOException {

    String line;

    oldLines = new Vector();
    newLines = new Vector();
    deletedIndexMap = new HashMap();

    while ((line = stream1.readLine()) != null) {
     oldLines.add(line.intern());
    }
    while ((line = stream2.readLine()) != null) {
     newLines.add(line.intern());
    }

    // Order matters: buildMatchFlags looks lines up in the maps, run_diff sizes its arrays from
    // the reduced lists that buildMatchFlags leaves, and the load methods read flags that run_diff
    // completes.
    loadFileMaps();

    buildMatchFlags();

    run_diff();
    load_deletes(deletes);
    load_inserts(inserts);
    // The map is only needed while load_deletes runs.
    deletedIndexMap.clear();
    deletedIndexMap = null;
   }


     /**
      * Uses the caller's vectors as they are; the elements are cast to String, and since
      * followSnake compares by reference, equal lines that are separate objects are never matched
      * during the search.
      */
     public Diff(Vector oldFile,Vector newFile,Vector deletes,Vector inserts) {
       oldLines = oldFile;
       newLines = newFile;
       deletedIndexMap = new HashMap();
       loadFileMaps();

       buildMatchFlags();

       run_diff();
       load_deletes(deletes);
       load_inserts(inserts);
   }


   /**
    * Flags old lines with no equal line in the new file and new lines with no equal line in the
    * old file, then removes them from the lists the search sees and records the offsets needed to
    * map reduced indexes back to original ones.
    */
   protected void buildMatchFlags() {
        deleteOffsets = new int[oldLines.size()];
        insertOffsets = new int[newLines.size()];

        oldDeleted = new boolean[oldLines.size()];
        newInserted = new boolean[newLines.size()];

        newLinesCopy = (Vector)newLines.clone();

        int oldSize = oldLines.size();
        int newSize = newLines.size();

        Object tvec = null;
        String o = null;
        String n = null;
        Integer key;

        // An old line stays unflagged only when an equal line is in the new file's bucket for its
        // hash.
        for (int i=0; i < oldSize; i++) {
           o = (String)oldLines.get(i);
           key = new Integer(o.hashCode());
           tvec = newLineMap.get(key);
           oldDeleted[i] = true;
           if (tvec == null) {
           }else {
               if (((Vector)tvec).contains(o) ) {
                     oldDeleted[i] = false;
               }else {
                 // optimization to eliminate needless searching on
                 //   matched hashCodes with no matching lines
                 ((Vector)oldLineMap.get(key)).remove(o);
               }
           }
        }
        // Same test in the other direction against the old-line buckets; a bucket may have lost a
        // colliding old line in the loop above, which cannot equal any new line anyway.
        for (int i=0; i < newSize ; i++) {
           n = (String)newLines.get(i);
           key = new Integer(n.hashCode());
           tvec = oldLineMap.get(key);
           newInserted[i] = true;
           if (tvec == null) {
           }else {
              if (((Vector)tvec).contains(n) ) {
                     newInserted[i] = false;
              }
           }
        }
        Vector oldv = new Vector();
        Vector newv = new Vector();
        boolean foundOne = false;

        int count = 0;
        int offCount = 0;
        // For example old A,X,B,Y,C with X and Y flagged: oldv becomes A,B,C, deleteOffsets starts
        // [0,1,2], and X and Y are saved in deletedIndexMap under 1 and 3.
        if (oldDeleted.length > 0) {
           for (int i=0; i < oldSize; i++) {
              if ( oldDeleted[i] == true ) {
                 foundOne = true;
                 deletedIndexMap.put(new Integer(i),oldLines.get(i));
                 count++;
              }else {
                 oldv.add(oldLines.get(i));
                 deleteOffsets[offCount++] = count;
              }
           }
           // When nothing was flagged the original vector stays in place and every offset stays
           // zero, so reduced and original indexes agree.
           if ( foundOne == true ) {
               oldLines = oldv;
           }
        }
        foundOne = false;

        if (newInserted.length > 0) {
           count = 0;
           offCount = 0;
           for (int i=0; i < newSize; i++) {
              if ( newInserted[i] == true ) {
                 foundOne = true;
                 count++;
              }else {
                 newv.add(newLines.get(i));
                 insertOffsets[offCount++] = count;
              }
           }
           if ( foundOne == true ) {
               newLines = newv;
           }
        }
   }

   /**
    * Searches the reduced grid from (0,0) to (oldCount,newCount) and leaves bestPath as the chosen
    * route, then turns its gaps into flags.
    */
   public void run_diff() {
     Vector paths = new Vector();

     oldCount = oldLines.size();
     newCount = newLines.size();
     moveCount = 0;
     insertMoves = 0;

     // The budget is the square root of oldCount, but never below 512; 1,000,000 lines give 1000,
     // while 10,000 lines give 100, raised to 512.
     searchBudget = (int)java.lang.Math.sqrt(oldCount);
     maxBudget = searchBudget;
     if ( searchBudget < 512 ) {
         searchBudget = 512;
         maxBudget = searchBudget;
     }

     //as the paths expand forward, they access 'backward' diagonals
     // to check for 'existing' nodes
     diagonals = new int[oldCount+newCount+1];
     // One slot per diagonal from 0 (all new lines consumed, no old ones) to oldCount + newCount
     // (the reverse), all starting at oldPos 0.
     for (int i=0; i < (oldCount+newCount+1); i++) {
        diagonals[i] = 0;
     }

     // Both paths start on diagonal newCount; bestPath keeps INFINITE_COST so any path that
     // finishes beats it, while the working path is reset to cost 0.
     bestPath = new path(new node(0,0));
     path p = new path(new node(0,0));
     p.cost = 0;
     paths.add(p);

     // Each call advances every live path by one step; null means either that no paths are left or
     // that the budget ran out.
     do {
        paths = advancePaths(paths);
     }while ( paths != null);

     markChangedLines();
  }

     /**
      * Builds the hash buckets over the current line lists; buildMatchFlags needs them before it
      * runs.
      */
     public void loadFileMaps() {
        oldLineMap = new HashMap();
        newLineMap = new HashMap();

        int oldSize = oldLines.size();
        int newSize = newLines.size();

        String temp = null;
        Vector tempVec = null;
        Integer mapKey = null;

        for (int i=0; i < oldSize; i++) {
           temp = (String)oldLines.get(i);
           mapKey = new Integer(temp.hashCode());
           if (oldLineMap.containsKey(mapKey)) {
           }else {
               oldLineMap.put(mapKey, new Vector());
           }
           ((Vector)oldLineMap.get(mapKey)).add(temp);
        }
        tempVec = null;

        for (int i=0; i < newSize; i++) {
           temp = (String)newLines.get(i);
           mapKey = new Integer(temp.hashCode());
           if (newLineMap.containsKey(mapKey)) {
           }else {
               newLineMap.put(mapKey, new Vector());
           }
           ((Vector)newLineMap.get(mapKey)).add(temp);
        }
     }

     /**
      * Walks original indexes in order; for lines dropped before the search the text comes from
      * deletedIndexMap and offset counts them, so a line the search flagged is found at reduced
      * index i - offset; for example, with index 1 dropped, index 3 is read from oldLines[2].
      */
     public void load_deletes(Vector deletes) {
         int oldSize = oldDeleted.length;
         String oldValue;
         Integer idx;
         int offset = 0;

         for (int i=0; i < oldSize; i++) {
            if (oldDeleted[i]) {
                idx = new Integer(i);
                oldValue = (String)deletedIndexMap.get(idx);
                if ( oldValue == null ) {
                    deletes.add(i + "D" + oldLines.get(i-offset));
                }else {
                    offset++;
                    deletes.add(i + "D" + oldValue);
                }
            }
         }
     }

      /**
       * Emits "iItext" with the 0-based new-file index, taking text from the full copy because
       * newLines may hold only the kept lines.
       */
      public void load_inserts(Vector inserts) {
        int newSize = newInserted.length;

        for (int i=0; i < newSize; i++) {
           if (newInserted[i]) {
              inserts.add(i + "I" + newLinesCopy.get(i));
           }
        }
     }

   /**
    * Walks bestPath's nodes as start, then InNode/OutNode pairs; every stretch between the end of
    * one snake and the start of the next is flagged on both axes, converting reduced indexes to
    * original ones through the offset arrays.
    */
   protected void markChangedLines() {
        node tail = bestPath.getLastNode();
        node in = null;
        node out = null;

        // getNodes walks the chain and leaves the path's own tail null, so bestPath's chain is
        // read only once here.
        Iterator itera = bestPath.getNodes().iterator();

        if (itera.hasNext()) {
            in = (node)itera.next();
        }

        while (in != null) {
            tail = in;
            if (itera.hasNext()) {
               out = (node)itera.next();
            }else {
               out = null;
            }
            // An OutNode closes a snake; the gap to flag starts there, so in moves to it and out
            // moves to the next node.
            if (out instanceof OutNode) {
               in = out;
               tail = out;
               if (itera.hasNext()) {
                  out = (node)itera.next();
               }else {
                  out = null;
               }
            }
            if (in == null || out == null) {
                break;
            }

            int x1,y1,x2,y2;
            x1 = in.oldIndex;
            y1 = in.newIndex;
            x2 = out.oldIndex;
            y2 = out.newIndex;

            // An InNode at (x,y) records the position after its first matched pair, so that pair
            // is old index x-1; from an OutNode or start at x1 the flagged old lines are x1 to
            // x2-2, and for example x1=2 with x2=5 flags 2, 3 and 4.
            for (int i=x1; i < (x2-1); i++) {
                oldDeleted[i + deleteOffsets[i] ] = true;
            }
            for (int i=y1; i < (y2-1); i++) {
                newInserted[i + insertOffsets[i] ] = true;
            }

           in = out;

         }

         int x1,y1;

         // Everything after the last node visited was never matched; if the path holds only its
         // start node, every kept line is flagged.
         x1 = tail.oldIndex;
         y1 = tail.newIndex;
         for (int i=x1; i < oldCount; i++) {
              oldDeleted[i + deleteOffsets[i] ] = true;
         }
         for (int i=y1; i < newCount; i++) {
              newInserted[i + insertOffsets[i] ] = true;
         }
     }

     /**
      * Advances each live path one step: a snake if the next lines match, otherwise a branch one
      * line down the old axis and one along the new axis, each costing one, skipping moves that
      * nodeVisitedForward reports as already covered.
      */
     protected Vector advancePaths(Vector paths) {
        int pathCount = paths.size();

        Vector newPaths = new Vector(pathCount*2);
        int iterateCount = 0;

        if (paths.size() == 0 ) {
           return null;
        }

        // When the budget hits zero the cheapest live path wins if it beats bestPath, and
        // markChangedLines flags whatever lies past its last node.
        searchBudget--;
        if ( searchBudget == 0 ) {
            for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
                if ( ( (path)paths.get(pathIndex) ).cost < bestPath.cost) {
                    bestPath = (path)paths.get(pathIndex);
                }
            }
            return null;
        }

        for (int pathIndex=0; pathIndex < pathCount; pathIndex++) {
           path currPath = (path)paths.get(pathIndex);
           int oldIdx = currPath.oldPos;
           int newIdx = currPath.newPos;

           boolean pathModified = false;

           //Check to see if we've already made a better choice (path pruning)
           if ( currPath.cost > bestPath.cost) {
               continue;
           }

           // Finished paths are not carried forward; a tie in cost still replaces bestPath.
           if ((oldIdx >= oldCount) && (newIdx >= newCount)) {
              //we've arrived at the end.  we don't add this path to
              //  the paths to be advanced, instead we do a cost check
              //  for future pruning
              if ( currPath.cost <= bestPath.cost) {
                 bestPath = currPath;
              }
              continue;
           }

           //first order of business: is next one a 'really free' match
           if ((oldIdx + 1 <= oldCount) && (newIdx + 1 <= newCount) ) {
               //check to see if a snake is advisable
               boolean snakeConditions =
                   ( oldIdx >= diagonals[currPath.diagIndex] );
               // A snake is tried only when no path has recorded a larger oldPos on this diagonal.
               if ( snakeConditions ) {
                 if ( followSnake(currPath) == true) {
                     // A snake keeps the path on its diagonal, so this only records the new oldPos
                     // as that diagonal's reach.
                     currPath.modifyForwardDiag(0);
                     newPaths.add(currPath);
                     continue;
                 }
               }
           }

           // A deletion step moves to diagonal +1 and records the new oldPos there.
           if ( (oldIdx + 1 <= oldCount) &&
               (nodeVisitedForward(currPath, oldIdx, newIdx, 1) == false)) {
                 path dPath = new path(currPath);
                 //advance one step along the old axis
                 dPath.oldPos++;
                 dPath.cost++;
                 dPath.modifyForwardDiag(1);
                 newPaths.add(dPath);
                 moveCount++;
                 pathModified = true;
           }
           if ( (newIdx + 1 <= newCount) &&
               (nodeVisitedForward(currPath, oldIdx, newIdx, -1) == false)) {
                 path dPath = null;
                 // If the deletion branch already took a copy, the original path object itself
                 // becomes the insertion branch, so no extra copy is made.
                 if ( pathModified == true )
                    dPath = currPath;
                 else
                    dPath = new path(currPath);
                 //advance one step along the new axis
                 dPath.newPos++;
                 dPath.cost++;
                 dPath.modifyForwardDiag(-1);
                 newPaths.add(dPath);
                 insertMoves++;
           }
        }
        return newPaths;
     }

   /**
    * Reports true when a step from this path in the given direction lands where a neighbouring
    * diagonal has already been.
    */
   public boolean nodeVisitedForward(path currPath, int oldIdx, int newIdx, int direction) {
        if (direction < 0) {
        // Scan the oldAxis endpoint to see whether
        // the index -1 neighbors have advanced beyond us
            if (oldIdx == 0) {
                // With oldIdx 0 the diagonal index is at least newCount minus newIdx with no old
                // lines taken, and returning here also keeps diagIndex-1 from being read below 0.
                return false;
            }
            //curr path was advanced 'diagonal'... neighbor
            // could've advanced 'diagonal' or 'upped' - in the
            // latter case, that's a visited node
            if ((diagonals[currPath.diagIndex-1] < diagonals[currPath.diagIndex]) &&
               (oldIdx == diagonals[currPath.diagIndex])) {
               // The insertion step is allowed only when this path holds its diagonal's furthest
               // oldPos and the lower diagonal lags behind it.
               return false;
            }
            else {
               return true;
            }
        }
        else {
        // Scan the oldAxis endpoint to see whether
        // the index +1 neighbors have advanced beyond us
            if (newIdx == 0) {
                // Returning here when newIdx is 0 keeps diagIndex+1 within the array, since a
                // positive newIdx implies diagIndex is below oldCount + newCount.
                return false;
            }
            //curr path was advanced 'diagonal'... neighbor
            // could've advanced 'diagonal' or 'left' - in the
            // latter case, that's a visited node
            if ((diagonals[currPath.diagIndex+1] < diagonals[currPath.diagIndex]) &&
                (oldIdx == diagonals[currPath.diagIndex]) ) {
                // Same test against the upper diagonal for a deletion step.
                return false;
            }
            else {
                return true;
            }
        }
   }

   /**
    * Extends the path along consecutive equal lines, using 1-based x and y so that (x,y) is the
    * position after each matched pair.
    */
   protected boolean followSnake(path currPath) {
        int iterateCount = 0;
        int x = currPath.oldPos + 1;
        int y = currPath.newPos + 1;

        boolean inNodeAdded = false;

        if ((x > oldCount) || (y > newCount)) {
           return false;
        }

        // Reference comparison, which equals text comparison only for lines that were interned.
        while ( (String)oldLines.get(x-1) == (String)newLines.get(y-1) ) {

           if ( inNodeAdded == false) {
              // The snake's first match adds an InNode, which also moves the path's oldPos and
              // newPos to (x,y) without adding cost.
              node n = new InNode(x,y);
              currPath.addNode(n,true);
              inNodeAdded = true;
           }else {
              iterateCount = 1;
           }

           // Each matched pair earns back one round of budget, capped at maxBudget.
           searchBudget ++;
           if ( searchBudget > maxBudget) {
               searchBudget = maxBudget;
           }

           moveCount++;
           insertMoves++;

           // Both inputs are exhausted, so the snake ends at the corner with an OutNode and the
           // path is offered as the best one.
           if ( (x >= oldCount) && (y >= newCount) ) {
              if ( currPath.cost <= bestPath.cost) {
                  bestPath = currPath;
              }
              node out = new OutNode(x,y);
              currPath.addNode(out,true);
              return true;
           }

           // When either axis has no next line, the snake stops at (x,y), adds an OutNode and
           // offers the path as best, even if the other axis has lines left.
           if ( ((x + 1) <= oldCount) &&
                ((y + 1) <= newCount) ) {
               ;
           }else {
               //we've arrived at the end...
              if ( currPath.cost <= bestPath.cost) {
                  bestPath = currPath;
              }
              node out = new OutNode(x,y);
              currPath.addNode(out,true);
              return true;
           }

           x++;
           y++;

        } //end of while( oldLines.get(x) == newLines.get(y) )

        // True only after two or more matches, or after an end case returned above; after a single
        // match the InNode is already on the path and its position already moved, but false is
        // returned.
        if ( iterateCount == 1 ) {
            node n = new OutNode(x-1,y-1);
            currPath.addNode(n,true);
            return true;
        }else {
            return false;
        }
   }

     /**
      * Prints each list with a heading, or a "No ..." line when the list is null or empty.
      */
     public void print_deltas (Vector deletes,Vector inserts ) {
         String obj;

         if (deletes == null || deletes.size() == 0) {
             System.out.println("No deletes");
         }else {

            System.out.println("Deletes");
            System.out.println("=======");

            for (int i=0; i < deletes.size(); i++) {
                obj = (String)deletes.get(i);
                System.out.println("  " + obj);
            }
            System.out.println("");
         }

         if (inserts == null || inserts.size() == 0) {
            System.out.println("No inserts");
          }else {
            System.out.println("Inserts");
            System.out.println("=======");

            for (int i=0; i < inserts.size(); i++) {
                obj = (String)inserts.get(i);
                System.out.println("  " + obj);
            }
        }

   }

   /**
    * Parse deletes and inserts and generate HTML formatted output of diff
    * Note that the deletes/inserts parameters must be ordered by line number
    */
   public String printDiffsAsHTML (Vector deletes,Vector inserts ) {
      // Walks both lists at once, keeping each list's current entry parsed until it is emitted.
      String curDelete = null;
      int indexDel = 0;
      int indexIns = 0;
      String curInsert = null;
      int dLine = -1;
      int iLine = -1;
      int lastIndexDel = -1;
      int lastIndexIns = -1;
      String deleteString = null;
      String insertString = null;
      StringBuffer outputBuffer = new StringBuffer();

      while (true) {
        if (deletes == null || indexDel >= deletes.size()) {
           dLine = -1;
        } else {
            // An entry is parsed only when its index has moved, so an entry that was not emitted
            // in this round is reused.
            if (indexDel != lastIndexDel) {
                lastIndexDel = indexDel;
                int[] indexes = new int[2];
                String[] stringArray = new String[1];
                curDelete = (String)deletes.elementAt(indexDel);

                // push the delete lines parsed into indexes
                parseDelete(curDelete,indexes,stringArray);

                // if delete 0-2 items 0,1,2 are deleted so we constrain index accordingly
                dLine = indexes[0];
                int dLine2 = indexes[1];
                String dText = stringArray[0];

                String dummyPlus = "&nbsp;&nbsp;&nbsp;&nbsp;";
                // A range entry such as "2-4D" carries no text and prints as "3-5-"; single
                // entries print 1-based with their escaped text.
                if (dText == null) {
                    deleteString = "<font color=red>"+ (dLine + 1);
                    if (dLine2 != dLine) {
                    	deleteString += "-"+ (dLine2 + 1);
                    }
                    deleteString += "-" + "</font>";
                } else {
                    deleteString = "<font color=red>"+ (dLine + 1) + "-</font>" + dummyPlus + escapeHtml(dText);
                }
            }
        }
        if (inserts == null || indexIns >= inserts.size()) {
           iLine = -1;
        } else {
            if (indexIns != lastIndexIns) {
                lastIndexIns = indexIns;
                int[] indexes = new int[1];
                String[] stringArray = new String[1];
                curInsert = (String)inserts.elementAt(indexIns);
                parseInsert(curInsert,indexes,stringArray);
                iLine = indexes[0];
                String iText = stringArray[0];
                String dummyPlus = "&nbsp;&nbsp;&nbsp;&nbsp;";
                insertString = "<font color=blue>"+ (iLine + 1) + "+</font>" + dummyPlus + escapeHtml(iText);
            }
        }
        if (dLine == -1 && iLine == -1) {
           break;
        }
        boolean takeFront = false;
        if (dLine != -1 && iLine != -1) {
            // On equal line numbers the delete is written first, then the insert in the next
            // round.
            if (dLine <= iLine) {
                takeFront = true;
            } else {
                takeFront = false;
            }
        } else if (dLine != -1) {
           takeFront = true;
        } else {
           takeFront = false;
        }
        if (takeFront) {
            if (deleteString.endsWith("<br>")) {
                outputBuffer.append(deleteString);
            } else outputBuffer.append(deleteString + "<br>");
            indexDel++;
        } else {
            if (insertString.endsWith("<br>")) {
                outputBuffer.append(insertString);
            } else outputBuffer.append(insertString + "<br>");
            indexIns++;
        }
      }
      return outputBuffer.toString();
   }

   /**
    * Replaces the five HTML-special characters with entities; other characters pass through
    * unchanged.
    */
   private static String escapeHtml(String text) {
      if (text == null) {
         return null;
      }
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }


   /**
    * A position in the reduced grid plus a link to the previous node on the same path; copied
    * paths share earlier nodes.
    */
   protected class node {
      public int oldIndex;
      public int newIndex;
      public node prev = null;

      public node (int x, int y) {
        oldIndex = x;
        newIndex = y;
        prev = null;
      }
   }

   /**
    * Marks the start of a snake, placed after its first matched pair.
    */
   protected class InNode extends node {
      public InNode (int x, int y) {
         super(x,y);
      }
   }

   /**
    * Marks the last matched pair of a snake.
    */
   protected class OutNode extends node {
      public node pairedNode = null;

      public OutNode (int x, int y) {
         super(x,y);
      }
   }

   /**
    * A search front: its position, the diagonal it is on, the cost of its non-matching steps, and
    * the tail of its node chain.
    */
   protected class path {
      public node tail = null;
      public int cost = 0;
      public int diagIndex = 0;
      public int oldPos = 0;
      public int newPos = 0;

      public path(node n) {
         cost = Diff.INFINITE_COST;

         tail = n;
         // Reads the outer instance's newCount, so the path must be built after run_diff has set
         // it.
         diagIndex = newCount;

         oldPos = n.oldIndex;
         newPos = n.newIndex;
      }

      public path(path p) {
        // cost starts at 0, so this copies p's cost; the copy points at the same tail node and
        // adds its own nodes after it.
        cost += p.cost;

        diagIndex = p.diagIndex;
        tail = p.getLastNode();

        oldPos = p.oldPos;
        newPos = p.newPos;
      }

      public void addNode(node n, boolean in) {
         // Nodes added with in=true add no cost; snakes always pass true.
         if (!in) cost++;

         n.prev = tail;
         tail = n;

         oldPos = n.oldIndex;
         newPos = n.newIndex;
      }

      public node getLastNode() {
         return tail;
      }

      /**
       * Collects nodes from start to tail, emptying this path's tail while doing so.
       */
      public Vector getNodes() {
         Vector nodes = new Vector();
         while (tail != null) {
            nodes.insertElementAt(tail,0);
            tail = tail.prev;
         }
         return nodes;
      }

      /**
       * Moves by +1 for an old-axis step, -1 for a new-axis step, 0 for a snake, and stores oldPos
       * as that diagonal's latest reach.
       */
      public void modifyForwardDiag(int directionFromLast) {
        diagIndex += directionFromLast;
        diagonals[diagIndex] = oldPos;
      }
  }

   /**
    * Reads file f in charSet, applies the edit lists and prints the resulting lines.
    */
   public static void edVerify(String f,String charSet,Vector deletes,Vector inserts) throws Exception {

     FileInputStream fis;
     BufferedReader stream;
     String line;

     Vector oldLines = new Vector();
     Vector newLines = new Vector();

     try {
       fis = new FileInputStream(f);
       stream = new BufferedReader(new InputStreamReader(fis,charSet));
     }catch (FileNotFoundException e) {
       throw  new Exception("File <" + f + "> not found");
     }

     while ((line = stream.readLine()) != null) {
      oldLines.add(line.intern());
     }

     mergeEdits(oldLines,deletes,inserts,newLines);

     try {
        stream.close();
        fis.close();
     }catch (Exception e2) { }
     fis = null;
     stream = null;

        //print the merged lines
     for (int i=0; i < newLines.size(); i++) {
        System.out.println( (String)newLines.elementAt(i) );
     }
   }

   /**
    * Applies the edit lists to file f and writes the result to a temporary file, removed when the
    * JVM exits, ending each line with the platform separator.
    */
   public static File ed(File f,String charSet,Vector deletes,Vector inserts) throws Exception {

     FileInputStream fis = null;
     BufferedReader stream = null;

     String line = null;
     String lineSeparator = System.getProperty("line.separator");

     Vector oldLines = new Vector();
     Vector newLines = new Vector();

     if ( charSet == null ) {
        // Charset resolution: the argument, then the scm.charset setting, then the platform
        // default.
        charSet = SCMEnv.getEnv("scm.charset");
        if (charSet == null) {
            charSet = System.getProperty("file.encoding");
        }
     }
     try {
       fis = new FileInputStream(f);
       stream = new BufferedReader(new InputStreamReader(fis, charSet));
     }catch (FileNotFoundException e) {
       throw  new Exception("File <" + f.getAbsolutePath() + "> not found");
     }

     while ((line = stream.readLine()) != null) {
      oldLines.add(line.intern());
     }
     try {
       stream.close();
       fis.close();
     }catch (Exception e2){ }
     fis = null;
     stream = null;

     mergeEdits(oldLines,deletes,inserts,newLines);

        //write the merged lines out to a temporary file
     File temp = File.createTempFile("diff",".out");
     temp.deleteOnExit();
     FileOutputStream fstream = new FileOutputStream(temp.getAbsolutePath());
     BufferedOutputStream bfs = new BufferedOutputStream(fstream);

     writeLines(bfs,newLines,lineSeparator,charSet);
     bfs.close();
     fstream.close();

     fstream = null;
     bfs = null;

     return temp;
   }

   /**
    * Writes the merged lines, each followed by lineSeparator, in charSet.
    */
   private static void writeLines(OutputStream out,Vector newLines,String lineSeparator,String charSet) throws IOException {

     byte [] lineBytes;
     // Some charsets put a byte order mark in front of every getBytes result; the separator's
     // encoding shows whether this one does.
     byte [] lineSeparatorBytes = lineSeparator.getBytes(charSet);

     int byteOrderMarkLen = -1;
     boolean needToTrimByteOrderMark = false;

     // FileHelper.isByteOrderMark gives the mark's length, or -1 when there is none, and that
     // length is stripped from the separator.
     if ( (byteOrderMarkLen = FileHelper.isByteOrderMark(lineSeparatorBytes)) != -1) {
         needToTrimByteOrderMark = true;
         byte [] trimmedSeparatorBytes = new byte[lineSeparatorBytes.length - byteOrderMarkLen];
         System.arraycopy(lineSeparatorBytes,byteOrderMarkLen,trimmedSeparatorBytes,0,trimmedSeparatorBytes.length);
         lineSeparatorBytes = trimmedSeparatorBytes;
     }

     for (int i=0; i < newLines.size(); i++) {
        lineBytes = ( (String)newLines.get(i)).getBytes(charSet);

        // The first line keeps its mark, so the output begins with exactly one; later lines drop
        // it only if they are longer than the mark.
        if ( needToTrimByteOrderMark == true &&
             i > 0 &&
             lineBytes.length > byteOrderMarkLen) {
              //keep the byte order mark only on the first line
             byte [] trimmedLineBytes = new byte[lineBytes.length - byteOrderMarkLen];
             System.arraycopy(lineBytes,byteOrderMarkLen,trimmedLineBytes,0,trimmedLineBytes.length);
             lineBytes = trimmedLineBytes;
        }
        out.write(lineBytes);
        out.write(lineSeparatorBytes);
     }
   }

   /**
    * In-memory form of ed: decodes bytes, applies the edits, and returns the merged lines
    * re-encoded with platform line separators.
    */
   public static byte[] ed(byte[] bytes,String charSet,Vector deletes,Vector inserts) throws Exception {

     String lineSeparator = System.getProperty("line.separator");
     ByteArrayOutputStream fstream = null;

     Vector oldLines = new Vector();
     Vector newLines = new Vector();

     if ( charSet == null ) {
        charSet = SCMEnv.getEnv("scm.charset");
        if (charSet == null) {
            charSet = System.getProperty("file.encoding");
        }
     }
     ByteArrayInputStream fis = new ByteArrayInputStream(bytes);
     BufferedReader stream = new BufferedReader(new InputStreamReader(fis,charSet));

     String line;
     while ((line = stream.readLine()) != null) {
      oldLines.add(line.intern());
     }
     stream.close();
     fis.close();
     stream=null;
     fis=null;

     mergeEdits(oldLines,deletes,inserts,newLines);

     fstream = new ByteArrayOutputStream();

     writeLines(fstream,newLines,lineSeparator,charSet);

     bytes = fstream.toByteArray();
     fstream.close();
     fstream=null;

     return bytes;
   }

   /**
    * Replays delete entries (old-file indexes) and insert entries (new-file indexes) over oldFile
    * in one pass; both lists must be in ascending order, and each holds at most one pending entry
    * at a time.
    */
   private static void mergeEdits (Vector oldFile,Vector deletes,Vector inserts,Vector newFile) {

     String dVal = "";
     String iVal = "";

     newFile.clear();
     int[] iDeletes = new int[2];
     String[] stringHolder = new String[1];

     int delIndex = 0;
     int insIndex = 0;

     int dLine = -1;
     int iLine = -1;
     int dLine2 = -1;

     String delString;
     String insString;

     String dStr = null;
     // Deletes done minus inserts done; adding it to an insert's new-file index gives the old-file
     // position where it goes.
     int insCount = 0;

     int oldIndex = 0;

     // Runs one step past the last old line so inserts can be appended at the end.
     while (oldIndex <= oldFile.size()) {

         if (dLine == -1 && delIndex < deletes.size()) {
             delString = (String)deletes.elementAt(delIndex++);
             // push the delete line into iDelete
             parseDelete(delString,iDeletes,stringHolder);
              // if delete 0-2 item 0,1,2 are deleted so we constrain index accordingly
             dLine = iDeletes[0];
             dLine2 = iDeletes[1];
             dStr = stringHolder[0];
             // A single-line entry has both numbers equal; -1 marks it as having no range left.
             if (dLine2 == dLine) dLine2 = -1;
         }

         if (iLine == -1 && insIndex < inserts.size()) {
             insString = (String)inserts.elementAt(insIndex++);

             int[] iInsert = new int[1];
             parseInsert(insString,iInsert,stringHolder);

             int hLine = iInsert[0];
             iVal = stringHolder[0];
             iLine = hLine + insCount;
         }

         if ((dLine == -1) && iLine == -1 && oldIndex == oldFile.size()) {
             break;
         }
         // The same old line is both deleted and inserted, so the insert text replaces it; the two
         // counts cancel, leaving insCount unchanged; for example old A,B,C with "1DB" and "1IX"
         // gives A,X,C.
         if (oldIndex == dLine && oldIndex == iLine) {
             newFile.add(iVal);
             if (dLine2 > dLine) {
                dLine++;
             } else {
                dLine = -1;
             }
             iLine = -1;
         } else if ( oldIndex == dLine ) {
             if (dLine2 > dLine) {
                dLine++;
             } else {
                dLine = -1;
             }
             // Skipping an old line moves a pending insert's old-file position one place later.
             if (iLine != -1) {
                // adjust for previous delete
                iLine++;
             }
             insCount++;
         } else  if ( oldIndex == iLine ) {
             // An insert takes no old line, so oldIndex stays put and the same line is checked
             // again against the next entries.
             newFile.add(iVal);
             iLine = -1;
             insCount--;
             continue;
          } else {
            newFile.add(oldFile.elementAt(oldIndex));
          }
        oldIndex++;
     }
   }

   /**
    * Parse a delete entry of the form &quot;lineDtext&quot; or &quot;first-lastD&quot; into the linenumbers array and the text holder
    */
   public static void parseDelete (String delEnt,int [] linenumbers, String[] stringHolder) {
       int dLoc = delEnt.indexOf('-');
       int dLoc2 = delEnt.indexOf('D');
       // Range form: "2-4D" yields 2 and 4, read up to the last character; the text holder is left
       // untouched.
       if (dLoc != -1 && dLoc <= dLoc2) {
          linenumbers[0] = Integer.decode(delEnt.substring(0,dLoc)).intValue();
          linenumbers[1] = Integer.decode(delEnt.substring(dLoc+1,delEnt.length()-1)).intValue();
       } else {
          linenumbers[0] = Integer.decode(delEnt.substring(0,dLoc2)).intValue();
          linenumbers[1] = linenumbers[0];
          // "5D" with nothing after the D gives an empty text; "5Dabc" gives "abc".
          if (dLoc2 == delEnt.length()-1) {
              stringHolder[0] = "";  // just the delete code and line number, no text
          } else {
              stringHolder[0] = delEnt.substring(dLoc2+1);
          }
       }
   }

   /**
    * Parse an insert entry of the form &quot;lineItext&quot; into the linenumbers array and the text holder
    */
   public static void parseInsert (String insEnt,int [] linenumbers,String[] stringHolder) {
       // The first 'I' ends the number, so "3Ifoo" yields 3 and "foo", and an 'I' inside the text
       // is kept.
       int dLoc2 = insEnt.indexOf('I');
       linenumbers[0] = Integer.decode(insEnt.substring(0,dLoc2)).intValue();
       stringHolder[0] = insEnt.substring(dLoc2+1);
   }
}
