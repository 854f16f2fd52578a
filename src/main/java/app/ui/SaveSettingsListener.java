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
     * Sets the settings dialog title, refreshes every element (each must be a Layer), then redraws
     * all views. Nothing is saved here.
     */
    public void actionPerformed(ActionEvent e) {
        mainWindow.projectSettingsDialog.setTitle(MainApp.localize("Projekt-Einstellungen"));
        for (int i = 0; i < mainWindow.elements.size(); i++)
            ((Layer) mainWindow.elements.get(i)).refresh();
        mainWindow.refreshAllViews();
    }
}
