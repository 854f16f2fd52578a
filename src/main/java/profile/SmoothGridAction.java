/*
 * Shows the smoothing dialog for the layer's grid, keeping a single instance in layer.controller.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.SmoothingDialog;

/** 
 * Zeigt den Dialog zur Glaettung der
 * Rasterdaten an
 */
class SmoothGridAction implements ActionListener {
    final HeightGridLayer layer;

    SmoothGridAction(HeightGridLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The first click only constructs the dialog; later clicks centre it on the main frame,
        // raise it and make it visible again.
        if (this.layer.controller == null) {
            this.layer.controller = new SmoothingDialog(MainApp.mainWindow, MainApp.localize("Grid glaetten"), this.layer.getSelf());
        } else {
            this.layer.controller.setLocationRelativeTo(MainApp.mainFrame);
            this.layer.controller.toFront();
            this.layer.controller.setVisible(true);
        }
    }
}
