package grid;

import app.math.Point3d;

/** A rectangular cell with 8 corner points and their values */
public class Frame2 {

    /* 8 Werte der Punkte 0..7 */
    float[] values = new float[8];
    /*
     * 8 Punkte des Frames korrespondierend zu den Werten
     */
    public Point3d[] cells = new Point3d[8];

    /**
     * Fills every slot, so the cells array never holds null after construction.
     */
    public Frame2() {
        /* Alle 8 Punkte der Zelle anlegen */
        for (int i = 0; i < 8; i++) {
            cells[i] = new Point3d();
        }
    }
}
