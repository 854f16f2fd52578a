/*
 * Tests TIN layers built in two ways: from GOCAD TSurf text written to a temporary file and read
 * by GocadTinReader, and from a point list that the layer triangulates itself. Each test checks
 * the triangle count, the bounds and an interpolated height or info text. The main window is
 * created once for the class, and MainApp.mainFrame is passed as the owner of every
 * TinDisplayDialog.
 */
package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.dialog.TinDisplayDialog;
import app.math.Point3d;
import app.model.GocadTinReader;
import app.ui.MainFrame;

class TinViewObjectTest {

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

	/**
	 * Each layer gets its own display dialog, carrying the layer's name.
	 */
	private static TinViewObject newTin(String name) {
		// as the Add menu creates a TIN layer
		return new TinViewObject(name, new TinDisplayDialog(MainApp.mainFrame, name));
	}

	@Test
	void goCadTinLoadsWithItsExtentAndInterpolatedHeight() throws Exception {
		Path ts = dir.resolve("tin.ts");
		// Four vertices at the corners of a 100 x 100 square with z 10, 20, 30 and 40, split into
		// two triangles that share the edge between vertices 2 and 3.
		Files.writeString(ts, "GOCAD TSurf 1\nHEADER {\nname:t\n}\nTFACE\n"
				+ "VRTX 1 0 0 10\nVRTX 2 100 0 20\nVRTX 3 0 100 30\nVRTX 4 100 100 40\n"
				+ "TRGL 1 2 3\nTRGL 2 4 3\nEND\n");
		TinViewObject tin = newTin("Top");
		tin.setTriangles(new GocadTinReader(ts.toString()).getVertices());

		assertEquals(2, tin.getTriangleCount());
		assertEquals(0.0, tin.bounds.minX, 1e-6);
		assertEquals(100.0, tin.bounds.maxX, 1e-6);
		assertEquals(10.0, tin.bounds.minZ, 1e-6);
		assertEquals(40.0, tin.bounds.maxZ, 1e-6);
		// the plane z = 10 + 0.1 x + 0.2 y gives 25 at (50, 50)
		assertEquals(25.0, tin.getTin().heightAt(50, 50), 1e-6);
		// Inside the TIN the info text includes the height. (500, 500) lies outside both
		// triangles, so the result is null.
		assertTrue(tin.getInfoText(50, 50).contains("25.0"));
		assertNull(tin.getInfoText(500, 500));
	}

	@Test
	void goCadTinLoadsWhenTheHeaderCloserIsIndented() throws Exception {
		Path ts = dir.resolve("indented.ts");
		// The same format with leading spaces before the name line and before the header's closing
		// brace; the one triangle must still be read.
		Files.writeString(ts, "GOCAD TSurf 1\nHEADER {\n  name:t\n  }\nTFACE\n"
				+ "VRTX 1 0 0 10\nVRTX 2 100 0 20\nVRTX 3 0 100 30\nTRGL 1 2 3\nEND\n");
		TinViewObject tin = newTin("Indented");
		tin.setTriangles(new GocadTinReader(ts.toString()).getVertices());

		assertEquals(1, tin.getTriangleCount());
		assertEquals(30.0, tin.bounds.maxZ, 1e-6);
	}

	@Test
	void pointsAreTriangulatedIntoATin() {
		TinViewObject tin = newTin("Points");
		Vector points = new Vector();
		// A lattice covering x 0 to 30 and y 0 to 20 with z = i + j, which is the plane z = x/10 +
		// y/10.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 3; j++)
				points.add(new Point3d(i * 10.0, j * 10.0, i + j));
		// in demo mode only the first 12 points are used, so this one is left out
		points.add(new Point3d(100.0, 100.0, 50.0));
		tin.setPoints(points);
		tin.triangulate();

		// a 4 x 3 lattice gives 2 * 3 * 2 triangles
		assertEquals(12, tin.getTriangleCount());
		// (20, 10) is the node with i 2 and j 1, so its height is 3. A maxX of 30 shows that the
		// point at (100, 100) played no part.
		assertEquals(3.0, tin.getTin().heightAt(20, 10), 1e-6);
		assertEquals(30.0, tin.bounds.maxX, 1e-6);
	}
}
