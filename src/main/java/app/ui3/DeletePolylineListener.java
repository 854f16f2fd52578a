/*
 * After a yes/no confirmation, deletes the selected polygons and lines from the polygon editor,
 * recording an undo step first. It then clears the selection and the edit items whatever the
 * answer.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.Slot;

class DeletePolylineListener implements ActionListener
{
	final PolygonEditor owner;

	DeletePolylineListener(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	public void actionPerformed(ActionEvent e)
	{
		// JOptionPane shows each element of the array on its own line, with the question last.
		String[] message = new String[3];
		message[1] = new String("").concat(new String("")).concat(new String(""));
		message[0] = new String(" ");
		message[2] = new String(MainApp.localize("Polygon/Linie wirklich loeschen")).concat("?");
		String title = MainApp.localize("Polygon/Linie loeschen");
		int ok = JOptionPane.showConfirmDialog(MainApp.mainFrame, message, title, JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
		if (ok == JOptionPane.YES_OPTION)
		{
			boolean dropPolygons = false;
			boolean dropLines = false;
			// The undo step is pushed before the selection is checked, so a confirmed dialog
			// records one even when nothing is selected.
			this.owner.activeLayer.pushUndo(MainApp.localize("Polygon/Linie loeschen"), 0);
			if (MainApp.shapeSelection.getShapes().size() > 0)
			{
				// Deletion is done in two passes. Slots are first set to null by index, so the
				// indices of later selections stay valid. Level 0 refers to polygons and level 1 to
				// lines. Indices past the end are ignored.
				for (int index = 0; index < MainApp.shapeSelection.getShapes().size(); index++)
				{
					Slot s = (Slot) MainApp.shapeSelection.getShapes().get(index);
					if (s.getLevel() == 0)
					{
						if ((this.owner.polygons != null) && (this.owner.polygons.size() > s.getIndex()))
						{
							this.owner.polygons.set(s.getIndex(), null);
							dropPolygons = true;
						}
					}
					else if (s.getLevel() == 1)
					{
						if ((this.owner.lines != null) && (this.owner.lines.size() > s.getIndex()))
						{
							this.owner.lines.set(s.getIndex(), null);
							dropLines = true;
						}
					}
				}
				if (dropPolygons)
				{
					boolean queued = false;
					// Each pass scans from the start, removes the first null it finds and starts
					// over. A pass with no null, or an empty list, ends the loop. For [A, null, B,
					// null] the first pass removes index 1, the second removes index 2, and the
					// third leaves [A, B].
					while (!queued)
					{
						if (this.owner.polygons.size() == 0) queued = true;
						for (int i = 0; i < this.owner.polygons.size(); i++)
						{
							if (this.owner.polygons.get(i) == null)
							{
								this.owner.polygons.removeElementAt(i);
								queued = false;
								break;
							}
							queued = true;
						}
					}
				}
				// Lines are compacted the same way as polygons.
				if (dropLines)
				{
					boolean queued = false;
					while (!queued)
					{
						if (this.owner.lines.size() == 0) queued = true;
						for (int i = 0; i < this.owner.lines.size(); i++)
						{
							if (this.owner.lines.get(i) == null)
							{
								this.owner.lines.removeElementAt(i);
								queued = false;
								break;
							}
							queued = true;
						}
					}
				}
			}
			this.owner.repaint();
		}
		// Runs for both answers, so choosing No also drops the selection.
		MainApp.shapeSelection.clearSelection();
		this.owner.removeEditItems();
	}
}
