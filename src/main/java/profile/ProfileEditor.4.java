package profile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;
import javax.swing.JOptionPane;

import app.MainApp;
import app.CrossSectionLayout;
import app.quabebex.QuabebexProfile;
import app.dialog.DrillTool;
import app.ui2.Annotation;
import app.ui2.Bounds;
import app.ui2.GeometryUtil;
import app.ui2.LabelRenderer;

/**
 * Layer that draws a profile line through a sequence of positions and
 * boreholes and allows positions to be removed from it.
 */

public class ProfileEditor extends Layer
{
    private Vector items = new Vector();

    boolean selected        = false;

    private DrillTool       dataSource;

    int selectedIndex = -1;

    private QuabebexProfile currentHole = null;
    /**
     * Parallel to points, same size and index; entries may be null.
     */
    private Vector holes = new Vector();
    private Vector annotations = new Vector();

    Bounds backgroundBounds = null;
    /**
     * Profile positions as Point2D.Double in world coordinates, in drawing order.
     */
    Vector points = new Vector();

    private CrossSectionLayout settings = new CrossSectionLayout();

    /**
     * Clip polylines that are extensions of polylines in the list structure
     * to the interval min to max and store them in the corresponding fields 
     * of the poly parameter. The clipped polylines will be shifted back to
     * the start value 0.0 of the x axis matching min.
     * @param poly    used to return the clipped polyline list
     * @param polyLabels  used to return curve labels
     * @param min     the lower bound of the clipping interval
     * @param max     the upper bound of the clipping interval
     * @param list    the list of polylines, which may be partly outside
     *                the clipping interval.
     * @param labels  polyline labels
     */
    private static void clipPolylines(Vector poly, Vector polyLabels, double min, double max, Vector list, Vector labels)
    {
        Vector eq = null;
        Vector eqLabels = null;
        
        int i,
            ii,
            j,
            r;
        int lineCnt;

        Point2D.Float        p,
                             q;
        Point2D.Float        ep = new Point2D.Float (0.0f, 0.0f),
                             eq1 = new Point2D.Float(0.0f, 0.0f);

        ep.x = (float) min;
        ep.y = 1.0E6f;
        eq1.x = (float) min;
        eq1.y = -1.0E6f;
        
        // The clip boundaries are vertical lines at x min and x max spanning y between -1.0E6 and
        // 1.0E6; segments outside that y range never intersect them.
        Line2D.Float ll1 = new Line2D.Float(ep.x, ep.y, eq1.x, eq1.y);

        ep.x = (float) max;
        ep.y = 1.0E6f;
        eq1.x = (float) max;
        eq1.y = -1.0E6f;

        Line2D.Float ll2 = new Line2D.Float(ep, eq1);

        if (list.size() > 0)
        {
            for (r = 0; r < list.size(); ++r)
            {
                eq = (Vector) list.get(r);

                if (eq.size() > 1)
                {
                    int i1 = 0;
                    int i2 = eq.size();
                    boolean bb = true;
                    Point2D.Float p1 = (Point2D.Float) eq.get(0);
                    Point2D.Float p2 = (Point2D.Float) eq.get(1);

                    /*
                     * Ensure correct orientation
                     */
                    if (p1.x > p2.x)
                    {
                        /*
                         * Reverse order of vectors
                         */

                        GeometryUtil.reverse(eq);
                    }

                    Point2D.Float start = null;

                    for (i = 0; i < eq.size() - 1; ++i)
                    {
                        p = (Point2D.Float) eq.get(i);
                        q = (Point2D.Float) eq.get(i + 1);

                        Line2D.Float l = new Line2D.Float(p, q);

                        if (l.intersectsLine(ll1))
                        {
                            // i1 is the first vertex after the crossing segment; if no segment
                            // crosses min, i1 stays 0 and start stays null, so copying starts at
                            // the first vertex.
                            i1 = i + 1;
                            start = GeometryUtil.intersection(l, ll1);

                            break;
                        }
                    }

                    Point2D.Float end = null;

                    for (j = 0; j < eq.size() - 1; ++j)
                    {
                        p = (Point2D.Float) eq.get(j);
                        q = (Point2D.Float) eq.get(j + 1);

                        Line2D.Float l = new Line2D.Float(p, q);

                        if (l.intersectsLine(ll2))
                        {
                            // If no segment crosses max, i2 stays eq.size() and vertices run to
                            // the end of the polyline.
                            i2 = j + 1;
                            end = GeometryUtil.intersection(l, ll2);

                            break;
                        }
                    }

                    Vector clipped = new Vector();

                    if (start != null)
                    {
                        // Subtracting min moves the clip start to x 0; with min 120, an
                        // intersection at x 120 becomes 0 and a vertex at 150 becomes 30.
                        clipped.add(new Point2D.Float (start.x - (float) min, start.y));
                    }

                    for (ii = i1; ii < i2; ++ii)
                    {
                        Point2D.Float nh = (Point2D.Float) eq.get(ii);

                        // Only vertices strictly inside the interval are kept, because boundary
                        // points come from the intersections; the second test covers min greater
                        // than max.
                        if (((nh.x > min) && (nh.x < max)) || ((nh.x < min) && (nh.x > max)))
                        {
                            clipped.add(new Point2D.Float (nh.x - (float) min, nh.y));
                        }
                    }

                    if (end != null)
                    {
                        clipped.add(new Point2D.Float(end.x - (float) min, end.y));
                    }

                    // Polylines with fewer than two clipped points are dropped together with their
                    // label, so poly and polyLabels stay parallel.
                    if (clipped.size() > 1)
                    {
                        // bb is set to true above and never changed, so each stored polyline is
                        // reversed.
                        if (bb)
                        {
                            GeometryUtil.reverse(clipped);
                        }

                        poly.add(clipped);
                        // labels.get(r) is cast to String, so labels needs at least as many String
                        // entries as list.
                        polyLabels.add(new String ((String) labels.get(r)));
                    }
                }
            }
        }
    }

    private ActionListener createActionListener()
    {
        return new EditorActionListener(this);
    }

    public void removeLast()
    {
        // Nothing happens with two or fewer points, so removeAt never gets to show its error
        // dialog from here.
        if (points.size() > 2)
        {
            int last = points.size() - 1;
            String info = MainApp.localize("Letzte Bohrung / Position loeschen");

            addEntry(info, -1);
            removeAt(last);
            rebuild();
        }
    }
    
    public void removeAt(int pos)
    {
        // A profile must keep at least two positions; with two or fewer an error dialog is shown.
        if (points.size() > 2)
        {
            Vector poly1 = new Vector();
            Vector polyLabels1 = new Vector();
            Vector poly2 = new Vector();
            Vector polyLabels2 = new Vector();

            if (pos > -1)
            {
                if ((pos > 0) && (pos < points.size() - 1))
                {
                    poly1.removeAllElements();
                    polyLabels1.removeAllElements();
                    poly2.removeAllElements();
                    polyLabels2.removeAllElements();
                    
                    // copyPoints is passed as the polyline list and copyPointsAsFloat as the
                    // labels, so copyPointsAsFloat must hold Strings with the same index as
                    // copyPoints.
                    clipPolylines(poly1, polyLabels1, 0.0, getLengthUpTo(pos - 1), copyPoints, copyPointsAsFloat);
                    clipPolylines(poly2, polyLabels2, getLengthUpTo(pos + 1), getLengthUpTo(points.size() - 1), copyPoints, copyPointsAsFloat);

                    // The lengths for both clips are read before removal, because getLengthUpTo
                    // depends on the current points; holes must be removed at the same index to
                    // stay parallel with points.
                    points.removeElementAt(pos);
                    holes.removeElementAt(pos);
                    
                    // After removal, index pos holds the former pos + 1 point. With getLengthUpTo
                    // values 0, 100, 250, 400 and pos 1, poly2 is clipped to 250..400, shifted to
                    // 0..150 and then moved by the new length at index 1.
                    float startPos = getLengthUpTo(pos);

                    /*
                     * Translate all set2 entries to their
                     * new position along the x axis.
                     */

                    if (poly2.size() > 0)
                    {
                        int i;

                        for (i = 0; i < poly2.size(); ++i)
                        {
                            Vector v1 = (Vector) poly2.get(i);
                            int m;

                            for (m = 0; m < v1.size(); ++m)
                            {
                                Point2D.Float ptm = (Point2D.Float) v1.get(m);

                                // These points were created by clipPolylines, so shifting them
                                // leaves the old copyPoints entries untouched.
                                ptm.x += startPos;
                            }
                        }
                    }

                    // copyPoints is cleared only after both clips, since clipPolylines reads it as
                    // its source.
                    copyPoints.removeAllElements();
                    copyPointsAsFloat.removeAllElements();

                    /*
                     * Now recombine the two re-scaled polylines.
                     */

                    int i = 0;

                    for (i = 0; i < poly1.size(); ++i)
                    {
                        copyPoints.add(poly1.get(i));
                    }

                    for (i = 0; i < poly2.size(); ++i)
                    {
                        copyPoints.add(poly2.get(i));
                    }

                    for (i = 0; i < polyLabels1.size(); ++i)
                    {
                        copyPointsAsFloat.add(polyLabels1.get(i));
                    }

                    for (i = 0; i < polyLabels2.size(); ++i)
                    {
                        copyPointsAsFloat.add(polyLabels2.get(i));
                    }
                }
                else if (pos == 0)
                {
                    if (points.size() > 2)
                    {
                        poly2.removeAllElements();
                        polyLabels2.removeAllElements();
                        clipPolylines(poly2, polyLabels2, getLengthUpTo(pos + 1), getLengthUpTo(points.size() - 1), copyPoints, copyPointsAsFloat);
                        copyPoints.removeAllElements();
                        copyPointsAsFloat.removeAllElements();

                        int i = 0;

                        for (i = 0; i < poly2.size(); ++i)
                        {
                            copyPoints.add(poly2.get(i));
                        }

                        for (i = 0; i < polyLabels2.size(); ++i)
                        {
                            copyPointsAsFloat.add(polyLabels2.get(i));
                        }

                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                    }
                    else
                    {
                        copyPoints.removeAllElements();
                        copyPointsAsFloat.removeAllElements();
                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                    }
                }
                else if ((pos == points.size() - 1) && (pos != 0))
                {
                    // The clip ends at the second-to-last point, read before the last point is
                    // removed.
                    if (points.size() > 2)
                    {
                        poly2.removeAllElements();
                        polyLabels2.removeAllElements();
                        clipPolylines(poly2, polyLabels2, 0.0, getLengthUpTo(points.size() - 2), copyPoints, copyPointsAsFloat);
                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                        copyPoints.removeAllElements();
                        copyPointsAsFloat.removeAllElements();

                        int i = 0;

                        for (i = 0; i < poly2.size(); ++i)
                        {
                            copyPoints.add(poly2.get(i));
                        }

                        for (i = 0; i < polyLabels2.size(); ++i)
                        {
                            copyPointsAsFloat.add(polyLabels2.get(i));
                        }
                    }
                    else
                    {
                        copyPoints.removeAllElements();
                        copyPointsAsFloat.removeAllElements();
                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                    }
                }

                // A pos at or beyond points.size() changes nothing but still resets the lines and
                // refreshes the view.
                setLines(copyPoints);
                MainApp.mainWindow.refreshView();
            }
        }
        else
        {
            JOptionPane.showMessageDialog(MainApp.mainWindow,
                                          MainApp.localize("Loeschen nicht erlaubt"),
                                          MainApp.localize("Position/Bohrung loeschen"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void draw(Graphics g, Point2D.Double anchor1)
    {
        int i,
            j;

        double a,
               b,
               c,
               d,
               x0 = anchor1.x,
               y0 = anchor1.y,
               g1,
               g2,
               h1,
               h2,
               l;

        Graphics2D g2d = (Graphics2D) g;
        Vector meInts = new Vector();

        if (MainApp.quality2D == 1)
        {
            g2d.
                setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        }
        else
        {
            g2d.
                setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        if (points.size() > 1)
        {
            AffineTransform nuTransform = new AffineTransform(),
                            transform = g2d.getTransform();
            Point2D.Double p = (Point2D.Double) points.get(0);
            Point2D.Double q = (Point2D.Double) points.get(1);
            Font f1;

            f1 = MainApp.labelFont;
            
            a = p.x;
            b = p.y;

            c = q.x;
            d = q.y;
            // World to screen: x relative to x0 and y flipped against y0, divided by scale; x0
            // 1000, y0 5000, scale 2 and point (1100, 4800) give (50, 100).
            g1 = (a - x0) / scale;
            g2 = (y0 - b) / scale;
            h1 = (c - x0) / scale;
            h2 = (y0 - d) / scale;
            l = Math.sqrt((g1 - h1) * (g1 - h1) + (g2 - h2) * (g2 - h2));

            // For a zero-length first segment no rotation is set and the name is drawn unrotated.
            if (l != 0.0)
            {
                // asin gives an angle from 0 to pi/2; the checks below map it into the quadrant of
                // the first segment so the name is drawn along it.
                double rot = Math.asin(Math.abs(h2 - g2) / l);

                if ((g1 > h1) && (g2 < h2))
                {
                    rot = Math.PI - rot;
                }

                if ((g1 > h1) && (g2 > h2))
                {
                    rot = Math.PI + rot;
                }

                if ((g1 < h1) && (g2 > h2))
                {
                    rot = 2 * Math.PI - rot;
                }

                nuTransform.setToRotation(rot, g1, g2);
                // setTransform replaces the current transform, rotating around the first point;
                // the original transform is restored before any lines are drawn.
                g2d.setTransform(nuTransform);
            }

            if (MainApp.isCompact)
            {
                g2d.setColor(Color.black);
                g2d.setFont(f1);
                g2d.drawString(getName(), (int) g1, (int) g2);
            }

            g2d.setTransform(transform);

            for (i = 0; i < points.size() - 1; i++)
            {
                Point2D.Double n = (Point2D.Double) points.get(i);

                a = n.x;
                b = n.y;

                Point2D.Double n1 = (Point2D.Double) points.get(i + 1);

                c = n1.x;
                d = n1.y;

                if (MainApp.isVerbose)
                {
                    if (i == 0)
                    {
                        LabelRenderer.drawSymbol(g2d, (int) ((a - x0) / scale), (int) ((y0 - b) / scale), 8, Color.black);
                    }

                    if (i == points.size() - 2)
                    {
                        LabelRenderer.drawSymbol(g2d, (int) ((c - x0) / scale), (int) ((y0 - d) / scale), 9, Color.black);
                    }
                }

                g2d.setColor(Color.BLACK);

                if (selected)
                {
                    g2d.setColor(MainApp.selectionColor);
                }

                // highlighted takes precedence over selected, which takes precedence over black.
                if (highlighted)
                {
                    g2d.setColor(Color.red);
                }

                g2d.drawLine((int) ((a - x0) / scale), (int) ((y0 - b) / scale), (int) ((c - x0) / scale), (int) ((y0 - d) / scale));
            }
            
            g2d.setColor(Color.black);
        }

        if (MainApp.isOpenBlocked && highlighted)
        {
            for (i = 0; i < points.size(); i++)
            {
                // currentHole is reused as a loop variable; after drawing it holds the last hole
                // examined.
                currentHole = (QuabebexProfile) holes.get(i);

                Point2D.Double pt = (Point2D.Double) points.get(i);

                // A null entry in holes marks a position that has no quabebex.
                if (currentHole != null)
                {
                    g2d.setColor(Color.red);

                    double i5 = currentHole.getEasting();
                    double j5 = currentHole.getNorthing();

                    Color c1 = Color.red;
                    
                    LabelRenderer.drawSymbol(g2d, (int) ((i5 - x0) / scale), (int) ((y0 - j5) / scale), 0, c1);

                    if (MainApp.isFixedAspect)
                    {
                        g.setColor(c1);
                        g.setFont(MainApp.labelFont);
                        g.drawString(currentHole.getDisplayName(), (int) ((i5 - x0) / scale), (int) ((y0 - j5) / scale));
                    }
                }

                if ((settings.zScale > 0.0) && (i < points.size() - 1))
                {
                    Point2D.Double pt2 = (Point2D.Double) points.get(i + 1);
                    Vector chHoles = new Vector();
                    // This local shadows the points field only inside this block, so pt2 above is
                    // still read from the field, while collectIntersections fills this local list.
                    Vector points = new Vector();
                    float zsc = (float) settings.zScale;

                    MainApp.mainWindow.collectIntersections(
                            new Line2D.Float((float) pt.x, (float) pt.y, (float) pt2.x, (float) pt2.y),
                            zsc, points, chHoles);

                    if (chHoles.size() > 0)
                    {
                        for (j = 0; j < chHoles.size(); j++)
                        {
                            currentHole = (QuabebexProfile) chHoles.get(j);

                            if (currentHole != null)
                            {
                                g2d.setColor(Color.red);

                                double i5 = currentHole.getEasting();
                                double j5 = currentHole.getNorthing();
                                Point2D.Float po = new Point2D.Float((float) ((i5 - x0) / scale), (float) ((y0 - j5) / scale));

                                // Positions are stored already converted to screen coordinates.
                                meInts.add(new PointRef(this, currentHole, po));
                            }
                        }
                    }
                }
            }

            /*
             * Drop intersections with boreholes that are positions of this profile.
             */

            if (meInts.size() > 0)
            {
                for (i = 0; i < points.size(); i++)
                {
                    currentHole = (QuabebexProfile) holes.get(i);

                    if (currentHole != null)
                    {
                        for (j = 0; j < meInts.size(); j++)
                        {
                            PointRef r = (PointRef) meInts.get(j);

                            // Holes are matched by identity, not by content; j is decremented so
                            // the element shifted into slot j is checked too.
                            if (currentHole == r.getRef())
                            {
                                meInts.removeElementAt(j);
                                j--;
                            }
                        }
                    }
                }

                if (meInts.size() > 1)
                {
                    /*
                     * Remove repeated intersections with the same quabebex.
                     */

                    for (i = 1; i < meInts.size() - 1; i++)
                    {
                        PointRef r = (PointRef) meInts.get(i);

                        for (j = i + 1; j < meInts.size(); j++)
                        {
                            PointRef r2 = (PointRef) meInts.get(j);

                            if (r.getRef() == r2.getRef())
                            {
                                meInts.removeElementAt(j);
                                j--;
                            }
                        }
                    }
                }

                if (meInts.size() > 1)
                {
                    // Only entries 1 to size - 2 are drawn.
                    for (i = 1; i < meInts.size() - 1; i++)
                    {
                        PointRef r = (PointRef) meInts.get(i);
                        // The symbol uses the highlight colour and the label is drawn in black.
                        Color c1 = MainApp.highlightColor;

                        LabelRenderer.drawSymbol(g2d, (int) r.getPosition().x, (int) r.getPosition().y, 0, c1);

                        c1 = Color.black;

                        if (MainApp.isFixedAspect)
                        {
                            g.setColor(c1);
                            g.setFont(MainApp.labelFont);

                            g.drawString(r.hole.getDisplayName(), (int) r.getPosition().x, (int) r.getPosition().y);
                        }
                    }
                }
            }
        }

        /*
         * Draw any annotations.
         */
        if (annotations.size() > 0)
        {
            Color c1 = new Color (204, 0, 204);
            
            for (i=0; i < annotations.size(); i++)
            {
                float px = ((Annotation)(annotations.get(i))).getPosition().x;
                float py = ((Annotation)(annotations.get(i))).getPosition().y;
                
                // Annotation positions are world coordinates and are converted like the profile
                // points.
                LabelRenderer.drawSymbol(g2d, (int)((px-x0)/scale), (int)((y0-py)/scale), 6, c1);
            }
        }

        g2d.setColor(Color.BLACK);
    }


}
