/*
 * Handles the selection dialog's delete button: sets the result to OK, has the weighting panel
 * remove the selected factors when a panel is set, then hides the dialog.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteListener implements ActionListener
{
    final GeofactorSelectDialog dialog;

    DeleteListener(GeofactorSelectDialog dialog) 
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) 
    {
        dialog.result = "OK";
        if(dialog.handler!=null) dialog.handler.removeSelectedFactors();
        dialog.setVisible(false);
    }
}
