/*
 * Updates the dialog's detail and preview images when the selected tab of a GeofactorTabs changes,
 * using the fixed order 0 criteria, 1 weighting, 2 overview, 3 preview. It does nothing while the
 * tabs are being rebuilt, when listening is false. previewEnabled is cleared on every handled
 * change and set again only for the criteria tab.
 */
package app.ui4;

import profile.GridView;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener2 implements ChangeListener {
   final GeofactorTabs owner;

   TabChangeListener2( GeofactorTabs p ) {
      owner = p;
   }
   
   @Override
   public void stateChanged(ChangeEvent e) {

      if (!owner.listening)
         return;

      owner.previewEnabled = false;

      // Shows the result image if there is one, and refreshes the overview text from the model
      // even without a result.
      if (owner.getSelectedIndex()==2) { // == overview
         if (owner.dialog.leftPanel.result!=null) {
            java.awt.image.BufferedImage image = owner.dialog.leftPanel.result.getData().getImage();
            owner.dialog.detailPanel.setImage(image, "result", null);
         }
         owner.overviewText.setModel(owner.dialog.model);
      } else if (owner.getSelectedIndex()==3) { // == preview
               // Without a result or its data, neither image is changed.
               if (owner.dialog.leftPanel.result==null) return;
               if (owner.dialog.leftPanel.result.getData()==null) return;
               java.awt.image.BufferedImage image = owner.dialog.leftPanel.result.getData().getImage();
               owner.dialog.detailPanel.setImage(image, "result", null);
               // A difference result, when present, is shown in the preview panel instead of the
               // plain result.
               if (owner.dialog.leftPanel.differenceResult!=null) {
                  //now, if we've got a selection in the left table, we'll handle displaying ===>
                  owner.previewPanel.setImage(owner.dialog.leftPanel.differenceResult.getData().getImage(),owner.dialog.leftPanel.differenceResult.getName(),owner.dialog.leftPanel.differenceResult.buildLegend());
               } else { // make a result preview
                  owner.previewPanel.setImage(owner.dialog.leftPanel.result.getData().getImage(),"result",owner.dialog.leftPanel.result.buildLegend());
               }
      } else if (owner.getSelectedIndex()==0) { //criteria
            owner.previewEnabled = true;
            if (owner.dialog.model.getGeofactors()==null) return;
            // criteriaTabs.selectedIndex must be a valid index into the geofactor array.
            GridView view = owner.dialog.model.getGeofactors()[owner.criteriaTabs.selectedIndex];
            java.awt.image.BufferedImage image = view.getData().getImage();
            owner.dialog.detailPanel.setImage(image, view.getName(), null);

       } else {
               // The remaining index, the weighting tab, shows only the result image in the detail
               // panel.
               if (owner.dialog.leftPanel.result==null) return;
               java.awt.image.BufferedImage image = owner.dialog.leftPanel.result.getData().getImage();
               owner.dialog.detailPanel.setImage(image, "result",null);
       }
   }
}
