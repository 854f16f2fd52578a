/*
 * Builds kriging-style linear systems from sample points, using the semivariance model held by a
 * Torlevan object. Callers turn samples into Cell3d with toKernelPoints, may keep only the nearest
 * ones with sortByDistance, then fill a square kernel matrix and a matching right-hand-side row
 * for each target point. Distances are plain Euclidean (with z scaled by ktetta in 3D) unless
 * transform matrices are passed, in which case they come from transformedDistance or
 * transformedDistance3D. The matrix and the row for one system must be filled with the same A, B
 * and ktetta, or their distances will not agree. The "extended" variants add border rows of x, y
 * (and z) coordinates after the row of ones.
 */
package torlevan;

import app.math.Cell3d;
import app.math.Point3d;
import app.math.Segment;
import app.sort.DistanceComparator2;
import app.sort.Sorter;

public class VelromexMatrixBuilder {
	
	/**
	 * Multiplies the difference vector (dx, dy) first by A, then by B, and returns the length of
	 * the result. Example: A = rotationMatrix2D(0) (identity), B = scaleMatrix2D(2), dx=3, dy=4
	 * gives V3=(3,8) and a distance of sqrt(73), about 8.544.
	 */
	public static double transformedDistance(double x1, double y1, double x2, double y2,double A[][],double B[][]) {
		double dx=x2-x1;
		double dy=y2-y1;
		double V1[]=new double[2];
		V1[0]=dx;
		V1[1]=dy;
		double V2[]=new double[2];
		double V3[]=new double[2];
		//A*V1=V2
		for(int i1=0;i1<2;i1++) {
			double sum=0;
			for(int k1=0;k1<2;k1++) {
				sum=sum+A[i1][k1]*V1[k1];
			}
			V2[i1]=sum;
		}
		//B*V2=V3
		for(int i1=0;i1<2;i1++) {
			double sum=0;
			for(int k1=0;k1<2;k1++) {
				sum=sum+B[i1][k1]*V2[k1];
			}
			V3[i1]=sum;
		}
		
		double L=1e+33;
		L= Math.sqrt(V3[0]*V3[0]+V3[1]*V3[1]);
		return L;
	}
	/**
	 * Same idea in 3D with a single matrix A, so any vertical scaling must already be built into
	 * A; ktetta plays no part here.
	 */
	public static double transformedDistance3D(double x1, double y1, double z1, double x2, double y2, double z2,double A[][]) {
		double dx=x2-x1;
		double dy=y2-y1;
		double dz=z2-z1;
		double V1[]=new double[3];
		V1[0]=dx;
		V1[1]=dy;
		V1[2]=dz;
		double V2[]=new double[3];
		//A*V1=V2
		for(int i1=0;i1<3;i1++) {
			double sum=0;
			for(int k1=0;k1<3;k1++) {
				sum=sum+A[i1][k1]*V1[k1];
			}
			V2[i1]=sum;
		}
		
		
		double L=1e+33;
		L= Math.sqrt(V2[0]*V2[0]+V2[1]*V2[1]+V2[2]*V2[2]);
		return L;
	}
	/**
	 * Needs a matrix of at least (n+1)x(n+1) for n points. The diagonal gets the nugget variance,
	 * row and column n get ones, and the corner gets zero. Each off-diagonal pair is computed once
	 * and mirrored, so the matrix stays symmetric. Whenever A is non-null, B must be non-null too,
	 * because transformedDistance multiplies by both.
	 */
	public static void fillKernelMatrix(double kernelMatrix[][], Cell3d[] kernelPoints,  Torlevan torlevan,
			double[][] A, double[][] B) {
		for(int i=0;i<kernelPoints.length;i++) {
			kernelMatrix[i][i]= torlevan.getNuggetVariance();
			kernelMatrix[kernelPoints.length][i] =1.0;
			kernelMatrix[i][kernelPoints.length] =1.0;
		}
		kernelMatrix[kernelPoints.length][kernelPoints.length]=0.0;
		double distance=0;
		double gamma=0;
		for(int i=0;i<kernelPoints.length;i++) {
			for(int k=i+1;k<kernelPoints.length;k++) {
				distance=Math.sqrt((kernelPoints[i].x-kernelPoints[k].x)*(kernelPoints[i].x-kernelPoints[k].x)+
						(kernelPoints[i].y-kernelPoints[k].y)*(kernelPoints[i].y-kernelPoints[k].y));
				// The Euclidean distance computed just above is discarded whenever a transform is
				// supplied.
				if(A!=null) {
				distance=transformedDistance(kernelPoints[i].x, kernelPoints[i].y,kernelPoints[k].x,kernelPoints[k].y,A,B);
				}
				// Pairs closer than 1e-6 (coincident points) take the nugget variance instead of a
				// model value.
				if(distance>1E-6)
				{
					// The nested flag switches to the weighted semivariance.
					if(torlevan.nested)
						gamma= torlevan.weightedSemivariance(distance);
					else
						gamma= torlevan.semivariance(distance);
				}
				else
				{
					gamma= torlevan.getNuggetVariance();
				}
				kernelMatrix[i][k]=gamma;
				kernelMatrix[k][i]=gamma;
			}	
		}
		
		
	}
	
	/**
	 * ktetta multiplies the z difference before it enters the distance. Example: ktetta=10 and
	 * dz=0.5 add 5 to the distance, the same as a 5-unit horizontal offset. When A is given,
	 * ktetta is ignored and A alone defines the distance.
	 */
	public static void fillKernelMatrix3D(double kernelMatrix[][],double ktetta, Cell3d[] kernelPoints,  Torlevan torlevan,
			double[][] A) {
		for(int i=0;i<kernelPoints.length;i++) {
			kernelMatrix[i][i]= torlevan.getNuggetVariance();
			kernelMatrix[kernelPoints.length][i] =1.0;
			kernelMatrix[i][kernelPoints.length] =1.0;
		}
		kernelMatrix[kernelPoints.length][kernelPoints.length]=0.0;
		double distance=0;
		double gamma=0;
		for(int i=0;i<kernelPoints.length;i++) {
			for(int k=i+1;k<kernelPoints.length;k++) {
				distance=Math.sqrt((kernelPoints[i].x-kernelPoints[k].x)*(kernelPoints[i].x-kernelPoints[k].x)+
						(kernelPoints[i].y-kernelPoints[k].y)*(kernelPoints[i].y-kernelPoints[k].y)+
						(ktetta*(kernelPoints[i].z-kernelPoints[k].z))*(ktetta*(kernelPoints[i].z-kernelPoints[k].z)))
						;
				if(A!=null) {
				distance=transformedDistance3D(kernelPoints[i].x,kernelPoints[i].y,kernelPoints[i].z,kernelPoints[k].x,kernelPoints[k].y,kernelPoints[k].z,A);
				}
				if(distance>1E-6)
				{
					if(torlevan.nested)
						gamma= torlevan.weightedSemivariance(distance);
					else
						gamma= torlevan.semivariance(distance);
				}
				else
				{
					gamma= torlevan.getNuggetVariance();
				}
				kernelMatrix[i][k]=gamma;
				kernelMatrix[k][i]=gamma;
			}	
		}
		
		
	}
	
	/**
	 * Fills the right-hand side for one target point: entries 0..n-1 are semivariances to each
	 * kernel point. The last entry is 1, matching row n of fillKernelMatrix, so kernelRow must
	 * have length n+1.
	 */
	public static void fillKernelRow(Point3d point, double kernelRow[], Cell3d[] kernelPoints, Torlevan torlevan,
			double[][] A, double[][] B) {

		double distance=0;
		double gamma=0;
		kernelRow[kernelRow.length-1]=1.0;
		for(int i=0;i<kernelPoints.length;i++) {
			distance=Math.sqrt((point.x-kernelPoints[i].x)*(point.x-kernelPoints[i].x)+
					(point.y-kernelPoints[i].y)*(point.y-kernelPoints[i].y));
			if(A!=null) {
				distance=transformedDistance(point.x,point.y,kernelPoints[i].x,kernelPoints[i].y,A,B);
				}
			if (distance > 1E-6) {
				if(torlevan.nested)
					gamma= torlevan.weightedSemivariance(distance);
				else
					gamma= torlevan.semivariance(distance);
			} else {
				gamma= torlevan.getNuggetVariance();
			}
			kernelRow[i]=gamma;
		}
		
	}
	
	
	/**
	 * 3D counterpart of fillKernelRow; the z scaling by ktetta and the A override follow the same
	 * rules as fillKernelMatrix3D.
	 */
	public static void fillKernelRow3D(Point3d point, double kernelRow[],double ktetta, Cell3d[] kernelPoints, Torlevan torlevan,
			double[][] A) {

		double distance=0;
		double gamma=0;
		kernelRow[kernelRow.length-1]=1.0;
		for(int i=0;i<kernelPoints.length;i++) {
			distance=Math.sqrt((point.x-kernelPoints[i].x)*(point.x-kernelPoints[i].x)+
					(point.y-kernelPoints[i].y)*(point.y-kernelPoints[i].y)+
					(ktetta*(point.z-kernelPoints[i].z))*(ktetta*(point.z-kernelPoints[i].z))
					)
					;
			if(A!=null) {
				distance=transformedDistance3D(point.x,point.y,point.z,kernelPoints[i].x,kernelPoints[i].y,kernelPoints[i].z,A);
				}
			if (distance > 1E-6) {
				if(torlevan.nested)
					gamma= torlevan.weightedSemivariance(distance);
				else
					gamma= torlevan.semivariance(distance);
			} else {
				gamma= torlevan.getNuggetVariance();
			}
			kernelRow[i]=gamma;
		}
		
	}
	
/**
 * The matrix must be at least (n+3)x(n+3). Border rows and columns n, n+1 and n+2 hold 1, x and y
 * for each point. Only the diagonal of the lower-right 3x3 block is set here. Its off-diagonal
 * cells keep whatever the array already held, which is zero for a freshly allocated array.
 */
public static void fillExtendedKernelMatrix(double kernelMatrix[][], Cell3d[] kernelPoints, Torlevan torlevan,
	double[][] A, double[][] B) {
	
	for(int i=0;i<kernelPoints.length;i++) {
		kernelMatrix[i][i]= torlevan.getNuggetVariance();
		kernelMatrix[kernelPoints.length][i] =1.0;
		kernelMatrix[i][kernelPoints.length] =1.0;
		
		kernelMatrix[kernelPoints.length+1][i] =kernelPoints[i].x;
		kernelMatrix[i][kernelPoints.length+1] =kernelPoints[i].x;
		
		kernelMatrix[kernelPoints.length+2][i] =kernelPoints[i].y;
		kernelMatrix[i][kernelPoints.length+2] =kernelPoints[i].y;
		
	}
	kernelMatrix[kernelPoints.length+2][kernelPoints.length+2]=0.0;
	kernelMatrix[kernelPoints.length+1][kernelPoints.length+1]=0.0;
	kernelMatrix[kernelPoints.length][kernelPoints.length]=0.0;
	
	double distance=0;
	double gamma=0;
	for(int i=0;i<kernelPoints.length;i++) {
		for(int k=i+1;k<kernelPoints.length;k++) {
			distance=Math.sqrt((kernelPoints[i].x-kernelPoints[k].x)*(kernelPoints[i].x-kernelPoints[k].x)+
					(kernelPoints[i].y-kernelPoints[k].y)*(kernelPoints[i].y-kernelPoints[k].y));
			if(A!=null) {
			distance=transformedDistance(kernelPoints[i].x, kernelPoints[i].y,kernelPoints[k].x,kernelPoints[k].y,A,B);
			}
			if(distance>1E-6)
			{
				if(torlevan.nested)
					gamma= torlevan.weightedSemivariance(distance);
				else
					gamma= torlevan.semivariance(distance);
			}
			else
			{
				gamma= torlevan.getNuggetVariance();
			}
			kernelMatrix[i][k]=gamma;
			kernelMatrix[k][i]=gamma;
		}	
	}
	// Writes "Check" to standard output on every call.
	System.out.println("Check");
}

/**
 * Like fillExtendedKernelMatrix but sized at least (n+4)x(n+4), with a fourth border of z values.
 * The border uses raw z, while the semivariance distances use z scaled by ktetta (or A).
 */
public static void fillExtendedKernelMatrix3D(double kernelMatrix[][],double ktetta, Cell3d[] kernelPoints, Torlevan torlevan,
		double[][] A) {
	
	for(int i=0;i<kernelPoints.length;i++) {
		kernelMatrix[i][i]= torlevan.getNuggetVariance();
		kernelMatrix[kernelPoints.length][i] =1.0;
		kernelMatrix[i][kernelPoints.length] =1.0;
		
		kernelMatrix[kernelPoints.length+1][i] =kernelPoints[i].x;
		kernelMatrix[i][kernelPoints.length+1] =kernelPoints[i].x;
		
		kernelMatrix[kernelPoints.length+2][i] =kernelPoints[i].y;
		kernelMatrix[i][kernelPoints.length+2] =kernelPoints[i].y;
		
		kernelMatrix[kernelPoints.length+3][i] =kernelPoints[i].z;
		kernelMatrix[i][kernelPoints.length+3] =kernelPoints[i].z;
		
		
	}
	kernelMatrix[kernelPoints.length+3][kernelPoints.length+3]=0.0;
	kernelMatrix[kernelPoints.length+2][kernelPoints.length+2]=0.0;
	kernelMatrix[kernelPoints.length+1][kernelPoints.length+1]=0.0;
	kernelMatrix[kernelPoints.length][kernelPoints.length]=0.0;
	
	double distance=0;
	double gamma=0;
	for(int i=0;i<kernelPoints.length;i++) {
		for(int k=i+1;k<kernelPoints.length;k++) {
			distance=Math.sqrt((kernelPoints[i].x-kernelPoints[k].x)*(kernelPoints[i].x-kernelPoints[k].x)+
					(kernelPoints[i].y-kernelPoints[k].y)*(kernelPoints[i].y-kernelPoints[k].y)+
					(ktetta*(kernelPoints[i].z-kernelPoints[k].z))*(ktetta*(kernelPoints[i].z-kernelPoints[k].z)))
					;
			if(A!=null) {
			distance=transformedDistance3D(kernelPoints[i].x,kernelPoints[i].y,kernelPoints[i].z,kernelPoints[k].x,kernelPoints[k].y,kernelPoints[k].z,A);
			}
			if(distance>1E-6)
			{
				if(torlevan.nested)
					gamma= torlevan.weightedSemivariance(distance);
				else
					gamma= torlevan.semivariance(distance);
			}
			else
			{
				gamma= torlevan.getNuggetVariance();
			}
			kernelMatrix[i][k]=gamma;
			kernelMatrix[k][i]=gamma;
		}	
	}
	
}

/**
 * The last three entries are 1, x and y, in the same order as border rows n, n+1 and n+2 of
 * fillExtendedKernelMatrix. The row must therefore have length n+3, so that kernelRow.length-3
 * equals n.
 */
public static void fillExtendedKernelRow(Point3d point, double kernelRow[], Cell3d[] kernelPoints, Torlevan torlevan,
		double[][] A, double[][] B) {

	double distance=0;
	double gamma=0;
	kernelRow[kernelRow.length-3]=1.0;
	kernelRow[kernelRow.length-2]=point.x;
	kernelRow[kernelRow.length-1]=point.y;
	for(int i=0;i<kernelPoints.length;i++) {
		distance=Math.sqrt((point.x-kernelPoints[i].x)*(point.x-kernelPoints[i].x)+
				(point.y-kernelPoints[i].y)*(point.y-kernelPoints[i].y));
		if(A!=null) {
			distance=transformedDistance(point.x,point.y,kernelPoints[i].x,kernelPoints[i].y,A,B);
			}
		if (distance > 1E-6) {
			if(torlevan.nested)
				gamma= torlevan.weightedSemivariance(distance);
			else
				gamma= torlevan.semivariance(distance);
		} else {
			gamma= torlevan.getNuggetVariance();
		}
		kernelRow[i]=gamma;
	}
	
}
/**
 * Row length must be n+4; the trailing 1, x, y, z line up with the borders written by
 * fillExtendedKernelMatrix3D.
 */
public static void fillExtendedKernelRow3D(Point3d point, double kernelRow[],double ktetta, Cell3d[] kernelPoints, Torlevan torlevan,
		double[][] A) {

	double distance=0;
	double gamma=0;
	kernelRow[kernelRow.length-4]=1.0;
	kernelRow[kernelRow.length-3]=point.x;
	kernelRow[kernelRow.length-2]=point.y;
	kernelRow[kernelRow.length-1]=point.z;
	for(int i=0;i<kernelPoints.length;i++) {
		distance=Math.sqrt((point.x-kernelPoints[i].x)*(point.x-kernelPoints[i].x)+
				(point.y-kernelPoints[i].y)*(point.y-kernelPoints[i].y)+
				(ktetta*(point.z-kernelPoints[i].z))*(ktetta*(point.z-kernelPoints[i].z)))
				;
		if(A!=null) {
			distance=transformedDistance3D(point.x,point.y,point.z,kernelPoints[i].x,kernelPoints[i].y,kernelPoints[i].z,A);
			}
		if (distance > 1E-6) {
			if(torlevan.nested)
				gamma= torlevan.weightedSemivariance(distance);
			else
				gamma= torlevan.semivariance(distance);
		} else {
			gamma= torlevan.getNuggetVariance();
		}
		kernelRow[i]=gamma;
	}
	
}

/**
 * Returns the standard counterclockwise rotation by Azimuth degrees. Example: 90 gives
 * [[0,-1],[1,0]], which maps (1,0) to (0,1).
 */
public static double[][] rotationMatrix2D(double Azimuth){
	double grad=Azimuth;
	double alpha=Math.toRadians(grad);
	double A[][]=new double[2][2];
	A[0][0]=Math.cos(alpha);
	A[0][1]=-1*Math.sin(alpha);
	A[1][0]= Math.sin(alpha);
	A[1][1]=Math.cos(alpha);
	return A;
}
/**
 * The first row is the rotated axis left unscaled. The second and third rows are multiplied by
 * 1/range1 and 1/range2, so a distance along those axes is measured relative to that range.
 */
public static double[][] rotationScaleMatrix3D(double Azimuth,double Dip,double Plunge,double range1,double range2 ){
	double alpha;
	// Converts Azimuth to a math angle. Example: 0 becomes 90°, 90 becomes 0°, and 300 falls to
	// the else branch and becomes 150°. A negative value such as -30 also takes the else branch,
	// giving 480°, which has the same sine and cosine as 120°.
	if (Azimuth>=0 && Azimuth<270 ) {
		alpha = Math.toRadians(90-Azimuth);
	}
	else {
		alpha=Math.toRadians(450-Azimuth);
	}
	
	double beta=Math.toRadians(-1*Dip);
	double gamma=Math.toRadians(Plunge);
	
	double sinAlpha= Math.sin(alpha);
	double sinBeta= Math.sin(beta);
	double sinGamma= Math.sin(gamma);
	
	
	double cosAlpha= Math.cos(alpha);
	double cosBeta= Math.cos(beta);
	double cosGamma= Math.cos(gamma);
	
	// Floors the ranges so a zero or negative range gives a scale of 1e20 instead of dividing by
	// zero.
	double av01=1e-20;
	
	double a1=1/Math.max(range1,av01);
	double a2=1/Math.max(range2,av01);
	double A[][]=new double[3][3];
	
	A[0][0]= cosBeta*cosAlpha;
	A[0][1]= cosBeta*sinAlpha;
	A[0][2]=-1*sinBeta;
	
	A[1][0]=a1*(-1*cosGamma*sinAlpha+sinGamma*sinBeta*cosAlpha);
	A[1][1]= a1*(cosGamma*cosAlpha+sinGamma*sinBeta*sinAlpha );
	A[1][2]= a1*(sinGamma*cosBeta);
	
	A[2][0]=a2*(sinGamma*sinAlpha+cosGamma*sinBeta*cosAlpha);
	A[2][1]=a2*(-1*sinGamma*cosAlpha+cosGamma*sinBeta*sinAlpha);
	A[2][2]=a2*(cosGamma*cosBeta);
	
	return A;
}
/**
 * Leaves x unchanged and multiplies the second component by range1. Example: range1=0.5 halves the
 * y component after rotation.
 */
public static double[][] scaleMatrix2D(double range1 ){
	
	double koeff= range1;
	double B[][]=new double[2][2];
	B[0][0]=1;
	B[0][1]=0;
	B[1][0]= 0;
	B[1][1]=koeff;
	return B;
}



/**
 * Copies each point's coordinates into a new Cell3d, passing 0 for both trailing constructor
 * arguments.
 */
public static Cell3d[] toKernelPoints(Point3d[] points) {
	Cell3d P1[]=new Cell3d[points.length];
	for(int i=0;i<points.length;i++) {
		P1[i]=new Cell3d(points[i].x, points[i].y, points[i].z,0,0);
	}
	return P1;
}

/**
 * Same as above, but the fourth constructor argument takes the segment's value.
 */
public static Cell3d[] toKernelPoints(Segment[] points) {
	Cell3d P1[]=new Cell3d[points.length];
	for(int i=0;i<points.length;i++) {
		P1[i]=new Cell3d(points[i].x, points[i].y, points[i].z,points[i].value,0);
	}
	return P1;
}


/**
 * Sets distance on each Cell3d, sorts the points array in place, and copies its first
 * points_sorted.length entries into points_sorted. That length must not exceed points.length.
 * Without A, the stored value is the squared distance. With A it is the true transformed distance.
 * Squaring does not change the order, so either way the same nearest points come first.
 */
public static void sortByDistance(Sorter sorter, Cell3d [] points,Cell3d [] points_sorted,Point3d p, double[][] A, double[][] B) {
	for(int i=0;i<points.length;i++) {
		double dx=p.x-points[i].x;
		double dy=p.y-points[i].y;
		points[i].distance=dx*dx+dy*dy;
		if(A!=null) {
			points[i].distance=transformedDistance(p.x, p.y,points[i].x,points[i].y,A,B);
			}
	}
	sorter.sort(points, new DistanceComparator2(), false);
	for(int i=0;i<points_sorted.length;i++) {
		points_sorted[i]=points[i];
	}
}

/**
 * 3D version: z differences are scaled by ktetta before squaring, unless A supplies the distance
 * instead.
 */
public static void sortByDistance3D(Sorter sorter, Cell3d [] points,Cell3d [] points_sorted,Point3d p,double ktetta, double[][] A) {
	for(int i=0;i<points.length;i++) {
		double dx=p.x-points[i].x;
		double dy=p.y-points[i].y;
		double dz=(p.z-points[i].z)*ktetta;
		points[i].distance=dx*dx+dy*dy+dz*dz;
		if(A!=null) {
			points[i].distance=transformedDistance3D(p.x, p.y,p.z,points[i].x,points[i].y,points[i].z,A);
			}
	}
	sorter.sort(points, new DistanceComparator2(), false);
	for(int i=0;i<points_sorted.length;i++) {
		points_sorted[i]=points[i];
	}
}
}
