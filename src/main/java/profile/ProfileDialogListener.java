/*
 * Button handler that calls showProfileDialog on the GridView it was built with.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfileDialogListener implements ActionListener{
   final GridView ownerRef;
   ProfileDialogListener(GridView owner){
   	super();
      this.ownerRef=owner;
     }

   public void actionPerformed(ActionEvent e){
      ownerRef.showProfileDialog();
     }
}
