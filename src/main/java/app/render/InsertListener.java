package app.render;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Takes the axis titles from the text fields into every scene when Enter is pressed.
 */
class InsertListener extends KeyAdapter
{
	
	final VideoSettingsPanel panel;
	
	InsertListener(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void keyPressed(KeyEvent keyevent)
	{
		if(keyevent.getKeyCode() != KeyEvent.VK_ENTER)
			return;
		for(int i = 0; i < panel.graphicsList.size(); i++)
		{
			SceneView scene = (SceneView)panel.graphicsList.get(i);
			scene.setXAxisName(panel.xLabelField.getText());
			scene.setYAxisName(panel.yLabelField.getText());
		}
	}
}
