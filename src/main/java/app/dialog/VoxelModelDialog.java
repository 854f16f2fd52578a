/*
 * A modal dialog that collects a voxel model output path, the voxel sizes in xy and z, and a
 * min/max bound for each axis. Each numeric field is paired with a RangeFieldValidator that
 * listens for Enter and focus events, and fillFields pushes a BoundingBox into both the validators
 * and the field text. The browse listener calls chooseFile, which records the path and enables OK.
 * The OK listener then checks validateRanges against the validator values. After setVisible
 * returns, the caller reads getResult, getSavedPath, the voxel sizes and the two corners, and
 * those getters parse the field text.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;
import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.FileDialogs;
import app.ui2.RangeFieldValidator;
import image.JarImageLoader;

public class VoxelModelDialog extends JDialog {
    /**
     * Defaults to "Canceld"; the OK and cancel listeners overwrite it, while closing the window
     * leaves it unchanged.
     */
    String result = "Canceld";

    /**
     * Despite its X name, this field holds the xy voxel size that getVoxelSizeXY returns.
     */
    private JTextField voxelSizeXField = new JTextField(5);    
    private JTextField voxelSizeZField = new JTextField(5);

    private JTextField pathField;
    private JButton okButton;
    private JButton browseButton;
    /**
     * Starts as "" rather than null, so getSavedPath returns "" if no file was ever chosen.
     */
    private String savedPath = "";

    JTextField unusedFieldA = new JTextField(10);
    JTextField unusedFieldB = new JTextField(10);
    /**
     * The parent frame that chooseFile passes to the file dialog.
     */
    private Frame owner;
    /**
     * A scratch value that is reused to hold the default text for each field in turn.
     */
    private String valueText;
    private JTextField xMinField = new JTextField(10);

    private RangeFieldValidator xMinValidator;
    private RangeFieldValidator xMaxValidator;
    private RangeFieldValidator yMinValidator;
    private RangeFieldValidator yMaxValidator;
    private RangeFieldValidator voxelSizeXValidator;
    private RangeFieldValidator voxelSizeZValidator;
    private RangeFieldValidator zMinValidator;
    private RangeFieldValidator zMaxValidator;

    private JLabel xMinLabel;
    private JLabel yMinLabel;
    private JLabel zMinLabel;    
    private JLabel xMaxLabel;
    private JLabel yMaxLabel;
    private JLabel zMaxLabel;
    private JLabel voxelSizeXYLabel;
    private JLabel voxelSizeZLabel;
    private JTextField xMaxField = new JTextField(10);
    private JTextField yMinField = new JTextField(10);
    private JTextField zMinField = new JTextField(10);
    private JTextField yMaxField = new JTextField(10);
    private JTextField zMaxField = new JTextField(10);

    public VoxelModelDialog(Frame f, String title) {
        super(f, title);
        owner = f;

        setLocationRelativeTo(f);

        addWindowListener(new VoxelModelWindowListener(this));

        // Modal, so setVisible(true) in showDialog blocks until a listener hides the dialog.
        setModal(true);
        toFront();

        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        getContentPane().setLayout(gbag);

        gbc.anchor = gbc.NORTH;
        gbc.gridwidth = gbc.REMAINDER;
        gbc.insets = MainApp.borderInsets;

        gbc.anchor = gbc.WEST;

        gbc.gridwidth = 1;
        // Create the file browser
        ImageIcon icon = new ImageIcon(JarImageLoader.loadJarImage(
                MainApp.classPath, "images/SAVE.GIF", this));
        browseButton = new JButton(icon);
        browseButton.setToolTipText(MainApp.localize("Bestimmen der Voxelmodell-Datei"));
        browseButton.setHorizontalTextPosition(JButton.CENTER);
        browseButton.setVerticalTextPosition(JButton.BOTTOM);

        browseButton.addActionListener(createBrowseListener());
        browseButton.setVisible(true);
        getContentPane().add(browseButton, gbc);

        pathField = new JTextField("", 25);
        pathField.setEditable(false);
        gbag.setConstraints(pathField, gbc);
        // The add call applies gbc again, so pathField takes REMAINDER and ends the browse row.
        gbc.gridwidth = gbc.REMAINDER;
        getContentPane().add(pathField, gbc);

        // Angabe Voxelgrösse

        voxelSizeXYLabel = new JLabel(MainApp.localize("Voxelgroesse (xy)"));
        voxelSizeXYLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(voxelSizeXYLabel, gbc);
        valueText = "25";
        voxelSizeXField.setText(valueText);
        voxelSizeXValidator = new RangeFieldValidator(0.1f, 10000.0f, 0.0f);
        // Being registered as both an action and a focus listener, the validator is notified on
        // Enter and when focus moves.
        voxelSizeXField.addActionListener(voxelSizeXValidator);
        voxelSizeXField.addFocusListener(voxelSizeXValidator);
        gbc.gridwidth = 1;
        getContentPane().add(voxelSizeXField, gbc);

        voxelSizeZLabel = new JLabel(MainApp.localize("Voxelgroesse (z)"));
        voxelSizeZLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(voxelSizeZLabel, gbc);
        valueText = "25";
        voxelSizeZField.setText(valueText);
        voxelSizeZValidator = new RangeFieldValidator(0.1f, 10000.0f, 0.0f);
        voxelSizeZField.addActionListener(voxelSizeZValidator);
        voxelSizeZField.addFocusListener(voxelSizeZValidator);
        gbc.gridwidth = gbc.REMAINDER;
        getContentPane().add(voxelSizeZField, gbc);


        // Angabe der Bereichsgrenzen
        gbc.gridwidth = 1;

        xMinLabel = new JLabel(MainApp.localize("X-Min"));
        xMinLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(xMinLabel, gbc);
        valueText = "0";
        xMinField.setText(valueText);
        // All six bound fields use the same constructor arguments, symmetric about zero; the two
        // size fields use 0.1 and 10000.
        xMinValidator = new RangeFieldValidator(-9999999.f, 9999999.f, 0.0f);
        xMinField.addActionListener(xMinValidator);
        xMinField.addFocusListener(xMinValidator);
        getContentPane().add(xMinField, gbc);
       
        xMaxLabel = new JLabel(MainApp.localize("X-Max"));
        xMaxLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(xMaxLabel, gbc);
        // The default text is 0 for each min and 1000 for each max; each max field ends its row
        // with REMAINDER, giving one row per axis.
        valueText = "1000";
        xMaxField.setText(valueText);
        xMaxValidator = new RangeFieldValidator(-9999999.f, 9999999.f, 0.0f);
        xMaxField.addActionListener(xMaxValidator);
        xMaxField.addFocusListener(xMaxValidator);
        gbc.gridwidth = gbc.REMAINDER;
        getContentPane().add(xMaxField, gbc);
        
        yMinLabel = new JLabel(MainApp.localize(" Y-Min"));
        yMinLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(yMinLabel, gbc);
        valueText = "0";
        yMinField.setText(valueText);
        yMinValidator = new RangeFieldValidator(-9999999.f, 9999999.f, 0.0f);
        yMinField.addActionListener(yMinValidator);
        yMinField.addFocusListener(yMinValidator);
        gbc.gridwidth = 1;
        getContentPane().add(yMinField, gbc);
       
        gbc.gridwidth = 1;
        yMaxLabel = new JLabel(MainApp.localize(" Y-Max"));
        yMaxLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(yMaxLabel, gbc);
        valueText = "1000";
        yMaxField.setText(valueText);
        yMaxValidator = new RangeFieldValidator(-9999999.f, 9999999.f, 0.0f);
        yMaxField.addActionListener(yMaxValidator);
        yMaxField.addFocusListener(yMaxValidator);
        gbc.gridwidth = gbc.REMAINDER;
        getContentPane().add(yMaxField, gbc);        

        zMinLabel = new JLabel(MainApp.localize("Z-Min"));
        zMinLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(zMinLabel, gbc);
        valueText = "0";
        zMinField.setText(valueText);
        zMinValidator = new RangeFieldValidator(-9999999.f, 9999999.f, 0.0f);
        zMinField.addActionListener(zMinValidator);
        zMinField.addFocusListener(zMinValidator);
        gbc.gridwidth = 1;
        getContentPane().add(zMinField, gbc);
       
        gbc.gridwidth = 1;
        zMaxLabel = new JLabel(MainApp.localize("Z-Max"));
        zMaxLabel.setForeground(new Color(0, 0, 0));
        gbc.gridwidth = 1;
        getContentPane().add(zMaxLabel, gbc);
        valueText = "1000";
        zMaxField.setText(valueText);
        zMaxValidator = new RangeFieldValidator(-9999999.f, 9999999.f, 0.0f);
        zMaxField.addActionListener(zMaxValidator);
        zMaxField.addFocusListener(zMaxValidator);
        gbc.gridwidth = gbc.REMAINDER;
        getContentPane().add(zMaxField, gbc);        

        okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(createOkListener());
        gbc.gridwidth = 1;
        getContentPane().add(okButton, gbc);
        // OK starts disabled and only chooseFile enables it, so the dialog cannot be confirmed
        // without a path.
        okButton.setEnabled(false);

        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(createCancelListener());
        // Cancel ends the last row, next to OK.
        gbc.gridwidth = gbc.REMAINDER;
        gbag.setConstraints(cancelButton, gbc);
        getContentPane().add(cancelButton, gbc);

        pack();
        // Adds 20 pixels in each direction to the packed size; for example 300x400 becomes
        // 320x420.
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    /**
     * bbox must not be null, since its toString call runs first. Both validators and field text
     * are updated, and getMinCorner and getMaxCorner later read the text back with
     * Float.parseFloat, so numberFormat's output must be something parseFloat accepts.
     */
    public void fillFields( BoundingBox bbox) {
        System.out.println( bbox.toString());
        xMinValidator.setValue( bbox.minX);
        yMinValidator.setValue( bbox.minY);
        zMinValidator.setValue( bbox.minZ);
        
        xMinField.setText( MainApp.numberFormat.format(bbox.minX));
        yMinField.setText( MainApp.numberFormat.format(bbox.minY));
        zMinField.setText( MainApp.numberFormat.format(bbox.minZ));
        
        xMaxValidator.setValue( bbox.maxX);
        yMaxValidator.setValue( bbox.maxY);
        zMaxValidator.setValue( bbox.maxZ);
        
        xMaxField.setText( MainApp.numberFormat.format(bbox.maxX));
        yMaxField.setText( MainApp.numberFormat.format(bbox.maxY));
        zMaxField.setText( MainApp.numberFormat.format(bbox.maxZ));        
    }
    
    private ActionListener createCancelListener() {
        return new VoxelModelCancelListener(this);
    }

    /**
     * Works on the validator values, not the field text. It checks x, then y, then z, and stops at
     * the first axis where max minus min is not strictly positive; for example xMin 0 and xMax 0
     * gives diff 0 and returns false.
     */
    boolean validateRanges() {
        double diff;
      
        diff = xMaxValidator.getValue() - xMinValidator.getValue();
        if ( diff <= 0.0) {
            return false;
        }
      
        diff = yMaxValidator.getValue() - yMinValidator.getValue();
        if ( diff <= 0.0) {
            return false;
        }
        diff = zMaxValidator.getValue() - zMinValidator.getValue();
        if ( diff <= 0.0) {
            return false;
        }
        return true;
    }

    public String getResult() {
        return result;
    }
    /**
     * Parses the current text on each call; text that is not a number makes Float.parseFloat throw
     * NumberFormatException.
     */
    public float getVoxelSizeXY() {
    	return Float.parseFloat( voxelSizeXField.getText());
    }
    public float getVoxelSizeZ() {
    	return Float.parseFloat( voxelSizeZField.getText());
    }
    
    /**
     * Returns "" if no file was chosen, because savedPath is initialised that way.
     */
    public String getSavedPath() {
        return savedPath;
    }

    /**
     * Builds the corner from the field text, not from the validator values that validateRanges
     * used; text that is not a number throws NumberFormatException.
     */
    public Point3d getMinCorner() {
        float x = Float.parseFloat( xMinField.getText());
        float y = Float.parseFloat( yMinField.getText());
        float z = Float.parseFloat( zMinField.getText());
        return new Point3d(x,y,z);
    }

    
    /**
     * Resets the FileDialogs selection, then offers four formats in this order: csv, gvmd, rvmdh,
     * rvmd. savedPath starts as "" and is kept if the file dialog returns null. The path, the field
     * and OK change only for a non-null path.
     */
    final void chooseFile() {
        Vector descriptions = new Vector();
        Vector extensions = new Vector();

        FileDialogs.resetSelection();

        descriptions.add(new String("Voxel-Model *.csv"));
        extensions.add(new String("csv"));
        descriptions.add(new String("Voxel-Model *.gvmd"));
        extensions.add(new String("gvmd"));        
        descriptions.add(new String("Voxel-Model binaer *.rvmdh"));
        extensions.add(new String("rvmdh"));
        descriptions.add(new String("Voxel-Model *.rvmd"));
        extensions.add(new String("rvmd"));
        
        // The file dialog is parented to the owner frame, not to this dialog.
        String path = FileDialogs.saveFile(
                MainApp.localize("Voxel-Modell speichern"), descriptions, extensions,
                owner);
        if (path != null) {
            savedPath = path;
            pathField.setText(savedPath);
            okButton.setEnabled(true);
        }
    }

    /**
     * Same as getMinCorner but for the three max fields; all three are parsed before the Point3d
     * is created.
     */
    public Point3d getMaxCorner() {
        float x = Float.parseFloat( xMaxField.getText());
        float y = Float.parseFloat( yMaxField.getText());
        float z = Float.parseFloat( zMaxField.getText());
        return new Point3d(x,y,z);
    }
    private ActionListener createOkListener() {
        return new VoxelModelOkListener(this);
    }

    private ActionListener createBrowseListener() {
        return new VoxelModelBrowseListener(this);
    }

    /**
     * Only re-centres the dialog and shows it; the path, OK state and field values carry over from
     * any earlier showing.
     */
    public void showDialog() {
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);                
    }
}
