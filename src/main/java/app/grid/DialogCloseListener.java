/*
 * Hides and disposes the outlier dialog when its window is closed, then reports it to the main
 * window through dialogClosed, the same steps its close button takes.
 */
package app.grid;

import app.MainApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    final RasterOutlierDialog dialog;

    DialogCloseListener(RasterOutlierDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
        MainApp.mainWindow.dialogClosed(dialog.asDialog());
    }
}
