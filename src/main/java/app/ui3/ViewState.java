package app.ui3;

/**
 * One view of the plot panel: offset and scale, kept in the panel's view history.
 */
class ViewState {
    final float offsetX;
    final float offsetY;
    final float scale;

    ViewState(float offsetX, float offsetY, float scale) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }
}
