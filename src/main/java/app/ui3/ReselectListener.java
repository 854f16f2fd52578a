/*
 * For a Geometry2DLayer, filters the shared shape selection and opens the line-value editor for
 * the index of the first remaining slot. Every click ends with a repaint and the removal of the
 * edit items.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.Slot;
import profile.Geometry2DLayer;

class ReselectListener implements ActionListener
{
	final PolygonEditor owner;

	ReselectListener(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (this.owner.activeLayer instanceof Geometry2DLayer)
		{
			MainApp.shapeSelection.filterSelection();
			if (MainApp.shapeSelection.getShapes().size() > 0)
			{
				this.owner.repaint();
				((Geometry2DLayer) this.owner.activeLayer).editLineValue(((Slot) MainApp.shapeSelection.getShapes().get(0)).getIndex());
			}
		}
		this.owner.repaint();
		this.owner.removeEditItems();
	}
}
