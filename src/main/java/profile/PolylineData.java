package profile;

import java.util.Vector;

import app.math.Segment;

/**
 * Container für die Daten einer Geologischen Profillinie
 *
 */
class PolylineData {
    private Vector    primarySegments;
    private String    name;
    private Vector    secondarySegments;
    private GeologicalUnit source;
    final ProfileEditor edt;

    /**
     * Create PolylineData
     *
     * @param editor owning editor
     * @param n      name
     */
    public PolylineData(ProfileEditor editor, String n) {
        edt = editor;
          primarySegments     = null;
        name              = null;
        secondarySegments = null;
        source            = null;
        name              = n;
    }

    /**
     * Adds a polyline to the primary set
     *
     * @param p polyline
     */
    public void addPrimary(Segment[] p) {
        // Created on first use, so getPrimary() returns null before any polyline is added.
        if(primarySegments == null)
            primarySegments = new Vector();
        primarySegments.add(p);
    }

    /**
     * Adds a polyline to the secondary set
     *
     * @param p polyline
     */
    public void addSecondary(Segment[] p) {
        // Created on first use, so getSecondary() returns null before any polyline is added.
        if(secondarySegments == null)
            secondarySegments = new Vector();
        secondarySegments.add(p);
    }

    /**
     * Getter for primary collection
     *
     * @return Vector of Segment[]
     */
    public Vector getPrimary() { return primarySegments; }

    /**
     * Getter for secondary collection
     *
     * @return Vector of Segment[]
     */
    public Vector getSecondary() { return secondarySegments; }

    /**
     * Getter for name
     *
     * @return String
     */
    public String getName() { return name; }

    /**
     * Accessor for source
     *
     * @return GeologicalUnit
     */
    public GeologicalUnit getSource() { return source; }

    /**
     * Set the primary collection
     *
     * @param v Vector of Segment[]
     */
    public void setPrimary(Vector v) { if(v.size() > 0) primarySegments = v; }

    /**
     * Set the secondary collection
     *
     * @param v Vector of Segment[]
     */
    public void setSecondary(Vector v) { if(v.size() > 0) secondarySegments = v; }

    /**
     * Accessor for source object
     *
     * @param s GeologicalUnit
     */
    public void setSource(GeologicalUnit s) { source = s; }
}
