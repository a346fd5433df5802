/*
 * Exercises CheckComboBox on its own, without a running program: toggling items by index and
 * reading the selection text, then measuring the popup's row heights.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.Test;

public class CheckComboBoxTest {

    @Test
    public void selectionTextFollowsTheCheckedItems() {
        CheckComboBox combo = new CheckComboBox(new Vector<String>(Arrays.asList("ALL", "red", "green, dark", "blue")));
        combo.toggle(3);
        combo.toggle(2);
        // Checked items are joined in list order, not toggle order: toggling 3 and then 2 still
        // puts "green, dark" first. An item holding a comma is quoted.
        assertEquals("\"green, dark\",blue", combo.getSelectedItem());

        // Checking ALL replaces the other choices in the text. Unchecking it again leaves the text
        // empty rather than bringing back the earlier two.
        combo.toggle(0);
        assertEquals("ALL", combo.getSelectedItem());

        combo.toggle(0);
        assertEquals("", combo.getSelectedItem());
    }

    /** The popup's rows are measured while it is closed, as the check boxes they show, so the popup holds every row. */
    @Test
    public void popupRowsAreMeasuredAsCheckBoxes() {
        CheckComboBox combo = new CheckComboBox(new Vector<String>(Arrays.asList("ALL", "red", "blue")));
        // The popup is reached as the UI's first accessible child, which is cast to ComboPopup to
        // get its list.
        JList list = ((ComboPopup) combo.getUI().getAccessibleChild(combo, 0)).getList();
        assertEquals(new JCheckBox("blue").getPreferredSize().height, list.getCellBounds(2, 2).height);
    }
}
