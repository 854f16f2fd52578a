/*
 * Menu action that asks for maximum XY and Z distances and a target .bid file, then has every
 * ProfileEditor layer write the deviations of each drill log of the map into that file. Cancelling
 * or entering a non-number at either prompt ends the action with only a console message; a write
 * failure deletes the partial file and shows an error dialog.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.ui2.FileDialogs;

class ExportBidListener implements ActionListener {
	// Referenz auf die Bohrpunktkarte
	DrillLogMap drillMap;

	// Konstruktor
	ExportBidListener(DrillLogMap main) {
		this.drillMap=main;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// -1 is only an initial value; every path that reaches the export has replaced it with a
		// parsed number.
		double maxDeviationXY=-1;
		String xyDistStr=JOptionPane.showInputDialog(
				MainApp.mainFrame,
				MainApp.localize("Maximale Distanz in XY")+" :",
				MainApp.localize("Bohrungen in Profilschnitten ueberpruefen"),
				JOptionPane.QUESTION_MESSAGE
				);
		if (xyDistStr!=null) {
			try {
				maxDeviationXY=Double.parseDouble(xyDistStr);
			} catch (NumberFormatException nfe) {
				System.out.println(
						MainApp.localize("Fehlerhafte Zahleneingabe")
						);
				return;
			}
		} else return;

		double maxDeviationZ=-1;
		xyDistStr=JOptionPane.showInputDialog(
				MainApp.mainFrame,
				MainApp.localize("Maximale Distanz in Z")+" :",
				MainApp.localize("Bohrungen in Profilschnitten ueberpruefen"),
				JOptionPane.QUESTION_MESSAGE
				);
		if (xyDistStr!=null) {
			try {
				maxDeviationZ=Double.parseDouble(xyDistStr);
			} catch (NumberFormatException nfe) {
				System.out.println(
						MainApp.localize("Fehlerhafte Zahleneingabe")
						);
				return;
			}
		} else return;

		// Zieldatei waehlen
		java.util.Vector extendedBEL=new java.util.Vector();
		java.util.Vector extBelFileExt=new java.util.Vector();
		extendedBEL.add(new String(MainApp.localize("Bohrungs-Stammdaten *.bid")));
		extBelFileExt.add(new String("bid"));
		String fileName=FileDialogs.saveFile(
				MainApp.localize("Ergebnis als bid-Datei speichern"),
				extendedBEL,
				extBelFileExt
				);

		if (fileName!=null) {
			PrintWriter pw=null;
			try {
				pw=new PrintWriter(
						new BufferedWriter(
								new FileWriter(fileName)
								)
						);
				// The nested loops visit each log once per ProfileEditor layer, so 20 logs and 3
				// editors give 60 calls to writeQuabebexDeviations; layers of other types are
				// skipped.
				Vector layers=MainApp.getLayers();

				for (int i=0; i<this.drillMap.drillLogs.size(); i++) {
					QuabebexProfile logs=(QuabebexProfile) this.drillMap.drillLogs.get(i);
					for (int k=0; k<layers.size(); k++) {
						if (layers.get(k) instanceof ProfileEditor) {
							ProfileEditor epe=(ProfileEditor) layers.get(k);
							epe.writeQuabebexDeviations(
									logs,
									maxDeviationXY,
									maxDeviationZ,
									pw
							);
						}
					}
				}
				pw.flush();
				pw.close();
				// checkError reports failures the PrintWriter swallowed; throwing turns them into
				// the same cleanup as any other exception.
				if (pw.checkError()) throw new java.io.IOException(fileName);

			} catch (Exception e) {
				System.out.println("Error writing *.bid !");
				// pw is non-null only once the file was opened, so the delete runs only for a file
				// this action created.
				if (pw!=null) {
					pw.close();
					new java.io.File(fileName).delete();
				}
				JOptionPane.showMessageDialog(
						MainApp.mainFrame,
						"Error writing *.bid !",
						MainApp.localize("Bohrungen in Profilschnitten ueberpruefen"),
						JOptionPane.ERROR_MESSAGE
						);
			}
		}
	}
}
