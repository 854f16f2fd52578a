package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.render.SceneView;
import app.shapefile.PointHolder;
import app.shapefile.PolygonRecord;
import app.shapefile.ShapefileExporter;
import profile.DrillLogMap;
import profile.HeightGridLayer;
import profile.ShapefileLayer;

/**
 * The DEM's isolines in the map and the 3D view: a DEM loaded from the Add menu and
 * bound to the 3D view is drawn there with its relief and colours, boreholes and polygons on it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class View3DJobsTest {

    private static MainFrame frame;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        new Answerer(files, null, messages).newest(Answerer.steps(steps));
        frame = mainFrame();
    }

    @BeforeEach
    void clear() {
        MainApp.layers.removeAllElements();
        messages.clear();
    }

    /**
     * Loads a 4 x 4 DEM rising from 100 m in the west to 140 m in the east through the Add menu;
     * its dialog gets the isoline interval and the 2D isolines.
     */
    private HeightGridLayer loadDem(String interval) throws Exception {
        File asc = dir.resolve("dem.asc").toFile();
        Files.writeString(asc.toPath(), "ncols 4\nnrows 4\nxllcorner 3500000\nyllcorner 5600000\ncellsize 100\n"
                + "NODATA_value -9999\n100 113 126 140\n100 113 126 140\n100 113 126 140\n100 113 126 140\n");
        files.add(asc);
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(d -> {
            all(d.getContentPane(), JTextField.class).get(4).setText(interval);
            for (JCheckBox c : all(d.getContentPane(), JCheckBox.class))
                if (c.getText().equals(MainApp.localize("Isolinien 2D")))
                    c.setSelected(true);
            press("OK").accept(d);
        });
        run(frame, "Digitales Hoehenmodell & Raster");
        for (Object o : frame.elements)
            if (o instanceof HeightGridLayer)
                return (HeightGridLayer) o;
        return fail("no DEM added");
    }

    @Test
    void demIsolinesAreComputedAtTheChosenInterval() throws Exception {
        HeightGridLayer dem = loadDem("10");
        assertTrue(messages.isEmpty(), messages.toString());
        java.lang.reflect.Field f = HeightGridLayer.class.getDeclaredField("isolines");
        f.setAccessible(true);
        Vector<?> isolines = (Vector<?>) f.get(dem);
        // the levels 110, 120 and 130 m cross the grid
        assertNotNull(isolines);
        assertTrue(isolines.size() >= 3, isolines.toString());
        assertEquals(100, dem.getBounds().minZ, 1e-6);
        assertEquals(140, dem.getBounds().maxZ, 1e-6);
    }

    @Test
    void boundDemIsDrawnIn3DWithItsReliefAndColours() throws Exception {
        HeightGridLayer dem = loadDem("0");
        SwingUtilities.invokeAndWait(() -> {
            dem.createBindItem().doClick(0);
            frame.refreshAllViews();
        });
        Object view = frame.getView3DPane().getViewPanel();
        java.lang.reflect.Field layers = view.getClass().getDeclaredField("layers");
        layers.setAccessible(true);
        // refreshing hands every layer on to the 3D view again: it is drawn once
        assertEquals(1, ((Vector<?>) layers.get(view)).stream().filter(o -> o == dem).count());

        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        BufferedImage[] shot = new BufferedImage[1];
        System.setOut(new PrintStream(console, true));
        try {
            shot[0] = frames(image -> count(image, true) > 50 && count(image, false) > 50);
        } finally {
            System.setOut(out);
        }
        assertFalse(console.toString().contains("error reading shader"), console.toString());
        // the ramp runs from blue (low, west) to red (high, east) over the surface
        assertTrue(count(shot[0], true) > 50 && count(shot[0], false) > 50,
                count(shot[0], true) + " blue, " + count(shot[0], false) + " red");

        // -noShader: the fixed pipeline draws the surface in its first colour
        SceneView scene = scene();
        MainApp.useShaders = false;
        try {
            SwingUtilities.invokeAndWait(() -> shot[0] = scene.captureImage());
        } finally {
            MainApp.useShaders = true;
        }
        assertTrue(count(shot[0], true) > 50);
    }

    /**
     * Boreholes and polygons bound to the 3D view are drawn on the DEM: the boreholes once their
     * column is chosen in the borehole map's settings, the polygons once the layer is activated
     * (the object tree's double click), draped on the DEM chosen as their height reference.
     */
    @Test
    @Order(1)
    void boundBoreholesAndPolygonsAreDrawnIn3D() throws Exception {
        HeightGridLayer dem = loadDem("0");
        File bid = dir.resolve("wells.bid").toFile(), blg = dir.resolve("wells.blg").toFile();
        Files.writeString(bid.toPath(), "NAME\tX\tY\tZ\nB1\t3500100\t5600100\t110\nB2\t3500300\t5600300\t130\n");
        Files.writeString(blg.toPath(), "NAME\tTIEFE\tSTRAT\nB1\t10\tqh\nB1\t30\ttert\nB2\t10\tqh\nB2\t30\ttert\n");
        files.add(bid);
        files.add(blg);
        steps.add(press("Tabelle der Bohrungs-Stammdaten auswaehlen"));
        steps.add(press("Tabelle der Bohrungs-Schichtdaten auswaehlen"));
        steps.add(press("Alle Hinzufuegen->>"));
        steps.add(press("OK"));
        menu("Bohrungen (*.bid / *.blg)");
        ShapefileExporter exporter = new ShapefileExporter();
        Vector<String> fields = new Vector<>(List.of("NAME")), row = new Vector<>(List.of("Z1"));
        exporter.initFields(fields, new int[] { 8 });
        PointHolder[] ring = { new PointHolder(3500150, 5600250), new PointHolder(3500250, 5600250),
                new PointHolder(3500250, 5600350), new PointHolder(3500150, 5600350), new PointHolder(3500150, 5600250) };
        exporter.addPolygon(row, new PolygonRecord(new PointHolder[][] { ring }));
        exporter.writePolygonFiles(dir.resolve("zones").toString());
        files.add(dir.resolve("zones.shp").toFile());
        steps.add(press("SHP-Datei auswaehlen"));
        steps.add(press("OK"));
        menu("Shape-Datei (*.shp)");
        DrillLogMap wells = null;
        ShapefileLayer zones = null;
        for (Object o : frame.elements) {
            wells = o instanceof DrillLogMap ? (DrillLogMap) o : wells;
            zones = o instanceof ShapefileLayer ? (ShapefileLayer) o : zones;
        }
        assertNotNull(wells);
        assertNotNull(zones);
        SwingUtilities.invokeAndWait(dem.createBindItem()::doClick);
        int surface = grey(frames(image -> count(image, true) > 50));
        // the polygons are draped on the DEM when the layer is activated (the object tree's double click)
        SwingUtilities.invokeAndWait(zones::activate);
        // the borehole map's settings: the first column of its logs is STRAT
        steps.add(press("Bohrprofil Einstellungen"));
        steps.add(d -> {
            find(d.getContentPane(), javax.swing.JComboBox.class).setSelectedItem("STRAT");
            press("Uebernehmen").accept(d);
            d.setVisible(false);
        });
        steps.add(press("OK"));
        JMenuItem settings = (JMenuItem) wells.getPopupMenu(frame).getComponent(0);
        SwingUtilities.invokeAndWait(() -> settings.doClick(0));
        // binding the boreholes moves the view's offsets: what was built before follows them
        SwingUtilities.invokeAndWait(wells.createBindItem()::doClick);
        int logs = grey(frames(image -> grey(image) > surface + 500));
        assertTrue(logs > surface + 500, surface + " grey pixels before the boreholes, " + logs + " after");
        SwingUtilities.invokeAndWait(zones.createBindItem()::doClick);
        int polygons = grey(frames(image -> grey(image) > logs + 1000));
        assertTrue(polygons > logs + 1000, logs + " grey pixels before the polygons, " + polygons + " after");
    }

    private static void menu(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> item(frame, label).doClick(0));
    }

    private static SceneView scene() throws Exception {
        Object view = frame.getView3DPane().getViewPanel();
        java.lang.reflect.Field r = view.getClass().getDeclaredField("mainRenderer");
        r.setAccessible(true);
        return (SceneView) r.get(view);
    }

    /**
     * Frames of the 3D view until one shows what is asked, or the last of several tried (a loaded
     * machine may need more than one).
     */
    private static BufferedImage frames(Predicate<BufferedImage> shown) throws Exception {
        SceneView scene = scene();
        BufferedImage[] shot = new BufferedImage[1];
        for (int i = 0; i < 40 && (shot[0] == null || !shown.test(shot[0])); i++) {
            if (i > 0)
                Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> shot[0] = scene.captureImage());
        }
        return shot[0];
    }

    /**
     * Pixels of a mid grey, the colour of layers without a legend, with the DEM's colours further
     * down the same column: grey drawn on the DEM, not under it.
     */
    private static int grey(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            boolean surfaceBelow = false;
            for (int y = image.getHeight() - 1; y >= 0; y--) {
                int rgb = image.getRGB(x, y), red = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                surfaceBelow |= Math.max(red, Math.max(g, b)) - Math.min(red, Math.min(g, b)) > 100;
                if (surfaceBelow && Math.abs(red - g) < 12 && Math.abs(g - b) < 12 && red > 60 && red < 200)
                    n++;
            }
        }
        return n;
    }

    /** Pixels clearly blue (or clearly red). */
    private static int count(BufferedImage image, boolean blue) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y), red = rgb >> 16 & 255, b = rgb & 255;
                if (blue ? b > red + 60 : red > b + 60)
                    n++;
            }
        return n;
    }
}
