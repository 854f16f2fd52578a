/*
 * Checks that the profile-type table of ModelViewerDialog takes the upper-right corner of the
 * project extent from a voxel model whose cells come from an irregular GVMD header. The test
 * builds the main window, writes a model file with two cells, adds the model to the window's
 * layers and validates the table.
 */
package profile.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.ui.MainFrame;
import app.voxel.io.VoxelData;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;
import app.voxel.io.VoxelViewDialog;

class ProfileTypeSettingsPanelTest {

	@Test
	void theExtentOfAnIrregularVoxelModelReachesItsLastCell(@TempDir Path dir) throws Exception {
		// message dialogs are answered with OK, as a user would
		javax.swing.Timer ok = new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isVisible() && app.DialogWait.ready(w))
					w.dispose();
		});
		// The timer runs through frame creation and table validation and is stopped before the
		// assertions.
		ok.start();
		new MainFrame();
		// 10 m cells from (100, 200) to (200, 300)
		Path gvmd = dir.resolve("model.gvmd");
		// A tab-separated header: one row of column names, one row of column types, then one row
		// per cell. The two cells span (100, 200)–(110, 210) and (190, 290)–(200, 300).
		Files.writeString(gvmd, "xy_irregular=true\nxmin\tymin\tzmin\txmax\tymax\tzmax\tunit\n"
				+ "float\tfloat\tfloat\tfloat\tfloat\tfloat\tint\n100\t200\t0\t110\t210\t5\t1\n190\t290\t0\t200\t300\t10\t2\n");
		VoxelModel model = new VoxelModel("V");
		model.setVoxelData(new VoxelData(VoxelReader.readGvmdHeader(gvmd.toString())));
		model.setViewSettings(new VoxelViewDialog(MainApp.mainWindow, "V"));
		MainApp.mainWindow.getLayers().add(model);

		ModelViewerDialog viewer = new ModelViewerDialog(MainApp.mainWindow, "Profile types", null);
		boolean valid = viewer.tablePanel.validateAndStore();
		ok.stop();
		assertTrue(valid);
		// The expected 195 and 295 are the centre of the last cell, not its outer edge at 200 and
		// 300.
		assertEquals(195, viewer.project.xUpperRight, 1e-3);
		assertEquals(295, viewer.project.yUpperRight, 1e-3);
	}
}
