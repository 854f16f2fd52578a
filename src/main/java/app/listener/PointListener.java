/*
 * Callback that receives one point's coordinates, value and angle, plus an arbitrary object.
 */
package app.listener;

/**
 * receives points
 *
 */

public interface PointListener {

    public void onPoint(double x, double y, double value, double angle, Object thisListener);
}
