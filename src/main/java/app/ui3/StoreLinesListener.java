/*
 * Copies the selected shapes into the app-wide copied-lines and copied-polygons lists, then
 * removes the edit items.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.Slot;

class StoreLinesListener implements ActionListener
{
	final PolygonEditor owner;

	StoreLinesListener(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	/**
	 * Payloads of level-1 slots go to MainApp.copiedLines and those of level-0 slots to
	 * MainApp.copiedPolygons.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (MainApp.shapeSelection.getShapes().size() > 0)
		{
			Vector selections = MainApp.shapeSelection.getShapes();
			Vector selectedLines = new Vector();
			Vector selectedPolygons = new Vector();
			for (int i = 0; i < selections.size(); i++)
			{
				Slot sl = (Slot) selections.get(i);
				// Slots of other levels are ignored.
				if (sl.getLevel() == 1)
				{
					selectedLines.add(sl.getPayload());
				}
				else if (sl.getLevel() == 0)
				{
					selectedPolygons.add(sl.getPayload());
				}
			}
			// A list is replaced only when it got entries, so copying only polygons keeps the
			// lines copied earlier. The payload objects are added as returned and are not
			// duplicated here.
			if (selectedLines.size() > 0) MainApp.copiedLines = selectedLines;
			if (selectedPolygons.size() > 0) MainApp.copiedPolygons = selectedPolygons;
		}
		this.owner.removeEditItems();
	}
}
