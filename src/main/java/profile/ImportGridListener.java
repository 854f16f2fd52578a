/*
 * Reads an elevation grid from an ASC, BGRID, GRD or RST file, passes the vertices the grid builds
 * from its cells to setTriangles of the TIN layer, and then refreshes every view.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import contour.ElevationGrid;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

// Raster als TIN importieren: the grid cells with data at all four corners become the triangles
class ImportGridListener implements ActionListener {
	final TinViewObject layer;
	ImportGridListener(TinViewObject layer) {
		this.layer = layer;
	}
	public void actionPerformed(ActionEvent e) {
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		// Each description pairs with the extension at the same index in the other list.
		fileNames.add(new String(MainApp.localize("ESRI Grids *.asc")));
		extensions.add(new String("ASC"));
		fileNames.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		extensions.add(new String("BGRID"));
		fileNames.add(new String(MainApp.localize("SURFER ASCII-Grids *.grd")));
		extensions.add(new String("GRD"));
		fileNames.add(new String(MainApp.localize("GeoObject Grids *.rst")));
		extensions.add(new String("RST"));
		String path = FileDialogs.openFile(MainApp.localize("Raster als TIN importieren (asc/bgrid/grd/rst)"), fileNames, extensions);
		if (path == null)
			return;
		ElevationGrid grid = new ElevationGrid(path, false);
		// A grid that could not be read ends the action silently, with no message and no change to
		// the layer.
		if (!grid.valid)
			return;
		// The busy state covers only the triangulation step; the file dialog and the grid reading
		// run before it.
		MainApp.mainWindow.setBusy(true);
		layer.setTriangles(grid.buildCellVertices());
		MainApp.mainWindow.setBusy(false);
		MainApp.mainWindow.refreshAllViews();
	}
}
