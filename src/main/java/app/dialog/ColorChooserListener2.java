package app.dialog;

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
            // JColorChooser returns null on cancel. chosenColor then becomes null, while
            // surfaceColor and the icon keep the previous colour, which is also the chooser's next
            // starting colour.
            dialog.chosenColor = JColorChooser.showDialog(dialog.colorButton, MainApp.localize("Auswahl der Oberflaechenfarbe"),
                    dialog.surfaceColor);
            if (dialog.chosenColor != null) {
                dialog.surfaceColor = dialog.chosenColor;
                dialog.colorButton.setIcon(IconFactory.ColorIcon.colorIcon((dialog.surfaceColor)));
            }
        }
    }
