/*
 * Modal dialog for editing up to seven log columns. Each row takes a curve name, a log-scale flag,
 * a new-column flag, a colour and an optional min,max scale. The column width, horizontal division
 * flag, scale colour and vertical division count are shared by all rows. collectColumns turns each
 * row with a non-empty name into a LogColumn in the columns vector and copies the shared settings
 * into each one; showColumns does the reverse to fill the rows. Colour buttons hold their colour
 * as the button background, which ColorChooseListener updates and collectColumns reads.
 */
package app.quabebex;

import app.LogLayout;
import app.MainApp;
import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
import app.ui2.Tokenizer;
import image.JarImageLoader;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class LogSettingsDialog extends JDialog {
    private LogLayout callback=null;
    String result="Canceld";
    private JLabel titleLabel;
    private JTextField[] curveNameFields,scaleFields;
    private JTextField widthField;
    private JButton okButton;
    private JCheckBox[] logCheckBoxes;
    private JCheckBox horizontalCheck;
    private JCheckBox[] newColumnCheckBoxes;
    private JLabel[] curveLabels;
    private JLabel verticalLabel;
    private JTextField verticalField;
    private JLabel[] scaleLabels;
    private JButton[] colorButtons;
    private JButton scaleColorButton;
    private String defaultValue;
    /**
     * Number of curve rows; it sizes every per-row array, so showColumns can take at most this
     * many columns.
     */
    private int columnCount=7;
    /**
     * LogColumn entries built by collectColumns, in row order.
     */
    Vector columns=new Vector();
    /**
     * Keeps the width between 0.0001 and 10000 with 35 as the default; collectColumns takes the
     * width from this validator, not from the field text.
     */
    private RangeFieldValidator scaleModel ;
    public LogSettingsDialog() {
	setIconImage(JarImageLoader.loadJarImage(MainApp.classPath,"images/3DDESIGN.GIF",this));
	curveNameFields=new JTextField[columnCount];
	logCheckBoxes=new JCheckBox[columnCount];
	curveLabels=new JLabel[columnCount];
	scaleLabels=new JLabel[columnCount];
	scaleFields=new JTextField[columnCount];
	colorButtons=new JButton[columnCount];
	newColumnCheckBoxes=new JCheckBox[columnCount];
	// This acts on the shared ToolTipManager, so tooltips become heavyweight across the whole
	// application, not only in this dialog.
	ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	addWindowListener(new WindowCloseListener(this));

	setModal(true);
	toFront();
	GridBagLayout gridBag=new GridBagLayout();
	GridBagConstraints gridConstraints = new GridBagConstraints();
	getContentPane().setLayout(gridBag);
	gridConstraints.anchor=GridBagConstraints.NORTH;
	// A grid row ends with the component added under REMAINDER: the title, then the shared
	// settings ending at verticalField, then each curve row ending at its scale field.
	gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
	gridConstraints.insets =MainApp.borderInsets;
	titleLabel=new JLabel(MainApp.localize("Geophysik-Log-Einstellung"));
	titleLabel.setForeground(new Color(0,0,0));
	getContentPane().add(titleLabel,gridConstraints);

	gridConstraints.anchor=GridBagConstraints.WEST;

	JLabel widthLabel=new JLabel(MainApp.localize("Spaltenbreite"));
	widthLabel.setToolTipText(MainApp.localize("Einstellung der Logbreite 2D in realen Einheiten"));
	widthLabel.setForeground(new Color(0,0,0));
	gridConstraints.gridwidth =1;
	getContentPane().add(widthLabel,gridConstraints);

	defaultValue="35";
	widthField=new JTextField(8);
	widthField.setText(defaultValue);
	scaleModel = new RangeFieldValidator(0.0001f,10000f,35f);
	widthField.addActionListener(scaleModel);
	widthField.addFocusListener(scaleModel);
	gridConstraints.gridwidth =1;
	getContentPane().add(widthField,gridConstraints);
	horizontalCheck=new JCheckBox(MainApp.localize("hor. Teilung"),true);
	horizontalCheck.setToolTipText(MainApp.localize("Festlegen ob eine horizontale Unterteilung gemalt wird"));
	horizontalCheck.setForeground(new Color(0,0,0));
	gridConstraints.gridwidth =1;
	horizontalCheck.setEnabled(false);
	getContentPane().add(horizontalCheck,gridConstraints);
	horizontalCheck.setEnabled(true);
	scaleColorButton=new JButton(ColorIcon.colorIcon(Color.lightGray));
	// collectColumns reads the background, not the icon, so the icon is set to the same colour to
	// show it.
	scaleColorButton.setBackground(Color.black);
	scaleColorButton.setEnabled(true);
	scaleColorButton.setVisible(true);
	scaleColorButton.addActionListener(createColorListener());
	scaleColorButton.setIcon(ColorIcon.colorIcon(Color.black));
	scaleColorButton.setToolTipText(MainApp.localize("Auswahl der Farbe fuer die Skalenteilung"));
	gridConstraints.gridwidth =1;
	getContentPane().add(scaleColorButton,gridConstraints);
	verticalLabel=new JLabel(MainApp.localize("Vertikale Teilung"));
	verticalLabel.setToolTipText(MainApp.localize("Anzahl der vertikalen Unterteilung  (0 = keine Teilstriche)"));
	verticalLabel.setForeground(new Color(0,0,0));
	gridConstraints.gridwidth =1;
	getContentPane().add(verticalLabel,gridConstraints);
	verticalField=new JTextField(4);
	verticalField.setText("0");
	gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
	getContentPane().add(verticalField,gridConstraints);
	for(int i=0;i<columnCount;i++){
	    curveLabels[i]=new JLabel(Integer.toString(i+1)+". "+MainApp.localize("Messung")+" :");
	    curveLabels[i].setToolTipText(MainApp.localize("Angabe des Messungsnamens fuer diese Spalte der Logdarstellung"));
	    curveLabels[i].setForeground(new Color(0,0,0));
	    gridConstraints.gridwidth =1;
	    getContentPane().add(curveLabels[i],gridConstraints);
	    defaultValue="1";
	    curveNameFields[i]=new JTextField(8);
	    getContentPane().add(curveNameFields[i],gridConstraints);
	    gridConstraints.gridwidth =1;
	    logCheckBoxes[i]=new JCheckBox(MainApp.localize("log"),false);
	    logCheckBoxes[i].setToolTipText(MainApp.localize("Ein- oder abschalten einer logarithmischen Skalierung"));
	    logCheckBoxes[i].setForeground(new Color(0,0,0));
	    gridConstraints.gridwidth =1;
	    getContentPane().add(logCheckBoxes[i],gridConstraints);
	    gridConstraints.gridwidth =1;
	    newColumnCheckBoxes[i]=new JCheckBox(MainApp.localize("neue Spalte"),true);
	    newColumnCheckBoxes[i].setToolTipText(MainApp.localize("Festlegen ob eine neue Spalte angelegt wird"));
	    newColumnCheckBoxes[i].setForeground(new Color(0,0,0));
	    gridConstraints.gridwidth =1;
	    getContentPane().add(newColumnCheckBoxes[i],gridConstraints);
	    // The first row always starts a new column, so its checkbox stays selected and disabled.
	    if(i==0)
		newColumnCheckBoxes[i].setEnabled(false);
	    colorButtons[i]=new JButton(ColorIcon.colorIcon(Color.blue));
	    colorButtons[i].setBackground(Color.blue);
	    colorButtons[i].setEnabled(true);
	    colorButtons[i].setVisible(true);
	    colorButtons[i].addActionListener(createColorListener());
	    getContentPane().add(colorButtons[i],gridConstraints);
	    scaleLabels[i]=new JLabel(MainApp.localize("Skalierung"));
	    scaleLabels[i].setToolTipText(MainApp.localize("Minimaler und maximaler Skalenwert (kein Eintrag = automatische Skalierung) z.B. 10,80"));
	    scaleLabels[i].setForeground(new Color(0,0,0));
	    gridConstraints.gridwidth =1;
	    getContentPane().add(scaleLabels[i],gridConstraints);
	    scaleFields[i]=new JTextField(8);
	    gridConstraints.gridwidth =GridBagConstraints.REMAINDER;
	    getContentPane().add(scaleFields[i],gridConstraints);
	}
	okButton=new JButton(MainApp.localize("OK"));
	okButton.addActionListener(createOkListener());
	gridBag.setConstraints(okButton,gridConstraints);
	gridConstraints.gridwidth =1;
	getContentPane().add(okButton,gridConstraints);
	okButton.setEnabled(true);
	JButton cancelButton=new JButton(MainApp.localize("Abbruch"));
	cancelButton.addActionListener(createCancelListener());
	gridBag.setConstraints(cancelButton,gridConstraints);
	getContentPane().add(cancelButton,gridConstraints);
	pack();
	setSize(getWidth()+20,getHeight()+20);
	setResizable(false);
	// Called once during construction; with every name field still empty, this leaves columns
	// empty.
	collectColumns();
    }


    private static ActionListener createColorListener() {
	return new ColorChooseListener();
    }

    private ActionListener createCancelListener() {
	return new CancelListener2(this);
    }

    void collectColumns() {
	// The vector is rebuilt on each call, so LogColumn objects from an earlier call are removed.
	columns.removeAllElements();
	for(int i=0;i<columnCount;i++){
	    if(curveNameFields[i].getText().trim().length()>0){
		float minScale=1e33f;
		float maxScale=1e33f;
		// Scale text is split at commas: "10,80" gives 10 and 80, while a single value or a parse
		// error leaves both at 1e33f, which means automatic scaling.
		if(scaleFields[i].getText().length()>0) {
		    try {
			Tokenizer tok=new Tokenizer(scaleFields[i].getText());
			tok.setDelimiter(",");
			if(tok.hasMoreTokens())
			    minScale=Float.parseFloat(tok.nextToken().trim());
			if(tok.hasMoreTokens())
			    maxScale=Float.parseFloat(tok.nextToken().trim());
			else {
			    minScale=1e33f;
			    maxScale=1e33f;
			}
		    }catch(Exception e) {
			minScale=1e33f;
			maxScale=1e33f;
		    }
		}
		// The swap runs only when a scale was given, so "80,10" becomes 10 and 80 while the 1e33f
		// markers stay as they are.
		if(minScale<1e33 && minScale>maxScale ) {
		    float h=minScale;
		    minScale=maxScale;
		    maxScale=h;
		}
		int verticalScaleColumns=0;
		try {
		    // The shared vertical count falls back to 0 when its text is not an integer.
		    verticalScaleColumns=Integer.parseInt(verticalField.getText());
		}catch(Exception e){
		    System.out.println("unecepted value for vertical scaling :"+verticalField.getText());
		}
		// The value range is passed as -1e33f to 1e33f. The horizontal flag, scale colour and
		// vertical count are the same for every column.
		LogColumn logColumn=new LogColumn(curveNameFields[i].getText(),(float)scaleModel.getValue(),logCheckBoxes[i].isSelected(),
						  colorButtons[i].getBackground(),-1e33f,1e33f,
						  newColumnCheckBoxes[i].isSelected(),
						  minScale,maxScale,horizontalCheck.isSelected(),
						  scaleColorButton.getBackground(),verticalScaleColumns);
		columns.add(logColumn);
	    }
	}
    }

    /**
     * Row i shows columns.get(i), so the vector must hold at most columnCount entries, and rows
     * beyond its size keep their current contents. The shared controls are set from each column in
     * turn, so the last column's width, scale colour, horizontal flag and vertical count are what
     * remain.
     */
    public void showColumns(Vector columns) {
	for(int i=0;i<columns.size();i++){
	    LogColumn column=(LogColumn)columns.get(i);
	    curveNameFields[i].setText(column.name);
	    logCheckBoxes[i].setSelected(column.logScale);
	    colorButtons[i].setBackground(column.color);
	    colorButtons[i].setIcon(ColorIcon.colorIcon(column.color));
	    widthField.setText(Float.toString(column.width));
	    scaleModel.setValue((double)column.width);
	    newColumnCheckBoxes[i].setSelected(column.newColumn);
	    // Automatic scaling is stored as 1e33f, so only an explicit pair is shown; for example, 10
	    // and 80 appear as "10.0,80.0".
	    if(column.minScale<1e32){
		scaleFields[i].setText(Float.toString(column.minScale)+","+Float.toString(column.maxScale));
	    }
	    else
		scaleFields[i].setText("");
	    verticalField.setText(Integer.toString(column.verticalScaleColumns));
	    scaleColorButton.setBackground(column.scaleColor);
	    scaleColorButton.setIcon(ColorIcon.colorIcon(column.scaleColor));
	    horizontalCheck.setSelected(column.horizontalScale);
	}
    }

    public Vector getColumns(){
	return columns;
    }

    public String getResult(){
	return result;
    }

    private  ActionListener createOkListener() {
	return new OkListener(this);
    }

    /**
     * Because the dialog is modal, setVisible blocks until the dialog is hidden, so the pack and
     * resize steps below run only after it closes.
     */
    public void display() {
	okButton.setEnabled(true);
	super.setVisible(true);
	pack();
	setSize(getWidth()+20,getHeight()+20);
	setResizable(false);
    }
}
