package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import app.MainApp;
import app.model.PointFileLoader;
import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
import image.JarImageLoader;
import profile.ExportLayer;
import profile.Layer;

/**
 * This dialog is used to set up a voronoi diagram for a list of points.
 */
public class VoronoiDialog extends JDialog {
	
	/**
	 * Stays "Canceld" unless a listener changes it. Callers compare getResult against these exact
	 * strings.
	 */
	String result = "Canceld";
    JButton startColorButton; 
    JButton midColorButton; 
    JButton endColorButton;
	/**
	 * Default gradient. The color buttons and startColor, midColor and endColor start from these
	 * values.
	 */
	Color startColorDefault = new Color(0, 0, 0);
	Color midColorDefault = new Color(255, 0, 0);
	Color endColorDefault = new Color(255, 255, 0);
	private JLabel titleLabel;
    private JLabel gradientLabel;
    private RangeFieldValidator transparency2dListener;
	private RangeFieldValidator transparency3dListener;
	private JCheckBox borderBox;
	private JCheckBox pointsBox;
	JTextField fileField;
	String dataName;
	private JTextField transparency2dField;
	private JTextField transparency3dField;
	/**
	 * Null until a data set is assigned; getDataSet returns null before that.
	 */
	PointFileLoader dataSet = null;
	JTextField nameField ;
	Color startColor; 
	Color midColor;
	Color endColor;
	private JButton cancelButton;
	JButton okButton;
	private JButton applyButton;
	JButton fileButton;
	Frame owner;
	private JCheckBox areaBox;
	/**
	 * Null until setTarget is called.
	 */
	ExportLayer target = null;
	private String defaultTransparency;
    
    /**
     * Creates the dialog and initialized all elements
     * 
     * @param owner the parent to which this dialog belongs
	 * @param title the title of this dialog
     */
	public VoronoiDialog(Frame owner, String title) {
		super(owner, title);
		setLocationRelativeTo(owner);
		
		this.owner=owner;
		// Closing the window only hides the dialog and leaves result unchanged.
		addWindowListener(new CloseListener(this));
		// Modal, so setVisible(true) in the show methods returns only after the dialog is hidden.
		setModal(true);
		toFront();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = app.MainApp.borderInsets;

		titleLabel = new JLabel(MainApp.localize("Einstellung des Voronoi-Diagramms"));
		titleLabel.setForeground(new Color(0, 0, 0));
		getContentPane().add(titleLabel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		
		// The open icon is loaded from the class path.
		ImageIcon icon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
		fileButton = new JButton(icon);
        fileButton.setToolTipText(MainApp.localize("Auswahl der Punktdatendatei"));
        fileButton.setHorizontalTextPosition(AbstractButton.CENTER);
        fileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        fileButton.addActionListener(fileListener());
        fileButton.setVisible(true);
        getContentPane().add(this.fileButton, c);
		
		fileField = new JTextField("", 20);
		fileField.setEditable(true);
		gridbag.setConstraints(fileField, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(fileField, c);
		
		// Defaults: points off, borders and areas on.
		pointsBox         = new JCheckBox(MainApp.localize("Punkte"), false);
		borderBox         = new JCheckBox(MainApp.localize("Umrandungen"), true);
		areaBox         = new JCheckBox(MainApp.localize("Flaechen"), true);
		
		JPanel panel =  new JPanel();
		panel.add(pointsBox);
		panel.add(borderBox);
		panel.add(areaBox);

		JLabel nameLabel = new JLabel(MainApp.localize("Name des Diagramms"));
		nameLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(nameLabel, c);

		nameField = new JTextField("NN", 10);
		nameField.setEditable(true);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(nameField, c);
		
		JLabel paintLabel = new JLabel(MainApp.localize("Darstellungsart"));
		paintLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(paintLabel, c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(panel, c);
		
		gradientLabel = new JLabel(MainApp.localize("Farbverlauf"));
		gradientLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(gradientLabel, c);
		
	    this.startColorButton = new JButton(ColorIcon.colorIcon(startColorDefault));
		startColorButton.setSize(16, 20);
	    startColorButton.setEnabled(true);
	    startColorButton.setVisible(true);
		startColor = startColorDefault;
	    startColorButton.addActionListener(startColorListener());
	    
	    this.midColorButton = new JButton(ColorIcon.colorIcon(midColorDefault));
		midColorButton.setSize(16, 20);
	    midColorButton.setEnabled(true);
	    midColorButton.setVisible(true);
		midColor = midColorDefault;
	    midColorButton.addActionListener(midColorListener());
	      
	    this.endColorButton = new JButton(ColorIcon.colorIcon(endColorDefault));
		endColorButton.setSize(16, 20);
	    endColorButton.setEnabled(true);
	    endColorButton.setVisible(true);
		endColor = endColorDefault;
	    endColorButton.addActionListener(endColorListener());
	    
		c.gridwidth = GridBagConstraints.REMAINDER;

		JPanel panel2 =  new JPanel();
		panel2.add(startColorButton);
		panel2.add(midColorButton);
		panel2.add(endColorButton);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(panel2, c);
	    
		JLabel transparencyLabel2d = new JLabel(MainApp.localize("Transparenz 2D (0..1)")); 
		transparencyLabel2d.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(transparencyLabel2d, c);

		// Both transparency fields start at "0". Each validator listens to Enter and to loss of
		// focus.
		defaultTransparency = "0";
		transparency2dField = new JTextField(6);
		transparency2dField.setText(defaultTransparency);
		transparency2dListener = new RangeFieldValidator(0.0, 1.0, 0.0);
		transparency2dField.addActionListener(transparency2dListener);
		transparency2dField.addFocusListener(transparency2dListener);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(transparency2dField, c);
	    
		JLabel transparencyLabel3d = new JLabel(MainApp.localize("Transparenz 3D (0..1)")); 
		transparencyLabel3d.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(transparencyLabel3d, c);

		defaultTransparency = "0";
		transparency3dField = new JTextField(6);
		transparency3dField.setText(defaultTransparency);
		transparency3dListener = new RangeFieldValidator(0.0, 1.0, 0.0);
		transparency3dField.addActionListener(transparency3dListener);
		transparency3dField.addFocusListener(transparency3dListener);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(transparency3dField, c);
	    

	    	c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(new JSeparator(), c);
		
		this.okButton = new JButton(MainApp.localize("OK"));
		this.okButton.addActionListener(okListener());
		c.gridwidth = 1;
		getContentPane().add(this.okButton, c);
		// Disabled at first. showForNewData keeps it disabled; showForEdit enables it.
		this.okButton.setEnabled(false);
		
		this.applyButton = new JButton(MainApp.localize("Uebernehmen"));
		this.applyButton.addActionListener(applyListener());
		c.gridwidth = 1;
		getContentPane().add(this.applyButton, c);
		this.applyButton.setEnabled(true);
		// Hidden unless showForEdit is used.
		this.applyButton.setVisible(false);

		this.cancelButton = new JButton(MainApp.localize("Abbruch"));
		this.cancelButton.addActionListener(cancelListener());
	    gridbag.setConstraints(this.cancelButton, c);
		getContentPane().add(this.cancelButton, c);
		
		// Empty until showForNewData sets "-".
		dataName ="";
		pack();
		// Adds 20 pixels of padding in each direction after packing, then fixes the size.
		setSize(getWidth()+20, getHeight()+20);
	    setResizable(false);
	} /* VoronoiDialog() */

	/**
	 * Sets the target of the new or edited Voronoi diagram data. 
	 * 
	 * @param target the layer that receives the diagram data
	 */
	public void setTarget(Layer target) {
		// Throws ClassCastException if target is not an ExportLayer; null passes through.
		this.target = (ExportLayer)target;
	}

	/**
	 * Handles the event when cancel button is pressed by calling
	 * setVisible(false) of this dialog.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener cancelListener() {
		return new CancelListener3(this);
	}
	
	/**
	 * Checks if the entered 2D transparency is a valid number
	 * @return true if the value entered is valid
	 */
	boolean isInputValid() {
		
		// Checks only the 2D field. The 3D field is parsed unchecked in getTransparency3d.
		boolean result = true;
		
		try {
			// Only the number format is checked, not the range, so "2" or "NaN" pass as valid.
			Float.parseFloat(this.transparency2dField.getText());
		} catch (NumberFormatException nfx) {
			JOptionPane.showMessageDialog(this, "Ungueltige Eingabe einer Zahl", "Fehler", JOptionPane.ERROR_MESSAGE);
			result = false;
		}
	
		return result;
	} /* isInputValid() */

	/**
	 * Returns the 2d transparency value
	 * @return the transparency value
	 */
	public float getTransparency2d() {
		// Throws NumberFormatException on non-numeric text; isInputValid shows an error instead.
		return Float.parseFloat(this.transparency2dField.getText());
	}

	/**
	 * Returns the 3d transparency value
	 * @return the transparency value
	 */
	public float getTransparency3d() {
		return Float.parseFloat(this.transparency3dField.getText());
	}

	/**
	 * Returns the start color
	 * @return the start color
	 */
	public Color getStartColor() {
		return startColor;
	}

	
	/**
	 * Returns the mid color
	 * @return the mid color
	 */
	public Color getMidColor() {
		return midColor;
	}

	/**
	 * Returns the end color
	 * @return the end color
	 */
	public Color getEndColor() {
		return endColor;
	}

	/**
	 * Returns the result of the dialog
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	
	/**
	 * Returns the name of the data
	 * @return the name
	 */
	@Override
	public String getName() {
		// Overrides Component.getName to return dataName. setName writes nameField instead, so the
		// two are not symmetric.
		return this.dataName;
	}

	/**
	 * Returns the caption of the current diagram
	 * @return the caption
	 */
	public String getNameText() {
		return this.nameField.getText();
	}

	/**
	 * Returns status if border is selected
	 * @return true if selected
	 */
	public boolean isBorderSelected() {
		return this.borderBox.isSelected();
	}
	
	/**
	 * Returns status if area is selected
	 * @return true is selected
	 */
	public boolean isAreaSelected() {
		return this.areaBox.isSelected();
	}

	/**
	 * Returns status if points are selected
	 * @return true is selected
	 */
	public boolean isPointsSelected() {
		return this.pointsBox.isSelected();
	}
	
	/**
	 * Handles the event when start color button is pressed by showing a color chooser dialog.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener startColorListener() {
		return new StartColorListener(this);
	}

	/**
	 * Handles the event when mid color button is pressed by showing a color chooser dialog.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener midColorListener() {
		return new MidColorListener(this);
	}


	/**
	 * Handles the event when end color button is pressed by showing a color chooser dialog.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener endColorListener() {
		return new EndColorListener(this);
	}

	
	/**
	 * Handles the event when OK button is pressed.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener okListener() {
		return new VoronoiOkListener(this);
	}


	/**
	 * Handles the event when apply button is pressed.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener applyListener() {
		return new VoronoiApplyListener(this);
	}

	
	/**
	 * Returns the data. 
	 * @return the data
	 */
	public PointFileLoader getDataSet() {
		return this.dataSet;
	}
	
	/**
	 * Handles the event when file button is pressed.
	 * 
	 * @return an ActionListener to handle the press event
	 */
	private ActionListener fileListener() {
		return new FileListener(this);
	}




	/**
	 * Sets the name of this data. The "File:" element and the corresponding field will be invisible.
	 * 
	 * @param dataName is the name for this new dataset
	 */
	@Override
	public void setName(String dataName) {
		// Also hides the file controls, since the data already has a name.
		this.nameField.setText(dataName);
		this.fileField.setVisible(false);
		this.fileButton.setVisible(false);
	}

	
	/**
	 * Resets the file text and dataName to "-" and blocks until the dialog is hidden.
	 */
	public void showForNewData() {
		setLocationRelativeTo(MainApp.mainFrame);
		this.fileField.setText("-");
		this.dataName = "-";
		this.okButton.setEnabled(false);
		super.setVisible(true);
	}
	
	/**
	 * Locks the file and name controls and hides Cancel, so the dialog ends via OK, Apply or
	 * closing the window. showForNewData does not undo these changes on the same instance.
	 */
	public void showForEdit() {
		setLocationRelativeTo(MainApp.mainFrame);
		this.fileField.setEnabled(false);
		this.fileField.setVisible(false);
		this.nameField.setEnabled(false);
		this.fileButton.setVisible(false);
		this.okButton.setEnabled(true);
		this.applyButton.setVisible(true);
		this.cancelButton.setVisible(false);
		super.setVisible(true);
	}
}
