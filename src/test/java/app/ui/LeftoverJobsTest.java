package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.ui3.TreeNodeData;
import profile.BohrProfileLayer;
import profile.HeightGridLayer;
import profile.GeologicalUnit;
import profile.Layer;
import profile.ProfileEditor;

/**
 * Jobs left over by the other job tests, from the program's start under Xvfb in demo mode, with
 * four boreholes loaded through the Add menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LeftoverJobsTest {

    private static MainFrame frame;
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        new Answerer(files, inputs, null).newest(Answerer.presses(presses));
        frame = wells(dir, "NAME\tX\tY\tZ\tTEXT\nB1\t3500150\t5600200\t112\tw\nB2\t3500400\t5600450\t121\tw\n",
                "NAME\tTIEFE\tSTRAT\tPETRO\nB1\t3\tqh\tS\nB1\t10\tqp\tG\nB2\t4\tqh\tS\nB2\t27\ttert\tT\n");
    }

    /** Runs the listeners of the menu item, enabled or not. */
    private static void click(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> run(frame, label));
    }

    /** A click of the left button at the map point with the Info tool, which is left off. */
    private static void info(double x, double y) throws Exception {
        press(frame.getView2DPane().getInfoPanel(), "Info");
        clickMap(frame, x, y);
        press(frame.getView2DPane().getInfoPanel(), "Info");
    }

    private static BohrProfileLayer log(String name) {
        for (Object o : MainApp.getLayers())
            if (o instanceof BohrProfileLayer && ((Layer) o).getName().equals(name))
                return (BohrProfileLayer) o;
        return fail("no log " + name);
    }

    @Test
    @Order(1)
    void theBoreholePickedByInfoShowsFittedInTheBoreholeWindow() throws Exception {
        info(3500400, 5600450);
        assertTrue(SwingUtilities.getWindowAncestor(frame.logViewPane).isVisible());
        BohrProfileLayer b2 = log("B2");
        float shown = b2.scale;
        // the window takes the main window's height after it was shown: near the full view is enough
        press(frame.logViewPane, "Gesamtansicht");
        assertEquals(b2.scale, shown, b2.scale / 10);
    }

    @Test
    @Order(2)
    void aLayerDeletedInTheObjectTreeLeavesTheProjectAndTheSectionEditor() throws Exception {
        files.add(write(dir, "dem.asc", "ncols 3\nnrows 2\nxllcorner 3500000\nyllcorner 5600000\ncellsize 100\n"
                + "NODATA_value -9999\n1 2 3\n4 5 6\n"));
        presses.add("Auswahl des Rasternamens");
        presses.add("OK");
        click("Digitales Hoehenmodell & Raster");
        Layer dem = null;
        for (Object o : frame.elements)
            if (o instanceof HeightGridLayer)
                dem = (Layer) o;
        assertNotNull(dem);
        assertTrue(frame.sectionPane.getTreePanel().getObjects().contains(dem));
        // "Objekt loeschen" in the popup of its node in the map's tree, answered with yes
        TreeNodeData node = (TreeNodeData) dem.getMapTreeNode().getUserObject();
        SwingUtilities.invokeAndWait(() -> node.showMenu(frame.view2DPane.getTreePanel(), 0, 0));
        SwingUtilities.invokeAndWait(popupItem("Objekt loeschen")::doClick);
        assertFalse(frame.view2DPane.getTreePanel().getObjects().contains(dem));
        assertFalse(frame.elements.contains(dem));
        assertFalse(frame.sectionPane.getTreePanel().getObjects().contains(dem));
    }

    @Test
    @Order(3)
    void aProjectOpensWhoseSectionCrossesAUnitWithABaseAndNoTop() throws Exception {
        // unit T with a computed base and no top yet, no DEM, and a section across it
        Files.writeString(dir.resolve("units.gvs"), "NAME;TYPE\nQ;0\nT;0\n");
        files.add(write(dir, "base.gsipr", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SubsurfaceViewer>\n<SETTINGS>\n"
                + "<GVS_FILE URL=\"" + dir.resolve("units.gvs") + "\" />\n</SETTINGS>\n<UNITOBJECT NAME=\"T\">\n<BASE>\n<TIN>\n"
                + "<POINTS>\n1000 2000 80\n1200 2000 60\n1000 2200 60\n1200 2200 40\n</POINTS>\n"
                + "<INDEXLIST>\n0 1 3\n0 3 2\n</INDEXLIST>\n</TIN>\n</BASE>\n</UNITOBJECT>\n<PROFILVIEWOBJECT NAME=\"S1\">\n"
                + "<BOHRKOORDINATEN>\nCoordinate\t1020\t2020\t0\nCoordinate\t1180\t2180\t0\n</BOHRKOORDINATEN>\n</PROFILVIEWOBJECT>\n</SubsurfaceViewer>\n"));
        click("Projekt oeffnen");
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof GeologicalUnit && ((Layer) o).getName().equals("T")));
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof ProfileEditor && ((Layer) o).getName().equals("S1")));
    }
}
