package app.dialog;

import java.awt.Frame;

/**
 * The vertical slice dialog, as opened from the add menu to create a vertical section.
 */
public class VerticalSectionDialog extends VerticalSliceDialog {

    public VerticalSectionDialog(Frame owner, String title) {
        super(owner, title);
    }
}
