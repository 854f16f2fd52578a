/*
 * Modal dialog for choosing TINs from a project file into an ordered selection. BrowseListener
 * reads the file into project and fills sourceList through readNames. AddListener, InsertListener
 * and RemoveListener move names between sourceList and the selection Vector shown in
 * selectionList, while SelectionListener counts highlighted source names; all of them work on this
 * dialog's fields directly. OK and cancel set result and hide the dialog, ending showDialog, after
 * which the caller reads getResult, getSelection and getProject.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionListener;

import app.MainApp;
import app.model.ProjectXmlHandler2;
import image.JarImageLoader;

/**
 *
 * Die Klasse <code>TinSelectionDialog</code> realisiert den Dialog zur 
 * Auswahl von TINs aus einer Projektdatei. Es koennen ein oder mehrere TINs 
 * ausgewaehlt und in die Selektion uebernommen werden.
 *
 */

public class TinSelectionDialog extends JDialog
{
  /**
   * Not reset by showDialog, and closing through the window icon leaves it unchanged.
   */
  String result = "Canceld";
  JTextField pathField;
  private JLabel headerLabel;
  JLabel selectedCountLabel;
  JLabel selectionCountLabel;  
  JButton okButton; 
  private JButton browseButton;
  Frame owner;
  /**
   * Null before the first browse, "-" after a cancelled chooser, otherwise the chosen path; add
   * and insert enable OK only for a real path.
   */
  String filePath;
  JList sourceList;
  JList selectionList;
  /**
   * getSelection returns this Vector itself, so the next showDialog empties what a caller holds.
   */
  Vector selection = new Vector();
  private JScrollPane selectionPane;
  /**
   * Null until a file is read; it is not reset between showings.
   */
  ProjectXmlHandler2 project  = null;
  

  public TinSelectionDialog( final Frame aOwner, final String aTitle )
  {
    super( aOwner, aTitle );
    owner = aOwner;
    // Applies to the shared ToolTipManager, so every tooltip in the application uses heavyweight
    // popups afterwards.
    ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);  
    addWindowListener( new DialogCloseListener4( this ) );
    setModal( true );
    toFront();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    getContentPane().setLayout( gridbag );
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 1;
    c.insets = MainApp.borderInsets;
    c.gridwidth = 1;
    final  ImageIcon symbol = new ImageIcon( JarImageLoader.loadJarImage ( MainApp.classPath,"images/OPEN.GIF", this ) );      
    browseButton = new JButton( symbol );
    browseButton.setToolTipText( MainApp.localize( "Auswahl der XML-Datei mit TINs" ) );
    browseButton.setHorizontalTextPosition( SwingConstants.CENTER );
    browseButton.setVerticalTextPosition( SwingConstants.BOTTOM );
    browseButton.addActionListener( browseListener() );
    browseButton.setVisible( true );
    
    getContentPane().add( browseButton, c );
    pathField = new JTextField( "", 20 );
    pathField.setEditable( true );
    gridbag.setConstraints( pathField, c );
    c.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add( pathField, c );
    c.gridwidth = 1;
    headerLabel = new JLabel( MainApp.localize( ".  TINs ." ) );
    headerLabel.setForeground( new Color( 0, 0, 0 ) );
    gridbag.setConstraints( headerLabel, c );
    getContentPane().add( headerLabel, c );
    
    selectedCountLabel = new JLabel( MainApp.localize( ".  Auswaehlen  ." ) );
    selectedCountLabel.setForeground( new Color( 0, 0, 0 ) );
    gridbag.setConstraints( selectedCountLabel, c );
    getContentPane().add( selectedCountLabel, c );
    
    
    selectionCountLabel = new JLabel( MainApp.localize( ".     Selektion    ." ) );
    selectionCountLabel.setForeground( new Color( 0, 0, 0 ) );
    gridbag.setConstraints( selectionCountLabel, c );
    c.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add( selectionCountLabel, c );
    
    c.gridwidth = 1;
    
    // Placeholder entries until BrowseListener replaces the list data; adding them does not enable
    // OK while filePath is null or "-".
    String faultNames[] = { MainApp.localize( "Kein Eintrag" ), " ", " " };    
    sourceList = new JList( faultNames );
    // Cell size comes from this prototype string instead of being measured for every entry.
    sourceList.setPrototypeCellValue("Dies ist ein Schichtname");
    sourceList.addListSelectionListener( selectionListener() );
    JScrollPane sourcePane = new JScrollPane( sourceList );
    sourcePane.setMinimumSize( new Dimension( 120, 60 ) );
    sourcePane.setBorder( BorderFactory.createLoweredBevelBorder() );
    gridbag.setConstraints( sourcePane, c );
    // Added without constraints, so the constraints set just above decide its place.
    getContentPane().add( sourcePane );
    // Its own GridBagLayout ends each button's row with REMAINDER, stacking the three buttons
    // vertically.
    final JPanel mittelPanel = new JPanel( );
	GridBagLayout g2bag = new GridBagLayout( );
    GridBagConstraints  c2 = new GridBagConstraints( );
    mittelPanel.setLayout( g2bag );
    c2.insets = MainApp.borderInsets;
   
    final JButton addButton = new JButton( MainApp.localize( "Anhaengen  ->" ) );
    addButton.setToolTipText( MainApp.localize( "Ausgewaehlte TINs an Selektion anhaengen" ) );
    addButton.addActionListener( addListener() );
    g2bag.setConstraints( addButton, c2 );
    c2.gridwidth = GridBagConstraints.REMAINDER;
    mittelPanel.add( addButton, c2 );
    addButton.setEnabled( true );
    final JButton insertButton = new JButton( MainApp.localize( "Einfuegen    ->" ) );
    insertButton.setToolTipText( MainApp.localize( "Ausgewaehlte TINs in Selektion einfuegen" ) );
    insertButton.addActionListener( insertListener() );
    g2bag.setConstraints( insertButton, c2 );
    c2.gridwidth = GridBagConstraints.REMAINDER;
    mittelPanel.add( insertButton, c2 );
    insertButton.setEnabled( true );
    final JButton removeButton = new JButton( MainApp.localize( "Loeschen    <-" ) );
    removeButton.setToolTipText( MainApp.localize( "Ausgewaehlte TINs aus Selektion loeschen" ) );
    removeButton.addActionListener( removeListener() );
    c2.gridwidth = 1;
    g2bag.setConstraints( removeButton, c2 );
    c2.gridwidth = GridBagConstraints.REMAINDER;
    mittelPanel.add( removeButton, c2 );
    removeButton.setEnabled( true );
    
    getContentPane().add( mittelPanel, c );
   
    c.gridwidth = 1;
    // Built on the selection Vector; the listeners still call setListData after each change to
    // refresh the display.
    selectionList = new JList( selection );
    selectionList.setPrototypeCellValue( "Dies ist ein faultname");
    selectionPane = new JScrollPane( selectionList );
    selectionPane.setMinimumSize( new Dimension( 120, 60 ) );
    selectionPane.setBorder( BorderFactory.createLoweredBevelBorder() );
    gridbag.setConstraints( selectionPane, c );
    c.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add( selectionPane, c );
    okButton = new JButton( MainApp.localize( "OK" ) );
    okButton.addActionListener( okListener() );
    gridbag.setConstraints( okButton, c );
    c.gridwidth = 1;
    // Added with gridwidth 1, so OK and cancel share the last row.
    getContentPane().add( okButton, c );
    okButton.setEnabled( false );
    final JButton cancelButton = new JButton( MainApp.localize( "Abbruch" ) );
	cancelButton.addActionListener( cancelListener() );
    gridbag.setConstraints( cancelButton, c );
    getContentPane().add( cancelButton, c );

    pack();
    // Enlarges the packed size by 25 percent each way, truncated to int, for example 400 by 300 to
    // 500 by 375.
    setSize( (int) ( getWidth() * 1.25 ), (int) ( getHeight() * 1.25 ) );
    setResizable( false );
  }  
  
  private ActionListener cancelListener()
  {
     return  new CancelListener2( this );
  }
  
  private ActionListener addListener() {
	   return new AddListener( this );
   }
   
   private ActionListener removeListener() {
	   return  new RemoveListener( this );
   }
  
  public String getResult(){ return result; }
  public ProjectXmlHandler2 getProject() {  return project;  }
  public Vector getSelection() {  return selection; }  
    
   private ActionListener insertListener()
	 {
	    return new InsertListener( this );
	 }
   private ActionListener okListener()
     { 
       return  new OkListener3( this );
     }

    /**
     * The names offered after a project file was read: its TINs.
     */
    Vector readNames()
    {
      // Needs project to be non-null; BrowseListener calls it only after a successful parse.
      return project.getNamesByType( ProjectXmlHandler2.TYPE_TIN );
    }

    private ActionListener browseListener()
    {
      return new BrowseListener(  this);
    }    
    
    /**
     * Clears the selection, shows "-" and disables OK, but keeps filePath, project and sourceList.
     * Names from an earlier file stay listed, and adding them enables OK again.
     */
    public void showDialog()
    {
      setLocationRelativeTo( MainApp.mainFrame );
      pathField.setText("-");
      selection.removeAllElements();
      selection.clear();
      okButton.setEnabled(false);
      // Blocks until OK, cancel or the close icon hides the modal dialog.
      super.setVisible(true); 
    }

    private ListSelectionListener selectionListener() {
       return new SelectionListener( this );
	}    
  
 }// ende der Klasse TinSelectionDialog
