/*
 * A modal dialog that asks for a project save path and three layer options shown as check boxes.
 * The browse, OK and cancel listeners work on the package-private fields result, savedPath,
 * pathField and okButton directly, so the dialog and its listeners share that state. showDialog
 * clears the field, disables OK, may pre-fill the path from MainApp.lastProject, and then blocks
 * in setVisible until a listener hides the dialog. After that the caller reads getSavedPath and
 * the check box getters.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import app.MainApp;
import image.JarImageLoader;

public class ProjectSaveDialog extends JDialog {
	/**
	 * Starts as "Canceld"; the OK listener sets "OK" and the cancel listener sets "Canceld" again.
	 */
	String result = "Canceld";
    JTextField pathField;
	private JLabel titleLabel;
	/**
	 * Stays null until a path is chosen or pre-filled; the cancel listener sets it back to null.
	 */
	String savedPath = null;
	JButton okButton;
	private JButton browseButton;
	/**
	 * Self-reference that the browse listener passes as the parent of the file dialog.
	 */
	JDialog dialog;
	private JCheckBox polygonCheckBox;
	private JCheckBox baseTinCheckBox;
	private JCheckBox topTinCheckBox;
	/**
	 * Compared with "gsipr" ignoring case; any other value makes the browse listener offer SVP and
	 * stops showDialog from pre-filling lastProject.
	 */
	String extension = "gsipr";
	
    public ProjectSaveDialog(Frame f, String title, String ext) {
        super (f, title);
        this.extension = ext;
        
        dialog = this;
        
        // ToolTipManager.sharedInstance() is shared, so heavyweight tooltips are switched on for
        // the whole application, not only for this dialog.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
                 
        addWindowListener( new ProjectSaveWindowListener(this));
        
        // Being modal means the setVisible(true) call in showDialog blocks until a listener hides
        // the dialog.
        setModal(true);
        toFront();
        
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        getContentPane().setLayout(gbag);
        
		gbc.anchor = gbc.NORTH;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = MainApp.borderInsets;

	    titleLabel = new JLabel(MainApp.localize("Projekt speichern"));
		titleLabel.setForeground(new Color(0,0,0));
		getContentPane().add(titleLabel, gbc);

		gbc.anchor = gbc.WEST;
		gbc.gridwidth = 1;
		
		
		gbc.gridwidth = 1;
		//Create the file browser
		ImageIcon icon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
                        "images/SAVE.GIF",this));
		browseButton = new JButton(icon);
		browseButton.setToolTipText(MainApp.localize("Projektdatei"));
		browseButton.setHorizontalTextPosition(JButton.CENTER);
		browseButton.setVerticalTextPosition(JButton.BOTTOM);
		
		browseButton.addActionListener(createBrowseListener());			
		browseButton.setVisible(true);
		getContentPane().add(browseButton,gbc);

		pathField = new JTextField("", 40);
		pathField.setEditable(false);        					
		gbag.setConstraints(pathField,gbc);
		// The add call applies gbc again, so pathField gets REMAINDER and ends the browse row,
		// whatever setConstraints set before.
		gbc.gridwidth = gbc.REMAINDER;
		getContentPane().add(pathField,gbc);

		// Übernahme der Einstellungen für Schichten

		JLabel l2 = new JLabel(MainApp.localize("Einstellungen der Schichten"));
		l2.setForeground(new Color(0,0,0));
		getContentPane().add(l2, gbc);

    	// All three boxes start selected; polygon and base TIN take one cell each, and top TIN
    	// ends the row with REMAINDER.
    	polygonCheckBox = new JCheckBox(MainApp.localize("Polygone hinzufuegen"), true);
    	polygonCheckBox.setToolTipText(MainApp.localize("Anhaengen von Polygonen an Schicht ein/aus"));
		gbc.gridwidth = 1;
    	getContentPane().add(polygonCheckBox, gbc);
    	baseTinCheckBox = new JCheckBox(MainApp.localize("Basis-TIN"), true);
    	baseTinCheckBox.setToolTipText(MainApp.localize("Basis-TIN mit einlesen"));
		gbc.gridwidth = 1;
    	getContentPane().add(baseTinCheckBox, gbc);
    	topTinCheckBox = new JCheckBox(MainApp.localize("Top-TIN"), true);
    	topTinCheckBox.setToolTipText(MainApp.localize("Top-TIN mit einlesen"));
		gbc.gridwidth = gbc.REMAINDER;
    	getContentPane().add(topTinCheckBox, gbc);


        //Lay out the buttons from left to right.
        okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(createOkListener());        
        gbag.setConstraints(okButton, gbc);
		// add applies gbc with width 1 here, so OK and Cancel sit side by side on the last row.
		gbc.gridwidth = 1;
        getContentPane().add(okButton,gbc);
        // OK stays disabled until a path exists, which comes from the browse listener or the
        // pre-fill in showDialog.
        okButton.setEnabled(false);

        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(createCancelListener());        
        gbag.setConstraints(cancelButton, gbc);
        getContentPane().add(cancelButton,gbc);

        pack();
        // Enlarges the packed size by a quarter; for example 400x200 becomes 500x250, and the int
        // casts truncate fractions.
        setSize( (int) (getWidth() * 1.25), (int) (getHeight() * 1.25));
        setResizable(false);
    }
    private ActionListener createCancelListener()
	{
		return new ProjectSaveCancelListener( this);
	}
    /**
     * Reads the live check box state, so the value only means something after showDialog has
     * returned.
     */
    public boolean isPolygonsSelected() {
    	return polygonCheckBox.isSelected();
    }
    public boolean isBaseTinSelected() {
    	return baseTinCheckBox.isSelected();
    }
    public boolean isTopTinSelected() {
    	return topTinCheckBox.isSelected();
    }
    /**
     * Returns null after Cancel or when no path was ever chosen.
     */
    public String getSavedPath() {
    	return savedPath;
    }
    private ActionListener createOkListener()
	{
		return new ProjectSaveOkListener( this);
	}

	private ActionListener createBrowseListener()
	{
		return new ProjectSaveBrowseListener(this);
	}
	public void showDialog()
	{
		setLocationRelativeTo(MainApp.mainFrame);
		// The field and OK button are reset on every call, so a path shown earlier is not
		// displayed again.
		pathField.setText("");				
		okButton.setEnabled(false);

		// Pre-fills only when extension is gsipr (any case) and lastProject ends in all-lowercase
		// "gsipr" or all-uppercase "GSIPR"; a name ending in "Gsipr" is not taken.
		if (MainApp.lastProject != null && extension.compareToIgnoreCase("gsipr") == 0) {
			if (MainApp.lastProject.endsWith("gsipr") || MainApp.lastProject.endsWith("GSIPR")) {
				savedPath = MainApp.lastProject;
				pathField.setText(MainApp.lastProject);				
				okButton.setEnabled(true);
			}
		}
		// Blocks here until the OK or cancel listener hides the dialog.
		setVisible(true);		
	}
}
