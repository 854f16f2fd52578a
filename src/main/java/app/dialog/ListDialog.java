/*
 * Non-modal dialog listing the names of the data source's layers with drag and drop enabled
 * through a ListTransferHandler bound to this dialog. moveItem defers each move to an ItemMover on
 * the event queue, which rewrites listModel and passes the new name order back to the data source.
 * The close icon and the close button only hide the dialog, and refresh reloads the names.
 */
package app.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import app.MainApp;
import app.ui3.ObjectTreePanel;
import profile.Layer;

public class ListDialog extends JDialog implements ActionListener {
	/**
	 * Holds layer names only; ItemMover edits it directly.
	 */
	DefaultListModel listModel;
	JList list;
	private JButton applyButton;
	private JButton closeButton;
	/**
	 * May be null; the list is then empty and moves are not written back.
	 */
	ObjectTreePanel dataSource ;
	

	public ListDialog( Frame parent, String title, ObjectTreePanel objectTree ) {
		super( parent, title );

		this.dataSource = objectTree;

		// die Close-Aktion bearbeiten, d.h. den frame inaktiv schalten
		addWindowListener( new HideOnCloseListener3( this ) );

		setLayout (new BorderLayout());
		listModel = new DefaultListModel();
		if( dataSource != null )
		{
			// Filled backwards, so objects [L0,L1,L2] are listed as L2, L1, L0.
			for( int i = dataSource.getObjects().size()-1; i >= 0; i--)
				{
				Layer layer = (Layer) dataSource.getObjects().get(i);
				listModel.addElement(layer.getName());
				}
		}
		
		list = new JList(listModel);
		// Only one entry can be highlighted, and ItemMover reads that single index.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setDragEnabled( true );
		list.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		list.setTransferHandler( new ListTransferHandler(this) );
		// set the drop mode
		list.setDropMode( DropMode.ON_OR_INSERT );
		JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);


		add(scrollPane, BorderLayout.CENTER);

		JPanel p = new JPanel();
		applyButton = new JButton( MainApp.localize( "Uebernehmen" ) ); 
		applyButton.addActionListener( this );
		applyButton.setHorizontalTextPosition( SwingConstants.CENTER );
		applyButton.setVerticalTextPosition( SwingConstants.BOTTOM );
		applyButton.setBorderPainted( true );
		closeButton = new JButton( MainApp.localize( "Schliessen" ) );
		closeButton.addActionListener( this );
		closeButton.setHorizontalTextPosition( SwingConstants.CENTER );
		closeButton.setVerticalTextPosition( SwingConstants.BOTTOM );
		closeButton.setBorderPainted( true );
		p.add(closeButton);
		
		add(p, BorderLayout.SOUTH);

		// Sized in font units: a fontSize of 12 gives 360 by 360 pixels.
		setSize( new Dimension( MainApp.fontSize * 30, MainApp.fontSize * 30 ) );
		setResizable( true );

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if( e.getSource() == closeButton )
		{
			setVisible(false);
		}		
	}
	
	final void moveItem(String item, int i) {
		// The move runs on a later turn of the event queue instead of inside the current call.
		SwingUtilities.invokeLater(new ItemMover(this, i, item));
		
	}
	
	public void refresh(  )
	{
		// Rebuilt in the same reversed order as the constructor; call after the data source's
		// objects change.
		listModel.removeAllElements();
		if( dataSource != null )
		{
			for( int i = dataSource.getObjects().size()-1; i >= 0; i--)
				{
				Layer layer = (Layer) dataSource.getObjects().get(i);
				listModel.addElement(layer.getName());
				}
		}		
	}

}
