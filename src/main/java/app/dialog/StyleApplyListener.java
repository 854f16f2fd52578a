package app.dialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*****************************************************************************************
 Wird zum Übernehmen-Knopf ausgeführt
 ****************************************************************************************/

class StyleApplyListener implements ActionListener {
    final ObjectStyleDialog dialog;

    StyleApplyListener(ObjectStyleDialog dialog) {this.dialog = dialog;}

    @Override
    public void actionPerformed(ActionEvent e) {
        // The wait cursor is shown while the layer redraws with the dialog's style on the event
        // thread. If that throws, the default cursor is not restored.
        dialog.cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        dialog.setCursor(dialog.cursor);
        if (dialog.callback!=null ) dialog.callback.repaintMap();
        dialog.cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        dialog.setCursor(dialog.cursor);
    }
}

// end class StyleApplyListener
