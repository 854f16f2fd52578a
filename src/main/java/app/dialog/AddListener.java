/*
 * Appends the items highlighted in the dialog's source list to its selection vector, skipping any
 * already present, then redisplays the vector and its size. For example, selection [A,B] with B
 * and C highlighted becomes [A,B,C] and the label shows "< 3 >".
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;

import app.MainApp;

class AddListener implements ActionListener
{
	final TinSelectionDialog dialog;
   AddListener( TinSelectionDialog dialog )
   {
     this.dialog = dialog;
   }

  public void actionPerformed( final ActionEvent evt )
  {
	 if(!( dialog.sourceList.isSelectionEmpty() ))
	   {
	   	for(int i=0; i< Array.getLength( dialog.sourceList.getSelectedValues() ); i++)
	   	   {
	   	     if(!( dialog.selection.contains(dialog.sourceList.getSelectedValues()[i]) ))  
	   		     dialog.selection.add( dialog.sourceList.getSelectedValues()[i] );   
	   	     // OK is enabled only once a real file was browsed; filePath is null before any browse
	   	     // and "-" after a cancelled chooser.
	   	     if( dialog.filePath != null && dialog.filePath.compareToIgnoreCase("-") != 0  ) 
    	      dialog.okButton.setEnabled( true );
	   		}	   	
	   	dialog.selectionList.setListData( dialog.selection );
	   	Integer integer = new Integer( dialog.selection.size() );
	   	dialog.selectionCountLabel.setText( (MainApp.localize( ".   Selektion" ) ) + " < " + 
	   									      integer.toString() + " > "  );
    }
  }
}
