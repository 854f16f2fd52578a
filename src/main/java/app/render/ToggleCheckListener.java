package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener um Modi (toggle) des Checkboxes einzuschalten; dient für die Toggle-Funktionalität
 *
 */
class ToggleCheckListener implements ActionListener
{
	
	final View3DWindow window;
	
	ToggleCheckListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		window.setFullViewMode(!window.maximized);
		// maximized is read after setFullViewMode, so anaglyphButton mirrors the new state.
		if(window.maximized)
			window.anaglyphButton.setSelected(true);
		else
			window.anaglyphButton.setSelected(false);
	}
}
