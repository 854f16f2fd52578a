package app.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.ui2.RangeFieldValidator;
import contour.ShapeDataset;
import profile.GridView;
import profile.Layer;
import profile.ShapefileLayer;

/**
 * a dialog to allow the operatpr to set the position of the grid in the project
 * coordinate system and the cell edge length
 */
public class GridSettingsDialog extends JDialog implements ActionListener {

	/**
	 * Lists GridView group names. "-" is always the last entry, so index 0 always exists.
	 */
	JComboBox featureCombo = null;
	JComboBox fieldCombo = null; // The combo box for the
									// choice of the field
									// attribute to be rastered
	Vector fieldNames = null; // the names of the fields
										// of the data table
	String result = "Canceld";

	private JLabel dimensionLabel;
	private JButton okButton;
	private JButton cancelButton;
	ShapefileLayer dataSource = null; // reference to shape file
														// of vector
	private ShapeDataset table = null; // reference to data table
															// of vector

	JTextField xMinField = new JTextField(10); // x minimum of the grid area

	JTextField yMinField = new JTextField(10); // y minimum of the grid area

	JTextField xMaxField = new JTextField(10); // x maximum of the grid area

	JTextField yMaxField = new JTextField(10); // y maximum of the grid area

	JTextField cellSizeField = new JTextField(10); // edge length of a cell

	// validators of the grid area and cell size fields
	private RangeFieldValidator xMinValidator;
	private RangeFieldValidator yMinValidator;
	private RangeFieldValidator xMaxValidator;
	private RangeFieldValidator yMaxValidator;
	private RangeFieldValidator cellSizeValidator;

	private static String numberPattern = "########.##";

	static DecimalFormat format = new DecimalFormat(numberPattern);

	JProgressBar progressBar = new JProgressBar(); // progress bar to watch how
														// the process is going

	JRadioButton centerRadio;
	private JRadioButton largestAreaRadio;
	// the two mutually exclusive radio buttons that determine, how the intersection
	// of the cell at a grid position and the multipolygon polygon value is
	// calculated
	// (1) using the value at the cell center (fast, but may be less acurate)
	// (2) using the value of the part of the cell that is inside the multipolygon
	// of this
	// In case of (2) overlapping square areas with different value will both
	// contribute to the result according to the overlap area. However we need a
	// way
	// to set a priority overriding this geometric weighing
	// Therefore we add a combobox with a checkbox to choose whether such overlapping
	// occurs.
	JComboBox priorityCombo; // the combobox to select the value that has priority
	// where polygons overlap
	JCheckBox priorityCheckBox;

	/**
	 * Set to false while reloadKeys refills the group combo box.
	 */
	boolean updatingKeys = true; // false while the dimension list is being
									// reloaded

	/**
	 * create a dialog for the building of a grid
	 * 
	 * 
	 */
	public GridSettingsDialog(String title, ShapefileLayer pDataSet) {

		this.setTitle(title);
		// Memorize the reference to the source map
		dataSource = pDataSet;
		// Find out which dimension values are used
		table = dataSource.getShapeFile();
		fieldNames = table.getFieldNames();
		HashMap alreadyGivenKeys = new HashMap();

		String group;
		int i,j;
		int nextKey = 0;
		// A missing main window or layer list raises a NullPointerException, which is swallowed.
		// The keys found so far are kept, possibly none.
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int layerCount = layers.size();
			for (j = 0; j < layerCount; j++) {
				//get next element
				Layer  layer = (Layer )layers.get(j);
				if (layer instanceof GridView ) {
					group = layer.getGroup();
					//New dimension ?
					if (alreadyGivenKeys.containsKey(group) == false) {
						// Each distinct group name is numbered from 1 in the order it is first
						// seen.
						nextKey++;
						alreadyGivenKeys.put (group, nextKey);
					}
				}
			}		
		}
		catch (NullPointerException ex) {
		}
		
		// Fixed separators make the output use '.' in any default locale, which is the only
		// decimal point Double.parseDouble accepts.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(',');

		// Replaces the static format for all instances. It gives at least one integer digit and
		// three decimals, e.g. 1234.5 becomes "1234.500". No grouping is applied because the
		// pattern has no ','.
		format = new DecimalFormat ("########0.000", dfs);
		

		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		// proparate the close events to the dialog
		this.addWindowListener(new GridDialogCloseAdapter(this));
		this.setModal(false);

		// Create a border layout
		BorderLayout borderLayout = new BorderLayout();
		// Set this layout for the dialog content
		this.getContentPane().setLayout(borderLayout);
		JPanel topPanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		topPanel.setLayout(gridBagLayout);
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = MainApp.borderInsets;
		dimensionLabel = new JLabel(
				MainApp.localize("Auswahl der Geofaktor Dimension") + " :");
		dimensionLabel.setForeground(new Color(0, 0, 0));
		topPanel.add(dimensionLabel, gridBagConstraints);

		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

		// A combo box to select a dimension
		featureCombo = new JComboBox();
		// HashMap key order is unspecified, so the combo order can differ from the order of the
		// layers.
		for (String key : (Set<String>) alreadyGivenKeys.keySet()) {
			if ("".equals(key)) {
				// skip unclassified layers and the special unclassified entry
				continue;
			}
			featureCombo.addItem(key);

		}
		featureCombo.addItem("-");
		// Added after the items, so filling the combo does not fire the listener.
		featureCombo.addActionListener(this.createKeyListener());
		topPanel.add(featureCombo, gridBagConstraints);

		// Select the max grid extensions in x and y direction
		JLabel xMinLabel = new JLabel(MainApp.localize("Gridbereich X-Min:"));
		gridBagConstraints.gridwidth = 1;
		topPanel.add(xMinLabel, gridBagConstraints);
		xMinField.setText("");
		xMinValidator = new RangeFieldValidator(0.1f, 10000.f, 0.f);
		xMinField.addActionListener(xMinValidator);
		gridBagConstraints.gridwidth = 1;
		topPanel.add(xMinField, gridBagConstraints);

		JLabel yMinLabel = new JLabel(MainApp.localize("Gridbereich Y-Min:"));
		gridBagConstraints.gridwidth = 1;
		topPanel.add(yMinLabel, gridBagConstraints);
		yMinField.setText("");
		yMinValidator = new RangeFieldValidator(0.1f, 10000.f, 0.f);
		yMinField.addActionListener(yMinValidator);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(yMinField, gridBagConstraints);
		
		JLabel xMaxLabel = new JLabel(MainApp.localize("Gridbereich X-Max:"));
		gridBagConstraints.gridwidth = 1;
		topPanel.add(xMaxLabel, gridBagConstraints);
		xMaxField.setText("");
		xMaxValidator = new RangeFieldValidator(0.1f, 10000.f, 0.f);
		xMaxField.addActionListener(xMaxValidator);
		gridBagConstraints.gridwidth = 1;
		topPanel.add(xMaxField, gridBagConstraints);

		JLabel yMaxLabel = new JLabel(MainApp.localize("Gridbereich Y-Max:"));
		gridBagConstraints.gridwidth = 1;
		topPanel.add(yMaxLabel, gridBagConstraints);
		yMaxField.setText("");
		yMaxValidator = new RangeFieldValidator(0.1f, 10000.f, 0.f);
		yMaxField.addActionListener(yMaxValidator);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(yMaxField, gridBagConstraints);

		JLabel cellSizeLabel = new JLabel(MainApp.localize("Zellengroesse"));
		gridBagConstraints.gridwidth = 1;
		topPanel.add(cellSizeLabel, gridBagConstraints);
		cellSizeField.setText("");
		cellSizeValidator = new RangeFieldValidator(0.1f, 10000.f, 0.f);
		cellSizeField.addActionListener(cellSizeValidator);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(cellSizeField, gridBagConstraints);
					
		// Tests the map, not the combo. A map holding only the empty group name still disables the
		// fields, although the combo then shows only "-".
		if (alreadyGivenKeys.isEmpty() == true) {
			// When the  combobox contains no selectable keys the grid area values can be selected
			xMinField.setEnabled(true);
			yMinField.setEnabled(true);
			xMaxField.setEnabled(true);
			yMaxField.setEnabled(true);	
			cellSizeField.setEnabled(true);	
		}
		else {
			// When the  combobox contains selectable keys the grid area values cann not be selected
			// as they are taken from the already existing grids
			xMinField.setEnabled(false);
			yMinField.setEnabled(false);
			xMaxField.setEnabled(false);
			yMaxField.setEnabled(false);	
			cellSizeField.setEnabled(false);				
		}
		

		// Label for the choice of the field to be rastered
		JLabel tableFieldLabel = new JLabel(MainApp.localize("Waehle das Feld fuer eine Rasterung"));
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(tableFieldLabel, gridBagConstraints);

		// A combo box to select the numeric field to be rastered
		Vector numericFields = this.getNumericFields ();
		fieldCombo = new JComboBox();
		// An empty list leaves fieldCombo empty.
		for (i = 0; i<numericFields.size(); i++) {
			fieldCombo.addItem ((String) numericFields.get(i));
		}
		// Added after the items, so the priority values are first loaded by the
		// setSelectedIndex(0) call below.
		fieldCombo.addActionListener(this);
		topPanel.add(fieldCombo, gridBagConstraints);
		
		// In case of multiple overlapping vector pologns a priority can be given
		// by selecting one of the values at the combobox and setting the check box to true
		this.priorityCheckBox = new JCheckBox(MainApp.localize("Setze Prioritaet wenn ueberlappend"));
		this.priorityCheckBox.setSelected(false);
		this.priorityCheckBox.addActionListener(this);
		gridBagConstraints.gridwidth = 1;
		topPanel.add(this.priorityCheckBox, gridBagConstraints);

		// A combo box to select a dimension valu that has the highest priority when ovelapps occur
		this.priorityCombo = new JComboBox();
		// The priority combo stays empty until a field is selected.
		this.priorityCombo.setMinimumSize(MainApp.mediumButtonSize);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(this.priorityCombo, gridBagConstraints);

		// Set the combo box to the first field
		if (fieldCombo.getItemCount() > 0) {
			fieldCombo.setSelectedIndex(0);
		}

		centerRadio = new JRadioButton(MainApp.localize("Per Zellenmitte (schnell)"));
		centerRadio.addActionListener(this);
		gridBagConstraints.gridwidth = 1;
		topPanel.add(centerRadio, gridBagConstraints);

		largestAreaRadio = new JRadioButton(MainApp.localize("Groesste Schnittflaeche Zelle (genauer)"));
		largestAreaRadio.addActionListener(this);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(largestAreaRadio, gridBagConstraints);

		// Cell-center mode is the default.
		this.centerRadio.setSelected(true);

		okButton = new JButton("OK");
		okButton.addActionListener(this.createOkListener());
		gridBagLayout.setConstraints(okButton, gridBagConstraints);
		gridBagConstraints.gridwidth = 1;
		topPanel.add(okButton, gridBagConstraints);
		okButton.setEnabled(true);
		cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(this.createCancelListener());
		gridBagLayout.setConstraints(okButton, gridBagConstraints);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

		topPanel.add(cancelButton, gridBagConstraints);
		cancelButton.setEnabled(true);

		this.getContentPane().add(topPanel, BorderLayout.CENTER);

		progressBar.setPreferredSize(fieldCombo.getPreferredSize());
		progressBar.setStringPainted(true);
		this.getContentPane().add(progressBar, BorderLayout.SOUTH);
		pack();
		this.setPreferredSize(
				new Dimension(this.getWidth() + 10, this.getHeight() + 10));
		this.setSize(this.getWidth() + 10, this.getHeight() + 10);
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.setModal(false);
		// Non-modal, so this returns at once and the dialog appears before a group is selected.
		this.setVisible(true);

		// This is the first selection event for the group combo, because its listener was added
		// after the items.
		featureCombo.setSelectedIndex(0);

	}

    /**
     * creates an action listener
     * that is intended to act as the action listener of the Ok Button
     * @return the action listener
     */	
	private ActionListener createOkListener() {
		return new GridOkListener (this);
	}
	
	/**
     * creates an action listener
     * that is intended to act as the action listener of the Cancel Button
     * @return the action listener
     */	
	private ActionListener createCancelListener() {
		return new GridCancelListener (this);
	}
	
    /**
     * creates an action listener
     * that is intended to act as the action listener of the group selection
     * combo box
     * @return the action listener
     */	
	private ActionListener createKeyListener() {
		return new StatsItemSelectionListener (this);
	}
    
	/** reload the names of the group keys in the group combo box
	 */
	public void reloadKeys () {
		String group;
		int i,j;
		this.setLocationRelativeTo(MainApp.mainFrame);
		HashMap alreadyGivenKeys = new HashMap();
		int nextKey = 0;
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int layerCount = layers.size();
			for (j = 0; j < layerCount; j++) {
				//get next element
				Layer  layer = (Layer )layers.get(j);
				if (layer instanceof GridView ) {
					group = layer.getGroup();
					//New dimension ?
					if (alreadyGivenKeys.containsKey(group) == false) {
						nextKey++;
						alreadyGivenKeys.put (group, nextKey);
					}
				}
			}		
		}
		catch (NullPointerException ex) {
		}
		// Here the possible groups and group members are collected

		updatingKeys = false; //avoid action activities during update of combobox
		
		featureCombo.removeAllItems();
		for (String key : (Set<String>) alreadyGivenKeys.keySet()) {
			if ("".equals(key)) { 
				// skip unclassified layers and the special unclassified entry
				continue;
			}
			featureCombo.addItem(key);
		}
		featureCombo.addItem("-");

		updatingKeys = true; 
		
		// Set the combo box to the first group if it exists
		featureCombo.setSelectedIndex(0);
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.setAutoRequestFocus(true);
        // Keeps this dialog usable while an application-modal dialog is open.
        this.setModalExclusionType (Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		pack();
		this.setPreferredSize(
				new Dimension(this.getWidth() + 10, this.getHeight() + 10));
		this.setSize(this.getWidth() + 10, this.getHeight() + 10);
		this.setVisible(true);
	}
	
	/**
	 * Search the fields in the shape file of which possible data field can be
	 * selected to do a rasterization
	 * 
	 * @return a Vector containing the names o all numeric fields
	 */
	private Vector getNumericFields () {
		// A field counts as numeric only if every record parses as a float. An empty cell excludes
		// the field, and a table with no records makes every field numeric.
		Vector result = new Vector ();
		int fieldIndex;
		int recordCount = table.getRecordCount();
		int fieldCount = fieldNames.size();
		int recordIndex;
		String iValue;
		boolean isNumber;
		for (fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
			isNumber = true;
			recordIndex = 0;
			while (recordIndex < recordCount) {
				// Scanning stops at the first value that does not parse.
				iValue = table.getValue(fieldIndex, recordIndex);
				try {
					float test = Float.parseFloat(iValue);
				}
				catch (NumberFormatException ex) {
					isNumber = false;
					break;
				}						
				// next value
				recordIndex++;
			}
			if (isNumber == true) {
				// if all values in this field are numeric we have a numeric field
				result.add ((String) fieldNames.get(fieldIndex));
			}
		}
		// We found all numeric fields
		return result;
	}
	
	/**
	 * Find out which values are in the field selected in the JComboBox
	 * and write the different values to the JComboBox for the priority values.
	 * The list of unique values is constructed on the fly which makes the search process
	 * slow
	 */
	private void refreshPriorityValues () {
		// Collects the distinct values of the selected field. Each value is compared with every
		// value kept so far, so the work grows with records times distinct values.
		priorityCombo.removeAllItems();//delete any old values
		
		//In this variable the selected field index is stored
		int fieldIndex = fieldNames.indexOf(fieldCombo.getSelectedItem());
		//In this variable a set of all the different values in that field is  stored
		Vector values = new Vector (); //is filled on the fly
		int recordCount = table.getRecordCount();
		int recordIndex;
		String iValueAsString;
		float iValue, otherValue;
		boolean alreadyContained;
		for (recordIndex = 0; recordIndex < recordCount; recordIndex++) {
			alreadyContained = false;
			iValueAsString = table.getValue(fieldIndex, recordIndex);
			try {
				// Values that do not parse are skipped and never offered as a priority.
				iValue = Float.parseFloat(iValueAsString); //NON ("") values ar not usable for priority
			}
			catch (NumberFormatException ex) {
				iValue = 1.0e33f;
				continue;
			}	
			for (int i = 0; i < values.size(); i++) {
				otherValue = (Float) values.get (i);
				//must be close up to numerical errors
				if (Math.abs(iValue - otherValue) < 0.000001) {
					alreadyContained = true; //No need to scan further
					break;
				}		
			}
			if (alreadyContained == false) {
				values.add(iValue);
				
			}			
		}
		//Now we have all different values in the set
		for (int i = 0; i < values.size(); i++) {
			// This text is later read back with Float.parseFloat in GridOkListener and yields the
			// same float.
			priorityCombo.addItem (Float.toString ((Float) values.get(i)));
		}
				
	}

	/**
	 * This is the interface implementation. Action commands are received which
	 * allow to reflect the current selection
	 * 
	 * @param ev
	 *            the action event
	 */
	public void actionPerformed(ActionEvent ev) {
		// When radio buttons are clicked we make sure they stablilze to the appropriate
		// state
		if (ev.getSource() == centerRadio) {
			centerRadio.setSelected(true);
			largestAreaRadio.setSelected(false);
		}
		if (ev.getSource() == largestAreaRadio) {
			centerRadio.setSelected(false);
			largestAreaRadio.setSelected(true);
		}
		if (ev.getSource() == fieldCombo) {
			//A new value attribute was selected
			refreshPriorityValues ();
		}
		// A priority requires the area method. Checking the box forces largestAreaRadio and
		// disables centerRadio. Unchecking re-enables centerRadio but leaves largestAreaRadio
		// selected.
		if (ev.getSource() == priorityCheckBox) {
			if (priorityCheckBox.isSelected()) {
				centerRadio.setSelected(false);
				centerRadio.setEnabled(false);
				largestAreaRadio.setSelected(true);
			}
			else {
				centerRadio.setEnabled(true);				
			}
		}
	}

}
