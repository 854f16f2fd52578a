/*
 * Lets the user edit a rectangular x/y range in four text fields, with OK, reset and cancel
 * buttons whose listeners set result to "OK", "RESET" or "Canceld" and hide the window. The caller
 * fills the fields through setRange and calls showDialog, which blocks. Afterwards it reads
 * getResult and, for "OK", the range from readRange, which takes z from the main window's extent.
 * As a ListSelectionListener the dialog can be attached to a list of strings that end in two
 * corner coordinates. valueChanged merges the corners of the selected entries into one box and
 * loads it through setRange.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.MainApp;
import app.ui2.BoundingBox;
import app.ui2.RangeFieldValidator;

public class RangeDialog extends JDialog implements ListSelectionListener {

	String result = "Canceld";

	private JButton okButton;
	JTextField spareField = new JTextField(10);
	JTextField spareField2 = new JTextField(10);

	/**
	 * Taken from the event source in valueChanged, that is, whichever list this dialog is
	 * registered on.
	 */
	private JList rangeList;
	/**
	 * Replaced on every selection change with the selected strings; it stays empty when nothing is
	 * selected.
	 */
	Vector selectedItems = new Vector();

	/** Text value as displayed in the text field. */
	private String textValue;

	/** Value field for entering a value. */
	private JTextField xMinField = new JTextField(10);
	/** Validator for the value field. */
	private RangeFieldValidator xMinListener;
	
	/** Value field for entering a value. */
	private JTextField xMaxField = new JTextField(10);
	/** Validator for the value field. */
	private RangeFieldValidator xMaxListener;
	
	/** Value field for entering a value. */
	private JTextField yMinField = new JTextField(10);
	/** Validator for the value field. */
	private RangeFieldValidator yMinListener;
	
	/** Value field for entering a value. */
	private JTextField yMaxField = new JTextField(10);
	/** Validator for the value field. */
	private RangeFieldValidator yMaxListener;

	private JLabel xMinLabel;
	
	private JLabel yMinLabel;
	
	private JLabel xMaxLabel;
	
	private JLabel yMaxLabel;

	private JCheckBox limitCheck;

	
	public RangeDialog(Frame owner, String title) {

		super(owner, title);
		setLocationRelativeTo(MainApp.mainFrame);

		addWindowListener(new RangeDialogCloseListener(this));
		setModal(true);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gridbc = new GridBagConstraints();

		toFront();

		getContentPane().setLayout(layout);



		gridbc.anchor = GridBagConstraints.NORTH;
		gridbc.gridwidth = GridBagConstraints.REMAINDER;
		gridbc.insets = MainApp.borderInsets;
		gridbc.anchor = GridBagConstraints.WEST;
		gridbc.gridwidth = 1;

		gridbc.gridwidth = GridBagConstraints.REMAINDER;

		// The fields form two rows, X-Min and Y-Min, then X-Max and Y-Max; each y field uses
		// REMAINDER to end its row.
		xMinLabel = new JLabel(MainApp.localize("X-Min:"));
		xMinLabel.setForeground(new Color(0, 0, 0));
		gridbc.gridwidth = 1;
		getContentPane().add(xMinLabel , gridbc );
		
		textValue = "0";

		xMinField.setText(textValue);
		// Each validator gets the bounds -9999999 and 9999999 and is registered for both Enter
		// (action) and focus events on its field.
		xMinListener = new RangeFieldValidator(-9999999.,9999999., 0.);

		xMinField.addActionListener(xMinListener);

		xMinField.addFocusListener(xMinListener);

		getContentPane().add(xMinField, gridbc);
		
		yMinLabel = new JLabel(MainApp.localize("Y-Min:"));
		yMinLabel.setForeground(new Color(0, 0, 0));
		gridbc.gridwidth = 1;
		getContentPane().add(yMinLabel , gridbc );
		
		textValue = "0";

		yMinField.setText(textValue);
		yMinListener = new RangeFieldValidator(-9999999.,9999999., 0.);

		yMinField.addActionListener(yMinListener);

		yMinField.addFocusListener(yMinListener);

		gridbc.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(yMinField, gridbc);

		gridbc.gridwidth = 1;
		
		xMaxLabel = new JLabel(MainApp.localize("X-Max:"));
		xMaxLabel.setForeground(new Color(0, 0, 0));
		gridbc.gridwidth = 1;
		getContentPane().add(xMaxLabel , gridbc );
		
		textValue = "1000";

		xMaxField.setText(textValue);
		xMaxListener = new RangeFieldValidator(-9999999.,9999999., 0.);

		xMaxField.addActionListener(xMaxListener);

		xMaxField.addFocusListener(xMaxListener);

		getContentPane().add(xMaxField, gridbc);
		
		yMaxLabel = new JLabel(MainApp.localize("Y-Max:"));
		yMaxLabel.setForeground(new Color(0, 0, 0));
		gridbc.gridwidth = 1;
		getContentPane().add(yMaxLabel , gridbc );
		
		textValue = "1000";

		yMaxField.setText(textValue);
		yMaxListener = new RangeFieldValidator(-9999999.,9999999., 0.);

		yMaxField.addActionListener(yMaxListener);

		yMaxField.addFocusListener(yMaxListener);
		
		gridbc.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(yMaxField, gridbc);

		limitCheck = new JCheckBox( MainApp.localize("Auf letzes Zoom-Rechteck begrenzen"), true);
		limitCheck.setToolTipText( MainApp.localize("Begrenzen des Projektes auf das letzte Rechteck zur Definition des Zoombereich"));
		limitCheck.setForeground(new Color(0, 0, 0));
		
		okButton = new JButton( MainApp.localize("OK") );
		okButton.addActionListener(createOkListener());
		gridbc.gridwidth = 1;
		getContentPane().add(okButton, gridbc);
		okButton.setEnabled(true);

		JButton resetButton = new JButton( MainApp.localize("Zurueck setzen") );
		resetButton.addActionListener(createResetListener());
		gridbc.gridwidth = 1;
		getContentPane().add(resetButton, gridbc);
		resetButton.setEnabled(true);

		JButton cancelButton = new JButton( MainApp.localize("Abbruch") );
		cancelButton.addActionListener(createCancelListener());
		gridbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(cancelButton, gridbc);
		getContentPane().add(cancelButton, gridbc);

		pack();
		// Adds a fixed 20-pixel margin to the packed size and turns resizing off.
		setSize(getWidth() + 20, getHeight() + 20);
		setResizable(false);
	}
	
	/** set the range. */
	public void setRange ( BoundingBox bounds )
	{
		// Validators and fields are set together so the validator's value matches the text shown.
		// readRange parses the text, so this text is what OK returns unless the user edits it.
		xMinListener.setValue( bounds.minX );
		yMinListener.setValue( bounds.minY );
		xMinField.setText( Double.toString( bounds.minX ) );
		yMinField.setText( Double.toString( bounds.minY ) );
		
		xMaxListener.setValue( bounds.maxX );
		yMaxListener.setValue( bounds.maxY );
		xMaxField.setText( Double.toString( bounds.maxX ) );
		yMaxField.setText( Double.toString( bounds.maxY ) );
	}
	
	/** Parse the last four numbers of a string as two corner points. */
	private static double[] parseRange( String range )
	{
		// Splitting on single spaces drops trailing empty tokens, but a double space yields an
		// empty token that makes parseDouble throw NumberFormatException. Fewer than four tokens
		// throws ArrayIndexOutOfBoundsException. Example: "Tile 3 10.5 20 30 40" gives [10.5, 20,
		// 30, 40].
		String[] rangeString = range.split(" ");
		double[] minMax = new double[4]; // x1, y1, x2, y2

		minMax[0] = Double.parseDouble( rangeString[ rangeString.length - 4 ] );
		minMax[1] = Double.parseDouble( rangeString[ rangeString.length - 3 ] );
		minMax[2] = Double.parseDouble( rangeString[ rangeString.length - 2 ] );
		minMax[3] = Double.parseDouble( rangeString[ rangeString.length - 1 ] );
		    
		return minMax;
	} 
	
	/** called whenever a new item is selected in the list box. */
	public void valueChanged(ListSelectionEvent e)
	{
		// selectedItems is replaced first, so an empty selection leaves it empty and leaves the
		// fields unchanged.
		selectedItems = new Vector();
		rangeList = (JList) e.getSource();
		if ( rangeList.isSelectionEmpty() ) return;
		
		// get the selected source
		int length = Array.getLength( rangeList.getSelectedValues() );
		Object[] valuesArray = rangeList.getSelectedValues();

		// The start values are ±1e33, so the first corner replaces them. Each corner is tested
		// against both min and max because the two corners may come in either order.
		double minX = 1e33, minY = 1e33;
		double maxX = -1e33, maxY = -1e33;
		
		// Example: "A 0 0 10 5" and "B 20 -5 15 8" give minX 0, maxX 20, minY -5 and maxY 8.
		for ( int i=0; i<length; i++ )
		{
			selectedItems.add( valuesArray[i] );
			// set the x-range
			double[] minMax = parseRange( (String)valuesArray[i]);
			if ( minMax[ 0 ] > maxX ) maxX = minMax[0];
			if ( minMax[0] < minX ) minX = minMax[0];
			if ( minMax[2] > maxX ) maxX = minMax[2];
			if ( minMax[2] < minX ) minX = minMax[2];
				// set the y-range
			if ( minMax[1] > maxY ) maxY = minMax[1];
			if ( minMax[1] < minY ) minY = minMax[1];
			if ( minMax[3] > maxY ) maxY = minMax[3];
			if ( minMax[3] < minY ) minY = minMax[3];
		}
		
		// Coordinates pass through float, so 1234567.89 becomes 1234567.875; z is set to 0 here.
		setRange ( new BoundingBox( (float) minX, (float) minY, 0., (float) maxX, (float) maxY, 0. ) );
	}
	

	private ActionListener createCancelListener() {
		return new RangeCancelListener(this);
	}

	/** Return the string identifying the result of the dialog. */
	public String getResult() {
		return result;
	}

	/** Return the selected range interval. */
	public BoundingBox readRange() {
		
		// Only x and y come from the fields; the z bounds are copied from the main window's
		// current extent.
		BoundingBox currentRange = MainApp.mainWindow.computeExtent();

		// Float.parseFloat throws NumberFormatException if a field holds text that is not a
		// number.
		float minX = Float.parseFloat( xMinField.getText() );
		float minY = Float.parseFloat( yMinField.getText() );
		float maxX = Float.parseFloat( xMaxField.getText() );
		float maxY = Float.parseFloat( yMaxField.getText() );

		return new BoundingBox( minX, minY, currentRange.minZ, maxX, maxY, currentRange.maxZ );
		
	}

	/** create the listener for the OK button. */
	private ActionListener createOkListener() {
		return new RangeOkListener(this);
	}
	
	/** create the listener for the reset button. */
	private ActionListener createResetListener() {
		return new RangeResetListener(this);
	}

	/**
	 * Blocks until a listener hides the dialog, because the constructor made it modal; result is
	 * not reset here.
	 */
	public void showDialog() {
		
		setLocationRelativeTo(MainApp.mainFrame);
		setVisible(true);

	}

}
