package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//ueberschreibt den Handler fuer das Schliessen des Fensters

class TinDialogCloseListener extends WindowAdapter {

	final TinCalcDialog owner;

	TinDialogCloseListener(TinCalcDialog owner) {
		this.owner = owner;
	}

	/**
	 * Only hides the dialog; result keeps whatever value it had.
	 */
	public void windowClosing(WindowEvent e) {
		owner.setVisible(false);
	}

}
