/*
 * Handles the grid save command: asks for a target file, offering five grid formats, and writes
 * the owner's grid, passing the chosen file's extension as the format.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;

class SaveGridAction implements ActionListener {

	final HeightGridLayer owner;

	SaveGridAction(HeightGridLayer layer) {

		owner = layer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Vector fileTypeDefs = new Vector();
		Vector fileExtensions = new Vector();

		// Labels and extensions are kept in matching order, so entry i of one list belongs to
		// entry i of the other.
		fileTypeDefs.add(new String(MainApp
				.localize("Surfer ASCII-Grid *.GRD") ));
		fileExtensions.add(new String("GRD"));

		fileTypeDefs.add(new String(MainApp
				.localize("GeoObject Grid *.RST") ));
		fileExtensions.add(new String("RST"));
		
		fileTypeDefs.add(new String(MainApp
				.localize("Binaeres Grid *.BGRID")));
		fileExtensions.add(new String("BGRID"));

		fileTypeDefs.add(new String(MainApp
				.localize("Binaeres Grid *.BGF")) );
		fileExtensions.add(new String("BGF"));
		
		fileTypeDefs.add(new String(MainApp
				.localize("ESRI ASC-Grid *.ASC") ));
		fileExtensions.add(new String("ASC"));		

		String saveAs = FileDialogs.saveFile(MainApp
				.localize("Raster speichern als") + ":",
				fileTypeDefs, fileExtensions, MainApp.mainFrame);

		// A null name means the dialog was cancelled and nothing is written.
		if (saveAs != null) {

			owner.grid.save(saveAs,FileNameUtils.getExtension( saveAs ) );

		}
	}
}
