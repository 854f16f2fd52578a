/*
 * Hides the selection dialog from its close icon without touching result, so result keeps its
 * previous value.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener4 extends WindowAdapter
{
	final TinSelectionDialog dialog;
	DialogCloseListener4( TinSelectionDialog dialog )
	   {
	     super();
	     this.dialog = dialog;
	   }



public void windowClosing( final WindowEvent evt )
  {
    dialog.setVisible( false );
  }
}
