package scm.presentation.common;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Specialized version of the {@link javax.swing.filechooser.FileFilter} used for
 * filtering files on an extension basis. Extensions are matched case-sensitively,
 * so upper-case variants have to be added as separate extensions.
 */
public class ExtensionFileFilter extends FileFilter {
    /**
     * Shared with the array passed to the multi-extension constructor until addExtension replaces
     * it with a new copy.
     */
    private String extensions[];
    private String description;
    public static final String HTML_DESCRIPTION = "Save As HTML";
    public static final String TEXT_DESCRIPTION = "Save As Text";
    public static final String CSV_DESCRIPTION = "Save As CSV";
    public static final String PDF_DESCRIPTION = "PDF Files";
    public static final String JPEG_DESCRIPTION = "JPEG Image Files";
    public static final String PNG_DESCRIPTION = "PNG Image Files";

    /**
     * Basic construction for this class.
     * @param extension The extension for this <code>FileFilter</code> (e.g. '.txt')
     * @param description The description of this filter.
     */
    public ExtensionFileFilter(String extension, String description) {
        this.extensions = new String[1];
        this.extensions[0] = extension;
        this.description = description;
    }

    /**
     * Constructs the <code>ExtensionFileFilter</code> for multiple 
     * extensions.
     * @param extensions The extensions to filter for.
     * @param description The description of this <code>FileFilter</code>
     */
    public ExtensionFileFilter(String extensions[], String description) {
        this.extensions = extensions;
        this.description = description;
    }

    /**
     * This is called to see whether or not this <code>File</code>
     * should be displayed.
     * @param file The <code>File</code> to consider.
     * @return <code>true</code> if this <code>File</code> is a directory or
     * matches one of the extensions this <code>FileFilter</code> is looking
     * for. <code>false</code> otherwise.
     */
    @Override
    public boolean accept(File file) {
        // Directories always pass, so the chooser can still open folders that hold no matching
        // files.
        if (file.isDirectory())
            return true;
        // Matching is a case-sensitive suffix test on the whole path, so ".C" accepts "Main.C" but
        // not "main.c". An extension given without the dot, such as "c", would also accept
        // "music".
        for (int i = 0; i < extensions.length; i++)
            if (file.getPath().endsWith(extensions[i]))
                return true;
        return false;
    }

    /**
     * Allows additional extensions to be added to this 
     * <code>ExtensionFileFilter</code>.
     * @param extension The extension to add this to this filter.
     */
    public void addExtension(String extension) {
        // Each call copies the array into a new one that is one element longer. Order is kept and
        // duplicates are not rejected.
        String temp[] = extensions;
        extensions = new String[temp.length + 1];
        System.arraycopy(temp, 0, extensions, 0, temp.length);
        extensions[extensions.length - 1] = extension;
    }

    /**
     * Returns the description of this <code>FileFilter</code>
     * @return The description of this filter.
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Adds a couple extension file filters for code files (java, c, c++, headers)
     * @param chooser The <code>JFileChooser</code> to add this to.
     */
    public static void addCodeFileFilters(JFileChooser chooser) {
        FileFilter allFilter = chooser.getAcceptAllFileFilter();
        // The accept-all filter is removed here and added back at the end, which places it after
        // the code filters in the chooser's list.
        chooser.removeChoosableFileFilter(allFilter);

        FileFilter tempFilter = new ExtensionFileFilter(".java", "Java File (*.java)");
        chooser.addChoosableFileFilter(tempFilter);
        tempFilter = new ExtensionFileFilter(".c", "C File (*.c)");
        chooser.addChoosableFileFilter(tempFilter);

        // Upper-case ".C" is kept apart from ".c" because matching is case-sensitive.
        tempFilter = new ExtensionFileFilter(".C", "C++ File (*.C, *.cxx)");
        ((ExtensionFileFilter) tempFilter).addExtension(".cxx");
        chooser.addChoosableFileFilter(tempFilter);

        chooser.addChoosableFileFilter(new ExtensionFileFilter(".h", "Header File (*.h)"));

        chooser.addChoosableFileFilter(allFilter);
    }

    /**
     * Adds a set of save filters to a <code>JFileChooser</code>.
     * @param chooser The <code>JFileChooser</code> to add this to.
     * @param multiFilters Determines whether or not multiple save file
     * filters should be added.
     */
    public static void addSaveFilters(JFileChooser chooser, boolean multiFilters) {
        // With the accept-all filter off, the user can only pick one of the filters added below.
        chooser.setAcceptAllFileFilterUsed(false);

        if (multiFilters) {
            // Upper-case variants are added by hand because accept() does not fold case.
            ExtensionFileFilter filter = new ExtensionFileFilter(".txt", TEXT_DESCRIPTION);
            filter.addExtension(".TXT");
            chooser.addChoosableFileFilter(filter);

            filter = new ExtensionFileFilter(".csv", CSV_DESCRIPTION);
            filter.addExtension(".CSV");
            chooser.addChoosableFileFilter(filter);

            filter = new ExtensionFileFilter(".html", HTML_DESCRIPTION);
            filter.addExtension(".HTML");
            filter.addExtension(".htm");
            filter.addExtension(".HTM");
            chooser.addChoosableFileFilter(filter);
        } else {
            ExtensionFileFilter filter = new ExtensionFileFilter(".html", HTML_DESCRIPTION);
            filter.addExtension(".HTML");
            filter.addExtension(".htm");
            filter.addExtension(".HTM");
            chooser.addChoosableFileFilter(filter);
        }
    }

    /**
     * This adds PDF and image <code>FileFilter</code>s to a
     * <code>JFileChooser</code>.
     * @param chooser The <code>JFileChooser</code> to add this to.
     */
    public static void addPdfImageFilters(JFileChooser chooser) {
        // Only the PDF and image filters below can be selected.
        chooser.setAcceptAllFileFilterUsed(false);
        ExtensionFileFilter filter = new ExtensionFileFilter(".pdf", PDF_DESCRIPTION);
        filter.addExtension(".PDF");
        chooser.addChoosableFileFilter(filter);

        filter = new ExtensionFileFilter(".jpg", JPEG_DESCRIPTION);
        filter.addExtension(".JPG");
        filter.addExtension(".jpeg");
        filter.addExtension(".JPEG");
        chooser.addChoosableFileFilter(filter);

        filter = new ExtensionFileFilter(".png", PNG_DESCRIPTION);
        filter.addExtension(".PNG");
        chooser.addChoosableFileFilter(filter);
    }

}
