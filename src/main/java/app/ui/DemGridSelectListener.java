/*
 * Lets the user choose the active surface from the loaded layers. It collects the names of height
 * grids whose data has a source and of TIN views that hold a TIN, then offers them in a choice
 * dialog. The first layer whose name matches the choice becomes active, and the main window
 * recomputes incomplete units and then sections. When no layer qualifies, an error message is
 * shown instead.
 */
package app.ui;

import app.MainApp;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class DemGridSelectListener implements ActionListener {
    final MainFrame mainWindow;

    DemGridSelectListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        if (MainApp.layers == null)
            return;
        Vector demNames = new Vector();
        for (int i = 0; i < MainApp.layers.size(); i++) {
            if (MainApp.layers.get(i) instanceof HeightGridLayer) {
                HeightGridLayer grid = (HeightGridLayer) MainApp.layers.get(i);
                // A grid is offered only when both its data and that data's source are non-null.
                if (grid.getData() != null && grid.getData().getSource() != null)
                    demNames.add(grid.getName());
            }
            if (MainApp.layers.get(i) instanceof TinViewObject) {
                TinViewObject tin = (TinViewObject) MainApp.layers.get(i);
                if (tin.getTin() != null)
                    demNames.add(tin.getName());
            }
        }
        if (demNames.size() > 0) {
            String result = null;
            String demSaveNames[] = null;
            demSaveNames = new String[demNames.size()];
            for (int i = 0; i < demNames.size(); i++)
                demSaveNames[i] = (String) demNames.get(i);
            // The title reads the current active layer's name, so an active layer must already be
            // set. The first candidate is preselected, and a null result means the user cancelled.
            result = (String)
                JOptionPane.showInputDialog(MainApp.mainWindow,
                    MainApp.localize("Name des Grids oder des TINs ?"),
                    MainApp.localize("DGM") + " -> " + MainApp.getActiveLayer().getName() + " - ",
                    JOptionPane.PLAIN_MESSAGE, null, demSaveNames, demSaveNames[0]);
            if (result == null)
                return;
            for (int i = 0; i < MainApp.layers.size(); i++) {
                // Names are compared ignoring case, and the loop returns at the first match. If
                // names are duplicated, the earliest layer in the list wins, and if that layer is
                // neither a grid nor a TIN nothing changes.
                if (((Layer) MainApp.layers.get(i)).getName().compareToIgnoreCase(result) == 0) {
                    if (MainApp.layers.get(i) instanceof HeightGridLayer) {
                        MainApp.setActiveLayer((Layer) MainApp.layers.get(i));
                        mainWindow.recalculateIncompleteUnits();
                        mainWindow.recalculateSections();
                    }
                    if (MainApp.layers.get(i) instanceof TinViewObject) {
                        MainApp.setActiveLayer((Layer) MainApp.layers.get(i));
                        mainWindow.recalculateIncompleteUnits();
                        mainWindow.recalculateSections();
                    }
                    return;
                }
            }
        } else {
            JOptionPane.showMessageDialog(MainApp.mainWindow,
                MainApp.localize("Keine Oberflaechen vorhanden"),
                MainApp.localize("DGM-Flaeche auswaehlen"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
