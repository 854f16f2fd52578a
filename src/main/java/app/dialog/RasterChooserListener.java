/*
 * Lets the user pick a raster file, loads it as the dialog's geofactor and fills the dialog from
 * it: name and path fields, class interval, chart, extent table and statistics button. The grid
 * comes from GridSession.loadGridView; its legend is built from the raster values and then drives
 * the chart. Nothing is loaded when the chooser is cancelled or the file does not exist, though in
 * the latter case the name and path fields are already set.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;
import profile.GridSession;

 class RasterChooserListener implements ActionListener {

	final GeoFactorDialog owner;

	RasterChooserListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
		String selName = null;

		Vector identifiers = new Vector();
		Vector filters = new Vector();

		identifiers.add(new String(MainApp.localize("Surfer ASCII-grids *.GRD")));
		filters.add(new String("GRD"));

		identifiers.add(new String(MainApp.localize("GeoObject Raster *.RST")));
		filters.add(new String("RST"));

		identifiers.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		filters.add(new String("BGRID"));

		identifiers.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
		filters.add(new String("BGF"));

		identifiers.add(new String(MainApp.localize("ESRI ASCII-grids *.ASC")));
		filters.add(new String("ASC"));

		selName = FileDialogs.openFile(MainApp.localize("Raster auswaehlen"), identifiers, filters, owner.owner);

		if (selName != null) {
			owner.geofactorNameField.setText(FileNameUtils.getBaseNameBefore(selName, File.separator));
			owner.pathField.setText(selName);

			String path = owner.pathField.getText();

			File file = new File(path);

			if (file.exists()) {

				// owner.raster is taken from this geofactor and read by the legend and table steps
				// below.
				owner.geoFactor = GridSession.loadGridView(owner.getGeofactorName(), path, owner.settings);

				owner.raster = owner.geoFactor.getGrid();
				// Objective auf Default
				owner.resetObjective();

				owner.geoFactor.setGridUrl(path);
				// Name uebernehmen
				owner.geoFactor.rename(owner.geofactorNameField.getText());

				owner.geoFactor.setLegend(new PointDataStatistics(owner.raster.getValues()));
				double sc = owner.settings.classInterval;

				// Nachkommastellen nach Groessenordnung des Massstabs
				int precision = 1;
				// Precision by range of the class interval: 5 gives 1, 0.25 gives 2, 0.05 gives 3;
				// 10 or more, exactly 1.0 or 0.1, and 0.01 or less fall through to 4.
				if (sc > 1.0 && sc < 10.0) {
					precision = 1;
				} else if (sc > 0.1 && sc < 1.0) {
					precision = 2;
				} else if (sc > 0.01 && sc < 0.1) {
					precision = 3;
				} else
					precision = 4;

				double usableScale = MathUtil.round(sc, precision);

				owner.intervalField.setText(Double.toString(usableScale));

				// Histogramm
				owner.chartPanel.setData(owner.geoFactor.getLegend());
				owner.chartPanel.repaint();

				// Tabelle
				// Untere linke Ecke
				owner.lowerLeftX.setText(GeoFactorDialog.numberFormat.format(owner.raster.getMinX()));
				owner.lowerLeftY.setText(GeoFactorDialog.numberFormat.format(owner.raster.getMinY()));
				// Obere rechte Ecke
				owner.upperRightX.setText(GeoFactorDialog.numberFormat.format(owner.raster.getMaxX()));
				owner.upperRightY.setText(GeoFactorDialog.numberFormat.format(owner.raster.getMaxY()));
				// Dimension 
				owner.dimensionX.setText(GeoFactorDialog.numberFormat.format(owner.raster.getLastColIndex() + 1));
				owner.dimensionY.setText(GeoFactorDialog.numberFormat.format(owner.raster.getLastRowIndex() + 1));
				// Zellgroesse
				owner.cellSizeX.setText(GeoFactorDialog.numberFormat.format(owner.raster.getCellSize()));
				owner.cellSizeY.setText(GeoFactorDialog.numberFormat.format(owner.raster.getCellSize()));

				
				// Enabled here once a raster and its legend exist.
				owner.statisticsButton.setEnabled(true);

			}

		}
	}
}
