/*
 * Renders a change request as either an HTML mail body or a tab-indented plain-text message.
 * convertToHTML builds a two-column details table of label and value cells, escaping most values
 * through escapeHtml. convertToString writes the same data as labeled lines, and its content
 * varies with the message type. Both methods read the system property scm.mail.content.allnotes on
 * every call and add the state history only when it equals TRUE exactly. convertHTMLToPlain
 * reduces an HTML description or note to text for the plain form, and no state is kept between
 * calls.
 */
package scm.utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import scm.transport.CRHistory_d;
import scm.transport.ChangeRequest_d;
import scm.xml.XmlEscape;

public class ScmCRConverter {
  
  /**
   * Written at the very start of every HTML message, before the doctype, and declares the
   * ISO-8859-1 charset for the mail body.
   */
  private static String metaContentTypeTag = 
    "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;charset=iso-8859-1\">";

  private static String doctypeDeclaration = 
    "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";

  /**
   * Opens the label cells of the details table; the value cells open with bodyFontTag instead.
   */
  private static String headingFontTag =
    "<font COLOR=\"blue\" FACE=\"Arial, sans-serif\" SIZE=\"4\">";

  private static String bodyFontTag =
    "<font COLOR=\"black\" FACE=\"Arial, sans-serif\" SIZE=\"3\">";

  
  
  /**
   * Everything is appended to one buffer in document order, so the nesting of the tables depends
   * on the order of the appends below. The crNum and project values are escaped and shown as
   * given.
   */
  public static String convertToHTML(ChangeRequest_d cr, String project, String crNum, String msgType) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(metaContentTypeTag);
    buffer.append(doctypeDeclaration);
    buffer.append("<html>");
    buffer.append("<head>");
    buffer.append("<title>Change Request (" + escapeHtml(crNum) + ") Assignment Information</title>");
    buffer.append("</head>");
    buffer.append("<body>");

    // An exception thrown while the details are built ends the build early, and the markup
    // appended up to that point is still returned without its closing tags.
    try {
      // BEGIN DETAILS BOX
      buffer.append("<TABLE BORDER=0 WIDTH=\"600\" CELLSPACING=0>");
      buffer.append("<TH ALIGH=CENTER VALIGN=CENTER COLSPAN=2 BGCOLOR=\"#5087AF\">");
      buffer.append("<font color=\"white\">" + escapeHtml(crNum) + "</TH>");
      
      // The narrow blue cell forms the left border of the box, and the inner table in the next
      // cell holds every labeled row.
      buffer.append("<TR>");
      buffer.append("<TD BGCOLOR=\"5087AF\" WIDTH=20></TD>");
      buffer.append("<TD>");
      buffer.append("<TABLE BORDER=0 CELLSPACING=0>");
      
      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Project: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(project) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag + "CR Number: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(crNum) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag + "Header: </TD>");
      // The header, a plain-text description and history notes pass through
      // ScmHTMLTagAdjust.adjustTags rather than escapeHtml.
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + ScmHTMLTagAdjust.adjustTags(cr.m_Header) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"State: </TD>");
      // m_AssignInfo must be non-null; otherwise the exception ends the build at this row.
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(cr.m_AssignInfo.m_CurrState) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Assignee: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(cr.m_AssignInfo.m_CurrUser) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Creator: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(cr.m_Creator) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Creation Date: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(cr.m_DateCreated) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Creation State: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(cr.m_CreatedState) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Creation Generic: </TD>");
      buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(cr.m_Generic) + "</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=\"140\">" + headingFontTag +"Releases: </TD>");
      // A null or empty release list gives an empty value cell.
      if (cr.m_Releases==null || cr.m_Releases.size()==0) {
          buffer.append("<TD WIDTH=\"440\"></TD>");          
      } else {
          // REMOVE OPENING '[' AND CLOSING ']' FROM THE RELEASE LIST
          String strComma = cr.m_Releases.toString();
          // Vector.toString yields a bracketed, comma-separated list, so releases R1 and R2 give
          // [R1, R2], which is trimmed to R1, R2 before escaping.
          if (strComma.charAt(0)=='[') {
              strComma = strComma.substring(1, strComma.length()-1);
          }
          buffer.append("<TD WIDTH=\"440\">" + bodyFontTag + escapeHtml(strComma) + "</TD>");          
      }
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=140 VALIGH=TOP>" + headingFontTag +"Description:</TD>");
      if (cr.m_Description == null) {  // the description is optional
        buffer.append("<TD WIDTH=440 COLSPAN=2></TD>");
      } else if (cr.m_Description.toLowerCase().startsWith("<html")) {  // HTML description
        String tempDesc = cr.m_Description;
        // The search for <body and </body is case-sensitive, unlike the prefix test above.
        int bodyIdx = tempDesc.indexOf("<body");
        if (bodyIdx != -1) {
          int tmpIdx1 = tempDesc.indexOf(">",bodyIdx+5);
          int tmpIdx2 = tempDesc.indexOf("</body",bodyIdx+5);
          if (tmpIdx1!=-1 && tmpIdx2!=-1) {
            tempDesc = tempDesc.substring(tmpIdx1+1,tmpIdx2);
          }
        }
        buffer.append("<TD WIDTH=440 COLSPAN=2>" + bodyFontTag + tempDesc + "</TD>");
      } else {
        buffer.append("<TD WIDTH=440 COLSPAN=2>" + bodyFontTag + ScmHTMLTagAdjust.adjustTags(cr.m_Description) + "</TD>");
      }
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=140 VALIGN=TOP>" + headingFontTag +"CR Attribute Values:</TD>");
      buffer.append("<TD WIDTH=440 COLSPAN=2>" + bodyFontTag);
      buffer.append("<TABLE BORDER=1>");

      buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">Attribute</TH>");
      buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">Value</TH>");

      // HashMap defines no iteration order, so the attribute rows can come out in any order.
      // m_Attributes and its map must be non-null.
      HashMap map = cr.m_Attributes.m_Attributes;
      Set keys = map.keySet();
      Iterator iter = keys.iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        // Keys and values are cast to String, so an entry of another type throws and ends the
        // build.
        String val = (String) map.get(key);
        buffer.append("<TR><TD>" +escapeHtml(key)+"</TD><TD>"+escapeHtml(val)+"</TD></TR>");
      }

      buffer.append("</TABLE>");
      buffer.append("</TD>");
      buffer.append("</TR>");

      buffer.append("<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>");
          
      buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
      buffer.append("<TD WIDTH=140 VALIGN=TOP>" + headingFontTag +"Attachments:</TD>");
        
      // When there are no attachments, the cell shows None instead of a nested table.
      if (cr.m_Attachments==null || cr.m_Attachments.size()==0) {
        buffer.append("<TD WIDTH=440 COLSPAN=2>" + bodyFontTag + "None</TD>");
      } else {
        buffer.append("<TD WIDTH=440 COLSPAN=2>" + bodyFontTag);
        buffer.append("<TABLE BORDER=1>");

        buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">File</TH>");

        Vector attach = cr.m_Attachments;
        // Each attachment element is read as a String file name.
        for (String attStr : (Vector<String>) attach) {
          buffer.append("<TR><TD>" +escapeHtml(attStr)+"</TD></TR>");
        }

        buffer.append("</TABLE>");
        buffer.append("</TD>");
      }
      buffer.append("</TR>");
      
      // DISPLAY ALL NOTES?
      String sendAllNotes = System.getProperty("scm.mail.content.allnotes");
      // The property is read on each call and must equal TRUE exactly; the value true, or no
      // property at all, skips the history section.
      if (sendAllNotes != null && sendAllNotes.equals("TRUE")) {
          buffer.append("<TR BGCOLOR=\"#E7E7E7\"><TD WIDTH=580 COLSPAN=2><HR></TD></TR>");
          
          buffer.append("<TR BGCOLOR=\"#E7E7E7\">");
          buffer.append("<TD WIDTH=140 VALIGN=TOP>" + headingFontTag + "CR State History:</TD>");
          buffer.append("<TD WIDTH=440 COLSPAN=2>" + bodyFontTag);
          buffer.append("<TABLE BORDER=1>");
          buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">State</TH>");
          buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">User</TH>");
          buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">Begin Date</TH>");
          buffer.append("<TH ALIGN=LEFT BGCOLOR=\"#D2D2D2\">End Date</TH>");    
          Vector histories = cr.m_HistoryInfo;
          // A null history vector still produces the history table with its header cells, but with
          // no rows.
          for(int idx=0;histories!=null && idx<histories.size();idx++){
              CRHistory_d histo = (CRHistory_d)histories.get(idx);
              buffer.append("<TR>");
              buffer.append("<TD>" + escapeHtml(histo.m_State) + "</TD>");
              buffer.append("<TD>" + escapeHtml(histo.m_User) + "</TD>");
              buffer.append("<TD>" + escapeHtml(histo.m_BeginDate) + "</TD>");
              buffer.append("<TD>" + escapeHtml(histo.m_EndDate) + "</TD>");
              buffer.append("</TR>");
              // A note is added only when its text is non-empty, as an extra full-width row under
              // its history entry.
              if (histo.m_AuxInfo != null && histo.m_AuxInfo.length() > 0) {
                  buffer.append("<TR>");
                  buffer.append("<TD COLSPAN=4 BGCOLOR=\"#D2D2D2\" WIDTH=400><font color=\"blue\">Note:");
                  buffer.append("<font color=\"black\">" + ScmHTMLTagAdjust.adjustTags(histo.m_AuxInfo) + "</TD>");
                  buffer.append("</TR>");
              }
          }
          buffer.append("</TABLE>");
          buffer.append("</TD>");
          buffer.append("</TR>");
      }

      buffer.append("</TD>");
      buffer.append("</TABLE>");
      
      // END DETAILS BOX
      buffer.append("</body>");
      buffer.append("</html>");
    } catch (Exception e) {
    }
    
    return (buffer.toString());
  }
  
  /**
   * Builds the text line by line. Unlike the HTML form, values are appended unescaped, and null
   * fields print as null. Any exception reaches the caller. msgType is written into the first line
   * and decides which fields follow.
   */
  public static String convertToString(ChangeRequest_d cr, String project, String crNum, String msgType) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("The following Change Request was [");
    buffer.append(msgType).append("].\n\n");
    
    buffer.append("\tChange Request:\t\t").append(crNum);
    buffer.append("\n");
    
    buffer.append("\tHeader:\t\t\t").append(cr.m_Header);
    buffer.append("\n");
    
    // A created request shows its creator and creation state, plus the assignee when one is set.
    if (msgType.equals("created")) {
      buffer.append("\tCreator:\t\t");
      buffer.append(cr.m_Creator);
      buffer.append("\n");
      
      buffer.append("\tState:\t\t");
      buffer.append(cr.m_CreatedState);
      buffer.append("\n");
      
      // A current user of a single space counts as no assignee and is left out.
      if (cr.m_AssignInfo!= null && !cr.m_AssignInfo.m_CurrUser.equals(" ")) {
        buffer.append("\tAssignee:\t\t");
        buffer.append(cr.m_AssignInfo.m_CurrUser);
        buffer.append("\n");
      }
    } else {
      if (cr.m_AssignInfo!= null && !cr.m_AssignInfo.m_CurrUser.equals(" ")) {
        buffer.append("\tAssignee:\t\t");
        buffer.append(cr.m_AssignInfo.m_CurrUser);
        buffer.append("\n");
      }
    }
    
    // The last history entry is taken as the state before the change. A history ending in Open
    // with a current state of Fixed gives State Changed from "Open" to: "Fixed".
    if (cr.m_HistoryInfo!= null && !cr.m_HistoryInfo.isEmpty() && cr.m_AssignInfo != null) {
      buffer.append("\tState Changed from:\t\"");
      CRHistory_d lastHisto = (CRHistory_d)cr.m_HistoryInfo.lastElement();
      buffer.append(lastHisto.m_State);
      buffer.append("\"\tto: \"");
      buffer.append(cr.m_AssignInfo.m_CurrState);
      buffer.append("\"\n");
    } else {
      // Without history, a created message has already printed its state above, so only the other
      // message types add it here.
      if (!msgType.equals("created")) {
        buffer.append("\n\tState:\t\t");
        buffer.append(cr.m_CreatedState);
        buffer.append("\n");
      }
    }
    
    if (cr.m_Description == null) {
      buffer.append("\tDescription:\n");
    } else if (cr.m_Description.toLowerCase().startsWith("<html")) {
      String desc = convertHTMLToPlain(cr.m_Description);
      buffer.append("\tDescription:\n").append(desc.trim());
    } else {
      buffer.append("\tDescription:\n").append(cr.m_Description);
    }
    
    buffer.append("\n");
    
    buffer.append("\n\tCR Attributes\n");
    
    // Uses the same unordered walk over the attributes as the HTML form; here a null map throws to
    // the caller.
    HashMap map = cr.m_Attributes.m_Attributes;
    Set keys = map.keySet();
    Iterator iter = keys.iterator();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      String val = (String) map.get(key);
      buffer.append("\t" + key+" = \t\t"+val+"\n");
    }
        
    if (cr.m_Attachments==null || cr.m_Attachments.size()==0) {
      buffer.append("\n\tCR Attachments:\t\tNone\n");
    } else {
      // The heading shows the count, for example CR Attachments (2).
      buffer.append("\n\tCR Attachments (" + cr.m_Attachments.size() + ")\n");        
      Vector attach = cr.m_Attachments;
      for (String attStr : (Vector<String>) attach) {
        buffer.append("\t" + attStr+"\n");
      }
    }
      
    buffer.append("\n");
    
    // INCLUDE ALL NOTES IN THE MESSAGE?
    String sendAllNotes = System.getProperty("scm.mail.content.allnotes");
    // Uses the same exact TRUE check as the HTML form. Each history entry gets a separator line
    // before it and a blank line after it.
    if (sendAllNotes != null && sendAllNotes.equals("TRUE")) {
      buffer.append("\tCR State History\n");

      Vector histories = cr.m_HistoryInfo;
      for(int idx=0;histories!=null && idx<histories.size();idx++){
        CRHistory_d histo = (CRHistory_d)histories.get(idx);
        buffer.append("\t----------------------------\n");
        buffer.append("\tState: \t\t\t" + histo.m_State+"\n");
        buffer.append("\tUser: \t\t\t" + histo.m_User+"\n");
        buffer.append("\tBegin Date: \t\t" + histo.m_BeginDate+"\n");
        buffer.append("\tEnd Date: \t\t" + histo.m_EndDate+"\n");
        if (histo.m_AuxInfo != null && histo.m_AuxInfo.length() > 0) {
          buffer.append("\tAttached Note:\n");
          
          // Here the prefix must be exactly the lowercase <html>, so a note in uppercase is
          // written as it stands.
          if (histo.m_AuxInfo.startsWith("<html>")) {
            buffer.append(convertHTMLToPlain(histo.m_AuxInfo) + "\n");
          } else {
            buffer.append(histo.m_AuxInfo + "\n");
          }
        }
        buffer.append("\n");
      }
    }
    

    return (buffer.toString());
  }
  
  /**
   * Only static methods are offered, so no instance is ever created.
   */
  private ScmCRConverter() {
  }

  /**
   * String.valueOf turns null into the text null, so a missing field shows as null. Each of the
   * five special characters becomes an entity: a<b & "c" gives a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(Object value) {
    String text = String.valueOf(value);
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Keeps only the text between the body (or html) start tag and its closing tag. Tags are
   * dropped, <br> becomes a newline and non-breaking space entities become spaces. Input with
   * neither <body nor <html is returned unchanged. Example:
   * <html><body>a<br>b&nbsp;c</body></html> gives a, then a newline, then b c.
   */
  public static String convertHTMLToPlain(String in) {
      StringBuffer out = new StringBuffer();
      int sIdx = 0;
      int bodIdx = in.indexOf("<body");
      if (bodIdx == -1) {
          bodIdx = in.indexOf("<html");
          if (bodIdx == -1)
              return in;
      }

      // Now we look for a closing </body>
      sIdx = in.indexOf("</body", bodIdx + 5);
      // Without </body, the end falls back to </html, and then to the end of the input.
      if (sIdx == -1) {
          sIdx = in.indexOf("</html", bodIdx + 5);
          if (sIdx == -1)
              sIdx = in.length();
      }

      // Process the body text
      boolean inTag = true; // We just started
      // The loop starts inside the opening tag with inTag set, so it skips to that tag's > and
      // drops any attributes. bodIdx+4 stays inside the tag for both <body and <html.
      for (int pos = bodIdx + 4; pos < sIdx; pos++) {
          if (inTag) {
              // Look for end of tag mark
              int endMark = in.indexOf(">", pos);
              // An unclosed tag ends the scan, and the text gathered so far is kept.
              if (endMark == -1)
                  break; // We're done
              inTag = false;
              pos = endMark; // pos will be incremented, which is what we want
              continue;
          }

          char ch = in.charAt(pos);
          // Only a lowercase <br> with no attributes gives a newline; every other tag is dropped
          // silently.
          if (ch == '<') {
              // Before we flip to being inTag, let's see if was a <br> tag
              if (in.startsWith("<br>", pos))
                  out.append("\n");
              // Now we start hunting for the tag end
              inTag = true;
          } else if (ch == '&') {
              // A non-breaking space becomes a space; other entities are decoded at the end
              if (in.startsWith("&nbsp;", pos) || in.startsWith("&#160;", pos)) {
                  out.append(" ");
                  // Both entities are six characters long, so adding five here plus the loop
                  // increment moves past the semicolon.
                  pos += 5;
              } else
                  out.append(ch);
          } else {
              out.append(in.charAt(pos));
          }
      }
      // Entities are decoded only after the tags are stripped, so an encoded &lt; in the text
      // becomes < in the output and is not mistaken for a tag.
      return XmlEscape.unescape(out.toString());
  }
};
