/*
 * Swing panel that builds a list of filter conditions against the layers of the main window. The
 * user picks a source type, then an object, then (for voxel models) an attribute, and adds
 * conditions with the AND or OR button. A type change calls setMode, which reconfigures the
 * visible inputs and refills the object combo. Object combo events run a show method that finds
 * the named layer in MainApp.mainWindow.getLayers() and fills the StatsPanel preview; for voxels
 * the attribute combo then drives onAttributeChanged and updatePreview. addCondition turns the
 * control state into a Condition plus summary text, kept in two parallel vectors. The updating and
 * listening flags mute the combo handlers while the code itself changes items.
 */
package app.filter.ui;

import app.MainApp;
import app.bucket.CategorySummary;
import contour.ElevationGrid;
import app.math.Cell3d;
import app.math.Point3d;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ShapefileLayer;
import profile.TinViewObject;
import calc.model.Condition;
import stats.qualitative.QualitativeStatistics;
import app.stats.StatsPanel;
import app.ui2.LegendPanel;
import app.ui2.PointDataStatistics;
import app.ui2.PolygonSet;
import app.voxel.io.Segment;
import app.voxel.io.VoxelData;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;
import app.voxel.io.VoxelViewDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class ConditionPanel extends JPanel implements ActionListener {

	/**
	 * When true, the type combo also offers "Parameter" and "thisTable"; it is set only by the
	 * constructor.
	 */
	private boolean parameterMode = false;
	// modes: 0 parameter, 1 table, 2 polygon, 3 grid, 4 TIN, 5 layer, 6 voxel
	private int mode = 0;
	/**
	 * Type number last passed to selectType. fillVoxels reads it: 6 makes the object list a single
	 * disabled "self" entry instead of the voxel layers.
	 */
	private int selectedType = 0;
	/**
	 * True when the numeric range field is the active input, false when the value list and token
	 * field are. setMode, showVoxel and onAttributeChanged switch it, and addCondition reads it to
	 * decide how a voxel condition is parsed.
	 */
	private boolean useRanges = true;

	private JComboBox typeCombo;
	private JComboBox objectCombo;
	private JComboBox attributeCombo;
	private StatsPanel preview;
	/**
	 * Shown only for large voxel models, where it stands in for the hidden preview. Pressing it
	 * runs updatePreview on demand.
	 */
	private JButton showInfoButton;
	/**
	 * Set by showVoxel when a grid holds more than 10,000,000 voxels or cells. Cleared by setMode
	 * and showVoxel. The attribute handler reads it to keep the preview hidden behind the info
	 * button.
	 */
	private boolean largeModel = false;
	
	
	private JLabel conditionLabel;
	private JLabel tokenLabel;
	private JLabel valuesLabel;
	/**
	 * Range input such as "1-2, 3, -5--3". It is checked by isValidRangeInput and handed unchanged
	 * to Condition.parseRanges.
	 */
	private JTextField rangeField = new JTextField(20);
	/**
	 * The two continuity boxes exclude each other through actionPerformed. configureRangeControls
	 * shows them only in voxel mode for a grid that is not 2D.
	 */
	private JCheckBox continueFromBaseBox;
	private JCheckBox continueFromTopBox;
	/**
	 * Lists category names or class values for the current voxel attribute. addCondition combines
	 * every picked entry into one condition.
	 */
	private JList valueList = new JList();
	private JScrollPane valueScroll;
	/**
	 * Text filter passed to Condition.applyFilter. addCondition clears it after every click,
	 * whether or not a condition is added.
	 */
	private JTextField tokenField = new JTextField(10);
	/**
	 * The four relation radios are not in a ButtonGroup. actionPerformed and the configure methods
	 * keep at most one of them selected by hand.
	 */
	private JRadioButton insideRadio;
	private JRadioButton outsideRadio;
	private JRadioButton aboveRadio;
	private JRadioButton beneathRadio;
	private JButton andButton;
	private JButton orButton;
	private JButton deleteButton;
	private JList summaryList;
	private JCheckBox invertBox;

	/**
	 * Host dialog. Its type decides the extra behaviour: a VoxelViewDialog supplies "thisVoxel"
	 * data and a DimensionDialog a target grid. Several show methods repaint it without a null
	 * check, so setDialog is expected before objects are shown.
	 */
	private JDialog dialog = null;
	/**
	 * While false, every combo handler in actionPerformed returns at once. Code that removes, adds
	 * or selects combo items sets it false around the change, so the events those changes may fire
	 * do not start a show cascade.
	 */
	private boolean updating = true;
	/**
	 * Second mute flag for the combo handlers. Only restoreSelection clears it, and only around
	 * setMode, so the automatic first-item selection of the fill methods is ignored there.
	 */
	private boolean listening = true;
	/**
	 * The layer objects below are set by the show method of the current mode, which matches them
	 * by name. addCondition passes whichever applies to the new Condition; the others keep
	 * whatever they last held.
	 */
	private ShapefileLayer polygonObj = null;
	private Geometry2DLayer rectangleObj = null;
	/**
	 * Built from MainApp.getBoundsPolygon when "Zoom-Rectangle" is chosen. It stays null for a
	 * real polygon layer, and addCondition stores it as the condition's coordinates either way.
	 */
	private PolygonSet zoomArea = null;
	private HeightGridLayer gridObj = null;
	private GridView gridStackObj = null;
	private TinViewObject tinObj = null;
	private GeologicalUnit layerObj = null;
	private VoxelModel voxelObj = null;
	/**
	 * Indexes stored by saveSelection. restoreSelection reapplies the object index, and showVoxel
	 * reapplies the attribute index for "self".
	 */
	private int savedObjectIndex = 0;
	private int savedAttrIndex = 0;

	/**
	 * Parallel vectors: entry i of conditionTexts is the summary line for entry i of conditions.
	 * addCondition appends to both and removeConditions rebuilds both, so they must only be
	 * changed together.
	 */
	private Vector conditions = new Vector();
	private Vector conditionTexts = new Vector();

	/**
	 * Set true by addCondition and removeConditions on every click, even when nothing changes.
	 * Cleared by reset or setModified.
	 */
	private boolean modified = false;
	
	/**
	 * Index into grid.fieldNames of the voxel attribute chosen in the attribute combo, or -1 when
	 * the combo text matches no field name. It is passed to the reader as a column number plus
	 * one.
	 */
	private int selectedAttr = -1;
	/**
	 * Attribute whose values currently sit in voxelValues. It starts at -2 and showVoxel sets it
	 * back to -2; since selectedAttr is never below -1, the next loadVoxelValues call then always
	 * reads from file.
	 */
	private int cachedAttr = -2;
	/**
	 * Mirrors the invert check box, kept public for callers that apply the conditions.
	 */
	public boolean invertSelection = false;
	/**
	 * Values of attribute cachedAttr for a regular voxel grid, indexed [x][y][z] over the loaded
	 * counts. updatePreview and fillValueList share it through loadVoxelValues.
	 */
	float[][][] voxelValues = null;
	
	/**
	 * Constructor
	 */
	public ConditionPanel(boolean parameterMode) {
		// Builds three areas with nested GridBagLayouts: the object selector on the left, and a
		// raised-bevel pane to its right with the condition definer on top and the summary list
		// with the invert box below it.
		super();
		this.parameterMode = parameterMode;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
		setLayout(gridbag);
		con.anchor = GridBagConstraints.NORTHWEST;
		con.insets = MainApp.borderInsets;
		con.gridwidth = GridBagConstraints.REMAINDER;
		
		
		/////////////////  TOP PART - OBJECT SELECTOR ////////////////////////////
		
		JPanel selectorPane = new JPanel();
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints con2 = new GridBagConstraints();
		selectorPane.setLayout(gridbag2);
		con2.anchor = GridBagConstraints.WEST;
		con2.insets = MainApp.borderInsets;
		con2.gridwidth = GridBagConstraints.REMAINDER;
		
		JLabel selectTypeLabel = new JLabel(MainApp.localize("Typ des Parameters"));
		selectTypeLabel.setForeground(Color.blue);
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(selectTypeLabel, con2);

		typeCombo = new JComboBox();
		typeCombo.setMinimumSize(MainApp.mediumButtonSize);
		typeCombo.setMaximumSize(MainApp.largeButtonSize);
		// Which type items exist depends on parameterMode. actionPerformed maps the selected text
		// back to a mode by comparing localized strings, so every label here must use the same key
		// as the comparison there.
		if (parameterMode)
			typeCombo.addItem(MainApp.localize("Parameter"));
		typeCombo.addItem(MainApp.localize("Polygon"));
		typeCombo.addItem(MainApp.localize("Grids und Geofaktoren"));
		typeCombo.addItem(MainApp.localize("TIN-Flaeche"));
		typeCombo.addItem(MainApp.localize("Schicht"));
		typeCombo.addItem(MainApp.localize("Voxel"));
		if (parameterMode)
		typeCombo.addItem(MainApp.localize("thisTable"));
		typeCombo.addActionListener(this);
		con2.gridwidth = 1;
		selectorPane.add(typeCombo, con2);

		objectCombo = new JComboBox();
		objectCombo.addActionListener(this);
		objectCombo.setMinimumSize(MainApp.mediumButtonSize);
		objectCombo.setMaximumSize(MainApp.largeButtonSize);
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(objectCombo, con2);

		JLabel selectAttrLabel = new JLabel(MainApp.localize("Parameter Selektion"));
		selectAttrLabel.setForeground(Color.blue);
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(selectAttrLabel, con2);

		attributeCombo = new JComboBox();
		attributeCombo.addActionListener(this);
		attributeCombo.setMinimumSize(MainApp.mediumButtonSize);
		attributeCombo.setMaximumSize(MainApp.largeButtonSize);
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(attributeCombo, con2);

		
		JLabel previewLabel = new JLabel(MainApp.localize("Information"));
		previewLabel.setForeground(Color.black);
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(previewLabel, con2);

		showInfoButton = new JButton(MainApp.localize("Zeige Information"));
		showInfoButton.setToolTipText(MainApp.localize("Bei grossen Voxelmodellen wird die Information nur auf Anfrage dargestellt, weil die Statistik Rechenzeit benoetigt."));
		showInfoButton.setHorizontalTextPosition(SwingConstants.CENTER);
		showInfoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		showInfoButton.addActionListener(this);
		// Hidden until showVoxel finds a large model; the same cell holds the preview when the
		// button is hidden.
		showInfoButton.setVisible(false);
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(showInfoButton, con2);

		preview = new StatsPanel();
		con2.gridwidth = GridBagConstraints.REMAINDER;
		selectorPane.add(preview, con2);

		// The preview starts in parameter mode until a type is chosen.
		preview.setMode(0, true);
		
		con.gridwidth = 1;
		add(selectorPane, con);
		
		
		
		/////////////////  CENTER PART - CONDITION DEFINER ////////////////////////////
		
		JPanel defPane = new JPanel();
		defPane.setLayout(new BorderLayout());
		defPane.setBorder(BorderFactory.createRaisedBevelBorder());
		
		JPanel defPane2 = new JPanel();
		GridBagLayout gridbag3 = new GridBagLayout();
		GridBagConstraints con3 = new GridBagConstraints();
		defPane2.setLayout(gridbag3);
		con3.anchor = GridBagConstraints.NORTHWEST;
		con3.insets = MainApp.borderInsets;
		con3.gridwidth = GridBagConstraints.REMAINDER;
		
		JLabel defineLabel = new JLabel(MainApp.localize("Bedingung definieren"));
		defineLabel.setForeground(Color.blue);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(defineLabel, con3);
		
		conditionLabel = new JLabel(MainApp.localize("Wertebereich oder diskret (1-2, 3, 4, 5-6)"));
		conditionLabel.setForeground(Color.black);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(conditionLabel, con3);

		rangeField.setText("");
		rangeField.setAutoscrolls(true);
		rangeField.setMinimumSize(MainApp.mediumButtonSize);
		rangeField.setToolTipText(MainApp.localize("Mehrfacheintraege werden mit OR verknuepft"));
		// Pressing Enter in this field goes through actionPerformed, which runs isValidRangeInput
		// and shows an error dialog on bad input. The text itself is kept either way.
		rangeField.addFocusListener(new InvalidInputFocusListener(this));
		rangeField.addActionListener(this);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(rangeField, con3);
		
		continueFromBaseBox = new JCheckBox(MainApp.localize("Kontinuierlich ab Basis"));
		continueFromBaseBox.setToolTipText(MainApp.localize("<html>Kopf-Abfrage bedeutet, dass dasjenige Daten-/Voxelpaket ausgewaehlt wird, <br>welches in der Tiefe bis zur Basis nicht mehr unterbrochen wird.</hmtl>"));
		continueFromBaseBox.setSelected(false);
		continueFromBaseBox.addActionListener(this);
		con3.gridwidth = 1;
		defPane2.add(continueFromBaseBox, con3);

		continueFromTopBox = new JCheckBox(MainApp.localize("Kontinuierlich ab Top"));
		continueFromTopBox.setToolTipText(MainApp.localize("<html>Fuss-Abfrage bedeutet, dass dasjenige Daten-/Voxelpaket ausgewaehlt wird, <br>welches vom Top aus nicht unterbrochen wird.</hmtl>"));
		continueFromTopBox.setSelected(false);
		continueFromTopBox.addActionListener(this);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(continueFromTopBox, con3);

		valuesLabel = new JLabel(MainApp.localize("Wert(e) auswaehlen"));
		valuesLabel.setForeground(Color.black);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(valuesLabel, con3);

		valueList = new JList();
		// Multiple selection lets several categories go into one condition; addCondition joins
		// them with commas before parsing.
		valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		valueList.setToolTipText(MainApp.localize("Mehrfachselektionen werden mit OR verknuepft"));
		valueScroll = new JScrollPane(valueList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		valueScroll.setPreferredSize(new Dimension(MainApp.fontSize*20, MainApp.fontSize*10));
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(valueScroll, con3);

		tokenLabel = new JLabel(MainApp.localize("Teil des Wortes"));
		tokenLabel.setForeground(Color.black);
		con3.gridwidth = 1;
		defPane2.add(tokenLabel, con3);
		
		tokenField.setText("");
		tokenField.setAutoscrolls(true);
		tokenField.setToolTipText(MainApp.localize("Setze einen Teil des Wortes hier ein, nachdem du suchen moechtest"));
		tokenField.setMinimumSize(MainApp.mediumButtonSize);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(tokenField, con3);

		insideRadio = new JRadioButton(MainApp.localize("Innerhalb"));
		insideRadio.setSelected(true);
		insideRadio.addActionListener(this);
		con3.gridwidth = 1;
		defPane2.add(insideRadio, con3);

		outsideRadio = new JRadioButton(MainApp.localize("Ausserhalb"));
		outsideRadio.setSelected(false);
		outsideRadio.addActionListener(this);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(outsideRadio, con3);

		aboveRadio = new JRadioButton(MainApp.localize("Oberhalb"));
		aboveRadio.setSelected(false);
		aboveRadio.addActionListener(this);
		con3.gridwidth = 1;
		defPane2.add(aboveRadio, con3);

		beneathRadio = new JRadioButton(MainApp.localize("Unterhalb"));
		beneathRadio.setSelected(false);
		beneathRadio.addActionListener(this);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(beneathRadio, con3);

		// The AND and OR buttons pass conjunction codes 5 and 6 to addCondition, which also writes
		// "(AND)" or "(OR)" at the start of the summary line.
		andButton = new JButton("AND");
		andButton.setToolTipText(MainApp.localize("Fuegt eine Bedingung mit logischem AND zu"));
		andButton.setHorizontalTextPosition(SwingConstants.CENTER);
		andButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		andButton.addActionListener(this);
		andButton.setVisible(true);
		con3.gridwidth = 1;
		defPane2.add(andButton, con3);

		orButton = new JButton("OR");
		orButton.setToolTipText(MainApp.localize("Fuegt eine Bedingung mit logischem OR zu"));
		orButton.setHorizontalTextPosition(SwingConstants.CENTER);
		orButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		orButton.addActionListener(this);
		orButton.setVisible(true);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(orButton, con3);

		deleteButton = new JButton(MainApp.localize("Loeschen"));
		deleteButton.setToolTipText(MainApp.localize("Loescht die selektierten Bedingungen"));
		deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
		deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteButton.addActionListener(this);
		deleteButton.setVisible(true);
		con3.gridwidth = GridBagConstraints.REMAINDER;
		defPane2.add(deleteButton, con3);

		defPane.add(defPane2, BorderLayout.NORTH);
		
		
		/////////////////  SELECTION SUMMARY ////////////////////////////
		JPanel summarizerPane = new JPanel();
		GridBagLayout gridbag4 = new GridBagLayout();
		GridBagConstraints con4 = new GridBagConstraints();
		summarizerPane.setLayout(gridbag4);
		con4.anchor = GridBagConstraints.NORTHWEST;
		con4.insets = MainApp.borderInsets;
		con4.gridwidth = GridBagConstraints.REMAINDER;

		summaryList = new JList();
		// Multiple selection lets the delete button remove several conditions in one click.
		summaryList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		summaryList.setToolTipText(MainApp.localize("Zusammenfassung der gesetzten Bedingungen."));
		JScrollPane scroll = new JScrollPane(summaryList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(new Dimension(MainApp.fontSize*40, MainApp.fontSize*10));
		con4.gridwidth = GridBagConstraints.REMAINDER;
		summarizerPane.add(scroll, con4);
		
		invertBox = new JCheckBox(MainApp.localize("Selektion invertieren"));
		invertBox.setSelected(false);
		invertBox.addActionListener(this);
		con4.gridwidth = GridBagConstraints.REMAINDER;
		summarizerPane.add(invertBox, con4);
		
		defPane.add(summarizerPane, BorderLayout.CENTER);
		
		
		con.gridwidth = GridBagConstraints.REMAINDER;
		add(defPane, con);
	}



	/**
	 * Processes all action events for this panel.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Each block compares the event source in turn. The three combo blocks return early while
		// updating or listening is false; that is how programmatic item changes avoid re-entering
		// the show methods.
		if (evt.getSource() == typeCombo) {
			if (!updating)
				return;
			if (!listening)
				return;
			// The range text is cleared on a type change so a range typed for one source is not
			// carried to another.
			rangeField.setText("");
			String s = (String)typeCombo.getSelectedItem();
			// The selected label is mapped back to a mode number. "thisVoxel", "GridStack" and
			// "thisGridStack" all give mode 6, and "thisTable" gives mode 1, which setMode matches
			// with no case, so only the fields change and the layout is redone.
			if (s.compareTo(MainApp.localize("Parameter")) == 0) 
				setMode(0, useRanges);
			else if (s.compareTo(MainApp.localize("thisParameter")) == 0) 
				setMode(0, useRanges);
			else if (s.compareTo(MainApp.localize("Polygon")) == 0) 
				setMode(2, useRanges);
			else if (s.compareTo(MainApp.localize("Grids und Geofaktoren")) == 0) 
				setMode(3, useRanges);
			else if (s.compareTo(MainApp.localize("TIN-Flaeche")) == 0) 
				setMode(4, useRanges);
			else if (s.compareTo(MainApp.localize("Schicht")) == 0)
				setMode(5, useRanges);
			else if (s.compareTo(MainApp.localize("Voxel")) == 0) 
				setMode(6, useRanges);
			else if (s.compareTo(MainApp.localize("thisVoxel")) == 0) 
				setMode(6, useRanges);
			else if (s.compareTo(MainApp.localize("thisTable")) == 0) 
				setMode(1, useRanges);
			else if (s.compareTo(MainApp.localize("GridStack")) == 0) 
				setMode(6, useRanges);
			else if (s.compareTo(MainApp.localize("thisGridStack")) == 0) 
				setMode(6, useRanges);
		}

		// The object combo runs the show method for the current mode. Mode 1 has no case and does
		// nothing.
		if (evt.getSource() == objectCombo) {
			if (!updating)
				return;
			if (!listening)
				return;
			switch (mode) {
				case 0: showParameter(); break;
				// showPolygon itself decides between "Zoom-Rectangle" and a layer name.
				case 2:
					objectCombo.getSelectedItem().equals("Zoom-Rectangle");
					showPolygon(); break;
				case 3: showGrid(); break;
				case 4: showTin(); break;
				case 5: showLayer(); break;
				case 6: showVoxel(); break;
			}
		}

		if (evt.getSource() == attributeCombo) {
			if (!updating)
				return;
			if (!listening)
				return;
			// Mode 0 only resizes the dialog. For voxels, a large model first swaps the preview
			// for the info button; onAttributeChanged then computes the preview only while that
			// button is hidden, which defers the costly statistics.
			switch (mode) {
				case 0: resizeDialog(); break;
				case 6: { 
					if (largeModel) {
						showInfoButton.setVisible(true);
						preview.setVisible(false);
					}
					onAttributeChanged(); 
					break; 
				}
			}
		}

		if (evt.getSource() == showInfoButton) {
			updatePreview();
		}

		// Each radio block selects its own button and clears the other three, since they share no
		// ButtonGroup.
		if (evt.getSource() == insideRadio) {
			insideRadio.setSelected(true);
			outsideRadio.setSelected(false);
			aboveRadio.setSelected(false);
			beneathRadio.setSelected(false);
		}

		if (evt.getSource() == outsideRadio) {
			insideRadio.setSelected(false);
			outsideRadio.setSelected(true);
			aboveRadio.setSelected(false);
			beneathRadio.setSelected(false);
		}

		if (evt.getSource() == aboveRadio) {
			insideRadio.setSelected(false);
			outsideRadio.setSelected(false);
			aboveRadio.setSelected(true);
			beneathRadio.setSelected(false);
		}

		if (evt.getSource() == beneathRadio) {
			insideRadio.setSelected(false);
			outsideRadio.setSelected(false);
			aboveRadio.setSelected(false);
			beneathRadio.setSelected(true);
		}

		// Enter in the range field only reports invalid input. The text stays so the user can
		// correct it.
		if (evt.getSource() == rangeField) {
			if (!isValidRangeInput())
				JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Falsche Eingabe"), MainApp.localize("Werte und Wertebereiche"), JOptionPane.ERROR_MESSAGE);
		}

		// The two continuity boxes exclude each other. Unchecking one leaves the other as it was.
		if (evt.getSource() == continueFromBaseBox) {
			if (continueFromBaseBox.isSelected())
				continueFromTopBox.setSelected(false);
		}
		
		if (evt.getSource() == continueFromTopBox) {
			if (continueFromTopBox.isSelected())
				continueFromBaseBox.setSelected(false);
		}
		
		// AND and OR differ only in the conjunction code stored in the new condition.
		if (evt.getSource() == andButton) {
			addCondition(5);
		}

		if (evt.getSource() == orButton) {
			addCondition(6);
		}

		if (evt.getSource() == deleteButton) {
			removeConditions();
		}
		
		// Copied into the public field each time the box is toggled.
		if (evt.getSource() == invertBox) {
			invertSelection = invertBox.isSelected();
		}
	}


	/**
	 * Clears the conditions, the preview and all inputs. The mode, type combo and resolved layer
	 * objects stay as they are. updating is false around removeAllItems so the combo events do not
	 * run show methods on an empty list.
	 */
	public void reset() {
		modified = false;
		conditionTexts = new Vector();
		conditions = new Vector();
		preview.reset();
		rangeField.setText("");
		insideRadio.setSelected(true);
		updating = false;
		objectCombo.removeAllItems();
		attributeCombo.removeAllItems();
		updating = true;
		valueList.setListData(new Vector());
		tokenField.setText("");
		summaryList.setListData(new Vector());
	}
	
	
	/**
	 * Returns the defined conditions.
	 */
	public Vector getConditions() {
		// Returns the live vector, not a copy. removeConditions and reset assign a new Vector, so
		// a reference held by a caller keeps the old contents after either call.
		return conditions;
	}
	
	
	/**
	 * Reports whether add or delete was clicked since the last reset or setModified(false).
	 */
	public boolean isModified() {
		return modified;
	}
	
	public void restoreSelection() {
		// Rebuilds the controls for the current mode with listening off, so the first-item
		// selection inside the fill methods does not run a show method. The saved object index is
		// then selected with listening on, and that combo event does run it.
		listening = false;
		setMode(mode, useRanges);
		listening = true;
		try {
			objectCombo.setSelectedIndex(savedObjectIndex);
		}
		catch (Exception e) {
			// setSelectedIndex throws IllegalArgumentException when the saved index is past the
			// end of the refilled list. In a VoxelViewDialog the fallback then selects the item
			// "thisVoxel".
			if (dialog instanceof VoxelViewDialog) {
				objectCombo.setSelectedItem("thisVoxel");
			}
		}
	}

	
	/**
	 * Every condition whose getCoordinates() is not null gets a new PolygonSet from the current bounds
	 * polygon as its target.
	 */
	public void attachSelections() {
		// Every condition with coordinates gets its own new PolygonSet from the current bounds
		// polygon, so the conditions follow the present zoom. zoomArea ends as the last set built.
		int n = conditions.size();
		for (int i = 0; i < n; i++) {
			if (((Condition)conditions.get(i)).getCoordinates() != null) {
				zoomArea = new PolygonSet(MainApp.getBoundsPolygon());
				((Condition)conditions.get(i)).setCoordinates(zoomArea);
			}
		}
	}
	
	
	public void setDialog(JDialog dia) {
		// For a VoxelViewDialog the "thisVoxel" type is added and selected with updating off, so
		// setMode does not run here. The mode is applied later through selectType or
		// restoreSelection.
		dialog = dia;
		if (dialog instanceof VoxelViewDialog) {
			updating = false;
			typeCombo.addItem(MainApp.localize("thisVoxel"));
			typeCombo.setSelectedItem(MainApp.localize("thisVoxel"));
			updating = true;
		}
	}
	
	public void saveSelection() {
		// An index of -1 (nothing selected) is stored as 0, so restoring later selects the first
		// item.
		int sel = objectCombo.getSelectedIndex();
		if (sel < 0)
			sel = 0;
		savedObjectIndex = sel;
		sel = attributeCombo.getSelectedIndex();
		if (sel < 0)
			sel = 0;
		savedAttrIndex = sel;
	}

	
	public void setModified(boolean b) {
		// Lets the owner clear the flag after it has used the conditions.
		modified = b;
	}
	
	
	/**
	 * Set the mode to respond to the selected type.
	 */
	public void setMode(int mode, boolean rangeMode) {
		// Records the mode and input kind, drops any large-model state, then sets up the controls
		// and refills the object combo. Each fill method ends by selecting the first object, whose
		// combo event runs the matching show method. Mode 1 and unknown numbers match no case and
		// only redo the layout.
		this.mode = mode;
		useRanges = rangeMode;
		largeModel = false;
		if (showInfoButton.isVisible()) {
			showInfoButton.setVisible(false);
			preview.setVisible(true);
		}
		switch (this.mode) {
			case 0: { 
				// Parameter mode has no layer objects, so the object combo is emptied.
				if (useRanges)
					configureRangeControls();
				else
					configureStringControls();
				clearObjects();
				break; 
			}
			case 2: { 
				configureParameterControls();
				fillPolygons();
				break; 
			}
			case 3: { 
				configureGridControls();
				fillGrids();
				break; 
			}
			case 4: { 
				configureTinControls();
				fillTins();
				break; 
			}
			case 5: { 
				configureStackControls();
				fillLayers();
				break; 
			}
			case 6: { 
				// The input style is set before fillVoxels. The show call fired by the fill may
				// then switch it to suit the chosen model and attribute.
				if (useRanges)
					configureRangeControls();
				else
					configureStringControls();
				fillVoxels();
				break; 
			}
		}
		// Needed because the configure methods only toggle visibility, and the layout does not
		// follow that by itself.
		revalidate();
	}


	public void selectType(int number) {
		// selectedType is stored before setSelectedItem on purpose. The type combo event calls
		// setMode, and fillVoxels reads selectedType to choose between "self" and the layer list.
		// The event acts only while updating and listening are both true.
		selectedType = number;
		switch (selectedType) {
			case 0: {
				typeCombo.setSelectedItem(MainApp.localize("Parameter")); break; }
			case 2: {
				typeCombo.setSelectedItem(MainApp.localize("Polygon")); break; }
			case 3: {
				// For grid type 3 the "Parameter" and "Voxel" items are removed for good with
				// updating off. Later selectType calls for 0 or 6 then find no such item to
				// select.
				updating = false;
				typeCombo.removeItem(MainApp.localize("Parameter")); 
				typeCombo.removeItem(MainApp.localize("Voxel")); 
				updating = true;
				typeCombo.setSelectedItem(MainApp.localize("Grids und Geofaktoren")); break; }
			case 4: {
				typeCombo.setSelectedItem(MainApp.localize("TIN-Flaeche")); break; }
			case 5: {
				typeCombo.setSelectedItem(MainApp.localize("Schicht")); break; }
			case 6: {
				// Inside a VoxelViewDialog the voxel type is the dialog's own "thisVoxel" item
				// added by setDialog.
				if (dialog instanceof VoxelViewDialog) 
					typeCombo.setSelectedItem(MainApp.localize("thisVoxel"));
				else
					typeCombo.setSelectedItem(MainApp.localize("Voxel")); 
				break; }
		}
	}


	// conjunction: 5 = AND, 6 = OR; relations: 1 above, 2 beneath, 3 inside, 4 outside
	private void addCondition(int conjunction) {
		// The flag is set before any check, so a click that adds nothing still marks the panel as
		// changed.
		if (!modified)
			modified = true;
		// With no object selected, no condition is built.
		if (objectCombo.getSelectedItem() == null)
			return;
		// temp becomes the summary line, built step by step next to the Condition. oktogo decides
		// at the end whether both are stored.
		String temp = "";
		boolean oktogo = false;
		Condition condi = new Condition();
		condi.setConjunction(conjunction);
		if (conjunction == 5)
			temp += "(AND) ";
		else if (conjunction == 6)
			temp += "(OR) ";
		// Modes 0 and 1 have no case, so oktogo stays false and nothing is added for them.
		switch (mode) {
			// zoomArea is non-null only after "Zoom-Rectangle" was chosen, and polygonObj or
			// rectangleObj only after a matching layer. Whichever were resolved are stored. With
			// neither radio selected no relation is set, but the condition is still added.
			case 2: {
				temp += "polygon - ";
				temp += objectCombo.getSelectedItem() + ": ";
				condi.setCoordinates(zoomArea);
				condi.setDataSource(polygonObj);
				condi.setRectangleLayer(rectangleObj);
				if (insideRadio.isSelected()) {
					condi.setRelation(3);
					temp += " inside ";
				}
				else if (outsideRadio.isSelected()) {
					condi.setRelation(4);
					temp += " outside ";
				}
				oktogo = true;
				break; }
			case 3: {
				temp += "grid - ";
				temp += objectCombo.getSelectedItem() + ": ";
				if (gridObj != null)
					condi.setGridLayer(gridObj);
				if (gridStackObj != null)
					condi.setGridStack(gridStackObj);
				// An empty range means nothing is parsed and the text reads "only nodata
				// excluded". A non-empty range is parsed only when isValidRangeInput accepts it.
				if (!rangeField.getText().equals("") && isValidRangeInput()) {
					temp += rangeField.getText();
					oktogo = true;
					condi.parseRanges(rangeField.getText());
				}
				else if (rangeField.getText().equals("")) {
					temp += " only nodata excluded ";
					oktogo = true;
				}
				// Any selected relation radio also marks the condition ready. In practice one is
				// always selected, because configureGridControls and showGrid preselect beneath or
				// inside.
				if (insideRadio.isSelected()) {
					condi.setRelation(3);
					temp += " inside ";
					oktogo = true;
				}
				else if (outsideRadio.isSelected()) {
					condi.setRelation(4);
					temp += " outside ";
					oktogo = true;
				}
				else if (aboveRadio.isSelected()) {
					condi.setRelation(1);
					temp += " above ";
					oktogo = true;
				}
				else if (beneathRadio.isSelected()) {
					condi.setRelation(2);
					temp += " beneath ";
					oktogo = true;
				}
				break; }
			// A TIN condition takes only above or beneath. With neither selected it is stored
			// without a relation.
			case 4: {
				temp += "tin - ";
				temp += objectCombo.getSelectedItem() + ": ";
				condi.setLayer(tinObj);
				if (aboveRadio.isSelected()) {
					condi.setRelation(1);
					temp += " above ";
				}
				else if (beneathRadio.isSelected()) {
					condi.setRelation(2);
					temp += " beneath ";
				}
				oktogo = true;
				break; }
			// The layer condition takes any of the four relations. configureStackControls
			// preselects beneath.
			case 5: {
				temp += "layer - ";
				temp += objectCombo.getSelectedItem() + ": ";
				condi.setUnit(layerObj);
				if (insideRadio.isSelected()) {
					condi.setRelation(3);
					temp += " inside ";
				}
				else if (outsideRadio.isSelected()) {
					condi.setRelation(4);
					temp += " outside ";
				}
				else if (aboveRadio.isSelected()) {
					condi.setRelation(1);
					temp += " above ";
				}
				else if (beneathRadio.isSelected()) {
					condi.setRelation(2);
					temp += " beneath ";
				}
				oktogo = true;
				break; }
			case 6: {
				// selectionFlagged is set when no voxel model was resolved, which happens when the
				// host dialog's own data is used. The attribute name becomes the condition's
				// label.
				temp += " v - ";
				temp += objectCombo.getSelectedItem() + " - ";
				condi.setVoxelModel(voxelObj);
				if (voxelObj == null)
					condi.selectionFlagged = true;
				temp += attributeCombo.getSelectedItem() + ": ";
				condi.setLabel((String)attributeCombo.getSelectedItem());
				// The value-list branch runs only in string mode with a resolved model. Otherwise,
				// including string mode without a model, the range field and continuity boxes are
				// read.
				if (!useRanges && voxelObj != null) {
					List values = valueList.getSelectedValuesList();
					int size;
					if (voxelObj != null) {
						if (voxelObj.getVoxelData().getGridSpec().is3D) {
							LegendPanel legend = voxelObj.getViewSettings().getLegend();
							// With a legend, each picked name is turned into its legend values, or
							// kept as is when the legend gives none. For example, Sand giving
							// ["1","2"] and Clay giving none yields "1,2,Clay", while the summary
							// shows "Sand, Clay".
							if (legend != null && voxelObj.getViewSettings().hasLegend()) {
								Vector labelValues = null;
								String labelArray = "";
								size = values.size();
								for (int i = 0; i < size; i++) {
									if (i == values.size() - 1) {
										temp += (String)values.get(i);
										labelValues = legend.getValuesForName((String)values.get(i));
										if (!labelValues.isEmpty()) {
											int size2 = labelValues.size();
											for (int j = 0; j < size2; j++) {
												if (j == labelValues.size() - 1) {
													labelArray += (String)labelValues.get(j);
												}
												else
													labelArray += (String)labelValues.get(j) + ",";
											}
										}
										else
											labelArray += (String)values.get(i);
									}
									else {
										temp += (String)values.get(i) + ", ";
										labelValues = legend.getValuesForName((String)values.get(i));
										if (!labelValues.isEmpty()) {
											int size2 = labelValues.size();
											for (int j = 0; j < size2; j++) {
												labelArray += (String)labelValues.get(j) + ",";
											}
										}
										else
											labelArray += (String)values.get(i) + ",";
									}
								}
								condi.parseRanges(labelArray);
								oktogo = true;

								// The token filter is applied only on this legend path.
								// onAttributeChanged hides the token field when no legend applies.
								if (!tokenField.getText().equals("")) {
									condi.applyFilter(tokenField.getText());
									temp += " token: ";
									temp += tokenField.getText();
									oktogo = true;
								}
							}
							else {
								// Without a legend the picked entries are the class values
								// themselves, joined with ", ". For example, "3" and "7" become
								// "3, 7" for parseRanges.
								String textArray = "";
								size = values.size();
								for (int i = 0; i < size; i++) {
									if (i == values.size() - 1) { 
										temp += (String)values.get(i);
										textArray += (String)values.get(i);
									}
									else {
										temp += (String)values.get(i) + ", ";
										textArray += (String)values.get(i) + ", ";
									}
								}

								condi.parseRanges(textArray);
								oktogo = true;
							}
						}
						else { //irregular voxel grid
							// Irregular grids keep the picked names as they are through setNames.
							// The condition is ready only when at least one name is picked or a
							// token is given.
							size = values.size();
							for (int i = 0; i < size; i++) {
								if (i == values.size() - 1) 
									temp += values.get(i);
								else
									temp += values.get(i) + ", ";
							}
							if (!values.isEmpty())
								oktogo = true;
							condi.setNames(values);
							if (!tokenField.getText().equals("")) {
								condi.applyFilter(tokenField.getText());
								temp += " token: ";
								temp += tokenField.getText();
								oktogo = true;
							}
						}
					}
				}
				else {
					// Same range rule as the grid case: an empty text adds "only nodata excluded",
					// and valid text is parsed.
					if (!rangeField.getText().equals("") && isValidRangeInput()) {
						temp += rangeField.getText();
						oktogo = true;
						condi.parseRanges(rangeField.getText());
					}
					else if (rangeField.getText().equals("")) {
						temp += " only nodata excluded ";
						oktogo = true;
					}
					// The continuity boxes set the strict and inverted flags as opposite pairs:
					// top gives strict and not inverted, base gives not strict and inverted. The
					// change handlers keep them from both being checked.
					if (continueFromTopBox.isSelected()) {
						temp += " [values/ranges as foot] ";
						condi.setStrict(true);
						condi.setInverted(false);
					}
					if (continueFromBaseBox.isSelected()) {
						temp += " [values/ranges as head] ";
						condi.setStrict(false);
						condi.setInverted(true);
					}
				}
				break; }
		}
		// The token is cleared before the readiness check, so it is dropped even when nothing is
		// added.
		tokenField.setText("");
		if (!oktogo)
			return;
		// Inside a VoxelViewDialog the view's current selection is cleared once a condition is
		// stored.
		if (dialog instanceof VoxelViewDialog)
			((VoxelViewDialog)dialog).deselectAll();
		// Appending to both vectors in the same step keeps their indexes paired. The summary list
		// then shows the text vector.
		conditionTexts.add(temp);
		conditions.add(condi);
		summaryList.setListData(conditionTexts);
	}

	
	private void removeConditions() {
		// Marks the panel changed before doing anything, even when nothing is selected.
		if (!modified)
			modified = true;
		List selectedList = summaryList.getSelectedValuesList();
		Vector toRemove = new Vector();
		Vector nCond = new Vector();
		Vector nText = new Vector();
		int size = selectedList.size();
		int size2 = 0;
		// Each selected summary text is matched to the index of the first stored text equal to it,
		// since the list hands back values, not indexes.
		for (int i = 0; i < size; i++) {
			size2 = conditionTexts.size();
			for (int j = 0; j < size2; j++) {
				if (((String)selectedList.get(i)).compareTo((String)conditionTexts.get(j)) == 0) {
					toRemove.add(Integer.valueOf(j));
					break;
				}
			}
		}
		// Rebuilds both vectors with every index not marked for removal, keeping their order and
		// their pairing.
		boolean doKeep = true;
		int size3 = conditionTexts.size();
		for (int i = 0; i < size3; i++) {
			doKeep = true;
			int size4 = toRemove.size();
			for (int j = 0; j < size4; j++) {
				if (i == ((Integer)toRemove.get(j)).intValue()) {
					doKeep = false;
					break;
				}
			}
			if (doKeep) {
				nCond.add(conditions.get(i));
				nText.add(conditionTexts.get(i));
			}
		}
		conditionTexts = null;
		conditions = null;
		conditionTexts = nText;
		conditions = nCond;
		// The list is given the new text vector so it no longer shows the old one.
		summaryList.setListData(conditionTexts);
	}
	
	
	/**
	 * Accepts a comma-separated list of values and ranges after removing spaces, and checks only
	 * that each numeric part parses. An empty field is valid. A leading "-" and a "--" mark
	 * negative numbers. For example, "1-2,3,-5--3" is accepted, while "1,,2" fails on its empty
	 * middle segment and "1-a" fails to parse.
	 */
	final boolean isValidRangeInput() {
		double d1 = 0.0;
		double d2 = 0.0;
		boolean hasMinus1 = false;
		boolean hasMinus2 = false;
		int from = 0;
		int to = 0;
		int third = 0;
		boolean unbalanced = true;
		String rangeIn = rangeField.getText();
		if (rangeIn.equals(""))
			return true;
		rangeIn = rangeIn.replace(" ", "");
		String[] segments = rangeIn.split(",");
		// nSegments is 0 when the text is only commas, for example ",,", since split drops the
		// trailing empty strings.
		int nSegments = segments.length;
		if (nSegments == 0)
			return false;
		for (int i = 0; i < nSegments; i++) {
			hasMinus1 = false;
			hasMinus2 = false;
			if (segments[i].startsWith("-"))
				hasMinus1 = true;
			if (segments[i].contains("--"))
				hasMinus2 = true;
			String[] s = segments[i].split("-");
			// from and to index the numeric parts after splitting on "-". A leading minus leaves
			// an empty first part, so from moves to 1. A "--" leaves an empty part before the
			// second number, so to moves one further.
			from = 0;
			to = 1;
			third = 1;
			if (hasMinus1) {
				from = 1;
				if (hasMinus2)
					to = 3;
				else
					to = 2;
			}
			else {
				if (hasMinus2)
					to = 2;
				else
					to = 1;
			}
			// A single part is one plain value, such as "3".
			if (s.length == 1) {
				try {
					d1 = Double.parseDouble(s[from]);
				}
				catch (NumberFormatException nfe)
				{ return false; }
			}
			else if (s.length > 1) {
				try {
					d1 = Double.parseDouble(s[from]);
					// With two parts, "-5" splits into ["", "5"] and only index 1 is parsed, while
					// "1-2" splits into ["1","2"] and both are parsed. Longer splits such as
					// "-5--3", giving ["", "5", "", "3"], parse indexes 1 and 3.
					if (s.length == 2) { //negative number scheme
						if (!hasMinus1)
							d1 = Double.parseDouble(s[to]);
					}
					else
						d1 = Double.parseDouble(s[to]);
				}
				catch (NumberFormatException nfe)
				{ return false; }
			}
			else
				return false;
		}
		return true;
	}


	/**
	 * True as soon as a voxel with visibility flag 0 holds a value below 1E32. Null data gives
	 * false. updatePreview treats true as an active selection and then drops voxels whose flag is
	 * below 1.
	 */
	private boolean hasValidVoxels(VoxelData vd) {
		if (vd == null) 
			return false;
		byte[][][] mask = vd.getVisibilityFlags();
		float[][][] values = vd.getValues();
		for (int i = 0; i < vd.getSizeX(); i++) {
			for (int j = 0; j < vd.getSizeY(); j++) {
				for (int k = 0; k < vd.getSizeZ(); k++) {
					if (mask[i][j][k] == 0) {
						if (values[i][j][k] < 1E32)
							return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * True as soon as one segment is not visible and has an secondValue below 1E32. A null array
	 * gives false.
	 */
	private boolean hasValidCells(Segment[] segments) {
		if (segments == null) 
			return false;
		for (int i = 0; i < segments.length; i++) {
			if (!segments[i].visible) {
				if (segments[i].secondValue < 1E32)
					return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Lists GeologicalUnit layers that have both a base and a top triangulation. When the base
	 * triangulation is missing, it lists those with both interpolators instead. A
	 * NullPointerException while scanning is swallowed and keeps the items added so far.
	 */
	private void fillLayers() {
		updating = false;
		preview.setMode(mode, useRanges);
		objectCombo.setEnabled(true);
		objectCombo.removeAllItems();
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof GeologicalUnit) {
					GeologicalUnit unit = (GeologicalUnit)obj;
					if (unit.getBaseTriangulation() != null) {
						if (unit.getTopTriangulation() != null) {
							objectCombo.addItem(obj.getName());
						}
					}
					else if (unit.getBaseInterpolator() != null) {
						if (unit.getTopInterpolator() != null) {
							objectCombo.addItem(obj.getName());
						}
					}
				}
			}
		}
		catch (NullPointerException npe) {}
		// updating is turned back on before the selection, so selecting index 0 runs showLayer. An
		// empty list makes setSelectedIndex throw IllegalArgumentException, which is ignored.
		updating = true;
		try {
			objectCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}


	/**
	 * Lists height grids and grid views. In a DimensionDialog the dialog's target grid is selected
	 * instead of the first item, so its own preview and radio setup appear first.
	 */
	private void fillGrids() {
		updating = false;
		preview.setMode(mode, useRanges);
		objectCombo.setEnabled(true);
		objectCombo.removeAllItems();
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof HeightGridLayer || obj instanceof GridView)
					objectCombo.addItem(obj.getName());
			}
		}
		catch (NullPointerException npe) {}
		updating = true;
		try {
			if (dialog instanceof DimensionDialog) {
				String name = ((DimensionDialog)dialog).getTarget().getName();
				objectCombo.setSelectedItem(name);
			}
			else
				objectCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}
	

	/**
	 * Empties the object combo for parameter mode. Selecting index 0 on the empty list throws
	 * IllegalArgumentException, which is caught.
	 */
	private void clearObjects() {
		updating = false;
		objectCombo.setEnabled(true);
		objectCombo.removeAllItems();
		updating = true;
		try {
			objectCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}
	
	
	/**
	 * Lists shapefile layers with selected records and 2D geometry layers with an outline, then
	 * always appends "Zoom-Rectangle". The list is therefore never empty, and index 0 is the first
	 * layer, or the zoom rectangle when there is none.
	 */
	private void fillPolygons() {
		updating = false;
		preview.setMode(mode, useRanges);
		objectCombo.setEnabled(true);
		objectCombo.removeAllItems();
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof ShapefileLayer) {
					if(((ShapefileLayer)obj).getSelectedRecords() != null)
						objectCombo.addItem(obj.getName());
				}
				if (obj instanceof Geometry2DLayer) {
					if (((Geometry2DLayer)obj).getOutline() != null)
						objectCombo.addItem(obj.getName());
				}
			}
		}
		catch (NullPointerException npe) {}
		objectCombo.addItem("Zoom-Rectangle");
		updating = true;
		try {
			objectCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}
	
	
	/**
	 * Lists every TIN layer. Selecting the first one runs showTin.
	 */
	private void fillTins() {
		updating = false;
		preview.setMode(mode, useRanges);
		objectCombo.setEnabled(true);
		objectCombo.removeAllItems();
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof TinViewObject)
					objectCombo.addItem(obj.getName());
			}
		}
		catch (NullPointerException npe) {}
		updating = true;
		try {
			objectCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}
	

	/**
	 * With selectedType 6 the only entry is "self", disabled so the user cannot leave the dialog's
	 * own data. Otherwise every voxel layer is listed.
	 */
	private void fillVoxels() {
		updating = false;
		preview.setMode(mode, useRanges);
		objectCombo.setEnabled(true);
		objectCombo.removeAllItems();
		if (selectedType == 6) {
			try {
				objectCombo.addItem("self");
				objectCombo.setEnabled(false);
			}
			catch (NullPointerException npe) { return; }
		}
		else {
			try {
				Vector layers = MainApp.mainWindow.getLayers();
				int size = layers.size();
				for (int i =0; i < size; i++) {
					Layer obj = (Layer)layers.get(i);
					if (obj instanceof VoxelModel)
						objectCombo.addItem(obj.getName());
				}
			}
			catch (NullPointerException npe) {}
		}
		updating = true;
		try {
			objectCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}
	
	
	/**
	 * Returns {total area, visible area}: each cell with a value not above 1E32 adds cellSize
	 * squared. For example, cellSize 10 and three valid cells,
	 * two of them with mask not 0, give {300, 200}.
	 */
	private double[] sumArea(ElevationGrid grid) {
		double visibleArea = 0;
		double totalArea = 0;
		float[] values = grid.getRawValues();
		byte[] mask = grid.getMask();
		double cellSize = grid.getCellSize();
		if (mask != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] > 1E32)
					continue;
				else {
					totalArea += cellSize*cellSize;
					if (mask[i] != 0)
						visibleArea += cellSize*cellSize;
				}
			}
		}
		else {
			for (int i = 0; i < values.length; i++) {
				if (values[i] > 1E32)
					continue;
				else 
					visibleArea += cellSize*cellSize;
			}
			totalArea = visibleArea;
		}
		double[] results = new double[2];
		results[0] = totalArea;
		results[1] = visibleArea;
		return results;
	}
	

	/**
	 * Returns {minX, maxX, minY, maxY} over cells whose mask is not 0. It starts from 1E33 and
	 * -1E33, so a grid with no such cell returns those values. showGrid calls it only when
	 * hasMask() is true.
	 */
	private double[] gridBounds(ElevationGrid grid) {
		double[] bounds = new double[4];
		bounds[0] = 1E33;
		bounds[1] = -1E33;
		bounds[2] = 1E33;
		bounds[3] = -1E33;
		float[] values = grid.getRawValues();
		byte[] mask = grid.getMask();
		double xx = 0, yy = 0;
		int index = 0;
		double dim1 = grid.getXCoords().length;
		double minX = grid.getOriginX();
		double minY = grid.getOriginY();
		double cellSize = grid.getCellSize();
		for (int i = 0; i < values.length; i++) {
			if (mask[i] == 0)
				continue;
			index = i;
			// x comes from the remainder of the index by the number of x coordinates, y from the
			// quotient, each scaled by cellSize from the grid origin.
			xx = minX + (index % dim1) * cellSize;
			yy = minY + (index / dim1) * cellSize;
			if (bounds[0] > xx) bounds[0] = xx;
			if (bounds[1] < xx) bounds[1] = xx;
			if (bounds[2] > yy) bounds[2] = yy;
			if (bounds[3] < yy) bounds[3] = yy;
		}
		return bounds;
	}
	
	
	/**
	 * Copies the grid values and writes 1E33F, the nodata value used throughout this class,
	 * wherever the mask is 0. The statistics then describe only the unmasked cells.
	 */
	private PointDataStatistics maskGrid(ElevationGrid grid) {
		float[] values = grid.getRawValues();
		byte[] mask = grid.getMask();
		float[] maskedValues = new float[mask.length];
		float v;
		for (int i = 0; i < values.length; i++) {
			if (mask[i] == 0)
				maskedValues[i] = 1E33F;
			else {
				v = values[i];
				maskedValues[i] = v;
			}
		}
		return new PointDataStatistics(maskedValues);
	}
	
	
	/**
	 * Returns {minX, maxX, minY, maxY} over all TIN vertices. It stays at 1E33 and -1E33 when
	 * there are none.
	 */
	private double[] tinBounds(TinViewObject tin) {
		double[] bounds = new double[4];
		bounds[0] = 1E33;
		bounds[1] = -1E33;
		bounds[2] = 1E33;
		bounds[3] = -1E33;
		Point3d[] points = tin.getTin().getVertices();
		Point3d p;
		for (int i = 0; i < points.length; i++) {
			p = points[i];
			if (bounds[0] > p.x) bounds[0] = p.x;
			if (bounds[1] < p.x) bounds[1] = p.x;
			if (bounds[2] > p.y) bounds[2] = p.y;
			if (bounds[3] < p.y) bounds[3] = p.y;
		}
		return bounds;
	}
	
	
	/**
	 * Same bounds over the base and top triangulation vertices combined. A missing triangulation
	 * throws NullPointerException, which is caught, so that surface simply adds nothing.
	 */
	private double[] layerBounds(GeologicalUnit lyr) {
		double[] bounds = new double[4];
		bounds[0] = 1E33;
		bounds[1] = -1E33;
		bounds[2] = 1E33;
		bounds[3] = -1E33;
		try {
			Point3d[] points = lyr.getBaseTriangulation().getVertices();
			Point3d p;
			for (int i = 0; i < points.length; i++) {
				p = points[i];
				if (bounds[0] > p.x) bounds[0] = p.x;
				if (bounds[1] < p.x) bounds[1] = p.x;
				if (bounds[2] > p.y) bounds[2] = p.y;
				if (bounds[3] < p.y) bounds[3] = p.y;
			}
		}
		catch (NullPointerException npe) {}
		try {
			Point3d[] points = lyr.getTopTriangulation().getVertices();
			Point3d p;
			for (int i = 0; i < points.length; i++) {
				p = points[i];
				if (bounds[0] > p.x) bounds[0] = p.x;
				if (bounds[1] < p.x) bounds[1] = p.x;
				if (bounds[2] > p.y) bounds[2] = p.y;
				if (bounds[3] < p.y) bounds[3] = p.y;
			}
		}
		catch (NullPointerException npe) {}
		return bounds;
	}
	

	/**
	 * Reads the selected attribute only when it differs from the cached one, and a temporary file
	 * is used when the grid names one. For example, switching from attribute 2 back to 2 reads
	 * nothing, while switching to 3 reads column 4 into a new array.
	 */
	private void loadVoxelValues(VoxelGrid grid) {
		if (cachedAttr != selectedAttr) {
			voxelValues = new float[grid.loadedX][grid.loadedY][grid.loadedZ];
			if (grid.tmpFileName == null) 
				VoxelReader.readVoxelGrid(grid, selectedAttr+1, -1, -1, -1, voxelValues, null, null, null);
			else
				VoxelReader.readTmpVoxelGrid(grid, selectedAttr+1, -1, -1, -1, voxelValues, null, null, null);
			cachedAttr = selectedAttr;
		}
	}
	
	
	/**
	 * Fills the preview for the current voxel attribute. It runs from onAttributeChanged for
	 * normal models and from the info button for large ones. The grid comes from the model, or
	 * from the VoxelViewDialog when no model is resolved. A missing grid or attribute returns with
	 * the preview already made visible.
	 */
	private void updatePreview() {
		preview.setVisible(true);
		showInfoButton.setVisible(false);
		VoxelModel vm = null;
		VoxelGrid grid = null;
		try { grid = voxelObj.getVoxelData().getGridSpec(); }
		catch (NullPointerException npe) {
			grid = ((VoxelViewDialog)dialog).getVoxelData();
		}
		if (grid == null)
			return;
		if (selectedAttr < 0)
			return;
		// Irregular grids work on the segment array cellsA, which assignFieldValues has loaded
		// with the selected column.
		if (!grid.is3D) {
			if (grid.fieldTypes.get(selectedAttr).equals("string")) {
				preview.setMode(6, useRanges);
				VoxelReader.assignFieldValues(grid, selectedAttr+1, -1, -2, -2);
				Segment[] segments = grid.cellsA;
				boolean okSelection = false;
				// In a VoxelViewDialog any stored condition counts as a selection. Elsewhere it
				// takes a hidden segment with a valid value, as tested by hasValidCells.
				if (dialog instanceof VoxelViewDialog) {
					if (!conditions.isEmpty())
						okSelection = true;
				}
				else
					okSelection = hasValidCells(segments);
				preview.setPreselected(okSelection);
				Vector selectedCells = new Vector();
				Vector selectedNames = new Vector();
				Vector allCells = new Vector();
				Vector allNames = new Vector();
				int dim = segments.length;
				Cell3d cel = null;
				Segment s = null;
				for (int i = 0; i < dim; i++) {
					s = segments[i];
					if (s.sliceValue > 1E32)
						continue;
					else { // valid
						// Each valid segment becomes a cell at its x-y centre with its z span and
						// footprint area. For example, x 0–10 and y 20–40 give centre (5, 30) and
						// area 200.
						cel = new Cell3d();
						cel.x = s.minX + (s.maxX - s.minX) / 2.0;
						cel.y = s.minY + (s.maxY - s.minY) / 2.0;
						cel.z1 = s.minZ;
						cel.z2 = s.maxZ;
						cel.area = (s.maxX - s.minX) * (s.maxY - s.minY);
						allCells.add(cel);
						// After assignFieldValues, a segment's sliceValue holds its value for
						// this column. The numeric branch uses it as the value, and this branch
						// uses it as the label-map key.
						allNames.add((String)grid.cellTables[selectedAttr].get(Integer.valueOf((int)s.sliceValue)));
						// Visible segments form the selected subset. The same cell object is
						// shared by both lists.
						if (s.visible) {
							selectedCells.add(cel);
							selectedNames.add((String)grid.cellTables[selectedAttr].get(Integer.valueOf((int)s.sliceValue)));
						}
					}
				}
				double minX2 = 1E33;
				double maxX2 = -1E33;
				double minY2 = 1E33;
				double maxY2 = -1E33;
				double minZ2 = 1E33;
				double maxZ2 = -1E33;
				double volume2 = 0.0;
				double minX1 = 1E33;
				double maxX1 = -1E33;
				double minY1 = 1E33;
				double maxY1 = -1E33;
				double minZ1 = 1E33;
				double maxZ1 = -1E33;
				double volume1 = 0.0;
				// Selected bounds are the union of the per-category bounds, and the volume is the
				// sum of the category percentages.
				QualitativeStatistics stats = new QualitativeStatistics(selectedCells, selectedNames);
				preview.setCategoryData(stats);
				stats.sortByName();
				Vector labels = new Vector();
				int size = stats.getSummaries().size();
				for (int i = 0; i < size; i++) {
					if (minX2 > ((CategorySummary)stats.getSummaries().get(i)).getMinX())
						minX2 = ((CategorySummary)stats.getSummaries().get(i)).getMinX();
					if (maxX2 < ((CategorySummary)stats.getSummaries().get(i)).getMaxX())
						maxX2 = ((CategorySummary)stats.getSummaries().get(i)).getMaxX();
					if (minY2 > ((CategorySummary)stats.getSummaries().get(i)).getMinY())
						minY2 = ((CategorySummary)stats.getSummaries().get(i)).getMinY();
					if (maxY2 < ((CategorySummary)stats.getSummaries().get(i)).getMaxY())
						maxY2 = ((CategorySummary)stats.getSummaries().get(i)).getMaxY();
					if (minZ2 > ((CategorySummary)stats.getSummaries().get(i)).getMinZ())
						minZ2 = ((CategorySummary)stats.getSummaries().get(i)).getMinZ();
					if (maxZ2 < ((CategorySummary)stats.getSummaries().get(i)).getMaxZ())
						maxZ2 = ((CategorySummary)stats.getSummaries().get(i)).getMaxZ();
					volume2 += ((CategorySummary)stats.getSummaries().get(i)).getPercent();
					labels.add(((CategorySummary)stats.getSummaries().get(i)).getLabel());
				}
				
				// A second statistic over every valid cell gives the overall bounds and the full
				// category list.
				QualitativeStatistics allStats = new QualitativeStatistics(allCells, allNames);
				allStats.sortByName();
				Vector allLabels = new Vector();
				size = allStats.getSummaries().size();
				for (int i = 0; i < size; i++) {
					if (minX1 > ((CategorySummary)allStats.getSummaries().get(i)).getMinX())
						minX1 = ((CategorySummary)allStats.getSummaries().get(i)).getMinX();
					if (maxX1 < ((CategorySummary)allStats.getSummaries().get(i)).getMaxX())
						maxX1 = ((CategorySummary)allStats.getSummaries().get(i)).getMaxX();
					if (minY1 > ((CategorySummary)allStats.getSummaries().get(i)).getMinY())
						minY1 = ((CategorySummary)allStats.getSummaries().get(i)).getMinY();
					if (maxY1 < ((CategorySummary)allStats.getSummaries().get(i)).getMaxY())
						maxY1 = ((CategorySummary)allStats.getSummaries().get(i)).getMaxY();
					if (minZ1 > ((CategorySummary)allStats.getSummaries().get(i)).getMinZ())
						minZ1 = ((CategorySummary)allStats.getSummaries().get(i)).getMinZ();
					if (maxZ1 < ((CategorySummary)allStats.getSummaries().get(i)).getMaxZ())
						maxZ1 = ((CategorySummary)allStats.getSummaries().get(i)).getMaxZ();
					volume1 += ((CategorySummary)allStats.getSummaries().get(i)).getPercent();
					allLabels.add(((CategorySummary)allStats.getSummaries().get(i)).getLabel());
				}

				preview.setXRange(minX2, maxX2);
				preview.setYRange(minY2, maxY2);
				preview.setZRange(minZ2, maxZ2);
				preview.setVolume(volume2);
				preview.setXYRangeAll(minX1, maxX1, minY1, maxY1);
				preview.setZRangeAll(minZ1, maxZ1);
				preview.setVolumeAll(volume1);
					
				preview.setVariables(labels);
				// The value list gets every category, not only the selected ones, so any of them
				// can be picked for a condition.
				valueList.setListData(allLabels);
			}
			else { //numeric values
				preview.setMode(6, useRanges);
				VoxelReader.assignFieldValues(grid, selectedAttr+1, -1, -2, -2);
				Segment[] segments = grid.cellsA;
				boolean okSelection = false;
				if (dialog instanceof VoxelViewDialog) {
					if (!conditions.isEmpty())
						okSelection = true;
				}
				else
					okSelection = hasValidCells(segments);
				preview.setPreselected(okSelection);
				double minX2 = 1E33;
				double maxX2 = -1E33;
				double minY2 = 1E33;
				double maxY2 = -1E33;
				double minZ2 = 1E33;
				double maxZ2 = -1E33;
				double volume2 = 0.0;
				double minX1 = 1E33;
				double maxX1 = -1E33;
				double minY1 = 1E33;
				double maxY1 = -1E33;
				double minZ1 = 1E33;
				double maxZ1 = -1E33;
				double volume1 = 0.0;
				int dim = segments.length;
				Segment s = null;
				// Both arrays are as long as the segment array. 1E33F marks a segment with no
				// value in either array, and an unselected one in values2.
				float[] values2 = new float[dim];
				float[] values1 = new float[dim];
				for (int i = 0; i < dim; i++) {
					s = segments[i];
					if (s.sliceValue > 1E32) {
						values2[i] = 1E33F;
						values1[i] = 1E33F;
					}
					else { // valid
						if (minX1 > s.minX)
							minX1 = s.minX;
						if (maxX1 < s.maxX)
							maxX1 = s.maxX;
						if (minY1 > s.minY)
							minY1 = s.minY;
						if (maxY1 < s.maxY)
							maxY1 = s.maxY;
						if (minZ1 > s.minZ)
							minZ1 = s.minZ;
						if (maxZ1 < s.maxZ)
							maxZ1 = s.maxZ;
						// The volume is the box volume of each segment; for example, 10 by 20 by 2
						// adds 400.
						volume1 += (s.maxX - s.minX) * (s.maxY - s.minY) * (s.maxZ - s.minZ);
						values1[i] = s.sliceValue;
						if (!s.visible) {
							values2[i] = 1E33F;
						}
						else { //selected cell
							if (minX2 > s.minX)
								minX2 = s.minX;
							if (maxX2 < s.maxX)
								maxX2 = s.maxX;
							if (minY2 > s.minY)
								minY2 = s.minY;
							if (maxY2 < s.maxY)
								maxY2 = s.maxY;
							if (minZ2 > s.minZ)
								minZ2 = s.minZ;
							if (maxZ2 < s.maxZ)
								maxZ2 = s.maxZ;
							volume2 += (s.maxX - s.minX) * (s.maxY - s.minY) * (s.maxZ - s.minZ);
							values2[i] = s.sliceValue;
						}
					}
				}
				
				PointDataStatistics stats2 = new PointDataStatistics(values2);
				PointDataStatistics stats1 = new PointDataStatistics(values1);
				
				preview.setDataSource(stats2);
				preview.setXRange(minX2, maxX2);
				preview.setYRange(minY2, maxY2);
				preview.setZRange(minZ2, maxZ2);
				preview.setValueRange(stats2.min, stats2.max);
				preview.setVolume(volume2);
				preview.setXYRangeAll(minX1, maxX1, minY1, maxY1);
				preview.setZRangeAll(minZ1, maxZ1);
				preview.setVolumeAll(volume1);
				preview.setValueRangeAll(stats1.min, stats1.max);
			}
		} // end irregular grid
		else { //regular grid
			// Regular grids load the attribute into voxelValues and branch on the column type:
			// "int" is treated as classes, anything else as continuous.
			preview.setMode(6, useRanges);
			String colType = "";
			loadVoxelValues(grid);
			colType = (String)grid.fieldTypes.get(selectedAttr);
			String dataName = "";
			// Without a model the preview title falls back to "thisVoxel".
			try { dataName = voxelObj.getName(); }
			catch (NullPointerException npe) { dataName = null; }
			if (dataName == null)
				dataName = "thisVoxel";
			preview.setTitle(dataName);
			double minX2 = 1E33;
			double maxX2 = -1E33;
			double minY2 = 1E33;
			double maxY2 = -1E33;
			double minZ2 = 1E33;
			double maxZ2 = -1E33;
			double volume2 = 0.0;
			double minX1 = 1E33;
			double maxX1 = -1E33;
			double minY1 = 1E33;
			double maxY1 = -1E33;
			double minZ1 = 1E33;
			double maxZ1 = -1E33;
			double volume1 = 0.0;
			
			float[][][] densities = new float[grid.loadedX][grid.loadedY][grid.loadedZ];
			VoxelData vd = null;
			// The visibility flags come from the model's data or, without a model, from the
			// dialog's voxel grid.
			try { vd = voxelObj.getVoxelData(); }
			catch (NullPointerException npe) {
				try {
					if (dialog instanceof VoxelViewDialog)
						vd = ((VoxelViewDialog)dialog).getVoxelGrid();
				}
				catch (NullPointerException npe2) { return; }
			}
			
			boolean okSelection = hasValidVoxels(vd);
			
			if (colType.compareTo("int") == 0) { // integer classes
				if (okSelection) {
					byte[][][] selector = vd.getVisibilityFlags();
					preview.setPreselected(true);
					for (int i = 0; i < grid.loadedX; i++) {
						for (int j = 0; j < grid.loadedY; j++) {
							for (int k = 0; k < grid.loadedZ; k++) {
								// With a selection, voxels whose flag is below 1 become 1E33F so
								// the class statistics skip them. Without one, densities is the
								// same array as voxelValues.
								if (selector[i][j][k] < 1)
									densities[i][j][k] = 1E33F;
								else
									densities[i][j][k] = voxelValues[i][j][k];
							}
						}
					}
				}
				else {
					preview.setPreselected(false);
					densities = voxelValues;
				}
				// A legend applies only when the selected attribute is the colour field of the model's
				// view settings, or without a model of the dialog (getColorFieldColumn() minus one).
				LegendPanel legend = null;
				if (voxelObj == null) {
					if (dialog != null && dialog instanceof VoxelViewDialog) {
						if (((VoxelViewDialog)dialog).getLegend() != null && ((VoxelViewDialog)dialog).hasLegend()) {
							if ((selectedAttr == ((VoxelViewDialog)dialog).getColorFieldColumn() - 1)) {
								legend = ((VoxelViewDialog)dialog).getLegend();
							}
						}
					}
				}
				else {
					if (voxelObj.getViewSettings().getLegend() != null && voxelObj.getViewSettings().hasLegend()) {
						if (selectedAttr == voxelObj.getViewSettings().getColorFieldColumn() - 1)
							legend = voxelObj.getViewSettings().getLegend();
					}
				}

				// Selected class statistics come from densities, the overall ones from all loaded
				// values. Both are sorted by label when a legend applies, else by name.
				QualitativeStatistics stats2 = new QualitativeStatistics(grid, legend, densities); 
				preview.setCategoryData(stats2);
				if (legend == null)
					stats2.sortByName();
				else
					stats2.sortByLabel();
				Vector labels = new Vector();
				int size = stats2.getSummaries().size();
				for (int i = 0; i < size; i++) {
					if (minX2 > ((CategorySummary)stats2.getSummaries().get(i)).getMinX())
						minX2 = ((CategorySummary)stats2.getSummaries().get(i)).getMinX();
					if (maxX2 < ((CategorySummary)stats2.getSummaries().get(i)).getMaxX())
						maxX2 = ((CategorySummary)stats2.getSummaries().get(i)).getMaxX();
					if (minY2 > ((CategorySummary)stats2.getSummaries().get(i)).getMinY())
						minY2 = ((CategorySummary)stats2.getSummaries().get(i)).getMinY();
					if (maxY2 < ((CategorySummary)stats2.getSummaries().get(i)).getMaxY())
						maxY2 = ((CategorySummary)stats2.getSummaries().get(i)).getMaxY();
					if (minZ2 > ((CategorySummary)stats2.getSummaries().get(i)).getMinZ())
						minZ2 = ((CategorySummary)stats2.getSummaries().get(i)).getMinZ();
					if (maxZ2 < ((CategorySummary)stats2.getSummaries().get(i)).getMaxZ())
						maxZ2 = ((CategorySummary)stats2.getSummaries().get(i)).getMaxZ();
					volume2 += ((CategorySummary)stats2.getSummaries().get(i)).getPercent();
					labels.add(((CategorySummary)stats2.getSummaries().get(i)).getLabel());
				}
				
				
				QualitativeStatistics allStats = new QualitativeStatistics(grid, legend, voxelValues); 
				if (legend == null)
					allStats.sortByName();
				else
					allStats.sortByLabel();
				Vector allLabels = new Vector();
				size = allStats.getSummaries().size();
				for (int i = 0; i < size; i++) {
					if (minX1 > ((CategorySummary)allStats.getSummaries().get(i)).getMinX())
						minX1 = ((CategorySummary)allStats.getSummaries().get(i)).getMinX();
					if (maxX1 < ((CategorySummary)allStats.getSummaries().get(i)).getMaxX())
						maxX1 = ((CategorySummary)allStats.getSummaries().get(i)).getMaxX();
					if (minY1 > ((CategorySummary)allStats.getSummaries().get(i)).getMinY())
						minY1 = ((CategorySummary)allStats.getSummaries().get(i)).getMinY();
					if (maxY1 < ((CategorySummary)allStats.getSummaries().get(i)).getMaxY())
						maxY1 = ((CategorySummary)allStats.getSummaries().get(i)).getMaxY();
					if (minZ1 > ((CategorySummary)allStats.getSummaries().get(i)).getMinZ())
						minZ1 = ((CategorySummary)allStats.getSummaries().get(i)).getMinZ();
					if (maxZ1 < ((CategorySummary)allStats.getSummaries().get(i)).getMaxZ())
						maxZ1 = ((CategorySummary)allStats.getSummaries().get(i)).getMaxZ();
					volume1 += ((CategorySummary)allStats.getSummaries().get(i)).getPercent();
					allLabels.add(((CategorySummary)allStats.getSummaries().get(i)).getLabel());
				}

				preview.setXRange(minX2, maxX2);
				preview.setYRange(minY2, maxY2);
				preview.setZRange(minZ2, maxZ2);
				preview.setVolume(volume2);
				preview.setXYRangeAll(minX1, maxX1, minY1, maxY1);
				preview.setZRangeAll(minZ1, maxZ1);
				preview.setVolumeAll(volume1);
					
				preview.setVariables(labels);
				// As in the irregular case, the value list offers every class found in the whole
				// grid.
				valueList.setListData(allLabels);
			}
			
			else { // continuous values
				if (okSelection) {
					byte[][][] selector = vd.getVisibilityFlags();
					preview.setPreselected(true);
					// Each coordinate starts half a cell before the origin and gains one cell
					// width before use, giving cell centres. For example, originX 100 with width
					// 10 gives 105, 115, and so on. py and pz restart at each new inner loop.
					double px = grid.originX - grid.cellWidthX/2.0;
					double py = grid.originY - grid.cellWidthY/2.0;
					double pz = grid.originZ - grid.cellWidthZ/2.0;
					for (int i = 0; i < grid.loadedX; i++) {
						px += grid.cellWidthX;
						for (int j = 0; j < grid.loadedY; j++) {
							if (j == 0)
								py = grid.originY - grid.cellWidthY/2.0;
							py += grid.cellWidthY;
							for (int k = 0; k < grid.loadedZ; k++) {
								if (k == 0)
									pz = grid.originZ - grid.cellWidthZ/2.0;
								pz += grid.cellWidthZ;
								// The overall bounds include every voxel, even nodata ones, while
								// both volumes count only values below 1E32.
								if (minX1 > px) minX1 = px;
								if (maxX1 < px) maxX1 = px;
								if (minY1 > py) minY1 = py;
								if (maxY1 < py) maxY1 = py;
								if (minZ1 > pz) minZ1 = pz;
								if (maxZ1 < pz) maxZ1 = pz;
								if (voxelValues[i][j][k] < 1E32) {
									volume1 += grid.cellWidthX*grid.cellWidthY*grid.cellWidthZ;
								}
								if (selector[i][j][k] < 1) {
									densities[i][j][k] = 1E33F;
								}
								else {
									densities[i][j][k] = voxelValues[i][j][k];
									if (minX2 > px) minX2 = px;
									if (maxX2 < px) maxX2 = px;
									if (minY2 > py) minY2 = py;
									if (maxY2 < py) maxY2 = py;
									if (minZ2 > pz) minZ2 = pz;
									if (maxZ2 < pz) maxZ2 = pz;
									if (densities[i][j][k] < 1E32) {
										volume2 += grid.cellWidthX*grid.cellWidthY*grid.cellWidthZ;
									}
								}
							}
						}
					}
				}
				else {
					preview.setPreselected(false);
					// Without a selection the bounds come straight from the grid geometry. For
					// example, originX 100, width 10 and 5 loaded cells give 105 to 145.
					minX2 = grid.originX + grid.cellWidthX/2.0;
					minY2 = grid.originY + grid.cellWidthY/2.0;
					minZ2 = grid.originZ + grid.cellWidthZ/2.0;
					minX1 = minX2;
					minY1 = minY2;
					minZ1 = minZ2;
					maxX2 = grid.originX + grid.cellWidthX/2.0 + grid.cellWidthX*(grid.loadedX-1);
					maxY2 = grid.originY + grid.cellWidthY/2.0 + grid.cellWidthY*(grid.loadedY-1);
					maxZ2 = grid.originZ + grid.cellWidthZ/2.0 + grid.cellWidthZ*(grid.loadedZ-1);
					maxX1 = maxX2;
					maxY1 = maxY2;
					maxZ1 = maxZ2;
					for (int i = 0; i < grid.loadedX; i++) 
						for (int j = 0; j < grid.loadedY; j++) 
							for (int k = 0; k < grid.loadedZ; k++) 
								if (voxelValues[i][j][k] < 1E32)
									volume2 += grid.cellWidthX*grid.cellWidthY*grid.cellWidthZ;
					densities = voxelValues;
					volume1 = volume2;
				}
				
				PointDataStatistics stats2 = new PointDataStatistics(densities);
				PointDataStatistics stats1 = null;
				// A separate overall statistic is needed only when a selection masks densities.
				// Otherwise both describe the same array.
				if (okSelection)
					stats1 = new PointDataStatistics(voxelValues);
				else
					stats1 = stats2;
				preview.setDataSource(stats2);
				preview.setXRange(minX2, maxX2);
				preview.setYRange(minY2, maxY2);
				preview.setZRange(minZ2, maxZ2);
				preview.setValueRange(stats2.min, stats2.max);
				preview.setVolume(volume2);
				preview.setXYRangeAll(minX1, maxX1, minY1, maxY1);
				preview.setZRangeAll(minZ1, maxZ1);
				preview.setValueRangeAll(stats1.min, stats1.max);
				preview.setVolumeAll(volume1);
			}
		}
	}
	
	
	/**
	 * Finds the GeologicalUnit named in the object combo and previews its heights. The attribute
	 * combo stays disabled. A unit without a base triangulation is handled through its base and
	 * top interpolators.
	 */
	private void showLayer() {
		updating = false;
		attributeCombo.removeAllItems();
		preview.setMode(5, true);
		preview.setPreselected(false);
		layerObj = null;
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof GeologicalUnit) {
					if (((GeologicalUnit)obj).getName().equals(objectCombo.getSelectedItem())) {
						layerObj = (GeologicalUnit)obj;
						break;
					}
				}
			}
		}
		catch (NullPointerException npe) {}
		if (layerObj != null) {
			if (layerObj.getBaseTriangulation() == null) {
				//grids
				double minX = 1E33;
				double maxX = -1E33;
				double minY = 1E33;
				double maxY = -1E33;
				float[] basis;
				try {
					basis = layerObj.getBaseInterpolator().getRawValues();
					double d1 = layerObj.getBaseInterpolator().getMinX();
					double d2 = layerObj.getBaseInterpolator().getMaxXValue();
					double d3 = layerObj.getBaseInterpolator().getMinY();
					double d4 = layerObj.getBaseInterpolator().getMaxYValue();
					if (minX > d1) minX = d1;
					if (maxX < d2) maxX = d2;
					if (minY > d3) minY = d3;
					if (maxY < d4) maxY = d4;
				}
				catch (NullPointerException npe) { return; }
				float[] values;
				try {
					float[] top = layerObj.getTopInterpolator().getRawValues();
					double d1 = layerObj.getTopInterpolator().getMinX();
					double d2 = layerObj.getTopInterpolator().getMaxXValue();
					double d3 = layerObj.getTopInterpolator().getMinY();
					double d4 = layerObj.getTopInterpolator().getMaxYValue();
					if (minX > d1) minX = d1;
					if (maxX < d2) maxX = d2;
					if (minY > d3) minY = d3;
					if (maxY < d4) maxY = d4;
					// Base and top grid values are joined into one array, so the z range spans
					// both surfaces. For example, 100 base and 100 top values give 200.
					values = new float[basis.length+top.length];
					for (int i = 0; i < basis.length; i++)
						values[i] = basis[i];
					for (int i = 0; i < top.length; i++)
						values[i+basis.length] = top[i];
				}
				catch (NullPointerException npe) { return; }
				PointDataStatistics stats = new PointDataStatistics(values);
				preview.setDataSource(stats);
				preview.setTitle(layerObj.getName());
				preview.setXRange(minX, maxX);
				preview.setYRange(minY, maxY);
				preview.setZRange(stats.min, stats.max);
				preview.setXYRangeAll(minX, maxX, minY, maxY);
				preview.setZRangeAll(stats.min, stats.max);
				
				attributeCombo.setEnabled(false);
				updating = true;
				
				return;
			}
			// For triangulated units the x-y bounds cover both triangulations, and the z
			// statistics use all base and top vertices together.
			double[] bounds = layerBounds(layerObj);
			Point3d[] points1 = layerObj.getBaseTriangulation().getVertices();
			Point3d[] points = points1;
			if (layerObj.getTopTriangulation() != null) {
				Point3d[] points2 = layerObj.getTopTriangulation().getVertices();
				points = new Point3d[points1.length+points2.length];
				for (int i = 0; i < points1.length; i++)
					points[i] = points1[i];
				for (int i = 0; i < points2.length; i++)
					points[i+points1.length] = points2[i];
			}
			PointDataStatistics stats = new PointDataStatistics(points);
			preview.setDataSource(stats);
			preview.setTitle(layerObj.getName());
			preview.setXRange(bounds[0], bounds[1]);
			preview.setYRange(bounds[2], bounds[3]);
			preview.setXYRangeAll(bounds[0], bounds[1], bounds[2], bounds[3]);
			preview.setZRangeAll(stats.min, stats.max);
			preview.setZRange(stats.min, stats.max);
		}
		attributeCombo.setEnabled(false);
		updating = true;
		// Only a VoxelViewDialog is re-packed. Any dialog is repainted.
		if (dialog instanceof VoxelViewDialog)
			dialog.pack();
		dialog.repaint();
	}
	

	/**
	 * Finds the height grid or grid view whose name matches the object combo; the first match
	 * wins. A single height grid gets all four relations with beneath preselected.
	 */
	private void showGrid() {
		updating = false;
		attributeCombo.removeAllItems();
		gridObj = null;
		gridStackObj = null;
		preview.setMode(3, true);
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof HeightGridLayer) {
					if (((HeightGridLayer)obj).getName().equals(objectCombo.getSelectedItem())) {
						gridObj = (HeightGridLayer)obj;
						break;
					}
				}
				else if (obj instanceof GridView) {
					if (((GridView)obj).getName().equals(objectCombo.getSelectedItem())) {
						gridStackObj = (GridView)obj;
						break;
					}
				}
			}
		}
		catch (NullPointerException npe) {}
		if (gridObj != null) {
			insideRadio.setVisible(true);
			aboveRadio.setVisible(true);
			outsideRadio.setVisible(true);
			beneathRadio.setVisible(true);
			beneathRadio.setSelected(true);
			insideRadio.setSelected(false);
			aboveRadio.setSelected(false);
			outsideRadio.setSelected(false);
			// When the grid is the DimensionDialog's own target, all relations are hidden and
			// inside is forced, so addCondition records relation 3.
			if (dialog instanceof DimensionDialog) {
				if (((DimensionDialog)dialog).getTarget().getName().compareTo(gridObj.getName()) == 0) {
					beneathRadio.setVisible(false);
					aboveRadio.setVisible(false);
					insideRadio.setVisible(false);
					outsideRadio.setVisible(false);
					beneathRadio.setSelected(false);
					insideRadio.setSelected(true);
					aboveRadio.setSelected(false);
					outsideRadio.setSelected(false);
				}
			}
			// A masked grid counts as preselected: the selected bounds and statistics cover
			// unmasked cells, while the overall ranges come from the full grid.
			if (gridObj.getGrid().hasMask()) {
				preview.setPreselected(true);
				double[] bounds = gridBounds(gridObj.getGrid());
				PointDataStatistics stats = maskGrid(gridObj.getGrid());
				preview.setDataSource(stats);
				preview.setTitle(gridObj.getName());
				preview.setXRange(bounds[0], bounds[1]);
				preview.setYRange(bounds[2], bounds[3]);
				preview.setValueRange(stats.min, stats.max);
				preview.setXYRangeAll(gridObj.getGrid().getMinX(), gridObj.getGrid().getMaxXValue(), gridObj.getGrid().getMinY(), gridObj.getGrid().getMaxYValue());
				preview.setValueRangeAll(gridObj.getGrid().getMinZ(), gridObj.getGrid().getMaxZ());
			}
			else {
				preview.setPreselected(false);
				PointDataStatistics stats = new PointDataStatistics(gridObj.getGrid().getRawValues());
				preview.setDataSource(stats);
				preview.setTitle(gridObj.getName());
				preview.setXRange(gridObj.getGrid().getMinX(), gridObj.getGrid().getMaxXValue());
				preview.setYRange(gridObj.getGrid().getMinY(), gridObj.getGrid().getMaxYValue());
				preview.setValueRange(gridObj.getGrid().getMinZ(), gridObj.getGrid().getMaxZ());
				preview.setXYRangeAll(gridObj.getGrid().getMinX(), gridObj.getGrid().getMaxXValue(), gridObj.getGrid().getMinY(), gridObj.getGrid().getMaxYValue());
				preview.setValueRangeAll(gridObj.getGrid().getMinZ(), gridObj.getGrid().getMaxZ());
			}
			// The area is computed twice: the visible area for the selection and the total for the
			// whole grid.
			preview.setVolume(sumArea(gridObj.getGrid())[1]);
			preview.setVolumeAll(sumArea(gridObj.getGrid())[0]);
			attributeCombo.setEnabled(false);
			updating = true;
			// The height-grid path returns here, so it skips the repack and repaint below.
			return;
		}
		// A grid view offers only inside and outside, with inside preselected.
		if (gridStackObj != null) {
			beneathRadio.setVisible(false);
			aboveRadio.setVisible(false);
			insideRadio.setVisible(true);
			outsideRadio.setVisible(true);
			insideRadio.setSelected(true);
			beneathRadio.setSelected(false);
			aboveRadio.setSelected(false);
			outsideRadio.setSelected(false);
			if (dialog instanceof DimensionDialog) {
				if (((DimensionDialog)dialog).getTarget().getName().compareTo(gridStackObj.getName()) == 0) {
					beneathRadio.setVisible(false);
					aboveRadio.setVisible(false);
					insideRadio.setVisible(false);
					outsideRadio.setVisible(false);
					beneathRadio.setSelected(false);
					insideRadio.setSelected(true);
					aboveRadio.setSelected(false);
					outsideRadio.setSelected(false);
				}
			}
			if (gridStackObj.getGrid().hasMask()) {
				preview.setPreselected(true);
				double[] bounds = gridBounds(gridStackObj.getGrid());
				PointDataStatistics stats = maskGrid(gridStackObj.getGrid());
				preview.setDataSource(stats);
				preview.setTitle(gridStackObj.getName());
				preview.setXRange(bounds[0], bounds[1]);
				preview.setYRange(bounds[2], bounds[3]);
				preview.setValueRange(stats.min, stats.max);
				preview.setXYRangeAll(gridStackObj.getGrid().getMinX(), gridStackObj.getGrid().getMaxXValue(), gridStackObj.getGrid().getMinY(), gridStackObj.getGrid().getMaxYValue());
				preview.setValueRangeAll(gridStackObj.getGrid().getMinZ(), gridStackObj.getGrid().getMaxZ());
			}
			else {
				preview.setPreselected(false);
				PointDataStatistics stats = new PointDataStatistics(gridStackObj.getGrid().getRawValues());
				preview.setDataSource(stats);
				preview.setTitle(gridStackObj.getName());
				preview.setXRange(gridStackObj.getGrid().getMinX(), gridStackObj.getGrid().getMaxXValue());
				preview.setYRange(gridStackObj.getGrid().getMinY(), gridStackObj.getGrid().getMaxYValue());
				preview.setValueRange(gridStackObj.getGrid().getMinZ(), gridStackObj.getGrid().getMaxZ());
				preview.setXYRangeAll(gridStackObj.getGrid().getMinX(), gridStackObj.getGrid().getMaxXValue(), gridStackObj.getGrid().getMinY(), gridStackObj.getGrid().getMaxYValue());
				preview.setValueRangeAll(gridStackObj.getGrid().getMinZ(), gridStackObj.getGrid().getMaxZ());
			}
			preview.setVolume(sumArea(gridStackObj.getGrid())[1]);
			preview.setVolumeAll(sumArea(gridStackObj.getGrid())[0]);
		}
		attributeCombo.setEnabled(false);
		updating = true;
		if (dialog instanceof VoxelViewDialog)
			dialog.pack();
		dialog.repaint();
	}

	
	/**
	 * Parameter mode has no layer attributes. The combo is emptied and enabled, and nothing else
	 * is previewed.
	 */
	private void showParameter() {
		updating = false;
		attributeCombo.removeAllItems();
		preview.setMode(0, useRanges);
		attributeCombo.setEnabled(true);
		updating = true;
	}
	
	
	private void showPolygon() {
		updating = false;
		attributeCombo.removeAllItems();
		polygonObj = null;
		rectangleObj = null;
		zoomArea = null;
		preview.setMode(2, true);
		// The zoom rectangle is built from MainApp.getBoundsPolygon. Its ranges are set only when
		// its minX is below 1E32, which leaves the ranges untouched for a polygon without real
		// bounds.
		if (objectCombo.getSelectedItem().equals("Zoom-Rectangle")) {
			Vector coords = MainApp.getBoundsPolygon();
			zoomArea = new PolygonSet(coords);
			if (zoomArea != null) {
				preview.setPreselected(false);
				preview.setDataSource((PointDataStatistics)null);
				preview.setTitle("");
				if (zoomArea.getBounds().minX < 1E32) {
					preview.setXRange(zoomArea.getBounds().minX, zoomArea.getBounds().maxX);
					preview.setYRange(zoomArea.getBounds().minY, zoomArea.getBounds().maxY);
					preview.setXYRangeAll(zoomArea.getBounds().minX, zoomArea.getBounds().maxX, zoomArea.getBounds().minY, zoomArea.getBounds().maxY);
				}
				attributeCombo.setEnabled(false);
				updating = true;
				return;
			}
		}
		// A shapefile layer matches only when it has a selected geometry. For 2D geometry layers
		// there is no break, so the last layer with the name wins.
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof ShapefileLayer) {
					if(((ShapefileLayer)obj).getSelectedGeometry() != null) {
						if (((ShapefileLayer)obj).getName().equals(objectCombo.getSelectedItem())) {
							polygonObj = (ShapefileLayer)obj;
							break;
						}
					}
				}
				if (obj instanceof Geometry2DLayer) {
					if (((Geometry2DLayer)obj).getName().equals(objectCombo.getSelectedItem())) {
						rectangleObj = (Geometry2DLayer)obj;
					}
				}
			}
		}
		catch (NullPointerException npe) {}
		// The preview counts as preselected when the shapefile has selected parts. The selected
		// range comes from the selected geometry, the overall one from the layer bounds.
		if (polygonObj != null) {
			if (polygonObj.getSelectedParts()  == null)
				preview.setPreselected(false);
			else
				preview.setPreselected(true);
			PolygonSet pset = new PolygonSet(polygonObj.getSelectedGeometry());
			preview.setDataSource((PointDataStatistics)null);
			preview.setXRange(pset.getBounds().minX, pset.getBounds().maxX);
			preview.setYRange(pset.getBounds().minY, pset.getBounds().maxY);
			preview.setXYRangeAll(polygonObj.bounds.minX, polygonObj.bounds.maxX, polygonObj.bounds.minY, polygonObj.bounds.maxY);
			attributeCombo.setEnabled(false);
			updating = true;
			return;
		}
		if (rectangleObj != null) {
			preview.setPreselected(false);
			preview.setDataSource((PointDataStatistics)null);
			preview.setXRange(rectangleObj.getBounds().minX, rectangleObj.getBounds().maxX);
			preview.setYRange(rectangleObj.getBounds().minY, rectangleObj.getBounds().maxY);
			preview.setXYRangeAll(rectangleObj.getBounds().minX, rectangleObj.getBounds().maxX, rectangleObj.getBounds().minY, rectangleObj.getBounds().maxY);
		}
		attributeCombo.setEnabled(false);
		updating = true;
		if (dialog instanceof VoxelViewDialog)
			dialog.pack();
		dialog.repaint();
	}
	
	
	/**
	 * Setting the dialog to its own size makes a VoxelViewDialog lay out again after the attribute
	 * changes.
	 */
	private void resizeDialog() {
		if (dialog instanceof VoxelViewDialog)
			dialog.setSize(dialog.getWidth(), dialog.getHeight());
		dialog.repaint();
	}
		
	
	/**
	 * Finds the named TIN and previews its vertex statistics and bounds. No relation radios are
	 * changed here, since configureTinControls has already set them.
	 */
	private void showTin() {
		updating = false;
		attributeCombo.removeAllItems();
		preview.setMode(4, true);
		preview.setPreselected(false);
		tinObj = null;
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int size = layers.size();
			for (int i =0; i < size; i++) {
				Layer obj = (Layer)layers.get(i);
				if (obj instanceof TinViewObject) {
					if (((TinViewObject)obj).getName().equals(objectCombo.getSelectedItem())) {
						tinObj = (TinViewObject)obj;
						break;
					}
				}
			}
		}
		catch (NullPointerException npe) {}
		if (tinObj != null) {
			PointDataStatistics stats = new PointDataStatistics(tinObj.getTin().getVertices());
			preview.setDataSource(stats);
			preview.setTitle(tinObj.getName());
			double[] bounds = tinBounds(tinObj);
			preview.setXRange(bounds[0], bounds[1]);
			preview.setYRange(bounds[2], bounds[3]);
			preview.setZRange(stats.min, stats.max);
			preview.setXYRangeAll(bounds[0], bounds[1], bounds[2], bounds[3]);
			preview.setZRangeAll(stats.min, stats.max);
		}
		attributeCombo.setEnabled(false);
		updating = true;
	}
	
	
	/**
	 * Resolves the voxel source for the selected object, lists its attribute names and picks the
	 * input style. Selecting an attribute at the end fires the attribute combo event, which runs
	 * onAttributeChanged. cachedAttr goes back to -2 so the new model's values are read fresh.
	 */
	private void showVoxel() {
		updating = false;
		attributeCombo.removeAllItems();
		voxelObj = null;
		cachedAttr = -2;
		largeModel = false;
		showInfoButton.setVisible(false);
		preview.setVisible(true);
		
		// "self" means the host dialog's data. The dialog's model may be null, in which case the
		// grid comes from the dialog directly.
		if (objectCombo.getSelectedItem().equals("self")) {
			if (dialog == null) {
				System.out.println("ERROR: Failed to set VoxelInputDialog");
				updating = true;
				return;
			}
			voxelObj = ((VoxelViewDialog)dialog).getVoxelModel();
			VoxelGrid grid = null;
			try { grid = voxelObj.getVoxelData().getGridSpec(); }
			catch (NullPointerException npe) {
				grid = ((VoxelViewDialog)dialog).getVoxelData();
			}
			if (grid == null) {
				updating = true;
				return;
			}
			Vector vec = grid.fieldNames;
			for (int i = 0; i < vec.size(); i++) {
				attributeCombo.addItem((String)vec.get(i));
			}
			// Regular grids start in range mode. onAttributeChanged switches to the value list for
			// "int" fields.
			if (grid.is3D) {
					useRanges = true;
					configureRangeControls();
				// More than 10,000,000 voxels counts as large; for example, 300 by 300 by 120 is
				// 10,800,000. The preview is then hidden until the info button is pressed.
				if (grid.loadedX*grid.loadedY*grid.loadedZ > 10000000) {
					largeModel = true;
					showInfoButton.setVisible(true);
					preview.setVisible(false);
				}
			}
			else {
				if (grid.cellsA.length > 10000000) {
					largeModel = true;
					showInfoButton.setVisible(true);
					preview.setVisible(false);
				}
				// For irregular grids the type of the first field sets the initial input style.
				// onAttributeChanged adjusts it once the real attribute is known.
				if (grid.fieldTypes.get(0).equals("string")) {
					useRanges = false;
					configureStringControls();
				}
				else {
					useRanges = true;
					configureRangeControls();
				}
			}
			attributeCombo.setEnabled(true);
			updating = true;
			try {
				// For "self" the saved attribute index is restored. An index past the end throws
				// IllegalArgumentException, which is ignored.
				attributeCombo.setSelectedIndex(savedAttrIndex);
			}
			catch (IllegalArgumentException ae) {}
			return;
		}
		// For a layer the model is matched by name. With no match voxelObj stays null, and the
		// NullPointerException below ends the method.
		Vector layers = MainApp.mainWindow.getLayers();
		int size = layers.size();
		for (int i = 0; i < size; i++) {
			Layer obj = (Layer)layers.get(i);
			if (obj instanceof VoxelModel) {
				if (objectCombo.getSelectedItem().equals(obj.getName())) {
					voxelObj = (VoxelModel)obj;
					break;
				}
			}
		}
		VoxelGrid grid = null;
		try { grid = voxelObj.getVoxelData().getGridSpec(); }
		catch (NullPointerException npe) { updating = true; return; }
		if (grid == null) {
			updating = true;
			return;
		}
		Vector vec = grid.fieldNames;
		for (int i = 0; i < vec.size(); i++) {
			attributeCombo.addItem((String)vec.get(i));
		}
		if (grid.is3D) {
				useRanges = true;
				configureRangeControls();	
			if (grid.loadedX*grid.loadedY*grid.loadedZ > 10000000) {
				largeModel = true;
				showInfoButton.setVisible(true);
				preview.setVisible(false);
			}
		}
		else {
			if (grid.cellsA.length > 10000000) {
				largeModel = true;
				showInfoButton.setVisible(true);
				preview.setVisible(false);
			}
			if (grid.fieldTypes.get(0).equals("string")) {
				useRanges = false;
				configureStringControls();
			}
			else {
				useRanges = true;
				configureRangeControls();
			}
		}
		attributeCombo.setEnabled(true);
		updating = true;
		try {
			attributeCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException ae) {}
	}

	
	/**
	 * Finds the selected attribute by name and sets range or value-list input from its type. It
	 * then either computes the preview or, when the info button hides it, fills only the value
	 * list. updating stays false throughout so the control changes do not re-enter this handler.
	 */
	private void onAttributeChanged() {
		updating = false;
		VoxelGrid grid = null;
		try { grid = voxelObj.getVoxelData().getGridSpec(); }
		catch (NullPointerException npe) {
			grid = ((VoxelViewDialog)dialog).getVoxelData();
		}
		if (grid == null) {
			updating = true;
			return;
		}
		if (grid.is3D) { // reg vox model
			Vector vec = grid.fieldNames;
			selectedAttr = -1;
			for (int i = 0; i < vec.size(); i++) {
				if (attributeCombo.getSelectedItem().equals(vec.get(i))) {
					selectedAttr = i;
					break;
				}
			}
			if (selectedAttr > -1) {
				// Integer attributes of regular grids use the value list. The token field is shown
				// only when a legend applies to this attribute, since addCondition reads the token
				// only on the legend path.
				if (grid.fieldTypes.get(selectedAttr).equals("int")) {
					useRanges = false;
					configureStringControls();
					boolean hasLegend = false;
					if (voxelObj == null) {
						if (dialog != null && dialog instanceof VoxelViewDialog) {
							if (((VoxelViewDialog)dialog).getLegend() != null && ((VoxelViewDialog)dialog).hasLegend()) {
								if ((selectedAttr == ((VoxelViewDialog)dialog).getColorFieldColumn() - 1)) {
									hasLegend = true;
								}
							}
						}
					}
					else {
						if (voxelObj.getViewSettings().getLegend() != null && voxelObj.getViewSettings().hasLegend()) {
							if (selectedAttr == voxelObj.getViewSettings().getColorFieldColumn() - 1) {
								hasLegend = true;
							}
						}
					}
					if (hasLegend == false) {
						tokenLabel.setVisible(false);
						tokenField.setText("");
						tokenField.setVisible(false);
					}
				}
				else {
					useRanges = true;
					configureRangeControls();
				}
			}
			if (!showInfoButton.isVisible())
				updatePreview();
			else {
				if (!useRanges) 
					fillValueList(grid);
			}
		}
		else { // irregular vox model
			Vector vec = grid.fieldNames;
			selectedAttr = -1;
			for (int i = 0; i < vec.size(); i++) {
				if (attributeCombo.getSelectedItem().equals(vec.get(i))) {
					selectedAttr = i;
					break;
				}
			}
			if (selectedAttr > -1) {
				// String attributes of irregular grids use the value list, and all others use the
				// range field.
				if (grid.fieldTypes.get(selectedAttr).equals("string")) {
					useRanges = false;
					configureStringControls();
				}
				else {
					useRanges = true;
					configureRangeControls();
				}
			}
			if (!showInfoButton.isVisible())
				updatePreview();
			else {
				if (!useRanges) 
					fillValueList(grid);
			}
		}
		
		if (dialog instanceof VoxelViewDialog)
			dialog.setSize(dialog.getWidth(), dialog.getHeight());
		dialog.repaint();
		updating = true;
	}
	
	
	/**
	 * Fills the value list without computing the preview. For 2D grids the names come from the
	 * attribute's cell table. For others every loaded value below 1.0e9 is truncated to an int,
	 * mapped through the legend when one exists, and added once.
	 */
	private void fillValueList(VoxelGrid grid) {
		Vector list = new Vector();
		if (grid.is2D) {
			Enumeration enu = grid.cellTables[selectedAttr].elements();
			while (enu.hasMoreElements())
				list.add((String)enu.nextElement());
		}
		else {
			loadVoxelValues(grid);
			LegendPanel legend = null;
			if (voxelObj.getViewSettings().hasLegend())
				legend = voxelObj.getViewSettings().getLegend();
			float v;
			String sv;
			boolean noGo = false;
			for (int i = 0; i < grid.loadedX; i++)
				for (int j = 0; j < grid.loadedY; j++)
					for (int k = 0; k < grid.loadedZ; k++) {
						v = voxelValues[i][j][k];
						if (v < 1.0e9) {
							// Truncation merges nearby values; for example, 3.0 and 3.7 both
							// become "3" and appear once.
							sv = Integer.toString((int)v);
							if (legend != null) {
								String label = legend.getLabel(sv);
								// Blank legend labels are ignored, so the numeric text is kept.
								if (label.compareTo("") != 0 && label.compareTo(" ") != 0)
									sv = label;
							}
							noGo = false;
							// Duplicates are found by linear search, so entries keep the order in
							// which they first occur in the grid.
							for (int z = 0; z < list.size(); z++) {
								if (((String)list.get(z)).compareTo(sv) == 0) {
									noGo = true;
									break;
								}
							}
							if (!noGo)
								list.add(sv);
						}
					}
		}
		valueList.setListData(list);
	}

		
	/**
	 * Grid mode shows the range field and the relation radios with beneath preselected. In a
	 * DimensionDialog whose mode is 3 the radios are hidden. The attribute combo is emptied with
	 * updating off.
	 */
	private void configureGridControls() {
		if (dialog instanceof DimensionDialog) {
			if (((DimensionDialog)dialog).getMode() == 3) {
				insideRadio.setVisible(false);
				outsideRadio.setVisible(false);
				aboveRadio.setVisible(false);
				beneathRadio.setVisible(false);
			}
			else {
				insideRadio.setVisible(true);
				outsideRadio.setVisible(true);
				aboveRadio.setVisible(true);
				beneathRadio.setVisible(true);
			}
		}
		else {
			insideRadio.setVisible(true);
			outsideRadio.setVisible(true);
			aboveRadio.setVisible(true);
			beneathRadio.setVisible(true);
		}
		continueFromBaseBox.setVisible(false);
		continueFromTopBox.setVisible(false);
		insideRadio.setSelected(false);
		outsideRadio.setSelected(false);
		aboveRadio.setSelected(false);
		beneathRadio.setSelected(true);
		conditionLabel.setVisible(true);
		rangeField.setVisible(true);
		valueScroll.setVisible(false);
		valuesLabel.setVisible(false);
		tokenLabel.setVisible(false);
		tokenField.setVisible(false);
		updating = false;
		attributeCombo.removeAllItems();
		attributeCombo.setEnabled(false);
		updating = true;
	}
	
	
	/**
	 * Layer mode shows all four relations with beneath preselected and hides the range field,
	 * since a layer condition takes only a relation.
	 */
	private void configureStackControls() {
		aboveRadio.setVisible(true);
		beneathRadio.setVisible(true);
		insideRadio.setVisible(true);
		outsideRadio.setVisible(true);
		continueFromBaseBox.setVisible(false);
		continueFromTopBox.setVisible(false);
		insideRadio.setSelected(false);
		outsideRadio.setSelected(false);
		aboveRadio.setSelected(false);
		beneathRadio.setSelected(true);
		valueScroll.setVisible(false);
		valuesLabel.setVisible(false);
		tokenLabel.setVisible(false);
		tokenField.setVisible(false);
		conditionLabel.setVisible(false);
		rangeField.setVisible(false);
		updating = false;
		attributeCombo.removeAllItems();
		attributeCombo.setEnabled(false);
		updating = true;
	}
	

	/**
	 * The continuity boxes are shown only in voxel mode for a grid that is not 2D. A grid is found
	 * either through the model or the VoxelViewDialog. Attribute items are left alone, so a voxel
	 * attribute change can call this without losing the list.
	 */
	private void configureRangeControls() {
		conditionLabel.setVisible(true);
		rangeField.setVisible(true);
		if (mode == 6) { // continuity options only for unlabelled voxel grids
			VoxelGrid grid = null;
			try {
				grid = voxelObj.getVoxelData().getGridSpec();
			}
			catch (NullPointerException npe) {
				try {
					if (dialog instanceof VoxelViewDialog)
						grid = ((VoxelViewDialog)dialog).getVoxelData();
				}
				catch (NullPointerException npe2)
				{}
			}
			if (grid != null) {
				if (grid.is2D) {
					continueFromBaseBox.setVisible(false);
					continueFromTopBox.setVisible(false);
				}
				else {
					continueFromBaseBox.setVisible(true);
					continueFromTopBox.setVisible(true);
				}
			}
			else {
				continueFromBaseBox.setVisible(false);
				continueFromTopBox.setVisible(false);
			}
		}
		valueScroll.setVisible(false);
		valuesLabel.setVisible(false);
		tokenLabel.setVisible(false);
		tokenField.setVisible(false);
		insideRadio.setVisible(false);
		outsideRadio.setVisible(false);
		aboveRadio.setVisible(false);
		beneathRadio.setVisible(false);
		attributeCombo.setEnabled(true);
	}


	/**
	 * Used for polygon mode: only inside and outside are offered, with inside preselected, and
	 * there is no range or value input.
	 */
	private void configureParameterControls() {
		insideRadio.setVisible(true);
		insideRadio.setSelected(true);
		outsideRadio.setVisible(true);
		outsideRadio.setSelected(false);
		continueFromBaseBox.setVisible(false);
		continueFromTopBox.setVisible(false);
		valueScroll.setVisible(false);
		valuesLabel.setVisible(false);
		tokenLabel.setVisible(false);
		tokenField.setVisible(false);
		conditionLabel.setVisible(false);
		rangeField.setVisible(false);
		aboveRadio.setVisible(false);
		beneathRadio.setVisible(false);
		updating = false;
		attributeCombo.removeAllItems();
		attributeCombo.setEnabled(false);
		updating = true;
	}
	
	
	/**
	 * Value-list style for string or integer categories: the list and token field are shown, and
	 * the range field, relations and continuity boxes are hidden.
	 */
	private void configureStringControls() {
		valueScroll.setVisible(true);
		valuesLabel.setVisible(true);
		tokenLabel.setVisible(true);
		tokenField.setVisible(true);
		continueFromBaseBox.setVisible(false);
		continueFromTopBox.setVisible(false);
		conditionLabel.setVisible(false);
		rangeField.setVisible(false);
		insideRadio.setVisible(false);
		outsideRadio.setVisible(false);
		aboveRadio.setVisible(false);
		beneathRadio.setVisible(false);
		attributeCombo.setEnabled(true);
	}
		 
	
	/**
	 * TIN mode offers only above and beneath, with beneath preselected, and the attribute combo is
	 * emptied with updating off.
	 */
	private void configureTinControls() {
		aboveRadio.setVisible(true);
		beneathRadio.setVisible(true);
		beneathRadio.setSelected(true);
		aboveRadio.setSelected(false);
		continueFromBaseBox.setVisible(false);
		continueFromTopBox.setVisible(false);
		valueScroll.setVisible(false);
		valuesLabel.setVisible(false);
		tokenLabel.setVisible(false);
		tokenField.setVisible(false);
		conditionLabel.setVisible(false);
		rangeField.setVisible(false);
		insideRadio.setVisible(false);
		outsideRadio.setVisible(false);
		updating = false;
		attributeCombo.removeAllItems();
		attributeCombo.setEnabled(false);
		updating = true;
	}
	 

}//end of class ConditionPanel
