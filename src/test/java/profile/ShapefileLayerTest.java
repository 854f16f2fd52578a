/*
 * Tests shapefile layers by writing small PolyLineZ and polygon shapefiles into a JUnit temporary
 * directory with ShapefileExporter, loading them through GridSession.loadSurface, and checking the
 * layer that comes back. If no main window exists yet, one is created once for the class before
 * any test runs. Swing timers check the open windows every 200 ms and close or answer dialogs that
 * DialogWait reports as ready. The settings test reaches private fields of the dialog by
 * reflection so it can select a list row and press OK.
 */
package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.math.Point3d;
import app.shapefile.ShapefileExporter;
import app.ui.MainFrame;
import app.ui2.GeometryUtil;

class ShapefileLayerTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void mainWindow() {
		// Set before the frame is created so that construction runs with the 3D view off.
		MainApp.isView3DOn = false;
		// Skipped when a main window already exists, for example one left by an earlier test class
		// in the same run.
		if (MainApp.mainWindow == null) {
			// the demo-mode notice is answered with OK, as a user would
			javax.swing.Timer ok = new javax.swing.Timer(200, e -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && w.isVisible() && app.DialogWait.ready(w))
						w.dispose();
			});
			// Started before the constructor, which can show a dialog, and stopped after it so
			// that dialogs opened later by the tests stay open.
			ok.start();
			new MainFrame();
			ok.stop();
		}
	}

	/**
	 * Groups a flat list into Point3d vertices, three values per point; for example, line(0, 0,
	 * -5, 100, 0, -15) gives two points. A length that is not a multiple of three overruns the
	 * array on the last step.
	 */
	private static Vector line(double... xyz) {
		Vector v = new Vector();
		for (int i = 0; i < xyz.length; i += 3)
			v.add(new Point3d(xyz[i], xyz[i + 1], xyz[i + 2]));
		return v;
	}

	/** Two PolyLineZ records named "A" and "B", written by the program's own exporter. */
	private String writeLines() {
		ShapefileExporter exporter = new ShapefileExporter();
		Vector fields = new Vector();
		fields.add("NAME");
		// Fields are declared before any record is added, and each record's attribute Vector holds
		// one value per field in the same order.
		exporter.initFields(fields, new int[] { 10 });
		Vector a = new Vector();
		a.add("A");
		// Line A runs along y = 0 from x 0 to 100, and line B from (0, 50) to (100, 80); the
		// extent and hit checks below depend on these coordinates.
		exporter.addPolyLineZ(a, GeometryUtil.toEdgeLayer(line(0, 0, -5, 100, 0, -15)));
		Vector b = new Vector();
		b.add("B");
		exporter.addPolyLineZ(b, GeometryUtil.toEdgeLayer(line(0, 50, -25, 100, 80, -35)));
		String stem = dir.resolve("lines").toString();
		// Writes the file set under this stem; only the .shp path is handed back for loading.
		exporter.writePolyLineZFiles(stem);
		return stem + ".shp";
	}

	@Test
	void settingsOfAnAreaLayerCloseWithOkWhenTheBlankHeightRowIsChosen() throws Exception {
		ShapefileExporter exporter = new ShapefileExporter();
		Vector fields = new Vector();
		fields.add("NAME");
		exporter.initFields(fields, new int[] { 10 });
		Vector a = new Vector();
		a.add("A");
		// The ring is closed because its last point repeats the first.
		app.shapefile.PointHolder[] ring = { new app.shapefile.PointHolder(0, 0), new app.shapefile.PointHolder(0, 50),
				new app.shapefile.PointHolder(100, 50), new app.shapefile.PointHolder(0, 0) };
		exporter.addPolygon(a, new app.shapefile.PolygonRecord(new app.shapefile.PointHolder[][] { ring }));
		String stem = dir.resolve("areas").toString();
		exporter.writePolygonFiles(stem);
		ShapefileLayer layer = GridSession.loadSurface("Areas", stem + ".shp", "A", "NAME", null);
		// no TIN or grid is loaded: the user clicks the height list's blank row, then OK
		boolean[] stuck = { false };
		javax.swing.Timer user = new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof app.dialog.ShpSettingsDialog && w.isVisible() && app.DialogWait.ready(w)) {
					// A missing field or a field of another type raises a RuntimeException. It is
					// caught, recorded in stuck and the dialog is hidden, so settingsDialog still
					// returns and the assertion can report the failure.
					try {
						((javax.swing.JList) field(w, "itemList")).setSelectedIndex(0);
						((javax.swing.JButton) field(w, "okButton")).doClick();
					} catch (RuntimeException ex) {
						stuck[0] = true;
						w.setVisible(false);
					}
				}
		});
		user.start();
		layer.settingsDialog();
		user.stop();
		assertFalse(stuck[0], "OK failed");
		assertEquals("OK", layer.getLayerProperties().getResult());
	}

	/**
	 * Looks only at fields declared on the object's own runtime class, not on its superclasses.
	 * Reflection errors are rethrown unchecked as IllegalStateException, which the timer's handler
	 * catches.
	 */
	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void shapefileLoadsWithItsExtentAndFindsTheLineUnderTheCursor() {
		// as a project file brings in a shapefile layer coloured by the NAME field
		ShapefileLayer layer = GridSession.loadSurface("Lines", writeLines(), "A", "NAME", null);

		assertEquals("Lines", layer.getName());
		// The extent, X 0 to 100 and Y 0 to 80, is the union of the vertices of both lines.
		assertEquals(0.0, layer.bounds.minX, 1e-6);
		assertEquals(100.0, layer.bounds.maxX, 1e-6);
		assertEquals(0.0, layer.bounds.minY, 1e-6);
		assertEquals(80.0, layer.bounds.maxY, 1e-6);
		// At x 50, line B has y 65, so (50, 65) hits B and (50, 0.5) lies half a unit from A. The
		// point (50, 30) is 30 from A and 35 from B, too far from either, so it gives null.
		assertEquals("B", layer.getInfoText(50, 65).trim());
		assertEquals("A", layer.getInfoText(50, 0.5).trim());
		assertNull(layer.getInfoText(50, 30));
	}
}
