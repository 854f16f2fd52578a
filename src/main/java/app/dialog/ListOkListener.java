/*
 * Handles the OK button of ListSelectionDialog. It sets result to "OK" and passes the first
 * selected entry to the owner: a GeoFactorDialog through setSelectedObjective, or a GeofactorPanel
 * through setSelectedName. It then hides the dialog. If there is an owner but the selection is
 * empty, it returns without hiding, so the dialog stays open with result already "OK".
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui4.GeofactorPanel;

class ListOkListener implements ActionListener {
	
	final private ListSelectionDialog dialog;
	
	ListOkListener(ListSelectionDialog dialog)
	{ this.dialog = dialog; }
		
	public void actionPerformed(ActionEvent e) {
		dialog.result = "OK";
		// assign the selected objective to the dialog which own this instance

		if ( dialog.owner != null )
		{
			if ( dialog.list.getSelectedValuesList().isEmpty() )return;
			if ( dialog.owner instanceof GeoFactorDialog )
				((GeoFactorDialog)dialog.owner).setSelectedObjective( (String) dialog.list.getSelectedValuesList().get(0));
			
			dialog.setVisible(false); // close dialog
			return;
		}

		if ( dialog.ownerPanel != null )
		{
			if ( dialog.list.getSelectedValuesList().isEmpty() )return;
			if ( dialog.ownerPanel instanceof GeofactorPanel )
				((GeofactorPanel)dialog.ownerPanel).setSelectedName( (String) dialog.list.getSelectedValuesList().get(0));
			
			dialog.setVisible(false); // close dialog
			return;
		}
		
		// Reached only when neither owner is set; the dialog is simply hidden.
		dialog.setVisible(false);
	}
}
