/*
 * Prints plain text through an AWT PrintJob, drawing each line of the byte array with the given
 * font. It starts a new page when the next line would pass the bottom margin. Tabs are turned into
 * spaces by expandTabs before each line is measured and drawn.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;

public class TextPrinter
{
  public static void printText(
      JFrame frame,
      byte[] textBytes,
      Font font,
      int tabSize,
      String docName)
  {
    // Get printer job

    PrintJob printJob = frame.getToolkit().getPrintJob(frame, docName, null);

    if (printJob == null)
    {
      // getPrintJob returns null when the user cancels the print dialog, so nothing is printed.
      ScmDialog.showError(frame, "Failed to initialize print facility.", null);

      return;
    }

    // Print document

    final int topMargin = 20;
    final int leftMargin = 20;
    final int rightMargin = 20;
    final int bottomMargin = 20;

    int fontHeight = font.getSize();
    // The width of 'm' is used for every character, treating the font as fixed width; e.g. a page
    // width of 612 with 40 pixels of margins and 'm' 7 wide gives 81 characters per line.
    int fontWidth = frame.getFontMetrics(font).charWidth('m');

    int pageHeight = printJob.getPageDimension().height;
    int pageWidth = printJob.getPageDimension().width;

    // Number of characters a page line can hold

    int pageMaxChars = (pageWidth - leftMargin - rightMargin)/fontWidth;

    Graphics pg = printJob.getGraphics();
    pg.setFont(font);
    pg.setColor(Color.black);

    ByteArrayInputStream bais = new ByteArrayInputStream(textBytes);
    BufferedReader br = new BufferedReader(new InputStreamReader(bais));
    String text;
    int pageLine = topMargin + fontHeight;

    try
      {
        while((text = br.readLine()) != null)
          {
            text = expandTabs(text, tabSize);
            int textLength = text.length();

            // A line that is too long is split once at pageMaxChars; the rest goes on the next
            // line as one piece, however long it is.
            if ((textLength * fontWidth) + leftMargin + rightMargin > pageWidth)
              {
                String firstLine = text.substring(0, pageMaxChars);

                pg.drawString(firstLine, leftMargin, pageLine);

                pageLine += fontHeight;
                String postLine = text.substring(pageMaxChars);

                pg.drawString(postLine, leftMargin, pageLine);

                pageLine += fontHeight;
              }
            else
            {
              pg.drawString(text, leftMargin, pageLine);
              pageLine += fontHeight;
            }

            // Disposing the page's Graphics ends that page; the next getGraphics starts a new one,
            // whose font and color must be set again.
            if ((pageLine + bottomMargin) > pageHeight)
            {
              pg.dispose();
              pg = printJob.getGraphics();
              pg.setFont(font);
              pg.setColor(Color.black);
              pageLine = topMargin + fontHeight;
            }
          }
      }
    catch(Exception e)
      {
        ScmDialog.showError(frame, "Failed to read printer information.", e);
      }

    pg.dispose();
    printJob.end();
  }



  public static String expandTabs(
      String text,
      int tabLen)
  {
    int lineLen = 0;
    int pos;
    int i;

    Vector expandedLine = new Vector();

    int textLen = text.length();

    // Change tabs into spaces padding them to form at least one space

    for(pos = 0; pos < textLen; ++pos)
    {
      if (text.charAt(pos) == '\t')
      {
        // Calculate how many spaces is needed

        int spaceLen = tabLen - (pos + lineLen)%tabLen;

        if (spaceLen != 0 && pos != 0)
          expandedLine.add(new Character(' '));

        for(i = 0; i < spaceLen; i++, lineLen++)
          expandedLine.add(new Character(' '));
      }
      else
        expandedLine.add(new Character(text.charAt(pos)));
    }

    String tempStr = new String();
    int len = expandedLine.size();
    for (i=0; i < len; i++)
    {
      tempStr = tempStr + (Character) expandedLine.get(i);
    }

    return tempStr;
  }
}
