package torlevan;

/**
 * A class used to store the parameters used to display and create a
 * torlevan.  For an indicator torlevan, the sill and initial sill cannot be changed through
 * the setters.
 *
 */

public class TorlevanParameters {

    /**
     * kind, threeD and indicator are fixed at construction. indicator blocks only setSill and
     * setInitialSill. setRangesAndInitialSill and reset still change sill.
     */
    protected final int kind;

    protected final boolean threeD;

    protected final boolean indicator;

    protected boolean autoScale;

    protected boolean vertical;

    protected boolean trend;

    protected boolean isotropic;

    protected boolean nested;

    protected boolean additive;

    protected boolean perpendicular;

    protected boolean categorical;

    protected boolean drawLines;

    protected boolean median;

    protected boolean simplex;

    protected double rotation;

    protected double uncertainty;

    protected boolean showMeans;

    protected boolean showBoxplots;

    protected double sill;

    protected double effectiveRange;

    protected double nugget;

    protected int lagCount;

    protected double exponent;

    protected double holeLength;

    protected double smoothing;

    protected double maxDistance;

    protected double zScale;

    protected double nestingWeightPercent;

    protected double nestingWeight;

    protected float azimuth;

    protected double angleTolerance;

    protected float inclination;

    protected float xOffset;

    protected float tilt;

    protected double bandwidth;

    protected double weight;

    protected int modelType;

    protected int transformType;

    private double inputRange;

    private double minorRange;

    private double baseRange;

    protected double initialSill;

    /**
     * Indicator velromex and cross validation estimate every threshold even when a median threshold
     * index is given. Nothing in the dialogs sets it, so it stays false.
     */
    protected boolean fullGrid = false;

    /**
     * Until setRanges or setRangesAndInitialSill runs, maxDistance, inputRange and minorRange are -1
     * and baseRange is 0.
     */
    public TorlevanParameters(int kind, boolean threeD, boolean indicator) {
        this.autoScale = false;
        this.vertical = false;
        this.trend = false;
        this.isotropic = true;
        this.nested = false;
        this.additive = false;
        this.perpendicular = false;
        this.categorical = false;
        this.drawLines = false;
        this.median = false;
        this.simplex = false;
        this.rotation = -1.0;
        this.uncertainty = 0.001;
        this.showMeans = false;
        this.showBoxplots = false;
        this.sill = 1.0;
        this.effectiveRange = 1.0;
        this.nugget = 0;
        this.lagCount = 25;
        this.exponent = 0.2;
        this.holeLength = 0.0;
        this.smoothing = 0.5;
        this.maxDistance = -1;
        this.zScale = 1.0;
        this.nestingWeightPercent = 50.0;
        this.nestingWeight = 0.5;
        this.azimuth = 0.0f;
        this.angleTolerance = 12.5;
        this.inclination = 0.0f;
        this.xOffset = 0.0f;
        this.tilt = 0.0f;
        this.bandwidth = 0.0;
        this.weight = 1.0;
        this.modelType = 0;
        this.transformType = 0;
        this.inputRange = -1.0;
        this.minorRange = -1.0;
        this.baseRange = 0.0;
        this.initialSill = 0.0;

        this.kind = kind;
        this.threeD = threeD;
        this.indicator = indicator;
    }

    /**
     * simplex and tilt are left at false and 0. uncertainty and weight take 0.001 and 1.0 rather
     * than the source's values.
     */
    public TorlevanParameters(TorlevanParameters source) {
        // Values that are not copied keep their defaults.
        this.uncertainty = 0.001;
        this.weight = 1.0;
        this.kind = source.kind;
        this.threeD = source.threeD;
        this.indicator = source.indicator;
        this.autoScale = source.autoScale;
        this.vertical = source.vertical;
        this.trend = source.trend;
        this.isotropic = source.isotropic;
        this.nested = source.nested;
        this.additive = source.additive;
        this.perpendicular = source.perpendicular;
        this.categorical = source.categorical;
        this.drawLines = source.drawLines;
        this.median = source.median;
        this.rotation = source.rotation;
        this.showMeans = source.showMeans;
        this.showBoxplots = source.showBoxplots;
        this.sill = source.sill;
        this.effectiveRange = source.effectiveRange;
        this.nugget = source.nugget;
        this.lagCount = source.lagCount;
        this.exponent = source.exponent;
        this.holeLength = source.holeLength;
        this.smoothing = source.smoothing;
        this.maxDistance = source.maxDistance;
        this.zScale = source.zScale;
        this.nestingWeightPercent = source.nestingWeightPercent;
        this.nestingWeight = source.nestingWeight;
        this.azimuth = source.azimuth;
        this.angleTolerance = source.angleTolerance;
        this.inclination = source.inclination;
        this.xOffset = source.xOffset;
        this.bandwidth = source.bandwidth;
        this.modelType = source.modelType;
        this.transformType = source.transformType;
        this.inputRange = source.inputRange;
        this.minorRange = source.minorRange;
        this.baseRange = source.baseRange;
        this.initialSill = source.initialSill;
    }

    /**
     * Derives the working ranges from inputRange. For example, 300 gives baseRange and
     * effectiveRange 199.8, holeLength 399.6 and maxDistance 300. exponent becomes 0.5, and sill
     * and initialSill are untouched.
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
     * Same derivation as setRanges, but sill is also set equal to the new initialSill, even for an
     * indicator torlevan.
     */
    protected void setRangesAndInitialSill(double inputRange, double minorRange, double initialSill) {
        this.inputRange = inputRange;
        this.minorRange = minorRange;
        this.initialSill = initialSill;
        this.baseRange = inputRange * 0.666;
        this.maxDistance = inputRange;
        this.exponent = 0.5;
        this.sill = this.initialSill;
        this.effectiveRange = this.baseRange;
        this.holeLength = this.effectiveRange * 2.0;
    }

    /**
     * For an indicator torlevan, neither initialSill nor sill changes.
     */
    protected void setInitialSill(double initialSill) {
        if (this.indicator) {
            return;
        }
        this.initialSill = initialSill;
        this.sill = initialSill;
    }

    /**
     * Returns to values derived by the last setRanges call. sill becomes initialSill, and maxDistance
     * becomes inputRange, which is -1 if ranges were never set. exponent becomes 0.5, not the
     * constructor's 0.2. rotation, perpendicular, initialSill, modelType, transformType, nesting weight, tilt
     * and bandwidth are kept.
     */
    protected void reset() {
        this.autoScale = false;
        this.isotropic = true;
        this.categorical = false;
        this.median = false;
        this.simplex = false;
        this.uncertainty = 0.001;
        this.azimuth = 0.0f;
        this.angleTolerance = 12.5;
        this.inclination = 0.0f;
        this.xOffset = 0.0f;
        this.nested = false;
        this.additive = false;
        this.drawLines = false;
        this.trend = false;
        this.sill = this.initialSill;
        this.effectiveRange = this.baseRange;
        this.nugget = 0.0;
        this.lagCount = 25;
        this.smoothing = 0.5;
        this.exponent = 0.5;
        this.maxDistance = this.inputRange;
        this.holeLength = this.effectiveRange * 2.0;
        this.zScale = 1.0;
        this.vertical = false;
        this.showMeans = false;
        this.showBoxplots = false;
        this.weight = 1.0;
    }

    protected void setIsotropic(boolean isotropic) {
        this.isotropic = isotropic;
    }

    protected void setCategorical(boolean categorical) {
        this.categorical = categorical;
    }

    protected void setNested(boolean nested) {
        this.nested = nested;
    }

    protected void setPerpendicular(boolean perpendicular) {
        this.perpendicular = perpendicular;
    }

    protected void setShowMeans(boolean showMeans) {
        this.showMeans = showMeans;
    }

    protected void setShowBoxplots(boolean showBoxplots) {
        this.showBoxplots = showBoxplots;
    }

    protected void setTrend(boolean trend) {
        this.trend = trend;
    }

    /**
     * Ignored for an indicator torlevan.
     */
    protected void setSill(double sill) {
        if (this.indicator) {
            return;
        }
        this.sill = sill;
    }

    protected void setEffectiveRange(double range) {
        this.effectiveRange = range;
    }

    protected void setNugget(double nugget) {
        this.nugget = nugget;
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

    protected void setModelType(int modelType) {
        this.modelType = modelType;
    }

    protected void setZScale(double zScale) {
        this.zScale = zScale;
    }

    protected void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    protected void setAngleTolerance(double tolerance) {
        this.angleTolerance = tolerance;
    }

    protected void setInclination(float angle) {
        this.inclination = angle;
    }

    protected void setTilt(float angle) {
        this.tilt = angle;
    }

    protected void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }

    protected void setTransformType(int transformType) {
        this.transformType = transformType;
    }

    protected void setExponent(double exponent) {
        this.exponent = exponent;
    }

    protected void setMedian(boolean median) {
        this.median = median;
    }

    protected void setSimplex(boolean simplex) {
        this.simplex = simplex;
    }

    protected void setUncertainty(double uncertainty) {
        this.uncertainty = uncertainty;
    }

    protected void setNestingWeightPercent(double percent) {
        this.nestingWeightPercent = percent;
    }

    protected void setNestingWeight(double weight) {
        this.nestingWeight = weight;
    }

    protected void setAdditive(boolean additive) {
        this.additive = additive;
    }

    /**
     * The copy has the same exceptions as the copy constructor: simplex and tilt are not
     * carried over, and uncertainty and weight are reset.
     */
    public TorlevanParameters copy() {
        return new TorlevanParameters(this);
    }

}
