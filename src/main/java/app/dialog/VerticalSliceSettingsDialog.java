package app.dialog;

import java.awt.Frame;

/**
 * The vertical slice dialog, as opened from the import of vertical slices, filled from the chosen project.
 */
public class VerticalSliceSettingsDialog extends VerticalSliceDialog {

    public VerticalSliceSettingsDialog(Frame owner, String title) {
        super(owner, title);
    }
}
