package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import contour.TriangleMesh;
import app.ui2.BoundingBox;
import profile.GeologicalUnit;
import profile.Layer;

/**
 * The jobs that compute geological layers, under Xvfb in demo mode, on a small project as a user makes
 * it: units Q and T in the GVS table, a TIN DEM (z = 100 + 0.05 (x - 1000)), a section S1 over four
 * vertices whose lines Q and T carry the bases of the units; the base of T is the plane
 * z = 80 - 0.1 (x - 1020) - 0.1 (y - 2020).
 */
class LayerModellingJobsTest {

    private static MainFrame frame;
    private static Answerer answerer;
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        answerer = new Answerer(null, inputs, messages).each(true, Jobs::toOnDialog);
        frame = mainFrame();
    }

    @BeforeEach
    void clear() {
        removeObjects(frame);
        MainApp.activeLayer = null;
        clearQueues();
    }

    /** Runs the listeners of the menu item with that (localized) label, enabled or not. */
    private static void click(String label) {
        run(frame, label);
    }

    /** The base of T along the section: depths 80, 64, 48, 64 at its vertices. */
    private static final String LINE_T = "0 80\n160 64\n320 48\n480 64\n";

    /** The plane z = 80 - 0.1 (x - 1020) - 0.1 (y - 2020) of LINE_T at the section's vertices and between them. */
    private static final double[][] PLANE = { { 1020, 2020, 80 }, { 1180, 2020, 64 }, { 1180, 2180, 48 }, { 1020, 2180, 64 }, { 1100, 2020, 72 },
            { 1180, 2100, 56 } };

    /** The calculation settings of unit T in the project file, as GeologicalUnit.write saves them. */
    private static final String SETTINGS = "<UNITCALCULATIONSETTINGS  smooth=\"false\" refinement=\"false\" ratio=\"high\" cleanTopBase=\"true\""
            + " minThickness=\"2.0\" clipTopBase=\"false\" useGeometry2D=\"false\" />";

    /** Writes and opens the project: the GVS table, the DEM, the section, unit T and (if given) its outline. */
    private void open(String outline, String lineT) throws Exception {
        Files.writeString(dir.resolve("units.gvs"), "NAME;TYPE;STRAT\nQ;0;Holocene\nT;0;Tertiary\n");
        StringBuilder dem = new StringBuilder();
        for (int y = 2000; y <= 2200; y += 100)
            for (int x = 1000; x <= 1200; x += 100)
                dem.append(x).append(' ').append(y).append(' ').append(100 + 0.05 * (x - 1000)).append('\n');
        Path file = dir.resolve("p.gsipr");
        Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SubsurfaceViewer>\n<SETTINGS>\n"
                + "<GVS_FILE URL=\"" + dir.resolve("units.gvs") + "\" />\n<DTM NAME=\"DGM\" />\n</SETTINGS>\n"
                + (lineT == null ? "" : "<UNITOBJECT NAME=\"T\">\n" + SETTINGS + "\n"
                        + (outline == null ? "" : "<LINE NAME=\"0\">\n5\n" + outline + "</LINE>\n") + "</UNITOBJECT>\n")
                + "<TINOBJECT NAME=\"DGM\">\n<TIN>\n<POINTS>\n" + dem + "</POINTS>\n<INDEXLIST>\n"
                + "0 1 4\n0 4 3\n1 2 5\n1 5 4\n3 4 7\n3 7 6\n4 5 8\n4 8 7\n</INDEXLIST>\n</TIN>\n</TINOBJECT>\n"
                + "<PROFILVIEWOBJECT NAME=\"S1\" CONSTRUCTED=\"false\" SYNTHETIC=\"false\" MASTER=\"false\">\n<BOHRKOORDINATEN>\n"
                + "Coordinate\t1020\t2020\t0\nCoordinate\t1180\t2020\t0\nCoordinate\t1180\t2180\t0\nCoordinate\t1020\t2180\t0\n</BOHRKOORDINATEN>\n"
                + "<LINE NAME=\"Q\">\n4\n0 92\n160 90\n320 88\n480 90\n</LINE>\n"
                + "<LINE NAME=\"T\">\n" + (lineT == null ? LINE_T : lineT).split("\n").length + "\n" + (lineT == null ? LINE_T : lineT) + "</LINE>\n</PROFILVIEWOBJECT>\n</SubsurfaceViewer>\n");
        frame.loadProject(file.toString());
    }

    private static GeologicalUnit unit(String name) {
        for (Object o : frame.elements)
            if (o instanceof GeologicalUnit && ((GeologicalUnit) o).getName().equals(name))
                return (GeologicalUnit) o;
        return null;
    }

    /** The base passes through the depths of the section line: x, y, z of each point. */
    private static void assertBaseOfT(TriangleMesh base, double[]... points) {
        assertNotNull(base);
        for (double[] p : points)
            assertEquals(p[2], base.heightAt(p[0], p[1]), 1e-3, p[0] + " " + p[1]);
    }

    /** Answers the calculation dialog: START, then EXIT. */
    private static void startAndExit() {
        onDialog = d -> {
            AbstractButton start = button(d.getContentPane(), "START");
            if (start != null) {
                start.doClick();
                button(d.getContentPane(), "EXIT").doClick();
            }
        };
    }

    @Test
    void computeAllLayersGivesTheUnitABaseThroughItsSectionLine() throws Exception {
        open(null, LINE_T);
        // again with the DEM's centre point raised from 105 to 130: a DEM that is not one plane
        clear();
        Path project = dir.resolve("p.gsipr");
        Files.writeString(project, Files.readString(project).replace("1100 2100 105.0", "1100 2100 130"));
        frame.loadProject(project.toString());
        startAndExit();
        click("Berechnen aller Schichten");
        GeologicalUnit t = unit("T");
        assertBaseOfT(t.getBaseTriangulation(), PLANE);
        // the top lies on the DEM
        TriangleMesh dem = ((profile.TinViewObject) frame.elements.stream().filter(o -> o instanceof profile.TinViewObject).findFirst().get()).getTin();
        for (app.math.Point3d v : t.getTopTriangulation().getTriangleVertices())
            assertEquals(dem.heightAt(v.x, v.y), v.z, 1e-3, v.toString());
        // the map fills the unit's area: (1100, 2100) at pixel (100, 100)
        java.awt.image.BufferedImage map = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = map.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 200, 200);
        t.setScale(1f);
        t.draw(g, new java.awt.geom.Point2D.Double(1000, 2200));
        assertNotEquals(java.awt.Color.white.getRGB(), map.getRGB(100, 100));
        // the unit keeps the calculation settings it was opened with
        Path saved = dir.resolve("saved.gsipr");
        frame.saveProject(saved.toString(), frame.elements, false, true, false);
        assertTrue(Files.readString(saved).contains(SETTINGS));
    }

    /**
     * The outline of T, across the section's legs at x = 1100 (section distances 80 and 400), where
     * the line of T comes up to the DEM (105): a unit's base meets the surface at its outline.
     */
    private static final String OUTLINE = "1100 2010\n1190 2010\n1190 2190\n1100 2190\n1100 2010\n";
    private static final String LINE_T_OUTCROPPING = "0 105\n80 105\n160 64\n320 48\n400 105\n480 105\n";

    /** Points of the line of T inside the outline: two vertices, and half way from the outline to the first. */
    private static final double[][] INSIDE = { { 1180, 2020, 64 }, { 1180, 2180, 48 }, { 1140, 2020, 84.5 } };

    /** The top of T, the unit under the DEM: the DEM over the base, on both sides of the section's leg x = 1180. */
    private static void assertTopOfT(GeologicalUnit t) {
        assertNotNull(t.getTopTriangulation());
        for (double[] p : new double[][] { { 1140, 2020 }, { 1150, 2100 }, { 1185, 2185 } })
            assertEquals(100 + 0.05 * (p[0] - 1000), t.getTopTriangulation().heightAt(p[0], p[1]), 1e-3);
    }

    @Test
    void computeAllLayersWithFaultsBuildsTheBaseInsideTheOutlineAndTheTop() throws Exception {
        open(OUTLINE, LINE_T_OUTCROPPING);
        GeologicalUnit t = unit("T");
        click("Berechnen aller Schichten mit Stoerungen");
        assertBaseOfT(t.getBaseTriangulation(), INSIDE);
        assertTopOfT(t);
        t.setUnits(null, true);
        t.setUnits(null, false);
        click("Berechnen aller Schichten mit Stoerungen + DGM-Beschneidung");
        assertBaseOfT(t.getBaseTriangulation(), INSIDE);
        assertTopOfT(t);
    }

    /** Computes the layers, drops the top of T and clicks the item: T has its top again, the DEM over its base. */
    private void topAgainBy(String item) throws Exception {
        open(null, LINE_T);
        startAndExit();
        click("Berechnen aller Schichten");
        GeologicalUnit t = unit("T");
        t.setUnits(null, false);
        click(item);
        assertEquals(106, t.getTopTriangulation().heightAt(1120, 2100), 1e-3);
    }

    @Test
    void updateLayersGivesTheUnitWithoutTopItsTop() throws Exception {
        topAgainBy("Schichten aktualisieren");
    }

    @Test
    void computeAllLayerSurfacesGivesTheUnitItsTop() throws Exception {
        topAgainBy("Berechnen aller Schichtoberflaechen");
    }

    /** Binds the layer to the 3D view, as its tree item does, and refreshes the views. */
    private static void bind(Layer layer) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            layer.createBindItem().doClick(0);
            frame.refreshAllViews();
        });
    }

    /** Pixels of the 3D view's picture in grey (the unit, no colour in the GVS table) or in red (the DEM's ramp). */
    private static int[] greyAndRed() throws Exception {
        Object view = frame.getView3DPane().getViewPanel();
        java.lang.reflect.Field r = view.getClass().getDeclaredField("mainRenderer");
        r.setAccessible(true);
        app.render.SceneView scene = (app.render.SceneView) r.get(view);
        java.awt.image.BufferedImage[] shot = new java.awt.image.BufferedImage[1];
        int[] last = null;
        // frames until two in a row agree on a drawn picture (a loaded machine may need more than one)
        for (int i = 0; i < 20; i++) {
            if (i > 0)
                Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> shot[0] = scene.captureImage());
            int[] n = new int[2];
            for (int x = 0; x < shot[0].getWidth(); x++)
                for (int y = 0; y < shot[0].getHeight(); y++) {
                    int rgb = shot[0].getRGB(x, y), red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
                    if (red > 60 && red < 200 && Math.abs(red - green) < 12 && Math.abs(red - blue) < 12)
                        n[0]++;
                    if (red > green + 80 && red > blue + 80)
                        n[1]++;
                }
            if (java.util.Arrays.equals(n, last) && n[0] + n[1] > 0)
                break;
            last = n;
        }
        return last;
    }

    @Test
    void computedUnitIsDrawnIn3DUnderTheDem() throws Exception {
        open(null, LINE_T);
        startAndExit();
        click("Berechnen aller Schichten");
        bind(unit("T"));
        int[] unit = greyAndRed();
        bind((Layer) frame.elements.stream().filter(o -> o instanceof profile.TinViewObject).findFirst().get());
        int[] both = greyAndRed();
        // its top, base and sides fill the view (a sixth of its 334 x 562 pixels), where its box is
        assertTrue(unit[0] > 30000, "unit " + unit[0]);
        // the DEM over it, and the unit's sides under the DEM
        assertTrue(both[1] > 20000 && both[0] > 6000, both[1] + " red, " + both[0] + " grey");
    }

    @Test
    void addGeologicalLayerOffersTheUnitsOfTheGvsTable() throws Exception {
        open(null, null);
        inputs.add("T");
        click("Geologische Schicht");
        assertNotNull(unit("T"));
    }

    /** Clicks the item and answers its layer choice with that layer; the names it offered. */
    private static List<String> commonBase(String layer) {
        List<String> offered = new CopyOnWriteArrayList<>();
        onDialog = d -> {
            if (d instanceof app.dialog.LayerChoiceDialog) {
                javax.swing.JComboBox combo = find(d.getContentPane(), javax.swing.JComboBox.class);
                for (int i = 0; i < combo.getItemCount(); i++)
                    offered.add((String) combo.getItemAt(i));
                combo.setSelectedItem(layer);
                button(d.getContentPane(), MainApp.localize("OK")).doClick();
            }
        };
        click("Gemeinsame Schichtunterflaeche berechnen");
        return offered;
    }

    /** The points of the TIN of that name, which the common base hands on for its triangulation. */
    private static java.util.Vector points(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = profile.TinViewObject.class.getDeclaredField("points");
        f.setAccessible(true);
        for (Object o : frame.elements)
            if (o instanceof profile.TinViewObject && ((Layer) o).getName().equals(name))
                return (java.util.Vector) f.get(o);
        return null;
    }

    /** The points lie on the base of T or on the DEM, the deepest at the deepest point of T's base. */
    private static void assertOnTheBaseOfT(java.util.Vector points) {
        assertNotNull(points);
        double low = 1e9;
        for (Object o : points) {
            app.math.Point3d p = (app.math.Point3d) o;
            double base = 80 - 0.1 * (p.x - 1020) - 0.1 * (p.y - 2020), dem = 100 + 0.05 * (p.x - 1000);
            assertTrue(Math.abs(p.z - base) < 1e-3 || Math.abs(p.z - dem) < 1e-3, p.toString());
            low = Math.min(low, p.z);
        }
        assertEquals(48, low, 1e-3);
    }

    @Test
    void commonBaseListsTheUnitsAndTakesTheBasesDownToTheLayerChosen() throws Exception {
        open(null, LINE_T);
        startAndExit();
        click("Berechnen aller Schichten");
        frame.elements.remove(MainApp.activeLayer); // demo mode: room for the one TIN made
        assertEquals(List.of("NN", "T"), commonBase("T"));
        assertOnTheBaseOfT(points("T_cb"));
        frame.elements.removeIf(o -> ((Layer) o).getName().equals("T_cb"));
        commonBase("NN"); // no unit chosen: all units
        assertOnTheBaseOfT(points("NN_cb"));
    }

    @Test
    void horizontalSectionCutsTheComputedLayer() throws Exception {
        open(null, LINE_T);
        startAndExit();
        click("Berechnen aller Schichten");
        inputs.add("50");
        click("Horizontalen Schnitt berechnen");
        Layer slice = (Layer) frame.elements.stream().filter(o -> o instanceof profile.HorizontalSliceLayer2).findFirst().get();
        // the part of T at 50: in the corner of the section's square where its base lies deeper (x + y >= 3340)
        BoundingBox b = slice.boundingBox;
        assertEquals(50, b.minZ, 1e-3);
        assertArrayEquals(new double[] { 1160, 2160, 1180, 2180 }, new double[] { b.minX, b.minY, b.maxX, b.maxY }, 1, b.toString());
    }

    @Test
    void aSectionCreatedOverAGridDemIsDrawnOnTheDem() throws Exception {
        Path asc = dir.resolve("dem.asc");
        Files.writeString(asc, "ncols 3\nnrows 3\nxllcorner 1000\nyllcorner 2000\ncellsize 100\nNODATA_value -9999\n"
                + "100 105 110\n100 105 110\n100 105 110\n");
        app.GridLayout2 style = new app.GridLayout2();
        profile.HeightGridLayer dem = profile.GridSession.loadGridObject("DGM", asc.toString(), style);
        dem.setDisplaySettings(style); // as the Add listener does
        frame.addObject(dem);
        frame.view2DPane.addElement(dem);
        MainApp.activeLayer = dem;
        inputs.add("P1");
        click("Profilschnitt erstellen"); // an empty section, drawn at once
        profile.ProfileEditor p = (profile.ProfileEditor) frame.elements.stream().filter(o -> o instanceof profile.ProfileEditor).findFirst().get();
        assertEquals("P1", p.getName());
    }

    /** The profile-type compiler, opened on the layer T computed from its line in section S1. */
    private Window profileTypeCompiler() throws Exception {
        open(null, LINE_T);
        startAndExit();
        click("Berechnen aller Schichten");
        click("Profiltypen-Karte erstellen");
        return frame.viewer;
    }

    @Test
    void profileTypeMapOfTheComputedLayersIsAddedAsAMap() throws Exception {
        Window compiler = profileTypeCompiler();
        SwingUtilities.invokeAndWait(() -> button(compiler, MainApp.localize("Bilde Abfolge-Profile")).doClick());
        SwingUtilities.invokeAndWait(() -> button(compiler, MainApp.localize("Karte erzeugen")).doClick());
        compiler.dispose();
        profile.GridView map = (profile.GridView) frame.elements.stream().filter(o -> o instanceof profile.GridView).findFirst().get();
        assertEquals("layermodel_profiletypes", map.getName());
        assertTrue(map.getSettings().profileResult);
        // in the geofactor group of its grid (the SMCA reads it), and listed once in the tree
        assertEquals("GeofaktorGruppe-1", map.getGroup());
        javax.swing.JTree tree = find(frame.view2DPane, javax.swing.JTree.class);
        int listed = 0;
        for (java.util.Enumeration<?> e = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
            Object node = ((javax.swing.tree.DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (node instanceof app.ui3.TreeNodeData && ((app.ui3.TreeNodeData) node).getObject() == map)
                listed++;
        }
        assertEquals(1, listed);
    }

    @Test
    void profileTypeCompilerClosedWithoutAnAnswerKeepsItsProject() throws Exception {
        Window compiler = profileTypeCompiler();
        // the box asking whether all settings may go is closed instead of answered
        answerer.answer = javax.swing.JOptionPane.CLOSED_OPTION;
        try {
            SwingUtilities.invokeAndWait(() -> compiler.dispatchEvent(new java.awt.event.WindowEvent(compiler, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        } finally {
            answerer.answer = javax.swing.JOptionPane.OK_OPTION;
        }
        assertTrue(compiler.isShowing());
        compiler.dispose();
    }

    @Test
    void profileTypeChosenInTheThicknessTableIsChosenInTheOtherTables() throws Exception {
        Window compiler = profileTypeCompiler();
        SwingUtilities.invokeAndWait(() -> button(compiler, MainApp.localize("Bilde Abfolge-Profile")).doClick());
        // the five result tables of one layer: the column of the names and that of T
        List<javax.swing.JTable> tables = all(find(compiler, profile.ui.ResultTabs.class), javax.swing.JTable.class);
        SwingUtilities.invokeAndWait(() -> tables.get(0).setRowSelectionInterval(1, 1));
        for (javax.swing.JTable t : tables)
            assertArrayEquals(new int[] { 1 }, t.getSelectedRows());
        compiler.dispose();
    }

    /** A 2 x 2 grid of 100 m cells over the section's area, all heights z. */
    private String grid(String name, double z) throws Exception {
        Path asc = dir.resolve(name + ".asc");
        Files.writeString(asc, "ncols 2\nnrows 2\nxllcorner 1000\nyllcorner 2000\ncellsize 100\nNODATA_value -9999\n"
                + z + " " + z + "\n" + z + " " + z + "\n");
        return asc.toString();
    }

    @Test
    void commonBaseOverAGridDemDownToNnTakesAllBases() throws Exception {
        open(null, null);
        app.GridLayout2 style = new app.GridLayout2();
        profile.HeightGridLayer dem = profile.GridSession.loadGridObject("DGM", grid("dgm", 100), style);
        dem.setDisplaySettings(style);
        MainApp.activeLayer = dem; // the DEM chosen; demo mode: the one grid layer is the one made
        GeologicalUnit t = new GeologicalUnit("T", new app.dialog.LayerSettingsDialog("T"));
        t.openPath(grid("base", 60)); // "Grid importieren : base"
        frame.addLayer(t);
        commonBase("NN");
        profile.HeightGridLayer base = (profile.HeightGridLayer) frame.elements.stream()
                .filter(o -> o instanceof profile.HeightGridLayer).findFirst().get();
        assertEquals("NN_bg", base.getName());
        for (float z : base.getGrid().getRawValues())
            assertEquals(60f, z, 1e-4f);
    }
}
