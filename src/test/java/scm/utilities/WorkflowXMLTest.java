/*
 * Reads workflow lifecycles from XML with SystemXMLReader and ProjectXMLReader, writes them back
 * with SystemXMLSerializer, and checks arc conditions. LIFECYCLE holds one lifecycle of three
 * phases and two arcs, and each reading case inserts it. assertDefaultLifeCycle checks the phases
 * through the model's getters and checks the arcs by writing the model into a fresh DOM. A round
 * trip is proved when the re-read model passes the same checks.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;

public class WorkflowXMLTest
{
   /**
    * The develop arc carries every optional part: condition, label, emails, recipient and segment.
    * The finish arc carries only bi-directional, so both a full arc and a bare one are read.
    */
   private static final String LIFECYCLE =
      "<LifeCycle name=\"Default\">"
      + "<phase name=\"START\" x=\"10\" y=\"20\" lastdev=\"false\" afterdev=\"false\"/>"
      + "<phase name=\"Development\" x=\"100\" y=\"20\" lastdev=\"true\" afterdev=\"false\" promotion_user=\"lead\">"
      + "<userCategories><category value=\"developers\"/></userCategories><users><user value=\"alice\"/></users></phase>"
      + "<phase name=\"Completed\" x=\"200\" y=\"20\" lastdev=\"false\" afterdev=\"true\"/>"
      + "<arc name=\"develop\" source=\"START\" destination=\"Development\" if-attrib=\"Priority == High\" callout=\"\""
      + " label_x=\"5\" label_y=\"6\" label_type=\"CONDITIONALS\" primary_path=\"true\" bi-directional=\"false\">"
      + "<emails use_default=\"false\" email_assignee=\"true\"><email_user value=\"bob\"/></emails>"
      + "<promotion_recipient recp_type=\"specific\" recp_id=\"carol\"/><segment srcX=\"50\" srcY=\"70\"/></arc>"
      + "<arc name=\"finish\" source=\"Development\" destination=\"Completed\" bi-directional=\"true\"/>"
      + "</LifeCycle>";

   private static void assertDefaultLifeCycle(LifeCycleModel model)
   {
      assertNotNull(model);
      assertEquals("Default", model.getName());
      assertEquals(3, model.getPhases().size());
      WorkflowPhase_d dev = model.getPhaseByName("Development");
      assertEquals(100, dev.getX());
      assertTrue(dev.getLastDevelopmentPhase());
      assertEquals("lead", dev.getPromotionUser());
      assertEquals("[developers]", dev.getAssignableCategories().toString());
      assertEquals("[alice]", dev.getAssignableUsers().toString());
      // The arcs as the model writes them: the reader linked each to its phases and kept its details.
      DocumentImpl doc = new DocumentImpl();
      Element root = doc.createElement("LifeCycles");
      model.writeAsXML(doc, root);
      NodeList arcs = root.getElementsByTagName("arc");
      // Arcs are expected in file order: develop first, then finish.
      assertEquals(2, arcs.getLength());
      Element develop = (Element)arcs.item(0);
      // Source and destination are written by phase name, so the reader must have resolved START
      // and Development to phases.
      assertEquals("START Development", develop.getAttribute("source") + " " + develop.getAttribute("destination"));
      assertEquals("Priority == High", develop.getAttribute("if-attrib"));
      assertEquals(WorkflowArc_d.CONDITIONALS, develop.getAttribute("label_type"));
      assertEquals("true", develop.getAttribute("primary_path"));
      assertEquals("bob", ((Element)develop.getElementsByTagName("email_user").item(0)).getAttribute("value"));
      assertEquals("carol", ((Element)develop.getElementsByTagName("promotion_recipient").item(0)).getAttribute("recp_id"));
      assertEquals("50", ((Element)develop.getElementsByTagName("segment").item(0)).getAttribute("srcX"));
      assertEquals("true", ((Element)arcs.item(1)).getAttribute("bi-directional"));
   }

   @Test
   public void systemWorkflowFileIsReadWrittenAndReadAgain() throws Exception
   {
      SystemLifeCycleManager first = new SystemLifeCycleManager();
      // parseArray takes the whole document as bytes, with LifeCycles as the root of the system
      // file.
      new SystemXMLReader(first).parseArray(("<LifeCycles>" + LIFECYCLE + "</LifeCycles>").getBytes(StandardCharsets.UTF_8));
      assertEquals("[Default]", first.getLifeCycles().toString());
      assertDefaultLifeCycle(first.getLifeCycle("Default"));

      // The written bytes are read into a new manager, so nothing carries over from the first.
      byte[] written = SystemXMLSerializer.getInstance().writeXML(first);
      SystemLifeCycleManager second = new SystemLifeCycleManager();
      new SystemXMLReader(second).parseArray(written);
      assertDefaultLifeCycle(second.getLifeCycle("Default"));
   }

   @Test
   public void projectWorkflowFileGivesEachProjectItsNamedLifeCycle() throws Exception
   {
      ProjectLifeCycleManager projects = new ProjectLifeCycleManager();
      // There are two projects: demo gets the full lifecycle, and other gets a one-phase lifecycle
      // named Short without lastdev or afterdev attributes.
      new ProjectXMLReader(projects).parseArray(("<Projects><Project name=\"demo\">" + LIFECYCLE
         + "</Project><Project name=\"other\"><LifeCycle name=\"Short\"><phase name=\"START\" x=\"1\" y=\"1\"/>"
         + "</LifeCycle></Project></Projects>").getBytes(StandardCharsets.UTF_8));
      assertDefaultLifeCycle(projects.getLifeCycleForProject("demo"));
      assertEquals("Short", projects.getLifeCycleForProject("other").getName());
      // Two models in all, one for each lifecycle read.
      assertEquals(2, projects.getModels().size());
   }

   /** A workflow file that does not parse is refused, not read in part. */
   @Test
   public void workflowFilesThatDoNotParseAreRefused() throws Exception
   {
      String badPhase = "<LifeCycle name=\"Default\"><phase name=\"START\" x=\"ten\" y=\"20\"/></LifeCycle>";
      // A non-numeric coordinate is expected to surface from the reader as a NumberFormatException
      // rather than be skipped.
      assertThrows(NumberFormatException.class, () -> new SystemXMLReader(new SystemLifeCycleManager()).parseArray(("<LifeCycles>" + badPhase + "</LifeCycles>").getBytes(StandardCharsets.UTF_8)));
      // The project document is cut off before its closing tags, so the XML parser itself fails
      // with a SAXException.
      assertThrows(SAXException.class, () -> new ProjectXMLReader(new ProjectLifeCycleManager()).parseArray(("<Projects><Project name=\"demo\">" + LIFECYCLE).getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   public void arcConditionReadsAndBeforeOr() throws Exception
   {
      // The condition is set directly on an arc between two bare phases; no file is read.
      WorkflowArc_d arc = new WorkflowArc_d("a", new WorkflowPhase_d("A"), new WorkflowPhase_d("B"), false);
      // This is expected to parse as Priority == High || (Severity <> Low && Owner == me). In the
      // first check Priority Low fails, while Severity High passes <> and Owner me passes, so the
      // result is true.
      arc.setConditional("Priority == High || Severity <> Low && Owner == me");
      HashMap attributes = new HashMap();
      attributes.put("Priority", "Low");
      attributes.put("Severity", "High");
      attributes.put("Owner", "me");
      assertTrue(arc.conditionalMatches(attributes));
      attributes.put("Owner", "you");
      // With Owner set to you, the && part fails and Priority is still Low, so the result is
      // false.
      assertTrue(!arc.conditionalMatches(attributes));
      attributes.remove("Owner");
      attributes.put("Priority", "High");
      // Owner is now absent but Priority is High, and the left side of || alone makes the result
      // true.
      assertTrue(arc.conditionalMatches(attributes));
      // This parses as (Priority == Low && Owner == me) || Severity == High. Severity is still
      // High, so the result is true even though Priority is High and Owner is absent.
      arc.setConditional("Priority == Low && Owner == me || Severity == High");
      assertTrue(arc.conditionalMatches(attributes));
   }
}
