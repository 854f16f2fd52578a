/*
 * Asks for a distance and, after recording an undo step, passes it with each selected polygon or
 * line to GeometryUtil.thinOut.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.GeometryUtil;
import app.ui2.Slot;

class ThinListener implements ActionListener
{
	final PolygonEditor owner;

	ThinListener(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	public void actionPerformed(ActionEvent e)
	{
		String inputValue = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Maximale Punkt-Distanz") + " :",
			MainApp.localize("Eingabe der maximalen Punktdistanz"), JOptionPane.QUESTION_MESSAGE);
		if (inputValue != null)
		{
			try
			{
				// Bad input prints a message before pushUndo, so no undo step is recorded.
				double minDistance = Double.parseDouble(inputValue);
				this.owner.activeLayer.pushUndo(MainApp.localize("Polygon/Linie ausduennen"), 3);
				Vector polygon = null;
				if (MainApp.shapeSelection.getShapes().size() > 0)
				{
					Vector selections = MainApp.shapeSelection.getShapes();
					for (int index = 0; index < selections.size(); index++)
					{
						polygon = null;
						Slot s = (Slot) selections.get(index);
						if (s.getLevel() == 1)
						{
							// Level 1 reads the line list and level 0 the polygon list. The index
							// must be within that list, since only NumberFormatException is
							// caught.
							polygon = (Vector) this.owner.lines.get(s.getIndex());
						}
						else if (s.getLevel() == 0)
						{
							polygon = (Vector) this.owner.polygons.get(s.getIndex());
						}
						if (polygon != null)
						{
							// No result is stored back; thinOut receives the list object itself.
							GeometryUtil.thinOut(minDistance, polygon);
						}
					}
				}
			}
			catch (NumberFormatException exept)
			{
				System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
			}
		}
		this.owner.repaint();
		this.owner.removeEditItems();
	}
}
