/*
 * After recording an undo step, smooths each selected polygon or line with GeometryUtil.smooth at
 * a preferred point distance. The smoothed list then takes the place of the old one.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.GeometryUtil;
import app.ui2.NamedList;
import app.ui2.Slot;

class SmoothListener implements ActionListener
{
	final PolygonEditor owner;

	SmoothListener(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	public void actionPerformed(ActionEvent e)
	{
		String inputValue = JOptionPane.showInputDialog(MainApp.mainFrame,
			MainApp.localize("Bevorzugte Punkt-Distanz") + " :", MainApp.localize("Linien glaetten"),
			JOptionPane.QUESTION_MESSAGE);
		if (inputValue != null)
		{
			try
			{
				// A malformed number prints a message before any undo step is recorded.
				double dMin = Double.parseDouble(inputValue);
				this.owner.activeLayer.pushUndo(MainApp.localize("Polygon/Linie glaetten"), 3);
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
							polygon = (Vector) this.owner.lines.get(s.getIndex());
						}
						else if (s.getLevel() == 0)
						{
							polygon = (Vector) this.owner.polygons.get(s.getIndex());
						}
						if (polygon != null)
						{
							// smooth returns a new list, so the old name is carried over when the
							// source was a NamedList.
							NamedList smoothed = GeometryUtil.smooth(dMin, polygon);
							if (polygon instanceof NamedList)
							{
								smoothed.setName(((NamedList) polygon).getName());
							}
							// The result goes back to the list and index it came from. Entries are
							// replaced, not removed, so the selection's indices stay valid.
							if (s.getLevel() == 0)
							{
								this.owner.polygons.set(s.getIndex(), smoothed);
							}
							if (s.getLevel() == 1)
							{
								this.owner.lines.set(s.getIndex(), smoothed);
							}
						}
					}
				}
			}
			catch (NumberFormatException exept)
			{
				System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
			}
		}
		// Also runs after a cancel or bad input.
		this.owner.repaint();
		this.owner.removeEditItems();
	}
}
