package app.dialog;

import java.awt.Window;

import app.ui2.BoundingBox;

/**
 * A data file placed in the model by a dialog, e.g. the raster or image of a vertical slice, as
 * the main window loads it: the file, its place and the texts of its legend.
 */
public interface ImportedFile {

    /** the window the file was chosen in */
    Window getOwner();

    /** path of the file */
    String getName();

    /** the box the file is placed in */
    BoundingBox getExtent();

    String getLabel();

    String getUnit();

    String getNote();

    int getWidth();

    int getHeight();

    /** Whether the grid is coloured on a logarithmic scale (the main window's contour image). */
    boolean getOriginX();

    float getStepX();

    float getOriginY();
}
