/*
 * Recomputes the decision panel's result when the polygon check box fires while the panel's ready
 * flag is set.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviewListener implements ActionListener {
   final DecisionPanel owner;

   PreviewListener( DecisionPanel p ) {
      owner = p;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource()==owner.polygonCheck && owner.ready)
         owner.updateResult();
   }
}
