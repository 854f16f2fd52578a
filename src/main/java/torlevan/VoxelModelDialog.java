/*
 * Collects a 3D grid extent, voxel sizes, a point limit and optional polygon and value-range
 * limits, runs a velromex estimate over that grid and saves the result. The constructor builds the
 * form and reads mode flags from the first Torlevan in the model list. In runCalculation, those
 * flags decide whether VelromexEstimator or MedianIndicatorVelromex fills results. runCalculation
 * then calls writeOutput, which asks for a file and a parameter name. It writes either its own
 * header with text or binary rows, or, when a master voxel grid is loaded, hands results to
 * GridFileWriter.
 */
package torlevan;

import app.MainApp;
import app.math.Point3d;
import app.math.Segment;
import app.grid.io.GridFileWriter;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.ui2.PolygonSet;
import app.ui2.RangeFieldValidator;
import app.ui2.TextFrame;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelReader;
import image.JarImageLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Non-modal dialog that takes the grid extent, voxel sizes, point limit, optional polygon and
 * value mask, then runs velromex. It writes the result as CSV/RVMD text, or as an RVMDH header with
 * a separate binary data file.
 */
class VoxelModelDialog extends JDialog implements ActionListener
{
    private String statusText="Canceld";
    /**
     * Last path returned by the save dialog in chooseOutputFile; it becomes null when that dialog
     * returns nothing, and is copied into outputPathField otherwise.
     */
    private String savedPath = "";
    private String defaultText;
    	   	
    Frame parentFrame;
    /**
     * Text frame taken from the main window on every action event; setVisible(false) on this
     * dialog also hides it, so it never outlives the form.
     */
    private TextFrame infoDialog;

    /**
     * Passed into every estimator and grid writer call, and reset to zero with an empty string at
     * the end of runCalculation.
     */
    private JProgressBar progressBar=new JProgressBar();
    
    /**
     * Each numeric field gets its own validator, registered both as action and focus listener, so
     * it is notified on Enter and on focus changes alike.
     */
    private RangeFieldValidator xMinListener;
    
    private RangeFieldValidator xMaxListener;
   
    private RangeFieldValidator yMinListener;
    
    private RangeFieldValidator yMaxListener;
    
    private RangeFieldValidator voxelSizeXyListener;
    
    private RangeFieldValidator voxelSizeZListener;
    
    private RangeFieldValidator zMinListener;
    
    private RangeFieldValidator zMaxListener;
    
    /**
     * Its getValue(), cast to int, is the point limit handed to every estimator call in
     * runCalculation; the label states that 0 means all points.
     */
    private RangeFieldValidator maxPointsListener;
    
    private RangeFieldValidator valueFromListener;
    
    private RangeFieldValidator valueToListener;
    
    /**
     * Holds the cursor set on the dialog; runCalculation switches it to the wait cursor before
     * estimating and back to the default cursor afterwards.
     */
    private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    
    /**
     * Formats the extent and voxel size fields with three decimals, a '.' separator and no
     * grouping; for example 1234.5 is shown as 1234.500.
     */
    private DecimalFormat numberFormat;
    
    JTextField voxelSizeXyField = new JTextField(5);
    
    JTextField voxelSizeZField=new JTextField(5);

    private JTextField outputPathField;
    JTextField xMaxField = new JTextField(10);
    
    JTextField yMinField = new JTextField(10);
    
    JTextField zMinField = new JTextField(10);
    
    private JTextField maxPointsField=new JTextField(10);
    
    JTextField yMaxField = new JTextField(10);
    
    JTextField zMaxField = new JTextField(10);
    
    JTextField masterPathField=new JTextField(10);
    
    JTextField xMinField = new JTextField(10);
    
    private JLabel xMinLabel;
    
    private JLabel yMinLabel;
    
    private JLabel zMinLabel;
    
    private JLabel xMaxLabel;
    
    private JLabel yMaxLabel;
    
    private JLabel zMaxLabel;
    
    private JLabel voxelSizeXyLabel;
    
    private JLabel voxelSizeZLabel;
    
    /**
     * Master voxel grid, null until one is loaded. When set, runCalculation takes the grid counts
     * from it instead of the extent fields, writeOutput hands the results to GridFileWriter, and
     * fillMask reads values from it.
     */
    VoxelGrid voxelModel=null;
    
    private JButton calculateButton;
    private JButton saveButton;
    private JButton masterButton;

    /**
     * Lists "-" followed by the master grid's field names; filled by refreshValueList and disabled
     * until then.
     */
    JComboBox valueCombo;
    /**
     * Name of the chosen master grid field; runCalculation builds a value mask only when it
     * differs from the "-" entry and variableCount is positive.
     */
    String selectedVariable;
    /**
     * Length of the mask array created in runCalculation; it must cover loadedX*loadedY*loadedZ of
     * the master grid, because fillMask writes one entry per loaded voxel.
     */
    int variableCount=0;
    
    JTextField valueFromField= new JTextField(5);
    
    JTextField valueToField= new JTextField(5);
    
    private JCheckBox polygonCheckBox;
    private JCheckBox universalVelromexCheckBox;
    private JCheckBox multiThreadCheckBox;
        
    /**
     * First model of the list given to the constructor; its params set every mode flag below.
     */
    private Torlevan torlevan=null;
    /**
     * First perpendicular model, or a new Torlevan when that list is empty, so it is never null
     * when passed to the estimator.
     */
    private Torlevan perpendicularTorlevan=null;
    /**
     * Point data as given to the constructor; outside indicator mode, entry 0, 1 or 2 must be a
     * Segment[] and is chosen by pointIndex in runCalculation.
     */
    private Vector points=null;
    private Vector models=null;
    private Vector perpendicularModels=null;
    /**
     * Kept only when useTransform or useTrend is set, otherwise left null for VelromexEstimator.
     */
    private DataTransform[] transforms=null;
    private Vector thresholds=null;
    /**
     * Threshold level chosen by the caller, or -1. A value above -1 makes indicator mode estimate
     * only that level, unless the model is categorical.
     */
    private int selectedIndex=-1;
    private double originX=0.0;
    private double originY=0.0;
    private double originZ=0.0;
    
    /**
     * Vector of double[] arrays, one value per grid point in each. In indicator mode it has one
     * array per level, plus any trailing extra arrays. Otherwise it holds value, variance and
     * standard deviation in that order.
     */
    private Vector results=null;
    /**
     * Set from params.indicator in the constructor; switches between the two estimator families
     * and between the two column layouts in writeOutput.
     */
    private boolean indicatorMode=false;
    private boolean categorical=false;
    private boolean classCorrection=false;
    private boolean anisotropic=false;
    private boolean useTransform=false;
    private boolean useTrend=false;
    
    /**
     * Creates the dialog for calculating a voxel model by velromex
     * from the given points, variograms and grid extent.
     */
    public VoxelModelDialog(String modelName, Vector points, Vector torlevanList,Vector perpendicularModels, 
    				DataTransform[] transforms, Vector thresholds, int selectedIndex, boolean classCorrection,
                    double originX, double maxX, double originY, double maxY, 
                    double originZ, double maxZ)
    {
    	// Builds the whole form first, with placeholder defaults, then overwrites the extent and
    	// size fields from the arguments. Only after that does it store the inputs and derive the
    	// mode flags, so visibility changes happen before the final pack.
    	this.setTitle(modelName);
    	this.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath,
                                     "images/3DDESIGN.GIF",this));
    	// init the number format for displaying numbers in the panel
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        // With this pattern and symbol set, 1000 formats as 1000.000 and 0.5 as 0.500, independent
        // of the default locale's separators.
        this.numberFormat=new DecimalFormat(
                  "########0.000",symbols);
        addWindowListener(new CloseListener(this));
        this.setModal(false);
        this.toFront();
        
        // set the layout using GridbagLayout & Constraints
        GridBagLayout gbag=new GridBagLayout();
        GridBagConstraints gbc=new GridBagConstraints();
        this.getContentPane().setLayout(gbag);
    	    	    	    
        /////////////////////////////////////////////////////////////
//		 	 	          I N S E R T     G U I 
        ////////////////////////////////////////////////////////////
        
        gbc.anchor=GridBagConstraints.NORTH;
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.insets=MainApp.borderInsets;
                                          
        /////////// OUTPUT PATH AND BUTTON
        gbc.anchor=GridBagConstraints.WEST;
        gbc.gridwidth=1;
        gbc.gridwidth=1;
        ImageIcon saveIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
                "images/SAVE.GIF",this));
        saveButton=new JButton(saveIcon);
        saveButton.setToolTipText(MainApp.localize("Auswahl der Voxelmodell-Datei"));
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(createSaveListener());
        saveButton.setVisible(true);
        // Stays disabled until runCalculation has finished estimating and writing, since saving
        // needs results.
        saveButton.setEnabled(false);
        this.getContentPane().add(saveButton,gbc);

        outputPathField=new JTextField("",25);
        // Read-only; it shows only paths chosen through the file dialog and is cleared at the
        // start of each run and after a failed write.
        outputPathField.setEditable(false);
        gbag.setConstraints(outputPathField,gbc);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(outputPathField,gbc);
                
        ////////////////////// Input-data - text field /////////////       
        voxelSizeXyLabel=new JLabel(MainApp.localize("Voxelgroesse (xy)"));
        voxelSizeXyLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(voxelSizeXyLabel,gbc);
        
        // Placeholder only: the constructor later replaces it with a tenth of a percent-based size
        // from the x extent.
        defaultText="25";			// default for voxel size in xy direction
        voxelSizeXyField.setText(defaultText);
        // Both voxel size validators share the same arguments, separate from the range used for
        // coordinates.
        voxelSizeXyListener=new RangeFieldValidator(0.009999999776482582,1.0E4,0.0E0);
        voxelSizeXyField.addActionListener(voxelSizeXyListener);
        voxelSizeXyField.addFocusListener(voxelSizeXyListener);
        gbc.gridwidth=1;
        this.getContentPane().add(voxelSizeXyField,gbc);
                
        voxelSizeZLabel=new JLabel(MainApp.localize("Voxelgroesse (z)"));
        voxelSizeZLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(voxelSizeZLabel,gbc);
        
        defaultText="25";			// default for voxel size in z direction
        voxelSizeZField.setText(defaultText);
        voxelSizeZListener=new RangeFieldValidator(0.009999999776482582,1.0E4,0.0E0);
        voxelSizeZField.addActionListener(voxelSizeZListener);
        voxelSizeZField.addFocusListener(voxelSizeZListener);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(voxelSizeZField,gbc);
        gbc.gridwidth=1;
        
        xMinLabel=new JLabel(MainApp.localize("X-Min"));
        xMinLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(xMinLabel,gbc);
        
        defaultText="0";			// default for x-min
        xMinField.setText(defaultText);
        // Coordinate fields xMin to zMax and the value range fields all use validators built with
        // identical arguments.
        xMinListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        xMinField.addActionListener(xMinListener);
        xMinField.addFocusListener(xMinListener);
        this.getContentPane().add(xMinField,gbc);
        
        xMaxLabel=new JLabel(MainApp.localize("X-Max"));
        
        xMaxLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(xMaxLabel,gbc);
        
        defaultText="1000";			// default for x-max
        xMaxField.setText(defaultText);
        xMaxListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        xMaxField.addActionListener(xMaxListener);
        xMaxField.addFocusListener(xMaxListener);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(xMaxField,gbc);
        
        yMinLabel=new JLabel(MainApp.localize(" Y-Min"));
        yMinLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(yMinLabel,gbc);
        
        defaultText="0";			// default for y-min
        yMinField.setText(defaultText);
        yMinListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        yMinField.addActionListener(yMinListener);
        yMinField.addFocusListener(yMinListener);
        gbc.gridwidth=1;
        this.getContentPane().add(yMinField,gbc);
        
        gbc.gridwidth=1;
        yMaxLabel=new JLabel(MainApp.localize(" Y-Max"));
        
        yMaxLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(yMaxLabel,gbc);
        
        defaultText="1000";			// default for yMax
        yMaxField.setText(defaultText);
        
        yMaxListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        yMaxField.addActionListener(yMaxListener);
        yMaxField.addFocusListener(yMaxListener);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(yMaxField,gbc);
        
        zMinLabel=new JLabel(MainApp.localize("Z-Min"));
        zMinLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(zMinLabel,gbc);
        
        defaultText="0";			// default for z-min
        zMinField.setText(defaultText);
        zMinListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        zMinField.addActionListener(zMinListener);
        zMinField.addFocusListener(zMinListener);
        gbc.gridwidth=1;
        this.getContentPane().add(zMinField,gbc);
        
        gbc.gridwidth=1;
        zMaxLabel=new JLabel(MainApp.localize("Z-Max"));
        
        zMaxLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(zMaxLabel,gbc);
        
        defaultText="1000";			// default for zMax
        zMaxField.setText(defaultText);
        
        zMaxListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        zMaxField.addActionListener(zMaxListener);
        zMaxField.addFocusListener(zMaxListener);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(zMaxField,gbc);
        
        JLabel maxPointLabel=new JLabel(MainApp.localize("Maximale Punktzahl (0=alle)"));
        maxPointLabel.setForeground(new Color(0,0,0));
        gbc.gridwidth=1;
        this.getContentPane().add(maxPointLabel,gbc);
        
        defaultText="0";			// default for the maximum number of points
        maxPointsField.setText(defaultText);
        // Although the value is cast to int when read, this field uses the same validator
        // arguments as the coordinate fields.
        maxPointsListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        maxPointsField.addActionListener(maxPointsListener);
        // Registering the dialog itself lets actionPerformed enable or disable the multi-threading
        // checkbox when Enter is pressed here.
        maxPointsField.addActionListener(this);	// enable or disable the multi-threading option depending on the number of points
        maxPointsField.addFocusListener(maxPointsListener);
        this.getContentPane().add(maxPointsField,gbc);
        
        this.polygonCheckBox=new JCheckBox(MainApp.localize("Auf Polygon begrenzen"),
                false);
        polygonCheckBox.setRolloverEnabled(false);
        gbc.gridwidth=1;
        this.getContentPane().add(polygonCheckBox,gbc);
        
        // Routed to actionPerformed, which toggles the info frame describing the polygon option.
        JButton infoButton=new JButton(MainApp.localize("?"));
        infoButton.addActionListener(this);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(infoButton,gbc);

        ///////////////////// MaSTER FILE
        
        this.masterButton=new JButton(saveIcon);
        masterButton.setToolTipText(MainApp.localize("Auswahl der Master-Voxel-Datei"));
        masterButton.setHorizontalTextPosition(SwingConstants.CENTER);
        masterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The master file listener is built with this dialog; loading a master grid is what makes
        // voxelModel non-null.
        masterButton.addActionListener(createMasterListener());
        masterButton.setVisible(true);
        masterButton.setEnabled(true);
        gbc.gridwidth=1;
        this.getContentPane().add(this.masterButton,gbc);

        masterPathField=new JTextField("",25);
        // Unlike the output path, the master path is editable.
        masterPathField.setEditable(true);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(masterPathField,gbc);

        JPanel valuePanel=new JPanel();
        GridBagLayout gbag02=new GridBagLayout();
        GridBagConstraints gbc02=new GridBagConstraints();
        gbc02.insets=MainApp.borderInsets;
        valuePanel.setLayout(gbag02);
        gbc02.gridwidth=1;
        valuePanel.add(new JLabel(MainApp.localize("Auf Voxel begrenzen: ")),gbc02);
        valueCombo=new JComboBox();
        // The combo and both value range fields start disabled, so no mask can be chosen before a
        // master grid has filled the list.
        valueCombo.setEnabled(false);
        valueCombo.addActionListener(createValueListener());
        valueCombo.setPreferredSize(this.outputPathField.getPreferredSize());
        valuePanel.add(valueCombo,gbc02);
        valuePanel.add(new JLabel(MainApp.localize("Wert von: ")),gbc02);
        valueFromField.setText("0");
        valueFromListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        valueFromField.addActionListener(valueFromListener);
        valueFromField.addFocusListener(valueFromListener);
        valueFromField.setEnabled(false);
        valuePanel.add(valueFromField,gbc02);
        valuePanel.add(new JLabel(MainApp.localize("Wert bis: ")),gbc02);
        valueToField.setText("0");
        valueToListener=new RangeFieldValidator(-9.999999E6,9.999999E6,0.0E0);
        valueToField.addActionListener(valueToListener);
        valueToField.addFocusListener(valueToListener);
        valueToField.setEnabled(false);
        valuePanel.add(valueToField,gbc02);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(valuePanel,gbc);
        
        multiThreadCheckBox=
	        new JCheckBox(MainApp.localize("Multi-Threading"),false);
        multiThreadCheckBox.setRolloverEnabled(false);
        multiThreadCheckBox.setEnabled(true);
        // Hidden here and shown only in indicator mode by the constructor's flag block further
        // below.
        multiThreadCheckBox.setVisible(false);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(multiThreadCheckBox,gbc);

        universalVelromexCheckBox=
                new JCheckBox(MainApp.localize("Universal Velromex (linear)"),false);
        universalVelromexCheckBox.setRolloverEnabled(false);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        this.getContentPane().add(universalVelromexCheckBox,gbc);
        
        calculateButton=new JButton(MainApp.localize("Berechnen"));
        calculateButton.addActionListener(createCalculateListener());
        gbc.gridwidth=1;
        this.getContentPane().add(calculateButton,gbc);
        calculateButton.setEnabled(true);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        progressBar.setPreferredSize(this.outputPathField.getPreferredSize());
        this.getContentPane().add(progressBar,gbc);

        // Overwrites the placeholder extents with the caller's bounds, so the earlier defaults
        // never reach the user.
        this.xMinField.setText(this.numberFormat.format(originX));
        this.yMinField.setText(this.numberFormat.format(originY));
        this.xMaxField.setText(this.numberFormat.format(maxX));
        this.yMaxField.setText(this.numberFormat.format(maxY));
        this.zMaxField.setText(this.numberFormat.format(maxZ));
        this.zMinField.setText(this.numberFormat.format(originZ));
        // Default voxel sizes split the x extent into 100 steps and the z extent into 10. For
        // example, x from 0 to 1000 gives 10.000 and z from 0 to 200 gives 20.000; y uses the xy
        // size.
        this.voxelSizeXyField.setText(this.numberFormat.format((maxX-originX)/100));
        this.voxelSizeZField.setText(this.numberFormat.format((maxZ-originZ)/10));

        // Packs, then adds 20 pixels in each direction before fixing the size.
        this.pack();
        this.setSize(this.getWidth()+20,this.getHeight()+20);
        this.setResizable(false);
        
        ////////////////////// remember the input //////////////////////////
        
        this.points=points;
        this.models=torlevanList;
        this.perpendicularModels=perpendicularModels;
        // torlevanList must hold at least one Torlevan, and the first one sets all mode flags
        // below. An empty perpendicular list gets a new Torlevan, so perpendicularTorlevan is never null.
        this.torlevan=(Torlevan)models.get(0);
        if(!perpendicularModels.isEmpty())
        {
        	this.perpendicularTorlevan=(Torlevan)perpendicularModels.get(0);
        }
        else
        {
        	this.perpendicularTorlevan=new Torlevan();
        }
        this.originX=originX;
        this.originY=originY;
        this.originZ=originZ;
        this.selectedIndex=selectedIndex;
        this.thresholds=thresholds;
        
        // show the multi-threading option for indicator velromex
        
        if(torlevan.params.indicator)
        {
        	this.multiThreadCheckBox.setVisible(true);
        	this.indicatorMode=true;
        	this.universalVelromexCheckBox.setVisible(false);
        	if(torlevan.params.categorical)
        	{
        		this.categorical=true;
        	}
        }
        else
        {
        	this.multiThreadCheckBox.setVisible(false);
        	this.universalVelromexCheckBox.setVisible(true);
        }
        
        // Anisotropic and trend models both end with the universal checkbox disabled; the trend
        // branch disables it directly, and the check further below repeats it.
        if(!torlevan.params.isotropic)
        {
        	this.anisotropic=true;
        }
        
        if(torlevan.params.trend)
        {
        	useTrend=true;
        	universalVelromexCheckBox.setEnabled(false);
        }
        
        // Any non-zero transformType turns on useTransform, which both keeps transforms and moves
        // pointIndex to 1 in runCalculation.
        if(torlevan.params.transformType!=0)
        {
        	this.useTransform=true;        	
        }
        
        // transforms is kept only with useTransform or useTrend; otherwise the estimator receives
        // null.
        if(useTransform||useTrend)
        {
        	this.transforms=transforms;
        }
        
        // Universal velromex is disabled when params.isotropic is off or params.trend is set.
        if(anisotropic||useTrend)
        {
        	universalVelromexCheckBox.setEnabled(false);
        }
        
        this.classCorrection=classCorrection;
        
        // Packs a second time so the shown or hidden checkboxes are reflected in the dialog size.
        this.pack();
    }
    
    /**
     * Parses the field on every call, so each of the repeated calls in runCalculation sees the
     * current text; non-numeric text throws NumberFormatException.
     */
    public float getVoxelSizeXy()
    {
        float size=Float.parseFloat(voxelSizeXyField.getText());
        return size;
    }
    
    public float getVoxelSizeZ()
    {
        float size=Float.parseFloat(voxelSizeZField.getText());
        return size;
    }
    
    /**
     * Reads the three min fields into a Point3d with float precision; the other corner comes from
     * getMaxCorner.
     */
    public Point3d getMinCorner()
    {
       float x=Float.parseFloat(xMinField.getText());
       float y=Float.parseFloat(yMinField.getText());
       float z=Float.parseFloat(zMinField.getText());
       return new Point3d(x,y,z);
    }
    
    /**
     * Open a file dialog to choose the output file of the voxel model
     * @return the chosen path or null if nothing was chosen
     */
    private String chooseOutputFile()
    {
    	// Descriptions and extensions are parallel lists: the csv, rvmd and rvmdh entries pair by
    	// position.
    	Vector descriptions=new Vector();
    	Vector extensions=new Vector();
    	// Clears any selection kept by FileDialogs from an earlier call before the save dialog
    	// opens.
    	FileDialogs.resetSelection();
		descriptions.add(new String("Voxel-Model *.csv"));
    	extensions.add(new String("csv"));
    	descriptions.add(new String("Voxel-Model *.rvmd"));
    	extensions.add(new String("rvmd"));
        descriptions.add(new String("Voxel-Model *.rvmdh"));
    	extensions.add(new String("rvmdh"));
    	this.savedPath=FileDialogs.saveFile(
        		MainApp.localize("Voxel-Modell speichern"),
        					descriptions,extensions,this.parentFrame);
        if(this.savedPath!=null)
        {
        	this.outputPathField.setText(savedPath);
        	return savedPath;
        }
        else
        {
        	return null;
        }
    }
    
    /**
     * Parses the three max fields like getMinCorner; any unparsable field throws
     * NumberFormatException out of the caller.
     */
    public Point3d getMaxCorner()
    {
       float x=Float.parseFloat(xMaxField.getText());
       float y=Float.parseFloat(yMaxField.getText());
       float z=Float.parseFloat(zMaxField.getText());
       return new Point3d(x,y,z);
    }
    
    /**
     * Runs on the calling thread: it estimates the grid, writes it through writeOutput and
     * restores the cursor and the busy state. Any Exception from estimating or writing is caught
     * and printed, so the cleanup at the end also runs after a failure.
     */
    public void runCalculation()
    {
        if(this.points==null)
        {
        	System.out.println("No points available");
        	return;
        }
    	// Clears the old path so a cancelled save in writeOutput leaves the field empty.
    	this.outputPathField.setText("");
		// 1. step: show wait cursor
        waitCursor=Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        // The main window may be absent; each use is guarded so the dialog also works without it.
        if(MainApp.mainWindow!=null)
        {
        	MainApp.mainWindow.setBusy(true);
    	}
        this.setCursor(waitCursor);
        if(MainApp.mainWindow!=null)
        {
            MainApp.mainWindow.refreshAllViews();
        }
        // Turns on the text overlay that the estimators use while running; it is reset to "0" at
        // the end.
        progressBar.setStringPainted(true);
        // 2. step: calculate the new distribution values
        Point3d minCorner=this.getMinCorner();
        Point3d maxCorner=this.getMaxCorner();
        double voxelSizeXy=this.getVoxelSizeXy();
        double voxelSizeZ=this.getVoxelSizeZ();
            
        int nx=0;
        int ny=0;
        int nz=0;
            
        // A loaded master grid fixes the counts, so the extent fields then only set the origin and
        // spacing passed to the estimator.
        if(voxelModel!=null)
            {
                nx=voxelModel.countX;
                ny=voxelModel.countY;
                nz=voxelModel.countZ;
            }
            else
            {
        // Counts are grid centers including both ends. For example, x from 0 to 1000 with size 25
        // gives 1000/25 = 40, rounded to zero places, plus 1 = 41.
        nx=(int)MathUtil.round((maxCorner.x-minCorner.x)/voxelSizeXy,0)+1;
        ny=(int)MathUtil.round((maxCorner.y-minCorner.y)/voxelSizeXy,0)+1;
        nz=(int)MathUtil.round((maxCorner.z-minCorner.z)/voxelSizeZ,0)+1;
            }

        // Logs max corner, min corner, then nx ny nz, reparsing the fields for each value.
        System.out.println("Voxelmodel dimension= "+this.getMaxCorner().x+" "+
                this.getMaxCorner().y+" "+this.getMaxCorner().z+" "+
                this.getMinCorner().x+" "+this.getMinCorner().y+" "+
                this.getMinCorner().z+" "+nx+" "+ny+" "+nz);
    
            try
            {
            	 long startTime=System.currentTimeMillis();
            	
            	 PolygonSet polygons=null;
            	 boolean[] mask=null;
            	 // restrict the calculation to voxels whose value lies in the selected range
            	 if(this.variableCount>0&&this.selectedVariable!="-")
            	 {
            		 // The mask is created only with a selected variable; otherwise null is passed
            		 // and no value limit applies.
            		 mask=new boolean[variableCount];
            		 mask=fillMask(mask);
            	 }
                 // Polygons are built only when the box is ticked and copiedPolygons exists;
                 // otherwise null is passed and no polygon limit is applied.
                 if(this.polygonCheckBox.isSelected()&&
                         MainApp.copiedPolygons!=null)
                 {
                     polygons=
                         new PolygonSet(MainApp.copiedPolygons);
                 }
                 
                // useUniversal is an int flag, 1 or 0, as the estimator expects.
                int pointIndex=0;
                int useUniversal=0;
                // Outside indicator mode, the checkbox is hidden but its state is still passed on.
                boolean multiThread=false;
                if(multiThreadCheckBox.isSelected())
                {
                	multiThread=true;
                }
                
                if(!indicatorMode)
                {
                	if(useTransform)
                	{
                		pointIndex=1;
                	}
                	if(useTrend)
                	{
                		pointIndex=2;
                	}
                	// Universal velromex is passed only outside indicator mode, where its checkbox
                	// is visible.
                	if(universalVelromexCheckBox.isSelected())
                	{
                		useUniversal=1;
                	}
                	// pointIndex picks the entry of points: 0 by default, 1 with useTransform, 2
                	// with useTrend. useTrend wins when both are set, and the chosen entry
                	// must be a Segment[]. The point limit is the validator value cast to int,
                	// where 0 means all points.
                	results =
                    VelromexEstimator.estimateGrid3D((Segment[])points.get(pointIndex),this.transforms,
                                                    originX,originY,originZ,
                                                    this.getMinCorner().x,this.getMinCorner().y,
                                                    this.getMinCorner().z,this.getVoxelSizeXy(),this.getVoxelSizeXy(),
                                                    this.getVoxelSizeZ(),
                                                    nx,ny,nz, 	// grid size in x,y,z
                                                    (int)this.maxPointsListener.getValue(),
                                                    torlevan,perpendicularTorlevan,0,
                                                    progressBar,polygons,mask,
                                                    useUniversal, multiThread);
                	System.out.println("Velromex calculation finished in "+
                            (System.currentTimeMillis()-startTime)+
                            "  ms");
                }
                else
                {
                	// do median indicator velromex using only the selected level if one level was selected
                	if(selectedIndex>-1&&!categorical)
                	{
                       results =  
                       MedianIndicatorVelromex.krigeMedianThreshold3D(points, models, perpendicularModels, thresholds,classCorrection,
                                                originX, originY, originZ,
                                                this.getMinCorner().x,this.getMinCorner().y,this.getMinCorner().z,
                                                this.getVoxelSizeXy(), this.getVoxelSizeXy(), this.getVoxelSizeZ(),
                                                nx,ny, nz,	// grid size in x,y,z
                                                selectedIndex,
                                                (int)this.maxPointsListener.getValue(),progressBar,polygons,mask,false);
                    }
                	else
                	{
                	   // do velromex using a threshold for each element of thresholds
                       results =  
                       MedianIndicatorVelromex.krigeAllThresholds3D(points, models, perpendicularModels, thresholds,classCorrection,
                                                originX, originY, originZ,
                                                this.getMinCorner().x,this.getMinCorner().y,this.getMinCorner().z,
                                                this.getVoxelSizeXy(), this.getVoxelSizeXy(), this.getVoxelSizeZ(),
                                                nx,ny, nz,	// grid size in x,y,z
                                                (int)this.maxPointsListener.getValue(),progressBar,polygons,mask,multiThread);
                	}
               }                 
               // Saving follows directly on the same thread, so the save button is enabled only
               // after writeOutput returns without an exception.
               this.writeOutput();
               this.saveButton.setEnabled(true);
            }
            catch(Exception poolError)
            {
                poolError.printStackTrace();
            }
        // 3. step: reset wait cursor
        this.waitCursor=Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(this.waitCursor);
        if(MainApp.mainWindow!=null)
        {
        	MainApp.mainWindow.setBusy(false);
    	}
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
        progressBar.setString("0");
        // Paints the reset bar at once through its current Graphics rather than waiting for a
        // later repaint.
        progressBar.update(progressBar.getGraphics());
    }
    
    // create an ActionListener for the button 'Calculate'
    private ActionListener createCalculateListener()
    {
    	return (new ButtonListener(this));
    }

    /**
     * Choose an output file and write the calculated voxel model to it
     */
     
   	final void writeOutput()
   	{
   		// A cancelled file choice skips everything; a cancelled parameter name also returns before
   		// any file is created.
   		String fileName=this.chooseOutputFile();
   		if(fileName!=null)
   		{
   			String paramName=JOptionPane.showInputDialog(MainApp.mainWindow, 
					MainApp.localize("Name des Paramters")+" :",
					MainApp.localize("Stoerung"),
            		JOptionPane.QUESTION_MESSAGE);
   			if(paramName==null) return;
   			// Without a master grid, the header is written here and the counts are recomputed from
   			// the fields. These counts must match the lengths of the arrays in results from
   			// runCalculation.
   			if(voxelModel==null)
   			{
    			Point3d minCorner=this.getMinCorner();
    			Point3d maxCorner=this.getMaxCorner();
    			double voxelSizeXy=this.getVoxelSizeXy();
    			double voxelSizeZ=this.getVoxelSizeZ();
    		
    			int nx=(int)MathUtil.round((maxCorner.x-minCorner.x)/voxelSizeXy,0)+1;
    			int ny=(int)MathUtil.round((maxCorner.y-minCorner.y)/voxelSizeXy,0)+1;
    			int nz=(int)MathUtil.round((maxCorner.z-minCorner.z)/voxelSizeZ,0)+1;
    			System.out.println("Voxelmodel dimension= "+this.getMaxCorner().x+" "+
            		this.getMaxCorner().y+" "+this.getMaxCorner().z+" "+
            		this.getMinCorner().x+" "+this.getMinCorner().y+" "+
            		this.getMinCorner().z+" "+nx+" "+ny+" "+nz);
    			try
    			{
    				// The header always goes to the chosen file as text; for rvmdh, the data goes
    				// to a separate binary file.
    				PrintWriter dataStream=
    					new PrintWriter(new BufferedWriter(
                                   new FileWriter(fileName)));
    				// Header lines: grid type, loop order with Z varying fastest, then counts,
    				// lower-left centers, spacing and the nodata text.
    				dataStream.println("gridtype regular");
    				dataStream.println("sorting +Z +Y +X");
    				dataStream.println("nx "+nx);		// nr of points to centers
    				dataStream.println("ny "+ny);
    				dataStream.println("nz "+nz);
    				dataStream.println("xllcenter "+this.getMinCorner().x);
    				dataStream.println("yllcenter "+this.getMinCorner().y);
    				dataStream.println("zllcenter "+this.getMinCorner().z);
    				dataStream.println("dx "+this.getVoxelSizeXy());
    				dataStream.println("dy "+this.getVoxelSizeXy());
    				dataStream.println("dz "+this.getVoxelSizeZ());
    				// Estimated values of 1.0E32 and above are replaced by this nodata text in
    				// text output, and by its float value in binary output.
    				String noDataText="9999.9";					//default nodata-value for single value calculation
    				float noDataValue=Float.parseFloat(noDataText);	//transform to float
    				dataStream.println("nodata_value "+noDataText);
    				if(indicatorMode)
    				{
    					String s1="";
    					String s2="";
    					// One column per result array, all typed float, so the int branches below
    					// write nothing in this method.
    					String[] columnNames=new String[results.size()];
    					String[] columnTypes=new String[results.size()];
    					int i,j;
    					for(i=0;i<results.size();i++)
    					{
    						String levelName;
    						// results may hold more entries than thresholds; the extra trailing
    						// ones are named mostProbable. For example, thresholds 0.25 and 0.5
    						// with three results give name_0.25, name_0.5 and name_mostProbable.
    						if(i>=thresholds.size())
    						{
    							levelName="mostProbable";
    						}
    						else
    						{
    					    	// A threshold 0.5 with parameter name Cu gives the column Cu_0.5.
    					    	levelName=(Double.toString(((Double)thresholds.get(i)).doubleValue()));
    					    }
    						columnNames[i]=paramName+"_"+levelName;
    						columnTypes[i]="float";
    					}
    					// Header row of column names, then a row of their types, both
    					// comma-separated.
    					s1=String.join(",", columnNames);
    					s2=String.join(",", columnTypes);
    				
    					dataStream.println(s1);
    					dataStream.println(s2);
    				
    					// Only an rvmdh extension in upper or lower case selects binary output;
    					// csv, rvmd or any other extension writes text rows.
    					if(!fileName.endsWith("RVMDH")&&!fileName.endsWith("rvmdh"))	// write an ascii file
    					{		
	    					for(j=0;j<((double[])results.get(0)).length;j++)	// read each point
	    					{
         						int k;
         						for(k=0;k<results.size();k++)		// read the probability levels: the last level has to written with line break (println)
         						{
         							// write as a comma-separated value list if data is ok 
         							// (values of 1.0E32 and above are written as nodata value)
	    					 		if(k==results.size()-1)
         							{
	    					 			if(((double[])results.get(k))[j]<1.0E32)
	    					 			{
	    					 				if(columnTypes[k].compareTo("int")==0)
	    					 				{
	    					 					String valueText=Integer.toString((int)((double[])results.get(k))[j]);
	    					 					dataStream.println(valueText);
	    					 				}
	    					 				else
	    					 				{
	    					 				    String valueText=Float.toString((float)((double[])results.get(k))[j]);
	    					 				    dataStream.println(valueText);
                                    			
	    					 				}
	    					 			}
	    					 			else
	    					 			{	
	    					 				dataStream.println(noDataText);
	    					 			}
         							}
	    					 		else
	    					 		{
	    					 			if(((double[])results.get(k))[j]<1.0E32)
	    					 			{
	    					 				
	    					 				if(columnTypes[k].compareTo("int")==0)
	    					 				{
	    					 					String valueText=Integer.toString((int)((double[])results.get(k))[j]);
	    					 					dataStream.print(valueText+",");
	    					 				}
	    					 				else
	    					 				{
	    					 					String valueText=
	    					 						Float.toString((float)((double[])results.get(k))[j]);
	    					 					dataStream.print(valueText+",");
	    					 				}
	    					 			}
	    					 			else
	    					 			{	
	    					 				dataStream.print(noDataText+",");
	    					 			}
	    					 		}
	    					 	}
	    					}
	    					// close the output stream
	    					dataStream.flush();
	    					dataStream.close();
    					}
    					else
    					{
    						// write a binary file including the binary floats for each cell
    						// the header file is always written as an ascii file
    						dataStream.flush();
	    					dataStream.close();
    						// Swaps the extension to get the data file name, so model.rvmdh gets
    						// its data in model.rvmdb beside it.
    						String binaryFileName=fileName.replace("RVMDH","RVMDB");		// replace the extension for the binary output
    						binaryFileName=binaryFileName.replace("rvmdh","rvmdb");		// replace the extension for thebinary output
    						try
    	                 	{
    	                 		File binaryFile=new File(binaryFileName);
    	                 		BufferedOutputStream bufferedStream=null;
    	                 		DataOutputStream dataOut=null;
    	                 		bufferedStream = new BufferedOutputStream(new FileOutputStream(binaryFile));
    	                 		dataOut = new DataOutputStream(bufferedStream);
    	         				
    	                 		// The inner finally closes both streams even when a write fails;
    	                 		// the failure is then caught and printed without a message to the
    	                 		// user.
    	                 		try
    	                 		{
    	                 		// Writes levels point by point as 4-byte big-endian floats, so
    	                 		// 1000 points with three levels take 12000 bytes.
    	                 		for(j=0;j<((double[])results.get(0)).length;j++)
    	                 		{
    	                 			int k;
    	                 			for(k=0;k<results.size();k++)		// read the probability levels
    	                 			{
    	                 				// write the value if data is ok, otherwise the nodata value
    	    					 		if(((double[])results.get(k))[j]<1.0E32)
    	    					 		{
    	    					 		    dataOut.writeFloat((float)((double[])results.get(k))[j]);   					 			
    	    					 		}
    	    					 		else
    	    					 		{	
    	    					 			dataOut.writeFloat(noDataValue);
    	    					 		}
    	                 			}
        					 	}
        					// close the output stream
        					dataOut.flush();
        					}
        					finally
        					{
        					dataOut.close();
        					bufferedStream.close();
        					}
    	                 	}
    	    				catch(Exception poolError)
    	    				{
    	    					poolError.printStackTrace();
    	    				}	
    					}
   					}
   					else 	
   					{
   						// Non-indicator columns are the value, its variance and its standard
   						// deviation, taken from results entries 0, 1 and 2.
   						String valueName=paramName;
   						String varianceName=paramName+" Variance";
   						String stdDevName=paramName+" Standard deviation";
   						dataStream.println(valueName+","+varianceName+","+stdDevName);
   						dataStream.println("float,float,float");
   						double[] values=(double[])results.get(0);
   						double[] variances=(double[])results.get(1);
   						double[] stdDevs=(double[])results.get(2);
   						if(!fileName.endsWith("RVMDH")&&!fileName.endsWith("rvmdh"))
	   					{
   							for(int j=0;j<values.length;j++)
   							{
   								// write as a comma-separated value list if data is ok 
    							// (values of 1.0E32 and above are written as nodata value)
	       						if(values[j]<1.0E32)
    							{
	       							dataStream.println(
		    				                 Float.toString((float)values[j])+","+
                                             Float.toString((float)variances[j])+","+	
                                             Float.toString((float)stdDevs[j]));
    							}
    							else
    							{
    							 	dataStream.println(noDataText+","+noDataText+","+noDataText);
    							}
    						}
	   						// close the output stream
	   						dataStream.flush();
	   						dataStream.close();
	   					}
	   					else
	   					{
	   						// write a binary file including the binary floats for each cell
    						// the header file is always written as an ascii file
    						dataStream.flush();
	    					dataStream.close();
	    					String binaryFileName=fileName.replace("RVMDH","RVMDB");		// replace the extension for the binary output
	    					binaryFileName=binaryFileName.replace("rvmdh","rvmdb");		// replace the extension for the binary output
    						try
    	                 	{
    	                 		File binaryFile=new File(binaryFileName);
    	                 		BufferedOutputStream bufferedStream=null;
    	                 		DataOutputStream dataOut=null;
    	                 		bufferedStream = new BufferedOutputStream(new FileOutputStream(binaryFile));
    	                 		dataOut = new DataOutputStream(bufferedStream);
    	         				
    	                 		try
    	                 		{
    	                 		// Three floats per point, 12 bytes each. When the value is at or
    	                 		// above 1.0E32, three nodata floats are written, so the record
    	                 		// layout stays fixed.
    	                 		for(int j=0;j<values.length;j++)
    	                 		{
    	                 			// write the values if data is ok, otherwise the nodata value
   	    					 		if(values[j]<1.0E32)
    					 			{
    					 				dataOut.writeFloat((float)values[j]);
    	        					    dataOut.writeFloat((float)variances[j]);
    	        					    dataOut.writeFloat((float)stdDevs[j]);					 		
    	        					}
    					 			else
    					 			{	
    					 				dataOut.writeFloat(noDataValue);
    					 				dataOut.writeFloat(noDataValue);
    					 				dataOut.writeFloat(noDataValue);
    					 			}  					 			
    	                 		}
       					// close the output stream
       					dataOut.flush();
       					}
       					finally
       					{
       					dataOut.close();
       					bufferedStream.close();
       					}
	                 	}
	    				catch(Exception poolError)
	    				{
	    					poolError.printStackTrace();
	    				}
    				
	   				}
   					}
    			}
    			catch(Exception poolError)
    			{
    				// A failure while writing the header or text data clears the shown path and
    				// reports the exception in an error dialog.
    				poolError.printStackTrace();
    				this.outputPathField.setText("");
    				JOptionPane.showMessageDialog(this,poolError.toString(),
    						MainApp.localize("Voxel-Modell speichern"),JOptionPane.ERROR_MESSAGE);
    			}
    		}
    		else
    		{
    			// Works on a copy, so removing the standard deviation below leaves this.results
    			// intact for a later save.
    			Vector results=new Vector(this.results);
    			String[] columnNames;
    			if(indicatorMode)
    			{
    				// Same level naming as the header branch above: thresholds first, mostProbable
    				// for any trailing extra arrays.
    				columnNames=new String[results.size()];
    				for(int i=0;i<results.size();i++)
    				{
    					String levelName;
    					if(i>=thresholds.size())
    					{
    						levelName="mostProbable";
    					}
    					else
    					{
    				    	levelName=(Double.toString(((Double)thresholds.get(i)).doubleValue()));
    				    }
    					columnNames[i]=paramName+"_"+levelName;
    				}
    			}
    			else
    			{
    				String valueName=paramName;
    				String varianceName=paramName+" Variance";
    				String stdDevName=paramName+" Standard deviation";
    				columnNames=new String[3];
    				columnNames[0]=valueName;
    				columnNames[1]=varianceName;
    				columnNames[2]=stdDevName;
    				// remove the information of std.-deviation from the results
    				results.remove(results.size()-1);
    			}
    			///////////////////////////////////// write to the grid file
				if(!fileName.endsWith("RVMDH")&&!fileName.endsWith("rvmdh"))	// write an ascii file
				{
					try
					{
    					PrintWriter dataStream=
    						new PrintWriter(new BufferedWriter(
    								new FileWriter(fileName)));
    					// Which writer runs depends only on voxelModel.descriptor; the same test
    					// picks the binary writer further below.
    					if(voxelModel.descriptor==null)
    					{
    						GridFileWriter.copyAsciiGrid(voxelModel,results,columnNames,dataStream,progressBar);
    					}
    					else
    					{
    						GridFileWriter.writeAsciiGrid(voxelModel,results,columnNames,dataStream,progressBar);
    					}
    					/////////////////////// close the stream //////////////////
    					dataStream.flush();
					    dataStream.close();
					}
					catch(Exception poolError)
					{
						poolError.printStackTrace();
						this.outputPathField.setText("");
						JOptionPane.showMessageDialog(this,poolError.toString(),
								MainApp.localize("Voxel-Modell speichern"),JOptionPane.ERROR_MESSAGE);
					}
				}
				else
				{
					// The binary writers take the file name themselves; any exception here is not
					// caught in this method and reaches the catch in runCalculation.
					if(voxelModel.descriptor==null)
	                {
	                	GridFileWriter.convertAsciiToBinaryGrid(voxelModel,results, columnNames,fileName,progressBar);
	                }
	                else // write a new binary file
	                {
	                	GridFileWriter.writeBinaryGrid(voxelModel,results,columnNames,fileName,progressBar);
	                }
				}
			}
    	}
    }
    
    private ActionListener createSaveListener()
    {
    	return (new ResultButtonListener(this));
    }
    
    /////////////////////////////////////////////////////////////////////
    //			M A S T E R     S E L E C T I O N
    /////////////////////////////////////////////////////////////////////
    
    // create an ActionListener for the button 'Load MODEL'
    private ActionListener createMasterListener()
    {
    	return (new ModelFileListener(this));
    }
    
    /////////////////////////////////////////////////////////////////////
    // 				V A L U E     S E L E C T I O N
    /////////////////////////////////////////////////////////////////////
    
    // create an ActionListener for the combo box combo handling
    private ActionListener createValueListener()
    {
    	return (new ModelTypeListener(this));
    }
    
    // fill the combo with the variables of the loaded voxel model
    final void refreshValueList()
    {
    	// Cleared first so repeated loads do not stack entries; with no master grid, the combo
    	// stays empty.
    	this.valueCombo.removeAllItems();
    	if(this.voxelModel==null){ return;}
    	// "-" comes first, so index 0 means no value limit and field names follow in fieldNames
    	// order.
    	valueCombo.addItem("-");
    	for(int i=0;i<this.voxelModel.fieldNames.size();i++)
    	{
    		valueCombo.addItem((String)this.voxelModel.fieldNames.get(i));
    	}
    }
    
    // mark the voxels whose value of the selected variable lies within the given range
    private boolean[] fillMask(boolean[] mask)
    {
      // Both bounds are inclusive and parsed from the text fields; non-numeric text throws
      // NumberFormatException, which runCalculation catches.
      double lowerBound=Double.parseDouble(this.valueFromField.getText());
      double upperBound=Double.parseDouble(this.valueToField.getText());
      // Position in fieldNames plus one is the column index passed to the reader; a name missing
      // from the list gives index 0.
      int valueIndex=voxelModel.fieldNames.indexOf(this.selectedVariable)+1;
      float[][][] values=new float[voxelModel.loadedX][voxelModel.loadedY][voxelModel.loadedZ];
      // Without a temporary file name, values come from the grid through readVoxelGrid; otherwise
      // readTmpVoxelGrid reads them.
      if(voxelModel.tmpFileName==null)
      {
          VoxelReader.readVoxelGrid(this.voxelModel,valueIndex,-1,-1,-1,values,null,null,null);
      }
      else
      {
    	  VoxelReader.readTmpVoxelGrid(voxelModel,valueIndex,-1,-1,-1,values,
                                  null,null, null);
      }
      for(int i=0;i<voxelModel.loadedX;i++)
      {
		  for(int j=0;j<voxelModel.loadedY;j++)
		  {
			  for(int k=0;k<voxelModel.loadedZ;k++)
			  {
					// Flattens with z fastest, then y, then x, matching the written "+Z +Y +X"
					// order. For example, loadedY 3 and loadedZ 4 map i=1, j=2, k=3 to 3+8+12=23.
					int index= k+j*voxelModel.loadedZ+i*voxelModel.loadedZ*voxelModel.loadedY;
					double value=values[i][j][k];
					// With bounds 2 and 5, the values 2, 3.5 and 5 set true, while 5.1 sets false.
					if(value>=lowerBound&&value<=upperBound)
					{
						mask[index]=true;
					}
					else
					{
						mask[index]=false;
					}
			  }
		  }
      }
      return mask;
    }
    
    /**
     * Handles events from the info button and from Enter in the point-limit field. Any such event
     * toggles the info frame, and the point-limit event also updates the multi-threading checkbox.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        this.infoDialog=MainApp.mainWindow.getTextFrame();

        // Shows the frame to the right of this dialog when hidden and hides it when visible, so a
        // second click closes it.
        if(!infoDialog.isVisible())
        {
            infoDialog.setTitle(MainApp.localize(
                            "Auf Polygon begrenzen"));
            infoDialog.setText(
                    "               --- INFO HOW TO TRIM THE RESULT TO A POLYGON  --- ");
            infoDialog.appendLine("");
            infoDialog.appendLine("This option allows to restrict the "+
                    "calculation to an area defined by a polygon.");
            infoDialog.appendLine("The polygon must be selected "+
            "from a SHP-file and copied to the program clipboard.");
            infoDialog.appendLine("This option is not available if "+
            "no polygons area on the clipboard.");
            Point location=this.getLocationOnScreen();
            infoDialog.setLocation(location.x+this.getWidth(),location.y);
            infoDialog.setVisible(true);
            infoDialog.toFront();
        }
        else
        {
            infoDialog.setVisible(false);
        }
        // enable the multi-threading option only if all points are used (number of points is 0)
        if(event.getSource()==this.maxPointsField)
        {
        	int count;
        	try
        	{
        		// Fractions are truncated, so 12.7 counts as 12 and disables multi-threading,
        		// while 0 or a negative number enables it.
        		count=(int)Double.parseDouble(this.maxPointsField.getText());
        		if(count>0)
        		{
        			this.multiThreadCheckBox.setSelected(false);
        			multiThreadCheckBox.setEnabled(false);
        		}
        		else
        		{
        			multiThreadCheckBox.setEnabled(true);
        		}
        	}
        	catch(NumberFormatException e){};
        }
    }
    
    @Override
    public void setVisible(boolean visible)
    {
    	// Hides the info frame together with the dialog, so it is not left open on its own.
    	if(!visible&&this.infoDialog!=null)
        {
            this.infoDialog.setVisible(false);
        }
        super.setVisible(visible);
    }

    public void showDialog()
    {
        // Centers on the main frame and clears the old path before showing.
        this.setLocationRelativeTo(MainApp.mainFrame);
        this.outputPathField.setText("");
        // The polygon option is offered only when copiedPolygons exists. Otherwise it is also
        // unticked, so a tick from an earlier showing is not carried over.
        if(MainApp.copiedPolygons!=null)
        {
            this.polygonCheckBox.setEnabled(true);
        }
        else
        {
            this.polygonCheckBox.setSelected(false);
            this.polygonCheckBox.setEnabled(false);
        }
        this.setVisible(true);
    }
    
}
