package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class GridOkListener implements ActionListener {
	final GridSettingsDialog dialog;

	GridOkListener(GridSettingsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Field text that does not parse throws a NumberFormatException out of here. That happens
	 * after setBusy(true) and before setBusy(false) and hiding.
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
			
			double xMin = Double.parseDouble (dialog.xMinField.getText()); // x minimum of grid
			double yMin = Double.parseDouble (dialog.yMinField.getText()); // y minimum of grid
			double xMax = Double.parseDouble (dialog.xMaxField.getText()); // x maximum of grid
			double yMax = Double.parseDouble (dialog.yMaxField.getText()); // y maximum of grid
			double cellSize = Double.parseDouble (dialog.cellSizeField.getText()); // cell size in x and y direction using
																				   // the same coordinate system (and units!)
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
