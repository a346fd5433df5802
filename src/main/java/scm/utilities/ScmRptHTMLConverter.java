/*
 * Turns an HTML report page into either a plain-text report with bordered, fixed-width tables or a
 * CSV listing, using a character-level state machine over a growing buffer. Each converter pulls
 * its input in 1024-character chunks into a StringBuffer. Each state consumes a piece it
 * recognises once that piece is complete: the right-aligned date div, the centered title, body
 * text and line-break tags, or table cells. When a piece is still incomplete, the state sets
 * readMore to fetch another chunk, so the date div and the centered title must come before the
 * body. The text converter gathers cells into row vectors with per-column widths and hands them to
 * formatTable, while the CSV converter writes each cell immediately. htmlToText, preToText and
 * entityChar turn fragments into text, and main is a command-line front end that reads one file.
 */
package scm.utilities;

import java.io.FileReader;
import java.io.StringReader;
import java.util.Vector;

public class ScmRptHTMLConverter {
    /**
     * Page width in characters when none is given; it drives the date alignment, title centering,
     * text folding and the table fitting in formatTable.
     */
    private static final int DEFAULT_WIDTH=80;
    /**
     * Platform line separator used between report lines; htmlToText also treats its first
     * character as a newline when flattening, so on a "\r\n" platform both '\r' and '\n' become
     * spaces.
     */
    private static final String LINE_SEPARATOR=System.getProperty("line.separator");

    public static final int KEYWORD_CASE=0;
    public static final int KEYWORD_BYTE=1;
    public static final int KEYWORD_IF=2;
    public static final int KEYWORD_ELSE=3;
    public static final int KEYWORD_FOR=4;
    public static final int KEYWORD_INT=5;
    public static final int KEYWORD_ABSTRACT=6;
    public static final int KEYWORD_CHAR=7;

    /**
     * When true, debugLog writes trace lines to standard error; main sets it for the -debug
     * option, and being package-visible it can also be set by other classes in scm.utilities.
     */
    static boolean debugEnabled=false;

    public static String convertHTMLToTextReport(String s)
        throws Exception
    {
        // Uses the 80-column default width and, through the two-argument overload, starts from
        // state 0.
        return convertHTMLToTextReport(s,DEFAULT_WIDTH);
    }

    /**
     * Converts an html string into a plain text report.
     *
     */
    public static String convertHTMLToTextReport(String s,int width)
        throws Exception
    {
        // Starting at state 0 means the input must contain the date div and then the centered
        // title before any body text is emitted.
        return convertHTMLToTextReport(s,width,0);
    }

    /**
     * Runs states 0 to 7: 0 finds the date, 1 the title, 2 emits body text, and 3 to 6 collect one
     * table's cells until state 7 formats it and returns to 2; startState picks the first state,
     * so passing 2 skips both header searches. The method returns as soon as the reader is
     * exhausted, with whatever output has been built by then.
     */
    public static String convertHTMLToTextReport(String s,int width,int startState)
        throws Exception
    {
        // nestedTables counts "<table" tags met between cells, so that only the outermost
        // "</table>" moves on to state 7.
        int parseState=startState,nestedTables=0;

        StringReader sr=new StringReader(s);
        // buff holds input that has been read but not yet consumed; every state works on its front
        // and deletes what it has used, so indexes are always relative to the unconsumed text.
        StringBuffer buff=new StringBuffer();
        StringBuffer output=new StringBuffer();
        Vector tableRows=null;                   // active vector of rows, each
                                                 // an array of column text
        Vector tableCols=null;                   // active column array

        // Indexed by column number; columns with no spec of their own get "" when a later column
        // sets one, and a later row's spec for the same column replaces an earlier one.
        Vector tablesColsWidthSpecs=null;        // column width specifications
        Vector tableColsMaxWidths=null;          // determined by examining text
                                                 // of all rows in column

        boolean tablesFoundHeader=false;         // whether <th> was found
                                                 // when reading the table

        boolean isPreformatted=false;
        // Index of the next cell within the current row; it is reset at each row boundary and used
        // to index both width vectors.
        int col=0;
        // Nonzero means the current state needs more input: the loop appends one more chunk,
        // clears the flag and lets the same state retry on the larger buffer.
        int readMore=1;

        while (true) {

            if (readMore!=0) {
                int nChunkSize=1024,nChars;
                char[] chunk=new char[nChunkSize];

                nChars=sr.read(chunk,0,nChunkSize);
                // read returns -1 only when the string is exhausted, which is the sole exit from
                // the loop.
                if (nChars==-1) {
                    debugLog("Hit end-of-input: s_buff.length="+buff.length());
                    return output.toString();
                }
                else if (nChars<1024) {
                    char[] chunk2=new char[nChars];
                    System.arraycopy(chunk,0,chunk2,0,nChars);
                    buff.append(chunk2);
                }
                else {
                    buff.append(chunk);
                }
                readMore=0;
            }

            if (parseState==0) {
                // state 0: looking for page header date
                //
                debugLog("Entering state 0: looking for header date");

                // Header date is the text between "<div align=right>" and the next "</div>",
                // flattened onto one line and right-aligned: with width 80 and a 10-character
                // date, 70 spaces come first.
                String br="<div align=right>";
                int nStartBr=buff.indexOf(br), nEndHdr;
                if (nStartBr==-1) {     // state header incomplete
                    readMore=1;
                    continue;
                }
                // Moves the index past the opening tag so the search for "</div>" and the
                // extracted text start after it.
                nStartBr += br.length();
                if ((nEndHdr=buff.indexOf("</div>",nStartBr))==-1) {
                    readMore=1;
                    continue;
                }

                // got it
                String header=htmlToText(buff.substring(nStartBr,nEndHdr),
                                         true);
                // Math.max keeps the padding at zero when the date is wider than the page, since
                // spaces cannot take a negative length.
                output.append(spaces(Math.max(0,width-header.length())) +
                              header+LINE_SEPARATOR);
                debugLog("header date={"+header+"}");
                // Discards everything before "</div>", including any text ahead of the div; the
                // closing tag itself goes when state 1 deletes up to its own header end.
                buff.delete(0,nEndHdr);
                ++parseState;
            }
            else if (parseState==1) {
                // state 1: looking for report header
                //

                debugLog("Entering state 1: looking for header itself");

                String center_br="<center>";
                int nStartCenterBr=buff.indexOf(center_br), nEndHdr;
                if (nStartCenterBr==-1) {     // state header incomplete
                    readMore=1;
                    continue;
                }
                nStartCenterBr += center_br.length();
                if ((nEndHdr=buff.indexOf("</center>",nStartCenterBr))==-1) {
                    readMore=1;
                    continue;
                }

                // got it
                String header=htmlToText(buff.substring(nStartCenterBr,
                                                        nEndHdr), true).trim();
                debugLog("header={"+header+"}");
                // Centers by half-widths: width 80 and a 16-character title give 40-8 = 32 spaces,
                // and the dash underline gets the same indent and the title's length. A title too
                // wide to indent gets no indent and a full-width underline.
                if (((width/2) - (header.length()/2)) > 0) {
                    output.append(spaces((width/2) - (header.length()/2)));
                }
                output.append(header+LINE_SEPARATOR);
                if (((width/2) - (header.length()/2)) > 0) {
                    output.append(spaces((width/2) - (header.length()/2)));
                    output.append(repeatChar(header.length(),'-'));
                }
                else {
                    output.append(repeatChar(width,'-'));
                }
                output.append(LINE_SEPARATOR);
                // Leaves "</center>" at the front of the buffer; state 2 drops it as an
                // unrecognised tag.
                buff.delete(0,nEndHdr);
                ++parseState;
            }
            else if (parseState==2) {
                // state 2: main state
                //

                debugLog("Entering state 2: main state");

                // Main body: text before the first '<' is emitted as text, then the leading tag is
                // classified and either acted on or removed.
                int nStartTag=buff.indexOf("<");
                String s_tag, s_upper_tag;
                if (nStartTag==-1) {
                    // Only when the whole buffer holds no tag is text folded to the page width;
                    // foldText counts columns afresh on each call.
                    output.append(foldText(htmlToText(buff.toString(),false),
                                           width));
                    buff.setLength(0);
                    readMore=1;
                    continue;
                }
                else if (nStartTag>0) {
                    // Text ahead of a tag is converted without folding, keeping its newlines.
                    output.append(htmlToText(buff.substring(0,nStartTag),false));
                    buff.delete(0,nStartTag);
                }
                // The whole tag must be present before it can be classified or stripped.
                if (buff.indexOf(">")==-1) {
                    readMore=1;     // state incomplete
                    continue;
                }
                // Ten characters are enough to tell the tags apart, and lower-casing makes "<BR>"
                // match "<br>" here.
                if (buff.length()>10) {
                    s_tag=buff.substring(0,10);
                }
                else {
                    s_tag=buff.toString();
                }
                s_upper_tag=s_tag.toLowerCase();
                // The "<table" tag is left in the buffer; state 4 skips it because its third
                // character is neither 'h' nor 'd'.
                if (s_upper_tag.startsWith("<table")) {
                    output.append(LINE_SEPARATOR);
                    parseState = 3;
                }
                else if (s_upper_tag.startsWith("<br>") ||
                           s_upper_tag.startsWith("<li>") ||
                           s_upper_tag.startsWith("</ul>") ||
                           s_upper_tag.startsWith("</nl>")) {
                    // "<br>" and "<li>" start a new line, and "</ul>" or "</nl>" add a blank line
                    // after the list.
                    output.append(LINE_SEPARATOR);
                    if (s_upper_tag.startsWith("</ul>") ||
                        s_upper_tag.startsWith("</nl>")) {
                        output.append(LINE_SEPARATOR);
                    }
                    buff=stripLeadingTags(buff,false);
                }
                else if (s_upper_tag.startsWith("</h1>") ||
                           s_upper_tag.startsWith("</h2>") ||
                           s_upper_tag.startsWith("</h3>") ||
                           s_upper_tag.startsWith("</h4>")) {
                    // Closing "</h3>" and "</h4>" end the line; "</h1>" and "</h2>" also add a
                    // blank line.
                    output.append(LINE_SEPARATOR);
                    if (s_upper_tag.startsWith("</h1>") ||
                        s_upper_tag.startsWith("</h2>")) {
                        output.append(LINE_SEPARATOR);
                    }
                    buff=stripLeadingTags(buff,false);
                }
                else {
                    // Any other tag is removed without output, including the closing tags left
                    // behind by states 0 and 1.
                    buff=stripLeadingTags(buff,false);
                }
            }
            else if (parseState==3) {
                // state 3: table start
                //
                debugLog("Entering state 3: table start");
                // Fresh collections for one table; the first tableCols receives the first row's
                // cells, since the first "<tr>" is skipped in state 4 rather than starting a new
                // row in state 6.
                tableRows=new Vector();
                tableCols=new Vector();
                tablesColsWidthSpecs=new Vector();
                tableColsMaxWidths=new Vector();
                col=0;
                ++parseState;
            }
            else if (parseState==4) {
                // state 4: table detail start
                //

                int n_th;
                char colLineType;
                int n_tag;
                String s_tag, s_tag_col;

                debugLog("Entering state 4: table detail start");

                // "<t" must have two more characters after it so that charAt(n_th+2) is in range.
                if (((n_th = buff.indexOf("<t"))==-1) ||
                    (n_th > (buff.length()-3))) {
                    readMore=1;  // state incomplete
                    continue;
                }

                if ((n_tag=buff.indexOf(">",n_th))==-1) {
                    readMore=1;  // state incomplete
                    continue;
                }
                // The third character selects a cell: 'h' for th and 'd' for td. Other tags such
                // as "<table" or "<tr" are deleted up to but not including their '>', and that
                // stray '>' goes with the next delete through a cell tag.
                colLineType=buff.charAt(n_th+2);
                if (colLineType!='h' && colLineType!='d') {
                    buff=buff.delete(0,n_tag);
                    continue;
                }
                else if (colLineType=='h') {
                    // Set by any th cell in the table, but formatTable only draws the extra rule
                    // under the first row.
                    tablesFoundHeader=true;
                }
                // Requires at least five characters after the tag's '>' so the "<pre>" comparison
                // below cannot run past the end of the buffer.
                if (buff.length()<n_tag+6) {     // state incomplete
                    readMore=1;
                    continue;
                }

                try {
                    // When the tag contains "twidth=", the spec is the text between its first two
                    // double quotes: '<td twidth="30%">' yields "30%". A tag with no quotes gives
                    // -1 for both indexes and is skipped.
                    s_tag=buff.substring(n_th,n_tag+1); // s_tag="<td> etc.
                    s_tag_col=s_tag.toLowerCase();

                    // gracefully skip if trying to read beyond the string
                    if (s_tag_col.indexOf("twidth=")!=-1)  {
                        int n_width_spec_start=s_tag_col.indexOf('"');
                        int n_width_spec_end=
                            s_tag_col.indexOf('"',n_width_spec_start+1);
                        if (n_width_spec_end!=-1) {
                            String s_width_spec=s_tag_col.substring(
                                n_width_spec_start+1,n_width_spec_end);
                            // Pads up to this column: with col 2 and no specs yet, "" and "" are
                            // added, then the spec lands at index 2.
                            if (col>=tablesColsWidthSpecs.size()) {
                                // pad missing columns with empty specs
                                while (true) {
                                    if (tablesColsWidthSpecs.size()<col) {
                                        tablesColsWidthSpecs.add("");
                                        debugLog(
                                            "Set tableColsWidthSpecs2[" +
                                            (tablesColsWidthSpecs.size()-1) +
                                            "]=[]");
                                    }
                                    else {
                                        tablesColsWidthSpecs.add(
                                            new String(s_width_spec));
                                        debugLog("Set tableColsWidthSpecs3[" +
                                                 (tablesColsWidthSpecs.size() -
                                                  1) +
                                                 "]=[" + s_width_spec + "]");
                                        break;
                                    }
                                }
                            }
                            else {
                                // Overwrites an existing entry, so the last row that specifies a
                                // column's width decides it.
                                tablesColsWidthSpecs.setElementAt(
                                    new String(s_width_spec),col);
                                debugLog("Set tableColsWidthSpecs1[" + col +
                                         "]=[" + s_width_spec + "]");
                            }
                        }
                    }
                } catch(IndexOutOfBoundsException iobe) {}
                // Deletes through the cell tag's '>', together with any skipped text or stray '>'
                // before it.
                buff.delete(0,n_tag+1);
                // Only a lowercase "<pre>" placed right after the cell tag switches this cell to
                // preformatted handling.
                if (buff.substring(0,5).equals("<pre>")) {
                    isPreformatted=true;
                    buff.delete(0,5);
                }
                ++parseState;
            }
            else if (parseState==5) {
                // state 5: table detail end
                //

                int n_td_etc, n_tr_etc;
                int n_tag_etc, n_tag_end;
                String s_tag_etc;
                String s_element;
                StringBuffer buff2;
                Integer crtColWidth;

                debugLog("Entering state 5: table detail end");

                // Cell text ends at whichever comes first, a closing "</t" tag or an opening "<t"
                // tag, so a cell with no "</td>" ends at the next "<td>" or "<tr>"; "</t" never
                // contains "<t", so the two searches cannot meet at the same position.
                n_td_etc = buff.indexOf("</t");
                n_tr_etc = buff.indexOf("<t");
                if (n_td_etc == -1 && n_tr_etc == -1) {
                    readMore=1;         // state incomplete
                    continue;
                }
                if (n_td_etc != -1)
                    n_tag_etc = n_td_etc;
                else
                    n_tag_etc = n_tr_etc;
                if (n_tag_etc != -1 && n_tr_etc != -1 && n_tr_etc < n_tag_etc)
                    n_tag_etc = n_tr_etc;
                n_tag_end = buff.indexOf(">",n_tag_etc);
                if (n_tag_end == -1) {  // state incomplete
                    readMore=1;
                    continue;
                }
                // The boundary tag, used below to decide whether it is consumed here or left for
                // state 6.
                s_tag_etc = buff.substring(n_tag_etc,n_tag_end+1);

                s_element = buff.substring(0,n_tag_etc);
                if (isPreformatted == true) {
                    if (s_element.endsWith("</pre>")) {
                        // s_element spans 0 to n_tag_etc, so n_tag_etc-6 removes exactly the
                        // trailing six-character "</pre>".
                        s_element = s_element.substring(0, n_tag_etc - 6);
                    }
                }
                // Preformatted cells keep their newlines, which formatTable later prints as
                // separate lines; other cells are flattened to one line.
                if (isPreformatted == true) {
                    s_element = preToText(s_element);
                }
                else {
                    s_element = htmlToText(s_element,true);
                }
                // replace tabs with a space
                buff2 = new StringBuffer(s_element.length());
                // A tab would count as one character in the column width yet display wider, so
                // each one becomes a single space.
                for (int i = 0; i < s_element.length(); i++) {
                    char crtChar = s_element.charAt(i);
                    if (crtChar == '\t')
                        buff2.append(' ');
                    else
                        buff2.append(crtChar);
                }
                s_element = buff2.toString();

                debugLog("state5: element=["+s_element+"], endTag="+s_tag_etc);

                // A closing td or th is consumed here; any other boundary tag, including
                // "</table>", stays at the front for state 6.
                if (s_tag_etc.startsWith("</td") || s_tag_etc.startsWith("</th")) {
                    buff.delete(0,n_tag_end+1);     // assumes prior </td>
                }
                else {
                    buff.delete(0,n_tag_etc);       //    always existed
                }
                // Preformatted mode lasts for this one cell only.
                isPreformatted=false;
                tableCols.add(s_element);
                debugLog("state5: element=["+s_element+"], added as column "+(tableCols.size()-1)+"/"+col);
                // Keeps the largest cell length seen per column index: cells "ab" and "abcd" in
                // column 0 give 4. For preformatted cells the length counts every line and newline
                // together.
                if (tableColsMaxWidths.size()>col) {
                    crtColWidth=(Integer)tableColsMaxWidths.elementAt(col);
                    if (s_element.length()>crtColWidth.intValue()) {
                        tableColsMaxWidths.setElementAt(
                            new Integer(s_element.length()),col);
                    }
                }
                else {
                    tableColsMaxWidths.add(new Integer(s_element.length()));
                }
                ++col;
                ++parseState;
            }
            else if (parseState==6) {
                // state 6: table detail continue
                //

                int n_td_etc, n_tr_etc;
                int n_tag_etc, n_tag_end;
                String s_tag_etc;

                debugLog("Entering state 6");

                // Between cells: the nearest "</t" or "<t" tag decides whether another cell, a row
                // boundary or a table boundary follows.
                n_td_etc = buff.indexOf("</t");
                n_tr_etc = buff.indexOf("<t");
                if (n_td_etc == -1 && n_tr_etc == -1) {
                    readMore=1;         // state incomplete
                    continue;
                }
                if (n_td_etc == -1)
                    n_tag_etc = n_tr_etc;
                else if (n_tr_etc == -1)
                    n_tag_etc = n_td_etc;
                else
                    n_tag_etc = Math.min(n_tr_etc,n_td_etc);
                n_tag_end = buff.indexOf(">",n_tag_etc);
                if (n_tag_end == -1) {  // state incomplete
                    readMore=1;
                    continue;
                }

                s_tag_etc = buff.substring(n_tag_etc,n_tag_end+1);
                debugLog("state 6: tag={" + s_tag_etc+"}");
                // The tag is left in place for state 4 to read and delete.
                if (s_tag_etc.startsWith("<td") || s_tag_etc.startsWith("<th")) {
                    debugLog("state6: going back to table detail start");
                    parseState=4;
                }
                else if (s_tag_etc.startsWith("<tr") || s_tag_etc.startsWith("</tr>") ||
                		s_tag_etc.startsWith("</table>") || s_tag_etc.startsWith("<table")) {
                	// tableCols is null once a row has been stored, so "</tr>" followed by "<tr>"
                	// or "</table>" does not add an empty row.
                	if (tableCols != null) {
                        tableRows.add(tableCols);
                	    debugLog("state6: table row added, size=" +
                                 tableRows.size() + ", cols=" +
                                 tableCols.size());
                	    tableCols=null;
                	}
                	col=0;
                	// Removes the boundary tag and any text before it, so text between cells
                	// outside a cell tag is dropped.
                	buff.delete(0,n_tag_end+1);
                	if (s_tag_etc.startsWith("<tr")) {
                		tableCols=new Vector();
                		parseState=4;
                	}
                	else if (s_tag_etc.startsWith("<table")) {
                		// Rows of a nested table are added to the same flat row list, with no
                		// marker separating them from the outer table.
                		++nestedTables;
                		debugLog(
                            "state6: nested table found, nestedCount=" +
                            nestedTables);
                		tableCols=new Vector();
                		parseState=4;
                	}
                	else if (s_tag_etc.startsWith("</table>")) {
                		debugLog(
                            "state6: end of table found, nestedCount=" +
                            nestedTables);
                		// A "</table>" that closes a nested table returns to reading cells of the
                		// outer one.
                		if (nestedTables > 0) {
                			--nestedTables;
                			tableCols=new Vector();
                			parseState=4;
                		}
                		else
                			parseState=7;
                	}
                }
                else {
                    // Other tags starting with "<t" or "</t", such as "<tbody>" or "</tbody>", are
                    // removed.
                    buff.delete(0,n_tag_end+1);
                }
            }
            else if (parseState==7) {
                // state 7: end of table
                //

                debugLog("Entering state 7: table end");
                // Renders the collected rows, then clears all table state so the next table starts
                // empty.
                output.append(formatTable(tableRows,tableColsMaxWidths,tablesColsWidthSpecs,tablesFoundHeader,width));
                tableRows=null;
                tableCols=null;
                tablesColsWidthSpecs=null;
                tableColsMaxWidths=null;
                tablesFoundHeader=false;
                col=0;
                // Any text after "</table>" is still in buff and is handled as body text.
                parseState=2;
            }

        }
    }

    /**
     * Same chunked state machine and the same header, body and table tag rules as the text report,
     * but with no page width: the headers become quoted lines, body text is not folded, and each
     * table row becomes one line of quoted, comma-separated cells written as soon as each cell is
     * read.
     */
    public static String convertHTMLToCSVReport(String s)
        throws Exception
    {

        int parseState=0, nestedTables=0;
        // Wraps every header and cell value; entityChar maps "&quot;" to an apostrophe so decoded
        // entities do not add double quotes inside a field.
        String csvQuote="\"";

        StringReader sr=new StringReader(s);
        StringBuffer buff=new StringBuffer();
        StringBuffer output=new StringBuffer();

        boolean isPreformatted=false;
        // True until the first cell of a row is written, so no comma comes before it.
        boolean isFirstCell=true;
        boolean rowLineEnded=false;     // line break already written for the row
        int readMore=1;

        while (true) {

            if (readMore!=0) {
                int nChunkSize=1024,nChars;
                char[] chunk=new char[nChunkSize];

                nChars=sr.read(chunk,0,nChunkSize);
                if (nChars==-1) {
                    debugLog("Hit end-of-input: s_buff.length="+buff.length());
                    return output.toString();
                }
                else if (nChars<1024) {
                    char[] chunk2=new char[nChars];
                    System.arraycopy(chunk,0,chunk2,0,nChars);
                    buff.append(chunk2);
                }
                else {
                    buff.append(chunk);
                }
                readMore=0;
            }

            if (parseState==0) {
                // state 0: looking for page header date
                //
                debugLog("Entering state 0: looking for header date");

                String br="<div align=right>";
                int nStartBr=buff.indexOf(br), nEndHdr;
                if (nStartBr==-1) {     // state header incomplete
                    readMore=1;
                    continue;
                }
                nStartBr += br.length();
                if ((nEndHdr=buff.indexOf("</div>",nStartBr))==-1) {
                    readMore=1;
                    continue;
                }

                // got it
                String header=htmlToText(buff.substring(nStartBr,nEndHdr),
                                         true);
                // The date is written as a quoted line of its own, with no alignment.
                output.append(csvQuote+header+csvQuote+LINE_SEPARATOR);
                debugLog("header date={"+header+"}");
                buff.delete(0,nEndHdr);
                ++parseState;

            }
            else if (parseState==1) {
                // state 1: looking for report header
                //

                debugLog("Entering state 1: looking for header itself");

                String center_br="<center>";
                int nStartCenterBr=buff.indexOf(center_br), nEndHdr;
                if (nStartCenterBr==-1) {     // state header incomplete
                    readMore=1;
                    continue;
                }
                nStartCenterBr += center_br.length();
                if ((nEndHdr=buff.indexOf("</center>",nStartCenterBr))==-1) {
                    readMore=1;
                    continue;
                }

                // got it
                String header=htmlToText(buff.substring(nStartCenterBr,
                                                        nEndHdr), true).trim();
                output.append(csvQuote + header+csvQuote+LINE_SEPARATOR);
                debugLog("header={"+header+"}");
                buff.delete(0,nEndHdr);
                ++parseState;

            }
            else if (parseState==2) {
                // state 2: main state
                //
                debugLog("Entering state 2: main state");

                int nStartTag=buff.indexOf("<");
                String s_tag, s_upper_tag;
                if (nStartTag==-1) {
                    // Body text is written unfolded because CSV has no page width.
                    output.append(htmlToText(buff.toString(),false));
                    buff.setLength(0);
                    readMore=1;
                    continue;
                }
                else if (nStartTag>0) {
                    output.append(htmlToText(buff.substring(0,nStartTag),
                                             false));
                    buff.delete(0,nStartTag);
                }
                if (buff.indexOf(">")==-1) {
                    readMore=1;     // state incomplete
                    continue;
                }
                if (buff.length()>10) {
                    s_tag=buff.substring(0,10);
                }
                else {
                    s_tag=buff.toString();
                }
                s_upper_tag=s_tag.toLowerCase();
                // As in the text report, a table start gets a line break before its rows.
                if (s_upper_tag.startsWith("<table")) {
                    output.append(LINE_SEPARATOR);
                    parseState = 3;
                }
                else if (s_upper_tag.startsWith("<br>") ||
                         s_upper_tag.startsWith("<li>") ||
                         s_upper_tag.startsWith("</ul>") ||
                         s_upper_tag.startsWith("</nl>")) {
                    output.append(LINE_SEPARATOR);
                    if (s_upper_tag.startsWith("</ul>") ||
                        s_upper_tag.startsWith("</nl>")) {
                        output.append(LINE_SEPARATOR);
                    }
                    buff=stripLeadingTags(buff,false);
                }
                else if (s_upper_tag.startsWith("</h1>") ||
                         s_upper_tag.startsWith("</h2>") ||
                         s_upper_tag.startsWith("</h3>") ||
                         s_upper_tag.startsWith("</h4>")) {
                    output.append(LINE_SEPARATOR);
                    if (s_upper_tag.startsWith("</h1>") ||
                        s_upper_tag.startsWith("</h2>")) {
                        output.append(LINE_SEPARATOR);
                    }
                    buff=stripLeadingTags(buff,false);
                }
                else {
                    buff=stripLeadingTags(buff,false);
                }
            }
            else if (parseState==3) {
                // state 3: table start
                //
                debugLog("Entering state 3: table start");
                // Unlike the text report, the "<table" tag is stripped here, so state 4 starts
                // with the tags after it.
                buff=stripLeadingTags(buff,false);
                isFirstCell=true;
                parseState=parseState+1;
            }
            else if (parseState==4) {
                // state 4: table detail start
                //

                int n_th;
                char colLineType;
                int n_tag;

                debugLog("Entering state 4: table detail start");

                // Same completeness checks as the text report's state 4: two characters after "<t"
                // and a closing '>'.
                if ((n_th = buff.indexOf("<t"))==-1 ||
                    (n_th > (buff.length()-3)))
                {
                    readMore=1;  // state incomplete
                    continue;
                }

                if ((n_tag=buff.indexOf(">",n_th))==-1) {
                    readMore=1;  // state incomplete
                    continue;
                }
                colLineType=buff.charAt(n_th+2);
                // Non-cell tags such as "<tr" are deleted up to their '>', which goes with the
                // next cell tag.
                if (colLineType!='h' && colLineType!='d') {
                    buff=buff.delete(0,n_tag);
                    continue;
                }
                // At least five characters must follow the '>' for the "<pre>" check below.
                if (buff.length()<n_tag+6) {     // state incomplete
                    readMore=1;
                    continue;
                }
                // No width specs or header flag are collected, because CSV output has no column
                // layout.
                buff.delete(0,n_tag+1);
                if (buff.substring(0,5).equals("<pre>")) {
                    isPreformatted=true;
                    buff.delete(0,5);
                }
                ++parseState;

            }
            else if (parseState==5) {
                // state 5: table detail end
                //

                int n_td_etc, n_tr_etc;
                int n_tag_etc, n_tag_end;
                String s_tag_etc;
                String s_element;

                debugLog("Entering state 5: table detail end");

                // Cell end is the nearer of a "</t" or "<t" tag, chosen exactly as in the text
                // report.
                n_td_etc = buff.indexOf("</t");
                n_tr_etc = buff.indexOf("<t");
                if (n_td_etc == -1 && n_tr_etc == -1) {
                    readMore=1;         // state incomplete
                    continue;
                }
                if (n_td_etc != -1)
                    n_tag_etc = n_td_etc;
                else
                    n_tag_etc = n_tr_etc;
                if (n_tag_etc != -1 && n_tr_etc != -1 && n_tr_etc < n_tag_etc)
                    n_tag_etc = n_tr_etc;
                n_tag_end = buff.indexOf(">",n_tag_etc);
                if (n_tag_end == -1) {  // state incomplete
                    readMore=1;
                    continue;
                }
                s_tag_etc = buff.substring(n_tag_etc,n_tag_end+1);

                s_element = buff.substring(0,n_tag_etc);
                if (isPreformatted == true) {
                    if (s_element.endsWith("</pre>")) {
                        // Drops the trailing six-character "</pre>" of a preformatted cell before
                        // converting it.
                        s_element = s_element.substring(0, n_tag_etc - 6);
                    }
                }
                if (isPreformatted == true) {
                    // Newlines inside a preformatted cell are kept and end up inside the quoted
                    // field.
                    s_element = preToText(s_element);
                }
                else {
                    s_element = htmlToText(s_element,true);
                }
                // A cell has now been written on the current line, so the next row boundary must
                // end that line.
                rowLineEnded=false;
                debugLog("state5: element={"+s_element+"}, endTag="+s_tag_etc);
                // Cells "a" and "b" of one row come out as "a","b".
                if (isFirstCell) {
                    output.append(csvQuote+s_element+csvQuote);
                    isFirstCell=false;
                }
                else {
                    output.append(","+csvQuote+s_element+csvQuote);
                }
                // A closing td or th is consumed; any other boundary tag is left for state 6.
                if (s_tag_etc.startsWith("</td") || s_tag_etc.startsWith("</th")) {
                    buff.delete(0,n_tag_end+1);     // assumes prior </td>
                }
                else {
                    buff.delete(0,n_tag_etc);       //    always existed
                }
                isPreformatted=false;
                parseState = parseState + 1;
            }
            else if (parseState==6) {
                // state 6: table detail continue
                //

                int n_td_etc, n_tr_etc;
                int n_tag_etc, n_tag_end;
                String s_tag_etc;

                debugLog("Entering state 6");

                n_td_etc = buff.indexOf("</t");
                n_tr_etc = buff.indexOf("<t");
                if (n_td_etc == -1 && n_tr_etc == -1) {
                    readMore=1;         // state incomplete
                    continue;
                }
                if (n_td_etc == -1)
                    n_tag_etc = n_tr_etc;
                else if (n_tr_etc == -1)
                    n_tag_etc = n_td_etc;
                else
                    n_tag_etc = Math.min(n_tr_etc,n_td_etc);
                n_tag_end = buff.indexOf(">",n_tag_etc);
                if (n_tag_end == -1) {  // state incomplete
                    readMore=1;
                    continue;
                }

                s_tag_etc = buff.substring(n_tag_etc,n_tag_end+1);
                debugLog("state 6: tag={" + s_tag_etc+"}");
                if (s_tag_etc.startsWith("<td") || s_tag_etc.startsWith("<th")) {
                    debugLog("state6: going back to table detail start");
                    parseState=4;
                }
                else if (s_tag_etc.startsWith("<tr") || s_tag_etc.startsWith("</tr>") ||
                		s_tag_etc.startsWith("</table>") || s_tag_etc.startsWith("<table")) {
                	// The row ends once: for "</tr><tr>" the first tag writes the line break and
                	// the second finds rowLineEnded already true.
                	buff.delete(0,n_tag_end+1);
                	isFirstCell=true;
                	if (rowLineEnded == false) {
                	    output.append(LINE_SEPARATOR);
                	    rowLineEnded = true;
                	}
                	if (s_tag_etc.startsWith("<tr")) {
                		parseState=4;
                	}
                	else if (s_tag_etc.startsWith("<table")) {
                		// Nested tables continue on the following lines, with no marker between
                		// them and the outer table.
                		++nestedTables;
                		debugLog(
                            "state6: nested table found, nestedCount=" +
                            nestedTables);
                		parseState=4;
                	}
                	else if (s_tag_etc.startsWith("</table>")) {
                		debugLog(
                            "state6: end of table found, nestedCount=" +
                            nestedTables);
                		// Only the outermost "</table>" leaves the table states.
                		if (nestedTables > 0) {
                			--nestedTables;
                			parseState=4;
                		}
                		else
                			parseState=7;
                	}
                }
                else {
                    buff.delete(0,n_tag_end+1);
                }
            }
            else if (parseState==7) {
                // state 7: end of table
                //

                debugLog("Entering state 7: table end");
                // No rendering is needed because the rows were written as they were read.
                parseState=2;

            }

        }

    }


    /**
     * Doubles the starting block of spaces until it is long enough, then returns the first length
     * characters; substring throws on a negative length, so callers pass values clamped or known
     * to be non-negative.
     */
    private static String spaces(int length) {
        StringBuffer spaces=new StringBuffer("                                    "+
        "                                                                         "+
        "                                    "+
        "                                    ");
        while (length>spaces.length()) spaces=spaces.append(spaces);
        return spaces.substring(0,length);
    }

    /**
     * Builds length copies of c; a length of 0 gives the empty string.
     */
    private static String repeatChar(int length, char c) {
        StringBuffer repeatedChars=new StringBuffer(length);
        for (int i=0;i<length;i++) repeatedChars.append(c);
        return repeatedChars.toString();
    }

    /**
     * Removes the tag at the front of sb together with one newline right after it, and returns the
     * same buffer. With stripNewlines true it goes on through directly adjacent tags, stopping at
     * the first character outside a tag.
     */
    private static StringBuffer stripLeadingTags(StringBuffer sb,
                                                 boolean stripNewlines) {
        int i;
        boolean bLastWasTag=false;
        for (i=0;i<sb.length();i++) {
            char c=sb.charAt(i);
            if (c=='<') {
                bLastWasTag=true;
            }
            else if (c=='>') {
                bLastWasTag=false;
                // One newline right after the tag is skipped so the source's line break after a
                // tag does not show in the output.
                if (i+1<sb.length() && sb.charAt(i+1)=='\n') i++;  // skip newline after tag
                // All the callers shown pass false, so each call removes a single tag.
                if (!stripNewlines) {
                    i++;
                    break;
                }
            }
            else if (!bLastWasTag) {
                // A character outside any tag ends the scan; if sb does not start with '<', i
                // stays 0 and nothing is removed.
                break;
            }
        }
        if (i>0) return sb.delete(0,i);
        return sb;
    }

    /**
     * Like htmlToText, but original newlines are kept. Entities are decoded as in htmlToText.
     */
    private static String preToText(String s) {
        // The result is built by string concatenation, one piece per input character or tag.
        String s_regular_text = "";
        int n_end_indx;

        for (int i=0;i<s.length();i++) {
            if (s.charAt(i)=='<') {
                // skip text inside tags, except for <br>
                if ((n_end_indx=s.indexOf('>',i))==-1) continue;
                // Only the exact lowercase "<br>" becomes a newline; other tags, including "<BR>"
                // or "<br/>", are dropped.
                if (s.substring(i,n_end_indx+1).equals("<br>")) {
                    s_regular_text = s_regular_text + "\n";
                    if (n_end_indx+1==s.length()) {
                        break;      // got '\n' at end already
                    }
                    if (s.charAt(n_end_indx + 1) == '\n') {
                        // Plus the loop increment, i+4 passes the four characters of "<br>" and
                        // the newline after it; i+3 passes the tag alone.
                        i = i + 4;  // accounting for \n following tag
                    }
                    else {
                        i = i + 3;
                    }
                }
                else {
                    // The loop increment then moves past the tag's '>'.
                    i = n_end_indx;
                }
            }
            else {
                if (s.charAt(i)=='&') {
                    // The entity runs from '&' to the first ';' after it, so "&a b;" is taken
                    // whole, is not matched, and keeps its '&'.
                    if ((n_end_indx=s.indexOf(';',i))!=-1) {
                        String s_tag=s.substring(i,n_end_indx+1);
                        if (s_tag.equals("&lt;")) {
                            s_regular_text += "<";
                            // Together with the loop increment, this passes all 4 characters of
                            // "&lt;". The +5 below passes the 6 of "&nbsp;".
                            i += 3;
                            continue;
                        }
                        else if (s_tag.equals("&nbsp;") || s_tag.equals("&#160;")) {
                            s_regular_text += " ";
                            i += 5;
                            continue;
                        }
                        else if (entityChar(s_tag) != -1) {
                            s_regular_text += (char)entityChar(s_tag);
                            // Skipping length-1 plus the loop increment passes the whole entity,
                            // for example 5 characters for "&amp;".
                            i += s_tag.length() - 1;
                            continue;
                        }
                    }
                    // Any other entity keeps its '&', and its remaining characters are copied as
                    // plain text.
                    s_regular_text += "&";
                }
                else {
                    // Newlines are copied unchanged, which is the difference from htmlToText's
                    // flattening mode.
                    s_regular_text = s_regular_text + s.substring(i,i+1);
                }
            }
        }
        return s_regular_text;
    }

    /**
     * The character that "&gt;", "&amp;", "&quot;" or "&#39;" (as SCMBOMGenerator escapes) stands
     * for, or -1 for any other text. "&quot;" becomes "'", as CSV cells are written between
     * double quotes.
     */
    private static int entityChar(String s_tag) {
        // The position of s_tag in the list picks the character at the same position in the
        // four-character string, so index 1, "&amp;", gives '&'.
        int n = java.util.Arrays.asList("&gt;", "&amp;", "&quot;", "&#39;").indexOf(s_tag);
        return n == -1 ? -1 : ">&''".charAt(n);
    }

    /**
     * Eliminates all tags from an HTML String, converting
     * <br> tags to line breaks. Tag flattening (turning into a single line)
     * is optional.
     */
    private static String htmlToText(String s, boolean bFlatten) {
        // Same tag and entity handling as preToText, appending to a StringBuffer; bFlatten only
        // affects newline characters in the text, so a "<br>" still yields '\n' even when
        // flattening.
        StringBuffer sb=new StringBuffer();
        int n_end_indx;
        for (int i=0;i<s.length();i++) {
            char c=s.charAt(i);
            if (c=='<') {
                // skip text inside tags, except for <br>
                if ((n_end_indx=s.indexOf('>',i))==-1) continue;
                // Only the exact lowercase "<br>" yields a newline; any other tag is jumped over
                // without output.
                if (s.substring(i,n_end_indx+1).equals("<br>")) {
                    sb.append("\n");
                    if (n_end_indx+1==s.length()) {
                        break;      // got '\n' at end already
                    }
                    if (s.charAt(n_end_indx+1)=='\n') {
                        // i+4 plus the loop increment passes "<br>" and the newline after it, so
                        // "<br>\n" gives one newline.
                        i=i+4;  // accounting for \n following tag
                    }
                    else {
                        i=i+3;
                    }
                }
                else i=n_end_indx;
            }
            else {
                if (c=='&') {
                    // The entity is taken from '&' up to the first ';' after it.
                    if ((n_end_indx=s.indexOf(';',i))!=-1) {
                        String s_tag=s.substring(i,n_end_indx+1);
                        if (s_tag.equals("&lt;")) {
                            sb.append("<");
                            i += 3;
                            continue;
                        }
                        else if (s_tag.equals("&nbsp;") ||
                                 s_tag.equals("&#160;")) {
                            sb.append(" ");
                            i += 5;
                            continue;
                        }
                        else if ( entityChar( s_tag ) != -1 ) {
                            sb.append( (char)entityChar( s_tag ) );
                            i += s_tag.length() - 1;
                            continue;
                        }
                    }
                    // An unrecognised or unterminated entity keeps its '&', and the characters
                    // after it are copied as text.
                    sb.append("&");
                }
                else if (bFlatten &&
                         (c=='\n' || c==LINE_SEPARATOR.charAt(0))) {
                    sb.append(" ");
                }
                else sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps s so that no line holds more than n_width-1 characters, breaking at the last space on
     * the current line where there is one. Existing '\n' and '\r' characters restart the count.
     */
    public static String foldText(String s,int n_width) {

        // nLastLen counts characters on the current output line, and nLastWhiteSpace is the sb
        // index of that line's last whitespace, with 0 meaning none.
        int nLastLen=0,nLastWhiteSpace=0;
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<s.length();i++) {
            char c=s.charAt(i);
            switch (c) {
                case '\n':
                case '\r':
                    sb.append(c);
                    nLastLen=0;
                    nLastWhiteSpace=0;
                    break;
                default:
                    ++nLastLen;
                    // Width 10 with "aaaa bbbbbb": at the tenth character the space at index 4
                    // becomes '\n' and the 'b' is appended, giving "aaaa\nbbbbb" so far and
                    // "aaaa\nbbbbbb" at the end.
                    if (nLastLen>=n_width) {
                        // A whitespace character at the limit is dropped rather than carried to
                        // the new line; a recorded space at index 0 cannot be used as a break.
                        if (!Character.isWhitespace(c) &&
                            nLastWhiteSpace!=0 &&
                            nLastWhiteSpace>=sb.length()-n_width) {
                            sb=sb.replace(nLastWhiteSpace,nLastWhiteSpace+1,
                                          "\n");
                            if (!Character.isWhitespace(c)) sb.append(c);
                        }
                        else {
                            // With no usable space, the break goes before the character at the limit.
                            sb.append('\n');
                            if (!Character.isWhitespace(c)) sb.append(c);
                        }
                        // Recounts the characters after the last newline: in the example above
                        // 10-4-1 gives 5, because the replaced break moved five characters to the
                        // new line.
                        nLastLen=sb.length()-sb.lastIndexOf("\n")-1;
                        nLastWhiteSpace=0;
                    }
                    else {
                        sb.append(c);
                        if (Character.isWhitespace(c)) nLastWhiteSpace=sb.length()-1;
                    }
            }

        }
        return sb.toString();
    }


//
//   formatTable(..)
//
//   determine the true width of the table from the columns and compare to width
//   if too big, resize according to the width specs and percentages
//   then format as a table
//
    private static String formatTable(Vector tableRows,Vector tableColsMaxWidths,
                                    Vector tablesColsWidthSpecs,
                                    boolean tablesFoundHeader,
                                    int width) {
        // Draws each row as "|" plus the cell text padded to its column width plus one space,
        // closed by "|"; each column therefore uses width+2 characters, and one more is needed for
        // the final border.
        StringBuffer text=new StringBuffer(4096);

        String buff = "";
        int tableColLength = 0;
        // Natural table width: columns of 10 and 20 give 12+22+1 = 35 characters.
        for (int col = 0; col < tableColsMaxWidths.size(); col++) {
            tableColLength += ((Integer)tableColsMaxWidths.elementAt(col)).intValue();
            tableColLength += 2;
        }
        tableColLength++;  // factor in last line char '|'
        // Only an over-wide table is resized, and then its total is made to equal the page width
        // exactly.
        if (tableColLength > width) {
            debugLog("Resizing: " + tableColLength + " > " + width);
            int tableColLength2 = 0;
            // Specs count only when every column has one entry; otherwise each column gets 100/n
            // percent, so three columns get "33%".
            if (tablesColsWidthSpecs == null || tablesColsWidthSpecs.size() != tableColsMaxWidths.size()) {
                int colWidth = 100 / tableColsMaxWidths.size();
                tablesColsWidthSpecs = new Vector();
                for (int col = 0; col < tableColsMaxWidths.size(); col++) {
                    tablesColsWidthSpecs.add("" + colWidth + "%");
                }
            }
            // Tracks the column that is widest after shrinking, choosing the first one on ties; it
            // later absorbs the leftover width.
            int widestCol = -1, widestColHits = -1;
            for (int col = 0; col < tableColsMaxWidths.size(); col++) {
                String widthSpec = (String)tablesColsWidthSpecs.elementAt(col);
                debugLog("widthSpec[" + col + "]=" + widthSpec);
                if (widthSpec.length() == 0)
                    widthSpec = "" + (100 / tableColsMaxWidths.size());
                if (widthSpec.indexOf('%') != -1)
                    widthSpec = widthSpec.substring(0,widthSpec.indexOf('%'));
                // An empty spec gets an equal share. Otherwise each spec must be digits, optionally
                // followed by '%'. A spec without '%' is also read as a percentage, and anything
                // else makes parseInt throw
                // NumberFormatException. The 2 taken off is the room used by the border and the
                // padding space.
                int colWidth = width * Integer.parseInt(widthSpec) / 100;
                colWidth = colWidth - 2;
                if (colWidth < 1)
                    colWidth = 1;
                int crtColWidth = ((Integer)tableColsMaxWidths.elementAt(col)).intValue();
                debugLog("widthSpec colWidth=" + colWidth + ", current=" + crtColWidth);
                // A column is only ever narrowed: with width 80, a "25%" spec gives 18, so a
                // column whose cells reach 30 becomes 18 while one reaching 12 stays 12.
                if (colWidth < crtColWidth) {
                    tableColsMaxWidths.setElementAt(new Integer(colWidth),col);
                }
                else
                    colWidth = crtColWidth;
                tableColLength2 += colWidth + 2;
                if (colWidth > widestColHits) {
                    debugLog("colWidth=" + colWidth + " > " + widestColHits + ", col=" + col);
                    widestCol = col;
                    widestColHits = colWidth;
                }
            }
            // Gives the leftover to the widest column: with width 80 and natural columns 60 and 30
            // at 50% each, they become 38 and 30, the sum is 40+32 = 72, and 38+80-72-1 = 45 makes
            // the table 47+32+1 = 80.
            tableColsMaxWidths.setElementAt(new Integer(widestColHits + width - tableColLength2 - 1),widestCol);
            debugLog("col " + widestCol + " adjusted to " + (widestColHits + width - tableColLength2 - 1));
            tableColLength = width;
        }
        if (debugEnabled) {
            for (int col = 0; col < tableColsMaxWidths.size(); col++) {
                debugLog("colWidth[" + col + "]=" + (Integer)tableColsMaxWidths.elementAt(col));
            }
        }
        // The dash border is as long as the table, the resized page width or the natural width.
        String topAndBottomFolder = repeatChar(tableColLength,'-');
        text.append("\n");
        text.append(topAndBottomFolder+"\n");
        // Rows print only their own cells, so a row with fewer cells closes its right border
        // sooner.
        for (int row = 0; row < tableRows.size(); row++) {
            Vector crtRow = (Vector)tableRows.elementAt(row);
            // Holds, per cell, the text still to print on the following lines of the same row; it
            // is filled by add on the first pass and by setElementAt after that.
            Vector moreLines = new Vector(crtRow.size());
            boolean firstPass = true;
            // Each pass prints one line of the row, and passes repeat while any cell still has
            // text left over.
            while (true) {
                boolean arrayNotEmptied = false;
                for (int col = 0; col < crtRow.size(); col++) {
                    int colWidth = ((Integer)tableColsMaxWidths.elementAt(col)).intValue();
                    String crtCell;
                    if (firstPass == true)
                        crtCell = (String)crtRow.elementAt(col);
                    else
                        crtCell = (String)moreLines.elementAt(col);
                    text.append("|");
                    // A newline inside the column width ends this line of the cell: for a width of
                    // 10, "ab\ncd" prints "ab" plus 9 spaces and keeps "cd" for the next pass.
                    int n_next_line = crtCell.indexOf('\n');
                    if ((n_next_line != -1) && (n_next_line < colWidth)) {
                        text.append(crtCell.substring(0,n_next_line) + " ");
                        if (firstPass == true)
                            moreLines.add(crtCell.substring(n_next_line+1).trim());
                        else
                            moreLines.setElementAt(crtCell.substring(n_next_line+1).trim(),col);
                        arrayNotEmptied = true;
                        if (colWidth - n_next_line > 0) {
                            buff = spaces(colWidth-n_next_line);
                            text.append(buff);
                        }
                    }
                    else if (crtCell.length() <= colWidth) {
                        // Pads to colWidth+1 characters so every column lines up; the cell's
                        // leftover becomes "", which prints as blanks on later passes.
                        text.append(crtCell);
                        buff = spaces(colWidth-crtCell.length()+1);
                        text.append(buff);
                        if (firstPass == true)
                            moreLines.add("");
                        else
                            moreLines.setElementAt("",col);
                    }
                    else {
                        // Too-long text is cut at the column width: width 5 with "abcdefgh" prints
                        // "abcde " now and "fgh" on the next pass, with the remainder trimmed.
                        text.append(crtCell.substring(0,colWidth) + " ");
                        if (firstPass == true)
                            moreLines.add(crtCell.substring(colWidth).trim());
                        else
                            moreLines.setElementAt(crtCell.substring(colWidth).trim(),col);
                        arrayNotEmptied = true;
                    }
                }
                text.append("|\n");
                // The row is finished when no cell had text left over during this pass.
                if (arrayNotEmptied == false)
                    break;
                firstPass = false;
            }
            // The rule under the first row is drawn when any th cell was found in the table.
            if (tablesFoundHeader && row == 0)
                text.append(topAndBottomFolder+"\n");
        }
        text.append(topAndBottomFolder+"\n");
        return text.toString();
    }

    /**
     * All trace output goes through here, so with debugEnabled false it is skipped entirely.
     */
    private static void debugLog(String msg) {
        if (debugEnabled)
            System.err.println("PARSE_DEBUG: " + msg);
    }

    /**
     * Command-line entry: optional "-debug" must come first and optional "-csv" next, followed by
     * the file name and, for text output only, a width; the whole file is read and the converted
     * report is printed to standard output.
     */
    public static void main(String[] args) {
        FileReader fr = null;
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[1024];
        String fileName;
        int width = DEFAULT_WIDTH;
        int optionsOffset=0;
        boolean bCsv=false;

        // One to three arguments are accepted; anything else prints the usage text and exits with
        // status 1.
        if (args.length < 1 || args.length > 3) {
           System.err.println("Usage: ScmRptHTMLConverter [-debug] [-csv] rptHtmlFile [width]");
           System.err.println("where the width option is only applicable to text conversion");
           System.err.println("not to CSV.");
           System.exit(1);
        }

        if (args[0].equals("-debug")) {
            debugEnabled = true;
            optionsOffset=1;
        }
        // With "-csv" the file name is the next argument, and any argument after it is ignored.
        if (args[0+optionsOffset].equals("-csv")) {
            bCsv=true;
            fileName=args[1+optionsOffset];
        }
        else {
            fileName=args[0+optionsOffset];
            // A width is read only when exactly one argument follows the file name; a value that
            // does not parse keeps 80 and prints a message.
            if (args.length==2+optionsOffset) {
                try {
                    width=Integer.parseInt(args[1+optionsOffset]);
                } catch(Exception e) {
                    System.err.println("Invalid width specified, using the default "+width);
                }
            }
        }
        try {
           // FileReader decodes the file with the platform's default charset.
           fr = new FileReader(fileName);
        } catch (Exception e) {
           System.err.println("Could not open input file ("+fileName+"), exception: "+e.getMessage());
           System.exit(1);
        }
        try {
            int i;
            // Appends only the i characters actually read in each block, so the last, partial
            // block adds no leftover characters.
            while ((i = fr.read(buffer,0,1024)) != -1) {
                sb.append(buffer,0,i);
            }
        }  catch (Exception e) {
            System.err.println("Exception caught reading file, exception: "+e.getMessage());
        }
        try {
            // Any exception from a converter is reported with its stack trace, and the reader is
            // still closed afterwards.
            if (bCsv) {
                System.out.println(
                    ScmRptHTMLConverter.convertHTMLToCSVReport(sb.toString()));
            }
            else {
                System.out.println(
                    ScmRptHTMLConverter.convertHTMLToTextReport(sb.toString(), width));
            }
        }
        catch (Exception e) {
            System.err.println("Exception caught from convertHTMLToText");
            e.printStackTrace();
        }
        try {
            fr.close();
        } catch (Exception e) {}
   }
}
