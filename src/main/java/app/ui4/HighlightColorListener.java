package app.ui4;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class HighlightColorListener implements ActionListener {
    final GeofactorPanel owner;

    HighlightColorListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Saves the current green colour so a cancelled chooser, which yields null, can restore
        // it.
        Color old = owner.currentGreenColor;
        owner.currentGreenColor = JColorChooser.showDialog(owner.greenColorButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.greenColor);
        if (owner.currentGreenColor != null) {
            owner.greenColor = owner.currentGreenColor;
            owner.greenColorButton.setIcon(ColorIcon.colorIcon(owner.greenColor));
        } else {
            owner.currentGreenColor = old;
        }
    }
}
