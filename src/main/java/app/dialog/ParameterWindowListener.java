package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*****************************************************************************************
 Behandelt das Schließen des Parameter-Dialogs auf die von den Plattformkonventionen
 vorgeschriebene Weise:  durch Betätigen des Schließen-Icons in der Titelleiste des Fensters.
 ****************************************************************************************/

class ParameterWindowListener extends WindowAdapter {
    final ParameterDialog dialog;

    ParameterWindowListener(ParameterDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Hides the dialog without touching result, so closing by the title bar keeps whatever value
     * the last button stored.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    }
}

// Window Listener für ParameterDialog
