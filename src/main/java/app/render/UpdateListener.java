/*
 * Forwards every action to the window's toggleVideoMode, which handles all of the state.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Standard ActionListener
 *
 */
class UpdateListener implements ActionListener
{
	
	final View3DWindow window;
	
	UpdateListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		window.toggleVideoMode();
	}
}
