/*
 * Modal dialog for TIN calculation settings: a source, a minimum angle, smoothing and densifying
 * flags and one of three accuracy levels. The browse button is wired to LoadPointsAction, OK to
 * OkAction2 and cancel to CancelAction2. A caller runs showDialog, which blocks, then reads
 * getResult, getSource, getAngle, getTolerance, isSmoothing and isDensifying. actionPerformed
 * makes the accuracy boxes behave as a radio group and clears smoothing when densifying is
 * switched on. showDialog enables OK when copied lines or points exist.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;
import image.JarImageLoader;

public class TinCalculationDialog extends JDialog implements ActionListener
{
  /**
   * Starts as "Canceld" and showDialog does not reset it, so a value set during an earlier showing
   * remains.
   */
  String result = "Canceld";
  /**
   * Starts as "-"; getSource returns the source field, not this text.
   */
  JTextField sourceField;
  
  private JTextField  minAngleField;
  JButton okButton; 
  /**
   * This stays null until showDialog finds data in MainApp.copiedLines or MainApp.copiedPoints.
   */
  String source = null;
  private JCheckBox smoothCheck;
  private JCheckBox densifyCheck;
  private JCheckBox lowCheck;
  private JCheckBox mediumCheck;
  private JCheckBox highCheck;

  public TinCalculationDialog( final Frame aOwner )
  {
    super( aOwner, MainApp.localize( "Tin Berechnung" ));
    
    // Runs before pack, when the dialog has no size yet; showDialog positions it again.
    setLocationRelativeTo( aOwner );
    addWindowListener( new CalcCloseListener( this ) );
    toFront();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    getContentPane().setLayout( gridbag );
    c.anchor = GridBagConstraints.NORTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets = MainApp.borderInsets;
    final  ImageIcon symbol = new ImageIcon( JarImageLoader.loadJarImage ( MainApp.classPath, "images/OPEN.GIF", this));      
    
	final JButton browseButton =  new JButton(symbol);
	browseButton.addActionListener( new LoadPointsAction(  this ) );
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 1;
    getContentPane().add( browseButton, c );
    // Starts with gridwidth 1 beside the button, then REMAINDER ends the row.
    sourceField = new JTextField("-", 20 );
    sourceField.setEditable(true);
    c.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(sourceField, c );
    
    JLabel label = new JLabel( MainApp.localize( "minimaler Randwinkel" ) );
    label.setForeground( new Color( 0, 0, 0 ) );
    c.gridwidth = 1;
    getContentPane().add( label, c );
    // Read by getAngle; text that is not a number gives 0.
    minAngleField = new JTextField( "0", 10 );
    minAngleField.setEditable( true );
    c.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add( minAngleField, c );
//smooth Tin    
    c.gridwidth = 1;
    // Smoothing shares a row with densifying, which ends it with REMAINDER; the three accuracy
    // boxes form the next row.
    smoothCheck = new JCheckBox( MainApp.localize( "TIN glaetten" ) ); 
    getContentPane().add( smoothCheck, c );
    smoothCheck.setSelected(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    //densifyCheck
    densifyCheck = new JCheckBox( MainApp.localize( "TIN verdichten" ), false );
    densifyCheck.addActionListener( this );
    getContentPane().add( densifyCheck, c ); 
//Genauigkeit
    c.gridwidth = 1;
    lowCheck = new JCheckBox( MainApp.localize( "gering" ), false );
    lowCheck.addActionListener( this );
    getContentPane().add( lowCheck, c );
    // Medium starts selected, matching the unchanged 0.01 in getTolerance.
    mediumCheck = new JCheckBox( MainApp.localize( "mittel" ), true );
    mediumCheck.addActionListener( this );
    getContentPane().add( mediumCheck, c );
    c.gridwidth = GridBagConstraints.REMAINDER;
    highCheck = new JCheckBox( MainApp.localize( "hoch" ), false );
    highCheck.addActionListener( this );
    getContentPane().add( highCheck, c );
        
    okButton = new JButton( MainApp.localize( "OK" ) );
    okButton.addActionListener( okListener() );
    c.gridwidth = 1;
    getContentPane().add( okButton, c );
    // Stays disabled until showDialog or other code enables it.
    okButton.setEnabled( false );
    final JButton cancelButton = new JButton( MainApp.localize( "Abbruch" ) );
	cancelButton.addActionListener( cancelListener() );
	c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints( cancelButton, c );
    getContentPane().add( cancelButton, c );

    pack();
    // Pack sizes to fit, then 20 pixels are added each way.
    setSize( getWidth()+20, getHeight()+20 );
    setResizable( false );
    setModal( true );
  }  
  
  public boolean isSmoothing() {  return smoothCheck.isSelected();  }
  public boolean isDensifying() {  return densifyCheck.isSelected();  }
  /**
   * Base 0.01: low doubles it to 0.02, high halves it to 0.005, and medium keeps 0.01. Clicks keep
   * exactly one box selected, so at most one branch applies.
   */
  public double getTolerance( )
  {
	  double value = 0.01;
	  if( lowCheck.isSelected() ) value = 2.0*value;
	  if( highCheck.isSelected() ) value = 0.5*value;
	  return value;
  }
  
  private ActionListener cancelListener()
  {
     return  new CancelAction2( this );
  }
  
  public String getResult()  {  return result;  }
  public String getSource()  {  return source;  }
  public float getAngle()  
  {  
     // 0 when the text is not a float, for example "" or "abc"; "12.5" gives 12.5f.
     float value = 0;
     try 
     { 
	     value = Float.parseFloat(minAngleField.getText());  
	 } 
     catch ( NumberFormatException nfe ) { /*use default*/ }
     return value;
   }  
    
    private ActionListener okListener()
     { 
       return  new OkAction2( this );
     }    
    
    /**
     * A non-empty copiedLines or copiedPoints list sets the source to the localized "Zwischenablage"
     * and enables OK. Otherwise the earlier source and OK state remain. The call blocks while the
     * dialog is shown.
     */
    public void showDialog()
    {
      setLocationRelativeTo( MainApp.mainFrame );
      // Lines, points or both all give the same source text. With neither, source and OK keep
      // whatever an earlier showing or other code left.
      if(( MainApp.copiedLines != null ) && ( MainApp.copiedLines.size() > 0 ))
      {
    	 sourceField.setText( MainApp.localize( "Zwischenablage" ) );
    	 source = MainApp.localize( "Zwischenablage" );
    	 okButton.setEnabled(true);
      }
      if(( MainApp.copiedPoints != null ) && ( MainApp.copiedPoints.size() > 0 ))
      {
	   	 sourceField.setText( MainApp.localize( "Zwischenablage" ) );
	   	 source = MainApp.localize( "Zwischenablage" );
	   	 okButton.setEnabled(true);
	  }
      
      setVisible( true ); 
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Densifying only clears smoothing when it is switched on; smoothCheck has no listener, so
		// smoothing can be rechecked afterwards.
		if( e.getSource() == densifyCheck )
		{
			if( densifyCheck.isSelected() )
				smoothCheck.setSelected(false);
			return;
		}
		// Clicking a checked level unchecks it before this runs, so the else branch checks it
		// again; one level always stays chosen.
		if( e.getSource() == lowCheck )
		{
			if( lowCheck.isSelected() )
			{
				mediumCheck.setSelected(false);
				highCheck.setSelected(false);
			}
			else
				lowCheck.setSelected(true);
			return;
		}
		if( e.getSource() == mediumCheck )
		{
			if( mediumCheck.isSelected() )
			{
				lowCheck.setSelected(false);
				highCheck.setSelected(false);
			}
			else
				mediumCheck.setSelected(true);
			return;
		}
		if( e.getSource() == highCheck )
		{
			if( highCheck.isSelected() )
			{
				lowCheck.setSelected(false);
				mediumCheck.setSelected(false);
			}
			else
				highCheck.setSelected(true);
			return;
		}
		
	}  
 }// ende der Klasse TinCalculationDialog
