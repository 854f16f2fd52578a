package profile;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.PrintWriter;

import javax.swing.JPopupMenu;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import app.dialog.SurfaceSettings;
import contour.FaultLine;

/**
 * A general fault surface built from a fault line of the model: the mesh of the line, shown and
 * styled like a fault through its surface settings.
 */
public class FaultLayer extends Layer {

	private final FaultLine faultLine;
	/** draws, picks and saves the mesh of the fault line */
	private final Fault surface;

	public FaultLayer(String name, SurfaceSettings settings, FaultLine faultLine) {
		this.name = name;
		this.faultLine = faultLine;
		surface = new Fault(name, settings);
		if (faultLine.getMesh() != null)
			surface.setTriangles(faultLine.getMesh().getTriangleVertices());
		bounds = surface.bounds;
		boundingBox = surface.boundingBox;
		worldInfo = surface.worldInfo;
	}

	public FaultLine getFaultLine() {
		return faultLine;
	}

	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		surface.setVisible(isVisible);
	}

	@Override
	public void draw(Graphics g, Point2D.Double offset) {
		surface.scale = scale;
		surface.draw(g, offset);
	}

	@Override
	public void draw3d(GL2 gl, GLU glu, int pickId, double exaggeration, boolean force) {
		surface.draw3d(gl, glu, pickId, exaggeration, force);
	}

	@Override
	public JPopupMenu getPopupMenu(Component c) {
		return surface.getPopupMenu(c);
	}

	@Override
	public void settingsDialog() {
		surface.settingsDialog();
	}

	@Override
	public String getInfoText(double x, double y) {
		return surface.getInfoText(x, y);
	}

	@Override
	public void write(PrintWriter out) {
		surface.write(out);
	}
}
