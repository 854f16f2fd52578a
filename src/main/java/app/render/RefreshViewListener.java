/*
 * Asks each renderer of the window, in stored order, to center on its picked point through
 * centerOnPicked.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Standard ActionListener
 *
 */
class RefreshViewListener implements ActionListener
{
	
	final View3DWindow window;
	
	RefreshViewListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		for(int i = 0; i < window.renderers.size(); i++)
		{
			SceneView sceneview = (SceneView)window.renderers.get(i);
			sceneview.centerOnPicked();
		}
	}
}
