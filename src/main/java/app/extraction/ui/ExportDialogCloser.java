package app.extraction.ui;

import app.MainApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class closes the dialog, when
 * one clicks on the close button in the
 * frame corner.
 *
 */
class ExportDialogCloser extends WindowAdapter {

	final VoxelExportDialog dialog;
	
	ExportDialogCloser(VoxelExportDialog dialog) {
		this.dialog = dialog;
	}
	
    /**
     * Same teardown as the Close button: hide, dispose, then unregister from the main window.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    	dialog.dispose();
    	MainApp.mainWindow.dialogClosed(dialog.getDialog());
    }
}
