/*
 * Holds the display state for one plotted item: its label, style, title, description, point list,
 * curve renderer and numeric settings for shift, scale, offset, zoom and line width, tied to the
 * DecisionInfoParser given at construction. Every method is a single get or set of one field, with
 * no checks. A new item is invisible, disabled and not highlighted, with line width 2, scale and
 * zoom 1, and shift and offset 0.
 */
package app.weights;

import java.util.Vector;

import app.GeoFactorLayout;
import contour.MetadataRecord;
import contour.PiecewiseCurve;

/** A container class to hold one plot item and provide required behavior for accessing / controlling each item */
class PlotItem {

    private String label = null;
    private GeoFactorLayout style = null;
    /**
     * Protected, with no getter or setter here, so it is only reached as a field.
     */
    protected MetadataRecord source = null;
    private String title = null;
    private String description = "";
    private boolean visible = false;
    private boolean enabled = false;
    private boolean highlighted = false;
    private PiecewiseCurve renderer = null;
    private Vector points = null;
    private int lineWidth = 2;
    private double shift = 0;
    private double scale = 1;
    private double offset = 0;
    private double zoom = 1;
    /**
     * Public and read or written directly, with no accessor.
     */
    public boolean selected = false;
    /**
     * Fixed once in the constructor and never replaced.
     */
    final DecisionInfoParser owner;

    /** Creates an item with the given label for its owning dialog */
    public PlotItem(DecisionInfoParser profileDialog, String label) {
        this.label = label;
        owner = profileDialog;
    }

    public GeoFactorLayout getStyle() {return style;}
    public String getTitle() {return title;}
    public String getDescription() {return description;}
    public Vector getPoints() {return points;}
    public int getLineWidth() {return lineWidth;}
    public double getShift() {return shift;}
    public double getScale() {return scale;}

    public void setStyle(GeoFactorLayout style) {this.style = style;}
    public void setTitle(String title) {this.title = title;}
    public void setVisible(boolean flag) {visible = flag;}
    public void setEnabled(boolean flag) {enabled = flag;}
    public void setHighlighted(boolean flag) {highlighted = flag;}
    public void setDescription(String description) {this.description=description;}
    public void setOffset(double offset) {this.offset=offset;}
    public void setZoom(double zoom) {this.zoom = zoom;}
    public void setRenderer(PiecewiseCurve renderer) {this.renderer = renderer;}
    public void setPoints(Vector points) {this.points = points;}
    public void setLineWidth(int width) {lineWidth=width;}
    public void setShift(double shift) {this.shift = shift;}
    public void setScale(double scale) {this.scale = scale;}

} // end PlotItem class
