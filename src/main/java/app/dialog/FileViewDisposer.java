/*
 * On a window-close request, sets the given FileViewDialog invisible; it does not dispose the
 * dialog.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileViewDisposer extends WindowAdapter
{

    final FileViewDialog parent;

    FileViewDisposer(FileViewDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        this.parent.setVisible(false);
    }
}
