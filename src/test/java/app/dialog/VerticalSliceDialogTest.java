/*
 * Gives the dialog the model bounds first, then fills the path, name and top fields one at a time.
 * takeFields returns false while no file is chosen or the top is no number, and after OK the slice
 * extent combines the bounds with the typed top.
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.ui2.BoundingBox;

/**
 * A vertical slice is placed from the dialog's file and coordinates; as an ImportedFile it hands
 * them to the main window.
 */
class VerticalSliceDialogTest {

    @Test
    void okPlacesTheSliceAndRefusesMissingInput() {
        VerticalSliceDialog d = new VerticalSliceDialog(null, "Schnitt");
        d.setBounds(new BoundingBox(0, 0, -50, 100, 200, 20));
        assertFalse(d.takeFields(), "no file chosen");
        assertNull(d.getName());

        d.pathField.setText("/data/slice.png");
        d.nameField.setText("S1");
        d.topField.setText("top");
        assertFalse(d.takeFields(), "top is no number");

        d.topField.setText("30");
        new SliceOkListener(d).actionPerformed(null);
        // The dialog itself is the ImportedFile, and its getName gives the chosen path, while
        // getSliceName gives the name field.
        ImportedFile file = d;
        assertEquals("OK", d.getResult());
        assertEquals("/data/slice.png", file.getName());
        assertEquals("S1", d.getSliceName());
        BoundingBox box = file.getExtent();
        // minZ -50 and maxY 200 come from the bounds set at the start, and maxZ 30 replaces the
        // bounds' 20 with the typed top.
        assertEquals(-50.0, box.minZ);
        assertEquals(30.0, box.maxZ);
        assertEquals(200.0, box.maxY);
    }
}
