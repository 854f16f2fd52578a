package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Callback for menu "Save horizontal slice as SHP file"
 */


class SaveShpListener implements ActionListener {

    final         HorizontalSliceLayer2  myLayer;
  
    SaveShpListener(HorizontalSliceLayer2 parent) { myLayer = parent;  }

    @Override
    public void actionPerformed(ActionEvent ev) {
        myLayer.saveShapefile();
    }
}
