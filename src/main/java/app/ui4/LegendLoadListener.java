/*
 * Lets the user choose a legend file for the owner's geofactor and installs it as the colour map
 * in the panel settings. Cancelling the file dialog selects the palette check instead. A chosen
 * path that does not exist changes nothing but still restores listening.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;

class LegendLoadListener implements ActionListener {
    final GeofactorPanel owner;

    LegendLoadListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.geofactor == null) {
            return;
        }
        // listening is false while the file dialog is open and the settings change. It is set back
        // to true on every path past the null check.
        owner.listening = false;
        java.util.Vector labels = new java.util.Vector<>();
        java.util.Vector extensions = new java.util.Vector<>();
        // Each label pairs with the extension at the same index, so both vectors must be filled in
        // the same order.
        labels.add(new java.lang.String(MainApp.localize("Bereich-Legende *.BELEG")));
        extensions.add(new java.lang.String("BELEG"));
        labels.add(new java.lang.String(MainApp.localize("Legende *.PALEG")));
        extensions.add(new java.lang.String("PALEG"));
        String file = FileDialogs.openFile(MainApp.localize("Legende auswaehlen"), labels, extensions, owner.window);
        if (file != null) {
            if (new java.io.File(file).exists()) {
                LegendPanel legend = new LegendPanel();
                legend.loadLegend(file);
                // A loaded legend takes the place of the palette, so the palette check is cleared
                // and legendPath records the legend's name.
                owner.usePaletteCheck.setSelected(false);
                owner.settings.colorMap = legend;
                owner.settings.legendPath = legend.getLegendName();
            }
        } else {
            owner.usePaletteCheck.setSelected(true);
        }
        owner.listening = true;
    }
}
