/*
 * Sets both view angles of every renderer in the window to 0 and refreshes each one, returning all
 * views to the default orientation.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener, um die Rotation der 3D-Ansicht auf die Standardwerte zurückzusetzen.
 *
 */
class ResetViewListener implements ActionListener
{
	
	final View3DWindow window;
	
	ResetViewListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		for(int i = 0; i < window.renderers.size(); i++)
		{
			SceneView sceneview = (SceneView)window.renderers.get(i);
			sceneview.setViewAngles(0.0F, 0.0F);
			sceneview.refresh();
		}
	}
}
