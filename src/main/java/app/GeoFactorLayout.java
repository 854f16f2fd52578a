/*
 * Holds the display settings of one geo factor surface as public fields that callers read and set
 * directly. The constructor sets a red, yellow and green colour scheme and a class interval of one
 * hundredth of the default 0 to 100 range, and setRange keeps that ratio when the range changes.
 * writeXml turns some of the fields into a single self-closing element. copy builds a separate
 * layout from fresh defaults and rebuilds the transfer curve node by node, so the two layouts
 * never share curve points.
 */
package app;

import app.math.Point3d;
import app.profile.ProfileTool;
import app.ui2.LegendPanel;
import app.weights.DecisionDocument;
import contour.PiecewiseCurve;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Display settings for a geo factor surface. writeXml saves colours, type, intervals, contour and
 * transparency flags, but not objectiveFunction, colorMap, the range bounds or the mode flags.
 */
public class GeoFactorLayout {

    public int chartType = 1;
    public boolean decisionMode = false;
    public boolean locked = false;
    public boolean scoredMode = false;
    public boolean normalizedMode = false;
    public boolean objectiveMode = false;
    public boolean profileResult = false;
    public boolean fixed = false;
    public LegendPanel colorMap = null;
    public String legendPath = null;
    public Color minColor;
    public Color midColor;
    public Color maxColor;
    public boolean useGradient = true;
    public int geoType;
    public PiecewiseCurve objectiveFunction = null; //Contain the nodes for the transfer function
    public double minValue = 0;
    public double maxValue = 1;
    /**
     * The constructor and setRange keep this at one hundredth of rangeMax minus rangeMin, but a
     * direct assignment can set any value.
     */
    public float classInterval;
    public float shadingLevel;
    public float transparency2D; //Transparency
    public float transparency3D;
    public boolean contours2D = false;
    public boolean contours3D = false;
    public float contourInterval = 0;
    public boolean surfaceOn2D = true;
    public boolean surfaceOn3D = true;
    public double rangeMin = 0;
    public double rangeMax = 100;
    public DecisionDocument dataSource = null;
    public ProfileTool project = null;
    /** set when the layer is to be computed again once it is loaded */
    public boolean refreshOnLoad = false;

    public GeoFactorLayout() {
        chartType = 1;
        decisionMode = false;
        scoredMode = false;
        normalizedMode = false;
        objectiveMode = false;
        colorMap = null;
        maxColor = new Color(0, 204, 0);
        midColor = new Color(255, 255, 0);
        minColor = new Color(255, 0, 0);

        geoType = 1;
        // Field initializers run before this body, so the range here is still 0 to 100 and the
        // interval comes out as 1.0.
        classInterval = (float) ((rangeMax - rangeMin) / 100);
        shadingLevel = 0;
        transparency2D = 0;
        transparency3D = 0;
    }

    /**
     * Writes one line and then flushes the writer. Each colour goes out as the packed ARGB int
     * from getRGB, so opaque red (255, 0, 0) is written as -65536. Floats use Float.toString, so
     * the default interval appears as 1.0.
     */
    public void writeXml(PrintWriter out) {
        StringBuffer op = new StringBuffer();
        op.append("<GEOFACTORLAYOUT ");
        op.append(" COLOR1=\"");
        op.append(minColor.getRGB());
        op.append("\" COLOR2=\"");
        op.append(midColor.getRGB());
        op.append("\" COLOR3=\"");
        op.append(maxColor.getRGB());
        op.append("\" TYPE=\"");
        op.append(geoType);
        op.append("\" CLASSINTERVAL=\"");
        op.append(Float.toString(classInterval));
        op.append("\" SHADING=\"");
        op.append(Float.toString(shadingLevel));
        op.append("\" CONTOURINTERVAL=\"");
        op.append(Float.toString(contourInterval));
        op.append("\" CONTOURS2D=\"");
        op.append(Boolean.toString(contours2D));
        op.append("\" CONTOURS3D=\"");
        op.append(Boolean.toString(contours3D));
        op.append("\" SURFACEON2D=\"");
        op.append(Boolean.toString(surfaceOn2D));
        op.append("\" SURFACEON3D=\"");
        op.append(Boolean.toString(surfaceOn3D));
        op.append("\" TRANSPARENCY2D=\"");
        op.append(Float.toString(transparency2D));
        op.append("\" TRANSPARENCY3D=\"");
        op.append(Float.toString(transparency3D));
        op.append("\" />");

        out.println(op.toString());
        out.flush();
    }

    /**
     * Stores the bounds and sets the interval to their span divided by 100. setRange(0, 250) gives
     * 2.5, equal bounds give 0, and a max below min gives a negative interval because nothing is
     * checked.
     */
    public void setRange(double min, double max) {
        rangeMin = min;
        rangeMax = max;
        classInterval = (float) ((rangeMax - rangeMin) / 100);
    }

    /**
     * The copy starts from constructor defaults, so chartType, fixed, dataSource and project are
     * not carried over. When colorMap is set, the min, mid and max colours also stay at their
     * defaults.
     */
    public GeoFactorLayout copy() {
        // Because the copy starts as a new instance, refreshOnLoad also begins false in it.
        GeoFactorLayout l = new GeoFactorLayout();
        //Boolean flags
        l.decisionMode = decisionMode;
        l.locked = locked;
        l.scoredMode = scoredMode;
        l.normalizedMode = normalizedMode;
        l.objectiveMode = objectiveMode;
        l.profileResult = profileResult;
        l.legendPath = legendPath;
        l.geoType = geoType;

        // Deep copy curve
        if (objectiveFunction != null) {
            // Each node's x, y and z are read into a new Point3d, so later edits to the copy's
            // nodes leave this layout's curve unchanged.
            Vector L = new Vector();
            for (int i = 0; i < objectiveFunction.getNodes().size(); i++) {
                Point3d p = new Point3d();
                p.x = ((Point3d) objectiveFunction.getNodes().get(i)).x;
                p.y = ((Point3d) objectiveFunction.getNodes().get(i)).y;
                p.z = ((Point3d) objectiveFunction.getNodes().get(i)).z;
                L.add(p);
            }
            int grid = objectiveFunction.getGridSize();
            double up = objectiveFunction.getUpper();
            double lo = objectiveFunction.getLower();
            // The constructor takes the lower bound before the upper one, which is the reverse of
            // the order in which they are read above.
            l.objectiveFunction = new PiecewiseCurve(grid, lo, up, L);
        } else {
            l.objectiveFunction = null;
        }
        l.minValue = minValue;
        l.maxValue = maxValue;
        l.classInterval = classInterval;
        l.shadingLevel = shadingLevel;
        l.transparency2D = transparency2D;
        l.transparency3D = transparency3D;
        l.contours2D = contours2D;
        l.contours3D = contours3D;
        l.contourInterval = contourInterval;
        l.surfaceOn2D = surfaceOn2D;
        l.surfaceOn3D = surfaceOn3D;
        l.rangeMin = rangeMin;
        l.rangeMax = rangeMax;
        l.useGradient = useGradient;

        if (colorMap != null) {
            // Only the entries are passed on, so the copy gets its own LegendPanel object rather
            // than sharing this one.
            l.colorMap = new LegendPanel(colorMap.getEntries(), true);
        } else {
            // Color objects cannot be changed after creation, so the copy can refer to the same
            // instances.
            l.minColor = minColor;
            l.midColor = midColor;
            l.maxColor = maxColor;
        }

        return l;
    }
}
