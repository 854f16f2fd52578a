package app.model2;

import app.math.Point3d;
import app.ui2.DescriptionFocusListener;
import contour.FaultLine;

import java.util.Vector;

/**
 * A line of the network MeshGenerator splits into cells or fault runs, with the lines joined at its
 * two ends. startLink is the node at the last point, reached when the line is walked from its start;
 * endLink the node at the first point, reached when it is walked from its end. At a node,
 * forwardSegment is the next line turning counterclockwise from this one, which walks a cell
 * clockwise, and backwardSegment the next line turning clockwise; "reversed" tells that the next
 * line is joined there at its start, so that it is walked in its own direction.
 */
class FaultSegment {
	final MeshGenerator owner;
	private DescriptionFocusListener points;
	private int side;
	private FaultLine faultLine = null;
	/** the lines joined at the first point, and whether each is joined at its own start */
	private Vector startSegments = new Vector();
	private Vector startAtStart = new Vector();
	/** the lines joined at the last point */
	private Vector endSegments = new Vector();
	private Vector endAtStart = new Vector();
	private boolean alive = true;
	private boolean reversedEnds = false;
	boolean open;
	boolean startTraced = false;
	boolean endTraced = false;
	Link startLink = null;
	Link endLink = null;

	/** The lines at one end of a segment, in the order the cells are walked. */
	class Link {
		private FaultSegment forward = null;
		private boolean forwardAtStart = false;
		private FaultSegment backward = null;
		private boolean backwardAtStart = false;

		FaultSegment forwardSegment() {
			return forward;
		}

		boolean forwardReversed() {
			return forwardAtStart;
		}

		FaultSegment backwardSegment() {
			return backward;
		}

		boolean backwardReversed() {
			return backwardAtStart;
		}
	}

	FaultSegment(MeshGenerator owner, DescriptionFocusListener points, int side) {
		this.owner = owner;
		this.points = points;
		this.side = side;
		open = !samePoint(first(), last());
	}

	FaultSegment(MeshGenerator owner, Vector points, int side, FaultLine faultLine) {
		this.owner = owner;
		this.points = new DescriptionFocusListener(MeshGenerator.faultKind);
		this.points.addAll(points);
		this.side = side;
		this.faultLine = faultLine;
		open = !samePoint(first(), last());
	}

	private Point3d first() {
		return (Point3d) points.get(0);
	}

	private Point3d last() {
		return (Point3d) points.get(points.size() - 1);
	}

	private static boolean samePoint(Point3d p1, Point3d p2) {
		double tol = 0.001;
		return Math.abs(p1.x - p2.x) < tol && Math.abs(p1.y - p2.y) < tol && Math.abs(p1.z - p2.z) < tol;
	}

	DescriptionFocusListener getPoints() {
		return points;
	}

	int getSide() {
		return side;
	}

	FaultLine getFaultLine() {
		return faultLine;
	}

	void resetLinks() {
		startSegments.removeAllElements();
		startAtStart.removeAllElements();
		endSegments.removeAllElements();
		endAtStart.removeAllElements();
	}

	void connectStart(FaultSegment other, boolean atOtherStart) {
		startSegments.add(other);
		startAtStart.add(Boolean.valueOf(atOtherStart));
	}

	void connectEnd(FaultSegment other, boolean atOtherStart) {
		endSegments.add(other);
		endAtStart.add(Boolean.valueOf(atOtherStart));
	}

	int startConnections() {
		return startSegments.size();
	}

	int endConnections() {
		return endSegments.size();
	}

	/** Turns the line round: its points, and its two ends with their joins. */
	void reverseEnds() {
		DescriptionFocusListener reversed = new DescriptionFocusListener(points.index);
		reversed.setPayload(points.getPayload());
		reversed.setVisible(points.isVisible());
		for (int i = points.size() - 1; i >= 0; i--)
			reversed.add(points.get(i));
		points = reversed;
		Vector tmp = startSegments;
		startSegments = endSegments;
		endSegments = tmp;
		tmp = startAtStart;
		startAtStart = endAtStart;
		endAtStart = tmp;
		reversedEnds = !reversedEnds;
		open = !samePoint(first(), last());
	}

	boolean isReverseEnd() {
		return reversedEnds;
	}

	private static void dropDead(Vector segments, Vector atStart) {
		for (int i = 0; i < segments.size(); i++) {
			if (!((FaultSegment) segments.get(i)).alive) {
				segments.removeElementAt(i);
				atStart.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Drops the joins to lines that are gone. A fault line stays while it is joined at both ends,
	 * or at one end when it has been changed.
	 */
	void updateConnections() {
		dropDead(startSegments, startAtStart);
		dropDead(endSegments, endAtStart);
		if (startConnections() == 0 && endConnections() == 0)
			alive = false;
		else if (startConnections() == 0 || endConnections() == 0)
			alive = faultLine != null && faultLine.isChanged();
	}

	/** Drops the joins to lines that are gone; a line stays while it is joined at both ends. */
	void linkNeighbours() {
		dropDead(startSegments, startAtStart);
		dropDead(endSegments, endAtStart);
		alive = startConnections() > 0 && endConnections() > 0;
	}

	/** Direction angle of the line leaving the node at one of its ends. */
	private double leavingAngle(boolean atStart) {
		Point3d node = atStart ? first() : last();
		int n = points.size();
		for (int k = 1; k < n; k++) {
			Point3d p = (Point3d) points.get(atStart ? k : n - 1 - k);
			double dx = p.x - node.x;
			double dy = p.y - node.y;
			if (Math.abs(dx) > 1e-9 || Math.abs(dy) > 1e-9)
				return Math.atan2(dy, dx);
		}
		return 0.0;
	}

	private Link buildLink(boolean atStart, Vector segments, Vector atStartFlags) {
		Link link = new Link();
		double back = leavingAngle(atStart);
		double bestCcw = Double.MAX_VALUE;
		double bestCw = Double.MAX_VALUE;
		for (int i = 0; i < segments.size(); i++) {
			FaultSegment other = (FaultSegment) segments.get(i);
			boolean otherAtStart = ((Boolean) atStartFlags.get(i)).booleanValue();
			double angle = other.leavingAngle(otherAtStart);
			double ccw = angle - back;
			while (ccw <= 0.0)
				ccw += 2.0 * Math.PI;
			while (ccw > 2.0 * Math.PI)
				ccw -= 2.0 * Math.PI;
			double cw = 2.0 * Math.PI - ccw;
			if (cw <= 0.0)
				cw = 2.0 * Math.PI;
			if (ccw < bestCcw) {
				bestCcw = ccw;
				link.forward = other;
				link.forwardAtStart = otherAtStart;
			}
			if (cw < bestCw) {
				bestCw = cw;
				link.backward = other;
				link.backwardAtStart = otherAtStart;
			}
		}
		return link;
	}

	/** Orders the lines at both ends for the walk round the cells. */
	void resolveLinks() {
		startLink = buildLink(false, endSegments, endAtStart);
		endLink = buildLink(true, startSegments, startAtStart);
	}

	void takeForward() {
		startTraced = true;
	}

	void takeBackward() {
		endTraced = true;
	}

	@Override
	public String toString() {
		String name = faultLine != null ? faultLine.getName() : Integer.toString(side);
		return "Segment " + name + " points " + points.size() + " start " + startConnections() + " end "
				+ endConnections();
	}
}
