/*
 * On window close, deletes the dialog's temporary files, empties their list, hides and disposes
 * the dialog, then reports it closed to the main window.
 */
package app.extraction.ui;

import app.MainApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {
	final VoxelCombineDialog dialog;
	DialogWindowListener(VoxelCombineDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void windowClosing(WindowEvent evt) {
		dialog.deleteTempFiles();
		dialog.tempFiles.clear();
		dialog.setVisible(false);
		dialog.dispose();
		MainApp.mainWindow.dialogClosed(dialog.getDialog());
	}
}
