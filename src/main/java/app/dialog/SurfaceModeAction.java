/*
 * Makes the three surface mode boxes of a LayerSettingsDialog act like radio buttons, so any click
 * leaves only the clicked box selected.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class SurfaceModeAction implements ActionListener {
    final LayerSettingsDialog owner;

    SurfaceModeAction(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Clearing all three and then reselecting the source also undoes a click that unchecked
        // the box already selected.
        owner.subsurfaceModeBox.setSelected( false );
        owner.surfaceModeBox.setSelected( false );
        owner.thicknessModeBox.setSelected( false );
        ((JCheckBox) event.getSource()).setSelected( true );

    }
}
