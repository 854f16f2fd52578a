/*
 * Builds an SVP package once and reopens it from the menu and from the command line, then
 * restricts and resets the project area. All tests share one main window, and the package file is
 * cached in a static field, so only the first caller pays for building it. Each test queues dialog
 * answers on handlers before it clicks a menu item, and the Answerer installed in start takes them
 * in that order. The reset method runs before each test and clears the objects, flags and queues,
 * so every test begins from an empty project.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.dialog.TinDisplayDialog;
import profile.DrillLogMap;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ProfileEditor;
import profile.TinViewObject;

/**
 * SVP packages made by Datei > SVP erstellen and opened again, and Datei > Projektgebiet
 * begrenzen, in the main window under Xvfb in demo mode (no licence key).
 */
class PackageAreaJobsTest {

    /**
     * The one main window, created in start and shared by every test.
     */
    private static MainFrame frame;
    /**
     * Holds the package after the first svpPackage call; it stays null until then.
     */
    private static File svp;

    @TempDir
    static Path home;

    @BeforeAll
    static void start() {
        // Set before any window exists, so that settings and files the program keeps under the
        // home folder go to the temporary folder.
        System.setProperty("user.home", home.toString());
        Answerer dialogs = new Answerer(null, null, messages);
        // Questions without a queued handler are answered with No.
        dialogs.answer = JOptionPane.NO_OPTION;
        dialogs.each(false, Answerer.handlers(handlers));
        frame = mainFrame();
    }

    @BeforeEach
    void reset() {
        removeObjects(frame);
        // as Neues Projekt leaves it: Projekt oeffnen is disabled once a project is loaded
        frame.openProjectItem.setEnabled(true);
        frame.importedSections.clear();
        MainApp.isBidExported = false;
        MainApp.sessionName = null;
        // no GVS file read yet, as at the program's start
        app.model2.TinModelBuilder.setProject(null);
        // Empties the queues of handlers and messages, so a test can assert on messages raised
        // only by its own clicks.
        clearQueues();
    }

    static void click(String label) {
        item(frame, label).doClick();
    }

    /**
     * Linear search by layer name. It returns null when no layer matches, and it throws
     * ClassCastException if an element is not a Layer.
     */
    private static Layer named(java.util.Vector<?> layers, String name) {
        for (Object o : layers)
            if (((Layer) o).getName().equals(name))
                return (Layer) o;
        return null;
    }

    /** The DEM grid of a project, written in the folder. */
    private static File dem(Path dir) throws Exception {
        File asc = dir.resolve("dem.asc").toFile();
        Files.writeString(asc.toPath(), "ncols 4\nnrows 4\nxllcorner 3500000\nyllcorner 5600000\ncellsize 100\n"
                + "NODATA_value -9999\n1 2 3 4\n5 6 7 8\n9 10 11 12\n13 14 15 16\n");
        return asc;
    }

    /**
     * A package made by Datei > SVP erstellen of a project with a TIN, a DEM grid and a unit of
     * its GVS file; the grid and GVS files are deleted afterwards, so only the package holds them.
     */
    private static File svpPackage() throws Exception {
        // The cache is needed as well as useful: createDirectory below throws if "made" already
        // exists, so a second build would fail.
        if (svp != null)
            return svp;
        Path dir = Files.createDirectory(home.resolve("made"));
        File asc = dem(dir);
        File gvs = dir.resolve("units.gvs").toFile();
        Files.writeString(gvs.toPath(), "NAME;TYPE\nQ;0\nT;0\n");
        // The settings point at the GVS file by path, and the grid is loaded from a file URL, so
        // the package has to copy both in.
        frame.loadProject(project(dir, "<SETTINGS>\n<GVS_FILE URL=\"" + gvs.getPath() + "\" />\n</SETTINGS>\n"
                + "<UNITOBJECT NAME=\"T\">\n</UNITOBJECT>\n"
                + "<GRIDVIEWOBJECT NAME=\"Dem1\" URL=\"file://" + asc.getPath() + "\" >\n</GRIDVIEWOBJECT>\n").getPath());
        frame.addLayer(new TinViewObject("Tin1", new TinDisplayDialog(frame, "Tin1")));
        svp = home.resolve("model.svp").toFile();
        // The handler for the SVP dialog queues the save chooser's answer first and then clicks
        // the empty-labelled button. The chooser that click opens therefore gets svp, and OK then
        // writes the package.
        handlers.add(w -> {
            handlers.add(choose(svp));
            button(w, "").doClick();
            button(w, MainApp.localize("OK")).doClick();
        });
        click("SVP erstellen");
        // Both sources are removed, so a later open can only find the unit and the grid inside the
        // package.
        assertTrue(asc.delete() && gvs.delete());
        return svp;
    }

    private static File project(Path dir, String layers) throws Exception {
        File file = dir.resolve("p.gsipr").toFile();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SubsurfaceViewer>\n" + layers
                + "</SubsurfaceViewer>\n");
        return file;
    }

    @Test
    void anSvpPackageOpensAgainWithItsLayersFromProjektOeffnen() throws Exception {
        File file = svpPackage();
        // svpPackage leaves its project loaded in the shared window; resetting here makes Projekt
        // oeffnen start from an empty frame.
        reset();
        handlers.add(choose(file));
        click("Projekt oeffnen");
        // Opening the package must not raise any message box.
        assertEquals(List.of(), messages);
        assertNotNull(named(frame.elements, "Tin1"));
        // the unit of the GVS file and the grid are read from the package
        assertNotNull(named(frame.elements, "T"));
        HeightGridLayer grid = (HeightGridLayer) named(frame.elements, "Dem1");
        // A non-null image shows that the grid's cells were read from the package, not just its
        // name.
        assertNotNull(grid.getImage());
        assertTrue(frame.view2DPane.getTreePanel().getObjects().contains(grid));
    }

    @Test
    void anSvpPackageOnTheCommandLineOpensAtStart() throws Exception {
        File file = svpPackage();
        reset();
        startAgain(frame, w -> {
            assertNotSame(frame, w);
            assertNotNull(named(w.elements, "Tin1"));
            assertNotNull(named(w.elements, "Dem1"));
        }, "-nocon", file.getPath());
    }

    @Test
    void restrictProjectAreaClipsTheDemBoreholesAndSectionsAndKeepsThemInTheTree(@TempDir Path dir) throws Exception {
        File asc = dem(dir);
        // Two boreholes, B1 at (3500050, 5600050) and B2 at (3500350, 5600350), and a section S1
        // along y 5600100 from x 3500050 to 3500350, with a line Q at distances 0 and 300.
        frame.loadProject(project(dir, "<DRILLLOGMAP NAME=\"wells\">\n<BOHRKOORDINATEN>\n"
                + "B1\t3500050\t5600050\t112\nB2\t3500350\t5600350\t121\n</BOHRKOORDINATEN>\n</DRILLLOGMAP>\n"
                + "<GRIDVIEWOBJECT NAME=\"Dem2\" URL=\"file://" + asc.getPath() + "\" >\n</GRIDVIEWOBJECT>\n"
                + "<PROFILVIEWOBJECT NAME=\"S1\">\n<BOHRKOORDINATEN>\nCoordinate\t3500050\t5600100\t0\n"
                + "Coordinate\t3500350\t5600100\t0\n</BOHRKOORDINATEN>\n<LINE NAME=\"Q\">\n2\n0\t92\n300\t90\n</LINE>\n"
                + "</PROFILVIEWOBJECT>\n").getPath());
        Layer grid = named(frame.elements, "Dem2");
        Layer wells = named(frame.elements, "wells");
        assertTrue(wells instanceof DrillLogMap);
        // Collects the values the dialog first offers, before the handler overwrites them.
        String[] offered = new String[4];
        handlers.add(w -> {
            // Halves the area in each direction: x 3500000 to 3500200, y 5600000 to 5600200.
            String[] values = { "3500000", "5600000", "3500200", "5600200" };
            JTextField[] fields = new JTextField[4];
            int n = 0;
            // Takes the first four text fields that lie directly in the content pane, in component
            // order; the values array assumes that order is minimum x, minimum y, maximum x,
            // maximum y.
            for (Component c : w.getContentPane().getComponents())
                if (c instanceof JTextField)
                    fields[n++] = (JTextField) c;
            for (int i = 0; i < 4; i++) {
                offered[i] = fields[i].getText();
                fields[i].setText(values[i]);
            }
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Projektgebiet begrenzen");
        // the offered area is the map extent of the DEM, boreholes and section, not the section's distance and heights
        assertArrayEquals(new String[] { "3500000.0", "5600000.0", "3500400.0", "5600400.0" }, offered);
        java.util.Vector<?> tree = frame.view2DPane.getTreePanel().getObjects();
        assertTrue(tree.contains(grid) && tree.contains(wells), tree.toString());
        // 3500200 - 3500000 = 200, the new width of the grid's clip bounds.
        assertEquals(200, grid.clipBounds.maxX - grid.clipBounds.minX, 1e-6);
        // B2 at x 3500350 lies outside, so the wells are clipped at the area's maximum x.
        assertEquals(3500200, wells.clipBounds.maxX, 1e-6);
        // the section is replaced by its clipped piece
        ProfileEditor piece = (ProfileEditor) named(frame.elements, "S1_1");
        assertNull(named(frame.elements, "S1"));
        assertTrue(tree.contains(piece));

        // The second run presses the reset button instead of OK. That must drop the clip bounds,
        // bring S1 back and remove the clipped piece from both the tree and the elements.
        handlers.add(w -> button(w, MainApp.localize("Zurueck setzen")).doClick());
        click("Projektgebiet begrenzen");
        tree = frame.view2DPane.getTreePanel().getObjects();
        assertNull(grid.clipBounds);
        assertTrue(tree.contains(grid) && tree.contains(wells));
        assertTrue(tree.contains(named(frame.elements, "S1")));
        assertFalse(tree.contains(piece) || frame.elements.contains(piece));
    }
}
