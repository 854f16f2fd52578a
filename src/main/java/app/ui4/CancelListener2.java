/*
 * Handles the selection dialog's cancel button by setting the result back to "Canceld" and hiding
 * the dialog, without calling the weighting panel.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener2 implements ActionListener
{
    final GeofactorSelectDialog dialog;

    CancelListener2(GeofactorSelectDialog dialog) 
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) 
    {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
