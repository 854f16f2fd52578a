package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Keeps one of the three video speed boxes selected: the one clicked last.
 */
class OkListener3 implements ActionListener
{
	
	final VideoSettingsPanel panel;
	
	OkListener3(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		JCheckBox source = (JCheckBox)actionevent.getSource();
		panel.slowCheck.setSelected(source == panel.slowCheck);
		panel.mediumCheck.setSelected(source == panel.mediumCheck);
		panel.fastCheck.setSelected(source == panel.fastCheck);
	}
}
