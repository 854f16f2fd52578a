/*
 * Lets the user pick the drill-log canvas background in a Swing color dialog and applies each
 * confirmed choice to the owning pane's canvas.
 */
package app.ui3;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class BackgroundColorListener implements ActionListener
{
	Color col;

	/**
	 * The dialog opens with this color. It starts light gray and then follows each confirmed pick.
	 */
	Color lastCol;

	final DrillLogPane owner;

	BackgroundColorListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
		this.col = Color.white;
		this.lastCol = Color.lightGray;
	}

	public void actionPerformed(ActionEvent event)
	{
		this.col = JColorChooser.showDialog(this.owner.colorButton, MainApp.localize("Auswahl der Hintergrundfarbe"),
			this.lastCol);
		if (this.col != null)
		{
			this.lastCol = this.col;
			this.owner.canvas.setBackgroundColor(this.col);
		}
	}
}
