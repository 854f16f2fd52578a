/*
 * Each time the source list's highlighting changes, shows in selectedCountLabel how many source
 * entries are highlighted, such as "< 3 >" for three names. The selection vector is not touched.
 */
package app.dialog;

import java.lang.reflect.Array;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.MainApp;

class SelectionListener  implements ListSelectionListener
{
	final TinSelectionDialog dialog;
   SelectionListener( TinSelectionDialog tinSelectionDialog )
   {
     this.dialog = tinSelectionDialog;
   }

  public void valueChanged( final ListSelectionEvent listSelectionEvent )
  {
	    	Integer integer = new Integer( Array.getLength( dialog.sourceList.getSelectedValues() ));
		   	dialog.selectedCountLabel.setText( (MainApp.localize( ".   Ausgewaehlt" ) ) + " < " + 
		   									      integer.toString() + " > "  );
  }
}
