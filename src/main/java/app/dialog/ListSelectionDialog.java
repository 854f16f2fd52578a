/*
 * Shows a list of strings, all preselected, and hands the chosen entry back to whoever opened the
 * dialog. Both constructors build the same layout and record either a JDialog or a JPanel as
 * owner. Each ends by calling showDialog, which turns modality on, so constructing the dialog
 * opens it and blocks until a listener hides it. ListOkListener reads list, owner and ownerPanel
 * directly. Only one of owner and ownerPanel is set, and that decides where the selection goes.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

import app.MainApp;

/** A dialog that allows to select one or more entries of a list. */
public class ListSelectionDialog extends JDialog
{

    /** string identifying the result of the dialog. */
	String result = "Canceld";

	/** Texts for the GUI stuff. */
    private JLabel  label;

    /** Button for committing the data. */
    private JButton okButton;

	/**
	 * Set only by the constructor that takes a dialog; ListOkListener checks this before
	 * ownerPanel.
	 */
	JDialog owner = null;

	/**
	 * Set only by the constructor that takes a panel.
	 */
	JPanel ownerPanel = null;

	JList list = null;

	private String[] items = null;

	private JScrollPane listScroll;

	/**
	 * A ListSelectionModel mode passed to the list. With SINGLE_SELECTION, the select-all in
	 * setItems leaves only the last entry selected.
	 */
	private int selectionMode = ListSelectionModel.SINGLE_SELECTION;

    /** Constructor: Create this dialog with the given dialog as owner, the
     * given <b>title</b>, the list <b>items</b> and the <b>selectionMode</b>. */
    public ListSelectionDialog( String title, JDialog owner, String[] items, int selectionMode )
    {
    	setTitle(title);
    	this.owner = owner;
    	this.selectionMode = selectionMode;

		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

    	addWindowListener( new ListDialogCloseListener( this ));
		// Modality is switched on later, in showDialog, just before the window becomes visible.
		setModal(false);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gridbc = new GridBagConstraints();
        getContentPane().setLayout( layout );

        gridbc.anchor = GridBagConstraints.NORTH;
        gridbc.gridwidth = GridBagConstraints.REMAINDER;
        gridbc.insets = MainApp.borderInsets;
        label = new JLabel( MainApp.localize("Auswahl") + " :");
        label.setForeground( new Color( 0, 0, 0 ));
        getContentPane().add( label, gridbc );

        gridbc.anchor = GridBagConstraints.WEST;
        gridbc.gridwidth = 1;

        gridbc.gridwidth = GridBagConstraints.REMAINDER;
        this.items = items;
        list = new JList();
        list.setMinimumSize( new Dimension( 200, 25 ));
        list.setSelectionMode( selectionMode );
        setItems(this.items);

        listScroll = new JScrollPane( list );
		// The width is twice a large button; the height is 15 font sizes at minimum and 20
		// preferred, so a fontSize of 12 gives 180 and 240 pixels.
		listScroll.setMinimumSize(new Dimension( MainApp.largeButtonSize.width*2, MainApp.fontSize*15 ));
		listScroll.setPreferredSize(new Dimension( MainApp.largeButtonSize.width*2, MainApp.fontSize*20 ));
  		listScroll.setBorder(BorderFactory.createLoweredBevelBorder());
		listScroll.getViewport().revalidate();

        gridbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add( listScroll, gridbc );

        // In this dialog-owned variant the commit button is labelled with the localized "Neue
        // Auswahl", while the panel variant uses "OK".
        okButton = new JButton( MainApp.localize("Neue Auswahl") );
        okButton.addActionListener( createOkListener() );
		layout.setConstraints( okButton, gridbc );
        gridbc.gridwidth = 1;
        getContentPane().add( okButton, gridbc );
        okButton.setEnabled( true );

        JButton cancelButton= new JButton( MainApp.localize("Abbruch") );
        cancelButton.addActionListener( createCancelListener() );
		layout.setConstraints( cancelButton, gridbc );
        getContentPane().add( cancelButton, gridbc );

        pack();

        // The constructor returns only after the dialog has been hidden, because showDialog makes
        // it modal.
        showDialog();
    }

    /** Constructor: Create this dialog with the given panel as owner, the
     * given <b>title</b>, the list <b>items</b> and the <b>selectionMode</b>. */
    public ListSelectionDialog ( String title, JPanel owner, String[] items, int selectionMode )
    {
    	setTitle(title);
    	this.ownerPanel = owner;
    	this.selectionMode = selectionMode;

		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

    	// Same layout as the dialog-owned constructor, but window closing is handled by
    	// PanelListDialogCloseListener.
    	addWindowListener( new PanelListDialogCloseListener( this ));
		setModal(false);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gridbc = new GridBagConstraints();
        getContentPane().setLayout( layout );

        gridbc.anchor = GridBagConstraints.NORTH;
        gridbc.gridwidth = GridBagConstraints.REMAINDER;
        gridbc.insets = MainApp.borderInsets;
        label = new JLabel( MainApp.localize("Auswahl") + " :");
        label.setForeground( new Color( 0, 0, 0 ));
        getContentPane().add( label, gridbc );

        gridbc.anchor = GridBagConstraints.WEST;
        gridbc.gridwidth = 1;

        gridbc.gridwidth = GridBagConstraints.REMAINDER;
        this.items = items;
        list = new JList();
        list.setMinimumSize( new Dimension( 200, 25 ));
        list.setSelectionMode( selectionMode );
        setItems(this.items);

        listScroll = new JScrollPane( list );
		listScroll.setMinimumSize(new Dimension( MainApp.largeButtonSize.width*2, MainApp.fontSize*15 ));
		listScroll.setPreferredSize(new Dimension( MainApp.largeButtonSize.width*2, MainApp.fontSize*20 ));
  		listScroll.setBorder(BorderFactory.createLoweredBevelBorder());
		listScroll.getViewport().revalidate();

        gridbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add( listScroll, gridbc );

        okButton = new JButton( "OK" );
        okButton.addActionListener( createOkListener() );
		layout.setConstraints( okButton, gridbc );
        gridbc.gridwidth = 1;
        getContentPane().add( okButton, gridbc );
        okButton.setEnabled( true );

        JButton cancelButton= new JButton( MainApp.localize("Abbruch") );
        cancelButton.addActionListener( createCancelListener() );
		layout.setConstraints( cancelButton, gridbc );
        getContentPane().add( cancelButton, gridbc );

        pack();

        showDialog();
    }

    /** Fill the list with this items. */
    public void setItems( String[] items )
     {

    	// A null array leaves the list and its selection as they are.
    	if ( items == null ) return;
    	
    	// The old selection is cleared before new data is set, so no stale indices carry over.
    	list.clearSelection();
    	
    	list.setListData( items );
    	
    	// Selects every index from 0 to length-1; for example, 3 items give {0, 1, 2}. In
    	// single-selection mode each index replaces the previous one, so only index 2 remains
    	// selected.
    	int[] selIndices = new int[items.length];
    	for ( int i = 0; i<items.length;i++ )
    		selIndices[i] = i;
        // select all items in the list
    	list.setSelectedIndices(selIndices);
     }

    private ActionListener createCancelListener()
    { return new ListCancelListener( this ); }

    private ActionListener createOkListener()
    { return new ListOkListener( this ); }

    /**
     * Modality is set before setVisible, so this call blocks until a listener hides the dialog;
     * the 10-pixel margin is added after pack.
     */
    public void showDialog( )
    {
		setLocationRelativeTo(MainApp.mainFrame);
    	toFront();
    	setModal(true);

     	pack();
     	setPreferredSize(new Dimension( getWidth() + 10, getHeight() + 10 ));
        setSize( getWidth() + 10, getHeight() + 10 );
        setVisible( true );
    }


}
