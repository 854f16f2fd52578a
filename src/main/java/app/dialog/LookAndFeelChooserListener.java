/*
 * Lets the user choose between the cross platform and the native look and feel, stores the choice
 * in the global MainApp.useLookAndFeel flag and echoes it in the options dialog's field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class LookAndFeelChooserListener implements ActionListener {

    final OptionsDialog dialog;

    LookAndFeelChooserListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object[] possibleValues = {MainApp.localize("cross platform"),
                MainApp.localize("native")};
        String selectedLookAndFeel = (String) JOptionPane.showInputDialog(MainApp.mainWindow,
                MainApp.localize("Look and Feel"), MainApp.localize("Auswahl des GUI-Designs"),
                JOptionPane.PLAIN_MESSAGE, null, possibleValues, possibleValues[0]);
        // A cancelled prompt returns null and leaves both the flag and the field unchanged.
        if (selectedLookAndFeel != null) {
            // Any selection other than the cross platform entry sets the flag to false, so true
            // means cross platform and false means native.
            if (selectedLookAndFeel.compareToIgnoreCase(MainApp.localize("cross platform")) == 0)
                MainApp.useLookAndFeel = true;
            else
                MainApp.useLookAndFeel = false;
            if (MainApp.useLookAndFeel)
                dialog.lookAndFeelField.setText(MainApp.localize("cross platform"));
            else
                dialog.lookAndFeelField.setText(MainApp.localize("native"));
        }
    }
}
