/*
 * Hides the descriptive statistics dialog built from precomputed statistics when its window
 * closes; no other state changes.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatisticsViewCloseAdapter extends WindowAdapter {

    final DescriptiveStatisticsDialog dialog;

    StatisticsViewCloseAdapter(DescriptiveStatisticsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    }
}
