/*
 * Exercises SCMLog's static logging with SCM_VAR pointed at a temporary folder or cleared.
 * Reflection resets the private static instance before and after each case, and the teardown also
 * clears SCM_VAR, so one case's log is not reused by the next.
 */
package scm.utilities;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SCMLogTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** Starts each case with no log open, as a new process does. */
   private static void closeLog() throws Exception
   {
      // The name must match SCMLog's private static field; otherwise getDeclaredField throws
      // NoSuchFieldException.
      Field instance = SCMLog.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
   }

   @After
   public void tearDown() throws Exception
   {
      closeLog();
      SCMEnv.setEnv("SCM_VAR", null);
   }

   @Test
   public void messagesAndStackTracesGoToTheDailyLog() throws Exception
   {
      closeLog();
      File logs = folder.newFolder("logs");
      SCMEnv.setEnv("SCM_VAR", folder.getRoot().getPath());
      SCMLog.log("started", new IllegalStateException("boom"));
      // The log is expected under SCM_VAR/logs, named by SCMDateTime.getLogDate() plus ".log".
      String log = new String(Files.readAllBytes(new File(logs, SCMDateTime.getLogDate() + ".log").toPath()),
                              StandardCharsets.UTF_8);
      assertTrue(log.contains("|started"));
      assertTrue(log.contains("java.lang.IllegalStateException: boom"));
   }

   @Test
   public void errorsAreLoggedWithoutALogFile() throws Exception
   {
      closeLog();
      SCMEnv.setEnv("SCM_VAR", null);
      SCMLog.printStackTrace(new Exception("no log"));
      // There is no assertion here: the case passes as long as neither call throws while SCM_VAR
      // is unset.
      SCMLog.processError(SCMLog.MODE_STACK_TRACE, new Exception("no log"), this, "test", "failed", "data");
   }
}
