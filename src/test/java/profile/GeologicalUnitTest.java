package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.dialog.LayerSettingsDialog;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;

class GeologicalUnitTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void project() throws Exception {
		// a unit exists only in a project: one layer "Sand"
		Path gvs = dir.resolve("units.gvs");
		Files.writeString(gvs, "NAME;ID;TYPE\nS;I;I\nSand;1;0\n");
		TinModelBuilder.setProject(new ColumnFormatter(gvs.toString()));
	}

	/** A 3 x 2 grid, 10 m cells from (100, 200), all heights z. */
	private static String grid(String name, double z) throws Exception {
		Path asc = dir.resolve(name + ".asc");
		Files.writeString(asc, "ncols 3\nnrows 2\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n"
				+ z + " " + z + " " + z + "\n" + z + " " + z + " " + z + "\n");
		return asc.toString();
	}

	@Test
	void unitFromTopAndBaseGridsHasTheirExtentAndTheIsopachVolume() throws Exception {
		// as the Add menu creates the unit, then its base and top grids are imported
		GeologicalUnit unit = new GeologicalUnit("Sand", new LayerSettingsDialog("Sand"));
		unit.openPath(grid("base", 10.0));
		unit.loadSecondary(grid("top", 15.0));

		// the grid nodes are the cell centres; z spans base to top
		assertEquals(105.0, unit.bounds.minX, 1e-6);
		assertEquals(125.0, unit.bounds.maxX, 1e-6);
		assertEquals(215.0, unit.bounds.maxY, 1e-6);
		assertEquals(10.0, unit.boundingBox.minZ, 1e-6);
		assertEquals(15.0, unit.boundingBox.maxZ, 1e-6);
		unit.boundaryBuilder.updateVolumes();
		// 6 nodes of 10 m x 10 m, each 5 m thick
		assertEquals(3000.0, Math.abs(unit.boundaryBuilder.getVolumeDifference()), 1e-3);
	}
}
