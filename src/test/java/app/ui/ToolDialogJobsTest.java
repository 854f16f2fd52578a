/*
 * Drives tools and dialogs through their menu items on one shared main window. Choosers and
 * scripted dialog steps are answered from two queues filled by each test. Before a click, a test
 * adds the files its choosers will ask for and the steps its dialogs need, in the order they come
 * up. The Answerer set up in start takes files from one queue and applies steps to the newest
 * window. Before each test the layers and queues are emptied, so a test can find its layers by
 * index from zero.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.grid.RasterOutlierDialog;
import app.ui2.MetadataEditor;
import app.ui4.AppDialog;
import app.ui4.WeightingPanel;
import profile.GridView;
import profile.ProfileEditor;

/**
 * Tools and dialogs reached from the menus in demo mode: the outlier tool, the vertical section,
 * the metadata window and the SMCA. Choosers, message boxes and scripted dialog steps are
 * answered on a timer.
 */
class ToolDialogJobsTest {

    private static MainFrame frame;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        // files feeds the choosers, and each entry of steps is applied to the newest window as it
        // appears.
        new Answerer(files, null, null).newest(Answerer.steps(steps));
        frame = mainFrame();
    }

    @BeforeEach
    void emptyProject() {
        // Layers are removed so that get(0) and get(1) in the tests are the rasters loaded by that
        // test.
        MainApp.layers.removeAllElements();
        clearQueues();
    }

    /** Runs the listeners of the menu item with that (localized) label, enabled or not. */
    private static void click(String label) {
        run(frame, label);
    }

    /** The showing window of the kind. */
    private static <T extends Window> T showing(Class<T> kind) {
        for (Window w : Window.getWindows())
            if (kind.isInstance(w) && w.isShowing())
                return kind.cast(w);
        // fail always throws; its generic return type only lets the method compile.
        return fail("no " + kind.getSimpleName());
    }

    /** An n x n ESRI grid, 10 m cells from (100, 200), of the rows given top down. */
    private File grid(String name, String rows) throws Exception {
        File asc = dir.resolve(name + ".asc").toFile();
        // The number of rows is used for both ncols and nrows, so the rows must form a square.
        int n = rows.split("\n").length;
        Files.writeString(asc.toPath(), "ncols " + n + "\nnrows " + n + "\nxllcorner 100\nyllcorner 200\ncellsize 10\n"
                + "NODATA_value -9999\n" + rows);
        return asc;
    }

    @Test
    void outlierToolCleansThePreselectedRaster() throws Exception {
        // A 5 x 5 slope of 50 to 58 with a single spike of 500 in the centre cell.
        files.add(grid("dem", "50 51 52 53 54\n51 52 53 54 55\n52 53 500 55 56\n53 54 55 56 57\n54 55 56 57 58\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Digitales Hoehenmodell & Raster");
        click("Lokale Ausreisser aus Raster entfernen");
        RasterOutlierDialog tool = showing(RasterOutlierDialog.class);
        File out = dir.resolve("clean.asc").toFile();
        // Queued before Sichern is clicked, so the save chooser gets this file.
        files.add(out);
        button(tool.getContentPane(), "Sichern").doClick();
        tool.dispose();
        assertTrue(out.exists(), "nothing saved");
        String[] rows = Files.readString(out.toPath()).split("\n");
        // Index 8 is the third data row after the six header lines the output is expected to start
        // with, and field 2 is its middle cell, where the spike was.
        double centre = Double.parseDouble(rows[8].trim().split("\\s+")[2]);
        assertTrue(centre < 60, "outlier kept: " + centre);
    }

    @Test
    void outlierToolWritesTheFormatOfALowerCaseEnding() throws Exception {
        files.add(grid("dem", "1 2\n3 4\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Digitales Hoehenmodell & Raster");
        click("Lokale Ausreisser aus Raster entfernen");
        RasterOutlierDialog tool = showing(RasterOutlierDialog.class);
        File out = dir.resolve("clean.grd").toFile();
        files.add(out);
        button(tool.getContentPane(), "Sichern").doClick();
        tool.dispose();
        // Only the lower-case .grd ending selects the format here; "DSAA" is the first line of a
        // Surfer ASCII grid.
        assertTrue(Files.readString(out.toPath()).startsWith("DSAA"), "not a Surfer grid");
    }

    @Test
    void metadataWindowFromTheMenuClearsItsFields() throws Exception {
        click("Meta-Daten-Fenster");
        MetadataEditor window = showing(MetadataEditor.class);
        JTextComponent field = find(window.getContentPane(), JTextComponent.class);
        SwingUtilities.invokeAndWait(() -> {
            field.setText("DE-123");
            button(window.getContentPane(), "Alles loeschen").doClick();
        });
        // The window is hidden so it does not stay on top for later tests.
        window.setVisible(false);
        assertEquals("", field.getText());
    }

    @Test
    void metadataLoadedFromQgisKeepsItsExtentAndKeywordsOnExport() throws Exception {
        File qmd = dir.resolve("in.qmd").toFile();
        Files.writeString(qmd.toPath(), "<qgis version=\"3.14\">\n<title>Wells</title>\n"
                + "<keywords vocabulary=\"place\"><keyword>Harz</keyword></keywords>\n"
                + "<keywords vocabulary=\"theme\"><keyword>Geology</keyword></keywords>\n"
                + "<extent><spatial dimensions=\"2\" minx=\"100\" maxx=\"300\" miny=\"200\" maxy=\"400\""
                + " minz=\"0\" maxz=\"0\" crs=\"EPSG:25832\"/></extent>\n</qgis>\n");
        File out = dir.resolve("out.qmd").toFile();
        click("Meta-Daten-Fenster");
        MetadataEditor window = showing(MetadataEditor.class);
        // Each file is queued just before the button whose chooser asks for it: first the file to
        // load, then the file to export to.
        files.add(qmd);
        button(window.getContentPane(), "Lade von QGIS").doClick();
        files.add(out);
        button(window.getContentPane(), "Export nach QGIS").doClick();
        window.setVisible(false);
        String saved = Files.readString(out.toPath());
        // The extent must survive the round trip; the exporter writes it as a decimal, 300 becomes
        // "300.0".
        assertTrue(saved.contains("maxx=\"300.0\""), saved);
        assertTrue(saved.contains("<keyword>Harz</keyword>"), saved);
        assertTrue(saved.contains("<keyword>Geology</keyword>"), saved);
    }

    @Test
    void metadataTypedForOneLayerStaysWithItWhenAnotherIsOpened() throws Exception {
        files.add(grid("first", "1 2\n3 4\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Geofaktor-Raster");
        files.add(grid("second", "1 2\n3 4\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Digitales Hoehenmodell & Raster");
        // Layers are in load order, so index 0 is the geofactor raster and index 1 is the DEM.
        profile.Layer first = (profile.Layer) MainApp.layers.get(0), second = (profile.Layer) MainApp.layers.get(1);
        openMetadata(first);
        MetadataEditor window = showing(MetadataEditor.class);
        JTextComponent field = find(window.getContentPane(), JTextComponent.class);
        SwingUtilities.invokeAndWait(() -> field.setText("DE-123"));
        // Opening the second layer's metadata must not move the typed value onto it; it stays with
        // the first layer.
        openMetadata(second);
        window.setVisible(false);
        assertEquals("DE-123", first.getMetadata().parentIdentifier);
    }

    /** Clicks "Metadaten" in the popup of the layer's node in the map's object tree. */
    private static void openMetadata(profile.Layer layer) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((app.ui3.TreeNodeData) layer.getMapTreeNode().getUserObject()).showMenu(frame.view2DPane.getTreePanel(), 0, 0);
            popupItem("Metadaten").doClick(0);
        });
    }

    @Test
    void geofactorRasterOfOneRepeatedValueKeepsItsHistogram() throws Exception {
        // Four cells that all hold 2.5 must give one histogram bin, and its z counts all 4 cells.
        files.add(grid("flat", "2.5 2.5\n2.5 2.5\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Geofaktor-Raster");
        GridView factor = (GridView) MainApp.layers.get(0);
        java.util.Vector bins = factor.getLegend().getHistogramBins();
        assertEquals(1, bins.size());
        assertEquals(4, ((app.math.Point3d) bins.get(0)).z, 0);
    }

    @Test
    void verticalSectionCarriesTheTypedName() throws Exception {
        files.add(grid("slice", "1 2\n3 4\n"));
        steps.add(press("Auswahl der Raster- oder Bilddatei"));
        // The first text field is skipped; the name and the six numbers go into the fields after
        // it, in order.
        steps.add(d -> {
            List<JTextComponent> fields = all(d.getContentPane(), JTextComponent.class);
            String[] values = { "Nord", "100", "200", "400", "600", "-50", "20" };
            for (int i = 0; i < values.length; i++)
                fields.get(i + 1).setText(values[i]);
        });
        steps.add(press("OK"));
        click("Vertikaler Schnitt");
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof ProfileEditor && "Nord".equals(((ProfileEditor) o).getName())));
    }

    @Test
    void smcaOffersTheGroupOfTheAddedGeofactor() throws Exception {
        files.add(grid("slope", "1 2\n3 4\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Geofaktor-Raster");
        click("Spatial Multi-Criteria Analysis (SMCA)");
        AppDialog smca = showing(AppDialog.class);
        WeightingPanel panel = find(smca.getContentPane(), WeightingPanel.class);
        JTextArea goal = find(panel, JTextArea.class);
        SwingUtilities.invokeAndWait(() -> {
            goal.setText("Standorte fuer Versickerung");
            // The listeners are called directly, as if focus had left the field, so the panel
            // takes the typed goal as it would on a real focus change.
            for (FocusListener l : goal.getFocusListeners())
                l.focusLost(new FocusEvent(goal, FocusEvent.FOCUS_LOST));
        });
        smca.setVisible(false);
        assertTrue(button(panel, "Waehle Geofaktor-Gruppe").isEnabled());
        GridView factor = (GridView) MainApp.layers.get(0);
        assertEquals("slope", factor.getName());
        // The first geofactor is put in a group named after the localized word with the suffix -1.
        assertEquals(MainApp.localize("GeofaktorGruppe") + "-1", factor.getGroup());
    }
}
