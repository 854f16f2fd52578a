/*
 * Writes the decision panel's state as text when its action fires.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateListener implements ActionListener {
   final DecisionPanel owner;

   UpdateListener( DecisionPanel p ) {
      owner = p;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      owner.saveToText();
   }
}
