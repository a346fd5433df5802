package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class CheckComboBoxTest {

    @Test
    public void selectionTextFollowsTheCheckedItems() {
        CheckComboBox combo = new CheckComboBox(new Vector<String>(Arrays.asList("ALL", "red", "green, dark", "blue")));
        combo.toggle(3);
        combo.toggle(2);
        assertEquals("\"green, dark\",blue", combo.getSelectedItem());

        combo.toggle(0);
        assertEquals("ALL", combo.getSelectedItem());

        combo.toggle(0);
        assertEquals("", combo.getSelectedItem());
    }
}
