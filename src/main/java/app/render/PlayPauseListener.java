/*
 * Start/stop toggle that spins the 3D view at speed 0.5. It shares the window's rotating flag with
 * the other rotate button. Starting saves the main renderer's view state and disables the other
 * button. Stopping sets the speed to 0, restores that saved state and enables the button again.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Klasse, um die Funktion des Start-Stop Buttons zu realisieren.
 *
 */
class PlayPauseListener implements ActionListener
{
	
	final View3DWindow window;
	
	PlayPauseListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		// rotating is shared with PlaybackToggleListener, which turns the other way.
		if(window.rotating)
		{
			window.rotating = false;
			window.mainRenderer.setSpinSpeed(0.0D);
			window.mainRenderer.setViewState(window.savedViewState);
			if(window.fullScreen && window.secondaryRenderer != null)
			{
				window.secondaryRenderer.setViewState(window.savedViewState);
				window.secondaryRenderer.setSpinSpeed(0.0D);
			}
			window.rotateRightButton.setIcon(window.rightIcon);
			window.rotateLeftButton.setEnabled(true);
		} else
		{
			// In full screen only the secondary renderer spins, yet stopping also zeroes the main
			// renderer.
			window.rotating = true;
			if(window.fullScreen)
			{
				if(window.secondaryRenderer != null)
					window.secondaryRenderer.setSpinSpeed(0.5D);
			} else
			{
				window.mainRenderer.setSpinSpeed(0.5D);
			}
			// Taken from the main renderer after the spin is set, so that stopping can return to
			// it.
			window.savedViewState = window.mainRenderer.getViewState();
			window.rotateRightButton.setIcon(window.stopIcon);
			window.rotateLeftButton.setEnabled(false);
		}
	}
}
