/*
 * Drives the dialog without an owner window and without showing it. Each test sets the public
 * colour field and controls, calls the OK or cancel action directly with a null event, and then
 * reads the result string and the getters.
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * The fault settings dialog: its controls reach the fault only through OK; Cancel leaves the
 * settings as they were.
 */
class SurfaceSettingsTest {

    @Test
    void okTakesTheControlsOverAndCancelLeavesThem() {
        SurfaceSettings s = new SurfaceSettings(null, "F1");
        s.firstColor = Color.MAGENTA;
        s.intervalField.setText("5");
        s.fillBox.setSelected(false);
        new OkAction(s).actionPerformed(null);
        assertEquals("OK", s.getResult());
        assertEquals(Color.MAGENTA, s.getColor1());
        assertEquals(5.0f, s.getContourInterval());
        assertFalse(s.fillBox.isSelected());

        s.firstColor = Color.CYAN;
        s.intervalField.setText("7");
        s.fillBox.setSelected(true);
        new SurfaceSettingsCancelAction(s).actionPerformed(null);
        assertEquals("Canceld", s.getResult());
        // Colour, interval and fill state still hold the magenta, 5 and unchecked values from the
        // first OK, not the cyan, 7 and checked state set just before cancel, so cancel also
        // resets the fill box itself.
        assertEquals(Color.MAGENTA, s.getColor1());
        assertEquals(5.0f, s.getContourInterval());
        assertFalse(s.fillBox.isSelected());
    }

    @Test
    void aFieldWithoutNumberKeepsItsValue() {
        SurfaceSettings s = new SurfaceSettings(null, "F2");
        s.intervalField.setText("2.5");
        new OkAction(s).actionPerformed(null);
        // The text abc is not a number, so the 2.5 accepted by the previous OK must survive the
        // second OK.
        s.intervalField.setText("abc");
        new OkAction(s).actionPerformed(null);
        assertEquals(2.5f, s.getContourInterval());
        // Nothing in this test touches fixed lines, so showFixedLines reports the dialog's
        // default.
        assertTrue(s.showFixedLines());
    }
}
