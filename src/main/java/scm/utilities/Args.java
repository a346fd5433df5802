package scm.utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command-line parser for the whole process. All state is static and shared, and each initialize
 * call replaces it.
 */
public class Args
{
	public static final String version = new String("@(#)Args.java\t4.1.2.3 3/9/98 10:34:17 - Jordan Vale");

	static Hashtable options = new Hashtable();
	static Vector args; // all arguments
	static Vector    unassocArgs; // unassociated argument
	static String processName; // process' name

	public static void initialize(
        Object main, String[] args )
	{
		parse(args);
		setProcessName(main);
	}

	public static void initialize(
        String main, String[] args )
	{
		parse(args);
		processName = main;
	}

	/**
	 * The options table is cleared only here. A second initialize without this merges the options
	 * from both calls.
	 */
	public static void uninitialize()
	{
		options = new Hashtable();
		args = null;
		unassocArgs = null;
		processName = null;
	}

	/**
	 * A -name argument starts an option, with the name lowercased. The next non-dash argument
	 * becomes its value. An option followed by another dash argument or by the end gets "". A lone
	 * - names the option "". Either -- or the first bare argument not taken as a value ends option
	 * parsing, and everything after it is unassociated. Example: -F a b -v gives f=a, with b and
	 * -v unassociated.
	 */
	private static void parse(
        String[] args )
	{
		// A true value indicates the argument is associated to an option.
		// A false value indicates the argument is not associated to any
		// option & is thus deemed an "unassociated argument".
		boolean  associatedArg = false;
		boolean      afterDash = false;
		boolean usedDoubleDash = false;
		String         option = null;

		int numberOfArgs = args.length;
		Args.args = new Vector (numberOfArgs);
		Args.unassocArgs = new Vector (numberOfArgs);
		for ( int argCount = 0; argCount < numberOfArgs; argCount++ )
		{
			// Every argument, including -- and option words, is kept in args in order.
			Args.args.addElement(new String(args[argCount]));
			if (!usedDoubleDash)
			{
				// An empty argument counts as a bare argument, not as a dash.
				if (args[argCount].length() == 0
				|| args[argCount].charAt(0) != '-')
				// ** Current arg is not marked by dash
				{
					if (afterDash)
					{
						options.put(option, args[argCount]);
						afterDash = false;
					}
					else
					{
						Args.unassocArgs.addElement(
                            new String(args[argCount]));
						// Reuses the double-dash flag, so from here on nothing is parsed as an
						// option.
						usedDoubleDash = true;
					}
				}
				else // if ( args[argCount].length() == 0
		             //   || args[argCount].charAt( 0 ) != '-' )
				// ** Current arg is marked by dash
				{
					if ( args[argCount].charAt( 0 ) == '-' )
					// ** Get the dash
					{
						if ( args[argCount].length() == 1 )
						// ** Only got the dash
						{
							if ( afterDash )
							{
								options.put( option, "" );
							}
							afterDash = true;
							option = "";
						}
						else // if ( args[ argCount ].length() == 1 )
						{
							if ( args[argCount].charAt( 1 ) != '-' )
							// ** Single Dash
							{
								if ( afterDash )
								{
									options.put( option, "" );
								}
								option = (args[ argCount ].substring(1))
                                    .toLowerCase();
								afterDash = true;
							}
							else // if ( args[ argCount ].charAt( 1 ) == '-' )
							// ** Double Dash
							{
								if ( afterDash )
								{
									// Initialize the option prior to
									// encountering the double dash.
									options.put( option, "" );
								}
								afterDash = false;
								// Do not parse any more arguments as options
								usedDoubleDash = true;
							}
						}
					}
				}
			}
			else // if ( !usedDoubleDash )
			{
				Args.unassocArgs.addElement( new String( args[argCount] ) );
			}
		}

		if ( afterDash )
		{
			// Initialize the option without an argument.
			options.put( option, "" );
		}

		// To save memory, trim the vectors to the minimum size.
		Args.args.trimToSize();
		unassocArgs.trimToSize();
	}

	private static void setProcessName(
        Object main )
	{
		String className = main.getClass().getName();
		processName = className;
	}

	public static String[] args()
	{
		int size = args.size();
		String[] args = new String[size];
		for (int i = 0; i < size; i++)
		{
			args[i] = (String)Args.args.elementAt( i );
		}
		return args;
	}

	public static int getNumberOfArgs()
    throws Exception
	{
		if ( args == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return args.size();
	}

	// retrieves individual arguments 
	public static String getArg(
        int argNumber )
    throws Exception
	{
		if ( args == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return (String) args.elementAt( argNumber );
	}

	public static Enumeration getArgs()
    throws Exception
	{
		if ( args == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return args.elements();
	}

	// retrieves the number of options 
	public static int getNumberOfOptions()
    throws Exception
	{
		if ( options == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return options.size();
	}

	// retrieves an enumeration of all options 
	public static Enumeration getOptions()
    throws Exception
	{
		if ( options == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return options.keys();
	}

	// get the argument value for a specified option
	public static String getOptionArg( String option )
    throws Exception
	{
		if ( options == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		// Returns null for an unknown option and "" for one given without a value. The name is
		// lowercased to match how parse stored it.
		return (String) options.get( option.toLowerCase() );
	}

	// tests for the existence of a specified option
	public static boolean isOption( String opt )
    throws Exception
	{
		Enumeration options = getOptions();
		while ( options.hasMoreElements() )
		{
			if ( ( (String) options.nextElement() ).equals( opt.toLowerCase() ) )
			{
				return true;
			}
		}
		return false;
	}

	// get the size of the unassociated argument vector 
	public static int numberOfUnassocArgs()
    throws Exception
	{
		if ( unassocArgs == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return unassocArgs.size();
	}

	// get individual unassociated-arguments
	public static String getUnassocArg(
        int unassocArgNumber )
    throws Exception
	{
		if ( unassocArgs == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return (String) unassocArgs.elementAt( unassocArgNumber );
	}

	// get the enumeration of all unassociated-arguments
	public static Enumeration getUnassocArgs()
	throws Exception
	{
		if ( unassocArgs == null )
		{
			throw new Exception( "Args class not initialized" );
		}
		return unassocArgs.elements();
	}

	// returns true only if argName is unassociated
	public static boolean isUnassocArg(
        String argName )
	throws Exception
	{
		Enumeration unassocArgs = getUnassocArgs();
		while ( unassocArgs.hasMoreElements() )
		{
			if ( ( (String) unassocArgs.nextElement() )
            .equalsIgnoreCase( argName ) )
			{
				return true;
			}
		}
		return false;
	}

	public static String getProcessName()
    throws Exception
	{
		if ( processName == null )
		{
			throw new Exception( "Args class not initialized" );
		}

		return processName;
	}

}
