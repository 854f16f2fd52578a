package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener3 implements ActionListener
{
	final TinSelectionDialog dialog;
    OkListener3( TinSelectionDialog dialog )
      {
        this.dialog = dialog;
      }


  public void actionPerformed( final ActionEvent evt )
  {
     // Hiding the dialog returns from the modal showDialog, with result "OK".
     dialog.result = "OK";  //Uebernahme aller Einstellungen
     dialog.setVisible( false );
     // Queues a repaint instead of painting at once through update().
     dialog.repaint(); 
     
  }
}
