package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.model2.TinModelBuilder;
import profile.Geometry2DLayer;

/**
 * Modal dialog for choosing a Geometry2D layer name, or "NN" for none.
 */
public class LayerSelectionDialog extends JDialog  
{
	
	
  /**
   * Stays "Canceld" when the window is closed without a button.
   */
  String result = "Canceld";
  /**
   * TitelTextLabel
   */
  private JLabel titleLabel;
  /**
   * OK-Button
   */
  private JButton okButton;
  /**
   * Parentframe
   */
  Frame owner;
 
  /**
   * Combobox der layer
   */
  JComboBox layerCombo = null;
  /**
   * ausgewaehlte Schicht
   */
  String selectedLayer = "NN";
  
  /**
   * Konstruktor
   * 
   * @param frame Frame
   * @param title Titel
   */
  public LayerSelectionDialog(Frame frame, String title) {
    
	// Title
    super(frame, title);
    // Besitzer uebernehmen
    this.owner = frame;
    
    // This changes the shared tooltip manager, so the setting applies to every tooltip in the
    // application, not only this dialog.
    ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
    
    // Event handling
    addWindowListener( new LayerDialogCloseListener(this));

    
    setModal(true);
    toFront();
    
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
   
    getContentPane().setLayout(gridbag);

    // Hinzufuegen einer Titelzeile
    titleLabel = new JLabel(MainApp.localize("Auswahl der Geometry2D")+" :");
    titleLabel.setForeground( new Color(0,0,0) );
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.insets = MainApp.borderInsets;
    
    getContentPane().add( titleLabel, constraints );

    
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = 1;
    // The combo ends its own row, so the buttons start on the next one.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    
    
    
    JComboBox combo = createLayerCombo();
    getContentPane().add(combo, constraints);
  
    
    okButton = new JButton(MainApp.localize("OK"));
    okButton.addActionListener(createOkListener());
    gridbag.setConstraints(okButton, constraints);
    constraints.gridwidth = 1;
    getContentPane().add(okButton, constraints);
    okButton.setEnabled(true);

    
    JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
    cancelButton.addActionListener(createCancelListener());
    gridbag.setConstraints(cancelButton, constraints);
    getContentPane().add(cancelButton, constraints);
    
    
    

    pack(); // do this to set a size
 

  }


private ActionListener createCancelListener() {
	  return new LayerCancelListener2(this);
}
  
  
public String getSelectedLayer(){
  return selectedLayer;	
}



/**
 * Erzeugt die JComboBox mit dem Eintrag NN
 * 
 * @return JComboBox combo
 */
JComboBox createLayerCombo() {
	     	 
        // The combo starts with only "NN". The actual layers are added by refreshLayers.
        Vector names = new Vector();
        String defaultValue = new String("NN");        
        names.add(defaultValue);
        
        layerCombo = new JComboBox();
        
        for(int i = 0; i < names.size();i++){
            
            layerCombo.addItem(names.get(i));
        }

        layerCombo.setMaximumSize(new Dimension(200, 25));
        layerCombo.setPreferredSize(new Dimension(200, 25));
        
        layerCombo.addActionListener(new LayerSelectionComboListener(this));
        
        layerCombo.setToolTipText(MainApp.localize("Auswahl der Schicht"));
        
       return layerCombo;
       
    }

private ActionListener createOkListener() {
	  
   return new LayerSelectionOkListener(this);
}

/**
 * Fuellt die Schicht-Combo mit den vorhandenen Geometry2D-Schichten
 */
public void refreshLayers(){

    // Returns without changes when there is no combo, no project or no Geometry2D layer. The combo
    // then keeps its previous entries.
    if(layerCombo == null){
        return;
    }
    
    if(   TinModelBuilder.getProject() == null){
       return;
    }
        
    // Layerliste befuellen
    Vector names = new Vector();

      for(int i = 0; i < MainApp.layers.size();i++){
          
               if(MainApp.layers.get(i) instanceof Geometry2DLayer){
             names.add(  ((Geometry2DLayer)MainApp.layers.get(i)).getName());
               } 
          
      }       
          
       if(names.size() == 0){
           return;
       }
       
    // aktuelle Auswahl merken
     String previousSelection = (String) layerCombo.getSelectedItem();
    
    // The previous selection was read above, before clearing, so it can be restored below.
    layerCombo.removeAllItems();

    // NN setzen
    layerCombo.addItem("NN");
    
    
    // Schichten hinzufuegen 
    for(int i = 0; i < names.size();i++){
        layerCombo.addItem(names.get(i));
    }

    // erste Schicht auswaehlen
    layerCombo.setSelectedItem(names.get(0));

    // Selection falls back to the first layer, not "NN". A previously chosen name that is still
    // present wins. Example: previous "B", layers A and B give NN, A, B with B selected.
    for(int i = 0; i < names.size();i++){
        if(previousSelection.compareTo((String)names.get(i)) == 0){
            // vorherige Auswahl wieder setzen
            layerCombo.setSelectedItem(names.get(i));
            selectedLayer = (String)names.get(i);
            break;
            
        }
    }
      
    
}

   
/**
 * Refreshes the layers before packing so the size fits the new names. It then adds 100 px each
 * way, e.g. 300x150 becomes 400x250.
 */
public void presentDialog() {
	  
	// geometrie bestimmen
    result = "Canceld";
    setLocationRelativeTo(MainApp.mainFrame);
    
    refreshLayers();

	  
	  okButton.setEnabled(true);
	  pack(); // do this to finally set a groesse
	  
	  this.setPreferredSize(new Dimension(this.getWidth() + 100, this.getHeight() + 100));
	  setSize(this.getWidth() + 100, this.getHeight() + 100);
	  
	  // Modal, so this returns only after the dialog is hidden.
	  setVisible(true);
	  

}

// ---- Import of geological units from another project (File > Import > Schichten importieren) ----

/**
 * The project the units are imported from; null until a file was read.
 */
private app.model.ProjectXmlHandler2 importProject = null;

private Vector importNames = new Vector();

private javax.swing.JCheckBox addUnitsBox;

private javax.swing.JCheckBox updateUnitsBox;

private javax.swing.JCheckBox updateAltUnitsBox;

/**
 * Asks for the project file, reads it and lets the user pick its units and how existing units of
 * the same name are updated. result is "OK" only when a project was read and the choice was
 * confirmed.
 */
public void showDialog() {
    result = "Canceld";
    importNames = new Vector();
    Vector filters = new Vector();
    Vector extensions = new Vector();
    filters.add(MainApp.localize("Projekt *.GSIPR"));
    extensions.add("GSIPR");
    String fileName = app.ui2.FileDialogs.openFile(MainApp.localize("Schichten importieren"), filters, extensions, owner);
    if (fileName == null)
        return;
    try {
        importProject = new app.model.ProjectXmlHandler2(fileName);
    } catch (Exception e) {
        System.out.println(" Unable to read " + fileName);
        javax.swing.JOptionPane.showMessageDialog(owner, "Unable to read " + fileName, getTitle(),
                javax.swing.JOptionPane.ERROR_MESSAGE);
        importProject = null;
        return;
    }
    Vector names = new Vector();
    Vector units = importProject.getUnits();
    for (int i = 0; i < units.size(); i++)
        names.add(((profile.GeologicalUnit) units.get(i)).getName());
    javax.swing.JList list = new javax.swing.JList(names);
    list.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    addUnitsBox = new javax.swing.JCheckBox(MainApp.localize("Linien anhaengen"), true);
    updateUnitsBox = new javax.swing.JCheckBox(MainApp.localize("Basisflaeche aktualisieren"), true);
    updateAltUnitsBox = new javax.swing.JCheckBox(MainApp.localize("Dachflaeche aktualisieren"), true);
    Object[] content = { new javax.swing.JScrollPane(list), addUnitsBox, updateUnitsBox, updateAltUnitsBox };
    int answer = javax.swing.JOptionPane.showConfirmDialog(owner, content, getTitle(),
            javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE);
    if (answer != javax.swing.JOptionPane.OK_OPTION)
        return;
    java.util.List chosen = list.getSelectedValuesList();
    for (int i = 0; i < chosen.size(); i++)
        importNames.add(chosen.get(i));
    result = "OK";
}

public String getResult() {
    return result;
}

public app.model.ProjectXmlHandler2 getProject() {
    return importProject;
}

/** The names of the units chosen for import. */
public Vector getSelectedNames() {
    return importNames;
}

private profile.GeologicalUnit importedUnit(String name) {
    return importProject == null ? null : importProject.getUnit(name);
}

/** The lines of the chosen unit, or null. */
public Vector getLines(String name) {
    profile.GeologicalUnit unit = importedUnit(name);
    return unit == null ? null : unit.getLines();
}

/** The outlines (paths) of the chosen unit, or null. */
public Vector getPaths(String name) {
    profile.GeologicalUnit unit = importedUnit(name);
    return unit == null ? null : unit.getVertices();
}

/** The triangles of the chosen unit's base, or null. */
public app.math.Point3d[] getUnits(String name) {
    profile.GeologicalUnit unit = importedUnit(name);
    if (unit == null || unit.getBaseTriangulation() == null)
        return null;
    return unit.getBaseTriangulation().getTriangleVertices();
}

/** The triangles of the chosen unit's top, or null. */
public app.math.Point3d[] getAltUnits(String name) {
    profile.GeologicalUnit unit = importedUnit(name);
    if (unit == null || unit.getTopTriangulation() == null)
        return null;
    return unit.getTopTriangulation().getTriangleVertices();
}

public boolean isAddUnits() {
    return addUnitsBox != null && addUnitsBox.isSelected();
}

public boolean isUpdateUnits() {
    return updateUnitsBox != null && updateUnitsBox.isSelected();
}

public boolean isUpdateAltUnits() {
    return updateAltUnitsBox != null && updateAltUnitsBox.isSelected();
}
}
