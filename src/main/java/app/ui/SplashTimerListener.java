/*
 * Ends the splash screen when its timer fires. Stopping the timer first makes this run once, then
 * the window drops always-on-top and hides.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SplashTimerListener implements ActionListener {
    final SplashWindow splashWindow;

    SplashTimerListener(SplashWindow splashWindow) {
        this.splashWindow = splashWindow;
    }

    public void actionPerformed(ActionEvent evt) {
        splashWindow.timer.stop();
        splashWindow.setAlwaysOnTop(false);
        splashWindow.setVisible(false);
    }
}
