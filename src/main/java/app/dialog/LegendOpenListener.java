package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;

class LegendOpenListener implements ActionListener {

	final ShpSettingsDialog owner;

	LegendOpenListener(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Offers two legend extensions. If no file is chosen, filePath is null, the legend falls
	 * back to the project's legend, and the path field is cleared.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Vector descs = new Vector();
		Vector exts = new Vector();
		descs.add(new String(MainApp.localize("Legenden-Datei *.paleg")));
		exts.add(new String("paleg"));
		descs.add(new String(MainApp.localize("Legenden-Datei *.gleg")));
		exts.add(new String("gleg"));
		owner.filePath = FileDialogs.openFile(MainApp.localize("Legende einlesen"), descs, exts, owner.owner);
		if (owner.filePath != null) {
			owner.legend = new LegendPanel();
			owner.legend.loadLegend(owner.filePath);
		} else {
			owner.legend = MainApp.getLegend();
		}
		owner.legendPathField.setText(owner.filePath);
	}
}
