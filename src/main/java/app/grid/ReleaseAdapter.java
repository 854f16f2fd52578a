/*
 * Mouse listener on the outlier dialog's percentage slider; a button release reads the event
 * source and changes nothing.
 */
package app.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ReleaseAdapter extends MouseAdapter {
    final RasterOutlierDialog dialog;

    ReleaseAdapter(RasterOutlierDialog dialog) {
        this.dialog = dialog;
    }

    public void mouseReleased(MouseEvent e) {
        e.getSource();
    }
}
