package app.ui2;

import java.awt.Color;

/**
 * Description:<br>
 * Creates a ramp of red, green, blue, alpha values.	
 * To be used as image -- or legend 'lookup'
 */
public class ColorRamp {
    private int reds[]; //0-255
    private int greens[];
    private int blues[];
    private int alphas[];
    private double positions[];
    private float levels[] = null;
    private double halfPi = Math.PI / 2;
    private int interpolation;
    private int paletteType;
    private int lastIndex;
    private boolean rawColors = false;
    private double minValue;
    private double maxValue;

    /**Creates 4-color ramp, example: ColorRamp(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, 100, 75, 85, 0);
     *@param full Size (# samples == # color values)
     *@param segment1 Size of first color segment (percentage of full size)
     *@param segment2 End of second color segment (percentage of full size)
     *@param minAlpha -- how transparent
     **/
    public ColorRamp(Color startColor, Color secondColor, Color thirdColor, Color endColor, int full, float segment1, float segment2, double minAlpha) {
	//load data and create ramp
	reds = new int[full];
	greens = new int[full];
	blues = new int[full];
	alphas = new int[full];

	int fclr, fclg, fclb, hclr, hclg, hclb, halr, halg, halb, wclr, wclg, wclb;
	fclr = startColor.getRed();
	fclg = startColor.getGreen();
	fclb = startColor.getBlue();

	hclr = secondColor.getRed();
	hclg = secondColor.getGreen();
	hclb = secondColor.getBlue();

	halr = thirdColor.getRed();
	halg = thirdColor.getGreen();
	halb = thirdColor.getBlue();

	wclr = endColor.getRed();
	wclg = endColor.getGreen();
	wclb = endColor.getBlue();

	// Segment lengths in samples: full 100, segment1 75, segment2 85 give 75, 10 and 15. Each
	// segment starts at its own color and steps toward the next, stopping one step short of it.
	float steps1 = full * (segment1 / 100f);
	float steps2 = full * (segment2 - segment1) / 100f;
	float steps3 = full * (100f - segment2) / 100f;
	float incrRG = (float) (hclr - fclr) / steps1;
	float incrRGa = (float) (halr - hclr) / steps2;
	float incrRGb = (float) (wclr - halr) / steps3;
	float incrGG = (float) (hclg - fclg) / steps1;
	float incrGGa = (float) (halg - hclg) / steps2;
	float incrGGb = (float) (wclg - halg) / steps3;
	float incrBG = (float) (hclb - fclb) / steps1;
	float incrBGa = (float) (halb - hclb) / steps2;
	float incrBGb = (float) (wclb - halb) / steps3;
	int i = 0;

          // No positions are set here, so colorAt(double) returns gray for this ramp; use
          // colorAt(int).
          for (i = 0; i < (int) (steps1); i++) {
              blues[i] = (int) (fclb + (incrBG * i));
              greens[i] = (int) (fclg + (incrGG * i));
              reds[i] = (int) (fclr + (incrRG * i));
              // Alpha is the same for every sample: minAlpha 0 gives 255, 0.5 gives 127.
              alphas[i] = (int) (255 - minAlpha * 255);
          }

          int a = 0;

          for (i = (int) (steps1); i < (int) (steps1 + steps2); i++) {
              blues[i] = (int) (hclb + (incrBGa * (a)));
              greens[i] = (int) (hclg + (incrGGa * (a)));
              reds[i] = (int) (hclr + (incrRGa * (a)));
              alphas[i] = (int) (255 - minAlpha * 255);
              a++;
          }

          a = 0;

          // The last segment runs up to full, so every sample gets a color whatever the rounding
          // of the first two ends.
          for (i = (int) (steps1 + steps2); i < full; i++) {
              blues[i] = (int) (halb + (incrBGb * (a)));
              greens[i] = (int) (halg + (incrGGb * (a)));
              reds[i] = (int) (halr + (incrRGb * (a)));
              alphas[i] = (int) (255 - minAlpha * 255);
              a++;
          }


    }

    /**Creates a 3-color ramp over an interval, with one level per step
     *@param interval Step between levels
     *@param pmin Minimum
     *@param pmax Maximum
     **/
    public ColorRamp(Color startColor, Color middleColor, Color endColor, float interval, float pmin, float pmax) {
	minValue = pmin;
	maxValue = pmax;

	// One level per whole interval, at least one: pmin 0, pmax 10, interval 2.5 give levels 0, 2.5, 5,
	// 7.5; pmax itself is not a level.
	int n = (int) ((pmax - pmin) / interval);

	if (n < 1) {
	    n = 1;
	}

	// No alphas are set, so colorAt(int) returns opaque colors and copy() returns null for this
	// ramp.
	reds = new int[n];
	greens = new int[n];
	blues = new int[n];
	levels = new float[n];
	float i;

	for (i = 0; i < n; i++) {
	    levels[(int) i] = pmin + i * interval;
	}

	int fclr, fclg, fclb, hclr, hclg, hclb, wclr, wclg, wclb;

	// A missing color falls back to gray 125, 125, 125.
	if (startColor != null) {
	    fclr = startColor.getRed();
	    fclg = startColor.getGreen();
	    fclb = startColor.getBlue();
	} else {
	    fclr = 125;
	    fclg = 125;
	    fclb = 125;
	}

	if (middleColor != null) {
	    hclr = middleColor.getRed();
	    hclg = middleColor.getGreen();
	    hclb = middleColor.getBlue();
	} else {
	    hclr = 125;
	    hclg = 125;
	    hclb = 125;
	}

	if (endColor != null) {
	    wclr = endColor.getRed();
	    wclg = endColor.getGreen();
	    wclb = endColor.getBlue();
	} else {
	    wclr = 125;
	    wclg = 125;
	    wclb = 125;
	}

	// The first n / 2 samples run from the first color toward the middle one, the rest from the
	// middle toward the end; n 5 splits into 2 and 3.
	float incrRG = (float) (hclr - fclr) / (float) (n / 2);
	float incrGG = (float) (hclg - fclg) / (float) (n / 2);
	float incrBG = (float) (hclb - fclb) / (float) (n / 2);

	for (i = 0; i < n / 2; i++) {
	    blues[(int) i] = (int) (fclb + (incrBG * i));
	    greens[(int) i] = (int) (fclg + (incrGG * i));
	    reds[(int) i] = (int) (fclr + (incrRG * i));
	}

	float incrRGb = (float) (wclr - hclr) / (float) Math.max(1, n / 2);
	float incrGGb = (float) (wclg - hclg) / (float) Math.max(1, n / 2);
	float incrBGb = (float) (wclb - hclb) / (float) Math.max(1, n / 2);

	for (i = (float) (n / 2); i < (float) n; i++) {
	    float iab = (i - (n / 2));
	    blues[(int) i] = (int) (hclb + (incrBGb * (iab)));
	    greens[(int) i] = (int) (hclg + (incrGGb * (iab)));
	    reds[(int) i] = (int) (hclr + (incrRGb * (iab)));
	}

    }

    /**Creates 3-color ramp, example: ColorRamp(Color.BLUE, Color.YELLOW, Color.RED, 100, 0);
     *@param startColor Color at first point
     *@param middleColor Color at midpoint
     *@param endColor Color at end
     *@param ncol number of samples
     *@param minAlpha -- how transparent
     **/
    public ColorRamp(Color startColor, Color middleColor, Color endColor, int ncol, double minAlpha) {
	int n = ncol;

	// Fewer than one sample is treated as one. All three colors must be non-null.
	if (n < 1) {
	    n = 1;
	}

	reds = new int[n];
	greens = new int[n];
	blues = new int[n];

	alphas = new int[n];

	float i;
	int fclr, fclg, fclb, hclr, hclg, hclb, wclr, wclg, wclb;
	fclr = startColor.getRed();
	fclg = startColor.getGreen();
	fclb = startColor.getBlue();

	hclr = middleColor.getRed();
	hclg = middleColor.getGreen();
	hclb = middleColor.getBlue();

	wclr = endColor.getRed();
	wclg = endColor.getGreen();
	wclb = endColor.getBlue();

	// Same halving as the interval constructor: for n 256 the middle color is reached at sample
	// 128.
	float incrRG = (float) (hclr - fclr) / (float) (n / 2);
	float incrGG = (float) (hclg - fclg) / (float) (n / 2);
	float incrBG = (float) (hclb - fclb) / (float) (n / 2);

	for (i = 0; i < n / 2; i++) {
	    blues[(int) i] = (int) (fclb + (incrBG * i));
	    greens[(int) i] = (int) (fclg + (incrGG * i));
	    reds[(int) i] = (int) (fclr + (incrRG * i));
	    alphas[(int) i] = (int) (255 - minAlpha * 255);
	}

	float incrRGb = (float) (wclr - hclr) / (float) Math.max(1, n / 2);
	float incrGGb = (float) (wclg - hclg) / (float) Math.max(1, n / 2);
	float incrBGb = (float) (wclb - hclb) / (float) Math.max(1, n / 2);

	for (i = (float) (n / 2); i < (float) n; i++) {
	    float iab = (i - (n / 2));
	    blues[(int) i] = (int) (hclb + (incrBGb * (iab)));
	    greens[(int) i] = (int) (hclg + (incrGGb * (iab)));
	    reds[(int) i] = (int) (hclr + (incrRGb * (iab)));
	    alphas[(int) i] = (int) (255 - minAlpha * 255);
	}

    }

    public ColorRamp() {
	//empty constructor, used by copy()
    }

    /**Return color from double value
    */
    public Color colorAt(double value) {
	// Maps a value through the positions; only ramps built from values and colors, or copied from
	// one, have them, and all others give gray. Values more than 1e-6 outside min to max give gray
	// too.
	int i = -1;

	if (positions == null) {
	    return Color.gray;
	}

	if ((value < minValue) && (Math.abs(minValue - value) > 0.000001)) {
	    return Color.gray;
	}

	if ((value > maxValue) && (Math.abs(value - maxValue) > 0.000001)) {
	    return Color.gray;
	}

	// Positions are taken as ascending. Finds the band [positions[ii], positions[ii + 1]); the
	// last band also takes values at or past its upper end.
	for (int ii = 0; ii < positions.length - 1; ii++) {
	    if (value >= positions[ii]) {
		if (value < positions[ii + 1]) {
		    i = ii;
		    break;
		} else if (ii == positions.length - 2) {        //attach one last band...
		    i = ii;
		    break;
		}
	    }
	}

	//very last check
	if ((value >= positions[positions.length - 1]) && (value <= positions[positions.length - 1] + 0.000001)) {
	    // A value within 1e-6 above the last position uses the last color exactly.
	    i = positions.length - 1;
	}

	// Values below the first position, though within the min tolerance, find no band.
	if (i == -1) {
	    return Color.gray;
	} else {
	    // Raw mode returns the band's lower color without blending.
	    if (rawColors == true) {
            Color result = new Color(reds[i], greens[i], blues[i], alphas[i]);
            return result;
		}
	}

	double c1 = 0.0;
	int r, g, b, a;

	//interpolate between this position and the next one
	if (i < positions.length - 1) {
	    // Linear blend within the band: positions 0 and 10, value 2.5 and reds 0 and 200 give red
	    // 50. Results truncate toward zero.
	    c1 = ((value - positions[i]) / (positions[i + 1] - positions[i]));
	    r = reds[i] + (int) ((reds[i + 1] - reds[i]) * c1);
	    g = greens[i] + (int) ((greens[i + 1] - greens[i]) * c1);
	    b = blues[i] + (int) ((blues[i + 1] - blues[i]) * c1);
	    a = alphas[i] + (int) ((alphas[i + 1] - alphas[i]) * c1);
	} else {
        // At the last position c1 is 0, so the last color is returned as is.
        c1 = 0.0;

	    r = reds[i] + (int) ((reds[i]) * c1);
	    g = greens[i] + (int) ((greens[i]) * c1);
	    b = blues[i] + (int) ((blues[i]) * c1);
	    a = alphas[i] + (int) ((alphas[i]) * c1);
	}

	// Clamps each channel to 0..255, which Color requires; values past the last position blend
	// beyond the band's end and can leave that range.
	if (r > 255) {
	    r = 255;
	}

	if (r < 0) {
	    r = 0;
	}

	if (g > 255) {
	    g = 255;
	}

	if (g < 0) {
	    g = 0;
	}

	if (b > 255) {
	    b = 255;
	}

	if (b < 0) {
	    b = 0;
	}

	if (a > 255) {
	    a = 255;
	}

	if (a < 0) {
	    a = 0;
	}

	Color result = new Color(r, g, b, a);
	return result;
    }

    /**Creates ramp with double values, example: ColorRamp(values, colors);
     *@param values Values for each color [same length]
     *@param clr Colors
     **/
    public ColorRamp(double values[], Color clr[]) {
	// Colors are read in step with values, so clr must hold at least values.length entries. Min
	// and max start at 1E33 and -1E33 so the first value sets both.
	minValue = 1E33;
	maxValue = -1E33;

	//load data and create ramp
	reds = new int[values.length];
	greens = new int[values.length];
	blues = new int[values.length];
	alphas = new int[values.length];

        positions = new double[values.length];
	for (int i = 0; i < values.length; i++) {
	    reds[i] = clr[i].getRed();
	    greens[i] = clr[i].getGreen();
	    blues[i] = clr[i].getBlue();
	    alphas[i] = clr[i].getAlpha();
	    positions[i] = values[i];

	    //min and max
	    if (positions[i] < minValue) {
		minValue = positions[i];
	    }

	    if (positions[i] > maxValue) {
		maxValue = positions[i];
	    }
	}
    }

	/**Create a copy of this color-ramp
	*@return copy of this color ramp (deep)
	*/
	public ColorRamp copy() {
		// Deep copy; returns null when any of the four color arrays is missing, as for ramps built
		// by the interval constructor.
		ColorRamp ramp = new ColorRamp();
		if (this.alphas != null && this.blues != null && this.greens != null && this.reds != null) {
			ramp.alphas = new int[this.alphas.length];
			ramp.blues = new int[this.blues.length];
			ramp.greens = new int[this.greens.length];
			ramp.reds = new int[this.reds.length];
			for (int i=0; i<this.alphas.length; i++) {
				//copy values
				ramp.alphas[i] = this.alphas[i];
				ramp.blues[i] = this.blues[i];
				ramp.greens[i] = this.greens[i];
				ramp.reds[i] = this.reds[i];
			}
			if (this.positions != null) {
				//copy also positions
				ramp.positions = new double[this.positions.length];
				for (int i=0; i<ramp.positions.length; i++) {
					ramp.positions[i] = this.positions[i];
				}
			}
			
			if (this.levels != null) {
				//copy also levels
				ramp.levels = new float[this.levels.length];
				for (int i=0; i<this.levels.length; i++) {
					ramp.levels[i] = this.levels[i];
				}
			}
			
			//copy other parameters
			ramp.halfPi = this.halfPi;
			ramp.interpolation = this.interpolation;
			ramp.paletteType = this.paletteType;
			ramp.lastIndex = this.lastIndex;
			ramp.rawColors = this.rawColors;
			ramp.minValue = this.minValue;
			ramp.maxValue = this.maxValue;

		} else {
			return null;
		}
		
		return ramp;
	}
	
    /**
     * Returns the ramp's own array, not a copy; writes to it change the ramp.
     */
    public int[] getAlphas() {
	return this.alphas;
    }
    /**Length of rbg-color arrays*/
    public int getLength() {
	return this.reds.length;
    }
    public int[] getBlues() {
	return this.blues;
    }
    public int[] getGreens() {
	return this.greens;
    }
    public int[] getReds() {
	return this.reds;
    }
    /**Set color interpretation mode to RGB-raw values*/
    public void setRawColors(boolean flag) {
	rawColors = flag;
    }
    /**Set minimum value*/
    public void setMinValue(double minValue) {
	this.minValue = minValue;
    }
    /**Set maximum value*/
    public void setMaxValue(double maxValue) {
	this.maxValue = maxValue;
    }

    /**Return color from float value
    */
    public Color colorAt(float value) {

	// Only an exact float match against a level gives a color; anything else, or a ramp without
	// levels, gives black.
	if (levels != null) {
	    for (int i = 0; i < levels.length; i++) {
		if ((value == levels[i]) && (i < reds.length)) {
		    return new Color(reds[i], greens[i], blues[i]);
		}
	    }
	}

	return Color.BLACK;
    }

    /**Return low data boundary*/
    public double getMinValue() {
	return minValue;
    }

    /**Return high data boundary*/
    public double getMaxValue() {
	return maxValue;
    }

    public Color colorAt(int value) {
	// Indices past the end use the last sample; negative ones are not clamped.
	if (value > reds.length - 1) {
	    value = reds.length - 1;
	}

	// Ramps without alphas give opaque colors.
	if (alphas != null) {
	    return new Color(reds[value], greens[value], blues[value], alphas[value]);
	}
	return new Color(reds[value], greens[value], blues[value]);
    }
}
