package app.extraction.ui;

import app.MainApp;
import app.grid.io.GridFileWriter;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;

import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Dialog for writing one voxel layer to a file. Only layers whose grid is regular are offered. The
 * flag updatingVoxels gates combo events: while it is false, action events from voxelCombo are
 * ignored, so clearing or filling the combo does not run onVoxelSelected.
 */
public class VoxelExportDialog extends JDialog implements ActionListener {

	/** Choice for voxel layer */
	private JComboBox voxelCombo;

	/**
	 * This is the Model for the selected Voxel Layer and is set in
	 * onVoxelSelected().
	 */
	private VoxelModel selectedVoxel;

	/**
	 * This is the Scroll Window that contains the column list.
	 */
	private JScrollPane listScroll;

	/** List selector for export columns */
	private JList columnList;

	/**
	 * If this is checked, only the voxels of the selection mask are exported,
	 * if not checked we will export all voxels of the raster.
	 */
	private JCheckBox selectedOnlyBox;

	/** Irregular export */
	
	private JRadioButton irregularRadio;

	/** Regular export */
	private JRadioButton regularRadio;

	/**
	 * The label for the cell size
	 */
	private JLabel cellSizeLabel;

	/**
	 * The field for providing the cell size for the regular export
	 */
	JTextField cellSizeField = new JTextField(10);

	/**
	 * Label for selecting the main component when irregular is set to regular
	 * export
	 */
	private JLabel mainComponentLabel;

	/**
	 * Description for the radio buttons which indicate other parameters like
	 * consolidation
	 */
	private JLabel otherParamsLabel;

	/**
	 * In the case of irregular export we have the possibility to select the main
	 * component of the voxel to display. This Combo lets us select the main
	 * component.
	 */
	private JComboBox mainComponentCombo;

	/** Calculate mean property */
	private JRadioButton meanRadio;

	/** Calculate max. property */
	private JRadioButton maxRadio;

	/** Get min. property */
	private JRadioButton minRadio;

	/** As main component */
	private JRadioButton mainComponentRadio;
	
	/**
	 * boolean variable that is false while the voxel layers
	 * in our combo box are being reloaded. 
	 */
	private boolean updatingVoxels = true;
	
	
	/** Export the models */
	private JButton exportButton;

	/** Close the dialog */
	private JButton closeButton;

	/** Progress of the export */
	private JProgressBar progressBar;

	/**
	 * These are all voxel layers. The voxel layers can be selected by the combo
	 * box.
	 */
	private Vector voxels = new Vector();

	/**
	 * Builds all controls. The two export-type radios, the irregular-export controls and the whole
	 * settings panel start hidden, so with the defaults every export takes the regular path.
	 */
	public VoxelExportDialog (Frame owner, String title) {

		super(owner, title);

		// Add the window listener to handle window stuff
		addWindowListener(new ExportDialogCloser(this));

		// This is the general layout manager.
		this.setLayout(new BorderLayout());

		// Here we put the singular components
		JPanel propertyPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = MainApp.borderInsets;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		propertyPanel.setLayout(layout);

		/**
		 * The combo box with selection of the voxels to export
		 */

		{
			// Create the export parameters panel
			JPanel exportParameters = new JPanel();
			GridBagLayout selectorLayout = new GridBagLayout();
			GridBagConstraints selectorConstraints = new GridBagConstraints();
			selectorConstraints.anchor = GridBagConstraints.NORTHWEST;
			selectorConstraints.insets = MainApp.borderInsets;
			selectorConstraints.gridwidth = GridBagConstraints.REMAINDER;

			exportParameters.setLayout(selectorLayout);

			JLabel voxelLabel = new JLabel(MainApp.localize("Voxel fuer Export"));
			voxelLabel.setForeground(Color.black);
			selectorConstraints.gridwidth = 1;
			exportParameters.add(voxelLabel, selectorConstraints);

			JLabel columnLabel = new JLabel(MainApp.localize("Spalten fuer den Export"));
			columnLabel.setForeground(Color.black);
			selectorConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportParameters.add(columnLabel, selectorConstraints);
			
			// Add the combo box.
			voxelCombo = new JComboBox();
			// Fires on every add, remove and selection change; actionPerformed filters these
			// through updatingVoxels.
			voxelCombo.addActionListener(this);
			selectorConstraints.gridwidth = 1;
			exportParameters.add(voxelCombo, selectorConstraints);
			
			// Create the list that holds all columns.
			 columnList = new JList();
			 // Add the tooltip that explains the case where no
			 // colum in the list is selected.
			 columnList.setToolTipText(MainApp.localize("Ist keine Spalte selektiert, werden alle Spalten exportiert."));
			 // We want to allow multiselections.
			 columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			 // A scroll pane surrounds the JList to scroll the items.
			 listScroll = new JScrollPane(columnList,
					 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			 
			
			 // Set the size of the JList.
			 listScroll.setSize(
					 new Dimension(MainApp.fontSize*20, MainApp.fontSize*15));
			 // Add it after all.
			 selectorConstraints.gridwidth = GridBagConstraints.REMAINDER;
			 exportParameters.add(listScroll, selectorConstraints);
			
			// Initialize the regular radio export Button
			regularRadio = new JRadioButton(MainApp.localize("Zu RVMD (regulaeres Voxel)"));
			regularRadio.addActionListener(this);
			// regularRadio starts selected and both radios are hidden, so exportVoxels offers the
			// regular file types unless code changes the selection.
			regularRadio.setSelected(true);
			regularRadio.setVisible(false);
			selectorConstraints.gridwidth = 1;
			exportParameters.add(regularRadio, selectorConstraints);
			
			// Initialize the irregular radio export Button
			irregularRadio =
				new JRadioButton(MainApp.localize("Zu GVMD (irregulaeres Voxel)"));
			irregularRadio.addActionListener(this);
			// Initially the regular export is prefered
			irregularRadio.setSelected(false);
			irregularRadio.setVisible(false);
			selectorConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportParameters.add(irregularRadio, selectorConstraints);

			

			// Initialize the checkbox for selected only export.
			selectedOnlyBox = new JCheckBox(MainApp.localize("Nur selektierte Voxel"));
			selectedOnlyBox.addActionListener(this);
			// Initially the selected voxels only are exported
			selectedOnlyBox.setSelected(true);
			selectorConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportParameters.add(selectedOnlyBox, selectorConstraints);
			
			
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			propertyPanel.add(exportParameters, constraints);
		}

		/**
		 * The parameters that affect the export like cell size or combine parameters.
		 * Here we query the user for parametes that determine how the voxel export
		 * will be performed.
		 */
		{

			JPanel exportSettingsPanel = new JPanel();
			GridBagLayout settingsLayout = new GridBagLayout();
			GridBagConstraints settingsConstraints = new GridBagConstraints();
			settingsConstraints.anchor = GridBagConstraints.NORTHWEST;
			settingsConstraints.insets = MainApp.borderInsets;
			settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;

			exportSettingsPanel.setLayout(settingsLayout);

			// Create the label for the cell size in Z
			cellSizeLabel = new JLabel(MainApp.localize("Zellengroesse in Z"));
			cellSizeLabel.setForeground(Color.black);
			cellSizeLabel.setVisible(true);
			settingsConstraints.gridwidth = 1;
			exportSettingsPanel.add(cellSizeLabel, settingsConstraints);
			
			// Set up the text field
			cellSizeField.setText("1");
			cellSizeField.setAutoscrolls(true);
			// The focus listener and the Enter action both reset the field to "1" when its text is
			// not a number, so writeRegularVoxel can parse it.
			cellSizeField.addFocusListener(new CellSizeFocusListener(this));
			cellSizeField.addActionListener(this);
			settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportSettingsPanel.add(cellSizeField, settingsConstraints);
			
			// Create the label for the main component
			mainComponentLabel =
				new JLabel(MainApp.localize("Waehle Hauptkomponente fuer GMVD"));
			mainComponentLabel.setForeground(Color.black);
			mainComponentLabel.setVisible(false);
			settingsConstraints.gridwidth = 1;
			exportSettingsPanel.add(mainComponentLabel, settingsConstraints);

			// Create the combo in the case of main component export
			mainComponentCombo = new JComboBox();
			mainComponentCombo.setForeground(Color.black);			
			mainComponentCombo.setVisible(false);
			settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportSettingsPanel.add(mainComponentCombo, settingsConstraints);
			
			// Create the label for Combine parameters
			otherParamsLabel = new JLabel(MainApp.localize("Alle anderen Parameter wie zusammenfassen ..."));
			otherParamsLabel.setForeground(Color.black);
			otherParamsLabel.setVisible(false);
			settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportSettingsPanel.add(otherParamsLabel, settingsConstraints);
			
			// Create the export parameters panel
			JPanel combineParameters = new JPanel();
			GridBagLayout combineLayout = new GridBagLayout();
			GridBagConstraints combineConstraints = new GridBagConstraints();
			combineConstraints.anchor = GridBagConstraints.NORTHWEST;
			combineConstraints.insets = MainApp.borderInsets;
			combineConstraints.gridwidth = GridBagConstraints.REMAINDER;

			combineParameters.setLayout(combineLayout);
			
			// Initialize the mean export Button
			meanRadio = new JRadioButton(MainApp.localize("als Mittelwert"));
			meanRadio.addActionListener(this);
			meanRadio.setSelected(true);
			meanRadio.setVisible(false);
			combineConstraints.gridwidth = 1;
			combineParameters.add(meanRadio, combineConstraints);
			
			// Initialize the min. export Button
			minRadio = new JRadioButton(MainApp.localize("als Minimum"));
			minRadio.addActionListener(this);
			// Initially the mean export is prefered
			minRadio.setSelected(false);
			minRadio.setVisible(false);
			combineConstraints.gridwidth = GridBagConstraints.REMAINDER;
			combineParameters.add(minRadio, combineConstraints);
			
			// Initialize the max. export Button
			maxRadio = new JRadioButton(MainApp.localize("als Maximum"));
			maxRadio.addActionListener(this);
			// Initially the mean export is prefered
			maxRadio.setSelected(false);
			maxRadio.setVisible(false);						
			combineConstraints.gridwidth = 1;
			combineParameters.add(maxRadio, combineConstraints);
			
			// Initialize the Main Component export Button
			mainComponentRadio = new JRadioButton(MainApp.localize("als Hauptkomponente"));
			mainComponentRadio.addActionListener(this);
			// Initially the main component export is not prefered.
			this.mainComponentRadio.setSelected(false);
			this.mainComponentRadio.setVisible(false);
			combineConstraints.gridwidth = GridBagConstraints.REMAINDER;
			combineParameters.add(mainComponentRadio, combineConstraints);
			
			// Add combine parameters to export settings Panel
			settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
			exportSettingsPanel.add(combineParameters, settingsConstraints);
			
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			propertyPanel.add(exportSettingsPanel, constraints);
			
			// The export settings panel is hidden.
			exportSettingsPanel.setVisible(false);
		}

		
		/**
		 * Here we put the buttons to start the export and to close the dialog.
		 */
		{
			JPanel buttonPanel = new JPanel();

			// Button to export the voxels.
			exportButton = new JButton(MainApp.localize("Export"));
			exportButton.addActionListener(this);
			exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
			exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			exportButton.setBorderPainted(true);
			buttonPanel.add(exportButton);

			// Button to close dialog.
			closeButton = new JButton(MainApp.localize("Schliessen"));
			closeButton.addActionListener(this);
			closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
			closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			closeButton.setBorderPainted(true);
			buttonPanel.add(closeButton);

			constraints.gridwidth = GridBagConstraints.REMAINDER;
			propertyPanel.add(buttonPanel, constraints);
		}

		// Put the property panel into a scroll bar, so that a small window
		// with all properties can be viewed.
		JScrollPane propertyPanelScroller =
			new JScrollPane(propertyPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		/**
		 * Add the progress bar
		 * */
		// The Progress bar will be always visible, independent of an export
		// process actually running.
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		this.add(progressBar, BorderLayout.SOUTH);

		// Add the scroller with the parameters in the center of the window.
		add(propertyPanelScroller, BorderLayout.CENTER);

		// This has to be after the inserts
		this.pack();
		this.setResizable(true);
	}

	/**
	 * Handles every control. The radio buttons are not in a ButtonGroup, so each branch clears the
	 * others by hand to keep exactly one of each set selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == voxelCombo) {
			// We do not want to run some of the code in the case if the
			// voxel layers were just reloaded.
			if (!updatingVoxels)
				return;
			onVoxelSelected();
		}

		if (e.getSource() == regularRadio) {
			// RegularRadio was clicked on. Disable the irregularRadio
			regularRadio.setSelected(true);
			irregularRadio.setSelected(false);
			// setIrregularOptions also repacks the dialog, since the set of visible controls
			// changes.
			setIrregularOptions(false);
		}

		if (e.getSource() == irregularRadio) {
			// IrregularRadio was clicked on. Disable the regularRadio
			regularRadio.setSelected(false);
			irregularRadio.setSelected(true);
			setIrregularOptions(true);
		}

		if (e.getSource() == meanRadio) {
			// meanRadio was clicked one on. Disable the other possible Radios.
			meanRadio.setSelected(true);
			minRadio.setSelected(false);
			maxRadio.setSelected(false);
			mainComponentRadio.setSelected(false);
		}
		
		if (e.getSource() == minRadio) {
			// minRadio was clicked one on. Disable the other possible Radios.
			meanRadio.setSelected(false);
			minRadio.setSelected(true);
			maxRadio.setSelected(false);
			mainComponentRadio.setSelected(false);
		}
		
		if (e.getSource() == maxRadio) {
			// MaxRadio was clicked on. Disable the other possible Radios.
			meanRadio.setSelected(false);
			minRadio.setSelected(false);
			maxRadio.setSelected(true);
			mainComponentRadio.setSelected(false);
		}
		
		if(e.getSource() == mainComponentRadio) {
			// MainComponent Radio was clicked on.
			meanRadio.setSelected(false);
			minRadio.setSelected(false);
			maxRadio.setSelected(false);
			mainComponentRadio.setSelected(true);
		}
		
		// Check if valid cell size for regular has been specified
		if (e.getSource() == cellSizeField) {
			if (!isCellSizeValid())
				cellSizeField.setText("1");
		}
		
		// Export the selected voxels
		if(e.getSource() == exportButton) {
			// Runs on the event dispatch thread; the dialog does not respond until the file is
			// written.
			exportVoxels();
		}

		// Close the dialog
		if (e.getSource() == closeButton) {
			// Close the dialog.
			this.setVisible(false);
			this.dispose();
			// Unregisters after dispose, the same sequence ExportDialogCloser uses for the
			// window's close box.
			MainApp.mainWindow.dialogClosed(this.getDialog());
		}
	}

	/**
	 * Checks if the contents of the cell size field is valid in means of being a
	 * double. The method returns true if it is the case or false otherwise.
	 * 
	 * @return true if the cell size field holds a double
	 */
	final boolean isCellSizeValid() {
		// Accepts whatever Double.parseDouble accepts, so zero, negative values, "NaN" and
		// "Infinity" count as valid. Only unparsable text fails, and a stack trace is printed for
		// it.
		boolean result = true;
		try {
			Double.parseDouble(cellSizeField.getText());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// Not implemented yet
	private void exportIrregular(String fileName) {
	}

	/**
	 * In the case of regular export a string representing the file name will be
	 * passed in order to write the header and the voxel data.
	 */
	private void writeRegularVoxel(String fileName) {
		// Writes an ASCII header with grid type, sorting, sizes, lower-left cell centres, steps,
		// nodata value, column names and column types. The data then follows in the same file, or
		// goes as binary into a separate .rvmdb file for an .rvmdh name.
		int exportNX, exportNY, exportNZ;
		VoxelGrid sourceGrid = selectedVoxel.getVoxelData().getGridSpec();
		double exportXllcenter = 0.0;
		double exportYllcenter = 0.0;
		double exportZllcenter = 0.0;

		if (sourceGrid.is3D) {
			exportNX = sourceGrid.countX;
			exportNY = sourceGrid.countY;
			exportNZ = sourceGrid.countZ;

			// A cell centre is the origin plus half a step. For example, xOrigin 100 and dx 10
			// give xllcenter 105.
			exportXllcenter = sourceGrid.originX + sourceGrid.cellWidthX/2.0;
			exportYllcenter = sourceGrid.originY + sourceGrid.cellWidthY/2.0;
			exportZllcenter = sourceGrid.originZ + sourceGrid.cellWidthZ/2.0;
		} else {
			// Read the cell size for Z
			double exportCellSizeZ = Double.parseDouble(cellSizeField.getText());

			// The cell count is the extent divided by the step, plus one for the end point. For
			// example, minZ 0, maxZ 10 and cell size 2 give 6 layers.
			exportNX = (int) MathUtil.round(
					(sourceGrid.rangeMaxX - sourceGrid.rangeMinX) / sourceGrid.cellWidthX,
					0) + 1;
			exportNY = (int) MathUtil.round(
					(sourceGrid.rangeMaxY - sourceGrid.rangeMinY) / sourceGrid.cellWidthY, 0) + 1;
			exportNZ = (int) MathUtil.round(
					(sourceGrid.rangeMaxZ - sourceGrid.rangeMinZ) / exportCellSizeZ,
					0) + 1;

			exportXllcenter = sourceGrid.rangeMinX + sourceGrid.cellWidthX/2.0;
			exportYllcenter = sourceGrid.rangeMinY + sourceGrid.cellWidthY/2.0;
			exportZllcenter = sourceGrid.rangeMinZ + exportCellSizeZ/2.0;
		}

		// File open parameters
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			out.println("gridtype regular");
			out.println("sorting +Z +Y +X");
			out.println("nx " + exportNX);
			out.println("ny " + exportNY);
			out.println("nz " + exportNZ);
			out.println("xllcenter " + exportXllcenter);
			out.println("yllcenter " + exportYllcenter);
			out.println("zllcenter " + exportZllcenter);
			out.println("dx " + sourceGrid.cellWidthX);
			out.println("dy " + sourceGrid.cellWidthY);
			out.println("dz " + sourceGrid.cellWidthZ);
			// nodataValue is written as stored, with no conversion.
			String nodataString = sourceGrid.noDataText;
			out.println("nodata_value " + nodataString);

			/**
			 * Now we have to write out the columns
			 */
			// We have to write here only the selected options
			// Regard to this pick them from the list.
			List values = columnList.getSelectedValuesList();
			
			// If there are no elements selected we export all columns. We have to
			// export the columns in the right order, as the Value Columns hold the
			// information how to read in columns correctly.
			Vector exportColumns = new Vector();
			
			// Vector of Integers to pass to further methods !
			Vector exportIntegerIndices = new Vector();
			
			// An empty selection means every column, in grid order.
			if (values.isEmpty()) {
				// All values will be exported
				for (int i = 0, size = sourceGrid.fieldNames.size(); i < size; i++)
					exportColumns.add((String) sourceGrid.fieldNames.get(i));
			} else {
				for (int i = 0, size = values.size(); i < size; i++)
						exportColumns.add((String) values.get(i));
			}
			
			/**
			 * Now write the columns !
			 */
			for (int i = 0; i < sourceGrid.fieldNames.size(); i++) {
				// Iterates the grid's columns, not the selection, so the output follows grid order
				// whatever order the user picked. exportIntegerIndices holds the matching grid
				// indices in that same order for the writers.
				int listIndex = exportColumns.indexOf(sourceGrid.fieldNames.get(i));
				if (listIndex > -1) {
					exportIntegerIndices.add(new Integer(i));
					if (listIndex == exportColumns.size() -1 || i == sourceGrid.fieldNames.size()-1) {
						out.print(sourceGrid.fieldNames.get(i));	
					}
					else {
						out.print(sourceGrid.fieldNames.get(i)+ ",");
					}
				}
			}
			out.println();

			// Write ValueColumns
			for (int i = 0; i < sourceGrid.fieldNames.size(); i++) {
				// Uses the same filter as the name line, so the n-th type belongs to the n-th
				// name.
				int listIndex = exportColumns.indexOf(sourceGrid.fieldNames.get(i));
				if (listIndex > -1) {
					if (listIndex == exportColumns.size() -1 || i == sourceGrid.fieldNames.size()-1)
						out.print(sourceGrid.fieldTypes.get(i));
					else
						out.print(sourceGrid.fieldTypes.get(i) + ",");
				}
			}
			out.println();

			// For the binary export the header file is complete here; the
			// voxel data goes into a separate file.
			if (fileName.endsWith("RVMDH") || fileName.endsWith("rvmdh")) {
				// For the binary variant the header file ends here; out is closed and not written
				// again.
				out.flush();
				out.close();
			}

			byte [][][] profileMask = null; 
			
			// We get the profile Mask
			if (selectedOnlyBox.isSelected()) {
				// Stays null when the box is unticked, and the writers then receive null.
				profileMask = selectedVoxel.getVoxelData().getVisibilityFlags(); 
			}
		

			if (regularRadio.isSelected()) {
				progressBar.setValue(0);
				// Paints the reset bar at once, since a repaint request would wait until this
				// event handler returns.
				progressBar.update(progressBar.getGraphics());
				// Export to ASCII format
				if (!(fileName.endsWith("RVMDH") || fileName.endsWith("rvmdh"))) {
					// The writer is chosen by whether the grid holds binaryData. Both variants get
					// the same mask, column indices and progress bar.
					if (sourceGrid.descriptor == null)
						GridFileWriter.writeMaskedAsciiGrid(sourceGrid, profileMask,
								exportIntegerIndices
						  , out, progressBar);
					else
						GridFileWriter.writeMaskedAsciiFromBinary(sourceGrid, profileMask,
								exportIntegerIndices, out, progressBar);
					
					// Close the output stream to flush the buffer.
					out.flush();
					out.close();
				} else {
					String newFileName =
						fileName.replace("RVMDH", "RVMDB").replace("rvmdh", "rvmdb");
					if (sourceGrid.descriptor == null)
						GridFileWriter.convertMaskedAsciiToBinary(sourceGrid, newFileName,
								profileMask, exportIntegerIndices, progressBar);
					else
						GridFileWriter.writeMaskedBinaryGrid(sourceGrid, newFileName,
								profileMask, exportIntegerIndices, progressBar);
				}
			}

		} // end try
		catch (Exception ex) {
			// Any exception ends the export here and is only printed.
			ex.printStackTrace();
		}
		finally {
			if (out != null)
				out.close();
		}

	}

	/**
	 * Used by the closers to hand this dialog to the main window's removeWindow.
	 */
	final JDialog getDialog() {
		return this;
	}
	
	private void reloadVoxels() {
		// Stays false while the combo is emptied and refilled, so the resulting events do not run
		// onVoxelSelected.
		updatingVoxels = false;
		voxelCombo.removeAllItems();
		voxels.clear();
		
			try {
				Vector layers = MainApp.mainWindow.getLayers();
				int size = layers.size();
				for (int i = 0; i < size; i++) {
					Layer layer = (Layer) layers.get(i);
					// Voxels for export are only these 
					// who do have the state(property) regular equal to true.
					if ((layer instanceof VoxelModel) && (((VoxelModel) layer).getVoxelData().getGridSpec().is3D)) {
						voxelCombo.addItem(layer.getName());
						voxels.add((VoxelModel) layer);
					}
				}
			} catch (NullPointerException e) {
			}

		updatingVoxels = true;
		// When we don't have at least one voxel layer we will obtain
		// an Exception
		try {
			// The flag is true again, so this selection runs onVoxelSelected for the first layer.
			// With an empty combo JComboBox throws IllegalArgumentException, and selectedVoxel
			// keeps its previous value.
			voxelCombo.setSelectedIndex(0);
		} catch (IllegalArgumentException e) {
			// We will end here in the case, when we have no
			// voxel layers.
		}
	}
	
	private void exportVoxels() {

		// Without a selected voxel layer there is nothing to export.
		if (selectedVoxel == null)
			return;

		// Init the file name here.
		String fileName = null;

		// Initialize the lists for the file dialog filters
		Vector fileFilterArray = new Vector();
		// The two vectors are parallel: entry i of the extension list belongs to entry i of the
		// description list.
		Vector fileFilterExtArray = new Vector();

		// Prepare the lists with strings for the file types on export.
		// Depending on the selected export type (see the radio button group),
		// we prepare these lists.
		// If the regular export is selected, we will obtain the
		// regular filters.
		if (regularRadio.isSelected()) {

			fileFilterArray.add(new String(MainApp.localize("Regular Voxel *.rvmd")));
			fileFilterExtArray.add(new String("RVMD"));

			fileFilterArray.add(new String(MainApp.localize("Regular Voxel as binary *.rvmdh")));
			// Choosing RVMDH selects the binary path in writeRegularVoxel, which checks the file
			// name suffix.
			fileFilterExtArray.add(new String("RVMDH"));

			fileFilterArray.add(new String(MainApp.localize("Regular Voxel *.csv")));
			fileFilterExtArray.add(new String("CSV"));
		}
		// In the case of irregular voxels here weill be the place
		// to add the file extensions
		else {
			fileFilterArray.add(new String(MainApp.localize("Irregular Voxel *.gvmd")));
			fileFilterExtArray.add(new String("GVMD"));
		}

		fileName =
			FileDialogs.saveFile(MainApp.localize("Voxel speichern als")+":",
					fileFilterArray, fileFilterExtArray, MainApp.mainFrame);

		// Return here, if the file name string is null;
		if (fileName == null)
			return;

		// Now, depending on the selected radio button we will call
		// one of the private methods that does export the Voxels.
		if (regularRadio.isSelected())
			writeRegularVoxel(fileName);
		else
			exportIrregular(fileName);

	}
	
	
	// Shows the entries for irregular export when true,
	// the entries for regular export otherwise.
	private void setIrregularOptions(boolean irregular) {
		// The pack at the end resizes the dialog to the new set of visible controls.
		if (irregular) {
			// Switch off the entries for regular export.
			cellSizeLabel.setVisible(false);
			cellSizeField.setVisible(false);
			// Switch on entries for irregular export
			otherParamsLabel.setVisible(true);
			mainComponentLabel.setVisible(true);
			mainComponentCombo.setVisible(true);
			meanRadio.setVisible(true);
			maxRadio.setVisible(true);
			minRadio.setVisible(true);
			mainComponentRadio.setVisible(true);
		} else {
			cellSizeLabel.setVisible(true);
			cellSizeField.setVisible(true);
			// Switch off entries for irregular export
			otherParamsLabel.setVisible(false);
			mainComponentLabel.setVisible(false);
			mainComponentCombo.setVisible(false);
			meanRadio.setVisible(false);
			maxRadio.setVisible(false);
			minRadio.setVisible(false);
			mainComponentRadio.setVisible(false);
		}
		this.pack();
	}
	
	
	
	/**
	 * Listener method if we switch between different Voxel layers in the combo box.
	 * We have to adjust our columnList box in this part. To do so we also have
	 * to set the selected voxel layer here !
	 */
	private void onVoxelSelected() {
		
		// ComboBox selection
		String selection = (String) voxelCombo.getSelectedItem();
		// Matches by layer name, and the first layer with that name wins. If none matches,
		// selectedVoxel keeps its earlier value.
		int size = voxels.size();
		for (int i = 0; i < size; i++) {
			if (((VoxelModel) voxels.get(i)).getName().compareTo(
					selection) == 0) {
				selectedVoxel = (VoxelModel) voxels.get(i);
				break;
			}
		}
		VoxelGrid sourceGrid = null; 
		try {
			// A null selectedVoxel, when no layer was chosen yet, lands in the catch and leaves
			// sourceGrid null.
			sourceGrid = selectedVoxel.getVoxelData().getGridSpec();
		} catch (NullPointerException e){
			
		}
		
		// Don't do anything more !
		if(sourceGrid == null) {
			updatingVoxels = true;
			return;
		}
		
		// Disable temporarly the listener actions while the
		// columns are updated.
		updatingVoxels = false;
		{
			Vector values = sourceGrid.fieldNames;
			int noColumns = values.size();
			
			mainComponentCombo.removeAllItems();
			for(int i=0; i<noColumns; i++) {
				// We don't add String columns !
				if(((String) sourceGrid.fieldTypes.get(i)).compareTo("string") != 0) {
					// Only columns whose type is not "string" are offered as main component;
					// columnTypes is read at the same index as columnNames.
					mainComponentCombo.addItem((String) values.get(i));
				}
			}
			
			// The list shows all columns, including string ones.
			this.columnList.setListData(values);
			this.listScroll.revalidate();
			
			if(irregularRadio.isSelected() ) 
				setIrregularOptions(true);
			else {
				setIrregularOptions(false);
			}
				
		}
		updatingVoxels = true;
	}
	
	/**
	 * Initialize the model and make the dialog visible.
	 */
	public void showDialog() {
		// Before we show the dialog it may be a good
		// idea to reload the profile layers.
		// Perhaps there are some new available
		reloadVoxels();
		
		// After that refresh the dialog
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.toFront();
		this.setVisible(true);
	}
	
}
