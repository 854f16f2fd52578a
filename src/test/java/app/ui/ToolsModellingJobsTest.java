/*
 * Runs the Tools and Modelling menu jobs of one shared main frame from start to end. Each test
 * builds its layers, sections, grids or faults directly. It then queues text answers in inputs or
 * sets onDialog to steer each dialog as it appears. Next it runs a menu item's listeners on the
 * event thread and checks the layers, files or messages that the job leaves. The frame is made
 * once for the class, and before each test the layer list and active layer are reset and
 * clearQueues is run. Dialog widgets are reached by type, by label or, when private, by
 * reflection.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.dialog.GridSettingsDialog2;
import app.dialog.LayerSettingsDialog;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import profile.GeologicalUnit;
import app.GridLayout2;
import profile.GridSession;
import profile.HeightGridLayer;
import profile.HorizontalSliceLayer2;
import profile.Fault;
import app.dialog.SurfaceSettings;
import app.math.Point3d;
import profile.TinViewObject;
import app.dialog.TinDisplayDialog;
import profile.ProfileEditor;
import profile.ui.ProfilePanel;
import profile.ui.ProfileTypeTabs;

/**
 * The jobs of the Tools (Werkzeuge) and Modelling (Modellierung) menus, under Xvfb in demo mode:
 * each item is found by its label in the main window's menu bar and its listener is run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToolsModellingJobsTest {

    /**
     * Made once in start and shared by every test. Anything a test adds to it that clear does not
     * remove, such as its elements, is still there in later tests.
     */
    private static MainFrame frame;
    /**
     * A new temporary directory for each test method, holding the input files and the grids and
     * projects that the jobs write.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        // Set up before mainFrame is called, so any dialog shown while the frame starts already
        // meets the answerer. The tests later steer dialogs through onDialog and the same inputs
        // and messages given here.
        new Answerer(null, inputs, messages).each(true, Jobs::toOnDialog);
        frame = mainFrame();
    }

    @BeforeEach
    void clear() {
        // Only the layer list and active layer are reset here, not frame.elements. Some tests
        // therefore remove an earlier layer from frame.elements themselves.
        MainApp.layers.removeAllElements();
        MainApp.activeLayer = null;
        clearQueues();
    }

    /** Runs the listeners of the menu item with that (localized) label, enabled or not. */
    private static void click(String label) {
        // Because run is called inside invokeAndWait, click returns only after the listeners
        // return. A dialog that a listener shows later may still appear afterwards, which opens
        // and the message waits poll for.
        onEventThread(() -> run(frame, label));
    }

    /** Runs r on the event thread, as the program's own clicks run. */
    private static void onEventThread(Runnable r) {
        try {
            // invokeAndWait throws when called on the event thread itself, and it wraps a
            // listener's exception. Both cases become an unchecked IllegalStateException, so
            // callers need no throws clause.
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Window showing(String title) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle()))
                return w;
        return null;
    }

    /** A section with one line "Top" of three points, 10 apart, and one line "Base". */
    private static ProfileEditor section() {
        ProfileEditor p = new ProfileEditor("S1");
        Vector lines = new Vector();
        Vector top = new Vector();
        for (int i = 0; i < 3; i++)
            top.add(new Point2D.Float(10 * i, 5));
        Vector base = new Vector();
        base.add(new Point2D.Float(0, 0));
        base.add(new Point2D.Float(20, 0));
        lines.add(top);
        lines.add(base);
        p.setLines(lines);
        Vector names = new Vector();
        names.add("Top");
        names.add("Base");
        p.setLineNames(names);
        // Added through addLayer, so the frame's section jobs can reach it.
        frame.addLayer(p);
        return p;
    }

    private static void undo() {
        // Runs the undo item's listeners with a null event even if the item is disabled, so a
        // listener that read the event would fail.
        onEventThread(() -> {
            for (ActionListener l : frame.undoItem.getActionListeners())
                l.actionPerformed(null);
        });
    }

    /** Approves the file chooser of a dialog with that file. */
    private static boolean choose(JDialog d, File f) {
        // A dialog without a file chooser gives false, so callers can dispose or answer it some
        // other way.
        JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
        if (chooser == null)
            return false;
        chooser.setSelectedFile(f);
        // Fires the chooser's approve action, as the user's Open or Save would, with the file set
        // just above.
        chooser.approveSelection();
        return true;
    }

    /** Clicks the item and closes the dialog with that title that it opens; false if none opened. */
    private static boolean opens(String label, String title) throws Exception {
        // A thread-safe list, because the handler adds to it on the event thread while this thread
        // polls it.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Replaces any earlier handler. Dialogs with other titles are left open.
        onDialog = d -> {
            if (title.equals(d.getTitle())) {
                seen.add(title);
                d.dispose();
            }
        };
        click(label);
        // Polls at most 50 times, 100 ms apart, about five seconds, since the dialog may be shown
        // after click has returned.
        for (int i = 0; i < 50 && seen.isEmpty(); i++)
            Thread.sleep(100);
        return !seen.isEmpty();
    }

    /**
     * Number of points in the section line at that index. Each line is a Vector of points.
     */
    private static int points(ProfileEditor p, int line) {
        return ((Vector) p.getLines().get(line)).size();
    }

    @Test
    void horizontalSectionAddsASliceAtTheLevelEntered() {
        // Answer to the height prompt. The expected slice name is the localized prefix with the
        // entry appended, so "100" gives prefix + "100".
        inputs.add("100");
        click("Horizontalen Schnitt berechnen");
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof HorizontalSliceLayer2
                && ((HorizontalSliceLayer2) o).getName().equals(MainApp.localize("Hor.-Schnitt") + "100")));
    }

    @Test
    void aHeightThatIsNoNumberAddsNoSliceAfterAValidOne() {
        // A first valid entry adds a slice, which is removed again before the second run.
        inputs.add("120");
        click("Horizontalen Schnitt berechnen");
        frame.elements.removeIf(o -> o instanceof HorizontalSliceLayer2); // demo mode: room for one slice
        // "12O" ends in the letter O, not zero, so it is no number. The job must report the
        // localized input error and add no slice of that name.
        inputs.add("12O");
        click("Horizontalen Schnitt berechnen");
        assertTrue(messages.contains(MainApp.localize("Fehlerhafte Eingabe")), messages.toString());
        assertFalse(frame.elements.stream().anyMatch(o -> o instanceof HorizontalSliceLayer2
                && ((HorizontalSliceLayer2) o).getName().equals(MainApp.localize("Hor.-Schnitt") + "12O")));
    }

    @Test
    @Order(Integer.MAX_VALUE) // the section stays in the section view
    void densifyThinAndSmoothChangeTheLinesOfAllSectionsAndUndoRestoresThem() {
        ProfileEditor p = section();
        inputs.add("2");
        click("Alle Linien in Schnitten verdichten");
        assertEquals(11, points(p, 0));
        assertTrue(frame.undoItem.isEnabled());
        // Thinning by 5 must drop some of the 11 points.
        inputs.add("5");
        click("Alle Linien in Schnitten ausduennen");
        assertTrue(points(p, 0) < 11);
        // Two undos step back through the thinning and then the densifying, giving 11 and then the
        // first 3 points, after which nothing is left to undo.
        undo();
        assertEquals(11, points(p, 0));
        undo();
        assertEquals(3, points(p, 0));
        assertFalse(frame.undoItem.isEnabled());
        // Smoothing only has to leave the line with points.
        inputs.add("5");
        click("Alle Linien in Schnitten glaetten");
        assertNotEquals(0, points(p, 0));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void renameAndDeleteLinesInAllSections() {
        ProfileEditor p = section();
        // Two answers: the old name and the new one. The old name is given as "top" while the line
        // is called "Top", so the rename is expected to match the name in any letter case.
        inputs.add("top");
        inputs.add("Roof");
        click("Linien in Schnitten umbenennen");
        assertEquals("Roof", p.lineNames.get(0));
        inputs.add("Base");
        click("Linien in Schnitten loeschen");
        assertEquals(1, p.getLines().size());
        assertEquals(0, p.countLinesNamed("Base"));
    }

    @Test
    void smcaOpensItsWindow() {
        // The job keeps its window in frame.multiCriteriaDialog. The window is disposed so it is
        // not left open for later tests.
        click("Spatial Multi-Criteria Analysis (SMCA)");
        Window w = frame.multiCriteriaDialog;
        assertNotNull(w);
        assertTrue(w.isShowing());
        w.dispose();
    }

    @Test
    void srtm3TileIsConvertedToUtmPoints() throws Exception {
        // 1201 x 1201 samples, all void (0xffff) but the north-west corner of 500 m
        byte[] hgt = new byte[1201 * 1201 * 2];
        // With every byte 0xff, every sample starts as the void value.
        java.util.Arrays.fill(hgt, (byte) 0xff);
        // The first sample, the north-west corner, is stored high byte first and reads as 500, the
        // height the last assertion expects.
        hgt[0] = (byte) 0x01;
        hgt[1] = (byte) 0xf4;
        // The tile is named like SRTM tiles, whose names give their south-west corner. Its
        // north-west sample therefore lies at 48 N, 11 E.
        File file = dir.resolve("N47E011.hgt").toFile();
        Files.write(file.toPath(), hgt);
        // Every dialog that has a chooser is answered with the tile.
        onDialog = d -> choose(d, file);
        click("SRTM-3 Daten nach UTM konvertieren");
        // The output name is the input name with the zone and band "32U" and ".xyz" appended. On
        // failure the message lists the directory and the messages.
        assertTrue(Files.exists(dir.resolve("N47E011.hgt.32U.xyz")), java.util.Arrays.toString(dir.toFile().list()) + messages);
        // Only one point, x y z, is written, since every other sample is void.
        String[] xyz = Files.readString(dir.resolve("N47E011.hgt.32U.xyz")).trim().split("\\s+");
        assertEquals(3, xyz.length);
        // 48 N 11 E lies in zone 32, about 650 km east (false easting 500 km), 5318 km north
        assertEquals(648000, Double.parseDouble(xyz[0]), 2000);
        assertEquals(5318000, Double.parseDouble(xyz[1]), 2000);
        // The height passes through the conversion unchanged.
        assertEquals(500, Double.parseDouble(xyz[2]), 1e-6);
    }

    @Test
    void xyzPointsAreSavedAsAGrid() throws Exception {
        // Nine points on a 3 x 3 lattice from (1000, 2000) at 10 m spacing, each with height i +
        // j, so heights run from 0 to 4.
        StringBuilder xyz = new StringBuilder();
        for (int j = 0; j < 3; j++)
            for (int i = 0; i < 3; i++)
                xyz.append(1000 + 10 * i).append(' ').append(2000 + 10 * j).append(' ').append(i + j).append('\n');
        File in = dir.resolve("points.xyz").toFile();
        Files.writeString(in.toPath(), xyz);
        File out = dir.resolve("points.asc").toFile();
        // The job shows several dialogs. The grid settings dialog is driven through its private
        // browse and OK buttons, and every other dialog with a chooser gets a file.
        onDialog = d -> {
            if (d instanceof GridSettingsDialog2) {
                try {
                    // Browse is pressed before OK so the output file is chosen before the settings
                    // are accepted.
                    Field f = GridSettingsDialog2.class.getDeclaredField("browseButton");
                    f.setAccessible(true);
                    ((AbstractButton) f.get(d)).doClick();
                    f = GridSettingsDialog2.class.getDeclaredField("okButton");
                    f.setAccessible(true);
                    ((AbstractButton) f.get(d)).doClick();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            } else if (!choose(d, out.exists() ? out : d.getTitle().equals(MainApp.localize("XYZ-Daten in Grid wandeln")) ? in : out)) {
                d.dispose();
            }
        };
        click("XYZ-Daten in Grid wandeln");
        assertTrue(out.exists());
        // A header with "ncols" shows that an ASCII grid was written.
        assertTrue(Files.readString(out.toPath()).toLowerCase().contains("ncols"));
    }

    @Test
    void xyzGridKeepsItsFileWhenASecondChoiceIsCancelled() throws Exception {
        File in = dir.resolve("points.xyz").toFile();
        // Five points: the four corners of a 10 m square and its centre.
        Files.writeString(in.toPath(), "0 0 1\n10 0 2\n0 10 3\n10 10 4\n5 5 2\n");
        File out = dir.resolve("points.bgf").toFile(); // a format that the dialog offers
        // A counter in an array so the lambda can change it. On the first call the post-increment
        // leaves 1, so the chooser gets the input. The second leaves 2 and gets the output, and
        // the third finds 2 before incrementing and cancels.
        int[] choosers = {0};
        onDialog = d -> {
            if (d instanceof GridSettingsDialog2) {
                // Browse is pressed twice, the second time to meet the cancelled choice, and then
                // OK.
                for (String b : new String[] {"Auswahl des Dateinamen des Grid", "Auswahl des Dateinamen des Grid", "OK"})
                    button(d.getContentPane(), b).doClick();
            } else if (find(d.getContentPane(), JFileChooser.class) == null)
                d.dispose();
            else if (choosers[0]++ == 2)
                find(d.getContentPane(), JFileChooser.class).cancelSelection();
            else
                choose(d, choosers[0] == 1 ? in : out);
        };
        click("XYZ-Daten in Grid wandeln");
        // The file from the second choice must survive the cancelled third choice.
        assertTrue(out.exists());
    }

    @Test
    void aTinIsExportedAsTheBinaryGridThatTheDialogOffers() throws Exception {
        TinViewObject tin = new TinViewObject("T", new TinDisplayDialog(frame, "T"));
        // Four points at the corners of a 100 m square from (5000, 7000) with heights 0 to 3. i %
        // 2 gives the column and i / 2 the row.
        Vector<Point3d> points = new Vector<>();
        for (int i = 0; i < 4; i++)
            points.add(new Point3d(5000 + 100 * (i % 2), 7000 + 100 * (i / 2), i));
        tin.setPoints(points);
        tin.triangulate();
        File out = dir.resolve("tin.bgf").toFile();
        onDialog = d -> {
            if (d instanceof GridSettingsDialog2) {
                button(d.getContentPane(), "Auswahl des Dateinamen des Grid").doClick();
                button(d.getContentPane(), "OK").doClick();
            } else
                choose(d, out);
        };
        tin.getPopupMenu(frame); // the popup of the TIN in the tree, as the user opens it
        tin.updateMenuState();
        // exportGridItem is private, so reflection reaches it after the popup has been built and
        // its state updated.
        Field item = TinViewObject.class.getDeclaredField("exportGridItem");
        item.setAccessible(true);
        onEventThread(((AbstractButton) item.get(tin))::doClick);
        // More than 32 bytes means data follows the 32-byte header counted in the IDW binary test.
        assertTrue(out.length() > 32);
    }

    @Test
    void rasterAndVoxelToolsOpenTheirWindows() throws Exception {
        // Each item must open a dialog with exactly this title. The raster and voxel calculators
        // share one title.
        assertTrue(opens("Rechner fuer Raster", "Calculator, beta version -  (c) Example Geodata Ltd"));
        assertTrue(opens("Lokale Ausreisser aus Raster entfernen", "RasterCleaning, beta version -  (c) Example Geodata Ltd"));
        assertTrue(opens("Raster-Statistik in Polygon-Shape uebertragen", "RasterStatistics to Polygonshape, beta version -  (c) Example Geodata Ltd"));
        assertTrue(opens("Extraktion aus Voxelmodell", "VoxelExtractionsWindow -  (c) Example Geodata Ltd"));
        assertTrue(opens("Export regulaeres Voxelmodell", "VoxelExportWindow -  (c) Example Geodata Ltd"));
        assertTrue(opens("Regulaere Voxelmodelle zusammenfuehren", "Voxel Merging -  (c) Example Geodata Ltd"));
        assertTrue(opens("Rechner fuer Voxelmodelle", "Calculator, beta version -  (c) Example Geodata Ltd"));
    }

    @Test
    void rasterCalculatorWithSelectedOnlyClearedWorksOnEveryCell() throws Exception {
        GridLayout2 style = new GridLayout2();
        // The 3 x 2 grid of height 5 from grid(), loaded as layer "G".
        HeightGridLayer g = GridSession.loadGridObject("G", grid("g", 5), style);
        g.setDisplaySettings(style);
        g.getGrid().setMask(new byte[] {1, 0, 0, 0, 0, 0}); // one cell selected
        frame.addLayer(g);
        click("Rechner fuer Raster");
        // The calculator window is found among the showing windows by its type.
        JDialog window = null;
        for (Window w : Window.getWindows())
            if (w instanceof formula.panel.CalculatorWindow && w.isShowing())
                window = (JDialog) w;
        Field f = formula.panel.CalculatorWindow.class.getDeclaredField("formulaPanel");
        f.setAccessible(true);
        Object panel = f.get(window);
        // The formula panel and its widgets are private, so each field is reached by reflection,
        // in the order of names.
        Field[] fields = new Field[5];
        String[] names = {"nameField", "formulaArea", "selectedOnly", "applyButton", "savedPath"};
        for (int i = 0; i < 5; i++) {
            fields[i] = panel.getClass().getDeclaredField(names[i]);
            fields[i].setAccessible(true);
        }
        javax.swing.JTextArea area = (javax.swing.JTextArea) fields[1].get(panel);
        // A name unique to this run, so an earlier result file cannot be taken for this one.
        String name = "plusOne" + System.nanoTime();
        onEventThread(() -> {
            try {
                ((javax.swing.JTextField) fields[0].get(panel)).setText(name);
                area.setText("\"G\" + 1");
                // Fires the formula area's last focus listener by hand, as when the user leaves
                // the field, so the typed formula is taken up before Apply.
                area.getFocusListeners()[area.getFocusListeners().length - 1].focusLost(null);
                ((AbstractButton) fields[2].get(panel)).setSelected(false);
                ((AbstractButton) fields[3].get(panel)).doClick();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // savedPath holds where the result was written once Apply has run.
        String result = (String) fields[4].get(panel);
        window.dispose();
        // All six cells must equal 5 + 1 = 6, the five outside the mask too, since "selected only"
        // was cleared.
        for (float z : app.grid.io.GridFileWriter.readFloatArray(result, 6))
            assertEquals(6f, z, 1e-4f);
        // Deleted so repeated runs leave no result file behind.
        new File(result).delete();
    }

    @Test
    void interpolationItemsOpenTheirDialogs() throws Exception {
        // The first dialog's title is the localized label; the other two use their labels as
        // titles.
        assertTrue(opens("2D & 3D Velromex", MainApp.localize("2D & 3D Velromex")));
        assertTrue(opens("2D Inverse Distance Weighting", "2D Inverse Distance Weighting"));
        assertTrue(opens("3D Inverse Distance Weighting", "3D Inverse Distance Weighting"));
    }

    /** A 3 x 2 grid, 10 m cells from (100, 200), all heights z. */
    private String grid(String name, double z) throws Exception {
        // An ASCII grid header and two rows of three values. NODATA_value -9999 marks no cell,
        // since every cell gets z.
        Path asc = dir.resolve(name + ".asc");
        Files.writeString(asc, "ncols 3\nnrows 2\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n"
                + z + " " + z + " " + z + "\n" + z + " " + z + " " + z + "\n");
        return asc.toString();
    }

    /** An n x n grid, 10 m cells from (100, 200), all heights z. */
    private String grid(String name, double z, int n) throws Exception {
        // Each row repeats "z " n times, so n = 10 gives 10 values per row and 100 cells.
        StringBuilder rows = new StringBuilder();
        for (int j = 0; j < n; j++)
            rows.append((z + " ").repeat(n)).append('\n');
        Path asc = dir.resolve(name + ".asc");
        Files.writeString(asc, "ncols " + n + "\nnrows " + n + "\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n" + rows);
        return asc.toString();
    }

    @Test
    void computeAllLayerSurfacesTakesTheTopFromTheDem() throws Exception {
        Path gvs = dir.resolve("units.gvs");
        // A project with the single unit Sand, set before any layer is built.
        Files.writeString(gvs, "NAME;TYPE\nSand;0\n");
        TinModelBuilder.setProject(new ColumnFormatter(gvs.toString()));
        GridLayout2 style = new GridLayout2();
        // A DEM at height 15 over the 3 x 2 grid, made the active layer. The unit's base is a grid
        // at 10.
        HeightGridLayer dem = GridSession.loadGridObject("DGM", grid("dgm", 15), style);
        dem.setDisplaySettings(style); // as GridOptionsDialog and the Add listener do
        dem.onIntervalChanged(style);
        frame.addLayer(dem);
        MainApp.activeLayer = dem;
        GeologicalUnit unit = new GeologicalUnit("Sand", new LayerSettingsDialog("Sand"));
        unit.openPath(grid("base", 10));
        frame.addLayer(unit);
        // The unit has no top of its own, so every top cell must come out at the DEM height, 15.
        click("Berechnen aller Schichtoberflaechen");
        assertNotNull(unit.getTopInterpolator());
        for (float z : unit.getTopInterpolator().getRawValues())
            assertEquals(15f, z, 1e-4f);
    }

    @Test
    void videoConversionWarnsWithoutFfmpeg() throws Exception {
        click("Video konvertieren");
        // The warning may arrive after click returns, so it is awaited for up to about five
        // seconds.
        for (int i = 0; i < 50 && messages.isEmpty(); i++)
            Thread.sleep(100);
        // messages must hold exactly this one warning.
        assertEquals(List.of(MainApp.localize("ffmpeg.exe nicht vorhanden - Konvertierung nicht moeglich")), messages);
    }

    @Test
    void computeAllLayersOpensTheCalculationDialogForATinDem() throws Exception {
        Path gvs = dir.resolve("units.gvs");
        Files.writeString(gvs, "NAME;TYPE\nSand;0\n");
        TinModelBuilder.setProject(new ColumnFormatter(gvs.toString()));
        // Without a DEM the job only reports that none is defined.
        click("Berechnen aller Schichten");
        assertEquals(List.of(MainApp.localize("DGM nicht definiert - Berechnung nicht moeglich")), messages);
        TinViewObject dem = new TinViewObject("DGM", new TinDisplayDialog(frame, "DGM"));
        frame.addLayer(dem);
        MainApp.activeLayer = dem;
        frame.addLayer(new GeologicalUnit("Sand", new LayerSettingsDialog("Sand")));
        // With a TIN as the active DEM and one unit added, the job must open a dialog titled with
        // the application title.
        assertTrue(opens("Berechnen aller Schichten", MainApp.getAppTitle()));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void resetCheckRemovesTheMarksOfAllSections() {
        ProfileEditor p = section();
        // A placeholder mark. Resetting the check must empty each section's labels.
        p.getLabels().add(new Object());
        click("Pruefung zuruecksetzen");
        assertTrue(p.getLabels().isEmpty());
    }

    @Test
    void idw2dInterpolatesLoadedPointsIntoAGridFile() throws Exception {
        File in = dir.resolve("corners.xyz").toFile();
        // The corners of a 20 m square from (1000, 2000), with heights 0, 10, 20 and 30.
        Files.writeString(in.toPath(), "1000 2000 0\n1020 2000 10\n1000 2020 20\n1020 2020 30\n");
        File out = dir.resolve("idw.asc").toFile();
        // The IDW dialog loads the points with "Oeffnen", takes a cell size of 10 and computes.
        // Its save chooser gets the output, and any other chooser the input.
        onDialog = d -> {
            if (d instanceof app.idw.GridDialog) {
                button(d.getContentPane(), "Oeffnen").doClick();
                try {
                    Field f = app.idw.GridDialog.class.getDeclaredField("cellSizeField");
                    f.setAccessible(true);
                    ((javax.swing.JTextField) f.get(d)).setText("10");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                button(d.getContentPane(), "Berechnen").doClick();
                d.setVisible(false);
            } else {
                choose(d, d.getTitle().equals(MainApp.localize("Grid speichern")) ? out : in);
            }
        };
        click("2D Inverse Distance Weighting");
        String[] lines = Files.readString(out.toPath()).trim().split("\n");
        // Nodes at 0, 10 and 20 m give three rows. The second-to-last line is the middle row, and
        // its middle value lies at (1010, 2010), equally far from each corner.
        String[] middle = lines[lines.length - 2].trim().split("\\s+");
        // the centre is equally far from the four corners: their mean; a corner keeps its value
        assertEquals(15, Double.parseDouble(middle[1]), 1e-3);
        assertEquals(3, middle.length);
    }

    @Test
    void idw2dWritesTheBinaryGridThatItsSaveDialogOffers() throws Exception {
        File in = dir.resolve("corners.xyz").toFile();
        Files.writeString(in.toPath(), "1000 2000 0\n1020 2000 10\n1000 2020 20\n1020 2020 30\n");
        File out = dir.resolve("idw.bgf").toFile();
        onDialog = d -> {
            if (d instanceof app.idw.GridDialog) {
                button(d.getContentPane(), "Oeffnen").doClick();
                try {
                    Field f = app.idw.GridDialog.class.getDeclaredField("cellSizeField");
                    f.setAccessible(true);
                    ((javax.swing.JTextField) f.get(d)).setText("10");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                button(d.getContentPane(), "Berechnen").doClick();
                d.setVisible(false);
            } else {
                choose(d, d.getTitle().equals(MainApp.localize("Grid speichern")) ? out : in);
            }
        };
        frame.idw2dDialog = null; // a new dialog, as the answerer meets each dialog once
        click("2D Inverse Distance Weighting");
        // Reset again so later tests also meet a new dialog. The expected length is 32 + 4 * 9 =
        // 68 bytes: nine 4-byte values after the header.
        frame.idw2dDialog = null;
        // 3 x 3 nodes of 10 m after the BGF header
        assertEquals(32 + 4 * 9, out.length());
    }

    @Test
    void profileTypeMapOpensItsCompilerForALayerModelOnADem() throws Exception {
        // With no layer or voxel model loaded, the job only warns.
        click("Profiltypen-Karte erstellen");
        assertEquals(List.of(MainApp.localize("Fuer diese Option muss ein 3D Modell als Schichten- oder Voxelmodell geladen sein!")), messages);
        Path gvs = dir.resolve("units.gvs");
        Files.writeString(gvs, "NAME;TYPE\nSand;0\n");
        TinModelBuilder.setProject(new ColumnFormatter(gvs.toString()));
        GeologicalUnit unit = new GeologicalUnit("Sand", new LayerSettingsDialog("Sand"));
        unit.openPath(grid("base", 10));
        // Sand gets a base at 10 and a top at 15, under a DEM at 20.
        unit.loadSecondary(grid("top", 15));
        frame.addLayer(unit);
        GridLayout2 style = new GridLayout2();
        HeightGridLayer dem = GridSession.loadGridObject("DGM", grid("dgm", 20), style);
        dem.setDisplaySettings(style); // as GridOptionsDialog and the Add listener do
        dem.onIntervalChanged(style);
        frame.addLayer(dem);
        MainApp.activeLayer = dem;
        click("Profiltypen-Karte erstellen");
        // The compiler window is kept in frame.viewer and is closed again at the end.
        assertTrue(frame.viewer.isShowing());
        assertEquals("ProfileType Compiler 0.1 -  (c) Sample Vendor", frame.viewer.getTitle());
        frame.viewer.dispose();
    }

    @Test
    void aProfileTypeDeletedInTheCompilerComesBackWhenRestored() throws Exception {
        // The 10 x 10 model of gridModel, with a top at 15 added for Sand.
        gridModel().loadSecondary(grid("top", 15, 10));
        click("Profiltypen-Karte erstellen");
        // Builds the sequence profiles and shows the second tab. The first ProfilePanel found
        // holds the types and the second the removed ones.
        press(frame.viewer, "Bilde Abfolge-Profile");
        onEventThread(() -> find(frame.viewer, ProfileTypeTabs.class).setSelectedIndex(1));
        ProfilePanel types = find(frame.viewer, ProfilePanel.class), removed = find(frame.viewer, ProfilePanel.class, 1);
        // At (20, 20) a drawn type is not white. Deleting it turns that spot white and makes the
        // removed panel other than light grey there. Restoring reverses both.
        assertNotEquals(Color.WHITE.getRGB(), pixelAt20(types));
        rightClickAt20(types, "Loeschen"); // answered yes
        assertEquals(Color.WHITE.getRGB(), pixelAt20(types));
        assertNotEquals(Color.LIGHT_GRAY.getRGB(), pixelAt20(removed));
        rightClickAt20(removed, "Wiederherstellen");
        assertNotEquals(Color.WHITE.getRGB(), pixelAt20(types));
        assertEquals(Color.LIGHT_GRAY.getRGB(), pixelAt20(removed));
        frame.viewer.dispose();
    }

    /** The colour the panel paints at (20, 20). */
    private static int pixelAt20(ProfilePanel p) {
        // Paints on the event thread into an image of the panel's size. The panel must be laid out
        // and larger than 20 pixels each way, or creating or reading the image throws.
        BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEventThread(() -> p.paint(img.getGraphics()));
        return img.getRGB(20, 20);
    }

    /** Right-clicks the panel at (20, 20) and runs the item of the popup menu it shows. */
    private static void rightClickAt20(ProfilePanel p, String item) {
        // A right-button event at (20, 20) that counts as a popup trigger. It is fed to both
        // mousePressed and mouseReleased, so the panel shows its popup whichever of the two it
        // reacts to.
        MouseEvent e = new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, true, MouseEvent.BUTTON3);
        onEventThread(() -> {
            p.mousePressed(e);
            p.mouseReleased(e);
            popupItem(item).doClick();
        });
    }

    @Test
    void faultTracesMarkTheCellsOfTheLayersTheFaultCuts() throws Exception {
        Path gvs = dir.resolve("units.gvs");
        Files.writeString(gvs, "NAME;TYPE\nSand;0\n");
        TinModelBuilder.setProject(new ColumnFormatter(gvs.toString()));
        // A 3 x 3 base at 10 covering x 100 to 130 and y 200 to 230.
        Path asc = dir.resolve("base3.asc");
        Files.writeString(asc, "ncols 3\nnrows 3\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n"
                + "10 10 10\n10 10 10\n10 10 10\n");
        GeologicalUnit unit = new GeologicalUnit("Sand", new LayerSettingsDialog("Sand"));
        unit.openPath(asc.toString());
        frame.addLayer(unit);
        // a vertical fault plane at x = 105 from z 20 down to 0, across the whole grid
        Fault fault = new Fault("F1", new SurfaceSettings(null, "F1"));
        Vector rows = new Vector();
        // Two rows, at z 20 and 0, of three points from y 190 to 230. They reach past the grid's
        // edges, so the plane spans it.
        for (double z : new double[] { 20, 0 }) {
            Vector row = new Vector();
            for (double y : new double[] { 190, 210, 230 })
                row.add(new Point3d(105, y, z));
            rows.add(row);
        }
        fault.triangulateGrid(rows);
        Vector horizons = new Vector();
        horizons.add(unit);
        fault.setHorizons(horizons);
        frame.addLayer(fault);
        click("Stoerungsverlauf auf Schichten berechnen");
        // The plane at x 105 crosses only the first column of cells, x 100 to 110, so some but not
        // all of the 9 cells must be marked.
        app.ui2.BitVector cells = unit.getBaseInterpolator().getCellMask();
        int marked = 0;
        for (int i = 0; i < 9; i++)
            if (cells.isSet(i))
                marked++;
        assertTrue(marked > 0 && marked < 9, cells.toString());
    }

    /** Sets a project of one unit, Sand, adds a 10 x 10 grid DEM at 15 and the unit with its base at 10 (demo mode: one of each kind). */
    private GeologicalUnit gridModel() throws Exception {
        Path gvs = dir.resolve("units.gvs");
        Files.writeString(gvs, "NAME;TYPE\nSand;0\n");
        TinModelBuilder.setProject(new ColumnFormatter(gvs.toString()));
        GridLayout2 style = new GridLayout2();
        // Styled as in the tests above: setDisplaySettings and onIntervalChanged follow the load.
        HeightGridLayer dem = GridSession.loadGridObject("DGM", grid("dgm", 15, 10), style);
        dem.setDisplaySettings(style);
        dem.onIntervalChanged(style);
        frame.addLayer(dem);
        MainApp.activeLayer = dem;
        GeologicalUnit sand = new GeologicalUnit("Sand", new LayerSettingsDialog("Sand"));
        sand.openPath(grid("sand", 10, 10));
        frame.addLayer(sand);
        return sand;
    }

    /** Answers a layer choice dialog with that layer and OK. */
    private static void chooseLayer(String layer) {
        // Answers only layer choice dialogs; any other dialog stays open.
        onDialog = d -> {
            if (d instanceof app.dialog.LayerChoiceDialog) {
                find(d.getContentPane(), javax.swing.JComboBox.class).setSelectedItem(layer);
                button(d.getContentPane(), "OK").doClick();
            }
        };
    }

    private static HeightGridLayer gridLayer(String name) {
        // Finds a grid layer in the frame by its exact name, or null if there is none.
        for (Object o : frame.elements)
            if (o instanceof HeightGridLayer && ((HeightGridLayer) o).getName().equals(name))
                return (HeightGridLayer) o;
        return null;
    }

    @Test
    void commonBaseOfAGridDemIsTheLowestOfTheDemAndTheBasesDownToTheLayerChosen() throws Exception {
        gridModel();
        frame.elements.remove(MainApp.activeLayer); // demo mode: room for the one grid layer made
        chooseLayer("Sand");
        click("Gemeinsame Schichtunterflaeche berechnen");
        // The result is named after the unit with "_bg". Every cell must be 10, the lower of the
        // DEM (15) and Sand's base (10).
        HeightGridLayer base = gridLayer("Sand_bg");
        assertNotNull(base, String.valueOf(frame.elements));
        for (float z : base.getGrid().getRawValues())
            assertEquals(10f, z, 1e-4f);
    }

    /** A TIN of two triangles over the grid's area, all at height z. */
    private static TinViewObject tin(String name, double z) {
        TinViewObject tin = new TinViewObject(name, new TinDisplayDialog(frame, name));
        // Triangles (100,200)-(130,200)-(130,220) and (100,200)-(130,220)-(100,220) split the
        // rectangle x 100 to 130, y 200 to 220 along its diagonal.
        tin.setTriangles(new Point3d[] { new Point3d(100, 200, z), new Point3d(130, 200, z), new Point3d(130, 220, z),
                new Point3d(100, 200, z), new Point3d(130, 220, z), new Point3d(100, 220, z) });
        frame.addLayer(tin);
        return tin;
    }

    @Test
    void redefineDemMakesTheSurfaceChosenTheActiveLayer() throws Exception {
        gridModel();
        TinViewObject other = tin("TIN", 12);
        // Answer naming the surface that is to become the DEM.
        inputs.add("TIN");
        // the item is in the menu of the limited edition only: its listener is run
        new DemGridSelectListener(frame).actionPerformed(null);
        assertSame(other, MainApp.activeLayer);
    }

    @Test
    void updateLayersGivesTheUnitsWithoutTopTheirTopFromTheDem() throws Exception {
        GeologicalUnit sand = gridModel();
        // With no top yet, the update must supply one: 15 from the DEM.
        assertNull(sand.getTopInterpolator());
        click("Schichten aktualisieren");
        assertNotNull(sand.getTopInterpolator());
        for (float z : sand.getTopInterpolator().getRawValues())
            assertEquals(15f, z, 1e-4f);
    }

    /** A vertical fault plane at that x from z 30 down to -10, bounded by that horizon. */
    private static Fault plane(String name, double x, GeologicalUnit horizon) {
        Fault fault = new Fault(name, new SurfaceSettings(null, name));
        Vector rows = new Vector();
        // Four rows, at z 30, 17, 3 and -10, of four points from y 190 to 230 form a 3 x 3 mesh of
        // quads in the plane. It reaches above the DEM at 15 and below the base at 10, so clipping
        // has parts to remove.
        for (double z : new double[] { 30, 17, 3, -10 }) {
            Vector row = new Vector();
            for (double y : new double[] { 190, 202, 218, 230 })
                row.add(new Point3d(x, y, z));
            rows.add(row);
        }
        fault.triangulateGrid(rows);
        Vector horizons = new Vector();
        horizons.add(horizon);
        fault.setHorizons(horizons);
        frame.addLayer(fault);
        return fault;
    }

    /** Each fault's triangles lie between Sand's base (10) and the DEM (15). */
    private static void assertBetweenItsHorizons(Fault... faults) {
        for (Fault fault : faults) {
            Point3d[] left = fault.getTin().getTriangleVertices();
            assertTrue(left.length > 0, fault.getName());
            for (int k = 0; k < left.length; k += 3) {
                // Each triangle is judged by the mean height of its three corners, which must lie
                // strictly between 10 and 15. A fault left with no triangles fails.
                double z = (left[k].z + left[k + 1].z + left[k + 2].z) / 3;
                assertTrue(z > 10 && z < 15, fault.getName() + " " + z);
            }
        }
    }

    @Test
    void limitFaultsVerticallyKeepsTheFaultBetweenItsHorizons() throws Exception {
        GeologicalUnit sand = gridModel();
        // bounded by Sand: DEM 15 above, base 10 below
        Fault fault = plane("F1", 112, sand);
        // the item is in the menu of the limited edition only: its listener is run
        new ProcessListener(frame).actionPerformed(null);
        assertBetweenItsHorizons(fault);
    }

    @Test
    void limitFaultsVerticallyTakesAHorizonSpeltInOtherLetterCaseAsTheSame() throws Exception {
        GeologicalUnit sand = gridModel();
        Fault f1 = plane("F1", 112, sand);
        // F2's horizon is a separate unit named "SAND". Sand's heights must still clip it, so the
        // horizon must be matched by name in any letter case.
        Fault f2 = plane("F2", 150, new GeologicalUnit("SAND", new LayerSettingsDialog("SAND")));
        // demo mode keeps one fault in the project: both are handed to the clipping itself
        frame.clipFaults(new Vector(List.of(f1, f2)));
        assertBetweenItsHorizons(f1, f2);
    }

    @Test
    void limitFaultsVerticallyLeavesTheFaultWholeWithoutAGridDem() throws Exception {
        Fault fault = plane("F1", 112, gridModel());
        // Vertex count before the job. With a TIN as the active DEM, and then with no active
        // layer, the fault must keep every vertex.
        int triangles = fault.getTin().getTriangleVertices().length;
        MainApp.activeLayer = tin("TIN", 15);
        new ProcessListener(frame).actionPerformed(null);
        MainApp.activeLayer = null;
        new ProcessListener(frame).actionPerformed(null);
        assertEquals(triangles, fault.getTin().getTriangleVertices().length);
    }

    @Test
    void limitFaultsVerticallyRebuildsTheLastSection() throws Exception {
        gridModel();
        ProfileEditor p = new ProfileEditor("S2"); // loaded last, not the one shown
        p.addPoint(new Point2D.Double(110, 250));
        p.addPoint(new Point2D.Double(190, 250));
        frame.elements.add(p);
        // The section's point cache before the job. A different object afterwards shows the
        // section was rebuilt.
        java.util.Hashtable before = p.pointCache;
        new ProcessListener(frame).actionPerformed(null);
        assertNotSame(before, p.pointCache);
    }

    @Test
    void updateInterpretationsRefreshesTheLastUnit() throws Exception {
        GeologicalUnit sand = gridModel();
        // The unit's bounds before the refresh. A new object afterwards shows Sand, the last unit
        // added, was recomputed.
        Object before = sand.bounds;
        onEventThread(frame::updateInterpretations);
        assertNotSame(before, sand.bounds);
    }

    @Test
    void surfacesExportedAsGridsHoldOnlyTheirOwnValues() throws Exception {
        gridModel();
        tin("TIN", 12); // covers x 100 to 130, y 200 to 220 of the DEM's x 100 to 200, y 200 to 300
        onDialog = d -> {
            if (d instanceof app.dialog.GridSaveDialog) {
                find(d.getContentPane(), javax.swing.JTextField.class).setText(dir.toString());
                // Selects the first two entries of the surface list, which must include the TIN
                // for TIN.asc to be written.
                find(d.getContentPane(), javax.swing.JList.class).setSelectionInterval(0, 1);
                button(d.getContentPane(), "OK").doClick();
            }
        };
        click("Export der Schichten als Grids");
        // The TIN's grid must hold its own height, 12, and not the DEM's 15 where the TIN has no
        // cells.
        String tinGrid = Files.readString(dir.resolve("TIN.asc"));
        assertTrue(tinGrid.contains("12"));
        assertFalse(tinGrid.contains("15")); // the DEM's height
    }

    @Test
    void exportAsGridsWithoutTheDemWritesTheWholeProjectForAUnitWithoutTop() throws Exception {
        gridModel(); // Sand has a base but no top yet
        onDialog = d -> {
            if (d instanceof app.dialog.GridSaveDialog) {
                find(d.getContentPane(), javax.swing.JTextField.class).setText(dir.toString());
                // Clearing "save DEM" still has to write the project for a unit that has no top.
                button(d.getContentPane(), MainApp.localize("DGM speichern")).setSelected(false);
                button(d.getContentPane(), "OK").doClick();
            }
        };
        click("Export der Schichten als Grids");
        // The closing root element shows the project file was written to its end.
        assertTrue(Files.readString(dir.resolve("TheModel.GSIPR")).contains("</SubsurfaceViewer>"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void checkSectionsRunsTheCheckChosenInItsDialog() {
        ProfileEditor p = section();
        p.getLabels().add(new Object());
        // Every dialog is answered with OK, so the check chosen by default runs.
        onDialog = d -> button(d.getContentPane(), "OK").doClick();
        click("Profilschnitte pruefen");
        // demo mode: one section, so nothing to compare; the check starts by dropping the old marks
        assertTrue(p.getLabels().isEmpty());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void clipSectionsSavesTheSectionsCutToTheDem() throws Exception {
        gridModel();
        // a section from x 50 to 150 at y 250 that leaves the DEM (x 100 to 200) on the west
        ProfileEditor p = new ProfileEditor("S1");
        p.addPoint(new Point2D.Double(50, 250));
        p.addPoint(new Point2D.Double(150, 250));
        Vector lines = new Vector();
        Vector top = new Vector();
        // Line "Top" has 11 points at 10 m steps along the section, all at height 5.
        for (int i = 0; i <= 10; i++)
            top.add(new Point2D.Float(10 * i, 5));
        lines.add(top);
        p.setLines(lines);
        Vector names = new Vector();
        names.add("Top");
        p.setLineNames(names);
        frame.addLayer(p);
        File out = dir.resolve("clipped.gsipr").toFile();
        // The clipped sections are saved under the last project's path, so that path is set to the
        // expected output.
        MainApp.lastProject = out.getPath();
        onDialog = d -> button(d.getContentPane(), "OK").doClick();
        click("Profile kappen");
        assertTrue(out.exists(), String.valueOf(messages));
        // S1_1 is the name under which the clipped part of S1 must be saved.
        assertTrue(Files.readString(out.toPath()).contains("S1_1"));
    }

    /**
     * A fault as the project loader makes it (GridSession), its top on the DEM, base at -20, vertical,
     * along the trace x = 112 from y 210 to 280.
     */
    private static Fault tracedFault(GeologicalUnit unit) {
        Vector horizons = new Vector();
        horizons.add(unit);
        Fault fault = GridSession.createScalar("F1", horizons, -20, 15, false, 90, "DGM");
        // One trace of two points along x 112, from y 210 to 280.
        Vector trace = new Vector();
        trace.add(new Point2D.Double(112, 210));
        trace.add(new Point2D.Double(112, 280));
        Vector traces = new Vector();
        traces.add(trace);
        fault.setLines(traces);
        frame.addLayer(fault);
        return fault;
    }

    @Test
    void recomputeAllFaultsBuildsEachFaultFromItsTraceDownToItsBase() throws Exception {
        Fault fault = tracedFault(gridModel());
        click("Alle Stoerungen neu berechnen");
        assertNotNull(fault.getTin());
        double low = 1e9, high = -1e9;
        // Every vertex must lie in the vertical plane x = 112, with heights spanning exactly -20
        // to 15. The model's minimum depth must reach the fault's base.
        for (Point3d v : fault.getTin().getTriangleVertices()) {
            low = Math.min(low, v.z);
            high = Math.max(high, v.z);
            assertEquals(112, v.x, 1e-6);
        }
        assertEquals(-20, low, 1e-6);
        assertEquals(15, high, 1e-6);
        assertTrue(MainApp.minModelDepth <= -20);
    }

    @Test
    void computeFaultSystemAddsTheGeneralFaults() throws Exception {
        tracedFault(gridModel()).buildFaultGeometry(); // a fault loaded with the project brings its TIN
        click("Stoerungssystem berechnen");
        // The job must add at least one FaultLayer to the frame.
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof profile.FaultLayer), String.valueOf(frame.elements));
    }

    /**
     * The grid model with the unit's outline drawn on the map (x 110 to 180, y 210 to 280) and a
     * section across it from west to east whose line "Sand" runs from the DEM at the outline down to 8.
     */
    private GeologicalUnit sectionModel() throws Exception {
        GeologicalUnit sand = gridModel();
        // A closed outline whose fifth point repeats the first.
        Vector outline = new Vector();
        for (float[] xy : new float[][] { { 110, 210 }, { 180, 210 }, { 180, 280 }, { 110, 280 }, { 110, 210 } })
            outline.add(new Point2D.Float(xy[0], xy[1]));
        Vector lines = new Vector();
        lines.add(outline);
        sand.setLines(lines);
        ProfileEditor p = new ProfileEditor("S1");
        p.addPoint(new Point2D.Double(100, 245));
        p.addPoint(new Point2D.Double(190, 245));
        Vector base = new Vector();
        // Pairs of distance along the section, which starts at x 100, and height. The line is at
        // 15 up to distance 10 (x 110) and again from 80 (x 180), and dips to 8 at 45, which is x
        // 145, the middle of the outline.
        for (float[] dz : new float[][] { { 0, 15 }, { 10, 15 }, { 45, 8 }, { 80, 15 }, { 90, 15 } })
            base.add(new Point2D.Float(dz[0], dz[1]));
        Vector sectionLines = new Vector();
        sectionLines.add(base);
        p.setLines(sectionLines);
        Vector names = new Vector();
        names.add("Sand");
        p.setLineNames(names);
        frame.addLayer(p);
        return sand;
    }

    private static void assertBaseFromTheSection(GeologicalUnit unit) {
        assertNotNull(unit.getBaseTriangulation());
        // Every base vertex must lie inside the outline and between 8 and 15, and the lowest must
        // be exactly 8.
        double low = 1e9;
        for (Point3d v : unit.getBaseTriangulation().getTriangleVertices()) {
            assertTrue(v.x >= 110 - 1e-3 && v.x <= 180 + 1e-3 && v.y >= 210 - 1e-3 && v.y <= 280 + 1e-3, v.toString());
            assertTrue(v.z >= 8 - 1e-3 && v.z <= 15 + 1e-3, v.toString());
            low = Math.min(low, v.z);
        }
        assertEquals(8, low, 1e-3); // the deepest point of the section line
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void computeAllLayersWithFaultsBuildsTheBasesFromTheSections() throws Exception {
        GeologicalUnit sand = sectionModel();
        click("Berechnen aller Schichten mit Stoerungen");
        assertBaseFromTheSection(sand);
        // The second item, which also clips to the DEM, must give the same base after
        // setUnits(null, true).
        sand.setUnits(null, true);
        click("Berechnen aller Schichten mit Stoerungen + DGM-Beschneidung");
        assertBaseFromTheSection(sand);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void computeVolumeModelGivesEachUnitItsPartOfTheMergedModel() throws Exception {
        GeologicalUnit sand = sectionModel();
        Fault fault = tracedFault(sand);
        fault.buildFaultGeometry(); // a fault loaded with the project brings its TIN,
        fault.buildVerticalExtension(); // the Add listener extends it over the model's height
        click("Volumenmodell berechnen");
        assertEquals("Unit model", MainApp.activeLayer.getName()); // the merged model, added to the tree
        assertBaseFromTheSection(sand); // the unit's part of it
        // At (145, 245), under the deepest point of the section line, the volume's top must be 8.
        assertEquals(8, sand.getBoundaryBuilder().upperHeightAt(145, 245), 1e-3); // its volume's top
    }

    /**
     * The grid model with the unit's outline (x 110 to 180, y 210 to 280) and a normal fault whose trace
     * runs north along x = 145 on the DEM and dips 60 degrees east down to -20. One section (demo mode)
     * runs east along y 225, north along x 190 and back west along y 265, crossing the fault twice; the
     * base of Sand lies at 8 west of the fault and at 4 east of it, each line drawn a little past it.
     */
    private GeologicalUnit faultedModel() throws Exception {
        GeologicalUnit sand = gridModel();
        Vector outline = new Vector();
        for (float[] xy : new float[][] { { 110, 210 }, { 180, 210 }, { 180, 280 }, { 110, 280 }, { 110, 210 } })
            outline.add(new Point2D.Float(xy[0], xy[1]));
        Vector lines = new Vector();
        lines.add(outline);
        sand.setLines(lines);
        ProfileEditor p = new ProfileEditor("S1");
        // The corners (100,225), (190,225), (190,265) and (100,265) give legs of 90, 40 and 90.
        // Distance 0 to 90 runs east, 90 to 130 north and 130 to 220 west.
        for (double[] xy : new double[][] { { 100, 225 }, { 190, 225 }, { 190, 265 }, { 100, 265 } })
            p.addPoint(new Point2D.Double(xy[0], xy[1]));
        Vector sectionLines = new Vector();
        Vector names = new Vector();
        // The trace x 145 lies at distance 45 on the east leg and 175 on the west leg. The 8 lines
        // reach east of it to x 155, and the 4 lines west of it to x 144 and x 140, with 15
        // between them on the north leg.
        for (float[][] line : new float[][][] { { { 0, 15 }, { 10, 15 }, { 30, 8 }, { 55, 8 } },
                { { 44, 4 }, { 60, 4 }, { 80, 15 }, { 140, 15 }, { 160, 4 }, { 180, 4 } },
                { { 165, 8 }, { 190, 8 }, { 210, 15 }, { 220, 15 } } }) {
            Vector base = new Vector();
            for (float[] dz : line)
                base.add(new Point2D.Float(dz[0], dz[1]));
            sectionLines.add(base);
            names.add("Sand");
        }
        p.setLines(sectionLines);
        p.setLineNames(names);
        frame.addLayer(p);
        Vector horizons = new Vector();
        horizons.add(sand);
        // Same arguments as tracedFault except the 60 in place of 90.
        Fault fault = GridSession.createScalar("F1", horizons, -20, 15, false, 60, "DGM");
        Vector trace = new Vector();
        trace.add(new Point2D.Double(145, 210));
        trace.add(new Point2D.Double(145, 285));
        Vector traces = new Vector();
        traces.add(trace);
        fault.setLines(traces);
        fault.buildFaultGeometry(); // a fault loaded with the project brings its TIN,
        fault.buildVerticalExtension(); // the Add listener extends it over the model's height
        frame.addLayer(fault);
        return sand;
    }

    /** The base lies at 8 just west of the fault and at 4 just east of it, on both legs of the section. */
    private static void assertOffsetByTheFault(java.util.function.DoubleBinaryOperator base) {
        // The plane dips east from height 15 at x 145. At 60 degrees it shifts 1 / tan 60 ≈ 0.577
        // m east per metre down, reaching height 8 near x 149 and height 4 near x 151.4. So at x
        // 148 the base is still at 8, and by x 152 it is at 4.
        for (double y : new double[] { 225, 265 }) {
            assertEquals(8, base.applyAsDouble(148, y), 1e-3);
            assertEquals(4, base.applyAsDouble(152, y), 1e-3);
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void aFaultCuttingTheUnitOffsetsItsBaseInTheLayersAndInTheVolumeModel() throws Exception {
        GeologicalUnit sand = faultedModel();
        // The fault system is built first, then the layers with faults, then the volume model from
        // them.
        click("Stoerungssystem berechnen");
        click("Berechnen aller Schichten mit Stoerungen");
        assertOffsetByTheFault(sand.getBaseTriangulation()::heightAt);
        click("Volumenmodell berechnen");
        assertEquals("Unit model", MainApp.activeLayer.getName());
        assertOffsetByTheFault(sand.getBoundaryBuilder()::upperHeightAt); // the unit's part of the merged model
    }
}
