/*
 * Drives each item of the Add menu against one shared MainFrame in demo mode. It checks that the
 * item's layer lands in frame.elements and in the object tree. Before clicking, each test queues
 * its answers in the Jobs queues: files for choosers, inputs for input boxes, and steps for the
 * other dialogs. A background Answerer takes these from the front as the dialogs appear, so queue
 * order must match dialog order. The frame is made once per class, and each test starts from an
 * emptied project.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.dialog.VerticalSliceDialog;
import app.voxel.io.VoxelModel;
import app.shapefile.PointShape;
import app.shapefile.ShapefileExporter;
import app.ui2.BoundingBox;
import profile.ExportLayer;
import profile.Fault;
import profile.DimensionElement;
import profile.GeologicalUnit;
import profile.DrillLogMap;
import profile.Geometry2DLayer;
import profile.ProfileEditor;
import profile.GridView;
import profile.RasterMap;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ShapefileLayer;
import profile.SurfaceLayer;
import profile.TinViewObject;

/**
 * The Add menu (Hinzufuegen) in demo mode: each item is clicked, its file chooser and dialogs are
 * answered, and the new layer is looked for in the frame and the object tree.
 */
class AddMenuJobsTest {

    /**
     * The frame is static and shared by every test, so its state carries over unless emptyProject
     * clears it.
     */
    private static MainFrame frame;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        // The Answerer starts before the frame on a daemon timer and lives for the whole class. It
        // takes files and inputs with no message list. initial() lets an input box with nothing
        // queued keep its offered value. newest() hands each other waiting dialog the next queued
        // step.
        new Answerer(files, inputs, null).initial().newest(Answerer.steps(steps));
        frame = mainFrame();
    }

    @BeforeEach
    void emptyProject() {
        // The layers, boreholes and queues are cleared before every test. Without this, added()
        // could find an earlier test's layer, or a leftover answer could reach the wrong dialog.
        MainApp.layers.removeAllElements();
        frame.boreholes.clear();
        clearQueues();
    }

    private static void click(String label) {
        JMenuItem item = item(frame, label);
        // The label is the failure message, so a disabled item is named in the report. doClick(0)
        // presses without a visible hold time.
        assertTrue(item.isEnabled(), label);
        item.doClick(0);
    }

    /** The layer of the kind in frame.elements, also in the object tree. */
    private static <T extends Layer> T added(Class<T> kind) {
        // Keeps the last match in frame.elements, so the newest layer of that kind wins when
        // several exist.
        T found = null;
        for (Object o : frame.elements)
            if (kind.isInstance(o))
                found = kind.cast(o);
        assertNotNull(found, kind.getSimpleName() + " not added");
        assertTrue(frame.view2DPane.getTreePanel().getObjects().contains(found), "not in the tree");
        return found;
    }

    @Test
    void demAndRasterLoadsAnAsciiGrid() throws Exception {
        // The queued file answers the chooser. The two steps then press buttons in the next other
        // dialogs, one per tick, in this order.
        files.add(asc(dir, "dem.asc"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Digitales Hoehenmodell & Raster");
        HeightGridLayer grid = added(HeightGridLayer.class);
        assertEquals("dem", grid.getName());
        BoundingBox b = grid.boundingBox;
        assertEquals(1000, b.minX, 10);
        assertEquals(2000, b.minY, 10);
        assertEquals(1, b.minZ, 1e-6);
        assertEquals(6, b.maxZ, 1e-6);
    }

    @Test
    void digitalMapLoadsAGeoreferencedImage() throws Exception {
        files.add(mapImage(dir));
        steps.add(press("Kartenbild"));
        steps.add(press("OK"));
        click("Digitale Karte");
        RasterMap map = added(RasterMap.class);
        assertEquals(5000, map.getBounds().minX, 10);
        assertEquals(5040, map.getBounds().maxX, 10);
    }

    @Test
    void tinAsksForItsNameAndDemoModeRefusesASecond() {
        inputs.add("Base");
        click("Triangelnetz (TIN)");
        assertEquals("Base", added(TinViewObject.class).getName());
        // After one TIN, demo mode disables the item. The listener is then called directly with a
        // name ready, and the count must stay at 1.
        JMenuItem item = item(frame, "Triangelnetz (TIN)");
        assertFalse(item.isEnabled());
        inputs.add("Second");
        item.getActionListeners()[0].actionPerformed(null);
        assertEquals(1, frame.elements.stream().filter(o -> o instanceof TinViewObject).count());
    }

    @Test
    void faultAsksForItsName() {
        inputs.add("F1");
        click("Stoerung");
        assertEquals("F1", added(Fault.class).getName());
    }

    @Test
    void shapefileLoadsPoints() throws Exception {
        ShapefileExporter exp = new ShapefileExporter();
        Vector<String> fields = new Vector<>();
        fields.add("NAME");
        exp.initFields(fields, new int[] { 10 });
        // Writes two points, (500, 700) and (600, 750). That gives minX 500 and maxY 750 for the
        // loaded layer.
        for (int i = 0; i < 2; i++) {
            Vector<String> row = new Vector<>();
            row.add("P" + i);
            exp.addPoint(row, new PointShape(500 + 100 * i, 700 + 50 * i, 0));
        }
        String base = dir.resolve("wells").toString();
        exp.writePointFiles(base);
        files.add(new File(base + ".shp"));
        steps.add(press("SHP-Datei auswaehlen"));
        steps.add(press("OK"));
        click("Shape-Datei (*.shp)");
        ShapefileLayer shp = added(ShapefileLayer.class);
        // The layer is named after the file without its extension.
        assertEquals("wells", shp.getName());
        assertEquals(500, shp.getBounds().minX, 1e-3);
        assertEquals(750, shp.getBounds().maxY, 1e-3);
    }

    @Test
    void objModelLoadsItsTriangles() throws Exception {
        File obj = dir.resolve("block.obj").toFile();
        // Three vertices and one face make a single triangle, whose largest x is 10.
        Files.writeString(obj.toPath(), "v 0 0 0\nv 10 0 0\nv 0 20 5\nf 1 2 3\n");
        files.add(obj);
        click("OBJ-3D");
        SurfaceLayer model = added(SurfaceLayer.class);
        assertEquals("block", model.getName());
        assertEquals(10, model.getBounds().maxX, 1e-3);
    }

    @Test
    void binaryStlWhoseHeaderStartsWithSolidLoadsItsTriangle() throws Exception {
        // a binary file as many exporters write it: the 80-byte header begins with "solid"
        java.nio.ByteBuffer stl = java.nio.ByteBuffer.allocate(134).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The text fills only the start of the 80-byte header. position(80) moves to the triangle
        // count that follows it.
        stl.put("solid block".getBytes()).position(80);
        // The triangle count comes next. The buffer's 134 bytes are 80 header bytes, 4 count bytes
        // and 50 bytes for the one triangle.
        stl.putInt(1);
        // A normal (0, 0, 1) is followed by the vertices (0, 0, 0), (10, 0, 0) and (0, 20, 5). The
        // two attribute bytes at the end stay zero.
        for (float f : new float[] { 0, 0, 1, 0, 0, 0, 10, 0, 0, 0, 20, 5 })
            stl.putFloat(f);
        File file = dir.resolve("block.stl").toFile();
        Files.write(file.toPath(), stl.array());
        files.add(file);
        // The same OBJ-3D item takes STL files. A reader that trusted the leading "solid" would
        // try to parse this file as text.
        click("OBJ-3D");
        SurfaceLayer model = added(SurfaceLayer.class);
        assertEquals("block", model.getName());
        assertEquals(10, model.getBounds().maxX, 1e-3);
    }

    @Test
    void voronoiDiagramFromAPointFile() throws Exception {
        File xyz = dir.resolve("points.xyz").toFile();
        // Five points span a 100 by 100 square, so the diagram's maxX is 100.
        Files.writeString(xyz.toPath(), "0 0 1\n100 0 2\n0 100 3\n100 100 4\n50 50 5\n");
        files.add(xyz);
        steps.add(press("Auswahl der Punktdatendatei"));
        steps.add(press("OK"));
        click("Voronoi-Diagramm");
        ExportLayer voronoi = added(ExportLayer.class);
        assertEquals("NN", voronoi.getName());
        assertEquals(100, voronoi.getBounds().maxX, 1e-3);
    }

    @Test
    void geometry2DAsksForItsName() {
        inputs.add("Lines");
        click("Geometry2D");
        assertEquals("Lines", added(Geometry2DLayer.class).getName());
    }

    @Test
    void geofactorRasterLoadsAnAsciiGrid() throws Exception {
        files.add(asc(dir, "factor.asc"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Geofaktor-Raster");
        GridView factor = added(GridView.class);
        assertEquals("factor", factor.getName());
        assertEquals(1000, factor.getGrid().getOriginX(), 10);
    }

    @Test
    void boreholesLoadAMasterTable() throws Exception {
        File bid = dir.resolve("wells.bid").toFile();
        // Tab-separated with a header row. The NAME column gives the keys that frame.boreholes is
        // looked up by.
        Files.writeString(bid.toPath(), "NAME\tX\tY\tZ\tTEXT\nB1\t3500100\t5600200\t120\tfirst\n"
                + "B2\t3500200\t5600300\t118\tsecond\n");
        files.add(bid);
        steps.add(press("Tabelle der Bohrungs-Stammdaten auswaehlen"));
        steps.add(press("Alle Hinzufuegen->>"));
        steps.add(press("OK"));
        // run is used here instead of click, so the item's enabled state is not asserted.
        run("Bohrungen (*.bid / *.blg)");
        DrillLogMap map = added(DrillLogMap.class);
        assertEquals("wells.bid", map.getName());
        assertNotNull(frame.boreholes.get("B2"));
    }

    @Test
    void crossSectionAsksForItsNameOnceAnObjectIsLoaded() {
        // A Geometry2D layer is added first, because the cross-section item asks for its name only
        // once an object is loaded.
        inputs.add("Lines");
        click("Geometry2D");
        inputs.add("P1");
        click("Profilschnitt erstellen");
        assertEquals("P1", added(ProfileEditor.class).getName());
    }

    /** Runs the item's listener even where an earlier test's object has disabled the item. */
    private static void run(String label) {
        Lookup.run(frame, label);
    }

    @Test
    void crossSectionFromBoreholes() throws Exception {
        File bid = dir.resolve("cut.bid").toFile();
        Files.writeString(bid.toPath(), "NAME\tX\tY\tZ\nB7\t100\t200\t50\nB8\t300\t200\t40\n");
        files.add(bid);
        steps.add(press("Tabelle der Bohrungs-Stammdaten auswaehlen"));
        steps.add(press("Alle Hinzufuegen->>"));
        steps.add(press("OK"));
        run("Profilschnitt (*.bid / *.blg)");
        assertEquals("cut.bid", added(ProfileEditor.class).getName());
    }

    @Test
    void geologicalLayerOffersTheUnitsOfTheProjectsGvsFile() throws Exception {
        // The project gets a unit file, and the queued input chooses the unit whose name the new
        // layer must carry.
        gvsFile(frame, dir);
        inputs.add("Tertiaer");
        run("Geologische Schicht");
        assertEquals("Tertiaer", added(GeologicalUnit.class).getName());
    }

    @Test
    void voxelModelImportIsRefusedInDemoMode() {
        // The menu item and the listener called directly are both tried. Neither may add a
        // VoxelModel in demo mode.
        run("Voxel-Modell");
        new ImportVoxelModelSimpleListener(frame).actionPerformed(null);
        assertTrue(frame.elements.stream().noneMatch(o -> o instanceof VoxelModel));
    }

    @Test
    void verticalSectionPlacesAGridUpright() throws Exception {
        File asc = dir.resolve("slice.asc").toFile();
        Files.writeString(asc.toPath(), "ncols 3\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 10\n"
                + "NODATA_value -9999\n1 2 3\n4 5 6\n");
        files.add(asc);
        // This step presses nothing. It only sets the bounds of the showing VerticalSliceDialog on
        // one tick, before the next steps press its buttons.
        steps.add(d -> {
            for (Window w : Window.getWindows())
                if (w instanceof VerticalSliceDialog && w.isShowing())
                    ((VerticalSliceDialog) w).setBounds(new BoundingBox(100, 200, -50, 400, 600, 20));
        });
        steps.add(press("Auswahl der Raster- oder Bilddatei"));
        steps.add(press("OK"));
        run("Vertikaler Schnitt");
        ProfileEditor section = added(ProfileEditor.class);
        assertEquals(MainApp.localize("Vertikalen Schnitt erstellen"), section.getName());
        assertEquals(500, section.getBounds().maxX, 1e-3);
        java.awt.image.BufferedImage image = section.getImage();
        // The grid's cells hold 1 to 6. Two pixels of different cells must differ, which shows the
        // image is coloured by value.
        assertNotEquals(image.getRGB(0, 0), image.getRGB(2, 1), "the raster is coloured by its values");
    }

    @Test
    void numericParameterFromTheSamplesOfLoadedBoreholes() throws Exception {
        File bid = dir.resolve("samples.bid").toFile();
        // Three boreholes, each with one sample between 0 and 2 and a CL value of 10, 20 or 30.
        Files.writeString(bid.toPath(), "NAME\tX\tY\tZ\nS1\t100\t100\t50\nS2\t300\t100\t45\nS3\t200\t300\t40\n");
        File txt = dir.resolve("samples.txt").toFile();
        Files.writeString(txt.toPath(), "NAME\tVON\tBIS\tCL\nS1\t0\t2\t10\nS2\t0\t2\t20\nS3\t0\t2\t30\n");
        files.add(bid);
        files.add(txt);
        steps.add(press("Tabelle der Bohrungs-Stammdaten auswaehlen"));
        steps.add(press("Tabelle der Probendaten auswaehlen"));
        steps.add(press("Alle Hinzufuegen->>"));
        steps.add(press("OK"));
        run("Bohrungen (*.bid / *.blg)");
        // "CL" and the OK press are queued only after the boreholes have loaded, so they answer
        // the parameter's own dialogs.
        inputs.add("CL");
        steps.add(press("OK"));
        run("Numerischer Parameter");
        assertEquals("CL  0r", added(DimensionElement.class).getName());
    }
}
