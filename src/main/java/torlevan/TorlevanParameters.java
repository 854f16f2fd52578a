package torlevan;

/**
 * A class used to store the parameters used to display and create a
 * torlevan.  When locked, the sill and nugget cannot be changed through
 * the setters.
 *
 */

public class TorlevanParameters {

    /**
     * kind, anisotropic and locked are fixed at construction. locked blocks only setSill and
     * setNuggetAndSill. setRangesAndNugget and reset still change sill.
     */
    protected final int kind;

    protected final boolean anisotropic;

    protected final boolean locked;

    protected boolean autoScale;

    protected boolean dirty;

    protected boolean enabled;

    protected boolean visible;

    protected boolean showLabels;

    protected boolean logarithmic;

    protected boolean smoothed;

    protected boolean showPoints;

    protected boolean drawLines;

    protected boolean showLegend;

    protected boolean showAxis;

    protected double rotation;

    protected double tolerance;

    protected boolean interpolate;

    protected boolean reversed;

    protected double sill;

    protected double effectiveRange;

    protected double offset;

    protected int lagCount;

    protected double exponent;

    protected double holeLength;

    protected double smoothing;

    protected double maxDistance;

    protected double zScale;

    protected double plotHeight;

    protected double plotMargin;

    protected float lineWidth;

    protected double tickSpacing;

    protected float startAngle;

    protected float xOffset;

    protected float yOffset;

    protected double noiseLevel;

    protected double weight;

    protected int colorIndex;

    protected int sampleIndex;

    private double inputRange;

    private double minorRange;

    private double baseRange;

    protected double nugget;

    /**
     * Indicator velromex and cross validation estimate every threshold even when a median threshold
     * index is given. Nothing in the dialogs sets it, so it stays false.
     */
    protected boolean fullGrid = false;

    /**
     * Until setRanges or setRangesAndNugget runs, maxDistance, inputRange and minorRange are -1
     * and baseRange is 0.
     */
    public TorlevanParameters(int kind, boolean anisotropic, boolean locked) {
        this.autoScale = false;
        this.dirty = false;
        this.enabled = false;
        this.visible = true;
        this.showLabels = false;
        this.logarithmic = false;
        this.smoothed = false;
        this.showPoints = false;
        this.drawLines = false;
        this.showLegend = false;
        this.showAxis = false;
        this.rotation = -1.0;
        this.tolerance = 0.001;
        this.interpolate = false;
        this.reversed = false;
        this.sill = 1.0;
        this.effectiveRange = 1.0;
        this.offset = 0;
        this.lagCount = 25;
        this.exponent = 0.2;
        this.holeLength = 0.0;
        this.smoothing = 0.5;
        this.maxDistance = -1;
        this.zScale = 1.0;
        this.plotHeight = 50.0;
        this.plotMargin = 0.5;
        this.lineWidth = 0.0f;
        this.tickSpacing = 12.5;
        this.startAngle = 0.0f;
        this.xOffset = 0.0f;
        this.yOffset = 0.0f;
        this.noiseLevel = 0.0;
        this.weight = 1.0;
        this.colorIndex = 0;
        this.sampleIndex = 0;
        this.inputRange = -1.0;
        this.minorRange = -1.0;
        this.baseRange = 0.0;
        this.nugget = 0.0;

        this.kind = kind;
        this.anisotropic = anisotropic;
        this.locked = locked;
    }

    /**
     * showAxis and yOffset are left at false and 0. tolerance and weight take 0.001 and 1.0 rather
     * than the source's values.
     */
    public TorlevanParameters(TorlevanParameters source) {
        // Values that are not copied keep their defaults.
        this.tolerance = 0.001;
        this.weight = 1.0;
        this.kind = source.kind;
        this.anisotropic = source.anisotropic;
        this.locked = source.locked;
        this.autoScale = source.autoScale;
        this.dirty = source.dirty;
        this.enabled = source.enabled;
        this.visible = source.visible;
        this.showLabels = source.showLabels;
        this.logarithmic = source.logarithmic;
        this.smoothed = source.smoothed;
        this.showPoints = source.showPoints;
        this.drawLines = source.drawLines;
        this.showLegend = source.showLegend;
        this.rotation = source.rotation;
        this.interpolate = source.interpolate;
        this.reversed = source.reversed;
        this.sill = source.sill;
        this.effectiveRange = source.effectiveRange;
        this.offset = source.offset;
        this.lagCount = source.lagCount;
        this.exponent = source.exponent;
        this.holeLength = source.holeLength;
        this.smoothing = source.smoothing;
        this.maxDistance = source.maxDistance;
        this.zScale = source.zScale;
        this.plotHeight = source.plotHeight;
        this.plotMargin = source.plotMargin;
        this.lineWidth = source.lineWidth;
        this.tickSpacing = source.tickSpacing;
        this.startAngle = source.startAngle;
        this.xOffset = source.xOffset;
        this.noiseLevel = source.noiseLevel;
        this.colorIndex = source.colorIndex;
        this.sampleIndex = source.sampleIndex;
        this.inputRange = source.inputRange;
        this.minorRange = source.minorRange;
        this.baseRange = source.baseRange;
        this.nugget = source.nugget;
    }

    /**
     * Derives the working ranges from inputRange. For example, 300 gives baseRange and
     * effectiveRange 199.8, holeLength 399.6 and maxDistance 300. exponent becomes 0.5, and sill
     * and nugget are untouched.
     */
    protected void setRanges(double inputRange, double minorRange) {
        this.inputRange = inputRange;
        this.minorRange = minorRange;
        this.maxDistance = inputRange;
        this.exponent = 0.5;
        // The default range is about two thirds of the input range.
        this.baseRange = inputRange * 0.666;
        this.effectiveRange = this.baseRange;
        this.holeLength = this.effectiveRange * 2.0;
    }

    /**
     * Same derivation as setRanges, but sill is also set equal to the new nugget, even when
     * locked.
     */
    protected void setRangesAndNugget(double inputRange, double minorRange, double nugget) {
        this.inputRange = inputRange;
        this.minorRange = minorRange;
        this.nugget = nugget;
        this.baseRange = inputRange * 0.666;
        this.maxDistance = inputRange;
        this.exponent = 0.5;
        this.sill = this.nugget;
        this.effectiveRange = this.baseRange;
        this.holeLength = this.effectiveRange * 2.0;
    }

    /**
     * When locked, neither nugget nor sill changes.
     */
    protected void setNuggetAndSill(double nugget) {
        if (this.locked) {
            return;
        }
        this.nugget = nugget;
        this.sill = nugget;
    }

    /**
     * Returns to values derived by the last setRanges call. sill becomes nugget, and maxDistance
     * becomes inputRange, which is -1 if ranges were never set. exponent becomes 0.5, not the
     * constructor's 0.2. rotation, smoothed, nugget, colorIndex, sampleIndex, plot size, yOffset
     * and noiseLevel are kept.
     */
    protected void reset() {
        this.autoScale = false;
        this.visible = true;
        this.showPoints = false;
        this.showLegend = false;
        this.showAxis = false;
        this.tolerance = 0.001;
        this.lineWidth = 0.0f;
        this.tickSpacing = 12.5;
        this.startAngle = 0.0f;
        this.xOffset = 0.0f;
        this.showLabels = false;
        this.logarithmic = false;
        this.drawLines = false;
        this.enabled = false;
        this.sill = this.nugget;
        this.effectiveRange = this.baseRange;
        this.offset = 0.0;
        this.lagCount = 25;
        this.smoothing = 0.5;
        this.exponent = 0.5;
        this.maxDistance = this.inputRange;
        this.holeLength = this.effectiveRange * 2.0;
        this.zScale = 1.0;
        this.dirty = false;
        this.interpolate = false;
        this.reversed = false;
        this.weight = 1.0;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected void setShowPoints(boolean enabled) {
        this.showPoints = enabled;
    }

    protected void setShowLabels(boolean enabled) {
        this.showLabels = enabled;
    }

    protected void setSmoothed(boolean enable) {
        this.smoothed = enable;
    }

    protected void setInterpolate(boolean enabled) {
        this.interpolate = enabled;
    }

    protected void setReversed(boolean reverse) {
        this.reversed = reverse;
    }

    protected void setEnabled(boolean e) {
        this.enabled = e;
    }

    /**
     * Ignored when locked.
     */
    protected void setSill(double sill) {
        if (this.locked) {
            return;
        }
        this.sill = sill;
    }

    protected void setEffectiveRange(double range) {
        this.effectiveRange = range;
    }

    protected void setOffset(double offset) {
        this.offset = offset;
    }

    protected void setLagCount(int classes) {
        this.lagCount = classes;
    }

    protected void setMaxDistance(double distance) {
        this.maxDistance = distance;
    }

    protected void setHoleLength(double holeSize) {
        this.holeLength = holeSize;
    }

    protected void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    protected void setZScale(double zScale) {
        this.zScale = zScale;
    }

    protected void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    protected void setTickSpacing(double spacing) {
        this.tickSpacing = spacing;
    }

    protected void setStartAngle(float angle) {
        this.startAngle = angle;
    }

    protected void setYOffset(float offset) {
        this.yOffset = offset;
    }

    protected void setNoiseLevel(double noise) {
        this.noiseLevel = noise;
    }

    protected void setSampleIndex(int index) {
        this.sampleIndex = index;
    }

    protected void setExponent(double exponent) {
        this.exponent = exponent;
    }

    protected void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    protected void setShowAxis(boolean showAxis) {
        this.showAxis = showAxis;
    }

    protected void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    protected void setPlotHeight(double height) {
        this.plotHeight = height;
    }

    protected void setPlotMargin(double margin) {
        this.plotMargin = margin;
    }

    protected void setLogarithmic(boolean enabled) {
        this.logarithmic = enabled;
    }

    /**
     * The copy has the same exceptions as the copy constructor: showAxis and yOffset are not
     * carried over, and tolerance and weight are reset.
     */
    public TorlevanParameters copy() {
        return new TorlevanParameters(this);
    }

}
