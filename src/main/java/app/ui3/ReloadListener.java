package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener
{
	final PolygonEditor owner;

	ReloadListener(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	/**
	 * Action that undoes the last step of the active layer.
	 */
	public void actionPerformed(ActionEvent e)
	{
		this.owner.undoLastStep();
	}
}
