package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the current view as the next intermediate position of the video.
 */
class VelromexMatrixBuilder implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	VelromexMatrixBuilder(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		panel.controller.addKeyframe();
	}
}
