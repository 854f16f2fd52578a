/*
 * Builds a non-modal dialog that compares two rasters of the same geometry cell by cell. It pairs
 * parentGrid's raw values with those of a grid picked in gridSelector, computes a correlation
 * coefficient and fills a scatter plot. populateAndShow must run first: it fills gridSelector,
 * sets otherGrid and rawValues, and only then sets gridsLoaded, so later combo events are handled.
 * actionPerformed rebuilds the shared rawValues or clippedValues pair for each control and can
 * mask cells outside a selected polygon or cells where either grid has no data. It then recomputes
 * the coefficient and redraws. polygonMode decides which pair the statistics, plot and export use.
 */
package app.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import contour.ElevationGrid;
import contour.GraphPanel;
import app.math.Point3d;
import profile.GridView;
import profile.Layer;
import profile.ShapefileLayer;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;
import app.ui2.PolygonSet;

public class RasterCorrelationDialog
	extends JDialog
	implements ActionListener {
	private JCheckBox polygonCheckBox;
	private JCheckBox completeAreaCheckBox;
	private JComboBox polygonSelector;
	private JCheckBox standardizeCheckBox;
	private JTextField valueField = new JTextField(14);
	private JButton exportButton;
	private JTextField coefficientField = new JTextField(10);
	private GraphPanel scatterPlot = new GraphPanel();
	private JComboBox gridSelector;
	/**
	 * Grid name to GridView, rebuilt by populateAndShow from layers whose geometry key matches
	 * parentGrid's; gridSelector items are looked up here.
	 */
	private HashMap gridsByName = null;
	/**
	 * Two-element pair: index 0 holds parentGrid's float[] and index 1 holds otherGrid's, where
	 * the same index is the same cell; entries above 1e32 are skipped as no-data throughout.
	 */
	private Vector rawValues = null;
	/**
	 * Same layout as rawValues, but cells outside selectedPolygon carry the 1e33 marker; this pair
	 * is used only while polygonMode is true.
	 */
	private Vector clippedValues = null;
	private PolygonSet selectedPolygon = null;
	/**
	 * True once a polygon was loaded and clipped values exist; it picks clippedValues over
	 * rawValues in updatePlot, exportXyData and the handlers.
	 */
	private boolean polygonMode = false;
	private GridView parentGrid = null;
	private GridView otherGrid = null;
	/**
	 * Stays false while populateAndShow fills gridSelector, because JComboBox.addItem on an empty
	 * combo selects the item and fires an action event before otherGrid and rawValues are ready.
	 */
	private boolean gridsLoaded = false;
	/**
	 * Set by chooseExportFile; null means no file was picked.
	 */
	private String exportPath = null;

	/**
	 * Only builds the controls; grid data, the coefficient and the plot are filled later by
	 * populateAndShow.
	 */
	public RasterCorrelationDialog(GridView thatGrid) {
		super();

		addWindowListener(new WindowCloseListener(this));

		this.parentGrid = thatGrid;
		setModal(false);
		toFront();

		setTitle(this.parentGrid.getName());

		// Names of shapefile layers that currently have a selected geometry; only these can serve
		// as clip polygons.
		Vector polygonLayers = new Vector();
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int nLayers = layers.size();
			for(int i = 0; i < nLayers; i++) {
				Layer l = (Layer) layers.get(i);
				if(l instanceof ShapefileLayer) {
					if(((ShapefileLayer) l).getSelectedGeometry() != null) { polygonLayers.add(((ShapefileLayer) l).getName()); }
				}
			}
		} catch(NullPointerException e) {
		}

		GridBagLayout layoutM = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(layoutM);

		cons.anchor = GridBagConstraints.WEST;
		cons.gridwidth = 1;
		cons.insets = MainApp.borderInsets;

		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(new JLabel(MainApp.localize("Vergleich zwischen zwei ausgewaehlten Raster")),
			cons);

		// Replaces the instance made by the field initializer and links the plot back to this
		// dialog.
		this.scatterPlot = new GraphPanel();
		this.scatterPlot.setDialog(this);
		mainPanel.add(scatterPlot, cons);

		valueField.setEditable(false);
		valueField.setEnabled(true);
		valueField.setMinimumSize(MainApp.mediumButtonSize);
		valueField.setAutoscrolls(true);
		// Placeholder text that gives the field width until showValues writes a pair.
		valueField.setText("                 ,                 ");

		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(valueField, cons);

		gridSelector = new JComboBox();
		gridSelector.setEnabled(true);
		gridSelector.addActionListener(this);
		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(gridSelector, cons);

		cons.gridwidth = 1;
		mainPanel.add(new JLabel(MainApp.localize("Korrelations-Koeffizient")), cons);
		coefficientField.setText("");
		coefficientField.setEditable(false);
		coefficientField.setMinimumSize(MainApp.mediumButtonSize);
		coefficientField.setAutoscrolls(true);
		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(coefficientField, cons);

		standardizeCheckBox = new JCheckBox(MainApp.localize("Plotte standardisiert"));
		standardizeCheckBox.setToolTipText(MainApp.localize("Plottet die Raster-Werte standardisiert gegeneinander (z-score)"));
		standardizeCheckBox.addActionListener(this);
		standardizeCheckBox.setSelected(false);
		standardizeCheckBox.setVisible(true);
		standardizeCheckBox.setEnabled(true);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(standardizeCheckBox, cons);

		polygonCheckBox = new JCheckBox(MainApp.localize("Nur im ausgewaehlten Polygon"));
		polygonCheckBox.setToolTipText(MainApp.localize("Berechnet und zeigt den Scatter-Plot nur im ausgewaehlten Polygon"))
		;
		polygonCheckBox.addActionListener(this);
		polygonCheckBox.setSelected(false);
		polygonCheckBox.setVisible(true);
		polygonCheckBox.setEnabled(true);

		cons.gridwidth = 1;
		mainPanel.add(polygonCheckBox, cons);

		polygonSelector = new JComboBox();
		if(!polygonLayers.isEmpty()) {
			int nPolygonLayers = polygonLayers.size();
			for(int i = 0; i < nPolygonLayers; i++) {
				this.polygonSelector.addItem((String) polygonLayers.get(i));
			}
		}

		// Stays disabled until polygonCheckBox is ticked, so a polygon choice only matters in
		// clipped mode.
		polygonSelector.setEnabled(false);
		polygonSelector.addActionListener(this);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(polygonSelector, cons);

		completeAreaCheckBox = new JCheckBox(MainApp.localize("Auf komplett gefuellten Bereich beschraenken"));
		completeAreaCheckBox.setToolTipText(MainApp.localize("Berechnet den Korrelationskoeffizienten auf Basis der Daten, die in beiden Datensaetzen gefuellt sind (auch Mittelwert, Standardabw.)"))
		;
		completeAreaCheckBox.addActionListener(this);
		completeAreaCheckBox.setSelected(false);
		completeAreaCheckBox.setVisible(true);
		completeAreaCheckBox.setEnabled(true);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(completeAreaCheckBox, cons);

		exportButton = new JButton(MainApp.localize("Exportiere XY Graph-Daten"));
		exportButton.setToolTipText(MainApp.localize("Exportiert die beiden Raster-Daten als XY Tabelle. ACHTUNG: nodata-Positionen werden nicht beruecksichtigt, auch wenn dies einseitig ist!"));

		exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		exportButton.addActionListener(this);
		exportButton.setVisible(true);
		exportButton.setEnabled(true);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(exportButton, cons);

		// Packs before the scroll pane is added; populateAndShow packs again once data is set.
		pack();

		JScrollPane scrollPane = new JScrollPane(mainPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollPane);
	}

	/**
	 * Looks up the first shapefile layer that has a selection and whose name equals
	 * polygonSelector's item, and turns its geometry into a PolygonSet. Any failure leaves
	 * selectedPolygon null, which callers use to abort. With the check box unticked,
	 * selectedPolygon keeps its earlier value.
	 */
	public void loadSelectedPolygon() {
		if(polygonCheckBox.isSelected()) {

			ShapefileLayer sl = null;
			PolygonSet clipfence = null;

			try {

				Vector layers = MainApp.mainWindow.getLayers();
				int nLayers = layers.size();
				for(int i = 0; i < nLayers; i++) {
					Layer l = (Layer) layers.get(i);
					if(l instanceof ShapefileLayer) {
						if(((ShapefileLayer) l).getSelectedGeometry() != null) {
							if(((ShapefileLayer) l).getName().equals(polygonSelector.getSelectedItem())) {
								sl = (ShapefileLayer) l;
								break;
							}
						}
					}
				}
				try {
					// fails when no matching layer was found, leaving no polygon
					clipfence = new PolygonSet(sl.getSelectedGeometry());
				} catch(Exception ex) {
					clipfence = null;
				}
			} catch(NullPointerException npe) {
			}

			if(clipfence == null) {
				selectedPolygon = null;
				return;
			}
			selectedPolygon = clipfence;
		}
	}

	/**
	 * Shows a point pair in valueField with three decimals for values below 1, negatives included,
	 * and two otherwise; for example 0.45678 and 12.3456 are passed with 3 and 2.
	 */
	public void showValues(double xval, double yval) {

		double rx = 0.0;
		double ry = 0.0;

		if(xval < 1.) {
			rx = MathUtil.round(xval, 3);
		} else {
			rx = MathUtil.round(xval, 2);
		}

		if(yval < 1.) {
			ry = MathUtil.round(yval, 3);
		} else {
			ry = MathUtil.round(yval, 2);
		}

		valueField.setText(Double.toString(rx) + "," + Double.toString(ry));
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		// Ticked: plots z-scores of the active pair via updatePlot; unticked: plots the raw active
		// pair with its own min and max. The coefficient is not recomputed, as standardizing does
		// not change it.
		if(ae.getSource() == standardizeCheckBox) {

			double meanx = 0.0;
			double meany = 0.0;
			double stddevx = 0.0;
			double stddevy = 0.0;

			if(standardizeCheckBox.isSelected()) {

				PointDataStatistics statsx;
				PointDataStatistics statsy;

				if(polygonMode) {
					statsx = new PointDataStatistics((float[]) clippedValues.get(0));
					statsy = new PointDataStatistics((float[]) clippedValues.get(1));
				} else {
					statsx = new PointDataStatistics((float[]) rawValues.get(0));
					statsy = new PointDataStatistics((float[]) rawValues.get(1));
				}

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				updatePlot(meanx, stddevx, meany, stddevy);
			} else {
				if(polygonMode) {
					PointDataStatistics statsx = new PointDataStatistics((float[]) clippedValues.get(0));
					PointDataStatistics statsy = new PointDataStatistics((float[]) clippedValues.get(1));

					scatterPlot.setData((float[]) clippedValues.get(0), (float[]) clippedValues.get(1), statsx.min, statsx
						.max, statsy.min, statsy.max);
					scatterPlot.redraw();
				} else {
					// Re-syncs the selector with the polygon check box while in unclipped mode.
					this.polygonSelector.setEnabled(polygonCheckBox.isSelected());
					PointDataStatistics statsx = new PointDataStatistics((float[]) rawValues.get(0));
					PointDataStatistics statsy = new PointDataStatistics((float[]) rawValues.get(1));

					scatterPlot.setData((float[]) rawValues.get(0), (float[]) rawValues.get(1), statsx.min, statsx.max,
						statsy.min, statsy.max);
					scatterPlot.redraw();
				}
			}

		}

		if(ae.getSource() == polygonCheckBox) {

			double meanx = 0.0;
			double meany = 0.0;
			double stddevx = 0.0;
			double stddevy = 0.0;

			// Ticking loads the polygon and clips both grids; if no polygon can be built the
			// handler returns and polygonMode stays as it was.
			if(this.polygonCheckBox.isSelected()) {
				polygonSelector.setEnabled(true);

				loadSelectedPolygon();
				if(selectedPolygon == null) { return; }
				polygonMode = true;

				clippedValues = new Vector();
				// The fresh Vector above is replaced at once by the clipped pair.
				clippedValues = extractPolygonValues(parentGrid.getGrid(), otherGrid.getGrid(), selectedPolygon);

				if(completeAreaCheckBox.isSelected()) {
					clippedValues = removeNoData(clippedValues);
				}

				PointDataStatistics statsx = new PointDataStatistics((float[]) clippedValues.get(0));
				PointDataStatistics statsy = new PointDataStatistics((float[]) clippedValues.get(1));

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				computeCorrelation(clippedValues, meanx, stddevx, meany, stddevy);

				if(standardizeCheckBox.isSelected()) {
					updatePlot(meanx, stddevx, meany, stddevy);
				} else {
					scatterPlot.setData((float[]) clippedValues.get(0), (float[]) clippedValues.get(1), statsx.min, statsx
						.max, statsy.min, statsy.max);
					scatterPlot.redraw();
				}

			} else {
				// Unticking falls back to the whole-grid pair, masked again if the complete-area
				// option is on; removeNoData gives the same result when applied twice.
				polygonSelector.setEnabled(false);
				polygonMode = false;

				if(completeAreaCheckBox.isSelected()) {
					rawValues = removeNoData(rawValues);
				}
				PointDataStatistics statsx = new PointDataStatistics((float[]) rawValues.get(0));
				PointDataStatistics statsy = new PointDataStatistics((float[]) rawValues.get(1));

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				computeCorrelation(rawValues, meanx, stddevx, meany, stddevy);

				if(standardizeCheckBox.isSelected()) {
					updatePlot(meanx, stddevx, meany, stddevy);
				} else {
					scatterPlot.setData((float[]) rawValues.get(0), (float[]) rawValues.get(1), statsx.min, statsx.max,
						statsy.min, statsy.max);
					scatterPlot.redraw();
				}

			}
		}

		// Choosing another polygon only matters in clipped mode; the steps match ticking
		// polygonCheckBox.
		if((ae.getSource() == polygonSelector) && (polygonCheckBox.isSelected())) {

			double meanx = 0.0;
			double meany = 0.0;
			double stddevx = 0.0;
			double stddevy = 0.0;

			loadSelectedPolygon();
			if(selectedPolygon == null) { return; }
			polygonMode = true;

			clippedValues = new Vector();
			clippedValues = extractPolygonValues(parentGrid.getGrid(), otherGrid.getGrid(), selectedPolygon);
			if(completeAreaCheckBox.isSelected()) {
				clippedValues = removeNoData(clippedValues);
			}
			PointDataStatistics statsx = new PointDataStatistics((float[]) clippedValues.get(0));
			PointDataStatistics statsy = new PointDataStatistics((float[]) clippedValues.get(1));

			meanx = statsx.mean;
			stddevx = statsx.stdDev;
			meany = statsy.mean;
			stddevy = statsy.stdDev;

			computeCorrelation(clippedValues, meanx, stddevx, meany, stddevy);

			if(standardizeCheckBox.isSelected()) {
				updatePlot(meanx, stddevx, meany, stddevy);
			} else {
				scatterPlot.setData((float[]) clippedValues.get(0), (float[]) clippedValues.get(1), statsx.min, statsx.max,
					statsy.min, statsy.max);
				scatterPlot.redraw();
			}

		}

		if(ae.getSource() == gridSelector) {
			// Ignores the events fired while populateAndShow fills the combo.
			if(!gridsLoaded) { return; }
			otherGrid = (GridView) gridsByName.get(gridSelector.getSelectedItem());
			if(otherGrid == null) { return; }

			double meanx = 0.0;
			double meany = 0.0;
			double stddevx = 0.0;
			double stddevy = 0.0;

			// In clipped mode the polygon is reloaded and both grids clipped again; otherwise the
			// whole-grid pair is read fresh from both grids.
			if(polygonMode) {

				loadSelectedPolygon();

				clippedValues = new Vector();
				clippedValues = extractPolygonValues(parentGrid.getGrid(), otherGrid.getGrid(), selectedPolygon);

				if(completeAreaCheckBox.isSelected()) {
					clippedValues = removeNoData(clippedValues);
				}

				PointDataStatistics statsx = new PointDataStatistics((float[]) clippedValues.get(0));
				PointDataStatistics statsy = new PointDataStatistics((float[]) clippedValues.get(1));

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				computeCorrelation(clippedValues, meanx, stddevx, meany, stddevy);

				if(standardizeCheckBox.isSelected()) {
					updatePlot(meanx, stddevx, meany, stddevy);
				} else {
					scatterPlot.setData((float[]) clippedValues.get(0), (float[]) clippedValues.get(1), statsx.min, statsx
						.max, statsy.min, statsy.max);
					scatterPlot.redraw();
				}

			} else {
				rawValues = new Vector();
				rawValues.add(parentGrid.getGrid().getRawValues());
				rawValues.add(otherGrid.getGrid().getRawValues());

				if(completeAreaCheckBox.isSelected()) {
					rawValues = removeNoData(rawValues);
				}

				PointDataStatistics statsx = new PointDataStatistics((float[]) rawValues.get(0));
				PointDataStatistics statsy = new PointDataStatistics((float[]) rawValues.get(1));

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				computeCorrelation(rawValues, meanx, stddevx, meany, stddevy);

				if(standardizeCheckBox.isSelected()) {
					updatePlot(meanx, stddevx, meany, stddevy);
				} else {
					scatterPlot.setData((float[]) rawValues.get(0), (float[]) rawValues.get(1), statsx.min, statsx.max,
						statsy.min, statsy.max);
					scatterPlot.redraw();
				}
			}

		}

		// Recomputes only the coefficient; the plot keeps its data until another control redraws
		// it.
		if(ae.getSource() == completeAreaCheckBox) {

			if(!gridsLoaded) { return; }
			otherGrid = (GridView) gridsByName.get(gridSelector.getSelectedItem());
			if(otherGrid == null) { return; }

			double meanx = 0.0;
			double meany = 0.0;
			double stddevx = 0.0;
			double stddevy = 0.0;

			if(polygonMode) {

				// Ticking masks the current pair in place; unticking must reread from the grids,
				// because removeNoData already overwrote the masked cells with 1e33.
				if(completeAreaCheckBox.isSelected()) {
					clippedValues = removeNoData(clippedValues);
				} else {
					loadSelectedPolygon();
					clippedValues = new Vector();
					clippedValues = extractPolygonValues(parentGrid.getGrid(), otherGrid.getGrid(), selectedPolygon);
					rawValues = new Vector();
					rawValues.add(parentGrid.getGrid().getRawValues());
					rawValues.add(otherGrid.getGrid().getRawValues());
				}

				PointDataStatistics statsx = new PointDataStatistics((float[]) clippedValues.get(0));
				PointDataStatistics statsy = new PointDataStatistics((float[]) clippedValues.get(1));

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				computeCorrelation(clippedValues, meanx, stddevx, meany, stddevy);

			} else {

				if(completeAreaCheckBox.isSelected()) {
					rawValues = removeNoData(rawValues);
				} else {
					rawValues = new Vector();
					rawValues.add(parentGrid.getGrid().getRawValues());
					rawValues.add(otherGrid.getGrid().getRawValues());
				}

				PointDataStatistics statsx = new PointDataStatistics((float[]) rawValues.get(0));
				PointDataStatistics statsy = new PointDataStatistics((float[]) rawValues.get(1));

				meanx = statsx.mean;
				stddevx = statsx.stdDev;
				meany = statsy.mean;
				stddevy = statsy.stdDev;

				computeCorrelation(rawValues, meanx, stddevx, meany, stddevy);
			}

		}

		if(ae.getSource() == exportButton) {
			exportXyData();
		}
	}

	/**
	 * Returns a pair like rawValues in which cells whose position lies outside clipfence get 1e33;
	 * with a null clipfence both grids are copied unchanged, and a null grid returns null. Cell i
	 * sits at column i % nX and row i / nX; with nX = 4 and i = 6 that is column 2, row 1, tested
	 * at (gx + 2 * csize, gy + csize).
	 */
	private Vector extractPolygonValues(ElevationGrid g1, ElevationGrid g2, PolygonSet clipfence) {

		if((g1 == null) || (g2 == null)) { return null; }

		Vector returnValue = new Vector();

		double gx = g1.getOriginX();
		double gy = g1.getOriginY();
		int nX = g1.getXCoords().length;
		float csize = g1.getCellSize();

		// Positions for the second pass come from g1's origin, column count and cell size; the
		// grids offered share parentGrid's geometry key.
		double gx2 = g1.getOriginX();
		double gy2 = g1.getOriginY();
		int nX2 = g1.getXCoords().length;
		float csize2 = g1.getCellSize();

		Point3d test = null;

		float[] clippedRaw1 = new float[g1.getRawValues().length];
		int nc1 = g1.getRawValues().length;
		for(int i = 0; i < nc1; i++) {
			test = new Point3d(gx + (i % nX) * csize, gy + (i / nX) * csize, 0.);
			if(clipfence != null) {
				if(clipfence.contains(test.x, test.y)) {
					clippedRaw1[i] = g1.getRawValues()[i];
				} else {
					clippedRaw1[i] = (float) 1e33;
				}
			} else {
				clippedRaw1[i] = g1.getRawValues()[i];
			}
		}

		returnValue.add(clippedRaw1);

		float[] clippedRaw2 = new float[g2.getRawValues().length];
		int nc2 = g2.getRawValues().length;
		for(int i = 0; i < nc2; i++) {
			test = new Point3d(gx2 + (i % nX2) * csize2, gy2 + (i / nX2) * csize2, 0.);
			if(clipfence != null) {
				if(clipfence.contains(test.x, test.y)) {
					clippedRaw2[i] = g2.getRawValues()[i];
				} else {
					clippedRaw2[i] = (float) 1e33;
				}
			} else {
				clippedRaw2[i] = g2.getRawValues()[i];
			}
		}

		returnValue.add(clippedRaw2);

		return returnValue;
	}

	/**
	 * Computes the Pearson coefficient as the sum of products of z-scores divided by n - 1, where
	 * n counts only pairs with neither value above 1e32. If three usable pairs give products 0.5,
	 * 1.0 and 0.5, then sum = 2.0 and 2.0 / (3 - 1) = 1.0. The means and deviations come from the
	 * caller. The result is written to coefficientField as a float.
	 */
	private void computeCorrelation(Vector serie, double meanx, double stddevx, double meany, double stddevy) {
		float[] xval = (float[]) serie.get(0);
		float[] yval = (float[]) serie.get(1);
		double sum = 0.0;
		int nlimit = 0;
		int ntemp = 0;

		ntemp = xval.length;

		nlimit = 0;
		for(int i = 0; i < ntemp; i++) {
			if((xval[i] > 1e+32) || (yval[i] > 1e+32)) { continue; }
			sum += ((float) ((xval[i] - meanx) / stddevx) * (float) ((yval[i] - meany) / stddevy));
			nlimit++;
		}
		coefficientField.setText(Float.toString((float) (sum / (double) (nlimit - 1))));
	}

	/**
	 * Plots the active pair as z-scores, (v - mean) / stddev; with mean 10 and stddev 2 a value of
	 * 14 becomes 2.0. Values above 1e32 pass through unchanged and stay out of the min and max, so
	 * the axis range covers transformed cells only. A missing pair returns without touching the
	 * plot.
	 */
	private void updatePlot(double meanx, double stddevx, double meany, double stddevy) {

		float[] rawx = null;
		float[] rawy = null;

		float minx = (float) 1e33;
		float maxx = (float) -1e33;
		float miny = (float) 1e33;
		float maxy = (float) -1e33;

		if(polygonMode) {
			if(clippedValues == null) { return; }
			// Only checks that both arrays exist; the new arrays below hold the transformed copies
			// so the stored pair is not changed.
			try {
				rawx = (float[]) clippedValues.get(0);
				rawy = (float[]) clippedValues.get(1);
			} catch(IndexOutOfBoundsException ec) {
				return;
			}
			rawx = new float[((float[]) clippedValues.get(0)).length];
			rawy = new float[((float[]) clippedValues.get(1)).length];

			float[] xval = (float[]) clippedValues.get(0);
			float[] yval = (float[]) clippedValues.get(1);
			int ntemp = 0;

			ntemp = xval.length;
			for(int i = 0; i < ntemp; i++) {
				if(xval[i] > 1.e32) {
					rawx[i] = xval[i];
				} else {
					rawx[i] = (float) ((xval[i] - meanx) / stddevx);
					if(minx > rawx[i]) { minx = rawx[i]; }
					if(maxx < rawx[i]) { maxx = rawx[i]; }
				}
				if(yval[i] > 1.e32) {
					rawy[i] = yval[i];
				} else {
					rawy[i] = (float) ((yval[i] - meany) / stddevy);
					if(miny > rawy[i]) { miny = rawy[i]; }
					if(maxy < rawy[i]) { maxy = rawy[i]; }
				}
			}
		} else {

			if(this.rawValues == null) { return; }
			try {
				rawx = (float[]) this.rawValues.get(0);
				rawy = (float[]) this.rawValues.get(1);
			} catch(IndexOutOfBoundsException ec) {
				return;
			}
			rawx = new float[((float[]) rawValues.get(0)).length];
			rawy = new float[((float[]) rawValues.get(1)).length];

			float[] xval = (float[]) rawValues.get(0);
			float[] yval = (float[]) rawValues.get(1);
			int ntemp = 0;

			ntemp = xval.length;
			for(int i = 0; i < ntemp; i++) {
				if(xval[i] > 1.e32) {
					rawx[i] = xval[i];
				} else {
					rawx[i] = (float) ((xval[i] - meanx) / stddevx);
					if(minx > rawx[i]) { minx = rawx[i]; }
					if(maxx < rawx[i]) { maxx = rawx[i]; }
				}
				if(yval[i] > 1.e32) {
					rawy[i] = yval[i];
				} else {
					rawy[i] = (float) ((yval[i] - meany) / stddevy);
					if(miny > rawy[i]) { miny = rawy[i]; }
					if(maxy < rawy[i]) { maxy = rawy[i]; }
				}
			}
		}

		scatterPlot.setData(rawx, rawy, minx, maxx, miny, maxy);
		scatterPlot.redraw();

	}

	/**
	 * Masks cells pairwise: if either value is at or above 1e32, both become 1e33, and array
	 * lengths stay the same. For x = {5, 1e33} and y = {7, 2} the result is x = {5, 1e33} and y =
	 * {7, 1e33}. The caller's arrays are not modified.
	 */
	private Vector removeNoData(Vector serie) {
		Vector returnValue = new Vector();

		float[] vxraw = (float[]) serie.get(0);
		float[] vyraw = (float[]) serie.get(1);
		float[] x = new float[vxraw.length];
		float[] y = new float[vyraw.length];
		float currentx;
		float currenty;
		int ntemp = 0;

		ntemp = vxraw.length;
		for(int i = 0; i < ntemp; i++) {
			currentx = vxraw[i];
			currenty = vyraw[i];
			if((currentx < 1e+32) && (currenty < 1e+32)) {
				x[i] = vxraw[i];
				y[i] = vyraw[i];
			} else {
				x[i] = (float) 1e33;
				y[i] = (float) 1e33;
			}
		}
		returnValue.add(x);
		returnValue.add(y);

		return returnValue;
	}

	/**
	 * Writes the active pair as a tab-separated table with a header row, skipping every cell where
	 * either value is above 1e32. Nothing is written if the user cancels the file chooser. If the
	 * file cannot be opened, the stack trace is printed and the method returns.
	 */
	private void exportXyData() {
		Vector exportData = null;

		if(this.chooseExportFile()) {

			if(this.polygonMode) {
				exportData = this.clippedValues;
			} else {
				exportData = this.rawValues;
			}

			PrintWriter ostream;
			try {
				ostream = new PrintWriter(new BufferedWriter(new FileWriter(this.exportPath)));
			} catch(IOException e) {
				e.printStackTrace();
				return;
			}

			int nLoop = 0;

			ostream.println("X (parentGrid)" + "\t" + "Y (otherGrid)");
			nLoop = ((float[]) exportData.get(0)).length;
			for(int i = 0; i < nLoop; i++) {
				if((((float[]) exportData.get(0))[i] < 1.e32) && (((float[]) exportData.get(1))[i] < 1.e32)) {
					ostream.println(((float[]) exportData.get(0))[i] + "\t" + ((float[]) exportData.get(1))[i]);
				}

			}

			ostream.flush();
			ostream.close();
		}
	}

////////////////////////////////////////////////////////////////////////////////////

	private boolean chooseExportFile() {

		// Cleared first, so a cancelled choice never reuses an earlier path.
		this.exportPath = null;

		java.util.Vector filterNames = new java.util.Vector();
		java.util.Vector filterExts = new java.util.Vector();
		filterNames.add(new String(MainApp.localize("Text-Datei *.txt")));
		filterExts.add(new String("txt"));

		// Offers a single text-file filter; a null result means the user cancelled.
		String path = FileDialogs.saveFile(MainApp.localize("XY-Graph Daten schreiben"), filterNames, filterExts, this);
		if(path != null) {
			this.exportPath = path;
			return true;
		} else {
			return false;
		}
	}

////////////////////////////////////////////////////////////////////////////////////

	public void populateAndShow() {
		double meanx = 0.0;
		double meany = 0.0;
		double stddevx = 0.0;
		double stddevy = 0.0;

		// Clearing here while gridsLoaded is false keeps the removal and add events from reaching
		// actionPerformed's grid branch.
		gridSelector.removeAllItems();
		gridsByName = new HashMap();
		gridsLoaded = false;

		// Alle anderen Grids mit gleicher Geometrie laden und Dropdown befuellen
		Vector layers = MainApp.mainWindow.getLayers();
		int nLayers = layers.size();
		for(int i = 0; i < nLayers; i++) {
			Layer l = (Layer) layers.get(i);
			if(!(l instanceof GridView)) { continue; }
			String name = ((GridView) l).getName();
			// Keeps grids with parentGrid's geometry key and a different name, so the cells line
			// up index for index.
			if((((GridView) l).getGeometryKey().equals(parentGrid.getGeometryKey()))
				&& (!name.equals(parentGrid.getName()))) {
				gridsByName.put(name, (GridView) l);
				gridSelector.addItem(name);
				continue;
			}
		}
		if(gridsByName.isEmpty()) {
			JOptionPane
				.showMessageDialog(
				MainApp.mainWindow,
				MainApp.localize("Es muessen mindestens zwei Geofaktoren mit der gleichen Geometrie vorhanden sein."),
				MainApp.localize("Raster-Korrelation"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Selecting index 0 leaves otherGrid as an earlier call set it; only a null otherGrid
		// takes the first entry.
		gridSelector.setSelectedIndex(0);

		if(this.otherGrid == null) {
			this.otherGrid = (GridView) this.gridsByName.get(gridSelector.getSelectedItem());
		}

		rawValues = new Vector();
		rawValues.add(parentGrid.getGrid().getRawValues());
		rawValues.add(otherGrid.getGrid().getRawValues());

		if(this.completeAreaCheckBox.isSelected()) {
			rawValues = removeNoData(rawValues);
		}

		// The clipped branch runs only on reopening after a polygon was loaded; otherwise the
		// whole-grid pair sets the coefficient and plot.
		if((polygonMode) && (otherGrid != null)) {

			clippedValues = new Vector();
			clippedValues = extractPolygonValues(parentGrid.getGrid(), otherGrid.getGrid(), selectedPolygon);
			if(completeAreaCheckBox.isSelected()) {
				clippedValues = removeNoData(clippedValues);
			}
			PointDataStatistics statsx = new PointDataStatistics((float[]) clippedValues.get(0));
			PointDataStatistics statsy = new PointDataStatistics((float[]) clippedValues.get(1));

			meanx = statsx.mean;
			stddevx = statsx.stdDev;
			meany = statsy.mean;
			stddevy = statsy.stdDev;

			computeCorrelation(clippedValues, meanx, stddevx, meany, stddevy);

			scatterPlot.setData((float[]) clippedValues.get(0), (float[]) clippedValues.get(1), statsx.min, statsx.max,
				statsy.min, statsy.max);

		} else {

			PointDataStatistics statscheckx = new PointDataStatistics((float[]) rawValues.get(0));
			PointDataStatistics statschecky = new PointDataStatistics((float[]) rawValues.get(1));

			meanx = statscheckx.mean;
			stddevx = statscheckx.stdDev;
			meany = statschecky.mean;
			stddevy = statschecky.stdDev;

			computeCorrelation(rawValues, meanx, stddevx, meany, stddevy);

			scatterPlot.setData((float[]) rawValues.get(0), (float[]) rawValues.get(1), statscheckx.min, statscheckx.max,
				statschecky.min, statschecky.max);
		}
		pack();

		// From here on, gridSelector and completeAreaCheckBox events are processed.
		gridsLoaded = true;

		setLocationRelativeTo(MainApp.mainFrame);

		toFront();
		setAutoRequestFocus(true);
		setVisible(true);
	}
}
