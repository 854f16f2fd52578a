/*
 * Writes the LAS samples of every borehole as 3D points, limited to one geological unit. The unit
 * comes first from ExportBlgAction.chooseUnit, then the file from openTextFile, and each profile
 * writes only its points in that unit's range.
 */
package profile;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import javax.swing.JOptionPane;

// Export von Las-Daten als 3D-Punktdaten in Schicht: only the samples inside the chosen unit
class ExportLayerLas3dAction implements ActionListener {
	final DrillLogMap drillMap;
	ExportLayerLas3dAction(DrillLogMap main) {
		this.drillMap = main;
	}
	public void actionPerformed(ActionEvent e) {
		GeologicalUnit unit = ExportBlgAction.chooseUnit();
		// The unit is chosen before the file, so a cancelled unit choice never opens a save
		// dialog.
		if (unit == null)
			return;
		try {
			PrintWriter out = ExportBlgAction.openTextFile(MainApp.localize("Export von Las-Daten als 3D-Punktdaten in Schicht"));
			if (out == null)
				return;
			for (int i = 0; i < drillMap.drillLogs.size(); i++)
				((QuabebexProfile) drillMap.drillLogs.get(i)).writeLasPointsInRange(out, unit);
			out.close();
			if (out.checkError())
				throw new IOException("write failed");
		} catch (IOException ex) {
			System.out.println("Error writing file " + ex.getMessage());
			JOptionPane.showMessageDialog(MainApp.mainWindow, "Error writing file " + ex.getMessage(),
					MainApp.localize("Export von Las-Daten als 3D-Punktdaten in Schicht"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
