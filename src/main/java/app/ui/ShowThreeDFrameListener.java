/*
 * Brings the frame's 3D window to the front, shows it and revalidates its layout. threeDFrame must
 * already exist; a null field throws NullPointerException.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowThreeDFrameListener implements ActionListener {
    final MainFrame frame;

    ShowThreeDFrameListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        frame.threeDFrame.toFront();
        frame.threeDFrame.setVisible(true);
        frame.threeDFrame.setVisible(true);
        frame.threeDFrame.validate();
    }
}
