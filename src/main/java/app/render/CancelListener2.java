package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Computes the video from the stored positions for the preview and allows saving it once it
 * has frames.
 */
class CancelListener2 implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	CancelListener2(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		panel.controller.updateFrames();
		panel.saveButton.setEnabled(panel.controller.interpolateKeyframes().size() > 2);
	}
}
