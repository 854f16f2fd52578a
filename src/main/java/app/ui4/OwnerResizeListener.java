/*
 * Repaints the owning dialog after every resize, so its split panes and panels are redrawn at the
 * new size.
 */
package app.ui4;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class OwnerResizeListener extends ComponentAdapter
{
        final AppDialog owner;

        OwnerResizeListener( AppDialog owner ) { this.owner = owner;}

        @Override
        public void componentResized( ComponentEvent e )
        {
                this.owner.repaint();

        }
}
