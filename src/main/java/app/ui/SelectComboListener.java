/*
 * Copies the attribute combo box's current selection into MainApp.selectedAttribute and redraws
 * all views. When nothing is selected, both steps are skipped and the previous attribute stays in
 * effect.
 */
package app.ui;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectComboListener implements ActionListener {
    final MainFrame mainWindow;

    SelectComboListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        if (mainWindow.attributeCombo.getSelectedItem() != null) {
            MainApp.selectedAttribute = (String) mainWindow.attributeCombo.getSelectedItem();
            mainWindow.refreshAllViews();
        }
    }
}
