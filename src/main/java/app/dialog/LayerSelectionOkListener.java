package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerSelectionOkListener implements ActionListener {

	final LayerSelectionDialog owner;

	LayerSelectionOkListener(LayerSelectionDialog owner) {
		this.owner = owner;
	}

	/** Records OK before hiding; the caller then reads getSelectedLayer. */
	public void actionPerformed(ActionEvent ae) {
		owner.result = "OK";
		owner.setVisible(false);
	}
}
