package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.math.Point3d;
import profile.Fault;
import profile.FaultLayer;
import profile.GeologicalUnit;

/**
 * The fault and volume jobs (Modellierung, Werkzeuge) on a project opened as the program opens it:
 * a DEM at 100 to 110, a unit T with its outline, a section whose lines carry Q and T, and a fault
 * F1 (trace near x 1100, 60 degrees, top 120, base 0), or a fault added by Hinzufuegen > Stoerung.
 */
class FaultVolumeJobsTest {

    private static MainFrame frame;
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        new Answerer(null, inputs, null).each(false, d -> {
            Consumer<JDialog> c = onDialog;
            onDialog = null;
            if (c != null)
                c.accept(d);
        });
        frame = mainFrame();
    }

    @BeforeEach
    void clear() {
        removeObjects(frame);
        MainApp.layers.removeAllElements();
        MainApp.activeLayer = null;
        clearQueues();
    }

    private static void click(String label) {
        run(frame, label);
    }

    private static final String DEM = "<TINOBJECT NAME=\"DGM\">\n<TIN>\n<POINTS>\n"
            + "1000 2000 100.0\n1100 2000 105.0\n1200 2000 110.0\n1000 2100 100.0\n1100 2100 105.0\n"
            + "1200 2100 110.0\n1000 2200 100.0\n1100 2200 105.0\n1200 2200 110.0\n</POINTS>\n<INDEXLIST>\n"
            + "0 1 4\n0 4 3\n1 2 5\n1 5 4\n3 4 7\n3 7 6\n4 5 8\n4 8 7\n</INDEXLIST>\n</TIN>\n</TINOBJECT>\n";
    private static final String FAULT = "<FAULTOBJECT NAME=\"F1\" TOPUNITID=\"Q\" BASEUNITID=\"T\" ANGLE=\"60.0\" DIRECTION=\"true\" "
            + "TOPELEVATION=\"120.0\" BASEELEVATION=\"0.0\">\n<LINE NAME=\"0\">\n3\n"
            + "1100.0 1990.0\n1110.0 2100.0\n1100.0 2210.0\n</LINE>\n</FAULTOBJECT>\n";

    /** Opens the project, with the fault F1 or without a fault. */
    private Vector<Fault> open(boolean withFault) throws Exception {
        return open(withFault ? FAULT : "", "1010.0 2010.0\n1190.0 2010.0\n1190.0 2190.0\n1010.0 2190.0\n1010.0 2010.0\n", "0 80\n160 64\n320 48\n480 64\n");
    }

    /** Opens the project with that fault (or none), outline of T and line of T in the section. */
    private Vector<Fault> open(String fault, String outline, String lineT) throws Exception {
        Files.writeString(dir.resolve("units.gvs"), "NAME;TYPE\nQ;0\nT;0\n");
        Path file = dir.resolve("p.gsipr");
        Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SubsurfaceViewer>\n<SETTINGS>\n"
                + "<GVS_FILE URL=\"" + dir.resolve("units.gvs") + "\" />\n<DTM NAME=\"DGM\" />\n</SETTINGS>\n"
                + "<UNITOBJECT NAME=\"T\">\n<LINE NAME=\"0\">\n5\n" + outline + "</LINE>\n</UNITOBJECT>\n" + DEM
                + "<PROFILVIEWOBJECT NAME=\"S1\" CONSTRUCTED=\"false\" SYNTHETIC=\"false\" MASTER=\"false\">\n"
                + "<BOHRKOORDINATEN>\nCoordinate\t1020\t2020\t0\nCoordinate\t1180\t2020\t0\nCoordinate\t1180\t2180\t0\n"
                + "Coordinate\t1020\t2180\t0\n</BOHRKOORDINATEN>\n<LINE NAME=\"Q\">\n4\n0 92\n160 90\n320 88\n480 90\n"
                + "</LINE>\n" + lines(lineT) + "</PROFILVIEWOBJECT>\n"
                + fault + "</SubsurfaceViewer>\n");
        frame.loadProject(file.toString());
        return faults();
    }

    /** T's lines in the section, one per block of points (blocks separated by an empty line). */
    private static String lines(String lineT) {
        String s = "";
        for (String l : lineT.split("\n\n"))
            s += "<LINE NAME=\"T\">\n" + l.strip().split("\n").length + "\n" + l.strip() + "\n</LINE>\n";
        return s;
    }

    private static Vector<Fault> faults() {
        Vector<Fault> faults = new Vector<>();
        for (Object o : frame.elements)
            if (o instanceof Fault)
                faults.add((Fault) o);
        return faults;
    }

    /** Lowest and highest z of the fault's surface, and the farthest x of its lowest points. */
    private static double[] extent(Fault fault) {
        assertNotNull(fault.getTin(), "no surface");
        double[] e = { 1e9, -1e9, 0 };
        for (Point3d v : fault.getTin().getTriangleVertices()) {
            e[0] = Math.min(e[0], v.z);
            e[1] = Math.max(e[1], v.z);
        }
        for (Point3d v : fault.getTin().getTriangleVertices())
            if (v.z == e[0])
                e[2] = Math.max(e[2], v.x);
        return e;
    }

    @Test
    void recomputeAllFaultsBuildsTheLoadedFaultFromItsTraceAngleAndElevations() throws Exception {
        Fault fault = open(true).get(0);
        click("Alle Stoerungen neu berechnen");
        double[] e = extent(fault);
        assertEquals(0, e[0], 1e-6);
        assertEquals(120, e[1], 1e-6);
        // at 60 degrees, dipping west (DIRECTION), the base lies 120 / tan(60) = 69.3 beside the trace
        assertEquals(1110 - 120 / Math.tan(Math.toRadians(60)), e[2], 1e-3);
        assertTrue(MainApp.minModelDepth <= 0);
    }

    @Test
    void anAddedFaultTakesItsPlaneFromItsCalculationDialog() throws Exception {
        open(false);
        inputs.add("F2");
        click("Stoerung");
        Fault fault = faults().get(0);
        Vector trace = new Vector();
        trace.add(new Point2D.Double(1100, 1990));
        trace.add(new Point2D.Double(1100, 2210));
        fault.getLines().add(trace); // drawn on the map
        click("Alle Stoerungen neu berechnen");
        double[] e = extent(fault);
        // the model's z range, from T's line in the section (48) to the DEM (110), at 89.99 degrees until set
        assertEquals(48, e[0], 1e-6);
        assertEquals(110, e[1], 1e-6);
        assertEquals(1100, e[2], 0.02);
        // with no change to its settings it cuts T where the section's legs y 2020 and 2180 cross it
        click("Stoerungssystem berechnen");
        click("Berechnen aller Schichten mit Stoerungen");
        GeologicalUnit t = (GeologicalUnit) frame.elements.stream().filter(o -> o instanceof GeologicalUnit).findFirst().get();
        for (double y : new double[] { 2020, 2180 })
            assertTrue(java.util.Arrays.stream(t.getBaseTriangulation().getTriangleVertices())
                    .anyMatch(v -> Math.abs(v.x - 1100) < 0.02 && v.y == y), String.valueOf(y));
        // Erweitert > Stoerung berechnen: base 10, top 110, 45 degrees
        onDialog = d -> {
            String[] values = { "10", "110", null, "45" };
            for (int i = 0; i < values.length; i++)
                if (values[i] != null)
                    find(d.getContentPane(), JTextField.class, i).setText(values[i]);
            find(d.getContentPane(), JButton.class, 0).doClick();
        };
        JMenu advanced = (JMenu) fault.getPopupMenu(frame).getComponent(1);
        for (ActionListener l : advanced.getItem(0).getActionListeners())
            l.actionPerformed(null);
        click("Alle Stoerungen neu berechnen");
        e = extent(fault);
        assertEquals(10, e[0], 1e-6);
        assertEquals(110, e[1], 1e-6);
        assertEquals(1000, e[2], 1e-3); // 100 west of the trace, the side a new fault dips to (as one from a shape)
    }

    @Test
    void theVertexTraceEditorStepsForwardUpToTheLastVertexOfTheTrace() throws Exception {
        Fault fault = open(true).get(0);
        click("Alle Stoerungen neu berechnen");
        // a double click on the fault in the tree, the editor confirmed: it shows the first vertex
        fault.activate();
        // its step forward, pressed once more at the last of the three vertices
        for (int i = 0; i < 3; i++)
            fault.stepTraceForward();
        fault.setActive(false); // closes the editor
    }

    @Test
    void computeFaultSystemAddsTheGeneralFaultOfTheLoadedFault() throws Exception {
        open(true);
        click("Stoerungssystem berechnen");
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof FaultLayer), String.valueOf(frame.elements));
    }

    /**
     * T's part lies between its base (48 at its lowest, 74.6 where it meets F1) and the DEM (100 to 110), joined by
     * F1's piece between them. S1's legs at y 2020 and 2180 divide F1 where T's base ends; T's outline, snapped onto F1
     * at y 2010, runs F1's line on south of the leg, where T's base does not reach.
     */
    @Test
    void computeVolumeModelGivesTheUnitItsPartOfTheModelCutAtTheFault() throws Exception {
        open(true);
        click("Berechnen aller Schichten mit Stoerungen");
        click("Volumenmodell berechnen");
        GeologicalUnit t = (GeologicalUnit) frame.elements.stream().filter(o -> o instanceof GeologicalUnit).findFirst().get();
        Point3d[] model = t.getBaseTriangulation().getTriangleVertices();
        assertTrue(model.length > 0 && model.length < 3000, String.valueOf(model.length));
        java.util.DoubleSummaryStatistics z = java.util.Arrays.stream(model).mapToDouble(v -> v.z).summaryStatistics();
        // nothing of F1 below T's base (down to the model depth) or above the terrain
        assertEquals(48, z.getMin(), 1e-6, z.toString());
        assertTrue(z.getMax() > 100 && z.getMax() <= 110, z.toString());
        assertTrue(java.util.Arrays.stream(model).anyMatch(v -> v.z > 75 && v.z < 100), "no piece of F1 between base and DEM");
        // the merged model (the active layer, Unit model) keeps F1's pieces on F1: from the model depth to its top (120)
        z = java.util.Arrays.stream(((profile.TinViewObject) MainApp.activeLayer).getTin().getTriangleVertices())
                .mapToDouble(v -> v.z).summaryStatistics();
        assertTrue(z.getMin() >= MainApp.getMinModelDepth() - 1e-6 && z.getMax() <= 120 + 1e-6, z.toString());
        // S1's legs divide F1 where they cross it, and only pieces T's base line crosses go in: none north of y 2180
        assertFalse(java.util.Arrays.stream(((profile.TinViewObject) MainApp.activeLayer).getTin().getTriangleVertices())
                .anyMatch(v -> v.y > 2180 + 1e-6 && v.z < 100), "F1 north of S1's leg y 2180");
        // S1's leg at y 2020 meets F1's foot at (1032.22, 2020) and divides F1 there, down to the model depth
        assertTrue(java.util.Arrays.stream(((profile.TinViewObject) MainApp.activeLayer).getTin().getTriangleVertices())
                .anyMatch(v -> v.y == 2020 && Math.abs(v.z - MainApp.getMinModelDepth()) < 1e-6), "F1 not divided at y 2020");
    }

    /**
     * At limits 20/50 T has lines in both blocks. Computing all layers with faults pulls the end of the west line
     * at F1 (1065.75, 2180, 56.10) onto the end of the east line (1067.58, 2180, 59.24); the volume model divides
     * F1 along that same base line, so T's part meets F1 at y 2180 at that end only.
     */
    @Test
    void computeVolumeModelDividesTheFaultAlongTheBaseWhereTheBlocksMeet() throws Exception {
        open(FAULT, "1010.0 2010.0\n1190.0 2010.0\n1190.0 2190.0\n1010.0 2190.0\n1010.0 2010.0\n",
                "0 70\n30 68\n58 66\n\n55 74.5\n160 64\n320 48\n434 59.4\n\n431 55.8\n455 58\n480 60\n");
        MainApp.setMaxLenseBoundaryDistance(20);
        MainApp.setMaxZDistance(50);
        try {
            click("Berechnen aller Schichten mit Stoerungen");
            click("Volumenmodell berechnen");
        } finally {
            MainApp.setMaxLenseBoundaryDistance(1);
            MainApp.setMaxZDistance(1);
        }
        GeologicalUnit t = (GeologicalUnit) frame.elements.stream().filter(o -> o instanceof GeologicalUnit).findFirst().get();
        Point3d[] part = t.getBaseTriangulation().getTriangleVertices();
        assertTrue(java.util.Arrays.stream(part).anyMatch(v -> v.y == 2180 && Math.abs(v.x - 1067.58) < 0.01 && Math.abs(v.z - 59.24) < 0.01), "no base end");
        assertFalse(java.util.Arrays.stream(part).anyMatch(v -> v.y == 2180 && Math.abs(v.x - 1065.75) < 0.01), "F1 divided at the west line's own end");
    }

    /** Clicks the dialog's button of that text, enabled or not. */
    private static void press(JDialog d, String text) {
        AbstractButton b = button(d.getContentPane(), text);
        assertNotNull(b, text);
        b.setEnabled(true); // the grid dialog's OK waits for an output file the conversion does not use
        b.doClick();
    }

    @Test
    void faultTracesOnLayersMarksTheFaultOnTheGridOfTheUnitItNames() throws Exception {
        open(true);
        onDialog = d -> {
            press(d, "START");
            press(d, "EXIT");
        };
        click("Berechnen aller Schichten");
        click("Alle Stoerungen neu berechnen");
        GeologicalUnit t = (GeologicalUnit) frame.elements.stream().filter(o -> o instanceof GeologicalUnit).findFirst().get();
        // Erweitert > In Grids wandeln, with the offered area and cell size
        onDialog = d -> press(d, MainApp.localize("OK"));
        JMenuItem toGrid = item(t.getPopupMenu(frame).getSubElements(), MainApp.localize("In Grids wandeln"));
        assertNotNull(toGrid);
        for (ActionListener l : toGrid.getActionListeners())
            l.actionPerformed(null);
        assertNotNull(t.getBaseInterpolator(), "no grid");
        click("Stoerungsverlauf auf Schichten berechnen");
        int marked = 0;
        for (int i = 0; i < t.getBaseInterpolator().getRawValues().length; i++)
            if (t.getBaseInterpolator().getCellMask().isSet(i))
                marked++;
        // the fault crosses the unit's base (z 48 to 80) along its whole length, near x 1050 to 1080
        assertTrue(marked > 20, String.valueOf(marked));
    }

    /**
     * T's outline west to x 1100 and its line up to the DEM (105) west of it, as in LayerModellingJobsTest: F1 meets
     * that line at the DEM's height 15 / tan(60) = 8.66 west of its trace (1102.73 at y 2020 and 2180).
     */
    @Test
    void computeAllLayersWithFaultsCutsTheBaseOfTheUnitAtTheFault() throws Exception {
        open(FAULT, "1100 2010\n1190 2010\n1190 2190\n1100 2190\n1100 2010\n", "0 105\n80 105\n160 64\n320 48\n400 105\n480 105\n");
        click("Alle Stoerungen neu berechnen");
        click("Stoerungssystem berechnen");
        click("Berechnen aller Schichten mit Stoerungen");
        GeologicalUnit t = (GeologicalUnit) frame.elements.stream().filter(o -> o instanceof GeologicalUnit).findFirst().get();
        // the base reaches the fault where the section's legs y 2020 and 2180 cross it
        for (double y : new double[] { 2020, 2180 })
            assertTrue(java.util.Arrays.stream(t.getBaseTriangulation().getTriangleVertices())
                    .anyMatch(v -> Math.abs(v.x - 1094.07) < 0.1 && v.y == y && v.z == 105), String.valueOf(y));
    }
}
