package formula.panel;

import app.MainApp;
import app.grid.io.GridFileWriter;
import app.render.ImageLoader;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import contour.ElevationGrid;
import formula.FormulaEvaluator;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class FormulaPanel extends JPanel implements ActionListener
{
	/**
	 * 10 selects voxel calculation and 11 raster calculation. Mode 12 hides the target chooser and
	 * relabels the save button. None of the switches in this class has a case for 12.
	 */
	private int						mode		= 10;

	// TOP OBJECTS -SELECT VOXEL OR GRID LAYER
	private JComboBox				objectChooser;
	private JCheckBox				selectedOnly;

	// PARAMETER LIST, NAME FIELD AND SAVE BUTTON
	private JScrollPane				listScroll;
	private JList					parameterList;
	private JButton					insertParamButton;
	private JTextField				nameField	= new JTextField(15);
	private JButton					saveButton;

	// ALL ACTIVE LAYERS CAN BECOME TARGETS TOO
	private Vector					targets		= new Vector();

	// FORMULA OPERATION BUTTONS
	private JButton					addButton;
	private JButton					subButton;
	private JButton					mulButton;
	private JButton					divButton;
	private JButton					powButton;
	private JButton					sqrtButton;
	private JButton					log10Button;
	private JButton					lnButton;
	private JButton					piButton;
	private JButton					eButton;
	private JButton					openParenButton;
	private JButton					closeParenButton;

	private JTextArea				formulaArea;
	private JButton					applyButton;

	/**
	 * When false, action events from objectChooser are ignored. It is cleared while lists are
	 * rebuilt.
	 */
	private boolean					chooserActive	= true;

	// RESULT OF COMBOBOX ACTIONS
	private VoxelModel				selectedVoxel		= null;
	private GridView				selectedGrid		= null;
	private HeightGridLayer			selectedRaster		= null;

	// THE FORMULA ITSELF AND RESULTS
	private String					formula				= "";
	private Vector					usedObjects			= new Vector();
	private FormulaEvaluator		calculation			= null;
	private JProgressBar			progressBar			= null;
	/**
	 * Stays empty until a raster calculation succeeds.
	 */
	private String					savedPath			= "";
	
	// CLEARED WHEN A CALCULATION RUNS, SET AGAIN WHEN A SAVE PATH IS CHOSEN
	private boolean					calcReady			= true;

	/**
	 * Holds the names of temporary result files for cleanTempFiles.
	 */
	protected Vector				tempFiles			= new Vector();

	// YOU CAN DEFINE THE OBJECT CLASS TO BE USED
	/*
	 * 10 --- VOXEL CALCULATION 11 --- RASTER CALCULATION
	 */
	public FormulaPanel(int mode)
	{
		super();

		// DEFINE THE LAYER STRUCTURE
		this.mode = mode;
		setLayout(new BorderLayout());

		// THE CALCULATION BUTTONS AND FORMULA AREA ARE COLLECTED IN
		// THE CENTER PART OF WINDOW
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());

		// - OPERATION BUTTONS
		JPanel matrixCommands = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = MainApp.borderInsets;
		c.gridwidth = GridBagConstraints.REMAINDER; // END ROW
		matrixCommands.setLayout(gridbag);

		// COMMANDBUTTON1 : +
		addButton = new JButton("+");
		addButton.setToolTipText("addition");
		addButton.addActionListener(this);
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addButton.setBorderPainted(true);
		addButton.setBackground(Color.white);
		addButton.setForeground(Color.blue);
		addButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		// Equal weights let all operator buttons share the space evenly.
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(addButton, c);
		
		// COMMANDBUTTON2 : -
		subButton = new JButton("-");
		subButton.setToolTipText("substraction");
		subButton.addActionListener(this);
		subButton.setHorizontalTextPosition(SwingConstants.CENTER);
		subButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		subButton.setBorderPainted(true);
		subButton.setBackground(Color.white);
		subButton.setForeground(Color.blue);
		subButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(subButton, c);
		
		// COMMANDBUTTON3 : *
		mulButton = new JButton("*");
		mulButton.setToolTipText("multiplication");
		mulButton.addActionListener(this);
		mulButton.setHorizontalTextPosition(SwingConstants.CENTER);
		mulButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		mulButton.setBorderPainted(true);
		mulButton.setBackground(Color.white);
		mulButton.setForeground(Color.blue);
		mulButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(mulButton, c);
		
		// COMMANDBUTTON4 : /
		divButton = new JButton("/");
		divButton.setToolTipText("division");
		divButton.addActionListener(this);
		divButton.setHorizontalTextPosition(SwingConstants.CENTER);
		divButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		divButton.setBorderPainted(true);
		divButton.setBackground(Color.white);
		divButton.setForeground(Color.blue);
		divButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = GridBagConstraints.REMAINDER; // END ROW
		// REMAINDER ends the row, giving three rows of four buttons.
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(divButton, c);
		
		// COMMANDBUTTON5 : POW
		powButton = new JButton("x**y");
		powButton.setToolTipText("x powered with y");
		powButton.addActionListener(this);
		powButton.setHorizontalTextPosition(SwingConstants.CENTER);
		powButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		powButton.setBorderPainted(true);
		powButton.setBackground(Color.white);
		powButton.setForeground(Color.blue);
		powButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(powButton, c);
		
		// COMMANDBUTTON6 : SQRT
		sqrtButton = new JButton("sqrt");
		sqrtButton.setToolTipText("square root");
		sqrtButton.addActionListener(this);
		sqrtButton.setHorizontalTextPosition(SwingConstants.CENTER);
		sqrtButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		sqrtButton.setBorderPainted(true);
		sqrtButton.setBackground(Color.white);
		sqrtButton.setForeground(Color.blue);
		sqrtButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(sqrtButton, c);
		
		// COMMANDBUTTON7 : LOG10
		log10Button = new JButton("log10");
		log10Button.setToolTipText("logarithm with basis 10");
		log10Button.addActionListener(this);
		log10Button.setHorizontalTextPosition(SwingConstants.CENTER);
		log10Button.setVerticalTextPosition(SwingConstants.BOTTOM);
		log10Button.setBorderPainted(true);
		log10Button.setBackground(Color.white);
		log10Button.setForeground(Color.blue);
		log10Button.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(log10Button, c);
		
		// COMMANDBUTTON8 : LN
		lnButton = new JButton("ln");
		lnButton.setToolTipText("logarithm with basis e (natural logarithm)");
		lnButton.addActionListener(this);
		lnButton.setHorizontalTextPosition(SwingConstants.CENTER);
		lnButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		lnButton.setBorderPainted(true);
		lnButton.setBackground(Color.white);
		lnButton.setForeground(Color.blue);
		lnButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = GridBagConstraints.REMAINDER; // END ROW
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(lnButton, c);
		
		// COMMANDBUTTON9 : PI
		piButton = new JButton("PI");
		piButton.setToolTipText("PI constant");
		piButton.addActionListener(this);
		piButton.setHorizontalTextPosition(SwingConstants.CENTER);
		piButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		piButton.setBorderPainted(true);
		piButton.setBackground(Color.white);
		piButton.setForeground(Color.blue);
		piButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.weightx = 25;
		c.weighty = 33;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(piButton, c);
		
		// COMMANDBUTTON10 : e
		eButton = new JButton("e");
		eButton.setToolTipText("e constant");
		eButton.addActionListener(this);
		eButton.setHorizontalTextPosition(SwingConstants.CENTER);
		eButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		eButton.setBorderPainted(true);
		eButton.setBackground(Color.white);
		eButton.setForeground(Color.blue);
		eButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(eButton, c);
		
		// COMMANDBUTTON11 : (
		openParenButton = new JButton("(");
		openParenButton.setToolTipText("open bracket");
		openParenButton.addActionListener(this);
		openParenButton.setHorizontalTextPosition(SwingConstants.CENTER);
		openParenButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		openParenButton.setBorderPainted(true);
		openParenButton.setBackground(Color.white);
		openParenButton.setForeground(Color.blue);
		openParenButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = 1;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(openParenButton, c);
		
		// COMMANDBUTTON12 : )
		closeParenButton = new JButton(")");
		closeParenButton.setToolTipText("close bracket");
		closeParenButton.addActionListener(this);
		closeParenButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeParenButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeParenButton.setBorderPainted(true);
		closeParenButton.setBackground(Color.white);
		closeParenButton.setForeground(Color.blue);
		closeParenButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		
		// AND PLACE IT IN MESSAGE PANEL LAYOUT
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 25;
		c.weighty = 33;
		c.fill = GridBagConstraints.BOTH;
		matrixCommands.add(closeParenButton, c);

		controlPanel.add(matrixCommands, BorderLayout.NORTH);


		
		// CALCULATION FORMULA HERE
		formulaArea = new JTextArea();
		// to access formula text when user types in the area (focus listener)
		FormulaFocusListener listener = new FormulaFocusListener(this); 
		formulaArea.addFocusListener(listener);
		JScrollPane formulaScrollPane = new JScrollPane(formulaArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		formulaScrollPane.setPreferredSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize
				* 20));
		controlPanel.add(formulaScrollPane, BorderLayout.CENTER);
		
		
		// OP PANEL TO DEFINE/SELECT INPUT OBJECT AND SAVE SETTING
		JPanel opPanel = new JPanel();
		
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.insets = MainApp.borderInsets;
		c2.gridwidth = GridBagConstraints.REMAINDER; // END ROW
		opPanel.setLayout(gridbag2);
		
		// SELECT TARGET LAYER
		objectChooser = new JComboBox();
		objectChooser.addActionListener(this);
		// The chooser is still created in mode 12 because initSelectors and the event handler
		// refer to it.
		objectChooser.setMinimumSize(MainApp.largeButtonSize);
		c2.gridwidth = GridBagConstraints.REMAINDER;
		if(this.mode!=12) opPanel.add(objectChooser, c2);

		// CALCULATE ONLY ON SELECTED CONTENT
		selectedOnly = new JCheckBox(MainApp.localize("Berechnung nur auf Selektiertem"));
		selectedOnly.setToolTipText(MainApp
				.localize("Fuehrt die Berechnungen nur auf den vorselektierten Bereichen des Zielobjektes aus."));
		selectedOnly.setSelected(true);
		c2.gridwidth = GridBagConstraints.REMAINDER;
		opPanel.add(selectedOnly, c2);

		// ATTRIBUTE NAME FIELD (TO SAVE CALCULATION AS)
		nameField.setText("new_calculation");
		nameField
				.setToolTipText(MainApp
						.localize("<html>Gebe der Kalkulation einen Namen. Wird der Name mehrfach verwendet,<br>werden die alten Werte von den Neuen ueberschrieben.<br>Macht Sinn bei Rechnungen auf Selektionen.<html>"));
		nameField.setAutoscrolls(true);
		c2.gridwidth = 1;
		opPanel.add(nameField, c2);

		// SAVE CALCULATION
		if(this.mode != 12)
		{
			try
			{
				// If the image cannot be loaded, the NullPointerException falls back to a text
				// button.
				ImageIcon icon1 = new ImageIcon(ImageLoader.loadImage(MainApp.classPath, "images/SAVE.GIF", this));
				saveButton = new JButton(icon1);
			}
			catch (NullPointerException e1)
			{
				saveButton = new JButton(MainApp.localize("Speichern"));
			}
			saveButton.setToolTipText(MainApp
					.localize("Speichert die temporaer abgelegte Kalkulation im Zielformat ab."));
		}
		else
		{
			saveButton = new JButton(MainApp.localize("Hinzu"));
			saveButton.setToolTipText(MainApp
					.localize("Fuegt die Berechnung der Tabelle oder dem Objekt hinzu"));
		}
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(this);
		saveButton.setVisible(true);
		saveButton.setEnabled(true);
		c2.gridwidth = GridBagConstraints.REMAINDER;
		opPanel.add(saveButton, c2);

		// PARAMETER LIST
		parameterList = new JList();
		parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		parameterList.setToolTipText(MainApp
				.localize("Doppelklick mit linker Maus, sendet den Parameter in das Formel-Feld."));
		listScroll = new JScrollPane(parameterList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		listScroll.setPreferredSize(new Dimension(MainApp.fontSize * 20, MainApp.fontSize* 20));
		ParameterClickListener doubleClickListener = new ParameterClickListener(this);
		parameterList.addMouseListener(doubleClickListener);
		c2.gridwidth = GridBagConstraints.REMAINDER;
		opPanel.add(listScroll, c2);

		//INSERT SELECTED PARAMETER
		insertParamButton = new JButton("<--------");
		insertParamButton.setToolTipText(MainApp
				.localize("Sendet den Parameter in das Formel-Feld."));
		insertParamButton.addActionListener(this);
		insertParamButton.setHorizontalTextPosition(SwingConstants.CENTER);
		insertParamButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		insertParamButton.setBorderPainted(true);
		insertParamButton.setBackground(Color.white);
		insertParamButton.setForeground(Color.black);
		insertParamButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.BOTH;
		opPanel.add(insertParamButton, c2);
		
		//RUN SELECTED FORMULA
		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.setToolTipText(MainApp
				.localize("Startet die eingegebene Berechnung und speichert diese zunaechst temporaer ab."));
		applyButton.addActionListener(this);
		applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		applyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		applyButton.setBorderPainted(true);
		applyButton.setBackground(Color.white);
		applyButton.setForeground(Color.black);
		applyButton.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		controlPanel.add(applyButton, BorderLayout.SOUTH);

		add(controlPanel, BorderLayout.CENTER);
		add(opPanel, BorderLayout.EAST);

		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		add(progressBar, BorderLayout.SOUTH);

		// This must run last, because loading the choices fills parameterList and revalidates
		// listScroll, which have to exist by then.
		initSelectors();
	}
	
	/**
	 * Accesses the formula text written in formula area (<tt>formulaArea</tt>)
	 * and stores the text in the field <tt>formula</tt>. 
	 */
	final void syncFormulaText() {
		// Anything typed directly into the area is picked up here. Every button first calls this
		// so that appending does not discard the user's edits.
		formula = formulaArea.getText();
	}

	// INTERACTION HANDLER
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// SYMBOL +
		if (event.getSource() == addButton)
		{
			syncFormulaText();	// sync the formula text so we work on current version
			formula += " + ";
			formulaArea.setText(formula);
		}
		// SYMBOL -
		if (event.getSource() == subButton)
		{
			syncFormulaText();
			formula += " - ";
			formulaArea.setText(formula);
		}
		// SYMBOL *
		if (event.getSource() == mulButton)
		{
			syncFormulaText();
			formula += " * ";
			formulaArea.setText(formula);
		}
		// SYMBOL /
		if (event.getSource() == divButton)
		{
			syncFormulaText();
			formula += " / ";
			formulaArea.setText(formula);
		}
		// SYMBOL x^y
		if (event.getSource() == powButton)
		{
			// Symbols are always appended at the end of the text, never at the caret. The power
			// operator is added without spaces, for example "a" becomes "a**".
			syncFormulaText();
			formula += "**";
			formulaArea.setText(formula);
		}
		// SQRT
		if (event.getSource() == sqrtButton)
		{
			// The function is inserted with an empty bracket pair for the user to fill.
			syncFormulaText();
			formula += " sqrt[] ";
			formulaArea.setText(formula);
		}
		// LOG10
		if (event.getSource() == log10Button)
		{
			syncFormulaText();
			formula += " log10[] ";
			formulaArea.setText(formula);
		}
		// LN
		if (event.getSource() == lnButton)
		{
			syncFormulaText();
			formula += " ln[] ";
			formulaArea.setText(formula);
		}
		// PI
		if (event.getSource() == piButton)
		{
			syncFormulaText();
			formula += "PI";
			formulaArea.setText(formula);
		}
		// EULER'S
		if (event.getSource() == eButton)
		{
			syncFormulaText();
			formula += "e";
			formulaArea.setText(formula);
		}
		// PARENTHESES
		if (event.getSource() == openParenButton)
		{
			syncFormulaText();
			formula += "(";
			formulaArea.setText(formula);
		}
		if (event.getSource() == closeParenButton)
		{
			syncFormulaText();
			formula += ")";
			formulaArea.setText(formula);
		}
		// SELECTED LAYER VIA TARGET COMBOBOX
		if (event.getSource() == objectChooser)
		{
			// Combo events fired while the choices or parameters are being rebuilt are ignored
			// here.
			if (chooserActive == false) return;
			switch (mode)
			{
				// Selecting a target reloads the parameter list. The evaluator of the previous
				// target is then dropped.
				case 10:
					selectVoxel();
					break;
				case 11:
					selectGrid();
					break;
			}
			// REMOVE OLD RESULTS
			calculation = null;
		}
		// INSERT THE SELECTED PARAMETER
		if (event.getSource() == insertParamButton)
		{
			insertSelectedParam();
		}
		// RUN CALCULATION
		if (event.getSource() == applyButton)
		{
			runCalculation();
		}
		// SAVE RESULTS
		if (event.getSource() == saveButton)
		{
			// Both modes share saveResult, which branches on mode itself.
			switch (mode)
			{
				case 10:
					System.out.println("Voxel calculation will be saved");
					saveResult();
					break;
				case 11:
					System.out.println("Grid calculation will be saved");
					saveResult();
					break;
			}
		}
	}
	
	/**
	 * True at start. False from the start of a calculation until a save path is chosen.
	 */
	public boolean isCalcReady() {return calcReady;}
	
	// INITIALIZE OBJECT OPERATIONS
	private void initSelectors()
	{
		// Sets the tooltip and fills the combo box for the current mode.
		switch (mode)
		{
			case 10:
				objectChooser.setToolTipText(MainApp
						.localize("Waehle das Voxelmodell auf dem berechnet werden soll."));
				loadVoxelChoices();
				break;
			case 11:
				objectChooser
						.setToolTipText(MainApp
								.localize("Waehle das Raster, dessen Geometrie fuer das neue Raster verwendet werden soll."));
				loadGridChoices();
				break;
		}
	}

	// LOAD CHOICES FOR VOXELS
	private void loadVoxelChoices()
	{
		int i;

		// While the combo box is rebuilt, the action events it fires are ignored because
		// actionPerformed returns early on chooserActive == false. Without this, each addItem could
		// trigger selectVoxel on a half-built target list.
		chooserActive = false;

		// RESET THE LIST
		objectChooser.removeAllItems();
		targets.removeAllElements();

		// FILL LIST WITH NAMES
		try
		{
			Vector modelLayers = MainApp.mainWindow.getLayers();

			int size = modelLayers.size();
			for (i = 0; i < size; i++)
			{
				Layer layer = (Layer) modelLayers.get(i);
				// Only voxel models whose grid is flagged valid are offered. A null anywhere in
				// this chain ends the whole scan, and the models found before it are kept.
				if (layer instanceof VoxelModel && ((VoxelModel) layer).getVoxelData().getGridSpec().is3D)
				{
					objectChooser.addItem(layer.getName());
					targets.add(layer);
				}
			}

		}
		catch (NullPointerException e1)
		{
		}

		// The guard is lifted before the first item is selected, so setSelectedIndex(0) runs the
		// normal selection path and fills the parameter list.
		chooserActive = true;
		try
		{
			// On an empty combo box this throws IllegalArgumentException, which is swallowed, so
			// no target is selected and the parameter list is left unchanged.
			objectChooser.setSelectedIndex(0);
		}
		catch (IllegalArgumentException e1)
		{
		}
	}

	// LOAD THE GRID CHOICES
	private void loadGridChoices()
	{
		int i;

		chooserActive = false;

		// RESET THE LIST
		objectChooser.removeAllItems();
		targets.clear();

		// FILL LIST WITH NAMES
		try
		{
			Vector modelLayers = MainApp.mainWindow.getLayers();

			int size = modelLayers.size();
			for (i = 0; i < size; i++)
			{
				Layer layer = (Layer) modelLayers.get(i);
				// Height grid layers and grid views are offered alike, in layer order, and targets
				// stays index-aligned with the combo items.
				if (layer instanceof HeightGridLayer)
				{
					objectChooser.addItem(layer.getName());
					targets.add(layer);
				}
				else if (layer instanceof GridView)
				{
					objectChooser.addItem(layer.getName());
					targets.add(layer);
				}
			}

		}
		catch (NullPointerException e)
		{
		}

		chooserActive = true;
		try
		{
			objectChooser.setSelectedIndex(0);
		}
		catch (IllegalArgumentException e1)
		{
		}
	}

	// SELECT A VOXEL TO BE PROCESSED BY FORMULA
	// PRODUCES A VECTOR OF NAMES AS PARAMETERS
	private void selectVoxel()
	{

		int i;

		// The warning refers to the voxel selected before this change, if it still carries
		// calculated names. Reusing a calculation name on it overwrites the old values.
		if (selectedVoxel != null && !(selectedVoxel.getVoxelData().getGridSpec().tempPaths.isEmpty()))
		{
			JOptionPane
					.showMessageDialog(
							MainApp.mainWindow,
							MainApp.localize("ACHTUNG: das vorherige Voxel hat schon eine Kalkulation.")
									+ System.lineSeparator()
									+ MainApp
											.localize("Bitte den Namen der neuen Kalkulation aendern, sonst kann es zu Fehlern kommen!"),
							MainApp.localize("Wichtige Information"), JOptionPane.ERROR_MESSAGE);

		}

		// SELECTION IS MADE IN TARGETS LIST
		String selectedName = (String) objectChooser.getSelectedItem();
		int targetCount = targets.size();
		// The first target whose name equals the chosen item wins. If none matches, the previous
		// selection stays.
		for (i = 0; i < targetCount; i++)
			if (((Layer) targets.get(i)).getName().compareTo(selectedName) == 0)
			{
				selectedVoxel = (VoxelModel) targets.get(i);
				break;
			}

		// IF THERE ARE NO VOXELS, WE STOP HERE
		VoxelGrid voxelGrid = null;
		try
		{
			voxelGrid = selectedVoxel.getVoxelData().getGridSpec();
		}
		catch (NullPointerException e)
		{
		}
		if (voxelGrid == null)
		{
			// Without a voxel grid the parameter list keeps its old content.
			chooserActive = true;
			return;
		}

		fillParameters(voxelGrid);

	}

	// SELECT A RASTER TO BE PROCESSED BY FORMULA
	// PRODUCES A VECTOR OF NAMES AS PARAMETERS
	private void selectGrid()
	{

		int i;

		String selectedName = (String) objectChooser.getSelectedItem();
		int targetCount = targets.size();
		for (i = 0; i < targetCount; i++)
			if (((Layer) targets.get(i)).getName().compareTo(selectedName) == 0)
			{
				if (targets.get(i) instanceof GridView)
				{
					selectedGrid = (GridView) targets.get(i);
					selectedRaster = null;
				}

				// This check runs after the grid view check. A layer that is both types therefore
				// ends up as the selected raster.
				if (targets.get(i) instanceof HeightGridLayer)
				{
					selectedRaster = (HeightGridLayer) targets.get(i);
					selectedGrid = null;
				}
				break;
			}

		filterCompatible();
	}

	/**
	 * Fills the JList parameterList with the numerical variable names of voxelGrid as well as the
	 * calculated variables and all grid layers
	 */
	private void fillParameters(VoxelGrid voxelGrid)
	{

		// Same guard as in the choice loaders, held while the list data is replaced.
		chooserActive = false;

		// FIRST COPY ALL NONE STRING ATRIBUTE NAMES
		Vector parameterNames = voxelGrid.fieldNames;
		// The list is built in a fixed order: numeric attribute names first, then calculated
		// names, then all grid layers. names and types are parallel vectors, read by the same
		// index.
		Vector fullParameterList = new Vector();
		int parameterCount = parameterNames.size();
		for (int i = 0; i < parameterCount; i++)
			if (((String) voxelGrid.fieldTypes.get(i)).compareTo("string") != 0) fullParameterList
					.add((String) parameterNames.get(i));

		// AND ADD THE CALCULATED NAMES
		Vector calculatedNames = voxelGrid.tempPaths;
		int calculatedCount = calculatedNames.size();

		for (int i = 0; i < calculatedCount; i++)
			fullParameterList.add((String) calculatedNames.get(i));

		try
		{
			Vector modelLayers = MainApp.mainWindow.getLayers();

			int size = modelLayers.size();
			for (int j = 0; j < size; j++)
			{
				Layer layer = (Layer) modelLayers.get(j);
				if (layer instanceof HeightGridLayer || layer instanceof GridView)
				{
					// Grid layers are appended to targets here so that collectUsedObjects can pass
					// them to the evaluator as formula inputs.
					if (!targets.contains(layer)) targets.add(layer);
					fullParameterList.add(layer.getName());
				}
			}

		}
		catch (NullPointerException e1)
		{
		}

		parameterList.setListData(fullParameterList);
		listScroll.revalidate();
		chooserActive = true;

	}

	// THIS FUNCTION FILLS COMPATIBLE GRID PARAMETERS
	private void filterCompatible()
	{

		chooserActive = false;

		// THE FULL PARAMETER LIST STARTS FRESH
		Vector fullParameterList = new Vector();

		// THE FIRST PART SIMPLY COLLECTS DATA FROM SELECTED LAYER
		double w = 0f, e = 0f, n = 0f;
		int x = 0, y = 0;

		// With no raster or grid selected, the reference geometry stays all zeros.
		if (selectedRaster != null)
		{
			w = selectedRaster.getGrid().getCellSize();
			e = selectedRaster.getGrid().getOriginX();
			n = selectedRaster.getGrid().getOriginY();
			x = selectedRaster.getGrid().getXCoords().length;
			y = selectedRaster.getGrid().getYCoords().length;
		}
		if (selectedGrid != null)
		{
			w = selectedGrid.getGrid().getCellSize();
			e = selectedGrid.getGrid().getOriginX();
			n = selectedGrid.getGrid().getOriginY();
			x = selectedGrid.getGrid().getXCoords().length;
			y = selectedGrid.getGrid().getYCoords().length;
		}

		// SECOND PART RUNS THROUGH LAYERS TO SELECT COMPATIBLES
		try
		{

			Vector modelLayers = MainApp.mainWindow.getLayers();

			int size = modelLayers.size();
			// These placeholders are reset for every grid layer, so values from the previous layer
			// never carry over into the comparison.
			double w1 = 1e33;
			double e1 = 1e33;
			double n1 = 1e33;
			int x1 = -10;
			int y1 = -10;
			// A layer is listed as compatible only when its geometry matches the selected one.
			// Cell size must agree within 1e-6, origin X and Y within 0.001, and the column and
			// row counts exactly. Example: with a reference of cell size 10, origin (1000, 2000)
			// and 200 x 150 cells, a layer at origin X 1000.0005 matches, but one at 1000.002 does
			// not. The selected layer always matches itself.
			for (int j = 0; j < size; j++)
			{
				Layer layer1 = (Layer) modelLayers.get(j);

				if (layer1 instanceof HeightGridLayer || layer1 instanceof GridView)
				{
					w1 = 1e33;
					e1 = 1e33;
					n1 = 1e33;
					x1 = -10;
					y1 = -10;
					if (layer1 instanceof HeightGridLayer)
					{
						w1 = ((HeightGridLayer) layer1).getGrid().getCellSize();
						e1 = ((HeightGridLayer) layer1).getGrid().getOriginX();
						n1 = ((HeightGridLayer) layer1).getGrid().getOriginY();
						x1 = ((HeightGridLayer) layer1).getGrid().getXCoords().length;
						y1 = ((HeightGridLayer) layer1).getGrid().getYCoords().length;
					}
					else if (layer1 instanceof GridView)
					{
						w1 = ((GridView) layer1).getGrid().getCellSize();
						e1 = ((GridView) layer1).getGrid().getOriginX();
						n1 = ((GridView) layer1).getGrid().getOriginY();
						x1 = ((GridView) layer1).getGrid().getXCoords().length;
						y1 = ((GridView) layer1).getGrid().getYCoords().length;
					}

					// NOW COMPARE THE ACTIVE LAYERS AND ADD THEM
					if ((Math.abs(w - w1) > 1.0E-6) || (Math.abs(e - e1) > 0.001)
							|| (Math.abs(n - n1) > 0.001) || (Math.abs(x - x1) > 1.0E-6)
							|| (Math.abs(y - y1) > 1.0E-6)) continue;

					fullParameterList.add(layer1.getName());
				} // ENDOF IF GRID

			} // NEXT J LAYER

		}
		catch (NullPointerException e1)
		{
		}

		parameterList.setListData(fullParameterList);
		listScroll.revalidate();
		chooserActive = true;

	}

	// SEND THE SELECTED PARAMETER TO THE FORMULA AREA
	// IT IS MARKED AS AN ATTRIBUTE ("XXX")
	private void insertSelectedParam()
	{
		// Parameter names are wrapped in double quotes, so elev becomes "elev". Nothing is added
		// when no entry is selected or the entry is empty.
		String result = (String) parameterList.getSelectedValue();

		// NULL FOR EVERY EMPTY FIELD
		if (result == null) return;

		// DO NOT INSERT IF THERE IS NO VALUE
		if (result.equals("")) return;

		// NEVER INSERT WITHOUT QUOTED NAMES
		result = new String("\"" + result + "\"");

		// SYNC WITH THE TEXT AREA BEFORE APPENDING
		syncFormulaText();
		formula += result;
		formulaArea.setText(formula);		
	}
	
	/**
	 * Does the same as insertSelectedParam, for a name given directly instead of the list
	 * selection.
	 */
	void appendQuoted(String element) {
		String result = element;
		
		// NULL FOR EVERY EMPTY FIELD
		if (result == null) return;

		// DO NOT INSERT IF THERE IS NO VALUE
		if (result.equals("")) return;

		// NEVER INSERT WITHOUT QUOTED NAMES
		result = new String("\"" + result + "\"");

		// SYNC WITH THE TEXT AREA BEFORE APPENDING
		syncFormulaText();
		formula += result;
		formulaArea.setText(formula);
	}

	// COLLECT LAYER INFO FROM FORMULA IF NEEDED
	private void collectUsedObjects()
	{

		String formulaString = formula;
		ListModel listModel = parameterList.getModel();

		// WE RUN THROUGH ALL AVAILABLE TARGETS
		int targetsCount = targets.size();
		// Grid layers count as used when their name occurs anywhere in the formula text. This is a
		// substring test, so a layer named "a" also counts when the formula mentions "area". A
		// layer is also taken only if its name is currently in the parameter list. In raster mode
		// that list holds only compatible layers.
		for (int j = 0; j < targetsCount; j++)
			// ONLY GRID LAYERS
			if (targets.get(j) instanceof HeightGridLayer || targets.get(j) instanceof GridView)
			{

				// AND WE RESOLVE ONLY ACTUALLY REFERENCED OBJECTS
				if (formulaString.contains(((Layer) targets.get(j)).getName()))
				{
					int listLength = listModel.getSize();
					for (int i = 0; i < listLength; i++)
					{
						String string = (String) listModel.getElementAt(i);

						if (string.compareTo(((Layer) targets.get(j)).getName()) == 0)
						{
							usedObjects.add((Layer) targets.get(j));
						}
					}
				}
			}

	}

	// VALIDATE AND RUN THE FORMULA ON THE SELECTED OBJECT
	private void runCalculation()
	{
		byte active[];

		// The calculation is not ready from here until a save path is chosen in saveResult.
		// isCalcReady reports this state to callers.
		calcReady = false;
		//RESET THE PROGRESS BAR
		progressBar.setValue(0);
		// The bar is painted immediately, because the calculation below runs synchronously inside
		// the action handler. A queued repaint would only show once the calculation has finished.
		progressBar.update(progressBar.getGraphics());

		// CLEAN THE OLD DATA
		usedObjects.clear();
		//WRITE THE USED OBJECTS
		if(mode == 10 || mode == 11) collectUsedObjects();

		switch (mode)
		{
			case 10:
				if (selectedVoxel == null) break;
				byte mask[][][] = selectedVoxel.getVoxelData().getVisibilityFlags();
				// When the checkbox is cleared, the evaluator gets no mask and works on every
				// cell.
				if (!selectedOnly.isSelected()) mask = null;
				//RESETTING DATA
				calculation = null;
				//NOW FILLING THE VALUES
				calculation = new FormulaEvaluator(nameField.getText(), selectedVoxel.getVoxelData()
						.getGridSpec(), mask, formula, usedObjects);
				//LOOKING FOR ERRORS
				calculation.validate();
				if (calculation.getErrors() == null)
				{
					if (calculation.calculate(progressBar))
					{
						// After a successful run the parameter list is refreshed, so the new
						// calculated name can be used in the next formula.
						fillParameters(selectedVoxel.getVoxelData().getGridSpec());
					}
				}
				else
					showErrors();
				break;
			case 11:
				active = null;
				savedPath = "";
				// A selected raster is checked first. selectGrid leaves at most one of
				// selectedRaster and selectedGrid set.
				if (selectedRaster != null)
				{
					active = selectedOnly.isSelected() ? selectedRaster.getGrid().getMask() : null;
					calculation = null;
					calculation = new FormulaEvaluator(nameField.getText(), selectedRaster.getGrid(),
							active, formula, usedObjects);

				}
				else if (selectedGrid != null)
				{
					active = selectedOnly.isSelected() ? selectedGrid.getGrid().getMask() : null;
					calculation = null;
					calculation = new FormulaEvaluator(nameField.getText(), selectedGrid.getGrid(),
							active, formula, usedObjects);

				}

				if (calculation != null)
				{
					calculation.validate();
					if (calculation.getErrors() == null)
					{
						// The evaluator's temporary output path is kept, because saveResult reads
						// the raster values back from it.
						if (calculation.calculate(progressBar))
						{
							// REMEMBER FILE
							savedPath = calculation.tempPath;
						}
					}
					else
						showErrors();
				}
				break;
		}
	}

	/**
	 * Writes the errors with error codes to a string and shows them with JOptionPane
	 */
	private void showErrors()
	{
		// Only error codes 1 to 6 get a text. Other codes add nothing, but the dialog with its
		// heading is still shown.
		String errorDescription = "";
		int errorCount = calculation.getErrors().size();
		int errorCode = -1;

		for (int i = 0; i < errorCount; i++)
		{
			errorCode = ((Integer) calculation.getErrors().get(i)).intValue();

			switch (errorCode)
			{
				// The numbers are the error codes reported by the evaluator.
				case 1:
					errorDescription = errorDescription
							+ MainApp.localize("Klammern sind nicht richtig gesetzt. ")
							+ System.lineSeparator();
					break;
				case 2:
					errorDescription = errorDescription
							+ MainApp.localize("An der ersten Position steht keine Variable. ")
							+ System.lineSeparator();
					break;
				case 3:
					errorDescription = errorDescription
							+ MainApp.localize("Einsatz einer defekten Variable. ")
							+ System.lineSeparator();
					break;
				case 4:
					errorDescription = errorDescription
							+ MainApp.localize("Die Anzahl der Operatoren stimmt nicht. ")
							+ System.lineSeparator();
					break;
				case 5:
					errorDescription = errorDescription
							+ MainApp.localize("Syntax ist nicht kompatibel. ")
							+ System.lineSeparator();
					break;
				case 6:
					errorDescription = errorDescription
							+ MainApp.localize("Die Uebergabe der Daten zum Rechner funktioniert nicht. ")
							+ System.lineSeparator();
					break;
			}

		}
		errorDescription = MainApp.localize("Formel hat folgende Fehler: ")
				+ System.lineSeparator() + errorDescription;
		JOptionPane.showMessageDialog(MainApp.mainWindow, errorDescription,
				MainApp.localize("Formelcheck"), JOptionPane.ERROR_MESSAGE);
	}

	// SAVE THE RESULT
	// CALCULATION MUST BE DONE SUCCESSFULLY
	private void saveResult()
	{
		String path = "";
		switch (mode)
		{
			case 10:
				// ASK WHETHER TO ADD TO THE VOXEL OR TO CREATE A NEW ONE
				int answer_1 = -1;
				// The dialog offers yes, no and cancel. OK_OPTION and YES_OPTION share the same
				// value in Swing, so the first branch handles "yes". Closing the dialog is handled
				// like cancel.
				String s = MainApp
						.localize("Soll die Berechnung zum Voxel hinzugefuegt werden (Ja)? (Nein => neues Voxel wird erstellt)");
				answer_1 = JOptionPane.showConfirmDialog(MainApp.mainWindow, s,
						MainApp.localize("Berechnung speichern"), JOptionPane.YES_NO_CANCEL_OPTION);
				// Cancel and closing the dialog keep the calculated names on the voxel grid.
				if (answer_1 == JOptionPane.CANCEL_OPTION || answer_1 == JOptionPane.CLOSED_OPTION) return;
				else if (answer_1 == JOptionPane.OK_OPTION)
				{
					VoxelGrid voxelGrid = selectedVoxel.getVoxelData().getGridSpec();

					Vector fileTypes = new Vector();
					Vector fileExtensions = new Vector();

					fileTypes.add(new String(MainApp.localize("3D-ASC Grids  *.CSV")));
					fileExtensions.add(new String("CSV"));

					fileTypes.add(new String(MainApp.localize("3D-ASC Grids  *.RVMD")));
					fileExtensions.add(new String("RVMD"));

					fileTypes.add(new String(MainApp.localize("3D-Binary Grids  *.RVMDH")));
					fileExtensions.add(new String("RVMDH"));

					path = FileDialogs.saveFile(MainApp.localize("Voxel-Modell auswaehlen"),
							fileTypes, fileExtensions, MainApp.mainWindow);

					if (path != null)
					{
						// The calculation counts as saved as soon as a path is chosen, before
						// writing. A failed text write resets the flag again.
						calcReady = true;
						
						//TEXT FILE
						if(!path.endsWith("RVMDH") && !path.endsWith("rvmdh"))
						{
							// Only paths ending in "RVMDH" or "rvmdh" are written as binary. Every
							// other ending, including CSV and RVMD or a mixed-case form, is
							// written as text.
							PrintWriter file = null;
							try
							{
								file = new PrintWriter(new BufferedWriter(new FileWriter(path)));
		
								if (voxelGrid.descriptor == null) GridFileWriter.copyAsciiGrid(voxelGrid,(Vector) null,(String[])null,file,progressBar);
								else GridFileWriter.writeAsciiGrid(voxelGrid,(Vector)null,(String[])null,file,progressBar);
		
								file.flush();
								file.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
								JOptionPane.showMessageDialog(MainApp.mainWindow,
										MainApp.localize("Die Datei konnte nicht gespeichert werden.")
												+ System.lineSeparator() + e.toString(),
										MainApp.localize("Berechnung speichern"), JOptionPane.ERROR_MESSAGE);
								calcReady = false;
								return;
							}
							finally
							{
								if (file != null) file.close();
							}
						}
						//BINARY FILES
						else
						{
							if (voxelGrid.descriptor == null)
								GridFileWriter.convertAsciiToBinaryGrid(voxelGrid, null, null, path, progressBar);
							else GridFileWriter.writeBinaryGrid(voxelGrid, null, null, path, progressBar);
						}
					}
				}
				else if (answer_1 == JOptionPane.NO_OPTION)
				{
					VoxelGrid voxelGrid = selectedVoxel.getVoxelData().getGridSpec();
					Vector fileTypes = new Vector();
					Vector fileExtensions = new Vector();

					fileTypes.add(new String(MainApp.localize("3D-ASC Grids  *.CSV")));
					fileExtensions.add(new String("CSV"));

					fileTypes.add(new String(MainApp.localize("3D-ASC Grids  *.RVMD")));
					fileExtensions.add(new String("RVMD"));

					fileTypes.add(new String(MainApp.localize("3D-Binary Grids  *.RVMDH")));
					fileExtensions.add(new String("RVMDH"));

					path = FileDialogs.saveFile(MainApp.localize("Voxel-Modell auswaehlen"),
							fileTypes, fileExtensions, MainApp.mainWindow);

					if (path != null)
					{
						calcReady = true;

						// TEXT FILE
						if (!path.endsWith("RVMDH") && !path.endsWith("rvmdh"))
						{
							GridFileWriter.writeAsciiGridFile(voxelGrid, path);
						}
						// BINARY FILE
						else
						{
							GridFileWriter.writeGridFiles(voxelGrid, path);
						}
					}
				}
				// This runs after a yes or no answer. The calculated names are queued for
				// cleanTempFiles and then cleared. The next calculation on this voxel therefore
				// starts with no calculated names, and the warning in selectVoxel stays quiet.
				VoxelGrid voxelGrid = selectedVoxel.getVoxelData().getGridSpec();
				int size = voxelGrid.tempPaths.size();
				for (int i = 0; i < size; i++)
				{
					tempFiles.add(((String) voxelGrid.tempPaths.get(i)));
				}
				// The same grid object as voxelGrid above, cleared after its names are queued.
				selectedVoxel.getVoxelData().getGridSpec().tempPaths.clear();
				break;
			case 11:
				if (savedPath.equals("")) return;

				Vector fileTypes = new Vector();
				Vector fileExtensions = new Vector();

				fileTypes.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
				fileExtensions.add(new String("GRD"));

				fileTypes.add(new String(MainApp.localize("GeoObject Grid *.RST")));
				fileExtensions.add(new String("RST"));

				fileTypes.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
				fileExtensions.add(new String("BGRID"));

				fileTypes.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
				fileExtensions.add(new String("BGF"));

				fileTypes.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
				fileExtensions.add(new String("ASC"));

				path = FileDialogs.saveFile(MainApp.localize("Raster Namen auswaehlen"), fileTypes,
						fileExtensions, MainApp.mainWindow);
				
				if (path != null)
				{
					calcReady = true;

					ElevationGrid result = null;
					// The result takes its geometry from a copy of the selected grid. This way the
					// layer itself is not changed.
					if (selectedRaster != null) result = selectedRaster.getGrid().copy();
					else if (selectedGrid != null) result = selectedGrid.getGrid().copy();
					else return;

					// The temporary file is read as floats, as many as the copied grid holds.
					result.setValues(GridFileWriter.readFloatArray(savedPath,
							result.getRawValues().length));
					result.save(path, FileNameUtils.getExtension(path));
				}
				// The temporary file is queued for deletion even when the save dialog was
				// cancelled. The early return above skips this only when no grid is selected.
				tempFiles.add(savedPath);
				break;
		}
	}
	
	protected void cleanTempFiles()
	{
		// Only the file name of each entry is used, and it is deleted from java.io.tmpdir. Entries
		// therefore have to name files that sit in that directory.
		int tempSize = tempFiles.size();
		for (int i = 0; i < tempSize; i++)
			FileNameUtils.deleteFileAt(System.getProperty("java.io.tmpdir"),
					FileNameUtils.getFileName((String) tempFiles.get(i)));
	}

}
