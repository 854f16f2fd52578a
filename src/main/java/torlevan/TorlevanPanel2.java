/*
 * Plots the class points of one series picked from a primary list, optionally overlaid with the
 * entry at the same index of a secondary list, and lets the mouse set the fitted range and sill.
 * paintComponent first scans both series for extents and derives the scales. It then caches the
 * point markers in an offscreen image that is rebuilt only after buffer is cleared. On every call
 * it paints axes, count bars, fitted curves, an error line and a range/sill cross over that image.
 * The scales and the two chosen series live in fields, so drawCurves and the mouse handlers read
 * whatever the latest paint left there. The mouse handlers turn pixels back into data values and
 * pass them to the TorlevanDialog listener, which must be set before the first drag, move or
 * release.
 */
package torlevan;

import app.MainApp;
import app.math.Cell3d;
import app.math.Segment;
import app.ui2.ColorRamp;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The constructor registers the panel as its own mouse and motion listener. The handlers below
 * therefore see only events on this panel, and they use scales from the most recent paint.
 */
public class TorlevanPanel2 extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener  {

    /**
     * Static, so all panels share one instance, and each constructor replaces it with an equal
     * one. The pattern keeps at least one integer digit and exactly three decimals with a '.'
     * separator, so 2.5 prints as "2.500" and 1234.56789 as "1234.568". The pattern has no
     * grouping, so the ',' symbol never appears.
     */
    private static DecimalFormat format;
    /**
     * Holds Torlevan entries, and selectedIndex picks the one plotted. While it is null, a paint
     * only blanks the panel.
     */
    private Vector primarySeries = null;
    /**
     * Read at selectedIndex as well. When it is non-empty, it must hold an entry at every index
     * the primary list is shown at, or the get in paintComponent throws.
     */
    private Vector secondarySeries = null;
    /**
     * Reassigned at the start of every paint that has a primary list; drawCurves and the mouse
     * handlers rely on the value left here.
     */
    private Torlevan currentSeries = null;
    /**
     * Null when there is no secondary list, when it is empty, or when its entry reports itself
     * invalid.
     */
    private Torlevan compareSeries = null;
    private int selectedIndex = 0;
    /**
     * Picks which series feeds the error line, the count bars, the range/sill cross and
     * drawCurves, and whose nested flag decides the second error term. The cached markers always
     * hold both series, so changing this flag needs no buffer rebuild.
     */
    private boolean useSecondary = false;

    /**
     * Looked up by params.modelType, so the order below is the index order: modelType 0 prints
     * "linear" and 9 prints "nested".
     */
    private Vector modelNames = new Vector();
    private TorlevanDialog listener;
    /**
     * Cached markers for both series. It keeps the panel size it had when built, and null forces a
     * rebuild on the next paint.
     */
    BufferedImage buffer = null;
    /**
     * Sub-steps per curve segment, chosen from the class count only while the buffer is rebuilt. 0
     * means one straight line per segment.
     */
    private int binCount = 0;
    /**
     * Pixels per data unit on the x axis; 50 px is added for the left margin.
     */
    private double xScale = 1;
    private double yScale = 1;
    /**
     * Data value at the baseline: minD in means mode and 0 otherwise. The mouse handlers add it
     * back when they convert pixels.
     */
    private double yOffset = 0;
    /**
     * Pixels per value pair for the count bars, chosen so the fullest class gets a 100 px bar.
     */
    private double percentScale = 1;
    /**
     * A field rather than a local, so a series with no classes keeps the value from the previous
     * paint.
     */
    private double maxX = 0;

    public TorlevanPanel2() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        format = new DecimalFormat ("########0.000", symbols);
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        this.setBackground(Color.WHITE);
        // Add order fixes each name's index, which must match the modelType codes used by the
        // series params.
        modelNames.add("linear");
        modelNames.add("spherical");
        modelNames.add("cubic");
        modelNames.add("gaussian");
        modelNames.add("exponential");
        modelNames.add("pentaspherical");
        modelNames.add("sphericalExponential");
        modelNames.add("power");
        modelNames.add("holeEffectModel");
        modelNames.add("nested");
        // Attached last, once the panel is fully set up.
        this.addComponentListener(new PlotResizeListener(this));
    }

    public void setListener(TorlevanDialog l) {
        this.listener = l;
    }

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        // Draws on a copy so that the color and stroke changes here and in drawCurves never reach
        // the caller's Graphics. Both exit paths dispose this copy.
        g = g.create();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(Color.BLACK);
        double maxY = 0;
        double maxV = 0;
        // Sentinels so that the first mean read replaces both bounds. If no mean is read, they
        // stay at these extremes.
        double maxD = -1e33;
        double minD = 1e33;
        int maxC = 0;
        // minC starts high so the first count lowers it. maxC starts at 0, so percentScale below
        // divides by zero when no class has a pair.
        int minC = 10000000;

        // Without a primary list, the cache is dropped and the panel stays white.
        if (primarySeries == null) {
            buffer = null;

            g.setColor(Color.white);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.dispose();
            return;
        }
        // selectedIndex must be within the primary list, or get throws before anything is drawn.
        this.currentSeries = (Torlevan)primarySeries.get(selectedIndex);
        if (secondarySeries != null) {
            if (!secondarySeries.isEmpty()) {
                compareSeries = (Torlevan)secondarySeries.get(selectedIndex);
                if (compareSeries.isInvalid()) {
                    compareSeries = null;
                }
            } else {
                compareSeries = null;
            }
        } else {
            compareSeries = null;
        }

        // Each extent below is the maximum over both series. Every mode check reads the current
        // series' flags, even while the compare series is active.
        if (this.currentSeries != null) {
            // Copies the compare series' display flags onto the current series' params before
            // the extents are computed. Every mode check below can therefore read
            // currentSeries.params alone, but this changes those params for good.
            if (compareSeries != null && useSecondary) {
                currentSeries.params.setShowMeans(compareSeries.params.showMeans);
                currentSeries.params.setShowBoxplots(compareSeries.params.showBoxplots);
            }

            // Classes and the class-count array are read in parallel, so the counts array must be
            // at least as long as the class list.
            for (int i = 0; i < this.currentSeries.getClasses().size(); i++) {
                Segment s = ((Segment) this.currentSeries.getClasses().get(i));

                if (s.y > maxY) {
                    maxY = s.y;
                }
                if (currentSeries.params.showMeans) {
                    if (s.value > maxD) {
                        maxD = s.value;
                    }
                    if (s.value < minD) {
                        minD = s.value;
                    }
                }
                // Takes the last class's x rather than the largest one, so classes are expected in
                // ascending distance. The compare loop below can only raise it.
                maxX = s.x;
                if (this.currentSeries.getClassCounts()[i] > maxC) {
                    maxC = this.currentSeries.getClassCounts()[i];
                }
                if (this.currentSeries.getClassCounts()[i] < minC) {
                    minC = this.currentSeries.getClassCounts()[i];
                }

                // The boxplot extent covers each upper whisker and every outlier in the class's
                // extreme group, so the tallest outlier circle still fits on the plot.
                if (currentSeries.params.showBoxplots) {
                    Cell3d v = ((Cell3d) this.currentSeries.getExtremeParams().get(i));
                    if (v.upperWhisker > maxV) {
                        maxV = v.upperWhisker;
                    }
                    Vector u = (Vector) this.currentSeries.getExtremeGroups().get(i);
                    if (!u.isEmpty()) {
                        for (int k = 0; k < u.size(); k++) {
                            if (((Double)u.get(k)).doubleValue() > maxV) {
                                maxV = ((Double)u.get(k)).doubleValue();
                            }
                        }
                    }
                }

            }

            // Widens the same extents with the compare series. It uses the current series' display
            // flags, so both series share one scale.
            if (compareSeries != null) {
                for (int i = 0; i < compareSeries.getClasses().size(); i++) {
                    Segment s = ((Segment) compareSeries.getClasses().get(i));

                    if (s.y > maxY) {
                        maxY = s.y;
                    }
                    if (currentSeries.params.showMeans) {
                        if (s.value > maxD) {
                            maxD = s.value;
                        }
                        if (s.value < minD) {
                            minD = s.value;
                        }
                    }

                    if (maxX < s.x) {
                        maxX = s.x;
                    }
                    if (compareSeries.getClassCounts()[i] > maxC) {
                        maxC = compareSeries.getClassCounts()[i];
                    }
                    if (compareSeries.getClassCounts()[i] < minC) {
                        minC = compareSeries.getClassCounts()[i];
                    }

                    if (currentSeries.params.showBoxplots) {
                        Cell3d v = ((Cell3d) compareSeries.getExtremeParams().get(i));
                        if (v.upperWhisker > maxV) {
                            maxV = v.upperWhisker;
                        }
                        Vector u = (Vector) compareSeries.getExtremeGroups().get(i);
                        if (!u.isEmpty()) {
                            for (int k = 0; k < u.size(); k++) {
                                if (((Double)u.get(k)).doubleValue() > maxV) {
                                    maxV = ((Double)u.get(k)).doubleValue();
                                }
                            }
                        }
                    }
                }
            }


            // The usable height is the height minus a truncated height/3.5. For a height of 700
            // that is 700 - 200 = 500 px. With means from 2 to 12 this gives yScale = 50 and
            // yOffset = 2. Equal maxD and minD, or a zero maxV or maxY, make the double division
            // give infinity or NaN rather than throw.
            yOffset = 0;
            if (currentSeries.params.showMeans) {
               yScale = (this.getHeight() - (int)(this.getHeight()/3.5))  / (maxD - minD);
               yOffset = minD;
            } else if (currentSeries.params.showBoxplots) {
               yScale = (this.getHeight() - (int)(this.getHeight()/3.5)) / maxV;
            } else {
               yScale = (this.getHeight() - (int)(this.getHeight()/3.5)) / maxY;
            }
            // The same margin rule applies to width: 800 - 200 = 600 px, so maxX = 300 gives 2 px
            // per unit. Every point below is placed at 50 + x * xScale and (height - 150) - y *
            // yScale.
            xScale = (this.getWidth() - (int)(this.getWidth()/4.0)) / maxX;

            // With maxC = 40 this is 2.5 px per pair, so a class with 40 pairs draws a 100 px bar
            // below the baseline.
            this.percentScale = 100.0 / (double) maxC;
            // The scales are recomputed on every paint but the cached markers are not. After a
            // resize or a data change the markers keep their old positions until buffer is set to
            // null.
            if (buffer == null) {

                // fewer classes get more interpolation steps per curve segment
                binCount = 0;
                // The tests run in order so the smallest bracket wins: fewer than 10 classes gives
                // 8 steps, 10–24 gives 4, 25–39 gives 2, and 40 or more gives straight lines.
                if (currentSeries.getClasses().size() < 40) {
                    binCount = 2;
                }
                if (currentSeries.getClasses().size() < 25) {
                    binCount = 4;
                }
                if (currentSeries.getClasses().size() < 10) {
                    binCount = 8;

                }


                // An RGB image without alpha, so it is filled white first and fully covers the
                // panel when drawn.
                buffer = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics b = buffer.getGraphics();
                b.setColor(Color.white);
                b.fillRect(0, 0, this.getWidth(), this.getHeight());
                if (currentSeries.params.showMeans) {
                   b.setColor(Color.RED);
                } else if (currentSeries.params.showBoxplots) {
                      b.setColor(Color.gray);
                } else {
                b.setColor(Color.BLACK);
                }

                // Each class gets a plus sign 10 px across, centered on its point. A class at x =
                // 100, y = 3 with the scales above sits at (250, height - 300).
                int l = currentSeries.getClasses().size();

                for (int i = 0; i < l; i++) {
                    Segment s = ((Segment) this.currentSeries.getClasses().get(i));
                    if (currentSeries.params.showMeans) {
                        // In means mode the mean is shifted by minD, so the smallest mean sits on
                        // the baseline and the largest at the top of the usable height.
                        b.drawLine(45 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)((s.value-minD) * yScale), 55 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)((s.value-minD) * yScale));
                        b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 145) - (int)((s.value-minD) * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 155) - (int)((s.value-minD) * yScale));
                    } else if (currentSeries.params.showBoxplots) {
                        // In boxplot mode each class draws a black plus at s.y, a gray box 6 px
                        // wide from the upper to the lower quartile, a red median tick, gray
                        // whiskers, and a 4 px circle per outlier. Any part whose inputs are NaN
                        // is skipped.
                        Cell3d v = ((Cell3d) this.currentSeries.getExtremeParams().get(i));
                        b.setColor(Color.BLACK);
                        b.drawLine(45 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale), 55 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale));
                        b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 145) - (int)(s.y * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 155) - (int)(s.y * yScale));
                        b.setColor(Color.gray);
                        if (!Double.isNaN(v.upperQuartile) && !Double.isNaN(v.lowerQuartile)) {
                            // The box's top edge is the upper quartile, and its height is the
                            // quartile spread times yScale.
                            b.drawRect((int)(47 + s.x * xScale) , (this.getHeight() - 150) - (int)(yScale * v.upperQuartile) ,6,(int)(yScale * (v.upperQuartile - v.lowerQuartile)));
                        }
                        b.setColor(Color.RED);
                        if (!Double.isNaN(v.median)) {
                            b.drawLine(47 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.median * yScale), 53 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.median * yScale));
                        }
                        b.setColor(Color.gray);
                        if (!Double.isNaN(v.lowerWhisker) && !Double.isNaN(v.lowerQuartile)) {
                        b.drawLine(48 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerWhisker * yScale), 52 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerWhisker * yScale));

                        b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerQuartile * yScale),50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerWhisker * yScale));
                        }
                        if (!Double.isNaN(v.upperWhisker) && !Double.isNaN(v.upperQuartile)) {
                        b.drawLine(48 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperWhisker * yScale), 52 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperWhisker * yScale));

                        b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperQuartile * yScale),50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperWhisker * yScale));
                        }
                        Vector u = (Vector) this.currentSeries.getExtremeGroups().get(i);
                        if (!u.isEmpty()) {
                            for (int k = 0; k < u.size(); k++) {
                             // The -152 and +48 offsets center the 4 px circle on the outlier's
                             // value at the class's x.
                             b.drawOval((int)(48 + s.x * xScale), (this.getHeight() - 152) - (int)(((Double)u.get(k)).doubleValue() * yScale), 4, 4);
                            }
                        }
                    } else {
                        b.drawLine(45 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale), 55 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale));
                        b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 145) - (int)(s.y * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 155) - (int)(s.y * yScale));
                    }

                }

                // The compare markers use the same layout in pink, cyan or blue, so they stand
                // apart from the current series' red, gray or black.
                if (compareSeries != null) {
                    if (currentSeries.params.showMeans) {
                    b.setColor(Color.pink);
                    } else if (currentSeries.params.showBoxplots) {
                        b.setColor(Color.cyan);
                    } else {
                    b.setColor(Color.BLUE);
                    }
                    l = compareSeries.getClasses().size();

                    for (int i = 0; i < l; i++) {
                        Segment s = ((Segment) compareSeries.getClasses().get(i));
                        if (currentSeries.params.showMeans) {
                        b.drawLine(45 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)((s.value-minD) * yScale), 55 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)((s.value-minD) * yScale));
                        b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 145) - (int)((s.value-minD) * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 155) - (int)((s.value-minD) * yScale));
                        } else if (currentSeries.params.showBoxplots) {
                            Cell3d v = ((Cell3d) this.compareSeries.getExtremeParams().get(i));
                            // The color is reset inside the loop because the median tick below
                            // switches to red. Without the reset, every class after the first
                            // would start red.
                            b.setColor(Color.BLUE);
                            b.drawLine(45 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale), 55 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale));
                            b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 145) - (int)(s.y * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 155) - (int)(s.y * yScale));
                            b.setColor(Color.cyan);
                            if (!Double.isNaN(v.upperQuartile) && !Double.isNaN(v.lowerQuartile)) {
                                b.drawRect((int)(47 + s.x * xScale) , (this.getHeight() - 150) - (int)(yScale * v.upperQuartile) ,6,(int)(yScale * (v.upperQuartile - v.lowerQuartile)));
                            }
                            b.setColor(Color.RED);
                            if (!Double.isNaN(v.median)) {
                                b.drawLine(47 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.median * yScale), 53 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.median * yScale));
                            }

                            b.setColor(Color.cyan);
                            if (!Double.isNaN(v.lowerWhisker) && !Double.isNaN(v.lowerQuartile)) {
                                b.drawLine(48 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerWhisker * yScale), 52 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerWhisker * yScale));

                                b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerQuartile * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.lowerWhisker * yScale));
                            }
                            if (!Double.isNaN(v.upperWhisker) && !Double.isNaN(v.upperQuartile)) {
                                b.drawLine(48 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperWhisker * yScale), 52 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperWhisker * yScale));

                                b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperQuartile * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(v.upperWhisker * yScale));
                            }
                            Vector u = (Vector) compareSeries.getExtremeGroups().get(i);
                            if (!u.isEmpty()) {
                            int l2 = u.size();
                                for (int k = 0; k < l2; k++) {
                                 b.drawOval((int)(48 + s.x * xScale), (this.getHeight() - 152) - (int)(((Double)u.get(k)).doubleValue() * yScale), 4, 4);
                                }
                            }
                        } else {
                            b.drawLine(45 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale), 55 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(s.y * yScale));
                            b.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 145) - (int)(s.y * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 155) - (int)(s.y * yScale));
                        }

                    }
                }
                // Releases only the image's Graphics; the image stays cached in buffer.
                b.dispose();

            }

            // The cached markers go down first, and everything after this is painted fresh on
            // every call over them.
            g.drawImage(buffer, 0, 0, this);
            // The axes start at (50, height - 150). The horizontal one reaches maxX and the
            // vertical one reaches the top of the usable height in the current mode.
            if (currentSeries.params.showMeans) {
               g.setColor(Color.RED);
               g.drawLine(50, (this.getHeight() - 150), 50 + (int)(maxX * xScale), (this.getHeight() - 150));
               g.drawLine(50, (this.getHeight() - 150), 50, (this.getHeight() - 150) - (int)((maxD - minD) * yScale));
            } else if (currentSeries.params.showBoxplots) {
               g.setColor(Color.GRAY);
               g.drawLine(50, (this.getHeight() - 150), 50 + (int)(maxX * xScale), (this.getHeight() - 150));
               g.drawLine(50, (this.getHeight() - 150), 50, (this.getHeight() - 150) - (int)(maxV * yScale));
            } else {
               g.setColor(Color.BLACK);
               g.drawLine(50, (this.getHeight() - 150), 50 + (int)(maxX * xScale), (this.getHeight() - 150));
               g.drawLine(50, (this.getHeight() - 150), 50, (this.getHeight() - 150) - (int)(maxY * yScale));
            }
            // err sums the squared residuals of the active series' class values against its fitted
            // semivariance. err2 does the same against weightedSemivariance, and only for a nested
            // series.
            double err = 0;
            double err2 = 0;

            if (currentSeries.params.showMeans) {
               g.setColor(Color.RED);
            } else if (currentSeries.params.showBoxplots) {
               g.setColor(Color.gray);
            } else {
               g.setColor(Color.BLACK);
            }
             // Only for a nested active series, and not in second-value mode, one curve per
             // fitted model is drawn as well.
             if (currentSeries.nested) {
               if (!useSecondary) {
                   if (!currentSeries.params.showMeans) {
               drawCurves(g);
                   }
               }
          }

             // In second-value mode, a nested compare series also gets one curve per model.
             // drawCurves then reads compareSeries because useSecondary is set.
             if (compareSeries != null) {
                  if (compareSeries.nested) {
               if (useSecondary) {
                   if (!compareSeries.params.showMeans) {
               drawCurves(g);
                   }
               }
                  }
             }
            // Residuals and count bars come from the current series only when second-value mode is
            // off. Each bar hangs down from the baseline by count * percentScale pixels.
            for (int i = 0; i < this.currentSeries.getClasses().size(); i++) {
                Segment s = ((Segment) this.currentSeries.getClasses().get(i));
                if (!useSecondary) {
                    err += Math.pow(s.y - currentSeries.semivariance(s.x), 2.0);
                    if (currentSeries.nested) {
                     err2 += Math.pow(s.y - currentSeries.weightedSemivariance(s.x), 2.0);
                    }

                    g.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 150), 50 + (int)(s.x * xScale), (this.getHeight() - 150) + (int)(currentSeries.getClassCounts()[i] * percentScale));
                }
            }
            // The mirror of the loop above: only in second-value mode do the compare series'
            // residuals and count bars get drawn, in the compare color.
            if (compareSeries != null) {
               if (currentSeries.params.showMeans) {
               g.setColor(Color.pink);
            } else if (currentSeries.params.showBoxplots) {
               g.setColor(Color.cyan);
            } else {
               g.setColor(Color.BLUE);
            }
                for (int i = 0; i < this.compareSeries.getClasses().size(); i++) {
                     Segment s = ((Segment) this.compareSeries.getClasses().get(i));
                     if (useSecondary) {
                        err += Math.pow(s.y - compareSeries.semivariance(s.x), 2.0);
                        if (compareSeries.nested) {
                            err2 += Math.pow(s.y - compareSeries.weightedSemivariance(s.x), 2.0);
                    }
                        g.drawLine(50 + (int)(s.x * xScale), (this.getHeight() - 150), 50 + (int)(s.x * xScale), (this.getHeight() - 150) + (int)(compareSeries.getClassCounts()[i] * percentScale));
                     }
                }
             }
             // Divides by the active series' class count to give a mean squared error, printed
             // below as its square root. Residuals 1, 2 and 2 over 3 classes give err = 9 and aErr
             // = 3, shown as 1.732. With no classes the division gives NaN.
             double aErr = 0;
            double aErr2 = 0;
                if (useSecondary && compareSeries != null) {
               aErr =  err/ this.compareSeries.getClasses().size();
                 aErr2 = err2/ this.compareSeries.getClasses().size();
                } else {
               aErr =  err/ this.currentSeries.getClasses().size();
               aErr2 = err2/ this.currentSeries.getClasses().size();
                }

            g.setColor(Color.black);


            String txt = "";
            // A non-nested series shows its model name from modelNames and a nested one shows
            // "nested" with the weighted error added. The pair range minC–maxC spans both series.
            if (useSecondary && compareSeries != null) {
                if (!compareSeries.nested) {
                txt = (String) modelNames.get(compareSeries.params.modelType);
            g.drawString(MainApp.localize("Mittlere Abweichung") + " : " + format.format(Math.sqrt(aErr)) + "  " + MainApp.localize("Wertepaare pro Klasse") + " : " + minC + " - " + maxC  + "     " + MainApp.localize("Modell-Typ") + " : " + txt, 50, this.getHeight() - 20);
                } else {
                    txt="nested";
                    g.drawString(MainApp.localize("Mittlere Abweichung") + " : " + format.format(Math.sqrt(aErr)) +  "  " + MainApp.localize("verschachtelt") + " : " + format.format(Math.sqrt(aErr2)) + "  " + MainApp.localize("Wertepaare pro Klasse") + " : " + minC + " - " + maxC  + "     " + MainApp.localize("    Modell-Typ") + " : " + txt, 50, this.getHeight() - 20);
                }
            } else {
                if (!currentSeries.nested) {
                txt = (String) modelNames.get(currentSeries.params.modelType);
            g.drawString(MainApp.localize("Mittlere Abweichung") + " : " + format.format(Math.sqrt(aErr)) + "  " + MainApp.localize("Wertepaare pro Klasse") + " : " + minC + " - " + maxC  + "     " + MainApp.localize("    Modell-Typ") + " : " + txt, 50, this.getHeight() - 20);
                } else {
                    txt="nested";
                    g.drawString(MainApp.localize("Mittlere Abweichung") + " : " + format.format(Math.sqrt(aErr)) +  "  " + MainApp.localize("verschachtelt") + " : " + format.format(Math.sqrt(aErr2)) + "  " + MainApp.localize("Wertepaare pro Klasse") + " : " + minC + " - " + maxC  + "     " + MainApp.localize("    Modell-Typ") + " : " + txt, 50, this.getHeight() - 20);
                }
            }
            // The top label sits at the top of the vertical axis in each mode. In means mode the
            // bottom label shows minD, because the baseline stands for minD rather than zero.
            if (currentSeries.params.showMeans) {
               g.setColor(Color.RED);
               g.drawString(format.format(maxD), 50, (this.getHeight() - 150) -  (int)((maxD - minD) * yScale));
               g.drawString(format.format(minD), 50, (this.getHeight() - 150));

               g.drawString(format.format(maxX), 50 + (int)(maxX * xScale), (this.getHeight() - 150));
            } else if (currentSeries.params.showBoxplots) {
                g.setColor(Color.GRAY);
                g.drawString(format.format(maxV), 50, (this.getHeight() - 150) -  (int)(maxV * yScale));
                g.drawString(format.format(maxX), 50 + (int)(maxX * xScale), (this.getHeight() - 150));
            } else {
             g.setColor(Color.black);
             // In plain mode the top label shows maxY followed by its square root in angle
             // brackets, so 16 prints as "16.000 < 4.000 >".
             g.drawString(format.format(maxY) + " < " + format.format(Math.sqrt(maxY)) + " >", 50, (this.getHeight() - 150) -  (int)(maxY * yScale));
            }
            g.drawString(format.format(maxX), 50 + (int)(maxX * xScale), (this.getHeight() - 150));
            // Each fitted curve runs from x = 0 through every class x. With sub-steps, the gap
            // from prevX = 0 to s.x = 40 at binCount 4 gives step 10. The loop draws 0–10, 10–20
            // and 20–30, and the last line joins 30 to the class point at 40.
            double prevX = 0;
            double leftX;
            double rightX;
            double leftY;
            double rightY;
            double startY;
            double endY;
            double step = 0;
            // No fitted curve is drawn in means mode, since that y axis holds means rather than
            // semivariance.
            if (! currentSeries.params.showMeans) {
            g.setColor(Color.black);

            for (int i = 0; i < this.currentSeries.getClasses().size(); i++) {
                Segment s = ((Segment) this.currentSeries.getClasses().get(i));

                if (currentSeries.nested) {
                    // A nested series is traced by its weighted semivariance and any other series
                    // by its plain one, matching the two error terms above.
                    endY = currentSeries.weightedSemivariance(s.x);
                    startY = currentSeries.weightedSemivariance(prevX);
                } else {
                    endY = currentSeries.semivariance(s.x);
                    startY = currentSeries.semivariance(prevX);
                }

                if (binCount > 0) {
                    step = (s.x - prevX) / (double)binCount;
                    leftX = prevX;
                    rightX = leftX + step;
                    leftY = startY;

                    if (currentSeries.nested) {
                        rightY = currentSeries.weightedSemivariance(rightX);
                    } else {
                        rightY = currentSeries.semivariance(rightX);
                    }
                    for (int j = 0; j < binCount - 1; j++) {
                       g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(rightX * xScale), (this.getHeight() - 150) - (int)(rightY * yScale));

                      leftX += step;
                      rightX += step;
                      if (currentSeries.nested) {
                          leftY = currentSeries.weightedSemivariance(leftX);
                          rightY = currentSeries.weightedSemivariance(rightX);
                      } else {
                          leftY = currentSeries.semivariance(leftX);
                          rightY = currentSeries.semivariance(rightX);
                      }
                    }

                    g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(endY * yScale));

                } else {
                   g.drawLine(50 + (int)(prevX * xScale), (this.getHeight() - 150) - (int)(startY * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(endY * yScale));
                }

                // Carries the class x forward so the next segment starts where this one ended.
                prevX = s.x;
            }

            // The compare curve is drawn in blue whatever useSecondary is, and it restarts at x =
            // 0.
            if (compareSeries != null) {
                prevX = 0;
            g.setColor(Color.BLUE);
                int l = this.compareSeries.getClasses().size();
                for (int i = 0; i < l; i++) {
                    Segment s = ((Segment) compareSeries.getClasses().get(i));

                    if (compareSeries.nested) {
                    endY = compareSeries.weightedSemivariance(s.x);
                    startY = compareSeries.weightedSemivariance(prevX);
                } else {
                    endY = compareSeries.semivariance(s.x);
                    startY = compareSeries.semivariance(prevX);
                }

                    if (binCount > 0) {
                    step = (s.x - prevX) / (double)binCount;
                    leftX = prevX;
                    rightX = leftX + step;
                    leftY = startY;

                    if (compareSeries.nested) {
                    rightY = compareSeries.weightedSemivariance(rightX);
                    } else {
                    rightY = compareSeries.semivariance(rightX);
                    }
                    for (int j = 0; j < binCount - 1; j++) {
                      g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(rightX * xScale), (this.getHeight() - 150) - (int)(rightY * yScale));

                      leftX += step;
                      rightX += step;
                       if (compareSeries.nested) {
                        leftY = compareSeries.weightedSemivariance(leftX);
                    rightY = compareSeries.weightedSemivariance(rightX);
                    } else {
                       leftY = compareSeries.semivariance(leftX);
                      rightY = compareSeries.semivariance(rightX);
                 }
                    }

                    g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(endY * yScale));

                } else {
                   g.drawLine(50 + (int)(prevX * xScale), (this.getHeight() - 150) - (int)(startY * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(endY * yScale));
                }
                    prevX = s.x;

                }
            }
            }
            // A red X, 10 px across, marks the active series' (range, sill) point. The mouse
            // handlers move this point through the listener.
            g.setColor(Color.red);
            if (useSecondary && compareSeries != null) {
                g.drawLine(45 + (int)(compareSeries.getRange() * xScale), (this.getHeight() - 145) - (int)(compareSeries.getSill() * yScale), 55 + (int)(compareSeries.getRange() * xScale), (this.getHeight() - 155) - (int)(compareSeries.getSill() * yScale));
                g.drawLine(45 + (int)(compareSeries.getRange() * xScale), (this.getHeight() - 155) - (int)(compareSeries.getSill() * yScale), 55 + (int)(compareSeries.getRange() * xScale), (this.getHeight() - 145) - (int)(compareSeries.getSill() * yScale));
                g.setColor(Color.black);
            } else {
                g.drawLine(45 + (int)(currentSeries.getRange() * xScale), (this.getHeight() - 145) - (int)(currentSeries.getSill() * yScale), 55 + (int)(currentSeries.getRange() * xScale), (this.getHeight() - 155) - (int)(currentSeries.getSill() * yScale));
                g.drawLine(45 + (int)(currentSeries.getRange() * xScale), (this.getHeight() - 155) - (int)(currentSeries.getSill() * yScale), 55 + (int)(currentSeries.getRange() * xScale), (this.getHeight() - 145) - (int)(currentSeries.getSill() * yScale));
                g.setColor(Color.black);
            }

        } else {
            g.setColor(Color.BLACK);
        }

        g.dispose();

    }

    /**
     * Forces the markers to be redrawn on the next paint, for changes the setters don't cover,
     * such as edits inside the same series objects.
     */
    public void clearBuffer() {
        buffer = null;
    }

    /**
     * Drops the cache but doesn't repaint; the new list appears on the next paint request.
     */
    public void setPrimarySeries(Vector series) {
        this.primarySeries = series;
        buffer = null;
    }

    public void setSecondarySeries(Vector series) {
        this.secondarySeries = series;
        buffer = null;
    }

    /**
     * Paints right away on the panel's current Graphics instead of waiting for a repaint request.
     * It clears the buffer, whose markers belong to the series at the old index.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        buffer = null;
        // Needs a displayable panel, since getGraphics returns null otherwise.
        Graphics g = this.getGraphics();
        this.paintComponent(g);
        g.dispose();
    }

    /**
     * Neither clears the buffer nor repaints; the caller has to request a repaint to see the
     * switch.
     */
    public void setUseSecondary(boolean use) {
        this.useSecondary = use;
    }

    // Draws one curve per fitted model; the currently selected model is drawn thicker.
    private void drawCurves( Graphics g) {
        // Returns early when the active series has no models, so the stroke below is never changed
        // in that case.
        if (!useSecondary) {
            if (currentSeries.getModels() == null) {
                return;
            }
            if (currentSeries.getModels().isEmpty()) {
                return;
            }
        } else {
            if (compareSeries.getModels() == null) {
                return;
            }
            if (compareSeries.getModels().isEmpty()) {
                return;
            }
        }

            // Every model curve uses a 2 px stroke. The stroke goes back to 1 px at the end,
            // because the caller keeps drawing bars and lines with this same Graphics.
            ColorRamp ramp = new ColorRamp(Color.cyan, Color.yellow, Color.red, 6, 0.0);
            ((Graphics2D) g).setStroke(new BasicStroke((float) 2.0));
            // The class count and the model count are taken once. In the primary branch the loops
            // below rely on the list sizes not changing during the paint.
            int l = currentSeries.getClasses().size();
            int ii = useSecondary ? compareSeries.getModels().size() : currentSeries.getModels().size();
            double prevX;
            double leftX;
            double rightX;
            double leftY;
            double rightY;
            double startY;
            double endY;
            double step;
             int aLastIndex = 0;
            if (!useSecondary) {
                // Saves the selected model, switches the series to each model in turn so
                // semivariance evaluates that model, then restores the saved index after each
                // curve. The selection is therefore unchanged when drawCurves returns.
                aLastIndex = this.currentSeries.modelIndex;
            for (int i = 0; i < ii; i++) {
                g.setColor(ramp.colorAt(i));
                prevX = 0;
                this.currentSeries.setModelIndex(i);
                // The selected model's curve is drawn with a 3 px stroke and set back to 2 px
                // after it, so only that curve stands out.
                if (i == aLastIndex) {
                    ((Graphics2D) g).setStroke(new BasicStroke((float) 3.0));
                }
                for (int j = 0; j < l; j++) {
                    Segment aSegment = ((Segment) this.currentSeries.getClasses().get(j));

                // Curve points here are taken at each class's distance, using the same sub-step
                // split as the fitted curve in paintComponent.
                endY = currentSeries.semivariance(aSegment.distance);

                startY = currentSeries.semivariance(prevX);


                if (binCount > 0) {
                    step = (aSegment.distance - prevX) / (double)binCount;
                    leftX = prevX;
                    rightX = leftX + step;
                    leftY = startY;
                    rightY = currentSeries.semivariance(rightX);
                    for (int k = 0; k < binCount - 1; k++) {
                       g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(rightX * xScale), (this.getHeight() - 150) - (int)(rightY * yScale));

                      leftX += step;
                      rightX += step;
                      leftY = currentSeries.semivariance(leftX);
                      rightY = currentSeries.semivariance(rightX);
                    }

                    g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(aSegment.distance * xScale), (this.getHeight() - 150) - (int)(endY * yScale));

                } else {
                   g.drawLine(50 + (int)(prevX * xScale), (this.getHeight() - 150) - (int)(startY * yScale), 50 + (int)(aSegment.distance * xScale), (this.getHeight() - 150) - (int)(endY * yScale));
                }
                    prevX = aSegment.distance;

                }
                if (i == aLastIndex) {
                    ((Graphics2D) g).setStroke(new BasicStroke((float) 2.0));
                }
                this.currentSeries.setModelIndex(aLastIndex);
            }
            } else {
                // The compare branch works the same way but draws every model at 2 px, including
                // the selected one.
                aLastIndex = this.compareSeries.modelIndex;
                for (int i = 0; i < this.compareSeries.getModels().size(); i++) {
            g.setColor(ramp.colorAt(i));
            prevX = 0;
                    this.compareSeries.setModelIndex(i);
                for (int j = 0; j < this.compareSeries.getClasses().size(); j++) {
                    Segment s = ((Segment) this.compareSeries.getClasses().get(j));

                endY = compareSeries.semivariance(s.x);

                startY = compareSeries.semivariance(prevX);


                if (binCount > 0) {
                    step = (s.x - prevX) / (double)binCount;
                    leftX = prevX;
                    rightX = leftX + step;
                    leftY = startY;
                    rightY = compareSeries.semivariance(rightX);
                    for (int k = 0; k < binCount - 1; k++) {
                       g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(rightX * xScale), (this.getHeight() - 150) - (int)(rightY * yScale));

                      leftX += step;
                      rightX += step;
                      leftY = compareSeries.semivariance(leftX);
                      rightY = compareSeries.semivariance(rightX);
                    }

                    g.drawLine(50 + (int)(leftX * xScale), (this.getHeight() - 150) - (int)(leftY * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(endY * yScale));

                } else {
                   g.drawLine(50 + (int)(prevX * xScale), (this.getHeight() - 150) - (int)(startY * yScale), 50 + (int)(s.x * xScale), (this.getHeight() - 150) - (int)(endY * yScale));
                }
                    prevX = s.x;

                }
                    this.compareSeries.setModelIndex(aLastIndex);
                }

            }
            ((Graphics2D) g).setStroke(new BasicStroke((float) 1.0));
    }


    @Override
    public void mouseDragged(MouseEvent evt) {
        // Returns while the active series is unset. The checks that follow still read
        // currentSeries, which is non-null whenever compareSeries is set.
        if (!useSecondary) {
            if (this.currentSeries == null) {
                return;
            }
        } else {
            if (this.compareSeries == null) {
                return;
            }
        }
        // setListener must have been called before the first drag. With a free sill, a drag sets
        // both the range and the sill. With a fixed sill, it sets only the range. In second-value
        // mode it sets neither.
        if (this.currentSeries.params.showMeans) {
            return;
        }
        if (!this.currentSeries.params.indicator) {
            // Pixels become data values by undoing the paint mapping. With height 700, yScale 50
            // and yOffset 0, a pointer at y = 300 is 250 px above the baseline and gives 5. A
            // pointer at x = 250 with xScale 2 gives a range of 100.
            listener.updatePlotRangeAndSill((evt.getX() - 50) / xScale, yOffset + ((this.getHeight() - 150) - evt.getY()) / yScale);
        } else {
            listener.setRange((evt.getX() - 50) / xScale);
        }
    }

    @Override
    public void mouseMoved(MouseEvent evt) {

        if (!useSecondary) {
            if (this.currentSeries == null) {
                return;
            }
        } else {
            if (this.compareSeries == null) {
                return;
            }
        }
        // Both branches report the same converted position, so coordinates are shown on every move
        // in all modes. In means mode the yOffset term shifts the value back to a real mean.
        if (this.currentSeries.params.showMeans) {
            listener.showCoordinates((evt.getX() - 50) / xScale, yOffset + ((this.getHeight() - 150) - evt.getY()) / yScale);
        } else {
        listener.showCoordinates((evt.getX() - 50) / xScale, yOffset + ((this.getHeight() - 150) - evt.getY()) / yScale);
        }

    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
    }
    @Override
    public void mouseClicked(MouseEvent evt) {

    }
    @Override
    public void mouseEntered(MouseEvent evt) {
    }
    @Override
    public void mouseExited(MouseEvent evt) {
    }
    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!useSecondary) {
            if (this.currentSeries == null) {
                return;
            }
        } else {
            if (this.compareSeries == null) {
                return;
            }
        }
        // A release in means mode does nothing. Otherwise it commits the range, and also the sill
        // unless the indicator flag is set, using the same conversion as a drag.
        if (this.currentSeries.params.showMeans) {
            return;
        }
        listener.setRange((evt.getX() - 50) / xScale);
        if (!this.currentSeries.params.indicator) {
            listener.setSill(yOffset + ((this.getHeight() - 150) - evt.getY()) / yScale);
        }

    }
}
