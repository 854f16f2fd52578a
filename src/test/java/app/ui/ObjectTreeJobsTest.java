/*
 * Drives one shared main window through the Add menu and the map's object tree. Each test adds a
 * layer and queues what its dialogs need: files, typed inputs and dialog steps. It then opens the
 * layer's settings from the node's popup and checks the value on the layer or in what the layer
 * writes to the project. The queues are filled before the action that opens the dialogs, and the
 * steps queue is handed to the Answerer for the newest dialog. Before each test the layers and
 * queues are emptied and the answer to questions goes back to OK.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.math.Point3d;
import app.shapefile.PointShape;
import app.shapefile.ShapefileExporter;
import app.ui3.TreeNodeData;
import profile.DrillLogMap;
import profile.Fault;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.HeightGridLayer;
import profile.Layer;
import profile.RasterMap;
import profile.ShapefileLayer;
import profile.TinViewObject;

/**
 * The object tree: the settings item of a layer's tree node opens the layer's own dialog,
 * and its OK takes the values over to the layer.
 */
class ObjectTreeJobsTest {

    private static MainFrame frame;
    /**
     * Kept so a test can change the answer given to questions; clear sets it back to OK.
     */
    private static Answerer answerer;

    /**
     * Not static, so each test gets a fresh temporary folder.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        answerer = new Answerer(files, inputs, null).initial().newest(Answerer.steps(steps));
        frame = mainFrame();
    }

    @BeforeEach
    void clear() {
        // Each test starts with no objects, so added finds the layer the test just made.
        MainApp.layers.removeAllElements();
        clearQueues();
        answerer.answer = javax.swing.JOptionPane.OK_OPTION;
    }

    private static void add(String label) {
        run(frame, label);
    }

    /** Adds the file by the menu item: its dialog's button picks the file, and OK closes it. */
    private static void addFile(File file, String chooser, String label) {
        // The file and both steps are queued before the menu runs, since the dialogs open inside
        // its listeners: first the chooser button, then OK.
        files.add(file);
        steps.add(press(chooser));
        steps.add(press("OK"));
        add(label);
    }

    /** The TIN "Base" of four points, the plane z = x / 100 + y / 50. */
    private static TinViewObject tinOfFourPoints() {
        inputs.add("Base");
        add("Triangelnetz (TIN)");
        TinViewObject tin = added(TinViewObject.class);
        Vector<Point3d> points = new Vector<>();
        for (int i = 0; i < 4; i++)
            points.add(new Point3d(100 * (i % 2), 100 * (i / 2), i));
        tin.setPoints(points);
        return tin;
    }

    /** Shows the popup of the layer's node in the map's object tree. */
    private static void popup(Layer layer) {
        TreeNodeData node = (TreeNodeData) layer.getMapTreeNode().getUserObject();
        // The node's user object builds the popup; it is shown at the tree panel's top-left
        // corner.
        node.showMenu(frame.view2DPane.getTreePanel(), 0, 0);
    }

    private static <T extends Layer> T added(Class<T> kind) {
        for (Object o : frame.elements)
            if (kind.isInstance(o))
                return kind.cast(o);
        // fail throws; its generic return only satisfies the method's type.
        return fail(kind.getSimpleName() + " not added");
    }

    /**
     * Clicks the node's own "Einstellungen" (the last one: a layer's popup may bring its own) in
     * the popup of the layer's node in the map's object tree.
     */
    private static void settings(Layer layer) {
        popup(layer);
        // popupItem hides the popup before the click is made; doClick(0) clicks without a press
        // delay.
        popupItem("Einstellungen").doClick(0);
    }

    /** The n-th button of the dialog that shows an icon and no text, in layout order. */
    static AbstractButton iconButton(Container c, int n) {
        // Buttons are taken in depth-first component order; n counts only those with an icon and
        // an empty text.
        return all(c, AbstractButton.class).stream().filter(b -> b.getIcon() != null && b.getText().isEmpty()).toList().get(n);
    }

    /** What the layer writes into the project file. */
    private static String xml(Layer layer) {
        java.io.StringWriter out = new java.io.StringWriter();
        java.io.PrintWriter w = new java.io.PrintWriter(out);
        layer.write(w);
        // Flushed so all written text is in the StringWriter before it is read.
        w.flush();
        return out.toString();
    }

    private static Consumer<JDialog> set(int field, String text) {
        return d -> {
            JTextField f = find(d, JTextField.class, field);
            f.setText(text);
            // Focus-lost is sent to each listener by hand, so a dialog that takes a value when its
            // field loses focus sees the new text without a real focus change.
            for (java.awt.event.FocusListener l : f.getFocusListeners())
                l.focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
            press("OK").accept(d);
        };
    }

    @Test
    void gridTakesItsTransparency() throws Exception {
        addFile(asc(dir, "dem.asc"), "Auswahl des Rasternamens", "Digitales Hoehenmodell & Raster");
        HeightGridLayer grid = added(HeightGridLayer.class);
        steps.add(set(5, "0.6"));
        settings(grid);
        assertEquals(0.6f, grid.getTransparency());
    }

    @Test
    void gridKeepsItsProfileColourOnOk() throws Exception {
        addFile(asc(dir, "dem.asc"), "Auswahl des Rasternamens", "Digitales Hoehenmodell & Raster");
        HeightGridLayer grid = added(HeightGridLayer.class);
        // A colour set straight on the style must survive an OK that changes nothing.
        grid.getStyle().color4 = Color.red;
        steps.add(press("OK"));
        settings(grid);
        assertEquals(Color.red, grid.getStyle().color4);
    }

    @Test
    void geofactorKeepsItsSettingsWhenTheResetQuestionIsClosed() throws Exception {
        addFile(asc(dir, "factor.asc"), "Auswahl des Rasternamens", "Geofaktor-Raster");
        boolean[] kept = new boolean[1];
        // One step does all the work inside the settings dialog, because the reset question opens
        // and is answered while it runs; kept is an array so the lambda can write to it.
        steps.add(d -> {
            AbstractButton normalize = button(d.getContentPane(), "Auf 0 bis 1 normieren");
            normalize.doClick();
            // From here questions get CLOSED_OPTION, so the question raised by the reset click is
            // closed rather than confirmed.
            answerer.answer = javax.swing.JOptionPane.CLOSED_OPTION;
            button(d.getContentPane(), "Zurueck- letzter").doClick();
            kept[0] = normalize.isSelected();
            // Hides the dialog without pressing OK.
            d.setVisible(false);
        });
        settings(added(profile.GridView.class));
        assertTrue(kept[0]);
    }

    @Test
    void tinTakesItsTransparency() {
        TinViewObject tin = tinOfFourPoints();
        steps.add(set(2, "0.4"));
        settings(tin);
        assertEquals(0.4f, tin.getTransparency());
        // The value must also reach the project output as TRANSPARENCY3D.
        assertTrue(xml(tin).contains("TRANSPARENCY3D=\"0.4\""));
    }

    @Test
    void tinWithoutPointsTakesItsTransparency() {
        // No points are set, so the settings open on an empty TIN.
        inputs.add("Empty");
        add("Triangelnetz (TIN)");
        TinViewObject tin = added(TinViewObject.class);
        steps.add(set(2, "0.4"));
        settings(tin);
        assertEquals(0.4f, tin.getTransparency());
    }

    @Test
    void tinMovedByANumberWithoutAxisKeepsItsTriangles() {
        TinViewObject tin = tinOfFourPoints();
        // Triangulating the four corners gives the two triangles checked below.
        tin.triangulate();
        inputs.add("100");
        popup(tin);
        // The item sits in the Erweitert submenu, so it is looked up among that item's
        // sub-elements by its localized text; the queued 100 answers its prompt.
        item(popupItem("Erweitert").getSubElements(), MainApp.localize("TIN verschieben & skalieren")).doClick(0);
        // the input is refused, and the plane z = x / 100 + y / 50 stays
        assertEquals(2, tin.getTriangleCount());
        // At (50, 50) the plane gives 50 / 100 + 50 / 50 = 1.5.
        assertEquals(1.5, tin.getTin().heightAt(50, 50), 1e-6);
    }

    @Test
    void shapefileTakesTheAttributeItShows() throws Exception {
        ShapefileExporter exp = new ShapefileExporter();
        Vector<String> names = new Vector<>();
        names.add("NAME");
        names.add("CODE");
        exp.initFields(names, new int[] { 10, 10 });
        // Two point records, P0/C0 at (500, 700) and P1/C1 at (600, 700), written as wells.shp
        // with its sibling files.
        for (int i = 0; i < 2; i++) {
            Vector<String> row = new Vector<>();
            row.add("P" + i);
            row.add("C" + i);
            exp.addPoint(row, new PointShape(500 + 100 * i, 700, 0));
        }
        String base = dir.resolve("wells").toString();
        exp.writePointFiles(base);
        addFile(new File(base + ".shp"), "SHP-Datei auswaehlen", "Shape-Datei (*.shp)");
        ShapefileLayer shp = added(ShapefileLayer.class);
        steps.add(d -> {
            // Index 1 must pick CODE, the second field, for the assertion to hold.
            find(d.getContentPane(), JList.class).setSelectedIndex(1);
            press("OK").accept(d);
        });
        settings(shp);
        assertTrue(xml(shp).contains("<SELECTED_ATTRIBUTE NAME=\"CODE\""), xml(shp));
    }

    @Test
    void lineShapefileOffersASectionAlongItsLines() throws Exception {
        ShapefileExporter exp = new ShapefileExporter();
        Vector<String> names = new Vector<>();
        names.add("NAME");
        exp.initFields(names, new int[] { 10 });
        Vector<String> row = new Vector<>();
        row.add("L1");
        Vector<Point3d> line = new Vector<>();
        line.add(new Point3d(500, 700, 10));
        line.add(new Point3d(600, 800, 20));
        // One line from (500, 700, 10) to (600, 800, 20), written as a line shapefile with z
        // values.
        exp.addPolyLineZ(row, app.ui2.GeometryUtil.toEdgeLayer(line));
        String base = dir.resolve("lines").toString();
        exp.writePolyLineZFiles(base);
        addFile(new File(base + ".shp"), "SHP-Datei auswaehlen", "Shape-Datei (*.shp)");
        ShapefileLayer shp = added(ShapefileLayer.class);
        popup(shp);
        assertTrue(popupItem("Profilschnitt entlang der Linien erstellen").isVisible());
    }

    @Test
    void geologicalUnitTakesItsTransparency() throws Exception {
        gvsFile(frame, dir);
        inputs.add("Tertiaer");
        add("Geologische Schicht");
        GeologicalUnit unit = added(GeologicalUnit.class);
        steps.add(set(1, "0.3"));
        settings(unit);
        assertTrue(xml(unit).contains("TRANSPARENCY2D=\"0.3\""), xml(unit));
    }

    @Test
    void faultTakesItsLineColor() {
        inputs.add("F1");
        add("Stoerung");
        Fault fault = added(Fault.class);
        // Three steps for three dialogs in turn: the fourth icon-only button of the fault dialog
        // opens a colour chooser, the chooser gets magenta and its OK, then the fault dialog gets
        // its OK.
        steps.add(d -> iconButton(d.getContentPane(), 3).doClick());
        steps.add(d -> {
            find(d.getContentPane(), JColorChooser.class).setColor(Color.MAGENTA);
            // The chooser's OK label is read from UIManager.
            press(UIManager.getString("ColorChooser.okText")).accept(d);
        });
        steps.add(press("OK"));
        settings(fault);
        assertEquals(Color.MAGENTA, fault.getFaultColor());
    }

    @Test
    void boreholesTakeTheirDepthLimit() throws Exception {
        File bid = dir.resolve("wells.bid").toFile();
        Files.writeString(bid.toPath(), "NAME\tX\tY\tZ\nB1\t100\t200\t120\nB2\t200\t300\t118\n");
        files.add(bid);
        // The steps press the master-data table button, then the add-all button, then OK, in that
        // order.
        steps.add(press("Tabelle der Bohrungs-Stammdaten auswaehlen"));
        steps.add(press("Alle Hinzufuegen->>"));
        steps.add(press("OK"));
        add("Bohrungen (*.bid / *.blg)");
        DrillLogMap map = added(DrillLogMap.class);
        // The header object before the settings, so the test can show that OK replaces it.
        Object layout = map.getHeader();
        steps.add(set(0, "35"));
        settings(map);
        assertTrue(xml(map).contains("DEPTH=\"35.0\""), xml(map));
        assertNotSame(layout, map.getHeader(), "OK hands the dialog's log layout to the map");
    }

    @Test
    void rasterTakesItsHeight() throws Exception {
        files.add(mapImage(dir));
        steps.add(press("Kartenbild"));
        steps.add(press("OK"));
        add("Digitale Karte");
        RasterMap map = added(RasterMap.class);
        steps.add(set(3, "25"));
        settings(map);
        assertEquals(24, map.getBounds().minZ, 1e-6);
    }

    @Test
    void aLayerDroppedOnTheRootRowStaysInItsFolder() throws Exception {
        addFile(asc(dir, "dem.asc"), "Auswahl des Rasternamens", "Digitales Hoehenmodell & Raster");
        javax.swing.tree.DefaultMutableTreeNode node = added(HeightGridLayer.class).getMapTreeNode();
        javax.swing.tree.TreeNode folder = node.getParent();
        javax.swing.JTree tree = find(frame.view2DPane.getTreePanel(), javax.swing.JTree.class);
        // Row 0 is the root row; the drop lands one pixel inside its bounds.
        java.awt.Rectangle root = tree.getRowBounds(0);
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // With the node selected, a move drop is sent straight to the tree's drop target, with
            // no drag gesture.
            tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
            tree.getDropTarget().drop(new java.awt.dnd.DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
                    new java.awt.Point(root.x + 1, root.y + 1), java.awt.dnd.DnDConstants.ACTION_MOVE, java.awt.dnd.DnDConstants.ACTION_MOVE));
        });
        // The node must still hang under the folder it had before the drop.
        assertSame(folder, node.getParent());
    }

    @Test
    void geometry2DTakesItsTransparency() {
        inputs.add("Lines");
        add("Geometry2D");
        Geometry2DLayer lines = added(Geometry2DLayer.class);
        steps.add(set(1, "0.5"));
        settings(lines);
        // A transparency of 0.5 must give an alpha of 127, about half of 255.
        assertEquals(127, lines.getMainColor().getAlpha());
    }
}
