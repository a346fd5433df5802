package scm.presentation.merge;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JPanel;

import scm.presentation.common.DifferenceMarkDialog;
import scm.presentation.common.ScmDialog;
import scm.presentation.common.ToolbarButton;
import scm.presentation.difference.DifferenceFrame;
import scm.utilities.SCMEnv;

/**
 * Merge window: another version of a file (left) beside the merge result (right), which starts as
 * the file's own text. Marks chosen in DifferenceMarkDialog on a clicked difference are applied to
 * the result; Save writes the result back to the file.
 * <p>
 * Open it with <code>new MergeFrame(file, otherTitle, otherText).setVisible(true)</code>.
 */
public class MergeFrame extends DifferenceFrame {

    private final File file;
    private final Charset charset;

    /**
     * @param file the file to merge into; read and saved in the charset scm.charset (SCMEnv), else the
     *             platform default
     */
    public MergeFrame(File file, String otherTitle, String otherText) throws IOException {
        super(otherTitle, otherText, "Merge result: " + file.getName(),
                new String(Files.readAllBytes(file.toPath()), charsetOf()));
        this.file = file;
        this.charset = charsetOf();
        ToolbarButton save = new ToolbarButton("Save");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** Applies a mark; isBlock is the dialog's own block choice (its popup passes it so for merges). */
    public void applyChange(MergeEdit edit, boolean isBlock, boolean isLeft) {
        applyChange((DifferenceEdit) edit, !isBlock, isLeft);
    }

    /** Writes the merge result to the file; tells the user when that fails. */
    public boolean save() {
        try {
            Files.write(file.toPath(), getText(1).getBytes(charset));
            return true;
        } catch (IOException e) {
            ScmDialog.showError(this, "Unable to save the merge result to " + file + ".", e);
            return false;
        }
    }

    @Override
    protected int showMarkDialog(DifferenceEdit edit, Point screenPoint) {
        return DifferenceMarkDialog.applyMergeDiff(this, screenPoint, (MergeEdit) edit);
    }

    @Override
    protected DifferenceEdit newEdit(int clickedPane) {
        MergeEdit edit = new MergeEdit();
        edit.pane = 1;
        return edit;
    }

    private static Charset charsetOf() {
        String name = SCMEnv.getEnv("scm.charset");
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
    }
}
