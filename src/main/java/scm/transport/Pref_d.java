/*
 * Holds a user's client preferences (look and feel, fonts, editor and diff-editor command lists,
 * report viewers, proxy, window geometry, user level and unlock option) and decides which external
 * command opens a file. The main constructor copies the strings, splits the report viewer text
 * with parseCommaList and builds both command lists through EditCommand_d.initEditCommands; the
 * copy constructor shares the same lists. useCmdLineEditor and useCmdLineDiffEditor combine a
 * boolean setting with a nullable override, and the editor variant may add a regassoc command on
 * Windows. findBestCmdLine picks a command by its open-with flag or by matching the file name
 * against each command's pattern.
 */
package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import scm.utilities.PlatformSpecifics;

// Preference data manager
public class Pref_d implements Serializable {
    // Manage the Preference Options

    public String cLookAndFeel = null;
    public String cFontSize = null;
    public String cEditorFont = null;
    public Vector cEditorCmdLines = null;
    public Vector cDiffEditorCmdLines = null;
    public String cCRFilters = null;
    public String cReportCmdLine = null;
    /**
     * Both constructors replace this initial list before returning.
     */
    public Vector cReportViewers = new Vector( 5 );
    public String cToolBar = null;
    public String cCurrentProj = null;
    public String cProxyHost = null;
    public String cProxyPort = null;
    public String cCRDashboarSettings = null;
    public String cMainDisplay = null;
    public boolean cUseProxy;
    public boolean cUseCmdLine;
    public boolean cUseDiffCmdLine;
    /**
     * Tri-state override for cUseCmdLine: null defers to the boolean, FALSE forces the command
     * line editor off, and TRUE skips the boolean, leaving only the list-size check.
     * cUseDiffCmdLineOverride works the same way for the diff editor.
     */
    public Boolean cUseCmdLineOverride = null;
    public Boolean cUseDiffCmdLineOverride = null;
    public boolean cUseAnalyzer;
    public int cXPosition;
    public int cYPosition;
    public int cXSize;
    public int cYSize;
    public int cTreeWidth;
    public int cPane1Pos;
    public int cPane2Pos;
    public int cPane3Pos;
    public int cEditorTabSize;
    public boolean cEditorShowWhiteSpaceDiffs;
    public String cUserLevel;
    public String cUnlockOption;

    public static String UserLevelRegular  = "REGULAR";
    public static String UserLevelAdvanced = "ADVANCED";
    public static String UserLevelDefault  = UserLevelRegular;

    public static String UnlockOptionLeave = "LEAVE";
    public static String UnlockOptionReadOnly = "READ-ONLY";
    public static String UnlockOptionReset = "RESET";
    public static String UnlockOptionRemove = "REMOVE";
    public static String UnlockOptionDefault = UnlockOptionReadOnly; 

    public static String MAINDISPLAY = "ScmMainDisplay";
    public static String DASHBOARD = "CRDashBoard";

    /**
     * The arguments copied with new String (lookAndFeel, fontSize, editorFont, reportCmdLine,
     * proxyHost, proxyPort and toolbar) must be non-null, since that constructor throws
     * NullPointerException on null. currentProj, crFilters, the user level, unlock option,
     * dashboard and main display values may be null. Both override flags start null, so the
     * boolean settings decide until something sets an override.
     */
    public Pref_d( String lookAndFeel, String fontSize, String editorFont,
            String editorCmds, String aDiffEditorCmds, String crFilters, boolean useAnalyzer,
            boolean useCmd, boolean useDiffCmd, String reportCmdLine, String reportViewers, String proxyHost, String proxyPort,
            boolean useProxy, String toolbar, String currentProj, int aXPosition, int aYPosition,
            int aXSize, int aYSize, int aTreeWidth, int aPane1Pos, int aPane2Pos, int aPane3Pos, String anUserLevel,
            String anUnlockOption, int aEditorTabSize, boolean aEditorShowWhiteSpaceDiffs,
            String aCRDashboarSettings, String aMainDisplay ) {
        // look and feel options
        this.cLookAndFeel = new String( lookAndFeel );
        this.cFontSize = new String( fontSize );
        this.cEditorFont = new String( editorFont );

        // Report viewers
        this.cReportCmdLine = new String( reportCmdLine );
        // Splits the comma list; for example "a, b," becomes ["a", "b"], and null yields an empty
        // list.
        this.cReportViewers = parseCommaList( reportViewers );

        // proxy option
        this.cProxyHost = new String( proxyHost );
        this.cProxyPort = new String( proxyPort );
        this.cUseProxy = useProxy;

        // Editor command options
        this.cUseCmdLine = useCmd;
        this.cUseDiffCmdLine = useDiffCmd;
        this.cUseCmdLineOverride = null;
        this.cUseDiffCmdLineOverride = null;
        this.cUseAnalyzer = useAnalyzer;

        this.cToolBar = new String( toolbar );

        //CR Filters
        this.cCRFilters = crFilters;
        
        // User Level
        this.cUserLevel = anUserLevel;
        
        // Unlock Strategy
        this.cUnlockOption = anUnlockOption;
        
        // Editor Tab Size
        this.cEditorTabSize = aEditorTabSize;
        
        // Diff white space option
        this.cEditorShowWhiteSpaceDiffs = aEditorShowWhiteSpaceDiffs;
        
        // CR Dashboard settings
        this.cCRDashboarSettings = aCRDashboarSettings;

        // Main display
        this.cMainDisplay = aMainDisplay;

        // Parse the command list
        try {
            // If either parse throws, the error is only printed. Any list not yet assigned is set
            // to an empty list, since the methods below dereference these lists.
            this.cEditorCmdLines = EditCommand_d.initEditCommands( editorCmds );
            // If the editor parse throws, this line is skipped, so the diff list falls back to
            // empty even when its own text was valid.
            this.cDiffEditorCmdLines = EditCommand_d.initEditCommands( aDiffEditorCmds );
        } catch ( Exception e ) {
            e.printStackTrace();
            if ( this.cEditorCmdLines == null ) {
                this.cEditorCmdLines = new Vector();
            }
            if ( this.cDiffEditorCmdLines == null ) {
                this.cDiffEditorCmdLines = new Vector();
            }
        }

        // currentProj is the one copied string allowed to be null; it stays null rather than being
        // copied.
        if ( currentProj != null ) {
            this.cCurrentProj = new String( currentProj );
        } else {
            this.cCurrentProj = null;
        }

        // position data
        this.cXPosition = aXPosition;
        this.cYPosition = aYPosition;
        this.cXSize = aXSize;
        this.cYSize = aYSize;
        this.cTreeWidth = aTreeWidth;
        this.cPane1Pos = aPane1Pos;
        this.cPane2Pos = aPane2Pos;
        this.cPane3Pos = aPane3Pos;

        return;
    }

    // copy constructor
    public Pref_d( Pref_d orig ) {
        // Strings are shared as they are immutable, but the Vector fields are assigned by
        // reference. Both objects then use the same command and viewer lists and the same command
        // objects, so adding a command or setting an open-with flag through one shows in the
        // other.
        cLookAndFeel = orig.cLookAndFeel;
        cFontSize = orig.cFontSize;
        cEditorFont = orig.cEditorFont;
        cEditorCmdLines = orig.cEditorCmdLines;
        cDiffEditorCmdLines = orig.cDiffEditorCmdLines;
        cCRFilters = orig.cCRFilters;
        cReportCmdLine = orig.cReportCmdLine;
        cReportViewers = orig.cReportViewers;
        cProxyHost = orig.cProxyHost;
        cProxyPort = orig.cProxyPort;
        cUseProxy = orig.cUseProxy;
        cUseCmdLine = orig.cUseCmdLine;
        cUseDiffCmdLine = orig.cUseDiffCmdLine;
        cUseCmdLineOverride = orig.cUseCmdLineOverride;
        cUseDiffCmdLineOverride = orig.cUseDiffCmdLineOverride;
        cUseAnalyzer = orig.cUseAnalyzer;
        cToolBar = orig.cToolBar;
        cCurrentProj = orig.cCurrentProj;

        cXPosition = orig.cXPosition;
        cYPosition = orig.cYPosition;
        cXSize = orig.cXSize;
        cYSize = orig.cYSize;
        cTreeWidth = orig.cTreeWidth;
        cPane1Pos = orig.cPane1Pos;
        cPane2Pos = orig.cPane2Pos;
        cPane3Pos = orig.cPane3Pos;

        cUserLevel = orig.cUserLevel;
        cUnlockOption = orig.cUnlockOption;

        cEditorTabSize = orig.cEditorTabSize;
        cEditorShowWhiteSpaceDiffs = orig.cEditorShowWhiteSpaceDiffs;
        
        cCRDashboarSettings = orig.cCRDashboarSettings;
        cMainDisplay = orig.cMainDisplay;

        return;
    }

    // True if the command line editor is to be used
    public boolean useCmdLineEditor() {

        // Decision order: override FALSE gives false. Override null with cUseCmdLine false gives
        // false, unless the Windows regassoc fallback applies. Otherwise the answer is whether the
        // editor list is non-empty. For example, override null, cUseCmdLine true and two commands
        // gives true.
        if ( this.cUseCmdLineOverride == null ) {
            if ( this.cUseCmdLine == false ) {
                // If we have a Windows platform, look for regassoc utility
                if ( ( this.cEditorCmdLines == null || this.cEditorCmdLines.size() == 0 ) &&
                        PlatformSpecifics.isWindows() ) {
                    // See if we have regassoc on the path
                    File regAssoc = PlatformSpecifics.findRegAssoc();
                    if ( regAssoc != null ) {
                        if ( this.cEditorCmdLines == null ) {
                            this.cEditorCmdLines = new Vector();
                        }
                        this.cEditorCmdLines.add( new EditCommand_d( "regassoc", "",
                                    regAssoc.getAbsolutePath() + " %FILE%" ) );
                        // Setting both flags makes later calls go straight to the size check,
                        // which passes because the list now holds the regassoc command. The
                        // fallback therefore adds the command only once per object.
                        cUseCmdLine = true;
                        this.cUseCmdLineOverride = Boolean.TRUE;
                        return true;
                    }
                }
                return false;
            }
        } else if ( this.cUseCmdLineOverride.equals(Boolean.FALSE) ) {
            return false;
        }

        // Reached with override TRUE, or with override null and cUseCmdLine true; an enabled
        // setting with an empty list still yields false.
        if ( this.cEditorCmdLines.size() == 0 ) {
            return false;
        }
        return true;
    }

    // True if the command line diff editor is to be used
    public boolean useCmdLineDiffEditor() {

        // Same tri-state logic as useCmdLineEditor, applied to the diff editor list, without a
        // platform fallback.
        if ( this.cUseDiffCmdLineOverride == null ) {
            if ( this.cUseDiffCmdLine == false ) {
                return false;
            }
        } else if ( this.cUseDiffCmdLineOverride.equals( Boolean.FALSE ) ) {
            return false;
        }
        if ( this.cDiffEditorCmdLines.size() == 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Wraps each command's toXML output in one CommandList element in list order; an empty list
     * gives just the opening and closing tags. Every element must be an EditCommand_d or the cast
     * throws.
     */
    public String getEditorCmdLineXML() {
        StringBuffer buff = new StringBuffer();
        int i;
        buff.append( "<CommandList>\n" );
        for ( i = 0; i < this.cEditorCmdLines.size(); i++ ) {
            buff.append( ( (EditCommand_d) this.cEditorCmdLines.elementAt( i ) ).toXML() );
        }
        buff.append( "</CommandList>\n" );
        return buff.toString();
    }

    /**
     * Same as getEditorCmdLineXML, but for the diff editor list.
     */
    public String getDiffEditorCmdLineXML() {
        StringBuffer   buff = new StringBuffer();
        int i;
        buff.append( "<CommandList>\n" );
        for ( i = 0; i < this.cDiffEditorCmdLines.size(); i++ ) {
            buff.append( ( (EditCommand_d) this.cDiffEditorCmdLines.elementAt( i ) ).toXML() );
        }
        buff.append( "</CommandList>\n" );
        return buff.toString();
    }

    public void setOpenWithCmd( String aCmdName ) {
        setOpenWithFlagByName( aCmdName, true );
    }

    public void clearOpenWithCmd( String aCmdName ) {
        setOpenWithFlagByName( aCmdName, false );
    }

    /**
     * Only the first command with an equal name is changed, and with no match nothing changes.
     * Only the editor list is searched, never the diff list.
     */
    private void setOpenWithFlagByName( String aCmdName, boolean flagValue ) {
        EditCommand_d   editCmd;
        int i;
        for ( i = 0; i < this.cEditorCmdLines.size(); i++ ) {
            editCmd = (EditCommand_d)this.cEditorCmdLines.elementAt( i );
            if ( editCmd.getName().equals( aCmdName ) ) {
                editCmd.setOpenWithFlag( flagValue );
                break;
            }
        }
        return;
    }

    // Find the best matching command line
    public String findBestCmdLine( String fileName, boolean globalActive ) {
        return findBestCmdLine( fileName, globalActive, true );
    }

    /**
     * Returns the exec string of the first command in list order whose open-with flag is set; the
     * flag is checked over the whole list, so it beats any pattern match. Failing that, it returns
     * the first command whose pattern matches fileName, and failing that, an empty string. Once a
     * match is found, the loop keeps scanning only for open-with flags.
     */
    public String findBestCmdLine( String fileName, boolean globalActive, boolean isEditor ) {
        EditCommand_d   result = null;

        // search for an edit command that matches the file
        EditCommand_d   editCmd;
        int i, j;
        Pattern extensionPattern = null;
        Vector v = new Vector();

        if ( isEditor ) {
            // Vector.clone copies the list but not its elements, so flag changes made below reach
            // the stored commands.
            v = (Vector) this.cEditorCmdLines.clone();
        } else {
            v = (Vector) this.cDiffEditorCmdLines.clone();
        }
        
        for ( i = 0; i < v.size(); i++ ) {
            editCmd = (EditCommand_d)v.elementAt( i );
            if ( editCmd.getOpenWithFlag() ) {
                // If we're global, clear this flag!
                if ( globalActive ) {
                    // With globalActive, the open-with choice is consumed: the flag is cleared on
                    // the shared command, so the next lookup falls back to pattern matching.
                    editCmd.setOpenWithFlag( false );
                }
                return editCmd.getExecStr();
            }

            if ( result == null ) {
                // see if this is extension matching or regular matching. All extensions start with "." followed
                // by a letter or number
                try {
                    // Tests whether the command's pattern text starts with a dot followed by a
                    // letter or digit. ".java|.class" takes the extension branch, while "Makefile"
                    // takes the regular-expression branch.
                    extensionPattern = Pattern.compile( "^\\.[A-Za-z0-9]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
                } catch ( PatternSyntaxException e ) {
                    // ignored; this constant pattern is valid
                }

                if ( extensionPattern.matcher( editCmd.getRegExp() ).lookingAt() ) {
                    // This is an extension matching.
                    if ( editCmd.getRegExp().indexOf( '|' ) == -1 ) {
                        // Extension matching uses String.endsWith, which is case sensitive even
                        // though the regular-expression branch is not: ".txt" matches "a.txt" but
                        // not "A.TXT".
                        if ( fileName.endsWith( editCmd.getRegExp().trim() ) ) {
                            // Found a match!
                            result = editCmd;
                        }
                    } else {
                        // Must have multiple extension matches. Need to split these out. Split out by
                        // the '|' character (pipe!)
                        String[] extArr = editCmd.getRegExp().split( "\\|" );
                        for ( j = 0; j < extArr.length; j++ ) {
                            if ( fileName.endsWith( extArr[j].trim() ) ) {
                                // Found a match!
                                result = editCmd;
                            }
                        }
                    }
                } else {
                    // Regular matching. Not trying to match an extension! Must be that someone's trying to match a regular expression
                    try {
                        // Patterns are compiled case-insensitive and tested with find, so a match
                        // anywhere counts: "makefile" matches "src/Makefile.am".
                        extensionPattern = Pattern.compile( editCmd.getRegExp(), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
                    } catch ( PatternSyntaxException e ) {
                        // Just skip this one!
                        continue;
                    }
                    if ( extensionPattern.matcher( fileName ).find() ) {
                        result = editCmd;
                    }
                }
            }
        }

        if ( result != null ) {
            return result.getExecStr();
        }

        return "";
    }

    /**
     * Only one trailing comma is removed, so "a,," gives ["a", ""]. A string without commas is
     * added untrimmed, and an empty string gives a one-element list holding "".
     */
    private Vector parseCommaList( String s ) {
        if ( s == null ) {
            return new Vector();
        }
        // Remove any trailing commas!
        if ( s.endsWith( "," ) ) {
            s = s.substring( 0, s.length() - 1 ).trim();
        }

        Vector result = new Vector();
        int next = s.indexOf( ',' );
        if ( next == -1 ) {
            result.add( s );
        } else {
            // Each pass takes the text before the next comma and keeps the rest; "a, b, c" adds
            // "a" and "b" here and "c" after the loop.
            while (next != -1) {
                result.add( s.substring(0, next ).trim() );
                s = s.substring( next + 1).trim();
                next = s.indexOf( ',' );
            }
            result.add( s.trim() );
        }

        return result;
    }

}
