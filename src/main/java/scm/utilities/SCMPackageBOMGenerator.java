/*
 * Writes a package bill of materials as two files side by side: an HTML report with one section
 * per component, and a plain-text file list with one line per file. A caller constructs a
 * generator, which opens both files and makes itself the static instance. It then calls
 * addBOMHeader, createBOM once per component and finally addBOMFooter, which also closes both
 * files. Each createBOM groups its files by directory and then by name into sorted HTML tables,
 * and every table row also appends a line to the file list. The streams, the extract prefix and
 * the instance are static, so constructing a new generator replaces the ones in use.
 */
package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.FileDescriptor_d;
import scm.transport.PackageItem_d;
import scm.transport.ReleaseFileDescriptor_d;

public class SCMPackageBOMGenerator  {

    /**
     * Set by every constructor call; buildHeader reads the package name through it, so the header
     * always shows the most recently constructed generator.
     */
    private static SCMPackageBOMGenerator instance = null;
    public static String bomFilePrefix = "SSCM_PKG_BOM_";
    public static String fileListPrefix = "SSCM_PKG_FL_";
    private File bomFile;
    private String packageName;

    /**
     * Prepended to every file-list line and reset by each createBOM call from its extractTo
     * argument, so rows always use the prefix of the component being written.
     */
    private static String extractPrefix = "";
    /**
     * Shared by all instances and closed by addBOMFooter; a createBOM after the footer hits a
     * closed stream and returns false.
     */
    private static FileOutputStream bomStream = null;
    private static FileOutputStream fileListStream = null;

    
    /**
     * Opens both files in destDir, truncating any existing file of the same name; if destDir does
     * not exist the open fails and surfaces as an IllegalStateException.
     */
    public SCMPackageBOMGenerator(String packageName, String destDir){
        this.instance = this;
        this.packageName = packageName;
        // Replaces '/' in the date and ':' in the time with '-' so they can form the file-name
        // suffix shared by the .html report and the .txt list.
        String date =  SCMDateTime.getDate().replace('/','-');
        date += "_" + SCMDateTime.getTime().replace(':', '-');
        this.bomFile = new File(destDir + File.separator + bomFilePrefix + date + ".html");
        File fileListFile = new File(destDir + File.separator + fileListPrefix + date + ".txt");
        // Open failures are reported to the caller as an unchecked exception.
        try {
            bomStream = new FileOutputStream(bomFile);
            fileListStream = new FileOutputStream(fileListFile);
        } catch (Exception ex){
            throw new IllegalStateException("Cannot open BOM files in " + destDir, ex);
        }
    }

    /**
     * Writes the HTML preamble, generation time and package title; a failed write is silently
     * ignored, so a missing header shows only in the output.
     */
    public void addBOMHeader() {
        try {
            bomStream.write(buildHeader().getBytes());
        } catch (Exception ex) {
        }
    }

    /**
     * Ends the report and closes both streams. A failed footer write becomes an
     * IllegalStateException, but the finally block still closes both streams and ignores any close
     * errors.
     */
    public void addBOMFooter() {
        try {
            bomStream.write(buildFooter().getBytes());
        } catch (Exception ex2) {
            throw new IllegalStateException("BOM footer could not be written", ex2);
        }
            finally {
                try {
                    bomStream.close();
                } catch (Exception cEx1) {
                }
                try {
                    fileListStream.close();
                } catch (Exception cEx2) {
                }
            }
    }

    /**
     * Appends one component section and, for a non-empty list, its file table. Returns false if
     * any write or cast fails, for example when the list elements don't match the type that
     * componentType selects. The heading values are written without HTML escaping, unlike the
     * table cells.
     */
    public boolean createBOM(LinkedList fileList, String project, String generic, String component, String extractTo, String componentType) {
        try {
            bomStream.write(wrapLine("<br><B>Project:</B>&nbsp;<i>" + project + "</i>").getBytes());
            bomStream.write(wrapLine("<B>Generic:</B>&nbsp;<i>" + generic + "</i>").getBytes());
            bomStream.write(wrapLine("<B>Component Type:</B>&nbsp;<i>" + componentType + "</i>").getBytes());
            bomStream.write(wrapLine("<B>Component:</B>&nbsp;<i>" + component + "</i>").getBytes());
            bomStream.write(wrapLine("<B>Extract to:</B>&nbsp;<i>" + extractTo + "</i>").getBytes());
            // extractPrefix is static and set here for each component; an empty extractTo means
            // no prefix.
            if (extractTo != null && !extractTo.equals(""))
                extractPrefix = extractTo + File.separator;
            else
                extractPrefix = "";
            // An empty list produces a note instead of a table, so componentType is only examined
            // when there are files.
            if (fileList.size() > 0) {
                bomStream.write(wrapLine("<br><B>Files</B><br>").getBytes());
                // A componentType ending in PackageItem_d.ITEM_TYPE_DIR means the list holds
                // FileDescriptor_d entries; any other type is read as ReleaseFileDescriptor_d
                // entries.
                if (componentType.endsWith(PackageItem_d.ITEM_TYPE_DIR)) {
                    bomStream.write(buildFileTable (fileList, fileListStream).getBytes());
                } else {
                    bomStream.write(buildReleaseTable (fileList, fileListStream).getBytes());
                }
            } else {
                bomStream.write(wrapLine("<br><B>No Files are related to this component</B><br>").getBytes());
            }
            return true;
        } catch (Exception bEx) {
            return false;
        }
    }

    /**
     * Groups release files by their joined version-directory string in a TreeMap, so directories
     * come out in ascending string order, then sorts each group by version name. Each emitted row
     * also writes a line to fListStream, so the file list follows the table's order.
     */
    private static String buildReleaseTable(LinkedList fileList, FileOutputStream fListStream) throws Exception {
            StringBuffer bomBuffer = new StringBuffer();
            TreeMap sortedFiles = new TreeMap();
            String d = null;
            for (int i = 0; i < fileList.size(); i++) {
                ReleaseFileDescriptor_d fInfo = (ReleaseFileDescriptor_d) fileList.get(i);
                d = SCMFileMgmt.joinDirectoryElements(fInfo.getVersionDirectories());
                if (sortedFiles.get(d) == null) {
                    sortedFiles.put(d, new Vector());
                }
                ((Vector) sortedFiles.get(d)).add(fInfo);
            }
            bomBuffer.append("<table border>\n");
            bomBuffer.append("<tr>");
            bomBuffer.append("<td><b>File Name</b></td>");
            bomBuffer.append("<td><b>Version</b></td>");
            bomBuffer.append("<td><b>Directory</b></td>");
            bomBuffer.append("</tr>\n");
            Vector currVector = null;
            for (Object rKey : sortedFiles.keySet()) {
                currVector = (Vector) sortedFiles.get(rKey);
                TreeMap sortedReleaseFiles = new TreeMap();
                for (int j = 0; j < currVector.size(); j++) {
                    ReleaseFileDescriptor_d rInfo = (ReleaseFileDescriptor_d)currVector.get(j);
                    // Keyed by name alone, so two entries with the same name in one directory
                    // collapse to the later one, and only that entry gets a row and a file-list
                    // line.
                    sortedReleaseFiles.put(rInfo.getVersionName(), rInfo);
                }
                for (Object rfKey : sortedReleaseFiles.keySet()) {
                    ReleaseFileDescriptor_d rFile = (ReleaseFileDescriptor_d)sortedReleaseFiles.get(rfKey);
                    bomBuffer.append(buildReleaseRow(rFile, fListStream));
                }
            }
            d = null;
            bomBuffer.append("</table>\n");
            return bomBuffer.toString();
    }

    /**
     * Same grouping, sorting and side effect as buildReleaseTable, using the cDirs, cFile and
     * cVers fields of FileDescriptor_d.
     */
    private static String buildFileTable(LinkedList fileList, FileOutputStream fListStream) throws Exception {
            StringBuffer bomBuffer = new StringBuffer();
            String d = null;
            FileDescriptor_d fInfo = null;;

            TreeMap sortedFiles = new TreeMap();
            for (int i = 0; i < fileList.size(); i++) {
                fInfo = (FileDescriptor_d) fileList.get(i);
                d = SCMFileMgmt.joinDirectoryElements(fInfo.cDirs);
                if (sortedFiles.get(d) == null) {
                    sortedFiles.put(d, new Vector());
                }
                ((Vector) sortedFiles.get(d)).add(fInfo);
            }
            bomBuffer.append("<table border>\n");
            bomBuffer.append("<tr>");
            bomBuffer.append("<td><b>File Name</b></td>");
            bomBuffer.append("<td><b>Version</b></td>");
            bomBuffer.append("<td><b>Directory</b></td>");
            bomBuffer.append("</tr>\n");
            Vector currVector = null;
            for (Object fKey : sortedFiles.keySet()) {
                currVector = (Vector) sortedFiles.get(fKey);
                TreeMap sortedFileFiles = new TreeMap();
                for (int j = 0; j < currVector.size(); j++) {
                    fInfo = (FileDescriptor_d) currVector.get(j);
                    // As in buildReleaseTable, a repeated file name within one directory keeps
                    // only the last entry.
                    sortedFileFiles.put(fInfo.cFile, fInfo);
                }
                for (Object sfKey : sortedFileFiles.keySet()) {
                    fInfo = (FileDescriptor_d) sortedFileFiles.get(sfKey);
                    bomBuffer.append(buildFileRow(fInfo, fListStream));
                }
            }
            fInfo = null;
            d = null;
            bomBuffer.append("</table>\n");
            return bomBuffer.toString();
    }

    /**
     * Builds one escaped HTML row and, as a side effect, writes the matching file-list line using
     * the extractPrefix set by the current createBOM.
     */
    private static String buildReleaseRow(ReleaseFileDescriptor_d fInfo, FileOutputStream fListStream)  throws Exception {
            StringBuffer fileRows = new StringBuffer();
            fileRows.append("<tr>");
            fileRows.append("<td>" + SCMBOMGenerator.escapeHtml(fInfo.getVersionName()) + "</td>");
            fileRows.append("<td>" + SCMBOMGenerator.escapeHtml(fInfo.getVersionVersion()) + "</td>");
            fileRows.append("<td>" + SCMBOMGenerator.escapeHtml(SCMFileMgmt.joinDirectoryElements(fInfo.getVersionDirectories())) + "</td>");
            fileRows.append("</tr>\n");
            // The line is prefix, directory, separator, name, a tab and the version. Every
            // platform separator then becomes '.', and each space becomes backslash-space. With
            // separator '/', prefix "out/", directory "src", name "A B.java" and version "1.2",
            // "out/src/A B.java\t1.2" becomes "out.src.A\ B.java\t1.2".
            fListStream.write((extractPrefix + SCMFileMgmt.joinDirectoryElements(fInfo.getVersionDirectories()) + File.separator + fInfo.getVersionName() + "\t" + fInfo.getVersionVersion() + System.getProperty("line.separator")).replace(File.separatorChar, '.').replaceAll(" ", "\\\\ ").getBytes());
            return fileRows.toString();
    }

    private static String buildFileRow(FileDescriptor_d fInfo, FileOutputStream fListStream)  throws Exception {
            StringBuffer fileRows = new StringBuffer();
            fileRows.append("<tr>");
            fileRows.append("<td>" + SCMBOMGenerator.escapeHtml(fInfo.cFile) + "</td>");
            fileRows.append("<td>" + SCMBOMGenerator.escapeHtml(fInfo.cVers) + "</td>");
            fileRows.append("<td>" + SCMBOMGenerator.escapeHtml(SCMFileMgmt.joinDirectoryElements(fInfo.cDirs)) + "</td>");
            fileRows.append("</tr>\n");
            // Same separator and space rewriting as buildReleaseRow, applied to the
            // FileDescriptor_d fields.
            fListStream.write((extractPrefix + SCMFileMgmt.joinDirectoryElements(fInfo.cDirs) + File.separator + fInfo.cFile + "\t" + fInfo.cVers + System.getProperty("line.separator")).replace(File.separatorChar, '.').replaceAll(" ", "\\\\ ").getBytes());
            return fileRows.toString();
    }

    /**
     * Builds the report preamble with the generation time right-aligned and the package name, read
     * through the static instance and inserted without escaping.
     */
    private static String buildHeader() {
        StringBuffer h = new StringBuffer();
        h.append("<!doctype html public \"-//w3c//dtd html 3.2//en\">\n<html><body>\n");
        h.append("<font face=\"Times New Roman,Times\">\n");
        h.append("<div align=right>");
        h.append(SCMDateTime.getDateTime());
        h.append("</div>\n");
        h.append("<center><u><b><font color=#3366FF size=+1>\n");
        h.append("SpectrumSCM Bill of Materials");
        h.append("</font></b></u></center>\n");
        h.append("<center><u><b><font color=#3366FF size=+1>\n");
        h.append("Package: " + instance.packageName);
        h.append("</font></b></u></center>\n");
        return (h.toString());
    }

    /**
     * Closes the body and html elements opened by buildHeader, so it belongs after the last
     * component section.
     */
    private static String buildFooter() {
        StringBuffer f = new StringBuffer();
        f.append("<br><b><font color=#3366FF size=+1>\n");
        f.append("End Of Report");
        f.append("</font></b>");
        f.append("</body></html>\n");
        return (f.toString());
    }

    /**
     * Ends each heading line of a component section with an HTML line break and a newline.
     */
    private static String wrapLine(String theLine) {
        return (theLine + "<br>\n");
    }
}
