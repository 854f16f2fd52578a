/*
 * A modal Swing dialog edits how a borehole column is drawn: the 2D width, the 3D diameter, four
 * attribute columns with texture switches, the text size, label options and the depth modes.
 * loadSettings and editSettings fill the widgets from a LogLayout and choose which attribute list
 * the four combos offer: MainApp.attributes, or MainApp.syntheticAttributes with an extra
 * localized "Schicht" entry. Combo choices are cached in the column values by actionPerformed.
 * storeSettings and writeTo read those cached values together with the other widgets. The
 * package-private fields are read and written by the button listener classes. Every call to
 * setVisible(true) rebuilds the combos from the current settings, so a layout must be bound before
 * the dialog is shown.
 */
package app.quabebex;

import profile.Layer;

import app.CrossSectionLayout;
import app.LogLayout;
import app.MainApp;
import app.listener.Observer;
import image.JarImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal settings dialog for the quabebex column. loadSettings or editSettings binds it to a
 * LogLayout; storeSettings writes the fields back into that same object, and writeTo copies them
 * into a CrossSectionLayout.
 */
public class BoreProfileDialog extends JDialog
						   implements ActionListener, ChangeListener
{
	/**
	 * Observer that ApplyListener calls after storeSettings; it may stay null.
	 */
	Observer listener = null;
    /**
     * LogLayout being edited, held by reference; storeSettings writes straight into the caller's
     * object and only creates a new one while this is still null.
     */
    LogLayout settings = null;
    /**
     * CancelListener reloads the widgets from this object; every shown assignment points it at the
     * same object as settings.
     */
    LogLayout savedSettings = null;
    /**
     * Returned by getCancelState; CancelListener assigns this same value again when Cancel is
     * pressed.
     */
    String cancelState = "Canceld";
	/**
	 * Chooses which list setVisible uses to refill the combos: loadSettings clears it,
	 * editSettings sets it.
	 */
	private boolean useLayerNames = false;
	/**
	 * Last non-empty choice in column1Combo, or null after an empty string is chosen;
	 * storeSettings and writeTo copy this cached value, not the combo's current item.
	 */
	private String column1Value;
	private String column2Value;
	private String column3Value;
	private String column4Value;
	private JButton logsButton;
	private JTextField width2dField;
	private JTextField diameter3dField;
	private JTextField textSizeField;
	private JButton okButton;
	private JButton applyButton;
	private JCheckBox texture1Box;
	private JCheckBox texture2Box;
	private JCheckBox texture3Box;
	private JCheckBox texture4Box;
	private JCheckBox showDepthBox;
	private JCheckBox showAllTextBox;
	private JCheckBox relativeDepthBox;
	private JCheckBox absoluteDepthBox;
	private JCheckBox showDescriptionBox;
	/**
	 * Scratch initial text, reassigned before each numeric field is created.
	 */
	private String defaultText;
	/**
	 * Holds the log column setup: it is loaded from getLogSettings when a layout is bound and read
	 * back by writeTo.
	 */
	LogSettingsDialog logDialog = new LogSettingsDialog();
	BoreProfileDialog self = null;
	private JComboBox column1Combo = null;
	private JComboBox column2Combo = null;
	private JComboBox column3Combo = null;
    /**
     * Layer that ApplyListener refreshes after applying; it may stay null.
     */
    Layer callback;
	private JComboBox column4Combo = null;
    
  /**
   * Builds every widget in one GridBagLayout and ends by calling storeSettings, so settings is
   * never null after construction.
   */
  public BoreProfileDialog()
  {
  	JLabel label;
    
  	// This switches the shared ToolTipManager to heavyweight popups, so the change holds for the
  	// whole application, not only for this dialog.
  	ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		Image icon = JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this);
		setIconImage(icon);
		addWindowListener(new DialogCloseListener(this));
    // Being modal, setVisible(true) blocks the caller until a button hides the dialog.
    setModal(true);
    self = this;
    setTitle(MainApp.localize("Bohrprofil Einstellungen"));
    toFront();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    getContentPane().setLayout(gbl);
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = MainApp.borderInsets;
	// Only this later WEST anchor takes effect, so cells are left-aligned. Throughout, gridwidth 1
	// keeps adding cells to the current row and REMAINDER ends the row.
	gbc.anchor = GridBagConstraints.WEST;
    label = new JLabel(MainApp.localize("Breite der Bohrsaeule (>0...10000)  2D"));
    label.setToolTipText(MainApp.localize("Einstellung der Bohrbreite 2D in realen Einheiten"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
    defaultText = new String("35");
    width2dField = new JTextField(8);
    width2dField.setText(defaultText);
    // Accepts 0.0001 to 10000 inclusive; the same instance serves as action listener and focus
    // listener.
    RangeValidator validator = new RangeValidator(this, 0.0001F, 10000.0F);
    width2dField.addActionListener(validator);
    width2dField.addFocusListener(validator);
    getContentPane().add(width2dField, gbc);
    // The 2D field kept gridwidth 1, so this label and the 3D field share its row, and the
    // REMAINDER on the 3D field ends that row.
    label = new JLabel(MainApp.localize("Durchmesser 3D"));
    label.setToolTipText(MainApp.localize("Einstellung des Bohrdurchmessers 3D in realen Einheiten"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
    defaultText = new String("35");
    diameter3dField = new JTextField(8);
    diameter3dField.setText(defaultText);
    RangeValidator dValidator = new RangeValidator(this, 0.0001F, 10000.0F);
    diameter3dField.addActionListener(dValidator);
    diameter3dField.addFocusListener(dValidator);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(diameter3dField, gbc);
    label = new JLabel(MainApp.localize("1. Spalten- oder Parametername ?"));
    label.setToolTipText(MainApp.localize("Angabe der Feldnummer oder eines Parameternamens fuer die erste Spalte der Bohrsaeule"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
    // The combo stays empty until fillComboBoxes or fillComboBoxesForLayers runs; its action
    // events update column1Value.
    column1Combo = new JComboBox();
	// A fixed 100x20 size keeps the width independent of the longest attribute name.
	column1Combo.setPreferredSize(new Dimension(100, 20));
	column1Combo.setMinimumSize(new Dimension(100, 20));
	column1Combo.addActionListener(this);
	getContentPane().add(column1Combo, gbc);
  gbc.gridwidth = 1;    
    texture1Box = new JCheckBox(MainApp.localize("Texturen"), false);
    texture1Box.setToolTipText(MainApp.localize("Ein- oder abschalten der Texturen fuer die Bohrsaeule"));
    texture1Box.setForeground(new Color(0,0,0));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(texture1Box, gbc);
    label = new JLabel(MainApp.localize("2. Spalten- oder Parametername ?"));
    label.setToolTipText(MainApp.localize("Angabe der Feldnummer oder eines Parameternamens fuer die zweite Spalte der Bohrsaeule"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
	column2Combo = new JComboBox();
	column2Combo.setPreferredSize(new Dimension(100, 20));
	column2Combo.setMinimumSize(new Dimension(100, 20));
	column2Combo.addActionListener(this);
	getContentPane().add(column2Combo, gbc);
  gbc.gridwidth = 1;    
    texture2Box = new JCheckBox(MainApp.localize("Texturen"), false);
    texture2Box.setToolTipText(MainApp.localize("Ein- oder abschalten der Texturen fuer die Bohrsaeule"));
    texture2Box.setForeground(new Color(0,0,0));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(texture2Box, gbc);
    label = new JLabel(MainApp.localize("3. Spalten- oder Parametername ?"));
    label.setToolTipText(MainApp.localize("Angabe der Feldnummer oder eines Parameternamens fuer die dritte Spalte der Bohrsaeule"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
	column3Combo = new JComboBox();
	column3Combo.setPreferredSize(new Dimension(100, 20));
	column3Combo.setMinimumSize(new Dimension(100, 20));
	column3Combo.addActionListener(this);
	getContentPane().add(column3Combo, gbc);
  gbc.gridwidth = 1;    
    texture3Box = new JCheckBox(MainApp.localize("Texturen"), false);
    texture3Box.setToolTipText(MainApp.localize("Ein- oder abschalten der Texturen fuer die Bohrsaeule"));
    texture3Box.setForeground(new Color(0,0,0));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(texture3Box, gbc);
    label = new JLabel(MainApp.localize("4. Spalten- oder Parametername ?"));
    label.setToolTipText(MainApp.localize("Angabe der Feldnummer oder eines Parameternamens fuer die zweite Spalte der Bohrsaeule"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
	column4Combo = new JComboBox();
	column4Combo.setPreferredSize(new Dimension(100, 20));
	column4Combo.setMinimumSize(new Dimension(100, 20));
	column4Combo.addActionListener(this);
	getContentPane().add(column4Combo, gbc);
  gbc.gridwidth = 1;    
    texture4Box = new JCheckBox(MainApp.localize("Texturen"), false);
    texture4Box.setToolTipText(MainApp.localize("Ein- oder abschalten der Texturen fuer die Bohrsaeule"));
    texture4Box.setForeground(new Color(0,0,0));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(texture4Box, gbc);
    label = new JLabel(MainApp.localize("Textgroesse"));
    label.setToolTipText(MainApp.localize("Einstellen der Textgroesse fuer die Beschriftung"));
    label.setForeground(new Color(0,0,0));
    gbc.gridwidth = 1;
    getContentPane().add(label, gbc);
    defaultText = new String("12");
    textSizeField = new JTextField(8);
    textSizeField.setText(defaultText);
    // Unlike the width fields, the lower bound here is 0, so a text size of "0" passes the check.
    RangeValidator dValidator2 = new RangeValidator(this, 0.0F, 100.0F);
    textSizeField.addActionListener(dValidator2);
    textSizeField.addFocusListener(dValidator2);
    gbc.gridwidth = 1;
    getContentPane().add(textSizeField, gbc);
    showAllTextBox = new JCheckBox(MainApp.localize("Alle Texte anzeigen"), false);
    showAllTextBox.setToolTipText(MainApp.localize("Ein- oder abschalten aller Schichtbeschreibung"));
    showAllTextBox.setForeground(new Color(0,0,0));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(showAllTextBox, gbc);
  gbc.gridwidth = 1;
    showDepthBox = new JCheckBox(MainApp.localize("Schichtteufe anzeigen"), true);
    showDepthBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Schichtteufendarstellung"));
    showDepthBox.setForeground(new Color(0,0,0));
    getContentPane().add(showDepthBox, gbc);
  gbc.gridwidth = 1;    
	showDescriptionBox = new JCheckBox(MainApp.localize("Schichtbeschreibung anzeigen"), true);
	showDescriptionBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Schichtbeschreibung"));
	showDescriptionBox.setForeground(new Color(0,0,0));
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	getContentPane().add(showDescriptionBox, gbc);
  gbc.gridwidth = 1;    
	// Both depth boxes start selected; stateChanged makes sure at least one of them stays on.
	relativeDepthBox = new JCheckBox(MainApp.localize("Relative Tiefen"), true);
	relativeDepthBox.setToolTipText(MainApp.localize("Darstellung der Schichttiefen mit relativen Werten - Meter unter Bohransatzhoehe"));
	relativeDepthBox.addChangeListener(this);
	getContentPane().add(relativeDepthBox, gbc);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	absoluteDepthBox = new JCheckBox(MainApp.localize("Absolute Tiefen"), true);
	absoluteDepthBox.setToolTipText(MainApp.localize("Darstellung der Schichttiefen mit absoluten Werten - Meter zu NN"));
	absoluteDepthBox.addChangeListener(this);
	getContentPane().add(absoluteDepthBox, gbc);
    // The OK, Apply, Cancel and Logs buttons end up with gridwidth 1 and share one row.
    okButton = new JButton(MainApp.localize("OK"));
    okButton.addActionListener(okListener());
    gbl.setConstraints(okButton, gbc);
    gbc.gridwidth = 1;
    getContentPane().add(okButton, gbc);
    okButton.setEnabled(true);
    applyButton = new JButton(MainApp.localize("Uebernehmen"));
    applyButton.addActionListener(applyListener());
    gbc.gridwidth = 1;
    getContentPane().add(applyButton, gbc);
    applyButton.setEnabled(true);
    applyButton.setVisible(true);
    JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
    cancelButton.addActionListener(cancelListener());
    gbl.setConstraints(cancelButton, gbc);
    getContentPane().add(cancelButton, gbc);
    logsButton = new JButton(MainApp.localize("Logs"));
    logsButton.addActionListener(logsListener());
    gbl.setConstraints(logsButton, gbc);
    getContentPane().add(logsButton, gbc);
    // The packed size grows by 20 pixels in each direction and is then fixed.
    pack();
	setSize(getWidth() + 20, getHeight() + 20);
	setResizable(false);
	column1Combo.setEditable(false);
	column2Combo.setEditable(false);
	column3Combo.setEditable(false);
	column4Combo.setEditable(false);
	// This captures the defaults into a new LogLayout: width 35.0, diameter 35.0, font size 12 and
	// all column values still null. Without it, fillComboBoxes and getSettings would meet a null
	// settings before any layout is loaded.
	storeSettings();
  }
  
  /**
   * Leaves only Apply, Cancel and Logs, so closing goes through Cancel or the window listener.
   */
  public void hideOkButton()
  {
    okButton.setVisible(false);	
  }
  
  public void setListener(Observer l)
  {
    listener = l;	  
  }
  
  public void setCallback(Layer callback)
  {
    this.callback = callback;	  
  }
  
  /**
   * Records a combo choice in the matching column value, and an empty string becomes null. A null
   * selection, as when a combo is emptied during a refill, returns early and keeps the previous
   * value. Items must be Strings because of the cast.
   */
  public void actionPerformed(ActionEvent e)
  {
	  if (e.getSource() == column1Combo)
	  {
		  if (column1Combo.getSelectedItem() == null) return;
		  if (((String)column1Combo.getSelectedItem()).length() > 0)
		      column1Value = (String)column1Combo.getSelectedItem();
		  else
			  column1Value = null;
	  }
	  if (e.getSource() == column2Combo)
	  {
		  if (column2Combo.getSelectedItem() == null) return;
		  if (((String)column2Combo.getSelectedItem()).length() > 0)
		    column2Value = (String)column2Combo.getSelectedItem();
		  else
			column2Value = null;
	  }
	  if (e.getSource() == column3Combo)
	  {
		  if (column3Combo.getSelectedItem() == null) return;
		  if (((String)column3Combo.getSelectedItem()).length() > 0)
		    column3Value = (String)column3Combo.getSelectedItem();
		  else
			  column3Value = null;
	  }
	  if (e.getSource() == column4Combo)
	  {
		  if (column4Combo.getSelectedItem() == null) return;
		  if (((String)column4Combo.getSelectedItem()).length() > 0)
		    column4Value = (String)column4Combo.getSelectedItem();
		  else
			  column4Value = null;
	  }
  }

  // liefere Listener der Canceln behandelt
  private ActionListener cancelListener()
  {
    return new CancelListener(this);	  
  }
 
  // liefere Listener der Uebernehmen behandelt
  private ActionListener applyListener()
  {
    return new ApplyListener(this);	  
  }

  // liefere Listener der Logs behandelt
  private ActionListener logsListener()
  {
    return new LogsListener(this);	  
  }

  // Kopiere die Compoentenwerte in das LEY
  void storeSettings()
  { 
    // Only the constructor's call finds settings still null; later calls write into the bound
    // caller object.
    if (settings == null) settings = new LogLayout(); 
    try
    {
      // Only a parse failure falls back to 100, for example "abc" gives 100. An out-of-range
      // "20000" is stored as entered, because range checks happen only in RangeValidator.
      float f = Float.parseFloat(width2dField.getText());
      settings.width = f;	
    }	
    catch (NumberFormatException num)
    {
      settings.width = 100;	
    }
    try
    {
      float f = Float.parseFloat(diameter3dField.getText());
      settings.width3D = f;	
    }	
    catch (NumberFormatException num)
    {
      settings.width3D = 100;	
    }
	settings.labelVisible = showDescriptionBox.isSelected();
    settings.depthLabel = showDepthBox.isSelected(); 
    settings.wholeText = showAllTextBox.isSelected();
    settings.texture1 = texture1Box.isSelected();
    // The cached values are used, so a combo that never fired an event contributes whatever value
    // was cached before.
    settings.column1 = column1Value;
    settings.texture2 = texture2Box.isSelected();
    settings.column2 = column2Value;
    settings.texture3 = texture3Box.isSelected();
    settings.column3 = column3Value;
    settings.texture4 = texture4Box.isSelected();
    settings.column4 = column4Value;
    // The text is parsed as a float and truncated, so "12.9" stores 12.
    settings.fontSize = (int)Float.parseFloat(textSizeField.getText());
    settings.absolute = absoluteDepthBox.isSelected();
    settings.relative = relativeDepthBox.isSelected();
    // No copy is made: savedSettings and settings refer to the same object.
    savedSettings = settings;
   }

  /**
   * Returns the live object, which is the same reference passed to loadSettings or editSettings.
   */
  public LogLayout getSettings()
  {
	return settings;  
  }
  
  public String getCancelState()
  {
	 return cancelState;  
  }

  // liefere Listener der OK behandelt
  private ActionListener okListener()
  {
    return new OkListener(this);	  
  }
  
  // fuelle die Combo-Boxen mit den Daten aus MainApp.attributes
  public void fillComboBoxes()
  {
	int i;  
	
    // Each combo is rebuilt from scratch. The attribute list must not be empty, because
    // setSelectedIndex(0) on an empty JComboBox throws IllegalArgumentException.
    column1Combo.removeAllItems();
	  for (i = 0; i < MainApp.attributes.size(); i++)
	    column1Combo.addItem(MainApp.attributes.get(i));
	  // A stored name is restored by exact string match; if no entry matches, no index is set
	  // explicitly.
	  if (settings.column1 != null)
	  {
		for (i = 0; i < MainApp.attributes.size(); i++)
		{
	      if (((String)MainApp.attributes.get(i)).compareTo(settings.column1) == 0)
	      {
		    column1Combo.setSelectedIndex(i);
		    break;
		  }
		}
	  }
	  else if (column1Combo.getItemCount() > 1)
	    column1Combo.setSelectedIndex(1);
	  else
        column1Combo.setSelectedIndex(0);
	// Columns two to four default to index 0, not index 1 as the first column does.
	column2Combo.removeAllItems();
	  for (i = 0; i < MainApp.attributes.size(); i++)
	    column2Combo.addItem(MainApp.attributes.get(i));
	  if (settings.column2 != null)
	  {
		for (i = 0; i < MainApp.attributes.size(); i++)
		{
	      if (((String)MainApp.attributes.get(i)).compareTo(settings.column2) == 0)
	      {
		    column2Combo.setSelectedIndex(i);
		    break;
		  }
		} 
	  }  
	  else
	    column2Combo.setSelectedIndex(0);
	column3Combo.removeAllItems();
	  for (i = 0; i < MainApp.attributes.size(); i++)
	    column3Combo.addItem(MainApp.attributes.get(i));
	  if (settings.column3 != null)
	  {
		for (i = 0; i < MainApp.attributes.size(); i++)
		{
	      if (((String)MainApp.attributes.get(i)).compareTo(settings.column3) == 0)
	      {
		    column3Combo.setSelectedIndex(i);
		    break;
		  }
		}
	  }
	  else
	    column3Combo.setSelectedIndex(0);
	column4Combo.removeAllItems();
	  for (i = 0; i < MainApp.attributes.size(); i++)
	    column4Combo.addItem(MainApp.attributes.get(i));
	  if (settings.column4 != null)
	  {
		for (i = 0; i < MainApp.attributes.size(); i++)
		{
	      if (((String)MainApp.attributes.get(i)).compareTo(settings.column4) == 0)
	      {
		    column4Combo.setSelectedIndex(i);
		    break;
		  }
		}
	  }
	  else
	    column4Combo.setSelectedIndex(0);
  }

  // uebernimm uebergebene Daten vom ALS
  public void loadSettings(LogLayout s)
  {  
	// The next setVisible(true) refills the combos from MainApp.attributes.
	useLayerNames = false;  
	// Both fields hold the caller's object, so Cancel reloads whatever storeSettings last wrote
	// into it.
	savedSettings = s; // merke uebergebenes ALS
	settings = s; // merke uebergebenes ALS
    // Float.toString renders 35 as "35.0".
    width2dField.setText(Float.toString(settings.width));
    diameter3dField.setText(Float.toString(settings.width3D));
	showDescriptionBox.setSelected(settings.labelVisible);
	showDepthBox.setSelected(settings.depthLabel);
	// The Logs button is offered only in this mode; editSettings hides it.
	logsButton.setVisible(true);
    relativeDepthBox.setSelected(settings.relative);
    absoluteDepthBox.setSelected(settings.absolute);
	
	// This must run after settings is assigned, because the refill reads settings.column1 to
	// settings.column4 to pick the selections.
	fillComboBoxes();
	texture1Box.setSelected(settings.texture1);
	texture2Box.setSelected(settings.texture2);
	texture3Box.setSelected(settings.texture3);
	texture4Box.setSelected(settings.texture4);
	textSizeField.setText(Integer.toString(settings.getFontSize()));
	if (settings.wholeText)
	  showAllTextBox.setSelected(true);
	else
	  showAllTextBox.setSelected(false);
	// When there are no log settings, logDialog keeps the columns it showed before.
	Vector logColumns = settings.getLogSettings();
	if (logColumns != null)
	  logDialog.showColumns(logColumns);
	// The size is recomputed because the Logs button's visibility may have changed.
	pack();
	setSize(getWidth() + 20, getHeight() + 20);
	setResizable(false);
  }
  
  // fuelle die Combo-Boxen mit den Daten aus MainApp.syntheticAttributes und Schicht
  public void fillComboBoxesForLayers()
  {
    column1Combo.removeAllItems();
    // The first combo lists entry 0, then "Schicht", then the rest; for [a, b, c] it holds a,
    // Schicht, b, c. syntheticAttributes must hold at least one entry.
    column1Combo.addItem(MainApp.syntheticAttributes.get(0));
    column1Combo.addItem(MainApp.localize("Schicht"));
    for (int i = 1; i < MainApp.syntheticAttributes.size(); i++)
	  column1Combo.addItem(MainApp.syntheticAttributes.get(i));
	// Index 1 is always the "Schicht" entry, whatever settings.column1 holds.
	column1Combo.setSelectedIndex(1);
	column1Combo.setEditable(false);
	// Columns two to four list syntheticAttributes without the extra entry and restore stored
	// names by exact match, with index 0 as the default.
	column2Combo.removeAllItems();
	for (int i = 0; i < MainApp.syntheticAttributes.size(); i++)
	  column2Combo.addItem(MainApp.syntheticAttributes.get(i));
	if (settings.column2 != null)
	{
	  for (int i = 0; i < MainApp.syntheticAttributes.size(); i++)
	  {
	    if (((String)MainApp.syntheticAttributes.get(i)).compareTo(settings.column2) == 0)
		{
		  column2Combo.setSelectedIndex(i);
		  break;
		}
	  }
	}
	else
	  column2Combo.setSelectedIndex(0);
	column3Combo.removeAllItems();
	for (int i = 0; i < MainApp.syntheticAttributes.size(); i++)
	  column3Combo.addItem(MainApp.syntheticAttributes.get(i));
	if (settings.column3 != null)
	{
	  for (int i = 0; i < MainApp.syntheticAttributes.size(); i++)
	  {
	    if (((String)MainApp.syntheticAttributes.get(i)).compareTo(settings.column3) == 0)
		{
	      column3Combo.setSelectedIndex(i);
		  break;
		}
	  }
	}
	else
	  column3Combo.setSelectedIndex(0);
	column4Combo.removeAllItems();
	for (int i = 0; i < MainApp.syntheticAttributes.size(); i++)
	  column4Combo.addItem(MainApp.syntheticAttributes.get(i));
	if (settings.column4 != null)
	{
	  for (int i = 0; i < MainApp.syntheticAttributes.size(); i++)
	  {
	    if (((String)MainApp.syntheticAttributes.get(i)).compareTo(settings.column4) == 0)
		{
		  column4Combo.setSelectedIndex(i);
		  break;
		}
	  }
	}
	else
	  column4Combo.setSelectedIndex(0);
  }
  

  /**
   * Showing the dialog always refills the combos from the current attribute lists and re-derives
   * the selections from settings. A combo change that storeSettings has not yet written is
   * therefore replaced. Hiding the dialog skips the refill.
   */
  public void setVisible(boolean newV)
  {
    if (newV)
	{
	  if (useLayerNames) fillComboBoxesForLayers();
		  else fillComboBoxes();
	}
	super.setVisible(newV);
  }
  
  // uebernimm uebergebene Daten vom ALS
  public void editSettings(LogLayout s)
  {  
	// The next setVisible(true) refills the combos with the synthetic list that includes
	// "Schicht".
	useLayerNames = true;  
	savedSettings = s; // merke uebergebenes ALS
	settings = s; // merke uebergebenes ALS
    width2dField.setText(Float.toString(settings.width));
    diameter3dField.setText(Float.toString(settings.width3D));
	showDescriptionBox.setSelected(settings.labelVisible);
	showDepthBox.setSelected(settings.depthLabel);
    relativeDepthBox.setSelected(settings.relative);
    absoluteDepthBox.setSelected(settings.absolute);
	// The Logs button is hidden in this mode, while loadSettings shows it.
	logsButton.setVisible(false);
	// This runs again when the dialog is shown; the call here only sets the combos before the
	// texture boxes are filled.
	fillComboBoxesForLayers();
	texture1Box.setSelected(settings.texture1);
	texture2Box.setSelected(settings.texture2);
	texture3Box.setSelected(settings.texture3);
	texture4Box.setSelected(settings.texture4);
	textSizeField.setText(Integer.toString(settings.getFontSize()));
	if (settings.wholeText)
	  showAllTextBox.setSelected(true);
	else
	  showAllTextBox.setSelected(false);
	// As in loadSettings, a null list leaves logDialog's previous columns in place.
	Vector logColumns = settings.getLogSettings();
	if (logColumns != null)
	  logDialog.showColumns(logColumns);
	pack();
	setSize(getWidth() + 20, getHeight() + 20);
	setResizable(false);
  }
  
  // schreibe die Werte zurueck in uebergebenes CSL 
  public void writeTo(CrossSectionLayout settings)
  {  
    // The settings parameter hides the field, so every write here goes to the given
    // CrossSectionLayout. The dialog's own LogLayout stays untouched.
    try
    {
      float f = Float.parseFloat(width2dField.getText());
      settings.width = f;	
    }	
    catch (NumberFormatException num)
    {
      // The same fallback as storeSettings: a width that does not parse is written as 100.
      settings.width = 100;	
    }
    try
    {
      float f = Float.parseFloat(diameter3dField.getText());
      settings.width3D = f;	
    }	
    catch (NumberFormatException num)
    {
      settings.width3D = 100;	
    }
    settings.absolute = absoluteDepthBox.isSelected();
    settings.relative = relativeDepthBox.isSelected();
	settings.labelVisible = showDescriptionBox.isSelected();
    settings.depthLabel = showDepthBox.isSelected();
    settings.texture1 = texture1Box.isSelected();
    settings.column1 = column1Value;
    column1Combo.setSelectedItem(column1Value);
    settings.texture2 = texture2Box.isSelected();
    settings.column2 = column2Value;
    settings.texture3 = texture3Box.isSelected();
    settings.column3 = column3Value;
    settings.texture4 = texture4Box.isSelected();
    settings.column4 = column4Value;
    // Truncated as in storeSettings, so "12.9" gives 12.
    settings.fontSize = (int)Float.parseFloat(textSizeField.getText());
    settings.wholeText = showAllTextBox.isSelected();
	// An empty log column list leaves the target's log settings unchanged.
	if (logDialog.getColumns().size() > 0)
      settings.setLogSettings(logDialog.getColumns());
  }

  /**
   * Keeps at least one depth mode selected. If absolute is already off, unchecking relative turns
   * absolute back on, and the reverse. Loading a layout with both off runs the two setSelected
   * calls in order and ends with relative selected. The nested setSelected calls end because the
   * check then finds one box on.
   */
  public void stateChanged(ChangeEvent e)
  {
    if (e.getSource() == relativeDepthBox)
	{
	  if (!relativeDepthBox.isSelected() && !absoluteDepthBox.isSelected())
	    absoluteDepthBox.setSelected(true);
	}
    if (e.getSource() == absoluteDepthBox)
	{
	  if (!relativeDepthBox.isSelected() && !absoluteDepthBox.isSelected())
	    relativeDepthBox.setSelected(true);
	}
  }
  
}
