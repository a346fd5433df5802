package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import scm.presentation.common.ScmDialog;

/** Maintains SCM Environment Properties */
public class SCMEnv {
	private static final String propertiesFileName = "scm.properties";
	private static final String fileSeparator = File.separator;
	/*
	 * Set of debug constants used to turn debugging on/off. Debugging is
	 * enabled by the property "SCM_DEBUG" which can be set to any combination
	 * of the following constant values (e.g. "SCM_DEBUG=DEPENDENCY_DEBUG"
	 * to enable dependency debugging or
	 * "SCM_DEBUG=DEPENDENCY_DEBUG;DELETE_DEBUG" to enable both).
	 */
	public static final String dependencyDebug = "DEPENDENCY_DEBUG";
	public static final String deleteDebug = "DELETE_DEBUG";
	public static final String connectDebug = "CONNECT_DEBUG";
	public static final String releaseDebug = "RELEASE_DEBUG";


	/** Private treemap caching previously looked up property values */
	private static TreeMap envCache = new TreeMap();


	/** Determines if the requested debug mode is on.
	 * @return boolean True is the mode is on - false otherwise
	 */
	public static boolean isDebuggingOn(String debugItem) {
		// The property is read on every call and matched by substring. Any separator therefore
		// works, and a mode whose name contains debugItem also matches.
		String modes = System.getProperty("SCM_DEBUG");
		if( modes == null || modes.length() == 0 ) {
			return false;
		} else if( modes.indexOf(debugItem) == -1 ) {
			return false;
		} else {
			return true;
		}
	}


	/** Returns SCM's server side rmi port number.
	 * @return int rmi port number, zero if none located.
	 */
	public static int getRMIPort() {
		// check if the rmi port number has been specified
		String port = getEnv("scm.rmi.portnumber");
		// A non-numeric value throws NumberFormatException.
		if( port == null ) { return 0; }
		else { return Integer.parseInt(port); }
	}


	/** Returns SCM's transport port number.
	 */
	public static int getTransportPort() {
		// check for port# explicit setting
		String port = getEnv("scm.transport.portnumber");
		if( port == null ) { return 1101; }
		else { return Integer.parseInt(port); }
	}


	public static int getCleanupInterval() {
		// try to get the value from scm.properties
		String interval = getEnv("scm.reservations.cleanup_interval");
		
		// if no value was set in scm.properties set a default value
		if( interval == null || interval.trim().equals("0") ) {
			// An unset value or "0" both fall back to 12.
			return 12;
		}
		
		return Integer.parseInt(interval.trim());
	}


	/** Returns the value of the named SCM property, cached after the first lookup.
	 * @return String the trimmed property value. null if none located.
	 */
	public static synchronized String getEnv(String propertyName) {
		// Missing properties are cached as null too, so a system property set after the first
		// lookup is never seen here. The method is synchronized because TreeMap is not
		// thread-safe.
		if( envCache.containsKey(propertyName) ) {
			return (String)envCache.get(propertyName);
		}

		String value=null;
		try {
			if(propertyName.startsWith("SCM_")) {
				// "SCM_FOO" is tried as "scm.foo" first, then under its own name.
				String subProperty = propertyName.substring(4, propertyName.length()).toLowerCase();
				value = System.getProperty("scm." + subProperty);
				if (value == null) {
					value = System.getProperty(propertyName);
				}
			}
			else if (propertyName.startsWith("scm.ssl.")) {
				// "scm.ssl.x" is tried as "ssl.x" first, and a warning is printed if that form is
				// found.
				value = System.getProperty(propertyName.substring(4, propertyName.length()));
				if (value == null) {
					value = System.getProperty(propertyName);
				}
				else {
					System.err.println("Deprecated SSL property \"" + propertyName.substring(4, propertyName.length()) + "\" detected.");
					System.err.println("Use \"" + propertyName + "\" instead.");
				}
			} else {
				value = System.getProperty(propertyName);
			}
		}
		catch(SecurityException ex) { value = null; }
		if( value != null ) { value = value.trim(); }
		envCache.put(propertyName,value);
		return value;
	}


	public static synchronized void setEnv(String key, String value) {
		// This only overrides the cache; system properties are left unchanged.
		envCache.put(key,value);
	}


	/** Configures the current SCM environment.
	 * @param installDir File the path to the directory where SCM is installed
	 */
	public static void obtainProperties(File installDir) {
		// load up the properties file for this product. exit if it cannot be read

		File propertiesFile = null;

		// load up the properties for this installation
		try {
			// get the properties file
			propertiesFile = new File(installDir+fileSeparator+"etc"+fileSeparator+propertiesFileName);

			// check if the properties file exists in the <installDir>/etc directory
			if( propertiesFile.exists() ) {

				/*
				 * read in the properties file and make the entries available to the system.
				 * these set properties are only available for this running process (ie servers)
				 */
				Properties sysprops = new Properties(System.getProperties());

				// Existing system properties act as defaults, so file entries override them and
				// other lookups still fall back to them. Values that getEnv cached before this
				// call stay unchanged.
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(propertiesFile));
				try { sysprops.load(in); } finally { in.close(); }

				System.setProperties(sysprops);

			} else {

				String errorString = "Unable to read scm.properties file.\n" +
									 "A possible cause of this is that the SCM installation has been manually removed or edited.\n";

				errorString += "To resolve -\n";

				errorString += "   " + "Either remove the \"" + System.getProperty("user.home") + File.separator + ".SCMserver" +
							   "\" file\n";

				errorString += "     and re-install the product (note - this will re-initialize your SCM database too),\n";
				errorString += "   Or contact Acme support for further assistance (support@acme.example).\n";

				try {
					// A dialog failure is ignored so that the message is still printed before
					// exiting.
					ScmDialog.showError(null, errorString);
				}
				catch(Exception e) { /* Do nothing */ }

				System.err.println(errorString);
				System.exit(1);
			}
		} catch(Exception e) {
			// some sort of error
			String errorString = "Unable to read scm.properties due to "+e.getMessage();
			System.err.println(errorString);
			System.exit(1);
		}

		// check if scm.root has been specified at install time
		if( System.getProperty("scm.root") == null ) {
			System.err.println("scm.root not specified.");
			System.exit(1);
		}
		
		// scm.root is replaced by the raw value read directly from the file when the file holds
		// "scm.root", a tab, then the value; a key=value entry keeps the value loaded above.
		String rawRoot = readPropertyFromFile("scm.root", propertiesFile);
		if (rawRoot != null) {
			System.setProperty("scm.root", rawRoot);
		}
	}


	/** Returns the install directory for scm based on classpath locations.
	 */
	public static String obtainRootFromClasspath() {
		String rootdir = null;

		StringTokenizer stok = new StringTokenizer(System.getProperty("java.class.path"), System.getProperty("path.separator"));
		while( stok.hasMoreTokens() ) {
			String token = stok.nextToken();
			if( token.indexOf("scmServer.jar") != -1 ||
				token.indexOf("scmUI.jar") != -1 ) {

				try {
					// The root is the jar's grandparent directory. For example,
					// "/opt/scm/lib/scmServer.jar" gives "/opt/scm". An entry without two parent
					// levels ends the search with null.
					rootdir = (new File(token)).getParentFile().getParentFile().getAbsolutePath();
					break;
				} catch(Exception e) { break; }
			}
		}

		return rootdir;
	}


	/** Reads the first matching property entry in a properties file.
	 */
	private static String readPropertyFromFile(String propName, File propertiesFile) {

		String propValue = null;

		try {

			// now read in scm installation properties and obtain the actual install directory
			BufferedReader br = new BufferedReader(new FileReader(propertiesFile));
			try {
			while( br.ready() ) {
				String line = br.readLine();
				// Fields are tab-separated, and consecutive tabs count as one. The name is trimmed
				// but the value is not, and the first non-empty match wins.
				StringTokenizer stok = new StringTokenizer(line, "\t");
				while(stok.hasMoreTokens()) {
					String token = stok.nextToken();
					if( token.trim().equals(propName) ) {
						if( stok.hasMoreTokens() ) {
							token = stok.nextToken();
							if( token.length() > 0 ) {
								return token;
							}
						}
					}
				}
			}
			} finally { br.close(); }

		} catch(Exception e) { e.printStackTrace(); }

		return propValue;
	}
}
