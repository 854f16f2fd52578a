/*
 * Has the panel's controller import an image while MainApp.isBidExported is held at false, then
 * puts the previous value back. If importImage throws, the flag is not restored.
 */
package app.render;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener, der die Ansicht bei vorübergehend abgeschaltetem Exportflag aktualisiert.
 *
 */
class SimulationRunListener implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	SimulationRunListener(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		boolean exported = MainApp.isBidExported;
		MainApp.isBidExported = false;
		panel.controller.importImage();
		MainApp.isBidExported = exported;
	}
}
