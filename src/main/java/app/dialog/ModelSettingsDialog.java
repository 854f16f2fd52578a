/*
 * Modal settings dialog that mirrors global MainApp state: paths for the script (GVS/SFB) file,
 * both legends, the layer description, extended master data and parameters, the DTM surface, and
 * five numeric model limits. The constructor builds the fixed GridBag layout once. Each showDialog
 * call then copies the MainApp values into the widgets through loadFieldValues and blocks until
 * the dialog is hidden. The file and DTM buttons delegate to action objects in this package; the
 * shown choose methods and open actions apply their choice to MainApp at once. storeFieldValues
 * writes the remaining field values back when saveSettings is called, for example on window
 * closing.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.MainApp;
import app.ui.MainFrame;
import app.ui2.FileDialogs;
import app.ui2.RangeFieldValidator;
import app.model2.TinModelBuilder;
import app.model2.ColumnFormatter;
import image.JarImageLoader;
import profile.Layer;
import profile.ProfileEditor;

/**
 * Ein Dialog, der zur Einstellung von Modellparametern und Dateien dient
 */
public class ModelSettingsDialog extends JDialog
{
	// GUI Elemente
	// *****************************************
	
	JTextField layerFileField;
	JTextField parameterFileField; 	
    JTextField masterDataFileField;	
    /**
     * Starts as the cancel marker, and CancelAction writes the same value; closing the window
     * through WindowCloseAdapter does not change it.
     */
    String result = "Canceld"; // hier wird das Click-Ergebnis gespeichert	
	JTextField dgmField = new JTextField(10);	
	private JTextField  legendFileField;
	private JTextField  boundaryLegendField;	
	private JLabel maxLineToleranceLabel;
	private JLabel maxZToleranceLabel;
	/**
	 * Each numeric field is paired with a RangeFieldValidator that listens to it. loadFieldValues
	 * and storeFieldValues go through the validators' setValue and getValue, so the validator, not
	 * the field text, holds the value that reaches MainApp. All five validators stay null in the
	 * reader edition.
	 */
	private RangeFieldValidator maxLineToleranceModel;
	private RangeFieldValidator maxZToleranceModel;
	private JTextField maxLineToleranceField=new JTextField(10);
	private JTextField maxModelHeightField=new JTextField(10);	
	private JTextField maxZToleranceField=new JTextField(10);
	/**
	 * Despite its name, this validator is loaded from MainApp.getMinModelDepth and written back
	 * with setMinModelDepth.
	 */
	private RangeFieldValidator maxModelDepthModel;
	private RangeFieldValidator maxModelHeightModel;
	private JTextField maxModelDepthField=new JTextField(10);	
	private RangeFieldValidator minPointDistanceModel;
	private JTextField minPointDistanceField=new JTextField(10);	
	private JLabel minPointDistanceLabel;
	/**
	 * Shows the size of MainApp.boreholes. It is set in the constructor and again in every
	 * showDialog, because LayerDescriptionOpenAction can reload the boreholes while this dialog
	 * exists.
	 */
	JLabel quabebexCountLabel; // Anzahl der Bohrungen
	private JButton okButton;
	private JButton legendButton;
	private JButton boundaryLegendButton;
	private JButton layerButton;
	private JButton gvsButton;
	private JButton parameterButton;
	private JButton masterDataButton;
	/**
	 * Parent window taken from MainApp.mainWindow. It is the parent of several file choosers and
	 * receives refreshAllViews and updateLayerCombo after a file is applied.
	 */
	MainFrame mainFrame = null;
	JButton dgmButton;
	String pendingMessage ="";
	private JTextField gvsField;
	/**
	 * Scratch start text, reassigned to "1" before each numeric field is filled; loadFieldValues
	 * replaces the field texts with MainApp values on every showDialog.
	 */
	private String defaultValue;
	
	/**
	 * Konstruktor
	 * 
     * @param aTitle String
	 */
	public ModelSettingsDialog(String aTitle){

		// Konstuktor des JDialog
		super(MainApp.mainWindow,aTitle);

		mainFrame = MainApp.mainWindow;

		// Positionierung relativ zum uebergeordneten Fenster
		// Alternative waere Positionierung ueber setLocation
		setLocationRelativeTo(mainFrame);

		// Behandlung Fenster Schliessen
		this.addWindowListener(new WindowCloseAdapter(this));

		// Dialog als Modal kennzeichnen
		this.setModal(true);
		
		// Dialog in den Vordergrund holen
		this.toFront();

		// The outer layout uses one shared constraints object c, changed before every add. Because
		// GridBagLayout copies the constraints on add, each component keeps the values that were
		// current at its own add.
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		this.getContentPane().setLayout(grid);
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		// Hinzufuegen der weiteren Controls
		// **********************************
		
		
		c.insets = MainApp.borderInsets;
		// Row rule used throughout: a component added with gridwidth 1 continues the current row,
		// and the next one added with REMAINDER ends it. Each file row is therefore a
		// button-and-label panel followed by its text field.
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;

		// Knopf fuer Auswahl der GVS-Datei
		// ************************************************
		JPanel gvsPanel= new JPanel();
		// Button and label sit in their own panel with a separate GridBagLayout, so together they
		// take a single cell of the outer grid.
		GridBagLayout gvsLayout = new GridBagLayout();
		GridBagConstraints gvsConstrain = new GridBagConstraints();
		
		gvsPanel.setLayout(gvsLayout);
		gvsConstrain.gridwidth = 1;
	
		ImageIcon openIcon= new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF",this));
		gvsButton = new JButton(openIcon);
		gvsButton.setToolTipText(MainApp.localize("Festlegen der GVS-Datei"));
		gvsButton.setHorizontalTextPosition(AbstractButton.CENTER);
		gvsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		gvsButton.addActionListener(createGvsListener());
		gvsButton.setVisible(true);
		gvsPanel.add(gvsButton,gvsConstrain);
		JLabel gvsLabel = new JLabel(" "+ MainApp.localize("GVS-Datei")+" ");
		gvsLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		gvsPanel.add(gvsLabel,gvsConstrain);
		getContentPane().add(gvsPanel,c);	
		gvsField = new JTextField("",20);		
		// Path fields are read-only. Their text changes through loadFieldValues, the choose
		// methods and the open actions, never by typing.
		gvsField.setEditable(false);
		grid.setConstraints(gvsField,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(gvsField,c);
		
		// Knopf fuer Auswahl der Legende
		// ************************************************
		JPanel panel= new JPanel();
		GridBagLayout gridB = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		panel.setLayout(gridB);
		c2.gridwidth = 1;
		ImageIcon openIcon4= new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF",this));
		legendButton = new JButton(openIcon4);
		legendButton.setToolTipText(MainApp.localize("Festlegen der Legendendatei"));
		legendButton.setHorizontalTextPosition(AbstractButton.CENTER);
		legendButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		legendButton.addActionListener(createLegendListener());
		legendButton.setVisible(true);
		panel.add(legendButton,c2);
		JLabel label4 = new JLabel(MainApp.localize("Legendendatei"));
		label4.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		panel.add(label4,c2);
		getContentPane().add(panel,c);
		legendFileField= new JTextField("",20);		
        legendFileField.setEditable(false);
        c.gridwidth=GridBagConstraints.REMAINDER;
        getContentPane().add(legendFileField,c);

		
		// Knopf fuer Auswahl der Legende (Grenzwerte)
		// ************************************************
		JPanel panel2= new JPanel();
		GridBagLayout gridB2 = new GridBagLayout();
		GridBagConstraints c3 = new GridBagConstraints();
		panel2.setLayout(gridB2);
		c3.gridwidth = 1;
		ImageIcon openIcon4b= new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF",this));
		boundaryLegendButton = new JButton(openIcon4b);
		boundaryLegendButton.setToolTipText(MainApp.localize("Festlegen der Legendendatei num. Parameter"));
		boundaryLegendButton.setHorizontalTextPosition(AbstractButton.CENTER);
		boundaryLegendButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		boundaryLegendButton.addActionListener(createBoundaryLegendListener());
		boundaryLegendButton.setVisible(true);
		panel2.add(boundaryLegendButton,c3);
		JLabel label4b = new JLabel(MainApp.localize("Legendendatei num. Parameter"));
		label4b.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		panel2.add(label4b,c2);
		getContentPane().add(panel2,c);
		boundaryLegendField= new JTextField("",20);		
        boundaryLegendField.setEditable(false);
        c.gridwidth=GridBagConstraints.REMAINDER;
        getContentPane().add(boundaryLegendField,c);
     
       // Schicht Beschreibungsdatei
       // *********************************
		JPanel panel3= new JPanel();
		GridBagLayout gridB3= new GridBagLayout();
		GridBagConstraints c3b= new GridBagConstraints();
		panel3.setLayout(gridB3);
		c3b.gridwidth = 1;
		ImageIcon openIcon5= new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF",this));
		layerButton = new JButton(openIcon5);
		layerButton.setToolTipText(MainApp.localize("Festlegen der Schichtenbeschreibungs-Datei"));
		layerButton.setHorizontalTextPosition(AbstractButton.CENTER);
		layerButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		layerButton.addActionListener(createLayerListener());
		layerButton.setVisible(true);
		panel3.add(layerButton,c3b);
		JLabel label5 = new JLabel(MainApp.localize("Schichtbeschreibungs-Datei"));
		label5.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		panel3.add(label5,c3b);
		getContentPane().add(panel3,c);		
		layerFileField= new JTextField("",20);		
		layerFileField.setEditable(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(layerFileField,c);		
		// Erweiterte Stammdaten
		// *********************************		
		c3b.gridwidth = 1;
		JPanel panel5= new JPanel();
		// Reuses gridB3 and c3b from the layer-description row instead of creating a new layout
		// and constraints.
		panel5.setLayout(gridB3);
		ImageIcon openIcon4d= new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF",this));
		masterDataButton = new JButton(openIcon4d);
		masterDataButton.setToolTipText(MainApp.localize("Festlegen der Bohrungsergaenzung"));
		masterDataButton.setHorizontalTextPosition(AbstractButton.CENTER);
		masterDataButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		masterDataButton.addActionListener(createMasterDataListener());
		masterDataButton.setVisible(true);
		panel5.add(masterDataButton,c3b);
		JLabel label6 = new JLabel(MainApp.localize("Erweiterte Stammdaten"));
		label6.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		panel5.add(label6,c3b);
		getContentPane().add(panel5,c);
		masterDataFileField= new JTextField("",20);		
		masterDataFileField.setEditable(false);
        c.gridwidth=GridBagConstraints.REMAINDER;		
		getContentPane().add(masterDataFileField,c);		
		
		// Parameter Beschreibungsdatei
		// *********************************
		JPanel panel4= new JPanel();
		panel4.setLayout(gridB3);
		ImageIcon openIcon6= new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF",this));
		parameterButton = new JButton(openIcon6);
		parameterButton.setToolTipText(MainApp.localize("Festlegen der Parameter-Datei"));
		parameterButton.setHorizontalTextPosition(AbstractButton.CENTER);
		parameterButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		parameterButton.addActionListener(createParameterListener());
		parameterButton.setVisible(true);
		panel4.add(parameterButton,c3b);
		JLabel label7 = new JLabel(MainApp.localize("Parameter-Datei"));
		label7.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		panel4.add(label7,c3b);
		getContentPane().add(panel4,c);
		parameterFileField = new JTextField("",20);		
		parameterFileField.setEditable(false);
        c.gridwidth=GridBagConstraints.REMAINDER;		
		getContentPane().add(parameterFileField,c);		
		
		// Auswahl der DGM Flaeche
		//**********************************
		
		JPanel panel6 = new JPanel();
		GridBagLayout gridB4 = new GridBagLayout();
		GridBagConstraints c4 = new GridBagConstraints();
		panel6.setLayout(gridB4);
		// The DTM button shows text instead of the open icon. Its SurfaceSelectAction lists loaded
		// grids and TINs rather than opening a file.
		dgmButton = new JButton("DTM");
		dgmButton.setToolTipText(MainApp.localize("Auswahl des DGMs"));
		dgmButton.setHorizontalTextPosition(AbstractButton.CENTER);
		dgmButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		dgmButton.addActionListener(createDgmListener());
		dgmButton.setVisible(true);
		panel6.add(dgmButton,c4);
		JLabel label8 = new JLabel(MainApp.localize("DGM Flaeche"));
		label8.setForeground(new Color(0, 0, 0));
		c.gridwidth =1;
		panel6.add(label8,c4);
		getContentPane().add(panel6,c);
		dgmField= new JTextField("",20);		
		// Set by SurfaceSelectAction and loadFieldValues. storeFieldValues does not read it back,
		// because the selection already sets MainApp's active layer.
		dgmField.setEditable(false);
        c.gridwidth=GridBagConstraints.REMAINDER;		
		getContentPane().add(dgmField,c);
		
		// min Punkt Distanz
		// ******************************		
		if (!MainApp.isReaderEdition) {		
			minPointDistanceLabel = new JLabel(MainApp.localize("min. Punktdistanz"));
			minPointDistanceLabel.setForeground(new Color(0, 0, 0));
			
			c.gridwidth=1;
			getContentPane().add(minPointDistanceLabel,c);
			defaultValue = "1"; 
				
			// The start text is only visible until showDialog replaces it via loadFieldValues.
			minPointDistanceField.setText(defaultValue);
	
			// Bereich 0.001 bis 10000
			minPointDistanceModel=  new RangeFieldValidator(0.001f,10000.0,1.0f);
			
	  		// listener
			minPointDistanceField.addActionListener(minPointDistanceModel);
			// Registered as both action and focus listener, so the validator receives the field on
			// Enter and on focus change.
			minPointDistanceField.addFocusListener(minPointDistanceModel);
			c.gridwidth=GridBagConstraints.REMAINDER;
			getContentPane().add(minPointDistanceField,c);
			
			// max Tolleranz Grenzlinien
			// ******************************
	
			maxLineToleranceLabel = new JLabel(MainApp.localize("max. Tolleranz von Linien"));
			maxLineToleranceLabel.setToolTipText(MainApp.localize("max. Tolleranz bei Linienschittpunkten"));
			maxLineToleranceLabel.setForeground(new Color(0, 0, 0));
			c.gridwidth=1;
			getContentPane().add(maxLineToleranceLabel,c);
	
			// Startwert, wird beim Anzeigen aus den Modellparametern ueberschrieben
			defaultValue = "1";
			
			maxLineToleranceField.setText(defaultValue);
	
			// range
			maxLineToleranceModel=  new RangeFieldValidator(0.0,1000.0,1.0f);	
			
	  		// listener
			maxLineToleranceField.addActionListener(maxLineToleranceModel);
			maxLineToleranceField.addFocusListener(maxLineToleranceModel);
			c.gridwidth=GridBagConstraints.REMAINDER;
			getContentPane().add(maxLineToleranceField,c);
	
			// max Z-Toleranz
			// ******************************
	
			maxZToleranceLabel = new JLabel(MainApp.localize("max. Z-Tolleranz"));
			maxZToleranceLabel.setForeground(new Color(0, 0, 0));
			c.gridwidth=1;
	
		
			// Z tolerance, model depth and model height are always built and validated outside the
			// reader edition, but only shown with model calculation. The check runs once here,
			// so a change of hasModelCalculation later does not affect an existing dialog. Hidden
			// fields still round-trip their loaded values through storeFieldValues.
			if (!MainApp.isReaderEdition && MainApp.hasModelCalculation) {
				getContentPane().add(maxZToleranceLabel,c);
			}
	
			// Startwert, wird beim Anzeigen aus den Modellparametern ueberschrieben
			defaultValue = "1";
			
			
			// The Z tolerance field is set up and listened to even when it is not added to the
			// content pane, so storeFieldValues can still read its validator.
			maxZToleranceField.setText(defaultValue);
	
			// range
			maxZToleranceModel=  new RangeFieldValidator(0.0,1000.0,1.0f);	
			
	  		// listener
			maxZToleranceField.addActionListener(maxZToleranceModel);
			maxZToleranceField.addFocusListener(maxZToleranceModel);
			c.gridwidth=GridBagConstraints.REMAINDER;
			
			if (!MainApp.isReaderEdition && MainApp.hasModelCalculation) {
				getContentPane().add(maxZToleranceField,c);
			}
			
	
			// max Modell Tiefe
			// *****************************		
			
			JLabel maxModelDepthLabel = new JLabel(MainApp.localize("max. Tiefe des Modells"));
			maxModelDepthLabel.setForeground(new Color(0, 0, 0));
			c.gridwidth=1;
	
			if (!MainApp.isReaderEdition && MainApp.hasModelCalculation) {
				getContentPane().add(maxModelDepthLabel,c);
			}
	
			// Startwert, wird beim Anzeigen aus den Modellparametern ueberschrieben
			defaultValue = "1";
			
			
			// Despite the field name, this value is MainApp's minimum model depth (see
			// loadFieldValues and storeFieldValues).
			maxModelDepthField.setText(defaultValue);
	
			// range
			maxModelDepthModel = new RangeFieldValidator(-6000000.0, 9000.0, -1000.0);	
			
	  		// listener
			maxModelDepthField.addActionListener(maxModelDepthModel);
			maxModelDepthField.addFocusListener(maxModelDepthModel);
			c.gridwidth=GridBagConstraints.REMAINDER;
			
			if (!MainApp.isReaderEdition && MainApp.hasModelCalculation) {
				getContentPane().add(maxModelDepthField,c);
			}
	
			// max Modell Hoehe
			// ******************************		
			
			JLabel maxModelHeightLabel = new JLabel(MainApp.localize("max. Hohe des Modells"));
			maxModelHeightLabel.setForeground(new Color(0, 0, 0));
			c.gridwidth=1;
	
			if (!MainApp.isReaderEdition && MainApp.hasModelCalculation) {
				getContentPane().add(maxModelHeightLabel,c);
			}
	
			// Startwert, wird beim Anzeigen aus den Modellparametern ueberschrieben
			defaultValue = "1";
		
			maxModelHeightField.setText(defaultValue);
	
			// range
			maxModelHeightModel =  new RangeFieldValidator(-6000000.0, 9000.0, 1000.0);	
			
	  		// listener
			maxModelHeightField.addActionListener(maxModelHeightModel);
			maxModelHeightField.addFocusListener(maxModelHeightModel);
			c.gridwidth=GridBagConstraints.REMAINDER;
			
			if (!MainApp.isReaderEdition && MainApp.hasModelCalculation) {
				getContentPane().add(maxModelHeightField,c);
			}
		}
		
		
		// Fuer jeden moeglichen Button legen wir einen ActionListener an:
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
	    // OK takes one cell; the borehole count label added later with REMAINDER completes that
	    // row.
	    c.gridwidth=1;
	    getContentPane().add(okButton,c);
		okButton.setEnabled(true);
		
		JButton cancelButton= new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(createCancelListener());
		c.gridwidth=GridBagConstraints.REMAINDER;
		grid.setConstraints(cancelButton,c);		
		
		// Ausgabe Bohrung Anzahl
		// ***********************************
		 
		quabebexCountLabel = new JLabel(MainApp.localize("Bohrungen")+": "+MainApp.boreholes.size());
		quabebexCountLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(quabebexCountLabel,c);

		// pack sizes the dialog to its preferred layout, and the 20 pixels added in each direction
		// act as the outer margin. showDialog repeats this pair of steps, since loaded texts can
		// change the preferred size.
		pack();
		
		//der rand
		setSize(this.getWidth()+20,this.getHeight()+20);
        setResizable(false);
	}


	private ActionListener createCancelListener() 
	{
		return new CancelAction(this);
	}
	
	/**
	 * Package-visible hook used by WindowCloseAdapter, so closing the window by its frame control
	 * stores the fields into MainApp.
	 */
	void saveSettings() 
	{
		storeFieldValues();
	}

	/**
	 * Daten aus den Membervariablen in die Oberflaeche uebertragen
     *
	 */
	private void loadFieldValues() 
	{
		// Modellparameter
		// ***************************
		
		if ( !MainApp.isReaderEdition)
		{
		
	 		// (a) max Linien abstand
	 		// *************************
	 		
			maxLineToleranceModel.setValue((float)MainApp.getMaxLenseBoundaryDistance());
			// Each value passes through the validator before display, so the field shows whatever
			// getValue returns, narrowed to float and formatted by Float.toString; a stored 2
			// appears as "2.0".
			maxLineToleranceField.setText(Float.toString((float)maxLineToleranceModel.getValue()));
	 		
	 		// (b) max Z - Toleranz
	 		// *************************
			
			maxZToleranceModel.setValue((float)MainApp.getMaxZDistance());
			maxZToleranceField.setText(Float.toString ((float)maxZToleranceModel.getValue()));
	 		
	 		
	 		//  (c) min. point distance
	 		// **************
	 		
	 		minPointDistanceModel.setValue((float)MainApp.getMinPointDistance());
	 		minPointDistanceField.setText(Float.toString ((float)minPointDistanceModel.getValue()));
	 		
	 		
	 		// (d) max Model depth
	 		// *************************
			
			maxModelDepthModel.setValue((float)MainApp.getMinModelDepth());
			// Minimum model depth feeds the field named max model depth, matching the setter used
			// in storeFieldValues.
			maxModelDepthField.setText(Float.toString((float)maxModelDepthModel.getValue()));
	 		
	 		// (e) max Model height
	 		// *************************
	 		
			maxModelHeightModel.setValue((float)MainApp.getMaxModelHeight());
			maxModelHeightField.setText(Float.toString ((float)maxModelHeightModel.getValue()));
	 		
		
		}
	 		
		// (a) die Script(GVS) Datei
		// *************************
		gvsField.setText(MainApp.plgFileAux);
		// The tooltip repeats the full path so it stays readable when it is wider than the
		// 20-column field.
		gvsField.setToolTipText(MainApp.plgFileAux);
	 	
		// (d) die Legendendatei
		// *********************
			
		legendFileField.setText(MainApp.legendPath);
		legendFileField.setToolTipText(MainApp.legendPath);
		
		// The numeric-parameter legend shows MainApp.plgPath, the parameter file below shows
		// MainApp.plgFile, and the GVS field shows plgFileAux.
		boundaryLegendField.setText(MainApp.plgPath);
		boundaryLegendField.setToolTipText(MainApp.plgPath);
		
		
		// (e) die Schichtbeschreibungsdatei
		// *********************************
			
		layerFileField.setText(MainApp.blgFile);
		layerFileField.setToolTipText(MainApp.blgFile);
		
		// (f) die Parameterdatei
		// **********************
	 		
		parameterFileField.setText(MainApp.plgFile);
		parameterFileField.setToolTipText(MainApp.plgFile);
		
		// Erweiterte Stammdaten
		// ****************************
		
		masterDataFileField.setText(MainApp.ebidFile);
		// The extended master data path is displayed here but not written back by
		// storeFieldValues; MasterDataOpenAction sets MainApp.ebidFile directly.
		masterDataFileField.setToolTipText(MainApp.ebidFile);
		
		// (g) DGM
		// **********************
	 		
		if ( MainApp.getActiveLayer()!= null) {
		
		 	dgmField.setText(MainApp.getActiveLayer().getName());
		 	dgmField.setToolTipText(MainApp.getActiveLayer().getName());
		}
	}

	private ActionListener createLayerListener() 
	{
		return new LayerDescriptionOpenAction(this);
	}

	private ActionListener createMasterDataListener() 
	{
		return new MasterDataOpenAction(this);
	}

	private ActionListener createParameterListener() 
	{
		return new ParameterFileOpenAction(this);
	}

	private ActionListener createLegendListener() 
	{
		return new LegendOpenAction(this);
	}

	private ActionListener createBoundaryLegendListener() 
	{
		return new BoundaryLegendOpenAction(this);
	}

	/**
	 * Auswahl und Laden der GVS-Datei
	 */
	void chooseGvsFile() 
	{
		// Ausgabe eines Dialogs, um die Daten zu lesen
		// **********************************************
		Vector text = new Vector();
		Vector filter = new Vector();

		// Two filter entries, SFB and GVS, in that order; the extension strings also pass through
		// localize.
		text.add(new String(MainApp.localize("SFB-Datei *.sfb")));
		filter.add(new String(MainApp.localize("sfb")));

		text.add(new String(MainApp.localize("GVS-Datei *.gvs")));
		filter.add(new String(MainApp.localize("gvs")));

		// The dialog itself, not mainFrame, is the chooser's parent here. A null result skips
		// everything below.
		String aStr=FileDialogs.openFile(MainApp.localize("GVS-Datei laden"),text,filter,this); // parent
		
		// GVS Datei oeffnen
        // **********************************************
		if ((aStr!= null)&&(TinModelBuilder.getProject()!=null))
		{
			MainApp.mainWindow.gvsEditor.loadFile(aStr);
		}

		if (aStr != null)
		{
			// The previous project's window is hidden and disposed before the project is replaced,
			// since afterwards it is no longer reachable through getProject.
			if ((TinModelBuilder.getProject()!=null) && (TinModelBuilder.getProject().getWindow()!=null))
			{
				TinModelBuilder.getProject().getWindow().setVisible(false);
				TinModelBuilder.getProject().getWindow().dispose();
			}
			gvsField.setText(aStr);
			gvsField.setToolTipText(aStr);
			// The chosen path becomes the new project, wrapped in a ColumnFormatter.
			// MainApp.plgFileAux is updated only later, by storeFieldValues from the field text.
			TinModelBuilder.setProject(new ColumnFormatter(aStr));
			int anz=0;
			
			// hoechstens 40 Profilschnitte werden automatisch aktualisiert
			for (int i=0; i< MainApp.layers.size();i++)
			{			
				if ( MainApp.layers.get(i) instanceof ProfileEditor )
				{
					anz++;
				}
			}

			if(anz <=40)
			{				
				// Erneuern der Profilschnitte
				for (int i=0; i< MainApp.layers.size();i++)
				{
					Layer aLayer = (Layer)MainApp.layers.get(i);
					if ( aLayer instanceof ProfileEditor)
					{
						aLayer.refresh();
					}
				}
			}
			else // mehr als 40 Profile ---> Nutzer muss selbst
			     //Aktualisierung ausloesen
			{
				MainApp.showWarning(
					MainApp.localize("Profilschnitte muessen manuell aktualisiert werden"),
					MainApp.localize("Aktualisieren der Profilschnitte"));
			}
		
			
			// Runs in both branches, so the layer combo is updated even when profiles were not
			// refreshed.
			mainFrame.updateLayerCombo();
		}		
	}

	/**
	 * Auswahl und Laden der Legendendatei
	 */
	void chooseLegendFile() 
	{
		// Ausgabe eines Dialogs, um die Daten zu lesen
		// ********************************************

		Vector text2 = new Vector();
		Vector filter2 = new Vector();

		text2.add(new String(MainApp.localize("Legende *.GLEG")));
		filter2.add(new String("GLEG"));

		// Uses mainFrame as the chooser's parent, whereas chooseGvsFile and
		// chooseBoundaryLegendFile use the dialog itself.
		String aStr2 = FileDialogs.openFile(MainApp.localize("Legendendatei laden"), text2, filter2, mainFrame); 

		// Legende oeffnen
   		// **********************************************

		if (aStr2 != null)
		{
			// The legend is loaded before the path and field change, so if loadLegend throws,
			// MainApp.legendPath and the field keep their old values.
			MainApp.getLegend().loadLegend(aStr2);
			MainApp.legendPath = aStr2;
			legendFileField.setText(aStr2);
			legendFileField.setToolTipText(MainApp.legendPath);
			// Redraws all views with the new legend at once, while the settings dialog is still
			// open.
			mainFrame.refreshAllViews();
		}
	}


	void chooseBoundaryLegendFile() 
	{
		// Ausgabe eines Dialogs, um die Daten zu lesen
		// ********************************************

		Vector text2 = new Vector();
		Vector filter2 = new Vector();

		text2.add(new String(MainApp.localize("Grenzwert-Legende *.NVLEG")));
		filter2.add(new String("NVLEG"));

		String aStr2 = FileDialogs.openFile(MainApp.localize("Grenzwert-Legende laden"), text2, filter2, this); 

		// Grenzwert Legende oeffnen
   		// **********************************************

		if (aStr2 != null)
		{			
			// Same order as chooseLegendFile, but for MainApp.parameterLegend and plgPath.
			MainApp.parameterLegend.loadLegend(aStr2);
			MainApp.plgPath = aStr2;

			boundaryLegendField.setText(aStr2);
			boundaryLegendField.setToolTipText(MainApp.plgPath);
			mainFrame.refreshAllViews();
		}
	}


	/**
	 * <p>createGvsListener legt den Listener fuer Verknuepfung Datei-Eingabefeld und Button an</p>
	 * @return ActionListener
	 */
	private ActionListener createGvsListener() 
	{
	return new GvsOpenAction(this);
	}

	private ActionListener createOkListener() 
	{
	return new ModelSettingsOkAction(this);
	}

	private ActionListener createDgmListener() {
	return new SurfaceSelectAction(this);
	}


	/**
	 * Daten aus der Oberflaeche in die Membervariablen uebertragen
     *
	 */
	private void storeFieldValues() 
	{
		// Dateiauswahl
		// *************************

		
		// (a) Script(GVS)-Datei
		// *************************
		if (gvsField.getText().trim().length()> 3 )
		{
			MainApp.plgFileAux = gvsField.getText();
		}


		// (d) Legendendatei
		// *******************         
		if (legendFileField.getText().trim().length()> 3 )
		{
			MainApp.legendPath=legendFileField.getText();
		}	

		if (boundaryLegendField.getText().trim().length()> 3 )
		{
			MainApp.plgPath = boundaryLegendField.getText();
		}	
		
		// (e) Schichtbeschreibungsdatei
		// *******************         
		 if (layerFileField.getText().trim().length()> 3)
		{
			MainApp.blgFile=layerFileField.getText();
		}	

		 // (f) Parameter Datei
		 // ******************         
		 if (parameterFileField.getText().trim().length()> 3)
		 {
		 	MainApp.plgFile = parameterFileField.getText();
		 }	
		 
		// Modellparameter
		// *******************  

		 if ( !MainApp.isReaderEdition)
		{
			
		
		 // These values come from the validators, not from the field text.
		 MainApp.setMaxLenseBoundaryDistance(maxLineToleranceModel.getValue());
		 MainApp.setMaxZDistance (maxZToleranceModel.getValue());
		 MainApp.setMinPointDistance (minPointDistanceModel.getValue());
		 MainApp.setMinModelDepth (maxModelDepthModel.getValue());
		 MainApp.setMaxModelHeight (maxModelHeightModel.getValue());  
		}
	}

	/**
	 * Refreshes every widget from MainApp before showing, because the same dialog may be shown
	 * repeatedly while the globals change in between.
	 */
	public void showDialog(String aTitle) 
	{
		setLocationRelativeTo(MainApp.mainFrame);
		// Must run before setVisible: the dialog is modal, so setVisible(true) blocks until it is
		// hidden.
		loadFieldValues();
		// Bohrungsanzahl
        // *************************       
		
		quabebexCountLabel.setText(MainApp.localize("Bohrungen")+": "+MainApp.boreholes.size());
		
		setTitle(aTitle);
		// The DTM button is explicitly enabled only outside the reader edition.
		if (!MainApp.isReaderEdition)
		{
			dgmButton.setEnabled(true);
		}
		// Packing again because loaded paths and the quabebex count can change the preferred size;
		// the same 20 pixel margin is added afterwards.
		pack();
		// Dialog Begrenzung
		// ************************
		 setSize(new Dimension(this.getWidth() + 20, this.getHeight() + 20));
		 
		// Modal call: it returns only after the dialog is hidden again, for example by
		// CancelAction or WindowCloseAdapter.
		super.setVisible(true);
	}

}
