/*
 * Reads a triangle mesh from an ASCII or binary STL file into two parallel arrays. One array holds
 * three vertices per triangle, and the other holds that triangle's normal in the same three slots.
 * readStl fills the arrays and widens the bounding box. getLayers wraps the current arrays in a
 * MeshGroup, and getBounds returns the box. readStl has to run first, since both arrays start as
 * null and getLayers passes them on unchanged.
 */
package app.model;

import app.math.Point3d;
import app.ui2.BoundingBox;
import contour.MeshGroup;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public class StlLoader {
    private Vector layers = null;
    /**
     * The box starts inverted, with min at 1e33 and max at -1e33, so the first point sets both
     * ends. It is never reset, so a second readStl on the same object widens the box from the
     * extent of the first file.
     */
    private BoundingBox bounds =
            new BoundingBox(1.0e33, 1.0e33, 1.0e33,
                    -1.0e33, -1.0e33, -1.0e33);

    /**
     * Slots 3*i to 3*i+2 hold the vertices of triangle i, and nPoint3ds uses the same slots for
     * that triangle's normal.
     */
    private Point3d[] vPoint3ds = null;
    private Point3d[] nPoint3ds = null;

    //***************************************************************************
    private void updateBounds(Point3d p) {
        if (p.x < bounds.minX) bounds.minX = p.x;
        if (p.x > bounds.maxX) bounds.maxX = p.x;
        if (p.y < bounds.minY) bounds.minY = p.y;
        if (p.y > bounds.maxY) bounds.maxY = p.y;
        if (p.z < bounds.minZ) bounds.minZ = p.z;
        if (p.z > bounds.maxZ) bounds.maxZ = p.z;
    }
    //***************************************************************************

    public Vector getLayers() {
        // Each call builds a new list and group, but the group holds the arrays that readStl
        // filled.
        layers = new Vector();
        MeshGroup group = new MeshGroup();
        group.triangles = vPoint3ds;
        group.normals = nPoint3ds;
        layers.add(group);
        return layers;
    }
    //***************************************************************************

    public Point3d[] readStl(String fileName, boolean swapYZ) {
        DataInputStream dis = null;
        LineNumberReader d = null;
        try {
            File file = new File(fileName);
            BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(file));// header
            dis = new DataInputStream(inStream);

            byte[] header = new byte[80];
            for (int i = 0; i < 80; i++) {
                header[i] = dis.readByte();
            }
            String s = new String(header);
            System.out.println(s);

            // mark and reset let the four count bytes be peeked here and then read again by the
            // binary branch.
            dis.mark(4);
            byte[] cnt = new byte[4];
            int got = dis.read(cnt);
            dis.reset();
            long binCount = ByteBuffer.wrap(cnt).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
            // The unsigned mask keeps counts above 2^31 from turning negative. For example, a
            // count of 2 matches only a file of 84 + 2*50 = 184 bytes.
            boolean binarySize = got == 4 && file.length() == 84 + binCount * 50;

            // A header starting with "solid" is read as ASCII unless the file size matches the
            // binary triangle count; anything else is read as binary.
            if (s.trim().startsWith("solid") && !binarySize) { // ACSII File
                Vector fn = new Vector();
                Vector vv = new Vector();
                Point3d p = null;
                String sp[];

                // The ASCII branch closes the binary streams and reopens the file as text from the
                // start.
                inStream.close();
                dis.close();

                d = new LineNumberReader(new FileReader(fileName));
                // This skips the first line (the solid line) before the loop.
                s = d.readLine();
                while (d.ready()) {
                    s = d.readLine();

                    if (s.trim().startsWith("facet")) {
                        // read normals
                        sp = s.trim().split("\\s+");
                        p = new Point3d();
                        p.x = Float.parseFloat(sp[2]);
                        p.y = Float.parseFloat(sp[3]);
                        p.z = Float.parseFloat(sp[4]);
                        fn.add(p);
                    }

                    if (s.trim().startsWith("vertex")) { // read vertices
                        // vertex 23.011299 0.671998 0.669869
                        sp = s.trim().split("\\s+");
                        p = new Point3d();
                        p.x = Float.parseFloat(sp[1]);
                        p.y = Float.parseFloat(sp[2]);
                        p.z = Float.parseFloat(sp[3]);
                        vv.add(p);
                    }
                }
                d.close();

                // The number of facets must equal the number of vertex lines divided by three in
                // integer arithmetic. On a mismatch nothing is stored and the arrays keep their
                // earlier contents.
                if (fn.size() == vv.size() / 3) {
                    vPoint3ds = new Point3d[vv.size()];
                    nPoint3ds = new Point3d[vv.size()];

                    for (int i = 0; i < fn.size(); i++) {
                        // All three slots of a triangle reference the same normal object.
                        nPoint3ds[i * 3] = (Point3d) fn.get(i);
                        nPoint3ds[i * 3 + 1] = (Point3d) fn.get(i);
                        nPoint3ds[i * 3 + 2] = (Point3d) fn.get(i);
                    }

                    for (int i = 0; i < vv.size(); i++) {
                        vPoint3ds[i] = (Point3d) vv.get(i);
                        if (swapYZ) {
                            double dd = vPoint3ds[i].y;
                            vPoint3ds[i].y = vPoint3ds[i].z;
                            vPoint3ds[i].z = dd;
                        }
                        updateBounds(vPoint3ds[i]);
                    }
                    System.out.println("Loaded triangles :" + fn.size());
                } else {
                    System.out.println("Error: invalid STL file ");
                }

            } else {
                // binary format
                byte[] ff = new byte[4];
                dis.read(ff);
                short aa;
                byte[] attr = new byte[2];
                // The count is read again after the reset. Here it is signed, so a value above
                // Integer.MAX_VALUE shows up as negative and is rejected below.
                int nTriangles = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getInt();

                // 80 bytes header + 4 bytes count, 50 bytes per triangle
                long maxTriangles = (file.length() - 84) / 50;
                // The size test stops a count larger than the file can hold. The last test keeps
                // nTriangles*3 from overflowing int when the arrays are sized.
                if (nTriangles < 0 || nTriangles > maxTriangles || nTriangles > Integer.MAX_VALUE / 3) {
                    System.out.println("Error: invalid STL file ");
                    dis.close();
                    return vPoint3ds;
                }

                vPoint3ds = new Point3d[nTriangles * 3];
                nPoint3ds = new Point3d[nTriangles * 3];

                System.out.println("Number of triangles =" + nTriangles);

                // Each record is 50 bytes. It holds the normal x, y, z, then three vertices, all
                // as little-endian 4-byte floats (48 bytes), then a 2-byte attribute.
                for (int i = 0; i < nTriangles; i++) {
                    // normal
                    nPoint3ds[i * 3] = new Point3d();

                    dis.read(ff);
                    nPoint3ds[i * 3].x = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    nPoint3ds[i * 3].y = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    nPoint3ds[i * 3].z = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                    // As in the ASCII path, the three normal slots share one object.
                    nPoint3ds[i * 3 + 1] = nPoint3ds[i * 3];
                    nPoint3ds[i * 3 + 2] = nPoint3ds[i * 3];

                    // vertex 1
                    vPoint3ds[i * 3] = new Point3d();
                    vPoint3ds[i * 3 + 1] = new Point3d();
                    vPoint3ds[i * 3 + 2] = new Point3d();

                    dis.read(ff);
                    vPoint3ds[i * 3].x = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    vPoint3ds[i * 3].y = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    vPoint3ds[i * 3].z = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                    // vertex 2
                    dis.read(ff);
                    vPoint3ds[i * 3 + 1].x = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    vPoint3ds[i * 3 + 1].y = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    vPoint3ds[i * 3 + 1].z = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                    // vertex 3
                    dis.read(ff);
                    vPoint3ds[i * 3 + 2].x = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    vPoint3ds[i * 3 + 2].y = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    dis.read(ff);
                    vPoint3ds[i * 3 + 2].z = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                    // The attribute bytes are read so the stream moves on to the next record.
                    dis.read(attr); // 1 short
                    aa = ByteBuffer.wrap(ff).order(ByteOrder.LITTLE_ENDIAN).getShort();
                }

                // Vertices are swapped in both branches; normals are never swapped.
                if (swapYZ) {
                    for (int i = 0; i < vPoint3ds.length; i++) {
                        double dd = vPoint3ds[i].y;
                        vPoint3ds[i].y = vPoint3ds[i].z;
                        vPoint3ds[i].z = dd;
                    }
                }

                // The bounds are taken after the swap, so they describe the coordinates that are
                // returned.
                for (int i = 0; i < vPoint3ds.length; i++) {
                    updateBounds(vPoint3ds[i]);
                }

                dis.close();
            }  // end binary format
        } catch (Exception e) {
            // Any read or parse error is printed, and the method still returns whatever vPoint3ds
            // holds. That may be null or a partly filled array.
            e.printStackTrace();
        } finally {
            try {
                if (d != null) d.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (dis != null) dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return vPoint3ds;
    }

    //***************************************************************************
    public BoundingBox getBounds() {
        return bounds;
    }

}
