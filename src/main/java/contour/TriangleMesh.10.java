package contour;

import app.MainApp;
import app.math.PointUtil;
import app.ui2.GeometryUtil;
import app.ui2.NormalCalculator;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Vector;

/**
 * TriangleMesh models a TIN (triangulated irregular network).
 *  The points define the vertices of a decomposition in terms of triangles.
 *  
 *  It can be written as VRML, TIN, OBJ, STL or a list of points,
 *   traversed across neighboring faces, and used to interpolate heights.
 */

public final class TriangleMesh {

	private Vector contours = null;

	private boolean dirty = false;
	private static boolean debug = false;

	private int triangleIndices[] = null;//of points, three per triangle
	private int neighbors[] = null; //face across each edge of a face, -1 if none
	private int altNeighbors[] = null;//for non-manifolds
	private int numFaces = 0;//number of baseTriangles entries to rasterize
	int regionIds[] = null;//region id per triangle
	private boolean visited[];//per edge: flips the parity when crossing to the neighbor
	private boolean altEdgeFlags[];//per edge: flips the parity when crossing to the alternate neighbor
	private boolean dirty2 = false;//when set, interpolateHeight() records the found triangle in lastIndex
	private int lastIndex=0;

	private Integer coordinateIds[] = null;

	/**The vertices of the mesh*/
	private PointUtil.Point3d vertices[] = null;

	int componentLabels[] = null;

	private PointUtil.Point3d[] baseTriangles;//the three vertices of each triangle

	private String label = "";

	
	/**Write this TriangleMesh as a VRML IndexedFaceSet, scaling z by the given factor*/
	public final void writeVrml(PrintWriter out, double scale) {
		int j;
		// Only z is scaled; x and y are written as given, all narrowed to float.
		int numVertices = vertices.length;
		out.println("geometry IndexedFaceSet {");
		out.println("solid FALSE");

		//assign coordinates to the vrml file
		out.println("coord Coordinate { point [");
		for (j = 0; j < numVertices; j++) {
			out.println(
				(float) vertices[j].x
					+ " , "
					+ (float) vertices[j].y
					+ " , "
					+ (float) (vertices[j].z * scale));
		}
		out.println(" ]");
		out.println("}");
		out.flush();
		int size = baseTriangles.length;
		out.println("coordIndex [");
		for (int i = 0; i < size; i += 3) {
			// Faces whose first index is -2 are skipped. Each face in coordIndex ends with -1.
			if (triangleIndices[i] != -2) 
				out.println(
						triangleIndices[i]
												+ " , "
												+ triangleIndices[i + 1]
												                  + " , "
												                  + triangleIndices[i + 2]
												                                    + " , -1 ,");
		}
		out.println("  ]");
		out.println("}  ");
		out.flush();
	}

	/**Write this TriangleMesh in TIN format*/
	public final void writeTin(PrintWriter out) {
		if (vertices == null)
			return;
		out.println("<TIN>");
		out.println("<POINTS>");

		int size = vertices.length;
		for (int i = 0; i < size; i++) {
			out.println(
				vertices[i].x
					+ " \t"
					+ vertices[i].y
					+ " \t"
					+ vertices[i].z);
		}
		out.println("</POINTS>");
		out.println("<INDEXLIST>");
		size = Array.getLength(baseTriangles);
		for (int i = 0; i < size; i += 3) {
			if(triangleIndices[i] != -2){
				// A fourth column with the triangle's region id appears only when regionIds is
				// set. Entry i/3 is the triangle number: i=6 gives triangle 2.
				if(regionIds == null)
					out.println(
							triangleIndices[i]
							                + " \t"
											+ triangleIndices[i + 1]
												+ " \t"
												+ triangleIndices[i + 2]);
				else
					out.println(
							triangleIndices[i]
							                + " \t"
											+ triangleIndices[i + 1]
												+ " \t"
												+ triangleIndices[i + 2]
												+ " \t"
												+ regionIds[i/3]);
			}
		
		}

		out.println("</INDEXLIST>");
		out.println("</TIN>");
	}

	/**Write as a soup of points*/
	public final void writePoints(PrintWriter out) {
		if (vertices == null)
			return;
		int size = vertices.length;
		String x,y,z;
		for (int i = 0; i < size; i++) {
			x=MainApp.numberFormat.format(vertices[i].x);
			y=MainApp.numberFormat.format(vertices[i].y);
			z=MainApp.numberFormat.format(vertices[i].z);
			out.println(x+" "+y+" "+z);
		}
	}

	/**
	 * Write a Wavefront OBJ file from our TIN
	 *
	 */
	public final void writeObj(PrintWriter writer) {
		if (vertices == null)
			return;
		for (int i = 0; i < vertices.length; i++) {
			writer.println("v " + vertices[i].x + " " + vertices[i].y + " " + vertices[i].z);
		}
		writer.flush();
		int size = baseTriangles.length;
		for (int i = 0; i < size; i += 3) {
			// Faces with any negative index are left out. OBJ numbers vertices from 1, so index 0
			// is written as "1".
			if(triangleIndices[i] > -1 && triangleIndices[i + 1] > -1 && triangleIndices[i + 2] > -1)
				writer.println("f " + (triangleIndices[i] + 1) + " " + (triangleIndices[i + 1] + 1) + " " + (triangleIndices[i + 2] + 1));
		}
		writer.flush();
	}

	/**
	 * Write the vertices and their normals to a text file,
	 * eight values per vertex.
	 *
	 */
	public final void writeNormalsText(PrintWriter writer) {
		if (vertices == null)
			return;
		PointUtil.Vector3f[] normals = computeNormals();
		// The leading count is the total number of values that follow: eight per vertex, three
		// vertices per triangle. Two triangles give 48.
		writer.println(baseTriangles.length*8);
		for(int i=0;i < baseTriangles.length; i+=3){
			//first vertex
			writer.println((float)baseTriangles[i].x);
			writer.println((float)baseTriangles[i].y);
			writer.println((float)baseTriangles[i].z);
			// Each vertex writes two zeros between its position and its normal.
			writer.println(0);
			writer.println(0);
			writer.println(normals[triangleIndices[i]].x);//normal at the first vertex
			writer.println(normals[triangleIndices[i]].y);
			writer.println(normals[triangleIndices[i]].z);

			//second vertex
			writer.println((float)baseTriangles[i+1].x);
			writer.println((float)baseTriangles[i+1].y);
			writer.println((float)baseTriangles[i+1].z);
			writer.println(0);
			writer.println(0);
			writer.println(normals[triangleIndices[i+1]].x);//normal at the second vertex
			writer.println(normals[triangleIndices[i+1]].y);
			writer.println(normals[triangleIndices[i+1]].z);

			//third vertex
			writer.println((float)baseTriangles[i+2].x);
			writer.println((float)baseTriangles[i+2].y);
			writer.println((float)baseTriangles[i+2].z);
			writer.println(0);
			writer.println(0);
			writer.println(normals[triangleIndices[i+2]].x);//normal at the third vertex
			writer.println(normals[triangleIndices[i+2]].y);
			writer.println(normals[triangleIndices[i+2]].z);
		}
		
		writer.flush();
	}

	/*
	 * Write binary STL from this TIN
	 */
	public void saveStl(String fileName) {
		try {
			
			File file = new File(fileName);
			FileOutputStream fos = null;
		    fos = new FileOutputStream(file);
			WritableByteChannel fc = Channels.newChannel(fos);
            String h = new String(coordinateDefName());
            // Binary STL needs at least 80 header bytes before the count, so the name is padded
            // with spaces.
            while (h.length() < 80) {
                h = h + " ";
            }
            byte[] header = h.getBytes();
            // The buffer holds an 80-byte header, a 4-byte triangle count, and 50 bytes per
            // triangle (12 floats plus a 2-byte attribute). Two triangles (six entries) give 84 +
            // 100 = 184 bytes.
            ByteBuffer bb = ByteBuffer.allocate(84 + (baseTriangles.length / 3 * 50));
            for (int i = 0; i < (header.length); i++) {
          	  bb.put(header[i]);
            }

	      
            // Binary STL stores all numbers little-endian. From here on the buffer keeps that
            // order.
            bb.order(ByteOrder.LITTLE_ENDIAN).putInt(baseTriangles.length / 3);
		      
	      int i = 0;
	      while (i < baseTriangles.length) {
	            PointUtil.Vector3f normalVector = NormalCalculator.computeNormal(baseTriangles[i], baseTriangles[i + 1],
                    baseTriangles[i + 2]);
	            bb.order(ByteOrder.LITTLE_ENDIAN).putFloat(normalVector.x);
	            bb.order(ByteOrder.LITTLE_ENDIAN).putFloat(normalVector.y);
	            bb.order(ByteOrder.LITTLE_ENDIAN).putFloat(normalVector.z);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i].x);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i].y);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i].z);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 1].x);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 1].y);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 1].z);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 2].x);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 2].y);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 2].z);
	          // The attribute byte count is always written as zero.
	          bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short)0);
	          i += 3;
	      }
	      // The buffer is full at this point, so rewinding makes the channel write all of it from
	      // the start.
	      bb.rewind();
          fc.write(bb);
          fc.close();
          fos.close();
		}
		catch (Exception e) { e.printStackTrace();  }

	}
	//------------ Neighbor traversal --------------
	
	/** Use an adjacency graph for a connected mesh to trace
	 *  to connected triangles, breadth first.
	 *  Mark the unlabelled neighbors with the label argument.
	 *  
	 *   @param face			currently visited TIN face
	 *   @param container		The container to add to with Markers
	 *   @param label			label given to the reached faces
	 */
	private void markNeighbors(int face, Vector container, int label){
		boolean front = true;
		// A face is labelled when it is queued, not when it is visited. This keeps a face from
		// being queued twice. label must be nonzero, since 0 means unreached.
		if (neighbors[face * 3] != -1 
				&& componentLabels[neighbors[face * 3]] == 0) {
				componentLabels[neighbors[face * 3]] = label;
				container.add(new Marker(this, neighbors[face * 3], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3]);
			}
			if (neighbors[face * 3 + 1] != -1 
					&& componentLabels[neighbors[face * 3 + 1]] == 0) {
				componentLabels[neighbors[face * 3 + 1]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 1], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 1]);
			}
			if (neighbors[face * 3 + 2] != -1 
					&& componentLabels[neighbors[face * 3 + 2]] == 0) {
				componentLabels[neighbors[face * 3 + 2]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 2], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 2]);
			}
	}
	
	/** Use an adjacency graph for a connected mesh to trace
	 *  to connected triangles, breadth first, but prune to the
	 *  given regionId.
	 *  Boundaries are not added to the queue.
	 *  Mark the reached neighbors with the label argument.
	 *  
	 *   @param face			currently visited TIN face
	 *   @param container		The container to add to with Markers
	 *   @param region			region the neighbors must belong to
	 *   @param label			label given to the reached faces
	 */
	private void markNeighborsInRegion(int face, Vector container, int region, int label){
		boolean front = true;
		// Edges that have an alternate neighbor are never crossed here. Non-manifold edges act as
		// walls, as do region changes.
		if (neighbors[face * 3] != -1 
				&& altNeighbors[face * 3] == -1 
				&& componentLabels[neighbors[face * 3]] == 0 
				&& regionIds[neighbors[face * 3]] == region
				&& sameRegion(face, neighbors[face * 3])) {
				componentLabels[neighbors[face * 3]] = label;
				container.add(new Marker(this, neighbors[face * 3], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3]);
			}
			if (neighbors[face * 3 + 1] != -1 
					&& altNeighbors[face * 3 + 1] == -1 
					&& componentLabels[neighbors[face * 3 + 1]] == 0
					&& regionIds[neighbors[face * 3 + 1]] == region
					&& sameRegion(face, neighbors[face * 3 + 1])) {
				componentLabels[neighbors[face * 3 + 1]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 1], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 1]);
			}
			if (neighbors[face * 3 + 2] != -1 
					&& altNeighbors[face * 3 + 2] == -1 
					&& componentLabels[neighbors[face * 3 + 2]] == 0
					&& regionIds[neighbors[face * 3 + 2]] == region
					&& sameRegion(face, neighbors[face * 3 + 2])) {
				componentLabels[neighbors[face * 3 + 2]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 2], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 2]);
			}
	}
	
	/* Parity is used in simply-connected mesh to propagate from the current face down any  
	 * edges and mark connected components.  Assumes a unique starting face for each connected component.
	 */
	private void propagateParity(int face, boolean front, Vector container){
		if (neighbors[face * 3] != -1) {
			if (altNeighbors[face * 3] == -1) {
				if (componentLabels[neighbors[face * 3]] == 0) {
					// Every reached face gets label 1, so only one component can be told apart per
					// pass.
					componentLabels[neighbors[face * 3]] = 1;//always 1
					boolean parity = front;
					// Across an ordinary edge, parity flips only where the region changes and the
					// edge's visited flag is set.
					if(regionIds[neighbors[face*3]] != regionIds[face] && visited[face * 3])//region boundary
						parity = ! parity;
					container.add(new Marker(this, neighbors[face * 3], parity));
					if (debug)
						System.out.println(
							"From " + face + " to " + neighbors[face * 3]);
				}
			} else {// non-manifold
				// On a non-manifold edge, the back side crosses to neighbors and the front side to
				// altNeighbors. Each uses its own flag to flip parity.
				if (!front) {
					if (componentLabels[neighbors[face * 3]] == 0) {
						componentLabels[neighbors[face * 3]] = 1;//always 1
						boolean parity = front;
						if(visited[face*3])
							parity = !parity;
						container.add(new Marker(this, neighbors[face * 3], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3]);
					}
				} else {//front side goes to the alternate neighbor
					if (componentLabels[altNeighbors[face * 3]] == 0) {
						componentLabels[altNeighbors[face * 3]] = 1;
						boolean parity = front;
						if(altEdgeFlags[face*3])
							parity = !parity;
						container.add(
							new Marker(this, altNeighbors[face * 3], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3]);
					}
				}
			}
		}
		if (neighbors[face * 3 + 1] != -1) {
			if (altNeighbors[face * 3 + 1] == -1) {
				if (componentLabels[neighbors[face * 3 + 1]] == 0) {
					componentLabels[neighbors[face * 3 + 1]] = 1;//always 1
					boolean parity = front;
					if(regionIds[neighbors[face*3+1]] != regionIds[face] && visited[face * 3 + 1])//region boundary
						parity = ! parity;
					container.add(
						new Marker(this, neighbors[face * 3 + 1], parity));
					if (debug)
						System.out.println(
							"From "
								+ face
								+ " to "
								+ neighbors[face * 3 + 1]);
				}
			} else {// non-manifold
				if (!front) {
					if (componentLabels[neighbors[face * 3 + 1]] == 0) {
						componentLabels[neighbors[face * 3 + 1]] = 1;//always 1
						boolean parity = front;
						if(visited[face*3+1])
							parity = !parity;
						container.add(new Marker(this, neighbors[face * 3 + 1], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 1]);
					}
				} else {//front side goes to the alternate neighbor
					if (componentLabels[altNeighbors[face * 3 + 1]] == 0) {
						componentLabels[altNeighbors[face * 3 + 1]] = 1;
						boolean parity = front;
						if(altEdgeFlags[face*3+1])
							parity = !parity;
						container.add(new Marker(this, altNeighbors[face * 3 + 1], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 1]);
					}
				}
			}
		}
		if (neighbors[face * 3 + 2] != -1) {
			if (altNeighbors[face * 3 + 2] == -1) {
				if (componentLabels[neighbors[face * 3 + 2]] == 0) {
					componentLabels[neighbors[face * 3 + 2]] = 1;//always 1
					boolean parity = front;
					if(regionIds[neighbors[face*3+2]] != regionIds[face] && visited[face * 3 + 2])//region boundary
						parity = ! parity;
					container.add(
						new Marker(this, neighbors[face * 3 + 2], parity));
					if (debug)
						System.out.println(
							"From "
								+ face
								+ " to "
								+ neighbors[face * 3 + 2]);
				}
			} else {// non-manifold
				if (!front) {
					if (componentLabels[neighbors[face * 3 + 2]] == 0) {
						componentLabels[neighbors[face * 3 + 2]] = 1;
						boolean parity = front;
						if(visited[face*3+2])
							parity = !parity;
						container.add(new Marker(this, neighbors[face * 3 + 2], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 2]);
					}
				} else {//front side goes to the alternate neighbor
					if (componentLabels[altNeighbors[face * 3 + 2]] == 0) {
						componentLabels[altNeighbors[face * 3 + 2]] = 1;
						boolean parity = front;
						if(altEdgeFlags[face*3+2])
							parity = !parity;
						container.add(
							new Marker(this, altNeighbors[face * 3 + 2], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 2]);
					}
				}
			}
		}
	}
	
	/** Flood-fill faces from startIndex with id, stopping at faces whose regions entry is nonzero */
	public void fillRegion(byte id, int startIndex, byte[] componentLabels, int[] regions){
		Vector markers = new Vector();
		// The start face is not tested against regions. fillNeighbors then overwrites its label
		// with id. id must be nonzero: a zero id leaves faces looking unreached, so they would be
		// queued again.
		componentLabels[startIndex] = 1;//always 1
		fillNeighbors(id, startIndex, regions, componentLabels, markers);
		// Taking from the front and removing after processing makes the queue first-in first-out,
		// so faces are filled breadth first.
		while (markers.size() > 0) {
			fillNeighbors(id, ((Integer)markers.get(0)).intValue(), regions, componentLabels, markers);
			markers.removeElementAt(0);
		}
	}
	
	private void fillNeighbors(byte id, int face, int[] regions, byte[] componentLabels, Vector markers) {
		componentLabels[face]=id;
		// A face is entered only if it is unlabelled and its regions entry is zero. Any nonzero
		// entry acts as a boundary.
		if (neighbors[face * 3] != -1
				&& componentLabels[neighbors[face * 3]] == 0
				&& regions[neighbors[face * 3]] == 0) {
				componentLabels[neighbors[face * 3]] = id;
				markers.add(new Integer(neighbors[face * 3]));
			}
			if (neighbors[face * 3 + 1] != -1 
					&& componentLabels[neighbors[face * 3 + 1]] == 0
					&& regions[neighbors[face * 3 + 1]] == 0) {
				componentLabels[neighbors[face * 3 + 1]] = id;
				markers.add(new Integer(neighbors[face * 3 + 1]));
			}
			if (neighbors[face * 3 + 2] != -1
					&& componentLabels[neighbors[face * 3 + 2]] == 0
					&& regions[neighbors[face * 3 + 2]] == 0) {
				componentLabels[neighbors[face * 3 + 2]] = id;
				markers.add(new Integer(neighbors[face * 3 + 2]));
			}
	}
	
	//---------------rasterize a grid--------------------------------------
	
	/**Interpolate a grid of values from the internal TIN
	 * 
	 * @param values		A Dimension of sizes x * y
	 * @param x				Array start with offsets from the xref
	 * @param y				Array start with offsets from the yref
	 */
	private  boolean interpolateGrid(float[] values, 
			float[] x, float[] y, 	
			double xref, double yref){
		boolean phantom = false;
		Point2D.Double grid = new Point2D.Double();
		int numCols = Array.getLength(x);
		int numRows = Array.getLength(y);
		
		Line2D.Float line1 = new Line2D.Float();
		Line2D.Float line2 = new Line2D.Float();
		Line2D.Float line3 = new Line2D.Float();
		PointUtil.Point3d p1 = new PointUtil.Point3d();
		PointUtil.Point3d p2 = new PointUtil.Point3d();
		PointUtil.Point3d p3 = new PointUtil.Point3d();
		
		double c[] = new double[3];
		int numTriangles = numFaces;
		// The loop steps over baseTriangles entries three at a time, so numFaces is an entry
		// count: three per triangle.
		for(int baseTriangle = 0; baseTriangle < numTriangles; baseTriangle +=3){
			p1.x = baseTriangles[baseTriangle].x;
			p1.y = baseTriangles[baseTriangle].y;
			p1.z = baseTriangles[baseTriangle].z;

			p2.x = baseTriangles[baseTriangle + 1].x;
			p2.y = baseTriangles[baseTriangle + 1].y;
			p2.z = baseTriangles[baseTriangle + 1].z;

			p3.x = baseTriangles[baseTriangle + 2].x;
			p3.y = baseTriangles[baseTriangle + 2].y;
			p3.z = baseTriangles[baseTriangle + 2].z;
			
			//create c[]
			planeCoefficients(p1, p2, p3, c);
			line1.setLine(p1.x, p1.y, p2.x, p2.y);
			line2.setLine(p2.x, p2.y, p3.x, p3.y);
			line3.setLine(p3.x, p3.y, p1.x, p1.y);
			
			
			//bounding box of the base triangle
			double tempXlo = p1.x;
			if (p2.x < tempXlo)
				tempXlo = p2.x;
			if (p3.x < tempXlo)
				tempXlo = p3.x;
			double tempXhi = p1.x;
			if (p2.x > tempXhi)
				tempXhi = p2.x;
			if (p3.x > tempXhi)
				tempXhi = p3.x;
			
			double tempYlo = p1.y;
			if (p2.y < tempYlo)
				tempYlo = p2.y;
			if (p3.y < tempYlo)
				tempYlo = p3.y;
			double tempYhi = p1.y;
			if (p2.y > tempYhi)
				tempYhi = p2.y;
			if (p3.y > tempYhi)
				tempYhi = p3.y;
			
			//onto the grid semantics
			for(int i = 0; i < numRows; i++){//along the y axis
				grid.y = y[i] + yref;
				// Breaking out of the loop assumes y ascends. Once a row passes the top of the
				// bounding box, no later row can hit this triangle.
				if(grid.y > tempYhi)
					break;

				if(grid.y >= tempYlo){
					double tempY = grid.y - p1.y;
					for(int j = 0; j < numCols; j++){
						grid.x = x[j] + xref;
						// Likewise, x must ascend for this break to skip only cells outside the
						// triangle.
						if(grid.x > tempXhi)
							break;
						
						if(grid.x < tempXlo)
							continue;

						//evaluate
						double tempWest = grid.x - p1.x;
						// Exact vertex hits always overwrite the cell. Other cells are filled only
						// while still above 1.0E32, so the first triangle covering a cell keeps
						// it. Callers must pre-fill values above 1.0E32.
						if(p1.x == grid.x && p1.y == grid.y){
							// values is row-major with numCols per row. With numCols=4, row 2 and
							// column 1 land at index 9.
							values[i*numCols+j]=(float)p1.z;
						}else if(p2.x == grid.x && p2.y == grid.y){
							values[i*numCols+j]=(float)p2.z;
						}else if(p3.x == grid.x && p3.y == grid.y){
							values[i*numCols+j]=(float)p3.z;
						}else if(values[i*numCols+j] > 1.0E32f  && 
								GeometryUtil.pointInTriangle(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, grid.x, grid.y)){
							// The plane coefficients in c are applied to offsets from p1, not to
							// absolute coordinates.
							values[i*numCols+j]=(float)(tempWest * c[0] + tempY * c[1] + c[2]);
						}
					}
				}
				if(grid.x < 1.0E33){
					phantom=true;
				}
			}
		}
		return phantom;
	}

	/**Interpolate the height at the x and y of the given point from the plane
	 *  through the TIN triangle that contains it.
	 *  
	 *  Inspect the returned point for 3D z; it stays 1E33 when no triangle contains the point.
	 *  
	 *  @param intersect		x and y are valid at this time
	 */
	private void interpolateHeight(PointUtil.Segment intersect) {
		intersect.z = 1.0E33;//ensure some value is set;inspect the returned point for 3D z
		
		int i = findContainingTriangle(intersect.x, intersect.y);
		// When dirty2 is set, lastIndex also records -1 if no triangle contains the point.
		if(dirty2)
			lastIndex = i;
		// i is a triangle number, so i*3 is the index of its first vertex in baseTriangles.
		if(i > -1 ){
			i *= 3;

			// A query that lands exactly on a vertex takes that vertex's z, with no plane solve.
			if(baseTriangles[i].x == intersect.x && 
					baseTriangles[i].y == intersect.y){
				intersect.z = baseTriangles[i].z;
				return;
			}else if(baseTriangles[i + 1].x == intersect.x &&
					baseTriangles[i + 1].y == intersect.y){
				intersect.z = baseTriangles[i + 1].z;
				return;
			}else if(baseTriangles[i + 2].x == intersect.x &&
					baseTriangles[i + 2].y == intersect.y){
				intersect.z = baseTriangles[i + 2].z;
				return;
			}

			//else interpolate
			///find parameters for the z = ax + by + c plane through the TIN triangle
			double x1 = baseTriangles[i].x - intersect.x;
			double y1 = baseTriangles[i].y - intersect.y;
			double z1 = baseTriangles[i].z;

			double x2 = baseTriangles[i + 1].x - intersect.x;
			double y2 = baseTriangles[i + 1].y - intersect.y;
			double z2 = baseTriangles[i + 1].z;

			double x3 = baseTriangles[i + 2].x - intersect.x;
			double y3 = baseTriangles[i + 2].y - intersect.y;
			double z3 = baseTriangles[i + 2].z;
			
			// Solve for the plane z = a*x + b*y + c in coordinates shifted so the query point is
			// the origin. If the three vertices are collinear in x,y, this denominator is zero.
			double a = ((z2-z3)*(y1-y2)-(y2-y3)*(z1-z2))/((x2-x3)*(y1-y2)-(x1-x2)*(y2-y3));
			//avoid divide by zero; with nonzero a available
			double b = 0;
			// Divide by whichever y difference is larger in magnitude. At most one pair of a
			// non-degenerate triangle can share a y, so the chosen divisor is never zero.
			if(Math.abs(y1-y2)>Math.abs(y2-y3))
				b=(z1-z2-a*(x1-x2))/(y1-y2);
			else 
				b=(z2-z3-a*(x2-x3))/(y2-y3);
			// Because the query point is the origin here, c is the height at the query point.
			// Example: vertices (0,0,1), (1,0,3), (0,1,4) and query (0.25,0.25) give a=2 and b=3.
			// Then x1=y1=-0.25, so c = 1+0.5+0.75 = 2.25.
			double c = z1-a*x1-b*y1;
			
			intersect.z = c;//point is in 3D;
		}
	}
	
}
