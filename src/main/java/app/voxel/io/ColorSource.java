package app.voxel.io;

import java.awt.Color;

/**
 * Gives the colour of a cell from its value and its saturation value.
 */
public interface ColorSource {
	Color colorForValue(float value, float saturation);
}
