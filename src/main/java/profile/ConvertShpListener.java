/*
 * Opens the grid settings dialog for converting the layer's shapefile on first use and keeps it in
 * layer.dataSource. Later activations only reload that dialog's keys.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.GridSettingsDialog;

class ConvertShpListener implements ActionListener {

	final ShapefileLayer layer;


	ConvertShpListener(ShapefileLayer parent) { layer = parent;   }

    @Override
    public void actionPerformed(ActionEvent em) {
        if(layer.dataSource == null)
            layer.dataSource = new GridSettingsDialog(MainApp.localize("Konvertiere SHP zu Geofaktor"), layer.self());
        else
        	layer.dataSource.reloadKeys();
    }
}
