/*
 * Builds the weight editor: a factor combo box, a text field and a vertical slider on the left, a
 * bar chart beneath them, and two two-column tables on the right for the entered and the
 * normalized weights. Factor lists arrive through loadFactors, setFactors, addFactors or
 * removeFactors, and each of these rebuilds the parallel arrays rawWeights, normalizedWeights,
 * normalized, importanceRows and normalizedRows. Table rows sit one below the weight index because
 * row 0 is a header. The field and slider handlers store a raw weight, run normalizeWeights and
 * updateNormalizedTable, and push the results to the owner's model and the chart. The
 * comboListening, sliderListening and fieldListening flags mute handlers while code sets values.
 */
package app.ui4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import app.MainApp;
import app.ui2.MathUtil;
import app.weights.BarChartPanel;
import app.weights.WeightNormalizer;
import profile.GridView;

public class WeightPanel extends JPanel implements ActionListener {
	
	private static String numberPattern = "########.##";
	/**
	 * The constructor replaces this format, and because the field is static, each new panel swaps
	 * it for every instance.
	 */
	private static DecimalFormat weightFormat = new DecimalFormat(numberPattern);
	
	AppDialog owner = null;
	private JComboBox geoFactorBox;
	JSlider weightSlider;
	JTextField weightField = new JTextField(5);
	private JTable importanceTable, normalizedTable;
	private JScrollPane  importanceScroll, normalizedScroll;
	BarChartPanel chart = null;
	
	WeightTableModel importanceModel = null;
	private ShadedCellRenderer importanceRenderer = null;

	private WeightTableModel normalizedModel = null;
	private WeightCellRenderer normalizedRenderer = null;
	
	/**
	 * Factor names in display order; index i matches rawWeights[i] and table row i + 1.
	 */
	List factorNames = new ArrayList();
	/**
	 * Name of the factor that the field and slider edit; the combo and field handlers skip their
	 * updates when indexOf finds it nowhere in factorNames.
	 */
	String selectedFactor = "";
	/**
	 * Cleared while items are added or removed, so selection events caused by those calls are
	 * ignored by actionPerformed.
	 */
	private boolean comboListening = true;
	/**
	 * Checked by SliderReleaseListener; cleared while code moves the slider or rebuilds the lists.
	 */
	boolean sliderListening = false;
	
	/**
	 * One row per factor; column 0 holds the entered weight, which the field and slider handlers
	 * keep between 1 and 100.
	 */
	double[][] rawWeights;
	/**
	 * Same values as normalized, shaped n by 1 so they can be copied into table rows.
	 */
	private double[][] normalizedWeights;
	
	/**
	 * An (n + 1) by 2 table array: row 0 is a header and rows 1..n hold a factor name and its
	 * entered weight; importanceModel keeps this same array.
	 */
	Object[][] importanceRows;
	private Object[][] normalizedRows;
	
	private String[] columnNames;
	
	/**
	 * Result of WeightNormalizer.normalize, with one value per factor, fed to the chart and the
	 * owner's model.
	 */
	double[] normalized;
	
	private boolean sliderActive = false;
	/**
	 * Checked by the weight-field branch of actionPerformed.
	 */
	boolean fieldListening = true;
	
	
	public WeightPanel(AppDialog owner) {
		super();
		
		this.owner = owner;
		
		// Fixes '.' as the decimal separator and ',' as the grouping separator so the output does
		// not depend on the default locale; the pattern prints three decimals.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        weightFormat = new DecimalFormat("########0.000", symbols);
				
		setLayout(new BorderLayout());
		
		setFont(new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize));
					
		JPanel leftPanel = new JPanel();
		GridBagLayout leftGridLayout = new GridBagLayout();
		GridBagConstraints leftGridConstraints = new GridBagConstraints();
		leftPanel.setLayout(leftGridLayout);
		
		leftGridConstraints.anchor = GridBagConstraints.WEST;
		leftGridConstraints.gridwidth = 1;
		leftGridConstraints.insets = new Insets(3, 10, 3, 3);
		
		leftGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		leftGridConstraints.insets = new Insets(3, 10, 3, 10);  
		
		JLabel geoFactorLabel = new JLabel(MainApp
				.localize("Waehle Geofaktor aus: "));
		geoFactorLabel.setForeground(new Color(0f, 0f, 0f));
		leftGridConstraints.gridwidth = 1;
		// Each label takes one cell, and the control after it ends the row with REMAINDER, so
		// label and control sit side by side.
		leftPanel.add(geoFactorLabel, leftGridConstraints);
		geoFactorBox = new JComboBox();
		geoFactorBox.setPreferredSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 2));
		geoFactorBox.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 2));
		// The combo and the slider stay disabled until a factor list is loaded.
		geoFactorBox.setEnabled(false);
		geoFactorBox.addActionListener(this);
		leftGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		leftPanel.add(geoFactorBox, leftGridConstraints);
		
		JLabel weightLabel = new JLabel(MainApp
				.localize("Setze Gewicht (%)"));
		weightLabel.setForeground(new Color(0f, 0f, 0f));
		leftGridConstraints.gridwidth = 1;
		leftPanel.add(weightLabel, leftGridConstraints);
		leftGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		weightField.setText("50");
		weightField.setMinimumSize(MainApp.mediumButtonSize);
		weightField.setAutoscrolls(true);
		weightField.addActionListener(this);
		leftPanel.add(weightField, leftGridConstraints);
		
		
		// Tick labels appear every 10; position 0 reads 1 because both handlers raise any weight
		// below 1 to 1.
		Hashtable sliderDict = new Hashtable();
		sliderDict.put(new Integer(0), new JLabel("1"));
		sliderDict.put(new Integer(10), new JLabel("10"));
		sliderDict.put(new Integer(20), new JLabel("20"));
		sliderDict.put(new Integer(30), new JLabel("30"));
		sliderDict.put(new Integer(40), new JLabel("40"));
		sliderDict.put(new Integer(50), new JLabel("50"));
		sliderDict.put(new Integer(60), new JLabel("60"));
		sliderDict.put(new Integer(70), new JLabel("70"));
		sliderDict.put(new Integer(80), new JLabel("80"));
		sliderDict.put(new Integer(90), new JLabel("90"));
		sliderDict.put(new Integer(100), new JLabel("100"));
		
		weightSlider = new JSlider();
		weightSlider.setOrientation(JSlider.VERTICAL);
		weightSlider.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 20));
		weightSlider.setPreferredSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 20));
		// Weights follow the slider only on mouse release, through SliderReleaseListener.
		weightSlider.addMouseListener(createSliderListener());
		weightSlider.setMinimum(0);
		weightSlider.setMaximum(100);
		weightSlider.setMajorTickSpacing(10);
		weightSlider.setMinorTickSpacing(1);
		weightSlider.setLabelTable(sliderDict);
		weightSlider.setPaintTicks(true);
		weightSlider.setPaintLabels(true);
		weightSlider.setValue(50);
		weightSlider.setEnabled(false);
		leftGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		leftPanel.add(weightSlider, leftGridConstraints);
		
		chart = new BarChartPanel();
		leftGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		leftPanel.add(chart, leftGridConstraints);
		
		JPanel rightPanel = new JPanel();
		GridBagLayout rightGridLayout = new GridBagLayout();
		GridBagConstraints rightGridConstraints = new GridBagConstraints();
		rightPanel.setLayout(rightGridLayout);

		rightGridConstraints.anchor = GridBagConstraints.WEST;
		rightGridConstraints.gridwidth = 1;
		rightGridConstraints.insets = new Insets(3, 3, 3, 3);
		
		JLabel importanceLabel = new JLabel(MainApp
				.localize("Gesetzte Gewichte"));
		importanceLabel.setForeground(new Color(0f, 0f, 0f));
		rightGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		rightPanel.add(importanceLabel, rightGridConstraints);
		importanceModel = new WeightTableModel(this);
		importanceTable = new JTable(importanceModel);
		importanceTable.setFillsViewportHeight(true);
		importanceRenderer = new ShadedCellRenderer(this);
		importanceTable.setDefaultRenderer(Object.class, importanceRenderer);
		// Disabled so the user cannot edit cells; the changeSelection calls below still move the
		// selection from code.
		importanceTable.setEnabled(false);
		importanceTable.setRowHeight((int)MathUtil.round(MainApp.fontSize * 2.0, 0));
		// With auto-resize off, the preferred widths from setColumnWidths are used as given, and
		// the horizontal scrollbar appears when they exceed the view.
		importanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		importanceTable.setMinimumSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		importanceTable.setPreferredScrollableViewportSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		importanceTable.setColumnSelectionAllowed(true);
		importanceTable.setRowSelectionAllowed(true);
		rightGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		importanceScroll = new JScrollPane(importanceTable,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		importanceScroll.setMinimumSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		importanceScroll.setPreferredSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		rightPanel.add(importanceScroll, rightGridConstraints);
			
		JLabel estimatedLabel = new JLabel(MainApp
				.localize("Normierte Gewichte"));
		importanceLabel.setForeground(new Color(0f, 0f, 0f));
		rightGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		rightPanel.add(estimatedLabel, rightGridConstraints);
		normalizedModel = new WeightTableModel(this);
		normalizedTable = new JTable(normalizedModel);
		normalizedTable.setFillsViewportHeight(true);
		normalizedRenderer = new WeightCellRenderer(this);
		normalizedTable.setDefaultRenderer(Object.class, normalizedRenderer);
		normalizedTable.setEnabled(false);
		normalizedTable.setRowHeight((int)MathUtil.round(MainApp.fontSize * 2.0, 0));
		normalizedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		rightGridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		normalizedTable.setMinimumSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		normalizedTable.setPreferredScrollableViewportSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		normalizedScroll = new JScrollPane(normalizedTable,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		normalizedScroll.setMinimumSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
		normalizedScroll.setPreferredSize(new Dimension(MainApp.fontSize * 30, MainApp.fontSize * 20));
				
		rightPanel.add(normalizedScroll, rightGridConstraints);
				
		rightGridConstraints.insets = new Insets(3, 10, 3, 10);
		
		add(leftPanel, BorderLayout.WEST);
		add(rightPanel, BorderLayout.CENTER);
		
		// Fills the widgets at once when the model already holds geofactors; otherwise they stay
		// empty and disabled until setFactors is called.
		if (this.owner.model.getGeofactors()!=null)
			loadFactors();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == geoFactorBox) {
			// do comboListeners respond?
			if (!comboListening)
				return;
			
			// change selection
			selectedFactor = (String)geoFactorBox.getSelectedItem();
			int row = factorNames.indexOf(selectedFactor);
			
			// Moves the slider to the chosen factor's weight, cut to an int by the cast (33.33
			// shows as 33), with sliderListening off. It then highlights the factor's weight cell,
			// at row + 1 because of the header.
			if (row > -1) {
				sliderListening = false;
				weightSlider.setValue((int)rawWeights[row][0]);
				sliderListening = true;
				importanceTable.changeSelection(row + 1, 1, false, false);
			}

		}
		if (e.getSource() == weightField) {
			// do fieldListeners respond?
			if (!fieldListening)
				return;
			sliderListening = false;
			double val = 50.0;
			
			// Unparsable text leaves every weight untouched and puts the slider's value back into
			// the field.
			try {
				val = Double.parseDouble(weightField.getText());
			} catch (NumberFormatException ex) {
				val = weightSlider.getValue();								
				weightField.setText(Integer.toString(weightSlider.getValue()));
				return;
			}
			
			// Clamps to 1..100 and rewrites the field only when a clamp applies: 150 becomes 100
			// and 0.4 becomes 1.
			if (val > 100.0) {
				val = 100.0;
				weightField.setText(Integer.toString((int)MathUtil.round(val, 0)));
			}
			if (val < 1.0) {
				val = 1.0;				
				weightField.setText(Integer.toString((int)MathUtil.round(val, 0)));
			}				
			
			// rawWeights keeps the exact parsed value; only the slider gets the rounded whole
			// number.
			weightSlider.setValue((int)MathUtil.round(val, 0));
			sliderListening = true;
			// Does nothing unless selectedFactor is one of factorNames.
			int row = factorNames.indexOf(selectedFactor);
			// rawWeights is null until a factor list is loaded, and clearData sets it back to
			// null.
			if (row < 0 || rawWeights == null)
				return;
			// importanceRows is the model's own array, so setValueAt below stores the same value
			// again and fires the cell update.
			this.rawWeights[row][0] = val;
			this.importanceRows[row + 1][1] = val;

			this.importanceModel.setValueAt(val, row + 1, 1);
			
			this.owner.model.setUserWeights(rawWeights);
			
			// normalizeWeights also sends the result to the owner's model and refreshes the left
			// panel when it is ready; the table then copies normalizedWeights.
			normalizeWeights();
			updateNormalizedTable();
			
			chart.setValues(normalized);
			
			this.owner.model.setResultingWeights(normalized);
			
			// Tells the left panel that weights have been set.
			owner.leftPanel.setWeightsDone(true);
			
			chart.refresh();
		}
	}

	private MouseAdapter createSliderListener() {

		// The listener reads and writes this panel's package fields directly.
		return new SliderReleaseListener(this);
	}
	
	/**
	 * Copies normalizedWeights into column 1 of rows 1..n and resets the model, which rebuilds the
	 * columns. Widths are therefore set again at half the scroll pane's preferred width: a
	 * 360-pixel pane gives each column 180.
	 */
	final void updateNormalizedTable() {
		if (normalizedWeights==null)
			return; // abort if weights were not initialized!

		for (int i = 0; i < normalizedWeights.length; i++) {
			normalizedRows[i + 1][1] = normalizedWeights[i][0];
		
		}
		normalizedModel.setData(normalizedRows, columnNames);
		setColumnWidths(normalizedTable, (int)(normalizedScroll.getPreferredSize().getWidth()), 2);
		
		normalizedTable.revalidate();
		normalizedScroll.getViewport().revalidate();
	}
	
	/**
	 * Delegates to WeightNormalizer, then keeps an n by 1 copy in normalizedWeights. It does not
	 * touch the table or the chart, so callers follow it with updateNormalizedTable and the chart
	 * updates.
	 */
	final void normalizeWeights() {
		if (rawWeights==null)
			return;
		normalizedWeights = null;
		normalized = null;
		
		normalized = WeightNormalizer.normalize(rawWeights);
		normalizedWeights = new double[normalized.length][1];
		for (int i=0; i<normalized.length; i++)
			normalizedWeights[i][0] = normalized[i];
		
		owner.model.setResultingWeights(normalized);
		
		// updateResult runs only once the left panel reports ready.
		if (owner.leftPanel.ready) {
			owner.leftPanel.updateResult();
		}
	}
	
	/**
	 * Repopulates the combo from factorNames with comboListening off, so selection events from
	 * removeAllItems and addItem are ignored.
	 */
	private void refillFactorBox() {
		comboListening = false;

		geoFactorBox.removeAllItems();
		for (int i = 0, l = factorNames.size(); i < l; i++) {
			// Names must be Strings; the cast throws ClassCastException otherwise.
			geoFactorBox.addItem((String) factorNames.get(i));
		}
		comboListening = true;
	}
	
	/**
	 * Gives every column width / divisor pixels, truncated; for example, 360 and 2 yield 180 each.
	 */
	private static void setColumnWidths(JTable table, int width, int divisor) {
		int columnCount = table.getColumnModel().getColumnCount();
		
		for (int i=0; i<columnCount; i++) {
			
			table.getColumnModel().getColumn(i).setPreferredWidth((int)(width * (1.0 / (double)divisor)));	
		}
	}
	
	/**
	 * Builds factorNames from the model's geofactors and takes the entered weights from the
	 * model's user weights, row i for factor i. That array therefore needs at least as many rows
	 * as there are geofactors. Normalized rows start at 1 / (weight row count) and are replaced by
	 * normalizeWeights and updateNormalizedTable below.
	 */
	private void loadFactors() {
		factorNames = new ArrayList();
		GridView[] factorGrid = owner.model.getGeofactors();
		for (int i=0; i<factorGrid.length; i++)
			factorNames.add(factorGrid[i].getName());
		sliderListening = false;
		refillFactorBox();
		sliderListening = true;
		geoFactorBox.setEnabled(true);
		weightSlider.setEnabled(true);
		double[][] importanceData = owner.model.getUserWeights();

		rawWeights = new double[factorNames.size()][1];
		normalizedWeights = new double[factorNames.size()][1];
		importanceRows = new Object[factorNames.size() + 1][2];
		normalizedRows = new Object[factorNames.size() + 1][2];
		normalized = new double[factorNames.size()];
		
		columnNames = new String[2];
		columnNames[0] = "";
		columnNames[1] = "Importance";
		// Data row 0 repeats a header inside each table, and WeightCellRenderer shades it orange.
		importanceRows[0][0] = "";
		normalizedRows[0][0] = "";
		normalizedRows[0][1] = "Normalized Weight";
		importanceRows[0][1] = "Weight";
		
		for (int i = 0, l = factorNames.size(); i < l; i++) {
			importanceRows[i + 1][0] = factorNames.get(i);
			normalizedRows[i + 1][0] = factorNames.get(i);
			
			rawWeights[i][0] = importanceData[i][0];
			
			normalizedWeights[i][0] = (double) 1.0
					/ (double) importanceData.length;
			
			importanceRows[i + 1][1] = 
				importanceData[i][0];
			normalizedRows[i + 1][1] =
				(double) 1.0
					/ (double) importanceData.length;
		}		
		importanceModel.setData(importanceRows, columnNames);
		normalizedModel.setData(normalizedRows, columnNames);

		// Selects the first factor's weight cell: table row 1, column 1.
		importanceTable.changeSelection(1, 1, false, false);
		importanceTable.revalidate();

		normalizedTable.revalidate();
		
		importanceScroll.getViewport().revalidate();
		normalizedScroll.getViewport().revalidate();
		
		chart.setLabels(factorNames);
		sliderListening = true;
		
		// Needs at least one factor, because JComboBox throws IllegalArgumentException for index 0
		// of an empty list. With comboListening back on, the action event runs actionPerformed,
		// which sets selectedFactor and the slider.
		geoFactorBox.setSelectedIndex(0);
		
		normalizeWeights();		
		updateNormalizedTable();
		setColumnWidths(importanceTable, (int)(importanceScroll.getPreferredSize().getWidth()), 2);
		setColumnWidths(normalizedTable, (int)(normalizedScroll.getPreferredSize().getWidth()), 2);		
		
		// Writes the weights read from the model back to it, after normalizeWeights has stored the
		// resulting weights.
		owner.model.setUserWeights(rawWeights);
		
		
		owner.model.setResultingWeights(normalized);
		
		chart.setValues(normalized);

		chart.refresh();
	}
		
	/**
	 * Nulls the weight arrays and empties factorNames before the widget check, so these are reset
	 * even on an early return. The left panel is told geofactors are not done, and the widgets are
	 * emptied and disabled.
	 */
	protected void clearData() {
		if (sliderActive) {
			owner.leftPanel.setWeightsDone(false);
			sliderActive = false;
		}
		
		owner.leftPanel.setGeoFactorsDone(false);
		factorNames = new ArrayList();
		rawWeights = null;
		normalizedWeights = null;
		normalized = null;
		importanceRows = null;
		normalizedRows = null;

		if (geoFactorBox==null) // no gui has been created full
			return;
		// empty both tables
		importanceModel.clear();
		normalizedModel.clear();

		importanceScroll.getViewport().revalidate();
		normalizedScroll.getViewport().revalidate();

		sliderListening = false;
		geoFactorBox.removeAllItems();
		geoFactorBox.setEnabled(false);
		weightSlider.setEnabled(false);

		chart.setValues((double[])null);
		chart.refresh();
		
		this.owner.model = owner.model;
		
		sliderListening = true;
		
		
	}
	
	/**
	 * Starts over from clearData and gives every factor an equal share: with 4 factors each raw
	 * weight is 25.0, each normalized value is 0.25 and the slider shows 25; with 3 factors the
	 * slider shows 33 after the int cast. The given list becomes factorNames by reference.
	 */
	protected void setFactors(List factorNames) {
		clearData();
		
		this.factorNames = factorNames;
		
		owner.leftPanel.setGeoFactorsDone(true);
		sliderListening = false;
		
		normalized = new double[this.factorNames.size()];
		for (int i=0; i<normalized.length; i++)
			normalized[i] = 1.0 / normalized.length;

		geoFactorBox.setEnabled(true);
		weightSlider.setEnabled(true);
		weightSlider.setValue((int)(100.0 / (double)normalized.length));

		refillFactorBox();

		rawWeights = new double[this.factorNames.size()][1];
		normalizedWeights = new double[this.factorNames.size()][1];
		importanceRows = new Object[this.factorNames.size() + 1][2];
		normalizedRows = new Object[this.factorNames.size() + 1][2];

		columnNames = new String[2];
		columnNames[0] = "";
		columnNames[1] = "Importance";
		importanceRows[0][0] = "";
		normalizedRows[0][0] = "";
		normalizedRows[0][1] = "Normalized Weight";
		importanceRows[0][1] = "Weight";
		
		// retrieve factorNames and initialize rawWeights with equal shares and normalizedWeights with mean
		for (int i = 0, l = this.factorNames.size(); i < l; i++) {
			importanceRows[i + 1][0] = this.factorNames.get(i);
			normalizedRows[i + 1][0] = this.factorNames.get(i);

			rawWeights[i][0] = 100.0 / (double)this.factorNames.size();
			
			normalizedWeights[i][0] = (double) 1.0
					/ (double) this.factorNames.size();
			
			importanceRows[i + 1][1] = 
				100.0 / (double)this.factorNames.size();
			normalizedRows[i + 1][1] =
				(double) 1.0
					/ (double) this.factorNames.size();
		}
		
		// The equal raw shares go to the owner's model before the tables are filled.
		owner.model.setUserWeights(rawWeights);

		// Reads the first name, which the combo selected when refillFactorBox added items to the
		// box that clearData emptied.
		selectedFactor = (String)geoFactorBox.getSelectedItem();
		importanceModel.setData(importanceRows, columnNames);
		normalizedModel.setData(normalizedRows, columnNames);

		importanceTable.changeSelection(1, 1, false, false);
		importanceTable.revalidate();

		normalizedTable.revalidate();
		
		importanceScroll.getViewport().revalidate();
		normalizedScroll.getViewport().revalidate();
		sliderListening = true;
	
		// updateNormalizedTable copies the 1 / n values set above; normalizeWeights then
		// recomputes normalized, which the chart shows.
		updateNormalizedTable();
		normalizeWeights();
		setColumnWidths(importanceTable, (int)(importanceScroll.getPreferredSize().getWidth()), 2);

		chart.setLabels(this.factorNames);
		
		chart.setValues(normalized);

		chart.refresh();
	}

	/**
	 * Appends the given factors after the existing ones and reads the current arrays, so a list
	 * must already be loaded. Existing weights keep their values. Each new factor starts at 100 /
	 * total raw and 1 / total in normalizedWeights, and at 0.0 in normalized until
	 * normalizeWeights recomputes it: 3 old factors plus 1 new gives 25.0 and 0.25.
	 */
	protected void addFactors(List addedFactors) {
		List newFactorNames = addedFactors; 
		sliderListening = false;

		// add factors to raw weights, normalized weights and table rows
		double[] newNormalized = new double[normalized.length + 
		                                         newFactorNames.size()];
		double[][] newRawWeights = new double[normalized.length + 
		                                         newFactorNames.size()][1];
		double[][] newNormalizedWeights = new double[normalized.length +  
		                                         newFactorNames.size()][1];
		Object[][] newImportanceRows = new Object[importanceRows.length +
		                                          newFactorNames.size()][2];
		Object[][] newNormalizedRows = new Object[normalizedRows.length +
		                                         newFactorNames.size()][2];

		for (int i = 0, l = newNormalized.length, k = 0; i < l; i++) {
			boolean old = false;
			if (i < normalized.length) {
				newNormalized[i] = normalized[i];
				old = true;
			}
			else 
				newNormalized[i] = 0.0;
			if (old) {
				newRawWeights[i][0] = rawWeights[i][0];
				newNormalizedWeights[i][0] = normalizedWeights[i][0];
			}
			else {
				// Divides by the new total count, so 2 old factors plus 2 added give each new one
				// 25.0.
				newRawWeights[i][0] = 100.0 / (double)newRawWeights.length;
				newNormalizedWeights[i][0] = 1.0
					/ (double)newRawWeights.length;
			}
		}
		int k = -1;
		// Rows at or past the old row count take the added names in order, with k counting from 0;
		// earlier rows, header included, are copied.
		for (int i=0, l=newImportanceRows.length; i<l; i++) {
			boolean old = false;
			if (i >=importanceRows.length) {
				old = true;
				k += 1;
			}
			if (!old) {
				newImportanceRows[i][0] = importanceRows[i][0];
				newNormalizedRows[i][0] = normalizedRows[i][0];
				newImportanceRows[i][1] = importanceRows[i][1];
				newNormalizedRows[i][1] = normalizedRows[i][1];
			}
			else {
				newImportanceRows[i][0] = newFactorNames.get(k);
				newNormalizedRows[i][0] = newFactorNames.get(k);
				newImportanceRows[i][1] = 100.0 / (double)newRawWeights.length;
				newNormalizedRows[i][1] = 1.0 / (double)newRawWeights.length;
			}
		}
		// factorNames comes from the editor panel, while the combo only gets the added names
		// appended. Chart labels come from that list, and chart values come from the arrays built
		// here.
		factorNames = owner.editorPanel.selectedFactorNames;
		sliderListening = false;
		addFactorItems(newFactorNames);
		sliderListening = true;
		
		normalized = null;
		rawWeights = null;
		normalizedWeights = null;
		importanceRows = null;
		normalizedRows = null;

		normalized = newNormalized; 
		rawWeights = newRawWeights;
		normalizedWeights = newNormalizedWeights;
		importanceRows = newImportanceRows;
		normalizedRows = newNormalizedRows;
		// Only the importance model is reset here; updateNormalizedTable below resets the
		// normalized model.
		importanceModel.setData(importanceRows, columnNames);
		chart.setLabels(factorNames);
		importanceTable.revalidate();

		normalizedTable.revalidate();
		
		importanceScroll.getViewport().revalidate();
		normalizedScroll.getViewport().revalidate();
		
		owner.model.setUserWeights(rawWeights);
		
		normalizeWeights();
		updateNormalizedTable();
		setColumnWidths(importanceTable, (int)(importanceScroll.getPreferredSize().getWidth()), 2);
		sliderListening = true;		
		chart.setLabels(factorNames);
		chart.setValues(normalized);
		chart.refresh();
	}
	
	/**
	 * factorIndices are 0-based positions in the current order, and factorNames is the list left
	 * afterwards. Each new array is sized as the old length minus factorIndices.length, so the
	 * indices must be distinct and in range.
	 */
	protected void removeFactors(int[] factorIndices, List factorNames) {
		this.factorNames = factorNames;
		sliderListening = false;

		// remove factors from raw weights, normalized weights and table rows
		double[] newNormalized =
			new double[normalized.length -
			                factorIndices.length];
		double[][] newRawWeights = 
			new double[normalized.length -
			                factorIndices.length][1];
		double[][] newNormalizedWeights = 
			new double[normalized.length -
			                factorIndices.length][1];
		Object[][] newImportanceRows =
			new Object[importanceRows.length -
			                factorIndices.length][2];
		Object[][] newNormalizedRows =
			new Object[normalizedRows.length -
			                factorIndices.length][2];

		// count and count2 hold how many removals precede the current index, so survivors shift
		// left: removing {1, 3} from 5 factors maps 0 to 0, 2 to 1 and 4 to 2.
		int count = 0;
		int count2 = 0;

		for (int i = 0, l = normalized.length, m = factorIndices.length; i < l; i++) {
			boolean removed = false;
			for (int k = 0; k < m; k++) {
				if (i == factorIndices[k]) {
					removed = true;
					count ++;
					break;
				}
			}
			if (!removed) {
				newNormalized[i - count] = normalized[i];
				newRawWeights[i - count][0] = rawWeights[i][0];
				newNormalizedWeights[i - count][0] = normalizedWeights[i][0];
			}
		}
		// table rows are offset by one because of the header row
		for (int i=0, l=normalized.length + 1, m = factorIndices.length; i<l; i++) {
			// Header row 0 always survives, since i - 1 is then -1.
			boolean removed = false;
			for (int n = 0; n < m; n++) {
				if (i - 1 == factorIndices[n]) {
					removed = true;
					count2 ++;
					break;
				}
			}
			if (!removed) {
				newImportanceRows[i - count2][0] = importanceRows[i][0];
				newNormalizedRows[i - count2][0] = normalizedRows[i][0];
				newImportanceRows[i - count2][1] = importanceRows[i][1];
				newNormalizedRows[i - count2][1] = normalizedRows[i][1];
			}
		}

		sliderListening = false;
		// Rebuilds the combo from the shortened factorNames and keeps the old selection when that
		// factor survives.
		rebuildFactorBox();                     
		sliderListening = true;
		
		normalized = null;
		rawWeights = null;
		normalizedWeights = null;
		importanceRows = null;
		normalizedRows = null;

		normalized = newNormalized; 
		rawWeights = newRawWeights;
		normalizedWeights = newNormalizedWeights;
		
		owner.model.setUserWeights(rawWeights);
		
		importanceRows = newImportanceRows;
		normalizedRows = newNormalizedRows;
		// As in addFactors, the normalized model is reset by updateNormalizedTable below.
		importanceModel.setData(importanceRows, columnNames);
		chart.setLabels(this.factorNames);
		importanceTable.revalidate();

		normalizedTable.revalidate();
		
		importanceScroll.getViewport().revalidate();
		normalizedScroll.getViewport().revalidate();
		
		normalizeWeights();
		updateNormalizedTable();
		setColumnWidths(importanceTable, (int)(importanceScroll.getPreferredSize().getWidth()), 2);
		// Picks up the selection that rebuildFactorBox settled on.
		selectedFactor = (String)geoFactorBox.getSelectedItem();
		chart.setLabels(this.factorNames);
		chart.setValues(normalized);
		chart.refresh();
	}
	
	/**
	 * Appends names to the combo without clearing it, with combo events muted.
	 */
	protected void addFactorItems(List addedFactors) {
		comboListening = false;
		for (int i = 0, l = addedFactors.size(); i < l; i++)
			this.geoFactorBox.addItem((String) addedFactors.get(i));
		comboListening = true;
	}

	/**
	 * Refills the combo from factorNames and keeps selectedFactor if it is still listed. Otherwise
	 * it selects the first item and adopts its name, which needs a nonempty list.
	 */
	protected void rebuildFactorBox() {
		// rebuild list of Factors in the combo box

		comboListening = false;
		geoFactorBox.removeAllItems();
		comboListening = false;
		for (int i = 0, l = this.factorNames.size(); i < l; i++) {
			this.geoFactorBox.addItem((String) this.factorNames.get(i));
		}

		// try to restore old selection 
		int row = -1;
		if ((row = this.factorNames.indexOf(
				selectedFactor))
				> -1) {
			geoFactorBox.setSelectedIndex(row);
		} else {
			this.geoFactorBox.setSelectedIndex(0);
			this.selectedFactor = (String)geoFactorBox.getSelectedItem();
		}
		comboListening = true;
	}

 }
