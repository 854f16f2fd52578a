/*
 * Hides the CalculationDialog when its window is closed, without setting the cancelled flag that
 * the cancel button sets.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CalculationDialogWindowListener extends WindowAdapter {

	final CalculationDialog owner;

	CalculationDialogWindowListener(CalculationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.setVisible(false);
	}
}
