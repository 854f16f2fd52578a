package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

/**
 * Resets the geofactor settings to the saved or the initial values.
 */
class ResetSettingsAction implements ActionListener {
    final GeoFactorDialog owner;

    ResetSettingsAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(e.getSource()==owner.restoreLastButton) {
        // Only a "Yes" answer resets. Closing the prompt returns CLOSED_OPTION and cancels, as "No"
        // does.
        if(JOptionPane.showConfirmDialog(MainApp.mainWindow,MainApp.localize("Wirklich zuruecksetzen")+"?!",
                     MainApp.localize("Geofaktor Settings"),JOptionPane.YES_NO_OPTION)!=
                     JOptionPane.YES_OPTION) { return; }

        owner.geoFactor.resetToSaved();
        owner.settings=null;
        // The settings are read again from the geofactor, so the dialog shows the reset values.
        owner.settings=owner.geoFactor.getSettings();
        owner.loadFromSettings();
      }

      if(e.getSource()==owner.restoreInitialButton) {
        // Only a "Yes" answer resets. Closing the prompt returns CLOSED_OPTION and cancels, as "No"
        // does.
        if(JOptionPane.showConfirmDialog(MainApp.mainWindow,MainApp.localize("Wirklich zuruecksetzen")+"?!",
                                         MainApp.localize("Geofaktor Settings"),
                                         JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) { return; }

        // The dialog's current settings are handed back to the geofactor before it resets to its
        // initial values.
        owner.geoFactor.setSavedSettings(owner.settings);
        owner.geoFactor.resetToInitial();   // set factor settings to initial values
        owner.settings=null;
        owner.settings=owner.geoFactor.getSettings();

        // reloads the dialog from the settings
        owner.loadFromSettings();
      }
    }
}
