package app.ui;

import app.MainApp;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveSettingsListener implements ActionListener {
    final MainFrame mainWindow;

    SaveSettingsListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    /**
     * Shows the modal project settings dialog, then refreshes every element (each must be a Layer)
     * and redraws all views.
     */
    public void actionPerformed(ActionEvent e) {
        mainWindow.projectSettingsDialog.showDialog(MainApp.localize("Projekt-Einstellungen"));
        for (int i = 0; i < mainWindow.elements.size(); i++)
            ((Layer) mainWindow.elements.get(i)).refresh();
        mainWindow.refreshAllViews();
    }
}
