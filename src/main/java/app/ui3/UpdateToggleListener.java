/*
 * Handles each press of the limit button by reading the shared MainApp.limitedUpdate flag and
 * writing its opposite. The button's selection, localized tooltip and icon are then set to match
 * the new value. A fresh icon is loaded from the application's jar through JarImageLoader on every
 * press, not cached.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import app.MainApp;
import image.JarImageLoader;

/**
 * Flips MainApp.limitedUpdate and keeps the limit button's selection, tooltip and icon in step with
 * it.
 */
class UpdateToggleListener implements ActionListener {

    final ProfileWindow owner;

    UpdateToggleListener(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String imageString;
        ImageIcon wdgtIcon;

        // The new flag value always equals the button's selection. Turning the limit off shows the
        // ON image, and turning it on shows the OFF image.
        if (MainApp.limitedUpdate) {
            MainApp.limitedUpdate = false;
            owner.limitButton.setSelected(false);
            owner.limitButton.setToolTipText(MainApp.localize("Limitierte Aktualisierung aus"));
            imageString = "images/ON.GIF";
            wdgtIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, imageString, MainApp.mainWindow));
            owner.limitButton.setIcon(wdgtIcon);
        } else {
            MainApp.limitedUpdate = true;
            owner.limitButton.setSelected(true);
            owner.limitButton.setToolTipText(MainApp.localize("Limitierte Aktualisierung an"));
            imageString = "images/OFF.GIF";
            wdgtIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, imageString, MainApp.mainWindow));
            owner.limitButton.setIcon(wdgtIcon);
        }
    }
}
