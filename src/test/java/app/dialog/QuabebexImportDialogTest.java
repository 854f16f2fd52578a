package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The borehole import dialog's selection: add appends, insert places before the selected row,
 * neither adds a borehole twice, and OK is enabled only while boreholes are selected.
 */
class QuabebexImportDialogTest {

    @Test
    void addInsertAndRemoveBuildTheSelection() {
        QuabebexImportDialog d = new QuabebexImportDialog(null, "Bohrungen", new Hashtable());
        d.rows = new Vector(Arrays.asList("B1", "B2", "B3", "B4"));
        d.candidateList.setListData(d.rows);

        d.candidateList.setSelectedIndices(new int[] { 0, 2 });
        new AddSelectionListener(d).actionPerformed(null);
        new AddSelectionListener(d).actionPerformed(null);
        assertEquals(Arrays.asList("B1", "B3"), d.getBoreholes());
        assertTrue(d.okButton.isEnabled());

        d.candidateList.setSelectedIndices(new int[] { 1, 2 });
        d.selectionList.setSelectedIndex(1);
        new InsertSelectionListener(d).actionPerformed(null);
        assertEquals(Arrays.asList("B1", "B2", "B3"), d.getBoreholes());

        d.selectionList.setSelectedIndices(new int[] { 0, 1, 2 });
        new RemoveSelectionListener(d).actionPerformed(null);
        assertTrue(d.getBoreholes().isEmpty());
        assertFalse(d.okButton.isEnabled());

        new ReloadListener(d).actionPerformed(null);
        assertEquals(d.rows, d.getBoreholes());
    }
}
