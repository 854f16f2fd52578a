/*
 * Enables the settings dialog's OK button only while the field list has a selection;
 * getSelectedIndex returns -1 when nothing is selected.
 */
package app.dialog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LayerSelectionListener2 implements ListSelectionListener {

	final ShpSettingsDialog owner;

	LayerSelectionListener2(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (owner.fieldList.getSelectedIndex() > -1) {
			owner.okButton.setEnabled(true);
		} else {
			owner.okButton.setEnabled(false);
		}
	}
}
