/*
 * Works the borehole import dialog's candidate and selection lists through its listeners with a
 * null event, and reads a master file with more header rows than it has lines.
 */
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
        // The rows are set directly, so no master file has to be read.
        d.rows = new Vector(Arrays.asList("B1", "B2", "B3", "B4"));
        d.candidateList.setListData(d.rows);

        d.candidateList.setSelectedIndices(new int[] { 0, 2 });
        new AddSelectionListener(d).actionPerformed(null);
        // Adding the same candidates a second time must not repeat them: 0 and 2 give B1 and B3
        // once each.
        new AddSelectionListener(d).actionPerformed(null);
        assertEquals(Arrays.asList("B1", "B3"), d.getBoreholes());
        assertTrue(d.okButton.isEnabled());

        d.candidateList.setSelectedIndices(new int[] { 1, 2 });
        d.selectionList.setSelectedIndex(1);
        // The candidates are B2 and B3, and selection row 1 holds B3. B2 goes in before it and B3
        // is skipped as already present, giving B1, B2, B3.
        new InsertSelectionListener(d).actionPerformed(null);
        assertEquals(Arrays.asList("B1", "B2", "B3"), d.getBoreholes());

        d.selectionList.setSelectedIndices(new int[] { 0, 1, 2 });
        new RemoveSelectionListener(d).actionPerformed(null);
        assertTrue(d.getBoreholes().isEmpty());
        assertFalse(d.okButton.isEnabled());

        // After everything was removed, reloading brings back every row as the selection.
        new ReloadListener(d).actionPerformed(null);
        assertEquals(d.rows, d.getBoreholes());
    }

    @Test
    void moreHeaderRowsThanTheMasterFileHoldsGiveAnEmptyPreview() throws Exception {
        java.io.File master = java.io.File.createTempFile("master", ".txt");
        master.deleteOnExit();
        // The master file has only two data lines, so skipping five header rows leaves nothing.
        java.nio.file.Files.write(master.toPath(), Arrays.asList("B1\t10\t20\t5", "B2\t11\t21\t6"));
        QuabebexImportDialog d = new QuabebexImportDialog(null, "Bohrungen", new Hashtable());
        d.masterFile = master.getPath();
        d.reader = new app.model.DataLoader("\t");
        d.fileContent = d.reader.readHeader(d.masterFile);
        d.headerRowsField.setText("5");
        // postActionEvent fires the field's action listeners as pressing Enter would, which makes
        // the dialog read the rows again.
        d.headerRowsField.postActionEvent();
        assertTrue(d.rows.isEmpty());
        assertEquals(0, d.candidateList.getModel().getSize());
    }
}
