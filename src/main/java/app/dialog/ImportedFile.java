package app.dialog;

import java.awt.Color;
import java.awt.Window;

import app.ui2.BoundingBox;

/**
 * A data file placed in the model by a dialog, e.g. the raster or image of a vertical slice, as
 * the main window loads it: the file, its place and the colours a raster is drawn in.
 */
public interface ImportedFile {

    /** the window the file was chosen in */
    Window getOwner();

    /** path of the file */
    String getName();

    /** the name the file is shown under */
    String getSliceName();

    /** the box the file is placed in */
    BoundingBox getExtent();

    /** the low colour of the ramp a raster is coloured with */
    Color getLowColor();

    /** the middle colour of the ramp */
    Color getMidColor();

    /** the high colour of the ramp */
    Color getHighColor();

    /** the contour interval the raster is coloured in steps of, in its value units */
    float getInterval();

    /** the vertical exaggeration of the hill shading; 0 draws the raster unshaded */
    float getShading();

    /** Whether the grid is coloured on a logarithmic scale (the main window's contour image). */
    boolean isLogarithmic();

    /** the stop of the middle colour in a four-colour ramp; a three-colour ramp does not read it */
    float getMidStop();

    /** the stop of the high colour in a four-colour ramp; a three-colour ramp does not read it */
    float getHighStop();
}
