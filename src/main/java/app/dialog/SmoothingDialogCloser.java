/*
 * Hides the SmoothingDialog when its window is closed, without disposing it, so it can be shown
 * again.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SmoothingDialogCloser extends WindowAdapter
{

    final SmoothingDialog parent;

    SmoothingDialogCloser(SmoothingDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        this.parent.setVisible(false);
    }
}
