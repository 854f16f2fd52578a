/*
 * Handles the OK button by setting canceledText to "OK", copying the dialog's settings to the
 * geological unit layers, then hiding the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener3 implements ActionListener
{
    final Settings3dDialog dialog;

    OkActionListener3(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        this.dialog.canceledText = "OK";
        this.dialog.applySettingsToLayers();
        this.dialog.setVisible(false);
    }
}
