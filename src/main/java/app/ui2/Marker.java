/*
 * Stores an integer index with a position narrowed from double to float.
 */
package app.ui2;

public class Marker {
    public int index;
    public Marker(int n, double x, double y) {
        index = n;
        this.x = (float) x;
        this.y = (float) y;
    }
    public float x;
    public float y;
}
