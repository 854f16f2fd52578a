/*
 * Draws statistics of one point data set in a Swing panel as a histogram, box plot, probability
 * plot or QQ plot, or draws a directional dataset as a magnitude or phase rose. paintComponent
 * picks a draw method by mode; each one sets the shared scale, offset, origin and axis-end fields,
 * renders into a new offscreen image, rescales it and paints it. drawCutLines, drawEllipseOverlay,
 * mouseMoved and mouseReleased reuse those fields to turn data values into pixels or pixels back
 * into data values, so they follow whichever mode was drawn last. Double left-clicks add
 * thresholds to the controller and right-clicks remove them. setController must be called before
 * setData, because setData clears controller.thresholds.
 */
package torlevan;

import app.math.Point3d;
import app.ui2.ArrayUtils;
import app.ui2.ColorRamp;
import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

/**
 * A class to provide graphical displays of spatial data statistics.
 */
public class DistributionPlot extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {

    private static String formatPattern = "########.##";
    /**
     * Shared by all instances; each constructor replaces it with a formatter whose separators are
     * fixed, so the pattern above applies only until the first panel is built.
     */
    private static DecimalFormat formatter = new DecimalFormat(formatPattern);

    /**
     * Statistics being drawn; while null, paintComponent draws only an empty string.
     */
    private PointDataStatistics data = null;

    /**
     * Supplies thresholds, the threshold mode, the angle, tolerance and range values and the
     * coordinate display; setData, drawCutLines, drawEllipseOverlay and the mouse handlers all
     * dereference it.
     */
    TorlevanPanel controller = null;
    TorlevanDialog mainWindow = null;

    /**
     * Rebuilt by every draw method on each paint, so clearing it only drops the reference.
     */
    BufferedImage buffer = null;

    /**
     * Histogram bins are fetched again on every histogram paint; extremes, quantiles and values
     * are fetched once, on first use, and are reset to null by setData.
     */
    Vector points = null;
    HashMap extremes = null;
    Vector quantiles = null;
    double[][] values = null;

    /**
     * Any other value, such as 5, reaches the default branch and draws only an empty string.
     */
    private int mode = 1;   //1==histogram; 2==boxplot; 3==probability plot; 4==qqplot; 6== Magnitude rose diagram;  7== Phase rose diagram

    /**
     * Pixels per data unit; a value v is drawn at originX + (v - xOffset) * xScale and originY -
     * (v - yOffset) * yScale, and the mouse handlers invert this with the same constants 30 and 50
     * used for the origin.
     */
    private double xScale = 1.0;
    private double yScale = 1.0;
    private double xOffset = 0.0;
    private double yOffset = 0.0;
    private int originX = 0;
    private int originY = -1;
    /**
     * Pixel ends of the axes; drawCutLines uses them to set the length of threshold lines.
     */
    private int axisEndX = 1;
    private int axisTopY = 0;

    /**
     * Set from outside; setData turns it off so lines for an old data set are not drawn over a new
     * one.
     */
    private boolean showSelection = false;
    /**
     * Enables the tolerance sector and ellipse overlay, which only the rose modes draw.
     */
    private boolean showAngle = false;

    /**
     * Chooses integer histogram bins over the regular ones.
     */
    private boolean useAlternate = false;

    /**
     * Source for both rose modes; mouseReleased sets it to null after each threshold edit.
     */
    protected EmpiricalTorlevan dataset = null;

    /**
     * Semi-axis lengths set by setEllipse and drawn by drawEllipseOverlay.
     */
    private double minorAxis = 0.0;
    private double majorAxis = 0.0;

    public DistributionPlot()
    {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');

        // Keeps at least one integer digit and up to three decimals, so labels read 0.5 rather
        // than .5, and 12.34567 prints as 12.346 whatever the default locale's separators are.
        formatter = new DecimalFormat("########0.###",dfs);

        setBackground(Color.WHITE);

        addMouseMotionListener(this);
        addMouseListener(this);

        setVisible(true);
    }

    /**
     * Draws the current mode into the panel; threshold lines are painted onto the same context
     * after the image, so they appear on top and use the scale fields the mode draw has just set.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        if(data !=null)
        {
            switch(mode)
            {
                case 1: { drawHistogram(g); break; }
                case 2: { drawExtremes(g); break; }
                case 3: { drawProbabilityPlot(g); break; }
                case 4: { drawQQPlot(g); break; }
                case 6: { drawMagnitudeRose(g); break; }
                case 7: { drawPhaseRose(g); break; }
                default: g.drawString("", 10,10); break;
            }

            if(showSelection)
                drawCutLines(g);
        }
        else g.drawString("", 10,10);

        g.dispose();
    }

    /**
     * Bins arrive as points with x the lower edge, y the upper edge and z the count. A first pass
     * finds the highest count and the overall edge range so that bars fill three quarters of the
     * panel; a second pass draws edge ticks and bars, then the mean line.
     */
    private void drawHistogram(Graphics g)
    {
        // Sentinels that the first bin always replaces, as long as its values lie within plus or
        // minus 1.0E33.
        int maxY = -1;
        double minX = 1.0E33;
        double maxX = -1.0E33;

        if(useAlternate)
            points = data.getIntegerHistogramBins();
        else points = data.getHistogramBins();

        for(int i=0; i<points.size();i++)
        {
            double X1 = ((Point3d) points.get(i)).x;
            double X2 = ((Point3d) points.get(i)).y;
            int Y = (int) ((Point3d) points.get(i)).z;

            if(maxY < Y)
                maxY = Y;

            if(minX > X1)
                minX = X1;

            if(maxX < X2)
                maxX = X2;
        }

        // Example: a 400 by 300 panel with bins from 0 to 10 and a top count of 20 gives yScale =
        // 225 / 20 = 11.25 and xScale = 300 / 10 = 30.
        yScale = ((double) (getHeight()-(getHeight() / 4)) / (double) maxY);
        xScale = (double) (getWidth()-(getWidth()/4)) / (maxX - minX);

        // With xOffset at the lowest edge and yOffset at zero, the mouse maps back to a point
        // value and a count.
        xOffset = minX;
        yOffset = 0.0;

        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB );
        Graphics graphics = buffer.getGraphics();

        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(Color.gray);
        graphics.drawRoundRect(2,2,getWidth()-4,getHeight()-4,10,10);
        graphics.setColor(Color.BLACK);

        // The origin sits 30 pixels from the left and 50 above the bottom; mouseMoved and
        // mouseReleased hard-code the same numbers, so both must change together.
        originX = 30;
        originY = getHeight() -50;

        // With the example above, the x axis ends at 30 + 10 * 30 = 330 pixels.
        axisEndX = 30 + (int) ((maxX - minX) * xScale);
        axisTopY = (getHeight() - 50) - ((int) (yScale * maxY));

        graphics.drawLine( originX, originY, axisEndX, originY);
        graphics.drawLine(originX, originY, originX, axisTopY);
        // Writes the axis title one letter per 10 pixels down a column 25 pixels left of the axis,
        // around the y pixel (originY - axisTopY) / 2.
        graphics.drawString("c",originX-25,((originY-axisTopY)/2)-20); graphics.drawString("o",originX-25,((originY-axisTopY)/2)-10); graphics.drawString("u",originX-25,((originY-axisTopY)/2)); graphics.drawString("n",originX-25,((originY-axisTopY)/2)+10);
        graphics.drawString("t",originX-25,((originY-axisTopY)/2)+20); graphics.drawString("s", originX-25,((originY-axisTopY)/2)+30);
        // Min, mean and max labels sit at their own x positions, shifted 10 pixels left to roughly
        // centre the text.
        graphics.drawString(formatter.format(data.min),(int) (originX+((data.min-minX)*xScale))-10,originY+20);
        graphics.drawString(formatter.format(data.mean),(int) (originX+((data.mean-minX)*xScale))-10,originY+20);
        graphics.drawString(formatter.format(data.max),(int) (originX+((data.max-minX)*xScale))-10,originY+20);
        graphics.drawString("point value",(originY-originX)/2,originY+40);

        // The top of the y axis is labelled with the highest bin count.
        graphics.drawString(formatter.format(maxY),originX-20,axisTopY);

        for(int i=0; i<points.size();i++)
        {
            double X1 = ((Point3d) points.get(i)).x - minX;
            double X2 = ((Point3d) points.get(i)).y - minX;
            int Y = (int) ((Point3d) points.get(i)).z;

            graphics.setColor(Color.BLACK);
            graphics.drawLine((int) (originX + (X1*xScale)),originY, (int) (originX + (X1*xScale)),originY+5);
            graphics.drawLine((int) (originX + (X2*xScale)),originY, (int) (originX + (X2*xScale)),originY+5);

            // Bar width is upper minus lower edge times xScale and height is count times yScale,
            // with the top at originY minus that height.
            graphics.drawRect( (int) (originX + (X1*xScale)), originY - ((int) (yScale * Y)),((int) ((((Point3d) points.get(i)).y - ((Point3d) points.get(i)).x)*xScale)),(int) (yScale * Y));

            graphics.setColor(Color.BLUE);
            // The fill covers the top and left edges of the outline just drawn, so the outline
            // drawn after it is what leaves a full black border.
            graphics.fillRect( (int) (originX + (X1*xScale)), originY - ((int) (yScale * Y)),((int) ((((Point3d) points.get(i)).y - ((Point3d) points.get(i)).x)*xScale)),(int) (yScale * Y));

            graphics.setColor(Color.BLACK);

            graphics.drawRect( (int) (originX + (X1*xScale)), originY - ((int) (yScale * Y)),((int) ((((Point3d) points.get(i)).y - ((Point3d) points.get(i)).x)*xScale)),(int) (yScale * Y));
        }

        graphics.setColor(Color.ORANGE);
        // The mean line extends 10 pixels past both ends of the y axis.
        graphics.drawLine((int) (originX+((data.mean-minX)*xScale)),originY + 10, (int) (originX+((data.mean-minX)*xScale)),axisTopY-10);

        // Callers pass the panel size, which is also the size the buffer was created with.
        buffer = scaleImage(buffer, getWidth(), getHeight());

        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Draws a box plot on a value axis: the box spans Q1 to Q3 between x units 1 and 2, whiskers
     * run at x 1.5 to the mild outlier bounds, an orange line marks the median and each extreme
     * value is a circle on the whisker line.
     */
    private void drawExtremes(Graphics g)
    {
        // Cached until setData replaces the data.
        if(extremes == null)
            extremes = data.getExtremeValues();

        double minY = data.min;
        double maxY = data.max;

        double medianY = data.median;
        double[] quartiles = data.quartiles;

        double Q1 = quartiles[0];
        double Q3 = quartiles[1];

        double[] mildOutlierBounds = data.mildOutlierBounds;

        double lowerLimit = mildOutlierBounds[0];
        double upperLimit = mildOutlierBounds[1];

        // When a bound is NaN the whisker collapses onto the matching box edge.
        if(Double.isNaN(lowerLimit)) lowerLimit = Q1;
        if(Double.isNaN(upperLimit)) upperLimit = Q3;

        // Either vector may be absent; the loops below skip a null one, and their elements must be
        // Double.
        Vector lowerEx = (Vector) extremes.get("LowerExtremes");
        Vector upperEx =(Vector) extremes.get("UpperExtremes");

        // Example: values from 0 to 50 on a 300 pixel panel give 225 / 50 = 4.5 pixels per unit,
        // so a median of 20 is drawn 90 pixels above the origin.
        yScale = ((double) (getHeight()-(getHeight() / 4)) / (maxY - minY));
        // The x axis is three abstract units wide, leaving one unit of space either side of the
        // box.
        xScale = (double) (getWidth()-(getWidth()/4)) / (double) 3;

        xOffset = 0.0;
        // yOffset is the minimum so that the mouse maps back to a data value along y.
        yOffset = minY;

        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB );
        Graphics graphics = buffer.getGraphics();

        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(Color.gray);
        graphics.drawRoundRect(2,2,getWidth()-4,getHeight()-4,10,10);
        graphics.setColor(Color.BLACK);

        originX = 30;
        originY = getHeight() -50;

        axisEndX = 30 + (int) (3 * xScale);
        axisTopY = (getHeight() - 50) - ((int) (yScale * (maxY-minY)));

        graphics.drawLine( originX, originY, axisEndX, originY);
        graphics.drawLine(originX, originY, originX, axisTopY);

        graphics.drawString("v",originX-25,((originY-axisTopY)/2)-20); graphics.drawString("a",originX-25,((originY-axisTopY)/2)-10); graphics.drawString("l",originX-25,((originY-axisTopY)/2)); graphics.drawString("u",originX-25,((originY-axisTopY)/2)+10); graphics.drawString("e",originX-25,((originY-axisTopY)/2)+20); graphics.drawString("s", originX-25,((originY-axisTopY)/2)+30);

        // The single category under the box is labelled 1 at x 1.5.
        graphics.drawString(formatter.format(1.0),(int) (originX+((1.5)*xScale))-2,originY+20);

        graphics.drawString(formatter.format(maxY),originX-20,axisTopY);
        graphics.drawString(formatter.format(minY),originX-20,originY+10);

        graphics.drawLine(originX-5, originY - (int) (yScale * (medianY - minY)), originX, originY - (int) (yScale * (medianY - minY)));

        graphics.setColor(Color.BLUE);
        // The whisker runs vertically between the two limits; the two lines after it are caps from
        // x 1.3 to x 1.7.
        graphics.drawLine( (int) (originX + (1.5 * xScale)), originY - ((int) (yScale * (upperLimit - minY))), ((int) (originX + (1.5 * xScale))),originY - (int) (yScale * (lowerLimit - minY)));
        graphics.drawLine((int) (originX + (1.3 * xScale)), originY - ((int) (yScale * (upperLimit - minY))), ((int) (originX + (1.7 * xScale))),originY - (int) (yScale * (upperLimit - minY)));

        graphics.drawLine((int) (originX + (1.3 * xScale)), originY - ((int) (yScale * (lowerLimit - minY))), ((int) (originX + (1.7 * xScale))),originY - (int) (yScale * (lowerLimit - minY)));

        graphics.setColor(Color.LIGHT_GRAY);
        // The box top is at Q3 and its height is Q3 - Q1; it is filled first and then outlined so
        // the border stays visible.
        graphics.fillRect( (int) (originX + (1.0 * xScale)), originY - ((int) (yScale * (Q3 - minY))),(int) (1.0 * xScale),(int) (yScale * (Q3 - Q1)));

        graphics.setColor(Color.BLUE);
        graphics.drawRect( (int) (originX + (1.0 * xScale)), originY - ((int) (yScale * (Q3 - minY))),(int) (1.0 * xScale),(int) (yScale * (Q3 - Q1)));

        graphics.setColor(Color.ORANGE);
        // The median line runs from the y axis to 10 pixels short of the axis end, with its value
        // printed 5 pixels above it near the axis.
        graphics.drawLine(originX, originY - ((int) (yScale * (medianY - minY))), axisEndX - 10,originY - ((int) (yScale * (medianY - minY))));
        graphics.drawString(formatter.format(medianY), (int) (originX+((0.1)*xScale))-2,originY - ((int) ((yScale * (medianY - minY)) + 5.0)));

        graphics.setColor(Color.BLACK);

        if(lowerEx !=null)
        {
            Double lowerValue = 0.0;

            // Circles are 10 pixels across and offset by half that so they centre on the value.
            int ovalWidth = 10;
            int ovalHeight = 10;

            for(int L =0; L<lowerEx.size(); L++)
            {
                lowerValue = (Double) lowerEx.get(L);

                graphics.drawOval( ((int) (originX + (1.5 * xScale))) - (ovalWidth / 2), originY - ((int) (yScale * (lowerValue - minY))) - (ovalHeight / 2), ovalWidth, ovalHeight);
            }
        }

        if(upperEx !=null)
        {
            Double upperValue = 0.0;

            int ovalWidth = 10;
            int ovalHeight = 10;

            for(int U =0; U<upperEx.size(); U++)
            {
                upperValue = (Double) upperEx.get(U);

                graphics.drawOval(((int) (originX + (1.5 * xScale))) - (ovalWidth / 2), originY - ((int) (yScale * (upperValue - minY))) - (ovalHeight / 2), ovalWidth, ovalHeight);
            }
        }

        buffer = scaleImage(buffer, getWidth(), getHeight());

        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Plots each data value against its probability between 0 and 1, with a gray reference line at
     * probability 0.5 and ticks for the minimum, mean and maximum.
     */
    private void drawProbabilityPlot(Graphics g)
    {
        // Fetched once and kept until setData; each row holds the probability in column 0 and the
        // data value in column 1.
        if(values == null)
            values = data.getQQPoints();

        double minY = data.min;
        double maxY = data.max;

        // The y axis runs from 0 to 1, so yScale is the axis height itself; on a 300 pixel panel
        // it is 225 and the 0.5 line lies 112 pixels above the origin.
        yScale = (double) (getHeight()-(getHeight() / 4)) / 1.0;
        xScale = (double) (getWidth()-(getWidth()/4)) / (maxY - minY);

        yOffset = 0.0;
        xOffset = minY;

        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB );
        Graphics graphics = buffer.getGraphics();

        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(Color.gray);
        graphics.drawRoundRect(2,2,getWidth()-4,getHeight()-4,10,10);
        graphics.setColor(Color.BLACK);

        originX = 30;
        originY = getHeight() -50;

        axisEndX = 30 + (int) ((maxY-minY) * xScale);
        axisTopY = (getHeight() - 50) - ((int) (yScale * (1.0)));

        graphics.drawLine( originX, originY, axisEndX, originY);
        graphics.drawLine(originX, originY, originX, axisTopY);

        graphics.drawString("p",originX-25,((originY-axisTopY)/2)-20); graphics.drawString("r",originX-25,((originY-axisTopY)/2)-10); graphics.drawString("o",originX-25,((originY-axisTopY)/2)); graphics.drawString("b",originX-25,((originY-axisTopY)/2)+10);
        graphics.drawString(".",originX-25,((originY-axisTopY)/2)+20);
        graphics.drawString("point value",(originY-originX)/2,originY+40);

        graphics.drawString(formatter.format(1.0),originX-20,axisTopY);
        graphics.drawString(formatter.format(0.0),originX-20,originY+10);

        graphics.setColor(Color.gray);
        graphics.drawLine(originX-5, (originY - ((int) (yScale * (.5)))), axisEndX-10, (originY - ((int) (yScale * (.5)))));

        graphics.setColor(Color.BLACK);
        graphics.drawLine(originX,originY,originX,originY+5);
        graphics.drawString(formatter.format(data.min),originX-10,originY+20);

        graphics.drawLine((int) (originX+((data.mean-minY)*xScale)),originY, (int) (originX+((data.mean-minY)*xScale)),originY+5);
        graphics.drawString(formatter.format(data.mean),(int) (originX+((data.mean-minY)*xScale))-10,originY+20);

        graphics.drawLine((int) (originX+((maxY-minY)*xScale)),originY, (int) (originX+((maxY-minY)*xScale)),originY+5);
        graphics.drawString(formatter.format(data.max),(int) (originX+((maxY-minY)*xScale))-10,originY+20);

        graphics.setColor(Color.BLUE);

        if(values!=null)
        {
            // Markers scale with the axis: 225 * 0.03 gives 6 pixels, and the offset of 3 centres
            // each one on its point.
            int pointSize = (int) (yScale * .03);
            int offset = pointSize / 2;

            for(int i=0; i<values.length; i++)
            {
                // Column 1 gives the x position and column 0 the height.
                graphics.fillOval(originX + ((int) ((values[i][1] - minY) * xScale))-offset, originY - ((int) (yScale * values[i][0]))-offset, pointSize, pointSize);
            }
        }

        buffer = scaleImage(buffer, getWidth(), getHeight());
        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Draws observed quantiles against theoretical normal quantiles: the x axis runs from
     * data.cdfMin to a fixed 4.0 and the y axis over the data range. Each point is a blue dot, and
     * consecutive points of the line arrays are joined by green segments.
     */
    private void drawQQPlot(Graphics g)
    {
        if(quantiles == null)
            quantiles = data.getQQPlotInfo();

        double minY = data.min;
        double maxY = data.max;

        double minX= data.cdfMin;
        double maxX = 4.0;

        // The loop below indexes the x and y arrays with qArray's length, so all three must be at
        // least that long; only column 1 of each is read.
        double[][] qArray = (double[][]) quantiles.get(0);
        double[][] xArray = (double[][]) quantiles.get(1);
        double[][] yArray = (double[][]) quantiles.get(2);

        yScale = (double) (getHeight()-(getHeight() / 4)) / (maxY - minY);
        xScale = (double) (getWidth()-(getWidth()/4)) / (maxX - minX);

        xOffset = minX;
        yOffset = minY;

        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB );
        Graphics graphics = buffer.getGraphics();

        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(Color.gray);
        graphics.drawRoundRect(2,2,getWidth()-4,getHeight()-4,10,10);
        graphics.setColor(Color.BLACK);

        originX = 30;
        originY = getHeight() -50;

        axisEndX = 30 + (int) ((maxX-minX) * xScale);
        axisTopY = (getHeight() - 50) - ((int) (yScale * (maxY-minY)));

        graphics.drawLine( originX, originY, axisEndX, originY);
        graphics.drawLine(originX, originY, originX, axisTopY);

        graphics.drawString("o",originX-25,((originY-axisTopY)/2)-40); graphics.drawString("r",originX-25,((originY-axisTopY)/2)-30); graphics.drawString("d",originX-25,((originY-axisTopY)/2)-20);  graphics.drawString("e",originX-25,((originY-axisTopY)/2)-10);
        graphics.drawString("r",originX-25,((originY-axisTopY)/2)); graphics.drawString("e",originX-25,((originY-axisTopY)/2)+10); graphics.drawString("d",originX-25,((originY-axisTopY)/2)+20);
        graphics.drawString("v",originX-25,((originY-axisTopY)/2)+40); graphics.drawString("a",originX-25,((originY-axisTopY)/2)+50); graphics.drawString("l",originX-25,((originY-axisTopY)/2)+60);
        graphics.drawString("u", originX-25,((originY-axisTopY)/2)+70); graphics.drawString("e",originX-25,((originY-axisTopY)/2)+80); graphics.drawString("s", originX-25,((originY-axisTopY)/2)+90);

        graphics.drawString("theoretical quantiles of normal distr.",originX+30,originY+40);

        // Ticks are labelled at whole numbers: xPos starts at -3 and the loop breaks once val
        // reaches 4, so labels run from -3 to 4, skipping any below minX; with minX = -2.5 they
        // are -2 through 4.
        double val = -4.0;

        // An unlabelled tick marks the origin itself.
        graphics.drawLine(originX, originY+5, originX, originY);

        while(val <= maxX)
        {
            double xPos = val + 1.0;

            if(xPos >= minX)
            {
                graphics.drawLine(originX+(int) ((xPos-minX)*xScale),originY+5,originX+(int) ((xPos-minX)*xScale),originY);
                graphics.drawString(formatter.format(xPos),(originX+(int) ((xPos-minX)*xScale))-2,(originY+20));
            }

            val++;

            if(val >= maxX)
                break;
        }

        graphics.drawString(formatter.format(maxY),originX-20,axisTopY);
        graphics.drawString(formatter.format(minY),originX-20,originY+10);

        if(quantiles!=null)
        {
            int pointSize = 8;
            int offset = pointSize / 2;

            for(int i=0; i<qArray.length;i++)
            {
                double q = qArray[i][1];
                double xValue = xArray[i][1];
                double yValue = yArray[i][1];

                graphics.setColor(Color.BLUE);
                graphics.fillOval(originX+((int) ((xValue - minX) * xScale))-offset, originY - ((int) (yScale * (q - minY)))-offset, pointSize, pointSize);

                graphics.setColor(Color.GREEN);

                // The last point has no successor, so it gets a dot but no segment.
                if(i < (qArray.length-1))
                {
                    double xPlus = xArray[i+1][1];
                    double yPlus = yArray[i+1][1];

                    graphics.drawLine(originX+((int) ((xValue - minX) * xScale)),originY - ((int) (yScale * (yValue - minY))),originX+((int) ((xPlus - minX) * xScale)),originY - ((int) (yScale * (yPlus - minY))));
                }
            }
        }

        buffer = scaleImage(buffer, getWidth(), getHeight());

        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Draws dataset sums as a polar chart: each entry of getSums is one 5 degree direction sector,
     * each row in it is one lag bin whose radius comes from getLagBounds, and column 0 is coloured
     * on a 100 step ramp between the minimum and maximum gamma.
     */
    private void drawMagnitudeRose(Graphics g)
    {
        // Without a torlevan dataset only the background shows.
        if(dataset == null)
            return;

        // The square plot extent is twice the largest lag on each side, so the outer circle has
        // radius maxLag.
        double maxRadius = dataset.getMaxLag();

        double minX = 0.0;
        double minY = 0.0;
        double maxX = minX + 2.0 * maxRadius;
        double maxY = minY + 2.0 * maxRadius;

        // The two scales differ on a non-square panel, which stretches the rose into an ellipse.
        yScale = (double) (getHeight()-(getHeight() / 4)) / (maxY-minY);
        xScale = (double) (getWidth()-(getWidth()/4)) / (maxX-minX);

        // Offsets of minus the radius make mouseMoved report coordinates relative to the centre:
        // at the centre pixel, maxLag + (-maxLag) gives 0.
        xOffset = minX-(maxX-minX)/2.0;
        yOffset = minY-(maxY-minY)/2.0;

        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB );
        Graphics graphics = buffer.getGraphics();

        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(Color.gray);
        graphics.drawRoundRect(2,2,getWidth()-4,getHeight()-4,10,10);
        graphics.setColor(Color.BLACK);

        originX = 30;
        originY = getHeight() -50;

        axisEndX = 30 + (int) ((maxX-minX) * xScale);
        axisTopY = (getHeight() - 50) - ((int) (yScale * (maxY-minY)));

        // maxX minus half the extent is the radius, so the centre lies one radius from the origin
        // on each axis.
        int centerX = (int) (originX + (maxX-((maxX-minX)/2.0)) * xScale);
        int centerY = (int) (originY - (maxY-((maxY-minY)/2.0)) * yScale);

        //Draw the centre lines for the rose
        graphics.drawLine( originX, (int) (originY - (maxY-((maxY-minY)/2.0)) * yScale), axisEndX, (int) (originY - (maxY-((maxY-minY)/2.0)) * yScale));
        graphics.drawLine((int) (originX + (maxX-((maxX-minX)/2.0)) * xScale), originY, (int) (originX + (maxX-((maxX-minX)/2.0)) * xScale), axisTopY);

        //Draw the compass labels
        graphics.drawString("N",centerX-3,axisTopY);
        graphics.drawString("S",centerX-3,originY+12);
        graphics.drawString("E",axisEndX+3,centerY+2);
        graphics.drawString("W",originX-12,centerY+2);

        graphics.setColor(Color.GRAY);
        graphics.drawOval(originX,axisTopY,(int) ((maxX-minX) * xScale),(int) ((maxY-minY) * yScale));

        ColorRamp colors = new ColorRamp(Color.blue, Color.yellow, Color.red, 100, 0.0);
        double increment = (dataset.getMaxGamma() - dataset.getMinGamma())/100.0;

        Vector rosePoints = dataset.getSums();
        double[] radii = dataset.getLagBounds();

        // Arc angles count counter-clockwise from east, and each sector subtracts 5 before
        // drawing, so the first spans 85 to 90 degrees, just clockwise of north, the second 80 to
        // 85, and so on clockwise.
        int startAngle = 90;
        int angleWidth = 5;

        for(int i=0; i < rosePoints.size(); i++)
        {
            startAngle = startAngle - angleWidth;

            // Bins are drawn from the outermost inward, so each smaller filled wedge covers the
            // centre of the larger ones and leaves one coloured ring per bin; radii must have at
            // least as many entries as each sector has rows.
            for(int j = ((double[][]) rosePoints.get(i)).length-1; j>=0; j--)
            {
                double value = ((double[][]) rosePoints.get(i))[j][0];
                double radius = radii[j];

                if(Double.isNaN(value))
                {
                    // A NaN bin gets only a gray outline and no fill.
                    graphics.setColor(Color.gray);
                    graphics.drawArc(centerX-(int) (radius * xScale), centerY-(int) (radius * yScale),(int) (2.0 * radius * xScale), (int) (2.0 * radius * yScale),startAngle,angleWidth);
                }
                else
                {
                    // The index is (value - minimum) / increment. Example:
                    // magnitudes from 0 to 10 give an increment of 0.1, so 2.5 maps to colour 25
                    // of the 100-step ramp.
                    int colorIndex = (int) MathUtil.round(((value - dataset.getMinGamma()) / increment),0);
                    graphics.setColor(colors.colorAt(colorIndex));

                    graphics.fillArc(centerX-(int) (radius * xScale), centerY-(int) (radius * yScale),(int) (2.0 * radius * xScale), (int) (2.0 * radius * yScale),startAngle,angleWidth);
                }
            }
        }

        buffer = scaleImage(buffer, getWidth(), getHeight());
        g.drawImage(buffer, 0, 0, this);

        // The overlay is drawn on the panel context after the image, over the rose.
        if(showAngle)
            drawEllipseOverlay(g);
    }

    /**
     * Uses the same layout and drawing order as drawMagnitudeRose but colours column 1 of each bin
     * against the minimum and maximum mean.
     */
    private void drawPhaseRose(Graphics g)
    {
        // As in drawMagnitudeRose, only the background shows without a dataset.
        if(dataset == null)
            return;

        double maxRadius = dataset.getMaxLag();

        double minX = 0.0;
        double minY = 0.0;
        double maxX = minX + 2.0 * maxRadius;
        double maxY = minY + 2.0 * maxRadius;

        yScale = (double) (getHeight()-(getHeight() / 4)) / (maxY-minY);
        xScale = (double) (getWidth()-(getWidth()/4)) / (maxX-minX);

        xOffset = minX-(maxX-minX)/2.0;
        yOffset = minY-(maxY-minY)/2.0;

        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB );
        Graphics graphics = buffer.getGraphics();

        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(Color.gray);
        graphics.drawRoundRect(2,2,getWidth()-4,getHeight()-4,10,10);
        graphics.setColor(Color.BLACK);

        originX = 30;
        originY = getHeight() -50;

        axisEndX = 30 + (int) ((maxX-minX) * xScale);
        axisTopY = (getHeight() - 50) - ((int) (yScale * (maxY-minY)));

        int centerX = (int) (originX + (maxX-((maxX-minX)/2.0)) * xScale);
        int centerY = (int) (originY - (maxY-((maxY-minY)/2.0)) * yScale);

        //Draw the centre lines for the rose
        graphics.drawLine( originX, (int) (originY - (maxY-((maxY-minY)/2.0)) * yScale), axisEndX, (int) (originY - (maxY-((maxY-minY)/2.0)) * yScale));
        graphics.drawLine((int) (originX + (maxX-((maxX-minX)/2.0)) * xScale), originY, (int) (originX + (maxX-((maxX-minX)/2.0)) * xScale), axisTopY);

        //Draw the compass labels
        graphics.drawString("N",centerX-3,axisTopY);
        graphics.drawString("S",centerX-3,originY+12);
        graphics.drawString("E",axisEndX+3,centerY+2);
        graphics.drawString("W",originX-12,centerY+2);

        graphics.setColor(Color.GRAY);
        graphics.drawOval(originX,axisTopY,(int) ((maxX-minX) * xScale),(int) ((maxY-minY) * yScale));

        ColorRamp colors = new ColorRamp(Color.blue, Color.yellow, Color.red, 100, 0.0);
        // Example: means from -180 to 180 give an increment of 3.6, so a mean of 0 maps to colour
        // 50.
        double increment = (dataset.getMaxMean() - dataset.getMinMean())/100.0;

        Vector rosePoints = dataset.getSums();
        double[] radii = dataset.getLagBounds();

        int startAngle = 90;
        int angleWidth = 5;

        for(int i=0; i < rosePoints.size(); i++)
        {
            startAngle = startAngle - angleWidth;

            for(int j = ((double[][]) rosePoints.get(i)).length-1; j>=0; j--)
            {
                double value = ((double[][]) rosePoints.get(i))[j][1];
                double radius = radii[j];

                if(Double.isNaN(value))
                {
                    graphics.setColor(Color.gray);
                    graphics.drawArc(centerX-(int) (radius * xScale), centerY-(int) (radius * yScale),(int) (2.0 * radius * xScale), (int) (2.0 * radius * yScale),startAngle,angleWidth);
                }
                else
                {
                    // Phase reads column 1; the index is (value - minimum) / increment as above.
                    int colorIndex = (int) MathUtil.round(((value - dataset.getMinMean()) / increment),0);
                    graphics.setColor(colors.colorAt(colorIndex));

                    graphics.fillArc(centerX-(int) (radius * xScale), centerY-(int) (radius * yScale),(int) (2.0 * radius * xScale), (int) (2.0 * radius * yScale),startAngle,angleWidth);
                }
            }
        }

        buffer = scaleImage(buffer, getWidth(), getHeight());
        g.drawImage(buffer, 0, 0, this);

        if(showAngle)
            drawEllipseOverlay(g);
    }

    public void clearBuffer()
    {
        buffer = null;
    }

    public void setMainWindow(TorlevanDialog wndParent)
    {
        mainWindow = wndParent;
    }

    public void setController(TorlevanPanel controller)
    {
        this.controller = controller;
    }

    /**
     * Replaces the statistics, empties every cached result so that the next paint fetches fresh
     * ones, clears the controller's thresholds and hides the threshold lines, then paints at once
     * through getGraphics.
     */
    public void setData(PointDataStatistics dataIn)
    {
        data = dataIn;

        points = null;
        extremes = null;
        quantiles = null;
        values = null;

        controller.thresholds = null;

        showSelection = false;

        paintComponent(getGraphics());
    }

    /**
     * Does not repaint; the caller must call refresh or repaint for the new mode to show.
     */
    public void setMode(int modeIn)
    {
        mode = modeIn;
    }

    public int getMode()
    {
        return mode;
    }

    protected void setDataset(EmpiricalTorlevan dataIn)
    {
        dataset = dataIn;
    }

    /**
     * Paints immediately through getGraphics instead of queuing a repaint.
     */
    public void refresh()
    {
        paintComponent(getGraphics());
    }

    public void setShowSelection(boolean value)
    {
        showSelection = value;
    }

    public void setShowAngle(boolean value)
    {
        showAngle = value;
    }

    /**
     * Draws the controller's thresholds in red: vertical lines at the value on the x axis for
     * histogram and probability plots, horizontal lines at the value on the y axis for the box
     * plot, and nothing for other modes. It relies on the fields the last draw set, so it must run
     * after that draw.
     */
    public void drawCutLines(Graphics g)
    {
        if((mode == 4)||(mode==6)||(mode==7))
            return;

        g.setColor(Color.RED);

        if(controller.thresholds !=null)
        {
            for(int i=0; i< controller.thresholds.size(); i++)
            {
                // Elements must be Double; the cast fails on anything else.
                double value = (Double) controller.thresholds.get(i);

                // Example: with xOffset 0 and xScale 30, a threshold of 4 draws at x = 30 + 4 * 30
                // = 150, extending 10 pixels past both ends of the axis.
                if((mode==1)||(mode==3))
                    g.drawLine((int) (originX + ((value - xOffset)*xScale)), originY + 10, (int) (originX + ((value - xOffset)*xScale)), axisTopY - 10);
                else if(mode==2)
                    g.drawLine(originX-5, originY - ((int) (yScale * (value - yOffset))), axisEndX, originY - ((int) (yScale * (value - yOffset))));
            }
        }
    }

    /**
     * Shades two opposite sectors centred on the controller's angle, each twice the tolerance
     * wide, limited to the range band when that is narrower than maxLag, then outlines the ellipse
     * set by setEllipse rotated by the same angle.
     */
    public void drawEllipseOverlay(Graphics g)
    {
        if(!((mode==6)||(mode==7)))
            return;

        double radius = dataset.getMaxLag();

        int centerX = (int) (originX + radius * xScale);
        int centerY = (int) (originY - radius * yScale);

        //Draw the direction tolerance sectors
        int startAngle = 90;
        int angleSpan = 0;

        // The angle is turned into arc degrees by 90 - angle; with angle 30 and tolerance 10 this
        // gives start 50 and span 20, so the sector spans 50 to 70 and is centred on 60.
        startAngle = (90-(int) controller.angleValue) - (int) controller.toleranceValue;
        angleSpan = (int) (2 * controller.toleranceValue);

        g.setColor(new Color(0.0F,0.0F,0.0F,0.5f));

        // Example: range 10 and tolerance 10 give 10 / (4 * sin 5 degrees), about 10 / 0.349 =
        // 28.7.
        double naturalRadius = controller.rangeValue / (4*sin(0.5*toRadians(controller.toleranceValue)));

        g.setColor(new Color(0.0F,0.0F,0.0F,0.25f));

        // If that radius reaches maxLag, to within 1e-6, both sectors are drawn to full length;
        // otherwise they stop at naturalRadius and lines continue the band outward.
        if((abs(naturalRadius-radius) < 0.000001)||(naturalRadius >= radius))
        {
            g.fillArc(centerX-(int) (radius * xScale), centerY-(int) (radius * yScale),(int) (2.0 * radius * xScale), (int) (2.0 * radius * yScale),startAngle,angleSpan);
            g.fillArc(centerX-(int) (radius * xScale), centerY-(int) (radius * yScale),(int) (2.0 * radius * xScale), (int) (2.0 * radius * yScale),startAngle+180,angleSpan);
        }
        else
        {
            g.fillArc(centerX-(int) (naturalRadius * xScale), centerY-(int) (naturalRadius * yScale),(int) (2.0 * naturalRadius * xScale), (int) (2.0 * naturalRadius * yScale),startAngle,angleSpan);
            g.fillArc(centerX-(int) (naturalRadius * xScale), centerY-(int) (naturalRadius * yScale),(int) (2.0 * naturalRadius * xScale), (int) (2.0 * naturalRadius * yScale),startAngle+180,angleSpan);

            double startAngle1 = startAngle;
            double endAngle1 = startAngle + angleSpan;

            double startPointX = cos(toRadians(startAngle1)) * naturalRadius;
            double startPointY = sin(toRadians(startAngle1)) * naturalRadius;

            double endPointX = cos(toRadians(endAngle1)) * naturalRadius;
            double endPointY = sin(toRadians(endAngle1)) * naturalRadius;

            // A point at distance maxLag along the sector's centre line and offset half the range
            // to its counter-clockwise side; start2 is the same on the clockwise side.
            double[] start1 = new double[2];
            start1[0] = radius;
            start1[1] = controller.rangeValue / 2.0;

            double[] start1Points = rotateVector(start1,(90-(int) controller.angleValue));

            double[] start2 = new double[2];
            start2[0] = radius;
            start2[1] = controller.rangeValue / -2.0;

            double[] start2Points = rotateVector(start2,(90-(int) controller.angleValue));

            g.setColor(Color.black);
            //start line pair 1
            g.drawLine(centerX + (int) (endPointX * xScale),centerY - (int) (endPointY * yScale),centerX + (int) (start1Points[0] * xScale),centerY - (int) (start1Points[1] * yScale));
            g.drawLine(centerX + (int) (startPointX * xScale),centerY - (int) (startPointY * yScale),centerX + (int) (start2Points[0] * xScale),centerY - (int) (start2Points[1] * yScale));

            // The same construction is repeated for the opposite sector, rotated by a further 180
            // degrees.
            startAngle1 = startAngle + 180;
            endAngle1 = startAngle + angleSpan + 180;

            startPointX = cos(toRadians(startAngle1)) * naturalRadius;
            startPointY = sin(toRadians(startAngle1)) * naturalRadius;

            endPointX = cos(toRadians(endAngle1)) * naturalRadius;
            endPointY = sin(toRadians(endAngle1)) * naturalRadius;

            double[] start3 = new double[2];
            start3[0] = radius;
            start3[1] = controller.rangeValue / 2.0;

            double[] start3Points = rotateVector(start3,(90-(int) controller.angleValue) + 180);

            double[] start4 = new double[2];
            start4[0] = radius;
            start4[1] = controller.rangeValue / -2.0;

            double[] start4Points = rotateVector(start4,(90-(int) controller.angleValue) + 180);

            g.drawLine(centerX + (int) (endPointX * xScale),centerY - (int) (endPointY * yScale),centerX + (int) (start3Points[0] * xScale),centerY - (int) (start3Points[1] * yScale));
            g.drawLine(centerX + (int) (startPointX * xScale),centerY - (int) (startPointY * yScale),centerX + (int) (start4Points[0] * xScale),centerY - (int) (start4Points[1] * yScale));
        }

        Graphics2D gg = (Graphics2D) g;
        // Positive angles turn clockwise on screen, so the major axis, drawn horizontally, is
        // turned clockwise by angleValue; the rotation stays on g, so nothing else should be drawn
        // with it afterwards.
        gg.rotate(Math.toRadians(controller.angleValue),centerX,centerY);

        gg.setPaint(Color.black);
        // The axes are semi-axes in lag units, so each is doubled and scaled to get the full width
        // and height, centred on the rose.
        g.drawOval(centerX - (int) (2 * majorAxis * xScale / 2.0),centerY - (int) (2 * minorAxis * yScale / 2.0),(int) (2 * majorAxis * xScale),(int) (2 * minorAxis * yScale));
    }

    /**
     * Rotates a 2D vector counter-clockwise by angle degrees and returns a new array, leaving the
     * input unchanged; (1, 0) by 90 degrees gives about (0, 1).
     */
    private double[] rotateVector(double[] vector, double angle)
    {
        double[][] rMatrix = new double[2][2];
        rMatrix[0][0] = cos(toRadians(angle));
        rMatrix[0][1] = -1.0 * sin(toRadians(angle));
        rMatrix[1][0] = sin(toRadians(angle));
        rMatrix[1][1] = cos(toRadians(angle));

        double xVal = 0.0;
        double yVal = 0.0;
        double[] nVector = new double[2];

        for(int i=0; i<2 ; i++)
        {
            double sum = 0.0;

            for(int j=0; j<2; j++)
                sum = sum + rMatrix[i][j] * vector[j];

            nVector[i] = sum;
        }

        return nVector;
    }

    /**
     * Redraws the source at the given size with smooth scaling into a new ARGB image, returning
     * null if the scaling or image creation throws an IllegalArgumentException.
     */
    private static BufferedImage scaleImage(BufferedImage source, int nWidth, int nHeight) {
        BufferedImage dest = null;

        try
        {
            Image srcScaled = source.getScaledInstance(nWidth, nHeight, Image.SCALE_SMOOTH);

            dest = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = dest.createGraphics();
            graphics.drawImage(srcScaled, 0, 0, null);
            graphics.dispose();
        }
        catch(IllegalArgumentException e) { return null; }

        return dest;
    }

    /**
     * Values are kept only for the overlay, which uses them when showAngle is on in a rose mode.
     */
    protected void setEllipse(double major, double minor)
    {
        majorAxis = major;
        minorAxis = minor;
    }

    protected void setUseAlternate(boolean value)
    {
        useAlternate = value;
    }

    @Override
    public void mouseDragged(MouseEvent me) { /*  does nothing  */ }
    /**
     * Turns the pointer position back into data values using the last mode's scale and offsets.
     * Example: in the histogram above, x = 180 gives (180 - 30) / 30 + 0 = 5; in the box plot, y =
     * 160 on a 300 pixel panel gives (300 - 50 - 160) / 4.5 = 20.
     */
    @Override
    public void mouseMoved(MouseEvent me)
    {
        double eastingValue = (((double) (me.getX() - 30)/xScale))+xOffset;
        double northingValue = yOffset + (((double) (getHeight()-50-me.getY())/yScale));

        //updates the coordinate display
        controller.showCoordinates(eastingValue, northingValue);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mwe) { /*  does nothing  */ }

    @Override
    public void mouseClicked(MouseEvent me) { /*  does nothing  */ }

    @Override
    public void mouseEntered(MouseEvent me) { /*  does nothing  */ }

    @Override
    public void mouseExited(MouseEvent me) { /*  does nothing  */ }

    @Override
    public void mousePressed(MouseEvent me) { /*  does nothing  */ }

    /**
     * Edits thresholds while the controller's threshold mode is not NONE: a double left-click adds
     * the clicked value, and a right-click removes the first threshold within 1 percent of it.
     */
    @Override
    public void mouseReleased(MouseEvent me)
    {
        if(controller.thresholdMode == TorlevanPanel.THRESHOLD_NONE)
            return;

        if(SwingUtilities.isLeftMouseButton(me))
        {
            if(me.getClickCount() == 2)
            {
                double xValue = Double.NaN;

                // The box plot reads the value from y, the histogram and probability plot read it
                // from x, and every other mode leaves NaN so the click does nothing.
                if(mode==2)
                    xValue = yOffset + (((double) (getHeight()-50-me.getY())/yScale));
                else if(mode==1)
                    xValue = (((double) (me.getX() - 30)/xScale))+xOffset;
                else if(mode==3)
                    xValue = (((double) (me.getX() - 30)/xScale))+xOffset;

                if(!Double.isNaN(xValue))
                {
                    // Rounded to three decimals so nearby clicks can land on the same value.
                    double x = ArrayUtils.round(xValue,3);

                    // The new value is appended, copied, sorted and de-duplicated: [2.0, 5.0] plus
                    // a click at 2.0 gives [2.0, 2.0, 5.0] and then [2.0, 5.0].
                    Vector vct = controller.parseThresholds();
                    vct.add(x);

                    Vector tVector = new Vector();

                    for(int i=0; i< vct.size();i++)
                        tVector.add((Double) vct.get(i));

                    Collections.sort(tVector);

                    Vector<Double> differentValues = (Vector<Double>) tVector.stream().distinct().collect(Collectors.toCollection(Vector::new));

                    controller.showThresholds(differentValues);
                    controller.needsRefresh = false;
                    controller.thresholds = differentValues;
                    controller.refreshValueItems();

                    if((mode==6)||(mode==7))
                    {
                        setMode(1);

                        mainWindow.histogramRadio.setSelected(true);
                        mainWindow.torlevanMapRadio.setSelected(false);
                    }
                    // The dataset is dropped after each edit, so the rose views show only their
                    // background until setDataset is called again.
                    setDataset((EmpiricalTorlevan) null);

                    repaint();

                    mainWindow.applyIndicatorMode("classification");
                }
            }
        }
        else if(SwingUtilities.isRightMouseButton(me))
        {
            double xValue = Double.NaN;

            if(mode==2)
                xValue = yOffset + (((double) (getHeight()-50-me.getY())/yScale));
            else if(mode==1)
                xValue = (((double) (me.getX() - 30)/xScale))+xOffset;
            else if(mode==3)
                xValue = (((double) (me.getX() - 30)/xScale))+xOffset;

            if(!Double.isNaN(xValue))
            {
                int lineIndex = -1;
                double difValue = 0.0;

                Vector vct = controller.parseThresholds();

                for(int i=0; i<vct.size(); i++)
                {
                    double value = (Double) vct.get(i);

                    // The match window scales with the threshold: 200 accepts clicks from 198 to
                    // 202, while a threshold of 0 accepts only exactly 0; the first match in list
                    // order wins.
                    difValue = Math.abs(value / 100.0);

                    if((xValue >= value - difValue)&&(xValue <= value + difValue))
                    {
                        lineIndex = i;
                        break;
                    }
                }

                if(lineIndex == -1)
                    return;

                // Only the matched entry is removed; the rest keep the order in which
                // parseThresholds returned them.
                vct.remove(lineIndex);

                controller.showThresholds(vct);
                controller.needsRefresh = false;
                controller.thresholds = vct;

                if((mode==6)||(mode==7))
                {
                    setMode(1);

                    mainWindow.histogramRadio.setSelected(true);
                    mainWindow.torlevanMapRadio.setSelected(false);
                }

                setDataset((EmpiricalTorlevan) null);

                repaint();

                mainWindow.applyIndicatorMode("classification");
                controller.refreshValueItems();
            }
        }
    }
}
