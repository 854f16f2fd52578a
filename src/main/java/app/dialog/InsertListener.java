/*
 * Inserts the items highlighted in the source list into the selection vector before the item
 * highlighted in the selection list, or at the start when none is highlighted, skipping items
 * already present. The new order is built in a temporary vector, copied back, and the list and
 * count are redisplayed.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import app.MainApp;

class InsertListener implements ActionListener
{
	final TinSelectionDialog dialog;
   InsertListener( TinSelectionDialog dialog )
   {
     this.dialog = dialog;
   }

  public void actionPerformed( final ActionEvent actionEvent )
  {
	 if(!( dialog.sourceList.isSelectionEmpty() ) )
	 {
	    int j = dialog.selectionList.getSelectedIndex();
	    if( j == (-1) ) j = 0;
	    Vector help = new Vector();
	  	// Example: selection [A,B,C] with index 2 highlighted and D and B picked in the source
	  	// gives [A,B] plus [D] plus [C], that is [A,B,D,C]; B is skipped as a duplicate.
	  	for(int i=0; i < j; i++) help.add( dialog.selection.get(i));
	  	
	  	for(int i=0; i < Array.getLength( dialog.sourceList.getSelectedValues() ); i++)
	   	   {
	   	     if(!( dialog.selection.contains(dialog.sourceList.getSelectedValues()[i]) ))     		   					
	   		      help.add( dialog.sourceList.getSelectedValues()[i] );
	   	   }
	  	
	  	for(int i=j; i < dialog.selection.size(); i++) help.add( dialog.selection.get(i));
	  	
	  	// Refilled in place, so the Vector returned by getSelection stays the same object.
	  	dialog.selection.clear();
	    for(int i=0; i < help.size(); i++)	dialog.selection.add( help.get(i));
	  	 
	   	dialog.selectionList.setListData( dialog.selection );
	   	Integer integer = new Integer( dialog.selection.size() );
	   	dialog.selectionCountLabel.setText( (MainApp.localize( ".   Selektion" ) ) + " < " + 
	   									      integer.toString() + " > "  );
	   	if( dialog.filePath != null && dialog.filePath.compareToIgnoreCase("-") != 0  ) 
    	 dialog.okButton.setEnabled( true );
    }
  }
}
