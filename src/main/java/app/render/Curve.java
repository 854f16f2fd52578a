package app.render;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Takes the axis titles from the text fields into every scene when a field loses the focus.
 */
class Curve extends FocusAdapter
{
	
	final VideoSettingsPanel panel;
	
	Curve(VideoSettingsPanel videosettingspanel)
	{
		panel = videosettingspanel;
	}
	
	@Override
	public void focusLost(FocusEvent focusevent)
	{
		for(int i = 0; i < panel.graphicsList.size(); i++)
		{
			SceneView scene = (SceneView)panel.graphicsList.get(i);
			scene.setXAxisName(panel.xLabelField.getText());
			scene.setYAxisName(panel.yLabelField.getText());
		}
	}
}
