/*
 * Builds a two-part Swing panel for sequence profiles. The left part picks the field that orders
 * the layers, an optional second voxel field, a minimum thickness and the lens and five-point
 * options, and its build button runs the project's cell computation. The right part attaches
 * per-layer conditions and recomputes profiles with them: thickness, top, base, reltop or relbase,
 * each as thresholds, min or max. The handlers read and write the owner's project directly, and
 * conditionLines mirrors project.thresholdRules as display strings. With an open document the
 * constructor fills the widgets from the stored project and leaves them read-only. Otherwise
 * loadFieldNames or loadColumnNames fills the field combos, and the condition controls stay off
 * until a build yields cells or enableConditionControls is called.
 */
package profile.ui;

import app.MainApp;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import app.profile.LayerCondition;
import app.ui2.LegendPanel;
import app.ui2.RangeFieldValidator;
import app.voxel.io.VoxelGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

// panel for creating sequence type layer conditions

public class ProfileSequencePanel extends JPanel implements ActionListener {
	private RangeFieldValidator 					minThicknessListener;
	private static String 							numberPattern = "########.##";
	/**
	 * Shared by every instance. The constructor replaces it with a three-decimal format that
	 * always uses '.' as the decimal separator, so the pattern here applies only until the first
	 * panel is built.
	 */
	private static DecimalFormat 					numberFormat = new DecimalFormat(numberPattern);
	private JComboBox	    						sequenceFieldCombo;
    /**
     * Sequence field used by the last build, compared with the combo in actionPerformed to detect
     * a change that invalidates computed cells. It stays empty until the first build.
     */
    private String                                  lastSequenceField = "";
	private JCheckBox								lensCheckBox,fivePointCheckBox;
	private JComboBox	    						secondFieldCombo;
    private JTextField	    						minThicknessField = new JTextField(10);
	private JButton			 						buildButton;
	private JProgressBar							buildProgressBar = new JProgressBar();
	private JComboBox     					        layerCombo;
    private JComboBox     					        conditionTypeCombo;
    private JComboBox     					        conditionKindCombo;
    private JTextField 	                            rangeField = new JTextField(10);
    private JTextField                              valuesField = new JTextField(13);
    private JButton            						setConditionButton;
    private JButton         						deleteConditionButton;
    private JButton         						calculateConditionButton;
	private JList				                    conditionList;
    private JScrollPane	    			            conditionScroll;
	private JProgressBar							conditionProgressBar = new JProgressBar();
	/**
	 * Dialog whose project, panels and document this panel reads and updates. A non-null document
	 * switches most of the panel to read-only display.
	 */
	private ModelViewerDialog							owner = null;
    /**
     * Names offered in layerCombo: parameter names for voxel sources, otherwise all layer names.
     * The list is refilled after every successful build.
     */
    protected Vector                                layerNames = null;
    /**
     * Set to false while combos are repopulated, so the action events fired by removeAllItems and
     * addItem are ignored by actionPerformed.
     */
    private boolean                                 eventsEnabled = true;
    /**
     * One display string per condition, in the form layer : type : kind : values, kept in step
     * with project.thresholdRules. The duplicate check and the delete handler recover the parts by
     * splitting these strings on ':'.
     */
    private Vector                                  conditionLines = new Vector();

	// constructor
    public ProfileSequencePanel(ModelViewerDialog layerOwner) {
        super();
		owner = layerOwner;

        // Fixed symbols make range values read like 12.500 whatever the default locale. This
        // assignment overwrites the static format shared by every instance.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(',');
        numberFormat = new DecimalFormat("########0.000",decimalFormatSymbols);

		// borders
		AbstractBorder etchedBorder = MainApp.createBorder(getBackground());
		
		// Sequence settings go to the WEST region and the condition area to CENTER, so the
		// conditions part receives any extra width.
		this.setLayout(new BorderLayout());
		
		// sequence layer heading
		JPanel panelOrder = new JPanel();
        GridBagLayout gridbagOrder = new GridBagLayout();
        GridBagConstraints constraintsOrder = new GridBagConstraints();
        constraintsOrder.anchor = constraintsOrder.WEST;
        constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
        constraintsOrder.insets = MainApp.borderInsets;
        panelOrder.setLayout(gridbagOrder);

		// sequence layer properties
		panelOrder.setBorder(etchedBorder);
		JLabel orderHeadingLabel = new JLabel(MainApp.localize("1. Ebene: Abfolge"));
		orderHeadingLabel.setFont(new Font(MainApp.fontName, Font.BOLD, MainApp.fontSize));
		orderHeadingLabel.setForeground(Color.black);
		constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
		panelOrder.add(orderHeadingLabel,constraintsOrder);

		JLabel selectFieldLabel = new JLabel(MainApp.localize("Waehle Feld fuer die Abfolge"));
		selectFieldLabel.setForeground(Color.black);
		constraintsOrder.gridwidth = 1;
		panelOrder.add(selectFieldLabel,constraintsOrder);
        sequenceFieldCombo = new JComboBox();
        // Without a document the combo is editable and listened to. With one it only shows the
        // stored first parameter, disabled, and with no listener attached it never reaches
        // actionPerformed.
        if (owner.document == null) {
            sequenceFieldCombo.addActionListener(this);
        }
        else {
            sequenceFieldCombo.addItem(owner.project.firstParameter);
            sequenceFieldCombo.setEnabled(false);
        }
        sequenceFieldCombo.setMinimumSize(MainApp.largeButtonSize);
		constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
    	panelOrder.add(sequenceFieldCombo,constraintsOrder);
    	JLabel separator1 = new JLabel("__________________________________________");
    	separator1.setForeground(Color.BLACK);
    	constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
    	panelOrder.add(separator1,constraintsOrder);

		JLabel selectSecondFieldLabel = new JLabel(MainApp.localize("Waehle zweites Feld (nur Voxel)"));
		selectSecondFieldLabel.setForeground(Color.black);
		constraintsOrder.gridwidth = 1;
		panelOrder.add(selectSecondFieldLabel,constraintsOrder);
        secondFieldCombo = new JComboBox();
        if (owner.document == null) {
		    secondFieldCombo.addActionListener(this);
		}
		else {
		    if (owner.project.secondParameter != null) {
		        secondFieldCombo.addItem(owner.project.secondParameter);
            }
            secondFieldCombo.setEnabled(false);
        }
        secondFieldCombo.setMinimumSize(MainApp.largeButtonSize);
        // Disabled in both modes; only loadFieldNames enables it. The build handler uses
        // isEnabled() to tell a voxel source with a possible second field from a column source.
        secondFieldCombo.setEnabled(false);
		constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
    	panelOrder.add(secondFieldCombo,constraintsOrder);
    	JLabel separator2 = new JLabel("__________________________________________");
    	separator2.setForeground(Color.BLACK);
    	constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
    	panelOrder.add(separator2,constraintsOrder);

		JLabel minimumThicknessLabel = new JLabel(MainApp.localize("Minimale Maechtigkeit"));					
		minimumThicknessLabel.setForeground(Color.black);
		constraintsOrder.gridwidth = 1;
		panelOrder.add(minimumThicknessLabel,constraintsOrder);
		// A new project starts at thickness 1. An existing one shows its stored minimum thickness
		// without allowing edits.
		if (owner.document == null) {
            minThicknessField.setText("1");
            minThicknessListener = new RangeFieldValidator(0.1f, 10000.0, 0.0);
            minThicknessField.addActionListener(minThicknessListener);
		}
		else {
		    minThicknessField.setText(Float.toString(owner.project.minimumThickness));
            minThicknessField.setEnabled(false);
        }
		minThicknessField.setMinimumSize(MainApp.mediumButtonSize);
	    constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
        panelOrder.add(minThicknessField,constraintsOrder);
		lensCheckBox = new JCheckBox(MainApp.localize("Mit Linsen"));
		// The lens box starts disabled in every mode. Only loadColumnNames enables it and
		// loadFieldNames disables it again, so lenses can be chosen for column sources but not for
		// voxel grids.
		if (owner.document == null) {
		    lensCheckBox.setEnabled(false);
			lensCheckBox.setSelected(false);
		}
		else {
			if (owner.project.withLenses) {
				lensCheckBox.setEnabled(false);
				lensCheckBox.setSelected(true);
            } else {
        		lensCheckBox.setEnabled(false);
        		lensCheckBox.setSelected(false);
            }
        }
        constraintsOrder.gridwidth = 1;
		panelOrder.add(lensCheckBox,constraintsOrder);
		fivePointCheckBox = new JCheckBox(MainApp.localize("5-Punkt-Methode"));
		fivePointCheckBox.setToolTipText(MainApp.localize("Nutzt neben dem Zellmittelpunkt auch die umgebenden Zellenknoten, und gibt ein gemitteltes Profile heraus."));
		// The five-point option is selectable only while no document is open. Otherwise it just
		// reflects the stored project flag.
		if (owner.document == null) {
			fivePointCheckBox.setEnabled(true);
			fivePointCheckBox.setSelected(false);
		}
		else {
			if (owner.project.withFivePoint) {
				fivePointCheckBox.setEnabled(false);
				fivePointCheckBox.setSelected(true);
            } else {
        		fivePointCheckBox.setEnabled(false);
        		fivePointCheckBox.setSelected(false);
            }
        }
        constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
		panelOrder.add(fivePointCheckBox,constraintsOrder);

	    JLabel separator3 = new JLabel("__________________________________________");
	    separator3.setForeground(Color.BLACK);
	    constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
	    panelOrder.add(separator3,constraintsOrder);

		buildButton = new JButton(MainApp.localize("Bilde Abfolge-Profile"));
		buildButton.setToolTipText(MainApp.localize("Erstellt die Abfolge-Profile. Dieser Schritt ist stets der erste."));
		buildButton.setHorizontalTextPosition(SwingConstants.CENTER);
		buildButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Builds can only be started without a document, because with one the stored project is
		// displayed as-is.
		if (owner.document != null) {
		    buildButton.setEnabled(false);
		}
		else {
		    buildButton.addActionListener(this);
		}
		constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
		panelOrder.add(buildButton,constraintsOrder);
	    constraintsOrder.gridwidth = constraintsOrder.REMAINDER;
		// Sizing the bar from the separator label keeps it the same width as the separators above
		// it.
		buildProgressBar.setPreferredSize(separator3.getPreferredSize());
		buildProgressBar.setMinimumSize(separator3.getPreferredSize());
		panelOrder.add(buildProgressBar,constraintsOrder);
		this.add(panelOrder, BorderLayout.WEST);
		
		// combined layer conditions layer heading
		JPanel panelConditions = new JPanel();
        JPanel panelData = new JPanel();
        GridBagLayout gridbagConditions = new GridBagLayout();
        GridBagConstraints constraintsConditions = new GridBagConstraints();
        constraintsConditions.anchor = constraintsConditions.WEST;
        constraintsConditions.gridwidth = constraintsConditions.REMAINDER;
        constraintsConditions.insets = MainApp.borderInsets;
        panelConditions.setLayout(gridbagConditions);
        GridBagLayout gridbagData = new GridBagLayout();
        GridBagConstraints constraintsData = new GridBagConstraints();
        constraintsData.anchor = constraintsData.WEST;
        constraintsData.gridwidth = constraintsData.REMAINDER;
        constraintsData.insets = MainApp.borderInsets;
        panelData.setLayout(gridbagData);

		panelConditions.setBorder(etchedBorder);
		JLabel conditionsHeadingLabel = new JLabel(MainApp.localize("2. Ebene: Bedingungen (optional)"));
		conditionsHeadingLabel.setFont(new Font(MainApp.fontName, Font.BOLD, MainApp.fontSize));
		conditionsHeadingLabel.setForeground(Color.black);
		constraintsData.gridwidth = constraintsData.REMAINDER;
		panelData.add(conditionsHeadingLabel,constraintsData);
		
		JLabel selectLayerLabel = new JLabel(MainApp.localize("Schicht"));
		selectLayerLabel.setForeground(Color.black);
		constraintsData.gridwidth = 1;
		panelData.add(selectLayerLabel,constraintsData);

		JLabel conditionTypeLabel = new JLabel(MainApp.localize("Bedingung"));
		conditionTypeLabel.setForeground(Color.black);
        constraintsData.gridwidth = constraintsData.REMAINDER;
        panelData.add(conditionTypeLabel,constraintsData);
        
        layerCombo = new JComboBox();
        // In document mode the layer list is filled immediately, so stored conditions can be
        // inspected. Voxel projects list their parameter names and other sources list all layer
        // names.
        if (owner.document != null) {
            layerNames = null;
			if (owner.project.sourceType.equals("voxel")) {
			    layerNames = owner.project.getParameterNames();
			}
			else {
			    layerNames = owner.project.getAllLayerNames();
			}
			int layerCount = layerNames.size();
    		for (int layer = 0;layer < layerCount;layer++) {
    		    layerCombo.addItem((String)layerNames.get(layer));
            }
            layerCombo.setEnabled(true);
        }
        else {
            layerCombo.setEnabled(false);
        }
        layerCombo.addActionListener(this);
        layerCombo.setMinimumSize(MainApp.mediumButtonSize);
        layerCombo.setPreferredSize(MainApp.mediumButtonSize);
        constraintsData.gridwidth = 1;
    	panelData.add(layerCombo,constraintsData);

        conditionTypeCombo = new JComboBox();
        conditionTypeCombo.addActionListener(this);
        conditionTypeCombo.setMinimumSize(MainApp.mediumButtonSize);
        if (owner.document == null) {
            conditionTypeCombo.setEnabled(false);
        }
        else {
            conditionTypeCombo.setEnabled(true);
        }
        constraintsData.gridwidth = constraintsData.REMAINDER;
        panelData.add(conditionTypeCombo,constraintsData);
        // Item order matters: actionPerformed maps indices 0 to 4 to the codes thickness, top,
        // base, reltop and relbase.
        conditionTypeCombo.addItem(MainApp.localize("Maechtigkeit"));
        conditionTypeCombo.addItem(MainApp.localize("Tiefe Top"));
        conditionTypeCombo.addItem(MainApp.localize("Tiefe Basis"));
        conditionTypeCombo.addItem(MainApp.localize("Teufe Top"));
        conditionTypeCombo.addItem(MainApp.localize("Teufe Basis"));

        JLabel conditionRangeLabel = new JLabel(MainApp.localize("Bereich"));
		conditionRangeLabel.setForeground(Color.black);
		constraintsData.gridwidth = 1;
		panelData.add(conditionRangeLabel,constraintsData);

		rangeField.setText("");
		rangeField.setMinimumSize(MainApp.mediumButtonSize);
		rangeField.addActionListener(this);
		// Output only: it shows the value range of the chosen layer and condition type, written by
		// actionPerformed.
		rangeField.setEditable(false);
	    constraintsData.gridwidth = constraintsData.REMAINDER;
        panelData.add(rangeField,constraintsData);

        JLabel conditionKindLabel = new JLabel(MainApp.localize("Art der Bedingung"));
		conditionKindLabel.setForeground(Color.black);
        constraintsData.gridwidth = constraintsData.REMAINDER;
        panelData.add(conditionKindLabel,constraintsData);

        conditionKindCombo = new JComboBox();
        conditionKindCombo.addActionListener(this);
        conditionKindCombo.setMinimumSize(MainApp.largeButtonSize);
        conditionKindCombo.setEnabled(false);
        constraintsData.gridwidth = constraintsData.REMAINDER;
        panelData.add(conditionKindCombo,constraintsData);
        // Indices 0, 1 and 2 map to the condition codes thresholds, min and max in the
        // set-condition handler.
        conditionKindCombo.addItem(MainApp.localize("Mit Grenzwerten untergliedern"));
        conditionKindCombo.addItem(MainApp.localize("Minimalwert festlegen"));
        conditionKindCombo.addItem(MainApp.localize("Maximalwert festlegen"));

		valuesField.setText("");
		if (owner.document == null) {
			valuesField.addActionListener(this);
			valuesField.setEnabled(false);
		}
		else {
			valuesField.setEnabled(false);
        }
		valuesField.setMinimumSize(MainApp.largeButtonSize);
		// Matching the kind combo's preferred size lines the values field up with the combo above
		// it.
		valuesField.setPreferredSize(conditionKindCombo.getPreferredSize());
	    constraintsData.gridwidth = constraintsData.REMAINDER;
        panelData.add(valuesField,constraintsData);

		setConditionButton = new JButton(MainApp.localize("Setze Bedingung"));
		setConditionButton.addActionListener(this);
		setConditionButton.setToolTipText(MainApp.localize("Setzt eine Bedingung auf diese Schicht."));
		setConditionButton.setHorizontalTextPosition(SwingConstants.CENTER);
		setConditionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		setConditionButton.setEnabled(false);
		constraintsData.gridwidth = 1;
		panelData.add(setConditionButton,constraintsData);

		deleteConditionButton = new JButton(MainApp.localize("Loesche Bedingung"));
		deleteConditionButton.addActionListener(this);
		deleteConditionButton.setToolTipText(MainApp.localize("Loescht die Bedingung, die auf diese Schicht gesetzt war."));
		deleteConditionButton.setHorizontalTextPosition(SwingConstants.CENTER);
		deleteConditionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteConditionButton.setEnabled(false);
        constraintsData.gridwidth = constraintsData.REMAINDER;
		panelData.add(deleteConditionButton,constraintsData);

        JPanel panelCondition = new JPanel();
        GridBagLayout gridbagCondition = new GridBagLayout();
        GridBagConstraints constraintsCondition = new GridBagConstraints();
        constraintsCondition.anchor = constraintsCondition.WEST;
        constraintsCondition.gridwidth = constraintsCondition.REMAINDER;
        constraintsCondition.insets = MainApp.borderInsets;
        panelCondition.setLayout(gridbagCondition);

		conditionList = new JList();
		conditionList.setMinimumSize(new Dimension(MainApp.fontSize*20, MainApp.fontSize*9));
		conditionList.setPreferredSize(new Dimension(MainApp.fontSize*20, MainApp.fontSize*9));
		// Rebuilds the display lines from stored rules, one line per condition of each
		// LayerCondition. The list is then disabled, so stored conditions can be viewed but not
		// selected for deletion.
		if (owner.document != null) {
		    if (owner.project.thresholdRules != null) {
		        conditionLines = new Vector();
    			int layerConditionCount = owner.project.thresholdRules.size();
	    		for (int layerP = 0;layerP < layerConditionCount;layerP++) {
		    	    String layerName = "";
			    	String conditionString = "";
    				layerName = ((LayerCondition)owner.project.thresholdRules.get(layerP)).name;
	    			Vector conditions = ((LayerCondition)owner.project.thresholdRules.get(layerP)).getConditionNames();
		    		Vector types = ((LayerCondition)owner.project.thresholdRules.get(layerP)).getConditionTypes();
			    	Vector values = ((LayerCondition)owner.project.thresholdRules.get(layerP)).getConditionValues();
    				int conditionCount = conditions.size();
	    			for (int condition = 0;condition < conditionCount;condition++) {
		    	        String conditionName = (String)conditions.get(condition);
			            String conditionType = (String)types.get(condition);
			            float[] conditionValues = (float[])values.get(condition);
			            String conditionValuesString = "";
			            // All values but the last get a trailing comma and the last is appended
			            // bare; e.g. {2.0, 5.5} becomes 2.0,5.5.
			            for (int value = 0;value < (conditionValues.length-1);value++) {
			                conditionValuesString = conditionValuesString + Float.toString(conditionValues[value])+",";
				        }
				        conditionValuesString = conditionValuesString + Float.toString(conditionValues[conditionValues.length-1]);
		    	        conditionString = layerName + " : " + conditionName + " : " + conditionType + " : " + conditionValuesString;
		        			conditionLines.add(conditionString);
                    }
                }
	            conditionList.setListData(conditionLines);
		    }
            conditionList.setEnabled(false);
        }

		// Scrollbars appear only when the condition lines exceed the fixed, font-scaled viewport.
		conditionScroll = new JScrollPane(conditionList,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		conditionScroll.setMinimumSize(new Dimension(MainApp.fontSize*20, MainApp.fontSize*9));
		conditionScroll.setPreferredSize(new Dimension(MainApp.fontSize*20, MainApp.fontSize*9));
   	 	constraintsCondition.gridwidth = constraintsCondition.REMAINDER;
    	panelCondition.add(conditionScroll,constraintsCondition);
        JLabel separator4 = new JLabel("______________________________________");
        separator4.setForeground(Color.BLACK);
        constraintsCondition.gridwidth = constraintsCondition.REMAINDER;
        panelCondition.add(separator4,constraintsCondition);

        calculateConditionButton = new JButton(MainApp.localize("Rechne Bedingung"));
		calculateConditionButton.addActionListener(this);
		calculateConditionButton.setToolTipText(MainApp.localize("Differenziert Abfolge-Profiltypen weitergehend mit schichtspezifischen Bedingungen."));
		calculateConditionButton.setHorizontalTextPosition(SwingConstants.CENTER);
		calculateConditionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		calculateConditionButton.setEnabled(false);
        constraintsCondition.gridwidth = constraintsCondition.REMAINDER;
		panelCondition.add(calculateConditionButton,constraintsCondition);
	    constraintsCondition.gridwidth = constraintsCondition.REMAINDER;
		conditionProgressBar.setPreferredSize(separator4.getPreferredSize());
		conditionProgressBar.setMinimumSize(separator4.getPreferredSize());
		panelCondition.add(conditionProgressBar,constraintsCondition);

        // The input controls sit to the left, and the condition list with its calculate button and
        // progress bar fills the rest of the row.
        constraintsConditions.gridwidth = 1;
        panelConditions.add(panelData, constraintsConditions);
        constraintsConditions.gridwidth = constraintsConditions.REMAINDER;
        panelConditions.add(panelCondition, constraintsConditions);
        this.add(panelConditions, BorderLayout.CENTER);
	}

	/**
	 * Refills both field combos from a voxel grid. An integer-only grid offers only int fields;
	 * otherwise int and string fields qualify. The second combo starts with a '-' entry meaning no
	 * second field. Because '-' is selected right after loading, secondParameter becomes null, and
	 * firstParameter becomes the first qualifying field, or null if none qualifies. All condition
	 * controls are disabled, since any earlier build no longer matches the new grid.
	 */
	public void loadFieldNames(VoxelGrid voxelGrid) {
        eventsEnabled = false;
	    sequenceFieldCombo.removeAllItems();
	    secondFieldCombo.removeAllItems();
        secondFieldCombo.setEnabled(true);
        secondFieldCombo.addItem("-");
        int voxelFields = voxelGrid.fieldNames.size();
        for (int field = 0;field < voxelFields;field++) {
            if (voxelGrid.integerFieldsOnly) {
    	        if (voxelGrid.fieldTypes.get(field).equals("int")) {
        	        sequenceFieldCombo.addItem((String)voxelGrid.fieldNames.get(field));
        	        secondFieldCombo.addItem((String)voxelGrid.fieldNames.get(field));
    	        }
	        }
	        else {
    	        if (voxelGrid.fieldTypes.get(field).equals("int") || voxelGrid.fieldTypes.get(field).equals("string")) {
        	        sequenceFieldCombo.addItem((String)voxelGrid.fieldNames.get(field));
        	        secondFieldCombo.addItem((String)voxelGrid.fieldNames.get(field));
    	        }
	        }
    	}
    	owner.project.firstParameter = (String)sequenceFieldCombo.getSelectedItem();
        // The first item added becomes the selection, so this branch is taken on every load and
        // clears the second parameter.
        if (secondFieldCombo.getSelectedItem().equals("-")) {
            owner.project.secondParameter = null;
        }
        else {
        	owner.project.secondParameter = (String)secondFieldCombo.getSelectedItem();
    	}
		lensCheckBox.setEnabled(false);
		lensCheckBox.setSelected(false);
        layerCombo.setEnabled(false);
        conditionTypeCombo.setEnabled(false);
        conditionKindCombo.setEnabled(false);
        valuesField.setEnabled(false);
        setConditionButton.setEnabled(false);
        deleteConditionButton.setEnabled(false);
        calculateConditionButton.setEnabled(false);
        eventsEnabled = true;
	}

	/**
	 * Fills the sequence combo from a column format, skipping the first two columns; with columns
	 * a, b, c, d the choices are c and d. The second field is emptied and disabled, so a later
	 * build uses all layer names, and the lens box becomes selectable. The project's settings are
	 * replaced with TinModelBuilder.getProject(), and the condition controls are disabled until
	 * the next build.
	 */
	public void loadColumnNames(ColumnFormatter format) {
        eventsEnabled = false;
	    secondFieldCombo.removeAllItems();
	    secondFieldCombo.setEnabled(false);
	    sequenceFieldCombo.removeAllItems();
	    int columnFields = format.getColumnNames().size();
	    for (int field = 2;field < columnFields;field++) {
	        sequenceFieldCombo.addItem((String)format.getColumnNames().get(field));
	    }
    	owner.project.firstParameter = (String)sequenceFieldCombo.getSelectedItem();
        owner.project.secondParameter = null;
		owner.project.settings = TinModelBuilder.getProject();
        eventsEnabled = true;
		lensCheckBox.setEnabled(true);
		lensCheckBox.setSelected(false);
        layerCombo.setEnabled(false);
        conditionTypeCombo.setEnabled(false);
        conditionKindCombo.setEnabled(false);
        valuesField.setEnabled(false);
        setConditionButton.setEnabled(false);
        deleteConditionButton.setEnabled(false);
        calculateConditionButton.setEnabled(false);
        eventsEnabled = true;
	}

	// clear built profiles and disable the condition controls
	public void resetConditions() {
	    // Dropping cells and profiles makes the next calculation require a fresh build. The
	    // thresholdRules and the condition list are kept.
	    owner.project.cellValues = null;
	    owner.project.cells = null;
	    owner.project.profiles = null;
	    owner.project.filteredProfiles = null;
        buildProgressBar.setValue(0);
        // Calling update() with the bar's own Graphics paints the reset value at once, instead of
        // waiting for a later repaint.
        buildProgressBar.update(buildProgressBar.getGraphics());
        layerCombo.setEnabled(false);
        conditionTypeCombo.setEnabled(false);
        conditionKindCombo.setEnabled(false);
        valuesField.setEnabled(false);
        setConditionButton.setEnabled(false);
        deleteConditionButton.setEnabled(false);
        calculateConditionButton.setEnabled(false);
    }

    /**
     * Turns on every condition control at once, the same set the build handler enables after a
     * successful build.
     */
    public void enableConditionControls() {
        layerCombo.setEnabled(true);
        conditionTypeCombo.setEnabled(true);
        conditionKindCombo.setEnabled(true);
        valuesField.setEnabled(true);
        setConditionButton.setEnabled(true);
        deleteConditionButton.setEnabled(true);
        calculateConditionButton.setEnabled(true);
    }

    // event handler
    @Override
    public void actionPerformed(ActionEvent event) {
        // Ignored while combos are being refilled, so selection changes made in code trigger no
        // dialogs, rebuilds or range lookups.
        if (!eventsEnabled) {
            return;
        }
        // This check only matters once cells exist, because choosing a different sequence field
        // then invalidates them. If the user declines, the previous field is reselected. That
        // reselection fires this handler again, but the names now match, so no second dialog
        // appears.
        if (event.getSource() == sequenceFieldCombo && owner.project.cells != null) {
		    if (lastSequenceField.compareTo((String)sequenceFieldCombo.getSelectedItem()) != 0) {
        		if (JOptionPane.showConfirmDialog(MainApp.mainWindow, MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern") + "?!", MainApp.localize("Neue Profiltyp Settings"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
        		    sequenceFieldCombo.setSelectedItem(lastSequenceField);
            		return;
        		}
        		// After the user confirms, the old cells and profiles are dropped and the
        		// condition controls disabled until the next build.
        		layerCombo.setEnabled(false);
        		conditionTypeCombo.setEnabled(false);
        		conditionKindCombo.setEnabled(false);
        		valuesField.setEnabled(false);
        		setConditionButton.setEnabled(false);
        		deleteConditionButton.setEnabled(false);
        		calculateConditionButton.setEnabled(false);
        		owner.project.cellValues = null;
        		owner.project.cells = null;
        		owner.project.profiles = null;
        		buildProgressBar.setValue(0);
        		buildProgressBar.update(buildProgressBar.getGraphics());
		    }
        }
		// Build path: the table panel must validate first. The widget values are then copied into
		// the project and the cells computed. The views are refreshed and condition controls
		// enabled only if both a profile model and cells exist afterwards.
		if (event.getSource() == buildButton) {
    		owner.project.cells = null;
		    owner.project.profiles = null;
			boolean voxelReady = owner.tablePanel.validateAndStore();
			if (!voxelReady) {
			    return;
            }
            owner.project.minimumThickness = Float.parseFloat((String)minThicknessField.getText());
            owner.project.firstParameter = (String)sequenceFieldCombo.getSelectedItem();
            // Remembered so a later change of the sequence field can be detected and confirmed.
            lastSequenceField = (String)sequenceFieldCombo.getSelectedItem();
 		    owner.project.withLenses = lensCheckBox.isSelected();
 		    owner.project.withFivePoint = fivePointCheckBox.isSelected();
 		    // The second field is read only for voxel sources, where loadFieldNames enabled the
 		    // combo; '-' stores null.
 		    if (secondFieldCombo.isEnabled()) {
 		        if (secondFieldCombo.getSelectedItem().equals("-")) {
 		            owner.project.secondParameter = null;
     		    }
 		        else {
 		            owner.project.secondParameter = (String)secondFieldCombo.getSelectedItem();
         		}
    		}
	        // cellValues is cleared here as well, which the reset at the start of the build did
	        // not do, so computeCells starts with no cached values.
	        owner.project.cellValues = null;
	        owner.project.cells = null;
	        owner.project.profiles = null;

		    // The build progress bar is handed to the computation, which drives it while cells are
		    // computed.
		    owner.project.computeCells(buildProgressBar);

            // When no profile model or no cells exist after the computation, the handler stops
            // before touching any view, and the condition controls keep their previous state.
            if (owner.project.profileModel == null || owner.project.cells == null) {
    			return;
            }
            layerNames = null;
            // Voxel sources, marked by an enabled second combo, condition on parameter names;
            // column sources use all layer names.
            if (secondFieldCombo.isEnabled()) {
 			    layerNames = owner.project.getParameterNames();
			}
			else {
			    layerNames = owner.project.getAllLayerNames();
			}
            // Events are off while layerCombo is refilled, so each added item does not trigger a
            // range lookup.
            eventsEnabled = false;
            layerCombo.removeAllItems();
			int layerCount = layerNames.size();
    		for (int layer = 0;layer < layerCount;layer++) {
    		    layerCombo.addItem((String)layerNames.get(layer));
            }
            eventsEnabled = true;
            // Every view is refreshed from the same project. The removed-profile list is emptied,
            // because the profiles it referred to were just replaced.
            owner.topPanel.resultTabs.refreshTables();
            owner.topPanel.mapPreview.showImage(owner.project.profileModel.getData().getImage(),owner.project.mapName,null);
            owner.bottomPanel.showImage(owner.project.profileModel.getData().getImage(),owner.project.mapName,null);
            owner.topPanel.profilePanel.layoutProfiles(owner.project.profiles);
            owner.topPanel.profilePanel.removedProfiles = new Vector();
            owner.topPanel.removedPanel.layoutProfileList(null,new LegendPanel());
            owner.topPanel.countField.setText(Integer.toString(owner.project.profiles.size()));
            owner.repaint();
			// Saving and map creation become available only after a build that produced cells.
			owner.tablePanel.saveButton.setEnabled(true);
    		owner.tablePanel.createMapButton.setEnabled(true);
            layerCombo.setEnabled(true);
            conditionTypeCombo.setEnabled(true);
            conditionKindCombo.setEnabled(true);
            valuesField.setEnabled(true);
            setConditionButton.setEnabled(true);
            deleteConditionButton.setEnabled(true);
            calculateConditionButton.setEnabled(true);
        }
        // Needs built, non-empty profiles. Applying thresholds discards any deleting or merging of
        // profiles done in the profile panel, so the user is asked first whenever removedProfiles
        // is not empty.
        if (event.getSource() == calculateConditionButton) {
   		    if (owner.project.profiles == null) {
        		return;
		    }
		    if (owner.project.profiles.isEmpty()) {
        		return;
		    }
            if (!owner.topPanel.profilePanel.removedProfiles.isEmpty()) {
        		if (JOptionPane.showConfirmDialog(MainApp.mainWindow, MainApp.localize("Achtung: Wegen Seiteneffekten wird das Loeschen und Vereinigen von Profilen zurueckgesetzt. Weiter") + "?!", MainApp.localize("Neue Profiltyp Settings"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
            		return;
        		}
            }
   		    // Thresholds come from project.thresholdRules as filled by the set-condition handler;
   		    // afterwards the views are refreshed the same way as after a build.
   		    owner.project.applyThresholds();
            owner.topPanel.profilePanel.layoutProfiles(owner.project.profiles);

            owner.topPanel.resultTabs.refreshTables();
            owner.topPanel.mapPreview.showImage(owner.project.profileModel.getData().getImage(),owner.project.mapName,null);
            owner.bottomPanel.showImage(owner.project.profileModel.getData().getImage(),owner.project.mapName,null);
            owner.topPanel.profilePanel.removedProfiles = new Vector();
            owner.topPanel.removedPanel.layoutProfileList(null,new LegendPanel());
            owner.topPanel.countField.setText(Integer.toString(owner.project.profiles.size()));
            owner.repaint();
        }
        // Shows the value range of the chosen layer for the chosen condition type, to guide the
        // values the user enters. Needs globalProfile; e.g. a range of {2.5, 17.25} is shown as
        // 2.500 - 17.250.
        if (event.getSource() == layerCombo || event.getSource() == conditionTypeCombo) {
            if (owner.project.globalProfile == null) {
                return;
            }
		    String layerName = (String)layerCombo.getSelectedItem();
		    String type = "";
            // The index-to-code mapping must stay aligned with the items added in the constructor;
            // an index outside 0 to 4 leaves the type empty.
            if (conditionTypeCombo.getSelectedIndex() == 0) {
				type = "thickness";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 1) {
				type = "top";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 2) {
				type = "base";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 3) {
				type = "reltop";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 4) {
				type = "relbase";
            }
			float[] range = owner.project.getLayerRange(layerName,type);
			String rangeString = "";
		    rangeString = rangeString + numberFormat.format(range[0]);
		    rangeString = rangeString + " - ";
		    rangeString = rangeString + numberFormat.format(range[1]);
            rangeField.setText(rangeString);
        }
        if (event.getSource() == setConditionButton) {
		    // Each comma-separated part is parsed on its own, and a part that fails is reported
		    // and left at 0.0 in the array. The condition proceeds if at least one part parsed, so
		    // '1, 2.5, x' gives {1.0, 2.5, 0.0}. An empty field splits into one empty part that
		    // fails, so nothing is set.
		    boolean doIt = false;
			float[] values = null;
			try {
	            String[] valueString = valuesField.getText().split(",");
        	    values = new float[valueString.length];
            	for (int value = 0;value < valueString.length;value++) {
			        try {
        			    values[value] = Float.parseFloat(valueString[value]);
                	    doIt = true;
				    } catch (NumberFormatException e) {
                	    System.out.println("No number found at position: "+value+" of the values string.");
	                }
			    }
			} catch (NumberFormatException e) {
			    System.out.println("No number found at any position of the values string.");
			}
			if (!doIt) {
			    return;
			}
		    String conditionString = "";
		    String layerName = (String)layerCombo.getSelectedItem();
		    String type = "";
            if (conditionTypeCombo.getSelectedIndex() == 0) {
				type = "thickness";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 1) {
				type = "top";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 2) {
				type = "base";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 3) {
				type = "reltop";
            }
            else if (conditionTypeCombo.getSelectedIndex() == 4) {
				type = "relbase";
            }
      		// Kind indices map to thresholds, min and max in the order the kind combo was filled.
      		String condition = "";
            if (conditionKindCombo.getSelectedIndex() == 0) {
				condition = "thresholds";
            }
            else if (conditionKindCombo.getSelectedIndex() == 1) {
				condition = "min";
            }
            else if (conditionKindCombo.getSelectedIndex() == 2) {
				condition = "max";
            }
			// Spaces are stripped so the stored line reads like 1,2.5. A thresholds condition
			// needs at least two values, counting every part even if it failed to parse; min and
			// max accept one.
			String valuesString = valuesField.getText().replace(" ","");
			String[] valueStrings = valuesString.split(",");
			if (condition.equals("thresholds") && valueStrings.length < 2) {
			    return;
			}
			// Example line: Sand : top : min : 3.5. This exact form is what the duplicate check
			// and the delete handler split apart again.
			conditionString = conditionString + layerName + " : " + type + " : " + condition + " : " + valuesString;

			// skip duplicates and layers that already have a condition of this type
			boolean newLine = true;
			int conditionCount = conditionLines.size();
			for (int entry = 0;entry < conditionCount;entry++) {
			    String listEntry = (String)conditionLines.get(entry);
			    // Each existing line is split on ':' and spaces are removed to recover its layer
			    // and type. A new condition is rejected if the exact line exists or the layer
			    // already has any condition of the same type, so each layer holds at most one
			    // condition per type.
			    String[] splitString = listEntry.split(":");
			    String entryLayer = splitString[0].replace(" ","");
			    String entryType = splitString[1].replace(" ","");
			    String entryCondition = splitString[2].replace(" ","");
			    if (((String)conditionLines.get(entry)).equals(conditionString)) {
			        newLine = false;
			        break;
                }
                if (layerName.equals(entryLayer) && type.equals(entryType)) {
        			newLine = false;
		        	break;
                }
            }
            if (!newLine) {
                return;
            }
            // The condition is added to every LayerCondition with the layer's name, and a new one
            // is created only if none matches. The rule vector itself is created on first use.
            boolean layerFound = false;
            if (owner.project.thresholdRules != null) {
                conditionCount = owner.project.thresholdRules.size();
                for (int entry = 0;entry < conditionCount;entry++) {
                    if (((LayerCondition)owner.project.thresholdRules.get(entry)).name.compareTo(layerName) == 0) {
                        ((LayerCondition)owner.project.thresholdRules.get(entry)).add(type,condition,values);
                        layerFound = true;
                    }
                }
            }
            else {
                owner.project.thresholdRules = new Vector();
            }
            if (!layerFound) {
	            LayerCondition layerCondition = new LayerCondition(layerName);
    	        layerCondition.add(type,condition,values);
    	        owner.project.thresholdRules.add(layerCondition);
	        }
   	        // The display line is appended only after the rule is stored, which keeps
   	        // conditionLines and thresholdRules in step.
   	        conditionLines.add(conditionString);

    	    conditionList.setListData(conditionLines);
        }
        if (event.getSource() == deleteConditionButton) {
		    // For each selected line the layer, type and kind are parsed back, and that condition
		    // is removed from every LayerCondition with the layer's name. The layer name is
		    // trimmed, and type and kind lose all spaces, matching how the set handler built the
		    // line.
		    int[] selectedValues = conditionList.getSelectedIndices();
		    for (int value = 0;value < selectedValues.length;value++) {
			    String conditionString = (String)conditionLines.get(selectedValues[value]);
			    String[] values = conditionString.split(":");
			    String layerName = values[0].trim();
			    String type = values[1].replace(" ","");
			    String condition = values[2].replace(" ","");
			    int conditionCount = owner.project.thresholdRules.size();
			    for (int layer = 0;layer < conditionCount;layer++) {
			        LayerCondition layerCondition = (LayerCondition)owner.project.thresholdRules.get(layer);
			        if (layerCondition.name.compareTo(layerName) == 0) {
			            layerCondition.remove(type,condition);
                    }
                }
            }
            // LayerConditions left with no condition are dropped. If none remain, thresholdRules
            // becomes null rather than an empty vector, matching the null check in the set
            // handler. E.g. rules [A with one condition, B with two] become [B] after deleting A's
            // only line.
            Vector emptyLayers = new Vector();
            if (owner.project.thresholdRules != null) {
                int conditionCount = owner.project.thresholdRules.size();
                for (int layer = 0;layer < conditionCount;layer++) {
                    if (((LayerCondition)owner.project.thresholdRules.get(layer)).getConditionNames().isEmpty()) {
                        emptyLayers.add(Integer.valueOf(layer));
                    }
                }
                Vector newList = new Vector();
                conditionCount = owner.project.thresholdRules.size();
                int emptyCount = emptyLayers.size();
                boolean valid = true;
                for (int layer = 0;layer < conditionCount;layer++) {
                    valid = true;
                    emptyCount = emptyLayers.size();
                    for (int empty = 0;empty < emptyCount;empty++) {
                        if (layer == ((Integer)emptyLayers.get(empty)).intValue()) {
                            valid = false;
                            break;
                        }
                    }
                    if (valid) {
                        newList.add(owner.project.thresholdRules.get(layer));
                    }
                }
                owner.project.thresholdRules = null;
                if (!newList.isEmpty()) {
                    owner.project.thresholdRules = newList;
                }
            }
            // The display lines are rebuilt last, skipping the selected indices. Those indices
            // refer to the old list, so it must stay unchanged until the rule removal above has
            // read it.
            Vector remainingLines = new Vector();
            int conditionCount = conditionLines.size();
            for (int entry = 0;entry < conditionCount;entry++) {
                boolean keep = true;
                for (int value = 0;value < selectedValues.length;value++) {
                    if (entry == selectedValues[value]) {
    	                keep = false;
	                    break;
                    }
                }
                if (keep) {
    	            remainingLines.add(conditionLines.get(entry));
                }
            }
            conditionLines = remainingLines;
		    conditionList.setListData(conditionLines);
        }
	}

}
