/*
 * Keeps one cutting plane, set by elevation and azimuth angles plus a 0 to 1 position, as a unit
 * normal (n1, n2, n3) and offset n4, and uses it to cut geometry and to feed clip uniforms to
 * shaders. setAngles derives the normal and then calls setRatio, which places the plane along it;
 * every other method only reads those four numbers. clipQuad does the cutting with getDist and
 * intersectEdge, while clipPolylines and cutBox build quads for it and join the segments it
 * returns through GeometryUtil. toLocal and toWorld convert between world and plane coordinates.
 */
package app.render;

import app.MainApp;
import app.math.Point3d;
import app.math.Vector3f;
import app.ui2.GeometryUtil;
import app.ui2.Segment;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.util.Vector;

public class ClipPlane {

	/**
	 * Unit normal once setAngles has run; until then all three are 0, so getDist gives 0
	 * everywhere and clipQuad returns null.
	 */
	private float n1;
	private float n2;
	private float n3;
	/**
	 * The plane is every point with n1*x + n2*y + n3*z = n4.
	 */
	private float n4;
	private boolean enabled = false;

	private float ratio = 0.5f;

	private float t = 90;
	private float p = 180;

	private double angle1;
	private double angle2;
	private double alpha;
	/**
	 * Used only by toLocal and toWorld: the elevation, and the azimuth less 90 degrees.
	 */
	private double angle1_;
	private double angle2_;

	/**
	 * Scratch points shared by cutBox, clipPolylines and clipQuad and overwritten by each call;
	 * every Segment from clipQuad is built from pA and pB, so these methods must not run at once
	 * on one instance.
	 */
	private Point3d pA = new Point3d();
	private Point3d pB = new Point3d();

	private Point3d pQuad1 = new Point3d();
	private Point3d pQuad2 = new Point3d();
	private Point3d pQuad3 = new Point3d();
	private Point3d pQuad4 = new Point3d();

	/**
	 * The 3D points found on the plane by the section settings dialog (addPoint).
	 */
	private Vector points = new Vector();

	/**
	 * Static, so every ClipPlane shares one side sign.
	 */
	private static float sign = 1;

	/**
	 * Normal = -(sin t cos p, sin t sin p, cos t); with t 90 and p 0 it is (-1, -0, about -6e-17).
	 * The stored ratio is reapplied, so the plane keeps its relative place when turned.
	 */
	public void setAngles(final double t, final double p) {

		this.t = (float) t;
		this.p = (float) p;

		while (this.p >= 360)
			this.p -= 360;
		while (this.p < 0)
			this.p += 360;

		this.angle1 = Math.toRadians(this.t);
		this.angle2 = Math.toRadians(this.p);

		this.alpha = -1;

		this.angle1_ = Math.toRadians(this.t);
		this.angle2_ = Math.toRadians(this.p - 90);

		Vector3f normalU = new Vector3f();

		normalU.x = (float) (this.alpha * Math.sin(this.angle1) * Math.cos(this.angle2));
		normalU.y = (float) (this.alpha * Math.sin(this.angle1) * Math.sin(this.angle2));
		normalU.z = (float) (this.alpha * Math.cos(this.angle1));

		this.n1 = normalU.x;
		this.n2 = normalU.y;
		this.n3 = normalU.z;

		setRatio(ratio);
	}

	/**
	 * Shifts by n*n4, the plane point nearest the origin, then turns by -angle2_ about z and
	 * angle1_ about x. This takes the normal to (0, 0, -1), so points on the plane end with z 0
	 * and any point's local z is minus getDist, up to rounding.
	 */
	public void toLocal(final Point3d p) {
		// transform world coordinates into local offset and coordinate system of
		// the slice plane

		double y1 = p.x - this.n1 * n4;
		double y2 = p.y - this.n2 * n4;
		double y3 = p.z - this.n3 * n4;

		double z1 = y1 * Math.cos(-angle2_) - y2 * Math.sin(-angle2_);
		double z2 = y1 * Math.sin(-angle2_) + y2 * Math.cos(-angle2_);
		double z3 = y3;

		double x1 = z1;
		double x2 = z2 * Math.cos(angle1_) - z3 * Math.sin(angle1_);
		double x3 = z2 * Math.sin(angle1_) + z3 * Math.cos(angle1_);

		p.x = x1;
		p.y = x2;
		p.z = x3;
	}

	/**
	 * Undoes toLocal: the turns in reverse order with negated angles, then n*n4 added back.
	 */
	public void toWorld(final Point3d p) {
		// transform local plane coordinates into world coordinates

		double x2 = p.y * Math.cos(-angle1_) - p.z * Math.sin(-angle1_);
		double x3 = p.y * Math.sin(-angle1_) + p.z * Math.cos(-angle1_);
		double x1 = p.x;

		double y1 = x1 * Math.cos(angle2_) - x2 * Math.sin(angle2_);
		double y2 = x1 * Math.sin(angle2_) + x2 * Math.cos(angle2_);
		double y3 = x3;

		double z1 = y1 + this.n1 * n4;
		double z2 = y2 + this.n2 * n4;
		double z3 = y3 + this.n3 * n4;

		p.x = z1;
		p.y = z2;
		p.z = z3;

	}

	public void setElevation(final double elevation) {
		setAngles(elevation, p);
	}

	public void setAzimuth(final double azimuth) {
		setAngles(t, azimuth);
	}

	public void addPoint(final Point3d point) {
		points.add(point);
	}

	public void setClipEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isClipEnabled() {
		return enabled;
	}

	public float getElevation() {
		return t;
	}

	public float getAzimuth() {
		return p;
	}

	public float getNormalX() {
		return this.n1;
	}

	public float getNormalY() {
		return this.n2;
	}

	public float getNormalZ() {
		return this.n3;
	}

	public float getOffset() {
		return this.n4;
	}

	public boolean hasClip() {
		return enabled;
	}

	/**
	 * Sweeps the plane in x and y only: over the corners of the rectangle 0..MainApp.scaleX by
	 * 0..MainApp.scaleY, ratio 0 puts it through the corner with the least n1*x + n2*y and ratio 1
	 * through the greatest. Example, normal (-1, -0, ~0) and ratio 0.5: the third case gives dist
	 * -scaleX and n4 -scaleX/2, so the plane is about x = scaleX/2. n3 is ignored, so elevation 0
	 * gives n4 0.
	 */
	public void setRatio(final double ratio) {
		this.ratio = (float) ratio;
		final double yDist = Math.abs(this.n2 * MainApp.scaleY);
		double dist = yDist + Math.abs(this.n1 * MainApp.scaleX);
		// Where two cases both match, because a component is 0, they yield the same n4.
		if (this.n1 >= 0 && this.n2 >= 0) {
			this.n4 = (float) (dist * this.ratio);
		}
		if (this.n1 >= 0 && this.n2 < 0) {
			this.n4 = (float) (dist * this.ratio - yDist);
		}
		if (this.n1 <= 0 && this.n2 <= 0) {
			dist *= -1;
			this.n4 = (float) (dist * (1 - this.ratio));
		}
		if (this.n1 <= 0 && this.n2 > 0) {
			this.n4 = (float) (dist * -1 * (1 - this.ratio) + yDist);
		}
	}

	/**
	 * Each pair of consecutive points becomes an upright quad from minZ to maxZ, and each quad the
	 * plane crosses adds one segment. Fewer than three segments give null; otherwise they are
	 * joined with tolerance 0.1.
	 */
	public Vector clipPolylines(final Vector polylines, final double minZ, final double maxZ) {
		Vector intersectionSegs = new Vector();
		for (int i = 0; i < polylines.size(); i++) {
			final Vector polyline = (Vector) polylines.get(i);
			for (int j = 0; j < polyline.size() - 1; j++) {
				final Point3d p0 = (Point3d) polyline.get(j);
				final Point3d p1 = (Point3d) polyline.get(j + 1);
				pQuad1.x = p0.x;
				pQuad1.y = p0.y;
				pQuad1.z = minZ;

				pQuad2.x = p0.x;
				pQuad2.y = p0.y;
				pQuad2.z = maxZ;

				pQuad3.x = p1.x;
				pQuad3.y = p1.y;
				pQuad3.z = maxZ;

				pQuad4.x = p1.x;
				pQuad4.y = p1.y;
				pQuad4.z = minZ;

				final Segment seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
				if (seg != null) {
					intersectionSegs.add(seg);
				}

			}
		}
		if (intersectionSegs.size() > 2) {
			return GeometryUtil.joinSegments(intersectionSegs, true, 0.1);

		}
		return null;
	}

	/**
	 * Faces in order: x = minX, x = maxX, y = minY, y = maxY, z = minZ, z = maxZ.
	 */
	public Vector cutBox(final double minX, final double minY, final double minZ, final double maxX,
			final double maxY, final double maxZ) {
		// Legt die Ebene in die Boundingbox und gibt das
		// Schnittpolygon zurück

		final Vector intersectionSegs = new Vector();

		pQuad1.x = minX;
		pQuad1.y = minY;
		pQuad1.z = minZ;

		pQuad2.x = minX;
		pQuad2.y = minY;
		pQuad2.z = maxZ;

		pQuad3.x = minX;
		pQuad3.y = maxY;
		pQuad3.z = maxZ;

		pQuad4.x = minX;
		pQuad4.y = maxY;
		pQuad4.z = minZ;

		Segment seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
		if (seg != null) {
			intersectionSegs.add(seg);
		}

		// 2
		pQuad1.x = maxX;
		pQuad1.y = minY;
		pQuad1.z = minZ;

		pQuad2.x = maxX;
		pQuad2.y = minY;
		pQuad2.z = maxZ;

		pQuad3.x = maxX;
		pQuad3.y = maxY;
		pQuad3.z = maxZ;

		pQuad4.x = maxX;
		pQuad4.y = maxY;
		pQuad4.z = minZ;

		seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
		if (seg != null) {
			intersectionSegs.add(seg);
		}

		// 3
		pQuad1.x = minX;
		pQuad1.y = minY;
		pQuad1.z = minZ;

		pQuad2.x = maxX;
		pQuad2.y = minY;
		pQuad2.z = minZ;

		pQuad3.x = maxX;
		pQuad3.y = minY;
		pQuad3.z = maxZ;

		pQuad4.x = minX;
		pQuad4.y = minY;
		pQuad4.z = maxZ;

		seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
		if (seg != null) {
			intersectionSegs.add(seg);
		}

		// 4
		pQuad1.x = minX;
		pQuad1.y = maxY;
		pQuad1.z = minZ;

		pQuad2.x = maxX;
		pQuad2.y = maxY;
		pQuad2.z = minZ;

		pQuad3.x = maxX;
		pQuad3.y = maxY;
		pQuad3.z = maxZ;

		pQuad4.x = minX;
		pQuad4.y = maxY;
		pQuad4.z = maxZ;

		seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
		if (seg != null) {
			intersectionSegs.add(seg);
		}
		// 5
		pQuad1.x = minX;
		pQuad1.y = minY;
		pQuad1.z = minZ;

		pQuad2.x = maxX;
		pQuad2.y = minY;
		pQuad2.z = minZ;

		pQuad3.x = maxX;
		pQuad3.y = maxY;
		pQuad3.z = minZ;

		pQuad4.x = minX;
		pQuad4.y = maxY;
		pQuad4.z = minZ;

		seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
		if (seg != null) {
			intersectionSegs.add(seg);
		}
		// 6
		pQuad1.x = minX;
		pQuad1.y = minY;
		pQuad1.z = maxZ;

		pQuad2.x = maxX;
		pQuad2.y = minY;
		pQuad2.z = maxZ;

		pQuad3.x = maxX;
		pQuad3.y = maxY;
		pQuad3.z = maxZ;

		pQuad4.x = minX;
		pQuad4.y = maxY;
		pQuad4.z = maxZ;

		seg = clipQuad(pQuad1, pQuad2, pQuad3, pQuad4);
		if (seg != null) {
			intersectionSegs.add(seg);
		}

		// At least four segments are needed, so a cut crossing only three faces, a triangle near a
		// corner, also prints the message and returns null.
		if (intersectionSegs.size() > 3) {
			final Vector bldContour = GeometryUtil.joinSegments(intersectionSegs, true, 0.001);
			if (bldContour != null && bldContour.size() > 0) {
				return (Vector) bldContour.get(0);
			}
		} else {
			System.out.println("error in plane plane intersection");
		}
		return null;
	}

	/**
	 * Corners run P1 to P4 round the quad. An edge is crossed when the signs (-1, 0, 1) of its end
	 * distances differ; the six branches test pairs of crossed edges in a fixed order, the first
	 * match wins, and four equal signs give null. 0 is its own sign: d1 0 with the rest 1 matches
	 * P1P2 and P4P1, and both crossings are P1, a zero-length segment.
	 */
	public Segment clipQuad(final Point3d P1, final Point3d P2, 
			final Point3d P3, final Point3d P4) {
		// schneidet ein Viereck mit der Ebene
		// liefert das Schnittsegment oder null, wenn die Ebene das Viereck nicht schneidet

		// Seite jeder Ecke bezüglich der Ebene
		final double d1 = Math.signum(getDist(P1));
		final double d2 = Math.signum(getDist(P2));
		final double d3 = Math.signum(getDist(P3));
		final double d4 = Math.signum(getDist(P4));

		Point3d A = null;
		Point3d B = null;
		Point3d C = null;
		Point3d D = null;

		Segment S = null;

		if (d1 != d2 && d2 != d3) {
			A = P1;
			B = P2;
			C = P3;

			intersectEdge(A, B, pA);
			intersectEdge(B, C, pB);

			S = new Segment(pA, pB);
		} else if (d1 != d2 && d3 != d4) {
			A = P1;
			B = P2;
			C = P3;
			D = P4;

			intersectEdge(A, B, pA);
			intersectEdge(C, D, pB);
			S = new Segment(pA, pB);
		} else if (d1 != d2 && d1 != d4) {
			A = P1;
			B = P2;
			C = P3;
			D = P4;

			intersectEdge(A, B, pA);
			intersectEdge(A, D, pB);

			S = new Segment(pA, pB);
		} else if (d1 != d4 && d3 != d4) {
			A = P1;
			B = P2;
			C = P3;
			D = P4;
			intersectEdge(A, D, pA);
			intersectEdge(C, D, pB);
			S = new Segment(pA, pB);
		} else if (d1 != d4 && d2 != d3) {
			A = P1;
			B = P2;
			C = P3;
			D = P4;

			intersectEdge(A, D, pA);
			intersectEdge(B, C, pB);
			S = new Segment(pA, pB);
		} else if (d2 != d3 && d3 != d4) {

			A = P1;
			B = P2;
			C = P3;
			D = P4;

			intersectEdge(B, C, pA);
			intersectEdge(C, D, pB);

			S = new Segment(pA, pB);
		}
		return S;
	}

	/**
	 * Solves n·(A + t(A - B)) = n4 and writes the point into C. Example: normal (1, 0, 0), offset
	 * 1, A (0, 0, 0), B (2, 0, 0) give t = 1 / -2 = -0.5 and C (1, 0, 0). clipQuad passes only
	 * edges whose end signs differ, so the divisor is never 0 there.
	 */
	public void intersectEdge(final Point3d A, final Point3d B, final Point3d
			C) {

		double dx = A.x - B.x;
		double dy = A.y - B.y;
		double dz = A.z - B.z;

		double nx = getNormalX();
		double ny = getNormalY();
		double nz = getNormalZ();

		double w = getOffset();

		double t = (w - (A.x * nx + A.y * ny + A.z * nz)) 
				/ (dx * nx + dy * ny + dz * nz);
		C.x = A.x + t * dx;
		C.y = A.y + t * dy;
		C.z = A.z + t * dz;

	}

	/**
	 * Signed distance, positive on the side the normal points to, as the normal has unit length.
	 */
	public double getDist(final Point3d A) {
		return getNormalX() * A.x + getNormalY() * A.y + getNormalZ() * A.z - getOffset();
	}

	/**
	 * Keeps only the sign of sign_; NaN passes no test and leaves the value unchanged.
	 */
	public void setSideSign(final float sign_) {
		if (sign_ < 0) {
			sign = -1;
		}
		if (sign_ > 0) {
			sign = 1;
		}
		if (sign_ == 0) {
			sign = 0;
		}
	}

	public float getSideSign() {
		return sign;
	}

	/**
	 * Handles only these four program names, ignoring case; other names change no GL state. The
	 * program is bound first because glUniform1f targets the program in use; clipBackFrontNone
	 * gets 0 when disabled, else the side sign, while the plane itself is always uploaded.
	 */
	public void applyUniforms(final GL2 gl, final GLU glu, final String programName) {

		if (programName.compareToIgnoreCase("phongPerVertexShaderCP") == 0
				|| programName.compareToIgnoreCase("simpleShader") == 0
				|| programName.compareToIgnoreCase("contourShaderCP") == 0
				|| programName.compareToIgnoreCase("phongShaderCP") == 0) {

			gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, programName));

			int n1 = gl.glGetUniformLocation(ShaderPrograms.
					getShaderProgram(gl, glu, programName), "n1");
			
			int n2 = gl.glGetUniformLocation(ShaderPrograms.
					getShaderProgram(gl, glu, programName), "n2");
			
			int n3 = gl.glGetUniformLocation(ShaderPrograms.
					getShaderProgram(gl, glu, programName), "n3");
			
			int n4 = gl.glGetUniformLocation(ShaderPrograms.
					getShaderProgram(gl, glu, programName), "n4");
			
			int clipMode = gl.glGetUniformLocation(ShaderPrograms.
					getShaderProgram(gl, glu, programName), "clipBackFrontNone");

			gl.glUniform1f(n1, getNormalX());
			gl.glUniform1f(n2, getNormalY());
			gl.glUniform1f(n3, getNormalZ());
			gl.glUniform1f(n4, getOffset());

			if (!enabled) {
				gl.glUniform1f(clipMode, 0);
			} else {
				gl.glUniform1f(clipMode, getSideSign());
			}

		}

	}

}
