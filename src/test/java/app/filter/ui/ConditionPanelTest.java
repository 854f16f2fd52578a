/*
 * Builds a main window and adds to it a 2 x 1 x 2 voxel model whose view settings name a legend
 * file. It then opens the condition panel of a raster map's filter dialog. After the localized
 * Voxel entry is chosen in one combo box, the combo box that lists the model's integer column unit
 * must accept unit as its selection. Combo boxes are located by an item they hold, not by their
 * position.
 */
package app.filter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.ui.MainFrame;
import app.voxel.io.VoxelData;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;
import app.voxel.io.VoxelViewDialog;
import profile.RasterMap;

class ConditionPanelTest {

	/** The combo box of the panel that lists the item. */
	private static JComboBox combo(Container c, Object item) {
		for (Component ch : c.getComponents()) {
			if (ch instanceof JComboBox)
				for (int i = 0; i < ((JComboBox) ch).getItemCount(); i++)
					if (item.equals(((JComboBox) ch).getItemAt(i)))
						return (JComboBox) ch;
			// A nested container that holds the item is searched twice, once to test and once to
			// return its combo box.
			if (ch instanceof Container && combo((Container) ch, item) != null)
				return combo((Container) ch, item);
		}
		return null;
	}

	@Test
	void anIntegerColumnOfAVoxelModelWithLegendCanBeChosenInTheFilterOfAGrid(@TempDir Path dir) throws Exception {
		// the demo-mode notice is answered with OK, as a user would
		javax.swing.Timer ok = new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isVisible() && app.DialogWait.ready(w))
					w.dispose();
		});
		// The timer fires on the event thread while the frame is built on the test thread, so a
		// blocking demo-mode notice gets closed.
		ok.start();
		new MainFrame();
		ok.stop();
		Path csv = dir.resolve("model.csv");
		Files.writeString(csv, "sorting +Z +Y +X\nnx 2\nny 1\nnz 2\nxllcorner 100\nyllcorner 200\nzllcorner -10\n"
				+ "dx 10\ndy 10\ndz 5\nnodata_value -9999\nporosity,unit\nfloat,int\n0.25,3\n0.5,4\n-9999,5\n0.75,6\n");
		VoxelModel model = new VoxelModel("V");
		model.setVoxelData(new VoxelData(VoxelReader.readCsvHeader(csv.toString())));
		VoxelViewDialog settings = new VoxelViewDialog(MainApp.mainWindow, "V");
		// The legend file is set before the settings are attached to the model.
		settings.setLegendFile("units");
		model.setViewSettings(settings);
		// The model goes straight into the main window's layer list, which is where the panel's
		// lists draw from.
		MainApp.mainWindow.getLayers().add(model);

		// the filter dialog of a grid layer, with the voxel model's integer column chosen
		ConditionPanel panel = new ConditionPanel(false);
		panel.setDialog(new DimensionDialog(MainApp.mainWindow, "Filter", new RasterMap("R")));
		combo(panel, MainApp.localize("Voxel")).setSelectedItem(MainApp.localize("Voxel"));
		JComboBox attributes = combo(panel, "unit");
		attributes.setSelectedItem("unit");
		assertEquals("unit", attributes.getSelectedItem());
	}
}
