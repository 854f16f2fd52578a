/*
 * Forwards each action event to the dialog's applySettingsToLayers, copying its controls to the
 * geological unit layers while the dialog stays open.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener
{
    final Settings3dDialog dialog;

    ApplyActionListener(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        this.dialog.applySettingsToLayers();
    }
}
