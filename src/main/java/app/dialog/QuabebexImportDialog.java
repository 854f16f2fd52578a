/*
 * Builds a modal dialog that collects up to four input tables for a borehole import: master,
 * extended master, layer and sample data. It also collects an object name, the master table's
 * column mapping and header-row count, and a selection of boreholes. Chooser listeners in this
 * package write paths, the reader and the header text into the dialog's package-private fields.
 * resetColumns then refills the six column combos, and refreshPreview lists the master rows as
 * candidates. Boreholes gathered in the static quabebexList are shown by updateSelection, and
 * loadFiles reads every existing file into the caller's borehole table. Until a master file has
 * been read, reader is null, and both the preview and every load are skipped.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.model.DataLoader;
import app.ui2.RangeFieldValidator;
import image.JarImageLoader;

/**
 * Class for the definition of selected information
 * */
public class QuabebexImportDialog extends JDialog implements ActionListener, ChangeListener{
	
	/**
	 * Static, so one selection is shared by every instance of this dialog; showDialog clears it
	 * and getBoreholes hands out this same Vector.
	 */
	static Vector quabebexList=new Vector();
	/**
	 * Master-file rows left after header removal, shown in candidateList and rebuilt on each
	 * refreshPreview.
	 */
	Vector rows;
	private static JScrollPane selectedPane;
	JList candidateList;
	/**
	 * Created by MasterFileListener when an existing master file is chosen; while it is null,
	 * refreshPreview returns at once and every load in loadFiles is skipped.
	 */
	DataLoader reader;
	/**
	 * Initial value returned by getStatus; nothing in this class changes it.
	 */
	String status="Canceld";
	private JLabel quabebexCountLabel;
	JLabel selectedLabel;	
	JLabel selectionLabel;
	/**
	 * Object name; it starts as - and MasterFileListener fills it from the master file name;
	 * getFileName returns its text.
	 */
	JTextField fileNameField;
	JButton okButton;
	private JButton layerButton;
	private JButton sampleButton;
	private JButton masterButton;
	private JButton extendedButton;
	/**
	 * Parent frame, also passed to FileDialogs.openFile by the master and extended chooser
	 * listeners.
	 */
	Frame owner;
	JTextField layerPathField;
	String layerFile;
	String sampleFile;
	JList selectionList;
	JTextField masterPathField;
	JTextField extendedPathField;
	JTextField samplePathField;
	/**
	 * Path from the master chooser; loadFiles reads this field rather than the text of
	 * masterPathField.
	 */
	String masterFile;
	/**
	 * Also set by ExtendedFileListener, but loadFiles overwrites it from extendedPathField before
	 * use.
	 */
	String extendedFile;
	private final JComboBox nameColumnBox=new JComboBox();
	private final JComboBox xColumnBox=new JComboBox();
	private final JComboBox yColumnBox=new JComboBox();
	private final JComboBox zColumnBox=new JComboBox();
	private final JComboBox commentColumnBox=new JComboBox();
	private final JComboBox lasColumnBox=new JComboBox();
	JCheckBox headerCheckBox;
	private RangeFieldValidator rangeListener;
	/**
	 * Number of leading rows dropped from the preview and passed to loadPoints; only
	 * refreshPreview updates it, and only while the header box is checked.
	 */
	private int headerRows=1;
	JTextField headerRowsField;
	/**
	 * The caller's borehole table, kept by reference; loadFiles passes it to the loaders and looks
	 * profiles up in it by the names in quabebexList.
	 */
	private Hashtable loadedLogs;
	/**
	 * Header text from readHeader, passed back to readTokenRows and loadPoints.
	 */
	String fileContent;
	/**
	 * It stays 0, since nothing in this class changes it.
	 */
	private int format=0;//File format passed to the row reader
	/**
	 * Slots 0 to 5 hold the columns for name, X, Y, Z, comment and LAS file, in the order of the
	 * combos; -1 means no column.
	 */
	private int[] columnIndexes=new int[6];//For the handling of ImportFile format
	
	public QuabebexImportDialog(Frame owner,String dialogName,Hashtable theBoreholes){
		super(owner,dialogName);
		this.owner=owner;
		loadedLogs=theBoreholes;
		for(int i=0;i<6;i++) columnIndexes[i]=-1;//No column selected
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		addWindowListener(new ClearListListener(this));
		// Being modal, setVisible in showDialog blocks the caller until the dialog is hidden.
		setModal(true);
		toFront();
		GridBagLayout gridbag= new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=1;
		
		// The first button is connected with the master file chooser
		c.insets=MainApp.borderInsets;
		c.gridwidth=1;
		// One icon serves all four chooser buttons.
		ImageIcon logo = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/OPEN.GIF",this));
		masterButton=new JButton(logo);
		masterButton.setToolTipText(MainApp.localize("Tabelle der Bohrungs-Stammdaten auswaehlen"));
		masterButton.setHorizontalTextPosition(SwingConstants.CENTER);
		masterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		masterButton.addActionListener(masterListener());
		masterButton.setVisible(true);
		getContentPane().add(masterButton,c);
		JLabel label1=new JLabel(MainApp.localize("Bohrungs-Stammdaten"));
		label1.setForeground(new Color(0,0,0));
		c.gridwidth=1;
		getContentPane().add(label1,c);
		masterPathField=new JTextField("",20);
		masterPathField.setEditable(true);
		gridbag.setConstraints(masterPathField,c);
		// REMAINDER ends the grid row, so each button, label and path field forms one row;
		// gridwidth is set back to 1 before the next row starts.
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(masterPathField,c);
		// The second button is connected with the extendedFile file chooser
		c.gridwidth=1;
		extendedButton=new JButton(logo);
		extendedButton.setToolTipText(MainApp.localize("Erweiterte Stammdaten auswaehlen"));
		extendedButton.setHorizontalTextPosition(SwingConstants.CENTER);
		extendedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		extendedButton.addActionListener(extendedListener());
		extendedButton.setVisible(true);
		getContentPane().add(extendedButton,c);
		JLabel label5=new JLabel(MainApp.localize("Erweiterte Stammdaten"));
		label5.setForeground(new Color(0,0,0));
		c.gridwidth=1;
		getContentPane().add(label5,c);
		extendedPathField=new JTextField("",20);
		extendedPathField.setEditable(true);
		gridbag.setConstraints(extendedPathField,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(extendedPathField,c);
		// The third button is connected with the layer file chooser
		c.gridwidth=1;
		layerButton=new JButton(logo);
		layerButton.setToolTipText(MainApp.localize("Tabelle der Bohrungs-Schichtdaten auswaehlen"));
		layerButton.setHorizontalTextPosition(SwingConstants.CENTER);
		layerButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		layerButton.addActionListener(layerListener());
		layerButton.setVisible(true);
		getContentPane().add(layerButton,c);
		JLabel label2=new JLabel(MainApp.localize("Schichtbeschreibungen"));
		label2.setForeground(new Color(0,0,0));
		c.gridwidth=1;
		getContentPane().add(label2,c);
		layerPathField=new JTextField("",20);
		layerPathField.setEditable(true);
		gridbag.setConstraints(layerPathField,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(layerPathField,c);
		c.gridwidth=1;
		//The forth button is connected with the sample Datenbase file chooser
		sampleButton=new JButton (logo);
		sampleButton.setToolTipText(MainApp.localize("Tabelle der Probendaten auswaehlen"));
		sampleButton.setHorizontalTextPosition(SwingConstants.CENTER);
		sampleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		sampleButton.addActionListener(sampleListener());
		sampleButton.setVisible(true);
		getContentPane().add(sampleButton,c);
		JLabel label3=new JLabel(MainApp.localize("Probendaten"));
		label3.setForeground(new Color(0,0,0));
		c.gridwidth=1;
		getContentPane().add(label3,c);
		samplePathField=new JTextField("",20);
		samplePathField.setEditable(true);
		gridbag.setConstraints(samplePathField,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(samplePathField,c);
		
		// Next component provides the name of the Object
		JLabel objectLabel=new JLabel(MainApp.localize("Name des Objektes"));
		objectLabel.setForeground(new Color(0,0,0));
		c.gridwidth=1;
		getContentPane().add(objectLabel,c);
		fileNameField=new JTextField(20);
		fileNameField.setText("-");
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(fileNameField,c);
		JLabel label6=new JLabel("_______________________________________________________________________________________");
		getContentPane().add(label6,c);
		JLabel columnLabel=new JLabel(MainApp.localize("Spaltenauswahl der Standard-BID Spalten"));
		getContentPane().add(columnLabel,c);
		c.gridwidth=1;
		
		//The following panel defines the used table format
		final JLabel nameBidLabel=new JLabel(MainApp.localize("Name"));
		final JLabel xBidLabel=new JLabel(MainApp.localize("X-Koordinate"));
		final JLabel yBidLabel=new JLabel(MainApp.localize("Y-Koordinate"));
		final JLabel zBidLabel=new JLabel(MainApp.localize("Z-Koordinate"));
		final JLabel commentBidLabel=new JLabel(MainApp.localize("Kommentar"));
		final JLabel lasBidLabel=new JLabel(MainApp.localize("LAS-Datei"));
		c.gridwidth=1;
		getContentPane().add(nameBidLabel,c);
		getContentPane().add(xBidLabel,c);
		getContentPane().add(yBidLabel,c);
		getContentPane().add(zBidLabel,c);
		getContentPane().add(commentBidLabel,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(lasBidLabel,c);		
		c.gridwidth=1;
		
		// The six combos follow the label order, so combo k writes slot k of columnIndexes in
		// actionPerformed.
		getContentPane().add(configureCombo(nameColumnBox),c);
		getContentPane().add(configureCombo(xColumnBox),c);
		getContentPane().add(configureCombo(yColumnBox),c);
		getContentPane().add(configureCombo(zColumnBox),c);
		getContentPane().add(configureCombo(commentColumnBox),c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(configureCombo(lasColumnBox),c);
		
		// the following lines define a checkbox for the declaration of a header row
		headerCheckBox=new JCheckBox(MainApp.localize("Erste Zeile ist Header"),true);
		c.gridwidth=1;
		headerCheckBox.addChangeListener(this);
		// A JCheckBox sends ChangeEvents for rollover, press and arm as well as selection, and
		// each event here rebuilds the combos and the preview; turning rollover off keeps mere
		// hovering from doing that.
		headerCheckBox.setRolloverEnabled(false);
		getContentPane().add(headerCheckBox);
		
		JLabel headerFieldLabel=new JLabel(MainApp.localize("Anzahl der Header-Zeilen"));
		getContentPane().add(headerFieldLabel,c);
		headerRowsField=new JTextField(4);
		headerRowsField.setText("1");
		/* An ActionListener for the test of the input of headerRowsField gets established */
		rangeListener=new RangeFieldValidator(1.0,10000.0,1.0);
		headerRowsField.addActionListener(rangeListener);
		headerRowsField.addFocusListener(rangeListener);
		// Pressing Enter in the field also reaches actionPerformed, which rebuilds the preview
		// with the new count.
		headerRowsField.addActionListener(this);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(headerRowsField,c);
		
		JLabel label4=new JLabel("_______________________________________________________________________________________");
		getContentPane().add(label4,c);
		JLabel quabebexSelectionLabel=new JLabel(MainApp.localize("Auswahl der Bohrungen"));
		getContentPane().add(quabebexSelectionLabel,c);
		c.gridwidth=1;
		quabebexCountLabel=new JLabel(MainApp.localize(".     Bohrungen     ."));
		quabebexCountLabel.setForeground(new Color(0,0,0));
		gridbag.setConstraints(quabebexCountLabel,c);
		getContentPane().add(quabebexCountLabel,c);
		selectedLabel=new JLabel(MainApp.localize(".   Ausgewaehlt"));
		selectedLabel.setForeground(new Color(0,0,0));
		gridbag.setConstraints(selectedLabel,c);
		getContentPane().add(selectedLabel,c);
		selectionLabel=new JLabel(MainApp.localize(".     Selektion    ."));
		selectionLabel.setForeground(new Color(0,0,0));
		gridbag.setConstraints(selectionLabel,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(selectionLabel,c);
			
		Dimension bidBoxSize=new Dimension(MainApp.fontSize*15,MainApp.fontSize*15);
		c.gridwidth=1;
		// Placeholder items shown until the first preview replaces them with master rows.
		String[] initString={MainApp.localize("Kein Eintrag")," "," "};
		candidateList=new JList(initString);
		// The prototype string fixes the cell size, so the list does not measure every row.
		candidateList.setPrototypeCellValue("Dies ist ein Bohrname");
		candidateList.addListSelectionListener(selectionListener());
		JScrollPane candidatePane=new JScrollPane(candidateList);
		candidatePane.setPreferredSize(bidBoxSize);
		candidatePane.setBorder(BorderFactory.createLoweredBevelBorder());
		gridbag.setConstraints(candidatePane,c);
		getContentPane().add(candidatePane);
		
		JPanel buttonPanel=new JPanel();
		GridBagLayout gridbag2=new GridBagLayout();
		GridBagConstraints c2=new GridBagConstraints();
		buttonPanel.setLayout(gridbag2);
		c2.insets=MainApp.borderInsets;		
		
		final JButton allButton=new JButton(MainApp.localize("Alle Hinzufuegen->>"));
		allButton.addActionListener(addAllListener());
		gridbag2.setConstraints(allButton,c2);
		c2.gridwidth=GridBagConstraints.REMAINDER;
		buttonPanel.add(allButton,c2);		
		allButton.setEnabled(true);
		
		final JButton addButton=new JButton(MainApp.localize("Hinzufuegen->"));
		addButton.setToolTipText(MainApp.localize("Ausgewaehlte Bohrungen anhaengen"));
		addButton.addActionListener(addListener());
		gridbag2.setConstraints(addButton,c2);
		c2.gridwidth=GridBagConstraints.REMAINDER;
		buttonPanel.add(addButton,c2);		
		addButton.setEnabled(true);
		
		final JButton insertButton=new JButton(MainApp.localize("Einfuegen   ->"));
		insertButton.setToolTipText(MainApp.localize("Ausgewaehlte Bohrungen einfuegen"));
		insertButton.addActionListener(insertListener());
		gridbag2.setConstraints(insertButton,c2);
		c2.gridwidth=GridBagConstraints.REMAINDER;
		buttonPanel.add(insertButton,c2);
		insertButton.setEnabled(true);
		
		final JButton deleteButton=new JButton(MainApp.localize("Loeschen   <-"));
		deleteButton.setToolTipText(MainApp.localize("Ausgewaehlte Bohrungen aus Selektion loeschen"));
		deleteButton.addActionListener(deleteListener());
		c2.gridwidth=1;		
		gridbag2.setConstraints(deleteButton,c2);
		c2.gridwidth=GridBagConstraints.REMAINDER;
		buttonPanel.add(deleteButton,c2);		
		deleteButton.setEnabled(true);
		
		getContentPane().add(buttonPanel,c);
		
		c.gridwidth=1;	
		// Built on the static quabebexList; updateSelection pushes its current content after each
		// change.
		selectionList=new JList(quabebexList);
		selectionList.setPrototypeCellValue("Dies ist ein Bohrname");
		selectedPane=new JScrollPane(selectionList);
		selectedPane.setBorder(BorderFactory.createLoweredBevelBorder());
		selectedPane.setPreferredSize(bidBoxSize);
		gridbag.setConstraints(selectedPane,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(selectedPane,c);
				
		okButton=new JButton(MainApp.localize("OK"));
		okButton.addActionListener(okListener());
		gridbag.setConstraints(okButton,c);
		c.gridwidth=1;
		getContentPane().add(okButton,c);		
		// Stays disabled until updateSelection finds at least one selected borehole.
		okButton.setEnabled(false);
		
		final JButton cancelButton=new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(cancelListener());
		gridbag.setConstraints(cancelButton,c);
		getContentPane().add(cancelButton,c);
		
		layerFile="";
		masterFile="";
		pack();
		// Enlarges the packed size by a quarter in each direction, e.g. 400 by 300 becomes 500 by
		// 375.
		setSize((int)(this.getWidth()*1.25),(int)(this.getHeight()*1.25));
		setResizable(true);
	}

	/**
	 * Each factory binds a new listener to this dialog, and the constructor calls each one once,
	 * for its button.
	 */
	private ActionListener cancelListener(){
		return new CancelListener4(this);
	}
	
	private ActionListener addListener(){
		return new AddSelectionListener(this);
	}
	
	private ActionListener addAllListener(){
		return new ReloadListener(this);
	}
	
	/**
	 * Returns the field's current text, which can differ from layerFile until loadFiles copies it.
	 */
	public String getLayerPath(){
		return (layerPathField.getText());
	}
	
	public String getSamplePath(){
		return (samplePathField.getText());
	}
	
	/**
	 * Copies the layer, sample and extended paths from their fields, then loads each file that
	 * exists in a fixed order: master points, layer table, extended master data, samples.
	 */
	void loadFiles() {// Check if all required files are available
		layerFile=layerPathField.getText();
		sampleFile=samplePathField.getText();
		extendedFile=extendedPathField.getText();
		// check for exiting and correct masterFile and load it
		boolean retVal=false;
		// loadPoints gets the column slots, the header count and the header flag as set by the
		// combos and refreshPreview; its boolean result decides the warning at the end.
		if((new File(masterFile).exists()&reader!=null)){
			retVal=reader.loadPoints(loadedLogs,masterFile,columnIndexes,headerRows,headerCheckBox.isSelected(),fileContent);
		// check for correctness of layerFile
		}
		if((new File(layerFile).exists()&reader!=null)) reader.loadTable(layerFile);
		// check for correctness of extendedFile 
		if((new File(extendedFile).exists()&reader!=null)) DataLoader.loadSecondDataFile(loadedLogs, extendedFile);
		System.out.println("Logs loaded");
		// check for correctness of sampleFile
		if((new File(sampleFile).exists()&reader!=null)) {
			// The selected names go to the parameter table first. Then each selected profile found
			// in loadedLogs is cleared and linked to that table before the sample file is read.
			// Names missing from loadedLogs are skipped.
			MainApp.mainWindow.getParameterTable().setWellNames(quabebexList);
			for(int i=0;i<quabebexList.size();i++){
				QuabebexProfile hole = ((QuabebexProfile) loadedLogs.get(quabebexList.get(i)));
				if (hole != null) {
					hole.clearIntervals();
					hole.setWellIntersections(MainApp.mainWindow.getParameterTable());
				}
				}
			reader.loadParameterFile(sampleFile);
			}		
		// A true result from loadPoints shows the read-error warning; a false result, or a skipped
		// master load, shows nothing.
		if (retVal) JOptionPane.showMessageDialog(MainApp.mainWindow,
				MainApp.localize("Fehler beim Einlesen der Bohrungsdaten"),
				MainApp.localize("Fehlermeldungen im Infofenster"),JOptionPane.WARNING_MESSAGE);
	}
	
	private ActionListener deleteListener(){
		return new RemoveSelectionListener(this);
	}

	/**
	 * Returns the shared static Vector itself, so later changes made through any dialog appear in
	 * it.
	 */
	public Vector getBoreholes(){
		return(quabebexList);	
	}
	
	public String getStatus(){
		return (status);
	}
	
	public String getFileName(){
		return(fileNameField.getText());
	}
	
	
	/**
	 * Gives a combo its - entry, a fixed size of 5 by 1.5 font sizes, and this dialog as action
	 * listener. The listener is added after the item, so filling the combo here fires no event.
	 * Position 0 holds -, here and in resetColumns, which is why actionPerformed subtracts one.
	 */
	public JComboBox configureCombo(JComboBox which) {
		Vector menuItems= new Vector();
		menuItems.add(new String("-"));
		for(int i=0;i<menuItems.size();i++) which.addItem(menuItems.get(i));
		which.setSize(new Dimension((int)(MainApp.fontSize*5.0),(int)(MainApp.fontSize*1.5)));
		which.setMaximumSize(new Dimension((int)(MainApp.fontSize*5.0),(int)(MainApp.fontSize*1.5)));
		which.setPreferredSize(new Dimension((int)(MainApp.fontSize*5.0),(int)(MainApp.fontSize*1.5)));
		which.addActionListener(this);
		return which;
	}
	
	private ActionListener insertListener(){
		return new InsertSelectionListener(this);
	}
	
	private ActionListener okListener(){
		return new ConfirmListener(this);
	}
	
	private ActionListener sampleListener() {
		return new ChooseTextFileListener(this);
	}
	
	private ActionListener layerListener(){
		return new ChooseLayerFileListener(this);
	}

	private ActionListener masterListener(){
		return new MasterFileListener(this);
	}

	private ActionListener extendedListener(){
		return new ExtendedFileListener(this);
	}

	// Reads the rows of the master file into the candidate list
	final void refreshPreview(){
		// Uses reader and fileContent from MasterFileListener; every combo change, header toggle
		// or Enter in the header field calls readTokenRows again.
		if(reader==null) return;
		rows=reader.readTokenRows(masterFile, fileContent, format);
		// skip the header rows
		if(headerCheckBox.isSelected()) {
			// A non-numeric count falls back to 1, e.g. abc drops one row.
			try{ headerRows=Integer.parseInt(headerRowsField.getText());
			}
			catch(Exception e){headerRows=1;}
			// Drops up to that many leading rows. For
			// example, 3 header rows in a 10-row file leave 7 candidates.
			for(int i=0;i<headerRows&&!rows.isEmpty();i++) rows.removeElementAt(0);
		}
		candidateList.setListData(rows);
		// Disables the master button once a preview has been built; nothing in this class
		// re-enables it, showDialog included.
		masterButton.setEnabled(false);
		Integer theCount=new Integer(rows.size());
		// For example, 7 remaining rows give the localized word followed by < 7 >.
		quabebexCountLabel.setText(MainApp.localize("Bohrungen")+" < "+theCount.toString()+" > ");
	}
	
	// Here the header fields of the dropdown menus get their specific names
	final void resetColumns(){
		// Every combo is emptied and gets - first, so a combo position minus one equals the column
		// index that actionPerformed stores.
		nameColumnBox.removeAllItems();
		xColumnBox.removeAllItems();
		yColumnBox.removeAllItems();
		zColumnBox.removeAllItems();
		commentColumnBox.removeAllItems();
		lasColumnBox.removeAllItems();
		nameColumnBox.addItem("-");
		xColumnBox.addItem("-");
		yColumnBox.addItem("-");
		zColumnBox.addItem("-");
		commentColumnBox.addItem("-");
		lasColumnBox.addItem("-");
		// With a header, the choices are the names in MainApp.bidColumns, and the first six are
		// preselected as slots 0 to 5. Slots beyond the list's length stay -1, e.g. four names
		// leave comment and LAS at -1.
		if(headerCheckBox.isSelected()){
			columnIndexes[0]=-1;
			columnIndexes[1]=-1;
			columnIndexes[2]=-1;
			columnIndexes[3]=-1;
			columnIndexes[4]=-1;
			columnIndexes[5]=-1;
			for (int i=0;i<MainApp.bidColumns.length;i++){
				nameColumnBox.addItem(MainApp.bidColumns[i]);
				xColumnBox.addItem(MainApp.bidColumns[i]);
				yColumnBox.addItem(MainApp.bidColumns[i]);
				zColumnBox.addItem(MainApp.bidColumns[i]);
				commentColumnBox.addItem(MainApp.bidColumns[i]);
				lasColumnBox.addItem(MainApp.bidColumns[i]);
				}

			if(MainApp.bidColumns.length>0){nameColumnBox.setSelectedItem(MainApp.bidColumns[0]);
			columnIndexes[0]=0;}
			if(MainApp.bidColumns.length>1){xColumnBox.setSelectedItem(MainApp.bidColumns[1]);
			columnIndexes[1]=1;}
			if(MainApp.bidColumns.length>2){yColumnBox.setSelectedItem(MainApp.bidColumns[2]);
			columnIndexes[2]=2;}
			if(MainApp.bidColumns.length>3){zColumnBox.setSelectedItem(MainApp.bidColumns[3]);
			columnIndexes[3]=3;}
			if(MainApp.bidColumns.length>4){commentColumnBox.setSelectedItem(MainApp.bidColumns[4]);
			columnIndexes[4]=4;}
			if(MainApp.bidColumns.length>5){lasColumnBox.setSelectedItem(MainApp.bidColumns[5]);
			columnIndexes[5]=5;}
			}
		else{
			// Without a header, the choices are thirty generic names F1 to F30, and F1 to F6 are
			// preselected; F3, for instance, sits at combo position 3 and means column 2.
			Vector stdColumns=new Vector();
			for(int i=0;i<30;i++) stdColumns.add(new String("F"+Integer.toString(i+1)));
			for(int i=0;i<30;i++) {
				nameColumnBox.addItem(stdColumns.get(i));
				xColumnBox.addItem(stdColumns.get(i));
				yColumnBox.addItem(stdColumns.get(i));
				zColumnBox.addItem(stdColumns.get(i));
				commentColumnBox.addItem(stdColumns.get(i));
				lasColumnBox.addItem(stdColumns.get(i));
			}
			nameColumnBox.setSelectedItem(stdColumns.get(0));
			xColumnBox.setSelectedItem(stdColumns.get(1));
			yColumnBox.setSelectedItem(stdColumns.get(2));
			zColumnBox.setSelectedItem(stdColumns.get(3));
			commentColumnBox.setSelectedItem(stdColumns.get(4));
			lasColumnBox.setSelectedItem(stdColumns.get(5));
			columnIndexes[0]=0;
			columnIndexes[1]=1;
			columnIndexes[2]=2;
			columnIndexes[3]=3;
			columnIndexes[4]=4;
			columnIndexes[5]=5;
		}
	}

	
	/**
	 * Resets both paths to -, empties the shared selection, disables OK, resizes the dialog and
	 * shows it; since the dialog is modal, the call returns only after it is hidden.
	 */
	public void showDialog(){
		setLocationRelativeTo(MainApp.mainFrame);
		masterPathField.setText("-");
		layerPathField.setText("-");
		masterFile="-";
		layerFile="-";
		quabebexList.clear();
		okButton.setEnabled(false);
		// Clearing the stored sizes lets pack compute the natural size again. Otherwise the 40
		// pixels added by an earlier showing would be packed in, and the dialog would grow each
		// time.
		setPreferredSize(null);
		setMinimumSize(null);
		pack();
		// For example, a packed 500 by 600 dialog ends at 540 by 640, which also becomes its
		// minimum size.
		setPreferredSize(new Dimension(getWidth()+40,getHeight()+40));
		setMinimumSize(new Dimension(getWidth()+40,getHeight()+40));
		setSize((getWidth()+40), (getHeight()+40));
		super.setVisible(true);
	}
	
	/**
	 * Shows the shared selection and its count after a change; OK is enabled only while the
	 * selection holds a borehole.
	 */
	void updateSelection(){
		selectionList.setListData(quabebexList);
		// For example, three selected boreholes give the selection label followed by < 3 >.
		selectionLabel.setText(MainApp.localize(".     Selektion    .")+" < "+Integer.toString(quabebexList.size())+" > ");
		okButton.setEnabled(quabebexList.size()>0);
	}
	
	private ListSelectionListener selectionListener(){
		return new SelectionCountListener(this);
	}
	
	@Override
	public void stateChanged(ChangeEvent e){
		if(e.getSource()==headerCheckBox) {
			resetColumns();
			refreshPreview();
			return;
		}
	}

	/**
	 * A combo maps its selected position to a column index by subtracting one for the - entry:
	 * choosing F3 at position 3 stores 2, and choosing - stores -1. Each change, and each Enter in
	 * headerRowsField, rebuilds the preview.
	 */
	@Override
	public void actionPerformed(ActionEvent e){ // The events of the combos have to be handled seperately
		if (e.getSource()==headerRowsField){
			refreshPreview();
			return;
		}
		if (e.getSource()==nameColumnBox){
			columnIndexes[0]=nameColumnBox.getSelectedIndex()-1;
			refreshPreview();
			return;
		}
		if (e.getSource()==xColumnBox){
			columnIndexes[1]=xColumnBox.getSelectedIndex()-1;
			refreshPreview();
			return;
		}
		if (e.getSource()==yColumnBox){
			columnIndexes[2]=yColumnBox.getSelectedIndex()-1;
			refreshPreview();
			return;
		}
		if (e.getSource()==zColumnBox){
			columnIndexes[3]=zColumnBox.getSelectedIndex()-1;
			refreshPreview();
			return;
		}
		if (e.getSource()==commentColumnBox){
			columnIndexes[4]=commentColumnBox.getSelectedIndex()-1;
			refreshPreview();
			return;
		}
		if (e.getSource()==lasColumnBox){
			columnIndexes[5]=lasColumnBox.getSelectedIndex()-1;
			refreshPreview();
			return;
		}
	}
	
}
