package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Drops all positions of the video; saving stays off until a new video is computed.
 */
class LayerListener implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	LayerListener(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		panel.controller.rebuildProfile();
		panel.saveButton.setEnabled(false);
	}
}
