/*
 * Hides the selection dialog when its window is closed and leaves result as it was, so it reads
 * "Canceld" unless a button set it earlier.
 */
package app.ui4;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener  extends WindowAdapter 
{
    final GeofactorSelectDialog dialog;

    WindowCloseListener(GeofactorSelectDialog dialog) 
    {
        this.dialog = dialog;
    }
    
    /**
     * Invoked when the Window is closing.
     */
    public void windowClosing(WindowEvent e) 
    {
        dialog.setVisible(false);
    }
}
