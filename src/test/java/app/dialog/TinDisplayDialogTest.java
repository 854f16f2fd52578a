/*
 * Loads a TinLayout into the dialog with applySettings and runs the OK listener directly. It then
 * compares each field of the layout from getSettings with what was loaded, so type, colours,
 * interval, contour flag and transparency must all survive the trip through the dialog's controls.
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import app.TinLayout;

/**
 * The TIN display dialog shows a stored layout and hands it back on OK.
 */
class TinDisplayDialogTest {

    @Test
    void okStoresTheShownLayout() {
        TinDisplayDialog d = new TinDisplayDialog(null, "TIN");
        TinLayout layout = new TinLayout();
        layout.type = 2;
        layout.color1 = Color.ORANGE;
        layout.lineColor = Color.PINK;
        layout.contourInterval = 12.5f;
        layout.contoursOn = true;
        layout.transparency2D = 0.25f;
        d.applySettings(layout);
        new TinDisplayOkListener(d).actionPerformed(null);
        // Read only after the OK listener has run, which is the step that fills the layout handed
        // back.
        TinLayout saved = d.getSettings();
        assertEquals("OK", d.getResult());
        assertEquals(2, saved.type);
        assertEquals(Color.ORANGE, saved.color1);
        assertEquals(Color.PINK, saved.lineColor);
        assertEquals(12.5f, saved.contourInterval);
        assertTrue(saved.contoursOn);
        assertEquals(0.25f, saved.transparency2D);
    }
}
