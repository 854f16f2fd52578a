package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener, der wie der PlayPauseListener die Rotation startet und stoppt, jedoch in Gegenrichtung.
 *
 */
class PlaybackToggleListener implements ActionListener
{
	
	final View3DWindow window;
	
	PlaybackToggleListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		// Shares rotating with PlayPauseListener. Stopping restores the view saved at start,
		// also in the secondary renderer in full screen.
		if(window.rotating)
		{
			window.rotating = false;
			window.mainRenderer.setSpinSpeed(0.0D);
			window.mainRenderer.setViewState(window.savedViewState);
			if(window.fullScreen)
			{
				if(window.secondaryRenderer != null)
				{
					window.secondaryRenderer.setViewState(window.savedViewState);
					window.secondaryRenderer.setSpinSpeed(0.0D);
				}
			}
			window.rotateLeftButton.setIcon(window.leftIcon);
			window.rotateRightButton.setEnabled(true);
		} else
		{
			// The view is saved before spinning starts. -0.5 turns opposite to PlayPauseListener's
			// 0.5, and the right button stays disabled meanwhile.
			window.savedViewState = window.mainRenderer.getViewState();
			if(window.fullScreen)
			{
				if(window.secondaryRenderer != null)
					window.secondaryRenderer.setSpinSpeed(-0.5D);
			} else
			{
				window.mainRenderer.setSpinSpeed(-0.5D);
			}
			window.rotating = true;
			window.rotateLeftButton.setIcon(window.stopIcon);
			window.rotateRightButton.setEnabled(false);
		}
	}
}
