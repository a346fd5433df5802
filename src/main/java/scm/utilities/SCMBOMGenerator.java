/*
 * Writes a bill-of-materials report for a list of file descriptors as an HTML page plus a
 * companion text file of path and version lines, both in a target directory. Three static
 * factories choose the report kind (release, get-CR or time-based), which fixes the file name
 * prefixes, the header title, the identity rows and which table builder runs. createBOM writes the
 * header, the identity table, the file table and the footer in that order. Each row builder also
 * writes a matching line to the text file, so both outputs list the files in the same sorted
 * order.
 */
package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.FileDescriptor_d;
import scm.transport.ReleaseFileDescriptor_d;

public class SCMBOMGenerator {

	/**
	 * Prefixes for the HTML report and its text list; createBOM appends a date-time stamp and the
	 * extension.
	 */
	public static final String RELEASE_BOM_PREFIX = "SSCM_REL_BOM_";
	public static final String RELEASE_FILE_PREFIX = "SSCM_REL_FL_";

	public static final String GCR_BOM_PREFIX = "SSCM_GCR_BOM_";
	public static final String GCR_FILE_PREFIX = "SSCM_GCR_FL_";

	public static final String TIME_BOM_PREFIX = "SSCM_TIME_BOM_";
	public static final String TIME_FILE_PREFIX = "SSCM_TIME_FL_";

	/**
	 * Report kind codes, compared in the constructor, createBOM and buildHeader.
	 */
	private static int RELEASE_TYPE = 1;
	private static int GCR_TYPE = 2;
	private static int TIME_TYPE = 3;

	private int bomType;
	private String bomPrefix;
	private String fileSuffixPrefix;
	private static String timeLabel;
	/**
	 * Only shown, in the "Before" row, for get-CR reports.
	 */
	private boolean beforeCr = false;

	/**
	 * The kind picks both prefixes together so that the HTML and text names always match.
	 */
	private SCMBOMGenerator(int bType) {
		bomType = bType;
		if(bomType == RELEASE_TYPE) {
			bomPrefix = RELEASE_BOM_PREFIX;
			fileSuffixPrefix  = RELEASE_FILE_PREFIX;
		}else 
		if(bomType == GCR_TYPE) {
			bomPrefix = GCR_BOM_PREFIX;
			fileSuffixPrefix  = GCR_FILE_PREFIX;
		}else
		if(bomType == TIME_TYPE) {
			bomPrefix = TIME_BOM_PREFIX;
			fileSuffixPrefix  = TIME_FILE_PREFIX;
		}
	}

	/**
	 * Returns createBOM's result: true only when writing finished without an exception.
	 */
	public static boolean createReleaseBOM(LinkedList files, String prj, String generic, String rel, String compDir) {
		return (new SCMBOMGenerator(RELEASE_TYPE)).createBOM(files, prj, generic, rel, compDir);
	}

	public static boolean createGetCRBOM(LinkedList files, String prj, String generic, String crId, boolean before, String compDir) {
		SCMBOMGenerator gBom = new SCMBOMGenerator(GCR_TYPE);
		gBom.beforeCr = before;
		return gBom.createBOM(files, prj, generic, crId, compDir);
	}

	public static boolean createTimeBasedBOM(LinkedList files, String prj, String generic, String bomLabel, String compDir) {
		SCMBOMGenerator tBom = new SCMBOMGenerator(TIME_TYPE);
		timeLabel = compDir;
		return tBom.createBOM(files, prj, generic, bomLabel, compDir);
	}

	public boolean createBOM(LinkedList files, String prj, String generic, String idStr, String compDir) {
		FileOutputStream fb = null;
		FileOutputStream fs = null;
		try{
			// The date and time are joined with "_" and their slashes and colons become dashes,
			// because a slash would act as a path separator and colons are not allowed in Windows
			// file names.
			String bStr = SCMDateTime.getDate();
			bStr = bStr.replace('/','-');
			bStr += "_";

			bStr += SCMDateTime.getTime().replace(':','-');

			// Both files share the same stamp, so each HTML report can be paired with its text
			// list.
			File bFile = new File(compDir+File.separator+bomPrefix+bStr+".html");
			fb = new FileOutputStream(bFile);

			File sFile = new File(compDir+File.separator+fileSuffixPrefix+bStr+".txt");
			fs = new FileOutputStream(sFile);

			fb.write(buildHeader().getBytes());

			// For time-based reports a non-empty label is shown as a bold heading above the
			// identity table.
			if(bomType == TIME_TYPE && idStr != null && idStr.length() > 0) {
				fb.write(toHtmlLine("").getBytes());
				fb.write(toHtmlLine("<tr><center><td><B>"+escapeHtml(idStr)+"</B><td></center>").getBytes());
			}

			fb.write(toHtmlLine("<table>").getBytes());
			fb.write(toHtmlLine("<tr><td><B>Project:</B><td><i>"+escapeHtml(prj)+"</i>").getBytes());
			fb.write(toHtmlLine("<tr><td><B>Generic:</B><td><i>"+escapeHtml(generic)+"</i>").getBytes());
			if(bomType == RELEASE_TYPE) {
				fb.write(toHtmlLine("<tr><td><B>Release:</B><td><i>"+escapeHtml(idStr)+"</i>").getBytes());
			}else 
			if(bomType == GCR_TYPE) {
				fb.write(toHtmlLine("<tr><td><B>CR Id:</B><td><i>"+escapeHtml(idStr)+"</i>").getBytes());
				fb.write(toHtmlLine("<tr><td><B>Before:</B><td><i>"+beforeCr+"</i>").getBytes());
			}
			fb.write(toHtmlLine("</table>").getBytes());
			fb.write(toHtmlLine("<br><B>Files</B><br>").getBytes());

			// Time-based reports expect FileDescriptor_d entries and the others
			// ReleaseFileDescriptor_d; an entry of the wrong kind throws ClassCastException, and
			// createBOM then returns false.
			if(bomType == TIME_TYPE) {
				fb.write(buildFileTable(files, fs).getBytes());
			}else{
				fb.write(buildVersionTable(files, fs).getBytes());
			}

			fb.write(buildFooter().getBytes());

		}catch (Exception e) {
			return false;
		}finally{
			// Each close runs on its own and ignores errors, including those from a stream that
			// was never opened, so one failing close does not skip the other.
			try{
				fb.close();
			}catch(Exception pe) {}
			try{
				fs.close();
			}catch(Exception pe) {}
		}
		return true;
	}

	private static String buildVersionTable(LinkedList files, FileOutputStream fs) throws Exception {
		StringBuffer sb = new StringBuffer();

		TreeMap roots = new TreeMap();
		Vector  list= null;
		ReleaseFileDescriptor_d rfd = null;
		String csRoot = null;

		// Groups entries by their joined directory path; the TreeMap then emits directories in
		// natural string order.
		for(int i=0; i < files.size(); i++) {
			rfd = (ReleaseFileDescriptor_d)files.get(i);
			csRoot = SCMFileMgmt.joinDirectoryElements(rfd.getVersionDirectories());
			if(roots.get(csRoot) == null) 
				roots.put(csRoot, new Vector());
			((Vector)roots.get(csRoot)).add(rfd);
		}

		sb.append("<table border>\n");
		sb.append("<tr>");
		sb.append("<td><b>File Name</b></td>");
		sb.append("<td><b>Version</b></td>");
		sb.append("<td><b>Directory</b></td>");
		sb.append("</tr>\n");

		TreeMap folder = null;
		for(Object ro : roots.keySet()) {
			list = (Vector)roots.get(ro);
			folder = new TreeMap();

			// Within a directory, files are ordered by name, and of two entries with the same name
			// only the later one is kept.
			for(int i=0; i < list.size(); i++) {
				rfd = (ReleaseFileDescriptor_d)list.get(i);
				folder.put(rfd.getVersionName(), rfd);
			}
			for(Object p : folder.keySet()) {
				sb.append(buildReleaseRow((ReleaseFileDescriptor_d)folder.get(p), fs));
			}
		}

		list = null;
		folder = null;

		sb.append("</table>\n");
		return sb.toString();
	}

	private static String buildFileTable(LinkedList files, FileOutputStream fs) throws Exception {
		StringBuffer sb = new StringBuffer();
		Vector  list= null;
		FileDescriptor_d rfd = null;
		TreeMap folder = null;

		TreeMap roots = new TreeMap();
		for(int i=0; i < files.size(); i++) {
			rfd = (FileDescriptor_d)files.get(i);
			String csRoot = SCMFileMgmt.joinDirectoryElements(rfd.cDirs);
			if(roots.get(csRoot) == null) 
				roots.put(csRoot, new Vector());
			((Vector)roots.get(csRoot)).add(rfd);
		}

		sb.append("<table border>\n");
		sb.append("<tr>");
		sb.append("<td><b>File Name</b></td>");
		sb.append("<td><b>Version</b></td>");
		sb.append("<td><b>Directory</b></td>");
		sb.append("<td><b>Comment</b></td>");
		sb.append("</tr>\n");
		for(Object rt : roots.keySet()) {
			list = (Vector)roots.get(rt);
			folder = new TreeMap();

			// Same grouping as buildVersionTable, keyed by cDirs and then cFile, so entries with
			// the same file name in one directory also collapse to the last.
			for(int i=0; i < list.size(); i++) {
				rfd = (FileDescriptor_d)list.get(i);
				folder.put(rfd.cFile, rfd);
			}
	
			for(Object p : folder.keySet()) {
				sb.append(buildFileRow((FileDescriptor_d)folder.get(p), fs));
			}
		}
		list = null;
		folder = null;

		sb.append("</table>\n");
		return sb.toString();
	}

	private static String buildReleaseRow(ReleaseFileDescriptor_d r, FileOutputStream fs) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>");

		sb.append("<td>"+escapeHtml(r.getVersionName()) + "</td>");
		sb.append("<td>"+escapeHtml(r.getVersionVersion()) + "</td>");
		sb.append("<td>"+escapeHtml(SCMFileMgmt.joinDirectoryElements(r.getVersionDirectories())) + "</td>");

		sb.append("</tr>\n");
		// Example: joined path "src/util", name "My File.java" and version "3" give "src/util/My
		// File.java\t3" before the rewrite below.
		String fsStr = SCMFileMgmt.joinDirectoryElements(r.getVersionDirectories())+File.separator+r.getVersionName()+"\t"+r.getVersionVersion()+
			System.getProperty("line.separator");
		// Separators become dots first and spaces are escaped after, so the example becomes
		// "src.util.My\ File.java\t3". On Windows, where the separator is a backslash, this order
		// keeps the backslashes added for spaces from being turned into dots.
		fs.write(fsStr.replace(File.separatorChar, '.').replaceAll(" ", "\\\\ ").getBytes());

		return sb.toString();
	}

	private static String buildFileRow(FileDescriptor_d r, FileOutputStream fs) throws Exception {
		StringBuffer sb = new StringBuffer();

		String path =  SCMFileMgmt.joinDirectoryElements(r.cDirs);
		String nl = System.getProperty("line.separator");
		char fsep = File.separatorChar;

		String cSearchRes = r.cSearchResult;
		// An empty comment becomes &nbsp; so the cell still renders; the entity itself is not
		// escaped.
		if(cSearchRes == null || cSearchRes.length() <= 0) cSearchRes = "&nbsp;";
		else cSearchRes = escapeHtml(cSearchRes);

		sb.append("<tr>");

		sb.append("<td>"+escapeHtml(r.cFile) + "</td>");
		sb.append("<td>"+escapeHtml(r.cVers) + "</td>");
		sb.append("<td>"+escapeHtml(path) + "</td>");
		sb.append("<td>"+cSearchRes + "</td>");
		sb.append("</tr>\n");

		String fsStr = path+fsep+r.cFile+"\t"+r.cVers+nl;
		fs.write(fsStr.replace(File.separatorChar, '.').replaceAll(" ", "\\\\ ").getBytes());

		return sb.toString();
	}

	private String buildHeader() {
		StringBuffer cSb = new StringBuffer();

		cSb.append("<!doctype html public \"-//w3c//dtd html 3.2//en\">\n<html><body>\n");
		cSb.append("<font face=\"Times New Roman,Times\">\n");
		cSb.append("<div align=right>");
		cSb.append(SCMDateTime.getDateTime());
		cSb.append("</div>\n");
		cSb.append("<center><u><b><font color=#3366FF size=+1>\n");
		if(bomType == RELEASE_TYPE)
			cSb.append("SpectrumSCM Release Bill of Materials");
		else
		if(bomType == GCR_TYPE)
			cSb.append("SpectrumSCM GetCR Bill of Materials");
		else
		if(bomType == TIME_TYPE)
			cSb.append("SpectrumSCM Time Based Bill of Materials");
		cSb.append("</font></b></u></center>\n");

		return cSb.toString();
	}

	private static String buildFooter() {
		StringBuffer cSb = new StringBuffer();
		cSb.append("<br><b><font color=#3366FF size=+1>\n");
		cSb.append("End Of Report");
		cSb.append("</font></b>");
		cSb.append("</body></html>\n");
		return cSb.toString();
	}

	private static String toHtmlLine(String line) {
		return (line+"<br>\n");
	}

	/**
	 * String.valueOf turns null into "null"; for example, "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;".
	 */
	static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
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
}
