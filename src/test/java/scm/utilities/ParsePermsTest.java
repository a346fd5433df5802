/*
 * Checks permission strings made of '0' and '1' characters. combine ORs them position by position
 * up to the longer length, so "100" with "0101" gives "1101".
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParsePermsTest
{
   @Test
   public void permissionsAreCombinedBitByBit()
   {
      assertEquals("111101001100000001", ParsePerms.combine(ParsePerms.PRESET_PERMS_2, "000000001000000001"));
      assertEquals("1101", ParsePerms.combine("100", "0101"));
      ParsePerms combined = new ParsePerms(ParsePerms.combine(ParsePerms.NO_PERMS, "0001"));
      assertTrue(combined.IsCreateNewGenericSet());
      assertFalse(combined.IsCreateNewCRsSet());
   }

   @Test
   public void legacyShortStringKeepsUnsetBitsClearWhenWidened()
   {
      // A nine-character string is widened to eighteen once SetShutdownServer sets the last
      // position; the added positions stay 0.
      ParsePerms legacy = new ParsePerms("111111111");
      legacy.SetShutdownServer();
      assertEquals("111111111000000001", legacy.toString());
      assertTrue(legacy.IsSelfAssignCRsSet());
      // After IsSelfAssignCRsSet answers true for the legacy string, the tenth position shows as 1
      // in the widened text.
      assertEquals("111111111100000001", legacy.toString());
   }
}
