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
     String material = (String) layerCombo.getSelectedItem();
    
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
        if(material.compareTo((String)names.get(i)) == 0){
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
    setLocationRelativeTo(MainApp.mainFrame);
    
    refreshLayers();

	  
	  okButton.setEnabled(true);
	  pack(); // do this to finally set a groesse
	  
	  this.setPreferredSize(new Dimension(this.getWidth() + 100, this.getHeight() + 100));
	  setSize(this.getWidth() + 100, this.getHeight() + 100);
	  
	  // Modal, so this returns only after the dialog is hidden.
	  setVisible(true);
	  

}
}
