package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ExclusiveCheckBoxListener implements ActionListener
{
    final Settings3dDialog dialog;

    ExclusiveCheckBoxListener(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        // check which box has been pressed
        JCheckBox mon = (JCheckBox)event.getSource();
        // check if both check boxes are pressed
        // check subsurface area and area and flat are exclusive
        if ((mon == this.dialog.subsurfaceAreaBox) && (!this.dialog.subsurfaceAreaBox.isSelected() == false))
        {
            // For the subsurface and side rows, selecting Area clears Flat and selecting Flat
            // clears Area; clearing a box changes nothing. The double negation means "is
            // selected". setSelected fires no ActionEvent, so this listener is not re-entered.
            this.dialog.subsurfaceFlatBox.setSelected(false);
        }
        if ((mon == this.dialog.subsurfaceFlatBox) && (!this.dialog.subsurfaceFlatBox.isSelected() == false))
        {
            this.dialog.subsurfaceAreaBox.setSelected(false);
        }
        // check surface area and area and flat are exclusive
        if ((mon == this.dialog.surfaceAreaBox) && (!this.dialog.surfaceAreaBox.isSelected() == false))
        {
            // Selecting surface Area clears surface Flat.
            this.dialog.surfaceFlatBox.setSelected(false);
        }
        if ((mon == this.dialog.surfaceFlatBox) && (!this.dialog.surfaceFlatBox.isSelected() == false))
        {
            this.dialog.surfaceAreaBox.setSelected(false);
        }
        // check side area and area and flat are exclusive
        if ((mon == this.dialog.sideAreaBox) && (!this.dialog.sideAreaBox.isSelected() == false))
        {
            this.dialog.sideFlatBox.setSelected(false);
        }
        if ((mon == this.dialog.sideFlatBox) && (!this.dialog.sideFlatBox.isSelected() == false))
        {
            this.dialog.sideAreaBox.setSelected(false);
        }
    }
}
