/*
 * Lets the user pick a legend file for the geofactor dialog and adds its path to the legend combo.
 * While it edits the combo it sets owner.updating to false, so LegendComboListener ignores the
 * events that addItem and setSelectedItem fire, and it sets the flag back to true at the end. Does
 * nothing when no geofactor is loaded.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;

class LegendChooserListener implements ActionListener {

	final GeoFactorDialog owner;

	LegendChooserListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {

		if (owner.geoFactor == null) {
			return;
		}

		// auf false schalten, sonst dass updating
		owner.updating = false;

		String selName = null;

		Vector identifiers = new Vector();
		Vector filters = new Vector();

		identifiers.add(new String(MainApp.localize("Bereich-Legende *.BELEG")));
		filters.add(new String("BELEG"));

		identifiers.add(new String(MainApp.localize("Legende *.PALEG")));
		filters.add(new String("PALEG"));

		identifiers.add(new String(MainApp.localize("Legenden (BELEG, PALEG) *.*")));
		
		filters.add(new String("*"));

		selName = FileDialogs.openFile(MainApp.localize("Legende auswaehlen"), identifiers, filters, owner.owner);

		// A cancelled chooser clears the name field; a chosen path whose file does not exist only
		// sets the name field and leaves the combo alone.
		if (selName != null) {
			owner.legendNameField.setText(FileNameUtils.getFileName(selName));
			// Test, ob Name in Combo schon vorhanden ist

			File fi = new File(selName);

			if (fi.exists()) {

				boolean isIn = false;
				int sz = owner.legendCombo.getItemCount();

				// Compares full paths ignoring case; with several matches each is selected in
				// turn, so the last one stays selected.
				for (int i = 0; i < owner.legendCombo.getItemCount(); i++) {

					String entry = (String) owner.legendCombo.getItemAt(i);

					if (entry.compareToIgnoreCase(selName) == 0) {
						isIn = true;
						owner.legendCombo.setSelectedItem(entry);
					}

				}

				// Namen in PaletteCombo nicht vorhanden

				if (!isIn) {
					LegendPanel pan = new LegendPanel();

					pan.loadLegend(selName);

					owner.legendCombo.addItem(selName);

					// auswaehlen
					owner.legendCombo.setSelectedItem(selName);

					// nicht einfrieren
					owner.paletteCheck.setSelected(false);

				} else {
					// vorhanden
					owner.paletteCheck.setSelected(false);

				}
			}

		} else {
			owner.legendNameField.setText("");
		}

		owner.updating = true;

	}

}
