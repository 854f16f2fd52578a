/*
 * Copies a Vector of Point3d into an array, shifting each point by MainApp's global offsets, and
 * records either grid sizes or a Segment model.
 */
package app.voxel.io;

import app.MainApp;
import app.math.Point3d;

import java.util.Vector;

public class ModelData {
  public Point3d[] vertices;
  public int gridX;
  public int gridY;
  public int gridZ;
  public Segment model;

  public Segment getModel () {
    return model;
  }

  public ModelData (int gridX, int gridY, int gridZ, Vector vector) {
    this.gridX = gridX;
    this.gridY = gridY;
    this.gridZ = gridZ;
    vertices = new Point3d[vector.size()];
    model = null;
    for (int e = 0; e < vertices.length; e++) {
       Point3d p3d = (Point3d) vector.get(e);
       // A new point is made, so the source Vector keeps its values; for example (1,2,3) with
       // offsets (100,0,0) becomes (101,2,3).
       vertices[e] = new Point3d(p3d.x + MainApp.offsetX, p3d.y + MainApp.offsetY, p3d.z + MainApp.offsetZ);
    }
  }

  public ModelData (Segment model, Vector vector) {
      // With a Segment no grid size is given, so all three are -1.
      gridX = -1;
      gridY = -1;
      gridZ = -1;
      vertices = new Point3d[vector.size()];
      this.model = model;
      for (int e = 0; e < vertices.length; e++) {
         Point3d p3d = (Point3d) vector.get(e);
         vertices[e] = new Point3d(p3d.x + MainApp.offsetX, p3d.y + MainApp.offsetY, p3d.z + MainApp.offsetZ);
      }
  }
}
