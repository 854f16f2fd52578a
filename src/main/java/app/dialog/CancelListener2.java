/*
 * Sets the selection dialog's result to "Canceld" and hides it, which ends the modal showDialog
 * call so the caller can read getResult.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener2 implements ActionListener
{
	final TinSelectionDialog dialog;
    CancelListener2( TinSelectionDialog dialog )
      {
        this.dialog = dialog;
      }


  public void actionPerformed( final ActionEvent evt )
  {
     dialog.result = "Canceld";  //Abbruch des dialogs
     dialog.setVisible( false );
  }
}
