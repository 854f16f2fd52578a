/*
 * Handles the selection dialog's add button: sets the result to OK, has the weighting panel add
 * the selected factors when a panel is set, then hides the dialog.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddListener implements ActionListener
{
    final GeofactorSelectDialog dialog;

    AddListener(GeofactorSelectDialog dialog) 
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) 
    {
        dialog.result = "OK";
        if(dialog.handler!=null) dialog.handler.addSelectedFactors();
        dialog.setVisible(false);
    }
}
