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
		// Shares warnedOnce with PlayPauseListener. Stopping restores the view saved at start,
		// also in the secondary renderer in full screen.
		if(window.warnedOnce)
		{
			window.warnedOnce = false;
			window.mainRenderer.setSpinSpeed(0.0D);
			window.mainRenderer.setViewState(window.probe);
			if(window.fullScreen)
			{
				if(window.secondaryRenderer != null)
				{
					window.secondaryRenderer.setViewState(window.probe);
					window.secondaryRenderer.setSpinSpeed(0.0D);
				}
			}
			window.rotateLeftButton.setIcon(window.leftIcon);
			window.rotateRightButton.setEnabled(true);
		} else
		{
			// The view is saved before spinning starts. -0.5 turns opposite to PlayPauseListener's
			// 0.5, and the right button stays disabled meanwhile.
			window.probe = window.mainRenderer.getViewState();
			if(window.fullScreen)
			{
				if(window.secondaryRenderer != null)
					window.secondaryRenderer.setSpinSpeed(-0.5D);
			} else
			{
				window.mainRenderer.setSpinSpeed(-0.5D);
			}
			window.warnedOnce = true;
			window.rotateLeftButton.setIcon(window.stopIcon);
			window.rotateRightButton.setEnabled(false);
		}
	}
}
