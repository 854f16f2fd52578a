package profile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import app.MainApp;
import app.dialog.VoronoiDialog;
import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.ColorRamp;
import app.ui2.WorldInfo;
import voronoi.VoronoiDiagram;

/**
 * A Voronoi diagram of point data as a map layer: one cell around each point, filled from the
 * start over the mid to the end colour of its dialog by the point's value, with optional cell
 * borders and points.
 */
public class ExportLayer extends Layer {

	private final VoronoiDialog settings;
	/** one Point3d[] per cell: the point first, then the outline of its cell */
	private Vector cells = null;
	private double minValue = 0.0;
	private double maxValue = 0.0;
	private JPopupMenu popupMenu = null;

	public ExportLayer(String name, VoronoiDialog settings) {
		this.name = name;
		this.settings = settings;
		settings.setTarget(this);
	}

	/**
	 * Computes the cells from the points. Fewer than three points give no diagram.
	 */
	public void build() {
		cells = null;
		if (points == null || points.size() < 3)
			return;
		cells = cellsOf(points);
		double[] range = extentOf(points, bounds);
		minValue = range[0];
		maxValue = range[1];
		expandRange(minValue);
		expandRange(maxValue);
		worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1, (float) (bounds.maxX - bounds.minX),
				(float) (bounds.maxY - bounds.minY));
	}

	public Vector getCells() {
		return cells;
	}

	/** Widens the bounds to the points and gives the smallest and the largest point value. */
	static double[] extentOf(Vector points, BoundingBox bounds) {
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < points.size(); i++) {
			Point3d p = (Point3d) points.get(i);
			if (p.x < bounds.minX)
				bounds.minX = p.x;
			if (p.x > bounds.maxX)
				bounds.maxX = p.x;
			if (p.y < bounds.minY)
				bounds.minY = p.y;
			if (p.y > bounds.maxY)
				bounds.maxY = p.y;
			range[0] = Math.min(range[0], p.z);
			range[1] = Math.max(range[1], p.z);
		}
		return range;
	}

	/** The Voronoi cells around three points or more, each a Point3d[]: the point, then the outline. */
	static Vector cellsOf(Vector points) {
		VoronoiDiagram diagram = new VoronoiDiagram();
		diagram.buildDiagram(points);
		Vector cells = diagram.getCells();
		// the first entry is the frame of the region, not a cell
		if (cells.size() > 0)
			cells.removeElementAt(0);
		return cells;
	}

	/** The cell that holds x, y, or null. */
	static Point3d[] cellAt(Vector cells, double x, double y) {
		if (cells == null)
			return null;
		for (int i = 0; i < cells.size(); i++) {
			Point3d[] cell = (Point3d[]) cells.get(i);
			Path2D.Double outline = new Path2D.Double();
			for (int k = 1; k < cell.length; k++) {
				if (k == 1)
					outline.moveTo(cell[k].x, cell[k].y);
				else
					outline.lineTo(cell[k].x, cell[k].y);
			}
			outline.closePath();
			if (outline.contains(x, y))
				return cell;
		}
		return null;
	}

	/**
	 * The colour of a value: its place between the smallest and the largest point value picks one
	 * of 256 steps of the dialog's ramp.
	 */
	Color colorFor(double value, ColorRamp ramp) {
		int index = 0;
		if (maxValue > minValue)
			index = (int) (255.0 * (value - minValue) / (maxValue - minValue));
		return ramp.colorAt(index);
	}

	/**
	 * Takes the points of the dialog's data set again and recomputes the diagram, after the
	 * dialog was confirmed.
	 */
	@Override
	public void refresh() {
		if (settings.getDataSet() != null)
			setPoints(settings.getDataSet().getPoints());
		build();
	}

	@Override
	public void settingsDialog() {
		settings.showForEdit();
	}

	@Override
	public JPopupMenu getPopupMenu(Component c) {
		if (popupMenu != null)
			return popupMenu;
		popupMenu = new JPopupMenu("- Voronoi -");
		popupMenu.add(createSettingsItem());
		popupMenu.setLightWeightPopupEnabled(false);
		return popupMenu;
	}

	@Override
	public void draw(Graphics g, Point2D.Double offset) {
		if (!visible || cells == null)
			return;
		Graphics2D g2 = (Graphics2D) g;
		ColorRamp ramp = new ColorRamp(settings.getStartColor(), settings.getMidColor(), settings.getEndColor(), 256,
				settings.getTransparency2d());
		for (int i = 0; i < cells.size(); i++) {
			Point3d[] cell = (Point3d[]) cells.get(i);
			Polygon polygon = new Polygon();
			for (int k = 1; k < cell.length; k++)
				polygon.addPoint((int) ((cell[k].x - offset.x) / scale), (int) ((offset.y - cell[k].y) / scale));
			if (settings.isAreaSelected()) {
				g2.setColor(colorFor(cell[0].z, ramp));
				g2.fillPolygon(polygon);
			}
			if (settings.isBorderSelected()) {
				g2.setColor(Color.black);
				g2.drawPolygon(polygon);
			}
			if (settings.isPointsSelected()) {
				g2.setColor(Color.black);
				g2.fillRect((int) ((cell[0].x - offset.x) / scale) - 2, (int) ((offset.y - cell[0].y) / scale) - 2, 4, 4);
			}
		}
	}

	@Override
	public String getInfoText(double x, double y) {
		Point3d[] cell = cellAt(cells, x, y);
		return cell == null ? null : getName() + " : " + cell[0].z;
	}

	/**
	 * Writes the diagram as a VORONOIOBJECT element holding its points.
	 */
	@Override
	public void write(PrintWriter out) {
		if (excluded)
			return;
		out.println("<VORONOIOBJECT NAME=\"" + getName() + "\">");
		if (points != null) {
			for (int i = 0; i < points.size(); i++) {
				Point3d p = (Point3d) points.get(i);
				out.println("<POINT X=\"" + p.x + "\" Y=\"" + p.y + "\" Z=\"" + p.z + "\"/>");
			}
		}
		writeMetadata(out);
		out.println("</VORONOIOBJECT>");
	}
}
