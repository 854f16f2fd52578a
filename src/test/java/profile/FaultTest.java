package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import app.dialog.SurfaceSettings;
import app.math.Point3d;
import app.sort.Sorter;

class FaultTest {

	private static Vector row(double z, double... xs) {
		Vector v = new Vector();
		for (double x : xs)
			v.add(new Point3d(x, 0.0, z));
		return v;
	}

	@Test
	void faultSurfaceIsMeshedFromItsTraceLinesByDepth() {
		// as a fault is made from the lines of a shapefile, sorted from top to base
		Fault fault = new Fault("F1", new SurfaceSettings(null, "F1"));
		Vector rows = new Vector();
		rows.add(row(0.0, 0.0, 50.0, 100.0));
		rows.add(row(-50.0, 0.0, 100.0));
		fault.triangulateGrid(rows);

		// the shorter row is padded to three points, so two columns of two triangles each
		assertEquals(12, fault.getTin().getTriangleVertices().length);
		assertEquals(3, ((Vector) rows.get(1)).size());
		assertEquals(50.0, ((Point3d) ((Vector) rows.get(1)).get(1)).x, 1e-9);
	}

	@Test
	void cutPointsAreOrderedAlongTheTopTrace() {
		Fault fault = new Fault("F2", new SurfaceSettings(null, "F2"));
		SurfacePoint[] cuts = new SurfacePoint[3];
		double[][] at = { { 2, 5.0 }, { 0, 30.0 }, { 2, 1.0 } };
		for (int i = 0; i < 3; i++) {
			cuts[i] = new SurfacePoint(fault);
			cuts[i].index1 = (int) at[i][0];
			cuts[i].z2 = at[i][1];
		}
		new Sorter().sort(cuts, new SelectionListener(fault), false);

		assertEquals(30.0, cuts[0].z2);
		assertEquals(1.0, cuts[1].z2);
		assertEquals(5.0, cuts[2].z2);
	}
}
