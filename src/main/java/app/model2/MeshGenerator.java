/*
 * Turns sets of polylines into a planar network of pieces and traces the closed cells they
 * enclose. The unit constructor collects fault lines for one GeologicalUnit and records
 * near-matching fault end points as swap candidates. It then pulls in section lines from profile
 * layers. buildSegments intersects input and boundary lines in plan, averages heights at
 * crossings, splits each line at its crossings and snaps piece ends to the candidates, leaving the
 * pieces in meshSegments. buildCells wraps each piece in a FaultSegment, links pieces that share
 * end points, prunes pieces with an open end, and walks the links to collect oriented loops into
 * rightCells; buildFaultMeshes applies a similar link, prune and trace scheme to FaultLine objects
 * and merges each run into one FaultLine. swapCandidates must be filled before any snapping, and
 * segmentCount must be set before any trace, because both are shared between these steps.
 */
package app.model2;

import app.MainApp;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.GeometryUtil;
import app.ui2.DescriptionFocusListener;
import app.sort.Sorter;
import contour.FaultLine;
import profile.GeologicalUnit;
import profile.ProfileEditor;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

public class MeshGenerator {
	/**
	 * DescriptionFocusListener index values: boundaryKind marks boundary lines, faultKind input lines, and
	 * defaultKind fault segments added straight to meshSegments.
	 */
	static int boundaryKind=0;
	static int faultKind=1;
	public static int defaultKind=2;
	private Vector boundaryLines = new Vector();
	private Vector rightCells = new Vector();
	private Vector faultLines = new Vector();
	private Vector inputLines= new Vector();
	private Vector surfaceFeatures = new Vector();
	boolean verbose = false;
	/**
	 * Plan positions of every kept crossing, one entry per sorted intersection on each split line,
	 * filled in buildSegments.
	 */
	private Vector intersectionPoints = new Vector();
	/**
	 * Number of linked segments left after pruning. Each trace gives up after more than this many
	 * steps, which bounds a walk that never comes back to its start side.
	 */
	private int segmentCount=0;
	private Vector pendingSegments = null;
	/**
	 * Point lists (DescriptionFocusListener) produced by buildSegments and splitLine and consumed
	 * by buildCells; the constructors drop any entry with fewer than two points before cells are
	 * built.
	 */
	private Vector meshSegments = new Vector();
	Vector outputLines = new Vector();
	/**
	 * Point lists of the segments that survived dead-end pruning in buildCells.
	 */
	private Vector cleanedSegments =new Vector(); 
	/**
	 * Point lists of every segment on each kept cell, appended cell after cell in trace order.
	 */
	private Vector cellPoints = new Vector();
	/**
	 * Scratch list reused by every cell trace; it is cleared before each call so it only holds the
	 * current loop's segments.
	 */
	private Vector tracePath = new Vector();
	/**
	 * Swap candidates that also passed the direction test; a point can appear more than once if
	 * several line pairs match at it.
	 */
	Vector swapPoints = new Vector();
	/**
	 * Fault end points that lie within tolerance of another fault line's end point. snapToNodes,
	 * snapArrayToNodes and buildSegments move line ends onto them.
	 */
	private Vector swapCandidates = new Vector();
	/**
	 * Read once when the object is created. Two lines that cross in plan only count as
	 * intersecting when their interpolated heights there differ by less than this.
	 */
	double intersectionTolerance =MainApp.getMaxZDistance();

	/**
	 * Returns the clockwise angle in radians, in the range 0 to 2π, from ab to ac. Example with
	 * a=(0,0) and b=(1,0): c=(0,-1) gives π/2, while c=(0,1) gives acos(0)=π/2, is seen as turning
	 * counterclockwise and becomes 3π/2.
	 */
	static double angleBetween (double ax ,double ay,double bx,double by,double cx,double cy){// angle at a between ab and ac
		bx=bx-ax;
		cx=cx-ax;
		by=by-ay;
		cy=cy-ay;  
		ax=0;
		ay=0;
		double d1=Math.sqrt(bx*bx+by*by);  
		// A near-zero ab returns 90.0 and a near-zero ac returns Math.PI, both before any division
		// by the length.
		if (d1<0.000001)return 90.0;   
		double d2=Math.sqrt(cx*cx+cy*cy);
		if (d2<0.000001)return Math.PI;
		bx=bx/d1;
		by=by/d1;
		cx=cx/d2;
		cy=cy/d2; 
		// Rounding can push the dot product of two unit vectors slightly past ±1, where Math.acos
		// returns NaN, so it is clamped first.
		double dd=bx*cx+by*cy;   
		if (dd<-1.0)dd=-1;
		if (dd>1.0) dd=1;   
		double ff=Math.acos(dd);     
		// With a moved to the origin, orientation's value reduces to cx*by - bx*cy, which is
		// negative when c lies counterclockwise of b; only then is the angle replaced by 2π minus
		// it.
		int p = orientation(bx,by,ax,ay,cx,cy);   
		if (p==1)ff=2*Math.PI-ff;
		return ff;     
	}
	// Returns 1 if the cross product of (p-q) and (r-q) is negative,
	// 0 if the points are colinear, 
	// -1 otherwise 
	private static final int orientation(double qx,double qy, double px,double py, double rx,double ry) { 
		double val = (px - qx) * (ry - qy) + (rx - qx) * (qy - py); 
		if (val < 0) return 1; 
		// Exact comparison, so a value that rounding leaves slightly off zero counts as a turn,
		// not as colinear.
		if (val ==0.0) return 0; 
		return -1; 
	} 
	
	/**
	 * Uses lineVector itself as the accumulator for buildSegments, so its entries must be
	 * DescriptionFocusListener lists, and splitLine inserts the crossing points into them in
	 * place.
	 */
	public MeshGenerator (Vector lineVector){		
		buildSegments(lineVector);
		// Pieces with fewer than two points cannot form an edge; i is stepped back after each
		// removal so the element that slides into slot i is still checked.
		for (int i=0;i<meshSegments.size();i++){
			if (((Vector)(meshSegments.get(i))).size()<2){
				meshSegments.removeElementAt(i);
				i--;
			}
		}
		buildCells(meshSegments);
	}
	public MeshGenerator() {
		inputLines.removeAllElements();
		faultLines.removeAllElements();
		boundaryLines.removeAllElements();
		// Fills faultLines with eight fixed polylines: vertical lines at x 0, 5 and 10, horizontal
		// lines at y 0 and 5, a bent line through (5,5) and (7,5), a closed square from (0.5,0.5)
		// to (4,4), and a V with its tip at (7,3).
		Vector l = new Vector();
		l.add (new Point3d(0.0, -1.0, 0.0));
		l.add (new Point3d(0.0, 11.0, 0.0));
		faultLines.add(l);
		l = new Vector();
		l.add (new Point3d(5.0, -1.0, 0.0));
		l.add (new Point3d(5.0, 11.0, 0.0));
		faultLines.add(l);
		l = new Vector();
		l.add (new Point3d(10.0, -1.0, 0.0));
		l.add (new Point3d(10.0, 11.0, 0.0));
		faultLines.add(l);
		l = new Vector();
		l.add (new Point3d(-1.0, 0.0, 0.0));
		l.add (new Point3d(11.0, 0.0, 0.0));
		faultLines.add(l);    	
		l = new Vector();
		l.add (new Point3d(-1.0, 5.0, 0.0));
		l.add (new Point3d(11.0, 5.0, 0.0));
		faultLines.add(l);   
		l = new Vector();
		l.add (new Point3d(-1.0, 10.0, 0.0));
		l.add (new Point3d(5.0, 5.0, 0.0));
		l.add (new Point3d(7.0, 5.0, 0.0));
		l.add (new Point3d(11.0, 10.0, 0.0));
		faultLines.add(l);
		l = new Vector();
		l.add (new Point3d(0.5, 0.5, 0.0));
		l.add (new Point3d(4.0, 0.5, 0.0));
		l.add (new Point3d(4.0, 4.0, 0.0));
		l.add (new Point3d(0.5, 4.0, 0.0));
		l.add (new Point3d(0.5, 0.5, 0.0));
		faultLines.add(l);    	
		l = new Vector();
		l.add (new Point3d(8.0, -1.0, 0.0));
		l.add (new Point3d(7.0, 3.0, 0.0));
		l.add (new Point3d(6.0, -1.0, 0.0));
		faultLines.add(l);
		// No line vector is passed, so buildSegments starts from an empty accumulator and fills it
		// from inputLines and boundaryLines.
		buildSegments(null);
		for (int i=0;i<meshSegments.size();i++){
			if (((Vector)(meshSegments.get(i))).size()<2){
				meshSegments.removeElementAt(i);
				i--;
			}
		}
		buildCells(meshSegments);
	}
	/**
	 * Set-up order matters: swap candidates are gathered from the fault lines first, then section
	 * ends and fault segment ends are snapped to them, and cells are built last from meshSegments.
	 */
	public MeshGenerator(GeologicalUnit unit, Vector boundary) {
		// The boundary list is shared, not copied; snapBoundaryEnds later overwrites the z of its
		// end points.
		boundaryLines=boundary;
		Vector layers= MainApp.layers;
		if (layers!= null){
			for (int i=0;i<layers.size();i++){
				// Only ProfileEditor layers supply section lines; other layer types are ignored.
				if (layers.get(i) instanceof ProfileEditor){ 
					surfaceFeatures.add(layers.get(i));
				}
			}
		}
		if (verbose)System.out.println("MeshGenerator unit "+unit.getName()+"  "+inputLines.size() +" lines");   		    	    		    	
		// Fault end-point matching below runs only when MainApp.layers is non-null; with null
		// layers no swap candidates are collected.
		Vector faults = TinModelBuilder.getConnectedFaults();
		if (layers!= null){
			Vector leftLines= new Vector();
			Vector rightLines =new Vector();		    		
			if (faults!=null){
				for (int i=0;i<faults.size();i++){
					if (faults.get(i) instanceof FaultLine){
						FaultLine faultLine = (FaultLine )(faults.get(i));
						Vector fLines;
						// Side 0 takes both groups. Side 0 or 1 puts the fault's getRightLines
						// result into leftLines, side 0 or 2 puts its getLeftLines result into
						// rightLines, and both also go into faultLines.
						if (faultLine.getSide() ==0 || faultLine.getSide() ==1){
							fLines =faultLine.getRightLines(unit.getName());
							if (fLines !=null){
								leftLines.add(fLines);
								faultLines.add(fLines);
							}
						}
						if (faultLine.getSide() ==0 || faultLine.getSide() ==2){
							fLines =faultLine.getLeftLines(unit.getName());
							if (fLines !=null){
								rightLines.add(fLines);
								faultLines.add(fLines);
							}
						}
					}// end if faultline
				}// end for faults		    		    		    	
			}
			Point3d p, p1;
			// Plan tolerance for x and y and a separate height tolerance for z; an end pair
			// matches only when all three differences are below them.
			double maxx=MainApp.maxLenseBoundaryDistance;
			double maxz=MainApp.maxZDistance;
			// Each unordered pair of leftLines is compared once (j starts at i+1). An empty list
			// gives a bound of -1, so the loop does not run.
			for (int i=0;i<leftLines.size()-1;i++){
				Vector line=(Vector)leftLines.get(i);
				p1=(Point3d)line.get(0);
				p=(Point3d)(line.get(line.size()-1));
				for (int j=i+1;j<leftLines.size();j++){		    		    	
					Vector aline=(Vector)leftLines.get(j);
					Point3d aq1=(Point3d)aline.get(0);
					Point3d aqe=(Point3d)(aline.get(aline.size()-1));			    			    		        	
					// start point against end point of the other line
					if ((Math.abs(p1.x-aqe.x)<maxx)&&(Math.abs(p1.y-aqe.y)<maxx) && (Math.abs(p1.z-aqe.z)<maxz)){
						System.out.println("possible Swappoint  ae rr"+p1);
						swapCandidates.add(p1);
						// direction test
						if (GeometryUtil.onSameSide(p1,(Point3d)line.get(1),(Point3d)aline.get(aline.size()-2))){
							swapPoints.add(p1);
							System.out.println("Swappoint ae rr"+p1+" "+line.get(1)+" "+aline.get(aline.size()-2));
						}						
					}
					// end point against start point of the other line
					if ((Math.abs(p.x-aq1.x)<maxx)&&(Math.abs(p.y-aq1.y)<maxx) && (Math.abs(p.z-aq1.z)<maxz)){
						System.out.println("possible Swappoint ea rr"+p);
						swapCandidates.add(p);
						// direction test
						if (!GeometryUtil.onSameSide(p, (Point3d)line.get(line.size()-2), (Point3d)aline.get(1))){
							swapPoints.add (p);	    			    						
							System.out.println("Swappoint ae rr"+p+" "+line.get(line.size()-2)+" "+aline.get(1));
						}						
					}  			  			    			    		        				    			    		        		
				}
			}// end left<left
			// Every leftLines entry is paired with every rightLines entry, comparing start with
			// start and end with end rather than start with end.
			for (int i=0;i<leftLines.size();i++){
				Vector line=(Vector)leftLines.get(i);
				p1=(Point3d)line.get(0);
				p=(Point3d)(line.get(line.size()-1));
				for (int j=0;j<rightLines.size();j++){		    		    	
					Vector aline=(Vector)rightLines.get(j);
					Point3d aq1=(Point3d)aline.get(0);
					Point3d aqe=(Point3d)(aline.get(aline.size()-1));			    			    		        	
					// start point against start point of the other line
					if ((Math.abs(p1.x-aq1.x)<maxx)&&(Math.abs(p1.y-aq1.y)<maxx) && (Math.abs(p1.z-aq1.z)<maxz)){
						System.out.println("possible Swappoint  aa rl"+p1);
						swapCandidates.add(p1);
						// direction test
						if (GeometryUtil.onSameSide(p1,(Point3d)line.get(1),(Point3d)aline.get(1))){
							swapPoints.add(p1);
							System.out.println("Swappoint aa rl"+p1);
						}						
					}
					// end point against end point of the other line
					if ((Math.abs(p.x-aqe.x)<maxx)&&(Math.abs(p.y-aqe.y)<maxx) && (Math.abs(p.z-aqe.z)<maxz)){
						System.out.println("possible Swappoint  ee rl"+p);
						swapCandidates.add(p);
						// direction test
						if (!GeometryUtil.onSameSide(p, (Point3d)line.get(line.size()-2), (Point3d)aline.get(aline.size()-2))){
							swapPoints.add (p);	    			    						
							System.out.println("Swappoint ee rl"+p+" "+line.get(line.size()-2)+" "+aline.get(aline.size()-2));
						}						
					}  			  			    			    		        				    			    		        		
				}
			}// end left<right
			// Same scheme as the left-left pass, but both direction tests are inverted:
			// start-to-end needs onSameSide false and end-to-start needs it true.
			for (int i=0;i<rightLines.size()-1;i++){
				Vector line=(Vector)rightLines.get(i);
				p1=(Point3d)line.get(0);
				p=(Point3d)(line.get(line.size()-1));    		    	
				for (int j=i+1;j<rightLines.size();j++){		    		    	
					Vector aline=(Vector)rightLines.get(j);
					Point3d aq1=(Point3d)aline.get(0);
					Point3d aqe=(Point3d)(aline.get(aline.size()-1));			    			    		        	
					// start point against end point of the other line
					if ((Math.abs(p1.x-aqe.x)<maxx)&&(Math.abs(p1.y-aqe.y)<maxx) && (Math.abs(p1.z-aqe.z)<maxz)){
						System.out.println("possible Swappoint ae ll"+p1);
						swapCandidates.add(p1);
						// direction test
						if (!GeometryUtil.onSameSide(p1,(Point3d)line.get(1),(Point3d)aline.get(aline.size()-2))){
							swapPoints.add(p1);
							System.out.println("Swappoint ae ll"+p1+" "+line.get(1)+" "+aline.get(aline.size()-2));
						}						
					}
					// end point against start point of the other line
					if ((Math.abs(p.x-aq1.x)<maxx)&&(Math.abs(p.y-aq1.y)<maxx) && (Math.abs(p.z-aq1.z)<maxz)){
						System.out.println("possible Swappoint ea ll"+p);
						swapCandidates.add(p);
						// direction test
						if (GeometryUtil.onSameSide(p, (Point3d)line.get(line.size()-2), (Point3d)aline.get(1))){
							swapPoints.add (p);
							System.out.println("Swappoint ea ll"+p+" "+line.get(line.size()-2)+" "+aline.get(1));
						}						
					}  			  			    			    		        				    			    		        		
				}
			}// end right<right		    
		}// end if layers		    		    		    	
		if (verbose)System.out.println("MeshGenerator unit "+unit.getName()+"  "+faultLines.size() +" fault lines");
		if (verbose)System.out.println("MeshGenerator unit "+unit.getName()+"  "+boundaryLines.size() +" boundary lines");   		    	    		    	
		// inputLines is rebuilt here from the profile sections of this unit, each a Segment array.
		inputLines.removeAllElements();
		for (int i=0;i<surfaceFeatures.size();i++){
			Vector sectionVector = ((ProfileEditor)(surfaceFeatures.get(i))).getSections(unit.getName());
			for (int j=0;j<sectionVector.size();j++){			   
				// Section ends are moved onto swap candidates before buildSegments extends and
				// intersects them.
				snapArrayToNodes((Segment [])(sectionVector.get(j)));
				inputLines.add(sectionVector.get(j));
			}  
		}
		// delete surface sections here
		surfaceFeatures.removeAllElements();
		// Intersects the section lines (faultKind) with the boundary lines (boundaryKind) and
		// splits them into meshSegments.
		buildSegments(null);
		// add the fault segments of this unit
		if (faults!=null){
			for (int i=0;i<faults.size();i++){
				if (faults.get(i) instanceof FaultLine){
					FaultLine faultLine = (FaultLine )(faults.get(i));
					Vector fLines;
					if (faultLine.getSide() ==0 || faultLine.getSide() ==1){
						fLines =faultLine.getRightSegments(unit.getName());
						if (fLines !=null){
							for (int k=0;k<fLines.size();k++){
								Vector coordVector=(Vector)fLines.get(k);
								// These fault pieces are added after buildSegments has run, so
								// they are not intersected or split; defaultKind also marks them
								// for skipping in the first cell trace pass.
								DescriptionFocusListener pv = new DescriptionFocusListener (MeshGenerator.defaultKind);
								pv.setPayload(faultLine);
								// Pieces from getRightSegments are marked visible, those from
								// getLeftSegments below are marked not visible; both carry the
								// FaultLine as payload.
								pv.setVisible(true); 
								for (int l=0;l<coordVector.size();l++){
									pv.add(coordVector.get(l));
								}
								// Ends are snapped to swap candidates first, so the z copied onto
								// matching boundary end points is the snapped height.
								snapToNodes(pv);
								snapBoundaryEnds(pv,boundaryLines);
								meshSegments.add(pv);
							}									
						}
					}
					if (faultLine.getSide() ==0 || faultLine.getSide() ==2){
						fLines =faultLine.getLeftSegments(unit.getName());
						if (fLines !=null){
							for (int k=0;k<fLines.size();k++){
								Vector coordVector=(Vector)fLines.get(k);
								DescriptionFocusListener pv = new DescriptionFocusListener (MeshGenerator.defaultKind);
								pv.setPayload(faultLine);
								pv.setVisible(false); 
								for (int l=0;l<coordVector.size();l++){
									pv.add(coordVector.get(l));
								}									
								snapToNodes(pv);
								snapBoundaryEnds(pv,boundaryLines);
								meshSegments.add(pv);
							}									
						}
					}
				}
			}// end for faults		    		    		    	
		}
		System.out.println("line segments ok");
		for (int i=0;i<meshSegments.size();i++){
			if (((Vector)(meshSegments.get(i))).size()<2){
				meshSegments.removeElementAt(i);
				i--;
			}
		}
		// Builds cells from every mesh piece: split sections, split or whole boundary lines and
		// the fault pieces.
		buildCells(meshSegments);
	}

	/**
	 * Copies the height of line's first and last point onto any boundary end point that matches it
	 * in plan within 1e-6; x and y are never changed. If both line ends match the same boundary
	 * point, the last check wins.
	 */
	private static void snapBoundaryEnds(Vector line,Vector boundaryLines ) {
		double mindist=1e-6;
		if (boundaryLines==null)return;
		Point3d p1=(Point3d)line.get(0);
		Point3d pe = (Point3d)(line.get(line.size()-1));
		for (int j=0;j<boundaryLines.size();j++){
			Vector boundaryLine=(Vector)boundaryLines.get(j);
			Point3d bp0=(Point3d)(boundaryLine.get(0));
			Point3d bpe=(Point3d)(boundaryLine.get(boundaryLine.size()-1));
			if ( (Math.abs(bp0.x-p1.x)<mindist)&&(Math.abs(bp0.y-p1.y)<mindist) ){            		    		
				bp0.z=p1.z;
			}
			if ( (Math.abs(bpe.x-p1.x)<mindist)&&(Math.abs(bpe.y-p1.y)<mindist) ){            		    		
				bpe.z=p1.z;
			}
			if ( (Math.abs(bp0.x-pe.x)<mindist)&&(Math.abs(bp0.y-pe.y)<mindist) ){            		    		
				bp0.z=pe.z;
			}
			if ( (Math.abs(bpe.x-pe.x)<mindist)&&(Math.abs(bpe.y-pe.y)<mindist) ){            		    		
				bpe.z=pe.z;
			}
		}
	} 
	
	/**
	 * Moves the first and last point of line, in place, onto any swap candidate within
	 * maxLenseBoundaryDistance in x and y and maxZDistance in z. When several candidates match,
	 * the last one in the list wins, and later tests use the already moved point.
	 */
	private void snapToNodes (Vector line){
		double mindistL=MainApp.maxLenseBoundaryDistance;
		double mindistZ=MainApp.maxZDistance;
		for (int i=0;i<swapCandidates.size();i++){
			Point3d candidate=(Point3d)(swapCandidates.get(i));
			Point3d p1=(Point3d)(line.get(0));
			Point3d pe = (Point3d)(line.get(line.size()-1));
			if ( (Math.abs(candidate.x-p1.x)<mindistL)&&(Math.abs(candidate.y-p1.y)<mindistL) &&(Math.abs(candidate.z-p1.z)<mindistZ)){
				p1.x=candidate.x;p1.y=candidate.y;p1.z=candidate.z;
			}
			if ( (Math.abs(candidate.x-pe.x)<mindistL )&&(Math.abs(candidate.y-pe.y)<mindistL ) && (Math.abs(candidate.z-pe.z)<mindistZ)){
				pe.x=candidate.x;pe.y=candidate.y;pe.z=candidate.z;
			}
		}
	}
	/**
	 * Same snapping as snapToNodes, applied in place to the first and last Segment of an array.
	 */
	private void snapArrayToNodes (Segment []line){
		double mindistL=MainApp.maxLenseBoundaryDistance;
		double mindistZ=MainApp.maxZDistance;
		for (int i=0;i<swapCandidates.size();i++){
			Point3d candidate=(Point3d)(swapCandidates.get(i));
			Segment p1=line[0];
			Segment pe = line[line.length-1];
			if ( (Math.abs(candidate.x-p1.x)<mindistL) &&(Math.abs(candidate.y-p1.y)<mindistL) &&(Math.abs(candidate.z-p1.z)<mindistZ)){
				p1.x=candidate.x;p1.y=candidate.y;p1.z=candidate.z;
			}
			if ( (Math.abs(candidate.x-pe.x)<mindistL) &&(Math.abs(candidate.y-pe.y)<mindistL )&& (Math.abs(candidate.z-pe.z)<mindistZ)){
				pe.x=candidate.x;pe.y=candidate.y;pe.z=candidate.z;
			}
		}
	}   
	 /**
	  * Rebuilds the end-point links of every segment by comparing its two ends with both ends of
	  * every other segment, quadratic in the number of segments. Ends match through samePoint, so
	  * within 0.001 on each axis.
	  */
	 private static void connectNeighbours (Vector segmentVector){
			for (int i=0;i<segmentVector.size();i++){
				FaultSegment fs = (FaultSegment)segmentVector.get(i);
				// Only this segment's links are cleared, then rebuilt, so calling the method again
				// after ends have moved gives a fresh set.
				fs.resetLinks();
				Point3d sp = (Point3d)(fs.getPoints().get(0));
				Point3d ep =(Point3d) (fs.getPoints().get(fs.getPoints().size()-1));
				for (int j=0;j<segmentVector.size();j++){
					if (j !=i){
						FaultSegment sfs = (FaultSegment)segmentVector.get(j);
						Point3d ssp = (Point3d)(sfs.getPoints().get(0));
						Point3d sep =(Point3d) (sfs.getPoints().get(sfs.getPoints().size()-1));
						// The boolean says which end of the other segment matched: true for its
						// start, false for its end.
						if (samePoint(sp, ssp)){
							fs.connectStart(sfs,true);
						}
						if (samePoint(sp, sep)){
							fs.connectStart(sfs,false);
						}
						if (samePoint(ep, ssp)){
							fs.connectEnd(sfs,true);
						}
						if (samePoint(ep, sep)){
							fs.connectEnd(sfs,false);
						}
					}
				}
			}
		}
	/**
	 * Builds FaultSegments from the fault lines, links them by shared end points, prunes dead
	 * ends, then traces runs and merges each run into one FaultLine added to faultMeshes with side
	 * 1 for forward and 2 for backward runs. Isolated changed fault lines go straight into
	 * faultMeshes.
	 */
	public void buildFaultMeshes(Vector faultList, Vector faultMeshes, boolean leftSense, boolean rightSense) {
		Vector segmentVector= new Vector();
		for (int i=0;i<faultList .size();i++){			 
			FaultLine fl = (FaultLine) faultList.get(i);				
			// A line with fewer than two points cannot form a segment and is only reported; the
			// index passed on is the line's position in faultList.
			if (fl.getPoints().size()>1){
				segmentVector.add(new FaultSegment(this, fl.getPoints(),i,fl));
			}
			else {
				System.out.println ("Fault segment to short "+ fl.getName());
			}
		}
		
		connectNeighbours (segmentVector);
		// turn segments which are only connected at their end, then connect again
		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)segmentVector.get(i);
			if (fs.startConnections()==0 && fs.endConnections()!=0 ){
				fs.reverseEnds();
			}
		}
		// Reversing swaps which end is the start, so the links found before would name the wrong
		// ends and have to be rebuilt.
		connectNeighbours (segmentVector);
		System.out.println("Segment list uncleanded "+segmentVector.size());
		// Repeats while a one-sided dead end is removed, because removing it can leave a neighbour
		// with an open end.
		boolean removedDeadEnd=true;
		while (removedDeadEnd){
			removedDeadEnd=false;
			for (int i=0;i<segmentVector.size();i++){
				FaultSegment fs = (FaultSegment)(segmentVector.get(i));
				fs.updateConnections();
				if(fs.startConnections()==0||fs.endConnections()==0){
					// A segment with no connection at either end touches nothing else, so removing
					// it cannot open a neighbour and does not force another pass; a changed fault
					// line is still kept as its own mesh.
					if (fs.startConnections()==0 && fs.endConnections()==0){
						System.out.println(fs.getFaultLine().getName()+" dead end test "+fs.getFaultLine().isChanged());
						if (fs.getFaultLine().isChanged()){
							faultMeshes.add(fs.getFaultLine());
						}
						segmentVector.removeElementAt(i);
						i--;
					}	
					else if (!fs.getFaultLine().isChanged()) {
						System.out.println(fs.getFaultLine().getName()+" deleted as dead end");
						segmentVector.removeElementAt(i);
						i--;
						removedDeadEnd=true;
					}	
				}
			}    						
		}
		// Segments with an open end are placed first, so the trace passes below start from them
		// before closed segments are visited.
		Vector startSet = new Vector();
		Vector endSet = new Vector();
		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			if(fs.startConnections()==0||fs.endConnections()==0){
				startSet.add(fs);
			}	    					
			else {
				endSet.add(fs);
			}
		}
		segmentVector.removeAllElements(); 
		// first add all segments with an open end
		for (int i=0;i<startSet.size();i++){
			segmentVector.add(startSet.get(i));
		}
		// next add all segments connected at both ends
		for (int i=0;i<endSet.size();i++){
			segmentVector.add(endSet.get(i));
		}		
		System.out.println("First dead End check "+segmentVector.size());
		// Called after the final ordering of the segment list.
		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			fs.resolveLinks();    		
		}  
		if (verbose)for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			System.out.println("Fault segment "+fs.getFaultLine().getName()+"  "+fs.startConnections()+"  "+fs.endConnections());
		}  
		if (verbose)for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			System.out.println(fs);
			System.out.println("______________________________________");
		}  
		if(verbose){System.out.println("Fault Segment list cleaned "+segmentVector.size());}
		// Limits the number of steps a later trace may take.
		segmentCount =  segmentVector.size();
		
		System.out.println("Open fault run");
		// Only segments connected at the start and open at the end begin a run in this pass; each
		// direction is traced once, guarded by the traced flags.
		if (leftSense){
			for (int i=0;i<segmentVector.size();i++){
				FaultSegment fs = (FaultSegment)(segmentVector.get(i));
				if (fs.startConnections()!=0 && fs.endConnections()==0){
					if (verbose)System.out.println("Open runstart with Start: "+fs.endConnections()+" End: "+fs.startConnections());
					if (!fs.startTraced){
						Vector faultGroup = traceFaultRun(fs, true); 
						if (faultGroup!=null){
							FaultLine faultLine=mergeFaults(faultGroup);
							faultLine.setSide(1);
							// lastIndexOf compares with equals, so a merged FaultLine equal to one
							// already present is not added twice.
							if (faultMeshes.lastIndexOf(faultLine)<0){
								faultMeshes.add(faultLine);
							}
						}
					}
					if (!fs.endTraced){
						Vector faultGroup = traceFaultRun(fs, false); 
						if (faultGroup!=null){
							FaultLine faultLine=mergeFaults(faultGroup);
							faultLine.setSide(2);
							if (faultMeshes.lastIndexOf(faultLine)<0){
								faultMeshes.add(faultLine);
							}
						}
					}
				}  					
			}
		}  		    	    
		System.out.println("closed fault run");
		// Traces from every remaining segment in both directions; directions already marked traced
		// by earlier runs are skipped.
		if (rightSense){
			for (int i=0;i<segmentVector.size();i++){
				FaultSegment fs = (FaultSegment)(segmentVector.get(i));
				if (!fs.startTraced){
					Vector faultGroup = traceFaultRun(fs, true); 
					if (faultGroup!=null){
						FaultLine faultLine=mergeFaults(faultGroup);
						faultLine.setSide(1);
						if (faultMeshes.lastIndexOf(faultLine)<0){
							faultMeshes.add(faultLine);
						}
					}
				}
				if (!fs.endTraced){
					Vector faultGroup = traceFaultRun(fs, false); 
					if (faultGroup!=null){
						FaultLine faultLine=mergeFaults(faultGroup);
						faultLine.setSide(2);
						if (faultMeshes.lastIndexOf(faultLine)<0){
							faultMeshes.add(faultLine);
						}
					}
				}
			}
		}
		System.out.println("Detected fault meshes => "+faultMeshes.size());	
		for (int i=0;i<faultMeshes.size();i++){
			FaultLine fl=(FaultLine)(faultMeshes.get(i));
			System.out.println(i+". Fault "+fl.getName());
		}
	}
	private void buildCells(Vector faultList) {
		Vector segmentVector= new Vector();

		for (int i=0;i<faultList .size();i++){
			DescriptionFocusListener coordVector = (DescriptionFocusListener)(faultList.get(i));
			segmentVector.add(new FaultSegment(this, coordVector,i));
		} 

		if (verbose)System.out.println("Start building stars");
		connectNeighbours(segmentVector);
		if (verbose)System.out.println("End building stars");

		boolean dead = true;   
		Vector deadEndSegments = new Vector();
		if (verbose)System.out.println("Segment list uncleanded "+segmentVector.size());
		while (dead){
			dead=false;
			for (int i=0;i<segmentVector.size();i++){
				FaultSegment fs = (FaultSegment)(segmentVector.get(i));
				fs.linkNeighbours();
				if(fs.startConnections()==0||fs.endConnections()==0){
					deadEndSegments.add(fs);
					segmentVector.removeElementAt(i);
					i--;
					dead=true;
				}    					
			}
		} 
		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			fs.resolveLinks();    		
		}

		if (verbose)for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			System.out.println(fs);
			System.out.println("______________________________________");
		}  

		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			cleanedSegments.add(fs.getPoints());
		}
		if(verbose){System.out.println("Segment list cleaned "+segmentVector.size());}
		segmentCount =  segmentVector.size();
		if (verbose)System.out.println("End point run");
		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			if (fs.getPoints().index!=MeshGenerator.defaultKind && fs.open){
				if (!fs.startTraced){
					tracePath.removeAllElements();
					DescriptionFocusListener coordVector = traceCellBoundary(fs, true,false,tracePath); 
					if (coordVector!=null){
						boolean check = GeometryUtil.isClockwise(coordVector);
						if (check){
							if (Math.abs(GeometryUtil.signedArea(coordVector))>0.000001){
								if (coordVector.index>0){
									rightCells.add(coordVector);
									if (tracePath.size()>0){
										for (int k=0;k<tracePath.size();k++){
											cellPoints.add(tracePath.get(k));
										}
									}
								}
								if (verbose)System.out.println("right cell "+coordVector);
								if (verbose)System.out.println("CW OK");
							}
						}
						else {
							if (verbose)System.out.println("CCW - not used");
						}
					}
				}
				if (!fs.endTraced){
					tracePath.removeAllElements();
					DescriptionFocusListener coordVector = traceCellBoundary(fs, false,false ,tracePath); 
					if (coordVector!=null){
						boolean check = GeometryUtil.isClockwise(coordVector);
						if (!check){
							if (Math.abs(GeometryUtil.signedArea(coordVector))>0.000001){
								if (coordVector.index>0){
									rightCells.add(coordVector);
									if (tracePath.size()>0){
										for (int k=0;k<tracePath.size();k++){
											cellPoints.add(tracePath.get(k));
										}
									}
								}
								if (verbose)System.out.println("left cell "+coordVector);
								if (verbose)System.out.println("CCW OK");
							}
						}
						else{if (verbose)System.out.println("CW - not used");}
					}
				}
			}
		}
		if (verbose)System.out.println("Normal run");
		for (int i=0;i<segmentVector.size();i++){
			FaultSegment fs = (FaultSegment)(segmentVector.get(i));
			if (!fs.startTraced){
				tracePath.removeAllElements();
				DescriptionFocusListener coordVector = traceCellBoundary(fs, true,true,tracePath); 
				if (coordVector!=null){
					boolean check = GeometryUtil.isClockwise(coordVector);
					if (check){
						if (Math.abs(GeometryUtil.signedArea(coordVector))>0.000001){
							if (coordVector.index>0){
								rightCells.add(coordVector);
								if (tracePath.size()>0){
									for (int k=0;k<tracePath.size();k++){
										cellPoints.add(tracePath.get(k));
									}
								}
							}
							if (verbose)System.out.println("right cell "+coordVector);
							if (verbose)System.out.println("CW OK");
						}
					}
					else {
						if (verbose)System.out.println("CCW - not used");
					}
				}
			}
			if (!fs.endTraced){
				tracePath.removeAllElements();
				DescriptionFocusListener coordVector = traceCellBoundary(fs, false,true ,tracePath); 
				if (coordVector!=null){
					boolean check = GeometryUtil.isClockwise(coordVector);
					if (!check){
						if (Math.abs(GeometryUtil.signedArea(coordVector))>0.000001){
							if (coordVector.index>0){
								rightCells.add(coordVector);
								if (tracePath.size()>0){
									for (int k=0;k<tracePath.size();k++){
										cellPoints.add(tracePath.get(k));
									}
								}
							}
							if (verbose)System.out.println("left cell "+coordVector);
							if (verbose)System.out.println("CCW OK");
						}
					}
					else{if (verbose)System.out.println("CW - not used");}
				}
			}
		}  		    	    
	}

	/**
	 * Joins the fault lines of the run in order, each join result becoming the base for the next.
	 * Callers only pass non-empty runs, since traceFaultRun always puts its start segment first.
	 */
	private static FaultLine mergeFaults (Vector c){
		FaultLine fl=null;
		if (c.size()==1){
			fl=(((FaultSegment)c.get(0)).getFaultLine());
		}
		else {
			fl=(((FaultSegment)c.get(0)).getFaultLine());
			for (int i=1;i<c.size();i++){
				FaultLine nfl=(((FaultSegment)c.get(i)).getFaultLine());
				fl=fl.join(nfl);
			}
		}
		return fl;
	}	 
	/**
	 * Returns the segments of a run in walk order, starting with start. It stops and returns what
	 * it has when no linked segment follows or when it reaches a segment with start's side, and
	 * returns null after more than segmentCount steps; the loop ends only through these returns.
	 */
	private Vector traceFaultRun(FaultSegment start, boolean forward) {
		Vector returnVector =new Vector();
		Vector resultVector= new Vector();
		Vector vector = start.getPoints();
		int side=start.getSide();
		for (int i=0;i<vector.size();i++){
			resultVector.add(vector.get(i));
		}
		// Marking the start traced in this direction keeps the outer loops from beginning the same
		// run again.
		if (forward){
			start.takeForward();
		}
		else {
			start.takeBackward();
		}    		
		returnVector.add (start);
		FaultSegment next = null;
		boolean reversed=false;
		if (forward){    		
			// The first step always reads start's startLink, for both directions.
			next=start.startLink.forwardSegment();    			
			if (next==null){
				System.out.println ("CW Das sollte nicht passieren "+start.getFaultLine().getName() );
				return returnVector;
			} // has to exist 
			reversed=start.startLink.forwardReversed();
		} 
		else {
			next=start.startLink.backwardSegment();    			    			
			if (next==null){
				System.out.println ("CCW Das sollte nicht passieren "+start.getFaultLine().getName() );
				return returnVector;
			} // has to exist 
			reversed=start.startLink.backwardReversed();
		}
		if (verbose)System.out.println("Start "+start.getPoints()+"  "+start.getSide());
		if (verbose)System.out.println("Next "+next.getPoints()+"  "+next.getSide()+"  "+reversed);
		boolean open=false;
		int steps=0;
		while(!open){
			steps++;
			// null here makes the caller drop the run.
			if (steps>segmentCount)return null; // loop for error 
			Vector nextVector = next.getPoints();
			returnVector.add(next);
			// When reversed, the next segment's points after its first are taken in order and it
			// is marked traced in the walk direction; otherwise it is walked from its end and
			// marked in the opposite direction.
			if (reversed){
				for (int i=1;i<nextVector.size();i++){
					resultVector.add(nextVector.get(i));
				}
				if (forward)next.takeForward();
				else next.takeBackward();    				
			}
			else {
				for (int i=nextVector.size()-2;i>=0;i--){
					resultVector.add(nextVector.get(i));
				}
				if (forward){
					next.takeBackward();
				}
				else {
					next.takeForward();    					
				}
			}			    			
			// A reversed step continues through the next segment's startLink, a non-reversed one
			// through its endLink.
			if (forward){
				if (reversed){
					reversed=next.startLink.forwardReversed();    					
					next=next.startLink.forwardSegment();
					if (next==null){
						System.out.println ("Return by no other segment");
						return returnVector;
					}
					if (next.getSide()==side){
						System.out.println ("Return by equal to start");
						return returnVector;    						
					}
				}
				else {
					reversed=next.endLink.forwardReversed();    					
					next=next.endLink.forwardSegment();			
					if (next==null){
						System.out.println ("Return by no other segment");
						return returnVector;
					}
					if (next.getSide()==side){
						System.out.println ("Return by equal to start");
						return returnVector;    						
					}
				}    				
			}
			else {
				if (reversed){
					reversed=next.startLink.backwardReversed();    					
					next=next.startLink.backwardSegment();
					if (next==null){
						System.out.println ("Return by no other segment");
						return returnVector;
					}
					if (next.getSide()==side){
						System.out.println ("Return by equal to start");
						return returnVector;    						
					}
				}
				else {
					reversed=next.endLink.backwardReversed();    					
					next=next.endLink.backwardSegment();			
					if (next==null){
						System.out.println ("Return by no other segment");
						return returnVector;
					}
					if (next.getSide()==side){
						System.out.println ("Return by equal to start");
						return returnVector;    						
					}
				}    				
			}
			if (verbose)System.out.println(next.getPoints()+"  "+next.getSide()+"  "+reversed);    			
		}
		return returnVector;    		
	}
	/**
	 * Follows the links from start and concatenates the segment points into one closed polygon. It
	 * returns the polygon when it reaches a segment with start's side. It returns null after more
	 * than segmentCount steps, or when stopAtReverseEnd is set and a reverse end is met. The index
	 * becomes 1 as soon as any faultKind segment is on the path, and buildCells keeps only such
	 * cells. pointLists, when non-null, receives each segment's point vector. Segments reaching here
	 * survived the dead-end pruning, so both of their ends have connections.
	 */
	private DescriptionFocusListener traceCellBoundary(FaultSegment start, boolean forward, boolean stopAtReverseEnd, Vector pointLists) {
		DescriptionFocusListener resultVector= new DescriptionFocusListener(0);
		if (start.getPoints().index==faultKind)resultVector.index=1;
		Vector vector = start.getPoints();
		int side=start.getSide();
		if (pointLists!=null)pointLists.add(start.getPoints()); 
		// The start segment contributes all its points; each later segment adds only the points
		// after the shared joint, so no joint appears twice.
		for (int i=0;i<vector.size();i++){
			resultVector.add(vector.get(i));
		}
		if (forward){
			start.takeForward();    		
		}
		else {
			start.takeBackward();
		}    		
		FaultSegment next = null;
		boolean reversed=false;
		if (forward){    		
			next=start.startLink.forwardSegment();    					
			reversed=start.startLink.forwardReversed();
		} 
		else {
			next=start.startLink.backwardSegment();    			    			
			reversed=start.startLink.backwardReversed();
		}
		if (verbose)System.out.println("Start "+start.getPoints()+"  "+start.getSide());
		if (verbose)System.out.println("Next "+next.getPoints()+"  "+next.getSide()+"  "+reversed);
		// In the normal run a trace that steps onto a reverse end is abandoned at once and yields
		// no cell.
		if (stopAtReverseEnd){
			if (next.isReverseEnd()){
				System.out.println ("Brake at reverseEndPoint ");
				return null;
			}
		}
		boolean open=false;
		int steps=0;
		// The loop ends only through a return: closing on start's side, the step limit, or a
		// reverse end.
		while(!open){
			steps ++;
			if (steps > segmentCount)return null;
			DescriptionFocusListener nextVector = next.getPoints();
			if (nextVector.index==faultKind )resultVector.index=1;
			if (pointLists!=null)pointLists.add(nextVector);			
			if (reversed){
				for (int i=1;i<nextVector.size();i++){
					resultVector.add(nextVector.get(i));
				}    				
				// The last point added is the first of nextVector, so it is skipped
				if (forward){
					next.takeForward();
				}
				else {
					next.takeBackward();
				}
			}
			else {
				// Walks the segment backwards and skips its last point, which is the joint just
				// added. Example: points A, B, C with C shared adds B, then A.
				for (int i=nextVector.size()-2;i>=0;i--){
					resultVector.add(nextVector.get(i));
				}
				// Entering a segment against its own direction marks the opposite direction
				// traced, so the same loop is not traced again from that segment.
				if (forward){
					next.takeBackward();
				}
				else {
					next.takeForward();    					
				}
			}			    			
			if (forward){
				if (reversed){
					reversed=next.startLink.forwardReversed();
					next=next.startLink.forwardSegment();
					// The loop is closed when the next segment reports the same getSide value as
					// start, not by comparing point coordinates.
					if (next.getSide()==side){
						return resultVector;
					}
				}
				else {
					reversed=next.endLink.forwardReversed();
					next=next.endLink.forwardSegment();
					if (next.getSide()==side){
						return resultVector;
					}
				}    				
			}
			else {
				if (reversed){
					reversed=next.startLink.backwardReversed();
					next=next.startLink.backwardSegment();
					if (next.getSide()==side){
						return resultVector;
					}
				}
				else {
					reversed=next.endLink.backwardReversed();
					next=next.endLink.backwardSegment();
					if (next.getSide()==side){
						return resultVector;
					}
				}    				
			}
			if (stopAtReverseEnd){
				if (next.isReverseEnd()){
					System.out.println ("Brake at reverseEndPoint ");
					return null;
				}
			}
			if (verbose)System.out.println(next.getPoints()+"  "+next.getSide()+"  "+reversed);
		}    		
		return null;
	}

	/**
	 * Fills vector with input lines as faultKind and boundary lines as boundaryKind, then
	 * intersects every pair in plan, averages heights at crossings, splits crossed lines into
	 * meshSegments, removes coincident pieces, snaps piece ends to swap candidates and drops
	 * zero-length ends.
	 */
	private void buildSegments(Vector vector) {
		if (vector==null)vector= new Vector();  
		DescriptionFocusListener all = null;
		for (int i=0;i<inputLines.size();i++){
			all = new DescriptionFocusListener(faultKind);
			Segment[] line = (Segment[])inputLines.get(i);
			if (line!=null){
				int startindex=0;
				int endindex = line.length;
				Segment mainSegment=line[0];    		    	
				// Each section array must hold at least two Segments, since the second one gives
				// the direction for extending the start.
				Segment nextSegment=line[1];
				// extend the start of the line by the lens boundary distance
				if (mainSegment.value!=-1.0){
					double v1= mainSegment.x-nextSegment.x;
					double v2= mainSegment.y-nextSegment.y;
					double v3= mainSegment.z-nextSegment.z;    		    			
					double len = Math.sqrt(v1*v1+v2*v2+v3*v3);
					// For two equal points the offset stays zero and the extended point equals the
					// original one.
					if (len!=0){
						v1=v1 /len;
						v2=v2 /len;
						v3=v3 /len;
					}
					v1=v1 *MainApp.getMaxLenseBoundaryDistance();
					v2=v2 *MainApp.getMaxLenseBoundaryDistance();
					v3=v3 *MainApp.getMaxLenseBoundaryDistance();
					all.add(new Point3d(mainSegment.x+v1,mainSegment.y+v2, mainSegment.z+v3));
					startindex=1;
				}
				// Inner points are copied as new Point3d objects and null entries are skipped; the
				// last entry is handled below.
				for (int j=startindex;j<endindex-1;j++){
					if (line[j]!=null)all.add(new Point3d(line[j].x,line[j].y, line[j].z));
				}
				mainSegment=line[line.length-1];
				nextSegment=line[line.length-2];
				// extend the end of the line by the lens boundary distance
				if (mainSegment.value!=-1.0){
					double v1= mainSegment.x-nextSegment.x;
					double v2= mainSegment.y-nextSegment.y;
					double v3= mainSegment.z-nextSegment.z;    		    			
					double len = Math.sqrt(v1*v1+v2*v2+v3*v3);
					if (len!=0){
						v1=v1 /len;
						v2=v2 /len;
						v3=v3 /len;
					}
					v1=v1 *MainApp.getMaxLenseBoundaryDistance();
					v2=v2 *MainApp.getMaxLenseBoundaryDistance();
					v3=v3 *MainApp.getMaxLenseBoundaryDistance();
					all.add(new Point3d(mainSegment.x+v1,mainSegment.y+v2, mainSegment.z+v3));
				}
				else {
					// An end with value -1.0 is kept as it is, without extension.
					if (line[line.length-1]!=null)all.add(new Point3d(line[line.length-1].x,line[line.length-1].y, line[line.length-1].z));    		    	
				}    		    	
				vector.add(all);
			}
		}    	    	    	
		// Boundary lines keep their own Point3d objects, so changes made later to these points
		// also reach the boundary list.
		if (boundaryLines!=null){
			for (int i=0;i<boundaryLines.size();i++){
				all = new DescriptionFocusListener(boundaryKind);
				Vector line = (Vector)(boundaryLines.get(i));
				for (int j=0;j<line.size();j++){
					all.add(line.get(j));
				}
				vector.add(all);
			}
		}
		if (verbose)System.out.println("MeshGenerator unit " +vector.size()+" all lines");
		int count = 0; 
		Point2D.Double p3 = new Point2D.Double();
		Point2D.Double p4 = new Point2D.Double(); 
		double x1,y1,z1;
		double x2,y2,z2;
		double x3,y3,z3;
		double x4,y4,z4;
		DescriptionFocusListener al;
		DescriptionFocusListener alo;
		// Per-line lists of crossings, indexed like vector, so intersections[i] holds the
		// crossings found on line i.
		Vector intersections[] = new Vector[vector.size()];
		for (int i=0;i<vector.size();i++) intersections[i] = new Vector();
		// Each unordered pair of lines is tested once, segment against segment; a crossing found
		// is recorded on both lines.
		for (int i=0;i<vector.size()-1;i++){
			al= (DescriptionFocusListener)vector.get(i);
			double len=0.0;
			for (int j=0;j<al.size()-1;j++){
				x1=((Point3d)(al.get(j))).x;
				y1=((Point3d)(al.get(j))).y;
				z1=((Point3d)(al.get(j))).z;
				x2=((Point3d)(al.get(j+1))).x;
				y2=((Point3d)(al.get(j+1))).y;
				z2=((Point3d)(al.get(j+1))).z;
				for (int m=i+1;m<vector.size();m++){
					double lengthAlongOther=0.0;
					alo=(DescriptionFocusListener) vector.get(m);
					// Pairs where both lines are defaultKind, or both boundaryKind, are not
					// intersected with each other.
					if ( al.index!=defaultKind || alo.index!=defaultKind){
						if ( al.index!=boundaryKind || alo.index!=boundaryKind){
							for (int k=0;k<alo.size()-1;k++){
								x3=((Point3d)(alo.get(k))).x;
								y3=((Point3d)(alo.get(k))).y;
								z3=((Point3d)(alo.get(k))).z;
								x4=((Point3d)(alo.get(k+1))).x;
								y4=((Point3d)(alo.get(k+1))).y;
								z4 =((Point3d)(alo.get(k+1))).z;
								int i2 = GeometryUtil.intersectSegments(x1, y1, x2, y2, x3, y3, x4, y4, p3, p4);
								if (i2==1) {
									Point2D.Double in1 = interpolatePoint ( x1,  y1,  z1,  x2,  y2,  z2, p3);
									Point2D.Double in2 = interpolatePoint ( x3,  y3,  z3,  x4,  y4,  z4, p3);
									// Lines that cross in plan at different heights are treated as
									// passing over each other. Example: heights 10.0 and 10.4 with
									// a tolerance of 1 give both recorded points the height 10.2.
									if (Math.abs(in1.y-in2.y)<intersectionTolerance){
										// Each crossing records its segment index within its line
										// and its plan distance from the line start (length of
										// earlier segments plus distance within this one), used
										// later for ordering and splitting.
										IntersectionPoint addPoint=new IntersectionPoint(this, p3.x,p3.y,(in1.y+in2.y)/2.0,j,len+in1.x);
										intersections[i].add(addPoint);
										IntersectionPoint beddPoint=new IntersectionPoint(this, p3.x,p3.y,(in1.y+in2.y)/2.0,k,lengthAlongOther+in2.x);
										intersections[m].add(beddPoint);
										count++;
									}
								}// end intersection Test
								// The length is added after the tests, so lengthAlongOther holds the length
								// before segment k. It restarts at zero for every other line m.
								lengthAlongOther+=Math.sqrt((x3-x4)*(x3-x4)+(y3-y4)*(y3-y4));
							}// end for k
						}// end if both boundary
					}// end if both default
				}// end for m
				// Added after the inner loops, so len holds the plan length of line i before
				// segment j.
				len+=Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
			}// end for j      		    		    		    	
		}// end for i
		Vector unmerged = new Vector(); 
		for (int k=0;k<intersections.length;k++){
			Vector aseg=intersections[k];
			for (int l=0;l<aseg.size();l++){
				unmerged.add(aseg.get(l));
			}
		}
		// average the height of intersection points at the same location
		while (unmerged.size()>1){
			Vector samePlace= new Vector();
			IntersectionPoint zerop =(IntersectionPoint) (unmerged.get(0));
			samePlace.add(zerop);
			unmerged.removeElementAt(0);
			for (int k=0;k<unmerged.size();k++){
				IntersectionPoint testIP=(IntersectionPoint) (unmerged.get(k));
				// Points are grouped around the first remaining point only: same plan position
				// within 1e-6 and height within maxZDistance of it.
				if (Math.abs(zerop.x-testIP.x)<0.000001 && Math.abs(zerop.y-testIP.y)<0.000001 && Math.abs(zerop.z-testIP.z)<MainApp.maxZDistance ){
					samePlace.add(testIP);
					unmerged.removeElementAt(k);
					k--;
				}
			}
			if (samePlace.size()>1){
				double sum=0.0;
				for (int k=0; k<samePlace.size();k++){
					IntersectionPoint zerop2 =(IntersectionPoint) (samePlace.get(k));
					sum=sum+zerop2.z;
				}
				// Example: three grouped points at heights 1.0, 1.2 and 1.4 all get 1.2. The lists
				// in intersections hold the same objects, so they see the new height.
				sum=sum/samePlace.size();
				for (int k=0; k<samePlace.size();k++){
					IntersectionPoint zerop2 =(IntersectionPoint) (samePlace.get(k));
					zerop2.z=sum;
				}
			}
		}
		// Drops a crossing when the one directly after it in the same list is equal within 1e-6 on
		// all three axes; only neighbours in insertion order are compared.
		for (int k=0;k<intersections.length;k++){
			Vector aseg=intersections[k];
			for (int l=0;l<aseg.size()-1;l++){
				IntersectionPoint ip1 =(IntersectionPoint) (aseg.get(l));
				IntersectionPoint ip2 =(IntersectionPoint) (aseg.get(l+1));
				if (Math.abs(ip1.x-ip2.x)<0.000001 && Math.abs(ip1.y-ip2.y)<0.000001 && Math.abs(ip1.z-ip2.z)<0.000001 ){
					aseg.removeElementAt(l);
					l--;
				}
			}
		}
		int splitCount = 0;
		for (int k=0;k<(intersections.length);k++){ 
			DescriptionFocusListener al1=(DescriptionFocusListener) vector.get(k);
			// A faultKind line with no crossings is kept whole.
			if (intersections[k].size()==0 && al1.index==1){
				meshSegments.add(al1);
			}
			// A boundaryKind line with no crossings is kept only if it is not closed, with its
			// first and last points differing by more than samePoint allows. defaultKind lines
			// without crossings are not added here.
			if (intersections[k].size()==0 && al1.index==0){
				if (!samePoint((Point3d)al1.get(0),(Point3d)al1.get(al1.size()-1)))
				meshSegments.add(al1);
			}
			// Crossed lines are split at their sorted crossings by splitLine, which adds the
			// pieces to meshSegments itself.
			if (intersections[k].size()!=0){
				IntersectionPoint[] ips = sortIntersections(intersections[k]);
				for (int l=0;l<ips.length;l++){
					intersectionPoints.add(new Point2D.Double(ips[l].x,ips[l].y));
					splitCount++;
				}
				splitLine((DescriptionFocusListener)(vector.get(k)),ips);
			}  
		} 
		
// clean up coincident
		for (int i=0;i<meshSegments.size()-1;i++){
			Vector ll=(Vector)meshSegments.get(i);
			for (int j=i+1;j<meshSegments.size();j++){
				Vector mm=(Vector)meshSegments.get(j);
				// Of two coincident pieces the later one is removed and the earlier one kept.
				if (coincidentSegments(ll,mm)){
					meshSegments.removeElementAt(j);
					j--;
					if (verbose)System.out.println("Coincident cleaned");
				}
			}
		}
		
		for (int i=0;i<meshSegments.size();i++){
			Vector vector2=(Vector)(meshSegments.get(i));
			Point3d p1=(Point3d)(vector2.get(0));
			Point3d pe = (Point3d)(vector2.get(vector2.size()-1));
			for (int j=0;j<swapCandidates.size();j++){
				Point3d candidate=(Point3d)(swapCandidates.get(j));    			
				// Here z is compared with maxLenseBoundaryDistance as well, unlike snapToNodes,
				// which uses maxZDistance for z.
				if ( (Math.abs(p1.x-candidate.x)<MainApp.getMaxLenseBoundaryDistance())&&(Math.abs(p1.y-candidate.y)<MainApp.getMaxLenseBoundaryDistance()) &&(Math.abs(p1.z-candidate.z)<MainApp.getMaxLenseBoundaryDistance())){
					p1.x=candidate.x;p1.y=candidate.y;p1.z=candidate.z;
				}
				if ( (Math.abs(pe.x-candidate.x)<MainApp.getMaxLenseBoundaryDistance() )&&(Math.abs(pe.y-candidate.y)<MainApp.getMaxLenseBoundaryDistance() ) && (Math.abs(pe.z-candidate.z)<MainApp.getMaxLenseBoundaryDistance())){
					pe.x=candidate.x;pe.y=candidate.y;pe.z=candidate.z;
				}
			}
		}
		// Clean up empty segments
		for (int i=0;i<meshSegments.size();i++){
			boolean cl=true;
			Vector aspv=(Vector)(meshSegments.get(i));
			while (cl){
				cl=false;
				// Removes the second point while it coincides in plan with the first, and the
				// second-to-last while it coincides with the last, so the end coordinates
				// themselves stay fixed.
				if (aspv.size()>1){
					Point3d p1=(Point3d)(aspv.get(0));
					Point3d p2=(Point3d)(aspv.get(1));
					if (Math.abs(p1.x-p2.x)<0.000001 &&
							Math.abs(p1.y-p2.y)<0.000001 ){
						aspv.removeElementAt(1);
						cl=true;
					}
				}
				if (aspv.size()>1){
					Point3d p1=(Point3d)(aspv.get(aspv.size()-2));
					Point3d p2=(Point3d)(aspv.get(aspv.size()-1));
					if (Math.abs(p1.x-p2.x)<0.000001 &&
							Math.abs(p1.y-p2.y)<0.000001 ){
						aspv.removeElementAt(aspv.size()-2);
						cl=true;
					}
				}    	    		
				// A piece reduced below two points is removed, and i is stepped back so the next
				// piece is not skipped.
				if (aspv.size()<2){
					cl=false;
					meshSegments.removeElementAt(i);
					i--;
				}    	    	
			}
		}    	
		if (verbose)System.out.println("MeshGenerator "+splitCount+" number of intersections");
		if (verbose)System.out.println("MeshGenerator "+meshSegments.size()+" number of segments");

	}
	
	/**
	 * Returns a pair holding the plan distance from (x1,y1) to p3 in x and the height linearly
	 * interpolated there in y. Example: from (0,0,10) to (4,0,20) with p3=(1,0) gives (1, 12.5). A
	 * zero-length segment or p3 at the start gives (0, z1).
	 */
	private static Point2D.Double interpolatePoint(double x1,  double y1,  double z1,  double x2,  double y2,  double z2, Point2D.Double p3) {
		Point2D.Double returnPoint = new Point2D.Double(0.0,z1);
		double dist0,dist1;
		dist0=Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
		if (dist0<0.000001)return returnPoint;  // == z1
		dist1=Math.sqrt((x1-p3.x)*(x1-p3.x)+(y1-p3.y)*(y1-p3.y));
		if (dist1<0.000001)return returnPoint; // == Z1
		double propotion = dist1/dist0;
		double nz1=z2-z1;
		nz1=nz1*propotion;
		nz1=z1+nz1;
		returnPoint.x = dist1;
		returnPoint.y = nz1;
		return returnPoint;
	}
	/**
	 * Two pieces count as coincident only when their end points are exactly equal in plan, in the
	 * same or the reversed order, and the midpoint of one piece's first edge lies on the other's
	 * first edge; for reversed pieces s2's last edge is used instead.
	 */
	private static boolean coincidentSegments (Vector s1,Vector s2){
		Line2D.Double l1 = new Line2D.Double();
		Point3d zerop1=(Point3d)s1.get(0);
		Point3d endp1=(Point3d)s1.get(s1.size()-1);
		Point3d zerop2=(Point3d)s2.get(0);
		Point3d endp2=(Point3d)s2.get(s2.size()-1);
		// Uses exact == on coordinates, so ends that differ only by rounding do not match.
		if (zerop1.x == zerop2.x && zerop1.y == zerop2.y && endp1.x == endp2.x && endp1.y == endp2.y){
			l1.x1 = zerop1.x;
			l1.y1 = zerop1.y;
			l1.x2 = ((Point3d)s1.get(1)).x;
			l1.y2 = ((Point3d)s1.get(1)).y;
			if (GeometryUtil.isOnSegment(l1,
					(zerop2.x + ((Point3d)s2.get(1)).x )/2.0,
					(zerop2.y + ((Point3d)s2.get(1)).y )/2.0 ))return true;
			l1.x1 = zerop2.x;
			l1.y1 = zerop2.y;
			l1.x2 = ((Point3d)s2.get(1)).x;
			l1.y2 = ((Point3d)s2.get(1)).y;
			if (GeometryUtil.isOnSegment(l1,
					(zerop1.x + ((Point3d)s1.get(1)).x )/2.0,
					(zerop1.y + ((Point3d)s1.get(1)).y )/2.0 ))return true;
		}
		if (zerop1.x == endp2.x && zerop1.y == endp2.y && endp1.x == zerop2.x && endp1.y == zerop2.y){
			l1.x1 = zerop1.x;
			l1.y1 = zerop1.y;
			l1.x2 = ((Point3d)s1.get(1)).x;
			l1.y2 = ((Point3d)s1.get(1)).y;
			if (GeometryUtil.isOnSegment(l1,
					(endp2.x + ((Point3d)s2.get(s2.size()-2)).x )/2.0,
					(endp2.y + ((Point3d)s2.get(s2.size()-2)).y )/2.0 ))return true;
			l1.x1 = endp2.x;
			l1.y1 = endp2.y;
			l1.x2 = ((Point3d)s2.get(s2.size()-2)).x;
			l1.y2 = ((Point3d)s2.get(s2.size()-2)).y;
			if (GeometryUtil.isOnSegment(l1,
					(zerop1.x + ((Point3d)s1.get(1)).x )/2.0,
					(zerop1.y + ((Point3d)s1.get(1)).y )/2.0 ))return true;
		}
		return false;
	}
	
	/**
	 * Inserts the crossings into payloadVector in place and cuts it into pieces that share their
	 * split points. interSorted must be ordered along the line, or the inserted positions go
	 * wrong. Pieces with at least two points go to meshSegments with the source index, payload and
	 * visibility.
	 */
	private void splitLine(DescriptionFocusListener payloadVector, IntersectionPoint[] interSorted) {
		final int index =payloadVector.index; 
		DescriptionFocusListener returnVector = new  DescriptionFocusListener(index);
	    if (payloadVector.getPayload()!=null){
	    	returnVector.setPayload(payloadVector.getPayload());
	    	returnVector.setVisible(payloadVector.isVisible()); 
	    }		
	    int shift=1; // Shift vor alle weiteren Punkte, Schnittpunkte eine Pos hoeher
	    int[] ti = new int [interSorted.length];
		for (int i=0;i<interSorted.length;i++){
			// Example: points P0 to P3 with crossings on segments 0 and 2: X goes to position 1
			// and Y to 2+2=4, giving P0,X,P1,P2,Y,P3. The pieces are then P0-X, X-P1-P2-Y and
			// Y-P3.
			payloadVector.insertElementAt (new Point3d(interSorted[i].x, interSorted[i].y, interSorted[i].z), interSorted[i].index+shift);     		  
			ti[i]=interSorted[i].index+shift; // Count the Index positions of all new points
			shift++;
		}

/*
 * Segemente in Punkte Vektoren abbrechen, zum Return Vektor schicken
 */
		
	    int lastPoint=0;
		// Each piece runs from the previous split position to the current one, both included, so
		// neighbouring pieces share the split point.
		for (int i=0;i<ti.length;i++){
			DescriptionFocusListener tempVector = new DescriptionFocusListener (index);
			if (payloadVector.getPayload()!=null){
				tempVector.setPayload(payloadVector.getPayload());
				tempVector.setVisible(payloadVector.isVisible()); 
			}
			for (int j=lastPoint;j<=ti[i];j++){
				tempVector.add(payloadVector.get(j)); // copies all points in that line segment
			}
			returnVector.add(tempVector);
		    lastPoint=ti[i];			// Used for next lastPoint
		}
		DescriptionFocusListener tempVector = new DescriptionFocusListener (index);
		if (payloadVector.getPayload()!=null){
			tempVector.setPayload(payloadVector.getPayload());
			tempVector.setVisible(payloadVector.isVisible()); 
		}
		for (int j=lastPoint;j<payloadVector.size();j++){
			tempVector.add(payloadVector.get(j));
		}
		// The tail after the last crossing is kept only if it has at least two points.
		if (tempVector.size()>1)returnVector.add(tempVector);
		
		// clean identical points on one payload pointvector
		for (int i=0; i<returnVector.size(); i++) {
			DescriptionFocusListener pv = (DescriptionFocusListener) returnVector.get(i);
			for (int l=0;l<pv.size()-1;l++) {
				Point3d p = (Point3d) pv.get(l);
				if (samePoint(p,(Point3d)pv.get(l + 1))){
					pv.removeElementAt(l);
					l--;
				}
			}
		}
		
		if (returnVector.size()>0){
			for (int i=0;i<returnVector.size();i++){
				if (((DescriptionFocusListener)(returnVector.get(i))).size()>1){
					meshSegments.add(returnVector.get(i));
				}
			}
		}
	}

	/**
	 * Returns the live list; later calls that build cells on this object keep adding to it.
	 */
	public Vector getRightCells() {
		return rightCells;
	}   

	public Vector getCellPoints() {
		return cellPoints;
	}
	public Vector getIntersectionPoints() {
		return intersectionPoints;
	}
	public Vector getSwapPoints() {
		return swapPoints;
	}
	public Vector getOutputLines() {
		return outputLines;
	}

	/**
	 * @return the swapCandidates
	 */
	public Vector getSwapCandidates() {
		return swapCandidates;
	}
	
	/**
	 * Returns the crossings in sorter order with near-duplicates removed; null for an empty list,
	 * and a single crossing is returned unchanged. Example: distances 0.0, 2.0, 2.0000005 and 5.0
	 * leave 2.0 and 5.0.
	 */
	private IntersectionPoint[] sortIntersections(Vector intersectionsRaw){
		if (intersectionsRaw.size()==0)return null;    	
		IntersectionPoint [] interSorted = new IntersectionPoint[intersectionsRaw.size()];

		for (int i=0;i<intersectionsRaw.size();i++){
			interSorted[i]=(IntersectionPoint)intersectionsRaw.get(i); 
		}

		if (interSorted.length==1)return interSorted;    	    	    	
		Sorter sorter = new Sorter();
		sorter.sort(interSorted, new IntersectionOrder(this), false);
		// now remove double intersections
		int del=0;
		// A crossing at distance below 1e-6 sits on the line start and is dropped; otherwise each
		// later entry whose distance exceeds the kept one by less than 1e-6 is dropped, until the
		// first entry farther away.
		for (int i=0;i<interSorted.length-1;i++){
			if (interSorted[i]!=null){
				double d1=interSorted[i].distance;
				if (interSorted[i].distance <1.0e-6){ // remove  0 pos intersections
					interSorted[i]=null;
					del++;
				}
				else {
					boolean looking=true;
					int x=i+1;
					while (looking && x<interSorted.length){
						if (interSorted[x]!=null){
							double d2=interSorted[x].distance;
							if (d2-d1<1.0e-6){
								interSorted[x]=null;
								x++;
								del++;
							}
							else looking=false;
						}
						else x++;
					}
				}
			}
		}
		// Compacts the remaining entries into a new array of the original length minus the removed
		// count, keeping their order.
		if (!(del==0)){
			IntersectionPoint[] interSortedn = new IntersectionPoint[intersectionsRaw.size()-del];
			int x=0;
			for (int i=0;i<interSorted.length;i++){
				if (interSorted[i]!=null){
					interSortedn[x]= interSorted[i];
					x++;
				}
			}
			return interSortedn;
		}
		return interSorted;
	}
	/**
	 * Points match when x, y and z each differ by less than 0.001, so two points at the same plan
	 * position but different heights do not match.
	 */
	private static boolean samePoint (Point3d p1,Point3d p2){
		double tol=0.001;
		if (Math.abs(p1.x-p2.x)<tol && Math.abs(p1.y-p2.y)<tol && Math.abs(p1.z-p2.z)<tol )return true;
		return false;
	}
} // end of class
