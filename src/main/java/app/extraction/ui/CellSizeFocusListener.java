/*
 * Resets the voxel export dialog's cell size text to "1" whenever the field gains or loses focus
 * while its text does not parse as a double.
 */
package app.extraction.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class CellSizeFocusListener implements FocusListener {

	/**
	 * The dialog supplies both the parse check and the field that gets reset.
	 */
	final VoxelExportDialog dialog;
	
	CellSizeFocusListener(VoxelExportDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		if (!dialog.isCellSizeValid())
			dialog.cellSizeField.setText("1");
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!dialog.isCellSizeValid())
			dialog.cellSizeField.setText("1");
	}
}
