/*
 * Menu action that passes the layer's current slice image, with its border and adjusted alpha, to
 * ImageExporter.saveImage.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import image.ImageExporter;

class ExportImageAction implements ActionListener {
    final HorizontalSliceLayer layer;

    ExportImageAction(HorizontalSliceLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ImageExporter.saveImage(this.layer.getImage());
    }
}
