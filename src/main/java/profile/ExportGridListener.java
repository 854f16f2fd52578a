/*
 * Clips a GridView's elevation grid to the polygons in MainApp's clipboard and saves the clipped
 * grid in a format chosen in a save dialog. Polygons must have been copied first, or an error
 * dialog stops the action. Each cell keeps its value only when its position lies inside the
 * polygon set; otherwise it is set to 1.0E33. Nothing happens when the view has no grid.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.math.Point3d;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.PolygonSet;
import contour.ElevationGrid;

class ExportGridListener implements ActionListener {
	final GridView ownerRef;

	ExportGridListener(GridView owner) {
		super();
		this.ownerRef = owner;
	}

	public void actionPerformed(ActionEvent e) {
		if (MainApp.copiedPolygons == null) {
			Object polyClip = null;
			JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Keine Polygon im Clipboard - Stop!"),
				MainApp.localize("Trim Fehler"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		PolygonSet polySet = new PolygonSet(
				MainApp.copiedPolygons);

		if (polySet != null && ownerRef.grid != null) {
			double minX = ownerRef.grid.getOriginX();
			double minY = ownerRef.grid.getOriginY();
			int nx = ownerRef.grid.getXCoords().length;
			float step = ownerRef.grid.getCellSize();

			/* trim grid-data that are not contained within polygon */
			float[] withinData = new float[ownerRef.grid.getRawValues().length];
			for (int indx = 0; indx < ownerRef.grid.getRawValues().length; indx++) {
				// Values are stored row by row. For nx 100, step 2 and indx 250, the cell is
				// column 50, row 2, which places it at minX plus 100 and minY plus 4.
				Point3d p = new Point3d(
						(double) (minX + step * (indx % nx)),
						(double) (minY + step * (indx / nx)), 0.0d);
				if (polySet != null) {
					if (polySet.contains(p.x, p.y))
						withinData[indx] = ownerRef.grid.getRawValues()[indx];
					else
						withinData[indx] = 1.0E33F;
				}
			}
			// The clipped grid reuses the source grid's coordinate arrays and origin, so only the
			// values differ.
			ElevationGrid clipGrid = new ElevationGrid(
					ownerRef.grid.getXCoords(), ownerRef.grid.getYCoords(),
					minX, minY, withinData, false);

			// The two lists run in parallel: the description at each index matches the extension
			// at the same index.
			Vector<String> fileNames = new Vector<String>();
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

			String path = FileDialogs.saveFile(MainApp.localize("Raster speichern als")
					+ ":", fileNames, extensionVector, MainApp.mainFrame);

			if (path != null) {
				// The save format follows the extension of the returned path.
				clipGrid.save(path, FileNameUtils
						.getExtension(path));
			}
		}
	}
}
