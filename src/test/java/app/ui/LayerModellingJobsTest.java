package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import contour.TriangleMesh;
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
    @TempDir
    Path dir;
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    /** Texts chosen in the next input dialogs, in order. */
    private static final java.util.Deque<String> inputs = new java.util.concurrent.ConcurrentLinkedDeque<>();
    private static volatile Consumer<JDialog> onDialog;
    private static final java.util.Set<Window> answered = new java.util.HashSet<>();

    @BeforeAll
    static void start() {
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(LayerModellingJobsTest::answer);
            }
        }, 200, 200);
        MainApp.serialNumber = null;
        frame = new MainFrame();
    }

    private static void answer() {
        answered.removeIf(w -> !w.isVisible());
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isVisible() || !answered.add(w))
                continue;
            JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
            if (pane != null) {
                messages.add(String.valueOf(pane.getMessage()));
                if (pane.getWantsInput())
                    pane.setInputValue(inputs.poll());
                pane.setValue(JOptionPane.OK_OPTION);
            } else if (onDialog != null) {
                onDialog.accept((JDialog) w);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Container c, Class<T> kind) {
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child))
                return (T) child;
            if (child instanceof Container) {
                T t = find((Container) child, kind);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @BeforeEach
    void clear() {
        for (Object o : new java.util.ArrayList<>(frame.elements)) {
            frame.objectList.refreshElement((Layer) o);
            frame.mapPanel.refreshElement((Layer) o);
            frame.documentController.refreshElement((Layer) o);
            frame.removeSection((Layer) o);
        }
        MainApp.activeLayer = null;
        messages.clear();
        inputs.clear();
        onDialog = null;
    }

    /** Runs the listeners of the menu item with that (localized) label, enabled or not. */
    private static void click(String label) {
        JMenuItem item = item(frame.getJMenuBar().getSubElements(), MainApp.localize(label));
        assertNotNull(item, label);
        for (ActionListener l : item.getActionListeners())
            l.actionPerformed(null);
    }

    private static JMenuItem item(MenuElement[] elements, String label) {
        for (MenuElement e : elements) {
            if (e instanceof JMenuItem && !(e instanceof JMenu) && label.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = item(e.getSubElements(), label);
            if (found != null)
                return found;
        }
        return null;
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
        Files.writeString(dir.resolve("units.gvs"), "NAME;TYPE\nQ;0\nT;0\n");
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
        startAndExit();
        click("Berechnen aller Schichten");
        GeologicalUnit t = unit("T");
        assertBaseOfT(t.getBaseTriangulation(), PLANE);
        assertNotNull(t.getTopTriangulation());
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

    @Test
    void computeAllLayersWithFaultsBuildsTheBaseInsideTheOutline() throws Exception {
        open(OUTLINE, LINE_T_OUTCROPPING);
        GeologicalUnit t = unit("T");
        click("Berechnen aller Schichten mit Stoerungen");
        assertBaseOfT(t.getBaseTriangulation(), INSIDE);
        t.setUnits(null, true);
        click("Berechnen aller Schichten mit Stoerungen + DGM-Beschneidung");
        assertBaseOfT(t.getBaseTriangulation(), INSIDE);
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
}
