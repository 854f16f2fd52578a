/*
 * Runs the licence dialog and, after an "OK" result, decides whether to unlock the application. A
 * key of "NN" keeps demo mode. Otherwise the remaining licence days decide: zero or fewer shows an
 * error and leaves everything restricted. A positive count shows a message, enables the export,
 * import, view and tool menu items, and lifts the layer and save restrictions.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.LicenceCheckDialog;
import app.ui2.LicenseUtil;

class LicenceCheckListener implements ActionListener {
    final MainFrame frame;

    LicenceCheckListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        LicenceCheckDialog dlg = new LicenceCheckDialog(MainApp.mainWindow);
        dlg.presentDialog();
        if ((dlg.getResult() == null) || (dlg.getResult().compareTo("OK") != 0)) {
            return;
        }
        // Layers are restricted first, so every early return below leaves the application
        // restricted. Only the final lines of the method clear the restriction.
        MainApp.restrictLayers = true;
        if (dlg.getKey().compareTo("NN") == 0) {
            System.out.println("No licence - switch to demo mode");
            MainApp.restrictLayers = true;
            return;
        }
        long daysLeft = LicenseUtil.getRemainingDays();
        if (daysLeft <= 0) {
            String[] message = { MainApp.localize("Lizenzierung nicht moeglich"),
                    MainApp.localize("Ungueltiger Benutzername oder Schluessel"), MainApp.localize("Bitte die Eingabe ueberpruefen") };
            MainApp.showError(message, MainApp.getAppTitle() + " " + MainApp.localize("Info"));
            return;
        }
        // These two values get a plain success message instead of a day count.
        // LicenceChecker.getRemainingDays returns 2 * graceLimit, that is 12000, for an unlimited
        // key.
        if ((daysLeft == 12000) || (daysLeft == 13000)) {
            MainApp.showError(MainApp.localize("Lizenzierung erfolgreich"), MainApp.getAppTitle() + " " + MainApp.localize("Info"));
        } else {
            MainApp.showError(MainApp.localize("Verbleibende Laufzeit in Tagen") + " " + daysLeft,
                    MainApp.getAppTitle() + " " + MainApp.localize("Info"));
        }
        frame.exportMenu2.setEnabled(true);
        frame.importMenu.setEnabled(true);
        frame.digitalElevationItem.setEnabled(true);
        frame.gvsMenuItem.setEnabled(true);
        frame.layoutMenuItem.setEnabled(true);
        frame.digitalMapItem.setEnabled(true);
        frame.actionMenuItem.setEnabled(true);
        frame.profileCutItem.setEnabled(true);
        frame.createProfileItem.setEnabled(true);
        frame.dialogMenuItem.setEnabled(true);
        frame.exportMenuItem.setEnabled(true);
        frame.aboutMenuItem.setEnabled(true);
        // centerMenuItem is the only item tested for null; all the others are enabled without a
        // check.
        if (frame.centerMenuItem != null) {
            frame.centerMenuItem.setEnabled(true);
        }
        frame.menuZoomIn.setEnabled(true);
        frame.horizonCalcItem.setEnabled(true);
        frame.commonBottomItem.setEnabled(true);
        frame.exportProfileItem.setEnabled(true);
        // The restrictions are lifted only after every menu item has been enabled.
        MainApp.restrictLayers = false;
        MainApp.isSaveAllowed = true;
    }
}
