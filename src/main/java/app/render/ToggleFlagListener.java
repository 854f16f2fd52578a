package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener, um einen Modus (toggle) der Ansicht ein- oder auszuschalten
 *
 */
class ToggleFlagListener implements ActionListener
{
	
	final View3DWindow window;
	
	ToggleFlagListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		// inFullView is only read here; setBusy receives its inverse.
		window.setBusy(!window.inFullView);
	}
}
