package scm.utilities;

/**
 * <p>Class for escaping less than characters as character entity references
 * for use as a String in HTML display.</p>
 */

public class ScmHTMLTagAdjust {

  static final int LINE_LENGTH = 80;

  static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public ScmHTMLTagAdjust() {
  }

  /**
   * Replaces every '<' with "&lt;" and leaves all other characters, including '>' and '&',
   * unchanged; for example "a<b>" becomes "a&lt;b>". Each search starts at i, and replaced
   * characters no longer contain '<', so no '<' is escaped twice.
   */
  public static String adjustTags(String text) {
    StringBuffer input = new StringBuffer(text);
    String output = input.toString();
    int i = 0;
    while (i < output.length()) {
      int index = output.indexOf('<',i); if (index == -1) break;
      input.replace(index,index+1,"&lt;");
      output = input.toString();
      i = i + 3;
      i++;
    }
    return output;
  }

  /*
   * Strips out the text that is inside HTML comments.
   *
   * Returns the supplied text minus all comment blocks.
   */
  public static String stripComments(String text) throws Exception {
    StringBuffer outBuf = new StringBuffer(text);
    int start;
    // Each pass removes the first "<!--" through its matching "-->", inclusive; end + 3 covers the
    // three-character end marker. For example "a<!--x-->b" becomes "ab". An unterminated comment
    // stops the loop, and that comment and everything after it are kept.
    while((start = outBuf.indexOf("<!--")) != -1) {
        // look for the matching end marker
        int end = outBuf.indexOf("-->", start);
        if(end != -1) {
            outBuf.delete(start, end + 3);
        } else {
            // unterminated comment
            break;
        }
    }

    return outBuf.toString();
  }
}
