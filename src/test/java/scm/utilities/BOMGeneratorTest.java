/*
 * Runs the three bill-of-materials generators into fresh temporary folders. Each run leaves an
 * HTML report and a tab-separated file list, which read finds by file name prefix. The tests check
 * that the HTML escapes special characters while the list keeps raw names, that files are sorted
 * by name, and how package items prefix their paths with their extract directory.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.transport.FileDescriptor_d;
import scm.transport.PackageItem_d;
import scm.transport.ReleaseFileDescriptor_d;

public class BOMGeneratorTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * The generators end file-list lines with the platform separator, so the expected lists use it
    * too.
    */
   private static final String NL = System.lineSeparator();

   /**
    * The two entries are out of name order; one name holds HTML special characters and the other a
    * space. Each descriptor carries versions 1.4 and 1.3, and the reports are expected to show
    * 1.3.
    */
   private static LinkedList releaseFiles()
   {
      Vector dirs = new Vector(Arrays.asList("src", "u"));
      LinkedList files = new LinkedList();
      files.add(new ReleaseFileDescriptor_d(dirs, "b&<2>.java", "1.4", "main", dirs, "b&<2>.java", "1.3", "t"));
      files.add(new ReleaseFileDescriptor_d(dirs, "a b.java", "1.2", "main", dirs, "a b.java", "1.2", "t"));
      return (files);
   }

   /** @return the text of the one file in dir whose name starts with prefix */
   private static String read(File dir, String prefix) throws Exception
   {
      // Exactly one file may carry the prefix; the prefix is the assert message, so a failure
      // shows which report was missing or doubled.
      File[] found = dir.listFiles((d, name) -> name.startsWith(prefix));
      assertEquals(prefix, 1, found.length);
      return (new String(Files.readAllBytes(found[0].toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void releaseBOMListsFilesSortedByName() throws Exception
   {
      File dir = folder.newFolder();
      assertTrue(SCMBOMGenerator.createReleaseBOM(releaseFiles(), "P&Q", "main", "R1", dir.getPath()));
      String html = read(dir, SCMBOMGenerator.RELEASE_BOM_PREFIX);
      assertTrue(html.contains("<B>Project:</B><td><i>P&amp;Q</i>"));
      assertTrue(html.contains("<B>Release:</B><td><i>R1</i>"));
      // "a b.java" must come before the escaped "b&<2>.java", which shows that the input order was
      // replaced by sorting on name.
      assertTrue(html.indexOf("<td>a b.java</td><td>1.2</td>") < html.indexOf("<td>b&amp;&lt;2&gt;.java</td><td>1.3</td>"));
      // In the list, directories and name are joined with ".", the space is escaped with a
      // backslash and a tab precedes the version, while "&" and "<" stay raw.
      assertEquals("src.u.a\\ b.java\t1.2" + NL + "src.u.b&<2>.java\t1.3" + NL, read(dir, SCMBOMGenerator.RELEASE_FILE_PREFIX));

      File other = folder.newFolder();
      assertTrue(SCMReleaseBOMGenerator.createReleaseBOM(releaseFiles(), "P", "main", "R1", other.getPath()));
      String otherHtml = read(other, SCMReleaseBOMGenerator.BOM_PREFIX);
      assertTrue(otherHtml.contains("<td>b&amp;&lt;2&gt;.java</td>") && otherHtml.contains("End Of Report"));
      // The second generator must produce a file list identical to the first one's.
      assertEquals(read(dir, SCMBOMGenerator.RELEASE_FILE_PREFIX), read(other, SCMReleaseBOMGenerator.FILE_PREFIX));
   }

   @Test
   public void timeBOMListsFilesWithTheirComment() throws Exception
   {
      File dir = folder.newFolder();
      FileDescriptor_d file = new FileDescriptor_d("x.c", new Vector(Arrays.asList("lib")), "main", "P");
      file.cVers = "2.1";
      // The search result becomes the last HTML column and is escaped like the names.
      file.cSearchResult = "fixed <crash>";
      LinkedList files = new LinkedList(Arrays.asList(file));
      assertTrue(SCMBOMGenerator.createTimeBasedBOM(files, "P", "main", "before 2020/01/31", dir.getPath()));
      assertTrue(read(dir, SCMBOMGenerator.TIME_BOM_PREFIX).contains("<td>x.c</td><td>2.1</td><td>lib</td><td>fixed &lt;crash&gt;</td>"));
      assertEquals("lib.x.c\t2.1" + NL, read(dir, SCMBOMGenerator.TIME_FILE_PREFIX));
   }

   @Test
   public void packageBOMPrefixesEachItemWithItsExtractDirectory() throws Exception
   {
      File dir = folder.newFolder();
      FileDescriptor_d file = new FileDescriptor_d("x&y.c", new Vector(Arrays.asList("lib")), "main", "P");
      file.cVers = "2.1";
      // One package report is built over several calls: the header, then one createBOM per package
      // item, then the footer, and only then are the files read.
      SCMPackageBOMGenerator bom = new SCMPackageBOMGenerator("pkg", dir.getPath());
      bom.addBOMHeader();
      assertTrue(bom.createBOM(releaseFiles(), "P", "main", "R1", "rel", PackageItem_d.ITEM_TYPE_RELEASE));
      assertTrue(bom.createBOM(new LinkedList(Arrays.asList(file)), "P", "main", "lib", "src", PackageItem_d.ITEM_TYPE_DIR));
      bom.addBOMFooter();
      String html = read(dir, SCMPackageBOMGenerator.bomFilePrefix);
      assertTrue(html.contains("<B>Component:</B>&nbsp;<i>R1</i>"));
      assertTrue(html.contains("<td>x&amp;y.c</td><td>2.1</td>") && html.contains("<td>b&amp;&lt;2&gt;.java</td>"));
      // Each item's extract directory is put in front of its paths ("rel." for the release, "src."
      // for the directory item), and items follow in call order.
      assertEquals("rel.src.u.a\\ b.java\t1.2" + NL + "rel.src.u.b&<2>.java\t1.3" + NL + "src.lib.x&y.c\t2.1" + NL,
                   read(dir, SCMPackageBOMGenerator.fileListPrefix));
   }

   @Test
   public void packageBOMItemWithoutExtractDirectoryGetsNoPrefix() throws Exception
   {
      File dir = folder.newFolder();
      SCMPackageBOMGenerator bom = new SCMPackageBOMGenerator("pkg", dir.getPath());
      bom.addBOMHeader();
      assertTrue(bom.createBOM(releaseFiles(), "P", "main", "R1", "rel", PackageItem_d.ITEM_TYPE_RELEASE));
      // An empty extract directory adds neither a prefix nor a leading dot.
      assertTrue(bom.createBOM(releaseFiles(), "P", "main", "R2", "", PackageItem_d.ITEM_TYPE_RELEASE));
      bom.addBOMFooter();
      assertEquals("rel.src.u.a\\ b.java\t1.2" + NL + "rel.src.u.b&<2>.java\t1.3" + NL + "src.u.a\\ b.java\t1.2" + NL
                   + "src.u.b&<2>.java\t1.3" + NL, read(dir, SCMPackageBOMGenerator.fileListPrefix));
   }
}
