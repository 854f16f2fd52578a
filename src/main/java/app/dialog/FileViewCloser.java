/*
 * Window listener that hides the given FileViewDialog when its window is closed, without disposing
 * it.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileViewCloser extends WindowAdapter
{

    final FileViewDialog parent;

    FileViewCloser(FileViewDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        this.parent.setVisible(false);
    }
}
