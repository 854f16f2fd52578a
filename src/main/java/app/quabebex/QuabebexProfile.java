/*
 * Holds one vertical profile at an easting, northing and collar elevation. It is built from
 * delimited layer lines whose first token is a label, whose second token is a depth below the
 * collar, and whose remaining tokens are attribute values, plus coloured depth intervals, voxel
 * model placements and optional LAS curves read lazily from a file. The add methods keep the layer
 * list ordered by depth and clear the cached top/bottom pairs that computeLayerBounds rebuilds.
 * That list feeds 3D cylinders (immediate mode in renderOpenGL from strips cached by
 * buildMeshCache, or vertex batches filled by fillMeshBuffer and sized by the count methods), a 2D
 * log sheet in draw2D, and tab-separated text from the write methods. Settings, attribute names,
 * the colour scheme and the visible names must be set before rendering and lookups, and one shared
 * tokenizer, reset by many methods, keeps the delimiter last passed to an add method, so calls on
 * one instance must not run at the same time.
 */
package app.quabebex;

import app.LogLayout;
import app.MainApp;
import app.math.Point3d;
import app.math.Vector3f;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.FileNameUtils;
import app.ui2.LegendPanel;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.ui2.Tokenizer;
import app.ui2.WellIntersections;
import app.voxel.io.ModelPlacement;
import app.voxel.io.VoxelViewDialog;
import contour.MetadataRecord;
import contour.NamedPoint3D;
import profile.GeologicalUnit;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * represents a vertical quabebex profile
 */
public class QuabebexProfile {

    // currently selected attribute shown next to the name
    private String selectedAttribute = "-";

    // column values from the attribute table
    private String[] attributeValues;

    // quabebex name
    private String name;

    // settings for data columns when plotted into quabebex profile
    private LogLayout settings = null;

    // depth intervals for colouring profile
    private Vector intervals = new Vector();

    // model points for drawing into profile
    private Vector points = new Vector();

    // current drawing color
    private float[] defaultColor = {0.5f, 0.5f, 0.5f, 1.0f};

    // quabebex annotation text
    private String annotation;

    // associated color map
    private WellIntersections wellIntersections = null;

    // associated quabebex bounding box
    private BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);

    // associated geological units defined by quabebex column
    private Vector layers = new Vector();

    // optional LAS file path
    private String lasFile = null;

    // associated LAS data
    private LasFile lasData = null;

    // associated metadata record
    private MetadataRecord metadata = new MetadataRecord();

    // associated color scheme
    private LegendPanel colorScheme = null;

    // layer display scaling
    private float scale = 1.0f;

    // top and bottom depths of geological units (computed)
    private float[] layerBounds = null;

    // profile dimension on screen
    private Dimension size = new Dimension(100, 100);

    // layer line parser
    private Tokenizer tokenizer = new Tokenizer("");

    // easting coordinate
    private double easting;

    // northing coordinate
    private double northing;

    // elevation
    private double elevation;

    // quabebex depth
    private double maxDepth;

    // attribute list parser
    private Tokenizer attributeTokenizer = new Tokenizer("");

    // secondary value parser
    private Tokenizer valueTokenizer = new Tokenizer("");

    // voxel model for colouring points
    private VoxelViewDialog voxelView = null;

    // cached layer meshes
    private Vector cachedShapes = new Vector();

    // cached normals of model mesh triangles
    private Vector cachedNormals = new Vector();

    // cached quabebex render radius
    private float lastRadius = -1.0f;

    // bottom elevation of current profile
    private double bottomElevation = 0.0d;

    // list of attribute names in order
    // offset into layer line token list
    private Vector attributeNames = null;

    // list of currently visible names
    private Vector selectedNames = new Vector();

    private boolean pending = false;

    // build flag for attribute list
    private boolean attributeListSet = false;

    // model profile mode
    public boolean modelMode = false;

    /**
     * empty default constructor
     */
    public QuabebexProfile() {
        // Only maxDepth is set here, so name stays null, attributeNames stays null and
        // selectedNames stays empty; no attribute passes the visible-name checks until
        // setVisibleNames is called, and lookups through attributeNames need setAttributeNames
        // first.
        maxDepth = 0;
    }


    /**
     * create new quabebex object
     * @param quabebexName name
     * @param easting X-coordinate
     * @param northing Y-coordinate
     * @param elevation Z-coordinate
     */
    public QuabebexProfile(String quabebexName, double easting, double northing, double elevation) {
        name = new String(quabebexName);
        this.easting = easting;
        this.northing = northing;
        this.elevation = elevation;
        // The box starts as a cube reaching one unit from the collar on every axis; getBounds
        // later replaces the Z limits from elevation and maxDepth, while the X and Y limits keep
        // this margin and are not updated by the coordinate setters.
        bounds.minX = easting - 1.0d;
        bounds.maxX = easting + 1.0d;
        bounds.minY = northing - 1.0d;
        bounds.maxY = northing + 1.0d;
        bounds.minZ = elevation - 1.0d;
        bounds.maxZ = elevation + 1.0d;

        // default visible names
        selectedNames.add("0");
        selectedNames.add("1");
        selectedNames.add("3");
        selectedNames.add("4");
        selectedNames.add("5");
        selectedNames.add("6");
    }


    /**
     * add column name
     * @param name column name
     */
    public void addAttributeName(String name) {
        // attributeNames is created by setAttributeNames, so this call must come after it; the
        // name becomes the next column index, which getValueForAttribute maps to the token at that
        // position after label and depth.
        attributeNames.add(name);
    }


    /**
     * insert geological units ordered
     * by depth
     * @param layer unit description
     * @param layerDepth  start depth
     * @param delimiter attribute delimiter
     */
    public void insertLayerOrdered(String layer, double layerDepth, String delimiter) {
        Object currentLayer = null;
        Object nextLayer = null;

        // The delimiter stays set on the shared tokenizer after this method returns, so later
        // resets in getTokenAt, getLayerBottom and the other readers split lines with it.
        tokenizer.setDelimiter(delimiter);
        String layerLine = new String(layer);
        tokenizer.reset(layerLine);
        // The first token (the label) is skipped, and the second token is the depth compared
        // below; the layerDepth argument is used only for the copy written into the list.
        tokenizer.nextToken();
        String token = tokenizer.nextToken();
        try {

            double newDepth = Double.parseDouble(token);

            // With an empty list, or with a new depth larger than every stored depth, the loop
            // finishes without inserting anything; only a stored layer that is deeper triggers an
            // insert.
            if (layers.size() > 0) {
                for (int i = 0; i < layers.size(); i++) {
                    currentLayer = layers.get(i);

                    // compute depth
                    tokenizer.reset((String) currentLayer);
                    tokenizer.nextToken();
                    token = tokenizer.nextToken();
                    float currentDepth = Float.parseFloat(token);

                    // skip duplicates
                    if (newDepth == currentDepth) {
                        break;
                    }

                    // At the first stored layer deeper than the new one, two entries go in at
                    // index i: a copy of that stored layer with its depth token replaced by
                    // layerDepth, then the new line, and the stored layer moves to i+2. Example
                    // with delimiter ";": stored "A;10;sand", new "B;4;clay", layerDepth 4 gives
                    // "A;4.0;sand", "B;4;clay", "A;10;sand".
                    if (newDepth < currentDepth) {
                        // copy of the current layer ending at the new depth
                        tokenizer.reset((String) currentLayer);
                        String tokens = tokenizer.nextToken() + delimiter + Double.toString(layerDepth);
                        tokenizer.nextToken();
                        while (tokenizer.hasMoreTokens()) {
                            tokens = tokens + delimiter + tokenizer.nextToken();
                        }
                        // layerBounds caches the depth pairs built by computeLayerBounds; setting
                        // it to null makes the next call rebuild them with the inserted rows.
                        layerBounds = null;
                        layers.insertElementAt(tokens, i);
                        layers.insertElementAt(layer, i + 1);

                        return;
                    }
                }
            }
        } catch (NumberFormatException exc) {
            // A non-numeric depth, in the new line or in a stored one, is printed with the line,
            // and nothing has been inserted when this happens.
            System.out.println("Teufenfehler bei Schicht :" + layerLine);
        }
    }


    /**
     * add colored depth interval
     * @param point top/bottom depth, name and value
     */
    public void addInterval(NamedPoint3D point) {
        // maxDepth only grows here, to the interval's Y, which the 3D pass treats as the bottom
        // depth below the collar; clearIntervals does not lower it again.
        intervals.add(point);
        if (point.getY() > maxDepth) {
            maxDepth = point.getY();
        }
    }


    /**
     * add one depth based geological unit
     * @param layerString unit description
     * @param delimiter attribute delimiter
     */
    public void addLayerFromDepth(String layerString, String delimiter) {
        // Cleared before parsing so the next computeLayerBounds rebuilds from the list, whether or
        // not this line ends up being added.
        layerBounds = null;
        Object currentLayer = null;
        Object nextLayer = null;
        String token;

        tokenizer.setDelimiter(delimiter);
        String layerLine = new String(layerString);
        tokenizer.reset(layerLine);
        tokenizer.nextToken();
        token = tokenizer.nextToken();
        float layerDepth = 0.0f;
        try {
            layerDepth = Float.parseFloat(token);
            // The first layer, or a layer deeper than maxDepth, is appended and becomes the new
            // maxDepth, which keeps appended lines in depth order. maxDepth can also have been
            // raised by intervals or points, so a shallower layer goes through the ordered search
            // below instead.
            if ((layerDepth > maxDepth) || layers.size() == 0) {
                maxDepth = layerDepth;
                layers.add(layerString);

                return;
            }

            if (layers.size() > 0) {
                for (int i = 0; i < layers.size(); i++) {
                    currentLayer = layers.get(i);
                    tokenizer.reset((String) currentLayer);
                    tokenizer.nextToken();
                    token = tokenizer.nextToken();
                    float currentDepth = Float.parseFloat(token);

                    // skip duplicates
                    if (layerDepth == currentDepth) {
                        break;
                    }
                    // The line goes before the first deeper stored layer. Example: stored depths
                    // 2, 5 and 9 with maxDepth 9; a new depth 4 lands at index 1, while a new
                    // depth 5 meets the equal entry first and is dropped.
                    if (layerDepth < currentDepth) {
                        layers.insertElementAt(layerString, i);

                        return;
                    }
                }
            }
        } catch (NumberFormatException exc) {
            // A non-numeric depth prints the line and leaves the list as it was, since the only
            // insert happens after all parsing in that pass.
            System.out.println("Teufenfehler bei Schicht :" + layerLine);
        }
    }


    /**
     * add colored point
     * @param point coordinates and value
     */
    public void addPoint(ModelPlacement point) {
        // Placements keep insertion order; maxDepth is compared against the collar elevation minus
        // the placement's bottom elevation.
        points.add(point);
        // The bottom z is the lower elevation, so elevation minus it is its depth below the collar.
        if ((elevation - point.getBottomZ()) > maxDepth) {
            maxDepth = elevation - point.getBottomZ();
        }
    }


    /**
     * build unit depth list
     */
    public void computeLayerBounds() {
        // The cached array is reused until an add or insert method sets it back to null; draw2D
        // also writes into it when it clamps units to the display limit, and those writes stay
        // until the next rebuild.
        if (layerBounds != null) {
            return;
        }

        String layerLine = new String();
        String token = new String();
        float previousLayerDepth = 0.0f;
        if (layers.size() > 0) {
            // Two floats per layer: entry 2i is the top depth (the previous layer's depth, 0 for
            // the first layer) and entry 2i+1 is this layer's own depth. Example: depths 3 and 7
            // give [0, 3, 3, 7].
            layerBounds = new float[layers.size() * 2];
            int i = 0;

            while (i < layers.size()) {
                layerLine = (String) layers.get(i);
                tokenizer.reset(layerLine);
                tokenizer.nextToken();
                token = tokenizer.nextToken();
                try {
                    float layerDepth = Float.parseFloat(token);
                    layerBounds[i * 2] = previousLayerDepth;
                    previousLayerDepth = layerDepth;
                    layerBounds[(i * 2) + 1] = previousLayerDepth;
                } catch (Exception exc) {
                    // On a depth that does not parse, filling stops with the remaining entries
                    // left at 0, and the array stays cached, so later calls return at once without
                    // parsing again.
                    return;
                }
                i++;
            }
        }
    }


    /**
     * compute side normals of a cylinder segment
     * @return vertex normals
     */
    public Vector3f[] computeNormals() {
        // Builds the side normals of a unit cylinder from z 0 to 1 around the origin. Only the
        // angle matters for them, so they fit every unit of any height at this radius. A zero or
        // negative settings.width3D falls back to a radius of 5, and settings must be set before
        // this call.
        float radius = settings.width3D;
        if (radius <= 0.0f) {
            radius = 5.0f;
        }
        // The slice count drops when MainApp.boreholes is large: 16 up to 1000 entries, 8 above
        // 1000 and 4 above 10000. fillMeshBuffer, buildMeshCache, getCapTriangleCount and
        // getSideQuadCount use the same thresholds, so the arrays and counts they produce match.
        int slices = 16;
        if (MainApp.boreholes.size() > 1000) {
            slices = 8;
        }
        if (MainApp.boreholes.size() > 10000) {
            slices = 4;
        }
        int layerCount = getLayerCount();
        double x = getEasting();
        double y = getNorthing();
        double z = getElevation();
        Point3d topCenter = new Point3d(0.0d, 0.0d, 1.0d);
        Point3d bottomCenter = new Point3d(0.0d, 0.0d, 0.0d);
        int offset = 0;

        // The step is rounded through float before it is widened back to double; with 16 slices it
        // is about 0.3927 radians, with 4 slices about 1.5708.
        double step = (float) (Math.PI * 2 / slices);
        double xx = 0;
        // Array layout: entries 0 and 1 are bottom and top at angle 0 (the point on +y), then
        // bottom/top pairs at angles step, 2·step up to slices·step. With 16 slices there are 34
        // entries, and even indices are always bottom vertices.
        Vector3f[] normals = new Vector3f[slices * 2 + 2];
        Point3d[] segments = new Point3d[slices * 2 + 2];
        for (int i = 0; i < slices * 2 + 2; i++) {
            normals[i] = new Vector3f(0, 0, 0);
        }
        int k = -2;
        Point3d bottomPoint = new Point3d(bottomCenter.x, bottomCenter.y + radius, bottomCenter.z);
        Point3d topPoint = new Point3d(topCenter.x, topCenter.y + radius, topCenter.z);
        segments[0] = bottomPoint;
        segments[1] = topPoint;
        int m = 2;
        for (int segment = 0; segment < slices; segment++) {
            // Starting the loop at step instead of 0 puts the last pair at slices·step, about 2π,
            // on top of the first pair, so a strip over these points closes the ring without
            // wrapping indices.
            double angle = step * segment + step;
            bottomPoint = new Point3d(bottomCenter.x + Math.sin(angle) * radius, bottomCenter.y + Math.cos(angle) * radius, bottomCenter.z);
            segments[m] = bottomPoint;
            m++;
            topPoint = new Point3d(topCenter.x + Math.sin(angle) * radius, topCenter.y + Math.cos(angle) * radius, topCenter.z);
            segments[m] = topPoint;
            m++;
        }
        // Each quad spans entries k to k+3 (two bottoms, two tops); its face normal is added to
        // all four corners. Only x and y are summed, so every normal keeps z = 0 and stays
        // horizontal, which is why one array fits cylinders of any height.
        for (int segment = 0; segment < slices; segment++) {
            k += 2;
            Vector3f normal = NormalCalculator.computeNormal(segments[k], segments[(k + 1)], segments[(k + 3)]);
            Vector3f tmpNormal = normals[k];
            tmpNormal.x += normal.x;
            tmpNormal.y += normal.y;
            tmpNormal = normals[(k + 1)];
            tmpNormal.x += normal.x;
            tmpNormal.y += normal.y;
            tmpNormal = normals[(k + 2)];
            tmpNormal.x += normal.x;
            tmpNormal.y += normal.y;
            tmpNormal = normals[(k + 3)];
            tmpNormal.x += normal.x;
            tmpNormal.y += normal.y;
        }
        // join the normals at the closing seam
        float firstNormalX = normals[0].x;
        float firstNormalY = normals[0].y;
        float lastNormalX = normals[(normals.length - 1)].x;
        float lastNormalY = normals[(normals.length - 1)].y;
        // Entries 0/1 and the last two entries lie at the same position, so each pair receives the
        // other's sum; after normalising, both ends of the seam then carry the same normal.
        normals[0].x += lastNormalX;
        normals[0].y += lastNormalY;
        normals[1].x += lastNormalX;
        normals[1].y += lastNormalY;
        normals[(normals.length - 1)].x += firstNormalX;
        normals[(normals.length - 1)].y += firstNormalY;
        normals[(normals.length - 2)].x += firstNormalX;
        normals[(normals.length - 2)].y += firstNormalY;

        for (int i = 0; i < slices * 2 + 2; i++) {
            normals[i].normalize();
        }

        // fillMeshBuffer reads this array at indices 2s to 2s+3 for each side quad s, so it must
        // be built with the same slice count that fillMeshBuffer derives.
        return normals;
    }


    /**
     * fill vertex, normal and color buffers
     *
     * @param vertexBuffer side triangles
     * @param normals precomputed side normals
     * @param triangleBuffer cap triangles
     */
    public void fillMeshBuffer(VertexBatch vertexBuffer, Vector3f[] normals, VertexBatch triangleBuffer) {
        float radius = settings.width3D;
        if (radius <= 0.0f) {
            radius = 5.0f;
        }
        int slices = 16;
        if (MainApp.boreholes.size() > 1000) {
            slices = 8;
        }
        if (MainApp.boreholes.size() > 10000) {
            slices = 4;
        }
        int layerCount = getLayerCount();
        double x = getEasting();
        double y = getNorthing();
        double z = getElevation();
        Point3d bottomCenter = new Point3d();
        Point3d topCenter = new Point3d();
        int offset = 0;

        double step = (float) (Math.PI * 2 / slices);
        double angle = 0;
        Point3d[] bottomSegments = new Point3d[slices + 1];
        Point3d[] topSegments = new Point3d[slices + 1];
        Vector3f n = new Vector3f();
        // The colouring attribute is the first layout column, or MainApp.selectedAttribute in
        // model mode; settings must hold at least one column for this get(0).
        String attributeName = (String) settings.getColumnNames().get(0);

        if (modelMode) {
            attributeName = MainApp.selectedAttribute;
        }
        // Nothing is written unless the colouring attribute is in the visible name list (compared
        // ignoring case); getCapTriangleCount and getSideQuadCount apply the same test, so they
        // return 0 in exactly that case.
        if (selectedNames != null) {
            boolean fillUnits = false;
            for (int i = 0; i < selectedNames.size(); i++) {
                if (((String) selectedNames.get(i)).compareToIgnoreCase(attributeName) == 0) {
                    fillUnits = true;
                }
            }
            if (fillUnits) {
                for (int i = 0; i < layerCount; i++) {
                    // get the unit color
                    String colorAttribute = getValueForAttribute(i, attributeName);
                    Color componentColor = colorScheme.colorForKey(colorAttribute);
                    componentColor.getRGBColorComponents(defaultColor);

                    // topCenter.z holds the running z: the collar elevation for the first unit,
                    // then the previous unit's bottom, so consecutive units stack without gaps
                    // even where depth tokens were inserted out of order.
                    topCenter.z = z;
                    topCenter.x = x;
                    topCenter.y = y;
                    bottomCenter.z = getLayerBottom(i);
                    bottomCenter.x = x;
                    bottomCenter.y = y;
                    int k = 0;

                    // Each ring holds slices+1 points, with index 0 at angle 0 and index slices
                    // back near 2π, so the side loop can read segment+1 for the last quad without
                    // wrapping.
                    Point3d bottomPoint = new Point3d(bottomCenter.x, bottomCenter.y + radius, bottomCenter.z);
                    Point3d topPoint = new Point3d(topCenter.x, topCenter.y + radius, topCenter.z);
                    bottomSegments[k] = bottomPoint;
                    topSegments[k] = topPoint;
                    k++;

                    for (int segment = 0; segment < slices; segment++) {
                        // angle is not reset per unit. After one ring it has reached slices * step,
                        // about 2π, so every ring starts again at nearly the same angles.
                        angle += step;
                        bottomPoint = new Point3d(bottomCenter.x + Math.sin(angle) * radius, bottomCenter.y + Math.cos(angle) * radius, bottomCenter.z);
                        bottomSegments[k] = bottomPoint;
                        topPoint = new Point3d(topCenter.x + Math.sin(angle) * radius, topCenter.y + Math.cos(angle) * radius, topCenter.z);
                        topSegments[k] = topPoint;
                        k++;
                    }

                    // top cap of the first unit
                    if (i == 0) {
                        // Each cap is a fan of slices-2 triangles around ring point 0 (0-1-2,
                        // 0-2-3 and so on), using ring points 0 to slices-1; with 16 slices that
                        // is 14 triangles. Three positions with normals come first, then three
                        // colours.
                        for (int segment = 1; segment < slices - 1; segment++) {
                            triangleBuffer.addVertexX(topSegments[0].x);
                            triangleBuffer.addVertexY(topSegments[0].y);
                            triangleBuffer.addVertexZ(topSegments[0].z);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(1.0f);
                            triangleBuffer.addVertexX(topSegments[segment].x);
                            triangleBuffer.addVertexY(topSegments[segment].y);
                            triangleBuffer.addVertexZ(topSegments[segment].z);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(1.0f);
                            triangleBuffer.addVertexX(topSegments[(segment + 1)].x);
                            triangleBuffer.addVertexY(topSegments[(segment + 1)].y);
                            triangleBuffer.addVertexZ(topSegments[(segment + 1)].z);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(1.0f);
                            triangleBuffer.addColor(defaultColor[0]);
                            triangleBuffer.addColor(defaultColor[1]);
                            triangleBuffer.addColor(defaultColor[2]);
                            triangleBuffer.addColor(defaultColor[0]);
                            triangleBuffer.addColor(defaultColor[1]);
                            triangleBuffer.addColor(defaultColor[2]);
                            triangleBuffer.addColor(defaultColor[0]);
                            triangleBuffer.addColor(defaultColor[1]);
                            triangleBuffer.addColor(defaultColor[2]);
                        }
                    }
                    // bottom cap of the last unit
                    if (i == layerCount - 1) {
                        for (int segment = 1; segment < slices - 1; segment++) {
                            triangleBuffer.addVertexX(bottomSegments[0].x);
                            triangleBuffer.addVertexY(bottomSegments[0].y);
                            triangleBuffer.addVertexZ(bottomSegments[0].z);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(-1.0f);
                            triangleBuffer.addVertexX(bottomSegments[segment].x);
                            triangleBuffer.addVertexY(bottomSegments[segment].y);
                            triangleBuffer.addVertexZ(bottomSegments[segment].z);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(-1.0f);
                            triangleBuffer.addVertexX(bottomSegments[(segment + 1)].x);
                            triangleBuffer.addVertexY(bottomSegments[(segment + 1)].y);
                            triangleBuffer.addVertexZ(bottomSegments[(segment + 1)].z);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(0.0f);
                            triangleBuffer.addNormal(-1.0f);
                            triangleBuffer.addColor(defaultColor[0]);
                            triangleBuffer.addColor(defaultColor[1]);
                            triangleBuffer.addColor(defaultColor[2]);
                            triangleBuffer.addColor(defaultColor[0]);
                            triangleBuffer.addColor(defaultColor[1]);
                            triangleBuffer.addColor(defaultColor[2]);
                            triangleBuffer.addColor(defaultColor[0]);
                            triangleBuffer.addColor(defaultColor[1]);
                            triangleBuffer.addColor(defaultColor[2]);
                        }
                    }
                    // sides of geological units
                    for (int segment = 0; segment < slices; segment++) {
                        vertexBuffer.addVertexX(bottomSegments[segment].x);
                        vertexBuffer.addVertexY(bottomSegments[segment].y);
                        vertexBuffer.addVertexZ(bottomSegments[segment].z);
                        vertexBuffer.addNormal(normals[(segment * 2)].x);
                        vertexBuffer.addNormal(normals[(segment * 2)].y);
                        vertexBuffer.addNormal(normals[(segment * 2)].z);
                        vertexBuffer.addVertexX(topSegments[segment].x);
                        vertexBuffer.addVertexY(topSegments[segment].y);
                        vertexBuffer.addVertexZ(topSegments[segment].z);
                        vertexBuffer.addNormal(normals[((segment * 2) + 1)].x);
                        vertexBuffer.addNormal(normals[((segment * 2) + 1)].y);
                        vertexBuffer.addNormal(normals[((segment * 2) + 1)].z);
                        vertexBuffer.addVertexX(topSegments[(segment + 1)].x);
                        vertexBuffer.addVertexY(topSegments[(segment + 1)].y);
                        vertexBuffer.addVertexZ(topSegments[(segment + 1)].z);
                        vertexBuffer.addNormal(normals[((segment * 2) + 3)].x);
                        vertexBuffer.addNormal(normals[((segment * 2) + 3)].y);
                        vertexBuffer.addNormal(normals[((segment * 2) + 3)].z);
                        vertexBuffer.addVertexX(bottomSegments[(segment + 1)].x);
                        vertexBuffer.addVertexY(bottomSegments[(segment + 1)].y);
                        vertexBuffer.addVertexZ(bottomSegments[(segment + 1)].z);
                        vertexBuffer.addNormal(normals[((segment * 2) + 2)].x);
                        vertexBuffer.addNormal(normals[((segment * 2) + 2)].y);
                        vertexBuffer.addNormal(normals[((segment * 2) + 2)].z);
                        vertexBuffer.addColor(defaultColor[0]);
                        vertexBuffer.addColor(defaultColor[1]);
                        vertexBuffer.addColor(defaultColor[2]);
                        vertexBuffer.addColor(defaultColor[0]);
                        vertexBuffer.addColor(defaultColor[1]);
                        vertexBuffer.addColor(defaultColor[2]);
                        vertexBuffer.addColor(defaultColor[0]);
                        vertexBuffer.addColor(defaultColor[1]);
                        vertexBuffer.addColor(defaultColor[2]);
                        vertexBuffer.addColor(defaultColor[0]);
                        vertexBuffer.addColor(defaultColor[1]);
                        vertexBuffer.addColor(defaultColor[2]);
                    }

                    // The next unit starts at this unit's bottom elevation.
                    z = bottomCenter.z;
                }
            }

            // bottomElevation ends as the last unit's bottom, or the collar when no unit was
            // filled; renderOpenGL draws its bottom cap at this value, and buildMeshCache sets it
            // too.
            bottomElevation = z;
        }
    }


    /**
     * build rendering polygon cache
     * @param polyCache polygon cache
     * @param normalsCache normals cache
     */
    private void buildMeshCache(Vector polyCache, Vector normalsCache) {
        // For each layer one array of slices·2+2 strip vertices is built in the computeNormals
        // layout and added to polyCache in layer order, so renderOpenGL can index it by layer;
        // normals come from the first layer only.
        float radius = settings.width3D;
        if (radius <= 0.0f) {
            radius = 5.0f;
        }
        int slices = 16;
        if (MainApp.boreholes.size() > 1000) {
            slices = 8;
        }
        if (MainApp.boreholes.size() > 10000) {
            slices = 4;
        }
        int layerCount = getLayerCount();
        double x = getEasting();
        double y = getNorthing();
        double z = getElevation();
        Point3d bottomCenter = new Point3d();
        Point3d topCenter = new Point3d();
        int offset = 0;

        double step = (float) (Math.PI * 2 / slices);
        double xx = 0;
        Vector3f[] normals = new Vector3f[slices * 2 + 2];
        Vector3f n = new Vector3f();
        for (int i = 0; i < layerCount; i++) {
            // each units geometry has slices*2 + 2 vertices
            Point3d[] segments = new Point3d[slices * 2 + 2];

            // topCenter sits at the running elevation and bottomCenter at elevation
            // minus the unit's depth. Even entries are lower and odd entries upper, which is the
            // order GL_TRIANGLE_STRIP needs to zigzag around the cylinder.
            topCenter.z = z;
            topCenter.x = x;
            topCenter.y = y;
            bottomCenter.z = getLayerBottom(i);
            bottomCenter.x = x;
            bottomCenter.y = y;

            int k = 0;
            Point3d bottomPoint = new Point3d(bottomCenter.x, bottomCenter.y + radius, bottomCenter.z);
            Point3d topPoint = new Point3d(topCenter.x, topCenter.y + radius, topCenter.z);
            segments[k] = bottomPoint;
            segments[(k + 1)] = topPoint;
            k++;
            k++;
            for (int segment = 0; segment < slices; segment++) {
                double angle = step * segment + step;
                bottomPoint = new Point3d(bottomCenter.x + Math.sin(angle) * radius, bottomCenter.y + Math.cos(angle) * radius, bottomCenter.z);
                segments[k] = bottomPoint;
                k++;
                topPoint = new Point3d(topCenter.x + Math.sin(angle) * radius, topCenter.y + Math.cos(angle) * radius, topCenter.z);
                segments[k] = topPoint;
                k++;
            }
            // Normals are computed once, from the first layer's points: they are horizontal and
            // depend only on angle, so they hold for every later layer. The seam join and
            // normalising match computeNormals.
            if (i == 0) {
                for (int segment = 0; segment < slices * 2 + 2; segment++) {
                    normals[segment] = new Vector3f(0, 0, 0);
                }
                k = -2;
                for (int segment = 0; segment < slices; segment++) {
                    k += 2;
                    Vector3f normal = NormalCalculator.computeNormal(segments[k], segments[(k + 1)], segments[(k + 2)]);
                    Vector3f tmpNormal = normals[k];
                    tmpNormal.x += normal.x;
                    tmpNormal.y += normal.y;
                    tmpNormal = normals[(k + 1)];
                    tmpNormal.x += normal.x;
                    tmpNormal.y += normal.y;
                    tmpNormal = normals[(k + 2)];
                    tmpNormal.x += normal.x;
                    tmpNormal.y += normal.y;
                    tmpNormal = normals[(k + 3)];
                    tmpNormal.x += normal.x;
                    tmpNormal.y += normal.y;
                }
                // join the normals at the closing seam
                float firstNormalX = normals[0].x;
                float firstNormalY = normals[0].y;
                float lastNormalX = normals[(normals.length - 1)].x;
                float lastNormalY = normals[(normals.length - 1)].y;
                normals[0].x += lastNormalX;
                normals[0].y += lastNormalY;
                normals[1].x += lastNormalX;
                normals[1].y += lastNormalY;
                normals[(normals.length - 1)].x += firstNormalX;
                normals[(normals.length - 1)].y += firstNormalY;
                normals[(normals.length - 2)].x += firstNormalX;
                normals[(normals.length - 2)].y += firstNormalY;
                for (int segment = 0; segment < slices * 2 + 2; segment++) {
                    normals[segment].normalize();
                }

                // normalsCache is only appended to and never cleared here, so renderOpenGL reads
                // its first entry.
                normalsCache.add(normals);
            }

            // Index in polyCache equals the layer index, which renderOpenGL relies on when it
            // fetches cachedShapes.get(i).
            polyCache.add(segments);
            z = bottomCenter.z;
        }

        // fillMeshBuffer also writes bottomElevation; whichever of the two ran last sets the
        // height of the bottom cap in renderOpenGL.
        bottomElevation = z;
    }


    /**
     * number of cap triangles
     * per color and layer
     *
     * @return number of triangles
     */
    public int getCapTriangleCount() {
        // Returns the number of cap triangles: two caps of slices-2 triangles each,
        // or 0 when the attribute is not in the visible name list. With 8 slices that is 12. It
        // must follow the same rules as fillMeshBuffer so buffers are sized to what that method
        // writes.
        int count = 0;
        int slices = 16;
        if (MainApp.boreholes.size() > 1000) {
            slices = 8;
        }
        if (MainApp.boreholes.size() > 10000) {
            slices = 4;
        }
        int layerCount = getLayerCount();
        String attributeName = (String) settings.getColumnNames().get(0);

        if (modelMode) {
            attributeName = MainApp.selectedAttribute;
        }

        boolean fillUnits = false;
        if (selectedNames != null) {
            for (int i = 0; i < selectedNames.size(); i++) {
                if (((String) selectedNames.get(i)).compareToIgnoreCase(attributeName) == 0) {
                    fillUnits = true;
                }
            }
        }

        if (fillUnits) {
            // Two fans of slices-2 triangles: 16 slices give 28 and 4 slices give 4; the count
            // does not depend on the number of layers, because caps are drawn only on the first
            // and last unit.
            count = 2 * slices - 4;
        }

        return count;
    }


    /**
     * Returns the number of side quads fillMeshBuffer writes: one per slice per layer when the
     * colouring attribute (first column, or the selected attribute in model mode) is visible, else
     * 0. Example: 3 layers with 8 slices give 24 quads, each of four vertices.
     */
    public int getSideQuadCount() {
        int count = 0;

        float radius = settings.width3D;
        if (radius <= 0.0f) {
            radius = 5.0f;
        }
        int slices = 16;
        if (MainApp.boreholes.size() > 1000) {
            slices = 8;
        }
        if (MainApp.boreholes.size() > 10000) {
            slices = 4;
        }
        int layerCount = getLayerCount();
        double x = getEasting();
        double y = getNorthing();
        double z = getElevation();

        Point3d bottomCenter = new Point3d();
        Point3d topCenter = new Point3d();
        int offset = 0;

        double step = (float) (Math.PI * 2 / slices);
        double xx = 0;
        Vector3f[] normals = new Vector3f[slices * 2 + 2];
        Point3d[] segments = new Point3d[slices * 2 + 2];
        Vector3f n = new Vector3f();
        String attributeName = (String) settings.getColumnNames().get(0);
        if (modelMode) {
            attributeName = MainApp.selectedAttribute;
        }

        boolean fillUnits = false;
        if (selectedNames != null) {
            for (int i = 0; i < selectedNames.size(); i++) {
                if (((String) selectedNames.get(i)).compareToIgnoreCase(attributeName) == 0) {
                    fillUnits = true;
                }
            }
        }

        // Uses the same slice thresholds as fillMeshBuffer (1000 and 10000 boreholes), so the
        // product matches the vertex count it emits.
        if (fillUnits) {
            count = getLayerCount() * slices;
        }

        return count;
    }


    /**
     * Draws the units, coloured intervals and model points as cylinders in immediate mode. When
     * pickID is not -1, each piece is registered in MainApp.pickEntries and its object id is
     * passed to PickPass.applyPickUniforms.
     */
    public void renderOpenGL(GL2 gl, GLU glu, int pickID, double exaggeration) {
        Color componentColor;

        // Immediate mode uses its own thresholds: 16 slices up to 100 boreholes, 8 above 100 and 4
        // above 1000; they set the caps drawn here, while the side strips come from
        // buildMeshCache.
        int slices = 16;
        if (MainApp.boreholes.size() > 100) {
            slices = 8;
        }
        if (MainApp.boreholes.size() > 1000) {
            slices = 4;
        }

        float radius = settings.width3D;
        if (radius <= 0.0f) {
            radius = 5.0f;
        }
        // The cached strips depend on the radius, so a changed settings.width3D empties the cache.
        // It is also emptied below when the layer count no longer matches it.
        if (radius != lastRadius) {
            cachedShapes.removeAllElements();
        }
        // The radius is stored so the next frame can tell whether the cached strips were built
        // with a different width.
        lastRadius = radius;

        Vector3f tmp = new Vector3f();

        int layerCount = getLayerCount();
        double x = getEasting();
        double y = getNorthing();
        double z = getElevation();
        Point3d bottomCenter = new Point3d();
        Point3d topCenter = new Point3d();
        int offset = 0;

        double step = Math.PI * 2 / slices;
        double xx = 0;
        Vector columns = settings.getColumnNames();

        // Units are drawn only when the layout has at least one column; that first column, or the
        // selected attribute in model mode, decides the colour of each unit.
        if (settings.countColumns() > 0) {
            // display only first column in 3D
            String attributeName = (String) columns.get(0);
            if (modelMode) {
                attributeName = MainApp.selectedAttribute;
            }
            if (MainApp.useShaders) {
                int shader = ShaderPrograms.getShaderProgram(gl, glu, "phongShader");
                gl.glUseProgram(shader);
            }
            // The cache is rebuilt when its strip count differs from the layer count.
            if (cachedShapes.size() != layerCount) {
                cachedShapes.removeAllElements();
                // buildMeshCache also sets bottomElevation, which the bottom cap below uses, and
                // appends normals to cachedNormals.
                buildMeshCache(cachedShapes, cachedNormals);
            }
            Vector3f[] normals = null;
            // Without cached normals the strip's begin/end pair below is still issued, but no
            // vertices are sent for it.
            if (cachedNormals.size() > 0) {
                normals = (Vector3f[]) cachedNormals.get(0);
            }
            boolean fillUnits = false;
            if (selectedNames != null) {
                for (int i = 0; i < selectedNames.size(); i++) {
                    if (((String) selectedNames.get(i)).compareToIgnoreCase(attributeName) == 0) {
                        fillUnits = true;
                    }
                }
                if (fillUnits) {
                    for (int i = 0; i < layerCount; i++) {
                        String colorAttribute = getValueForAttribute(i, attributeName);
                        // A null value means the attribute is not among attributeNames; the unit
                        // is then skipped completely, caps included, and no pick entry is
                        // registered for it.
                        if (colorAttribute != null) {
                            componentColor = colorScheme.colorForKey(colorAttribute);
                            if (pickID != -1) {
                                // register pick entry
                                int objectID = MainApp.pickEntries.size() + 1000;
                                String label = MainApp.localize("Bohrung") + " : " + getDisplayName();
                                LogEntry entry = new LogEntry(objectID, label, null);
                                String attribute = MainApp.localize("Schicht") + " : " + (String) layers.get(i);
                                entry.addLine(attribute);
                                MainApp.pickEntries.add(entry);
                                PickPass.applyPickUniforms(gl, glu, objectID);
                            }

                            // The cache holds one strip per layer in layer order, so index i is
                            // this unit's strip.
                            Point3d[] segments = (Point3d[]) cachedShapes.get(i);

                            componentColor.getRGBColorComponents(defaultColor);
                            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, defaultColor, 0);
                            gl.glShadeModel(GL2.GL_SMOOTH);
                            gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

                            // The phong program is bound again only for normal drawing; in picking
                            // mode the program left in place after applyPickUniforms is kept.
                            if (pickID == -1) {
                                if (MainApp.useShaders) {
                                    int shader = ShaderPrograms.getShaderProgram(gl, glu, "phongShader");
                                    gl.glUseProgram(shader);
                                }
                            }

                            // The top cap is drawn only on the first unit, as a fan of triangles
                            // around the quabebex axis at the collar elevation.
                            if (i == 0) {
                                gl.glBegin(GL2.GL_TRIANGLES);
                                gl.glNormal3f(0.0f, 0.0f, 1.0f);
                                // Each triangle joins the axis point to two ring points one step
                                // apart; angles run from step to slices·step for the first point,
                                // so the fan covers the whole circle.
                                for (int segment = 0; segment < slices; segment++) {
                                    double angle = step * segment + step;
                                    SceneView.emitVertex(gl, x, y, z);
                                    SceneView.emitVertex(gl, x + Math.sin(angle) * radius, y + Math.cos(angle) * radius, z);
                                    SceneView.emitVertex(gl, x + Math.sin(angle + step) * radius, y + Math.cos(angle + step) * radius, z);
                                }
                                gl.glEnd();
                            }
                            // The bottom cap is drawn at bottomElevation, not at the strip's own
                            // lowest points.
                            if (i == layerCount - 1) {
                                gl.glBegin(GL2.GL_TRIANGLES);
                                gl.glNormal3f(0.0f, 0.0f, -1.0f);
                                for (int segment = 0; segment < slices; segment++) {
                                    double angle = step * segment + step;
                                    SceneView.emitVertex(gl, x, y, bottomElevation);
                                    SceneView.emitVertex(gl, x + Math.sin(angle) * radius, y + Math.cos(angle) * radius, bottomElevation);
                                    SceneView.emitVertex(gl, x + Math.sin(angle + step) * radius, y + Math.cos(angle + step) * radius, bottomElevation);
                                }
                                gl.glEnd();
                            }

                            // Vertices alternate bottom and top as laid out by buildMeshCache, so
                            // the strip zigzags around the side; each vertex takes the normal with
                            // the same index.
                            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
                            if (normals != null) {
                                for (int segment = 0; segment < segments.length; segment++) {
                                    gl.glNormal3f(normals[segment].x, normals[segment].y, normals[segment].z);
                                    SceneView.emitVertex(gl, segments[segment].x, segments[segment].y, segments[segment].z);
                                }
                            }

                            gl.glEnd();
                        }
                    }
                }
            }
        }

        // The program is unbound before the interval and point passes, which bind the phong shader
        // again for each piece when not picking.
        if (MainApp.useShaders) {
            gl.glUseProgram(0);
        }

        // coloured depth intervals
        Vector geoIntervals = getIntervals();
        // Interval cylinders need WellIntersections for their colours; only intervals whose name
        // equals the first column are considered.
        if ((geoIntervals.size() > 0) && (wellIntersections != null) && (settings.countColumns() > 0)) {
            Vector3f[] normals = new Vector3f[slices * 2 + 2];
            Point3d[] segments = new Point3d[slices * 2 + 2];
            String attributeName = (String) settings.getColumnNames().get(0);
            double collarElevation = getElevation();
            for (int i = 0; i < geoIntervals.size(); i++) {
                NamedPoint3D geoInterval = (NamedPoint3D) geoIntervals.get(i);
                // composite intervals are not drawn in 3D
                if ((!geoInterval.hasValues()) && (geoInterval.getName().compareToIgnoreCase(attributeName) == 0)) {
                    // The colour comes from wellIntersections for the interval's Z value.
                    Color intervalColor = getColor(attributeName, geoInterval.getZ());
                    if (pickID != -1) {
                        // register pick entry
                        int objectID = MainApp.pickEntries.size() + 1000;
                        String label = MainApp.localize("Bohrung") + " : " + getDisplayName();
                        LogEntry entry = new LogEntry(objectID, label, null);
                        String attribute = attributeName + " from " + geoInterval.getX() + " to " + geoInterval.getY() + " : " + geoInterval.getZ();
                        entry.addLine(attribute);

                        MainApp.pickEntries.add(entry);
                        PickPass.applyPickUniforms(gl, glu, objectID);
                    }

                    // Interval X and Y are depths below the collar, turned into elevations here.
                    // Example: collar 120 and an interval from 5 to 8 give a top at 115 and a
                    // bottom at 112.
                    topCenter.z = collarElevation - geoInterval.getX();
                    topCenter.x = x;
                    topCenter.y = y;
                    bottomCenter.z = collarElevation - geoInterval.getY();
                    bottomCenter.x = x;
                    bottomCenter.y = y;
                    int k = 0;
                    Point3d bottomPoint = new Point3d(bottomCenter.x, bottomCenter.y + radius, bottomCenter.z);
                    Point3d topPoint = new Point3d(topCenter.x, topCenter.y + radius, topCenter.z);
                    segments[k] = bottomPoint;
                    segments[(k + 1)] = topPoint;
                    k++;
                    k++;
                    for (int segment = 0; segment < slices; segment++) {
                        double angle = step * segment + step;
                        bottomPoint = new Point3d(bottomCenter.x + Math.sin(angle) * radius, bottomCenter.y + Math.cos(angle) * radius, bottomCenter.z);
                        segments[k] = bottomPoint;
                        k++;
                        topPoint = new Point3d(topCenter.x + Math.sin(angle) * radius, topCenter.y + Math.cos(angle) * radius, topCenter.z);
                        segments[k] = topPoint;
                        k++;
                    }
                    // The arrays are shared by every interval in this pass, so normals are
                    // computed from the first drawn interval only; they depend on angle alone and
                    // fit the rest.
                    if (normals[0] == null) {
                        for (int segment = 0; segment < slices * 2 + 2; segment++) {
                            normals[segment] = new Vector3f(0, 0, 0);
                        }
                        k = -2;
                        for (int segment = 0; segment < slices; segment++) {
                            k += 2;
                            Vector3f normal = NormalCalculator.computeNormal(segments[k], segments[(k + 1)], segments[(k + 2)]);
                            Vector3f tmpNormal = normals[k];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                            tmpNormal = normals[(k + 1)];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                            tmpNormal = normals[(k + 2)];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                            tmpNormal = normals[(k + 3)];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                        }
                        for (int segment = 0; segment < slices * 2 + 2; segment++) {
                            normals[segment].normalize();
                        }
                    }

                    componentColor = intervalColor;
                    componentColor.getRGBColorComponents(defaultColor);
                    gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, defaultColor, 0);
                    gl.glShadeModel(GL2.GL_SMOOTH);
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                    if (pickID == -1) {
                        if (MainApp.useShaders) {
                            int shader = ShaderPrograms.getShaderProgram(gl, glu, "phongShader");
                            gl.glUseProgram(shader);
                        }
                    }

                    gl.glBegin(GL2.GL_TRIANGLE_STRIP);
                    for (int segment = 0; segment < segments.length; segment++) {
                        gl.glNormal3f(normals[segment].x, normals[segment].y, normals[segment].z);
                        SceneView.emitVertex(gl, segments[segment].x, segments[segment].y, segments[segment].z);
                    }

                    gl.glEnd();
                }
            }
        }

        // coloured model points
        Vector geoPoints = points;
        // Placements are drawn only when a voxel view exists and its name equals the first column;
        // the name test sits inside the loop but gives the same result for every placement.
        if ((geoPoints.size() > 0) && (voxelView != null) && (settings.countColumns() > 0)) {
            String attributeName = (String) settings.getColumnNames().get(0);
            Vector3f[] normals = new Vector3f[slices * 2 + 2];
            Point3d[] segments = new Point3d[slices * 2 + 2];

            for (int i = 0; i < geoPoints.size(); i++) {
                ModelPlacement geoPoint = (ModelPlacement) geoPoints.get(i);
                if (voxelView.getName().compareToIgnoreCase(attributeName) == 0) {
                    Color pointColor;
                    // A placement without a model takes its colour from its voxel cell (column,
                    // row, layer); one with a model uses the model's colour and saturation values.
                    if (geoPoint.getModel() == null) {
                        pointColor = voxelView.colorForCell(geoPoint.getCol(), geoPoint.getRow(), geoPoint.getLayer());
                    } else {
                        pointColor = voxelView.colorForValue(geoPoint.getModel().colorValue, geoPoint.getModel().saturationValue);
                    }

                    // The pick label shows the elevation range and the colour and saturation
                    // values, read from the voxel cell or from the attached model to match how the
                    // colour was chosen.
                    if (pickID != -1) {
                        // register pick entry
                        int objectID = MainApp.pickEntries.size() + 1000;
                        String label = MainApp.localize("Bohrung") + " : " + getDisplayName();
                        LogEntry entry = new LogEntry(objectID, label, null);

                        if (geoPoint.getModel() == null) {
                            String attribute = attributeName + " (from " + geoPoint.getTopZ() + " to " + geoPoint.getBottomZ() + ") " +
                                    voxelView.getColorAttributeName() + "=" +
                                    voxelView.getSaturationAt(geoPoint.getCol(), geoPoint.getRow(), geoPoint.getLayer()) +
                                    " -> " + voxelView.getColorFieldName() + "=" +
                                    voxelView.valueAt(geoPoint.getCol(), geoPoint.getRow(), geoPoint.getLayer());

                            entry.addLine(attribute);
                            MainApp.pickEntries.add(entry);
                            PickPass.applyPickUniforms(gl, glu, objectID);
                        } else {
                            String attribute = attributeName + " (from " + geoPoint.getTopZ() + " to " + geoPoint.getBottomZ() + ") " +
                                    voxelView.getColorAttributeName() + "=" + geoPoint.getModel().saturationValue +
                                    " -> " + voxelView.getColorFieldName() + "=" + geoPoint.getModel().colorValue;
                            entry.addLine(attribute);

                            MainApp.pickEntries.add(entry);
                            PickPass.applyPickUniforms(gl, glu, objectID);
                        }
                    }

                    // Placements carry absolute top and bottom elevations, so unlike intervals no
                    // collar offset is applied.
                    topCenter.z = geoPoint.getTopZ();
                    topCenter.x = x;
                    topCenter.y = y;
                    bottomCenter.z = geoPoint.getBottomZ();
                    bottomCenter.x = x;
                    bottomCenter.y = y;
                    int k = 0;
                    Point3d bottomPoint = new Point3d(bottomCenter.x, bottomCenter.y + radius, bottomCenter.z);
                    Point3d topPoint = new Point3d(topCenter.x, topCenter.y + radius, topCenter.z);
                    segments[k] = bottomPoint;
                    segments[(k + 1)] = topPoint;
                    k++;
                    k++;
                    for (int segment = 0; segment < slices; segment++) {
                        double angle = step * segment + step;
                        bottomPoint = new Point3d(bottomCenter.x + Math.sin(angle) * radius, bottomCenter.y + Math.cos(angle) * radius, bottomCenter.z);
                        segments[k] = bottomPoint;
                        k++;
                        topPoint = new Point3d(topCenter.x + Math.sin(angle) * radius, topCenter.y + Math.cos(angle) * radius, topCenter.z);
                        segments[k] = topPoint;
                        k++;
                    }

                    // As with intervals, normals are computed once per call from the first drawn
                    // placement and reused for all later ones.
                    if (normals[0] == null) {
                        for (int segment = 0; segment < slices * 2 + 2; segment++) {
                            normals[segment] = new Vector3f(0, 0, 0);
                        }
                        k = -2;
                        for (int segment = 0; segment < slices; segment++) {
                            k += 2;
                            Vector3f normal = NormalCalculator.computeNormal(segments[k], segments[(k + 1)], segments[(k + 2)]);
                            Vector3f tmpNormal = normals[k];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                            tmpNormal = normals[(k + 1)];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                            tmpNormal = normals[(k + 2)];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                            tmpNormal = normals[(k + 3)];
                            tmpNormal.x += normal.x;
                            tmpNormal.y += normal.y;
                        }
                        for (int segment = 0; segment < slices * 2 + 2; segment++) {
                            normals[segment].normalize();
                        }
                    }

                    componentColor = pointColor;
                    componentColor.getRGBColorComponents(defaultColor);
                    gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, defaultColor, 0);
                    gl.glShadeModel(GL2.GL_SMOOTH);
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

                    if (pickID == -1) {
                        if (MainApp.useShaders) {
                            int shader = ShaderPrograms.getShaderProgram(gl, glu, "phongShader");
                            gl.glUseProgram(shader);
                        }
                    }

                    gl.glBegin(GL2.GL_TRIANGLE_STRIP);
                    for (int segment = 0; segment < segments.length; segment++) {
                        gl.glNormal3f(normals[segment].x, normals[segment].y, normals[segment].z);
                        SceneView.emitVertex(gl, segments[segment].x, segments[segment].y, segments[segment].z);
                    }

                    gl.glEnd();
                }
            }
        }

        // The shader program is unbound again so later drawing in the same context starts from
        // fixed function.
        if (MainApp.useShaders) {
            gl.glUseProgram(0);
        }
    }


    /**
     * draw one LAS curve with its grid into a log column
     */
    private void drawCurve(int curve, Graphics2D dataSheet, int x, int y, int width, Color scaleColor, float depthScale,
            Color curveColor, float minScale, float maxScale, boolean horizontalScale, int verticalScaleColumns) {
        // Row 0 of the data is depth and rows from 1 onward are curves; ranges[0] and ranges[1]
        // hold each curve's minimum and maximum.
        float[][] values = lasData.getData();
        float[][] ranges = lasData.getRange();
        float min = ranges[0][curve];
        float max = ranges[1][curve];
        // Limits at or above 1E32 keep the data range; smaller limits override it.
        if (maxScale < 1E32) {
            max = maxScale;
        }
        if (minScale < 1E32) {
            min = minScale;
        }
        float plotWidth = width;
        // Pixels per curve unit. Example: width 100 and range 0 to 50 give 2, so a value of 20
        // plots 40 pixels right of x.
        float valueScale = plotWidth / (max - min);
        dataSheet.setColor(Color.black);
        // The grid height is the last sample's depth times depthScale.
        float plotHeight = values[0][lasData.getSampleCount() - 1] * depthScale;
        // With verticalScaleColumns above 0 the left and right borders are drawn in black and
        // verticalScaleColumns-1 inner lines in scaleColor; 0 draws no vertical lines at all.
        if (verticalScaleColumns > 0) {
            dataSheet.setColor(Color.black);
            dataSheet.drawLine(x, y, x, (int) plotHeight + y);
        }
        if (verticalScaleColumns > 0) {
            dataSheet.setColor(scaleColor);
            float columnWidth = plotWidth / verticalScaleColumns;
            for (int j = 1; j < verticalScaleColumns; j++) {
                dataSheet.drawLine((int) (x + j * columnWidth), y, (int) (x + j * columnWidth), (int) plotHeight + y);
            }
        }
        if (verticalScaleColumns > 0) {
            dataSheet.setColor(Color.black);
            dataSheet.drawLine((int) (x + plotWidth), y, (int) (x + plotWidth), (int) plotHeight + y);
        }
        dataSheet.setColor(scaleColor);
        if (horizontalScale) {
            // Horizontal grid lines are drawn every 10 pixels down to plotHeight.
            for (int j = 0; j < plotHeight; j += 10) {
                dataSheet.drawLine(x, j + y, (int) (x + plotWidth), j + y);
            }
        }
        dataSheet.setColor(curveColor);
        for (int j = 0; j < lasData.getSampleCount() - 1; j++) {
            // A segment is drawn only when both neighbouring samples are below 1E32; larger values
            // mark gaps, so the curve breaks there. Both ends are clamped into [min, max], so
            // values out of range run along the column edge.
            if (values[curve][j] < 1E32 && values[curve][j + 1] < 1E32) {
                float value = values[curve][j];
                if (value > max) {
                    value = max;
                }
                if (value < min) {
                    value = min;
                }
                float startX = (value - min) * valueScale + x;
                float nextValue = values[curve][j + 1];
                if (nextValue > max) {
                    nextValue = max;
                }
                if (nextValue < min) {
                    nextValue = min;
                }
                dataSheet.drawLine((int) startX, (int) (values[0][j] * depthScale + y), (int) ((nextValue - min) * valueScale + x),
                        (int) (values[0][j + 1] * depthScale + y));
            }
        }
    }


    /**
     * draw the quabebex log into 2D graphics
     *
     * @param dataSheet output object
     * @param fromPoint upper left corner
     * @param scale well scale with zooming
     * @param withLayout true: horizontal title, false: rotated title
     * @param legend color label mapping
     * @param columns column styles for logs and depth symbols
     */
    public void draw2D(Graphics2D dataSheet, Point2D.Float fromPoint, float scale, boolean withLayout, LegendPanel legend, LogLayout columns) {
        // The layout passed in is also kept as settings, so formatLayerDepth and later 3D calls
        // use it.
        LogLayout tmpColumns = columns;
        settings = columns;

        // several columns move the layer labels to the left side
        boolean renderStandardLayout = false;
        if (columns.countColumns() > 1) {
            renderStandardLayout = true;
        }
        // top left logger corner x,y
        int xPos = (int) fromPoint.x;
        int yPos = (int) fromPoint.y;

        // logger width zoomed
        int width = (int) (columns.width / this.scale);

        int leftPos;
        int rightPos;
        // The column block is centred on fromPoint.x; width is the layout width divided by
        // this.scale, e.g. layout width 120 and scale 2 give 60 pixels, from x-30 to x+30.
        leftPos = xPos - width / 2;
        rightPos = xPos + width / 2;

        // position of the last drawn depth label
        float lastY = -1000000;

        // draw depth labels at the left side
        boolean showDepthLabels = columns.depthLabel;

        // fill with plain colors instead of textures
        boolean plainFill = !columns.texture1;
        boolean showLabel = columns.labelVisible;

        LegendPanel legendPanel = legend;

        // layer bounds (depths)
        computeLayerBounds();

        dataSheet.setColor(java.awt.Color.black);

        final float fSize = columns.getFontSize();
        final Font defaultFont = dataSheet.getFont();
        dataSheet.setFont(new Font(defaultFont.getFontName(), Font.PLAIN, columns.getFontSize()));

        FontMetrics fontMetrics = dataSheet.getFontMetrics();

        // Line height is measured on a sample string against the main window's graphics, plus 2
        // pixels of spacing; it is the least gap kept between depth labels below.
        final LineMetrics textSize = fontMetrics.getLineMetrics("A1_abcdefg", MainApp.mainWindow.getGraphics());
        final float textHeight = textSize.getHeight() + 2.0f;

        int i;

        // screen to depth factor
        float depthScale = scale / this.scale;

        int columnCount = columns.countColumns();
        int shownColumns;

        // The elevation is cut, not rounded, to two decimals for the title: 123.456 becomes
        // 123.45.
        float zeroDepth = (int) (elevation * 100) / 100.0f;

        if (withLayout) {
            if (showLabel) {
                String nameString = getName() + " (" + MainApp.localize("NN") + " " + Float.toString(zeroDepth) + ")";
                // Any selected attribute other than "-" has its value from getAttributeValue
                // inserted after the name.
                if (selectedAttribute.compareTo("-") != 0) {
                    nameString = getName() + " " + getAttributeValue(selectedAttribute) + " (" + MainApp.localize("NN") + " " + Float.toString(zeroDepth) + ")";
                }
                dataSheet.drawString(nameString, xPos - width, yPos - 5);
            }
        } else {
            AffineTransform savedTransform = null;
            AffineTransform rotateTransform = new AffineTransform();
            savedTransform = dataSheet.getTransform();

            // rotated name label
            rotateTransform.setToRotation(Math.asin(1.0), fromPoint.x, fromPoint.y);
            // asin(1.0) is π/2, a quarter turn about fromPoint; pre-concatenating the saved
            // transform applies that turn inside the current user space, and the saved transform
            // is restored after drawing.
            rotateTransform.preConcatenate(savedTransform);
            // The anchor of the rotated label is stored on MainApp.
            MainApp.nameLabelX = xPos;
            MainApp.nameLabelY = yPos;

            dataSheet.setTransform(rotateTransform);

            String nameString = getName() + "   ";
            if (selectedAttribute.compareTo("-") != 0) {
                nameString = getName() + " " + getAttributeValue(selectedAttribute) + "   ";
            }
            int length = nameString.length();
            int textWidth = 0;
            // The name is right-aligned 10 pixels left of xPos; bytesWidth measures all but the
            // last character, which is one of the trailing spaces.
            dataSheet.drawString(nameString, (int) xPos - fontMetrics.bytesWidth(nameString.getBytes(), 0, length - 1) - 10, (int) yPos);
            dataSheet.setTransform(savedTransform);
        }

        dataSheet.setColor(java.awt.Color.black);

        // A MainApp.noDataValue below 1E32 serves as the display depth limit here and in the unit
        // loop, so the frame reaches that depth instead of maxDepth.
        double baseDepth = maxDepth;
        if (MainApp.noDataValue < 1.0E32d) {
            baseDepth = MainApp.noDataValue;
        }

        // draw color base rectangle
        if (!modelMode) {
            // Normal mode draws one frame per column. Model mode draws only the first frame, plus
            // a second one beside it when a layout column matches the voxel view's name.
            for (i = 0; i < columnCount; i++) {
                // Frame height is baseDepth·depthScale, where depthScale is scale / this.scale;
                // e.g. baseDepth 30 at depthScale 2 gives 60 pixels.
                dataSheet.drawRect(leftPos + i * width / columnCount, yPos, width / columnCount, (int) (baseDepth * depthScale));
            }
        } else {
            if (columnCount > 0) {
                dataSheet.drawRect(leftPos + 0 * width / columnCount, yPos, width / columnCount, (int) (baseDepth * depthScale));
                if ((points.size() > 0) && (columns.countColumns() > 0) && (voxelView != null)) {
                    shownColumns = columns.countColumns();
                    Vector columnNames = columns.getColumnNames();

                    for (i = 0; i < shownColumns; i++) {
                        String columnName = (String) columnNames.get(i);

                        if (voxelView.getName().compareToIgnoreCase(columnName) == 0) {
                            dataSheet.drawRect((leftPos + 1 * width / columnCount),
                                    yPos,
                                    width / columnCount,
                                    (int) (baseDepth * depthScale));
                            break;
                        }
                    }
                }
            }
        }

        // this is the column-panel bounding box
        size.width = (int) (fromPoint.x + width + 100.0f);

        // LAS data is loaded on first draw; when loading fails lasData stays null and the load is
        // tried again on each call while lasFile is set.
        if ((lasFile != null) && (lasData == null)) {
            loadLasData();
        }

        if (lasData != null) {
            Vector logSettings = columns.logSettings;

            if (logSettings != null) {
                float xStart = fromPoint.x;
                // With colour columns the curves start half the block width right of centre, at
                // the right edge of the colour columns.
                if (columnCount > 0) {
                    xStart += (float) (width / 2);
                }
                boolean firstCurve = true;
                // layer labels move to the left side of the logs
                renderStandardLayout = true;

                LogColumn styleColumnSettings;

                // For each style column every LAS curve with that exact name is drawn; index 0 is
                // the depth row and is skipped. A style with newColumn moves right by its width
                // after the first curve, otherwise curves overlay in the same place.
                for (int iColumn = 0; iColumn < logSettings.size(); iColumn++) {
                    styleColumnSettings = (LogColumn) logSettings.get(iColumn);

                    for (int iCurve = 1; iCurve < lasData.getCurveCount(); iCurve++) {
                        if (lasData.curveNames[iCurve].compareTo(styleColumnSettings.name) == 0) {
                            if (firstCurve == false && styleColumnSettings.newColumn) {
                                // size.width grows with each new LAS column so the panel's extent
                                // covers the curves.
                                xStart += styleColumnSettings.width / this.scale;

                                // for other panel end position
                                size.width += styleColumnSettings.width / this.scale;
                            }
                            drawCurve(iCurve,
                                    dataSheet,
                                    (int) xStart,
                                    yPos,
                                    (int) (styleColumnSettings.width / this.scale),
                                    styleColumnSettings.scaleColor,
                                    depthScale,
                                    styleColumnSettings.color,
                                    styleColumnSettings.minScale,
                                    styleColumnSettings.maxScale,
                                    styleColumnSettings.horizontalScale,
                                    styleColumnSettings.verticalScaleColumns);
                            firstCurve = false;
                        }
                    }
                }
            }
        }

        if (columns.countColumns() > 1) {
            renderStandardLayout = true;
        }

        // draw color boxes
        // cache unit rect coordinates per column
        if (getLayerCount() > 0 && columns.countColumns() > 0) {
            // Units are first collected as LayerData rectangles per column, then merged and drawn
            // after the depth marks; model mode uses a single column coloured by the selected
            // attribute.
            shownColumns = columns.countColumns();
            if (modelMode) {
                shownColumns = 1;
            }

            Vector[] cachedUnits = new Vector[shownColumns];

            for (int iLayer = 0; iLayer < getLayerCount(); iLayer++) {
                Vector labels = columns.getTextureFlags();
                Vector columnNames = columns.getColumnNames();
                String attributes = null;

                // With wholeText the label is the unit's full attribute list from
                // getLayerAttributes; otherwise it is assembled below from the values of visible
                // columns only.
                if (columns.wholeText) {
                    attributes = getLayerAttributes(iLayer);
                }

                if (modelMode) {
                    shownColumns = 1;
                }
                for (i = 0; i < shownColumns; i++) {
                    if (cachedUnits[i] == null) {
                        cachedUnits[i] = new Vector();
                    }
                    String columnName = (String) columnNames.get(i);
                    // model profiles use the selected attribute for all columns
                    if (modelMode) {
                        columnName = MainApp.selectedAttribute;
                    }

                    if (selectedNames == null) {
                        break;
                    }
                    // skip columns missing from the visible name list
                    boolean hidden = true;
                    for (int scanIndex = 0; scanIndex < selectedNames.size(); scanIndex++) {
                        if (((String) selectedNames.get(scanIndex)).compareToIgnoreCase(columnName) == 0) {
                            hidden = false;
                        }
                    }
                    if (hidden) {
                        continue;
                    }

                    plainFill = ((Boolean) labels.get(i)).booleanValue() ? false : true;

                    // A column not found in attributeNames gives null, so it adds neither a
                    // rectangle nor label text for this unit.
                    String columnValue = getValueForAttribute(iLayer, columnName);
                    if (columnValue != null) {
                        // collect the column values as label
                        if (!columns.wholeText) {
                            String connector = "";
                            if (attributes != null) {
                                connector = attributes + ",";
                            }
                            attributes = connector + columnValue;
                        }

                        // Units ending at or above the limit are kept whole, a unit crossing it is
                        // cut at the limit, and a unit starting at or below it gets no rectangle.
                        // Example: limit 20 and a unit from 15 to 25 give a rectangle 5·depthScale
                        // high.
                        if ((layerBounds[iLayer * 2 + 1] <= MainApp.noDataValue)) {
                            cachedUnits[i].add(new LayerData(this,
                                    leftPos + i * width / columnCount,
                                    (layerBounds[iLayer * 2 + 0] * depthScale) + yPos,
                                    width / columnCount,
                                    (layerBounds[iLayer * 2 + 1] - layerBounds[iLayer * 2 + 0]) * depthScale,
                                    columnValue,
                                    columnName));
                        }
                        // cut the unit at the display depth limit
                        if ((layerBounds[iLayer * 2 + 1] > MainApp.noDataValue) &&
                                (layerBounds[iLayer * 2 + 0] < MainApp.noDataValue)) {
                            cachedUnits[i].add(new LayerData(this,
                                    leftPos + i * width / columnCount,
                                    (layerBounds[iLayer * 2 + 0] * depthScale) + yPos,
                                    width / columnCount,
                                    (MainApp.noDataValue - layerBounds[iLayer * 2 + 0]) * depthScale,
                                    columnValue,
                                    columnName));
                        }
                    }
                }

                dataSheet.setColor(java.awt.Color.black);
                // The bottom of a unit crossing the limit is clamped in the cached array itself,
                // so later calls see the clamped value until layerBounds is rebuilt.
                if ((MainApp.noDataValue < layerBounds[iLayer * 2 + 1]) &&
                        (MainApp.noDataValue > layerBounds[iLayer * 2 + 0])) {
                    layerBounds[iLayer * 2 + 1] = MainApp.noDataValue;
                }
                // Units whose bottom is still below the limit get no depth marks or labels.
                if (!(MainApp.noDataValue >= layerBounds[iLayer * 2 + 1])) {
                    continue;
                }
                // When the unit's bottom is more than one text line below the last label, straight
                // 15-pixel ticks are drawn and the label sits at that depth. Otherwise the label
                // moves one line below the previous one and a bent leader joins it. Example:
                // textHeight 14, lastY 200 and a bottom at 205 put the label at 214.
                if (lastY < yPos + layerBounds[(iLayer * 2) + 1] * depthScale - textHeight) {
                    // draw depth arrow for layer without label
                    if (showLabel && renderStandardLayout == false) {
                        dataSheet.drawLine(rightPos,
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos),
                                (int) (rightPos + 15),
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos));
                    }
                    if (showDepthLabels) {
                        dataSheet.drawLine(leftPos,
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos),
                                (int) (leftPos - 15),
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos));
                    }

                    lastY = yPos + (layerBounds[(iLayer * 2) + 1] * depthScale);
                    // size.height tracks the lowest label so the panel's extent covers it.
                    this.size.height = (int) lastY;
                } else {
                    // draw depth arrow for layer with label
                    if (showLabel && renderStandardLayout == false) {
                        dataSheet.drawLine(rightPos,
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos),
                                (int) (rightPos + 5),
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos));
                    }

                    if (showDepthLabels || (renderStandardLayout == true && showLabel)) {
                        dataSheet.drawLine(leftPos,
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos),
                                (int) (leftPos - 5),
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos));
                    }

                    // The label row moves down by exactly one text line from the previous label.
                    lastY += textHeight;
                    this.size.height = (int) lastY;

                    if (showLabel && renderStandardLayout == false) {
                        dataSheet.drawLine(rightPos + 5,
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos),
                                (int) (rightPos + 10),
                                (int) (lastY));
                        dataSheet.drawLine(rightPos + 10, (int) lastY, (int) (rightPos + 15), (int) (lastY));
                    }

                    if (showDepthLabels || (renderStandardLayout == true && showLabel)) {
                        dataSheet.drawLine(leftPos - 5,
                                (int) ((layerBounds[(iLayer * 2) + 1] * depthScale) + yPos),
                                (int) (leftPos - 10),
                                (int) (lastY));
                        dataSheet.drawLine(leftPos - 10, (int) (lastY), (int) (leftPos - 15), (int) (lastY));
                    }
                }

                // In the single-column layout the unit text goes right of the column; in the
                // standard layout it is joined to the depth text on the left instead.
                if (showLabel && renderStandardLayout == false) {
                    if (attributes != null) {
                        dataSheet.drawString(attributes, rightPos + 17, (int) (lastY));
                    }
                }

                // The left text is the depth label, the unit text, or both joined by a comma,
                // depending on depthLabel and the layout.
                if (showDepthLabels || (renderStandardLayout == true && showLabel)) {
                    String description = "";
                    if (showDepthLabels) {
                        description = formatLayerDepth(iLayer);
                    }
                    if (renderStandardLayout == true) {
                        if (showLabel) {
                            if (description.length() > 0) {
                                description = description + ",";
                            }
                            description = description + attributes;
                        }
                    }

                    // A trailing space is added, and the width of all but the last character
                    // right-aligns the text 17 pixels left of leftPos, just past the 15-pixel
                    // ticks.
                    description = description + " ";
                    int length = description.length();
                    if (length > 0) {
                        int textWidth = 0;
                        dataSheet.drawString(description, (int) (leftPos - fontMetrics.bytesWidth(description.getBytes(), 0, length - 1) - 17), (int) (lastY));
                    }
                }
            }

            dataSheet.setColor(java.awt.Color.black);
            // merge neighbouring layer intervals labeled with same name
            for (int column = 0; column < cachedUnits.length; column++) {
                if (cachedUnits[column].size() == 0) {
                    continue;
                }
                // Runs of units with the same label in one column are merged into one rectangle by
                // adding their heights. Only neighbours in the list are merged, so a repeated label
                // further down starts a new rectangle.
                LayerData merged = (LayerData) cachedUnits[column].get(0);
                // After a removal the index steps back, so the element that moved into slot i1 is
                // examined next.
                for (int i1 = 1; i1 < cachedUnits[column].size(); i1++) {
                    LayerData unit = (LayerData) cachedUnits[column].get(i1);
                    if (unit.label.compareToIgnoreCase(merged.label) == 0) {
                        merged.height = merged.height + unit.height;
                        cachedUnits[column].removeElementAt(i1);
                        i1--;
                    } else {
                        merged = unit;
                    }
                }
            }

            // draw color units
            for (int column = 0; column < cachedUnits.length; column++) {
                for (int i1 = 0; i1 < cachedUnits[column].size(); i1++) {
                    LayerData unit = (LayerData) cachedUnits[column].get(i1);
                    attributeTokenizer.reset(unit.description);
                    attributeTokenizer.setDelimiter(",");

                    // A description with one comma token is a plain unit; more
                    // tokens make a composite unit.
                    if (attributeTokenizer.getTokenCount() == 1) {
                        // single color layer
                        if (!((Boolean) columns.getTextureFlags().get(column)).booleanValue()) {
                            java.awt.Color unitColor = legendPanel.colorForKey(unit.label.trim());
                            dataSheet.setColor(unitColor);
                        } else {
                            java.awt.Paint thePaint = legendPanel.getTexturePaint(unit.label.trim());
                            dataSheet.setPaint(thePaint);
                        }

                        dataSheet.fillRect((int) unit.x,
                                (int) unit.y,
                                (int) unit.width,
                                (int) unit.height);
                        dataSheet.setColor(java.awt.Color.black);

                        // draw rectangle border from cache
                        dataSheet.drawRect((int) unit.x,
                                (int) unit.y,
                                (int) unit.width,
                                (int) unit.height);
                    } else {
                        // composite layer split by value shares
                        valueTokenizer.reset(unit.label);
                        valueTokenizer.setDelimiter(",");
                        // The label's comma-separated numbers set each part's width in proportion
                        // to their sum, and the description's tokens give each part its legend
                        // colour. Example: column width 60 and label "1,2" give parts 20 and 40
                        // pixels wide.
                        float[] values = new float[valueTokenizer.getTokenCount()];
                        try {
                            float sum = 0.0f;

                            for (int j = 0; j < values.length; j++) {
                                values[j] = Float.parseFloat(valueTokenizer.nextToken());
                                sum = sum + values[j];
                            }

                            // perValue is computed from the integer column width, so parts may
                            // fall a few pixels short of the full width after the int casts.
                            float perValue = (width / columnCount) / sum;
                            float rectHeight = 0.0f;
                            float rectOffset = 0.0f;
                            for (int i2 = 0; i2 < values.length; i2++) {
                                dataSheet.setColor(legendPanel.colorForKey(attributeTokenizer.nextToken().trim()));
                                rectHeight = values[i2] * perValue;
                                dataSheet.fillRect((int) (unit.x + rectOffset),
                                        (int) unit.y,
                                        (int) rectHeight,
                                        (int) unit.height);

                                // draw rectangle border from cache
                                dataSheet.setColor(java.awt.Color.black);
                                dataSheet.drawRect((int) (unit.x + rectOffset),
                                        (int) unit.y,
                                        (int) rectHeight,
                                        (int) unit.height);
                                rectOffset += rectHeight;
                            }
                        } catch (Exception exc) {
                            // A non-numeric share prints the label and stops this unit; parts
                            // already drawn remain on the sheet.
                            System.out.println("Error in attribute column: not a numerical value " + unit.label);
                        }
                    }
                }
            }
        }

        // 50 pixels of margin below the last label.
        this.size.height += 50;

        // get depth intervals
        Vector geoIntervals = getIntervals();

        // Intervals are painted over the unit rectangles in each column whose name matches, and
        // the column name is written at the top of the column.
        if ((geoIntervals.size() > 0) && (wellIntersections != null) && (columns.countColumns() > 0)) {
            shownColumns = columns.countColumns();
            Vector columnNames = columns.getColumnNames();

            for (i = 0; i < shownColumns; i++) {
                String attributeName = (String) columnNames.get(i);
                attributeTokenizer.reset(attributeName);
                attributeTokenizer.setDelimiter(",");
                dataSheet.drawString(attributeName, leftPos + i * width / columnCount, yPos);

                for (int i1 = 0; i1 < geoIntervals.size(); i1++) {
                    NamedPoint3D geoInterval = (NamedPoint3D) geoIntervals.get(i1);

                    if (geoInterval.getName().compareToIgnoreCase(attributeName) == 0) {
                        // Composite intervals split the column width by their values, coloured by
                        // the comma tokens of the column name. Example: name "sand,clay", values 3
                        // and 1 and width 40 give parts 30 and 10 pixels wide.
                        if (geoInterval.hasValues()) {
                            attributeTokenizer.reset(attributeName);

                            float[] values = geoInterval.getValues();
                            float sum = 0.0f;

                            for (int j = 0; j < values.length; j++) {
                                sum = sum + values[j];
                            }

                            // Same integer column width as in the composite units above, so the
                            // parts sum to at most that width.
                            float perValue = (width / columnCount) / sum;
                            float rectHeight = 0.0f;
                            float rectOffset = 0.0f;

                            for (int i2 = 0; i2 < values.length; i2++) {
                                dataSheet.setColor(legendPanel.colorForKey(attributeTokenizer.nextToken().trim()));
                                rectHeight = values[i2] * perValue;
                                dataSheet.fillRect((int) (rectOffset + leftPos + i * width / columnCount), (int) (geoInterval.getX() * depthScale + yPos), (int) rectHeight, (int) ((geoInterval.getY() - geoInterval.getX()) * depthScale));
                                dataSheet.setColor(java.awt.Color.black);

                                // draw rectangle border
                                dataSheet.drawRect((int) (rectOffset + leftPos + i * width / columnCount), (int) (geoInterval.getX() * depthScale + yPos), (int) rectHeight, (int) ((geoInterval.getY() - geoInterval.getX()) * depthScale));
                                rectOffset += rectHeight;
                            }
                            continue;
                        }
                        // A plain interval is filled from depth X to depth Y with the colour
                        // getColor gives for its Z value.
                        dataSheet.setColor(getColor(attributeName, geoInterval.getZ()));
                        dataSheet.fillRect(leftPos + i * width / columnCount, (int) (geoInterval.getX() * depthScale + yPos), width / columnCount, (int) ((geoInterval.getY() - geoInterval.getX()) * depthScale));

                        dataSheet.setColor(java.awt.Color.black);
                        // draw rectangle border
                        dataSheet.drawRect(leftPos + i * width / columnCount, (int) (geoInterval.getX() * depthScale + yPos), width / columnCount, (int) ((geoInterval.getY() - geoInterval.getX()) * depthScale));
                    }
                }
            }
        }

        // Placements are drawn only in the first column whose name matches the voxel view; the
        // method returns after that column, and also when none matches.
        if ((points.size() > 0) && (columns.countColumns() > 0) && (voxelView != null)) {
            shownColumns = columns.countColumns();
            Vector columnNames = columns.getColumnNames();

            for (i = 0; i < shownColumns; i++) {
                String attributeName = (String) columnNames.get(i);

                if (voxelView.getName().compareToIgnoreCase(attributeName) == 0) {
                    dataSheet.drawString(attributeName, leftPos + i * width / columnCount, yPos);

                    for (int i1 = 0; i1 < points.size(); i1++) {
                        ModelPlacement geoPoint = (ModelPlacement) points.get(i1);
                        if (geoPoint.getModel() == null) {
                            dataSheet.setColor(voxelView.colorForCell(geoPoint.getCol(), geoPoint.getRow(), geoPoint.getLayer()));
                        } else {
                            dataSheet.setColor(voxelView.colorForValue(geoPoint.getModel().colorValue, geoPoint.getModel().saturationValue));
                        }

                        // Absolute elevations become depths below the collar, and one pixel is
                        // added so thin cells stay visible. Example: collar 100, top 98, bottom 95
                        // and depthScale 2 give y = yPos+4 and height 7.
                        dataSheet.fillRect(leftPos + i * width / columnCount, (int) ((elevation - geoPoint.getTopZ()) * depthScale + yPos), width / columnCount, (int) ((geoPoint.getTopZ() - geoPoint.getBottomZ()) * depthScale + 1.0f));
                    }

                    return;
                }
            }
            return;
        }
    }


    /**
     * get attribute token of a layer
     *
     * @param row layer index
     * @param column attribute column index
     * @return attribute token, " " if missing
     */
    public String getTokenAt(int row, int column) {
        // Label and depth are skipped, so column 0 is the third token. Example with ";":
        // "A;3;sand;wet" gives "sand" for 0, "wet" for 1 and " " for 4; a negative column returns
        // null.
        String selectedToken = null;
        String layerLine = (String) layers.get(row);
        tokenizer.reset(layerLine);
        tokenizer.nextToken();
        tokenizer.nextToken();

        // Each pass reads one token, so the result is the token at the column position, or " "
        // once the line has run out.
        for (int i = 0; i <= column; i++) {
            if (tokenizer.hasMoreTokens()) {
                selectedToken = tokenizer.nextToken();
            } else {
                selectedToken = " ";
            }
        }
        return selectedToken;
    }


    /**
     * get attribute value of a layer by column name
     * @param unitIndex layer index
     * @param attribute column name
     * @return attribute value or null if the column is unknown
     */
    public String getValueForAttribute(int unitIndex, String attribute) {
        // Names are compared ignoring case and the first match wins; its position in
        // attributeNames is the token column passed to getTokenAt.
        for (int i = 0; i < attributeNames.size(); i++) {
            if (attribute.compareToIgnoreCase((String) attributeNames.get(i)) == 0) {
                return getTokenAt(unitIndex, i);
            }
        }
        return null;
    }


    /**
     * find index in the visible name list
     *
     * @param attribute column name
     * @return index or -1
     */
    public int indexOfSelectedName(String attribute) {
        // Same case-insensitive match as the rendering checks; -1 when the name is not visible or
        // the list is null.
        if (selectedNames != null) {
            for (int i = 0; i < selectedNames.size(); i++) {
                if (((String) selectedNames.get(i)).compareToIgnoreCase(attribute) == 0) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }


    /**
     * get quabebex name attribute
     * @return name
     */
    public String getName() {
        return name;
    }


    /**
     * get value of a named quabebex attribute
     *
     * @param attrName attribute name
     * @return attribute value, empty if unknown
     */
    public String getAttributeValue(String attrName) {
        // Built-in names come first (name, X, Y, Z, then annotation and Las-File when set); other
        // names are looked up in MainApp.bidColumnsAlt, and the value at the same index in
        // attributeValues is returned.
        if (attrName.compareToIgnoreCase("name") == 0) {
            return name;
        }
        if (attrName.compareToIgnoreCase("X") == 0) {
            return Double.toString(easting);
        }
        if (attrName.compareToIgnoreCase("Y") == 0) {
            return Double.toString(northing);
        }
        if (attrName.compareToIgnoreCase("Z") == 0) {
            return Double.toString(elevation);
        }
        if ((attrName.compareToIgnoreCase("annotation") == 0) &&
                annotation != null) {
            return annotation;
        }
        if ((attrName.compareToIgnoreCase("Las-File") == 0) &&
                lasFile != null) {
            return lasFile;
        }
        // A matching column whose value is null does not stop the search; no usable match returns
        // an empty string, as does a missing table.
        if ((attributeValues != null) && (MainApp.bidColumnsAlt != null)) {
            for (int i = 0; i < MainApp.bidColumnsAlt.length; i++) {
                if ((MainApp.bidColumnsAlt[i].compareToIgnoreCase(attrName) == 0) &&
                        (attributeValues[i] != null)) {
                    return attributeValues[i];
                }
            }
            return "";
        }
        return "";
    }


    /**
     * get assigned intervals
     * @return depth intervals
     */
    public Vector getIntervals() {
        return intervals;
    }


    /**
     * get annotation text
     * @return annotation free text
     */
    public String getAnnotation() {
        return annotation;
    }


    /**
     * get rendered size
     * @return plotted dimension
     */
    public Dimension getSize() {
        return size;
    }


    /**
     * get LAS-file path
     * @return LAS-file path
     */
    public String getLasFile() {
        return lasFile;
    }


    /**
     * get full depth
     * @return bottom to surface distance
     */
    public double getMaxDepth() {
        // Loading LAS data here can raise maxDepth to the last sample's depth, and the raised
        // value is kept; getBounds reflects it only after this call.
        if ((lasFile != null) && (lasData == null)) {
            loadLasData();
        }

        if (lasData != null) {
            float[][] values = lasData.getData();

            if (values[0][(lasData.getSampleCount() - 1)] > maxDepth) {
                maxDepth = values[0][(lasData.getSampleCount() - 1)];
            }
        }

        return maxDepth;
    }


    /**
     * get name for display
     * @return quabebex name
     */
    public String getDisplayName() {
        return name;
    }


    /**
     * get well attribute column color
     * @param attribute attribute column name
     * @param saturation value
     * @return colour match
     */
    public Color getColor(String attribute, float saturation) {
        // Without WellIntersections every value gets light gray.
        if (wellIntersections != null) {
            return wellIntersections.colorFor(attribute, saturation);
        }
        return Color.lightGray;
    }


    /**
     * get top and bottom depths of the layers
     * @return depth pairs
     */
    public float[] getLayerBounds() {
        return layerBounds;
    }


    /**
     * get quabebex bounding box
     * @return bounds
     */
    public BoundingBox getBounds() {
        // The Z limits are recomputed on every call from the collar and maxDepth, and the same box
        // object is returned each time, so callers share it.
        bounds.maxZ = elevation;
        bounds.minZ = elevation - maxDepth;
        return bounds;
    }


    /**
     * get layer line
     * @param layer layer index
     * @return layer description
     */
    public String getLayer(int layer) {
        return (String) layers.get(layer);
    }


    /**
     * get depth based units attributes
     * @param layerIndex layer index
     * @return unit description
     */
    public String getLayerAttributes(int layerIndex) {
        // The tokens after the depth are each followed by a comma, and empty tokens are skipped.
        // Example with ";": "A;3;sand;wet" gives "sand,wet,".
        String value = "";
        String layerLine = (String) layers.get(layerIndex);
        tokenizer.reset(layerLine);
        tokenizer.nextToken();
        tokenizer.nextToken();

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.length() > 0) {
                value += token + ",";
            }
        }

        return value;
    }


    /**
     * layer attributes at given elevation
     * @param depth query elevation
     * @return attributes, each followed by whitespace
     */
    public String getLayerAtDepth(float depth) {
        String value;
        value = "";
        Object object = null;

        // Walks the layers top-down, keeping the previous layer's bottom elevation as the upper
        // bound; the first layer's upper bound is the collar.
        float bottomDepth = (float) elevation;

        if (layers.size() > 0) {
            for (int i = 0; i < layers.size(); i++) {
                String layerLine = (String) layers.get(i);
                tokenizer.reset(layerLine);
                tokenizer.nextToken();
                String token = tokenizer.nextToken();
                float layerDepth = ((float) elevation - Float.parseFloat(token));

                // A layer matches when its bottom ≤ query < upper bound. Example: collar 100 with
                // depths 3 and 7 puts query 95 in [93, 97), the second layer; a query at or above
                // the collar matches nothing and returns "".
                if ((depth >= layerDepth) && (depth < bottomDepth)) {
                    // append lithology data from string
                    tokenizer.reset(layerLine);
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    while (tokenizer.hasMoreTokens()) {
                        value += tokenizer.nextToken() + " ";
                    }

                    return value;
                }
                bottomDepth = layerDepth;
            }
            return value;
        }
        return value;
    }


    /**
     * depth label of a layer
     * @param layerIndex layer index
     * @return relative and/or absolute depth text
     */
    public String formatLayerDepth(int layerIndex) {
        String layerLine = (String) layers.get(layerIndex);
        tokenizer.reset(layerLine);
        tokenizer.nextToken();
        String depth = tokenizer.nextToken();
        // The depth is clamped to the display limit, cut to two decimals, then turned into an
        // elevation. Example: collar 100 and depth 3.5 give "3.5 (96.5)" with both relative and
        // absolute set.
        float depth0 = Float.parseFloat(depth);
        if (depth0 > MainApp.noDataValue) {
            depth0 = MainApp.noDataValue;
        }
        float relativeDepth = ((int) (((depth0) * 100))) / 100.0f;
        depth0 = (int) (((float) elevation - relativeDepth) * 100) / 100.0f;
        String absLayerDepth = "";

        // With relative only, the depth alone is returned; with absolute only, the elevation
        // alone; with neither, an empty string.
        if (settings.relative == true) {
            absLayerDepth += Float.toString(relativeDepth);
        }
        if (settings.absolute == false) {
            return absLayerDepth;
        }

        if ((settings.relative == true) && (settings.absolute == true)) {
            absLayerDepth += " (";
        }
        if (settings.absolute == true) {
            absLayerDepth += Float.toString(depth0);
        }
        if ((settings.relative == true) && (settings.absolute == true)) {
            absLayerDepth += ")";
        }

        return absLayerDepth;
    }


    /**
     * layer bottom elevation at given index
     * @param layerIndex layer index
     * @return elevation
     */
    public float getLayerBottom(int layerIndex) {
        // Collar minus the depth token, e.g. collar 100 and depth 7 give 93; a non-numeric depth
        // throws NumberFormatException.
        String layerLine = (String) layers.get(layerIndex);
        tokenizer.reset(layerLine);
        tokenizer.nextToken();
        String depth = tokenizer.nextToken();
        float layerDepth = Float.parseFloat(depth);

        return (float) elevation - layerDepth;
    }


    /**
     * get layer count
     * @return layers count
     */
    public int countLayers() {
        return layers.size();
    }


    /**
     * get layer count
     * @return layers count
     */
    public int getLayerCount() {
        return layers.size();
    }


    /**
     * easting coordinate getter
     * @return easting coordinate
     */
    public double getEasting() {
        return easting;
    }


    /**
     * northing coordinate getter
     * @return northing coordinate
     */
    public double getNorthing() {
        return northing;
    }


    /**
     * elevation coordinate getter
     * @return elevation
     */
    public double getElevation() {
        return elevation;
    }


    /**
     * get full metadata information
     * @return metadata, never null
     */
    public MetadataRecord getMetadata() {
        return metadata;
    }


    /**
     * store metadata text
     *
     * @param abstractText metadata text
     */
    public void setMetadata(String abstractText) {
        if (abstractText == null) {
            return;
        }
        // Platform line separators become two spaces so the text stays on one line in the table
        // and in the writers.
        metadata.abstractText = abstractText.replaceAll(System.getProperty("line.separator"), "  ");

        // update metadata column
        String[] names = MainApp.bidColumnsAlt;
        int metaDataIndex = -1;
        // The last column named Metadaten or Metadata, compared ignoring case, wins;
        // MainApp.bidColumnsAlt must be set.
        for (int i = 0; i < names.length; i++) {
            if (names[i].compareToIgnoreCase("Metadaten") == 0) {
                metaDataIndex = i;
            }
            if (names[i].compareToIgnoreCase("Metadata") == 0) {
                metaDataIndex = i;
            }
        }
        // attributeValues must already be set when a metadata column exists, since the text is
        // written into it.
        if (metaDataIndex != -1) {
            attributeValues[metaDataIndex] = metadata.abstractText;
        }
    }


    /**
     * check if attribute list was filled
     * @return build flag
     */
    public boolean isAttributeListSet() {
        return attributeListSet;
    }


    /**
     * dump plain text profile into file
     * zero elevation, attribute names and lithology
     *
     * @param writer open text file
     */
    public void writeProfile(PrintWriter writer) {
        // Header lines give the profile kind, coordinates and collar through MainApp.localize and
        // MainApp.numberFormat; a tab-separated table follows.
        if (modelMode) {
            writer.println(MainApp.localize("Modellprofil") + " : " + getDisplayName());
        } else {
            writer.println(MainApp.localize("Bohrprofil") + " : " + getDisplayName());
        }
        writer.println();

        writer.println(MainApp.localize("Koordinate") + " : " +
                MainApp.numberFormat.format(getEasting()) + " , " +
                MainApp.numberFormat.format(getNorthing()));
        writer.println(MainApp.localize("Bohransatzpunkt") + " (" + MainApp.localize("NN") + "): " +
                MainApp.numberFormat.format(getElevation()));
        writer.println();

        // The header row, a depth column and one column per attribute name, is written only after
        // setAttributeNames.
        if (isAttributeListSet()) {
            // add optional table header
            writer.print(MainApp.localize("Tiefe"));
            for (int i = 0; i < attributeNames.size(); i++) {
                writer.print("\t" + attributeNames.get(i));
            }
            writer.println();
        }

        // write depth and lithology
        for (int i = 0; i < getLayerCount(); i++) {
            // Lines are split with the delimiter last used to add a layer. Token 1 is the
            // depth, and tokens 2 onward are written each followed by a tab. A line with fewer
            // than two tokens throws.
            tokenizer.reset((String) layers.get(i));
            String[] values = new String[tokenizer.getTokenCount()];
            for (int j = 0; j < values.length; j++) {
                values[j] = tokenizer.nextToken();
            }
            // The depth token is reformatted through MainApp.numberFormat; attribute tokens are
            // written as they stand.
            Double depth = Double.parseDouble(values[1]);
            writer.print(MainApp.numberFormat.format(depth));
            writer.print("\t");

            // write all other columns on one line
            for (int j = 2; j < values.length; j++) {
                writer.print(values[j]);
                writer.print("\t");
            }

            writer.println();
        }
    }


    /**
     * load LAS-file content if not done yet
     */
    public void loadLasData() {
        // The path is resolved through FileNameUtils; an unresolved path leaves lasData null
        // without a message. Read errors print a message, and LasFile.errorMessage is printed
        // whenever no data came back.
        if ((lasFile != null) && (lasData == null)) {
            String path = FileNameUtils.resolvePath(lasFile);
            if (path != null) {
                try {
                    lasData = LasFile.readLasFile(path, name);
                } catch (Exception exc) {
                    System.out.println("general error reading LAS-data : " + path);
                }
                if (lasData == null) {
                    System.out.println("error reading LAS-data : " + lasFile + " -> " + LasFile.errorMessage);
                }
            }
        }
    }


    /**
     * remove all depth intervals
     */
    public void clearIntervals() {
        // Only the intervals are removed; maxDepth keeps any depth they had raised.
        intervals.removeAllElements();
    }


    /**
     * set attribute shown next to the name
     * @param name attribute name
     */
    public void setSelectedAttribute(String name) {
        // "-" means no attribute value is shown next to the name in draw2D.
        selectedAttribute = name;
    }


    /**
     * set attribute column names
     * @param columnNames column title list
     */
    public void setAttributeNames(Vector columnNames) {
        // The names are copied into a new list, so later changes to columnNames do not reach this
        // profile.
        attributeNames = new Vector<>();
        for (int i = 0; i < columnNames.size(); i++) {
            attributeNames.add(columnNames.get(i));
        }

        // This flag makes writeProfile print the table header.
        attributeListSet = true;
    }


    /**
     * set column settings
     * @param layout column data
     */
    public void setSettings(LogLayout layout) {
        settings = layout;
    }


    /**
     * set column values from attribute table
     * @param bidAttributes attribute values
     */
    public void setAttributeValues(String[] bidAttributes) {
        attributeValues = bidAttributes;
    }


    /**
     * get column values from attribute table
     * @return attribute values
     */
    public String[] getAttributeValues() {
        return attributeValues;
    }


    /**
     * set annotation
     * @param text annotation text
     */
    public void setAnnotation(String text) {
        // The text must not be null, as the String copy constructor throws on null.
        annotation = new String(text);
    }


    /**
     * set the well intersections that colour the intervals
     * @param map the well intersections
     */
    public void setWellIntersections(WellIntersections map) {
        wellIntersections = map;
    }


    /**
     * store LAS-file path
     * @param path LAS-file path
     */
    public void setLasFile(String path) {
        lasFile = path;
    }


    /**
     * set quabebex color scheme
     * @param panel color scheme
     */
    public void setColorScheme(LegendPanel panel) {
        colorScheme = panel;
    }


    /**
     * configure log scaling factor
     *
     * @param zoom scaling factor
     */
    public void setScale(float zoom) {
        // draw2D divides the layout width and the depth scale by this value, so larger values
        // shrink the log.
        scale = zoom;
    }


    /**
     * set name attribute
     *
     * @param newName quabebex name
     */
    public void setName(String newName) {
        name = new String(newName);
    }


    /**
     * set the visible name list
     * @param names visible names
     */
    public void setVisibleNames(Vector names) {
        // The list is copied; changing it changes what getCapTriangleCount and getSideQuadCount
        // return, so buffers must be sized again after this call.
        selectedNames = new Vector<>();
        for (int i = 0; i < names.size(); i++) {
            selectedNames.add(names.get(i));
        }
    }


    /**
     * assign voxel model for point colors
     *
     * @param view voxel model
     */
    public void setVoxelView(VoxelViewDialog view) {
        voxelView = view;
    }


    /**
     * easting coordinate setter
     *
     * @param easting easting coordinate
     */
    public void setEasting(double easting) {
        this.easting = easting;
    }


    /**
     * northing coordinate setter
     *
     * @param northing northing coordinate
     */
    public void setNorthing(double northing) {
        this.northing = northing;
    }


    /**
     * elevation coordinate setter
     *
     * @param elevation elevation
     */
    public void setElevation(double elevation) {
        // The setters change only the coordinate; the bounding box X/Y limits and cached 3D strips
        // keep their old positions until they are rebuilt.
        this.elevation = elevation;
    }


    /**
     * write layers overlapping a geological unit
     *
     * @param unit geological unit
     * @param writer output stream
     */
    public void writeLayersInRange(GeologicalUnit unit, PrintWriter writer) {
        // Values above 1E32 from the unit mean it has no surface at this location, and nothing is
        // written.
        double unitTop = unit.topValueAt(getEasting(), getNorthing());
        if (unitTop > 1.0E32d) {
            return;
        }
        double unitBase = unit.baseValueAt(getEasting(), getNorthing());
        if (unitBase > 1.0E32d) {
            return;
        }
        // dump overlapping geological units
        double layerTop = getElevation();
        double layerBottom;
        for (int i = 0; i < layers.size(); i++) {
            boolean overlaps = false;
            layerBottom = getLayerBottom(i);
            // layerTop and layerBottom bound the layer being tested. A layer is
            // written when its lower end or its upper end lies within the unit, or when it spans
            // the unit entirely. Example: a unit from 90 to 100 and a layer from 105 down to 95
            // overlap through the layer's lower end.
            if ((layerBottom >= unitBase) && (layerBottom <= unitTop)) overlaps = true;
            if ((layerTop >= unitBase) && (layerTop <= unitTop)) overlaps = true;
            if ((layerTop >= unitTop) && (layerBottom <= unitBase)) overlaps = true;
            if (overlaps) {
                writer.println(" from " + unitBase + " to " + unitTop + "  " + layers.get(i) + " ( " + layerBottom + " - " + layerTop + " )");
            }
            // The next layer's top is this layer's bottom, so layers are tested as a continuous
            // column from the collar down.
            layerTop = layerBottom;

        }
    }


    /**
     * dump LAS-points into table file
     *
     * @param writer output stream
     */
    public void writeLasPoints(PrintWriter writer) {
        // Nothing is written until LAS data is loaded; only curve row 1 is exported, with depth
        // turned into elevation. Example: collar 100 and depth 12.5 give 87.5, and samples at or
        // above 1E32 are skipped.
        if (lasData != null) {
            float[][] points = lasData.getData();
            for (int i = 0; i < lasData.getSampleCount(); i++) {
                if (points[1][i] < 1.0E32d) {
                    writer.println(getName() + "\t" +
                            getEasting() + "\t" +
                            getNorthing() + "\t" +
                            (getElevation() - points[0][i]) + "\t" +
                            points[1][i]);
                }
            }
        }
    }


    /**
     * dump LAS-points in range into table file
     *
     * @param writer output stream
     * @param unit current model boundaries
     */
    public void writeLasPointsInRange(PrintWriter writer, GeologicalUnit unit) {
        if (lasData != null) {
            // The test keeps elevations between the unit's base and top, both ends included.
            double unitBase = unit.baseValueAt(getEasting(), getNorthing());
            double unitTop = unit.topValueAt(getEasting(), getNorthing());
            if (unitBase > 1.0E32d) {
                return;
            }
            if (unitTop > 1.0E32d) {
                return;
            }
            // Only curve row 1 is tested, and samples at or above 1E32 are skipped before the
            // range check.
            float[][] points = lasData.getData();
            for (int i = 0; i < lasData.getSampleCount(); i++) {
                if (points[1][i] < 1.0E32d) {
                    // Example: collar 100 and depth 12.5 give z = 87.5, written for a unit from
                    // base 80 to top 90.
                    double z = getElevation() - points[0][i];
                    if ((z >= unitBase) && (z <= unitTop)) {
                        writer.println(getName() + "\t" +
                                getEasting() + "\t" +
                                getNorthing() + "\t" +
                                z + "\t" +
                                points[1][i]);
                    }
                }
            }
        }
    }
}
