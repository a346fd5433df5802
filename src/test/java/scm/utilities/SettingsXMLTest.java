/*
 * Round-trips view filters and dashboard settings through their XML forms. The values hold &, <
 * and >, so escaping on write and unescaping on read are both exercised. Writing what was read
 * must give the same XML again.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import scm.transport.ViewDefn_d;
import scm.transport.ViewFilters_d;

public class SettingsXMLTest
{
   @Test
   public void viewFiltersRoundTrip() throws Exception
   {
      HashMap dirs = new HashMap();
      dirs.put("main", new Vector(Arrays.asList("src", "a&b <c>")));
      Vector filters = new Vector();
      filters.add(new ViewDefn_d("R&D view", "main", new Vector(Arrays.asList("main", "dev")), dirs));
      // This view has an empty active object and a null directory map, and must still write and
      // read without error.
      filters.add(new ViewDefn_d("all", "", new Vector(Arrays.asList("x")), null));
      String xml = ViewFilterMgmt.toXMLString(new ViewFilters_d(filters, "R&D view"));

      ViewFilters_d read = ViewFilterMgmt.readFromString(xml);
      assertEquals("R&D view", read.getActiveView());
      ViewDefn_d active = read.getActiveViewDef();
      assertEquals("[main, dev]", active.getFilterObjs().toString());
      assertEquals("main", active.getActiveObj());
      assertEquals("[src, a&b <c>]", active.getDirs("main").toString());
      // Comparing the XML written a second time with the first proves nothing was lost or
      // reordered on the way.
      assertEquals(xml, ViewFilterMgmt.toXMLString(read));
      // Empty input is expected to give an object with no filters rather than an exception.
      assertEquals(0, ViewFilterMgmt.readFromString("").getFilters().size());
   }

   @Test
   public void dashboardSettingsRoundTrip() throws Exception
   {
      Vector graph = new Vector(Arrays.asList(new Object[] {"R&D tab",
         new Vector(Arrays.asList("Project", "State")), new Vector(Arrays.asList("P<1>", "Open & new")), "Open CRs"}));
      // Vector.equals compares element by element, so the URL with &, the flag string and the
      // nested graph vector must all come back unchanged and in order.
      Vector settings = new Vector(Arrays.asList(new Object[] {"http://host/cr?a=1&b=2", "true", graph}));

      assertEquals(settings, CRDashBoardMgmt.readFromString(CRDashBoardMgmt.toXMLString(settings)));
   }
}
