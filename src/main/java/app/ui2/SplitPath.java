/*
 * Runs TriangleSlicer in a coordinate space that NormalPermuter sets up for the constructor's
 * triangle. The segments and points stored in the parent stay in that space, and each getter hands
 * out mapped copies. getSegments, getPoints and buildOutline all clear and refill the one shared
 * splitPoints vector, so a result held from an earlier call changes when any of them is called
 * again.
 */
package app.ui2;

import app.math.Point3d;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * Points entering the slicer go through permuter.transform(...,0). Points handed out go through
 * transform(...,1).
 */
public class SplitPath extends TriangleSlicer{
	private NormalPermuter permuter=new NormalPermuter();
	Vector splitPoints=new Vector();
	private boolean debug=false;
	Line2D.Double seg=new Line2D.Double();
	/**
	 * setTriangle receives the untransformed a, b and c before vertexA, vertexB and vertexC are
	 * moved into the permuted space.
	 */
	public SplitPath(Point3d a,Point3d b,Point3d c,int ci){
		super(a,b,c,ci);
		permuter.setTriangle(a,b,c);
		permuter.transform(vertexA,0);
		permuter.transform(vertexB,0);
		permuter.transform(vertexC,0);
	}
	void addStart(Point3d a){
		permuter.transform(a,0);
	}
	void addEnd(Point3d a){
		permuter.transform(a,1);
	}
	/**
	 * Both endpoints are transformed and then written back, so the segment ends up in the slicer's
	 * space whether or not the getters return copies.
	 */
	void registerStart(Segment s){
		Point3d a=s.getStartPoint();
		Point3d b=s.getEndPoint();
		addStart(a);
		addStart(b);
		s.setStartPoint(a);
		s.setEndPoint(b);
	}
	void registerEnd(Segment s){
		Point3d a=s.getStartPoint();
		Point3d b=s.getEndPoint();
		addEnd(a);
		addEnd(b);
		s.setStartPoint(a);
		s.setEndPoint(b);
	}
	/**
	 * Each point is copied before it is mapped, so the input points stay unchanged. The result is
	 * a new vector, not splitPoints.
	 */
	public Vector transformPoints(Vector v){
		Vector newPoints=new Vector();
		for(int i=0;i<v.size();i++){
			Point3d pt=new Point3d((Point3d)v.get(i));
			addEnd(pt);
			newPoints.add(pt);
		}
		return newPoints;
	}
	@Override
	public void addSegment(Segment s2){
		registerStart(s2);
		segments.add(s2);
		//baue 2D Segment
		Point3d a=s2.getStartPoint();
		Point3d b=s2.getEndPoint();
		// The 2D line keeps only the transformed x and y; z plays no part in the duplicate and
		// intersection steps.
		Line2D.Double nl=new Line2D.Double(a.x,a.y,b.x,b.y);
		lines.add(nl);
		removeDuplicateLastLine();
		splitIntersectingLines();
	}
	@Override
	public Vector getSegments(){
		splitPoints.clear();
		for(int i=0;i<segments.size();i++){
			Segment s3=(Segment)segments.elementAt(i);
			s3=new Segment(s3.x1,s3.y1,s3.z1,s3.w1,s3.x2,s3.y2,s3.z2,s3.w2);
			// registerEnd acts on a copy, so the stored segments stay in the slicer's own space.
			registerEnd(s3);
			splitPoints.add(s3);
		}
		return splitPoints;
	}
	@Override
	public void addPoint(Point3d pt){
		addStart(pt);
		super.addPoint(pt);		
	}
	@Override
	public Vector getPoints(){
		if(debug){
			System.out.println("getSplitingPointsOnArc()");
		}
		// The parent's segment list is read here, and each element is copied as a Point3d before
		// being mapped back.
		Vector seg=super.getSegments();
		splitPoints.clear();
		for(int i=0;i<seg.size();i++){
			Point3d pt=((Point3d)seg.elementAt(i)).copy();
			addEnd(pt);
			splitPoints.add(pt);
		}
		return splitPoints;
	}
	@Override
	public Vector buildOutline(){
		if(debug){
			System.out.println("getSplitedTriByPoints()");
		}
		Vector strips=super.buildOutline();
		splitPoints.clear();
		for(int k=0;k<strips.size();k++){
			Point3d pt=((Point3d)strips.elementAt(k)).copy();
			addEnd(pt);
			splitPoints.add(pt);
		}
		return splitPoints;
	}
}
