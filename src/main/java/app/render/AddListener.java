package app.render;

import app.MainApp;
import app.ui2.ColorIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * Lets the user pick the colour of the scales and passes it to every scene.
 */
class AddListener implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	AddListener(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		Color color = JColorChooser.showDialog(panel, MainApp.localize("Skalenfarbe"), null);
		if(color == null)
			return;
		panel.scaleColorButton.setIcon(ColorIcon.colorIcon(color));
		for(int i = 0; i < panel.graphicsList.size(); i++)
			((SceneView)panel.graphicsList.get(i)).setAxisColor(color);
	}
}
