/*
 * Drives the modal color picker by queuing button clicks on a background thread before the
 * blocking pickColor call, once accepting a preset and once cancelling.
 */
package scm.presentation.common;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

import scm.presentation.SwingTestSupport;

public class ColorPickerTest {

    @Test
    public void returnsThePresetChosenOrTheOriginalOnCancel() {
        SwingTestSupport.clickLater("Select Foreground Color", "Red", "OK");
        assertEquals(new Color(255, 0, 0), ColorPicker.pickColor(null, Color.black));

        SwingTestSupport.clickLater("Select Foreground Color", "Navy", "Cancel");
        assertEquals(Color.black, ColorPicker.pickColor(null, Color.black));
    }
}
