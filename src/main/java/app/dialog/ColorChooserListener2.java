package app.dialog;

import app.ui2.ColorIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.IconFactory;

/***************************************
 Horcht auf die FarbWahl
 ****************************************/

class ColorChooserListener2 implements ActionListener {
        final ObjectStyleDialog dialog;
        ColorChooserListener2(ObjectStyleDialog dialog) {this.dialog = dialog;}
        @Override
        public void actionPerformed(ActionEvent e) {
            // JColorChooser returns null on cancel; chosenColor then goes back to surfaceColor, the
            // previous colour, which also stays the chooser's next starting colour.
            dialog.chosenColor = JColorChooser.showDialog(dialog.colorButton, MainApp.localize("Auswahl der Oberflaechenfarbe"),
                    dialog.surfaceColor);
            if (dialog.chosenColor != null) {
                dialog.surfaceColor = dialog.chosenColor;
                dialog.colorButton.setIcon(ColorIcon.colorIcon((dialog.surfaceColor)));
            } else {
                dialog.chosenColor = dialog.surfaceColor;
            }
        }
    }
