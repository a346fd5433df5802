/*
 * Feeds a package definition document as bytes to PackageXMLReader and checks what it collected.
 * Package names keep document order, and item attributes land on PackageItem_d fields, with
 * extractDir stored as extractToDir. A Package with no items yields an empty list.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import scm.transport.PackageDefn_d;
import scm.transport.PackageItem_d;

public class PackageXMLReaderTest
{
   @Test
   public void packagesAreReadWithTheirItemsInOrder() throws Exception
   {
      PackageXMLReader reader = new PackageXMLReader();
      reader.parseArray(("<packages><Package name=\"web\">"
         + "<PackageItem project=\"P\" generic=\"main\" type=\"Release\" component=\"R1\" extractDir=\"rel\"/>"
         + "<PackageItem project=\"P\" generic=\"main\" type=\"Directory\" component=\"src/lib\" extractDir=\"\"/>"
         + "</Package><Package name=\"empty\"/></packages>").getBytes(StandardCharsets.UTF_8));

      assertEquals("[web, empty]", reader.getPackageNames().toString());
      PackageDefn_d web = (PackageDefn_d)reader.getPackages().get(0);
      assertEquals(2, web.cPackageItems.size());
      PackageItem_d release = (PackageItem_d)web.cPackageItems.get(0);
      // The attributes are joined with "|" so a single assert checks all five fields of the first
      // item.
      assertEquals("P|main|Release|R1|rel", release.project + "|" + release.generic + "|" + release.type + "|"
                   + release.component + "|" + release.extractToDir);
      assertEquals("src/lib", ((PackageItem_d)web.cPackageItems.get(1)).component);
      // The self-closed "empty" package must give an empty item list, not null.
      assertEquals(0, ((PackageDefn_d)reader.getPackages().get(1)).cPackageItems.size());
   }
}
