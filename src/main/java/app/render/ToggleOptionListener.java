/*
 * Each action passes the inverse of the window's fullScreen flag to setLocked, so the flag's
 * current state decides the direction of the toggle.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener um die Vollbildansicht ein- und auszuschalten
 *
 */
class ToggleOptionListener implements ActionListener
{
	
	final View3DWindow window;
	
	ToggleOptionListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		window.setLocked(!window.fullScreen);
	}
}
