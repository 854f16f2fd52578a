/*
 * Modal dialog that shows an RTF document read from a named entry of a zip archive, with an agree
 * box, a disagree box and an OK button below it. AgreeCheckBoxListener keeps one box checked; OK
 * sets result to "OK" and hides the dialog, while closing the window hides it and leaves result at
 * "Canceld" or its previous value. presentDialog blocks until the dialog is hidden; callers then
 * read getResult and isAgreed, which are independent of each other.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

import app.MainApp;

public class LicenseAgreementDialog extends JDialog {


	String result = "Canceld";
	/**
	 * OK-Button
	 */
	private JButton okButton;
	JCheckBox agreeBox;
	JCheckBox disagreeBox;
	/**
	 * TitelTextLabel
	 */
	private JLabel titleLabel;
	   /**
	    * Non-null only when getEntry found the named entry; hasEntry reports this.
	    */
	   private ZipEntry entry = null;


	
	public LicenseAgreementDialog(Frame frame, String title, String fileName, String path) {

		super(frame, title);
		
		// geometrie bestimmen
		setLocationRelativeTo(null);
		// event handling
		addWindowListener( new AgreementWindowListener(this));

		// Both window listeners only hide the dialog on closing.
		addWindowListener(new AgreementCloseListener(this));
		setModal(true);
		toFront();
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		getContentPane().setLayout(gridbag);

		// Titelzeile (wird nicht eingefuegt)
		
		titleLabel = new JLabel( title );
		titleLabel.setForeground( new Color(0,0, 0) );
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = MainApp.borderInsets;

		

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		
		ZipFile zipFile = null;
		
		InputStream in = null;
		
		try {
		
		   zipFile = new ZipFile(new File(path)); 
		   
		   entry = zipFile.getEntry(fileName);
		   
		   

			in   = zipFile.getInputStream(entry);
			
		
		} catch (Exception e){
		   // Any failure opening the archive or the entry stream returns here before any component
		   // is added, leaving agreeBox and disagreeBox null.
		   return;
		}
		
		
		RTFEditorKit rtf = new RTFEditorKit();
		
		JEditorPane editorPaneHTML = new JEditorPane();
		
		editorPaneHTML.setEditorKit(rtf);

		
		editorPaneHTML.setEditable(false);
		
		 try {
	            
	            // Reads the RTF stream into the pane's document at offset 0; a read error is
	            // printed and construction goes on.
	            rtf.read(in, editorPaneHTML.getDocument(), 0 );
	           
		 }catch (IOException ioe) {
	            ioe.printStackTrace();
	        } catch (BadLocationException ble){
	            ble.printStackTrace();
	        }

	      
		JScrollPane redScrollPane =  new JScrollPane();
		
		redScrollPane.setPreferredSize(new Dimension(800,600));
		
		redScrollPane.getViewport().add(editorPaneHTML);
		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(redScrollPane, constraints);

		constraints.gridwidth = 1;
		// Starts unchecked while the disagree box starts checked, so disagreement is the default.
		agreeBox = new JCheckBox(MainApp.localize("I agree"), false);
		
		getContentPane().add(agreeBox, constraints);
		
		agreeBox.addActionListener(createCheckBoxListener());
		
		
		disagreeBox = new JCheckBox(MainApp.localize("I do not agree"), true);
		
		getContentPane().add(disagreeBox, constraints);
		disagreeBox.addActionListener(createCheckBoxListener());
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		okButton = new JButton("OK");
		okButton.addActionListener(createOkListener());
		
		constraints.gridwidth = 1;
		getContentPane().add(okButton, constraints);
		okButton.setEnabled(true);
		
		// Dialog auf Inhaltsgroesse bringen, dann mit gleich Vergroesserung
		pack();
		// Grows the packed size by a quarter each way, e.g. 800 by 650 becomes 1000 by 812 after
		// the int cast.
		this.setSize((int)(getWidth() * 1.25),(int)(getHeight() * 1.25));
		this.setResizable(false);
		
	}
	
	/**
	 * true if the zip entry was found
	 * @return
	 */
	
	public boolean hasEntry(){
		if(entry != null){
			return true;
		}
		
		return false;
		
	}
	

     private ActionListener createCheckBoxListener() {
		return new AgreeCheckBoxListener(this);
	}
     /**
      * Throws if the constructor returned early, since agreeBox is then null.
      */
     public boolean isAgreed(){
		  return agreeBox.isSelected();
	}
	
	
	
	public String getResult(){
		return result;
	}
	
	
	private ActionListener createOkListener() {
		return new AgreeOkListener(this);
	}

	
	public void presentDialog() {
      	  setLocationRelativeTo(MainApp.mainFrame);
	  
	
	  setVisible(true);
	  
	  // Runs only after the modal dialog has been hidden again.
	  pack(); // do this to finally set a groesse
	  }
	
	
	
    
}
