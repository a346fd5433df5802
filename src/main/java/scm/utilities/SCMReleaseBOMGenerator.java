package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.ReleaseFileDescriptor_d;

/**
 * Provides an interface to generate a list of files in a given release in an HTML format,
 * along with a plain text file list.
 * 
 * @see ReleaseFileDescriptor_d
 * 
 */
public class SCMReleaseBOMGenerator
{

//------------------------------------------------------------------------------
private SCMReleaseBOMGenerator()
{
	//EMPTY
}// SCMReleaseBOMGenerator

//------------------------------------------------------------------------------
public static final String BOM_PREFIX = "SSCM_REL_BOM_";
public static final String FILE_PREFIX = "SSCM_REL_FL_";

//------------------------------------------------------------------------------
/**
 * Creates a formatted list of files being released
 * <P>
 * @param	descriptor 	List of release file descriptors
 * @param	projectName Name of the project that the release is being released from
 * @param	generic 	The generic release that the release will be released to
 * @param	release 	The release name
 * @param	baseDir 	Directory to place the BOM in
 * <P>
 * @returns	true if creating the file was successful, false otherwise
 */
public static boolean createReleaseBOM(LinkedList	descriptor,
									   String 		projectName,
									   String 		generic,
									   String 		release,
									   String 		baseDir)
{
	// createBOM is reachable only through here, because the private constructor leaves no other
	// way to get an instance.
	return (new SCMReleaseBOMGenerator().createBOM(descriptor,projectName,generic,release,baseDir));
}// createReleaseBOM

//------------------------------------------------------------------------------
public boolean createBOM(LinkedList 	descriptor,
						  String	 	projectName,
						  String	 	generic,
						  String		release,
						  String		baseDir)
{
	FileOutputStream file 		= null;
	FileOutputStream sccomFile 	= null;
	try
	{
		// The date's '/' and time's ':' become '-' so the stamp can go in a file name, with '_'
		// between date and time.
		String timeStamp = SCMDateTime.getDate().replace('/','-') + "_" + SCMDateTime.getTime().replace(':','-');
		// Both output files use the same stamp, so the HTML list and the text list from one run
		// pair up by name.
		String fileName = baseDir + File.separator + BOM_PREFIX + timeStamp + ".html";
		File   bomFile  = new File(fileName);
		file = new FileOutputStream(bomFile);
		
		//open the SCcom file as well
		String sccomFileName = baseDir + File.separator + FILE_PREFIX + timeStamp + ".txt";
		File   realSccomFile = new File(sccomFileName);
		// The text file must be open before buildFileTable runs, since each table row also writes
		// its text line into it.
		sccomFile = new FileOutputStream(realSccomFile);
		
		file.write(buildHeader().getBytes());
		file.write(breakLine("<br><B>Project:</B>&nbsp;<i>" + projectName + "</i>").getBytes());
		file.write(breakLine("<B>Generic:</B>&nbsp;<i>" + generic + "</i>").getBytes());
		file.write(breakLine("<B>Release:</B>&nbsp;<i>" + release + "</i>").getBytes());
		file.write(breakLine("<br><B>Files</B><br>").getBytes());
		
		//organize the files
		file.write(buildFileTable(descriptor,sccomFile).getBytes());

		// By this point buildFileTable has already written every line of the text list.
		file.write(buildFooter().getBytes());
		
		return(true);
	}
	catch (Exception exp)
	{
		// Any failure returns false, and whatever was written before it stays in the files already
		// created.
		return(false);
	}
	finally
	{
		// Each close has its own catch, so a failure closing one stream does not skip closing the
		// other.
		try { file.close();		} catch (Exception e) { }
		try { sccomFile.close(); } catch (Exception e) {}
	}
}// createBOM

//------------------------------------------------------------------------------
private static String buildFileTable(LinkedList descriptors,FileOutputStream sccomOutFile) throws Exception
{
	StringBuffer buff = new StringBuffer();
	
	// Keyed by the joined directory string, so the sorted keys put rows in directory order, then
	// in file-name order within each directory.
	TreeMap 	 filesTree 		= new TreeMap();
	TreeMap 	 dirTree   		= null;
	Vector		 currentVector	= null;
	Vector       fileVector     = null;
	
	for (int i = 0; i < descriptors.size(); i ++)
	{
		ReleaseFileDescriptor_d rfd = (ReleaseFileDescriptor_d) descriptors.get(i);
		String dirs = SCMFileMgmt.joinDirectoryElements(rfd.getVersionDirectories());
		// The first descriptor seen for a directory creates its list.
		if (filesTree.get(dirs) == null)
		{
			filesTree.put(dirs,new Vector());
		}
		
		currentVector = (Vector) filesTree.get(dirs);
		currentVector.add(rfd);
	}
	
	dirTree = null;
	buff.append("<table border>\n");
	buff.append("<tr>");
	buff.append("<td><b>File Name</b></td>");
	buff.append("<td><b>Version</b></td>");
	buff.append("<td><b>Directory</b></td>");
	buff.append("</tr>\n");
	currentVector = null;
	
	for (Iterator i = filesTree.keySet().iterator(); i.hasNext();)
	{
		//get the dir
		String dir   = (String) i.next();
		fileVector = (Vector) filesTree.get(dir);
		
		//now sort the files in this directory by name
		TreeMap treeMap = new TreeMap();
		
		for (int j = 0; j < fileVector.size(); j ++)
		{
			ReleaseFileDescriptor_d rfd = (ReleaseFileDescriptor_d) fileVector.get(j);
			
			// Keyed by file name, so of two descriptors with the same name in one directory only
			// the last one added gets a row and a text line.
			treeMap.put(rfd.getVersionName(),rfd);
		}
		
		for (Iterator j = treeMap.keySet().iterator(); j.hasNext();)
		{
			//go through and create the table output
			ReleaseFileDescriptor_d descriptor = (ReleaseFileDescriptor_d) treeMap.get(j.next());
			// buildFileRow writes the text line as it builds the row, so both lists share the same
			// order.
			buff.append(buildFileRow(descriptor,sccomOutFile));
		}
	}
	
	currentVector = null;
	dirTree		  = null;
	
	buff.append("</table>\n");
	
	return(buff.toString());
}// buildFileTable

//------------------------------------------------------------------------------
private static String buildFileRow(ReleaseFileDescriptor_d rfd,FileOutputStream sccomOutFile) throws Exception
{
	StringBuffer buff = new StringBuffer();
	
	buff.append("<tr>");
	
	buff.append("<td>" + SCMBOMGenerator.escapeHtml(rfd.getVersionName()) + "</td>");
	buff.append("<td>" + SCMBOMGenerator.escapeHtml(rfd.getVersionVersion()) + "</td>");
	buff.append("<td>" + SCMBOMGenerator.escapeHtml(SCMFileMgmt.joinDirectoryElements(rfd.getVersionDirectories())) + "</td>");
	
	buff.append("</tr>\n");
	
	// Each text line is directory, separator, name, a tab, then the version.
	String outVal = SCMFileMgmt.joinDirectoryElements(rfd.getVersionDirectories()) + File.separator + rfd.getVersionName() + "\t" + rfd.getVersionVersion() + System.getProperty("line.separator");
	// Every separator, including the one before the name, becomes '.'; joined directories reading
	// src/app with name Main.java and version 1.2 give "src.app.Main.java\t1.2".
	outVal = outVal.replace(File.separatorChar,'.');
	// The replacement string is a regex replacement that yields one backslash, so "my file"
	// becomes "my\ file".
	outVal = outVal.replaceAll(" ", "\\\\ ");
	sccomOutFile.write(outVal.getBytes());
	
	return(buff.toString());
}// buildFileRow

//------------------------------------------------------------------------------
private static String buildHeader()
{
	StringBuffer buff = new StringBuffer();
	buff.append("<!doctype html public \"-//w3c//dtd html 3.2//en\">\n<html><body>\n");
	buff.append("<font face=\"Times New Roman,Times\">\n");
	buff.append("<div align=right>");
	buff.append(SCMDateTime.getDateTime());
	buff.append("</div>\n");
	buff.append("<center><u><b><font color=#3366FF size=+1>\n");
	buff.append("SpectrumSCM Release Bill of Materials");
	buff.append("</font></b></u></center>\n");
	return(buff.toString());
}// buildHeader

//------------------------------------------------------------------------------
private static String buildFooter()
{
	StringBuffer buff = new StringBuffer();
	buff.append("<br><b><font color=#3366FF size=+1>\n");
	buff.append("End Of Report");
	buff.append("</font></b>");
	buff.append("</body></html>\n");
	return(buff.toString());
}// buildFooter

//------------------------------------------------------------------------------
private static String breakLine(String line)
{
	return(line + "<br>\n");
}// breakLine

}// SCMReleaseBOMGenerator
