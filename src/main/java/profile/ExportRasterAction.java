/*
 * Offers five grid formats in a save dialog and hands the chosen path, together with its extension
 * as the format key, to the grid's save method.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Saves the grid of the owning GridView in the format the chosen file extension names.
 */
class ExportRasterAction implements ActionListener {
	final GridView ownerRef;

	ExportRasterAction(GridView owner) {
		this.ownerRef = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// Without a loaded grid the action does nothing, not even show the dialog.
		if (ownerRef.grid == null)
			return;
		Vector<String> fileNames = new Vector<String>();
		// Each description in fileNames pairs with the extension at the same index in
		// extensionVector, so the two lists must always be extended together and in the same
		// order.
		Vector<String> extensionVector = new Vector<String>();
		fileNames.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
		extensionVector.add(new String("GRD"));
		fileNames.add(new String(MainApp.localize("GeoObject Grid *.RST")));
		extensionVector.add(new String("RST"));
		fileNames.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		extensionVector.add(new String("BGRID"));
		fileNames.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
		extensionVector.add(new String("BGF"));
		fileNames.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
		extensionVector.add(new String("ASC"));
		String path = FileDialogs.saveFile(MainApp.localize("Raster speichern als") + ":", fileNames, extensionVector,
				MainApp.mainFrame);
		if (path != null) {
			// The format is taken from the extension of the returned path as FileNameUtils reads
			// it, not from a separate choice in the dialog.
			ownerRef.grid.save(path, FileNameUtils.getExtension(path));
		}
	}
}
