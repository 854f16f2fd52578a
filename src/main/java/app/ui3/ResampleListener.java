/*
 * Asks for a maximum point distance and, after recording an undo step, passes it with each
 * selected polygon or line to GeometryUtil.densify.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.GeometryUtil;
import app.ui2.Slot;

class ResampleListener implements ActionListener
{
	final PolygonEditor owner;

	ResampleListener(PolygonEditor polygonEditor)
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
				// Parsing comes before pushUndo, so malformed input prints a message and records
				// no undo step.
				double maxDistance = Double.parseDouble(inputValue);
				Vector polygon = null;
				this.owner.activeLayer.pushUndo(MainApp.localize("Polygon/Linie verdichten"), 3);
				if (MainApp.shapeSelection.getShapes().size() > 0)
				{
					Vector selections = MainApp.shapeSelection.getShapes();
					// Level 1 picks from the line list and level 0 from the polygon list. Other
					// levels are skipped.
					for (int index = 0; index < selections.size(); index++)
					{
						polygon = null;
						Slot s = (Slot) selections.get(index);
						if (s.getLevel() == 1)
						{
							// Each slot index must lie within its list, since Vector.get throws
							// ArrayIndexOutOfBoundsException and only NumberFormatException is
							// caught.
							polygon = (Vector) this.owner.lines.get(s.getIndex());
						}
						else if (s.getLevel() == 0)
						{
							polygon = (Vector) this.owner.polygons.get(s.getIndex());
						}
						if (polygon != null)
						{
							// The list is passed in and no result is stored back, unlike
							// SmoothListener, which replaces the entry.
							GeometryUtil.densify(maxDistance, polygon);
						}
					}
				}
			}
			catch (NumberFormatException exept)
			{
				System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
			}
		}
		// The repaint and the removal of edit items also run after a cancel or bad input.
		this.owner.repaint();
		this.owner.removeEditItems();
	}
}
