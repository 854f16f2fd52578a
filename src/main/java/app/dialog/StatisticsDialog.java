/*
 * Shows qualitative statistics in a non-modal dialog as a chart that switches between counts,
 * volume percentages and a pie. Ticking the polygon box and choosing a shapefile layer in the
 * combo narrows the data to the stored samples whose x and y lie inside that layer's selected
 * geometry. That result goes to polygonStatistics and sets showingPolygon. showingPolygon and
 * projectMode then decide which statistics the export button writes to a text file and which the
 * statistics button shows as text through StatisticsShowAction.
 */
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

import app.MainApp;
import app.math.Cell3d;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.ui2.PolygonSet;
import profile.Layer;
import profile.ShapefileLayer;
import stats.qualitative.QualitativeStatistics;
import stats.qualitative.SimpleQualitativeStatistics;
import app.stats.ChartPanel;
import javax.swing.SwingConstants;

public class StatisticsDialog extends JDialog implements ActionListener {
	private JRadioButton countButton;
	private JRadioButton percentButton;
	private JRadioButton pieButton;
	private JButton statisticsButton;
	private JCheckBox selectedPolygonOnlyBox;
	private JComboBox polygonCombo;
	/**
	 * Statistics for every sample, from the constructor; the chart returns to these when the
	 * polygon box is cleared.
	 */
	QualitativeStatistics statistics = null;
	/**
	 * Rebuilt by computeStatistics each time the box or combo changes and a polygon is found.
	 */
	QualitativeStatistics polygonStatistics = null;
	/**
	 * Read instead of the other two when projectMode is false.
	 */
	SimpleQualitativeStatistics fallbackStatistics = null;
	private JButton exportButton;
	private JTextField valueField = new JTextField(14);
	private String exportPath;
	private ChartPanel chartView = new ChartPanel();
	private PolygonSet selectedPolygon = null;
	/**
	 * True while the chart shows polygonStatistics; export and the text view use it to pick their
	 * data.
	 */
	boolean showingPolygon = false;
	/**
	 * Parallel to sampleNames: name i belongs to sample i, and computeStatistics keeps the pairs
	 * together when filtering.
	 */
	private Cell3d[] samples = null;
	private String[] sampleNames = null;
	/**
	 * The constructor sets this to true; while it is false, polygon events are ignored and
	 * fallbackStatistics is used.
	 */
	boolean projectMode = false;

	public StatisticsDialog(QualitativeStatistics ds, String title) {
		this.projectMode = true;
		this.addWindowListener(new HideOnCloseAdapter(this));
		// Size scales with the font size, e.g. a font size of 12 gives 540 by 720 pixels.
		this.setPreferredSize(new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		this.setMinimumSize(new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		this.setModal(false);
		this.toFront();
		this.setTitle(title);
		Vector polygonNames = new Vector();

		Vector layers;
		int size;
		try {
			// Only layers that currently have a selected geometry are offered. If the main window
			// or its layer list is missing, the NullPointerException is swallowed and the combo
			// stays empty.
			layers = MainApp.mainWindow.getLayers();
			size = layers.size();

			for(int i = 0; i < size; ++i) {
				Layer layer = (Layer)layers.get(i);
				if (layer instanceof ShapefileLayer && ((ShapefileLayer)layer).getSelectedGeometry() != null) {
					polygonNames.add(((ShapefileLayer)layer).getName());
				}
			}
		} catch (NullPointerException ignored) {
		}

		this.statistics = ds;
		// ds must not be null, because its items and names are read at once.
		this.samples = this.statistics.getItems();
		this.sampleNames = this.statistics.getNames();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.getContentPane().setLayout(layout);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.insets = MainApp.borderInsets;
		// REMAINDER overrides the width of 1 set above, so the title takes a whole row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel titleLabel = new JLabel(MainApp.localize("Deskriptive Statistik"));
		this.getContentPane().add(titleLabel, constraints);
		JPanel buttonPanel = new JPanel();
		GridBagLayout panelLayout = new GridBagLayout();
		GridBagConstraints panelConstraints = new GridBagConstraints();
		buttonPanel.setLayout(panelLayout);
		panelConstraints.anchor = GridBagConstraints.WEST;
		panelConstraints.gridwidth = 1;
		panelConstraints.insets = MainApp.borderInsets;
		this.countButton = new JRadioButton(MainApp.localize("Anzahl"));
		this.countButton.addActionListener(this);
		// The three radio buttons share no ButtonGroup, so actionPerformed deselects the other two
		// by hand; count starts selected.
		this.countButton.setSelected(true);
		panelConstraints.gridwidth = 1;
		buttonPanel.add(this.countButton, panelConstraints);
		this.percentButton = new JRadioButton(MainApp.localize("Prozent (Volumen)"));
		this.percentButton.addActionListener(this);
		panelConstraints.gridwidth = 1;
		buttonPanel.add(this.percentButton, panelConstraints);
		this.pieButton = new JRadioButton(MainApp.localize("Kuchendiagram"));
		this.pieButton.addActionListener(this);
		panelConstraints.gridwidth = 1;
		buttonPanel.add(this.pieButton, panelConstraints);
		this.statisticsButton = new JButton(MainApp.localize("Statistik"));
		this.statisticsButton.setToolTipText(MainApp.localize("Zeigt die Statistik in Textform."));
		// The text sits centered below any icon.
		this.statisticsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.statisticsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.statisticsButton.addActionListener(this.createStatisticsListener());
		this.statisticsButton.setVisible(true);
		this.statisticsButton.setEnabled(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(this.statisticsButton, panelConstraints);
		this.getContentPane().add(buttonPanel, constraints);
		this.chartView = new ChartPanel();
		// The chart gets a back reference to this dialog and starts out on the full statistics.
		this.chartView.setDialog(this);
		this.chartView.setData(this.statistics);
		this.getContentPane().add(this.chartView, constraints);
		this.valueField.setEditable(false);
		this.valueField.setEnabled(true);
		this.valueField.setAutoscrolls(true);
		this.valueField.setMinimumSize(MainApp.mediumButtonSize);
		// Blank placeholder in the left,right form that showValues writes.
		this.valueField.setText("                 ,                 ");
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(this.valueField, constraints);
		this.selectedPolygonOnlyBox = new JCheckBox(MainApp.localize("Nur im ausgewaehlten Polygon"));
		this.selectedPolygonOnlyBox.setToolTipText(MainApp.localize("Berechnet und zeigt die Statistik nur im ausgewaehlten Polygon"));
		this.selectedPolygonOnlyBox.addActionListener(this);
		this.selectedPolygonOnlyBox.setSelected(false);
		this.selectedPolygonOnlyBox.setVisible(true);
		this.selectedPolygonOnlyBox.setEnabled(true);
		constraints.gridwidth = 1;
		this.getContentPane().add(this.selectedPolygonOnlyBox, constraints);
		this.polygonCombo = new JComboBox();
		if (!polygonNames.isEmpty()) {
			size = polygonNames.size();

			for(int j = 0; j < size; ++j) {
				this.polygonCombo.addItem((String)polygonNames.get(j));
			}
		}

		// The listener is attached only after the items are added, so filling the combo fires no
		// events; the combo stays disabled until the polygon box is ticked.
		this.polygonCombo.setEnabled(false);
		this.polygonCombo.addActionListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(this.polygonCombo, constraints);
		this.exportButton = new JButton(MainApp.localize("Export Statistik-Text"));
		this.exportButton.setToolTipText(MainApp.localize("Exportiert die Statistik als Text-Datei"));
		this.exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.exportButton.addActionListener(this);
		this.exportButton.setVisible(true);
		this.exportButton.setEnabled(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(this.exportButton, constraints);
	}

	/**
	 * Resolves the combo's layer name into selectedPolygon. Does nothing while the polygon box is
	 * clear, leaving the earlier value in place.
	 */
	public void updateSelectedPolygon() {
		if (this.selectedPolygonOnlyBox.isSelected()) {
			ShapefileLayer chosenlayer = null;
			PolygonSet polygonSet = null;

			try {
				Vector layers = MainApp.mainWindow.getLayers();
				int size = layers.size();

				for(int i = 0; i < size; ++i) {
					Layer layer = (Layer)layers.get(i);
					// The first matching shapefile layer wins, so duplicate names resolve to the
					// earliest one in the layer list.
					if (layer instanceof ShapefileLayer && ((ShapefileLayer)layer).getSelectedGeometry() != null && ((ShapefileLayer)layer).getName().equals(this.polygonCombo.getSelectedItem())) {
						chosenlayer = (ShapefileLayer)layer;
						break;
					}
				}

				try {
					// If no layer matched, chosenlayer is null and this throws; that case and any
					// failure in PolygonSet both end in a null polygon.
					polygonSet = new PolygonSet(chosenlayer.getSelectedGeometry());
				} catch (Exception ex) {
					polygonSet = null;
				}
			} catch (NullPointerException ignored) {
			}

			if (polygonSet == null) {
				this.selectedPolygon = null;
			} else {
				this.selectedPolygon = polygonSet;
			}
		}

	}

	/**
	 * Writes two values into the text field as left,right. Values below 1 are rounded with
	 * MathUtil.round at 3 places and others at 2, so 0.12345 uses 3 places and 12.3456 uses 2.
	 */
	public void showValues(double inleftprop, double inrightprop) {
		double leftprop;
		if (inleftprop < 1.0D) {
			leftprop = MathUtil.round(inleftprop, 3);
		} else {
			leftprop = MathUtil.round(inleftprop, 2);
		}

		double rightprop;
		if (inrightprop < 1.0D) {
			rightprop = MathUtil.round(inrightprop, 3);
		} else {
			rightprop = MathUtil.round(inrightprop, 2);
		}

		this.valueField.setText(Double.toString(leftprop) + "," + Double.toString(rightprop));
	}

	public void actionPerformed(ActionEvent e) {
		// Each source is tested in its own if and one event matches at most one of them. Modes 1,
		// 2 and 3 select count, percent and pie in the chart.
		if (e.getSource() == this.countButton) {
			this.countButton.setSelected(true);
			this.percentButton.setSelected(false);
			this.pieButton.setSelected(false);
			this.chartView.setMode(1);
			this.chartView.refresh();
		}

		if (e.getSource() == this.percentButton) {
			this.countButton.setSelected(false);
			this.percentButton.setSelected(true);
			this.pieButton.setSelected(false);
			this.chartView.setMode(2);
			this.chartView.refresh();
		}

		if (e.getSource() == this.pieButton) {
			this.countButton.setSelected(false);
			this.percentButton.setSelected(false);
			this.pieButton.setSelected(true);
			this.chartView.setMode(3);
			this.chartView.refresh();
		}

		if (e.getSource() == this.selectedPolygonOnlyBox) {
			if (!this.projectMode) {
				return;
			}

			if (this.selectedPolygonOnlyBox.isSelected()) {
				this.polygonCombo.setEnabled(true);
				this.updateSelectedPolygon();
				// With no polygon found, the chart keeps its current data and showingPolygon keeps
				// its old value.
				if (this.selectedPolygon == null) {
					return;
				}

				this.polygonStatistics = this.computeStatistics(this.selectedPolygon);
				this.showingPolygon = true;
				this.chartView.setData(this.polygonStatistics);
				this.chartView.refresh();
			} else {
				this.polygonCombo.setEnabled(false);
				this.showingPolygon = false;
				this.chartView.setData(this.statistics);
				this.chartView.refresh();
			}
		}

		if (e.getSource() == this.polygonCombo) {
			if (!this.projectMode) {
				return;
			}

			// A new layer choice only triggers a recompute while the box is ticked.
			if (this.selectedPolygonOnlyBox.isSelected()) {
				this.updateSelectedPolygon();
				if (this.selectedPolygon == null) {
					return;
				}

				this.polygonStatistics = this.computeStatistics(this.selectedPolygon);
				this.showingPolygon = true;
				this.chartView.setData(this.polygonStatistics);
				this.chartView.refresh();
			}
		}

		if (e.getSource() == this.exportButton) {
			// Export stops when the statistics for the current mode are missing, or when the save
			// dialog is cancelled and exportPath stays null.
			if (this.projectMode && this.statistics == null) {
				return;
			}

			if (!this.projectMode && this.fallbackStatistics == null) {
				return;
			}

			this.chooseExportFile();
			if (this.exportPath == null) {
				return;
			}

			try {
				// FileWriter replaces any existing file at this path; an IOException is only
				// printed, with no message to the user.
				PrintWriter np = new PrintWriter(new BufferedWriter(new FileWriter(this.exportPath)));
				if (this.projectMode) {
					if (this.showingPolygon) {
						this.polygonStatistics.printReport(np);
					} else {
						this.statistics.printReport(np);
					}
				} else {
					this.fallbackStatistics.printReport(np);
				}

				np.flush();
				np.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}

	private ActionListener createStatisticsListener() {
		return new StatisticsShowAction(this);
	}

	/**
	 * Keeps the samples whose x and y pass the polygon's contains test, together with their names,
	 * and builds new statistics from them. Returns null when samples, names or the polygon are
	 * null; a polygon holding no samples still yields statistics over empty lists.
	 */
	private QualitativeStatistics computeStatistics(PolygonSet selpolygon) {
		QualitativeStatistics ret = null;
		if (this.samples != null && this.sampleNames != null) {
			if (selpolygon == null) {
				return ret;
			} else {
				Vector polsamples = new Vector();
				Vector polnames = new Vector();

				for(int i = 0; i < this.samples.length; ++i) {
					Cell3d sample = this.samples[i];
					if (selpolygon != null && selpolygon.contains(sample.x, sample.y)) {
						polsamples.add(sample);
						polnames.add(this.sampleNames[i]);
					}
				}

				ret = new QualitativeStatistics(polsamples, polnames);
				return ret;
			}
		} else {
			return null;
		}
	}

	/**
	 * Clears exportPath first so that a cancelled dialog leaves no earlier path behind; the export
	 * code reads exportPath rather than the return value.
	 */
	private boolean chooseExportFile() {
		this.exportPath = null;
		Vector filters = new Vector();
		Vector extensions = new Vector();
		filters.add(new String(MainApp.localize("Text-Datei *.txt")));
		extensions.add(new String("txt"));
		// Offers a single .txt filter and parents the save dialog to this window.
		String result = FileDialogs.saveFile(MainApp.localize("Statistik schreiben"), filters, extensions, this);
		if (result != null) {
			this.exportPath = result;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The dialog is non-modal, so this returns at once.
	 */
	public void showDialog() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.toFront();
		this.setAutoRequestFocus(true);
		this.setVisible(true);
	}
}
