/*
 * Exercises the cross-section editor with the 3D view off: a section built from boreholes,
 * densifying, thinning, renaming a line with undo, joining a preceding section, caching line
 * segments per unit, and a save and reload through the main window. One main window serves all the
 * tests of the class.
 */
package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.math.Point3d;
import app.model.ProjectXmlHandler2;
import app.quabebex.QuabebexProfile;
import app.ui.MainFrame;

class ProfileEditorTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void mainWindow() {
		MainApp.isView3DOn = false;
		// The frame is made only when none exists yet, so a main window left by an earlier test
		// class is reused.
		if (MainApp.mainWindow == null) {
			// the demo-mode notice at start is answered with OK
			Timer answer = new Timer(200, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible() && app.DialogWait.ready(w) && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
			});
			answer.start();
			new MainFrame();
			answer.stop();
		}
	}

	/** A section with one line named name, from (0, 10) to (100, 10) along the section. */
	private static ProfileEditor sectionWithLine(String title, String name) {
		ProfileEditor editor = new ProfileEditor(title);
		// Vertices (0, 0) and (60, 80) make a section 100 long, so the line from along-distance 0
		// to 100 at height 10 spans all of it.
		editor.addPoint(new Point2D.Double(0, 0));
		editor.addPoint(new Point2D.Double(60, 80));
		Vector line = new Vector();
		line.add(new Point2D.Float(0f, 10f));
		line.add(new Point2D.Float(100f, 10f));
		Vector lines = new Vector();
		lines.add(line);
		Vector names = new Vector();
		names.add(name);
		editor.setLines(lines);
		editor.setLineNames(names);
		return editor;
	}

	@Test
	void sectionFromTwoBoreholesSpansThemAlongAndInDepth() {
		// as "Cross-section from boreholes" builds it from the chosen boreholes
		QuabebexProfile first = new QuabebexProfile("B1", 1000, 2000, 100);
		// B2 lies 30 east and 40 north of B1, so the section is 50 long, and the values 100 and 90
		// give its vertical range.
		QuabebexProfile second = new QuabebexProfile("B2", 1030, 2040, 90);
		ProfileEditor editor = new ProfileEditor("S1");
		editor.addQuabebexAndRedraw(first);
		editor.addQuabebexAndRedraw(second);
		// the same borehole again right after itself adds no vertex
		editor.addQuabebexAndRedraw(second);
		editor.rebuild();

		assertEquals(2, editor.getPoints().size());
		assertArrayEquals(new float[] { 0f, 50f }, editor.getCumulativeLengths(), 1e-4f);
		assertEquals(0.0, editor.getBounds().minX, 1e-6);
		assertEquals(50.0, editor.getBounds().maxX, 1e-4);
		assertEquals(90.0, editor.getBounds().minY, 1e-6);
		assertEquals(100.0, editor.getBounds().maxY, 1e-6);
		assertEquals(1000.0, editor.boundingBox.minX, 1e-6);
		assertEquals(2040.0, editor.boundingBox.maxY, 1e-6);
		// Along-distance 25 of 50 is halfway, so the map point is the midpoint (1015, 2020) of the
		// two boreholes.
		Point3d halfway = editor.pointAt(25, 95);
		assertEquals(1015.0, halfway.x, 1e-6);
		assertEquals(2020.0, halfway.y, 1e-6);
	}

	@Test
	void lineIsDensifiedThinnedAndRenamedAndTheRenameUndone() {
		ProfileEditor editor = sectionWithLine("S2", "Clay");
		Vector line = (Vector) editor.getLines().get(0);

		// Spacing 10 over length 100 gives the 11 points 0, 10, … 100, so index 5 lies at 50.
		editor.densifyLines(10, "all", -1);
		assertEquals(11, line.size());
		assertEquals(50f, ((Point2D.Float) line.get(5)).x, 1e-4f);

		// The expected points 0, 30, 60, 90 and 100 are those kept when a point must lie at least
		// 25 from the last one kept, with the end point always kept.
		editor.thinLines(25, "all", -1);
		assertEquals(5, line.size());
		assertEquals(30f, ((Point2D.Float) line.get(1)).x, 1e-4f);
		assertEquals(100f, ((Point2D.Float) line.get(4)).x, 1e-4f);

		// Renaming "clay" changes "Clay", and counting "SAND" finds "Sand", so both calls match
		// names without regard to case.
		editor.renameLine("clay", "Sand");
		assertEquals(1, editor.countLinesNamed("SAND"));
		assertEquals(0, editor.countLinesNamed("Clay"));
		assertTrue(editor.canUndo());

		// One undo brings back the old name.
		editor.undo();
		assertEquals(1, editor.countLinesNamed("Clay"));
		assertEquals(0, editor.countLinesNamed("Sand"));
	}

	@Test
	void sectionEndingAtTheFirstVertexIsPutInFrontWithoutRepeatingTheSharedVertex() {
		ProfileEditor editor = sectionWithLine("S4", "Clay");
		ProfileEditor before = new ProfileEditor("S5");
		// S5 ends at (0, 0), the first vertex of S4, so it goes in front and the shared vertex
		// appears once, giving -60, 0 and 60.
		before.addPoint(new Point2D.Double(-60, -80));
		before.addPoint(new Point2D.Double(0, 0));
		Vector chosen = new Vector();
		chosen.add(before);
		// as "Load cross-sections" joins a chosen section to a loaded one
		assertTrue(editor.attachSegments(chosen));

		assertEquals(3, editor.getPoints().size());
		assertEquals(-60.0, ((Point2D.Double) editor.getPoints().get(0)).x, 1e-9);
		assertEquals(0.0, ((Point2D.Double) editor.getPoints().get(1)).x, 1e-9);
		assertEquals(60.0, ((Point2D.Double) editor.getPoints().get(2)).x, 1e-9);
	}

	@Test
	void lineOfTwoPointsWithinOneSegmentIsTakenForTheLayers() {
		ProfileEditor editor = sectionWithLine("S6", "Clay");
		Vector names = new Vector();
		names.add("Clay");
		// as the layer calculation collects the lines of each unit
		editor.cacheSegments(names);

		assertEquals(1, editor.getSections("Clay").size());
		assertEquals(2, ((Object[]) editor.getSections("Clay").get(0)).length);
	}

	@Test
	void savedSectionLoadsBackWithItsVerticesAndLines() throws Exception {
		ProfileEditor editor = sectionWithLine("S3", "Clay");
		String file = dir.resolve("sections.svps").toString();
		// as "Save cross-sections as" writes the chosen sections
		Vector chosen = new Vector();
		chosen.add(editor);
		MainApp.mainWindow.saveProject(file, chosen, true, false, true);

		// as "Load cross-sections" reads them
		Vector sections = new ProjectXmlHandler2(file).getProfileViews();
		// The file holds only the one section passed in the vector of chosen sections.
		assertEquals(1, sections.size());
		ProfileEditor back = (ProfileEditor) sections.get(0);
		assertEquals("S3", back.getName());
		assertEquals(2, back.getPoints().size());
		assertEquals(60.0, ((Point2D.Double) back.getPoints().get(1)).x, 1e-9);
		assertEquals(1, back.getLines().size());
		assertEquals(1, back.countLinesNamed("Clay"));
		Vector line = (Vector) back.getLines().get(0);
		assertEquals(2, line.size());
		assertEquals(100f, ((Point2D.Float) line.get(1)).x, 1e-4f);
		assertEquals(10f, ((Point2D.Float) line.get(1)).y, 1e-4f);
	}
}
