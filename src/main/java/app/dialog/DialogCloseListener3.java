/*
 * Hides the dialog when its window is closing; the dialog object and its control states remain for
 * the next showDialog call.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener3 extends WindowAdapter
{
    final Settings3dDialog dialog;

    DialogCloseListener3(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent evt)
    {
        this.dialog.setVisible(false);
    }
}
