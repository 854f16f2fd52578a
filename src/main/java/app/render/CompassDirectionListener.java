/*
 * Turns every renderer of the window to the direction chosen in the combo box. The eight headings
 * set yaw in 45-degree steps, with N at 0, E at 90, S at 180 and W at 270. T and B set pitch to
 * -180 and 0. Each renderer is refreshed after its change.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener, der die Ansichten nach der gewählten Himmelsrichtung ausrichtet.
 *
 */
class CompassDirectionListener implements ActionListener
{
	
	final View3DWindow window;
	
	CompassDirectionListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		// Matching ignores case. An item that is none of the listed codes changes nothing.
		String s = (String)window.directionCombo.getSelectedItem();
		for(int i = 0; i < window.renderers.size(); i++)
		{
			SceneView sceneview = (SceneView)window.renderers.get(i);
			if(s.compareToIgnoreCase("N") == 0)
			{
				sceneview.setYaw(0.0F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("S") == 0)
			{
				sceneview.setYaw(180F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("E") == 0)
			{
				sceneview.setYaw(90F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("W") == 0)
			{
				sceneview.setYaw(270F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("SW") == 0)
			{
				sceneview.setYaw(225F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("NW") == 0)
			{
				sceneview.setYaw(315F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("SE") == 0)
			{
				sceneview.setYaw(135F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("NE") == 0)
			{
				sceneview.setYaw(45F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("T") == 0)
			{
				sceneview.setPitch(-180F);
				sceneview.refresh();
			}
			if(s.compareToIgnoreCase("B") == 0)
			{
				sceneview.setPitch(0.0F);
				sceneview.refresh();
			}
		}
	}
}
