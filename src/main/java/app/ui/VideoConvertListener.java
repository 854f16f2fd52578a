/*
 * Starts a new VideoConvertThread on every click. The conversion runs off the event thread, and
 * several conversions can run at once.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VideoConvertListener implements ActionListener {
    final MainFrame frame;

    VideoConvertListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        new VideoConvertThread(frame).start();
    }
}
