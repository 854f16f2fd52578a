/*
 * Hides the layer-based descriptive statistics dialog when its window closes; nothing is
 * recomputed or disposed here.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatisticsDialogCloseAdapter extends WindowAdapter {

    final DescriptiveStatisticsDialog dialog;

    StatisticsDialogCloseAdapter(DescriptiveStatisticsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    }
}
