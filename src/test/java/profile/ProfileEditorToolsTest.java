/*
 * Drives the section view's line tools with made-up mouse events. A section is added to the main
 * window and shown, a toolbar button found by its localised tool tip is clicked, and presses,
 * drags and releases are sent to the canvas. Each step runs on the event thread through
 * invokeAndWait, so the assertions see the finished edits. A smaller pixel y gives a higher z.
 */
package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.MainApp;
import app.ui.MainFrame;
import app.ui3.ProfileView;
import app.ui3.ProfileWindow;

/**
 * The line tools of the section editor's toolbar, used with the mouse on a cross-section shown in
 * the main window's section view.
 */
class ProfileEditorToolsTest {

	@BeforeAll
	static void mainWindow() {
		MainApp.isView3DOn = false;
		// the demo-mode notice at start is answered with OK
		Timer answer = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && app.DialogWait.ready(w) && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
		});
		// The timer polls every 200 ms on the event thread and runs only while the MainFrame
		// constructor runs, answering the start notice with OK.
		answer.start();
		new MainFrame();
		answer.stop();
	}

	/**
	 * Searches the container tree depth first for a button whose tool tip equals the localised
	 * text of tip, and returns null if there is none.
	 */
	private static AbstractButton tool(Container c, String tip) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && MainApp.localize(tip).equals(((AbstractButton) child).getToolTipText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = tool((Container) child, tip);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void mouse(ProfileView canvas, int id, int x, int y, int clicks) {
		// Button 1 is marked as held for presses and drags, and as up for releases and clicks.
		int mask = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
		canvas.dispatchEvent(new MouseEvent(canvas, id, 0, mask, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	/**
	 * Sends a press, a release and a click at one point, with clicks as the click count, so 2
	 * makes a double click.
	 */
	private static void click(ProfileView canvas, int x, int y, int clicks) {
		mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y, clicks);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y, clicks);
		mouse(canvas, MouseEvent.MOUSE_CLICKED, x, y, clicks);
	}

	private static float z(Vector line, int i) {
		// A line vertex keeps its along-section distance in x and its height in y, so y is read as
		// the height.
		return ((Point2D.Float) line.get(i)).y;
	}

	@Test
	void drawEditAndCutChangeTheLinesOfTheShownSection() throws Exception {
		ProfileEditor section = new ProfileEditor("Tools1");
		section.addPoint(new Point2D.Double(0, 0));
		section.addPoint(new Point2D.Double(60, 80));
		MainApp.mainWindow.addLayer(section);
		// as "show selected cross-section" of the map's popup menu
		MainApp.mainWindow.showProfile(section);
		ProfileWindow window = MainApp.mainWindow.getSectionPanel().getLineView();
		ProfileView canvas = window.getProfileCanvas();
		SwingUtilities.invokeAndWait(() -> {
			// draw: three clicks, the last one a double click, give a line of three vertices
			tool(window, "Linie malen").doClick();
			click(canvas, 20, 20, 1);
			click(canvas, 60, 60, 1);
			click(canvas, 100, 20, 1);
			// The repeated click at 100, 20 with count 2 ends the line without adding a fourth
			// vertex.
			click(canvas, 100, 20, 2);
		});
		assertEquals(1, section.getLines().size());
		Vector line = (Vector) section.getLines().get(0);
		assertEquals(3, line.size());
		assertEquals("NN", section.lineNames.get(0));
		assertTrue(z(line, 1) < z(line, 0) && z(line, 1) < z(line, 2));

		SwingUtilities.invokeAndWait(() -> {
			// edit: the middle vertex is dragged up above the others
			tool(window, "Linie editieren").doClick();
			// The press at 61, 59 lies one pixel off the middle vertex drawn at 60, 60 and still
			// picks it.
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 61, 59, 1);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, 60, 5, 1);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, 60, 5, 1);
		});
		line = (Vector) section.getLines().get(0);
		assertTrue(z(line, 1) > z(line, 0) && z(line, 1) > z(line, 2));

		SwingUtilities.invokeAndWait(() -> {
			// cut at the middle vertex: two lines of the same name meet there
			tool(window, "Linie teilen").doClick();
			// Clicking the moved vertex splits the line there, and the end of the first part must
			// equal the start of the second.
			click(canvas, 60, 5, 1);
		});
		assertEquals(2, section.getLines().size());
		assertEquals(section.lineNames.get(0), section.lineNames.get(1));
		Vector first = (Vector) section.getLines().get(0), second = (Vector) section.getLines().get(1);
		assertEquals(2, first.size());
		assertEquals(2, second.size());
		assertEquals(first.get(1), second.get(0));

		// One undo reverses the cut and leaves a single line again.
		section.undo();
		assertEquals(1, section.getLines().size());
	}
}
