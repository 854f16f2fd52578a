/*
 * Forwards the menu action to frame.createVoronoi, with no input, checks or state of its own.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// create Voronoi diagram
class RunListener implements ActionListener {
    final MainFrame frame;

    RunListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
       frame.createVoronoi();
    }
}
