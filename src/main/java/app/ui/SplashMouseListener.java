/*
 * Switches the splash window to the wait cursor whenever the mouse enters it; this listener never
 * restores the default cursor.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SplashMouseListener extends MouseAdapter {
    final SplashWindow splashWindow;

    SplashMouseListener(SplashWindow splashWindow) {
        super();
        this.splashWindow = splashWindow;
    }

    public void mouseEntered(MouseEvent m) {
        splashWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}
