/*
 * Asks for a layer depth and stores it as a new point in the owning pane's depth entries, together
 * with the current log's easting, northing and name.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.math.LabeledPoint3d;

class DepthInputListener implements ActionListener
{
	final DrillLogPane owner;

	DepthInputListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		String inputValue = JOptionPane.showInputDialog(null, MainApp.localize("Schichtteufe =") ,
			MainApp.localize("Schreiben der Schichtteufe"), JOptionPane.QUESTION_MESSAGE);
		if (inputValue != null)
		{
			// Needs a shown log, since currentLog is read without a check. Cancelling the dialog
			// gives null and adds nothing.
			float testTiefe = Float.parseFloat(inputValue);
			LabeledPoint3d testPt = new LabeledPoint3d(this.owner.currentLog.getEasting(), this.owner.currentLog.getNorthing(),
				testTiefe, this.owner.currentLog.getName());
			this.owner.depthEntries.add(testPt);
			System.out.println(this.owner.depthEntries.size() + "  " + testPt);
		}
	}
}
