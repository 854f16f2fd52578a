/*
 * Sets every renderer in the window to a fixed pitch of -90 and refreshes each one. Because the
 * value is absolute, repeated clicks give the same view rather than turning further.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Standard ActionListener um das UP-Button zu realisieren
 *
 */
class RotateUpListener implements ActionListener
{
	
	final View3DWindow window;
	
	RotateUpListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		for(int i = 0; i < window.renderers.size(); i++)
		{
			SceneView sceneview = (SceneView)window.renderers.get(i);
			sceneview.setPitch(-90F);
			sceneview.refresh();
		}
	}
}
