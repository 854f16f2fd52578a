/*
 * Runs the voxel items of the main window's menus against a 2 x 2 x 2 model, written once to a
 * temporary folder and added as the layer Pores. A daemon timer started before all tests answers
 * each ready message pane with OK and each ready file chooser with the file in answer. A test sets
 * answer just before clicking a save or export button. Dialogs are found among the open windows,
 * and their private buttons and fields are reached by reflection, so these tests rely on the field
 * names as written.
 */
package app.extraction.ui;

import static app.ui.Lookup.item;
import static org.junit.jupiter.api.Assertions.*;

import app.MainApp;
import app.ui.MainFrame;
import app.voxel.io.VoxelModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import contour.ElevationGrid;
import profile.GridSession;
import profile.HeightGridLayer;
import profile.Layer;

/**
 * The voxel tools of the advanced tools menu, run on a small regular model of 2 x 2 x 2 cells.
 */
class VoxelToolsTest {
	/** z runs fastest: porosity 0.25 and 0.5 in the two layers of the first column, no data and 0.75 in the second. */
	static final String MODEL = "sorting +Z +Y +X\nnx 2\nny 2\nnz 2\nxllcorner 100\nyllcorner 200\n"
			+ "zllcorner -10\ndx 10\ndy 10\ndz 5\nnodata_value -9999\nporosity,unit\nfloat,int\n"
			+ "0.25,3\n0.5,4\n0.25,3\n0.5,4\n-9999,5\n0.75,6\n-9999,5\n0.75,6\n";

	/**
	 * Shared by all tests; an already open main window is reused rather than a second one built.
	 */
	static MainFrame frame;
	@TempDir
	static Path dir;
	/** The file the next file chooser is answered with. */
	static volatile File answer;

	@BeforeAll
	static void start() throws Exception {
		// Fires every 200 ms after a first delay of 200 ms, and moves the work onto the event
		// thread so that dialogs and their components are only touched there.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows()) {
						if (!(w instanceof JDialog) || !w.isShowing() || !app.DialogWait.ready(w))
							continue;
						JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
						JFileChooser chooser = find(((JDialog) w).getContentPane(), JFileChooser.class);
						// A message pane is answered before a chooser. A chooser is only answered
						// when answer is set, and answer is cleared at once so a later chooser
						// does not get the same file.
						if (pane != null)
							pane.setValue(JOptionPane.OK_OPTION);
						else if (chooser != null && answer != null) {
							chooser.setSelectedFile(answer);
							answer = null;
							chooser.approveSelection();
						}
					}
				});
			}
		}, 200, 200);
		// Set before the frame is created, so the frame is built with the 3D view off.
		MainApp.isView3DOn = false;
		frame = MainApp.mainWindow != null ? MainApp.mainWindow : new MainFrame();
		model(dir, "Pores");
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

	/**
	 * Writes MODEL as name.csv, then creates the model with the fields porosity and unit and adds
	 * it to the frame on the event thread. The one-element array carries the model out of the
	 * lambda.
	 */
	static VoxelModel model(Path dir, String name) throws Exception {
		Path file = dir.resolve(name + ".csv");
		Files.writeString(file, MODEL);
		VoxelModel[] model = new VoxelModel[1];
		SwingUtilities.invokeAndWait(() -> {
			model[0] = GridSession.createVoxelModel(name, file.toString(), "", "", "porosity", "unit", "-", null);
			frame.addLayer(model[0]);
		});
		return model[0];
	}

	/** Runs the item with that label and returns the dialog of that kind it shows. */
	static <T extends JDialog> T open(String label, Class<T> kind) throws Exception {
		// The menu item is found by its localized label and its listeners are called directly with
		// a null event. After invokeAndWait returns, the first showing window of the wanted kind
		// is returned, or null if none is showing.
		JMenuItem item = item(frame.getJMenuBar().getSubElements(), MainApp.localize(label));
		SwingUtilities.invokeAndWait(() -> {
			for (ActionListener l : item.getActionListeners())
				l.actionPerformed(null);
		});
		for (Window w : Window.getWindows())
			if (kind.isInstance(w) && w.isShowing())
				return kind.cast(w);
		return null;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field inherited from
		// a superclass is not found and the lookup throws.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void click(Object dialog, String button) throws Exception {
		AbstractButton b = (AbstractButton) field(dialog, button);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	static Layer layer(String name) {
		// Returns the first layer with that exact name, or null.
		for (Object o : frame.getLayers())
			if (name.equals(((Layer) o).getName()))
				return (Layer) o;
		return null;
	}

	@Test
	void extractionAddsTheBaseTopAndThicknessOfTheModelAsGrids() throws Exception {
		RasterExtractionDialog dialog = open("Extraktion aus Voxelmodell", RasterExtractionDialog.class);
		((AbstractButton) field(dialog, "upperCheck")).setSelected(true);
		((AbstractButton) field(dialog, "thicknessCheck")).setSelected(true);
		click(dialog, "addToProjectButton");
		dialog.dispose();

		ElevationGrid lower = ((HeightGridLayer) layer("lower_fromVoxel")).getGrid();
		ElevationGrid upper = ((HeightGridLayer) layer("upper_fromVoxel")).getGrid();
		// In the columns at the first x, the lowest cell has data, so the base is zllcorner -10.
		// In the columns at the second x, the lowest cell has no porosity, so the base rises by
		// one dz to -5 and the top is -10 + 2 x 5 = 0.
		assertEquals(-10f, lower.getRawValues()[0]);
		assertEquals(-5f, lower.getRawValues()[1]);
		assertEquals(0f, upper.getRawValues()[1]);
		assertNotNull(layer("thickness_fromVoxel"));
	}

	@Test
	void extractionWritesTheFormatOfALowerCaseEnding() throws Exception {
		RasterExtractionDialog dialog = open("Extraktion aus Voxelmodell", RasterExtractionDialog.class);
		// Set before the click so that the timer answers the save chooser with surf.grd.
		answer = dir.resolve("surf.grd").toFile();
		click(dialog, "saveButton");
		dialog.dispose();
		// The grid is expected under the chosen name with _lower and an upper-case GRD ending
		// appended.
		assertTrue(dir.resolve("surf.grd_lower.GRD").toFile().exists(), "not written as a Surfer grid");
	}

	@Test
	void extractionOfAnIrregularModelEndsAtTheCentreOfItsLastCell() throws Exception {
		// 10 m cells from (100, 200) to (200, 300), only reachable through the dialog's model list
		Path gvmd = dir.resolve("model.gvmd");
		Files.writeString(gvmd, "xy_irregular=true\nxmin\tymin\tzmin\txmax\tymax\tzmax\tunit\n"
				+ "float\tfloat\tfloat\tfloat\tfloat\tfloat\tint\n100\t200\t0\t110\t210\t5\t1\n190\t290\t0\t200\t300\t10\t2\n");
		VoxelModel model = new VoxelModel("Irregular");
		model.setVoxelData(new app.voxel.io.VoxelData(app.voxel.io.VoxelReader.readGvmdHeader(gvmd.toString())));
		RasterExtractionDialog dialog = open("Extraktion aus Voxelmodell", RasterExtractionDialog.class);
		((java.util.Vector) field(dialog, "models")).add(model);
		javax.swing.JComboBox combo = (javax.swing.JComboBox) field(dialog, "modelCombo");
		SwingUtilities.invokeAndWait(() -> {
			combo.addItem("Irregular");
			combo.setSelectedItem("Irregular");
		});
		dialog.dispose();
		// The last cell runs from 190 to 200 in x and from 290 to 300 in y, so its centre is 190 +
		// 10 / 2 = 195 and 290 + 10 / 2 = 295, not the outer edge at 200 and 300.
		assertEquals(195.0, field(dialog, "maxX"));
		assertEquals(295.0, field(dialog, "maxY"));
	}

	@Test
	void exportWritesTheModelAsARegularVoxelFile() throws Exception {
		VoxelExportDialog dialog = open("Export regulaeres Voxelmodell", VoxelExportDialog.class);
		File out = dir.resolve("out.csv").toFile();
		answer = out;
		click(dialog, "exportButton");
		dialog.dispose();
		String text = Files.readString(out.toPath());
		// The no data cells had unit 5 in MODEL, but the export writes -9999 in every field of
		// those cells.
		assertTrue(text.contains("nx 2\nny 2\nnz 2\n"), text);
		// the cells in the order read; those without porosity are not selected and have no data
		assertTrue(text.endsWith("float,int\n0.25,3\n0.5,4\n0.25,3\n0.5,4\n-9999,-9999\n0.75,6\n-9999,-9999\n0.75,6\n"), text);
	}

	/** The calculator window that the menu item opens. */
	static formula.panel.CalculatorWindow calculator() throws Exception {
		JMenuItem item = item(frame.getJMenuBar().getSubElements(), MainApp.localize("Rechner fuer Voxelmodelle"));
		// Only the first listener of the item is run.
		SwingUtilities.invokeAndWait(() -> item.getActionListeners()[0].actionPerformed(null));
		formula.panel.CalculatorWindow window = null;
		// The loop does not stop at the first match, so the last showing calculator window in the
		// list is returned.
		for (Window w : Window.getWindows())
			if (w instanceof formula.panel.CalculatorWindow && w.isShowing())
				window = (formula.panel.CalculatorWindow) w;
		return window;
	}

	/**
	 * Types the result's name and the formula, then the focus leaves the text for the button (on
	 * the event thread, where the window's own focus events read the text too), and applies it.
	 */
	static void calculate(Object panel, String result, String formula) throws Exception {
		javax.swing.JTextField name = (javax.swing.JTextField) field(panel, "nameField");
		javax.swing.JTextArea area = (javax.swing.JTextArea) field(panel, "formulaArea");
		SwingUtilities.invokeAndWait(() -> {
			name.setText(result);
			area.setText(formula);
			// Only the focus listener registered last is called, with a null event.
			area.getFocusListeners()[area.getFocusListeners().length - 1].focusLost(null);
		});
		click(panel, "applyButton");
	}

	@Test
	void voxelCalculatorWritesTheModelWithTheComputedField() throws Exception {
		formula.panel.CalculatorWindow window = calculator();
		Object panel = field(window, "formulaPanel");
		calculate(panel, "double", "\"porosity\" * 2");
		File out = dir.resolve("calc.csv").toFile();
		answer = out;
		click(panel, "saveButton");
		window.dispose();
		String text = Files.readString(out.toPath());
		assertTrue(text.contains("porosity,unit,double\n"), text);
		// Porosity 0.75 doubled gives 1.5. On failure the message adds the panel's formula and
		// selection to the file text.
		assertTrue(text.contains("\n0.75,6,1.5\n"), text + field(panel, "formula") + field(panel, "selectedVoxel"));
	}

	@Test
	void voxelCalculatorTakesAnEarlierResultInsideAFunction() throws Exception {
		formula.panel.CalculatorWindow window = calculator();
		Object panel = field(window, "formulaPanel");
		calculate(panel, "quadruple", "\"porosity\" * 4");
		// the earlier result is offered under its file's path
		Object earlier = ((VoxelModel) layer("Pores")).getVoxelData().getGridSpec().tempPaths.lastElement();
		calculate(panel, "root", "sqrt[\"" + earlier + "\"]");
		File out = dir.resolve("root.csv").toFile();
		answer = out;
		click(panel, "saveButton");
		window.dispose();
		String text = Files.readString(out.toPath());
		// 0.75 x 4 = 3, and the square root of 3 is written as 1.7320508. Both computed columns
		// follow porosity and unit in the order they were made.
		assertTrue(text.contains("\n0.75,6,3,1.7320508\n"), text);
	}
}
