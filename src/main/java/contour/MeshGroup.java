/*
 * Holds the triangles of one material as a flat vertex array, three entries per triangle, with
 * optional per-vertex normals and texture coordinates, and turns them into a VertexBatch.
 * getVertexBuffer builds the batch once and keeps it until releaseBuffer frees it. When no normals
 * are set, flat face normals are computed first, and any single null normal falls back to the
 * normal of its face.
 */
package contour;

import app.math.Point3d;
import app.math.Vector3f;
import app.render.VertexBatch;
import app.ui2.NormalCalculator;

import java.awt.geom.Point2D;

public class MeshGroup {

	private String name;
	public Point3d [] triangles;	
	public Point3d [] normals;
	public Point2D.Double [] texCoords;
	public Material material;
	
	private VertexBatch buffer = null;
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public Material getMaterial()
	{
		return material;
	}
	
    @Override
    public String toString()
    {
    	// The triangle count is the vertex count divided by three, so nine points read as
    	// "Triangles :3".
    	return new String ("Material :"+name +"  Triangles :"+triangles.length/3);
    }

    public void releaseBuffer()
	{
    	if (buffer != null)
    	{
    		buffer.release();
    		buffer = null;
    	}
	}
    
    private void buildNormals()
    {


    	// Gives each vertex of a triangle the same Point3d object, which yields flat shading;
    	// vertices 3, 4 and 5 all get triangle 1's normal.
    	normals = new Point3d[triangles.length];
    	
    	for(int i=0;i<triangles.length/3;i++)
    	{
    		Vector3f normal = NormalCalculator.computeNormal(triangles[i*3], triangles[i*3+1], triangles[i*3+2]);
    		
    		Point3d temp = new Point3d(normal.x, normal.y, normal.z);
    		normals[i*3] = temp;
    		normals[i*3+1] = temp;
    		normals[i*3+2] = temp;
    	}
    }
    
    private Point3d faceNormalAt( int vertexID ) {
        // Integer division finds the triangle: vertex 7 gives face 2, whose corners are vertices
        // 6, 7 and 8.
        int face = vertexID / 3;
        Vector3f normal = NormalCalculator.computeNormal(
        							triangles[face*3],
                                    triangles[face*3 + 1],
                                    triangles[face*3 + 2]);
        return new Point3d( normal.x, normal.y, normal.z );
    }
    
	public VertexBatch getVertexBuffer()
		{
			if (buffer!= null) return buffer;
			
			int i;
			
			if(triangles == null) return null;
			if (triangles.length == 0) return null;
						
			// Sized at three floats per vertex, one coordinate triple for each entry of triangles.
			buffer = new VertexBatch(triangles.length*3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_WIRE);
			
			for (i=0; i<triangles.length; i++)
			{
				if (triangles[i] == null) System.out.println("null in triangleList");
				// The axes are permuted on the way in: the point's x fills the batch's Y slot, y
				// fills Z and z fills X.
				buffer.addVertexY(triangles[i].x);
				buffer.addVertexZ(triangles[i].y);
				buffer.addVertexX(triangles[i].z);
			}
			
			// After buildNormals, normals has one entry per vertex, so the loop below writes a
			// normal for every vertex.
			if (normals == null) buildNormals();
			if (normals != null){
				for (i=0; i<normals.length; i++)
				{
                    if( normals[i] == null ) {
                        Point3d normal = faceNormalAt(i);
                        buffer.addNormal((float)normal.x);
                        buffer.addNormal((float)normal.y);
                        buffer.addNormal((float)normal.z);
                    } else {
                        buffer.addNormal((float)normals[i].x);
                        buffer.addNormal((float)normals[i].y);
                        buffer.addNormal((float)normals[i].z);
                    }
				}
			}
			
			buffer.rewindAll();

		// Only the first entry decides whether a texture set is added; later null entries are
		// written as (0, 0) so each vertex keeps its place in the set.
		if (texCoords != null && texCoords[0] != null)
		{
			buffer.addTexSet();
			for (i=0; i<texCoords.length; i++)
			{
                if( texCoords[i] == null ) {
                    buffer.addTexCoord(0f, 0);
                    buffer.addTexCoord(0f, 0);
                } else {
                    buffer.addTexCoord((float)texCoords[i].x, 0);
                    buffer.addTexCoord((float)texCoords[i].y, 0);
                }	
			}
			buffer.rewindTexCoords();
			// Selects set 0, the one just filled above, as the batch's active texture set.
			buffer.setTexSet(0);
		}

			return buffer;
		}
	
	
}
