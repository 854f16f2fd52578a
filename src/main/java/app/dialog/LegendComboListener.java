/*
 * Drops the selected legend path from the combo when its file no longer exists, checked when
 * paletteCheck is unchecked or when the combo fires. Combo events are ignored while owner.updating
 * is false or while paletteCheck is checked.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

 class LegendComboListener implements ActionListener {

	final GeoFactorDialog owner;

	LegendComboListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {

		if (ae.getSource() == owner.paletteCheck) {

			if (!owner.paletteCheck.isSelected()) {

				String path = (String) owner.legendCombo.getSelectedItem();
				if (path == null) {
					return;
				}

				File fi = new File(path);

				if (!fi.exists()) {
					owner.legendCombo.removeItem(path);

				}
			}

		} else

		if (ae.getSource() == owner.legendCombo) {

			// False while LegendChooserListener is adding or selecting entries.
			if (!owner.updating) {
				return;
			}

			if (owner.paletteCheck.isSelected()) {
				// ausgefroren.
				return;
			}

			String path = (String) owner.legendCombo.getSelectedItem();
			if (path == null) {
				return;
			}

			File fi = new File(path);

			if (!fi.exists()) {
				owner.legendCombo.removeItem(path);

			}

		}

	}
	
}
