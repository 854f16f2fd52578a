/*
 * Wraps one VoxelGrid spec as a model. The constructor derives world bounds, cell widths, sizes
 * and a WorldInfo layout from the spec. For 3D specs only, it also allocates the value, slice,
 * auxiliary, saturation and visibility arrays that callers fill through the getters. The update
 * methods set the stored minima and maxima by rescanning those arrays for 3D grids, or the spec's
 * cellsA segments for 2D grids, skipping cells at or above 1E32. extractIsoSurface turns the value
 * array into a world-space mesh, while locate and cellsAt map world coordinates to cell indices or
 * ModelPlacement lists; the range getters return whatever the last update call left.
 */
package app.voxel.io;

import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.MathUtil;
import app.ui2.WorldInfo;
import app.math.Point3d;
import contour.TriangleMesh;
import grid.IsoSurfaceBuilder;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the cell values, bounds and value ranges of a grid model.
 */
public class VoxelData {
	private VoxelGrid gridSpec=null;
	private float cellWidthBase,cellWidthX,cellWidthY,cellWidthZ;
	private TriangleMesh isoSurface=null;// null solange keine Isofläche berechnet wurde
	/**
	 * The extremes start inverted so the first valid cell replaces both; with no valid cell the
	 * minimum stays above the maximum.
	 */
	private float maxCellValue=-1E33f,maxSaturation=-1E33f,maxSliceValue=-1E33f;
	private float minCellValue=1E33f,minSaturation=1E33f,saturationScale=1,minSliceValue=1E33f;
	private BoundingBox bounds=new BoundingBox(0,0,0,1,1,1);
	private Bounds bounds2D=new Bounds(0,0,1,1);
	public Color color=Color.GRAY;
	/**
	 * Set only for specs that are not 3D, from the spec's attribute table, and left null for 3D
	 * grids.
	 */
	public Hashtable attributes=null;
	/**
	 * These five arrays are indexed [x][y][z] with sizeX, sizeY and sizeZ entries and are null
	 * unless the spec is 3D.
	 */
	private float[][][] values=null;
	private float[][][] sliceValues=null;
	private float[][][] auxValues=null; 
	private byte[][][] visibilityFlags=null;
	private float[][][] saturationValues=null;
	private String label=null;
	private WorldInfo gridLayout;
	private int sizeX,sizeY,sizeZ;

    public VoxelData(VoxelGrid spec){
    	this.gridSpec=spec;
    	// 3D bounds run from the origin over the loaded cell count: originX 100, loadedX 50 and
    	// cellWidthX 2 give maxX 200.
    	if(spec.is3D) bounds=new BoundingBox(spec.originX,spec.originY,spec.originZ,spec.originX+spec.loadedX*spec.cellWidthX,spec.originY+spec.loadedY*spec.cellWidthY,spec.originZ+spec.loadedZ*spec.cellWidthZ);
   		// 2D bounds come from the ranges found in the file; this runs after the 3D line, so a spec
   		// with both flags ends up with these.
   		if(spec.is2D) bounds=new BoundingBox(spec.rangeMinX,spec.rangeMinY,spec.rangeMinZ,spec.rangeMaxX,spec.rangeMaxY,spec.rangeMaxZ);
    	bounds2D=new Bounds(bounds.minX,bounds.minY,bounds.maxX,bounds.maxY); 
    	this.cellWidthX=spec.cellWidthX;this.cellWidthY=spec.cellWidthY;cellWidthZ=spec.cellWidthZ;    	
        // The sizes come from the loaded counts, which the gvmd reader sets to 100 each for 2D
        // grids.
        sizeX=spec.loadedX; sizeY=spec.loadedY; sizeZ=spec.loadedZ;                       
    	cellWidthBase=spec.cellWidthX;
    	if(spec.is3D){
    		sliceValues=new float[sizeX][sizeY][sizeZ];
    		auxValues=new float[sizeX][sizeY][sizeZ];
            values=new float[sizeX][sizeY][sizeZ];
            saturationValues=new float[sizeX][sizeY][sizeZ];
            visibilityFlags=new byte[sizeX][sizeY][sizeZ]; 
    	}else {
    		attributes=spec.attributeTable;
    	}
        // The layout is anchored at the upper y edge, originY plus loadedY times cellWidthY, with
        // the loaded counts as columns and rows.
        gridLayout=new WorldInfo(spec.originX, (spec.originY+spec.loadedY*spec.cellWidthY), spec.loadedX, spec.loadedY, spec.cellWidthX, spec.cellWidthY);
        // 2D grids get a fixed 100 by 100 layout over their range: x from 0 to 500 gives cells 5
        // wide.
        if(spec.is2D) { gridLayout=new WorldInfo(spec.rangeMinX, spec.rangeMaxY, 100, 100, (spec.rangeMaxX-spec.rangeMinX)/100, (spec.rangeMaxY-spec.rangeMinY)/100);}
    }
    
    public VoxelGrid getGridSpec() {
    	return gridSpec;
    }
    public WorldInfo getGridLayout() {
    	return gridLayout;
    }
    /**
    *=======================================================================
    * Bestimmt Minimum und Maximum der Slice-Werte
    *=======================================================================
    */
   public void updateSliceRange(){
   	maxSliceValue=-1E33f;
   	minSliceValue=1E33f;
   	// 3D grids scan the slice array. 2D grids take sliceValue of cellsA, with no no-data filter.
   	if(!gridSpec.is2D)
   	for(int z=0;z<sizeZ;z++) for(int y=0;y<sizeY;y++) for(int x=0;x<sizeX;x++) if(sliceValues[x][y][z]<1E32){
              if(sliceValues[x][y][z]<minSliceValue) minSliceValue=sliceValues[x][y][z]; 	
              if(sliceValues[x][y][z]>maxSliceValue) maxSliceValue=sliceValues[x][y][z];
   	}
   	// Every segment of cellsA takes part, so cellsA must be filled before this runs.
   	if(gridSpec.is2D) for(int i=0;i<gridSpec.cellsA.length;i++) {
   		if(gridSpec.cellsA[i].sliceValue<minSliceValue) minSliceValue=gridSpec.cellsA[i].sliceValue;
   		if(gridSpec.cellsA[i].sliceValue>maxSliceValue) maxSliceValue=gridSpec.cellsA[i].sliceValue;
   	}
   }
    /**
     * Recomputes minCellValue and maxCellValue. The getters return whatever the last call left, so
     * call this again after values or the segments' colorValue change.
     */
    public void updateValueRange(){
    	minCellValue=1E33f; 
    	maxCellValue=-1E33f;
    	// A null value array leaves the range inverted. 2D grids use colorValue of cellsA instead.
    	if(!gridSpec.is2D) if(values!=null) for(int z=0;z<sizeZ;z++) for(int y=0;y<sizeY;y++) for(int x=0;x<sizeX;x++)
    	if(values[x][y][z]<1E32){
	            if(values[x][y][z]<minCellValue) minCellValue=values[x][y][z]; 	
	            if(values[x][y][z]>maxCellValue) maxCellValue=values[x][y][z];	
    	}
    	if(gridSpec.is2D) for(int i=0;i<gridSpec.cellsA.length;i++) if(gridSpec.cellsA[i].colorValue<1E32){
    		if(gridSpec.cellsA[i].colorValue<minCellValue) minCellValue=gridSpec.cellsA[i].colorValue;
    		if(gridSpec.cellsA[i].colorValue>maxCellValue) maxCellValue=gridSpec.cellsA[i].colorValue;
    	}        	
    }
    /**
     *==========================================================================
     * Bestimmt Minimum und Maximum der Sättigungswerte eines 3D-Grids
     *==========================================================================
     */
   public void updateSaturationRange(){    	
    	// Without a saturation array, as with 2D grids, the stored range is left as it was.
    	if(saturationValues==null) return;    
     minSaturation=1E33f; 
     maxSaturation=-1E33f;
     for(int z=0;z<sizeZ;z++) for(int y=0;y<sizeY;y++) for(int x=0;x<sizeX;x++) if(saturationValues[x][y][z]<1E32){
             if(saturationValues[x][y][z]<minSaturation) minSaturation=saturationValues[x][y][z]; 	
             if(saturationValues[x][y][z]>maxSaturation) maxSaturation=saturationValues[x][y][z];	
     }      
    }
    /**
     * The scale is the reciprocal of the span: saturation from 2 to 10 gives 0.125, so (s - min)
     * times scale runs from 0 to 1. Equal extremes divide by zero in float arithmetic and give
     * Infinity rather than an exception.
     */
    public void updateSaturationScale(){
    	updateSaturationRange();
    	saturationScale=1/(maxSaturation-minSaturation);    	
       	System.out.println("Saturation info :"+maxSaturation+"  "+minSaturation+" "+saturationScale);
    }
    public int getSizeZ() {
		return sizeZ;
	}
    public float getCellWidthX() {
		return cellWidthX;
	}
    
    public float getCellWidthY() {
		return cellWidthY;
	}
    public float getCellWidthZ() {
		return cellWidthZ;
	}
    
   
    public int getSizeY() {
		return sizeY;
	}
	/**
     * Extracts an iso-surface from the 3D grid.
     */
    public TriangleMesh extractIsoSurface(double isoThreshold){
        // The builder gets the value grid and the threshold and returns triangle corners in grid
        // index space, three points per triangle.
        Point3d[] tris=IsoSurfaceBuilder.extractSurface(values,sizeX,sizeY,sizeZ,1,isoThreshold);
        // Fewer than three corners means no triangle, so null is returned and isoSurface keeps its
        // previous mesh.
        if(tris==null||tris.length<3) return null;
        System.out.println("Iso-surface (TIN) length="+(tris.length/3)+" triangels");
        // scale points to get world coordinates :
        double dx=(bounds.maxX-bounds.minX)/sizeX;
        double dy=(bounds.maxY-bounds.minY)/sizeY;
        double dz=(bounds.maxZ-bounds.minZ)/sizeZ;            
        Point3d[] tris3d=new Point3d[tris.length];
        for(int i=0;i<tris.length;i++){
            Point3d t=tris[i];
            // Adding 0.5 puts each corner at the centre of its cell: index 0 with minX 100 and dx
            // 2 maps to x 101.
            tris3d[i]=new Point3d(bounds.minX+(t.x+0.5)*dx,bounds.minY+(t.y+0.5)*dy,bounds.minZ+(t.z+0.5)*dz);
        }
        // The mesh is labelled with the threshold text and is also kept in isoSurface.
        isoSurface=new TriangleMesh(tris3d,Double.toString(isoThreshold));
        return isoSurface;
    }
    /**
     *=================================================================================
     * Helfermethode zum orten eines Punktes im VoxelData Grid
     *=================================================================================
     */
    public int[] locate(double x,double y,double z){
        int ix=(int)(((float)x-bounds.minX)/cellWidthX);
        int iy=(int)(((float)y-bounds.minY)/cellWidthY);
        int iz=(int)(((float)z-bounds.minZ)/cellWidthZ);
        System.out.println("Index :"+ix+","+iy+","+iz);
        if(ix>=0&&ix<sizeX&&iy>=0&&iy<sizeY&&iz>=0&&iz<sizeZ) return new int[]{ix,iy,iz};
        return null;
    }
    public ModelPlacement createCell(int x,int y,int z){
        // The first argument is the cell's upper z, (z+1) times the width plus minZ, and the
        // second is its lower z: layer 2 with width 1 and minZ 10 gives 13 and 12.
        return new ModelPlacement((z+1)*cellWidthZ+(float)bounds.minZ,z*cellWidthZ+(float)bounds.minZ,x,y,z);
    }
    /**
     * For 3D grids this returns one placement per layer of the column under x,y whose value is
     * below 1E32, from bottom to top. For 2D grids it returns one placement per segment whose xy
     * box contains the point. A point outside a 3D grid, or a spec that is neither 2D nor 3D,
     * gives null rather than an empty vector.
     */
    public Vector cellsAt(float x,float y){
        int ix=(int)((x-bounds.minX)/cellWidthX);
        int iy=(int)((y-bounds.minY)/cellWidthY);
        Vector cells=new Vector();
        if(gridSpec.is3D&&ix>=0&&ix<sizeX&&iy>=0&&iy<sizeY){
            for(int z=0;z<sizeZ;z++) if(values[ix][iy][z]<1E32) cells.add(new ModelPlacement((z+1)*cellWidthZ+(float)bounds.minZ,z*cellWidthZ+(float)bounds.minZ,ix,iy,z));
            return cells;
        }
        if(gridSpec.is2D) {
        	Segment[] neue=gridSpec.cellsB;
        	for(int i=0;i<neue.length;i++) {
        		if(neue[i].minX>x) break; // weil nach minX sortiert
        		// The bounds test is inclusive, so a point on an edge shared by two segments
        		// returns both.
        		if(x>=neue[i].minX&&y>=neue[i].minY&&x<=neue[i].maxX&&y<=neue[i].maxY) {
        			cells.add(new ModelPlacement(neue[i]));//Umwandeln in 3D Raum
        		}
        	}
        	return cells;
        }
        return null;
    }
    
    // GET Methods:
    public float getMaxCellValue() {
		return maxCellValue;
	}
    
    public float getMinCellValue() {
		return minCellValue;
	}
    public Bounds getBounds2D(){
        return bounds2D;
    }
    public BoundingBox getBounds() {
		return bounds;
	}
    
       

	public float[][][] getValues() {
		return values;
	}
	
	public float[][][] getSaturationValues(){
		return saturationValues;
	}
	
	public float[][][] getSliceValues(){
		return sliceValues;
	}
	
	public byte[][][] getVisibilityFlags() {
		return visibilityFlags;
	}
	
	public int getSizeX() {
		return sizeX;
	}
	
	public float getMinSaturation() {
		return minSaturation;
	}
	public float getSaturationScale() {
		return saturationScale;
	}
	
}
