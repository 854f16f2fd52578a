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
		MainApp.isView3DOn = false;
		if (MainApp.mainWindow == null) {
			// the demo-mode notice is answered with OK, as a user would
			javax.swing.Timer ok = new javax.swing.Timer(200, e -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && w.isVisible() && app.DialogWait.ready(w))
						w.dispose();
			});
			ok.start();
			new MainFrame();
			ok.stop();
		}
	}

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
		exporter.initFields(fields, new int[] { 10 });
		Vector a = new Vector();
		a.add("A");
		exporter.addPolyLineZ(a, GeometryUtil.toEdgeLayer(line(0, 0, -5, 100, 0, -15)));
		Vector b = new Vector();
		b.add("B");
		exporter.addPolyLineZ(b, GeometryUtil.toEdgeLayer(line(0, 50, -25, 100, 80, -35)));
		String stem = dir.resolve("lines").toString();
		exporter.writePolyLineZFiles(stem);
		return stem + ".shp";
	}

	@Test
	void shapefileLoadsWithItsExtentAndFindsTheLineUnderTheCursor() {
		// as a project file brings in a shapefile layer coloured by the NAME field
		ShapefileLayer layer = GridSession.loadSurface("Lines", writeLines(), "A", "NAME", null);

		assertEquals("Lines", layer.getName());
		assertEquals(0.0, layer.bounds.minX, 1e-6);
		assertEquals(100.0, layer.bounds.maxX, 1e-6);
		assertEquals(0.0, layer.bounds.minY, 1e-6);
		assertEquals(80.0, layer.bounds.maxY, 1e-6);
		assertEquals("B", layer.getInfoText(50, 65).trim());
		assertEquals("A", layer.getInfoText(50, 0.5).trim());
		assertNull(layer.getInfoText(50, 30));
	}
}
