package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class GridOkListener implements ActionListener {
	final GridSettingsDialog dialog;

	GridOkListener(GridSettingsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Field text of the grid area or cell size that does not parse keeps the dialog open with a
	 * warning, and the window is no longer busy.
	 */
	public void actionPerformed(ActionEvent event) {
		dialog.result = "OK";
		if (dialog.dataSource == null) {
			// nothing to export without a data source
		} else {
			dialog.progressBar.setValue(0);
			// The export runs synchronously on the event thread, so the progress bar is painted
			// directly to show the reset at once.
			dialog.progressBar.update(dialog.progressBar.getGraphics());
			if (MainApp.mainWindow != null) {
				MainApp.mainWindow.setBusy (true);
			}			
			// Call the method that does the grid bulding
			String keyString = (String) dialog.featureCombo.getSelectedItem(); 
								// This is the key whose members are in the list
			int valueFieldIndex = dialog.fieldNames.indexOf(dialog.fieldCombo.getSelectedItem());
			
			double xMin, yMin, xMax, yMax, cellSize;
			try {
				xMin = Double.parseDouble (dialog.xMinField.getText()); // x minimum of grid
				yMin = Double.parseDouble (dialog.yMinField.getText()); // y minimum of grid
				xMax = Double.parseDouble (dialog.xMaxField.getText()); // x maximum of grid
				yMax = Double.parseDouble (dialog.yMaxField.getText()); // y maximum of grid
				cellSize = Double.parseDouble (dialog.cellSizeField.getText()); // cell size in x and y direction using
																				// the same coordinate system (and units!)
			} catch (NumberFormatException ex) {
				if (MainApp.mainWindow != null) {
					MainApp.mainWindow.setBusy (false);
				}
				JOptionPane.showMessageDialog(dialog, MainApp.localize("ist keine gueltige Zahl"),
						MainApp.localize("Ungueltige Eingabe"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			float priorityValue = 1.0e33f;
			if (dialog.priorityCheckBox.isSelected()) {
				priorityValue = Float.parseFloat((String) dialog.priorityCombo.getSelectedItem());
			}
			
			// The center flag selects cell-center sampling. False selects the area method.
			dialog.dataSource.exportGeofactor(keyString, xMin, yMin, xMax, yMax, cellSize, valueFieldIndex,
				dialog.centerRadio.isSelected(), priorityValue, dialog.progressBar);
		}
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.setBusy (false);
		}		
		dialog.setVisible(false);
		}

}
