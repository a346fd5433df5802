package scm.presentation.difference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import scm.presentation.common.DifferenceMarkDialog;
import scm.presentation.common.ScmBaseFrame;
import scm.utilities.Diff;

/**
 * Compare window: two texts side by side with their rows aligned, and the differences that
 * scm.utilities.Diff finds between them highlighted. A click on a difference opens
 * DifferenceMarkDialog; the mark chosen there is applied with applyChange to the left or the right
 * text, and the differences are computed again.
 * <p>
 * Open it with <code>new DifferenceFrame(leftTitle, leftText, rightTitle, rightText).setVisible(true)</code>.
 */
public class DifferenceFrame extends ScmBaseFrame {

    /**
     * One difference as seen from a pane: "Insert" when the pane lacks lines the other has,
     * "Delete" when only the pane has them, "Change" when both have differing lines. The mark
     * dialog's popup sets "Change-Delete", "Change-Insert-Above" or "Change-Insert-Below".
     */
    public static class DifferenceEdit {
        public String type;
        /** The pane the edit belongs to (0 left, 1 right) and the row clicked within the difference. */
        public int pane;
        public int row;
        /** First line and number of lines of the difference in the left [0] and right [1] text. */
        public int[] start = new int[2];
        public int[] count = new int[2];
    }

    private static final Color CHANGED = new Color(255, 225, 160);
    private static final Color MISSING = new Color(215, 215, 215);

    /** The lines of the left [0] and right [1] text. */
    private final Vector[] lines = {new Vector(), new Vector()};
    private final JTextArea[] panes = {new JTextArea(), new JTextArea()};
    /** Per display row: null for an equal row, else {difference index, row within the difference}. */
    private final Vector<int[]> rows = new Vector<int[]>();
    /** Per difference: {left start, left count, right start, right count}. */
    private final Vector<int[]> differences = new Vector<int[]>();
    private int filePane = 0;

    public DifferenceFrame(String leftTitle, String leftText, String rightTitle, String rightText) {
        super(leftTitle + " <-> " + rightTitle, false, 900, 600);
        lines[0] = toLines(leftText);
        lines[1] = toLines(rightText);

        JPanel both = new JPanel(new GridLayout(1, 2));
        JScrollPane[] scrolls = new JScrollPane[2];
        String[] titles = {leftTitle, rightTitle};
        for (int p = 0; p < 2; p++) {
            final int pane = p;
            panes[p].setEditable(false);
            // a highlighter of its own, not the look and feel's, so a look-and-feel refresh keeps the marks
            panes[p].setHighlighter(new DefaultHighlighter());
            panes[p].setFont(new Font("Monospaced", Font.PLAIN, 12));
            panes[p].addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    markClicked(pane, e);
                }
            });
            scrolls[p] = new JScrollPane(panes[p]);
            scrolls[p].setColumnHeaderView(new JLabel(" " + titles[p]));
            both.add(scrolls[p]);
        }
        // both panes scroll together, so aligned rows stay side by side
        scrolls[1].getVerticalScrollBar().setModel(scrolls[0].getVerticalScrollBar().getModel());
        getContentPane().add(both, BorderLayout.CENTER);
        refresh();
    }

    /** The pane of the last difference clicked: 0 left, 1 right. */
    public int getFilePane() {
        return filePane;
    }

    /** The text of a pane (0 left, 1 right), one line separator after each line. */
    public String getText(int pane) {
        StringBuilder text = new StringBuilder();
        for (Object line : lines[pane])
            text.append(line).append(System.getProperty("line.separator"));
        return text.toString();
    }

    /**
     * Applies a mark to the edit's own pane (isLeft true, the dialog's first row) or to the other
     * pane (false, the reverse row), for the whole difference or, with isLine, for the clicked row
     * only. The target pane takes the source pane's lines in place of its own (Insert, Delete,
     * Change), loses its lines (Change-Delete), or gets the source's lines above or below its own
     * (Change-Insert-Above/Below).
     */
    public void applyChange(DifferenceEdit edit, boolean isLine, boolean isLeft) {
        int target = isLeft ? edit.pane : 1 - edit.pane;
        int source = 1 - target;
        int from = edit.start[target];
        int drop = edit.count[target];
        int takeFrom = edit.start[source];
        int take = edit.count[source];
        if (isLine) {
            from += Math.min(edit.row, drop);
            drop = edit.row < drop ? 1 : 0;
            takeFrom += edit.row;
            take = edit.row < take ? 1 : 0;
        }
        int at = from;
        if (edit.type.equals("Change-Delete")) {
            take = 0;
        } else if (edit.type.startsWith("Change-Insert")) {
            if (edit.type.endsWith("Below"))
                at = from + drop;
            drop = 0;
        }
        for (int i = 0; i < drop; i++)
            lines[target].remove(from);
        for (int i = 0; i < take; i++)
            lines[target].add(at + i, lines[source].get(takeFrom + i));
        refresh();
    }

    /** Opens the mark dialog for the edit; returns its result code, -1 when nothing is to be applied. */
    protected int showMarkDialog(DifferenceEdit edit, Point screenPoint) {
        return DifferenceMarkDialog.applyFrameDiff(this, screenPoint, edit, edit.pane);
    }

    /** The edit for a click in a pane; a merge frame sees every edit from its result pane. */
    protected DifferenceEdit newEdit(int clickedPane) {
        DifferenceEdit edit = new DifferenceEdit();
        edit.pane = clickedPane;
        return edit;
    }

    private void markClicked(int pane, MouseEvent e) {
        JTextArea area = panes[pane];
        int row;
        try {
            row = area.getLineOfOffset(area.viewToModel2D(e.getPoint()));
        } catch (Exception ex) {
            return;
        }
        if (row >= rows.size() || rows.get(row) == null)
            return;
        int[] difference = differences.get(rows.get(row)[0]);
        DifferenceEdit edit = newEdit(pane);
        edit.row = rows.get(row)[1];
        edit.start = new int[] {difference[0], difference[2]};
        edit.count = new int[] {difference[1], difference[3]};
        int own = edit.count[edit.pane];
        int other = edit.count[1 - edit.pane];
        edit.type = own == 0 ? "Insert" : other == 0 ? "Delete" : "Change";
        filePane = edit.pane;

        int rc = showMarkDialog(edit, e.getLocationOnScreen());
        if (rc != -1)
            applyChange(edit, DifferenceMarkDialog.hasBlockFlag(rc), !DifferenceMarkDialog.hasRightFlag(rc));
    }

    /** Computes the differences again and shows both texts with aligned, highlighted rows. */
    private void refresh() {
        Vector deletes = new Vector();
        Vector inserts = new Vector();
        new Diff(new Vector(lines[0]), new Vector(lines[1]), deletes, inserts);
        boolean[] deleted = marks(deletes, 'D', lines[0].size());
        boolean[] inserted = marks(inserts, 'I', lines[1].size());

        differences.clear();
        rows.clear();
        StringBuilder[] text = {new StringBuilder(), new StringBuilder()};
        Vector<int[]> shade = new Vector<int[]>();
        int l = 0, r = 0;
        while (l < deleted.length || r < inserted.length) {
            if ((l < deleted.length && deleted[l]) || (r < inserted.length && inserted[r])) {
                int[] difference = {l, 0, r, 0};
                while (l < deleted.length && deleted[l])
                    l++;
                while (r < inserted.length && inserted[r])
                    r++;
                difference[1] = l - difference[0];
                difference[3] = r - difference[2];
                for (int k = 0; k < Math.max(difference[1], difference[3]); k++) {
                    shade.add(new int[] {rows.size(), k < difference[1] ? 1 : 0, k < difference[3] ? 1 : 0});
                    rows.add(new int[] {differences.size(), k});
                    text[0].append(k < difference[1] ? lines[0].get(difference[0] + k) : "").append('\n');
                    text[1].append(k < difference[3] ? lines[1].get(difference[2] + k) : "").append('\n');
                }
                differences.add(difference);
            } else {
                rows.add(null);
                text[0].append(lines[0].get(l++)).append('\n');
                text[1].append(lines[1].get(r++)).append('\n');
            }
        }
        for (int p = 0; p < 2; p++) {
            panes[p].setText(text[p].toString());
            Highlighter highlighter = panes[p].getHighlighter();
            for (int[] s : shade) {
                try {
                    highlighter.addHighlight(panes[p].getLineStartOffset(s[0]), panes[p].getLineEndOffset(s[0]),
                            new DefaultHighlighter.DefaultHighlightPainter(s[1 + p] == 1 ? CHANGED : MISSING));
                } catch (Exception e) {
                    // rows and text are built together, so each shaded row exists
                }
            }
            panes[p].setCaretPosition(0);
        }
    }

    /** Which lines the Diff entries ("nD..." or "nI...") name. */
    private static boolean[] marks(Vector entries, char kind, int size) {
        boolean[] marked = new boolean[size];
        for (Object entry : entries) {
            String s = (String) entry;
            marked[Integer.parseInt(s.substring(0, s.indexOf(kind)))] = true;
        }
        return marked;
    }

    /** The lines of a text, split as BufferedReader.readLine splits them and interned, as Diff compares them by reference. */
    private static Vector toLines(String text) {
        Vector result = new Vector();
        try {
            BufferedReader reader = new BufferedReader(new StringReader(text));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                result.add(line.intern());
        } catch (IOException e) {
            // a StringReader does not fail
        }
        return result;
    }
}
