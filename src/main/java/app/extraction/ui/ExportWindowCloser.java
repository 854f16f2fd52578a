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
class ExportWindowCloser extends WindowAdapter {

	final RasterExtractionDialog dialog;
	
	ExportWindowCloser(RasterExtractionDialog dialog) {
		this.dialog = dialog;
	}
	
    /**
     * Closing the window frame hides and disposes the dialog, then unregisters it from the main
     * window.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    	dialog.dispose();
    	MainApp.mainWindow.dialogClosed(dialog.getDialog());
    }
}
