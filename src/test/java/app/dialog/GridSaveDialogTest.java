package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The grid export dialog takes its fields over only when they describe a valid grid.
 */
class GridSaveDialogTest {

    /**
     * Fills the fields in the order directory, cell size, minimum x, minimum y, maximum x, maximum
     * y.
     */
    private static void fill(GridSaveDialog d, String dir, String cell, String x0, String y0, String x1, String y1) {
        d.directoryField.setText(dir);
        d.cellSizeField.setText(cell);
        d.minXField.setText(x0);
        d.minYField.setText(y0);
        d.maxXField.setText(x1);
        d.maxYField.setText(y1);
    }

    @Test
    void refusesAnInvalidGridAndKeepsTheValues() {
        GridSaveDialog d = new GridSaveDialog(null, "Grids");
        // Minimum x 100 is above maximum x 50.
        fill(d, "/tmp", "10", "100", "0", "50", "80");
        assertFalse(d.takeFields(), "minimum x above maximum x");
        fill(d, "-", "10", "0", "0", "50", "80");
        assertFalse(d.takeFields(), "no directory");
        fill(d, "/tmp", "0", "0", "0", "50", "80");
        assertFalse(d.takeFields(), "cell size not positive");
        // None of the three attempts was accepted, so no directory was ever taken over.
        assertNull(d.getDirectory());
    }

    @Test
    void okTakesAValidGridOver() {
        GridSaveDialog d = new GridSaveDialog(null, "Grids");
        // This gives a lower-left corner of (10, 20), an upper-right corner of (110, 220) and a
        // cell size of 2.5, which comes back as a float.
        fill(d, "/tmp/out", "2.5", "10", "20", "110", "220");
        new GridSaveOkListener(d).actionPerformed(null);
        assertEquals("OK", d.getResult());
        assertEquals("/tmp/out", d.getDirectory());
        assertEquals(2.5f, d.getCellSize());
        assertEquals(10.0, d.getLowerLeft().x);
        assertEquals(220.0, d.getUpperRight().y);
        // Nothing was touched in the selection, so DTM stays selected and no layers are chosen.
        assertTrue(d.isDtmSelected());
        assertTrue(d.getSelectedLayers().isEmpty());
    }
}
