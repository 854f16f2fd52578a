/*
 * Sets a TinCalcDialog's result to "OK" and hides the dialog, saving nothing itself.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkHideListener implements ActionListener {
    final TinCalcDialog owner;

    OkHideListener(TinCalcDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.result = ("OK");
        owner.setVisible( false );
    }
}
