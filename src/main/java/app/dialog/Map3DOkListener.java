package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class Map3DOkListener implements ActionListener {
    final Map3DDialog dialog;

    Map3DOkListener(Map3DDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * A field that holds no number keeps the dialog open. Otherwise the values are taken over, an
     * existing map is told of them, and the dialog is hidden.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!dialog.takeFields()) {
            JOptionPane.showMessageDialog(dialog, MainApp.localize("ist keine gueltige Zahl"),
                    MainApp.localize("Ungueltige Eingabe"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dialog.result = "OK";
        if (dialog.mapObject != null) {
            dialog.mapObject.onSettingsChanged();
        }
        dialog.setVisible(false);
    }
}
