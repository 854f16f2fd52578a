package app.ui4;

import profile.GridView;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Updates the detail and preview images to match the selected tab.
 */
class TabChangeListener2 implements ChangeListener {
   final GeofactorTabs owner;

   TabChangeListener2( GeofactorTabs p ) {
      owner = p;
   }
   
   @Override
   public void stateChanged(ChangeEvent e) {

      // Ignores tab changes made while GeofactorTabs rebuilds itself.
      if (!owner.listening)
         return;

      // previewEnabled is true only while the criteria tab is selected.
      owner.previewEnabled = false;

      if (owner.getSelectedIndex()==2) { // == overview
         if (owner.project.leftPanel.result!=null) {
            java.awt.image.BufferedImage image = owner.project.leftPanel.result.getData().getImage();
            owner.project.detailPanel.setImage(image, "result", null);
         }
         owner.overviewTable.setModel(owner.project.model);
      } else if (owner.getSelectedIndex()==3) { // == preview
               // The preview needs a selected result that has a source.
               if (owner.project.leftPanel.result==null) return;
               if (owner.project.leftPanel.result.getData()==null) return;
               java.awt.image.BufferedImage image = owner.project.leftPanel.result.getData().getImage();
               owner.project.detailPanel.setImage(image, "result", null);
               // A selection in the left table takes priority over the result preview.
               if (owner.project.leftPanel.differenceResult!=null) {
                  //now, if we've got a selection in the left table, we'll handle displaying ===>
                  owner.previewPanel.setImage(owner.project.leftPanel.differenceResult.getData().getImage(),owner.project.leftPanel.differenceResult.getName(),owner.project.leftPanel.differenceResult.buildLegend());
               } else { // make a result preview
                  owner.previewPanel.setImage(owner.project.leftPanel.result.getData().getImage(),"result",owner.project.leftPanel.result.buildLegend());
               }
      } else if (owner.getSelectedIndex()==0) { //criteria
            owner.previewEnabled = true;
            if (owner.project.model.getGeofactors()==null) return;
            // criteriaTable.selectedIndex must be a valid index into the geofactor array.
            GridView view = owner.project.model.getGeofactors()[owner.criteriaTable.selectedIndex];
            java.awt.image.BufferedImage image = view.getData().getImage();
            owner.project.detailPanel.setImage(image, view.getName(), null);

       } else {
               // The weighting tab shows the selected result, if there is one.
               if (owner.project.leftPanel.result==null) return;
               java.awt.image.BufferedImage image = owner.project.leftPanel.result.getData().getImage();
               owner.project.detailPanel.setImage(image, "result",null);
       }
   }
}
