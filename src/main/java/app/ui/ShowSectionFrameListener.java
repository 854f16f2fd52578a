/*
 * Brings the frame's section window to the front, shows it and revalidates its layout.
 * sectionFrame must already exist; a null field throws NullPointerException.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowSectionFrameListener implements ActionListener {
    final MainFrame frame;

    ShowSectionFrameListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        frame.sectionFrame.toFront();
        frame.sectionFrame.setVisible(true);
        frame.sectionFrame.setVisible(true);
        frame.sectionFrame.validate();
    }
}
