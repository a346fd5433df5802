/*
 * Keeps one application-wide current font and spreads it through Swing. applyUiFont builds a font
 * from name, style and size strings through createFont, or falls back to the font already
 * registered for buttons. It then writes that font into the UIManager defaults for many component
 * types, tells each registered listener and asks all frames to update. Other callers read the
 * current font or take the fixed small, medium and large fonts. getLargerFont and getSmallerFont
 * derive fonts two points larger or smaller and cache them in a shared map.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import scm.interfaces.ScmFontChange_int;

public class FontManager
{
	/**
	 * Set by the first constructor call only; later instances leave it unchanged.
	 */
	private static FontManager instance = null;
	/**
	 * Listeners are called in the order they were added, each time applyUiFont runs.
	 */
	private static Vector fontListeners = new Vector();
	private static HashMap derivedFontCache = new HashMap();
	/**
	 * Stays null until applyUiFont runs; the getters return it as it is.
	 */
	private static Font      currentFont = null;

	/**
	 * Only a stored label; setting it does not change any font.
	 */
	private static String fontSizeName = new String("medium");

	public static final Font smallFont  = new Font("Monospaced", Font.PLAIN, 10);
	public static final Font mediumFont = new Font("Monospaced", Font.PLAIN, 14);
	public static final Font largeFont  = new Font("Monospaced", Font.PLAIN, 18);


	public FontManager()
	{
		if (instance == null)
			instance = this;
	}

	public static Font getCurrentFontByName(String whichFont)
	{
         return(currentFont);
	}

	public static Font getCurrentFontFor(Font font)
	{
		return(currentFont);
	}

	public static Font getFontBySizeName(String size)
	{
		// Any name other than "small" or "medium" gives the large font.
		if(size.equals("small"))
		{
			return(smallFont);
		}
		else if (size.equals("medium"))
		{
			return(mediumFont);
		}
		else
		{
			return(largeFont);
		}
	}


	public static Font createFont(String name, String style, String size)
	{
		if(name == null || style == null || size == null)
		{
			return(null);
		}

		// size must be a decimal integer, or parseInt throws NumberFormatException.
		int  theSize = Integer.parseInt(size);
		int theStyle = Font.PLAIN;

		// Style names are matched exactly, so anything other than "PLAIN" or "BOLD", including
		// "bold", gives italic.
		if(style.equals("PLAIN"))
		{
			theStyle = Font.PLAIN;
		}
		else if (style.equals("BOLD"))
		{
			theStyle = Font.BOLD;
		}
		else
		{
			theStyle = Font.ITALIC;
		}

		// the above will be equal to Font.PLAIN, Font.BOLD, or
		// Font.ITALIC.

		String[] allAvailableFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

		boolean inSystemFont = false;

		// Family names are compared ignoring case, so a name that differs only in case still
		// matches; a name with no match makes the method return null.
		for(int f=0 ; f<allAvailableFonts.length ; ++f)
		{
			if(allAvailableFonts[f].toLowerCase().equals(name.toLowerCase()))
			{
				inSystemFont = true;
				break;
			}
		}
		if(!inSystemFont)
		{
			return(null);
		}

		Font theFont = new Font(name, theStyle, theSize);

		return(theFont);
	}

	public static void applyUiFont(String name, String style, String size)
	{
		Font theCu = null;

		// When the strings do not describe an installed font, the font already stored under
		// "Button.font" is kept, whether that is the look and feel default or the result of an
		// earlier call.
		if ((theCu = FontManager.createFont(name, style, size)) == null)
		{
			//
			// Retrieve the font already defined in UIManager - either the default or previous run-time update
			//
			FontManager.currentFont = (Font) UIManager.get("Button.font");
		}
		else
		{
			FontManager.currentFont = theCu;
		}

		// Wrapping the font in FontUIResource marks it as a UI default, and the same value is
		// stored under every key below.
		FontUIResource theFontUIResource = new FontUIResource(FontManager.currentFont);

		UIManager.put("Button.font", theFontUIResource);
		UIManager.put("ScmButton.font", theFontUIResource);
		UIManager.put("RadioButton.font", theFontUIResource);
		UIManager.put("CheckBox.font", theFontUIResource);
		UIManager.put("ColorChooser.font", theFontUIResource);
		UIManager.put("ComboBox.font", theFontUIResource);
		UIManager.put("EditorPane.font", theFontUIResource);
		UIManager.put("Label.font", theFontUIResource);
		UIManager.put("List.font", theFontUIResource);
		UIManager.put("Menu.font", theFontUIResource);
		UIManager.put("MenuBar.font", theFontUIResource);
		UIManager.put("MenuItem.font", theFontUIResource);
		UIManager.put("CheckBoxMenuItem.font", theFontUIResource);
		UIManager.put("OptionPane.font", theFontUIResource);
		UIManager.put("JOptionPane.font", theFontUIResource);
		UIManager.put("Panel.font", theFontUIResource);
		UIManager.put("PasswordField.font", theFontUIResource);
		UIManager.put("PopupMenu.font", theFontUIResource);
		UIManager.put("ProgressBar.font", theFontUIResource);
		UIManager.put("ScrollPane.font", theFontUIResource);
		UIManager.put("Table.font", theFontUIResource);
		UIManager.put("TableHeader.font", theFontUIResource);
		UIManager.put("Text.font", theFontUIResource);
		UIManager.put("TextArea.font", theFontUIResource);
		UIManager.put("TextPane.font", theFontUIResource);
		UIManager.put("TextField.font", theFontUIResource);
		UIManager.put("TitledBorder.font", theFontUIResource);
		UIManager.put("ToggleButton.font", theFontUIResource);
		UIManager.put("ToolBar.font", theFontUIResource);
		UIManager.put("ToolTip.font", theFontUIResource);
		UIManager.put("Tree.font", theFontUIResource);
		UIManager.put("TabbedPane.font", theFontUIResource);

		// Listeners hear of the change before the frames are updated.
		FontManager.notifyFontChanged(FontManager.currentFont);
		ScmBaseFrame.updateAllFrames();
	}

	public static void setFontSizeName(String name)
	{
		FontManager.fontSizeName = new String(name);
	}

	public static Font getCurrentFont()
	{
		return(FontManager.currentFont);
	}

	public static String getFontSizeName()
	{
		return(FontManager.fontSizeName);
	}

	public static synchronized void addFontChangeListener(ScmFontChange_int theFontListener)
	{
		fontListeners.add(theFontListener);
	}

	/**
	 * Walks the shared vector by index and hands the new font to each listener.
	 */
	public static void notifyFontChanged(Font whichFont)
	{
		for (int f=0 ; f<FontManager.fontListeners.size() ; ++f)
		{
			((ScmFontChange_int)FontManager.fontListeners.get(f)).changeFont(whichFont);
		}
	}

	//
	// Derived fonts are cached by font name and derived size.
	//
	public static Font getLargerFont(Font derivedFontFrom)
	{
		if (derivedFontFrom == null)
		{
			return(null);
		}

		// The key is the font name joined with the derived size, e.g. name "X" at size 14 gives
		// key "X16"; the first call builds the font and later calls reuse it.
		Font derivedFont = (Font)FontManager.derivedFontCache.get(derivedFontFrom.getFontName() + (derivedFontFrom.getSize() + 2));

		if (derivedFont == null)
		{
			derivedFont = new Font(derivedFontFrom.getFontName(), derivedFontFrom.getStyle(), derivedFontFrom.getSize() + 2);

			FontManager.derivedFontCache.put(derivedFontFrom.getFontName() + (derivedFontFrom.getSize() + 2), derivedFont);
		}

		return(derivedFont);
	}

	//
	// Derived fonts are cached by font name and derived size.
	//
	public static Font getSmallerFont(Font derivedFontFrom)
	{
		// Uses the same cache as getLargerFont with the size lowered by 2, e.g. 14 gives 12, so a
		// size reached from either direction shares one entry.
		Font derivedFont = (Font)FontManager.derivedFontCache.get(derivedFontFrom.getFontName() + (derivedFontFrom.getSize() - 2));

		if (derivedFont == null)
		{
			derivedFont = new Font(derivedFontFrom.getFontName(), derivedFontFrom.getStyle(), derivedFontFrom.getSize() - 2);

			FontManager.derivedFontCache.put(derivedFontFrom.getFontName() + (derivedFontFrom.getSize() - 2), derivedFont);
		}

		return(derivedFont);
	}

	public static float getHeightRatio(Component requestingComponent, Font whichFont)
	{
		// Returns a ratio of line heights, e.g. 20 pixels for whichFont over 16 for the current
		// font gives 1.25.
		FontMetrics currentFontMetrics = requestingComponent.getFontMetrics(currentFont);

		return((float)requestingComponent.getFontMetrics(whichFont).getHeight() / (float)currentFontMetrics.getHeight());
	}
}
