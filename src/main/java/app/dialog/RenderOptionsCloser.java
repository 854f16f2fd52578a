/*
 * Hides the RenderOptionsDialog when its window is closed, leaving its result field exactly as it
 * was.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RenderOptionsCloser extends WindowAdapter
{

    final RenderOptionsDialog parent;

    RenderOptionsCloser(RenderOptionsDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        this.parent.setVisible(false);
    }
}
