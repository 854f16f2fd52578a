/*
 * Panel that draws a profile type's layers as a bar-chart image and, as the mouse moves, fills the
 * owning dialog's text fields with the data of the layer under the cursor. Both render methods
 * pass the fixed panel size and a depth scale to the profile type, which builds the chart. The
 * panel then keeps the chart image and its per-entry top and bottom pixel maps, and mouseMoved
 * searches those maps. Until a render method has run, the null profile type and image stop any
 * lookup.
 */
package profile.ui;

import app.profile.BarChartImage;
import app.profile.LayerObject;
import app.profile.ProfileType;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;
import app.MainApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JPanel;

public class ProfileDiagramPanel
		extends JPanel implements MouseListener, MouseMotionListener
{
	private ProfileType profileType = null;

	ProfileTypeDialog infoDialog = null; // Fenster im dem das Panel liegt

	/**
	 * Chart built by the last render call; while it is null, paintComponent only clears the panel
	 * to white.
	 */
	BarChartImage image = null;
	/**
	 * Drawing size handed to the chart builder, set in the constructor to the preferred size, e.g.
	 * 400 x 700 pixels when fontSize is 20.
	 */
	int width = 1;
	int height = 1;

	/**
	 * Keys are Integer entry indices into the profile type's entries; values are Integer pixel y
	 * positions.
	 */
	private HashMap topYByLayer = new HashMap(); // pixel position of profile layers in the view (top)
	private HashMap bottomYByLayer = new HashMap(); // dito, bottom

	public int hoverY = 0; // panel y position that is currently under the mouse cursor


	public ProfileDiagramPanel(ProfileTypeDialog infoDialog)
	{
		super();
		this.infoDialog = infoDialog;
		setBackground(Color.WHITE);
		addMouseMotionListener(this);
		addMouseListener(this);
		setPreferredSize(new Dimension(20 * MainApp.fontSize, 35 * MainApp.fontSize));
		setMinimumSize(new Dimension(20 * MainApp.fontSize, 35 * MainApp.fontSize));
		setBorder(MainApp.createBorder(this.getBackground()));
		setVisible(true);
		this.width = 20 * MainApp.fontSize;
		this.height = 35 * MainApp.fontSize;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (this.image == null)
		{
			return;
		}

		g.drawImage(image, 0, 0, this);
	}

	public void renderSection(ProfileType section, LegendPanel layerSource,
	                          boolean relativeMode,
	                          double start, double end)
	{
		this.profileType = section;
		int panelWidth = this.width;
		int panelHeight  = this.height;

		// pixels per depth unit
		double yScaling = (panelHeight - MainApp.fontSize * 3 - 3) / (end - start);
		// With height 700 and fontSize 20, 700 - 60 - 3 = 637 pixels cover the depth range, so
		// start 0 and end 10 give 63.7 pixels per unit; if end equals start, the double division
		// yields infinity.
		this.profileType.createChart(layerSource, panelWidth, panelHeight, yScaling, relativeMode);
		this.profileType.adjustChart(0, 0);
		this.profileType.moveChart(0, 0);
		image = this.profileType.getChart();

		// Both maps are replaced, not merged, so hover positions always match the image just built
		// and entries of the previous profile are dropped.
		this.topYByLayer = image.getBarTops();
		this.bottomYByLayer = image.getBarBottoms();

		this.repaint();
	}

	// Renders the profile diagram with layers taken from a layer list source.
	public void renderSectionFromList(ProfileType section,
		                              ColorRamp layerListSource,
		                              boolean relativeMode,
		                              double start, double end)
	{
		this.profileType = section;
		int panelHeight = this.height;
		int panelWidth = this.width;
		// Same scaling and chart steps as renderSection, but the chart takes its layers from a
		// ColorRamp instead of a LegendPanel.
		double yScaling = (panelHeight - MainApp.fontSize * 3 - 3) / (end - start);
		this.profileType.createChart(layerListSource, panelWidth, panelHeight, yScaling, relativeMode);
		this.profileType.adjustChart(0, 0);
		this.profileType.moveChart(0, 0);
		this.image = this.profileType.getChart();

		this.topYByLayer = this.image.getBarTops();
		this.bottomYByLayer = this.image.getBarBottoms();
		this.repaint();
	}

	/**
	 * Empty handlers are required by the listener interfaces; only mouseMoved does work.
	 */
	public void mouseDragged(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
		int mouseY;

		// Check for preconditions
		if (this.profileType == null)
		{
			return;
		}

		if (this.image == null)
		{
			return;
		}

		if (topYByLayer == null)
		{
			return;
		}

		if (bottomYByLayer == null)
		{
			return;
		}

		mouseY = e.getY();
		// Recorded before the layer search, so it holds the cursor position even when no bar
		// matches.
		this.hoverY = mouseY;

		// Finde den Layer, ueber dem sich die Maus befindet
		int matchedLayerIndex = -1;
		// A layer matches when mouseY lies in (top, bottom]: with top 40 and bottom 90, y 40
		// misses while y 41 and y 90 hit. The first match ends the search, and HashMap iteration
		// order is unspecified.
		Set keys = this.topYByLayer.keySet();
		for (Object o : keys)
		{
			Integer key = (Integer)o;
			// Each top key is also looked up in the bottom map, so both maps must share keys; a
			// missing key would make the unboxing throw NullPointerException.
			if (mouseY <= (Integer)topYByLayer.get(key) || mouseY > (Integer)bottomYByLayer.get(key))
			{
				continue;
			}

			matchedLayerIndex = key;
			break;
		}

		// With no bar under the cursor, the fields keep the last layer's values instead of being
		// cleared.
		if (matchedLayerIndex > -1)
		{
			// Display data on new layer
			this.infoDialog.layerField.setText(
				((LayerObject) profileType.getEntries().get(matchedLayerIndex)).getName());
			this.infoDialog.thicknessField.setText(
				((LayerObject) profileType.getEntries().get(matchedLayerIndex)).thicknessText());
			this.infoDialog.topField.setText(
				((LayerObject) profileType.getEntries().get(matchedLayerIndex)).topText());
			this.infoDialog.bottomField.setText(
				((LayerObject) profileType.getEntries().get(matchedLayerIndex)).baseText());
			this.infoDialog.relTopField.setText(
				((LayerObject) profileType.getEntries().get(matchedLayerIndex)).relTopText());
			this.infoDialog.relBottomField.setText(
				((LayerObject) profileType.getEntries().get(matchedLayerIndex)).relBaseText());
		}
	} // mouseMoved

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}
}
