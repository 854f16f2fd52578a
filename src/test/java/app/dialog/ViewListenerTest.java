package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The cross-section check dialog hands its choices to the check only through OK, and refuses a
 * tolerance that is no number or below 0.
 */
class ViewListenerTest {

    @Test
    void okTakesTheChoicesOverAndRefusesABadTolerance() {
        ViewListener d = new ViewListener(null, "Profile ueberpruefen");
        d.toleranceField.setText("0.5");
        d.neighborsBox.setSelected(false);
        new CheckOkListener(d).actionPerformed(null);
        assertEquals("OK", d.getResult());
        assertEquals(0.5f, d.getTolerance());
        assertFalse(d.isCheckNeighbors());

        d.toleranceField.setText("-1");
        d.sectionsBox.setSelected(false);
        assertFalse(d.takeFields());
        new CheckCancelListener(d).actionPerformed(null);
        assertEquals("Canceld", d.getResult());
        assertEquals(0.5f, d.getTolerance());
        assertEquals(true, d.isCheckSections());
    }
}
