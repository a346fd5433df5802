package scm.interfaces;

import java.awt.Font;

/**
 * Local callback: a window that FontManager tells of a new font.
 */
public interface ScmFontChange_int
{
    /** Applies the given font to the window's components. */
    public void changeFont(Font font);
}
