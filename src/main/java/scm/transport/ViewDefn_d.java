package scm.transport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/*
 *  Object containing an optional filter definition
 *
 */
public class ViewDefn_d implements Serializable
{
    /**
     * cMe always refers to this object; renameObject returns it.
     */
    public ViewDefn_d   cMe = null;
    public String       cFilterName = "";
    public Vector	cFilterObject = new Vector();
    public HashMap      genDirs = null;

    /**
     * An empty string means no active object. removeObj sets it this way when the last object is
     * removed.
     */
    public String       cActiveObject = "";

    public ViewDefn_d(String filterName, String activeObject, Vector filterObj) {
        cFilterName=filterName;
        cActiveObject = activeObject;
        // clone is shallow, so the elements are shared with filterObj.
        if (filterObj != null)
            cFilterObject = (Vector) filterObj.clone();
        cMe = this;
    }

    public ViewDefn_d(String filterName, String activeObject, Vector filterObj, HashMap dirs) {
        cFilterName=filterName;
        cActiveObject = activeObject;
        if (filterObj != null)
            cFilterObject = (Vector) filterObj.clone();

  	// The map is stored by reference, unlike filterObj, which is cloned.
  	genDirs = dirs;
        cMe = this;
    }

    /**
     * The filter list and directory map are shallow-cloned, so the inner directory Vectors stay
     * shared with viewObj.
     */
    public ViewDefn_d(String filterName, ViewDefn_d viewObj) {
        // Used to rename view filter definition
        cFilterName=filterName;
	cActiveObject = viewObj.getActiveObj();

        if (viewObj.cFilterObject != null)
           cFilterObject = (Vector) viewObj.getFilterObjs().clone();

        if (viewObj.genDirs != null)
           genDirs = (HashMap) viewObj.getGenDirs().clone();

        cMe = this;
    }

    public String getFilterName() {
        return cFilterName;
    }

    public Vector getFilterObjs() {
        return cFilterObject;
    }

    public void addObj( String objName ) {
	cFilterObject.add(objName);
    }

    public void removeObj( String objName ) {

	// Removing the active object makes the first remaining one active. For example, with [A, B, C]
	// and B active, removing B makes A active.
	if ( cFilterObject.remove(objName) ) {

	    // removed generic from a view filter set.
	    // if generic is the active generic, reset active generic
	    if ( objName.equals(cActiveObject) ) {

		if ( cFilterObject.size() > 0 )
			cActiveObject = (String)cFilterObject.get(0);
		else
		    cActiveObject = "";
	    }
	}
    }

    public String getActiveObj( ) {
	return cActiveObject;
    }

    public void setActiveObj(String objName) {
        cActiveObject = objName;
    }

    public void renameFilter( String name ) {
	cFilterName = name;
    }

    public boolean containsObj( String objName ) {
	return cFilterObject.contains(objName);
    }

    public boolean dirsFiltered() {
	if ( (genDirs != null) && !genDirs.isEmpty() )
           return true;
	return false;
    }

    /**
     * Returns null when there is no map or no entry for genName.
     */
    public Vector getDirs(String genName) {

	Vector dirs = null;

	if (genDirs != null) {
	  dirs = (Vector) genDirs.get(genName);
	}

	return dirs;
    }

    /**
     * An entry mapped to an empty directory list counts as unfiltered.
     */
    public boolean genericIsFiltered( String genName) {

	// true if generic is filtered to include select dirs only
	//
	if ( (genDirs != null) && !genDirs.isEmpty() && genDirs.containsKey(genName) ) {
	    if ( getDirs(genName) != null && getDirs(genName).size() > 0 )
		return true;
	}
	return false;
    }


    /**
     * The new name is appended at the end, so order changes: renaming A to X in [A, B, C] gives
     * [B, C, X].
     */
    public ViewDefn_d renameObject(String oldName, String newName) {

	// change the old object to new name in filterobject vector
	cFilterObject.removeElement(oldName);
	cFilterObject.addElement(newName);	

	// check if a dir filter exists for the old object. if so, change obj name
	if (genDirs != null && genDirs.get(oldName) != null) {
	  Vector dirs = (Vector)((Vector)genDirs.get(oldName)).clone();
	  genDirs.remove(oldName);
	  genDirs.put(newName, dirs);
	}
	// check if active object is the same as old, then reset to new
	if (cActiveObject.equals(oldName))
	  cActiveObject = newName;

	return cMe;

    }

    public HashMap getGenDirs() {
	return genDirs;
    }

    public void printViewDef() {

	System.out.println("View Name = "+cFilterName);
	System.out.println("View Active Generic = "+cActiveObject);

	for (int i=0; i<cFilterObject.size(); i++) {
	  System.out.println("Generic " + ((String)cFilterObject.get(i)).toString());
	}

	if (genDirs != null) {
	  System.out.println("generic dir filters = "+ genDirs.toString());
	}

    }	
}
