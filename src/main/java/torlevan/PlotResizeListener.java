package torlevan;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A <code>ComponentListener</code> for the <code>TorlevanPanel2</code>.
 *
 */

class PlotResizeListener extends ComponentAdapter {
    final TorlevanPanel2 owner;

    PlotResizeListener(TorlevanPanel2 owner) {
        this.owner = owner;
    }

    /**
     * When the component is resized the buffer is cleared so that it is
     * recreated.
     */
    @Override
    public void componentResized(ComponentEvent evt) {
        // Nothing is repainted here; only the buffer reference is dropped.
        owner.buffer = null;
    }
}
