package profile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JPopupMenu;

import app.dialog.ParameterDialog;
import app.math.Point3d;
import app.ui2.ColorRamp;
import app.ui2.WellIntersections;
import app.ui2.WorldInfo;

/**
 * A numeric borehole parameter at a reference height as a map layer: one value per borehole,
 * shown as points, as discs of the dialog's size, or as Voronoi cells, coloured from blue over
 * green to red by value.
 */
public class DimensionElement extends Layer {

	private final ParameterDialog settings;
	private WellIntersections wells = null;
	private String parameter = null;
	private float referenceHeight = 0.0f;
	/** one Point3d[] per cell: the value point first, then the outline of its cell */
	private Vector cells = null;
	private double minValue = 0.0;
	private double maxValue = 0.0;
	private JPopupMenu popupMenu = null;

	public DimensionElement(String name, ParameterDialog settings, Vector values) {
		this.name = name;
		this.settings = settings;
		this.points = values;
	}

	/** The boreholes the values come from, the parameter and the reference height. */
	public void attachGrid(WellIntersections wells, String parameter, float referenceHeight) {
		this.wells = wells;
		this.parameter = parameter;
		this.referenceHeight = referenceHeight;
	}

	public void setWellIntersections(WellIntersections wells) {
		this.wells = wells;
	}

	/**
	 * Takes the value range and extent of the points and, with three points or more, the Voronoi
	 * cells around them.
	 */
	public void build() {
		cells = null;
		if (points == null || points.size() == 0)
			return;
		double[] range = ExportLayer.extentOf(points, bounds);
		minValue = range[0];
		maxValue = range[1];
		worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1, (float) (bounds.maxX - bounds.minX),
				(float) (bounds.maxY - bounds.minY));
		if (points.size() > 2)
			cells = ExportLayer.cellsOf(points);
	}

	public Vector getCells() {
		return cells;
	}

	Color colorFor(double value, ColorRamp ramp) {
		int index = 0;
		if (maxValue > minValue)
			index = (int) (255.0 * (value - minValue) / (maxValue - minValue));
		return ramp.colorAt(index);
	}

	@Override
	public void settingsDialog() {
		settings.showDialog();
	}

	@Override
	public JPopupMenu getPopupMenu(Component c) {
		if (popupMenu != null)
			return popupMenu;
		popupMenu = new JPopupMenu("- " + parameter + " -");
		popupMenu.add(createSettingsItem());
		popupMenu.setLightWeightPopupEnabled(false);
		return popupMenu;
	}

	@Override
	public void draw(Graphics g, Point2D.Double offset) {
		if (!visible || points == null)
			return;
		Graphics2D g2 = (Graphics2D) g;
		ColorRamp ramp = new ColorRamp(Color.blue, Color.green, Color.red, 256, settings.getTransparency2D());
		if (settings.isVoronoi2DShown() && cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				Point3d[] cell = (Point3d[]) cells.get(i);
				Path2D.Double outline = new Path2D.Double();
				for (int k = 1; k < cell.length; k++) {
					double px = (cell[k].x - offset.x) / scale;
					double py = (offset.y - cell[k].y) / scale;
					if (k == 1)
						outline.moveTo(px, py);
					else
						outline.lineTo(px, py);
				}
				outline.closePath();
				g2.setColor(colorFor(cell[0].z, ramp));
				g2.fill(outline);
			}
		}
		for (int i = 0; i < points.size(); i++) {
			Point3d p = (Point3d) points.get(i);
			int px = (int) ((p.x - offset.x) / scale);
			int py = (int) ((offset.y - p.y) / scale);
			if (settings.isDiscShown()) {
				int r = (int) (settings.getDiscSize() / scale);
				g2.setColor(colorFor(p.z, ramp));
				g2.fillOval(px - r, py - r, 2 * r, 2 * r);
			}
			if (settings.isPointsShown()) {
				g2.setColor(Color.black);
				g2.fillRect(px - 2, py - 2, 4, 4);
			}
		}
	}

	@Override
	public String getInfoText(double x, double y) {
		Point3d[] cell = ExportLayer.cellAt(cells, x, y);
		return cell == null ? null : parameter + " : " + cell[0].z;
	}

	/**
	 * Writes the layer as a PARAMETEROBJECT element: name, parameter, reference height and values.
	 */
	@Override
	public void write(PrintWriter out) {
		if (excluded)
			return;
		out.println("<PARAMETEROBJECT NAME=\"" + getName() + "\" PARAMETER=\"" + parameter + "\" REFERENCEHEIGHT=\""
				+ referenceHeight + "\">");
		if (points != null) {
			for (int i = 0; i < points.size(); i++) {
				Point3d p = (Point3d) points.get(i);
				out.println("<POINT X=\"" + p.x + "\" Y=\"" + p.y + "\" Z=\"" + p.z + "\"/>");
			}
		}
		writeMetadata(out);
		out.println("</PARAMETEROBJECT>");
	}
}
