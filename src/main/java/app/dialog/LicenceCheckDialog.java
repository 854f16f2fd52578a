/*
 * Modal dialog for entering a license user name and key, each with a button that pastes cleaned
 * clipboard text into its field. presentDialog prefills the fields from the values MainApp has
 * stored, enables OK and blocks until the dialog is hidden. OK sets result to "OK" and saves both
 * fields through submit and LicenseUtil; Cancel sets "Canceld"; closing the window only hides it.
 * Callers read getResult, getUserName and getKey afterwards.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.LicenseUtil;

public class LicenceCheckDialog extends JDialog  {
	
 
  /**
   * Null until OK or Cancel sets it; presentDialog does not reset it, so after a close by the
   * window a value from an earlier showing is kept.
   */
  String result;  
  
  JTextField userNameField;
  JTextField keyField;
  /**
   * OK button
   */
  private JButton okButton;

  Frame owner = null;
  
  public LicenceCheckDialog(Frame frame){
	  
    super(frame, MainApp.localize("Lizenzdaten eingeben"));
    this.owner = frame;
    
    // geometrie bestimmen
    setLocationRelativeTo(frame);
    // event handling
    addWindowListener( new HideOnCloseListener2(this));

    // Modal, so setVisible(true) in presentDialog returns only after a listener hides the dialog.
    setModal(true);
    toFront();
    
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    
    getContentPane().setLayout(gridbag);

    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = 1;
    constraints.insets = MainApp.borderInsets;

    
    JLabel structure = new JLabel(MainApp.localize("User name"));
    structure.setForeground(new Color(0,0,0));
    constraints.gridwidth = 1;
    getContentPane().add(structure, constraints);
    
      
      // Starts with "-" as text; 30 and 50 are column counts that set the preferred width of each
      // field.
      userNameField = new JTextField("-", 30);
      userNameField.setEditable(true);
      getContentPane().add(userNameField, constraints);
      // REMAINDER ends the row after the paste button, so user name and key each take one row.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      JButton test = new JButton(MainApp.localize("Einfuegen"));
      test.addActionListener(createUserNamePasteListener());
      getContentPane().add(test, constraints);
      
      JLabel layerNameLabel = new JLabel(MainApp.localize("Key"));
      layerNameLabel.setForeground(new Color(0,0,0));
      constraints.gridwidth = 1;
      getContentPane().add(layerNameLabel, constraints);
      
      
      keyField = new JTextField("-", 50);
      keyField.setEditable(true);
      getContentPane().add(keyField, constraints);
      

      constraints.gridwidth = GridBagConstraints.REMAINDER;
      JButton test2 = new JButton(MainApp.localize("Einfuegen"));
      test2.addActionListener(createKeyPasteListener());
      getContentPane().add(test2, constraints);
      
      
      okButton = new JButton(MainApp.localize("OK"));
      okButton.addActionListener(createOkListener());
      
      constraints.gridwidth = 1;
      getContentPane().add(okButton, constraints);
      // Disabled until presentDialog enables it.
      okButton.setEnabled(false);
  
      
      JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
      cancelButton.addActionListener(createCancelListener());
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints(cancelButton, constraints);
      getContentPane().add(cancelButton, constraints);

      
    
    // Dialog auf Inhaltsgroesse bringen, dann mit gleich Vergroesserung
    pack();
    // Scales the packed size by a quarter each way, for example 400 by 200 becomes 500 by 250.
    this.setSize((int)(getWidth() * 1.25),(int)(getHeight() * 1.25));
    this.setResizable(false);
    
  }

private ActionListener createCancelListener() {
	
	 return new CancelActionListener(this);
}
private ActionListener createUserNamePasteListener() {
	
	 return new PasteUserNameListener(this);
}
private ActionListener createKeyPasteListener() {
	
	 return new PasteKeyListener(this);
}

/**
 * Called by OkActionListener after result is set; saves the current field texts as they stand.
 */
void submit(){
	LicenseUtil.saveLicense(getUserName(), getKey());
}

public String getResult(){
	return result;
}



public String getUserName(){
 return 	userNameField.getText();
}

public String getKey(){
	 return 	keyField.getText();
}


   
  private ActionListener createOkListener() {
	    return new OkActionListener(this);
}
   

  public  void presentDialog(){
	  
   	  setLocationRelativeTo(MainApp.mainFrame);
   
   	  String userName = MainApp.readUserName();
   	  String key = MainApp.readActivationKey();
   	  
   	  // A null stored value leaves its field as it was, "-" on the first showing.
   	  if(key != null){
   		  keyField.setText(key);
   	  }
   	  
   	  if(userName != null){
   		  userNameField.setText(userName);
   	  }
   	  
   
		  okButton.setEnabled(true);
	 
	  setVisible(true);  
  }
}
