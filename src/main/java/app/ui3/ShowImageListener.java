/*
 * Prints the frame's rendered view through ImagePrinter when an action fires; a null image, which
 * ItemListPane.renderImage returns without a project, prints nothing.
 */
package app.ui3;

import app.ui2.ImagePrinter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

class ShowImageListener implements ActionListener {
    final LegendFrame parent;
    ShowImageListener(LegendFrame p) {
        parent = p;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            BufferedImage image = parent.view.renderImage();
            if (image != null) {
                ImagePrinter printer = new ImagePrinter(image);
                printer.print();
            }
        } catch (Exception ex) {
            // Failures are caught and printed here, so they do not propagate out of the action
            // handler.
            ex.printStackTrace();
            System.out.println(ex);
        }
    }
}
