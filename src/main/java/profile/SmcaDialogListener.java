/*
 * Button handler that calls showSmcaDialog on the GridView it was built with.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmcaDialogListener implements ActionListener{
   final GridView ownerRef;
   SmcaDialogListener(GridView owner){
   	super();
      this.ownerRef=owner;
      
     }

   public void actionPerformed(ActionEvent e){
      ownerRef.showSmcaDialog();
     }
}
