/*
 * Holds the dialog's three split panes and, when run on the event thread, sets each divider to a
 * fraction of its pane's size, then revalidates and repaints the dialog.
 */
package app.ui4;

import javax.swing.JSplitPane;

// Re-applies the divider locations once the dialog has been laid out.
class LayoutRunnable implements Runnable
{
        final AppDialog owner;

        private final JSplitPane  leftSplit;

        private final JSplitPane  rightSplit;

        private final JSplitPane  mainSplit;

        LayoutRunnable( AppDialog owner, JSplitPane leftSplit, JSplitPane rightSplit, JSplitPane mainSplit )
        {
                this.owner = owner;
                this.leftSplit = leftSplit;
                this.rightSplit = rightSplit;
                this.mainSplit = mainSplit;
        }

        @Override
        public void run()
        {

                // These values replace the constructor's 0.60 and 0.80 positions, while the resize
                // weights set there still govern later resizes.
                this.leftSplit.setDividerLocation( 0.65D );

                this.rightSplit.setDividerLocation( 0.7D );

                this.mainSplit.setDividerLocation( 0.25D );

                this.owner.revalidate();
                this.owner.repaint();

        }
}
