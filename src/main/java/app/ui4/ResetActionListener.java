/*
 * Resets the owning panel's geofactor, after a Yes/No confirmation, either to its saved state
 * through backLastButton or to its initial state through backInitialButton. Each branch then
 * replaces the panel's settings with the geofactor's settings object and refreshes the panel from
 * it.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.GeoFactorLayout;
import app.MainApp;

class ResetActionListener implements ActionListener {
    final GeofactorPanel owner;

    ResetActionListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both buttons ask for confirmation first. Only an explicit Yes proceeds, so closing the
        // dialog with the window control aborts the reset.
        if (e.getSource() == owner.backLastButton) {
            int option = JOptionPane.showConfirmDialog(MainApp.mainWindow,
                    new StringBuilder().append(MainApp.localize("Wirklich zuruecksetzen")).append("?!").toString(),
                    MainApp.localize("Geofaktor Settings"), JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
            owner.geofactor.resetToSaved();
            // The panel then points at the object getSettings returns after the reset, so later
            // edits in the panel change that object.
            owner.settings = null;
            owner.settings = (GeoFactorLayout)owner.geofactor.getSettings();
            owner.refreshFromSettings();
        }

        if (e.getSource() == owner.backInitialButton) {
            int option = JOptionPane.showConfirmDialog(MainApp.mainWindow,
                    new StringBuilder().append(MainApp.localize("Wirklich zuruecksetzen")).append("?!").toString(),
                    MainApp.localize("Geofaktor Settings"), JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
            // The panel's current settings are handed to the geofactor before resetToInitial runs;
            // the saved-state branch skips this step.
            owner.geofactor.setDisplaySettings(owner.settings);
            owner.geofactor.resetToInitial();
            owner.settings = null;
            owner.settings = (GeoFactorLayout)owner.geofactor.getSettings();
            owner.refreshFromSettings();
        }
    }
}
