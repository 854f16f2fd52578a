/*
 * Removes the items highlighted in the selection list from the selection vector, redisplays it and
 * its count, and disables OK once it is empty. For example, [A,B,C] with B and C highlighted
 * leaves [A] and "< 1 >".
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import app.MainApp;

class RemoveListener implements ActionListener
{
	final TinSelectionDialog dialog;
   RemoveListener( TinSelectionDialog dialog )
   {
     this.dialog = dialog;
   }

  public void actionPerformed( final ActionEvent evt )
  {
	 if(!( dialog.selectionList.isSelectionEmpty() ))
	   {
		 Vector help = new Vector();
		 // The highlighted values are gathered into a Vector because removeAll takes a collection.
		 for(int i=0; i< Array.getLength( dialog.selectionList.getSelectedValues() ); i++)
		   help.add(dialog.selectionList.getSelectedValues()[i]);
	   	 dialog.selection.removeAll( help );
	   	 dialog.selectionList.setListData( dialog.selection );
	   	 Integer integer = new Integer( dialog.selection.size() );
	   	 dialog.selectionCountLabel.setText( (MainApp.localize( ".   Selektion" ) ) + " < " + 
	   									      integer.toString() + " > "  );
	   	 // OK is only disabled here; it is re-enabled by the add and insert listeners.
	   	 if (dialog.selection.size() == 0 )
	       dialog.okButton.setEnabled(false);
   	  }
   	
   
  }
}
