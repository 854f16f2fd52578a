/*
 * Loads voxel models into VoxelGrid objects. For .gvmd files, readGvmdHeader reads the header,
 * scans the records once for extents, cell size and codes for string field values, then reads them
 * again to build one Segment per record plus six copies sorted by each bound. assignFieldValues
 * and filterVoxels later reread the same records to fill the segment values and visibility. For
 * .csv and .rvmd files, readCsvHeader parses the key lines and field lists, and the four grid
 * readers fill caller-supplied [x][y][z] arrays from comma-separated lines or float records. Text
 * readers skip headerLines lines, and the readers replace the file's no-data value by 1e33f.
 */
package app.voxel.io;

import app.MainApp;
import app.ui2.CipherStreams;
import app.ui2.FileNameUtils;
import app.ui2.GeometryUtil;
import app.ui2.MathUtil;
import app.ui2.TabData;
import app.ui2.Tokenizer;
import app.filter.FilterManager;
import calc.model.Condition;
import app.sort.Sorter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class VoxelReader {
	/**
	 * This is the same value as the 1e33f literals used throughout; the string-field branches
	 * store it when a text has no code.
	 */
	public static float NO_DATA = 1e33f;
	/**
	 * Shared by the binary readers: each zip-based read opens a new ZipFile into it, replacing the
	 * previous one.
	 */
	public static ZipFile zipFile;


	
	/**
	 * Reads a .gvmd model and returns its VoxelGrid with the segments built. It returns null when
	 * the name lacks .gvmd or an IOException occurs; the extension test ignores case and matches
	 * anywhere in the name.
	 */
	public static VoxelGrid readGvmdHeader(String fileName) {
		
		if(fileName.toLowerCase().lastIndexOf(".gvmd")== -1)
			return null;
		
		
		long startTime = System.currentTimeMillis();
		LineNumberReader inV;
		VoxelGrid voxelGrid = new VoxelGrid();
		voxelGrid.headerLines = 0;
		InputStream in;
		// A single exception object is rethrown by the inner catch blocks, so any read failure
		// ends in the outer catch and a null result.
		IOException hex = new IOException();
		
		try {
		
			if (MainApp.isBidExported) {
				// In an exported session the file name is an entry of the session zip; zipPath
				// keeps the archive so the later readers reopen the same entry.
				ZipFile zip = new ZipFile(new File(MainApp.sessionName));
				in = zip.getInputStream(zip.getEntry(fileName));
				
				inV = new LineNumberReader(new InputStreamReader(in));
				voxelGrid.zipPath = MainApp.sessionName;

			} else {
				// Plain files are resolved first, and the resolved name becomes filePath for every
				// later reread.
				fileName = FileNameUtils.resolvePath(fileName);
				inV = new LineNumberReader(new FileReader(fileName));
			}
			
			String path = fileName;
			voxelGrid.filePath = fileName;
			
			System.out.println(path);

			voxelGrid.noDataValue = 1e33f;
			Tokenizer st = new Tokenizer("");
			
		
			String line;
			// The flags are reset so the result depends only on this file. is2D becomes true only
			// if a header line precedes the column line, and is3D stays false for gvmd models.
			voxelGrid.sortIndexA = 0;
			voxelGrid.sortIndexB = 0;
			voxelGrid.sortIndexC = 0;
			voxelGrid.is3D = false;
			voxelGrid.is2D= false;
			try {
				line = inV.readLine();
				System.out.println(line);
				voxelGrid.headerLines++;
				// Header lines are read until one mentions xmin or xmax, which is the column line.
				// Each line read adds to headerLines, so the second pass can skip exactly the same
				// count.
				while (line.toLowerCase().indexOf("xmin") == -1 && line.toLowerCase().indexOf("xmax") == -1) {
					voxelGrid.is2D = true;
					if (line.toLowerCase().indexOf("nodata_value") >= 0) {
						// The offset 13 skips the 12 letters of the key plus one separator:
						// "nodata_value=-9999" leaves "-9999".
						String sub = line.substring(line.toLowerCase().indexOf("nodata_value") + 13, line.length());
						String s = sub.trim();
						// The raw text is kept because the later readers compare field text
						// against it, ignoring case, before any parsing.
						voxelGrid.noDataText = sub.trim();
						try {
							voxelGrid.noDataValue = GeometryUtil.parseNumber(s);
							System.out.println("Nodata_value=" + voxelGrid.noDataValue);
						} catch (NumberFormatException ex) {
							voxelGrid.noDataValue = 1e33f;
						}
					}

					// A line with neither value leaves xyIrregular as it was.
					if (line.toLowerCase().indexOf("xy_irregular=true") >= 0) {
						voxelGrid.xyIrregular = true;
					}
					if (line.toLowerCase().indexOf("xy_irregular=false") >= 0) {
						voxelGrid.xyIrregular = false;
					}

					line = inV.readLine();
					System.out.println(line);
					voxelGrid.headerLines++;
				}
				// The column line holds six coordinate columns, the two corners of the segment,
				// followed by one name per field.
				TabData.parse(line, "\t");
				for (int i = 6; i < TabData.getCount(); i++) {
					voxelGrid.fieldNames.add(TabData.getOrEmpty(i));

				}

			} catch (IOException ex) {
				throw hex;
			}
			try {
				line = inV.readLine();
				voxelGrid.headerLines++;
				System.out.println(line);
				// The type line is the first following line that contains "float"; its first six
				// tokens belong to the coordinate columns and are skipped.
				while (line.toLowerCase().indexOf("float") == -1) {
					line = inV.readLine();
					System.out.println(line);
					voxelGrid.headerLines++;
				}
				st.reset(line);
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();

				while (st.hasMoreTokens()) {
					voxelGrid.fieldTypes.add(st.nextToken());
				}
				// Names without a type are dropped from the end: four names and three types keep
				// the first three names.
				while (voxelGrid.fieldTypes.size() < voxelGrid.fieldNames.size()) {
					voxelGrid.fieldNames.removeElementAt(voxelGrid.fieldNames.size() - 1);
				}

			} catch (IOException ex) {
				throw hex;
			}
			
			
			//Scan for ranges and fieldvalues
			
			
			double maxX = -(9.999999944957273E32);
			// The extents start at opposite sentinels so the first record sets both ends of each
			// axis.
			double minX = (9.999999944957273E32);
			double maxY = -(9.999999944957273E32);
			double minY = (9.999999944957273E32);
			double maxZ = -(9.999999944957273E32);
			double minZ = (9.999999944957273E32);
			
			int lineCounter = 0;
			// The cell size is the x extent of the first record, |x1 - x2|: corners at x 10 and 12
			// give 2. It serves for both x and y, while the z width is fixed at 1.
			float cellsize = 1;
			// Only fields typed string, in any case, get maps. Numeric fields keep null entries,
			// which the later readers test to choose between coding and parsing.
			Hashtable[] fieldValueMap = new Hashtable[voxelGrid.fieldTypes.size()];
			Hashtable[] fieldReverseMap = new Hashtable[voxelGrid.fieldTypes.size()];
			int[] fieldCounter = new int[voxelGrid.fieldTypes.size()]; // How many different...
			
			for (int j = 0; j < voxelGrid.fieldTypes.size(); j++) {
				int cmp = ((String) voxelGrid.fieldTypes.get(j)).compareToIgnoreCase("string");
				if (cmp ==0 ) {
					fieldValueMap[j] = new Hashtable();
					fieldReverseMap[j] = new Hashtable();
				}
			}
			// cellTablesB maps each text to its Integer code, and cellTables maps the code back to
			// the text.
			voxelGrid.cellTables=fieldReverseMap;
			voxelGrid.cellTablesB = fieldValueMap;

			String oldField = "";
			// These single-map fields point at the first field's maps and are null when that field
			// is not a string field.
			voxelGrid.cellTable =fieldValueMap[0];
			voxelGrid.indexTable=fieldReverseMap[0];
			int firstField = 1;
			
			// In the first pass, blank lines are skipped without being counted, so lineCounter
			// equals the number of segments the second pass will create.
			while (inV.ready()){
				String line1 = inV.readLine();
				if (line1.trim().length() > 0) {
				TabData.parse(line1, "\t");
				double x1, y1, z1, x2, y2, z2;
				
				
				x1 = Double.parseDouble(TabData.getOrEmpty(0));
				y1 = Double.parseDouble(TabData.getOrEmpty(1));
				z1 = Double.parseDouble(TabData.getOrEmpty(2));
				x2 = Double.parseDouble(TabData.getOrEmpty(3));
				y2 = Double.parseDouble(TabData.getOrEmpty(4));
				z2 = Double.parseDouble(TabData.getOrEmpty(5));

				
				if (x1 > maxX)
					maxX = x1;
				if (x1 < minX)
					minX = x1;
				if (x2 > maxX)
					maxX = x2;
				if (x2 < minX)
					minX = x2;
				if (y1 > maxY)
					maxY = y1;
				if (y1 < minY)
					minY = y1;
				if (y2 > maxY)
					maxY = y2;
				if (y2 < minY)
					minY = y2;
				if (z1 > maxZ)
					maxZ = z1;
				if (z1 < minZ)
					minZ = z1;
				if (z2 > maxZ)
					maxZ = z2;
				if (z2 < minZ)
					minZ = z2;
				if (lineCounter == 0)
					cellsize = (float) Math.abs(x1 - x2);
				
				// Collect the distinct values of all string fields
				
				for (int j = 0; j < voxelGrid.fieldTypes.size(); j++) {
					if (fieldValueMap[j] == null)
						continue;
					// Field j sits in column j+6, after the six coordinates.
					String value = TabData.getOrEmpty(j + 6);
					
					
					// Codes are given in first-seen order from 0, skipping the no-data text:
					// values sand, clay, sand give sand 0 and clay 1. A repeated value keeps its
					// first code.
					int cmp = value.compareToIgnoreCase(voxelGrid.noDataText);
					if (cmp != 0) {
						if (fieldValueMap[j].get(value) == null) {
							fieldValueMap[j].put(value, new Integer(fieldCounter[j]));
							fieldReverseMap[j].put(new Integer(fieldCounter[j]), value);
							
						System.out.println("Field types : " + j + "  " + value + "  " + fieldCounter[j]);
						fieldCounter[j]++;
						}

					}

				}
				
				lineCounter++;
				}

			}
			
			// The grid origin is the lower corner of all segment extents, and the ranges copy the
			// full extents that VoxelData uses as 2D bounds.
			voxelGrid.originX = (float) minX;
			voxelGrid.originY = (float) minY;
			voxelGrid.originZ = (float) minZ;
			voxelGrid.cellWidthX = cellsize;
			voxelGrid.cellWidthY = cellsize;
			voxelGrid.cellWidthZ = 1;
			voxelGrid.rangeMinX = (float) minX;
			voxelGrid.rangeMinY = (float) minY;
			voxelGrid.rangeMinZ = (float) minZ;
			
			voxelGrid.rangeMaxX = (float) maxX;
			voxelGrid.rangeMaxY = (float) maxY;
			voxelGrid.rangeMaxZ = (float) maxZ;
			
			long stopTime = System.currentTimeMillis();
			System.out.println("used time in sec. = " + (long) ((stopTime - startTime) / 1000));
			System.out.println(minX + " " + minY + " " + minZ + " " + maxX + " " + maxY + " " + maxZ);
			inV.close();
			
			// Each count is the extent divided by the cell size, truncated and never negative: x
			// from 0 to 100 with size 2 gives 50. The z count is 1.
			voxelGrid.countX = (int) MathUtil.max((maxX - minX) / cellsize, 0);
			voxelGrid.countY = (int) MathUtil.max((maxY - minY) / cellsize, 0);
			voxelGrid.countZ = 1;
			
			// Read all voxel
			String line1;
			double x1, y1, z1, x2, y2, z2, col1;
			
			
			// The first reader has been read to the end and closed, so the source is opened again
			// for the second pass.
			if (MainApp.isBidExported) {
				ZipFile zip = new ZipFile(new File(MainApp.sessionName));
				in = zip.getInputStream(zip.getEntry(fileName));
				inV = new LineNumberReader(new InputStreamReader(in));
				
				voxelGrid.zipPath = MainApp.sessionName;

			} else {
				fileName = FileNameUtils.resolvePath(fileName);
				inV = new LineNumberReader(new FileReader(fileName));
			}

			System.out.println("building all voxel from file");
			// headerLines includes every line up to and including the type line, so the records
			// start right after this loop.
			for (int i = 0; i < voxelGrid.headerLines; i++) {
				inV.readLine();
			}
			
			voxelGrid.attributeTable = new Hashtable();
			startTime = System.currentTimeMillis();
			// cellsA is sized by the first-pass count and is filled only for 2D models.
			if(voxelGrid.is2D)
			  voxelGrid.cellsA = new Segment[lineCounter];
			int voxelCount = 0;

			while (inV.ready()) {
				line1 = inV.readLine().trim();
				if (line1.length() > 0) {
					TabData.parse(line1, "\t");
					
					// Both passes skip blank lines, so the record order here matches the first
					// pass.
					x1 = GeometryUtil.parseNumber(TabData.getOrEmpty(0));
					y1 = GeometryUtil.parseNumber(TabData.getOrEmpty(1));
					z1 = GeometryUtil.parseNumber(TabData.getOrEmpty(2));
					x2 = GeometryUtil.parseNumber(TabData.getOrEmpty(3));
					y2 = GeometryUtil.parseNumber(TabData.getOrEmpty(4));
					z2 = GeometryUtil.parseNumber(TabData.getOrEmpty(5));
					col1 = 0;
					

					String colText = TabData.getOrEmpty(6 + (int) col1);
					if(voxelGrid.is2D)
					  voxelGrid.cellsA[voxelCount] = new Segment(x1, y1, z1, x2, y2, z2);

					// The counter advances for every non-blank line, which ties segment n to
					// record n.
					voxelCount++;
					
				}
			}
			
			
			stopTime = System.currentTimeMillis();
			System.out.println("Used time for building voxel " + (stopTime - startTime));
			System.out.println("existing VOXEL = " + voxelCount);
			
			
			inV.close();
			
			// The six arrays hold the same Segment objects as cellsA, so values written later
			// through cellsA appear in every ordering. cellsB, sorted by minX, is the array that
			// VoxelData.cellsAt scans.
			if(voxelGrid.is2D){
			
					voxelGrid.cellsB = new Segment[voxelGrid.cellsA.length];
					voxelGrid.cellsC = new Segment[voxelGrid.cellsA.length];
					voxelGrid.cellsD = new Segment[voxelGrid.cellsA.length];
					voxelGrid.cellsE = new Segment[voxelGrid.cellsA.length];
					voxelGrid.cellsF = new Segment[voxelGrid.cellsA.length];
					voxelGrid.cellsG = new Segment[voxelGrid.cellsA.length];
					
					
					// Sort copies of all segments by each of their bounds
					
					
					for(int v =0; v< voxelGrid.cellsB.length;v++){
						voxelGrid.cellsB[v] = voxelGrid.cellsA[v];
						voxelGrid.cellsC[v] = voxelGrid.cellsA[v];
						voxelGrid.cellsD[v] = voxelGrid.cellsA[v];
						voxelGrid.cellsE[v] = voxelGrid.cellsA[v];
						voxelGrid.cellsF[v] = voxelGrid.cellsA[v];
						voxelGrid.cellsG[v] = voxelGrid.cellsA[v];
						
						
					}
					
					Sorter sorter = new Sorter();
					
					startTime = System.currentTimeMillis();
			    	sorter.sort(voxelGrid.cellsB,new SortByMinX(),false);
			    	sorter.sort(voxelGrid.cellsC,new SortByMaxX(),false);
			    	sorter.sort(voxelGrid.cellsD,new SortByMinY(),false);
			    	sorter.sort(voxelGrid.cellsE,new SortByMaxY(),false);
			    	sorter.sort(voxelGrid.cellsF,new SortByMinZ(),false);
			    	sorter.sort(voxelGrid.cellsG,new SortByMaxZ(),false);
			    	
			    	stopTime = System.currentTimeMillis();
					System.out.println("Voxel number=" + voxelGrid.cellsA.length + " used time in sec to sort voxel = " + (stopTime - startTime));
			}
			

			int[] grids = new int[firstField];
			for (int g = 0; g < firstField; g++)
				grids[g] = 3;
			grids[0] = 2;

			
			voxelGrid .applyCentering();
			voxelGrid.loaded = true;
			if(voxelGrid.is2D){
				// 2D models report 100 cells per axis; VoxelData takes its sizes and its 100 by
				// 100 layout from these counts.
				voxelGrid.loadedX=100;
				voxelGrid.loadedY=100;
				voxelGrid.loadedZ=100;
	
			}

			
			return voxelGrid;
			
		} catch (IOException ex) {

			// Only IOException reaches here, including the shared exception rethrown by the inner
			// blocks.
			System.out.println("GVMD-header not ok or file unable to read");

			return null;
		}

	}


	
/**
 * Assign fieldvalues to a voxelgrid
 * @param voxelGrid
 * @param vfld
 * @param yfld
 * @param pxfld
 * @param pyfld
 */
	public static VoxelGrid assignFieldValues(VoxelGrid voxelGrid, int vfld,int yfld,int pxfld,int pyfld){
		// Field indices are 1-based: field k is read from column k+5 and coded through
		// valueMaps[k-1]. For example, vfld=1 reads column 6 with valueMaps[0]. The fields fill
		// sliceValue, secondValue, colorValue and saturationValue of segments in file order. An index of -1
		// stores 1e33f, and -2 or lower leaves the old value untouched.
		try {
			LineNumberReader inV;
			// A grid whose header came from the session zip has zipPath set and rereads the same
			// entry; otherwise filePath, already resolved, is opened directly.
			if (voxelGrid.zipPath != null) {
				ZipFile zip = new ZipFile(new File(voxelGrid.zipPath));
				InputStream in;
				in = zip.getInputStream(zip.getEntry(voxelGrid.filePath));
				inV = new LineNumberReader(new BufferedReader(new InputStreamReader(in)));
			} else {
				inV = new LineNumberReader(new BufferedReader(new FileReader(voxelGrid.filePath)));
			}

			// The header is skipped by the count the header reader recorded.
			for (int i = 0; i < voxelGrid.headerLines; i++) {
				inV.readLine();
			}
			String line;
			Segment[] voxelCopy=null; 
	
			// Values are written straight into the shared segments: record n updates cellsA[n], so
			// the records must be the same ones read when the segments were built.
			voxelCopy = voxelGrid.cellsA;
			int voxelCount = 0;
			String delimiter = "\t";
			

			
			while (inV.ready()) {
				line = inV.readLine().trim();
				if (line.length() > 0) {
					TabData.parse(line, delimiter);
					
					//Value by vfld
					if(vfld > -1){
					
						// Each selected field is checked in turn for a missing column, an empty
						// cell and the no-data text; each of these cases stores 1e33f before any
						// coding or parsing.
						if (TabData.getOrEmpty(vfld + 5) == null) 
							voxelCopy[voxelCount].sliceValue=1e33f;
						else {
							if(TabData.getOrEmpty(vfld + 5).length()==0)
								  voxelCopy[voxelCount].sliceValue=1e33f;
							else if(TabData.getOrEmpty(vfld + 5).compareToIgnoreCase(voxelGrid.noDataText)==0)
								  voxelCopy[voxelCount].sliceValue=1e33f;
							else
							if (voxelGrid.cellTablesB[(int) vfld - 1] != null){
								try{
									voxelCopy[voxelCount].sliceValue = ((Integer) voxelGrid.cellTablesB[(int) vfld - 1].get(TabData.getOrEmpty( vfld + 5))).intValue();
								}
								catch(Exception ex){
									voxelCopy[voxelCount].sliceValue= NO_DATA;
								}
							}
							else {
								// Numeric fields are parsed, and unparsable text stores 1e33f.
								try{
									voxelCopy[voxelCount].sliceValue = GeometryUtil.parseNumber(TabData.getOrEmpty(vfld + 5));
								}
								catch (Exception ex){
									voxelCopy[voxelCount].sliceValue= 1e33f;
								}
							}
						}
						
						
					}
					// No field selected
					else if(vfld > -2){
						// Only -1 reaches this branch. Lower values leave sliceValue as it was.
						voxelCopy[voxelCount].sliceValue=1e33f;
						
					}
					//Value by yfld
					if(yfld > -1){
					
						// The remaining three fields repeat the same checks for secondValue,
						// colorValue and saturationValue.
						if (TabData.getOrEmpty(yfld + 5) == null)
						  voxelCopy[voxelCount].secondValue=1e33f;
						else  {
							if(TabData.getOrEmpty(yfld + 5).length()==0)
								  voxelCopy[voxelCount].secondValue=1e33f;
							else if(TabData.getOrEmpty(yfld + 5).compareToIgnoreCase(voxelGrid.noDataText)==0)
								  voxelCopy[voxelCount].secondValue=1e33f;
						
							else
							if (voxelGrid.cellTablesB[(int)yfld-1] != null)
								voxelCopy[voxelCount].secondValue =((Integer)voxelGrid.cellTablesB[(int)yfld-1].get(TabData.getOrEmpty(yfld + 5))).intValue();
							
							else {
								try{
									voxelCopy[voxelCount].secondValue = GeometryUtil.parseNumber(TabData.getOrEmpty(yfld + 5));
								}
								catch (Exception ex){
									voxelCopy[voxelCount].secondValue= 1e33f;
								}
							}
						}
						
					}
					// No field selected
					else if (yfld  > -2) {
						voxelCopy[voxelCount].secondValue=1e33f;
						
					}
					//Value by pxfld
					if(pxfld > -1){
					
						if (TabData.getOrEmpty(pxfld + 5) == null) 
							voxelCopy[voxelCount].colorValue=1e33f;
						else {
							if(TabData.getOrEmpty(pxfld + 5).length()==0)
								  voxelCopy[voxelCount].colorValue=1e33f;
							else if(TabData.getOrEmpty(pxfld + 5).compareToIgnoreCase(voxelGrid.noDataText)==0)
								  voxelCopy[voxelCount].colorValue=1e33f;
							else
							if (voxelGrid.cellTablesB[(int) pxfld - 1] != null)
								voxelCopy[voxelCount].colorValue = ((Integer) voxelGrid.cellTablesB[(int) pxfld - 1].get(TabData.getOrEmpty( pxfld + 5))).intValue();
							else {
								try{
									voxelCopy[voxelCount].colorValue = GeometryUtil.parseNumber(TabData.getOrEmpty(pxfld + 5));
								}
								catch (Exception ex){
									voxelCopy[voxelCount].colorValue= 1e33f;
								}
							}
						}
						
						
					}
					// No field selected
					else if(pxfld > -2){
						voxelCopy[voxelCount].colorValue=1e33f;
						
					}
					//Value by pyfld
					if(pyfld > -1){
					
						if (TabData.getOrEmpty(pyfld + 5) == null) 
							voxelCopy[voxelCount].saturationValue=1e33f;
						else {
							if(TabData.getOrEmpty(pyfld + 5).length()==0)
								  voxelCopy[voxelCount].saturationValue=1e33f;
							else if(TabData.getOrEmpty(pyfld +5).compareToIgnoreCase(voxelGrid.noDataText)==0)
								  voxelCopy[voxelCount].saturationValue=1e33f;
							else
							if (voxelGrid.cellTablesB[(int) pyfld - 1] != null)
								voxelCopy[voxelCount].saturationValue = ((Integer) voxelGrid.cellTablesB[(int) pyfld - 1].get(TabData.getOrEmpty( pyfld + 5))).intValue();
							else {
								try{
									voxelCopy[voxelCount].saturationValue = GeometryUtil.parseNumber(TabData.getOrEmpty(pyfld + 5));
								}
								catch (Exception ex){
									voxelCopy[voxelCount].saturationValue= 1e33f;
								}
							}
						}
						
						
					}
					// No field selected
					else if(pyfld > -2){
						voxelCopy[voxelCount].saturationValue=1e33f;
						
					}
					
					
					// The counter moves only on non-blank lines, matching the order in which
					// cellsA was built.
					voxelCount++;
				

				}
			}
	
			inV.close();
			// The same grid object is returned with its segments updated; an IOException gives
			// null instead.
			return voxelGrid;
		} catch (IOException ex) {
			ex.getStackTrace();
			
		}
		return null;
}
	
	
	

	/**
	 * Apply filter to segments
	 * @param voxelGrid
	 * @param filter
	 * @param ifld
	 * @param ofld
	 * @return
	 */
	public static VoxelGrid filterVoxels(VoxelGrid voxelGrid, FilterManager filter, int ifld, int ofld) {
		// Rereads the records, filling sliceValue and colorValue from field ifld and
		// saturationValue from ofld, both 1-based. It then runs the filter's conditions on each
		// segment and sets the segment's visible flag. An index of -1 stores 1e33f.
		System.out.println("Reading voxel with filter...");
		try {
			LineNumberReader inV;
			if (voxelGrid.zipPath != null) {
				ZipFile zip = new ZipFile(new File(voxelGrid.zipPath));
				InputStream in;
				in = zip.getInputStream(zip.getEntry(voxelGrid.filePath));
				inV = new LineNumberReader(new BufferedReader(new InputStreamReader(in)));
			} else {
				inV = new LineNumberReader(new BufferedReader(new FileReader(voxelGrid.filePath)));
			}

			for (int i = 0; i < voxelGrid.headerLines; i++) {
				inV.readLine();
			}
			String line;
			Segment[] voxelCopy=null; 
	
			// As in assignFieldValues, record n updates cellsA[n].
			voxelCopy = voxelGrid.cellsA;
			int voxelCount = 0;
			String delimiter = "\t";
			

			while (inV.ready()) {
				line = inV.readLine().trim();
				if (line.length() > 0) {
					TabData.parse(line, delimiter);
					
					//Value by ifld
					if(ifld != -1)
					{
						if (TabData.getOrEmpty(ifld + 5) == null) 
							voxelCopy[voxelCount].sliceValue=1e33f;
						else {
							if(TabData.getOrEmpty(ifld + 5).length()==0)
								voxelCopy[voxelCount].sliceValue=1e33f;
							else if(TabData.getOrEmpty(ifld + 5).compareToIgnoreCase(voxelGrid.noDataText)==0)
								voxelCopy[voxelCount].sliceValue=1e33f;
							else
							if (voxelGrid.cellTablesB[(int) ifld - 1] != null){
								try{
									voxelCopy[voxelCount].sliceValue = ((Integer) voxelGrid.cellTablesB[(int) ifld - 1].get(TabData.getOrEmpty( ifld + 5))).intValue();
								}
								catch(Exception ex){
									voxelCopy[voxelCount].sliceValue= NO_DATA;
								}
							}
							else {
								try{
									voxelCopy[voxelCount].sliceValue = GeometryUtil.parseNumber(TabData.getOrEmpty(ifld + 5));
								}
								catch (Exception ex){
									voxelCopy[voxelCount].sliceValue= 1e33f;
								}
							}
						}
						// colorValue always mirrors sliceValue when an input field is given.
						voxelCopy[voxelCount].colorValue=voxelCopy[voxelCount].sliceValue;			
						
					}
					// No X-Field
					else 
						voxelCopy[voxelCount].sliceValue=1e33f;
					//Value by ofld
					if(ofld != -1){
					
						// The output field uses the same missing, empty and no-data checks and
						// writes only saturationValue.
						if (TabData.getOrEmpty(ofld + 5) == null) 
							voxelCopy[voxelCount].saturationValue=1e33f;
						else {
							if(TabData.getOrEmpty(ofld + 5).length()==0)
								  voxelCopy[voxelCount].saturationValue=1e33f;
							else if(TabData.getOrEmpty(ofld +5).compareToIgnoreCase(voxelGrid.noDataText)==0)
								  voxelCopy[voxelCount].saturationValue=1e33f;
							else
							if (voxelGrid.cellTablesB[(int) ofld - 1] != null)
								voxelCopy[voxelCount].saturationValue = ((Integer) voxelGrid.cellTablesB[(int) ofld - 1].get(TabData.getOrEmpty( ofld + 5))).intValue();
							else {
								try{
									voxelCopy[voxelCount].saturationValue = GeometryUtil.parseNumber(TabData.getOrEmpty(ofld + 5));
								}
								catch (Exception ex){
									voxelCopy[voxelCount].saturationValue= 1e33f;
								}
							}
						}
						
						
					}
					else 
						voxelCopy[voxelCount].saturationValue=1e33f;
					
				
					// Check ranges and values
					
					boolean matchFound = false;
					boolean exit = false;
					// The filter is reset for each segment so a match from the previous record
					// does not carry over.
					filter.reset();
					if (filter.isActive()) {
						// The segment box goes to the filter first. If that stops the filter, no
						// condition is evaluated and the result rests on the bound check alone.
						filter.setBounds(voxelCopy[voxelCount].minX,voxelCopy[voxelCount].maxX,voxelCopy[voxelCount].minY,voxelCopy[voxelCount].maxY,voxelCopy[voxelCount].minZ,voxelCopy[voxelCount].maxZ);						
						if (filter.stopped) {
							exit = true;
	
						}
	
					}
	
					if (!exit) {
						
						// Conditions are evaluated in order against this record's columns.
						final Vector conditions = filter.getConditions();
						
						for (int i = 0; i < conditions.size(); i++) {
							final Condition cond = (Condition) conditions.get(i);
							// Conjunction 5 clears the match when the field is missing, empty,
							// no-data or unparsable, or when it fails the test. Conjunction 6
							// stops the filter on a passing test and ends the loop. A passing test
							// under any other conjunction, 5 included, sets the match.
							final int operator = cond.getConjunction();
							
							String fieldName = cond.getLabel();
							// Condition field names must match exactly, including case. remIFld is
							// 1-based like the other field indices. A condition on a field that
							// this model lacks is skipped, as FilterManager.filterCells does.
							int remIFld = -1;
							for(int j=0;j<voxelGrid.fieldNames.size();j++)
								if(((String)voxelGrid.fieldNames.get(j)).compareTo(fieldName) == 0){
									remIFld = j+1;
									break;
								}
							if (remIFld == -1)
								continue;
							
							
							if (TabData.getOrEmpty(remIFld + 5) == null) {
								if(operator == 5)
									filter.setMatch(false);
								
							}
							else {
								if(TabData.getOrEmpty(remIFld + 5).length()==0)
								{
									
									if(operator == 5)
								      filter.setMatch(false);
									
									
									
								}
								else {
								int compare = TabData.getOrEmpty(remIFld + 5).compareToIgnoreCase(voxelGrid.noDataText);
								if(compare==0){
									
									if(operator == 5)
										filter.setMatch(false);
								    
								

									}
							    else{
							    	// Fields typed exactly "string" are tested as text. Others are
							    	// parsed, and unparsable text counts as a failed test.
							    	if(voxelGrid.fieldTypes.get( remIFld - 1).equals("string")) {
										
										if (filter.matches(TabData.getOrEmpty(remIFld + 5), cond)) {
											if(operator == 6){
												filter.stopped = true;
												break;
												
											}
											else
												filter.setMatch(true);
	
										}
										 else {
											
												
												if(operator == 5)
													filter.setMatch(false);
											    
											
			
												}
											
										} else { // Not string
											try {
												if (filter.matches(GeometryUtil
														.parseNumber(TabData.getOrEmpty(remIFld + 5)),
														cond)) {
													if(operator == 6){
														filter.stopped = true;
														break;
														
													}
													else
														filter.setMatch(true);
													
												
												} else {
													
														
														if(operator == 5)
															filter.setMatch(false);
													    
													
					
														}
												
											} catch (NumberFormatException e) {
												
												if(operator == 5)
													filter.setMatch(false);
											    
											}
				
										}
							    }
						    }
						    
						}
						    
					}
					
					}
					// visible takes the filter's final match state, so a segment with no
					// applicable condition gets whatever the reset and setBounds left.
					if (filter.isMatching()) 
						voxelCopy[voxelCount].visible=true;
					else  			
						voxelCopy[voxelCount].visible=false;
					
					
					
					
					voxelCount++;
				

				}
			}
	
			inV.close();
			return voxelGrid;
		} catch (IOException ex) {
			ex.getStackTrace();
			
		}
		return null;

		
		
	}
	
	
	

			
////////////////AFTER THIS ONLY CSV			
		
	
	public static VoxelGrid readCsvHeader(String fileNameOld) {
		/*
		 * Header keys are searched in this order: sorting, nx, ny, nz,
		 * xllcenter/xllcorner, yllcenter/yllcorner, zllcenter/zllcorner,
		 * dx, dy, dz, nodata_value; then one line of field names and one
		 * line of field types, both comma separated.
		 */

		LineNumberReader inV;
		// The name test accepts .csv, .rvmd and .rvmdh in all lower or all upper case, anywhere in
		// the name; any other name returns null.
		String fileName = fileNameOld;
		if (fileName.lastIndexOf(".csv") != -1
			|| fileName.lastIndexOf(".CSV") != -1 
			|| fileName.lastIndexOf(".rvmd") != -1
			|| fileName.lastIndexOf(".RVMD") != -1 
			|| fileName.lastIndexOf(".rvmdh") != -1 
			|| fileName.lastIndexOf(".RVMDH") != -1
			) {
			System.out.println("Reading CSV_INFO " + fileName);
			VoxelGrid voxelGrid = new VoxelGrid();
			voxelGrid.headerLines = 0;
			ZipFile zip = null;
			try {
				InputStream stream = null;
				// In an exported session the header is read from the session zip entry, and
				// zipPath records the archive for the data readers.
				if (MainApp.isBidExported) {
					zip = new ZipFile(new File(MainApp.sessionName));
					stream = zip.getInputStream(zip.getEntry(fileName));
					inV = new LineNumberReader(new BufferedReader(new InputStreamReader(stream)));
					voxelGrid.zipPath = MainApp.sessionName;

				} else {
					fileName = FileNameUtils.resolvePath(fileName);
					inV = new LineNumberReader(new BufferedReader(new FileReader(fileName)));
				}
				String path = fileName;
				// filePath keeps the resolved name that readVoxelGrid and readVoxelFilter reopen.
				voxelGrid.filePath = fileName;
				IOException hex = new IOException();
				System.out.println(path);

				String s = "10e32";
				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					// Each key is searched from the line after the previous key, so the keys must
					// come in the listed order. A missing key runs into the end of the file, and
					// the resulting exception makes the method return null.
					while (line.toLowerCase().indexOf("sorting") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;
					}
					// This takes the text after the word "sorting", lower-cased; the axes are
					// ranked by where "+x", "+y" and "+z" appear in it.
					String sub = line.substring(line.toLowerCase().indexOf("sorting") + 7, line.length()).toLowerCase();
					System.out.println("Sorting " + sub);

					String s1 = sub.trim();
					int sortOrderX = 0;
					int sortOrderY = 0;
					int sortOrderZ = 0;
					// Each sort index names the axis at one position, 0 for x, 1 for y and 2 for
					// z. For example, "+x+y+z" gives 0, 1, 2 and "+z+y+x" gives 2, 1, 0. An absent
					// token has position -1 and so compares as the earliest.
					if (s1.indexOf("+z") < s1.indexOf("+y") && s1.indexOf("+z") < s1.indexOf("+x")) {
						sortOrderX = 2;
					}
					if (s1.indexOf("+y") < s1.indexOf("+z") && s1.indexOf("+y") < s1.indexOf("+x")) {
						sortOrderX = 1;
					}
					if (s1.indexOf("+z") < s1.indexOf("+y") && s1.indexOf("+z") > s1.indexOf("+x")) {
						sortOrderY = 2;
					}
					if (s1.indexOf("+z") < s1.indexOf("+x") && s1.indexOf("+z") > s1.indexOf("+y")) {
						sortOrderY = 2;
					}
					if (s1.indexOf("+y") < s1.indexOf("+z") && s1.indexOf("+y") > s1.indexOf("+x")) {
						sortOrderY = 1;
					}
					if (s1.indexOf("+y") < s1.indexOf("+x") && s1.indexOf("+y") > s1.indexOf("+z")) {
						sortOrderY = 1;
					}

					if (s1.indexOf("+z") > s1.indexOf("+x") && s1.indexOf("+z") > s1.indexOf("+y")) {
						sortOrderZ = 2;
					}
					if (s1.indexOf("+y") > s1.indexOf("+z") && s1.indexOf("+y") > s1.indexOf("+x")) {
						sortOrderZ = 1;
					}

					voxelGrid.sortIndexA = sortOrderX;
					voxelGrid.sortIndexB = sortOrderY;
					voxelGrid.sortIndexC = sortOrderZ;

				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					// The count is the text after "nx" on the first line containing it. A
					// non-integer rethrows the shared exception, and the header is rejected.
					while (line.toLowerCase().indexOf("nx") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;
					}
					String sub = line.substring(line.toLowerCase().indexOf("nx") + 2, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.countX = Integer.parseInt(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("ny") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;
					}
					String sub = line.substring(line.toLowerCase().indexOf("ny") + 2, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.countY = Integer.parseInt(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("nz") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;
					}
					String sub = line.substring(line.toLowerCase().indexOf("nz") + 2, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.countZ = Integer.parseInt(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("xllcenter") == -1 && line.toLowerCase().indexOf("xllcorner") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;
					}
					int index = 0;
					// Only a line that starts with xllcenter marks the grid as centered; otherwise
					// the corner key's position is used. Both keys have nine letters, hence the
					// offset 9.
					if (line.toLowerCase().indexOf("xllcenter") == 0) {
						index = line.toLowerCase().indexOf("xllcenter");
						voxelGrid.centered = true;
					} else
						index = line.toLowerCase().indexOf("xllcorner");
					String sub = line.substring(index + 9, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.originX = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("yllcenter") == -1 && line.toLowerCase().indexOf("yllcorner") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;
					}
					int index = 0;
					// For y and z the center or corner key only decides where the number starts;
					// centered is taken from x alone.
					if (line.toLowerCase().indexOf("yllcenter") == 0) {
						index = line.toLowerCase().indexOf("yllcenter");
					} else {
						index = line.toLowerCase().indexOf("yllcorner");
					}
					String sub = line.substring(index + 9, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.originY = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("zllcenter") == -1 && line.toLowerCase().indexOf("zllcorner") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;

					}
					int index = 0;
					if (line.toLowerCase().indexOf("zllcenter") == 0) {
						index = line.toLowerCase().indexOf("zllcenter");
					} else {
						index = line.toLowerCase().indexOf("zllcorner");
					}
					String sub = line.substring(index + 9, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.originZ = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					// The three cell widths follow the same pattern, each parsed from the text
					// after its two-letter key.
					while (line.toLowerCase().indexOf("dx") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;

					}
					String sub = line.substring(line.toLowerCase().indexOf("dx") + 2, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.cellWidthX = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("dy") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;

					}
					String sub = line.substring(line.toLowerCase().indexOf("dy") + 2, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.cellWidthY = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("dz") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;

					}
					String sub = line.substring(line.toLowerCase().indexOf("dz") + 2, line.length());
					String s1 = sub.trim();
					try {
						voxelGrid.cellWidthZ = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}

				try {
					String line = inV.readLine();
					voxelGrid.headerLines++;

					while (line.toLowerCase().indexOf("nodata_value") == -1) {
						line = inV.readLine();
						voxelGrid.headerLines++;

					}
					// Unlike .gvmd, the no-data value here must be numeric, or the header is
					// rejected. The raw text is kept as noDataText.
					String sub = line.substring(line.toLowerCase().indexOf("nodata_value") + 13, line.length());
					String s1 = sub.trim();
					voxelGrid.noDataText = s1;
					try {
						voxelGrid.noDataValue = GeometryUtil.parseNumber(s1);

					} catch (NumberFormatException ex) {
						throw hex;
					}
				} catch (IOException ex) {
					throw hex;
				}
				// The field name and type lines are read directly after the nodata line, with no
				// search, and split at commas.
				Tokenizer st = new Tokenizer("");
				st.setDelimiter(",");
				String line;

				line = inV.readLine();
				voxelGrid.headerLines++;

				st.reset(line);
				int fields = 0;
				while (st.hasMoreTokens()) {
					String field = st.nextToken().trim();
					System.out.println(field);

					voxelGrid.fieldNames.add(field);
					fields++;

				}

				line = inV.readLine();
				voxelGrid.headerLines++;

				st.reset(line);
				int fieldTypes = 0;

				while (st.hasMoreTokens()) {
					String ft = st.nextToken().trim();
					System.out.println(ft);
					voxelGrid.fieldTypes.add(ft);
					fieldTypes++;
				}
				// A count mismatch only prints a warning; both lists are kept as read.
				if (fieldTypes != fields) {
					System.out.println("Warning: number of fields and number of types not equal");
				}
				System.out.println("Header ok");
				System.out.println("" + voxelGrid.countX + "*" + voxelGrid.countY + "*" + voxelGrid.countZ);

				// For .rvmdh headers the data sit in a binary companion whose extension is swapped
				// to rvmdb, kept in upper case for upper-case names. descriptor then selects the
				// binary branch of readVoxelGrid.
				if (fileName.lastIndexOf(".rvmdh") != -1 || fileName.lastIndexOf(".RVMDH") != -1) {
					String fn = FileNameUtils.replaceExtension(fileName, "rvmdb");
					if (fileName.lastIndexOf(".RVMDH") != -1)
						fn = FileNameUtils.replaceExtension(fileName, "RVMDB");
					voxelGrid.descriptor = fn;
					// A headerLines value of -1 makes any header-skipping loop run zero times.
					voxelGrid.headerLines = -1;
					System.out.println("Binary file =" + voxelGrid.descriptor);
				}

				// Every model read by this method is marked 3D.
				voxelGrid.is3D = true;
				inV.close();
				voxelGrid.applyCentering();
				voxelGrid.loaded = true;
				// The zip is closed only when this call opened one.
				if(zip!=null)
				  zip.close();
				
				return voxelGrid;
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("CSV-header not ok or file unable to read");
				return null;
			}
		}
		return null;
	}

	/**
	 * Fills up to four caller arrays, each [loadedX][loadedY][loadedZ], from the 1-based columns
	 * col1 to col4; a null array or a column of 0 or less is skipped and keeps 1e33f. Text data
	 * come from filePath as one comma-separated line per cell. A grid with a descriptor reads
	 * float records instead. Afterwards each array is scanned for its range.
	 */
	public static void readVoxelGrid(VoxelGrid voxelGrid, int col1, int col2, int col3, int col4, float[][][] grid1,
			float[][][] grid2, float[][][] grid3, float[][][] grid4) {

		System.out.println("Reading voxel :" + col1 + "  " + col2 + "  " + col3 + "  " + col4);

		// Read voxel form file
		int realVoxel = 0;
		if (voxelGrid.descriptor == null) {
			try {
				LineNumberReader inV;

				// Text data are reread from the session zip when the header came from one, and
				// from filePath otherwise.
				if (voxelGrid.zipPath != null) {
					ZipFile zip = new ZipFile(new File(voxelGrid.zipPath));
					InputStream in;
					in = zip.getInputStream(zip.getEntry(voxelGrid.filePath));
					inV = new LineNumberReader(new BufferedReader(new InputStreamReader(in)));
				} else {
					inV = new LineNumberReader(new BufferedReader(new FileReader(voxelGrid.filePath)));
				}

				for (int i = 0; i < voxelGrid.headerLines; i++) {
					inV.readLine();
				}
				// All arrays are first set to 1e33f, so cells beyond a short file or in a skipped
				// column read as no-data.
				for (int i = 0; i < voxelGrid.loadedX; i++) {
					for (int j = 0; j < voxelGrid.loadedY; j++) {
						for (int k = 0; k < voxelGrid.loadedZ; k++) {
							if (grid1 != null)
								grid1[i][j][k] = 1e33f;
							if (grid2 != null)
								grid2[i][j][k] = 1e33f;
							if (grid3 != null)
								grid3[i][j][k] = 1e33f;
							if (grid4 != null)
								grid4[i][j][k] = 1e33f;
						}
					}
				}

				// Lines are taken with x outermost and z innermost: with loadedY 2 and loadedZ 3,
				// the seventh data line fills cell (1, 0, 0).
				for (int i = 0; i < voxelGrid.loadedX; i++) {
					for (int j = 0; j < voxelGrid.loadedY; j++) {
						for (int k = 0; k < voxelGrid.loadedZ; k++) {

							// A short file ends the call here, leaving the remaining cells at
							// 1e33f and skipping the range scan below.
							if (!inV.ready()) {
								System.out.println("to less data in file " + i + " ," + j + " ," + k);
								return;
							}

							TabData.parse(inV.readLine(), ",");

							if (col1 > 0 && grid1 != null)
								grid1[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col1 - 1));
							if (col2 > 0 && grid2 != null)
								grid2[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col2 - 1));
							if (col3 > 0 && grid3 != null)
								grid3[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col3 - 1));
							if (col4 > 0 && grid4 != null)
								grid4[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col4 - 1));

							// realVoxel counts the grid1 cells holding data and is only printed.
							if (grid1 != null) {
								if (grid1[i][j][k] == voxelGrid.noDataValue)
									grid1[i][j][k] = 1e33f;
								else
									realVoxel++;
							}
							if (grid2 != null)
								if (grid2[i][j][k] == voxelGrid.noDataValue)
									grid2[i][j][k] = 1e33f;
							if (grid3 != null)
								if (grid3[i][j][k] == voxelGrid.noDataValue)
									grid3[i][j][k] = 1e33f;
							if (grid4 != null)
								if (grid4[i][j][k] == voxelGrid.noDataValue)
									grid4[i][j][k] = 1e33f;

						}
					}
				}
				inV.close();

			} catch (Exception ex) {
				System.out.println("unable to read file : " + voxelGrid.filePath);
				System.out.println(ex.toString());
				ex.printStackTrace();
			}
		}
		InputStream in;

		if (voxelGrid.descriptor != null) {

			try {
				DataInputStream inC;

				System.out.println("Start reading binary voxel file " + voxelGrid.descriptor);
				BufferedInputStream inCC = null;

				CipherStreams cs = null;
				// A descriptor carrying the encryption marker gets a decrypting stream, which only
				// the session zip branch uses.
				if (voxelGrid.descriptor.indexOf(".GSI3DEncrypt") != -1) {
					cs = new CipherStreams(MainApp.productId);
				}

				// In an exported session the binary data are the session zip entry named by
				// descriptor.
				if (MainApp.isBidExported) {
					zipFile = new ZipFile(new File(MainApp.sessionName));
					ZipEntry ze = zipFile.getEntry(voxelGrid.descriptor);
					if (voxelGrid.descriptor.indexOf(".GSI3DEncrypt") == -1) {
						in = zipFile.getInputStream(ze);
						inCC = new BufferedInputStream(in);
					} else {
						if (cs != null) {
							// the encrypted entry holds a zip stream with the data
							InputStream in_enc = cs.decrypt(zipFile.getInputStream(ze));
							// Only the first entry of the decrypted archive is read.
							ZipInputStream z_in = new ZipInputStream(in_enc);
							ze = z_in.getNextEntry();
							inCC = new BufferedInputStream(z_in);
						}

					}
				}

				else {
					// Outside an exported session the descriptor is opened as a plain file path.
					File f = new File(voxelGrid.descriptor);
					inCC = new BufferedInputStream(new FileInputStream(f));
				}
				inC = new DataInputStream(inCC);

				// Each cell is one record of as many floats as there are field names, read by
				// DataInputStream in big-endian order. Five fields make 20 bytes per cell, in the
				// same x, y, z order as the text branch.
				float[] binData = new float[voxelGrid.fieldNames.size()];
				for (int i = 0; i < voxelGrid.loadedX; i++) {
					for (int j = 0; j < voxelGrid.loadedY; j++) {
						for (int k = 0; k < voxelGrid.loadedZ; k++) {
							if (grid1 != null)
								grid1[i][j][k] = 1e33f;
							if (grid2 != null)
								grid2[i][j][k] = 1e33f;
							if (grid3 != null)
								grid3[i][j][k] = 1e33f;
							if (grid4 != null)
								grid4[i][j][k] = 1e33f;
						}
					}
				}

				for (int i = 0; i < voxelGrid.loadedX; i++) {
					for (int j = 0; j < voxelGrid.loadedY; j++) {
						for (int k = 0; k < voxelGrid.loadedZ; k++) {

							// The whole record is read even when no column is selected, which
							// keeps the stream aligned with the next cell.
							for (int x = 0; x < binData.length; x++) {
								binData[x] = inC.readFloat();
							}
							if (col1 > 0 && grid1 != null) {
								grid1[i][j][k] = binData[col1 - 1];
							}
							if (col2 > 0 && grid2 != null) {
								grid2[i][j][k] = binData[col2 - 1];
							}
							if (col3 > 0 && grid3 != null) {
								grid3[i][j][k] = binData[col3 - 1];
							}
							if (col4 > 0 && grid4 != null) {
								grid4[i][j][k] = binData[col4 - 1];
							}

							// No values in grids
							if (grid1 != null) {
								if (grid1[i][j][k] == voxelGrid.noDataValue)
									grid1[i][j][k] = 1e33f;
								else
									realVoxel++;
							}
							if (grid2 != null)
								if (grid2[i][j][k] == voxelGrid.noDataValue)
									grid2[i][j][k] = 1e33f;
							if (grid3 != null)
								if (grid3[i][j][k] == voxelGrid.noDataValue)
									grid3[i][j][k] = 1e33f;
							if (grid4 != null)
								if (grid4[i][j][k] == voxelGrid.noDataValue)
									grid4[i][j][k] = 1e33f;

						}
					}
				}
				if (inCC != null) {
					inCC.close();
				}
				inC.close();

			} catch (Exception ex) {
				System.out.println("unable to read file : " + voxelGrid.descriptor);
				System.out.println(ex.toString());
				ex.printStackTrace();
			}

		}
		// Each array is scanned in turn with the extremes reset before it. maxValue and minValue
		// therefore end up holding the range of grid4, or the inverted sentinels if grid4 is null.
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;
		if (grid1 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						// Cells equal to noDataValue are left out of the range and set to 1e33f.
						if (grid1[k][i][j] != voxelGrid.noDataValue) {
							if (grid1[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid1[k][i][j];
							if (grid1[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid1[k][i][j];
						} else
							grid1[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue + " data " + realVoxel);
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;
		if (grid2 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid2[k][i][j] != voxelGrid.noDataValue) {
							if (grid2[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid2[k][i][j];
							if (grid2[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid2[k][i][j];
						} else
							grid2[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("ReadCSVGrid Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue);
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;
		if (grid3 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid3[k][i][j] != voxelGrid.noDataValue) {
							if (grid3[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid3[k][i][j];
							if (grid3[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid3[k][i][j];
						} else
							grid3[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue);
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;
		if (grid4 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid4[k][i][j] != voxelGrid.noDataValue) {
							if (grid4[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid4[k][i][j];
							if (grid4[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid4[k][i][j];
						} else
							grid4[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue);
	}

	/**
	 * Reads float records the same way as the binary branch of readVoxelGrid, but from tmpFileName
	 * as a plain file with no zip, decryption or header. Without a tmpFileName nothing is changed.
	 */
	public static void readTmpVoxelGrid(VoxelGrid voxelGrid, int col1, int col2, int col3, int col4, float[][][] grid1,
			float[][][] grid2, float[][][] grid3, float[][][] grid4) {
		System.out.println("Reading voxel :" + col1 + "  " + col2 + "  " + col3 + "  " + col4);

		// Read voxel form file
		int realVoxel = 0;
		if (voxelGrid.tmpFileName == null)
			return;

		try {
			System.out.println("readTmpCSVGrid: Start reading binary voxel file " + voxelGrid.tmpFileName);
			BufferedInputStream inCC = null;
			DataInputStream inC;
			File f = new File(voxelGrid.tmpFileName);
			inCC = new BufferedInputStream(new FileInputStream(f));
			inC = new DataInputStream(inCC);

			// The record length again equals the number of field names, so the temporary file must
			// use the same layout.
			float[] binData = new float[voxelGrid.fieldNames.size()];
			for (int i = 0; i < voxelGrid.loadedX; i++) {
				for (int j = 0; j < voxelGrid.loadedY; j++) {
					for (int k = 0; k < voxelGrid.loadedZ; k++) {
						if (grid1 != null)
							grid1[i][j][k] = 1e33f;
						if (grid2 != null)
							grid2[i][j][k] = 1e33f;
						if (grid3 != null)
							grid3[i][j][k] = 1e33f;
						if (grid4 != null)
							grid4[i][j][k] = 1e33f;
					}
				}
			}

			for (int i = 0; i < voxelGrid.loadedX; i++) {
				for (int j = 0; j < voxelGrid.loadedY; j++) {
					for (int k = 0; k < voxelGrid.loadedZ; k++) {

						for (int x = 0; x < binData.length; x++) {
							binData[x] = inC.readFloat();
						}
						if (col1 > 0 && grid1 != null) {
							grid1[i][j][k] = binData[col1 - 1];
						}
						if (col2 > 0 && grid2 != null) {
							grid2[i][j][k] = binData[col2 - 1];
						}
						if (col3 > 0 && grid3 != null) {
							grid3[i][j][k] = binData[col3 - 1];
						}
						if (col4 > 0 && grid4 != null) {
							grid4[i][j][k] = binData[col4 - 1];
						}

						// No values in grids
						if (grid1 != null) {
							if (grid1[i][j][k] == voxelGrid.noDataValue)
								grid1[i][j][k] = 1e33f;
							else
								realVoxel++;
						}
						if (grid2 != null)
							if (grid2[i][j][k] == voxelGrid.noDataValue)
								grid2[i][j][k] = 1e33f;
						if (grid3 != null)
							if (grid3[i][j][k] == voxelGrid.noDataValue)
								grid3[i][j][k] = 1e33f;
						if (grid4 != null)
							if (grid4[i][j][k] == voxelGrid.noDataValue)
								grid4[i][j][k] = 1e33f;

					}
				}
			}
			if (inCC != null) {
				inCC.close();
			}
			inC.close();

		} catch (Exception ex) {
			System.out.println("unable to read file : " + voxelGrid.descriptor);
			System.out.println(ex.toString());
			ex.printStackTrace();
		}

		// The range scan matches readVoxelGrid's: after the last block the grid keeps grid4's
		// range.
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;
		if (grid1 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid1[k][i][j] != voxelGrid.noDataValue) {
							if (grid1[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid1[k][i][j];
							if (grid1[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid1[k][i][j];
						} else
							grid1[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("ReadTmpCSVGrid Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue + " data "
				+ realVoxel);
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;
		if (grid2 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid2[k][i][j] != voxelGrid.noDataValue) {
							if (grid2[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid2[k][i][j];
							if (grid2[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid2[k][i][j];
						} else
							grid2[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue);
		voxelGrid.maxValue = -1e33f;
		voxelGrid.minValue = 1e33f;

		if (grid3 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid3[k][i][j] != voxelGrid.noDataValue) {
							if (grid3[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid3[k][i][j];
							if (grid3[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid3[k][i][j];
						} else
							grid3[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue);
		voxelGrid.maxValue = -1e33f;
		// Each column is checked by the filter once all its z cells are read. A cell whose grid2
		// value is above 1e32 is always masked 0, because no-data cells hold 1e33f. Otherwise
		// filter.invertSelection flips the filter's answer: a hit gives 0 and a miss gives 1.
		voxelGrid.minValue = 1e33f;
		if (grid4 != null)
			for (int j = 0; j < voxelGrid.loadedZ; j++) {
				for (int i = 0; i < voxelGrid.loadedY; i++) {
					for (int k = 0; k < voxelGrid.loadedX; k++) {
						if (grid4[k][i][j] != voxelGrid.noDataValue) {
							if (grid4[k][i][j] > voxelGrid.maxValue)
								voxelGrid.maxValue = grid4[k][i][j];
							if (grid4[k][i][j] < voxelGrid.minValue)
								voxelGrid.minValue = grid4[k][i][j];
						} else
							grid4[k][i][j] = 1e33f;
					}
				}
			}
		System.out.println("Max: " + voxelGrid.maxValue + " Min: " + voxelGrid.minValue);

	}

	/**
	 * Reads the text records into grid1 and grid2, both from col1, and grid3 from col2. It then
	 * runs the filter once per x-y column over all its layers and writes vMask. All three grids
	 * and vMask must be non-null and sized like the grid.
	 */
	public static void readVoxelFilter(VoxelGrid voxelGrid, FilterManager filter, int col1, int col2, byte[][][] vMask,
			float[][][] grid1, float[][][] grid2, float[][][] grid3) {
		System.out.println("Reading voxel with filter...");

		try {
			LineNumberReader inV;
			if (voxelGrid.zipPath != null) {
				ZipFile zip = new ZipFile(new File(voxelGrid.zipPath));
				InputStream in;
				in = zip.getInputStream(zip.getEntry(voxelGrid.filePath));
				inV = new LineNumberReader(new BufferedReader(new InputStreamReader(in)));
			} else {
				inV = new LineNumberReader(new BufferedReader(new FileReader(voxelGrid.filePath)));
			}

			for (int i = 0; i < voxelGrid.headerLines; i++) {
				inV.readLine();
			}
			for (int i = 0; i < voxelGrid.loadedX; i++) {
				for (int j = 0; j < voxelGrid.loadedY; j++) {
					for (int k = 0; k < voxelGrid.loadedZ; k++) {
						grid1[i][j][k] = 1e33f;
						grid2[i][j][k] = 1e33f;
						grid3[i][j][k] = 1e33f;

					}
				}
			}

			// Build voxels from internal matrix according to offset and size

			double cellX = voxelGrid.cellWidthX / 2;
			double cellY = voxelGrid.cellWidthY / 2;
			double cellZ = voxelGrid.cellWidthZ / 2;

			double originX = voxelGrid.originX - cellX;
			double originY = voxelGrid.originY - cellY;
			double originZ = voxelGrid.originZ - cellZ;

			double minx = originX - cellX;
			double miny = originY - cellY;
			double maxx = originX + cellX;
			double maxy = originY + cellY;

			double minz = originZ - cellZ;
			double maxz = originZ + cellZ;

			// dataVal and zValues carry every field of a line; zValues keeps one row per layer of
			// the current column for filterCells.
			final float[] dataVal = new float[voxelGrid.fieldNames.size()];
			final float[][] zValues = new float[voxelGrid.loadedZ][voxelGrid.fieldNames.size()];

			// minZ and maxZ hold the z limits of each layer and are refilled for every column.
			double[] minZ = new double[voxelGrid.loadedZ];
			double[] maxZ = new double[voxelGrid.loadedZ];

			for (int i = 0; i < voxelGrid.loadedX; i++) {
				originX = originX + voxelGrid.cellWidthX;
				for (int j = 0; j < voxelGrid.loadedY; j++) {
					// y and z restart at the origin for each new column of the outer loop.
					if (j == 0)
						originY = voxelGrid.originY - cellY;

					originY = originY + voxelGrid.cellWidthY;

					double minX = originX - cellX;
					double minY = originY - cellY;
					double maxX = originX + cellX;
					double maxY = originY + cellY;

					// There is one reset per column, since the filter judges a whole column at
					// once.
					filter.reset();

					for (int k = 0; k < voxelGrid.loadedZ; k++) {

						if (k == 0)
							originZ = voxelGrid.originZ - cellZ;

						originZ = originZ + voxelGrid.cellWidthZ;

						double minZVal = originZ - cellZ;
						double maxZVal = originZ + cellZ;

						minZ[k] = minZVal;
						maxZ[k] = maxZVal;

						// When lines run out, the cell is skipped and keeps 1e33f, but its z
						// limits are still recorded.
						if (!inV.ready()) {
							System.out.println("to less data in file " + i + " ," + j + " ," + k);
							continue;
						}

						TabData.parse(inV.readLine(), ",");

						// values are taken from the line of this cell
						for (int x = 0; x < dataVal.length; x++) {
							dataVal[x] = GeometryUtil.parseNumber(TabData.getTrimmed(x));

							zValues[k][x] = dataVal[x];
						}

						// col1 feeds both grid1 and grid2; grid2 then decides below whether a cell
						// can be shown at all.
						grid1[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col1 - 1));

						grid2[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col1 - 1));

						// A col2 of -1 leaves grid3 at 1e33f.
						if (col2 > -1) {
							grid3[i][j][k] = GeometryUtil.parseNumber(TabData.getTrimmed(col2 - 1));
						}

						if (grid1[i][j][k] == voxelGrid.noDataValue)
							grid1[i][j][k] = 1e33f;
						if (grid2[i][j][k] == voxelGrid.noDataValue) {
							grid2[i][j][k] = 1e33f;

							for (int x = 0; x < dataVal.length; x++) {
								dataVal[x] = 1e33f;
							}

						}

						if (grid3[i][j][k] == voxelGrid.noDataValue)
							grid3[i][j][k] = 1e33f;

					}

					// Check vertically along z if this voxel is covered by the filter

					boolean[] newMask = filter.filterCells(minX, maxX, minY, maxY, minZ, maxZ, zValues, voxelGrid);

					for (int r = 0; r < newMask.length; r++) {
						if (grid2[i][j][r] > 1e32) {
							vMask[i][j][r] = (byte) 0;
						} else if (filter.invertSelection) {
							if (newMask[r]) {
								vMask[i][j][r] = (byte) 0;
							} else {
								vMask[i][j][r] = (byte) 1;
							}

						} else
							// Not inverted
							if (newMask[r]) {
								vMask[i][j][r] = (byte) 1;
							} else {
								vMask[i][j][r] = (byte) 0;
							}

					}

				}
			}

			inV.close();

		} catch (Exception ex) {
			System.out.println("unable to read file : " + voxelGrid.filePath);
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * The float-record counterpart of readVoxelFilter. Records come from descriptor, or from
	 * tmpFileName when there is none. grid1 and grid2 take col1, grid3 takes col2, and vMask is
	 * set per column in the same way.
	 */
	public static void readBinaryFilter(VoxelGrid voxelGrid, FilterManager filter, int col1, int col2, byte[][][] vMask,
			float[][][] grid1, float[][][] grid2, float[][][] grid3) {
		System.out.println("Reading voxel with filter...");
		System.out.println("Reading voxel :" + col1 + "  " + col2);

		try {
			BufferedInputStream inCC;

			InputStream in;
			String fn = voxelGrid.descriptor;
			if (voxelGrid.descriptor == null)
				fn = voxelGrid.tmpFileName;
			System.out.println("Binary file name for filter :" + fn);

			// In an exported session the file is a zip entry unless its name ends in .SSVtmp; such
			// files are read from disk.
			if (MainApp.isBidExported && !(fn.endsWith(".SSVtmp"))) {
				zipFile = new ZipFile(new File(MainApp.sessionName));
				ZipEntry ze = zipFile.getEntry(fn);

				in = zipFile.getInputStream(ze);
				inCC = new BufferedInputStream(in);
			} else {
				File f = new File(fn);
				inCC = new BufferedInputStream(new FileInputStream(f));
			}

			DataInputStream inC = new DataInputStream(inCC);

			// Build voxels from internal matrix according to offset and size
			float[] binData = new float[voxelGrid.fieldNames.size()];
			// As in readVoxelFilter, zValues holds each layer's fields for one column.
			float[][] zValues = new float[voxelGrid.loadedZ][voxelGrid.fieldNames.size()];

			double[] minZ = new double[voxelGrid.loadedZ];
			double[] maxZ = new double[voxelGrid.loadedZ];

			for (int i = 0; i < voxelGrid.loadedX; i++) {
				for (int j = 0; j < voxelGrid.loadedY; j++) {
					for (int k = 0; k < voxelGrid.loadedZ; k++) {
						if (grid1 != null)
							grid1[i][j][k] = 1e33f;

						if (grid2 != null)
							grid2[i][j][k] = 1e33f;

						if (grid3 != null)
							grid3[i][j][k] = 1e33f;

					}
				}
			}

			// Cell boxes are built as in readVoxelFilter, starting half a cell below the origin.
			double cellX = voxelGrid.cellWidthX / 2;
			double cellY = voxelGrid.cellWidthY / 2;
			double cellZ = voxelGrid.cellWidthZ / 2;

			double originX = voxelGrid.originX - cellX;
			double originY = voxelGrid.originY - cellY;
			double originZ = voxelGrid.originZ - cellZ;

			double minx = originX - cellX;
			double miny = originY - cellY;

			double maxx = originX + cellX;
			double maxy = originY + cellY;

			double minz = originZ - cellZ;
			double maxz = originZ + cellZ;

			for (int i = 0; i < voxelGrid.loadedX; i++) {
				originX = originX + voxelGrid.cellWidthX;
				for (int j = 0; j < voxelGrid.loadedY; j++) {
					if (j == 0)
						originY = voxelGrid.originY - cellY;

					originY = originY + voxelGrid.cellWidthY;

					double minX = originX - cellX;
					double minY = originY - cellY;
					double maxX = originX + cellX;
					double maxY = originY + cellY;

					filter.reset();

					for (int k = 0; k < voxelGrid.loadedZ; k++) {

						if (k == 0)
							originZ = voxelGrid.originZ - cellZ;

						originZ = originZ + voxelGrid.cellWidthZ;

						double minZVal = originZ - cellZ;
						double maxZVal = originZ + cellZ;

						minZ[k] = minZVal;
						maxZ[k] = maxZVal;

						// No-data floats are replaced by 1e33f before being copied, so the filter
						// sees 1e33f for them.
						for (int x = 0; x < binData.length; x++) {
							binData[x] = inC.readFloat();
							if (binData[x] == voxelGrid.noDataValue)
								binData[x] = 1e33f;
							zValues[k][x] = binData[x];
						}

						// col1 and col2 are 1-based; a value of 0 or less leaves the grid at
						// 1e33f.
						if (col1 > 0 && grid1 != null)
							grid1[i][j][k] = binData[col1 - 1];

						if (col1 > 0 && grid2 != null)
							grid2[i][j][k] = binData[col1 - 1];

						if (col2 > 0 && grid3 != null) {
							grid3[i][j][k] = binData[col2 - 1];
						}

						if (grid1 != null && grid1[i][j][k] == voxelGrid.noDataValue) {
							grid1[i][j][k] = 1e33f;

							for (int x = 0; x < binData.length; x++) {
								zValues[k][x] = 1e33f;
							}
						}
						if (grid2 != null && grid2[i][j][k] == voxelGrid.noDataValue) {
							grid2[i][j][k] = 1e33f;
						}

						if (grid3 != null && grid3[i][j][k] == voxelGrid.noDataValue)
							grid3[i][j][k] = 1e33f;

						if (grid1[i][j][k] == voxelGrid.noDataValue)
							grid1[i][j][k] = 1e33f;
						if (grid2[i][j][k] == voxelGrid.noDataValue)
							grid2[i][j][k] = 1e33f;
						if (grid3[i][j][k] == voxelGrid.noDataValue)
							grid3[i][j][k] = 1e33f;

					}
					// Check vertically along z if this voxel is covered by the filter

					boolean[] newMask = filter.filterCells(minX, maxX, minY, maxY, minZ, maxZ, zValues, voxelGrid);

					// The masking matches readVoxelFilter: a grid2 value above 1e32 gives 0, and
					// otherwise the filter result is used, flipped when the selection is inverted.
					for (int r = 0; r < newMask.length; r++) {
						if (grid2[i][j][r] > 1e32) {
							vMask[i][j][r] = (byte) 0;
						} else if (filter.invertSelection) {
							if (newMask[r]) {
								vMask[i][j][r] = (byte) 0;
							} else {
								vMask[i][j][r] = (byte) 1;
							}

						} else
							// Not inverted
							if (newMask[r]) {
								vMask[i][j][r] = (byte) 1;
							} else {
								vMask[i][j][r] = (byte) 0;
							}

					}

				}
			}

			// Closing the data stream also closes the buffered stream beneath it, so the second
			// close has no further effect.
			inC.close();
			inCC.close();

		} catch (Exception ex) {
			System.out.println("unable to read file : " + voxelGrid.filePath);
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}
}
