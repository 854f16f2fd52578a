package app.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import app.math.Point3d;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;
import app.ui2.PolygonSet;
import contour.ElevationGrid;
import contour.PlotPanel;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ShapefileLayer;

/**
 * Non-modal dialog showing the statistics of a grid layer, or of statistics passed in, as
 * histogram, boxplot or cumulative curve, optionally restricted to a selected polygon.
 */
public class DescriptiveStatisticsDialog extends JDialog implements
		ActionListener {

	// Identifiers for the visualization mode
	// modes can be:
	// 1 ... show histogram
	// 2 ... show a boxplot
	// 3 ... show a cumulated frequency diagram

	private JRadioButton histogramButton;
	// identifier for showing a histogram. This is the default
	private JRadioButton boxplotButton;
	// showing a boxplot
	private JRadioButton cumulativeButton;
	// showing a cumulative diagram of the grid values
	private JButton textStatsButton;

	/**
	 * Created only by the layer constructor; both stay null in a dialog built from precomputed
	 * statistics.
	 */
	private JCheckBox polygonOnlyBox;
	private JComboBox polygonCombo;
	// these user interface items are used to specify the usage of a polygon
	// clipping

	PointDataStatistics statistics = null;
	/**
	 * Used instead of statistics for the chart, the export and the text view while usePolygon is
	 * true.
	 */
	PointDataStatistics polygonStatistics = null;
	private JButton exportButton;
	// use it to export the statistical data as a text file

	private JTextField coordinatesField = new JTextField(14);
	// simple text field showing the coordinates under the cursor

	private String exportPath;

	private PlotPanel chart = new PlotPanel();
	// the chart to show the current visualization mode of the statistics
	private PolygonSet polygon = null;
	// used for polygon clipping

	boolean usePolygon = false;
	// a flag for clipping setting

	private Layer source = null;
	// remember the original source which we use for the statistics

	private ElevationGrid sourceData = null;
	// this is the data which we are reusing if the clipping polygon changes

	private float[] values;

	/**
	 * Reapplied whenever the histogram mode is chosen again.
	 */
	private boolean chartFilled = false;

	/**
	 * Construct a new statistics dialog for the given layer
	 *
	 */
	public DescriptiveStatisticsDialog(Layer source) {
		// the given layer provides the base data for our statistics

		// current accepted types are:
		// GridView
		// HeightGridLayer

		this.source = source;

		// Closing only hides the dialog; showDialog can show it again and rereads the data first.
		addWindowListener(new StatisticsDialogCloseAdapter(this));
		// Size scales with MainApp.fontSize, e.g. fontSize 12 gives 540 x 720 pixels.
		setPreferredSize(
				new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		setMinimumSize(
				new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		setModal(false);
		toFront();
		setTitle(MainApp.localize("Deskriptive Statistik") + " : "
				+ this.source.getName());

		// Only ShapefileLayers with a selected geometry are offered for clipping, listed by
		// display name in layer order.
		Vector layers;
		Vector featureNames = new Vector();
		int numLayers;
		Layer layer;

		try {
			layers = MainApp.mainWindow.getLayers();
			numLayers = layers.size();
			for (int i = 0; i < numLayers; i++) {
				layer = (Layer) layers.get(i);

				if ((layer instanceof ShapefileLayer)
						&& (((ShapefileLayer) layer).getSelectedGeometry() != null)) {
					featureNames.add(((ShapefileLayer) layer).getName());
				}

			}
		} catch (NullPointerException e) {
			// this exception is silently ignored; the list keeps the feature
			// names found so far
		}

		// Only GridView and HeightGridLayer are handled; for any other layer values, sourceData
		// and statistics stay null and the chart is given null.
		if (this.source instanceof GridView) {
			values = ((GridView) this.source).getGrid().getRawValues();
			sourceData = ((GridView) this.source).getGrid();

			statistics = new PointDataStatistics(values);
			// used to compute the basic statistics

		} else if (this.source instanceof HeightGridLayer) {

			values = ((HeightGridLayer) this.source).getGrid().getRawValues();
			sourceData = ((HeightGridLayer) this.source).getGrid();

			// Reuses the statistics the layer already holds instead of computing them from values.
			statistics = this.source.getStatistics();
			// use the layer's own statistics
		}

		GridBagLayout layoutManager = new GridBagLayout();
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		getContentPane().setLayout(layoutManager);
		layoutConstraints.anchor = GridBagConstraints.WEST;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.insets = MainApp.borderInsets;

		// REMAINDER ends the row, so the heading sits alone on it.
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel label = new JLabel(MainApp.localize("Deskriptive Statistik"));
		getContentPane().add(label, layoutConstraints);

		JPanel chooserPanel = new JPanel();
		GridBagLayout chooserLayout = new GridBagLayout();
		GridBagConstraints chooserConstraints = new GridBagConstraints();
		chooserPanel.setLayout(chooserLayout);
		chooserConstraints.anchor = GridBagConstraints.WEST;
		chooserConstraints.gridwidth = 1;
		chooserConstraints.insets = MainApp.borderInsets;

		histogramButton = new JRadioButton(MainApp.localize("Histogramm"));
		histogramButton.addActionListener(this);
		histogramButton.setSelected(true);
		chooserConstraints.gridwidth = 1;
		chooserPanel.add(histogramButton, chooserConstraints);

		boxplotButton = new JRadioButton(MainApp.localize("Boxplot"));
		boxplotButton.addActionListener(this);
		chooserConstraints.gridwidth = 1;
		chooserPanel.add(boxplotButton, chooserConstraints);

		cumulativeButton = new JRadioButton(MainApp.localize("Summenkurve"));
		cumulativeButton.addActionListener(this);
		chooserConstraints.gridwidth = 1;
		chooserPanel.add(cumulativeButton, chooserConstraints);

		textStatsButton = new JButton(MainApp.localize("Statistik"));
		textStatsButton.setToolTipText(
				MainApp.localize("Zeigt die Statistik in Textform."));
		textStatsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		textStatsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		textStatsButton.addActionListener(createTextStatsListener());
		textStatsButton.setVisible(true);
		textStatsButton.setEnabled(true);

		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		chooserPanel.add(textStatsButton, chooserConstraints);

		getContentPane().add(chooserPanel, layoutConstraints);

		// The chart starts with the full, unclipped statistics.
		chart = new PlotPanel();
		chart.setDialog(this);
		chart.setData(statistics);
		getContentPane().add(chart, layoutConstraints);

		coordinatesField.setEditable(false);
		coordinatesField.setEnabled(true);
		coordinatesField.setAutoscrolls(true);
		coordinatesField.setMinimumSize(MainApp.mediumButtonSize);
		// Blank placeholder until showCoordinates writes the first pair.
		coordinatesField.setText("                 ,                 ");
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(coordinatesField, layoutConstraints);

		polygonOnlyBox = new JCheckBox(
				MainApp.localize("Nur im ausgewaehlten Polygon"));
		polygonOnlyBox.setToolTipText(MainApp
				.localize("Berechnet und zeigt die Statistik nur im ausgewaehlten Polygon"));
		polygonOnlyBox.addActionListener(this);
		polygonOnlyBox.setSelected(false);
		polygonOnlyBox.setVisible(true);
		polygonOnlyBox.setEnabled(true);

		layoutConstraints.gridwidth = 1;
		getContentPane().add(polygonOnlyBox, layoutConstraints);

		polygonCombo = new JComboBox();
		// Duplicate display names are added twice; updatePolygon then always resolves to the first
		// matching layer.
		if (!featureNames.isEmpty()) {
			numLayers = featureNames.size();
			for (int i = 0; i < numLayers; i++) {
				polygonCombo.addItem((String) featureNames.get(i));
			}
		}

		// Stays disabled until polygonOnlyBox is checked.
		polygonCombo.setEnabled(false);
		polygonCombo.addActionListener(this);
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(polygonCombo, layoutConstraints);

		exportButton = new JButton(MainApp.localize("Export Statistik-Text"));
		exportButton.setToolTipText(
				MainApp.localize("Exportiert die Statistik als Text-Datei"));
		exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		exportButton.addActionListener(this);
		exportButton.setVisible(true);
		exportButton.setEnabled(true);
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(exportButton, layoutConstraints);

	}

	/**
	 * Construct a new statistics dialog for precomputed statistics
	 *
	 */
	public DescriptiveStatisticsDialog(PointDataStatistics stats,
			String header) {
		// Closing only hides the dialog, as in the layer constructor.
		addWindowListener(new StatisticsViewCloseAdapter(this));
		setPreferredSize(
				new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		setMinimumSize(
				new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		setModal(false);
		toFront();
		setTitle(header);

		statistics = stats;

		GridBagLayout layoutManager = new GridBagLayout();
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		getContentPane().setLayout(layoutManager);
		layoutConstraints.anchor = GridBagConstraints.WEST;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.insets = MainApp.borderInsets;

		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel label = new JLabel(MainApp.localize("Deskriptive Statistik"));
		getContentPane().add(label, layoutConstraints);

		JPanel chooserPanel = new JPanel();
		GridBagLayout chooserLayout = new GridBagLayout();
		GridBagConstraints chooserConstraints = new GridBagConstraints();
		chooserPanel.setLayout(chooserLayout);
		chooserConstraints.anchor = GridBagConstraints.WEST;
		chooserConstraints.gridwidth = 1;
		chooserConstraints.insets = MainApp.borderInsets;

		histogramButton = new JRadioButton(MainApp.localize("Histogramm"));
		histogramButton.addActionListener(this);
		histogramButton.setSelected(true);
		chooserConstraints.gridwidth = 1;
		chooserPanel.add(histogramButton, chooserConstraints);

		boxplotButton = new JRadioButton(MainApp.localize("Boxplot"));
		boxplotButton.addActionListener(this);
		chooserConstraints.gridwidth = 1;
		chooserPanel.add(boxplotButton, chooserConstraints);

		cumulativeButton = new JRadioButton(MainApp.localize("Summenkurve"));
		cumulativeButton.addActionListener(this);
		chooserConstraints.gridwidth = 1;
		chooserPanel.add(cumulativeButton, chooserConstraints);

		textStatsButton = new JButton(MainApp.localize("Statistik"));
		textStatsButton.setToolTipText(
				MainApp.localize("Zeigt die Statistik in Textform."));
		textStatsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		textStatsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		textStatsButton.addActionListener(createTextStatsListener());
		textStatsButton.setVisible(true);
		textStatsButton.setEnabled(true);

		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		chooserPanel.add(textStatsButton, chooserConstraints);

		getContentPane().add(chooserPanel, layoutConstraints);

		chart = new PlotPanel();
		chart.setDialog(this);
		chart.setData(statistics);
		getContentPane().add(chart, layoutConstraints);

		coordinatesField.setEditable(false);
		coordinatesField.setEnabled(true);
		coordinatesField.setAutoscrolls(true);
		coordinatesField.setMinimumSize(MainApp.mediumButtonSize);
		coordinatesField.setText("                 ,                 ");
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(coordinatesField, layoutConstraints);

		exportButton = new JButton(MainApp.localize("Export Statistik-Text"));
		exportButton.setToolTipText(
				MainApp.localize("Exportiert die Statistik als Text-Datei"));
		exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		exportButton.addActionListener(this);
		exportButton.setVisible(true);
		exportButton.setEnabled(true);
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(exportButton, layoutConstraints);

	}

	// convenience method to select a new polygon
	public void updatePolygon() {
		if (polygonOnlyBox.isSelected()) {
			Vector layers;
			int numLayers;
			Layer layer;
			ShapefileLayer poly = null;
			// holds the selected feature (to be clipped) for later use

			PolygonSet mask = null;
			// a polygon set used to clip the data points

			// now search the selected polygon
			try {
				layers = MainApp.mainWindow.getLayers();
				numLayers = layers.size();
				for (int i = 0; i < numLayers; i++) {
					layer = (Layer) layers.get(i);
					if ((layer instanceof ShapefileLayer) && (((ShapefileLayer) layer)
							.getSelectedGeometry() != null)) {
						if (((ShapefileLayer) layer).getName()
								.equals(polygonCombo.getSelectedItem())) {
							// got the correct layer
							poly = (ShapefileLayer) layer;
							break;
						}
					}
				}
				// If no layer matched, poly is null and this call throws; any failure here leaves
				// mask null.
				try {
					mask = new PolygonSet(poly.getSelectedGeometry());
				} catch (Exception pe) {
					mask = null;
					// no usable polygon
				}
			} catch (NullPointerException npe) {
				// this exception is silently ignored, the mask stays unset
			}

			// A null polygon tells the callers to skip recomputing the statistics.
			if (mask == null) {
				polygon = null;
				return;
			} else {
				polygon = mask;
			}
		}
	}

	/**
	 * Stored so that switching back to the histogram can reapply it.
	 */
	public void setChartFilled(boolean arg) {
		chartFilled = arg;
		chart.setAlternate(chartFilled);
	}

	/**
	 * Values below 1, negatives included, keep three decimals, others two: 0.12345 shows as 0.123,
	 * 12.3456 as 12.35.
	 */
	public void showCoordinates(double x, double y) {
		double xDisplay;
		if (x < 1)
			xDisplay = MathUtil.round(x, 3);
		else
			xDisplay = MathUtil.round(x, 2);
		double yDisplay;
		if (y < 1)
			yDisplay = MathUtil.round(y, 3);
		else
			yDisplay = MathUtil.round(y, 2);

		coordinatesField
				.setText(Double.toString(xDisplay) + "," + Double.toString(yDisplay));
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The radio buttons share no ButtonGroup, so their exclusive selection is kept by hand.
		// Mode 1 is the histogram, 2 the boxplot, 3 the cumulative curve.
		if (e.getSource() == histogramButton) {
			histogramButton.setSelected(true);
			boxplotButton.setSelected(false);
			cumulativeButton.setSelected(false);
			// Only the histogram mode reapplies chartFilled.
			chart.setAlternate(chartFilled);
			chart.setMode(1);
			chart.repaint();
		}

		if (e.getSource() == boxplotButton) {
			histogramButton.setSelected(false);
			boxplotButton.setSelected(true);
			cumulativeButton.setSelected(false);
			chart.setMode(2);
			chart.repaint();
		}

		if (e.getSource() == cumulativeButton) {
			histogramButton.setSelected(false);
			boxplotButton.setSelected(false);
			cumulativeButton.setSelected(true);
			chart.setMode(3);
			chart.repaint();
		}

		// If no polygon is found, the box stays checked and the combo enabled, but the chart and
		// usePolygon keep their previous state.
		if (e.getSource() == polygonOnlyBox) {
			if (polygonOnlyBox.isSelected()) {
				// activate the selection combo box
				polygonCombo.setEnabled(true);

				updatePolygon();
				if (polygon == null)
					return;
				PointDataStatistics tempStats = computeMaskedStatistics(
						this.sourceData, polygon);
				polygonStatistics = tempStats;
				usePolygon = true;
				chart.setData(polygonStatistics);
				chart.repaint();
			} else {
				// restore the old settings
				polygonCombo.setEnabled(false);
				usePolygon = false;
				chart.setData(statistics);
				chart.repaint();
			}
		}

		// Combo changes only take effect while the box is checked.
		if (e.getSource() == polygonCombo) {
			if (polygonOnlyBox.isSelected()) {
				updatePolygon();
				if (polygon == null) {
					usePolygon = false;
					chart.setData(statistics);
					chart.repaint();
					return;
				}
				// use the new polygon
				PointDataStatistics tempStats = computeMaskedStatistics(
						this.sourceData, polygon);
				polygonStatistics = tempStats;
				usePolygon = true;
				chart.setData(polygonStatistics);
				chart.repaint();
			}
		}
		if (e.getSource() == exportButton) {
			// Exports nothing while statistics is null, even if polygon statistics exist.
			if (statistics == null)
				return;
			// silently skip if the stats were not initialized

			chooseExportFile();
			if (exportPath == null)
				return;
			// we received a valid filename

			try {
				// FileWriter replaces an existing file; an IOException is only printed.
				PrintWriter outputWriter = new PrintWriter(
						new BufferedWriter(new FileWriter(exportPath)));
				// The export follows the current view: masked statistics while usePolygon is set.
				if (usePolygon) {
					polygonStatistics.printStatistics(outputWriter);
				} else {
					statistics.printStatistics(outputWriter);
				}

				outputWriter.flush();
				outputWriter.close();

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
	}

	private ActionListener createTextStatsListener() {
		return new ShowTextStatisticsListener(this);
	}

	/**
	 * Builds statistics over a copy of the grid values in which cells outside the mask hold 1E33F;
	 * the copy keeps the grid's length and order. Returns null if mask or data is null.
	 */
	private PointDataStatistics computeMaskedStatistics(ElevationGrid data,
			PolygonSet mask) {
		PointDataStatistics values = null;
		if ((mask == null) || (data == null))
			return values;
		// silently return in this case

		// in this case we need to compute a masked grid value array
		// thus using a filter algorithm

		double originX = data.getOriginX();
		double originY = data.getOriginY();
		// we do only need 2D coordinates

		int numCols = data.getXCoords().length;

		// Values are read row by row with numCols per row: with numCols 100 and cellWidth 10,
		// index 250 is column 50, row 2, tested at (originX + 500, originY + 20).
		float cellWidth = data.getCellSize();

		Point3d p;

		float[] maskedValues = new float[data.getRawValues().length];
		int numValues = data.getRawValues().length;

		for (int i = 0; i < numValues; i++) {
			// column = index % numCols, row = index / numCols

			p = new Point3d(originX + i % numCols * cellWidth,
					originY + i / numCols * cellWidth, 0);

			if (mask != null) {
				// cells outside the polygon get the fill value 1E33
				if (mask.contains(p.x, p.y))
					maskedValues[i] = data.getRawValues()[i];
				else
					maskedValues[i] = 1E33F;
			}
		}
		values = new PointDataStatistics(maskedValues);
		return values;
	}

	/**
	 * Resets exportPath first, so cancelling leaves it null; returns true only when a .txt name
	 * was chosen.
	 */
	private boolean chooseExportFile() {
		// asks for the name of the export file
		exportPath = null;
		Vector types = new Vector();
		Vector extensions = new Vector();
		types.add(new String(MainApp.localize("Text-Datei *.txt")));
		extensions.add(new String("txt"));
		String thisFilename = FileDialogs.saveFile(
				MainApp.localize("Statistik schreiben"), types, extensions, this);
		if (thisFilename != null) {
			exportPath = thisFilename;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * For a HeightGridLayer only statistics is reread; values and sourceData keep the grid read in
	 * the constructor.
	 */
	private void refreshData() {
		// when shown again, reread the values so that we provide up-to-date
		// data

		if (source instanceof GridView) {
			values = ((GridView) source).getGrid().getRawValues();
			sourceData = ((GridView) source).getGrid();

			statistics = new PointDataStatistics(values);
			// used to compute the basic statistics

		} else if (source instanceof HeightGridLayer) {

			statistics = source.getStatistics();
			// use the layer's own statistics
		}
		if (usePolygon) {
			polygonStatistics = computeMaskedStatistics(sourceData, polygon);
			chart.setData(polygonStatistics);
		} else {
			chart.setData(statistics);
		}
		chart.repaint();
	}

	/**
	 * Shows the dialog centered on the main application frame
	 *
	 */
	public void showDialog() {
		// refreshData gives the chart the masked statistics while a polygon is in use.
		refreshData();
		setLocationRelativeTo(MainApp.mainFrame);
		toFront();
		setAutoRequestFocus(true);
		setVisible(true);
	}
}
