/*
 * Lets the user pick a grid file in one of five formats and passes its path to the
 * GeologicalUnit's loadSecondary, where the base import uses openPath instead. The busy flag is
 * set after loading, and all views are refreshed. A cancelled dialog leaves the unit unchanged.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ImportTopGridAction implements ActionListener {

	final GeologicalUnit owner ;

	ImportTopGridAction(GeologicalUnit owner) {
		this.owner=owner ;
	}

	public void actionPerformed(ActionEvent e) {
		// The label at each index of fileNames goes with the extension at the same index of
		// extensions.
		Vector fileNames=new Vector();
		Vector extensions=new Vector();
		fileNames.add(new String(MainApp.localize("GeoObject Grids *.rst"))) ;
		extensions.add(new String("RST")) ;
		fileNames.add(new String(MainApp.localize("Binaeres Grid *.BGRID"))) ;
		extensions.add(new String("BGRID")) ;
		fileNames.add(new String(MainApp.localize("SURFER ASCII-Grids *.grd"))) ;
		extensions.add(new String("GRD")) ;
		fileNames.add(new String(MainApp.localize("Binaeres Grid *.BGF"))) ;
		extensions.add(new String("BGF")) ;
		fileNames.add(new String(MainApp.localize("ESRI Grids *.asc"))) ;
		extensions.add(new String("ASC")) ;

		String path=FileDialogs.openFile(MainApp.localize("Grid als Top importieren"),fileNames,extensions);

		if (path!=null) {
			owner.loadSecondary(path);

			owner.busy=true ;
			MainApp.mainWindow.refreshAllViews();
		}

	}
}
