/*
 * Button handler that calls showFilterDialog on the GridView it was built with.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterDialogListener implements ActionListener{
   final GridView ownerRef;
   FilterDialogListener(GridView owner){
   	super();
      this.ownerRef=owner;
      
     }

   public void actionPerformed(ActionEvent e){
      ownerRef.showFilterDialog();
     }
}
