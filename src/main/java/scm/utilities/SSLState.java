/*
 * Decides at startup whether SSL is on and, when it is, registers a security provider and builds
 * SSL server sockets from environment settings. initialize classifies the component, reads its
 * arguments, applet parameter, configured default or environment variables, and sets the two
 * static flags that useSSL and useLiteSSL later report. It then calls loadDefaultSSLProvider,
 * which does nothing unless a flag is set. createServerSocket reads keystore settings for one of
 * two server kinds and ends the process if building the SSL context fails. The flags are only ever
 * set to true here, so initialize must run before the getters mean anything.
 */
package scm.utilities;

import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLServerSocketFactory;
import javax.swing.JApplet;

import scm.Scm;

/**
 * Provides information on the SSL state of the client or server.
 */
public class SSLState
{

//------------------------------------------------------------------------------

public static final int SCM_SSL_TYPE = 1;
/**
 * Type codes for createServerSocket: SCM_SSL_TYPE reads the scm.ssl.* variables and HTTP_SSL_TYPE
 * reads the scm.http.ssl.* variables.
 */
public static final int HTTP_SSL_TYPE = 2;

//------------------------------------------------------------------------------
public final static String SSL_ARG = "-ssl";
/**
 * Starts false and is only ever set to true by initialize, so useSSL reports false until
 * initialize has run and found SSL requested.
 */
private static boolean sslEnabled  = false;
/**
 * Set only on the server branch, and only when the component text starts with "scm.Scmd".
 */
private static boolean liteSslEnabled = false;

//------------------------------------------------------------------------------
private static final String PROVIDER_CLASS = "com.sun.net.ssl.internal.ssl.Provider";
private final static String FILE_SEPARATOR = System.getProperty("file.separator");


//------------------------------------------------------------------------------
/**
 * Initializes SSL for a client, server or applet to verify if SSL is enabled or not.
 * <P>
 * @param component
 */
public static void initialize(Object component, String[] args)
	throws SecurityException, ClassNotFoundException, Exception
{
	// The component is classified by its toString text, not its class; "scm.Scmd" also starts with
	// "scm.Scm", so both prefixes are tested to send the daemon to the server branch, as is any
	// text not starting with "scm.Scm".
	String cls = component.toString();
	boolean c = cls.startsWith("scm.Scm");
	boolean d = cls.startsWith("scm.Scmd");
	
	if (c && (!d))
	{
		// Client, applet or whatever.
		if (Scm.isApplet())
		{
			// Applet.
			JApplet applet = null;
			// In applet mode the component must be a JApplet or the cast throws
			// ClassCastException.
			applet = (JApplet)component;
			String useSSL = applet.getParameter("USE_SSL");
			if (useSSL != null)
			{
				// Only "true" or "yes", ignoring case, turns SSL on; any other value or a missing
				// parameter leaves the flag as it was.
				if (useSSL.equalsIgnoreCase("true") || useSSL.equalsIgnoreCase("yes"))
				{
					sslEnabled = true;
				}
			}
		}
		else
		{
			// Client.  Check the arguments and the configured default.
			if ((SSLState.containsArg(args, SSLState.SSL_ARG)) ||
			    (UIConfManager.UIConfData.instance().getDefaultSSL()))
			{
				// With null args, as from the one-argument overload, only the configured default
				// can enable SSL here.
				sslEnabled = true;
			}
		}
	}
	else
	{
		// Server.
		if ((SSLState.containsArg(args, SSLState.SSL_ARG)) ||
		    ((SCMEnv.getEnv("scm.ssl.inUse") != null) &&
		     ((SCMEnv.getEnv("scm.ssl.inUse").equalsIgnoreCase("true")) ||
		      (SCMEnv.getEnv("scm.ssl.inUse").equalsIgnoreCase("yes")))))
		{
			// Unlike the scm.http.ssl.inUse test below, these comparisons ignore case, so "TRUE"
			// or "Yes" also enable SSL.
			sslEnabled = true;
			if (d) SCMLog.log("SSL enabled.");
		}
		if (d)
		{
			// This comparison is case-sensitive, so only exactly "true" or "yes" enables SCMlite
			// SSL.
			if ((SCMEnv.getEnv("scm.http.ssl.inUse") != null) &&
			    ((SCMEnv.getEnv("scm.http.ssl.inUse").equals("true")) ||
			     (SCMEnv.getEnv("scm.http.ssl.inUse").equals("yes"))))
			{
				liteSslEnabled = true;
				SCMLog.log("SCMlite SSL enabled.");
			}
		}
	}
	if (sslEnabled || liteSslEnabled)
	{
		loadDefaultSSLProvider(component);
	}

} // initialize

//------------------------------------------------------------------------------
/**
 * Initializes SSL for a client, server or applet to verify if SSL is enabled or not.
 * <P>
 * @param component
 */
public static void initialize(Object component)
	throws SecurityException, ClassNotFoundException, Exception
{
	// containsArg treats null args as no match, so the "-ssl" argument can never apply through
	// this overload.
	initialize(component,null);
} // initialize

//------------------------------------------------------------------------------
/**
 * Returns whether SSL is enabled or not.
 * <P>
 * @return boolean
 */
public static boolean useSSL()
{
	return(sslEnabled);
}// useSSL

//------------------------------------------------------------------------------
/**
 * Returns whether SCMlite SSL is enabled or not.
 * <P>
 * @return boolean
 */
public static boolean useLiteSSL()
{
	return(liteSslEnabled);
}// useLiteSSL

/**
 * Loads the default Sun Java SSL Provider.
 * <P>
 * @param component
 */
public static void loadDefaultSSLProvider(Object component)
	throws SecurityException, ClassNotFoundException, Exception
{
	// Returns at once when neither flag is set, so a direct call before initialize registers
	// nothing.
	if (!sslEnabled && !liteSslEnabled) return;

	// Object to hold the provider name and class.
	Provider provider      = null;
	Constructor constr     = null;
	Class provider_class   = null;

	// Get the class.
	provider_class         = null;
	// The provider class is loaded through the component's own class loader; loadClass throws
	// ClassNotFoundException when the class cannot be found.
	provider_class = component.getClass().getClassLoader().loadClass(PROVIDER_CLASS);
	if (provider_class != null)
	{
		// Get the constructor.
		constr = provider_class.getConstructor();
		if (constr != null)
		{
			// Get an instance of the provider.
			provider = (Provider)constr.newInstance();
			// Security.addProvider appends the provider at the lowest preference and returns -1
			// without adding it if a provider of that name is already installed, so repeated
			// initialize calls register it once.
			if (provider != null)
			{
				// Add the provider to the list of available security providers.
				Security.addProvider(provider);
				return;
			}
			else
			{
				throw new ClassNotFoundException("Unable to obtain a " + PROVIDER_CLASS + " instance.");
			}
		}
		else
		{
			throw new ClassNotFoundException("Unable to obtain " + PROVIDER_CLASS + "'s constructor.");
		}
	}
	else
	{
		throw new ClassNotFoundException("Unable to load " + PROVIDER_CLASS + ".");
	}
} // loadDefaultSSLProvider

//------------------------------------------------------------------------------
private static boolean containsArg(String[] args, String arg)
{
	// A null array means no match; matching is exact and case-sensitive, so "-SSL" does not count.
	if (args == null) return(false);
	for (int i = 0; i < args.length; i++)
	{
		if (args[i].equals(arg))
		{
			return(true);
		}
	}
	return(false);
} // containsArg

//------------------------------------------------------------------------------
/**
 * Creates a SSL Server Socket.
 *
 * <BR>
 */
public static ServerSocket createServerSocket(int type, int port) throws IOException
{
	SSLServerSocketFactory factory = null;
	ServerSocket serverSocket      = null;

	// Keystore data. Env variables
	String protocol                 = null;
	String keyManagerAlgorithm      = null;
	String keyStoreFilename         = null;
	String keyStoreType             = null;
	String keyStorePassword         = null;
	String keyAlias                 = null;
	String keyPassword              = null;
	String exceptionMessage         = null;
	String varName                  = null;

	// varName holds the variable prefix used to build error messages, e.g. HTTP_SSL_TYPE gives
	// "Unable to obtain scm.http.ssl.protocol."; any other type throws IOException before anything
	// is read.
	switch (type)
	{
		case SCM_SSL_TYPE:
		{
			// populate variables for an scmd.
			protocol           = SCMEnv.getEnv("scm.ssl.protocol");
			keyManagerAlgorithm = SCMEnv.getEnv("scm.ssl.keymanager.algorithm");
			keyStoreFilename   = SCMEnv.getEnv("scm.ssl.keystore.filename");
			keyStoreType       = SCMEnv.getEnv("scm.ssl.keystore.type");
			keyStorePassword   = SCMEnv.getEnv("scm.ssl.keystore.password");
			keyAlias           = SCMEnv.getEnv("scm.ssl.key.alias");
			keyPassword        = SCMEnv.getEnv("scm.ssl.key.password");
			varName            = "scm.ssl";

			break;
		}
		case HTTP_SSL_TYPE:
		{
			// populate variables for the HTTP (SCMlite) server.
			protocol           = SCMEnv.getEnv("scm.http.ssl.protocol");
			keyManagerAlgorithm = SCMEnv.getEnv("scm.http.ssl.keymanager.algorithm");
			keyStoreFilename   = SCMEnv.getEnv("scm.http.ssl.keystore.filename");
			keyStoreType       = SCMEnv.getEnv("scm.http.ssl.keystore.type");
			keyStorePassword   = SCMEnv.getEnv("scm.http.ssl.keystore.password");
			keyAlias           = SCMEnv.getEnv("scm.http.ssl.key.alias");
			keyPassword        = SCMEnv.getEnv("scm.http.ssl.key.password");
			varName            = "scm.http.ssl";
			break;
		}
		default:
		{
			throw(new IOException("Server Socket type not provided."));
		}
	}

	try
	{
		// exceptionMessage is updated before each step so the catch logs the step that failed;
		// e.g. an unset keystore password makes toCharArray throw NullPointerException and the log
		// reads "Unable to obtain scm.ssl.keystore.password."
		exceptionMessage = "Unable to obtain " + varName + ".protocol.";
		SSLContext context = SSLContext.getInstance(protocol);

		exceptionMessage = "Unable to obtain " + varName + ".keymanager.algorithm.";
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyManagerAlgorithm);

		exceptionMessage = "Unable to obtain " + varName + ".keystore.type.";
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		
		exceptionMessage = "Unable to obtain " + varName + ".keystore.password.";
		char[] _keyStorePassword = keyStorePassword.toCharArray();

		exceptionMessage = "Unable to obtain " + varName + ".key.alias.";
		// A null or empty alias fails with a bare Exception, relying on the message set just
		// above.
		if ((keyAlias == null) || (keyAlias.equals("")))
		{
			throw new Exception();
		}

		exceptionMessage = "Unable to obtain " + varName + ".key.password.";
		char[] _keyPassword = keyPassword.toCharArray();
	
		// The keystore path is built under SCM_VAR, e.g. SCM_VAR "/var/scm" and filename
		// "server.ks" give "/var/scm/etc/security/ssl/server.ks" on a Unix-style system.
		String filename = SCMEnv.getEnv("SCM_VAR") + 
											 FILE_SEPARATOR + "etc" + 
											 FILE_SEPARATOR + "security" + 
											 FILE_SEPARATOR + "ssl" +
											 FILE_SEPARATOR + keyStoreFilename;

		exceptionMessage = "Unable to load the " + varName + ".keystore.filename " + filename + ".";
		FileInputStream keyStoreStream = new FileInputStream(filename);
		try
		{
			keyStore.load(keyStoreStream, _keyStorePassword);
		}
		finally
		{
			// Closed in finally so the stream is released even when load fails on a wrong password
			// or keystore format.
			keyStoreStream.close();
		}

		// check if the key alias exists in the store
		if (!keyStore.containsAlias(keyAlias))
		{
			exceptionMessage = keyAlias + "not found in " + filename;
			throw new Exception();
		}

		exceptionMessage = "Unable to initialize the KeyManager";
		keyManagerFactory.init(keyStore, _keyPassword);

		exceptionMessage = "Unable to initialize SSL Context.";
		// Null trust managers and a null random source make the context use the installed defaults
		// for both.
		context.init(keyManagerFactory.getKeyManagers(), null, null);

		exceptionMessage = "Unable to generate a SSL Server Factory.";
		factory = context.getServerSocketFactory();
	}
	catch (Exception exception)
	{
		SCMLog.log(exceptionMessage);
		// Every setup failure logs one message and ends the process with status 1, so callers see
		// an IOException only from the default case or from binding the port below.
		System.exit(1);
	}
	return factory.createServerSocket(port);
}

} // SSLState
