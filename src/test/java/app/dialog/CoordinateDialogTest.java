/*
 * Checks that OK takes numeric fields over, and that text in a field leaves the stored coordinate
 * unchanged.
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The coordinate dialog takes a coordinate over only when both fields hold numbers.
 */
class CoordinateDialogTest {

    @Test
    void okTakesNumbersOverAndRefusesText() {
        CoordinateDialog d = new CoordinateDialog(null, "Koordinate");
        d.setX(1.0);
        d.setY(2.0);
        d.xField.setText("350000.5");
        d.yField.setText("5800000");
        // The listener is called directly with a null event.
        new CoordinateOkListener(d).actionPerformed(null);
        assertEquals("OK", d.getResult());
        assertEquals(350000.5, d.getValueX());
        assertEquals(5800000.0, d.getValueY());

        d.xField.setText("abc");
        d.yField.setText("1");
        // "abc" fails to parse, so the values taken over by the first OK must stay.
        assertFalse(d.takeFields());
        assertEquals(350000.5, d.getValueX());
        assertEquals(5800000.0, d.getValueY());
    }
}
