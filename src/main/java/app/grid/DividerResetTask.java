/*
 * Runnable queued by the outlier dialog's constructor that moves its horizontal split-pane divider
 * to 45 % of the width, then lays out and repaints the dialog.
 */
package app.grid;

import javax.swing.JSplitPane;

class DividerResetTask implements Runnable {
    final RasterOutlierDialog dialog;
    private final JSplitPane dividerPane;

    DividerResetTask(RasterOutlierDialog dialog, JSplitPane pane) {
        this.dialog = dialog;
        dividerPane = pane;
    }

    public void run() {
        dividerPane.setDividerLocation(0.45);
        dialog.revalidate();
        dialog.repaint();
    }
}
