/*
 * Writes one tab separated line per borehole of the drill log map into a text file picked through
 * ExportBlgAction.openTextFile. Each entry of drillLogs is cast to QuabebexProfile and written in
 * list order. An IOException ends in a console line and an error dialog.
 */
package profile;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import javax.swing.JOptionPane;

// Export Stammdaten: name, easting, northing, elevation and depth of each borehole, tab separated
class ExportBidAction implements ActionListener {
	final DrillLogMap drillMap;
	ExportBidAction(DrillLogMap main) {
		this.drillMap = main;
	}
	public void actionPerformed(ActionEvent e) {
		try {
			PrintWriter out = ExportBlgAction.openTextFile(MainApp.localize("Export Stammdaten"));
			// Null means the file dialog was cancelled, so no file is created.
			if (out == null)
				return;
			for (int i = 0; i < drillMap.drillLogs.size(); i++) {
				QuabebexProfile log = (QuabebexProfile) drillMap.drillLogs.get(i);
				out.println(log.getName() + "\t" + log.getEasting() + "\t" + log.getNorthing() + "\t" + log.getElevation() + "\t"
						+ log.getMaxDepth());
			}
			out.close();
			// PrintWriter holds write errors instead of throwing them, so they only show up
			// through checkError after close and are turned into the IOException reported below.
			if (out.checkError())
				throw new IOException("write failed");
		} catch (IOException ex) {
			System.out.println("Error writing file " + ex.getMessage());
			JOptionPane.showMessageDialog(MainApp.mainWindow, "Error writing file " + ex.getMessage(),
					MainApp.localize("Export Stammdaten"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
