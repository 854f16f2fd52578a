package app.ui2;

/**
 * Three grid indices, e.g. the column, row and layer of a voxel.
 */
public class IndexTri {
	public int a;
	public int b;
	public int c;

	public IndexTri(int a, int b, int c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
