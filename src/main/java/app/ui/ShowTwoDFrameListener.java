/*
 * Brings the frame's 2D window to the front, shows it and revalidates its layout. twoDFrame must
 * already exist; a null field throws NullPointerException.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowTwoDFrameListener implements ActionListener {
    final MainFrame frame;

    ShowTwoDFrameListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        frame.twoDFrame.toFront();
        frame.twoDFrame.setVisible(true);
        frame.twoDFrame.setVisible(true);
        frame.twoDFrame.validate();
    }
}
