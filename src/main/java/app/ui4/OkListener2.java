/*
 * Handles the dialog's new-selection button: sets the result to OK, has the weighting panel apply
 * the selection when a panel is set, then hides the dialog.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener2 implements ActionListener
{
    final GeofactorSelectDialog dialog;

    OkListener2(GeofactorSelectDialog dialog) 
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) 
    {
        dialog.result = "OK";
        if(dialog.handler!=null) dialog.handler.applySelection();
        dialog.setVisible(false);
    }
}
