/*
 * Holds grid surface display settings as public fields: four colours, a type code, class and
 * contour intervals, shading, transparency, and switches for surfaces and contours. The
 * constructor and setRange keep classInterval at one hundredth of the value range. writeXml saves
 * every field except the range bounds as one self-closing GRIDLAYOUT element.
 */
package app;

import java.awt.Color;
import java.io.PrintWriter;

public class GridLayout2 {

    public Color color1;
    public Color color2;
    public Color color3;
    public Color color4;
    public int type;
    public float classInterval;
    public float shadingLevel;
    public float transparency2D;
    public float transparency3D;

    //Contour settings
    public boolean contours2D = false;
    public boolean contours3D = false;
    public float contourInterval = 0;
    public boolean surfaceOn2D = true;
    public boolean surfaceOn3D = true;

    public double rangeMin = 0;
    public double rangeMax = 100;

    public GridLayout2() {
        color1 = new Color(0, 0, 255);
        color2 = new Color(255, 255, 0);
        color3 = new Color(255, 0, 0);
        // Color.blue has the same RGB values as color1, so both start as pure blue.
        color4 = Color.blue;
        type = 1;
        // rangeMin and rangeMax already hold 0 and 100 from their initializers, which gives an
        // interval of 1.0.
        classInterval = (float) ((rangeMax - rangeMin) / 100);
        shadingLevel = 0;
        transparency2D = 0;
        transparency3D = 0;
    }

    /**
     * Colours go out as the packed ARGB ints from getRGB, which are negative for opaque colours;
     * pure blue is written as -16776961. The writer is flushed after the single line.
     */
    public void writeXml(PrintWriter out) {
        StringBuffer op = new StringBuffer();
        op.append("<GRIDLAYOUT ");
        op.append(" COLOR1=\"");
        op.append(color1.getRGB());
        op.append("\" COLOR2=\"");
        op.append(color2.getRGB());
        op.append("\" COLOR3=\"");
        op.append(color3.getRGB());
        op.append("\" COLOR4=\"");
        op.append(color4.getRGB());
        op.append("\" TYPE=\"");
        op.append(type);
        op.append("\" CLASSINTERVAL=\"");
        op.append(Float.toString(classInterval));
        op.append("\" SHADING=\"");
        op.append(Float.toString(shadingLevel));
        op.append("\" CONTOURINTERVAL=\"");
        op.append(Float.toString(contourInterval));
        op.append("\" CONTOURS2D=\"");
        op.append(Boolean.toString(contours2D));
        op.append("\" CONTOURS3D=\"");
        op.append(Boolean.toString(contours3D));
        op.append("\" SURFACEON2D=\"");
        op.append(Boolean.toString(surfaceOn2D));
        op.append("\" SURFACEON3D=\"");
        op.append(Boolean.toString(surfaceOn3D));
        op.append("\" TRANSPARENCY2D=\"");
        op.append(Float.toString(transparency2D));
        op.append("\" TRANSPARENCY3D=\"");
        op.append(Float.toString(transparency3D));
        op.append("\" />");

        out.println(op.toString());
        out.flush();
    }

    /**
     * The interval is the span divided by 100, so setRange(-50, 50) gives 1.0 and a reversed pair
     * gives a negative interval.
     */
    public void setRange(double min, double max) {
        rangeMin = min;
        rangeMax = max;
        classInterval = (float) ((rangeMax - rangeMin) / 100);
    }
}
