package contour;

import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import java.util.Vector;
import mesh.split.TriangleSplitter;

/**
 * TRIANGLE- MESH- DATA
 * a triangulated mesh (TIN) of surfaces
 * ; tin intersection, cleaning and clipping.
 * this basic class declares the geometrical data as
 * directly accessible arrays.
 */
public final class TriangleMesh 
{

	
	
	private boolean	dirty			= false;

	/**
	 * Static, so switching it affects the output of every mesh.
	 */
	private static boolean	debug	= false;	// enables diagnostic output

	private int[]	triangleIndices	= null;		// vertex indices, three per triangle
	private double[]	   heights	= null;

	/**
	 * One entry per triangle, or null; cleanTin keeps it aligned with the rebuilt triangles.
	 */
	int[]               regionIds           = null;	// region id per triangle

	Vector	contourLines	= new Vector();

	/**
	 * Minimum values start very large and maximum values very small, so any real coordinate is
	 * below the minimum and above the maximum.
	 */
	private BoundingBox				  bounds	   			= new BoundingBox ( 
		                                                 		 9.999999944957273E32,9.999999944957273E32,9.999999944957273E32,
		                                                 		-9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32 );				
	private boolean[]	              edgeFlags    			= null;
	private Integer[]	              coordinateIds		   	= null;
	private Point3d[]	              vertices			   	= null;

	/**
	 * One entry per triangle; cleanTin uses 1 for trimmed and 0 for kept.
	 */
	int[]                componentLabels = null;

	// underlying base triangles, three points per triangle
	private Point3d[]	         baseTriangles;

	/**
	 * Each entry is a TriangleSlicer for one triangle index; cleanTin merges, consumes and then
	 * clears them.
	 */
	Vector breakLines = null;

	
	public void cleanTin ( )
	{
		// With no break lines the mesh is left as it is and nothing is printed.
		if ( breakLines == null || breakLines.size ( ) <= 0 )
			return;

		System.out.println ( "Start cleaning TIN with " + breakLines.size ( ) );

		// The labels must start from zero here, because any leftover nonzero label would drop an
		// untrimmed triangle from the copy below.
		clearFlags ( );

		// clear double entries
		for ( int i = 0 ; i < breakLines.size ( ) - 1 ; i++ )
		{
			TriangleSlicer t0 = (TriangleSlicer) breakLines.get ( i );
			for ( int j = i + 1 ; j < breakLines.size ( ) ; j++ )
			{
				TriangleSlicer t1 = (TriangleSlicer) breakLines.get ( j );
				if ( t0.triangleIndex == t1.triangleIndex )
				{
					for ( int k = 0 ; k < t1.getPoints ( ).size ( ) ; k++ )
					{
						t0.addPoint ( (Point3d) t1.getPoints ( ).get ( k ) );
					}
					breakLines.removeElementAt ( j );
					// Removing element j shifts the later entries down by one; without stepping
					// back the entry that moved into slot j would never be compared with t0.
					j--;
				}
			}
		}
				
		// mark trimmed tris
		for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
		{
			// After merging, every triangle index occurs once, so this marks exactly
			// breakLines.size() triangles; a repeated index would leave the new point array too
			// small.
			TriangleSlicer t0 = (TriangleSlicer) breakLines.get ( i );
			componentLabels[t0.triangleIndex] = 1;
		}
		Vector[] tstrips = new Vector[breakLines.size ( )];
		int[] tRegions = new int[breakLines.size( )];
		// Region ids are read per slicer before regionIds is replaced at the end, while they still
		// index the old triangles.
		if ( regionIds != null )
		{
			for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
			{
				int ii = ( (TriangleSlicer) breakLines.get ( i ) ).triangleIndex;
				tRegions[i] = regionIds[ii];
			}
		}
		int summe = 0;
		new Vector ( ).add ( new int[1] );
		// calculate outline for trimmed tris
		for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
		{
			tstrips[i] = ( (TriangleSlicer) breakLines.get ( i ) ).buildOutline ( );
			summe += tstrips[i].size ( );
		}
		
		// Zulegen des neuen Koordinatenbereiches, ersetzen der alten Indizierung , dann Neuaufbau koord ...
		Point3d[] newTrianglePoints = new Point3d[triangleIndices.length - breakLines.size ( ) * 3 + summe];
		
		// Sizing example: 100 triangles give 300 indices. If 4 of them are trimmed and their
		// outlines hold 30 points, this is 300 - 12 + 30 = 318 points and 106 triangles. It only
		// fits because the merge left each trimmed triangle index once, so exactly
		// breakLines.size() labels are 1.
		int[]     newRegionIds      = new int[newTrianglePoints.length / 3];
		
		int idx = 0; // current tri index for writing
		int regId = 0;
				
		for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
		{
			Vector strip = tstrips[i];
			if ( regionIds != null )
			{
				regId = tRegions[i];
			}
			// The outline is read as consecutive point triples, one triangle each.
			for ( int j = 0 ; j < strip.size ( ) / 3 ; j++ )
			{
				newTrianglePoints[idx * 3] = (Point3d) strip.get ( j * 3 );
				newTrianglePoints[idx * 3 + 1] = (Point3d) strip.get ( j * 3 + 1 );
				newTrianglePoints[idx * 3 + 2] = (Point3d) strip.get ( j * 3 + 2 );
				newRegionIds[idx] = regId;
				idx++;
			}
		}
		for ( int i = 0 ; i < componentLabels.length ; i++ )
		{
			// A label of 0 means the triangle was not trimmed and is copied unchanged from
			// baseTriangles, after all outline triangles, so the output puts outline triangles
			// first.
			if ( componentLabels[i] == 0 )
			{
				newTrianglePoints[idx * 3] = baseTriangles[i * 3];
				newTrianglePoints[idx * 3 + 1] = baseTriangles[i * 3 + 1];
				newTrianglePoints[idx * 3 + 2] = baseTriangles[i * 3 + 2];
				if ( regionIds != null )
				{
					newRegionIds[idx] = regionIds[i];
				}
				idx++;
			}

		}
		if ( regionIds != null )
		{
			regionIds = newRegionIds;
		}
		setTrianglesFiltered ( newTrianglePoints );		
		
		System.out.println ( "End cleaning TIN with " + ( summe / 3 ) );

		// Clearing the break lines makes a second call return at the first check without changing
		// the mesh.
		breakLines = null;
	}

	/**
	 * mesh partition with completly crossing tinset this is a Two Tin intersection, (SurfaceA minus SurfaceB)
	 */
	public Vector partitionByTin ( TriangleMesh cutTin, boolean topMesh )
	{
		Vector baseMeshes = new Vector ( );
		Vector partitions = new Vector ( );
		baseMeshes.add ( baseTriangles );
		baseMeshes.add ( cutTin.getTriangleVertices ( ) );

		Integer base = new Integer ( 0 );
		Vector idxb = new Vector ( );
		Vector result = new Vector ( );
		for ( int i = 0 ; i < baseTriangles.length / 3 ; i++ )
			idxb.add ( base );
		if ( debug )
			System.out.println ( "base triangles at start " + idxb.size ( ) );
		partitions.add ( idxb );
		Integer top = new Integer ( 1 );
		Vector idxtop = new Vector ( );
		for ( int i = 0 ; i < cutTin.getTriangleVertices ( ).length / 3 ; i++ )
			idxtop.add ( top );
		if ( debug )
			System.out.println ( "top triangles at start " + idxtop.size ( ) );
		partitions.add ( idxtop );

		// TinTinIntersection
		Vector newTrisBase = new Vector ( );
		// This point is overwritten for every tested triangle and never stored, so one instance
		// serves all iterations.
		Point3d center = new Point3d ( );

		TriangleMesh subMesh = TriangleSplitter.buildSubMesh ( baseMeshes, partitions, -1, null, null );

		if ( debug )
			System.out.println ( "TinTinIntersection erstellt " );
		Vector insideTri = null;
		Vector outsideTri = null;
		// When no sub mesh is built, the result is an empty Vector, not null.
		if ( subMesh != null )
		{
			// testen welche Komponenten schon "richtig" sind
			insideTri = subMesh.collectRegion ( 0 );
			if ( debug )
				System.out.println ( "base parts detected " + insideTri.size ( ) );
			for ( int i = 0 ; i < insideTri.size ( ) ; i++ )
			{
				int dd = ( (Integer) insideTri.get ( i ) ).intValue ( );
				center.x = ( subMesh.getTriangleVertices ( )[dd * 3].x + subMesh.getTriangleVertices ( )[dd * 3 + 1].x + subMesh.getTriangleVertices ( )[dd * 3 + 2].x ) / 3.0;
				center.y = ( subMesh.getTriangleVertices ( )[dd * 3].y + subMesh.getTriangleVertices ( )[dd * 3 + 1].y + subMesh.getTriangleVertices ( )[dd * 3 + 2].y ) / 3.0;
				center.z = ( subMesh.getTriangleVertices ( )[dd * 3].z + subMesh.getTriangleVertices ( )[dd * 3 + 1].z + subMesh.getTriangleVertices ( )[dd * 3 + 2].z ) / 3.0;
				double ht = cutTin.heightAt ( center.x, center.y );
				// A base part is kept only when its centroid lies strictly below the cut surface,
				// so a centroid exactly on it is dropped.
				if ( ht > center.z)
				{
					// inside -> keep
					for ( int ii = 0 ; ii < subMesh.componentLabels.length ; ii++ )
					{
						// A component label is compared with i + 1, so the i-th entry of the
						// collected list stands for label i + 1; label 0 never matches.
						if ( subMesh.componentLabels[ii] == i + 1 )
						{
							newTrisBase.add ( subMesh.getTriangleVertices ( )[ii * 3] );
							newTrisBase.add ( subMesh.getTriangleVertices ( )[ii * 3 + 1] );
							newTrisBase.add ( subMesh.getTriangleVertices ( )[ii * 3 + 2] );
						}
					}
				}
			}
					
			// copy keepers to array
			Point3d[] newBase = new Point3d[newTrisBase.size ( )];
			if ( debug )
				System.out.println ( "new base triangels = " + newBase.length );
			for ( int i = 0 ; i < newTrisBase.size ( ) ; i++ )
				newBase[i] = (Point3d) newTrisBase.get ( i );
			result.add ( newBase );
			// top mesh
			if ( ! topMesh )
				return result;

			Vector newTrisTop = new Vector ( );
						
			outsideTri = subMesh.collectRegion ( 1 );
			if ( debug )
				System.out.println ( "top parts detected " + outsideTri.size ( ) );
			for ( int i = 0 ; i < outsideTri.size ( ) ; i++ )
			{
				int dd = ( (Integer) outsideTri.get ( i ) ).intValue ( );
				center.x = ( subMesh.getTriangleVertices ( )[dd * 3].x + subMesh.getTriangleVertices ( )[dd * 3 + 1].x + subMesh.getTriangleVertices ( )[dd * 3 + 2].x ) / 3.0;
				center.y = ( subMesh.getTriangleVertices ( )[dd * 3].y + subMesh.getTriangleVertices ( )[dd * 3 + 1].y + subMesh.getTriangleVertices ( )[dd * 3 + 2].y ) / 3.0;
				center.z = ( subMesh.getTriangleVertices ( )[dd * 3].z + subMesh.getTriangleVertices ( )[dd * 3 + 1].z + subMesh.getTriangleVertices ( )[dd * 3 + 2].z ) / 3.0;
				double ht = heightAt ( center.x, center.y );
				// A top part is kept only when its centroid lies strictly above this mesh.
				if ( ht < center.z )
				{
					for ( int j = 0 ; j < subMesh.componentLabels.length ; j++ )
					{
						if ( subMesh.componentLabels[j] == i + 1 )
						{
							// keep
							newTrisTop.add ( subMesh.getTriangleVertices ( )[j * 3] );
							newTrisTop.add ( subMesh.getTriangleVertices ( )[j * 3 + 1] );
							newTrisTop.add ( subMesh.getTriangleVertices ( )[j * 3 + 2] );
						}
					}
				}
			}

			// else drop -> nothing
			// copy keepers to array
			Point3d[] newTop = new Point3d[newTrisTop.size ( )];
			for ( int i = 0 ; i < newTrisTop.size ( ) ; i++ )
				newTop[i] = (Point3d) newTrisTop.get ( i );
			if ( debug )
				System.out.println ( "new top triangels = " + newTop.length );
			result.add ( newTop );
		}
		return result;
	}

	
	
	/**
	 * mesh partition with completly crossing tinset this is a Two Tin intersection, (SurfaceA minus SurfaceB)
	 */
	public Vector partitionByTinSelective ( TriangleMesh cutTin, boolean topMesh )
	{
		Vector baseMeshes = new Vector ( );
		Vector partitions = new Vector ( );
		baseMeshes.add ( baseTriangles );
		baseMeshes.add ( cutTin.getTriangleVertices ( ) );

		Integer base = new Integer ( 0 );
		Vector idxb = new Vector ( );
		Vector result = new Vector ( );
		for ( int i = 0 ; i < baseTriangles.length / 3 ; i++ )
			idxb.add ( base );
		partitions.add ( idxb );
		Integer top = new Integer ( 1 );
		Vector idxtop = new Vector ( );
		for ( int i = 0 ; i < cutTin.getTriangleVertices ( ).length / 3 ; i++ )
			idxtop.add ( top );
		partitions.add ( idxtop );

		// TinTinIntersection
		Vector newTri = new Vector ( );
		Point3d center = new Point3d ( );

		int flag = 0;
		if ( topMesh )
		{
			// The flag passed to buildSubMesh depends on topMesh: -1 with the top mesh, 0 without.
			flag = -1;
		}
		TriangleMesh subMesh = TriangleSplitter.buildSubMesh ( baseMeshes, partitions, flag, null, null );
		int[] dicts = null;
		if ( subMesh != null )
		{
			// testen welche Komponenten schon "richtig" sind
			if ( topMesh )
			{
				dicts = subMesh.getLabels ( );
				for ( int i = 0 ; i < dicts.length ; i++ )
				{
					// Label 0 is tested as a base triangle here and label 1 as a top triangle
					// below.
					if ( dicts[i] == 0 )
					{

						center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
						center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
						center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
						double d = cutTin.heightAt ( center.x, center.y );
						if ( d > center.z)
						{
							// keep
							newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
							newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
							newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
						}
					}
				}
			}
			else
			{
				for ( int i = 0 ; i < subMesh.getTriangleVertices ( ).length / 3 ; i++ )
				{
					center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
					center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
					center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
					double d = cutTin.heightAt ( center.x, center.y );
					if ( d > center.z )
					{
						// keep
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
					}
				}
			}
			// copy keepers to array
			Point3d[] newBase = new Point3d[newTri.size ( )];
			for ( int i = 0 ; i < newTri.size ( ) ; i++ )
				newBase[i] = (Point3d) newTri.get ( i );
			result.add ( newBase );
			// top mesh
			if ( ! topMesh )
				return result;
			if ( dicts == null )
				return result;
			// top tris are appended to the kept base tris
			for ( int i = 0 ; i < dicts.length ; i++ )
			{
				if ( dicts[i] == 1 )
				{
					center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
					center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
					center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
					double d = heightAt ( center.x, center.y );
					if ( d < center.z)
					{
						// keep
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
					}
					// else drop -> nothing
				}
			}
			// copy keepers to array
			Point3d[] newTops = new Point3d[newTri.size ( )];
			for ( int i = 0 ; i < newTri.size ( ) ; i++ )
				newTops[i] = (Point3d) newTri.get ( i );
			// newTri is not cleared between the two copies, so this second array starts with every
			// point of the first.
			result.add ( newTops );
		}

		return result;
	}

	/**
	 * clip Tin to polygon
	 * @return Vector of two triangle arrays (in, out)
	 */
	public final Vector clipToPolygon ( PolygonSet polySet, boolean withOutside )
	{
		// A null polygon set returns null, not an empty result.
		if ( polySet == null)
			return null;
	
		Vector result = new Vector ( );
		int[] mark    = componentLabels;
		clearFlags ( );		
		if ( debug )
			System.out.println ( "Test array reset finished" );

		Vector tris = polySet.getContours ( );
		if ( debug )
			System.out.println ( "InOut polygons ok" );
		// collect all tris to be tested
		Vector trisToSplit = collectTriangles ( tris, null );
		if ( debug )
			System.out.println ( "Triangles to split =" + trisToSplit.size ( ) );
		int[] sourceRoot = new int[1];
		Vector splitResult = GeometryUtil.splitTriangles ( trisToSplit, sourceRoot );

		if ( debug )
			System.out.println ( "Triangles to split finished" );

		// classify triangles
		Vector innerTris = new Vector ( );
		Vector outerTris = new Vector ( );
		byte[] inoutSign = new byte[triangleIndices.length / 3];
		Vector indexPropagationList = new Vector ( );		

		for ( int i = 0 ; i < triangleIndices.length / 3 ; i++ )
		{
			// Only triangles with a zero mark and no sign yet start a region, so each connected
			// region costs one polygon test.
			if ( mark[i] == 0 && inoutSign[i] == 0 )
			{
				double cx = ( vertices[triangleIndices[i * 3]].x + vertices[triangleIndices[i * 3 + 1]].x + vertices[triangleIndices[i * 3 + 2]].x ) / 3.0;
				double cy = ( vertices[triangleIndices[i * 3]].y + vertices[triangleIndices[i * 3 + 1]].y + vertices[triangleIndices[i * 3 + 2]].y ) / 3.0;
				// The inside test uses the centroid's x and y only; z is ignored.
				if ( polySet.contains ( cx, cy ) )
				{
					inoutSign[i] = 1;
					fillNeighbors ( (byte) 1, i, mark, inoutSign, indexPropagationList );
					// The seed's sign is passed to fillNeighbors, which appends indices to the
					// list; the list is drained from the front until it is empty.
					while ( indexPropagationList.size ( ) > 0 )
					{
						fillNeighbors ( (byte) 1, ( (Integer) indexPropagationList.get ( 0 ) ).intValue ( ), mark, inoutSign,
								indexPropagationList );
						// remove index at 0
						indexPropagationList.removeElementAt ( 0 );
					}
				}
				else
				{
					inoutSign[i] = -1;
					fillNeighbors ( (byte) -1, i, mark, inoutSign, indexPropagationList );
					while ( indexPropagationList.size ( ) > 0 )
					{
						fillNeighbors ( (byte) -1, ( (Integer) indexPropagationList.get ( 0 ) ).intValue ( ), mark, inoutSign,
								indexPropagationList );
						// remove index at 0
						indexPropagationList.removeElementAt ( 0 );
					}
				}
			}
		}
		if ( debug )
			System.out.println ( "Inside Outside berechnet" );
		int inside = 0;
		int outside = 0;
		for ( int i = 0 ; i < inoutSign.length ; i++ )
		{
			if ( inoutSign[i] == 1 )
				inside++;
			else
				if ( inoutSign[i] == -1 )
					outside++;
		}
		// This sum only feeds the debug output.
		int ssum = inside + outside + trisToSplit.size ( );
		if ( debug )
			System.out.println ( "Summe tris= " + triangleIndices.length / 3 + " InOutSplitSum " + ssum );
		if ( trisToSplit.size ( ) > 0 )
		{
			for ( int i = 0 ; i < splitResult.size ( ) ; i += 3 )
			{
			    
				
				double cx = ( ( (Point3d) splitResult.get ( i ) ).x + ( (Point3d) splitResult.get ( i + 1 ) ).x + ( (Point3d) splitResult
					.get ( i + 2 ) ).x ) / 3.0;
				double cy = ( ( (Point3d) splitResult.get ( i ) ).y + ( (Point3d) splitResult.get ( i + 1 ) ).y + ( (Point3d) splitResult
					.get ( i + 2 ) ).y ) / 3.0;

				if ( polySet.contains ( cx, cy ) )
				{
					innerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i ) ).x, ( (Point3d) splitResult.get ( i ) ).y, ( (Point3d) splitResult
						.get ( i ) ).z ) );
					innerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 1 ) ).x, ( (Point3d) splitResult.get ( i + 1 ) ).y,
						( (Point3d) splitResult.get ( i + 1 ) ).z ) );
					innerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 2 ) ).x, ( (Point3d) splitResult.get ( i + 2 ) ).y,
						( (Point3d) splitResult.get ( i + 2 ) ).z ) );
				}
				else
				{
					if ( withOutside )
					{
						outerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i ) ).x, ( (Point3d) splitResult.get ( i ) ).y, ( (Point3d) splitResult
							.get ( i ) ).z ) );
						outerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 1 ) ).x, ( (Point3d) splitResult.get ( i + 1 ) ).y,
							( (Point3d) splitResult.get ( i + 1 ) ).z ) );
						outerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 2 ) ).x, ( (Point3d) splitResult.get ( i + 2 ) ).y,
							( (Point3d) splitResult.get ( i + 2 ) ).z ) );
					}
				}
			}
		}
		// Sizing example: 2 split triangles inside (6 copied points) plus 5 whole inside triangles
		// give 6 + 15 = 21 points.
		Point3d[] inVert = new Point3d[innerTris.size ( ) + inside * 3];
		for ( int i = 0 ; i < innerTris.size ( ) ; i++ )
			inVert[i] = (Point3d) innerTris.get ( i );
		int start = innerTris.size ( );
		int off = 0;
		for ( int i = 0 ; i < inoutSign.length ; i++ )
		{
			if ( inoutSign[i] == 1 )
			{
				// Whole triangles reuse this mesh's Point3d objects, unlike split triangles, which
				// are copied, so changing these points changes this mesh.
				inVert[start + off] = vertices[triangleIndices[i * 3]];
				inVert[start + off + 1] = vertices[triangleIndices[i * 3 + 1]];
				inVert[start + off + 2] = vertices[triangleIndices[i * 3 + 2]];
				off += 3;
			}
		}
		
		// Without withOutside the second result element stays null.
		Point3d[] outVert = null;
		if ( withOutside )
		{
			outVert = new Point3d[outerTris.size ( ) + outside * 3];
			for ( int i = 0 ; i < outerTris.size ( ) ; i++ )
				outVert[i] = (Point3d) outerTris.get ( i );

			start = outerTris.size ( );
			off = 0;
			for ( int i = 0 ; i < inoutSign.length ; i++ )
			{
				if ( inoutSign[i] == -1)
				{
					outVert[start + off] = vertices[triangleIndices[i * 3]];
					outVert[start + off + 1] = vertices[triangleIndices[i * 3 + 1]];
					outVert[start + off + 2] = vertices[triangleIndices[i * 3 + 2]];
					off += 3;
				}
			}
		}

		// cleaning
		inoutSign = null;
		innerTris = null;
		outerTris = null;
		indexPropagationList = null;
		if ( debug )
			System.out.println ( "Clipping finished" );

		result.add ( inVert );
		result.add ( outVert );
		return result;
	}

	/**
	 * clip Tin to rectangle
	 */
	public Point3d[] clipToRectangle ( double xmin, double ymin, double xmax, double ymax )
	{
		Vector baseMeshes = new Vector ( );
		Vector partitions = new Vector ( );
		// The walls reach 100 below the lowest and 100 above the highest z of the bounds so they
		// cross the whole mesh height.
		Point3d mmm = new Point3d ( xmin, ymin, bounds.minZ - 100 );
		Point3d mpm = new Point3d ( xmax, ymin, bounds.minZ - 100 );
		Point3d mpp = new Point3d ( xmax, ymax, bounds.minZ - 100 );
		Point3d mmp = new Point3d ( xmin, ymax, bounds.minZ - 100 );
		Point3d pmm = new Point3d ( xmin, ymin, bounds.maxZ + 100 );
		Point3d ppm = new Point3d ( xmax, ymin, bounds.maxZ + 100 );
		Point3d ppp = new Point3d ( xmax, ymax, bounds.maxZ + 100 );
		Point3d pmp = new Point3d ( xmin, ymax, bounds.maxZ + 100 );
		// 24 points make 8 triangles, two for each of the four vertical walls at xmin, xmax, ymin
		// and ymax; there is no top or bottom face.
		Point3d[] clip = new Point3d[24];
		clip[0] = mmm;
		clip[1] = mpm;
		clip[2] = pmm;
		clip[3] = mpm;
		clip[4] = ppm;
		clip[5] = pmm;
		clip[6] = mmp;
		clip[7] = mpp;
		clip[8] = pmp;
		clip[9] = mpp;
		clip[10] = ppp;
		clip[11] = pmp;
		clip[12] = mmm;
		clip[13] = pmm;
		clip[14] = mmp;
		clip[15] = mmp;
		clip[16] = pmp;
		clip[17] = pmm;
		clip[18] = mpm;
		clip[19] = mpp;
		clip[20] = ppm;
		clip[21] = mpp;
		clip[22] = ppp;
		clip[23] = ppm;
		baseMeshes.add ( clip );
		Integer base = new Integer ( 0 );
		Vector idxb = new Vector ( );
		for ( int i = 0 ; i < 24 ; i++ )
			idxb.add ( base );
		partitions.add ( idxb );

		// This local shadows the vertices field and holds the base triangles, three points per
		// triangle.
		Point3d[] vertices = baseTriangles;
		baseMeshes.add ( vertices );
		Integer top = new Integer ( 1 );
		Vector idxtop = new Vector ( );
		for ( int i = 0 ; i < vertices.length / 3 ; i++ )
			idxtop.add ( top );
		partitions.add ( idxtop );

		// TinTinIntersection
		Vector newTri = new Vector ( );
		Point3d center = new Point3d ( );
		TriangleMesh subMesh = TriangleSplitter.buildSubMesh ( baseMeshes, partitions, 1, null, null );
		if ( subMesh != null )
		{
			for ( int i = 0 ; i < subMesh.getTriangleVertices ( ).length / 3 ; i++ )
			{
				center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
				center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
				center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
				// The bounds are inclusive, so a centroid on the rectangle edge is kept.
				if ( ( center.x >= xmin ) && ( center.x <= xmax ) && ( center.y >= ymin ) && ( center.y <= ymax ) )
				{
					// keep
					newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
					newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
					newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
				}
			}
		}
		System.out.println ( coordinateDefName ( ) + "  number of points in clipped tin " + newTri.size ( ) );
		// An empty clip returns null, not an empty array.
		if ( newTri.size ( ) == 0 )
			return null;
		Point3d[] nTris = new Point3d[newTri.size ( )];
		for ( int i = 0 ; i < newTri.size ( ) ; i++ )
			nTris[i] = (Point3d) newTri.get ( i );
		return nTris;
	}



}
