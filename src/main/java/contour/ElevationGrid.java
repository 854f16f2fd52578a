/*
 * Keeps a regular elevation raster, made of node offsets xCoords and yCoords from an origin and
 * one float height per node, and derives meshes, contours, outlines, plane profiles, samples and
 * files from it. Node (column c, row r) lives at values[r * (lastCol + 1) + c], and any height at
 * or above 1E32 means no data, with 1E33 written for it throughout. Constructors and the bgrid,
 * BGF, rst, asc and grd loaders fill the arrays and the z range, and the writers emit the same
 * formats, reversing the row order where a format lists the top row first. buildMesh caches a
 * VertexBatch together with the border-quad corners in cellVertices, which intersectTriangles and
 * addTexCoords later read in the same order, while markIntersections needs the three masks from
 * initFlags or the setters first. Several methods share scratch fields (probe, the neighbour
 * arrays, accumNormal, tmpNormal), so calls on one instance must not overlap.
 */
package contour;

import app.MainApp;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Point4d;
import app.math.Vector3f;
import app.render.ClipPlane;
import app.render.VertexBatch;
import app.ui2.BitVector;
import app.ui2.BoundingBox;
import app.ui2.CipherStreams;
import app.ui2.FileNameUtils;
import app.ui2.GeometryUtil;
import app.ui2.MathUtil;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import app.ui2.Segment;
import app.ui2.WorldInfo;
import app.sort.Sorter;
import app.voxel.io.VoxelData;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final  class ElevationGrid  {
	/**
	 * Only loading a grid file sets this to false, when any exception ends parsing; fields
	 * read before the failure keep their values.
	 */
	public boolean valid = true; // gibt an ob das grid korrekt eingelesen werden kann
	    										   
	/**
	 * The array constructors set this to the length of the given array and every other path sets
	 * it to (lastCol + 1) * (lastRow + 1); recomputeRange, fill, the flipped getters and initFlags
	 * all use it as their bound.
	 */
	private int pointCount;		// Number of grid points
	
	// Vertices of the border quads, collected while building the mesh
	private Vector cellVertices = new Vector(); 

	/**
	 * Only gates console output in splitSegmentsByRegion and drapePolylines.
	 */
	private boolean debug = false;
	/**
	 * Once set, buildMesh returns this batch unchanged even after the heights change; releaseMesh
	 * clears it, and addTexCoords appends texture sets to it.
	 */
	private VertexBatch cachedMesh = null;// Mesh und Normalen im Speicher	
	/**
	 * Filled by computeAllNormals in top-down row order, with null where a node yields no normal.
	 */
	private  Vector3f[] normals;
	/**
	 * Replaced with a new array on every getValuesFlipped call and by the asc branch of
	 * writeFormatted.
	 */
	private float[] flippedValues;	
	/**
	 * Starting bounds for the scan in the copying constructor. If no value lies below 1E32, minZ
	 * and maxZ keep 90000000 and -90000000.
	 */
	private float dataMax = -90000000;
	private float dataMin = 90000000; 
	/**
	 * Scratch result of accumulateNormal, overwritten for each node.
	 */
	private Vector3f accumNormal = new Vector3f();	
	/**
	 * Together with minNormal, this holds the per-axis range of node normals. resetBounds sets
	 * minNormal to 10 and maxNormal to -10, and getMinNormal/getMaxNormal treat those values as
	 * "not yet computed".
	 */
	private Point3d maxNormal = new Point3d();
	private Point3d minNormal = new Point3d();
	
	// Grid data
	private String fileName;
	private String label = "";
	/**
	 * Shared query point for sampleAt and sampleNearest, so each call overwrites the previous
	 * one's coordinates and result.
	 */
	private Point4d probe = new Point4d(0.0, 0.0, 0.0, 0.0);
	/**
	 * Built once by getContours and not cleared by any code here, so later height changes reach
	 * neither it nor the region built from it.
	 */
	private Vector cachedContours = null;
	/**
	 * Outline polygons built from getContours. clipPolylines and splitSegmentsByRegion test
	 * against it, so drapePolylines creates it first.
	 */
	private PolygonSet region = null;
	public int revision = 0;
	/**
	 * Set only by saveValues, as a reference to the live array rather than a snapshot.
	 */
	private float[] savedValues;
	private String sourceName; 
	private  float[] xCoords; 		// x offsets from the origin
	private  float[] yCoords;		// y offsets from the origin
	/**
	 * After recomputeRange on a grid without data both are 1E33; the VoxelData constructor leaves
	 * 1E33 and -1E33.
	 */
	private  float minZ,maxZ;                  		// Minimum/Maximum z value
	private  double originX, originY;                  		// Origin of Grid
	private  double maxX, maxY ;                      		// Maximum x/y value of Grid
	/**
	 * The grid has lastCol + 1 columns and lastRow + 1 rows, and every index expression uses
	 * lastCol + 1 as the row stride: with lastCol 4, node (column 3, row 2) is values[13].
	 */
	private  int lastCol,lastRow;		// Index of the last column/row

	/**
	 * One byte per node in values order, when set. The BGF and formatted writers emit their
	 * no-data value for nodes whose byte is 0.
	 */
	private byte [] mask = null;
	/**
	 * Opened by the loaders when MainApp.isBidExported is set and closed after reading or in the
	 * loading constructor's finally block.
	 */
	private ZipFile zipFile;

	// values of the map, row by row
	private  float[] values;
	
	private BitVector cellMask;			// Cells left out of the regular mesh
	private BitVector triangleMaskA;	// Nodes whose column edge crosses a triangle
	private BitVector triangleMaskB;	// Nodes whose row edge crosses a triangle
	/**
	 * Scratch normal filled by NormalCalculator.computeNormalInto in computeNormal and
	 * accumulateNormal.
	 */
	private  Vector3f  tmpNormal = new Vector3f();	
	/**
	 * Each neighbour array holds x, y, z of one edge neighbour for the current node, with z = 1E33
	 * meaning absent or beyond the edge; computeNormal and accumulateNormal overwrite all four per
	 * call.
	 */
	private double[] leftNeighbor = new double [3];		
	private double[] rightNeighbor = new double [3];		
	private double[] upNeighbor = new double [3];		
	private double[] downNeighbor = new double [3];		
	private double[] cornerPos = new double [3];		// the node itself
	
	// Constructor with copy of values
	public ElevationGrid(float[] xCoords, float[] yCoords, double originX, double originY, float[] values2) {
		// Keeps the coordinate arrays the caller gave but copies the heights, so later edits to
		// values2 do not reach this grid.
		pointCount = values2.length;
		this.values = new float[values2.length];
		this.xCoords = xCoords;
		this.yCoords = yCoords;
		this.originX = originX;
		this.originY = originY;
		this.lastCol = this.xCoords.length - 1;
		this.lastRow = this.yCoords.length - 1;
		// A single pass copies each height and widens the range with values below 1E32, leaving
		// no-data entries out of minZ and maxZ.
		for (int i = 0; i < pointCount; ++i) {
			this.values[i] = values2[i];
			if (this.values[i] < 1E32F) {
				if (this.values[i] > dataMax) dataMax = this.values[i];
				if (this.values[i] < dataMin) dataMin = this.values[i];
			}
		}
		// The grid extent is the origin plus the last offset, so an origin of 1000 with a last
		// offset of 90 gives maxX 1090.
		maxX = this.originX + (this.xCoords[lastCol]);
		maxY = this.originY + (this.yCoords[lastRow]);
		minZ = dataMin;
		maxZ = dataMax;
		// Marks the normal range as not yet computed, so getMinNormal and getMaxNormal compute it
		// on first use.
		resetBounds();
	}

	// Constructor with or without copy of values
	public ElevationGrid(float[] xCoords, float[] yCoords, double originX, double originY, float[] values2,
			boolean copy) {
		this.pointCount = values2.length;
		// With copy false the grid uses the caller's array itself, so setValue, fill, sampleInto
		// and the other writers change the caller's data too.
		if (copy)
			this.values = new float[values2.length];
		else
			this.values = values2;
		this.xCoords = xCoords;
		this.yCoords = yCoords;
		this.originX = originX;
		this.originY = originY;
		lastCol = (Array.getLength(this.xCoords)) - 1;
		lastRow = (Array.getLength(this.yCoords)) - 1;
		if(copy == true)
			for (int i = 0; i < pointCount; ++i) {
				values[i] = values2[i];
			}
		// Scans the heights for minZ and maxZ, which also resets the normal range.
		recomputeRange(false);
		maxX = this.originX + (this.xCoords[lastCol]);
		maxY = this.originY + (this.yCoords[lastRow]);
		resetBounds();
	}

	// Konstruktor with source
	public ElevationGrid(float[] xCoords, float[] yCoords,
		     double originX, double originY, float[] values2, boolean copy,String source) {
		// Same as the constructor above, and it also stores the source name that subGrid passes on
		// to the grids it creates.
		sourceName = source;
		this.pointCount = values2.length;
		if (copy)
			this.values = new float[values2.length];
		else
			this.values = values2;
		this.xCoords = xCoords;
		this.yCoords = yCoords;
		this.originX = originX;
		this.originY = originY;
		lastCol = (Array.getLength(this.xCoords)) - 1;
		lastRow = (Array.getLength(this.yCoords)) - 1;
		if(copy == true)
			for (int i = 0; i < pointCount; ++i) 
				values[i] = values2[i];
		recomputeRange(false);
		maxX = this.originX + (this.xCoords[lastCol]);
		maxY = this.originY + (this.yCoords[lastRow]);
		resetBounds();
	}
	
	// Konstruktor with BoundingBox an seine Abmessungen, filled with the box maximum
	public ElevationGrid(BoundingBox bbox, float spacing) {
		// The node count per axis is the span over the spacing, rounded, plus one closing node: a
		// span of 100 at spacing 10 gives 11 columns at offsets 0, 10, …, 100.
		int cols = (int) MathUtil.round((bbox.maxX - bbox.minX)
				/ spacing, 0);
		cols++;
		int rows = (int) MathUtil.round((bbox.maxY - bbox.minY)
				/ spacing, 0);
		rows++;
		this.pointCount = cols * rows;
		this.values = new float[this.pointCount];
		this.xCoords = new float[cols];
		this.yCoords = new float[rows];
		this.originX = bbox.minX;
		this.originY = bbox.minY;

		float cellsize = spacing;
		for (int i = 0; i < this.xCoords.length; ++i) {
			this.xCoords[i] = i * cellsize;
		}
		cellsize = spacing;
		for (int i = 0; i < this.yCoords.length; ++i) {
			this.yCoords[i] = i * cellsize;
		}

		// Every node starts at the box's maxZ, while the z range below comes from the box rather
		// than from these values.
		for (int i = 0; i < this.pointCount; ++i) {
			this.values[i] = (float) bbox.maxZ;
		}

		lastCol = this.xCoords.length - 1;
		lastRow = this.yCoords.length - 1;
		this.maxX = this.originX + (this.xCoords[lastCol]);
		this.maxY = this.originY + (this.yCoords[lastRow]);
		minZ = (float) bbox.minZ;
		maxZ = (float) bbox.maxZ;
		resetBounds();
	}

	// Konstruktor with BoundingBox, filled with the given value
	public ElevationGrid(BoundingBox bbox, float spacing, float value) {
		
		// calculating last points: +1 so it can be used normal 
		int cols = (int) MathUtil.round((bbox.maxX - bbox.minX)
				/ spacing, 0) + 1;
		// The node counts are computed as in the constructor above: a span of 45 at spacing 10
		// rounds to 5 (if MathUtil.round rounds halves up), giving 6 nodes and a grid that can end
		// past bbox.maxY.
		int rows = (int) MathUtil.round((bbox.maxY - bbox.minY)
				/ spacing, 0) + 1;
	
		this.pointCount = cols * rows;
		
		this.values = new float[this.pointCount];
		this.xCoords = new float[cols];
		this.yCoords = new float[rows];
		this.originX = bbox.minX;
		this.originY = bbox.minY;
		float cellsize = spacing;
		for (int i = 0; i < this.xCoords.length; ++i) {
			this.xCoords[i] = i * cellsize;
		}
		cellsize = spacing;
		for (int i = 0; i < this.yCoords.length; ++i) {
			this.yCoords[i] = i * cellsize;
		}
		
		// All nodes get the given value, which may be 1E33 for an empty grid, while minZ and maxZ
		// still come from the box.
		for (int i = 0; i < this.pointCount; ++i) {
			this.values[i] = value;
		}
		
		lastCol = this.xCoords.length - 1;
		lastRow = this.yCoords.length - 1;
		
		this.maxX = this.originX + (this.xCoords[lastCol]);
		this.maxY = this.originY + (this.yCoords[lastRow]);
		minZ = (float) bbox.minZ;
		maxZ = (float) bbox.maxZ;
		resetBounds();
	}

	// Constructor loading a grid file (bgrid, BGF, rst, asc or grd)
	public ElevationGrid(String name, boolean copy) {
		//setup of values
		final long startTime = System.currentTimeMillis();
		// The label holds the full path given, and fileName is also the entry name the loaders
		// look up in the session zip.
		setLabel(name); 				// remember: file path inside here
		sourceName = name;
		fileName = name;
		resetBounds();
		// Test for filetype: which loading-type?
		final String suffix = FileNameUtils.getExtension(name);
		final String varName = fileName.toUpperCase();
		// Binary formats are recognised by extension, or by the upper-cased name containing the
		// format name followed by the encryption marker. Their loaders open their own streams, so
		// this returns before any text reader exists.
		if (suffix.compareToIgnoreCase("bgrid") == 0 || varName.indexOf("BGRID.GSI3DENCRYPT") > -1) {
			loadBinaryGrid(name);
			minZ = 1E33F;
			maxZ = -1E33F;
			recomputeRange(copy);
			return;
		}
		if (suffix.compareToIgnoreCase("BGF") == 0 || varName.indexOf("BGF.GSI3DENCRYPT") > -1) {
			loadFromFile(name);
			minZ = 1E33F;
			maxZ = -1E33F;
			recomputeRange(copy);
			return;
		}
		// One shared exception object is thrown for every header problem, so the outer catch can
		// only print it and clear valid, not tell the causes apart.
		final String ERROR_FORMAT = "\t";
		final IOException ERROR = new IOException();
		CipherStreams decrypt = null;
		// Filestream 
		if (fileName.indexOf(".GSI3DEncrypt") != -1){
			decrypt = new CipherStreams(MainApp.productId);
			}
		LineNumberReader lineNrReader = null;
		try {
			// With MainApp.isBidExported the text comes from the entry named fileName inside the
			// zip MainApp.sessionName. For an encrypted entry the decrypted bytes are a zip stream
			// whose first entry is read. When no entry has that name, the plain file path is read
			// instead.
			if(MainApp.isBidExported){
				zipFile = new ZipFile(new File(MainApp.sessionName));
				ZipEntry ze = zipFile.getEntry(fileName);
				Object visObject = null;
				if (ze != null) {
					if (fileName.indexOf(".GSI3DEncrypt") == -1) {
						final InputStream is = zipFile.getInputStream(ze);
						lineNrReader = new LineNumberReader(new BufferedReader(new InputStreamReader(is), 1024));								
					}
					else if(decrypt != null) {
						// encrypted entry: decrypt, then unzip
						InputStream is2 = decrypt.decrypt(zipFile.getInputStream(ze));
						ZipInputStream zis = new ZipInputStream(is2);
						ze = zis.getNextEntry();
						lineNrReader = new LineNumberReader(new BufferedReader(new InputStreamReader(zis), 1024));							
					}
				}
				else 
					lineNrReader = new LineNumberReader(new BufferedReader(new FileReader(fileName), 1024));
				}
			else 
				lineNrReader = new LineNumberReader(new BufferedReader(new FileReader(fileName), 1024));

			// Loading formatted rst grid
			if (( name.indexOf(".rst") != -1 || name.indexOf(".RST") != -1) && lineNrReader != null) {
				String inputLine = null;
				String dumpString;
				try {
					inputLine = lineNrReader.readLine();
					// If the file ends before a keyword, readLine returns null and the indexOf
					// call throws; the outer catch then turns this into valid = false.
					while (inputLine.indexOf("XANFANG=") == -1)
						inputLine = lineNrReader.readLine();
					dumpString = lineNrReader.readLine();
					try{
						originX = Float.parseFloat(dumpString);
					}
					catch (NumberFormatException nfe) {
						throw ERROR;
					}
				} catch (IOException ioe) {
					throw ERROR;
				}
				
				// Each search starts from the line read last, alternating between the two string
				// variables, so keywords must appear in the order the writer uses.
				while (dumpString.indexOf("YANFANG=") == -1)
					dumpString = lineNrReader.readLine();
				inputLine = lineNrReader.readLine();
				originY = Float.parseFloat(inputLine);
				while (inputLine.indexOf("XENDWERT=") == -1)
					inputLine = lineNrReader.readLine();
				dumpString = lineNrReader.readLine();
				maxX = Float.parseFloat(dumpString);
				while (dumpString.indexOf("YENDWERT=") == -1)
					dumpString = lineNrReader.readLine();
				inputLine = lineNrReader.readLine();
				maxY = Float.parseFloat(inputLine);
				while (inputLine.indexOf("XFELDGROESSE=") == -1)
					inputLine = lineNrReader.readLine();
				dumpString = lineNrReader.readLine();
				lastCol = Integer.parseInt(dumpString);
				while (dumpString.indexOf("YFELDGROESSE=") == -1)
					dumpString = lineNrReader.readLine();
				inputLine = lineNrReader.readLine();
				lastRow = Integer.parseInt(inputLine);
				// The size is checked before any array is sized from lastCol and lastRow, so
				// negative or oversized headers stop here.
				checkGridSize(lastCol, lastRow);
				while (inputLine.indexOf("XABSTAENDE=") == -1)
					inputLine = lineNrReader.readLine();
				inputLine = lineNrReader.readLine();
				StringTokenizer st = null;
				int counter = 0;
				xCoords = new float[lastCol + 1];
				yCoords = new float[lastRow + 1];
				// The x offsets may span several lines. Tokens are read until the YABSTAENDE line,
				// and counter indexes xCoords across lines; more tokens than lastCol + 1 would
				// overrun the array.
				while (inputLine.indexOf("YABSTAENDE=") == -1) {
					st = new StringTokenizer(inputLine);
					while (st.hasMoreTokens()) {
						xCoords[counter] = Float.parseFloat(st
								.nextToken().trim());
						counter++;
					}
					inputLine = lineNrReader.readLine();
				}
				inputLine = lineNrReader.readLine();
				counter = 0;
				while (inputLine.indexOf("NIEDRIGSTERZWERT=") == -1) {
					st = new StringTokenizer(inputLine);
					while (st.hasMoreTokens()) {
						yCoords[counter] = Float.parseFloat(st
								.nextToken().trim());
						counter++;
					}
					inputLine = lineNrReader.readLine();
				}
				inputLine = lineNrReader.readLine();
				// The header's z range is stored here, but recomputeRange replaces it once the
				// raster is read.
				minZ = Float.parseFloat(inputLine.trim());
				while (inputLine.indexOf("HOECHSTERZWERT=") == -1) // hoechsterzwert
					inputLine = lineNrReader.readLine();
				inputLine = lineNrReader.readLine();
				maxZ = Float.parseFloat(inputLine.trim());
				while (inputLine.indexOf("RASTERWERTE=") == -1) // rasterwerte
					inputLine = lineNrReader.readLine();
				inputLine = " ";
				int counter2 = 0;
				counter = 0;
				int startPos = 0;
				String segment = null;
				int pos = 0;
				// Values are stored in file order, so the first value read becomes row 0, column
				// 0; writeFormatted writes rst rows in the same order.
				pointCount = (lastCol + 1) * (lastRow + 1);
				values = new float[pointCount];
				// Lines are read until pointCount values are stored. Each line is split at single
				// spaces, and the text after the last space counts as one more value when it is
				// not empty.
				while (counter2 < pointCount) {
					inputLine = lineNrReader.readLine();
					startPos = 0;
					pos = inputLine.indexOf(" ");
					if (pos != -1) {
						while (pos >= 0) {
							segment = inputLine.substring(startPos, pos);
							try {
								values[counter2] = Float
										.parseFloat(segment);
							} catch (NumberFormatException nfe) {
							}
							startPos = pos + 1;
							pos = inputLine
									.indexOf(" ", startPos);
							counter2++;
						}
						segment = inputLine.substring(startPos);
						if (segment.length() != 0) {
							values[counter2] = Float.parseFloat(segment);
							counter2++;
						}
					} else {
						if (inputLine.length() != 0) {
							values[counter2] = Float.parseFloat(inputLine);
							counter2++;
						}
					}
				} // end of for lines in .rst
				recomputeRange(copy);
				lineNrReader.close();
				if(zipFile != null)
					zipFile.close();
			}

			// .asc grid: Loading formatted asc grid
			if ( (name.indexOf(".asc") != -1 || name.indexOf(".ASC") != -1) && lineNrReader != null) {
				int counter = 0;
				int intx = 0;
				String segment = null;
			
				String inputLine = " ";
				int help = 0;
				Object vis = null;
				// Defaults for the no-data text and number, replaced by the file's nodata_value
				// line, which the header loop requires.
				String nodata = "10e32";
				double nodata2 = 1.E33;
				// ncols and nrows are counts, so lastCol and lastRow are one less. Each key is
				// matched case-insensitively anywhere in a line, and its value is the trimmed rest
				// of the line after the key.
				try {
					 inputLine = lineNrReader.readLine();
					 while ( inputLine.toLowerCase().indexOf("ncols") == -1) inputLine = lineNrReader.readLine();
					 segment = inputLine.substring(
									inputLine.toLowerCase().indexOf("ncols") + 5,
									inputLine.length()).trim();
					 try {
						lastCol = Integer.parseInt(segment) - 1;
					 } catch (NumberFormatException nfe) {
						throw ERROR;
					}
				} catch (IOException ioe) {
					throw ERROR;
				}
				try {
				inputLine = lineNrReader.readLine();
				while (  inputLine.toLowerCase().indexOf("nrows") == -1) inputLine = lineNrReader.readLine();
				segment = inputLine.substring(
							inputLine.toLowerCase().indexOf("nrows") + 5,
							inputLine.length()).trim();
				try {
					lastRow = Integer.parseInt(segment) - 1;
				} catch (NumberFormatException nfe) {
					throw ERROR;
				}
				} catch (IOException ioe) {
					throw ERROR;
				}
				try {
				inputLine = lineNrReader.readLine();
				// xllcenter gives the first node's position directly. xllcorner sets intx to 1, so
				// the origin is moved half a cell inward once cellsize is known.
				while ( ( inputLine.toLowerCase().indexOf("xllcenter") == -1 && inputLine.toLowerCase().indexOf("xllcorner") == - 1) ) 
					 inputLine = lineNrReader.readLine();
				if (  inputLine.toLowerCase().indexOf("xllcenter") == 0)
					help = inputLine.toLowerCase().indexOf("xllcenter");
				else{
					help = inputLine.toLowerCase().indexOf("xllcorner");
					intx = 1;
				}
				segment = inputLine.substring(help + 9, inputLine.length()).trim();
				try {
					originX = Float.parseFloat(segment);
				} catch (NumberFormatException nfe) {
					throw ERROR;
				}
			}
				catch (IOException ioe) {
					throw ERROR;
				}

				try {
					inputLine = lineNrReader.readLine();
					while ( inputLine.toLowerCase().indexOf("yllcenter") == -1
							&& inputLine.toLowerCase().indexOf("yllcorner") == -1) inputLine = lineNrReader.readLine();
					if (inputLine.toLowerCase().indexOf("yllcenter") == 0)
						help = inputLine.toLowerCase().indexOf("yllcenter");
					else
						help = inputLine.toLowerCase().indexOf("yllcorner");
					segment = inputLine.substring(help + 9, inputLine.length()).trim();
					try {
						originY = Float.parseFloat(segment);
					} catch (NumberFormatException nfe) {
						throw ERROR;
					}
				} catch (IOException ioe) {
					throw ERROR;
				}
				float cellsize =0;
				try {
					inputLine = lineNrReader.readLine();
					while ( inputLine.toLowerCase().indexOf("cellsize") == -1) inputLine = lineNrReader.readLine();
					segment = inputLine.substring(inputLine.toLowerCase().indexOf("cellsize") + 8,inputLine.length()).trim(); 
					try {
						cellsize = Float.parseFloat(segment);
					} catch (NumberFormatException nfe) {
						throw ERROR;
					}
					} catch (IOException ioe) {
						throw ERROR;
					}				
				
				try {
				inputLine = lineNrReader.readLine();
				while ( inputLine.toLowerCase().indexOf("nodata_value") == -1) {
					inputLine = lineNrReader.readLine();
				}
				// The offset of 13 skips the 12-letter key and one separator before the value is
				// trimmed and parsed.
				nodata = inputLine.substring(inputLine.toLowerCase().indexOf("nodata_value") + 13, inputLine.length()).trim();
				nodata2 = Double.parseDouble(nodata);
				}
				catch (IOException ioe) {
					throw ERROR;
				}
				checkGridSize(lastCol, lastRow);
				// Example: xllcorner 1000 with cellsize 10 gives originX 1005, the centre of the
				// first cell. The y origin moves by the same half cell, because intx comes from
				// the x key only.
				if (intx == 1) {
					originX = originX + cellsize/ 2.0F;
					originY = originY + cellsize / 2.0F;
				}
				xCoords = new float[lastCol + 1];
				yCoords = new float[lastRow + 1];
				for (int i = 0; i < (lastCol + 1); i++) 
					xCoords[i] = i * cellsize;
				for (int i = 0; i < (lastRow + 1); i++) 
					yCoords[i] = i * cellsize;
		
				// For 100 columns starting at 1005 with cellsize 10 this gives 1005 + 99 * 10 =
				// 1995.
				maxX = originX + lastCol * cellsize;
				maxY = originY + lastRow * cellsize;
								
				pointCount = (lastCol + 1) * (lastRow + 1);
				values = null;
				float[] raster = new float[pointCount];
				counter = 0;
				// Reading stops once pointCount values are stored or the reader reports nothing
				// ready. Tokens equal to the nodata text become 1E33 without being parsed.
				while (counter < pointCount && lineNrReader.ready()) {
					String noDataValue = nodata;
					String[] words;
					words = GeometryUtil.split(lineNrReader.readLine(), ' ');
					for (int i = 0; i < words.length; ++i) {
						if (words[i].length() == 0)
							continue;

						if (words[i].equals(noDataValue))
							raster[counter] = 1E33F;
						else
							raster[counter] = Float
									.parseFloat(words[i]);
						counter++;
					}
				}
	
				// Asc Grid: Convert from bottom left corner origin top left
				// corner origin
				flipRows(raster);

				// now mask no data values
				// recompute min max
				values = raster;
				// After the row flip, values are also compared with the parsed nodata number,
				// which catches spellings that differ from the header text: a header of -9999 with
				// a cell written -9999.0 only matches here.
				float[] dataRange = null;
				minZ = 1E33F;
				maxZ = -1E33F;
				for (int i = 0; i < pointCount; ++i) {
					if (values[i] < 1E32F) {
						if (values[i] == nodata2) {
							values[i] = 1E33F;
						} else {
							if (values[i] < minZ) {
								minZ = values[i];
							}
							if (values[i] > maxZ) {
								maxZ = values[i];
							}
						}
					}
				}
				lineNrReader.close();
				if(zipFile != null)
					zipFile.close();
			}// end of asc loop

			// Grd grid: Loading grd formatted grid
			if (( name.indexOf(".grd") != -1 || name.indexOf(".GRD") != -1) && lineNrReader != null) {
				String inputLine = " ";
				String dumpString;
				boolean isDsaa = false;
				int counter = 0;
				StringTokenizer st = null;
				try {
					// Only a first line of DSAA leads to reading. The following lines hold the
					// node counts, the x range, the y range and the z range, one pair each.
					dumpString = lineNrReader.readLine(); // read first line
					if (dumpString.compareToIgnoreCase("DSAA") == 0)
						isDsaa = true;
				} catch (IOException ioe) {
					throw ERROR;
				}
				if (isDsaa) {
				
						try {
							inputLine = lineNrReader.readLine();// read the second line
							st = new StringTokenizer(inputLine);// split at white space
							try {
								lastCol = Integer.parseInt(st.nextToken()
										.trim()) - 1;
								lastRow = Integer.parseInt(st.nextToken()
										.trim()) - 1;
								checkGridSize(lastCol, lastRow);
							} catch (NumberFormatException nfe) {
								throw ERROR;
							}
						} catch (IOException ioe) {
							throw ERROR;
						}
					
						try {
							inputLine = lineNrReader.readLine();
							st = new StringTokenizer(inputLine);
							try {
								originX = Float.parseFloat(st.nextToken()
										.trim());
								maxX = Float.parseFloat(st.nextToken()
										.trim());
							} catch (NumberFormatException nfe) {
								throw ERROR;
							}
						} catch (IOException ioe) {
							throw ERROR;
						}
						
						try {
							inputLine = lineNrReader.readLine();
							st = new StringTokenizer(inputLine);
							try {
								originY = Float.parseFloat(st.nextToken()
										.trim());
								maxY = Float.parseFloat(st.nextToken()
										.trim());
							} catch (NumberFormatException nfe) {
								throw ERROR;
							}
						} catch (IOException ioe) {
							throw ERROR;
						}
						
						try {
							inputLine = lineNrReader.readLine();
							st = new StringTokenizer(inputLine);
							try {
								minZ = Float.parseFloat(st.nextToken()
										.trim());
								maxZ = Float.parseFloat(st.nextToken()
										.trim());
							} catch (NumberFormatException nfe) {
								throw ERROR;
							}
						} catch (IOException ioe) {
							throw ERROR;
						}

						// The spacing is the range over the last index: x from 0 to 100 with 11
						// columns gives offsets 0, 10, …, 100.
						xCoords = new float[lastCol + 1];
						yCoords = new float[lastRow + 1];
						for (int i = 0; i < (lastCol + 1); i++) {
							xCoords[i] = (float) ((maxX - originX) / lastCol)
									* i;
						}
						for (int i = 0; i < (lastRow + 1); i++) {
							yCoords[i] = (float) ((maxY - originY) / lastRow)
									* i;
						}
						pointCount = (lastCol + 1) * (lastRow + 1);
						values = new float[pointCount];
						counter = 0;
						String[] words;
						while (counter < pointCount) // floats to read from
														// rasterwerte
						{
							inputLine = lineNrReader.readLine();
							words = GeometryUtil.split(inputLine,
									' ');
							for (int i = 0; i < words.length; ++i) {
								if (words[i].length() == 0)
									continue;
								values[counter] = Float.parseFloat(words[i]);
								// Values outside the header's z range become 1E33. This is how the
								// 1.70141E+038 blank that writeFormatted writes reads back as no
								// data.
								if ((values[counter] > maxZ || values[counter] < minZ))
									values[counter] = 1E33F;
								counter++;
							}
						}
						minZ = 1E33F;
						maxZ = -1E33F;
						for (int i = 0; i < pointCount; ++i) {
							if (values[i] < 1E32F) {
								if (values[i] < minZ)
									minZ = values[i];
								if (values[i] > maxZ)
									maxZ = values[i];

							}
						}						
				}
				// This runs after the DSAA block and also after a grd file without that header.
				recomputeRange(copy);
				lineNrReader.close();
				if(zipFile != null)
					zipFile.close();
			}// end of grd
		} catch (Exception e) {
			// Any exception in any branch lands here: fields read before the failure keep their
			// values and valid turns false.
			System.out.println("Grid not loaded :" + fileName);
			valid = false;
			e.printStackTrace();
		} finally {
			// Closing again after a format block has closed the reader and zip has no effect under
			// the Closeable contract, so this covers paths that threw before their own close.
			try {
				if (lineNrReader != null)
					lineNrReader.close();
				if (zipFile != null)
					zipFile.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}// ending of elevation grid (String,boolean)
		
	// Empty grid with the raster of the voxel data
	public ElevationGrid(VoxelData data){
		// One node per voxel column in x and y, spaced by the voxel cell widths and all without
		// data. minZ 1E33 with maxZ -1E33 marks an empty range until recomputeRange runs.
		this.pointCount = data.getSizeX() * data.getSizeY();
		this.values = new float[this.pointCount];
		this.xCoords = new float[data.getSizeX()];
		this.yCoords = new float[data.getSizeY()];
		this.originX = data.getBounds().minX;
		this.originY = data.getBounds().minY;
		
		float cellsize = data.getCellWidthX();
		for (int i = 0; i < this.xCoords.length; ++i) 
			this.xCoords[i] = i * cellsize;
		
		cellsize = data.getCellWidthY();
		for (int i = 0; i < this.yCoords.length; ++i) 
			this.yCoords[i] = i * cellsize;
		
		for (int i = 0; i < this.pointCount; ++i)
			this.values[i] =  1E33F;
		
		lastCol = this.xCoords.length - 1;
		lastRow = this.yCoords.length - 1;
		
		this.maxX = this.originX + (this.xCoords[lastCol]);
		this.maxY = this.originY + (this.yCoords[lastRow]);
		this.minZ = 1E33F;
		this.maxZ = -1E33F;
	}
	
	public void saveValues() {
		// Keeps a reference rather than a copy, so later edits through setValue or fill also show
		// in savedValues; only setValueArray replaces the live array.
		savedValues = values;
	}
	
	/**
	 * Cuts every polyline at the region outline, then sends each piece to inlier or outlier
	 * depending on whether the midpoint of its first two points lies in the region: a piece from
	 * (0,0) to (4,0) is tested at (2,0). Both lists belong to the caller and are only appended to.
	 */
	private void splitSegmentsByRegion(Vector segments, Vector inlier, Vector outlier){
		Vector pts = new Vector();
		clipPolylines(segments,pts);
		if(debug) System.out.println("Liniensegment insgesamt" + pts.size());
		if (pts.size() > 0) {
			for (int i = 0; i < pts.size(); ++i) {
				Vector vc = (Vector)pts.get(i);
				Point3d2i a =  (Point3d2i)vc.get(0);
				Point3d2i b =  (Point3d2i)vc.get(1);
				if ((region).contains((a.x + b.x) / 2.0d,(a.y +b.y) / 2.0d) == true) {
					if(debug) System.out.println("Segment inside");
					inlier.add(vc);
				}
				else{
					if(debug)System.out.println("Segment outside " + a + "  " + b);
					outlier.add(vc);
				}
			}
		}
	}
	
	// Splits the polylines at their crossings with the region outline
	private void clipPolylines(Vector polylines,Vector results){
		// For each polyline this builds a point list with the crossings of the region outline
		// inserted between the input vertices. Every point carries its distance along the polyline
		// in w. The list is then cut at the crossings into pieces, which go to results when they
		// have at least two points.
		if (polylines.size() > 0) {
			for (int i = 0; i < polylines.size(); ++i) {
				Vector current = (Vector)polylines.get(i);
				Vector points = new Vector();
				Vector polysIn = new Vector(); 
				double distance = 0.0d;
				if (current != null && current.size() > 0) {
					if (current.size() > 1) {
						for (int j = 0; j < current.size() - 1; ++j) {
							Point3d2i pt;
							// Points may be Point2D.Double or Point3d. Both become Point3d2i with
							// z 0 and indices -2, -2, the mark that separates input vertices from
							// inserted crossings.
							if(current.get(j) instanceof Point2D.Double)
								pt = new Point3d2i(  ( (Point2D.Double) current.get(j)).x,(((Point2D.Double) current.get(j)).y), 0.0d, -2,-2);
							else
								pt = new Point3d2i(  ( (Point3d) current.get(j)).x,(((Point3d) current.get(j)).y), 0.0d, -2,-2);
							pt.w = distance;
							points.add(pt);
							Point2D.Double p1;
							Point2D.Double p2;
							if(current.get(j) instanceof Point2D.Double){
								p1 = (Point2D.Double) current.get(j);
								p2 = (Point2D.Double) current.get(j + 1);
							}
							else{
								p1 = new Point2D.Double( ( (Point3d) current.get(j)).x,(((Point3d) current.get(j)).y));
								p2 = new Point2D.Double( ( (Point3d) current.get(j+ 1)).x,(((Point3d) current.get(j + 1)).y));
							}
							// Crossings of this segment with the region outline get their w set to
							// the distance travelled so far plus their distance from p1. A bubble
							// sort then orders them by w, so they enter the list in travel order
							// along the segment.
							Vector ips = region.getIntersectingSegments(p1,p2);
							
							if (ips != null) {
								if (ips.size() > 0) {
									for (int k = 0; k < ips.size(); ++k) {
										Point3d2i node = (Point3d2i)ips.get(k);
										node.w = distance + Math.sqrt(
	                                            (node.x -p1.x) *
	                                            (node.x -p1.x) +
	                                            (node.y -p1.y) *
	                                            (node.y -p1.y));
									}

									// sort the crossings by their distance along the polyline
									if (ips.size() > 1) {
										boolean done = false;
										while (done != true) {
											done = true;
											for (int k = 0; k < ips.size() - 1; ++k) {
												Point3d2i p3 = (Point3d2i)ips.get(k);
												Point3d2i p4 = (Point3d2i)ips.get(k + 1);
												if (p3.w > p4.w) {
													done = false;
													ips.setElementAt(p4,k);
													ips.setElementAt(p3,k + 1);
												}
											}
										}
									}
								}
						
								for (int k = 0; k < ips.size(); ++k) {
									points.add(ips.get(k));
								}
							}
							
							// The running length is the sum of 2D segment lengths: steps of 3-4-5
							// and 6-8-10 make the second vertex w 5 and the third w 15.
							distance += Math.sqrt( (p1.x -p2.x) * (p1.x -p2.x) + (p1.y -p2.y) * (p1.y -p2.y));
						}
					}

					// The last vertex is added after the loop because the loop only adds segment
					// start points.
					Point3d2i node;
					if(current.get(current.size()-1) instanceof Point2D.Double)
						node = new Point3d2i(  ( (Point2D.Double) current.get(current.size()-1)).x,(((Point2D.Double) current.get(current.size()-1)).y), 0.0d, -2,-2);
					else
						node = new Point3d2i(  ( (Point3d) current.get(current.size()-1)).x,(((Point3d) current.get(current.size()-1)).y), 0.0d, -2,-2);
					
					node.w = distance;
					points.add(node);
					
					// If the count differs from the input, crossings were inserted. Each point
					// whose indexI is not -2 closes the current piece and starts the next one, so
					// A-X-B-C with crossing X becomes A-X and X-B-C.
					if (points.size() != current.size()) {
						Vector poly = new Vector();
						poly.add(points.get(0));
					
						for (int k = 1; k < points.size(); ++k) {
							node = (Point3d2i)points.get(k);
							poly.add(node);
							if (node.indexI
									!= -2) {
								polysIn.add(poly);
								poly = new Vector();
								poly.add(node);
							}
						}
						if (poly.size() > 1) {
							polysIn.add(poly);
						}
					}
					else if (points.size() > 1) {
						// Without crossings the whole polyline stays one piece, if it has two or
						// more points.
						polysIn.add(points);
					}

					if (polysIn.size() > 0) {
						for (int k = 0; k < polysIn.size(); ++k) {
							Vector poly = (Vector)
									polysIn.get(k);
							// Single-point pieces, such as a crossing that falls on the last
							// vertex, are dropped here.
							if (poly.size() > 1) {
								results.add(poly);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collects the profile of the grid surface against the plane as Segments in profile. Border
	 * quads come first from cellVertices, so they only appear after buildMesh has run; every full
	 * cell follows through clipPlane.clipQuad. Each coordinate is shifted by minus the MainApp
	 * offsets before testing, so the segments are in that shifted frame.
	 */
	public void intersectTriangles(final ClipPlane clipPlane,Vector profile) {
		// Erzeugt die Schnittpunkte des Grids mit einer Ebene, verschoben um die MainApp-Offsets
			Segment seg;
			Point3d v1 = new Point3d();
			Point3d v2 = new Point3d();
			Point3d v3 = new Point3d();
			Point3d v4 = new Point3d();
			Point3d p1 = new Point3d();
			Point3d p2 = new Point3d();
			if (this.cellVertices.size() >= 4) {
				for (int i = 0; i < this.cellVertices.size(); i += 4) {
					Point3d inCell = (Point3d) this.cellVertices.get(i);
					v1.x = inCell.x - MainApp.offsetX;
					v1.y = inCell.y - MainApp.offsetY;
					v1.z = inCell.z - MainApp.offsetZ;
					inCell = (Point3d) this.cellVertices.get(i + 1);
					v2.x = inCell.x - MainApp.offsetX;
					v2.y = inCell.y - MainApp.offsetY;
					v2.z = inCell.z - MainApp.offsetZ;
					inCell = (Point3d) this.cellVertices.get(i + 2);
					v3.x = inCell.x - MainApp.offsetX;
					v3.y = inCell.y - MainApp.offsetY;
					v3.z = inCell.z - MainApp.offsetZ;
					inCell = (Point3d) this.cellVertices.get(i + 3);
					v4.x = inCell.x - MainApp.offsetX;
					v4.y = inCell.y - MainApp.offsetY;
					v4.z = inCell.z - MainApp.offsetZ;
					// The signs of the plane distance at the four corners choose the two edges
					// that change side, taking the first matching pair in the order below. For
					// signs (+, -, -, +), d1 differs from d2 and d3 from d4, so the segment joins
					// the crossings on v1-v2 and v3-v4. A corner exactly on the plane has sign 0
					// and counts as a side of its own.
					double d1 = Math.signum(clipPlane.getDist(v1));
					double d2 = Math.signum(clipPlane.getDist(v2));
					double d3 = Math.signum(clipPlane.getDist(v3));
					double d4 = Math.signum(clipPlane.getDist(v4));
					if ((d1 != d2) && (d2 != d3)) {
						clipPlane.intersectEdge(v1, v2, p1);
						clipPlane.intersectEdge(v2, v3, p2);
						seg = new Segment(p1, p2);
						profile.add(seg);
					} else if ((d1 != d2) && (d3 != d4)) {
						clipPlane.intersectEdge(v1, v2, p1);
						clipPlane.intersectEdge(v3, v4, p2);
						seg = new Segment(p1, p2);
						profile.add(seg);
					} else if ((d1 != d2) && (d1 != d4)) {
						clipPlane.intersectEdge(v1, v2, p1);
						clipPlane.intersectEdge(v1, v4, p2);
						seg = new Segment(p1, p2);
						profile.add(seg);
					} else if ((d1 != d4) && (d3 != d4)) {
						clipPlane.intersectEdge(v1, v4, p1);
						clipPlane.intersectEdge(v3, v4, p2);
						seg = new Segment(p1, p2);
						profile.add(seg);
					} else if ((d1 != d4) && (d2 != d3)) {
						clipPlane.intersectEdge(v1, v4, p1);
						clipPlane.intersectEdge(v2, v3, p2);
						seg = new Segment(p1, p2);
						profile.add(seg);
					}else if ((d2 != d3) && (d3 != d4)) {
						clipPlane.intersectEdge(v2, v3, p1);
						clipPlane.intersectEdge(v3, v4, p2);
						seg = new Segment(p1, p2);
						profile.add(seg);
					}
				}
			}
			// Full cells are passed with corners v1 (i, j), v2 (i+1, j), v3 (i+1, j+1) and v4 (i,
			// j+1); a cell is skipped if any of its four nodes lacks data.
			for (int i = 0; i < this.lastRow; i++) {
				for (int j = 0; j < this.lastCol; j++) {
					if ((values[(i * (this.lastCol + 1) + j)] < 1E32) 
							&& (values[((i + 1) * (this.lastCol + 1) + j)] < 1E32)
							&& (values[(i * (this.lastCol + 1) + j + 1)] < 1E32)
							&& (values[((i + 1) * (this.lastCol + 1) + j + 1)] < 1E32)) {
						v1.z = values[(i * (this.lastCol + 1) + j)]-MainApp.offsetZ;
						v2.z = values[((i + 1) * (this.lastCol + 1) + j)]-MainApp.offsetZ;
						v3.z = values[((i + 1) * (this.lastCol + 1) + j + 1)]-MainApp.offsetZ;
						v4.z = values[(i * (this.lastCol + 1) + j + 1)] - MainApp.offsetZ;
						v1.x = originX + this.xCoords[j] - MainApp.offsetX;
						v1.y = originY + this.yCoords[i] - MainApp.offsetY;
						v2.x = originX + this.xCoords[j] - MainApp.offsetX;
						v2.y = originY + this.yCoords[(i + 1)] - MainApp.offsetY;
						v3.x = originX + this.xCoords[(j + 1)] - MainApp.offsetX;
						v3.y = originY + this.yCoords[(i + 1)] - MainApp.offsetY;
						v4.x = originX + this.xCoords[(j + 1)] - MainApp.offsetX;
						v4.y = originY + this.yCoords[i] - MainApp.offsetY;
						seg = clipPlane.clipQuad(v1, v2, v3, v4);
						if (seg != null)
							profile.add(seg);
					}
				}
			}
	}

	/**
	 * Returns null when value lies outside the z range of getBounds. Otherwise it returns a Vector
	 * of chains, each a Vector of Point3d at z = value, which may be empty when no cell is
	 * crossed.
	 */
	public Vector extractContour(double value) {
		// Erzeugt die Hoehenlinien des Grids fuer den gegebenen Wert
		BoundingBox bbox = getBounds();
		if ((value > bbox.maxZ) 
				|| (value<(bbox.minZ))) 
			return null;
		
		Vector contour = new Vector();
		// The level is given as a horizontal triangle far larger than the grid. For x from 0 to
		// 100, edgeLenX is 400, so a and b sit at x -400 and 500 and c at x 50, and with the same
		// reach in y the triangle covers every cell. GeometryUtil.intersectTriangles then gives
		// the level line within each grid triangle.
		double edgeLenX = (bbox.maxX - bbox.minX) * 4.0d;
		double edgeLenY = (bbox.maxY - bbox.minY) * 4.0d;
		double aveX  = (bbox.maxX + bbox.minX) / 2.0d;
		double a[] = new double[3];
		a[0] = bbox.minX - edgeLenX;
		a[1] = bbox.minY - edgeLenY;
		a[2] = value;
		double b[] = new double[3];
		b[0] = bbox.maxX + edgeLenX;
		b[1] = bbox.minY - edgeLenY;
		b[2] = value;
		double c[] = new double[3];
		c[0] = aveX;
		c[1] = bbox.maxY + edgeLenY;
		c[2] = value;
		double d[] = new double[3];
		d[0] = bbox.minX;
		d[1] = bbox.maxY;
		d[2] = value;
		double d1[] = new double[3];
		double d2[] = new double[3];
		double d3[] = new double[3];
		double v1[] = new double[3];
		double v2[] = new double[3];
		boolean b1[] = new boolean[1];
		// Each full cell is split into the triangles (i,j), (i+1,j), (i,j+1) and (i+1,j),
		// (i+1,j+1), (i,j+1). Each triangle that the level crosses adds one Line2D from v1 to v2.
		for (int i = 0; i < this.lastRow; i++) {
			for (int j = 0; j < this.lastCol; j++) {
				if ((values[(i * (this.lastCol + 1) + j)] < 1E32) 
						&& (values[((i + 1) * (this.lastCol + 1) + j)] < 1E32)
						&& (values[(i * (this.lastCol + 1) + j + 1)] < 1E32)
						&& (values[((i + 1) * (this.lastCol + 1) + j + 1)] < 1E32)) {
					d1[2] = values[(i * (this.lastCol + 1) + j)];
					d2[2] = values[((i + 1) * (this.lastCol + 1) + j)];
					d3[2] = values[(i * (this.lastCol + 1) + j + 1)];
					d1[0] = originX + this.xCoords[j];
					d1[1] = originY + this.yCoords[i];
					d2[0] = originX + this.xCoords[j];
					d2[1] = originY + this.yCoords[(i + 1)];
					d3[0] = originX + this.xCoords[(j + 1)];
					d3[1] = originY + this.yCoords[i];
					boolean hit = GeometryUtil.intersectTriangles( a, b, c, d1, d2, d3, b1,v1, v2);
					if (hit) {
						Line2D.Double l = new Line2D.Double(v1[0],v1[1],v2[0], v2[1]);
						contour.add(l);
					}

					d1[2] = values[((i + 1) * (this.lastCol + 1) + j)];
					d2[2] = values[((i + 1) * (this.lastCol + 1) + j + 1)];
					d3[2] = values[(i * (this.lastCol + 1) + j + 1)];
					d1[0] = originX + this.xCoords[j];
					d1[1] = originY + this.yCoords[(i + 1)];
					d2[0] = originX + this.xCoords[(j + 1)];
					d2[1] = originY + this.yCoords[(i + 1)];
					d3[0] = originX + this.xCoords[(j + 1)];
					d3[1] = originY + this.yCoords[i];
					hit = GeometryUtil.intersectTriangles( a, b, c, d1, d2, d3, b1,v1, v2);
					if (hit){
						Line2D.Double l = new Line2D.Double(v1[0],v1[1],v2[0], v2[1]);
						contour.add(l);
					}
				}
			}
		}
	
		Point2D.Double curS = new Point2D.Double();
		Point2D.Double curE = new Point2D.Double();
		Vector contours = new Vector();
		// Chains the segments: the first one left starts a line, which grows at both ends while
		// some segment touches an end within 1e-6. A single segment left over at the end forms
		// a line of its own.
		while (contour.size() > 0) {
			Vector chain = new Vector();
			curS.x = ( (Line2D.Double) contour.get(0)).x1;
			curS.y = ( (Line2D.Double) contour.get(0)).y1;
			curE.x = ( (Line2D.Double) contour.get(0)).x2;
			curE.y = ( (Line2D.Double) contour.get(0)).y2;
			chain.add(new Point3d(curS.x, curS.y, value));
			chain.add(new Point3d(curE.x, curE.y, value));
			contour.removeElementAt(0);
			boolean modified = true;
			while (modified == true) {
				modified = false;
				// Each pass takes the first segment that touches either end within 1e-6, extends
				// that end, removes the segment and restarts the scan. The chain is finished when
				// a pass finds no match.
				for (int i = 0; i < contour.size(); i++) {
					Line2D.Double l = (Line2D.Double) contour.get(i);
					if ((Math.abs(curS.x -l.x1) < 0.000001)
							&& (Math.abs(curS.y -l.y1) < 0.000001)) {
						modified = true;
						Point3d pt = new Point3d(l.x2, l.y2, value);
						chain.insertElementAt(pt, 0);
						curS.x = l.x2;
						curS.y = l.y2;
						contour.removeElementAt(i);
						break;
					}
					if ((Math.abs(curS.x -l.x2) < 0.000001)
							&& (Math.abs(curS.y -l.y2) < 0.000001)) {
						modified = true;
						Point3d pt = new Point3d(l.x1, l.y1, value);
						chain.insertElementAt(pt, 0);
						curS.x = l.x1;
						curS.y = l.y1;
						contour.removeElementAt(i);
						break;
					}
					if ((Math.abs(curE.x -l.x1) < 0.000001)
							&& (Math.abs(curE.y -l.y1) < 0.000001)) {
						modified = true;
						Point3d pt = new Point3d(l.x2, l.y2, value);
						chain.add(pt);
						curE.x = l.x2;
						curE.y = l.y2;
						contour.removeElementAt(i);
						break;
					}
					if ((Math.abs(curE.x -l.x2) < 0.000001)
							&& (Math.abs(curE.y -l.y2) < 0.000001)) {
						modified = true;
						Point3d pt = new Point3d(l.x1, l.y1, value);
						chain.add(pt);
						curE.x = l.x1;
						curE.y = l.y1;
						contour.removeElementAt(i);
						break;
					}
				}
			}// ende der while calculation
			
			if (chain.size() > 1) {
				contours.add(chain);
			}
		}
		
		return contours;
	}// end of contour line calculation

	// Averages of the node with its edge neighbours: 0 up, 1 right, 2 down, 3 left
	public void averageEdges(int r, int c, double[] values) {
		// Each slot averages the node with one neighbour, counting only values below 1E32 and
		// skipping neighbours past the grid edge. Slot 0 uses row r + 1, slot 1 column c + 1, slot
		// 3 column c - 1 and slot 2 row r - 1. Node 10 with upper neighbour 14 gives slot 0 = 12;
		// a node without data next to 14 gives 14; neither gives 1E33.
		for (int i = 0; i < 4; ++i) values[i] = 1.E33;
		double sum = 0.0d;
		int total = 0;
		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((r < this.lastRow) && (this.values[((r + 1) * (this.lastCol + 1) + c)] < 1E32F)) {
			++total;
			sum +=this.values[((r + 1) * (this.lastCol + 1) + c)];
		}
		if (total > 0) {
			values[0] = (sum / total);
		}
		sum = 0.0d;
		total = 0;

		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((c < this.lastCol) && (this.values[(r * (this.lastCol + 1) + c + 1)] < 1E32F)) {
			++total;
			sum +=this.values[(r * (this.lastCol + 1) + c + 1)];
		}
		if (total > 0) {
			values[1] = (sum / total);
		}
		sum = 0.0d;
		total = 0;

		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((c > 0) && (this.values[(r * (this.lastCol + 1) + c - 1)] < 1E32F)) {
			++total;
			sum +=this.values[(r * (this.lastCol + 1) + c - 1)];
		}
		if (total > 0) {
			values[3] = (sum / total);
		}
		sum = 0.0d;
		total = 0;

		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((r > 0) && (this.values[((r - 1) * (this.lastCol + 1) + c)] < 1E32F)) {
			++total;
			sum +=this.values[((r - 1) * (this.lastCol + 1) + c)];
		}
		if (total > 0) {
			values[2] = (sum / total);
		}
	}
	
	// Averages of the node with its corner neighbours: 0 upper left, 1 upper right, 2 lower right, 3 lower left
	public void averageCorners(int r, int c, double[] values) {
		// Each slot averages up to four nodes around one corner, counting only those with data:
		// the node, its neighbours on that side in x and y, and the diagonal between them. Slot 0
		// reaches c - 1 and r + 1, slot 1 c + 1 and r + 1, slot 3 c - 1 and r - 1, slot 2 c + 1
		// and r - 1. Values 10, 12, 14 with the diagonal missing give 12.
		for (int i = 0; i < 4; ++i) values[i] = 1.E33;

		double sum = 0.0d;
		int total = 0;

		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((c > 0) && (this.values[(r * (this.lastCol + 1) + c - 1)] < 1E32F)) {
			++total;
			sum +=this.values[(r * (this.lastCol + 1) + c - 1)];
		}
		if ((c > 0) && (r < this.lastRow) && (this.values[((r + 1) * (this.lastCol + 1) + c - 1)] < 1E32F)) {
			++total;
			sum +=this.values[((r + 1) * (this.lastCol + 1) + c - 1)];
		}
		if ((r < this.lastRow) && (this.values[((r + 1) * (this.lastCol + 1) + c)] < 1E32F)) {
			++total;
			sum +=this.values[((r + 1) * (this.lastCol + 1) + c)];
		}
		if (total > 0) {
			values[0] = (sum / total);
		}
		sum = 0.0d;
		total = 0;

		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((c < this.lastCol) && (this.values[(r * (this.lastCol + 1) + c + 1)] < 1E32F)) {
			++total;
			sum +=this.values[(r * (this.lastCol + 1) + c + 1)];
		}
		if ((c < this.lastCol) && (r < this.lastRow)
				&& (this.values[((r + 1) * (this.lastCol + 1) + c + 1)] < 1E32F)) {
			++total;
			sum +=this.values[((r + 1) * (this.lastCol + 1) + c + 1)];
		}
		if ((r < this.lastRow) && (this.values[((r + 1) * (this.lastCol + 1) + c)] < 1E32F)) {
			++total;
			sum +=this.values[((r + 1) * (this.lastCol + 1) + c)];
		}
		if (total > 0) {
			values[1] = (sum / total);
		}
		sum = 0.0d;
		total = 0;

		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((c > 0) && (this.values[(r * (this.lastCol + 1) + c - 1)] < 1E32F)) {
			++total;
			sum +=this.values[(r * (this.lastCol + 1) + c - 1)];
		}
		if ((c > 0) && (r > 0) && (this.values[((r - 1) * (this.lastCol + 1) + c - 1)] < 1E32F)) {
			++total;
			sum +=this.values[((r - 1) * (this.lastCol + 1) + c - 1)];
		}
		if ((r > 0) && (this.values[((r - 1) * (this.lastCol + 1) + c)] < 1E32F)) {
			++total;
			sum +=this.values[((r - 1) * (this.lastCol + 1) + c)];
		}
		if (total > 0) {
			values[3] = (sum / total);
		}
		sum = 0.0d;
		total = 0;
		
		if (this.values[(r * (this.lastCol + 1) + c)] < 1E32F) {
			sum = (double)this.values[(r * (this.lastCol + 1) + c)];
			++total;
		}
		if ((c < this.lastCol) && (this.values[(r * (this.lastCol + 1) + c + 1)] < 1E32F)) {
			++total;
			sum +=this.values[(r * (this.lastCol + 1) + c + 1)];
		}
		if ((c < this.lastCol) && (r > 0)
				&& (this.values[((r - 1) * (this.lastCol + 1) + c + 1)] < 1E32F)) {
			++total;
			sum +=this.values[((r - 1) * (this.lastCol + 1) + c + 1)];
		}
		if ((r > 0) && (this.values[((r - 1) * (this.lastCol + 1) + c)] < 1E32F)) {
			++total;
			sum +=this.values[((r - 1) * (this.lastCol + 1) + c)];
		}
		if (total > 0) {
			values[2] = (sum / total);
		}
	}

	
	// Traces the outline of the data area as polylines; z from this grid, w from the other grid
	public Vector buildEdgePolylines(ElevationGrid other) 
	{
		// Builds the outline around the area with data from two-part Spans placed half a cell off
		// the nodes. The Spans are chained into polylines of Point4d whose z comes from this
		// grid's corner and edge averages and whose w comes from the other grid's at the same
		// indices. The spacing comes from the first two columns, so the grid needs at least two
		// columns.
		Vector segments = new Vector();
		double[] cornerAvg = new double[4];
		double[] otherCornerAvg = new double[4];
		double[] edgeAvg = new double[4];
		double[] otherEdgeAvg = new double[4];
		double cellhalfwidth = (this.xCoords[1] - this.xCoords[0]) / 2.0F;
		
		// Between rows: data next to missing data
		for (int i = 0; i < this.lastRow; i++) 
		for (int j = 0; j <= this.lastCol; j++) 
		{
			// A horizontal edge half a cell above row i is added where exactly one of nodes (i, j)
			// and (i + 1, j) has data. Averages are taken at node (i, j), so when that node is the
			// empty one they fall back to its neighbours' values. The edge is cut at the node's x
			// so the middle point carries the edge average.
			boolean needSplit = false;
			if ((values[(i * (this.lastCol + 1) + j)] < 1E32F) 
			   	&& (values[((i + 1) * (this.lastCol + 1) + j)] > 1E32F))
				needSplit = true;
			if ((values[(i * (this.lastCol + 1) + j)] > 1E32F)
				 && (values[((i + 1) * (this.lastCol + 1) + j)] < 1E32F))
				needSplit = true;
			if (needSplit == true) 
			{
				Span  subsegment1 = new Span(this);
				Span  subsegment2 = new Span(this);
				averageCorners(i,j,cornerAvg);
				averageEdges(i,j,edgeAvg);
				// With other null, the other-grid arrays keep their initial zeros, so every w in
				// the outline is 0.
				if (other != null) 
				{
					other.averageCorners(i, j, otherCornerAvg);
					other.averageEdges(i, j, otherEdgeAvg);
				}
				Point4d start = new Point4d(originX + this.xCoords[j] - cellhalfwidth, originY + this.yCoords[i] + cellhalfwidth,
						cornerAvg[0], otherCornerAvg[0]);
				Point4d middle = new Point4d(originX + this.xCoords[j], originY + this.yCoords[i] + cellhalfwidth,
						edgeAvg[0], otherEdgeAvg[0]);
				Point4d end = new Point4d(originX + this.xCoords[j] + cellhalfwidth, originY + this.yCoords[i] + cellhalfwidth,
						cornerAvg[1], otherCornerAvg[1]);
				subsegment1.setStart(start);
				subsegment1.setEnd(middle);
				segments.add(subsegment1);
				subsegment2.setStart(middle);
				subsegment2.setEnd(end);
				segments.add(subsegment2);
			}
		}
		
		// Between columns: data next to missing data
		for (int i = 0; i <= this.lastRow; i++) 
		for (int j = 0; j < this.lastCol; j++) 
		{
				// A vertical edge half a cell right of column j is added where exactly one of
				// nodes (i, j) and (i, j + 1) has data. It runs from the upper corner through the
				// edge midpoint to the lower corner.
				boolean needSplit = false;
				if ((values[(i * (this.lastCol + 1) + j)] < 1E32F) 
				   	&& (values[(i * (this.lastCol + 1) + j + 1)] > 1E32F))
					needSplit = true;
				if ((values[(i * (this.lastCol + 1) + j)] > 1E32F)
					 && (values[(i * (this.lastCol + 1) + j + 1)] < 1E32F))
					needSplit = true;
			if (needSplit == true) 
			{
				Span  subsegment1 = new Span(this);
				Span  subsegment2 = new Span(this);
				averageCorners(i,j,cornerAvg);
				averageEdges(i,j,edgeAvg);
				if (other != null) 
				{
					other.averageCorners(i, j, otherCornerAvg);
					other.averageEdges(i, j, otherEdgeAvg);
				}
				Point4d start = new Point4d(originX + this.xCoords[j] + cellhalfwidth, originY + this.yCoords[i] + cellhalfwidth,
						cornerAvg[1], otherCornerAvg[1]);
				Point4d middle = new Point4d(originX + this.xCoords[j] + cellhalfwidth, originY + this.yCoords[i],
						edgeAvg[1], otherEdgeAvg[1]);
				Point4d end = new Point4d(originX + this.xCoords[j] + cellhalfwidth, originY + this.yCoords[i] - cellhalfwidth,
						cornerAvg[2], otherCornerAvg[2]);
				subsegment1.setStart(start);
				subsegment1.setEnd(middle);
				segments.add(subsegment1);
				subsegment2.setStart(middle);
				subsegment2.setEnd(end);
				segments.add(subsegment2);
			}
		}
		
		//Connecting the points of the first row
		int counter = 0;
		for (int j = 0; j <= this.lastCol; j++) 
			if ((values[(counter * (this.lastCol + 1) + j)] < 1E32F)) 
			{
				Span  subsegment1 = new Span(this);
				Span  subsegment2 = new Span(this);
				averageCorners(counter,j,cornerAvg);
				averageEdges(counter,j,edgeAvg);
				if (other != null) 
				{
					other.averageCorners(counter, j, otherCornerAvg);
					other.averageEdges(counter, j, otherEdgeAvg);
				}
				Point4d start = new Point4d(originX + this.xCoords[j] - cellhalfwidth, originY - cellhalfwidth,
						cornerAvg[3], otherCornerAvg[3]);
				Point4d middle = new Point4d(originX + this.xCoords[j], originY - cellhalfwidth,
						edgeAvg[2], otherEdgeAvg[2]);
				Point4d end = new Point4d(originX + this.xCoords[j] + cellhalfwidth, originY - cellhalfwidth,
						cornerAvg[2], otherCornerAvg[2]);
				subsegment1.setStart(start);
				subsegment1.setEnd(middle);
				segments.add(subsegment1);
				subsegment2.setStart(middle);
				subsegment2.setEnd(end);
				segments.add(subsegment2);
			}
	
		//Connecting the points of the last row
		counter = this.lastRow;
		for (int j = 0; j <= this.lastCol; j++) 
			if ((values[(counter * (this.lastCol + 1) + j)] < 1E32F)) 
			{
				Span  subsegment1 = new Span(this);
				Span  subsegment2 = new Span(this);
				averageCorners(counter,j,cornerAvg);
				averageEdges(counter,j,edgeAvg);
				if (other != null) 
				{
					other.averageCorners(counter, j, otherCornerAvg);
					other.averageEdges(counter, j, otherEdgeAvg);
				}
				Point4d start = new Point4d(originX + this.xCoords[j] - cellhalfwidth, originY + this.yCoords[counter] + cellhalfwidth,
						cornerAvg[0], otherCornerAvg[0]);
				Point4d middle = new Point4d(originX + this.xCoords[j], originY + this.yCoords[counter] + cellhalfwidth,
						edgeAvg[0], otherEdgeAvg[0]);
				Point4d end = new Point4d(originX + this.xCoords[j] + cellhalfwidth, originY + this.yCoords[counter] + cellhalfwidth,
						cornerAvg[1], otherCornerAvg[1]);
				subsegment1.setStart(start);
				subsegment1.setEnd(middle);
				segments.add(subsegment1);
				subsegment2.setStart(middle);
				subsegment2.setEnd(end);
				segments.add(subsegment2);
			}
		
		//Connecting the points of the first column
		counter = 0;
		for (int i = 0; i <= this.lastRow; i++) 
			if ((values[(i * (this.lastCol + 1) + counter)] < 1E32F)) 
			{
				Span  subsegment1 = new Span(this);
				Span  subsegment2 = new Span(this);
				averageCorners(i,counter,cornerAvg);
				averageEdges(i,counter,edgeAvg);
				if (other != null) 
				{
					other.averageCorners(i,counter, otherCornerAvg);
					other.averageEdges(i,counter, otherEdgeAvg);
				}
				Point4d start = new Point4d(originX + this.xCoords[counter] - cellhalfwidth, originY + this.yCoords[i] + cellhalfwidth,
						cornerAvg[0], otherCornerAvg[0]);
				Point4d middle = new Point4d(originX + this.xCoords[counter] - cellhalfwidth, originY + this.yCoords[i],
						edgeAvg[3], otherEdgeAvg[3]);
				Point4d end = new Point4d(originX + this.xCoords[counter] - cellhalfwidth, originY + this.yCoords[i] - cellhalfwidth,
						cornerAvg[3], otherCornerAvg[3]);
				subsegment1.setStart(start);
				subsegment1.setEnd(middle);
				segments.add(subsegment1);
				subsegment2.setStart(middle);
				subsegment2.setEnd(end);
				segments.add(subsegment2);
			}
		
		//Connecting the points of the last column
		counter = this.lastCol;
		for (int i = 0; i <= this.lastRow; i++) 
			if ((values[(i * (this.lastCol + 1) + counter)] < 1E32F)) 
			{
				Span  subsegment1 = new Span(this);
				Span  subsegment2 = new Span(this);
				averageCorners(i,counter,cornerAvg);
				averageEdges(i,counter,edgeAvg);
				if (other != null) 
				{
					other.averageCorners(i,counter, otherCornerAvg);
					other.averageEdges(i,counter, otherEdgeAvg);
				}
				Point4d start = new Point4d(originX + this.xCoords[counter] + cellhalfwidth, originY + this.yCoords[i] + cellhalfwidth,
						cornerAvg[1], otherCornerAvg[1]);
				Point4d middle = new Point4d(originX + this.xCoords[counter] + cellhalfwidth, originY + this.yCoords[i],
						edgeAvg[1], otherEdgeAvg[1]);
				Point4d end = new Point4d(originX + this.xCoords[counter] + cellhalfwidth, originY + this.yCoords[i] - cellhalfwidth,
						cornerAvg[2], otherCornerAvg[2]);
				subsegment1.setStart(start);
				subsegment1.setEnd(middle);
				segments.add(subsegment1);
				subsegment2.setStart(middle);
				subsegment2.setEnd(end);
				segments.add(subsegment2);
			}
		
		Point2D.Double curS = new Point2D.Double();
		Point2D.Double curE = new Point2D.Double();
		Vector contours = new Vector();
		// Chaining works as in extractContour, but on Span ends and with the Span's own Point4d
		// objects. The loop stops when one segment is left, and chains of only two points are not
		// kept.
		while (segments.size() > 1) 
		{
			Vector chain = new Vector();
			Point4d p1 = ((Span)segments.get(0)).start;
			Point4d p2 = ((Span)segments.get(0)).end;
			curS.x = p1.x;
			curS.y = p1.y;
			curE.x = p2.x;
			curE.y = p2.y;
			chain.add(p1);
			chain.add(p2);
			segments.removeElementAt(0);
			boolean modified = true;
			final double epsilon = 0.000001;
			while (modified == true) {
				modified = false;
				for (int i = 0; i < segments.size(); i++) 
				{
					 Point4d s1 = ((Span)segments.get(i)).start;
					 Point4d s2 = ((Span)segments.get(i)).end;
					if ((Math.abs(curS.x -s1.x) < epsilon)
							&& (Math.abs(curS.y -s1.y) < epsilon)) {
						modified = true;
						chain.insertElementAt(s2, 0);
						curS.x = s2.x;
						curS.y = s2.y;
						segments.removeElementAt(i);
						break;
					}
					if ((Math.abs(curS.x -s2.x) < epsilon)
							&& (Math.abs(curS.y -s2.y) < epsilon)) {
						modified = true;
						chain.insertElementAt(s1, 0);
						curS.x = s1.x;
						curS.y = s1.y;
						segments.removeElementAt(i);
						break;
					}
					if ((Math.abs(curE.x -s1.x) < epsilon)
							&& (Math.abs(curE.y -s1.y) < epsilon)) {
						modified = true;
						chain.add(s2);
						curE.x = s2.x;
						curE.y = s2.y;
						segments.removeElementAt(i);
						break;
					}
					if ((Math.abs(curE.x -s2.x) < epsilon)
							&& (Math.abs(curE.y -s2.y) < epsilon)) {
						modified = true;
						chain.add(s1);
						curE.x = s1.x;
						curE.y = s1.y;
						segments.removeElementAt(i);
						break;
					}
				}
			}// ende der while calculation
			if (chain.size() > 2) {
				contours.add(chain);
			}
			
		}
		
		return contours;
	}// end of outline calculation

	// Marks the cells and cell edges crossed by the triangles of the mesh
	public void markIntersections(TriangleMesh mesh) {
		// Tests every triangle of the mesh against the full cells under its x-y box and records
		// the hits in cellMask, triangleMaskA and triangleMaskB. These must exist already, through
		// initFlags or the setters, because bits are only ever set, never cleared. buildMesh then
		// leaves the marked cells out.
		double[] hitStart = new double[3];
		double[] hitEnd = new double[3];
		double[] t0 = new double[3];
		double[] t1 = new double[3];
		double[] t2 = new double[3];
		double[] p00 = new double[3];
		double[] p01 = new double[3];
		double[] p11 = new double[3];
		double[] p10 = new double[3];
		boolean[] coplanar = new boolean[1];
		Point3d[] triangles = mesh.getTriangleVertices();
		for (int i = 0; i < triangles.length; i += 3) {
			// The triangle's x-y box limits the cells tested.
			double lowX = triangles[i].x;
			double lowY = triangles[i].y;
			double lowZ = triangles[i].z;
			double highX = triangles[i].x;
			double highY = triangles[i].y;
			double highZ = triangles[i].z;
			if (triangles[i + 1].x < lowX)
				lowX = triangles[i + 1].x;
			if (triangles[i + 1].y < lowY)
				lowY = triangles[i + 1].y;
			if (triangles[i + 1].z < lowZ)
				lowZ = triangles[i + 1].z;
			if (triangles[i + 1].x > highX)
				highX = triangles[i + 1].x;
			if (triangles[i + 1].y > highY)
				highY = triangles[i + 1].y;
			if (triangles[i + 1].z > highZ)
				highZ = triangles[i + 1].z;
			if (triangles[i + 2].x < lowX)
				lowX = triangles[i + 2].x;
			if (triangles[i + 2].y < lowY)
				lowY = triangles[i + 2].y;
			if (triangles[i + 2].z < lowZ) {
				double thirdZ = triangles[i + 2].z;
			}
			if (triangles[i + 2].x > highX)
				highX = triangles[i + 2].x;
			if (triangles[i + 2].y > highY)
				highY = triangles[i + 2].y;
			if (triangles[i + 2].z > highZ) {
				double thirdZ = triangles[i + 2].z;
			}
			// The step is taken between columns 1 and 2 (rows 1 and 2), so at least three of each
			// are needed. Example: lowX - originX = 23 and highX - originX = 47 at step 10 give
			// colStart 2 and colEnd 6, so columns 2 to 5 are tested. The ends are clamped to 0 and
			// to the last index, and since colEnd is exclusive, col + 1 stays inside.
			float stepX = xCoords[2] - xCoords[1];
			float stepY = yCoords[2] - yCoords[1];
			int colStart = (int) MathUtil.round((lowX - originX) / stepX, 0);
			int colEnd = (int) MathUtil.round((highX - originX) / stepX, 0) + 1;
			if (colStart < 0)
				colStart = 0;
			int rowStart = (int) MathUtil.round((lowY - originY) / stepY, 0);
			int rowEnd = (int) MathUtil.round((highY - originY) / stepY, 0) + 1;
			if (rowStart < 0)
				rowStart = 0;
			if (colEnd > xCoords.length - 1)
				colEnd = xCoords.length - 1;
			if (rowEnd > yCoords.length - 1)
				rowEnd = yCoords.length - 1;
			t0[0] = triangles[i].x;
			t0[1] = triangles[i].y;
			t0[2] = triangles[i].z;
			t1[0] = triangles[i + 1].x;
			t1[1] = triangles[i + 1].y;
			t1[2] = triangles[i + 1].z;
			t2[0] = triangles[i + 2].x;
			t2[1] = triangles[i + 2].y;
			t2[2] = triangles[i + 2].z;
			// Only cells with data at all four corners are tested, as the two triangles (p00, p01,
			// p11) and (p00, p11, p10).
			for (int col = colStart; col < colEnd; col++) {
				for (int row = rowStart; row < rowEnd; row++) {
					if (values[row * (lastCol + 1) + col] < 1E32 && values[(row + 1) * (lastCol + 1) + col] < 1E32
							&& values[row * (lastCol + 1) + col + 1] < 1E32
							&& values[(row + 1) * (lastCol + 1) + col + 1] < 1E32) {
						p00[0] = originX + xCoords[col];
						p00[1] = originY + yCoords[row];
						p00[2] = values[row * (lastCol + 1) + col];
						p01[0] = originX + xCoords[col];
						p01[1] = originY + yCoords[row + 1];
						p01[2] = values[(row + 1) * (lastCol + 1) + col];
						p11[0] = originX + xCoords[col + 1];
						p11[1] = originY + yCoords[row + 1];
						p11[2] = values[(row + 1) * (lastCol + 1) + col + 1];
						p10[0] = originX + xCoords[col + 1];
						p10[1] = originY + yCoords[row];
						p10[2] = values[row * (lastCol + 1) + col + 1];
						if (GeometryUtil.intersectTriangles(t0, t1, t2, p00, p01, p11, coplanar, hitStart, hitEnd)) {
							// A hit marks the cell at its lower-left node. Each cell edge the
							// triangle crosses marks a node: in triangleMaskA for edges running in
							// y at columns col and col + 1, in triangleMaskB for edges running in
							// x at rows row and row + 1.
							cellMask.set(row * (lastCol + 1) + col);
							if (GeometryUtil.edgeHitsTriangle(p00[0], p00[1], p00[2], p01[0], p01[1], p01[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskA.set(row * (lastCol + 1) + col);
							}
							if (GeometryUtil.edgeHitsTriangle(p10[0], p10[1], p10[2], p11[0], p11[1], p11[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskA.set(row * (lastCol + 1) + col + 1);
							}
							if (GeometryUtil.edgeHitsTriangle(p00[0], p00[1], p00[2], p10[0], p10[1], p10[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskB.set(row * (lastCol + 1) + col);
							}
							if (GeometryUtil.edgeHitsTriangle(p01[0], p01[1], p01[2], p11[0], p11[1], p11[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskB.set((row + 1) * (lastCol + 1) + col);
							}
						}
						if (GeometryUtil.intersectTriangles(t0, t1, t2, p00, p11, p10, coplanar, hitStart, hitEnd)) {
							cellMask.set(row * (lastCol + 1) + col);
							if (GeometryUtil.edgeHitsTriangle(p00[0], p00[1], p00[2], p01[0], p01[1], p01[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskA.set(row * (lastCol + 1) + col);
							}
							if (GeometryUtil.edgeHitsTriangle(p10[0], p10[1], p10[2], p11[0], p11[1], p11[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskA.set(row * (lastCol + 1) + col + 1);
							}
							if (GeometryUtil.edgeHitsTriangle(p00[0], p00[1], p00[2], p10[0], p10[1], p10[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskB.set(row * (lastCol + 1) + col);
							}
							if (GeometryUtil.edgeHitsTriangle(p01[0], p01[1], p01[2], p11[0], p11[1], p11[2],
									triangles[i], triangles[i + 1], triangles[i + 2])) {
								triangleMaskB.set((row + 1) * (lastCol + 1) + col);
							}
						}
					}
				}
			}
		}
	}

	// Recomputes the z range from the values; the flag is not used
	public void recomputeRange(boolean force) {
		// With no value below 1E32 both ends end up 1E33. The call also resets the normal range,
		// so the normals are computed again on the next getter call.
		minZ = 1E33F;
		maxZ = -1E33F;
		for (int i = 0; i < pointCount; ++i) {
			if (values[i] < 1E32F) {
				if (values[i] > maxZ)
					maxZ = values[i];
				if (values[i] < minZ)
					minZ = values[i];
			}
		}
		if (minZ == 1E33F)
			maxZ = 1E33F;
		resetBounds();
	}

	// Collects the range of the normals of all nodes
	public void computeNormals() {
		// Resets the normal range, then widens it with every node through accumulateNormal; nodes
		// without data or without a usable neighbour pair leave it unchanged.
		resetBounds();
		for (int i = 0; i < lastRow + 1; i++) {
			for (int j = 0; j < lastCol + 1; j++) {
				accumulateNormal(j, i);
			}
		}
	}

	// Averaged normal of the node from its neighbour triangles, null without data
	public Vector3f computeNormal(int x, int y) {
		// Positions use the offsets without the origin, which does not change the normal's
		// direction. Each of the pairs (left, up), (down, left), (right, down) and (up, right)
		// with data forms a triangle with the node. The pairs are passed in the same turning
		// order, so their normals face the same side. The sum is divided by the count and
		// normalized. It returns null for a node without data or without any such pair.
		Vector3f normal = new Vector3f();
		int count = 0;
		cornerPos[0] = xCoords[x];
		cornerPos[2] = values[y * (lastCol + 1) + x];
		cornerPos[1] = yCoords[y];
		if (cornerPos[2] > 1E32)
			return null;
		// The neighbour z values are reset so that an edge node cannot reuse a neighbour left in
		// the shared arrays by the previous call.
		leftNeighbor[2] = 1E33;
		rightNeighbor[2] = 1E33;
		upNeighbor[2] = 1E33;
		downNeighbor[2] = 1E33;
		if (x > 0) {
			leftNeighbor[0] = xCoords[x - 1];
			leftNeighbor[2] = values[y * (lastCol + 1) + x - 1];
			leftNeighbor[1] = yCoords[y];
		}
		if (x < lastCol) {
			rightNeighbor[0] = xCoords[x + 1];
			rightNeighbor[2] = values[y * (lastCol + 1) + x + 1];
			rightNeighbor[1] = yCoords[y];
		}
		if (y < lastRow) {
			upNeighbor[0] = xCoords[x];
			upNeighbor[2] = values[(y + 1) * (lastCol + 1) + x];
			upNeighbor[1] = yCoords[y + 1];
		}
		if (y > 0) {
			downNeighbor[0] = xCoords[x];
			downNeighbor[2] = values[(y - 1) * (lastCol + 1) + x];
			downNeighbor[1] = yCoords[y - 1];
		}
		if (leftNeighbor[2] < 1E32 && upNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, leftNeighbor, upNeighbor, tmpNormal);
			normal.x = tmpNormal.x;
			normal.y = tmpNormal.y;
			normal.z = tmpNormal.z;
			count++;
		}
		if (leftNeighbor[2] < 1E32 && downNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, downNeighbor, leftNeighbor, tmpNormal);
			normal.x += tmpNormal.x;
			normal.y += tmpNormal.y;
			normal.z += tmpNormal.z;
			count++;
		}
		if (rightNeighbor[2] < 1E32 && downNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, rightNeighbor, downNeighbor, tmpNormal);
			normal.x += tmpNormal.x;
			normal.y += tmpNormal.y;
			normal.z += tmpNormal.z;
			count++;
		}
		if (rightNeighbor[2] < 1E32 && upNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, upNeighbor, rightNeighbor, tmpNormal);
			normal.x += tmpNormal.x;
			normal.y += tmpNormal.y;
			normal.z += tmpNormal.z;
			count++;
		}
		if (count == 0)
			return null;
		normal.x /= (float) count;
		normal.y /= (float) count;
		normal.z /= (float) count;
		normal.normalize();
		return normal;
	}

	// Side walls along the outline between the heights of this grid and the other grid
	public Vector buildEdgeWall(ElevationGrid other) {
		// For each outline segment p1 to p2, a wall quad joins top points at z (this grid) to
		// bottom points at w (the other grid). It is stored as triangles (top1, top2, bottom1) and
		// (top2, bottom2, bottom1). The fourth coordinate becomes the running distance along the
		// outline: segments of length 5 and 5 give 0, 5 and 10. Segments whose bottoms lack data
		// add no triangles but still advance the distance.
		Vector outlines = buildEdgePolylines(other);
		Vector triangles = new Vector();
		if (outlines != null) {
			for (int i = 0; i < outlines.size(); i++) {
				Vector outline = (Vector) outlines.get(i);
				double distance = 0.0;
				for (int j = 0; j < outline.size() - 1; j++) {
					Point4d p1 = (Point4d) outline.get(j);
					Point4d p2 = (Point4d) outline.get(j + 1);
					Point4d top1 = new Point4d(p1.x, p1.y, p1.z, distance);
					double length = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
					Point4d top2 = new Point4d(p2.x, p2.y, p2.z, distance + length);
					Point4d bottom1 = new Point4d(p1.x, p1.y, p1.w, distance);
					Point4d bottom2 = new Point4d(p2.x, p2.y, p2.w, distance + length);
					if (bottom1.z < 1E32F && bottom2.z < 1E32F) {
						triangles.add(top1);
						triangles.add(top2);
						triangles.add(bottom1);
						triangles.add(top2);
						triangles.add(bottom2);
						triangles.add(bottom1);
					}
					distance += length;
				}
			}
			return triangles;
		}
		return triangles;
	}

	// Adds the normal of the node to the normal range
	public void accumulateNormal(int x, int y) {
		// Works like computeNormal but reaches neighbours through the flat index (±1 for columns,
		// ±(lastCol + 1) for rows) and writes into accumNormal, then widens minNormal and
		// maxNormal.
		int count = 0;
		int index = y * (lastCol + 1) + x;
		cornerPos[0] = xCoords[x];
		cornerPos[2] = values[index];
		cornerPos[1] = yCoords[y];
		if (cornerPos[2] > 1E32)
			return;
		leftNeighbor[2] = 1E33;
		rightNeighbor[2] = 1E33;
		upNeighbor[2] = 1E33;
		downNeighbor[2] = 1E33;
		if (x > 0) {
			leftNeighbor[0] = xCoords[x - 1];
			leftNeighbor[2] = values[index - 1];
			leftNeighbor[1] = yCoords[y];
		}
		if (x < lastCol) {
			rightNeighbor[0] = xCoords[x + 1];
			rightNeighbor[2] = values[index + 1];
			rightNeighbor[1] = yCoords[y];
		}
		if (y < lastRow) {
			upNeighbor[0] = xCoords[x];
			upNeighbor[2] = values[index + (lastCol + 1)];
			upNeighbor[1] = yCoords[y + 1];
		}
		if (y > 0) {
			downNeighbor[0] = xCoords[x];
			downNeighbor[2] = values[index - (lastCol + 1)];
			downNeighbor[1] = yCoords[y - 1];
		}
		if (leftNeighbor[2] < 1E32 && upNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, leftNeighbor, upNeighbor, tmpNormal);
			accumNormal.x = tmpNormal.x;
			accumNormal.y = tmpNormal.y;
			accumNormal.z = tmpNormal.z;
			count++;
		}
		if (leftNeighbor[2] < 1E32 && downNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, downNeighbor, leftNeighbor, tmpNormal);
			accumNormal.x += tmpNormal.x;
			accumNormal.y += tmpNormal.y;
			accumNormal.z += tmpNormal.z;
			count++;
		}
		if (rightNeighbor[2] < 1E32 && downNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, rightNeighbor, downNeighbor, tmpNormal);
			accumNormal.x += tmpNormal.x;
			accumNormal.y += tmpNormal.y;
			accumNormal.z += tmpNormal.z;
			count++;
		}
		if (rightNeighbor[2] < 1E32 && upNeighbor[2] < 1E32) {
			NormalCalculator.computeNormalInto(cornerPos, upNeighbor, rightNeighbor, tmpNormal);
			accumNormal.x += tmpNormal.x;
			accumNormal.y += tmpNormal.y;
			accumNormal.z += tmpNormal.z;
			count++;
		}
		if (count == 0)
			return;
		accumNormal.x /= (float) count;
		accumNormal.y /= (float) count;
		accumNormal.z /= (float) count;
		accumNormal.normalize();
		// Taking the absolute z makes normals facing down count like those facing up; maxNormal.z
		// is then held within -1 and 1.
		accumNormal.z = Math.abs(accumNormal.z);
		if (accumNormal.x < minNormal.x)
			minNormal.x = accumNormal.x;
		if (accumNormal.y < minNormal.y)
			minNormal.y = accumNormal.y;
		if (accumNormal.z < minNormal.z)
			minNormal.z = accumNormal.z;
		if (accumNormal.x > maxNormal.x)
			maxNormal.x = accumNormal.x;
		if (accumNormal.y > maxNormal.y)
			maxNormal.y = accumNormal.y;
		if (accumNormal.z > maxNormal.z)
			maxNormal.z = accumNormal.z;
		if (maxNormal.z > 1.0)
			maxNormal.z = 1.0;
		if (maxNormal.z < -1.0)
			maxNormal.z = -1.0;
	}

	public void updateRange() {
		recomputeRange(false);
	}

	public ElevationGrid copy() {
		// The new grid gets its own height array but shares xCoords and yCoords. Mask, masks,
		// label, source name and cached mesh are not carried over.
		float[] copied = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			copied[i] = values[i];
		}
		return new ElevationGrid(xCoords, yCoords, originX, originY, copied);
	}

	// Clips the polylines to the data area and drapes the inner parts onto the grid
	public final Vector drapePolylines(Vector polylines, Vector outside) {
		// Cuts the polylines at the region outline and lays the pieces inside onto the surface,
		// adding a point where they cross each grid line. Pieces outside go to outside. Only
		// points with data are kept in the returned polylines, and one-point results are dropped.
		if (region == null)
			getRegion();
		Vector inside = new Vector();
		Vector converted = new Vector();
		for (int i = 0; i < polylines.size(); i++) {
			converted.add(GeometryUtil.toPoint2DVector((Vector) polylines.get(i)));
		}
		Vector draped = new Vector();
		// A null outside gets a local list, so the pieces outside the region are then lost to the
		// caller.
		if (outside == null)
			outside = new Vector();
		splitSegmentsByRegion(converted, inside, outside);
		if (inside.size() > 0) {
			if (debug)
				System.out.println(" Inside segments = " + inside.size());
			for (int i = 0; i < inside.size(); i++) {
				Vector polyline = splitAtGridLines((Vector) inside.get(i), false);
				if (polyline != null && polyline.size() > 1) {
					draped.add(polyline);
				}
			}
			return draped;
		}
		return draped;
	}

	public BitVector getCellMask() {
		return cellMask;
	}

	public BitVector getTriangleMaskA() {
		return triangleMaskA;
	}

	public BitVector getTriangleMaskB() {
		return triangleMaskB;
	}

	public Vector getContours() {
		// Built once from the outline without a second grid and kept, so all w values are 0 and
		// later height changes do not reach it.
		if (cachedContours == null)
			cachedContours = buildEdgePolylines((ElevationGrid) null);
		return cachedContours;
	}

	public float getCellSize() {
		// Assumes even spacing and at least two columns; sampleGridNode and the writers use it as
		// the spacing on both axes.
		return xCoords[1] - xCoords[0];
	}
	
	// Sets the flags of the eight neighbours that lie outside or have no data; true if any is set
	private boolean computeBoundaryFlags(int r, int c, boolean[] flags) {
		// Flag layout around node (r, c), with row r + 1 above: 0 upper-left, 1 above, 2
		// upper-right, 3 right, 4 lower-right, 5 below, 6 lower-left, 7 left. A flag is set when
		// that neighbour lies past the grid edge or has no data. Diagonals are checked from both
		// the column side and the row side with the same result. A node without data returns false
		// and leaves flags as they were.
		if (values[(r * (this.lastCol + 1) + c)] < 1E32) {
			for (int i = 0; i < 8; i++)
				flags[i] = false;
			boolean hasNoData = false;
			
			if (c == 0) {
				flags[0] = true;
				flags[7] = true;
				flags[6] = true;
			} else {
				if (r == this.lastRow)
					flags[0] = true;
				else {
					if (values[((r + 1) * (this.lastCol + 1) + c - 1)] > 1E32)
						flags[0] = true;
				}
				
				if (values[(r * (this.lastCol + 1) + c - 1)] > 1E32)
				{
					flags[7] = true;
				}
				
				if (r == 0)
					flags[6] = true;
				else {
					if (values[((r - 1) * (this.lastCol + 1) + c - 1)] > 1E32)
						flags[6] = true;
				}
			}
			
			if (c == this.lastCol) {
				flags[2] = true;
				flags[3] = true;
				flags[4] = true;
			} else {
				if (r == this.lastRow)
					flags[2] = true;
				else {
					if (values[((r + 1) * (this.lastCol + 1) + c + 1)] > 1E32)
						flags[2] = true;
				}
				if (values[(r * (this.lastCol + 1) + c + 1)] > 1E32) {
					flags[3] = true;
				}
				if (r == 0)
					flags[4] = true;
				else {
					if (values[((r - 1) * (this.lastCol + 1) + c + 1)] > 1E32) {
						flags[4] = true;
					}
				}
			}
			
			if (r == this.lastRow) {
				flags[0] = true;
				flags[1] = true;
				flags[2] = true;
			} else {
				if (c == 0)
					flags[0] = true;
				else {
					if (values[((r + 1) * (this.lastCol + 1) + c - 1)] > 1E32) {
						flags[0] = true;
					}
				}
				
				if (values[((r + 1) * (this.lastCol + 1) + c)] > 1E32) {	
					flags[1] = true;
				}
				if (c == this.lastCol)
					flags[2] = true;
				else {
					if (values[((r + 1) * (this.lastCol + 1) + c + 1)] > 1E32) {
						flags[2] = true;
					}
				}
			}
			
			if (r == 0) {
				flags[4] = true;
				flags[5] = true;
				flags[6] = true;
			} else {
				if (c == 0)
					flags[6] = true;
				else {
					if (values[((r - 1) * (this.lastCol + 1) + c - 1)] > 1E32)
						flags[6] = true;
				}
				if (values[((r - 1) * (this.lastCol + 1) + c)] > 1E32) {
					flags[5] = true;
				}
				if (c == this.lastCol)
					flags[4] = true;
				else {
					if (values[((r - 1) * (this.lastCol + 1) + c + 1)] > 1E32)
						flags[4] = true;
				}
			}

			if ((flags[0] == true) || (flags[1] == true) || (flags[2] == true) || (flags[3] == true)
					|| (flags[4] == true) || (flags[5] == true) || (flags[6] == true) || (flags[7] == true)) {
				hasNoData = true;
			}
			return hasNoData;
		}

		return false;
	}


	/**
	 * Builds the mesh once and then returns the same batch; releaseMesh must run before height
	 * changes show.
	 */
	public VertexBatch buildMesh() {
		// Computes the mesh of the grid: border quads next to missing data, then the regular cells
		if(cachedMesh != null) 
			return cachedMesh;
		// The border corners are collected anew, so addTexCoords and intersectTriangles always see
		// the quads of the current mesh.
		cellVertices = new Vector();
		boolean hasBoundary = false;
		boolean flags1[] = new boolean[8];
		boolean needTriMask[] = new boolean[4];
		double[] avCornerHeights = new double[4];
		double[] avEdgeHeights = new double[4];
		int numTriangles = 0;
		// Half the spacing of the first two columns, the reach of each border quad from its node.
		double offsetRand = (xCoords[1] - xCoords[0]) / 2.0F;

		for (int i = 0; i <= lastRow; i++) {
			for (int j = 0; j <= lastCol; j++) {
				if (values[(i * (lastCol + 1) + j)] < 1E32) {
					needTriMask[0] = false;
					needTriMask[1] = false;
					needTriMask[2] = false;
					needTriMask[3] = false;
					// Quadrant 0 (upper-left) is needed when the left, upper-left or upper
					// neighbour is missing. Quadrant 1 (upper-right) is needed for upper,
					// upper-right or right, quadrant 2 (lower-right) for right, lower-right or
					// lower, and quadrant 3 (lower-left) for lower, lower-left or left.
					hasBoundary = computeBoundaryFlags(i, j, flags1);
					if (hasBoundary == true) {
						if ((flags1[7] == true) || (flags1[0] == true) || (flags1[1] == true))
							needTriMask[0] = true;
						if ((flags1[1] == true) || (flags1[2] == true) || (flags1[3] == true))
							needTriMask[1] = true;
						if ((flags1[3] == true) || (flags1[4] == true) || (flags1[5] == true))
							needTriMask[2] = true;
						if ((flags1[5] == true) || (flags1[6] == true) || (flags1[7] == true))
							needTriMask[3] = true;
						// When all four quadrants are needed, one flat quad at the node's height
						// covers the node's whole cell.
						if ((needTriMask[0] == true) && (needTriMask[1] == true) && (needTriMask[2] == true) 
								&& (needTriMask[3] == true)) {
							cellVertices.add(new Point3d (originX + xCoords[j] - offsetRand, originY + yCoords[i]
									- offsetRand, values[(i * (lastCol + 1) + j)]));
							cellVertices.add(new Point3d (originX + xCoords[j] - offsetRand, originY + yCoords[i]
									+ offsetRand, values[(i * (lastCol + 1) + j)]));
							cellVertices.add(new Point3d (originX + xCoords[j] + offsetRand, originY + yCoords[i]
									+ offsetRand, values[(i * (lastCol + 1) + j)]));
							cellVertices.add(new Point3d (originX + xCoords[j] + offsetRand, originY + yCoords[i]
									- offsetRand, values[(i * (lastCol + 1) + j)]));
							// This counts quads, not triangles: the batch below takes 3 * 4 floats
							// per count, one x, y, z for each of four vertices.
							numTriangles++;
						}else{
							// Each needed quadrant becomes a quad from the node over the edge
							// midpoints to the corner, with heights from averageEdges and
							// averageCorners. Quadrants not needed have data on all three
							// neighbours, so a regular cell covers them.
							averageCorners(i, j, avCornerHeights);
							averageEdges(i, j, avEdgeHeights);
							if (needTriMask[0] == true) {
								cellVertices.add(new Point3d (originX + xCoords[j] - offsetRand, originY + yCoords[i],
										avEdgeHeights[3]));
								cellVertices.add(new Point3d (originX + xCoords[j] - offsetRand, originY + yCoords[i]
										+ offsetRand, avCornerHeights[0]));
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i] + offsetRand,
										avEdgeHeights[0]));
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i],values[(i * (lastCol + 1) + j)]));
								numTriangles++;
							}
							if (needTriMask[1] == true) {
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i],values[(i * (lastCol + 1) + j)]));
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i] + offsetRand,
										avEdgeHeights[0]));
								cellVertices.add(new Point3d (originX + xCoords[j] + offsetRand, originY + yCoords[i]
										+ offsetRand, avCornerHeights[1]));
								cellVertices.add(new Point3d (originX + xCoords[j] + offsetRand, originY + yCoords[i],
										avEdgeHeights[1]));
								numTriangles++;
							}
							if (needTriMask[2] == true) {
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i], values[(i * (lastCol + 1) + j)]));
								cellVertices.add(new Point3d (originX + xCoords[j] + offsetRand, originY + yCoords[i],
										avEdgeHeights[1]));
								cellVertices.add(new Point3d (originX + xCoords[j] + offsetRand, originY + yCoords[i]
										- offsetRand, avCornerHeights[2]));
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i] - offsetRand,
										avEdgeHeights[2]));
								numTriangles++;
							}
							if (needTriMask[3] == true) {
								cellVertices.add(new Point3d(originX + xCoords[j], originY + yCoords[i], values[(i * (lastCol + 1) + j)]));
								cellVertices.add(new Point3d (originX + xCoords[j], originY + yCoords[i] - offsetRand,
										avEdgeHeights[2]));
								cellVertices.add(new Point3d (originX + xCoords[j] - offsetRand, originY + yCoords[i]
										- offsetRand, avCornerHeights[3]));
								cellVertices.add(new Point3d (originX + xCoords[j] - offsetRand, originY + yCoords[i],
										avEdgeHeights[3]));
								numTriangles++;
							}
						}	
					}
				}
			}
		}

		// Regular cells with data at all four corners
		for (int i = 0; i < this.lastRow; i++) {
			for (int j = 0; j < this.lastCol; j++) {
				if ((values[(i * (lastCol + 1) + j)] < 1E32)
						&& (values[((i + 1) * (lastCol + 1) + j)] < 1E32)
						&& (values[(i * (lastCol + 1) + j + 1)] < 1E32)
						&& (values[((i + 1) * (lastCol + 1) + j + 1)] < 1E32)) {
					// Cells marked in cellMask by markIntersections are left out of the count here
					// and of the vertex loop below.
					if ((cellMask == null) || (cellMask.isSet(i * (lastCol + 1) + j) == false)) {
						numTriangles++;
					}
				}
			}
		}

		cachedMesh = new VertexBatch ((3 * 4) * numTriangles, VertexBatch .MODE_SMOOTH,VertexBatch .MODE_SOLID);
		// Border quads get flat normals: the first three vertices share the normal of (p0, p1,
		// p2), and the fourth takes that of (p1, p2, p3).
		for (int i = 0; i < cellVertices.size(); i += 4) {
			Point3d p0 = (Point3d) cellVertices.get(i);
			cachedMesh.addVertexX(p0.x);
			cachedMesh.addVertexY(p0.y);
			cachedMesh.addVertexZ(p0.z);
			Point3d p1 = (Point3d) cellVertices.get(i + 1);
			cachedMesh.addVertexX(p1.x);
			cachedMesh.addVertexY(p1.y);
			cachedMesh.addVertexZ(p1.z);
			Point3d p2 = (Point3d) cellVertices.get(i + 2);
			cachedMesh.addVertexX(p2.x);
			cachedMesh.addVertexY(p2.y);
			cachedMesh.addVertexZ(p2.z);
			Point3d p3 = (Point3d) cellVertices.get(i + 3);
			cachedMesh.addVertexX(p3.x);
			cachedMesh.addVertexY(p3.y);
			cachedMesh.addVertexZ(p3.z);
			Vector3f faceNormal = NormalCalculator.computeNormal(p0, p1, p2);
			cachedMesh.addNormal(faceNormal.x);
			cachedMesh.addNormal(faceNormal.y);
			cachedMesh.addNormal(faceNormal.z);
			cachedMesh.addNormal(faceNormal.x);
			cachedMesh.addNormal(faceNormal.y);
			cachedMesh.addNormal(faceNormal.z);
			cachedMesh.addNormal(faceNormal.x);
			cachedMesh.addNormal(faceNormal.y);
			cachedMesh.addNormal(faceNormal.z);
			Vector3f faceNormal2 = NormalCalculator.computeNormal(p1, p2, p3);
			cachedMesh.addNormal(faceNormal2.x);
			cachedMesh.addNormal(faceNormal2.y);
			cachedMesh.addNormal(faceNormal2.z);
		}

		Vector3f normal = new Vector3f();
		Point3d a = new Point3d();
		Point3d b = new Point3d();
		Point3d c = new Point3d();
		Point3d d = new Point3d();
		// Regular cells get per-node normals. Each corner of a full cell has two neighbours with
		// data inside that cell that form one of computeNormal's pairs, so no null comes back
		// here.
		for (int i = 0; i < lastRow; i++) {
			for (int j = 0; j < lastCol; j++) {
				if ((values[(i * (lastCol + 1) + j)] < 1E32)
						&& (values[((i + 1) * (lastCol + 1) + j)] < 1E32)
						&& (values[(i * (lastCol + 1) + j + 1)] < 1E32)
						&& (values[((i + 1) * (lastCol + 1) + j + 1)] < 1E32)) {
					if ((cellMask == null) || (cellMask.isSet(i * (lastCol + 1) + j) == false)) {
						a.x = originX + xCoords[j];
						a.y = originY + yCoords[i];
						a.z = values[(i * (lastCol + 1) + j)];
						b.x = originX + xCoords[j];
						b.y = originY + yCoords[i + 1];
						b.z = values[((i + 1) * (lastCol + 1) + j)];
						c.x = originX + xCoords[j + 1];
						c.y = originY + yCoords[i + 1];
						c.z = values[((i + 1) * (lastCol + 1) + j + 1)];
						d.x = originX + xCoords[(j + 1)];
						d.y = originY + yCoords[i];
						d.z = values[(i * (lastCol + 1) + j + 1)];
						cachedMesh.addVertexX(a.x);
						cachedMesh.addVertexY(a.y);
						cachedMesh.addVertexZ(a.z);
						cachedMesh.addVertexX(b.x);
						cachedMesh.addVertexY(b.y);
						cachedMesh.addVertexZ(b.z);
						cachedMesh.addVertexX(c.x);
						cachedMesh.addVertexY(c.y);
						cachedMesh.addVertexZ(c.z);
						cachedMesh.addVertexX(d.x);
						cachedMesh.addVertexY(d.y);
						cachedMesh.addVertexZ(d.z);
						// The normals follow the vertex order a (i, j), b (i + 1, j), c (i + 1, j
						// + 1), d (i, j + 1).
						normal = computeNormal(j, i);
						cachedMesh.addNormal(normal.x);
						cachedMesh.addNormal(normal.y);
						cachedMesh.addNormal(normal.z);
						normal = computeNormal(j, i + 1);
						cachedMesh.addNormal(normal.x);
						cachedMesh.addNormal(normal.y);
						cachedMesh.addNormal(normal.z);
						normal = computeNormal(j+1, i+1);
						cachedMesh.addNormal(normal.x);
						cachedMesh.addNormal(normal.y);
						cachedMesh.addNormal(normal.z);
						normal = computeNormal(j+1, i);
						cachedMesh.addNormal(normal.x);
						cachedMesh.addNormal(normal.y);
						cachedMesh.addNormal(normal.z);
					}
				}
			}
		}
		// The batch is rewound so its first reader starts at the first vertex.
		cachedMesh.rewindAll();
		return cachedMesh;
	}
	
	/**
	 * Gives the interpolated height at (x, y), or 1E33 where no cell is found or a corner lacks
	 * data.
	 */
	public final double sampleAt(double x, double y) {
		this.probe.x = (float) x;
		this.probe.y = (float) y;
		this.probe.z = 1E33F;
		interpolate(this.probe);
		return this.probe.z;
	}
	
	public final double sampleAt(float x, float y) {
		this.probe.x = x;
		this.probe.y = y;
		this.probe.z = 1E33F;
		interpolate(this.probe);
		return this.probe.z;
	}
	
	/**
	 * Gives the height of the node whose cell (node ± half a spacing) holds the point, or 1E33
	 * outside.
	 */
	public final double sampleNearest(double x, double y) {
		this.probe.x = x;
		this.probe.y = y;
		this.probe.z = 1E33F;
		sampleGridNode(this.probe);
		return this.probe.z;
	}
	
	// Adds the crossings with the grid lines to the polyline and gives every point its height
	private Vector splitAtGridLines(Vector seg, boolean projectedPolys) {
	
		// First gives every vertex of the piece its height, falling back near the ends. Then it
		// adds a point with interpolated height at each crossing with a grid line, merges these
		// with the vertices, sorts them with ValueComparator and filters the result. Points need w
		// set to their distance along the piece, as clipPolylines does.
		Point3d2i node = new Point3d2i(0.0, 0.0, 0.0, 0.0);
		
		final Vector pts = new Vector();
		Point3d2i textTemp;
		// Every vertex gets its height from interpolateAtPoint. Only the first and last vertex try
		// the nearby point when they lack data; inner vertices keep 1E33.
		for (int i = 0; i < seg.size(); ++i) {
			textTemp = (Point3d2i) seg.get(i);
			interpolateAtPoint(textTemp);
			if (textTemp.z > 1E32) {
				// end points without data take the height just inside the line
				if (i == 0) {
					Point3d a = GeometryUtil.extendPoint(textTemp,(Point3d2i) seg.get(i + 1),-9.999999999999999E-5);
					node.x = a.x;
					node.y = a.y;
					interpolateAtPoint(node);
					if (!(node.z > 1E32))
						textTemp.z = node.z;
				}
				if (i == seg.size() - 1) {
					Point3d a = GeometryUtil.extendPoint(textTemp,(Point3d2i) seg.get(i - 1),-9.999999999999999E-5);
					node.x = a.x;
					node.y = a.y;
					interpolateAtPoint(node);
					if (!(node.z > 1E33))
						textTemp.z = node.z;
				}
			}
		}
		// Grid lines are numbered columns first, then rows: 5 columns and 4 rows give 9 lines, 0
		// to 4 at the columns and 5 to 8 at the rows.
		final int numGridLines = (lastCol + 1) + (lastRow + 1);
		Line2D.Double segLine = new Line2D.Double(0.0d, 0.0d, 0.0d, 0.0d);
		Line2D.Double gridLine = new Line2D.Double(0.0d, 0.0d, 0.0d, 0.0d);
		Point2D.Double pt1 = new Point2D.Double();
		Point2D.Double pt2 = new Point2D.Double();
		Point3d2i segStart;
		Point3d2i segEnd;
		for (int i = 0; i < numGridLines; ++i) {
			getGridLine(i, gridLine);
			if(seg.size() > 1)
			{
				for (int j = 0; j < seg.size() - 1; ++j) {
					segStart = (Point3d2i) seg.get(j);
					segEnd = (Point3d2i) seg.get(j + 1);
					segLine.setLine(segStart.x,
							segStart.y, segEnd.x, segEnd.y);
	
					// Only a single crossing (result 1) adds a point. Its w is the segment start's
					// w plus the distance to the crossing, so a segment starting at w 12 crossed 3
					// units in gives w 15.
					if (GeometryUtil.intersectSegments(
									segStart.x, segStart.y,
									segEnd.x,
									segEnd.y,
									gridLine.x1, gridLine.y1,
									gridLine.x2, gridLine.y2, pt1,
									pt2) == 1) {
						double dist = segStart.w + Math.sqrt(
                                (segStart.x -pt1.x) *
                                (segStart.x -pt1.x) +
                                (segStart.y -pt1.y) *
                                (segStart.y -pt1.y));
						textTemp = new Point3d2i(pt1.x, pt1.y,
								1E33, -2, -2);
						textTemp.w = dist;
						interpolateAtPoint(textTemp);
						pts.add(textTemp);
					}
				}
			}
		}
		// The input vertices join the crossings before sorting, so the result runs through both.
		for (int i = 0; i < seg.size(); ++i)
			pts.add(seg.get(i));
		final Point3d2i[] sortArr = new Point3d2i[pts.size()];
		for (int i = 0; i < sortArr.length; ++i) {
			sortArr[i] = (Point3d2i) pts.get(i);
		}

		final ValueComparator vc = new ValueComparator(this);
		Sorter sorter = new Sorter();

		sorter.sort(sortArr, vc, false);
		final Vector polyPts = new Vector();
		double lastDist = 1E33;
		for (int i = 0; i < sortArr.length; ++i) {
			// With projectedPolys, points within 1e-6 of the previous kept w are dropped whatever
			// their height; otherwise every point without data is dropped.
			if (projectedPolys) {
				if (Math.abs(sortArr[i].w -lastDist) > 0.000001) {
					polyPts.add(sortArr[i]);
					lastDist = sortArr[i].w;
				}
			} else {
				if (sortArr[i].z < 1E32) {
					polyPts.add(sortArr[i]);
				}
				lastDist = sortArr[i].w;
			}
		}
	
		return polyPts;
	}
	
	public   PolygonSet getRegion() {
		// Built on first use from getContours, so it has the same lifetime as the cached outline.
		if (region == null) {
			region = new PolygonSet(getContours());
		}
		return region;
	}
	
	public final int getLastRow()
	{
		return this.lastRow;
	}
	
	public  int findNodeIndex(Point3d p) {
		// The column is the first one whose offset is not more than 1e-6 below the point, so
		// offset 23 at spacing 10 gives column 3. Only columns below lastCol are accepted;
		// otherwise the point and indices are printed and -1 comes back.
		final double offsetX = p.x - originX;
		final double offsetY = p.y 
				- originY;
		int column;
		for (column = 0; column <= lastCol && offsetX - this.xCoords[column] > 0.000001; column++) {
		}

		int row = 0;
		if ((column < lastCol) && (column >= 0)) {
			for (; row <= lastRow && offsetY - this.yCoords[row] > 0.000001; row++) {
			}
			return row * (lastCol + 1) + column; 
		}

		System.out.println(p + " " + column + "  "
				+ row);
		return -1;
	}

	// Returns the label of the grid
	public final String getLabel() {
		return label;
	}
	
	// normal of the node with the given index, counting rows from the top
	public  Vector3f computeNormal(int i) {
		// The index counts rows from the top: with lastCol 4 and lastRow 9, index 7 gives ypos 1
		// and xpos 2, so the node is (column 2, row 8).
		int ypos = i / (lastCol + 1);
		int xpos = i - ypos * (lastCol + 1);
		return computeNormal(xpos, lastRow
				- ypos);
	}
	
	public Point3d getMaxNormal() {
		// The range is computed on first use. If no node yields a normal the sentinel stays, and
		// every later call computes again.
		if( maxNormal.x == -10.0) computeNormals();
		return maxNormal;
	}
	
	public Point3d getMinNormal() {
		if( minNormal.x == 10.0) computeNormals();
		return minNormal;
	}
	
	// Takes all normals of values
	public final Vector3f[] computeAllNormals() {
		// Entries run from the top row down and left to right, with null for nodes that yield no
		// normal.
		int sum = 0;
		int count = 0;
		int index = 0;
		this.normals  =  new Vector3f[this.pointCount];
		for (int y = 0; y < lastRow + 1; ++y) {
			for (int x = 0; x < (lastCol + 1); ++x) {
				normals[index] = computeNormal(x, this.lastRow -y);
				normals[index] = computeNormal(index);
				index++;
			}
		}
		return this.normals ;
	}
	
	public BoundingBox getBounds() {
		// A new box each call, with the coordinates narrowed to float.
		return new BoundingBox((float) originX, (float) originY, minZ, (float) maxX, (float) maxY,
				maxZ);
	}
	

	// Two flat triangles per node covering the node's cell
	public Point3d[] buildCellTriangles() {
		// Each node with data gets two flat triangles at its height covering ±half a spacing
		// around it: (lower-left, upper-left, upper-right) and (lower-left, upper-right,
		// lower-right). It returns null when no node has data.
		Vector vc = new Vector();
		float offsetRand = (xCoords[1] - xCoords[0]) / 2.0f;
		for (int i = 0; i < lastRow + 1; i++) {
			for (int j = 0; j < lastCol + 1; j++) {
				if ((values[i * (lastCol + 1) + j] < 1E32)) {
					vc.add(new Point3d(originX	+ xCoords[j] - offsetRand, originY + yCoords[i] - offsetRand,
							values[i * (lastCol + 1) + j]));
					vc.add(new Point3d( originX	+ xCoords[j] - offsetRand, originY + yCoords[i]
									+ offsetRand, values[i * (lastCol + 1) + j]));
					vc.add(new Point3d( originX	+ xCoords[j] + offsetRand, originY + yCoords[i]
									+ offsetRand, values[i * (lastCol + 1) + j]));

					vc.add(new Point3d(originX
									+ xCoords[j] - offsetRand, originY + yCoords[i]
									- offsetRand, values[i * (lastCol + 1) + j]));
					vc.add(new Point3d(originX
									+ xCoords[j] + offsetRand, originY + yCoords[i]
									+ offsetRand, values[i * (lastCol + 1) + j]));
					vc.add(new Point3d(originX
									+ xCoords[j] + offsetRand, originY + yCoords[i]
									- offsetRand, values[i * (lastCol + 1) + j]));

				}
			}
		}
		if (vc.size() == 0) {
			vc = null;
			return null;
		}
		final Point3d[] res = new Point3d[vc.size()];
		for (int i = 0; i < vc.size(); i++)
			res[i] = (Point3d) vc.get(i);
			vc = null;
		return res;
	}
	
	// Normals of the corners of all triangles of the grid
	public Point3d[] buildNormalTriangles() {
		// Uses the same cells and vertex order as buildCellVertices, a, b, c, c, d, a, so the two
		// arrays line up index by index; null when no cell is full.
		Vector vc = new Vector();
		Vector3f normal = new Vector3f();
		for (int i = 0; i < this.lastRow; i++) {
			for (int j = 0; j < this.lastCol; j++) {
				if (((this.values[((i) * (this.lastCol + 1) + j)] < 1E32)) 
					&& ((this.values[((i + 1) * (this.lastCol + 1) + j)] < 1E32))
					&& ((this.values[((i) * (this.lastCol + 1) + (j + 1))] < 1E32)) 
					&& ((this.values[((i + 1) * (this.lastCol + 1) + (j + 1))] < 1E32))) {

					// compute normal
					normal = computeNormal(j, i);
					Point3d a = new Point3d(normal.x, normal
							.y, normal.z);
					normal = computeNormal(j, i + 1);
					Point3d b = new Point3d( normal.x, normal.y, normal.z);
					normal = computeNormal(j + 1, i + 1);
					Point3d c = new Point3d(normal.x, normal.y, normal.z);
					normal =computeNormal(j + 1, i);
					Point3d d = new Point3d(normal.x, normal.y, normal.z);
					vc.add(a);
					vc.add(b);
					vc.add(c);
					vc.add(c);
					vc.add(d);
					vc.add(a);

				}
			}
		}
		if (vc.size() == 0) {
			vc = null;
			return null;
		}
		final Point3d[] res = new Point3d[vc.size()];
		for (int i = 0; i < vc.size(); i++)
			res[i] = (Point3d) vc.get(i);
		vc = null;
		return res;
	}
	
		// Determines all triangles of given Grid
		public Point3d[] buildCellVertices() {
			// Each cell with data at all four corners gives the triangles (a, b, c) and (c, d, a)
			// with a at (i, j) and c at (i + 1, j + 1); toTriangles wraps the result.
			Vector vc = new Vector();
			for (int i = 0; i < this.lastRow; i++) {
				for (int j = 0; j < this.lastCol; j++) {
					if (((this.values[((i) * (this.lastCol + 1) + j)] < 1E32))
							&& ((this.values[((i + 1) * (this.lastCol + 1) + j)] < 1E32))
							&& ((this.values[((i) * (this.lastCol + 1) + (j + 1))] < 1E32))
							&& ((this.values[((i + 1) * (this.lastCol + 1) + (j + 1))] < 1E32))) 
					{
						Point3d a = new Point3d(this.originX +this.xCoords[j],
											this.originY + this.yCoords[i], this.values[(i) * (this.lastCol + 1) + j]);
						Point3d b = new Point3d(this.originX + this.xCoords[j],
										this.originY +this.yCoords[i + 1], this.values[(i + 1) * (this.lastCol + 1) + j]);
						Point3d c = new Point3d(this.originX + this.xCoords[j + 1],
										this.originY + this.yCoords[i + 1], this.values[(i + 1) * (this.lastCol + 1) + j + 1]);
						Point3d d = new Point3d(this.originX + this.xCoords[j + 1],
										this.originY + this.yCoords[i], this.values[(i) * (this.lastCol + 1) + j + 1]);
						vc.add(a);
						vc.add(b);
						vc.add(c);
						vc.add(c);
						vc.add(d);
						vc.add(a);

					} 
				}
			}
			if (vc.size() == 0) {
				vc = null;
				return null;
			}
			final Point3d[] res = new Point3d[vc.size()];
			for (int i = 0; i < vc.size(); i++)
				res[i] = (Point3d) vc.get(i);
			vc = null;
			return res;
		}
	
		// Returns the byte mask
		public byte[] getMask() {
			return mask;
		}
		
		// Index of the node at the given position, -1 on the border or outside
		public  int indexAt(float x, float y) {
	
			// The index is found as in findNodeIndex, but nodes on the first or last column or row
			// give -1, and so does a point past maxX or maxY, because the search then leaves the
			// index at 0.
			final double offsetX = x - originX;
			final double offsetY = y - originY;
			final double dist = 0.000001d;
			int rasx = 0;
			int rasy = 0;
			for (int i = 0; i <= lastCol; ++i) {
				if (offsetX -this.xCoords[i] > dist) {
				} else {
					rasx = i;
					break;
				}
			}
			if ((rasx >= lastCol) || (rasx <= 0))
				return -1;
			for (int i = 0; i <= lastRow; ++i) {
				if ((offsetY -this.yCoords[i]) > dist) {
				} else {
					rasy = i;
					break;
				}
			}
			if ((rasy >= lastRow) || (rasy <= 0))
				return -1;
			return 	rasy * (lastCol+1) + rasx;
		}
		
	
		/**
		 * Counts the nodes a subGrid call with rasterDist 1 would take. With origin 0 and spacing
		 * 10, x from 15 to 62 starts at column 2 (x 20) and ends at column 6 (x 60), giving 5
		 * nodes. Boxes that miss the grid or span fewer than three nodes on an axis give -1.
		 */
		public  int countCellsInBox(double xMin, double yMin, double xMax,
				double yMax) {
			int rasterDist = 1;
			
			if(xMin > maxX || 
			   xMax < originX ||
			   yMin > maxY ||
			   yMax < originY)
				return -1;
			int startX = 0, startY = 0, endX = xCoords.length - 1, endY = yCoords.length - 1;
			
			//-- Find x Startindex
			for(int i = 0; i < xCoords.length; i++)
			{
				if(xMin < originX + xCoords[i])
				{
					startX = i;
					break;
				}
			}
			//	-- Find x Endindex
			for(int i = startX; i < xCoords.length;i++)
			{
				if(xMax < originX + xCoords[i])
				{
					endX = i-1;
					break;
				}
			}
			for(int i = 0; i < yCoords.length; i++)
			{
				if(yMin < originY + yCoords[i])
				{
					startY = i;
					break;
				}
			}
			for(int i = startY; i < yCoords.length;i++)
			{
				if(yMax < originY + yCoords[i])
				{
					endY = i-1;
					break;
				}
			}
			if(endX - startX < 2)
				return -1;
			if(endY - startY < 2)
				return -1;

			int dimX = endX - startX;
			int dimY = endY- startY;
			int raster_size = dimX / rasterDist;
			int raster_size2 = dimY / rasterDist;
			
			raster_size++;
			raster_size2++;
			return raster_size* raster_size2;
		}
		
		
		// Part of the grid inside the box, taking every rasterDist-th node
		public  ElevationGrid subGrid(double aX, double aY,double bX, double bY,int rasterDist) 
		{
			// Returns null when the box misses the grid or holds fewer than three nodes along an axis;
			// rasterDist must be at least 1.
			if(aX > maxX || 
				bX < originX ||
				aY > maxY ||
			    bY < originY)
				return null;		
			
			// Start indices are the first nodes strictly past the box's low edge, and end indices
			// the last nodes not past its high edge. The ends stay at the last index when the box
			// reaches beyond the grid.
			int startX = 0, startY = 0, endX = xCoords.length - 1, endY = yCoords.length-1;
			
			//-- Find x Startindex 
			for(int i = 0; i < xCoords.length; i++)
			{
				if(aX < originX + xCoords[i])
				{
					startX = i;
					break;
				}
			}
			//	-- Find x Endindex
			for(int i = startX; i < xCoords.length;i++)
			{
				if(bX < originX + xCoords[i])
				{
					endX = i-1;
					break;
				}
			}
			for(int i = 0; i < yCoords.length; i++)
			{
				if(aY < originY + yCoords[i])
				{
					startY = i;
					break;
				}
			}
			for(int i = startY; i < yCoords.length;i++)
			{
				if(bY < originY + yCoords[i])
				{
					endY = i-1;
					break;
				}
			}

			if(endX - startX < 2)
				return null;
			if(endY - startY < 2)
				return null;

			// Every rasterDist-th node is taken from the start on. With columns 2 to 7 and
			// rasterDist 2, dimX is 5 / 2 + 1 = 3, so columns 2, 4 and 6 are taken and column 7 is
			// not.
			int dimX = endX - startX;
			int dimY = endY - startY;
			dimX = dimX / rasterDist;
			dimY = dimY / rasterDist;
			
			dimX++;
			dimY++;
			
			float[] dpoint = new float [dimX];
			float[] dpoint2 = new float [dimY];
			float[] elevation = new float [dpoint.length*dpoint2.length];

			// The new grid starts at its first taken node, and its offsets are measured from
			// there, so its first offset is 0.
			double newOriginX = this.originX + this.xCoords[startX];
			double newOriginY = this.originY + this.yCoords[startY];
			for (int i = 0; i < dpoint.length; ++i) {
				dpoint[i] = this.xCoords[i * rasterDist + startX] - this.xCoords[startX];
			}
			for (int i = 0; i < dpoint2.length; ++i) {
				dpoint2[i] = this.yCoords[i * rasterDist + startY] - this.yCoords[startY];
			}
							
			for (int i = startY; i <= endY; i += rasterDist) {
				
				for (int j = startX; j <= endX; j += rasterDist) {
					float globalval = values[i*(this.lastCol+1) + j];
					elevation[(i - startY) / rasterDist
										* dpoint.length
										+ (j - startX)
										/ rasterDist] =  globalval;  
				  }
		    }	
			
			// The new arrays are handed over without copying; they belong to the new grid alone.
			return new ElevationGrid(dpoint, dpoint2, newOriginX, newOriginY, elevation, false,sourceName);
		}
		
		// Texture coordinate of the point within the area of the world info
		public  static void projectPoint(WorldInfo worldInfo, Point3d point,
				Point2D.Float texCoord) {
			// Maps x from origin.x to bottomRight.x, and y from bottomRight.y up to origin.y, onto
			// 0 to 1. With origin (0, 100) and bottom right (200, 0), the point (50, 25) gives
			// (0.25, 0.25).
			double x = worldInfo.getOrigin().x;
			double y = worldInfo.getBottomRight().y;
			double cX = worldInfo.getBottomRight().x
					- worldInfo.getOrigin().x;
			double cY = worldInfo.getOrigin().y
					- worldInfo.getBottomRight().y;
			double oX = 1d / cX;
			double oY = 1d / cY;
			double dx = (point.x - x) * oX;
			double dy = (point.y - y) * oY;
			texCoord.x = (float) (dx);
			texCoord.y = (float) (dy);
		}
		
		public  TriangleMesh toTriangles() {
			return new TriangleMesh(buildCellVertices(), getLabel());
		}

		public final String getSourceName()
		{
			return this.sourceName;
		}

		/**
		 * Out-of-range indices give 1E33 instead of throwing, which lets smoothGrid run its window
		 * past the grid edge and skip those cells.
		 */
		public float getValue(int column, int row) {
			if (column < 0)
				return 1E33F;
			if (row < 0)
				return 1E33F;
			if (column > lastCol)
				return 1E33F;
			if (row > lastRow)
				return 1E33F;
			return values[(row * (lastCol + 1) + column)];
		}
		
		// Sets a value of the grid
		public boolean setValue(float value, int column, int row) {
			// Returns false and changes nothing for indices outside the grid; minZ, maxZ and the
			// cached mesh are not updated.
			if (column < 0)
				return false;
			if (row < 0)
				return false;
			if (column > lastCol)
				return false;
			if (row > lastRow)
				return false;
			values[(row * (lastCol + 1) + column)] = value;
			return true;
		}
		

		public ElevationGrid smoothRepeatedly(int kernel, int iterations) {
			// Each pass smooths the previous pass's result but takes the raster shape from this
			// grid. Zero iterations return this grid itself.
			ElevationGrid grid = this;
			for (int i = 0; i < iterations; ++i) {
				grid = smoothGrid(kernel, grid, null);
			}
			return grid;
		}
		
		
		// Mean filter of the given width; the weights grid holds standard deviations
		public ElevationGrid smoothGrid(int kernelWidth,
				ElevationGrid original, ElevationGrid weights) {
			// The shape and result come from this grid, while heights are read from original,
			// which should share this grid's raster. A node without data in original stays without
			// data, and other nodes get the mean of the (2 * kernelWidth + 1)² window.
			float[] values = new float[this.values.length];
			ElevationGrid smoothed = new ElevationGrid(getXCoords(),
					getYCoords(), getOriginX(), getOriginY(), values, true);
			float smoothedValue = 0.0f;
			float weight = 0.0f;
			float newValue = 0.0f;
			for (int rasterRow = 0; rasterRow <= lastRow; ++rasterRow) {
				for (int rasterCol = 0; rasterCol <= lastCol; ++rasterCol) {
					if (original.getValue(rasterCol, rasterRow) > 1E32F) {
						smoothed.setValue(1E33F,rasterCol, rasterRow);
					} else {
						smoothedValue = 0;
						weight = 0;
						// With weights, each neighbour counts 1 / sd², with sd read from weights
						// at the same node. Values 10 (sd 1) and 20 (sd 2) give (10/1 + 20/4) / (1
						// + 0.25) = 12.
						if (weights != null) {
							for (int i = -kernelWidth; i <= kernelWidth; ++i) {
								for (int j = -kernelWidth; j <= kernelWidth; ++j) {
									newValue = original.getValue(i
											+ rasterCol, j + rasterRow);
									if (newValue < 1E32F) {
										double w = weights.getValue(i
												+ rasterCol, j + rasterRow)
												* weights.getValue(i
														+ rasterCol, j + rasterRow);
										smoothedValue += newValue / w;
										weight += 1.0d / w;
									}
								}
							}

						} else {
							// Without weights the window is a plain mean: kernelWidth 1 averages
							// up to nine nodes, fewer at the edge or beside nodes without data.
							for (int i = -kernelWidth; i <= kernelWidth; ++i) {
								for (int j = -kernelWidth; j <= kernelWidth; ++j) {
									newValue = original.getValue(i + rasterCol,
											j + rasterRow);
									if (newValue < 1E32F) {
										smoothedValue += newValue;
										weight += 1;
									}
								}
							}
						}
						// A window with no usable value leaves the node without data.
						if (weight == 0) {
							smoothed.setValue(1E33F, rasterCol,
									rasterRow);
						} else {
							smoothed.setValue(smoothedValue / weight, rasterCol,
									rasterRow);
						}
					}
				}
			}
		
			// Updates the smoothed grid's z range to its new values.
			smoothed.recomputeRange(false);
			smoothed.resetBounds();
			return smoothed;
		}

		// Returns all RasterValues
		public final float[] getValues() {
			// Returns the live array, so writes through it bypass the range and the cached mesh.
			return this.values;
		}

		// Returns all RasterValues with the rows in reverse order
		public final float[] getValuesFlipped() {
			// Builds a new array in which output row i is input row lastRow - i: with three rows,
			// the output starts with input row 2.
			int cnt = 0;
			int col1 = 0;
			int index = 0;
			this.flippedValues = new float[pointCount];
			
			for (int i = 0; i < lastRow + 1; i++)
				for (int j = 0; j < lastCol + 1; j++)
					this.flippedValues[index++] = values[((lastRow - i) * (lastCol + 1) + j)];
			return this.flippedValues;
		}
		
		// Returns the mask with the rows in reverse order
		public final byte[] getMaskFlipped() {
			// Reverses the row order of the mask the same way as getValuesFlipped, or returns null
			// without a mask.
			if (mask == null)
				return null;
			int index = 0;
			byte[] res = new byte[pointCount];
			
			for (int i = 0; i < lastRow + 1; i++) 
				for (int j = 0; j < lastCol + 1; j++) 
					res[index++] = (mask[((lastRow - i) * (lastCol + 1) + j)]);
			
			return res;
		}

		// Reverses the row order of the raster
		private void flipRows(float[] raster) {
			// Swaps row i with row lastRow - i for the lower half, leaving the middle row of an
			// odd count in place: five rows swap 0 with 4 and 1 with 3. index runs in step with i
			// * (lastCol + 1) + j.
			float temp;
			int cnt = 0;
			int index = 0;
			
			for (int i = 0; i < (lastRow + 1) / 2; i++) {
				for (int j = 0; j < lastCol + 1; j++) {
					temp = raster[index];
					raster[index] = raster[(lastRow - i) * (lastCol + 1) + j];
					raster[(lastRow - i) * (lastCol + 1) + j] = temp;
					index++;
				}
			}
		}
		
		// Checks that the last indices give a raster that fits into one array
		private static void checkGridSize(int lastColumn, int lastRowIndex) throws IOException {
			// The product is taken in long so it cannot wrap: last indices 65535 and 65535 give
			// 65536² = 4294967296, above Integer.MAX_VALUE, and the call throws.
			if (lastColumn < 0 || lastRowIndex < 0
					|| ((long) lastColumn + 1) * ((long) lastRowIndex + 1) > Integer.MAX_VALUE)
				throw new IOException("Invalid grid size: " + lastColumn + " x " + lastRowIndex);
		}
		
		public final int getLastColIndex(){
			return this.lastCol;
		}
		
		public final float[] getXCoords() {
			return xCoords;
		}
	
		public final double getOriginX() {
			return originX;
		}
		public final double getMaxX() {
			return maxX;
		}
				
		public final int getLastColumnIndex(){
			return lastCol;
		}
		public final double getMaxXValue(){
			return maxX;
		}
		public final double getMinX() {
			return originX;
		}
		public final float[] getYCoords() {
			return yCoords;
		}
		
		public final double getOriginY() {
			return originY;
		}
		public final double getMaxY() {
			return maxY;
		}					
		
		public final int getLastRowIndex(){
			return lastRow;
		}
		public final double getMaxYValue(){
			return maxY;
		}
		public final double getMinY() {
			return originY;
		}
		
		public final int getPointCount() {
			return pointCount;
		}

		/**
		 * Returns the same array as getValues.
		 */
		public final float[] getRawValues() {
			return values;
		}
		public final float getMaxZ() {
			return maxZ;
		}
		public final float getMinZ() {
			return minZ;
		}
	
		public void initFlags() {
			// Three zeroed masks with one bit per node. They must exist before markIntersections
			// runs, and replacing them drops earlier marks.
			cellMask = new BitVector(pointCount);
			triangleMaskA = new BitVector(pointCount);
			triangleMaskB = new BitVector(pointCount);
		}

		// Loads a BGF grid (cell counts, lower left corner, rows from the top)
		public void loadFromFile(String filename) {
			// The BGF layout is the column and row counts as ints, the lower-left corner and the
			// spacing as doubles, then float heights with the top row first. Any exception clears
			// valid and leaves the fields read so far.
			try {
				BufferedInputStream is = null;
				InputStream fis = null;
				DataInputStream data = null;
				CipherStreams decrypt = null;
				if (filename.indexOf(".GSI3DEncrypt") != -1)
					decrypt = new CipherStreams(MainApp.productId);
				// In the session zip the entry is looked up by the fileName field, which the
				// loading constructor sets before calling; encrypted entries are decrypted and
				// unzipped as in the text loader.
				if(MainApp.isBidExported){
					zipFile = new ZipFile(new File(MainApp.sessionName));
					ZipEntry ze = zipFile.getEntry(fileName);
					Object ob1 = null;
					if(filename.indexOf(".GSI3DEncrypt") == -1){
						fis = zipFile.getInputStream(ze);
						is = new BufferedInputStream(fis);
					}
					else if(decrypt != null){
						// encrypted entry: decrypt, then unzip
						InputStream is2 = decrypt.decrypt(zipFile.getInputStream(ze));
						ZipInputStream zis = new ZipInputStream(is2);
					    ze = zis.getNextEntry();
						is = new BufferedInputStream(zis);
					}
				}
				else {
					File f = new File(filename);
					is = new BufferedInputStream(new FileInputStream(f));
				}
				data = new DataInputStream(is);
				// BGF stores counts, so one is subtracted to get the last indices; loadBinaryGrid
				// reads last indices directly.
				lastCol = data.readInt() - 1;
				lastRow = data.readInt() - 1;
				checkGridSize(lastCol, lastRow);
				originX = data.readDouble();
				originY = data.readDouble();
				float spacing = (float) data.readDouble();

				// corner to cell centre
				originX += spacing / 2.0F;
				// A corner of 1000 with spacing 10 puts the first node at 1005; saveBgf subtracts
				// the same half spacing when writing.
				originY += spacing / 2.0F;

				this.xCoords = new float[lastCol + 1];
				this.yCoords = new float[lastRow + 1];

				for (int i = 0; i < (lastCol + 1); ++i) {
					this.xCoords[i] = i * spacing;
				}
				for (int i = 0; i < (lastRow + 1); ++i) {
					this.yCoords[i] = i * spacing;
				}
				this.maxX = this.originX + lastCol * spacing;
				this.maxY = this.originY + lastRow * spacing;

				pointCount = (lastCol + 1) * (lastRow + 1);
				System.out.println("Grid :" + filename 
								+ "cellsize  " + spacing + "  " + this.originX+" "+ this.originY +
								" columns:  " +this.lastCol+ " rows: " +this.lastRow);
				this.values = new float[pointCount];

				for (int i = 0; i <= lastRow; ++i)
					for (int j = 0; j <= lastCol; ++j) 
					{
						// The first stored row is the top one, so it goes to row lastRow and the
						// last stored row to row 0.
						values[(lastRow - i)	* (lastCol + 1)	+ j] = data.readFloat();
					}

				if (is != null) {
					is.close();
				}
				if(zipFile != null)
					zipFile.close();
				data.close();
			} catch (Exception ex) {
				valid = false;
				ex.printStackTrace();
			}
		}

		// Loads a bgrid (last indices, origin, spacing, values)
		public void loadBinaryGrid(String filename) {
			// The bgrid layout, as written by saveBinary, is the last column and row indices as
			// ints, the first node's x and y and the spacing as doubles, then the heights in
			// memory order starting at row 0.
			try {
				BufferedInputStream is = null;
				InputStream fis = null;
				DataInputStream data = null;
				CipherStreams decrypt = null;
				if (filename.indexOf(".GSI3DEncrypt") != -1)
					decrypt = new CipherStreams(MainApp.productId);
				if(MainApp.isBidExported){
					zipFile = new ZipFile(new File(MainApp.sessionName));
					ZipEntry ze = zipFile.getEntry(fileName);
					Object ob1 = null;
					if(filename.indexOf(".GSI3DEncrypt") == -1){
						fis = zipFile.getInputStream(ze);
						is = new BufferedInputStream(fis);
					}
					else if(decrypt != null){
						// encrypted entry: decrypt, then unzip
						InputStream is2 = decrypt.decrypt(zipFile.getInputStream(ze));
						ZipInputStream zis = new ZipInputStream(is2);
					    ze = zis.getNextEntry();
						is = new BufferedInputStream(zis);
					}
				}
				else {
					File f = new File(filename);
					is = new BufferedInputStream(new FileInputStream(f));
				}
				
				data = new DataInputStream(is);
				lastCol = data.readInt(); //read file from binary input and associate to fields
				lastRow = data.readInt();
				checkGridSize(lastCol, lastRow);
				originX = data.readDouble();
				originY = data.readDouble();
				float spacing = (float) data.readDouble();

				this.xCoords = new float[lastCol + 1];
				this.yCoords = new float[lastRow + 1];

				for (int i = 0; i < (lastCol + 1); ++i) {
					this.xCoords[i] = i * spacing;
				}
				for (int i = 0; i < (lastRow + 1); ++i) {
					this.yCoords[i] = i * spacing;
				}
				this.maxX = this.originX + lastCol * spacing;
				this.maxY = this.originY + lastRow * spacing;

				pointCount = (lastCol + 1) * (lastRow + 1);
				this.values = new float[pointCount];

				for (int i = 0; i < values.length; ++i) {
					values[i] = data.readFloat();
				}

				if (is != null) {
					is.close();
				}
				if(zipFile != null)
					zipFile.close();
				data.close();
			} catch (Exception ex) {
				valid = false;
				ex.printStackTrace();
			}
		}

		// releaseMesh for Grid
		public void releaseMesh() {
			// After release the next buildMesh builds a new batch; cellVertices keeps the old
			// quads until then.
			if (cachedMesh != null) {
				cachedMesh.release();
			}
			cachedMesh = null;
		}
		
		// Resets the normal range
		public  void resetBounds() {
			// Values of 10 and -10 lie outside any unit normal's components, so the first
			// accumulated normal sets both ends and the getters can tell that nothing is computed
			// yet.
			this.minNormal.x = 10.0;
			this.minNormal.y = 10.0;
			this.minNormal.z = 10.0;
		
			this.maxNormal.x = -10.0;
			this.maxNormal.y = -10.0;
			this.maxNormal.z = -10.0;
		}

		// Saves as binary grid
		public void saveBinary(String filename) 
		{
			// Writes the bgrid layout that loadBinaryGrid reads, with the spacing taken from the
			// first two columns. Any exception is printed and the call returns normally.
			try {
				File f = new File(filename);
				DataOutputStream output = null;
				BufferedOutputStream bos = null;
				FileOutputStream fos = null;
				fos = new FileOutputStream(f);
				bos = new BufferedOutputStream(fos);
				output = new DataOutputStream(bos);
				final float[] vals = getRawValues();
				output.writeInt(lastCol);
				output.writeInt(lastRow);
				output.writeDouble(originX);
				output.writeDouble(originY);
				output.writeDouble(this.xCoords[1] - this.xCoords[0]);
				for (int i = 0; i < vals.length; ++i)
					output.writeFloat(vals[i]);
				output.close(); 
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// saves as BGF file
		public void saveBgf(String filename) 
		{
			try {
				// open stream
				File f = new File(filename);
				DataOutputStream output = null;
				BufferedOutputStream bos = null;
				FileOutputStream fos = null;
				fos = new FileOutputStream(f);
				bos = new BufferedOutputStream(fos);
				output = new DataOutputStream(bos);
				// Half a spacing is taken off the first node to give the corner that BGF stores:
				// node 1005 with spacing 10 is written as 1000.
				double xSize = (this.xCoords[1] - this.xCoords[0]) / 2.0d;
				output.writeInt(lastCol + 1);  //unterschied bidGrid / BGF
				output.writeInt(lastRow + 1);
				output.writeDouble(originX - xSize);
				output.writeDouble(originY - xSize);
				output.writeDouble(this.xCoords[1] - this.xCoords[0]);

				// write values and mask grid
				for (int i = 0; i <= lastRow; ++i) {
					for (int j = 0; j <= lastCol; ++j) {
						final float val = values[(lastRow - i)
								* (lastCol + 1) + j];
						if (val < 1E32) {
							if (mask != null) {
								if (mask[(lastRow - i) * (lastCol + 1)
										+ j] == 0)
									output.writeFloat(1E33F);
								else
									output.writeFloat(val);
							} else
								output.writeFloat(val);
						} else
							output.writeFloat(1E33F);
					}
				}
				output.flush();
				output.close();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		public final void save(String fileName, String format) {
				// bgrid and BGF go to the binary writers; every other format goes through a text
				// writer, and a format writeFormatted does not know leaves an empty file.
				if (format.compareToIgnoreCase("bgrid") == 0)
					saveBinary(fileName);
				else if (format.compareToIgnoreCase("BGF") == 0)
					saveBgf(fileName);
				else {
					// writeFormatted closes the writer itself for the formats it knows; it is
					// closed here as well for any other format.
					try {
						PrintWriter writer = new PrintWriter(
								new BufferedWriter(
									new FileWriter(fileName)));
						writeFormatted(writer, format);
						writer.close();
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public final void writeFormatted(PrintWriter output, String formatting) {
			// Recomputes minZ and maxZ over the nodes with data before any format is written, so
			// the grid's own range changes as a side effect.
			minZ = 1E33F;
			maxZ = -1E33F;
			for (int i = 0; i <= lastRow; ++i) {
				for (int j = 0; j <= lastCol; ++j) {
					final float val = values[(lastRow - i)* (lastCol + 1) + j];
					if (val < 1E32F) {
						if (val > maxZ)
							maxZ = val;
						if (val < minZ)
							minZ = val;
					}
				}
			}
			// asc lists the top row first after a header with xllcenter at the first node. The
			// no-data text matches the string the asc loader compares tokens with, so such cells
			// read back as 1E33.
			if (formatting.compareToIgnoreCase("asc") == 0) {
				try {

					// write header
					output.println("ncols " + (lastCol + 1));
					output.println("nrows " + (lastRow + 1));
					output.println("xllcenter " + originX);
					output.println("yllcenter " + originY);
					output.println("cellsize " + (this.xCoords[1] - this.xCoords[0]));
					output.println("nodata_value 10e32");
					int counter = 0;
					int counter2 = 0;
					this.flippedValues = new float[pointCount];
					for (int i = 0; i <= lastRow; ++i) {
						for (int j = 0; j <= lastCol; ++j) {
							final float val = values[(lastRow - i)* (lastCol + 1) + j];
							if (val < 1E32) {
								if (mask != null) {
									if (mask[(lastRow - i)
											* (lastCol + 1) + j] == 0)
										output.print("10e32 ");
									else
										output.print(val + " ");
								} else
									output.print(val + " ");
							} else
								output.print("10e32 ");
						}
						output.println();
					}
					output.flush();
					output.close();
				} catch (Exception ex) {
					System.out.println("Grid konnte nicht geschrieben werden");
				}
			}
			// grd writes the DSAA header with counts and ranges, then rows from row 0 up, ten
			// values per line and a blank line after each row. The 1.70141E+038 blank lies above
			// any real maxZ, so the grd loader turns it back into no data.
			if (formatting.compareToIgnoreCase("grd") == 0) {
				try {
					output.println("DSAA");
					output.println((lastCol + 1) + " " + (lastRow + 1));
					output.println(originX + "  " + maxX);
					output.println(originY + "  " + maxY);
					output.println(minZ + " " + maxZ);
					int counter = 0;
					for (int i = 0; i <= lastRow; ++i)  {
						for (int j = 0; j <= lastCol; ++j) {
							final float val = values[i * (lastCol + 1) + j];
							if (val < 1E32) {
								if (mask != null) {
									if (mask[i * (lastCol + 1)
											+ j] == 0)
										output.print("1.70141E+038 ");
									else
										output.print(val + " ");
								} else
									output.print(val + " ");
							} else
								output.print("1.70141E+038 ");
							++counter;
							if (counter == 10) {
								output.println();
								counter = 0;
							}
						}
						if (counter != 0)
							output.println();
						output.println();
						counter = 0;
					}
					output.flush();
					output.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out
							.println("Grid konnte nicht geschrieben werden");
				}
			}
			if (formatting.compareToIgnoreCase("rst") == 0) {
				try {
					minZ = 1E33F;
					maxZ = -1E33F;
					// The range is scanned again over all nodes; it comes out equal to the scan at
					// the start of this method.
					for (int i = 0; i < pointCount; ++i) {
						if (values[i] < 1E32F) {
							if (values[i] < minZ)
								minZ = values[i];
							if (values[i] > maxZ)
								maxZ = values[i];
						}
					}
			
					output.println("(                    )");
					output.println("( GeoObject - Raster )");
					output.println("(                    )");
					output.println("XANFANG=");
					output.println(originX);
					output.println("YANFANG=");
					output.println(originY);
					output.println("XENDWERT=");
					output.println(maxX);
					output.println("YENDWERT=");
					output.println(maxY);
					output.println("XACHSE=");  
					output.println("2500");
					output.println("YACHSE=");
					// YACHSE scales 2500 by the grid's aspect ratio: an x range of 1000 and a y
					// range of 500 give 1250.
					output.println((int) MathUtil.round((maxY - originY)
											/ (maxX - originX) * 2500.0, 0));
					output.println("UEBERHOEHUNG=");
					output.println("1");
					output.println("EINGABEMASS=");
					output.println("1");
					output.println("XFELDGROESSE=");
					// The last indices are written, not counts, which is what the rst loader
					// expects under these keywords.
					output.println(lastCol);
					output.println("YFELDGROESSE=");
					output.println(lastRow);
					output.println("XABSTAENDE=");
					int counter = 0;
					// Offsets are written five per line, and a partial last line is closed before
					// the next keyword.
					for (int i = 0; i <= lastCol; ++i)  {
						output.print(this.xCoords[i] + " ");
						counter++;
						if (counter == 5) {
							output.println();
							counter = 0;
						}
					}
					if (counter != 0)
						output.println();
					output.println("YABSTAENDE=");
					counter = 0;
					for (int i = 0; i <= lastRow; ++i) {
						output.print(this.yCoords[i] + " ");
						++counter;
						if (counter == 5) {
							output.println();
							counter = 0;
						}
					}
					if (counter != 0)
						output.println();
					output.println("NIEDRIGSTERZWERT=");
					output.println(minZ);
					output.println("HOECHSTERZWERT=");
					output.println(maxZ);
					output.println("RASTERWERTE=");
					counter = 0;
					// Values go out from row 0 up, five per line with a line break after each row,
					// in the order the rst loader fills values.
					for (int i = 0; i <= lastRow; ++i) {
						for (int j = 0; j <= lastCol; ++j) {
							final float val = values[i * (lastCol + 1) + j];
							if (val < 1E32) {
								if (mask != null) {
									if (mask[i * (lastCol + 1)
											+ j] == 0)
										output.print("10e32 ");
									else
										output.print(val + " ");
								} else
									output.print(val + " ");
							} else
								output.print("10e32 ");
							counter++;
							if (counter == 5) {
								output.println();
								counter = 0;
							}
						}
						output.println();
						counter = 0;
					}
					output.println("( Ende der Datei )");
					output.flush();
					output.close();
					// Returns right after closing, so the text writer is closed a second time only
					// by save's own close call.
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out
							.println("Grid konnte nicht geschrieben werden");
				}
			}
		}

		// Fills the grid with the given value
		public void fill(float value) {
			// The range, cached mesh and cached outline are not updated; call updateRange
			// afterwards if minZ and maxZ should follow.
			for (int i = 0; i < pointCount; ++i) {
				values[i] = value;
			}
		}
		
		// BitVectors data handling
		public void setCellMask(BitVector mask) {
			// The mask is stored by reference and takes effect in the next markIntersections or
			// buildMesh.
			cellMask = mask;
		}
		public void setTriangleMaskA(BitVector mask) {
			triangleMaskA = mask;
		}
		public void setTriangleMaskB(BitVector mask) {
			triangleMaskB = mask;
		}
		
	// Grid line by index: first the columns, then the rows
	private void getGridLine(int index, Line2D.Double gridLine) {
		// Indices up to lastCol give vertical lines at the columns across the full y extent, and
		// higher indices give horizontal lines at the rows. With lastCol 4, index 5 is row 0.
		if (index <= lastCol) {
			gridLine.setLine(originX + xCoords[index], originY ,
					originX + xCoords[index], maxY);
		} else {
			index = index - lastCol - 1;
			gridLine.setLine(originX, originY + yCoords[index], maxX,
					originY + yCoords[index]);
		}
	}

	// Bilinear interpolation in the cell around the node; a node on a grid line
	// moves on to the next cell if the first one lacks data
	private final void interpolateAt(Point3d2i node) {
		// Finds the cell containing the point and sets node.z from the plane through its corners
		// q12, q22 and q11, requiring q21 to have data as well. A point on a corner takes that
		// corner's value. The result stays 1E33 unless the found column and row are strictly
		// between 0 and their last index.
		double offsetX = node.x - originX;
		double offsetY = node.y - originY;
		node.z = 1E33F;
		boolean onColumn = false;
		boolean onRow = false;
		int column;
		for (column = 0; column <= lastCol && offsetX - xCoords[column] > 0.000001; column++) {
		}
		// A point within 1e-6 of the found column line lies on it. If the first cell then lacks
		// data, the cell to the right is tried.
		if (column < lastCol && offsetX - xCoords[column] < 0.000001) {
			onColumn = true;
		}
		if (column < lastCol && column > 0) {
			int row;
			for (row = 0; row <= lastRow && offsetY - yCoords[row] > 0.000001; row++) {
			}
			if (row < lastRow && offsetY - yCoords[row] < 0.000001) {
				onRow = true;
			}
			if (row < lastRow && row > 0) {
				double q12 = values[(row - 1) * (lastCol + 1) + column - 1];
				double q22 = values[(row - 1) * (lastCol + 1) + column];
				double q11 = values[row * (lastCol + 1) + column];
				double q21 = values[row * (lastCol + 1) + column - 1];
				if (q12 > 1E32 || q22 > 1E32 || q11 > 1E32 || q21 > 1E32) {
					// Shifting by one column or row is safe in range because both were checked to
					// be below their last index; the new cell replaces all four corner values.
					if (onColumn) {
						column++;
						q12 = values[(row - 1) * (lastCol + 1) + column - 1];
						q22 = values[(row - 1) * (lastCol + 1) + column];
						q11 = values[row * (lastCol + 1) + column];
						q21 = values[row * (lastCol + 1) + column - 1];
					}
					if (onRow) {
						row++;
						q12 = values[(row - 1) * (lastCol + 1) + column - 1];
						q22 = values[(row - 1) * (lastCol + 1) + column];
						q11 = values[row * (lastCol + 1) + column];
						q21 = values[row * (lastCol + 1) + column - 1];
					}
				}

				// Is the point one of the four corners?
				double dx0 = xCoords[column - 1] - offsetX;
				// The dx and dy values run from the point to each corner, so a corner within 1e-6
				// in both gives its own value exactly without solving the plane.
				double dy0 = yCoords[row - 1] - offsetY;
				if (q12 < 1E32 && Math.abs(dx0) < 0.000001 && Math.abs(dy0) < 0.000001) {
					node.z = q12;
					return;
				}
				double dx1 = xCoords[column] - offsetX;
				double dy1 = yCoords[row - 1] - offsetY;
				if (q22 < 1E32 && Math.abs(dx1) < 0.000001 && Math.abs(dy1) < 0.000001) {
					node.z = q22;
					return;
				}
				double dx2 = xCoords[column] - offsetX;
				double dy2 = yCoords[row] - offsetY;
				if (q11 < 1E32 && Math.abs(dx2) < 0.000001 && Math.abs(dy2) < 0.000001) {
					node.z = q11;
					return;
				}
				double dx3 = xCoords[column - 1] - offsetX;
				double dy3 = yCoords[row] - offsetY;
				if (q21 < 1E32 && Math.abs(dx3) < 0.000001 && Math.abs(dy3) < 0.000001) {
					node.z = q21;
					return;
				}
				if (q12 < 1E32 && q22 < 1E32 && q11 < 1E32 && q21 < 1E32) {
					// slopeX and slopeY solve z_i = z + slopeX * dx_i + slopeY * dy_i for the
					// corners q12, q22 and q11. On a regular raster dy0 equals dy1, so the second
					// form of slopeY is used.
					double slopeX = ((q22 - q11) * (dy0 - dy1) - (dy1 - dy2) * (q12 - q22))
							/ ((dx1 - dx2) * (dy0 - dy1) - (dx0 - dx1) * (dy1 - dy2));
					double slopeY;
					if (dy0 - dy1 != 0.0) {
						slopeY = (q12 - q22 - slopeX * (dx0 - dx1)) / (dy0 - dy1);
					} else {
						slopeY = (q22 - q11 - slopeX * (dx1 - dx2)) / (dy1 - dy2);
					}
					node.z = q12 - slopeX * dx0 - slopeY * dy0;
				}
			}
		}
	}
		
		// Bilinear interpolation in the cell around the point
		private final void interpolateNode(Point4d p) {
			// The same cell search and plane as interpolateAt, without the move to a neighbouring
			// cell. Example: corners 10 at (0,0), 20 at (10,0) and 40 at (10,10) with the point at
			// (5,5) give slopeX 1, slopeY 2 and z = 10 + 5 + 10 = 25.
			double offsetX2 = p.x - originX;
			double offsetY2 = p.y - originY;
			p.z = 1E33F;
			int column;
			for (column = 0; column <= lastCol && offsetX2 - this.xCoords[column] > 0.000001; column++) {
			}
			if (column < lastCol && column > 0) {
				int row;
				for (row = 0; row <= lastRow && offsetY2 - this.yCoords[row] > 0.000001; row++) {
				}
				if (row < lastRow && row > 0) {
					double q12 = values[(row - 1) * (lastCol + 1) + column - 1];
					double q22 = values[(row - 1) * (lastCol + 1) + column];
					double q11 = values[row * (lastCol + 1) + column];
					double q21 = values[row * (lastCol + 1) + column - 1];

					// ist Punkt ein Stuetzpunkt?
					double dx0 = xCoords[column - 1] - offsetX2;
					double dy0 = this.yCoords[row - 1] - offsetY2;
					if (q12 < 1E32 && Math.abs(dx0) < 0.000001 && Math.abs(dy0) < 0.000001) {
						p.z = q12;
						return;
					}
					double dx1 = xCoords[column] - offsetX2;
					double dy1 = this.yCoords[row - 1] - offsetY2;
					if (q22 < 1E32 && Math.abs(dx1) < 0.000001 && Math.abs(dy1) < 0.000001) {
						p.z = q22;
						return;
					}
					double dx2 = xCoords[column] - offsetX2;
					double dy2 = this.yCoords[row] - offsetY2;
					if (q11 < 1E32 && Math.abs(dx2) < 0.000001 && Math.abs(dy2) < 0.000001) {
						p.z = q11;
						return;
					}
					double dx3 = xCoords[column - 1] - offsetX2;
					double dy3 = this.yCoords[row] - offsetY2;
					if (q21 < 1E32 && Math.abs(dx3) < 0.000001 && Math.abs(dy3) < 0.000001) {
						p.z = q21;
						return;
					}
					if (q12 < 1E32 && q22 < 1E32 && q11 < 1E32 && q21 < 1E32) {
						double slopeX = ((q22 - q11) * (dy0 - dy1) - (dy1 - dy2) * (q12 - q22))
								/ ((dx1 - dx2) * (dy0 - dy1) - (dx0 - dx1) * (dy1 - dy2));
						double slopeY;
						if (dy0 - dy1 != 0.0) {
							slopeY = (q12 - q22 - slopeX * (dx0 - dx1)) / (dy0 - dy1);
						} else {
							slopeY = (q22 - q11 - slopeX * (dx1 - dx2)) / (dy1 - dy2);
						}
						p.z = q12 - slopeX * dx0 - slopeY * dy0;
					}
				}
			}
		}
		
		/**
		 * Forwards to interpolateAt, the variant that may move to a neighbouring cell on grid
		 * lines.
		 */
		private final void interpolateAtPoint(Point3d2i node) {
			interpolateAt(node);
		}
		
		/**
		 * Forwards to interpolateNode, the variant without that move.
		 */
		public final void interpolate(Point4d node) {
			interpolateNode(node);
		}
	
		// Value of the node whose cell contains the point
		private final void sampleGridNode(Point4d node) {
			// The point is measured from half a spacing before the first node, so each node owns
			// the span of ± half a spacing around it. With spacing 10 and originX 5, x 12 gives
			// offset 12 and column 1, the node at 15. An offset on an exact multiple, such as 20,
			// steps back to the lower node.
			double offsetX =  node.x - (originX - this.getCellSize()/2.0d);
			double offsetY = node.y - (originY - this.getCellSize()/2.0d);
			if(offsetX < 0) return;
			if(offsetY < 0) return;
			node.z = 1E33F;
			if(offsetX > (lastCol+1) * this.getCellSize()) return;
			if(offsetY > (lastRow+1) * this.getCellSize()) return;
			int xLeftIndex = (int)(offsetX / this.getCellSize());
			if(offsetX % this.getCellSize() == 0) xLeftIndex--;
			int yTopIndex = (int)(offsetY / this.getCellSize());
			if(offsetY % this.getCellSize() == 0) yTopIndex--;
			if(xLeftIndex <= lastCol && xLeftIndex >= 0 && yTopIndex <= lastRow && yTopIndex >= 0)
				node.z = getValue(xLeftIndex,yTopIndex);
		}

		/**
		 * No bounds check; the index is the flat row-major index and an invalid one throws.
		 */
		public void setValueAt(int index, float value) {
			this.values[index] = value;
		}

		/**
		 * Only ever lowers a node. A sample of 1E33 never lowers anything, so target nodes outside
		 * this grid keep their values.
		 */
		public void lowerValueAt(int index, float value) {
			if (this.values[index] > value) {
				this.values[index] = value;
			}
		}

		// Writes the interpolated values of this grid into the nodes of the target
		public final void sampleInto(ElevationGrid target) {
			// Visits the target's nodes in memory order, so counter equals row * (columns) +
			// column. Target nodes outside this grid or next to missing data get 1E33.
			Point4d p = new Point4d();
			float h;
			int counter = 0;
			for (int i = 0; i < target.getLastRowIndex() + 1; ++i) {
				 h = (float)target.getOriginY() + target.getYCoords() [i];
				for (int j = 0; j < target.getLastColumnIndex() + 1; ++j) {
		
					p.x = (float)target.getOriginX() + target.getXCoords()[j];
					p.y = h;
					p.z = 1E33F;
					this.interpolate(p);
					target.setValueAt(counter,(float)p.z);
					counter++;
				}
			}
		}
		
	// Lowers the nodes of the target to the interpolated values of this grid
	public final void sampleIntoMin(ElevationGrid target) {
			// Like sampleInto, but each target node only drops to the sampled height when that is
			// lower, which keeps the lower of the two surfaces.
			Point4d p = new Point4d();
			float h;
			int counter = 0;
			for (int i = 0; i < target.getLastRowIndex() + 1; ++i) {
				 h = (float)target.getOriginY() + target.getYCoords() [i];
				for (int j = 0; j < target.getLastColumnIndex() + 1; ++j) {
		
					p.x = (float)target.getOriginX() + target.getXCoords()[j];
					p.y = h;
					p.z = 1E33F;
					this.interpolate(p);
					target.lowerValueAt(counter,(float)p.z);
					counter++;
				}
			}
		}
		
		/**
		 * A null label is ignored and the previous label stays.
		 */
		public final void setLabel(String label) {
			if (label == null)
				return;
			this.label = new String(label);
		}

		// Sets the boundaries of the grid
		public  void setBounds(BoundingBox boundingBox) {
			// Only the extent and z range change; xCoords and yCoords keep their offsets, so the
			// nodes move with the new origin.
			originX = boundingBox.minX;
			maxX = boundingBox.maxX;
			originY = boundingBox.minY;
			maxY = boundingBox.maxY;
			minZ = (float) boundingBox.minZ;
			maxZ = (float) boundingBox.maxZ;
		}

		// Adds a texture coordinate set for the world info to the mesh
		public  int addTexCoords(WorldInfo worldInfo) {
			Point2D.Float p = new Point2D.Float();
			// Needs buildMesh first. Adds one texture set with coordinates for every border quad
			// corner and every regular cell of the mesh, in the order buildMesh wrote them.
			int activeUnitIndex = cachedMesh.addTexSet();
			for (int k = 0; k < cellVertices.size(); k++) {
				projectPoint(worldInfo, (Point3d) cellVertices.get(k), p);
				cachedMesh.addTexCoord(p.x, activeUnitIndex);
				cachedMesh.addTexCoord(p.y, activeUnitIndex);
			}
			// This cell condition must stay the same as in buildMesh's regular-cell pass,
			// including the cellMask test, or the texture coordinates fall out of step with the
			// vertices.
			for (int i = 0; i < lastRow; i++) {
				for (int j = 0; j < lastCol; j++) {
					if ((values[(i * (lastCol + 1) + j)] < 1E32)
							&& values[((i + 1) * (lastCol + 1) + j)] < 1E32
							&& values[(i * (lastCol + 1) + j + 1)] < 1E32
							&& values[((i + 1) * (lastCol + 1) + j + 1)] < 1E32
							&& ((cellMask == null) || (cellMask.isSet(i * (lastCol + 1) + j) == false))) {
						Point3d a = new Point3d(originX  + xCoords[j],
										originY + yCoords[i], values[(i) * (lastCol + 1) + j]);
						Point3d b = new Point3d(originX  + xCoords[j],
										originY + yCoords[i + 1],
										values[(i + 1) * (lastCol + 1) + j]);
						Point3d c = new Point3d(
                                originX  + xCoords[(j + 1)],
								originY + yCoords[i + 1],
								values[(i + 1) * (lastCol + 1) + j + 1]);
						Point3d d_ = new Point3d( originX
										+ xCoords[(j + 1)], originY + yCoords[i],
								values[(i) * (lastCol + 1) + j + 1]);
						projectPoint(worldInfo, a, p);
						cachedMesh.addTexCoord(p.x, activeUnitIndex);
						cachedMesh.addTexCoord(p.y, activeUnitIndex);
						projectPoint(worldInfo, b, p);
						cachedMesh.addTexCoord(p.x, activeUnitIndex);
						cachedMesh.addTexCoord(p.y, activeUnitIndex);
						projectPoint(worldInfo, c, p);
						cachedMesh.addTexCoord(p.x, activeUnitIndex);
						cachedMesh.addTexCoord(p.y, activeUnitIndex);
						projectPoint(worldInfo, d_, p);
						cachedMesh.addTexCoord(p.x, activeUnitIndex);
						cachedMesh.addTexCoord(p.y, activeUnitIndex);
					}
				}
			}
			cachedMesh.rewindTexCoords();
			return activeUnitIndex;
		}

		public void setSourceName(String source) {
			sourceName = source;
		}

		// Sets the empty nodes inside the area (y mirrored) to the given value
		public void fillArea(Area area, double value) {
		
			// Only empty nodes are set. The area is tested at the node with its y negated, so the
			// area must be given in that mirrored frame.
			for (int i = 0; i < lastRow; ++i) {
				for (int j = 0; j < lastCol; ++j) {
					if (this.values[(i * (lastCol + 1) + j)] > 1E32
							&& area.contains(originX
								+ this.xCoords[j], -(originY + this.yCoords[i])))
							this.values[(i * (lastCol + 1) + j)] = (float) value;
				}
			}
		}
		
		public   void setValues(double[] v) {
			// Copies only the first v.length heights, narrowing each to float; the range is not
			// updated.
			for (int i = 0; i < v.length; i++) {
				values[i] = (float) v[i];
			}
		}

		public   void setValues(float[] v) {
			for (int i = 0; i < v.length; i++) {
				values[i] = v[i];
			}
		}
		
		public boolean hasMask() {
			if (mask == null)
				return false;
			else
				return true;
		}
		
		public void setMask(byte[] mask) {

			// Stored by reference; it must have one byte per node in values order for the writers
			// and getMaskFlipped.
			this.mask = mask;

		}
		
		public final void setValueArray(float[]values){
			// Replaces the height array without touching pointCount, the range or the cached mesh,
			// so the new array must keep the same size.
			this.values  = values;
		}
}
