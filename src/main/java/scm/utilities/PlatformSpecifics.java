package scm.utilities;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.SwingUtilities;

import scm.presentation.common.ScmBaseFrame;

/**
 * This class should be used as the single location, when feasible,
 * for any logic that requires branching depending upon the platform
 * (such as Windows vs Mac).
 * This class should provide various attributes and methods to
 * control the platform-specific behavior. For example:
 * a) right mouse click detection (due to popup regardless of click on a Mac)
 *    method isRightMouseSelected(MouseEvent e)
 * b) directory for web start cache
 * c) library name/location
 **/

public class PlatformSpecifics
{
	private PlatformSpecifics() {}

   public static boolean isRightMouseSelected(MouseEvent e)
   {
      if ( System.getProperty("os.name").startsWith("Mac OS") )
      {
         return e.isPopupTrigger();
      }
      else
      {
         return SwingUtilities.isRightMouseButton(e);
      }
   }

   public static boolean isWindows()
   {
      String os = System.getProperty("os.name");
      if (os.substring(0, 3).equalsIgnoreCase("Win"))
      {   return true;
      }

      return false;
   }
   
   public static boolean isMac()
   {
      String os = System.getProperty("os.name");
      return os.startsWith("Mac");
   }

   /** Get a File object for the regassoc.exe program.
    * @return The path to regassoc.exe, or null if it could not be located.
    */
   public static File findRegAssoc()
   {
      File    answer;
      boolean debug = false;
      String  pathDelim = File.separator;

      try
      {
         File chooserDir = new File(".." + pathDelim + "winutils").getCanonicalFile();

	      String property = System.getProperty("SpectrumSCM.webStart.debug");
	      if ((property != null) && (property.equalsIgnoreCase("on"))) debug = true;

         if  ((chooserDir.exists()) && (chooserDir.isDirectory()))
         {
            if (debug) System.out.println("WebStartDebug: winu=" + chooserDir.getAbsolutePath());
            answer =  new File(chooserDir + pathDelim + "regassoc.exe");
         }
         else
         {
            // Webstart scenario
            answer = findRegAssocFallback(debug);
         }
      }
      catch (Exception e)
      {
         System.err.println("Exception caught in evaluating winutils/regassoc");
         e.printStackTrace();
         answer = null;
		}

      if (debug)
      {
         if (answer == null)  System.out.println("WebStartDebug: using chooserFile null");
         else System.out.println("WebStartDebug: using chooserFile " + answer.getAbsolutePath());
      }

      return answer;
   }

   /**
    * Webstart fallback scenario
    * Locates winutils.jar (locally or by download from the codebase),
    * unjars it when needed and returns the regassoc.exe inside it.
    */
   private static File findRegAssocFallback(boolean debug)
   {
      final String  pathDelim = File.separator;
      // Key to store lastModified timestamp of unjarred REGASSOC file
      final String winUtilsDoneFlag = "winutils"+pathDelim+"META-INF"+pathDelim+"doneFlag";
      File    regAssoc       = null;
      File    webStartDir    = null;
      File    winjar         = null;
      long    WinJarLastMod  = 0;

      // Note this section is *not* executed when the WINUTILS_DIR is valid.
      try
      {
         boolean isnetwork = false;
         boolean isLocal = false;

         URL url = ScmBaseFrame.locateResource("winutils.jar");
         if (debug)
               System.out.println("WebStartDebug: url file="+url.getFile());

         String winJarURL = URLDecoder.decode(url.getFile(), "UTF-8");
         int    pling  = winJarURL.indexOf('!');
         
         if (winJarURL.startsWith("file:"))
         {
            winJarURL = winJarURL.substring(5, pling);
            isLocal = true;
         }
         else if (winJarURL.startsWith("http:"))
            isnetwork = true ;

         if (isnetwork)
         {
            // retrieve the winutils.jar from the server into the local file system
            BasicService bservice = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
            URL codeBase = bservice.getCodeBase();

            URL winUtilsJarURL = new URL(codeBase, "winutils.jar");
            URLConnection urlConn = winUtilsJarURL.openConnection();
            urlConn.setAllowUserInteraction(false);
            urlConn.setUseCaches(true);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(false);
            urlConn.connect();

            URL winUtilsJarCodebase = urlConn.getURL();
            //Get the last modified in the urlConnection
            WinJarLastMod = urlConn.getLastModified();
            if(debug)
            {
               Date webLastMod = new Date(WinJarLastMod);
               System.out.println("urlConn="+winUtilsJarCodebase);
               System.out.println("urlConn lastMod="+SCMDateTime.yyyyMMdd_HHmmss.format(webLastMod));
            }

            File localTmpJar = null;
            webStartDir = new File(System.getProperty("java.io.tmpdir"));
            File doneFlag = new File(webStartDir, winUtilsDoneFlag);
            boolean downloadTheFile = (!doneFlag.exists() || (doneFlag.lastModified() < WinJarLastMod));


            if(downloadTheFile)
            {
               if (debug)
                  System.out.println("Downloading from URL");
               InputStream webJarInputStream = urlConn.getInputStream();
               FileOutputStream localJarOutputStream = null;
               try
               {
                  localTmpJar = File.createTempFile("winutils", ".jar");
                  localJarOutputStream = new FileOutputStream(localTmpJar);
                  int bytesRead = -1;
                  byte[] buffer = new byte[1024];
                  while ((bytesRead = webJarInputStream.read(buffer)) != -1)
                     localJarOutputStream.write(buffer, 0, bytesRead);
               }
               finally
               {
                  try
                  {
                     webJarInputStream.close();
                  }
                  finally
                  {
                     if (localJarOutputStream != null)
                        localJarOutputStream.close();
                  }
               }
               winjar = localTmpJar;
            }
            else
            {
               if (debug)
                  System.out.println("Download is up to date");
               return new File(webStartDir+pathDelim+"winutils"+pathDelim+"regassoc.exe");
            }
         }
         else if (isLocal)
         {
            // handle local file deployments
            webStartDir = new File(winJarURL).getParentFile();
            if(debug)
               System.out.println("WebStartDebug: webStartDir="+webStartDir.getAbsolutePath());

            if (!webStartDir.isDirectory())
            {
               if (debug) System.out.println("WebStartDebug: Is not a directory !");
               return null;
            }

            winjar = new File(webStartDir, "RMwinutils.jar");
            if(debug)
               System.out.println("WebStartDebug: winjar="+winjar.getAbsolutePath());

            if(!winjar.exists())
            {
               if (debug) System.out.println("WebStartDebug: Does not exist !");
               return null;
            }
            WinJarLastMod = winjar.lastModified();
         }
      }
      catch (Exception e)
      {
			if (debug) e.printStackTrace();
         return null;
      }
      catch (Error err)
      {
			if (debug) err.printStackTrace();
         return null;
      }

      if (winjar == null)
      {
         if (debug) System.out.println("WebStartDebug: no winjar found, returning null");
         return null;
      }
      // When executing Webstart, unjar the winutils.jar if it has not already done
      // so or if the winutils.jar has been updated.
      File doneFlag = new File(webStartDir, winUtilsDoneFlag);
      File beEvilAndNeverDoThis = null;
      boolean isDoneFlag = false;

      if (debug)
      {
         Date regLastMod = new Date(doneFlag.lastModified());
         System.out.println("WebStartDebug: winu="+doneFlag.getAbsolutePath()+
                            ", lastMod="+SCMDateTime.yyyyMMdd_HHmmss.format(regLastMod));
      }

      // consistency check
      if (doneFlag.exists() && WinJarLastMod!=0 &&
          WinJarLastMod<=doneFlag.lastModified())
      {
         isDoneFlag = true;
         if (debug) System.out.println("WebStartDebug: is upto date");
      }
      else
      {
         if (debug) System.out.println("WebStartDebug: update needed");
			String result = SCMFileMgmt.unjar("file:"+winjar.getAbsolutePath(),
                                           webStartDir+pathDelim+"winutils");

			if (result != null)
         {
            ;  // there was a problem
            System.err.println("Error unpacking winutils: "+result);
         }
         else if (doneFlag.exists())
         {
            // since the unzip succeeded and the doneFlag exists, set its
            // last mod value to the winjar value.
            if (debug) System.out.println("WebStartDebug: unpack succeeded, updating done flag");
            doneFlag.setLastModified(WinJarLastMod);
            isDoneFlag = true;
         }
         else
         {
            try {
               if (debug) System.out.println("WebStartDebug: unpack succeeded, creating done flag");
               doneFlag.createNewFile();
               doneFlag.setLastModified(WinJarLastMod);
               isDoneFlag = true;
            }
            catch (Exception e) {
               // eat it, the unpack is retried on the next call
            }
         }
      }
      if (isDoneFlag)
         beEvilAndNeverDoThis = new File(webStartDir+pathDelim+"winutils"+pathDelim+"regassoc.exe");

		return beEvilAndNeverDoThis;
   }
}
