/*
 * Checks that ScmCRConverter turns a change request into an HTML mail body and a plain-text one.
 * The HTML form must escape & and < in user text, while the plain form keeps them raw and turns an
 * HTML description back into text. A null description, and the all-notes mode on a CR with no
 * history, must still give complete output.
 */
package scm.utilities;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.ChangeRequest_d;

public class ScmCRConverterTest
{
   @Test
   public void changeRequestBecomesAnHtmlAndAPlainMailBody()
   {
      // The map is raw because CRAttribVector_d takes it that way; the test expects each entry to
      // become one table row in the HTML.
      HashMap attributes = new HashMap();
      attributes.put("Priority", "High & urgent");
      ChangeRequest_d cr = new ChangeRequest_d("Crash on <save>", "Saving an empty file fails", "alice",
         new CRAttribVector_d(attributes), "START", new CRAssign_d("Development", "bob", "main"));
      cr.m_Generic = "main";

      String html = ScmCRConverter.convertToHTML(cr, "P&Q", "CR0042", "assigned");
      assertTrue(html.contains("CR0042"));
      assertTrue(html.contains("P&amp;Q"));
      // Only < is expected escaped here; > stays as it is.
      assertTrue(html.contains("Crash on &lt;save>"));
      assertTrue(html.contains("<TD>Priority</TD><TD>High &amp; urgent</TD>"));
      assertTrue(html.contains("Saving an empty file fails"));
      assertTrue(html.endsWith("</html>"));

      String text = ScmCRConverter.convertToString(cr, "P&Q", "CR0042", "assigned");
      assertTrue(text.contains("Crash on <save>"));
      assertTrue(text.contains("bob"));
      cr.m_Description = "<html><body>R&amp;D &lt;plan&gt;</body></html>";
      // An HTML description is expected back as text with its entities decoded: &amp; becomes &,
      // and &lt; and &gt; become < and >.
      assertTrue(ScmCRConverter.convertToString(cr, "P&Q", "CR0042", "assigned").contains("R&D <plan>"));
      cr.m_Description = null;
      assertTrue(ScmCRConverter.convertToHTML(cr, "P&Q", "CR0042", "assigned").endsWith("</html>"));
      assertTrue(ScmCRConverter.convertToString(cr, "P&Q", "CR0042", "assigned").contains("Description:"));
   }

   @Test
   public void allNotesOfAChangeRequestWithoutHistoryAreBuilt()
   {
      ChangeRequest_d cr = new ChangeRequest_d("Crash", "Saving fails", "alice", new CRAttribVector_d(new HashMap()),
         "START", new CRAssign_d("Development", "bob", "main"));
      // This is a JVM-wide system property, so the finally block clears it even when an assertion
      // fails.
      System.setProperty("scm.mail.content.allnotes", "TRUE");
      try
      {
         assertTrue(ScmCRConverter.convertToHTML(cr, "P", "CR0042", "created").endsWith("</html>"));
         // With the flag on, the text holds a "CR State History" section even though this CR has
         // no history entries.
         assertTrue(ScmCRConverter.convertToString(cr, "P", "CR0042", "created").contains("CR State History"));
      }
      finally
      {
         System.clearProperty("scm.mail.content.allnotes");
      }
   }
}
