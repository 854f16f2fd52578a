package app.render;

/**
 * Holds three shading scale factors.
 * Each setter takes a percentage-like value and maps it so that 50 gives a factor of 1.
 */

public class ShadingScale {

	private static float firstScale = 1;
	private static float secondScale = 1;
	private static float thirdScale = 1;

	public static void setFirstScale(float val) {
		
		// Linear map: 0 gives 0, 50 gives 1, 100 gives 2; inputs below 0 give negative factors.
		firstScale = 1+(val-50f)/50f;
		
	}

	public static void setSecondScale(float val) {
		
		secondScale = 1+(val-50f)/50f;
		
	}

	public static void setThirdScale(float val) {
		
		thirdScale = 1+(val-50f)/50f;
		
	}

}
