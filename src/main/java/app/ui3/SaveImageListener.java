/*
 * Saves the frame's rendered view through ImageExporter.saveImage when an action fires; a null
 * image, which ItemListPane.renderImage returns without a project, saves nothing.
 */
package app.ui3;

import image.ImageExporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

class SaveImageListener implements ActionListener {
    final LegendFrame parent;
    SaveImageListener(LegendFrame p) {
        parent = p;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            BufferedImage image = parent.view.renderImage();
            if (image != null) {
                ImageExporter.saveImage(image);
            }
        } catch (Exception ex) {
            // Errors go to both standard error and standard output, which show in separate panes
            // while a LogWindow redirects the streams.
            ex.printStackTrace();
            System.out.println(ex);
        }
    }
}
