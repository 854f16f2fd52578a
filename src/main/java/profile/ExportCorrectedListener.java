/*
 * Menu action that lists drill logs whose elevation differs from the terrain model by at least a
 * user-given Z distance. The terrain comes from the active layer, a TIN or a height grid, and logs
 * outside the optional bounds polygon are skipped. Results go to a tab-separated .ebid file that
 * starts with a header line.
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
import app.ui2.PolygonSet;
import contour.ElevationGrid;
import contour.TriangleMesh;

class ExportCorrectedListener implements ActionListener {
	// Referenz auf die Bohrpunktkarte
	DrillLogMap drillMap;

	// Konstruktor
	ExportCorrectedListener(DrillLogMap main) {
		this.drillMap=main;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		double maxDeviationZ=-1;
		String xyDistStr=JOptionPane.showInputDialog(
				MainApp.mainFrame,
				MainApp.localize("Maximale Distanz in Z")+" :",
				MainApp.localize("DGM-Z-Korrektur"),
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
		extendedBEL.add(new String(MainApp.localize("Erweiterte Stammdaten *.ebid")));
		extBelFileExt.add(new String("ebid"));
		String fileName=FileDialogs.saveFile(
				MainApp.localize("Ergebnis als ebid-Datei speichern"),
				extendedBEL,
				extBelFileExt
				);

		if (fileName!=null) {
			try {
				PrintWriter pw=new PrintWriter(
						new BufferedWriter(
								new FileWriter(fileName)
								)
						);

				PolygonSet p=null;
				Vector boundsPolyVector=MainApp.getBoundsPolygon();
				if (boundsPolyVector!=null) {
					p=new PolygonSet(boundsPolyVector);
				}

				TriangleMesh tinViewObj=null;
				ElevationGrid loggerGridInfo=null;
				// Only the active layer is consulted; when it is neither a TIN nor a height grid,
				// both sources stay null and only the header line is written.
				if (MainApp.getActiveLayer() instanceof TinViewObject) {
					tinViewObj=((TinViewObject) MainApp.getActiveLayer()).getTin();
				} else if (MainApp.getActiveLayer() instanceof HeightGridLayer) {
					loggerGridInfo=((HeightGridLayer) MainApp.getActiveLayer()).getGrid();
				}

				// Kopfzeile
				pw.println("Name\tX\tY\tZ (DGM)\tZ (Unkorrigiert)\tAbweichung zum DGM");
				for (int i=0; i<this.drillMap.drillLogs.size(); i++) {
					QuabebexProfile logs=(QuabebexProfile) this.drillMap.drillLogs.get(i);

					// The log's elevation is the value compared against the terrain height.
					double maxDepthZ=logs.getElevation();

					double easting=logs.getEasting();
					double northing=logs.getNorthing();
					String annotation=logs.getAnnotation();
					if (annotation==null) annotation="";
					String lasFile=logs.getLasFile();
					if (lasFile==null) lasFile="";

					// Teste, ob innerhalb des Begrenzungspolygons liegt
					if (p!=null&&
							!p.contains(easting, northing)) {
						continue;
					}

					// DGM-Z fuer X,Y auslesen
					double dgmZ=1e33;
					if (tinViewObj!=null) {
						dgmZ=tinViewObj.heightAt(easting, northing);
					} else if (loggerGridInfo!=null) {
						dgmZ=loggerGridInfo.sampleAt(easting, northing);
					}
					// 1e33 marks that no terrain value was read; anything below 1e32 counts as a
					// real height.
					if (dgmZ<1e32) {
						// Abweichungen bestimmen
						double dz=Math.abs(maxDepthZ-dgmZ);
						// The test is inclusive on the absolute difference: elevation 102.4 and
						// terrain 101.9 give dz 0.5, which is written for a threshold of 0.5 but
						// not of 0.6.
						if (dz>=maxDeviationZ) {
							// Export
							String eastingStr=MainApp.numberFormat.format(easting);
							String northingStr=MainApp.numberFormat.format(northing);
							String maxDepthZStr=MainApp.numberFormat.format(maxDepthZ);
							String dgmZStr=MainApp.numberFormat.format(dgmZ);
							String dzStr=MainApp.numberFormat.format(dz);

							// Columns follow the header: name, X, Y, terrain Z, log elevation and
							// deviation, numbers formatted by MainApp.numberFormat.
							pw.println(logs.getName()+
									"\t"+
									eastingStr+
									"\t"+
									northingStr+
									"\t"+
									dgmZStr+
									"\t"+
									maxDepthZStr+
									"\t"+
									dzStr
							);
						}
					}
				}
				pw.flush();
				pw.close();
				// checkError surfaces write errors the PrintWriter kept silent; the catch shows
				// the exception message, and the file written so far stays on disk.
				if (pw.checkError()) throw new java.io.IOException(fileName);

			} catch (Exception e) {
				System.out.println("Error writing *.bid !");
				JOptionPane.showMessageDialog(
						MainApp.mainFrame,
						MainApp.localize("Fehler beim Schreiben der Datei")+": "+e.getMessage(),
						MainApp.localize("DGM-Z-Korrektur"),
						JOptionPane.ERROR_MESSAGE
						);
			}
		}
	}
}
