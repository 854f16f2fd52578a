package profile;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import app.dialog.ImportedFile;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import contour.ElevationGrid;

/**
 * A vertical slice: an image or a raster placed upright in the model box of an imported file. It
 * is shown as a cross-section whose background is the image, spanning the horizontal length of
 * the box and its height range.
 */
public class ContourLayer extends Layer {

	private final Window owner;
	private ImportedFile file = null;
	private BoundingBox extent = null;
	private ElevationGrid grid = null;
	private BufferedImage image = null;
	private ProfileEditor profile = null;

	public ContourLayer(Window owner) {
		this.owner = owner;
	}

	public Window getOwner() {
		return owner;
	}

	public void setFile(ImportedFile file) {
		this.file = file;
		name = file.getSliceName();
	}

	/** The box the slice stands in: from (minX, minY) to (maxX, maxY), minZ to maxZ high. */
	public void setExtent(BoundingBox extent) {
		this.extent = extent;
		boundingBox = extent;
	}

	public void setGrid(ElevationGrid grid) {
		this.grid = grid;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * The cross-section that shows the slice, made on the first call: its background is the image
	 * over the horizontal length of the box and its height range, and it keeps the raster.
	 */
	public ProfileEditor getProfile() {
		if (profile == null) {
			profile = new ProfileEditor(name);
			// the trace of the slice, from the start to the end point of its box
			profile.addPoint(new Point2D.Double(extent.minX, extent.minY));
			profile.addPoint(new Point2D.Double(extent.maxX, extent.maxY));
			double length = Math.hypot(extent.maxX - extent.minX, extent.maxY - extent.minY);
			profile.setBackgroundImage(image, new Bounds(0.0, extent.minZ, length, extent.maxZ), file.getName());
			if (grid != null)
				profile.setImageGrid(grid);
			profile.setConstructed(false);
		}
		return profile;
	}
}
