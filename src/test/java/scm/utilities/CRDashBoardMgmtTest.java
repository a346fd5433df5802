package scm.utilities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class CRDashBoardMgmtTest
{
   @Test
   public void dashboardSettingsRoundTrip() throws Exception
   {
      Vector graph = new Vector(Arrays.asList(new Object[] {"R&D tab",
         new Vector(Arrays.asList("Project", "State")), new Vector(Arrays.asList("P<1>", "Open & new")), "Open CRs"}));
      Vector settings = new Vector(Arrays.asList(new Object[] {"http://host/cr?a=1&b=2", "true", graph}));

      assertEquals(settings, CRDashBoardMgmt.readFromString(CRDashBoardMgmt.toXMLString(settings)));
   }
}
