package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * Attaches the borehole picked in the map to the shown section ("Bohrung an Profil anhaengen"),
 * then redraws it along with the map and section canvases.
 */
class RefreshListener2 implements ActionListener {

    final ProfileWindow owner;

    RefreshListener2(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Busy is cleared only if every refresh step returns normally.
        MainApp.mainWindow.setBusy(true);
        owner.profileCanvas.addBorehole();
        owner.profileCanvas.repaint();
        MainApp.mainWindow.getView2DPane().getInfoPanel().repaintMap();
        MainApp.mainWindow.getSectionPanel().getLineView().getProfileCanvas().refreshCanvas();
        MainApp.mainWindow.setBusy(false);
    }
}
