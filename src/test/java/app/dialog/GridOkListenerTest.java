/*
 * Builds a main window, writes a one-polygon shape file into a temporary directory, and drives the
 * shape-to-grid dialog. An empty field must leave the dialog open with a normal cursor, and valid
 * fields must close it and add a layer named after the shape layer with "_gf".
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Cursor;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.DialogWait;
import app.MainApp;
import app.shapefile.PointHolder;
import app.shapefile.PolygonRecord;
import app.shapefile.ShapefileExporter;
import app.ui.MainFrame;
import contour.ShapeDataset;
import profile.ShapefileLayer;

/**
 * OK in the dialog that turns a shape file into a geofactor grid.
 */
class GridOkListenerTest {

    @TempDir
    Path dir;

    @Test
    void aFieldWithoutANumberKeepsTheDialogOpenAndTheWindowNotBusy() throws Exception {
        MainApp.isView3DOn = false;
        // The array lets the lambdas below write and read the dialog that is being tested.
        GridSettingsDialog[] shown = { null };
        // answers the demo-mode notice and the warnings with OK, as a user would
        Timer ok = new Timer(200, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w != shown[0] && w.isVisible() && DialogWait.ready(w))
                    w.dispose();
        });
        ok.start();
        MainFrame frame = new MainFrame();
        ShapefileExporter exporter = new ShapefileExporter();
        Vector fields = new Vector();
        fields.add("VALUE");
        exporter.initFields(fields, new int[] { 10 });
        Vector value = new Vector();
        value.add("5");
        // The ring is closed, ending on its first point (0,0), and forms a triangle inside the
        // grid extent of 0 to 100 by 0 to 50 that is used below.
        PointHolder[] ring = { new PointHolder(0, 0), new PointHolder(0, 50), new PointHolder(100, 50), new PointHolder(0, 0) };
        exporter.addPolygon(value, new PolygonRecord(new PointHolder[][] { ring }));
        String stem = dir.resolve("zones").toString();
        exporter.writePolygonFiles(stem);
        ShapefileLayer zones = new ShapefileLayer("Zones", new ShapeDataset(stem + ".shp"));
        SwingUtilities.invokeAndWait(() -> shown[0] = new GridSettingsDialog("Geofaktor", zones));
        GridSettingsDialog d = shown[0];

        d.xMinField.setText("0");
        d.yMinField.setText("");
        SwingUtilities.invokeLater(() -> new GridOkListener(d).actionPerformed(null));
        // This empty task runs after the queued listener, so the checks below see what the
        // listener did.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType(), "the window stays busy");
        assertTrue(d.isVisible());

        d.yMinField.setText("0");
        d.xMaxField.setText("100");
        d.yMaxField.setText("50");
        d.cellSizeField.setText("10");
        SwingUtilities.invokeAndWait(() -> new GridOkListener(d).actionPerformed(null));
        // The timer stops only after the valid OK, because the warnings and notices must be
        // answered until then.
        ok.stop();
        assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
        assertFalse(d.isVisible());
        assertTrue(frame.getLayers().stream().anyMatch(l -> "Zones_gf".equals(((profile.Layer) l).getName())));
    }
}
