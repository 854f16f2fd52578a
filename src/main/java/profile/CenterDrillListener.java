/*
 * Asks the user for a drill log name, finds the first log of the map whose name matches ignoring
 * case, and centers the 2D view on it while keeping the current view extent.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.ui2.Bounds;

class CenterDrillListener implements ActionListener {
	// Referenz auf die Bohrpunktkarte
	DrillLogMap drillMap;

	// Konstruktor
	CenterDrillListener(DrillLogMap main) {
		this.drillMap=main;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String bohrName=null;
		bohrName=JOptionPane.showInputDialog(
				MainApp.mainFrame,
				MainApp.localize("Bohrungsname")+" :",
				MainApp.localize("Zentriere Bohrung im 2D-View"),
				JOptionPane.QUESTION_MESSAGE
				);
		if (bohrName!=null) {			
			if (this.drillMap.drillLogs.size()>0) {
				for (int i=0; i<this.drillMap.drillLogs.size(); i++) {
					QuabebexProfile logs=(QuabebexProfile) this.drillMap.drillLogs.get(i);
					// compareToIgnoreCase makes "b1" match "B1"; the break stops at the first hit,
					// and a cancelled or unmatched name changes nothing.
					if (logs.getName().compareToIgnoreCase(bohrName)==0) {
		
						double easting = logs.getEasting();
						double northing = logs.getNorthing();
		
						// Groesse der aktuellen Ansicht
						double halfWidth = MainApp.mainWindow.getView2DPane().getDataBounds().getWidth()/2.0;
						double halfHeight = MainApp.mainWindow.getView2DPane().getDataBounds().getHeight()/2.0;
		
						// The box keeps the current view size around the log: width 400 and height
						// 300 with the log at (5000, 6000) give (4800, 5850) to (5200, 6150).
						double loWestX = easting - halfWidth;
						double loWestY = northing - halfHeight;
						double hiEastX = easting + halfWidth;
						double hiEastY = northing + halfHeight;						
						
						Bounds centerBox = new Bounds(loWestX, loWestY,
								hiEastX, hiEastY);
						
						MainApp.mainWindow.centerOn(easting, northing);
						MainApp.mainWindow.getView2DPane().getInfoPanel().getMapCanvas().zoomToExtent(centerBox);
						break;
					}
				}
			}
		}
	}
}
