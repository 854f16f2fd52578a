/*
 * Lets the user choose a save target on the decision panel, then writes the panel's state as XML.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {
   final DecisionPanel owner;

   RefreshListener( DecisionPanel p ) {
      owner = p;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      owner.chooseSaveInfo();
      owner.saveToXml();     
   }
}
