/*
 * Checks that obtainProperties reads etc/scm.properties under the given install root and puts
 * scm.root into the system properties. The system properties are set back in finally.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SCMEnvTest
{
   @Rule
   public TemporaryFolder install = new TemporaryFolder();

   /** The root given as key=value, as Properties files are written, is loaded. */
   @Test
   public void rootGivenAsKeyEqualsValueIsLoaded() throws Exception
   {
      File etc = install.newFolder("etc");
      // The file is written in key=value form, as Properties files use, under etc in the temporary
      // root.
      Files.write(new File(etc, "scm.properties").toPath(), "scm.root=/opt/scm\n".getBytes());
      Properties saved = System.getProperties();
      try
      {
         SCMEnv.obtainProperties(install.getRoot());
         assertEquals("/opt/scm", System.getProperty("scm.root"));
      }
      finally
      {
         System.setProperties(saved);
      }
   }
}
