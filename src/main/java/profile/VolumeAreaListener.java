package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

// Volumen und Flaeche: volume between top and base of the unit and its plan area
class VolumeAreaListener implements ActionListener {
	final GeologicalUnit owner;
	VolumeAreaListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		if (owner.boundaryBuilder == null)
			return;
		owner.boundaryBuilder.updateVolumes();
		JOptionPane.showMessageDialog(MainApp.mainWindow,
				MainApp.localize("Volumen") + " : " + owner.boundaryBuilder.getVolumeDifference() + "\n"
						+ MainApp.localize("Flaeche") + " : " + owner.boundaryBuilder.getPlanArea(),
				owner.getName(), JOptionPane.INFORMATION_MESSAGE);
	}
}
