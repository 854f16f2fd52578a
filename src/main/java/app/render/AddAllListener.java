package app.render;

import app.MainApp;
import app.ui2.ColorIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * Lets the user pick the colour of the light and passes it to every scene.
 */
class AddAllListener implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	AddAllListener(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		Color color = JColorChooser.showDialog(panel, MainApp.localize("Lichtfarbe"), null);
		if(color == null)
			return;
		panel.lightColorButton.setIcon(ColorIcon.colorIcon(color));
		for(int i = 0; i < panel.graphicsList.size(); i++)
			((SceneView)panel.graphicsList.get(i)).setLightColor(color);
	}
}
