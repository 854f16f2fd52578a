package app.voxel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.MainApp;
import app.ui.MainFrame;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import profile.GridSession;
import profile.ProfileEditor;

class VoxelSectionTest {

	@Test
	void modelOfAnOpenedProjectIsDrawnWhereTheSectionCrossesIt(@TempDir Path dir) throws Exception {
		// the demo-mode notice and other message boxes are answered with OK
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && app.DialogWait.ready(w) && VoxelViewDialogTest.find(((JDialog) w).getContentPane()) != null)
							VoxelViewDialogTest.find(((JDialog) w).getContentPane()).setValue(JOptionPane.OK_OPTION);
				});
			}
		}, 200, 200);
		MainApp.isView3DOn = false;
		MainApp.startProject = null;
		MainFrame frame = new MainFrame();
		// 2 x 2 x 2 cells from x 100 to 120, y 200 to 220, z 0 to 10
		Path csv = dir.resolve("model.csv");
		Files.writeString(csv, "sorting +Z +Y +X\nnx 2\nny 2\nnz 2\nxllcorner 100\nyllcorner 200\nzllcorner 0\n"
				+ "dx 10\ndy 10\ndz 5\nnodata_value -9999\nporosity\nfloat\n1\n2\n3\n4\n5\n6\n7\n8\n");
		VoxelModel[] voxel = new VoxelModel[1];
		SwingUtilities.invokeAndWait(() -> voxel[0] = GridSession.createVoxelModel("Pores", csv.toString(), "", "",
				"porosity", "-", "-", null));
		// a section 40 m long along y = 205 that crosses the model from 10 m to 30 m
		ProfileEditor section = new ProfileEditor("P1");
		section.addPoint(new Point2D.Double(90, 205));
		section.addPoint(new Point2D.Double(130, 205));
		File file = dir.resolve("voxel.gsipr").toFile();
		MainApp.layers.removeAllElements();
		frame.saveProject(file.getPath(), new Vector(List.of(voxel[0], section)), false, false, true);
		frame.dispose();

		// opened from the command line, as loadProject reads it, and shown in the section window at
		// an exaggeration of 2, rendered at 0.25 m per pixel
		MainApp.layers.removeAllElements();
		MainApp.startProject = file.getPath();
		MainFrame opened = new MainFrame();
		MainApp.startProject = null;
		ProfileEditor read = (ProfileEditor) MainApp.getLayers().stream().filter(ProfileEditor.class::isInstance).findFirst().get();
		opened.getSectionView().getLineView().setActiveProfile(read, true);
		opened.getSectionView().getLineView().getProfileCanvas().setVerticalScale(2f);
		BufferedImage image = opened.getSectionView().getLineView().renderImage(0.25f, null);
		assertEquals(160, image.getWidth());
		assertEquals(80, image.getHeight());
		// the image spans 40 m by 10 m of section, w 0 at the left edge and z 10 at the top;
		// each cell as {w, z, column, layer} at its middle
		int[][] cells = { { 15, 2, 0, 0 }, { 15, 7, 0, 1 }, { 25, 2, 1, 0 }, { 25, 7, 1, 1 } };
		VoxelModel model = (VoxelModel) MainApp.getLayers().stream().filter(VoxelModel.class::isInstance).findFirst().get();
		for (int[] c : cells)
			assertEquals(model.getViewSettings().colorForCell(c[2], 0, c[3]).getRGB(),
					image.getRGB(c[0] * image.getWidth() / 40, (10 - c[1]) * image.getHeight() / 10), "cell " + c[2] + ",0," + c[3]);
		assertEquals(0xffffffff, image.getRGB(5 * image.getWidth() / 40, image.getHeight() / 2));
		assertEquals(0xffffffff, image.getRGB(35 * image.getWidth() / 40, image.getHeight() / 2));
		opened.dispose();
		MainApp.layers.removeAllElements();
	}
}
