package app.voxel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.MainApp;
import app.ui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import profile.GridSession;

class VoxelViewDialogTest {

	static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane)
				return (JOptionPane) child;
			if (child instanceof Container) {
				JOptionPane p = find((Container) child);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/**
	 * The model "Pores" of 3 columns of 1 m from x 0 to 3, 2 rows and 2 layers, shown as it is
	 * loaded; its cells hold their index, but for the cell noDataCell (none when -1).
	 */
	static VoxelModel pores(Path dir, int noDataCell) throws Exception {
		// the demo-mode notice is answered with OK
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && app.DialogWait.ready(w) && find(((JDialog) w).getContentPane()) != null)
							find(((JDialog) w).getContentPane()).setValue(JOptionPane.OK_OPTION);
				});
			}
		}, 200, 200);
		MainApp.isView3DOn = false;
		if (MainApp.mainWindow == null)
			new MainFrame();
		StringBuilder text = new StringBuilder("sorting +Z +Y +X\nnx 3\nny 2\nnz 2\nxllcorner 0\nyllcorner 0\n"
				+ "zllcorner 0\ndx 1\ndy 1\ndz 1\nnodata_value -9999\nporosity\nfloat\n");
		for (int i = 0; i < 12; i++)
			text.append(i == noDataCell ? -9999 : i).append('\n');
		Path file = dir.resolve("model.csv");
		Files.writeString(file, text.toString());
		VoxelModel[] model = new VoxelModel[1];
		SwingUtilities.invokeAndWait(() -> model[0] = GridSession.createVoxelModel("Pores", file.toString(), "", "",
				"porosity", "-", "-", null));
		return model[0];
	}

	@Test
	void aModelWithMoreColumnsThanRowsLoadsWithAllItsCellsSelected(@TempDir Path dir) throws Exception {
		// the sections across the 3 columns and the 2 rows are built as the model is shown
		VoxelModel model = pores(dir, 5);
		assertEquals(11, model.getSelectedCount());
	}

	@Test
	void theCellsAtAPointAreThoseOfTheColumnItLiesIn(@TempDir Path dir) throws Exception {
		// x 2.7 lies in the last column, in the half nearer its right edge
		Vector cells = pores(dir, -1).findCellsAlong(2.7f, 0.2f);
		assertNotNull(cells);
		assertEquals(2, cells.size());
		assertEquals(2, ((ModelPlacement) cells.get(0)).col);
	}

	@Test
	void theCutAngleSliderTurnsTheCutAndTheSteepnessSliderTiltsIt(@TempDir Path dir) throws Exception {
		VoxelModel model = pores(dir, -1);
		VoxelViewDialog dialog = model.getViewSettings();
		// the slider moved to 120 and released
		SwingUtilities.invokeAndWait(() -> {
			dialog.cutAngleSlider.setValue(120);
			for (MouseListener l : dialog.cutAngleSlider.getMouseListeners())
				if (l instanceof AlphaSliderListener)
					l.mouseReleased(null);
		});
		assertEquals(120, model.getClipPlane().getAzimuth(), 1e-6);
		assertEquals(90, model.getClipPlane().getElevation(), 1e-6);
		// the steepness slider tilts the cut and keeps its direction
		SwingUtilities.invokeAndWait(() -> {
			dialog.cutSteepnessSlider.setValue(150);
			for (MouseListener l : dialog.cutSteepnessSlider.getMouseListeners())
				if (l instanceof RotationSliderListener)
					l.mouseReleased(null);
		});
		assertEquals(120, model.getClipPlane().getAzimuth(), 1e-6);
		assertEquals(-dialog.cutSteepness, model.getClipPlane().getElevation(), 1e-4);
	}
}
