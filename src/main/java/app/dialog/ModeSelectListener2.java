/*
 * Makes the height, direction and gradient check boxes of a TinDisplayDialog act as a radio group.
 * All three are cleared, then the clicked box is selected again, so exactly one stays ticked even
 * when the user tries to untick it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ModeSelectListener2 implements ActionListener {
    final TinDisplayDialog dialog;

    ModeSelectListener2(TinDisplayDialog tinDisplayDialog) {
        this.dialog = tinDisplayDialog;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        this.dialog.heightCheckBox.setSelected(false);
        this.dialog.directionCheckBox.setSelected(false);
        this.dialog.gradientCheckBox.setSelected(false);
        ((JCheckBox) event.getSource()).setSelected(true);
    }
}
