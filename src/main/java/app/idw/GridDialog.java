/*
 * Builds a modal form for the settings that turn a point file into a grid: input points, output
 * file, cell size, weighting power, maximum point count, grid bounds and a trend option.
 * loadPoints reads a point file and fills points. It can overwrite the four bound fields with the
 * data extent, and it enables the save and calculate buttons. chooseOutputFile stores the chosen
 * path. Callers read results through the getters, which parse field text on each call, and through
 * the package-visible fields. Calculate stays disabled until a point file loads or an output name
 * is chosen.
 */
package app.idw;

import app.MainApp;
import app.math.Point3d;
import app.model.PointFileLoader;
import app.model.XyzGridImporter;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.RangeFieldValidator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Each getter parses the current field text when called, so a non-numeric field makes it throw
 * NumberFormatException.
 */
public class GridDialog extends JDialog{
	
	private JTextField cellSizeField = new JTextField(10);
  
	private JLabel cellSizeLabel;

    private JTextField inputFileField;
    private JTextField outputFileField;
	private JButton calculateButton;
	private JButton openButton;
	private JButton saveButton;
   
	JCheckBox trendCheckBox;
	private JCheckBox autoBoundsCheckBox;
	
	/**
	 * Starts empty, is set to null at the start of every chooseOutputFile call, and keeps a value
	 * only if a name is picked, so a cancelled choice leaves getOutputPath returning null.
	 */
	private String outputPath="";
	/**
	 * Null until loadPoints succeeds; then it holds the near-duplicate-filtered points, and it
	 * goes back to null when a load fails.
	 */
	Vector<Point3d> points=null;
	private String text;
	/**
	 * Nothing in this class changes this initial value.
	 */
	String status="Canceld";
     
	private JTextField minXField = new JTextField(10);
	/**
	 * One coordListener instance is registered on all four bound fields, for both Enter and focus
	 * events.
	 */
	private RangeFieldValidator coordListener,cellSizeListener;
	RangeFieldValidator maxPointsListener,powerListener;
	private JLabel minXLabel,minYLabel,maxXLabel,maxYLabel;
	
	private JTextField maxPointsField = new JTextField(10);
	private JTextField powerField = new JTextField(10); 
	
	JProgressBar progressBar=new JProgressBar();
	
    
	private JTextField maxXField = new JTextField(10);
	private JTextField minYField = new JTextField(10);
	private JTextField maxYField = new JTextField(10);

	
	public GridDialog(Frame owner, String title) {
		super(owner, title);
		
		// This runs before pack, when the dialog has no size yet; showDialog centres it again once
		// it is laid out.
		setLocationRelativeTo(owner);
		addWindowListener(new DialogCloseAdapter(this));
		// Because the dialog is modal, setVisible(true) in showDialog blocks the caller until the
		// dialog is hidden, for example by DialogCloseAdapter.
		setModal(true);
		toFront();
		GridBagLayout gridbag = new GridBagLayout();  
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);		  		  
		// One constraints object is reused for every component; GridBagLayout copies it on each
		// add, so a later gridwidth change affects only the components added after it.
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth=1;
		c.insets=MainApp.borderInsets;
		
		//-----------------------------file
		c.gridwidth=1;    
		openButton = new JButton(MainApp.localize("Oeffnen"));
		openButton.setToolTipText(MainApp.localize("Auswahl der Punktdaten-Datei"));
		openButton.setHorizontalTextPosition(SwingConstants.CENTER);
		openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		openButton.addActionListener(createOpenListener());
		openButton.setVisible(true);
		getContentPane().add(openButton,c); 
		   
		inputFileField = new JTextField("",15);
		inputFileField.setEditable(false);
		gridbag.setConstraints(inputFileField, c);
		getContentPane().add(inputFileField,c);       
		
		//Auto-adapt bounding area to input-area  
		c.gridwidth=GridBagConstraints.REMAINDER;	
		// Checked by default, so loadPoints replaces the bound fields with the extent of the
		// loaded data.
		autoBoundsCheckBox=new JCheckBox(MainApp.localize("Bereich automatisch anpassen"),true);  	
		getContentPane().add(autoBoundsCheckBox,c); 
		
		
		//-----------------------------------file
   
		
		saveButton = new JButton(MainApp.localize("Speichern"));
		saveButton.setToolTipText(MainApp.localize("Auswahl des Dateinamen des Grid"));
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(createSaveListener());
		saveButton.setVisible(true);
		// The previous component ended its row with REMAINDER, so the save button starts a new
		// row.
		c.gridwidth=1;
		getContentPane().add(saveButton,c);
		
		 
		outputFileField=new JTextField("",15);
		outputFileField.setEditable(false);
		gridbag.setConstraints(outputFileField, c);
		// This is set after setConstraints but before add, and add applies c again, so the output
		// field still ends the row.
		c.gridwidth=GridBagConstraints.REMAINDER;
		// Stays disabled until loadPoints reads a file successfully.
		saveButton.setEnabled(false); 
		getContentPane().add(outputFileField,c);
		
		c.gridwidth=1;		
		
		//Trendsurface  
		trendCheckBox= new JCheckBox(MainApp.localize("Trendflaeche berechnen"),false);  
		getContentPane().add(trendCheckBox,c);
		
		
		JLabel maxPointsLabel=new JLabel(MainApp.localize("max. Punktzahl"));
		maxPointsLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		getContentPane().add(maxPointsLabel,c);
		text="0";
		maxPointsField.setText(text);
        maxPointsListener=new RangeFieldValidator(0.0, 1000000, 0.0);
        maxPointsField.addActionListener(maxPointsListener);
        maxPointsField.addFocusListener(maxPointsListener);
        c.gridwidth=1;
		getContentPane().add(maxPointsField,c);
		
		
		
		
		JLabel PowLabel=new JLabel(MainApp.localize("Pow der Wichtung"));
		PowLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		getContentPane().add(PowLabel,c);
		text="2.5";
		powerField.setText(text);
        powerListener=new RangeFieldValidator(0.0, 1000000, 2.5);
        powerField.addActionListener(powerListener);
        powerField.addFocusListener(powerListener);
        c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(powerField,c);
		
		
		cellSizeLabel=new JLabel(MainApp.localize("Zellengroesse"));
		cellSizeLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		getContentPane().add(cellSizeLabel,c);
		text="25";
		cellSizeField.setText(text);
		// The lower bound is 0.1 while the initial text is 25.
		cellSizeListener=new RangeFieldValidator(0.1f, 10000.0, 0);
		cellSizeField.addActionListener(cellSizeListener);
	    cellSizeField.addFocusListener(cellSizeListener);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(cellSizeField,c);
		
		
		//---min xy-coords 
		c.gridwidth=1;
	    minXLabel =new JLabel(MainApp.localize("Gridbereich X-Min:"));
		minXLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		getContentPane().add(minXLabel,c);
		text="0";
		minXField.setText(text);
		coordListener=new RangeFieldValidator(-9999999, 9999999, 0);
		minXField.addActionListener(coordListener);
	    minXField.addFocusListener(coordListener);
		getContentPane().add(minXField,c);
		
		minYLabel=new JLabel(MainApp.localize(" Y-Min:"));
		minYLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		getContentPane().add(minYLabel,c);
		text="0";
		minYField.setText(text);
		minYField.addActionListener(coordListener);
	    minYField.addFocusListener(coordListener);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(minYField,c);
		
		
		c.gridwidth=1;
		maxXLabel=new JLabel(MainApp.localize("Gridbereich X-Max:"));
		maxXLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1;
		getContentPane().add(maxXLabel,c);
		text="0";
		maxXField.setText(text);
		maxXField.addActionListener(coordListener);
	    maxXField.addFocusListener(coordListener);
		getContentPane().add(maxXField,c);
		
		maxYLabel=new JLabel(MainApp.localize(" Y-Max:"));
		maxYLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth=1; 
		getContentPane().add(maxYLabel,c);
		text="0";
		maxYField.setText(text);
		maxYField.addActionListener(coordListener);
	    maxYField.addFocusListener(coordListener);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(maxYField,c);
	   
		calculateButton = new JButton(MainApp.localize("Berechnen"));
		calculateButton.addActionListener(createCalculateListener());
		c.gridwidth=1;
		getContentPane().add(calculateButton,c);
		calculateButton.setEnabled(false);
		
		// Matches the output field's preferred size so the last row lines up with the file rows
		// above it.
		progressBar.setPreferredSize(outputFileField.getPreferredSize());
		getContentPane().add(progressBar,c);
	
		pack();
		// Adds a 20 px margin after pack, then fixes that enlarged size as the minimum, so the
		// dialog cannot shrink below its packed layout.
		setSize(getWidth() + 20, getHeight() + 20);
		setMinimumSize(new Dimension(getWidth(), getHeight()));
	}

	public float getCellSize(){  
		return Float.parseFloat(cellSizeField.getText());
	}

	public String getOutputPath(){	 
		return outputPath;
	}
	
	public Point2D.Double getMinCorner(){
		double x=Double.parseDouble(minXField.getText());
		double y=Double.parseDouble(minYField.getText()); 	
		return new Point2D.Double(x,y);
	}
	 
	   
	
	void chooseOutputFile(){
		// On cancel, outputPath ends as null and the field is cleared, but the calculate button
		// keeps whatever state it had.
		outputPath=null;
		Vector filterDescriptions=new Vector();
		Vector filterExtensions=new Vector();
		// The two vectors are parallel: the description at index i belongs to the extension at
		// index i.
		filterDescriptions.add(new String(MainApp.localize("GeoObject Raster *.RST")));
		filterExtensions.add(new String("RST"));
		filterDescriptions.add(new String(MainApp.localize("SURFER ASCII-Grids *.grd")));
		filterExtensions.add(new String("GRD"));
		filterDescriptions.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		filterExtensions.add(new String("BGRID"));	   
		filterDescriptions.add(new String(MainApp.localize("Binaeres Grid *.BGF")));//BGF
		filterExtensions.add(new String("BGF")); 
		
		filterDescriptions.add(new String(MainApp.localize("ESRI ASCII-grids *.ASC")));
		filterExtensions.add(new String("ASC"));
		   
		String filename=FileDialogs.saveFile(MainApp.localize("Grid speichern"),filterDescriptions, filterExtensions, MainApp.mainFrame);
		if(filename!=null){
			outputPath=filename;
			outputFileField.setText(outputPath);
			// This enables calculation even when no points have been loaded yet.
			calculateButton.setEnabled(true);		 	
		} else {
			outputFileField.setText("");
		}				 
	}

    void loadPoints(){
	   Vector filterDescriptions=new Vector();
       Vector filterExtensions=new Vector();
       filterDescriptions.add(new String(MainApp.localize("Punkte hinzufuegen *.BID")));
       filterExtensions.add(new String("BID"));
       filterDescriptions.add(new String(MainApp.localize("Punkte hinzufuegen *.XYZ")));
       filterExtensions.add(new String("XYZ"));
       filterDescriptions.add(new String(MainApp.localize("Punktdaten einlesen *.PTD")));
       filterExtensions.add(new String("PTD"));     
       filterDescriptions.add(new String(MainApp.localize("Punktdaten einlesen *.DAT")));
       filterExtensions.add(new String("DAT"));       
       // A null result (no file chosen) skips the whole block and leaves all state unchanged.
       String filename = FileDialogs.openFile(MainApp.localize("Punkte hinzufuegen"),filterDescriptions, filterExtensions);
       
       if(filename!=null){
       
       try {
            // The path is shown before parsing; the catch block clears it again if reading fails.
            inputFileField.setText(filename);
             
            Vector aVector=null;     
           
            // The comparison ignores case, so "a.XYZ" and "a.xyz" both use XyzGridImporter; BID,
            // PTD, DAT and any other extension go to PointFileLoader.
            if(FileNameUtils.getExtension(filename).compareToIgnoreCase("xyz")==0)  {                  
                XyzGridImporter dataSetLoader=new XyzGridImporter(filename);
                aVector= dataSetLoader.getPoints();
            } else{
                PointFileLoader dataSetLoader=new PointFileLoader(filename);
                aVector= dataSetLoader.getPoints();
            }
            
            // Extreme start values make the first point set every bound. For (3,5) and (7,1) the
            // result is minX 3, maxX 7, minY 1, maxY 5. An empty list leaves 1.0E33 and -1.0E33 in
            // place.
            double minX=1.0e33,maxX=-1e33,minY=1.0e33,maxY=-1e33;
            
            //remove duplicate point locations
            points=GeometryUtil.removeNearDuplicates(aVector,1);
            Point3d aPoint3d_tmp;
            for(int i=0;i<aVector.size();i++){
                aPoint3d_tmp=(Point3d)aVector.get(i);          
                if(aPoint3d_tmp.x>maxX)maxX=aPoint3d_tmp.x;
                if(aPoint3d_tmp.x<minX)minX=aPoint3d_tmp.x;
                if(aPoint3d_tmp.y>maxY)maxY=aPoint3d_tmp.y;
                if(aPoint3d_tmp.y<minY)minY=aPoint3d_tmp.y;                      
            }
            
            // When unchecked, the bounds the user typed are kept unchanged.
            if(autoBoundsCheckBox.isSelected()){
                minXField.setText(Double.toString(minX));  
                minYField.setText(Double.toString(minY));
                maxXField.setText(Double.toString(maxX));
                maxYField.setText(Double.toString(maxY));
            }
            saveButton.setEnabled(true);
            calculateButton.setEnabled(true);
          
       } catch (Exception exc) {
          // On any failure the input field and points are cleared and the buttons disabled.
          points=null;
          inputFileField.setText("");
          saveButton.setEnabled(false);
          calculateButton.setEnabled(false);
          // The failure is reported only on the console; the dialog shows no message.
          System.out.println("Error reading point-data :" +filename );
          exc.printStackTrace(); 
       } 
     }       
   }
    
    public Point2D.Double getMaxCorner(){
	double x=Double.parseDouble(maxXField.getText());
	double y=Double.parseDouble(maxYField.getText());
		return new Point2D.Double(x,y);
	}
	
	private ActionListener createCalculateListener(){  
		return new IdwCalcListener(this);
	}
	   	
	private ActionListener createSaveListener(){
		return new RefreshListener(this);
	}
	
	private ActionListener createOpenListener(){
		return new ResetListener(this);
	}
		  
	public void showDialog() {	   
		// Recentres over the main frame each time, not over the owner passed to the constructor.
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.setVisible(true);
	}

}
