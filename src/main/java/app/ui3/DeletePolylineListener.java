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

	/**
	 * Every element of the message array is shown as its own line. The selection is cleared and
	 * edit items are removed whether or not the user confirms.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String[] message = new String[3];
		message[1] = new String("").concat(new String("")).concat(new String(""));
		message[0] = new String(" ");
		message[2] = new String(MainApp.localize("Polygon/Linie wirklich loeschen")).concat("?");
		String title = MainApp.localize("Polygon/Linie loeschen");
		int ok = JOptionPane.showConfirmDialog(MainApp.mainFrame, message, title, JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
		if (ok == JOptionPane.YES_OPTION)
		{
			boolean dropLines = false;
			boolean dropAreas = false;
			// The undo entry is pushed before any change, even if nothing ends up being removed.
			this.owner.activeLayer.pushUndo(MainApp.localize("Polygon/Linie loeschen"), 0);
			if (MainApp.shapeSelection.getShapes().size() > 0)
			{
				// Deletion is done in two passes. Slots are first set to null by index, so the
				// indices of later selections stay valid. Level 0 refers to lines and level 1 to
				// areas. Indices past the end are ignored.
				for (int index = 0; index < MainApp.shapeSelection.getShapes().size(); index++)
				{
					Slot s = (Slot) MainApp.shapeSelection.getShapes().get(index);
					if (s.getLevel() == 0)
					{
						if ((this.owner.linePolygons != null) && (this.owner.linePolygons.size() > s.getIndex()))
						{
							this.owner.linePolygons.set(s.getIndex(), null);
							dropLines = true;
						}
					}
					else if (s.getLevel() == 1)
					{
						if ((this.owner.areaPolygons != null) && (this.owner.areaPolygons.size() > s.getIndex()))
						{
							this.owner.areaPolygons.set(s.getIndex(), null);
							dropAreas = true;
						}
					}
				}
				if (dropLines)
				{
					boolean queued = false;
					// Each pass removes the first null and rescans. The loop stops when the list
					// is empty or a full pass finds no null. For example, [A,null,B,null] becomes
					// [A,B] after two removals.
					while (!queued)
					{
						if (this.owner.linePolygons.size() == 0) queued = true;
						for (int i = 0; i < this.owner.linePolygons.size(); i++)
						{
							if (this.owner.linePolygons.get(i) == null)
							{
								this.owner.linePolygons.removeElementAt(i);
								queued = false;
								break;
							}
							queued = true;
						}
					}
				}
				if (dropAreas)
				{
					boolean queued = false;
					while (!queued)
					{
						if (this.owner.areaPolygons.size() == 0) queued = true;
						for (int i = 0; i < this.owner.areaPolygons.size(); i++)
						{
							if (this.owner.areaPolygons.get(i) == null)
							{
								this.owner.areaPolygons.removeElementAt(i);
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
		MainApp.shapeSelection.clearSelection();
		this.owner.removeEditItems();
	}
}
