package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the settings from the other view unless updates are suspended.
 */
class RefreshAction implements ActionListener {
    final GeoFactorDialog owner;

    RefreshAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      // Copying is skipped while the dialog fills its fields from code.
      if(owner.updating) { return; }
      owner.copyFromOther();
    }
}
