/*
 * Shows the multi-criteria dialog, creating it on first use and keeping it on the frame for reuse.
 * A reused dialog has its panels refreshed first, and the dialog is shown modeless so the main
 * window stays usable.
 */
package app.ui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui4.AppDialog;

// open multi criteria analysis dialog
class OpenMultiCriteriaDialogListener implements ActionListener {
    final MainFrame frame;

    OpenMultiCriteriaDialogListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
       if (frame.multiCriteriaDialog == null) {
            frame.multiCriteriaDialog = new AppDialog(frame.parentWindow,
           "Spatial Multi-Criteria Analysis 0.1 -  (c) Sample Vendor",
            null);
       }
       else frame.multiCriteriaDialog.refreshPanels();
       frame.multiCriteriaDialog.setModalityType(Dialog.ModalityType.MODELESS);
       frame.multiCriteriaDialog.setVisible(true);
    }
}
