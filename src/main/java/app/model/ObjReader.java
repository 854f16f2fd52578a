/*
 * Turns an OBJ file into per-material triangle meshes. readFile reads the file line by line: each
 * mtllib goes through readMaterials into the attributes table, v, vt and vn entries go into flat
 * lists (each vertex also widening the bounds), and each face is unrolled into three parallel
 * per-material lists of positions, texture coordinates and normals. After the last line those
 * lists become MeshGroups, in the order their materials were first used. readObj calls readFile
 * and then copies the triangle corners of every group into one array.
 */
package app.model;

import app.math.Point3d;
import app.ui2.BoundingBox;
import contour.Material;
import contour.MeshGroup;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads Wavefront OBJ files: vertices (v), texture coordinates (vt), normals (vn) and faces (f,
 * polygons are split into triangle fans), grouped by the material (usemtl) of the material
 * libraries (mtllib: newmtl, Kd, Ka, Ks, Ns, d, map_Kd). readFile keeps one MeshGroup per material
 * with the materials by name and the bounds; readObj returns all triangles as one list. With
 * swapYZ, y and z of the points are exchanged.
 */
public class ObjReader {

  private String path;
  /**
   * The MeshGroups of the last readFile call, in the order their material name first appeared on a
   * face.
   */
  private Vector objects = new Vector();
  /**
   * Materials by their newmtl name, filled by readMaterials; a later newmtl of the same name
   * replaces the earlier entry.
   */
  private Hashtable attributes = new Hashtable();
  /**
   * Starts as an inverted box (min 1e33, max -1e33) so the first vertex sets both ends of each
   * axis; with no vertex read it stays inverted.
   */
  private BoundingBox bounds = new BoundingBox(1.0e33, 1.0e33, 1.0e33, -1.0e33, -1.0e33, -1.0e33);

  public ObjReader(String path) {
    this.path = path;
  }

  /**
   * Trimming first keeps leading blanks from producing an empty first token; a blank line still
   * yields a single empty string, which the callers skip.
   */
  private static String[] fields(String line) {
    return line.trim().split("\\s+");
  }

  /**
   * Any exception, a malformed number included, ends the reading of this library with a printed
   * message; materials defined before that point stay in attributes.
   */
  private void readMaterials(File file) {
    try {
      LineNumberReader in = new LineNumberReader(new FileReader(file));
      try {
      Material current = null;
      String line;
      while ((line = in.readLine()) != null) {
        String[] f = fields(line);
        if (f.length < 2 || f[0].startsWith("#"))
          continue;
        if (f[0].equals("newmtl")) {
          current = new Material(f[1]);
          attributes.put(f[1], current);
        }
        else if (current == null) {
          // Statements before the first newmtl have no material to go to and are ignored.
          continue;
        }
        else if (f[0].equals("Kd") && f.length > 3) {
          // The three colour components of Kd are stored, in order, in lowerBound, upperBound and
          // ratio; Ka and Ks below use the same layout.
          current.diffuse.lowerBound = Double.parseDouble(f[1]);
          current.diffuse.upperBound = Double.parseDouble(f[2]);
          current.diffuse.ratio = Double.parseDouble(f[3]);
        }
        else if (f[0].equals("Ka") && f.length > 3) {
          current.ambient.lowerBound = Double.parseDouble(f[1]);
          current.ambient.upperBound = Double.parseDouble(f[2]);
          current.ambient.ratio = Double.parseDouble(f[3]);
        }
        else if (f[0].equals("Ks") && f.length > 3) {
          current.specular.lowerBound = Double.parseDouble(f[1]);
          current.specular.upperBound = Double.parseDouble(f[2]);
          current.specular.ratio = Double.parseDouble(f[3]);
        }
        else if (f[0].equals("Ns")) {
          // Truncated, so "Ns 96.8" gives 96.
          current.shininess = (int) Double.parseDouble(f[1]);
        }
        else if (f[0].equals("d")) {
          current.alpha = Double.parseDouble(f[1]);
          // Any dissolve below 1.0, e.g. "d 0.5", marks the material transparent.
          current.transparent = current.alpha < 1.0;
        }
        else if (f[0].equals("map_Kd")) {
          // The last token is taken as the file name so option flags before it are passed over; a
          // relative name is resolved against the material file's folder.
          File map = new File(f[f.length - 1]);
          if (!map.isAbsolute())
            map = new File(file.getParentFile(), f[f.length - 1]);
          current.diffuseMap = map.getPath();
        }
      }
      } finally {
        in.close();
      }
    }
    catch (Exception e) {
      System.out.println("Unable to read material file " + file + " : " + e);
    }
  }

  private Point3d point(String x, String y, String z, boolean swapYZ) {
    double px = Double.parseDouble(x);
    double py = Double.parseDouble(y);
    double pz = Double.parseDouble(z);
    // With swapYZ, "1 2 3" gives the point (1, 3, 2).
    return swapYZ ? new Point3d(px, pz, py) : new Point3d(px, py, pz);
  }

  /** The index of a face entry "v", "v/vt", "v//vn" or "v/vt/vn" part k, 0-based; -1 if absent. */
  private static int index(String entry, int k, int count) {
    // String.split drops trailing empty parts, so "5/2/" asked for k = 2 also gives -1.
    String[] parts = entry.split("/");
    if (k >= parts.length || parts[k].length() == 0)
      return -1;
    // Example: "7/3" with k = 0 gives 6; "-1" with count 10 gives 9, the last element read so far,
    // since count is the list size at the moment the face is read.
    int i = Integer.parseInt(parts[k]);
    // negative indices count back from the last element read
    return i < 0 ? count + i : i - 1;
  }

  /** Reads the file into one MeshGroup per material. */
  public void readFile(String fileName, boolean swapYZ) throws IOException {
    // Only the groups are started afresh; attributes and bounds keep what earlier calls put into
    // them.
    objects = new Vector();
    Vector vertices = new Vector();
    Vector texCoords = new Vector();
    Vector normals = new Vector();
    Hashtable groups = new Hashtable();
    Vector order = new Vector();
    // Faces before any usemtl go into the group named "", whose material is looked up under that
    // name like any other.
    String materialName = "";
    File file = new File(fileName);
    LineNumberReader in = new LineNumberReader(new FileReader(file));
    try {
    String line;
    while ((line = in.readLine()) != null) {
      String[] f = fields(line);
      if (f.length == 0 || f[0].length() == 0 || f[0].startsWith("#"))
        continue;
      // Needs at least three coordinates; a fourth (w) is ignored.
      if (f[0].equals("v") && f.length > 3) {
        Point3d p = point(f[1], f[2], f[3], swapYZ);
        vertices.add(p);
        if (p.x < bounds.minX) bounds.minX = p.x;
        if (p.x > bounds.maxX) bounds.maxX = p.x;
        if (p.y < bounds.minY) bounds.minY = p.y;
        if (p.y > bounds.maxY) bounds.maxY = p.y;
        if (p.z < bounds.minZ) bounds.minZ = p.z;
        if (p.z > bounds.maxZ) bounds.maxZ = p.z;
      }
      else if (f[0].equals("vt") && f.length > 2) {
        texCoords.add(new Point2D.Double(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
      }
      else if (f[0].equals("vn") && f.length > 3) {
        normals.add(point(f[1], f[2], f[3], swapYZ));
      }
      else if (f[0].equals("mtllib") && f.length > 1) {
        for (int i = 1; i < f.length; i++) {
          // Relative library names are resolved against the absolute folder of the OBJ file, so
          // they are found whatever the working directory.
          File lib = new File(f[i]);
          if (!lib.isAbsolute())
            lib = new File(file.getAbsoluteFile().getParentFile(), f[i]);
          readMaterials(lib);
        }
      }
      else if (f[0].equals("usemtl") && f.length > 1) {
        materialName = f[1];
      }
      else if (f[0].equals("f") && f.length > 3) {
        // Each group holds three parallel Vectors: [0] positions, [1] texture coordinates, [2]
        // normals, one entry per triangle corner.
        Vector[] group = (Vector[]) groups.get(materialName);
        if (group == null) {
          group = new Vector[] {new Vector(), new Vector(), new Vector()};
          groups.put(materialName, group);
          order.add(materialName);
        }
        // a polygon becomes the fan of triangles around its first corner
        for (int k = 2; k < f.length - 1; k++) {
          // For "f a b c d", k = 2 gives (a, b, c) and k = 3 gives (a, c, d); the f.length > 3
          // test guarantees at least three corners.
          String[] corners = {f[1], f[k], f[k + 1]};
          for (int c = 0; c < 3; c++) {
            // A corner without a usable vertex index gives -1 or an index past the list, which
            // makes Vector.get throw and ends readFile once the reader is closed.
            group[0].add(vertices.get(index(corners[c], 0, vertices.size())));
            int t = index(corners[c], 1, texCoords.size());
            // The null keeps the three lists aligned when a corner has no texture coordinate or
            // normal.
            group[1].add(t < 0 ? null : texCoords.get(t));
            int n = index(corners[c], 2, normals.size());
            group[2].add(n < 0 ? null : normals.get(n));
          }
        }
      }
    }
    } finally {
      in.close();
    }
    // order yields the groups in first-use order, which the Hashtable alone would not keep.
    for (int i = 0; i < order.size(); i++) {
      String name = (String) order.get(i);
      Vector[] group = (Vector[]) groups.get(name);
      MeshGroup mesh = new MeshGroup();
      mesh.setName(name);
      mesh.triangles = (Point3d[]) group[0].toArray(new Point3d[0]);
      // A single corner without a normal drops the normals of the whole group; texture coordinates
      // below follow the same rule.
      if (!group[2].contains(null))
        mesh.normals = (Point3d[]) group[2].toArray(new Point3d[0]);
      if (!group[1].contains(null))
        mesh.texCoords = (Point2D.Double[]) group[1].toArray(new Point2D.Double[0]);
      // null when no loaded library defines a material of this name.
      mesh.material = (Material) attributes.get(name);
      objects.add(mesh);
    }
    System.out.println("OBJ " + fileName + " : " + objects.size() + " groups");
  }

  /** Reads the file and returns its triangles, three points each. */
  public Point3d[] readObj(String fileName, boolean swapYZ) throws FileNotFoundException, IOException {
    // The returned points are new copies, so changing them leaves the MeshGroups untouched.
    readFile(fileName, swapYZ);
    Vector all = new Vector();
    for (int i = 0; i < objects.size(); i++) {
      Point3d[] triangles = ((MeshGroup) objects.get(i)).triangles;
      for (int k = 0; k < triangles.length; k++)
        all.add(new Point3d(triangles[k].x, triangles[k].y, triangles[k].z));
    }
    return (Point3d[]) all.toArray(new Point3d[0]);
  }

  public Vector getObjects() {
    return objects;
  }

  public Hashtable getAttributes() {
    return attributes;
  }

  /**
   * The live box of this reader, not a copy.
   */
  public BoundingBox getGeometry() {
    return bounds;
  }
}
