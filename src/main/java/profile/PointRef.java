package profile;

import java.awt.geom.Point2D;

import app.quabebex.QuabebexProfile;

/**
 * Position in the profile tied to the quabebex profile it refers to.
 */
class PointRef  {

    QuabebexProfile      ref;
    private Point2D.Float   position;
    final        ProfileEditor  edt;
    
    
    public PointRef(ProfileEditor editor, QuabebexProfile aRef, Point2D.Float pt) {

    	 edt  = editor;
        // Coordinates are copied, so later changes to pt do not move this reference.
        position     = new Point2D.Float();
        ref          = aRef;      // QuabebexProfile
        position.x   = pt.x;
        position.y   = pt.y;

    }


    /**
     * Returns the stored object itself; changes to it change this reference.
     */
    public Point2D.Float getPosition() { return position; }
    public QuabebexProfile getRef()      { return ref; }

}
