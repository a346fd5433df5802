/*
 * Tests UIConfManager's shared configuration, read from .SCMui in the user's home directory. Each
 * case points user.home at a temporary folder, writes the file, and clears the static sharedData
 * so that instance() reads the file afresh. The finally block clears sharedData again and restores
 * user.home for later tests.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UIConfManagerTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void oldFormatFileIsConvertedKeepingTheInstallDirectoryAndEveryServer() throws Exception
   {
      String home = System.getProperty("user.home");
      System.setProperty("user.home", folder.getRoot().getPath());
      Files.write(new File(folder.getRoot(), ".SCMui").toPath(),
                  "/opt/old\nalpha:1099:*\nbeta:2099:\n".getBytes(StandardCharsets.UTF_8));
      UIConfManager.UIConfData.sharedData = null;
      try
      {
         UIConfManager.UIConfData data = UIConfManager.UIConfData.instance();
         assertEquals("/opt/old", data.getInstallDir());
         assertEquals(2, data.getRowCount());
         assertEquals("alpha", data.getDefaultHost());
         // Row 1 is beta and column 1 is its port, compared as the Integer 2099.
         assertEquals(2099, data.getValueAt(1, 1));
      }
      finally
      {
         UIConfManager.UIConfData.sharedData = null;
         System.setProperty("user.home", home);
      }
   }

   @Test
   public void deletingAServerAboveTheDefaultKeepsTheDefault() throws Exception
   {
      String home = System.getProperty("user.home");
      System.setProperty("user.home", folder.getRoot().getPath());
      Files.write(new File(folder.getRoot(), ".SCMui").toPath(),
                  "/opt/scm\nalpha:1099::\nbeta:2099::*".getBytes(StandardCharsets.UTF_8));
      UIConfManager.UIConfData.sharedData = null;
      try
      {
         // Deletes row 0 (alpha), which sits above the default; beta must still be the default
         // afterwards.
         new UIConfManager.UIConfTableModel().deleteRows(new int[] {0});
         assertEquals("beta", UIConfManager.UIConfData.instance().getDefaultHost());
      }
      finally
      {
         UIConfManager.UIConfData.sharedData = null;
         System.setProperty("user.home", home);
      }
   }
}
