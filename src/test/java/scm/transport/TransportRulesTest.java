/*
 * Exercises transport data classes on their own, building each object directly and checking what
 * it returns. The tests cover keyword expansion, editor command choice, release text ordering and
 * tree header versions. They also cover dependency colour propagation, CR number substitution in
 * delete logs, renaming generics in a view, and reading CR attributes from XML. No server or file
 * system is involved apart from the version history held in memory.
 */
package scm.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;

import org.junit.Test;

import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;

public class TransportRulesTest
{
   @Test
   public void keywordsExpandInPlace()
   {
      Keyword_d keys = new Keyword_d("alice", "2020/01/31", new Vector(Arrays.asList("src", "u")), "A.java", "1.2",
                                     "CR0042", "Development", "P", new String[] {"main", "fix"});
      String text = "// $Author$ $Revision: 1.1 $\n// $Id$ $FPath$ $Generic$ $Unknown$";
      // The expanded values contain "$", so quoteReplacement is needed; without it replaceAll
      // would read "$A" in "$Author: alice $" as a group reference and throw.
      for (String keyword : keys.getExpandableKeywords())
         text = keys.getExpandableKeyword(keyword).matcher(text)
                .replaceAll(Matcher.quoteReplacement(keys.getExpandedKey(keyword)));
      // A revision keyword that was already expanded ("$Revision: 1.1 $") is replaced with the new
      // value. $FPath$ joins the directories with "/" and $Generic$ joins the generics with ", ".
      // An unknown keyword is left untouched.
      assertEquals("// $Author: alice $ $Revision: 1.2 $\n"
                   + "// $Id: A.java 1.2 2020/01/31 alice CR0042 Development $ $FPath: src/u $ $Generic: main, fix $ $Unknown$",
                   text);
   }

   @Test
   public void editorCommandIsPickedByFileName() throws Exception
   {
      // The two commands use different pattern styles: a "|"-separated list of endings and a
      // regular expression. The asserts show "A.jav" matching the first, "logo.PNG" matching the
      // second despite its case, and "README" matching neither, which gives "".
      String commands = "<CommandList>" + new EditCommand_d("Java", ".java | .jav", "jedit %FILE%").toXML()
         + new EditCommand_d("Images", "\\.(png|gif)$", "gimp %FILE%").toXML() + "</CommandList>";
      Pref_d pref = new Pref_d("Metal", "12", "Monospaced", commands, "", null, false, true, false, "", null, "", "",
         false, "", null, 0, 0, 600, 400, 200, 0, 0, 0, Pref_d.UserLevelDefault, Pref_d.UnlockOptionDefault, 4, false,
         null, Pref_d.MAINDISPLAY);
      assertTrue(pref.useCmdLineEditor());
      assertEquals("jedit %FILE%", pref.findBestCmdLine("src/A.jav", false));
      assertEquals("gimp %FILE%", pref.findBestCmdLine("logo.PNG", false));
      assertEquals("", pref.findBestCmdLine("README", false));
      ((EditCommand_d)pref.cEditorCmdLines.get(1)).setOpenWithFlag(true);
      // With the Images command flagged and the second argument true, two identical calls are
      // expected to differ. The first gives the flagged command even though "A.java" does not
      // match its pattern; the second falls back to the Java match.
      assertEquals("gimp %FILE%", pref.findBestCmdLine("src/A.java", true));
      assertEquals("jedit %FILE%", pref.findBestCmdLine("src/A.java", true));
   }

   @Test
   public void aCommandListThatDoesNotParseLeavesAnEmptyList()
   {
      // The command list is cut off after an opening tag. The failed parse leaves an empty list,
      // so no file finds a command, and writing the list back gives only the empty wrapper.
      Pref_d pref = new Pref_d("Metal", "12", "Monospaced", "<CommandList><Command>", "", null, false, true, false, "", null,
         "", "", false, "", null, 0, 0, 600, 400, 200, 0, 0, 0, Pref_d.UserLevelDefault, Pref_d.UnlockOptionDefault, 4,
         false, null, Pref_d.MAINDISPLAY);
      assertEquals("", pref.findBestCmdLine("src/A.java", false));
      assertEquals("<CommandList>\n</CommandList>\n", pref.getEditorCmdLineXML());
   }

   @Test
   public void releaseOfTheChosenGenericGoesToTheFrontWithoutAnExtraComma()
   {
      CRHeader_d header = new CRHeader_d(1, 0, 0, "CR0001", "Title", "Development", "", "", "main", "alice", "alice",
         "Development", "2020/01/31");
      header.cReleases = new Vector();
      for (String[] names : new String[][] {{"R1", "dev"}, {"R2", "main"}, {"R3", "fix"}})
      {
         Release_d release = new Release_d();
         release.cRelease = names[0];
         release.cGeneric = names[1];
         header.cReleases.add(release);
      }
      // The release whose generic matches the argument ("main", i.e. R2) moves to the front; the
      // others keep their order, and commas appear only between entries.
      assertEquals("R2(main),R1(dev),R3(fix)", header.getReleaseText("main"));
   }

   /**
    * Registers each dependency in the map under its id, because doubleCheckCrColors looks the
    * listed ids up there.
    */
   private static CRDependency_d dependency(TreeMap all, String id, int color, String... deps)
   {
      CRDependency_d dep = new CRDependency_d(id, null, CRDependency_d.DEP_TYPE_FILE, color);
      for (String d : deps)
         dep.addDependency(d);
      all.put(id, dep);
      return (dep);
   }

   /** A tree header's version keeps its minor part when the major part is set. */
   @Test
   public void treeHeaderKeepsTheMinorVersionWhenTheMajorIsSet() throws Exception
   {
      CurrentFile_p file = new CurrentFile_p("a.txt", new Directory_p("src", null), 0, "UTF-8", "alice", null,
                                             new Vector<Generic_p>(Arrays.asList(new Generic_p("main", "", null, null))));
      file.addVersion("one".getBytes(StandardCharsets.UTF_8), "alice", null);
      file.addVersion("two".getBytes(StandardCharsets.UTF_8), "alice", null);
      // After two added versions, the factory's header is expected to report "1.1"; setMajor(2)
      // then changes only the first part, giving "2.1".
      TreeFileHdr_d header = TreeFileHdr_dFactory.createTreeFileHdr_d(file);
      assertEquals("1.1", header.getVersion());
      header.setMajor(2);
      assertEquals("2.1", header.getVersion());
   }

   @Test
   public void greenChangeRequestsThatDependOnUnfinishedOnesTurnYellow()
   {
      // CR1 depends on CR2, which depends on red CR3, so both green ones turn yellow, including
      // CR1 through the chain. CR4 and CR5 depend only on each other and stay green, and the call
      // has to return despite that cycle.
      TreeMap all = new TreeMap();
      CRDependency_d a = dependency(all, "CR1", CRDependency_d.DEP_COLOR_GREEN, "CR2");
      CRDependency_d b = dependency(all, "CR2", CRDependency_d.DEP_COLOR_GREEN, "CR3");
      CRDependency_d c = dependency(all, "CR3", CRDependency_d.DEP_COLOR_RED);
      CRDependency_d d = dependency(all, "CR4", CRDependency_d.DEP_COLOR_GREEN, "CR5");
      CRDependency_d e = dependency(all, "CR5", CRDependency_d.DEP_COLOR_GREEN, "CR4");

      CRDependency_d.doubleCheckCrColors(all);

      assertEquals(CRDependency_d.DEP_COLOR_YELLOW, a.m_color);
      assertEquals(CRDependency_d.DEP_COLOR_YELLOW, b.m_color);
      assertEquals(CRDependency_d.DEP_COLOR_RED, c.m_color);
      assertEquals(CRDependency_d.DEP_COLOR_GREEN, d.m_color);
      assertEquals(CRDependency_d.DEP_COLOR_GREEN, e.m_color);
   }

   @Test
   public void deleteLogDescriptionTakesTheNewChangeRequestInPlaceOfTheOld()
   {
      // Whatever number follows "By CR: " is swapped for the new one, whether the new one is
      // shorter or longer. The last case shows it also works when the number ends the text.
      DeleteLog_d log = new DeleteLog_d("alice", "now", DeleteLog_d.HOW_DELETE_SOFT, "Removed a.c By CR: 1234 extra", "File_p:7");
      assertEquals("Removed a.c By CR: 56 extra", log.getDescWithNewCR("56"));
      assertEquals("Removed a.c By CR: 1234567 extra", log.getDescWithNewCR("1234567"));
      log.cDesc = "Removed a.c By CR: 12";
      assertEquals("Removed a.c By CR: 345", log.getDescWithNewCR("345"));
   }

   @Test
   public void renamingAGenericWithoutDirectoryFilterKeepsTheOthers()
   {
      // Only "main" has a directory filter. Renaming "dev" updates both the filter list and the
      // active object, and leaves main's directories alone. Renaming "main" carries its
      // directories over to "trunk", and the old name is no longer filtered.
      HashMap dirs = new HashMap();
      dirs.put("main", new Vector(Arrays.asList("src")));
      ViewDefn_d view = new ViewDefn_d("v", "dev", new Vector(Arrays.asList("main", "dev")), dirs);
      view.renameObject("dev", "dev2");
      assertEquals("[main, dev2]", view.getFilterObjs().toString());
      assertEquals("dev2", view.getActiveObj());
      assertEquals("[src]", view.getDirs("main").toString());
      view.renameObject("main", "trunk");
      assertEquals("[src]", view.getDirs("trunk").toString());
      assertFalse(view.genericIsFiltered("main"));
   }

   @Test
   public void attributeValuesAreReadFromTheAttributeOrTheText() throws Exception
   {
      // Name and Mandatory are given as value attributes and Editable as element text. The two
      // Attr_Value entries use one form each, and both land in values in document order.
      Vector attributes = CRAttribute_d.parseXML(("<root><CRAttribute><Name value=\"Colour\"/><Mandatory value=\"true\"/>"
         + "<Editable>true</Editable><Values><Attr_Value value=\"blue\"/><Attr_Value>red</Attr_Value></Values>"
         + "</CRAttribute></root>").getBytes(StandardCharsets.UTF_8));
      CRAttribute_d colour = (CRAttribute_d)attributes.get(0);
      assertEquals("Colour", colour.name);
      assertTrue(colour.mandatory);
      assertTrue(colour.editable);
      assertEquals("[blue, red]", colour.values.toString());
   }
}
