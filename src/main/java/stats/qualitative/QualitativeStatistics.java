/*
 * Groups qualitative data into per-category summaries, built either from paired lists of cells and
 * names or from a voxel grid of integer-coded values. Each constructor fills the shared summaries
 * vector once through a summarize method, then orders it by descending volume share. The sort
 * methods later replace that vector with a reordered one. After summarizing, each summary's
 * percent field holds the absolute volume and its volume field holds the fraction of the total,
 * and both report methods print them with those meanings. When construction builds nothing,
 * summaries stays null, so callers must check getSummaries for null before sorting or reporting.
 */
package stats.qualitative;

import app.bucket.CategorySummary;
import app.math.Cell3d;
import app.ui2.LegendPanel;
import app.voxel.io.VoxelGrid;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

public class QualitativeStatistics 
{	
	/**
	 * Parallel arrays where items[i] is labeled by names[i]; set only by the list constructor and
	 * null for the grid constructor.
	 */
	private Cell3d[] items = null;
	private String[] names = null;
	
	/**
	 * Holds CategorySummary objects; after summarizing, labels are unique because equal labels
	 * merge into one entry.
	 */
	private Vector summaries = null;
	
	/**
	 * Set only by the grid constructor; labels may be null, in which case raw category numbers
	 * serve as labels.
	 */
	private VoxelGrid grid = null;
	private LegendPanel labels = null;
	private float[][][] values = null;
	
	/**
	 * Both vectors must be non-null and of equal length, with Cell3d and String elements at
	 * matching positions; otherwise an error is printed, the arrays stay null and no summaries are
	 * built.
	 */
	public QualitativeStatistics(Vector qualItems, Vector qualNames)
	{
		if((qualItems != null)&&(qualNames != null)&&(qualItems.size() == qualNames.size()))
		{
			this.items = new Cell3d[qualItems.size()];
			this.names = new String[qualNames.size()];
			
			for(int i = 0; i < qualItems.size(); i++)
			{
				items[i] = (Cell3d) qualItems.get(i);
				names[i] = (String) qualNames.get(i);
			}
		}
		else
		{
			System.out.println("ERROR: Could not build qualitative statistics!");
			items = null;
			names = null;
		}
		
		// Sorting runs right after summarizing, so the initial order is by descending volume
		// share.
		if(items != null)
		{
			summarizeItems();
			sortByVolume();
		}
	}

	/**
	 * values must be indexed [x][y][z] with at least countX, countY and countZ entries per axis; a
	 * null grid or value array leaves summaries null.
	 */
	public QualitativeStatistics(VoxelGrid grid, LegendPanel categories, float[][][] values)
	{
		this.grid = grid;
		this.labels = categories;
		this.values = values;
	
		if((grid != null)&&(values != null))
		{
			summarizeGrid();
			sortByVolume();
		}
	}
	
	/**
	 * Walks every cell, skips no-data cells, maps each value to a category label and accumulates
	 * count, cell volume and cell-edge bounds into the matching summary. Centers start half a cell
	 * before the origin and are advanced before use, so cell i spans originX + i*cellWidthX to
	 * originX + (i+1)*cellWidthX; with originX 0 and width 2, cell 0 has center 1 and spans 0 to
	 * 2.
	 */
	private void summarizeGrid()
	{
		summaries = new Vector();
		
		double totalVolume = 0.0;
		
		double hDX = grid.cellWidthX / 2.0;
		double hDY = grid.cellWidthY / 2.0;
		double hDZ = grid.cellWidthZ / 2.0;
		
		double xCenter = grid.originX - hDX;
		double yCenter = grid.originY - hDY;
		double zCenter = grid.originZ - hDZ;
		// These bounds are recomputed inside the loops before any cell uses them.
		double minX = xCenter - hDX;
		double minY = yCenter - hDY;
		double maxX = xCenter + hDX;
		double maxY = yCenter + hDY;
		double minZ = zCenter - hDZ;
		double maxZ = zCenter + hDZ;
		
		for(int i = 0; i < grid.countX; i++)
		{
			xCenter += grid.cellWidthX;
			for(int j = 0; j < grid.countY; j++)
			{
				// Restarting y at each new x column (j == 0) makes row j's center originY + (j +
				// 0.5) * cellWidthY.
				if(j == 0)
					yCenter = grid.originY - hDY;
				
				yCenter += grid.cellWidthY;
				minX = xCenter - hDX;
				minY = yCenter - hDY;
				maxX = xCenter + hDX;
				maxY = yCenter + hDY;
				for(int k = 0; k < grid.countZ; k++)
				{
					// Same restart for z at each new (x, y) column, giving layer k the center
					// originZ + (k + 0.5) * cellWidthZ.
					if(k == 0)
						zCenter = grid.originZ - hDZ;
					
					zCenter += grid.cellWidthZ;
					minZ = zCenter - hDZ;
					maxZ = zCenter + hDZ;
					
					float xVal = values[i][j][k];
					// A value counts as no data when it lies within 1e-6 of noDataValue or above
					// 1e32; such cells add nothing to counts, volumes or the total.
					if(!(((Math.abs(xVal - grid.noDataValue)) < 0.000001)||(xVal > 1e+32))) //skip no-data cells
					{
						// Casting truncates toward zero, so 3.7 and 3.2 both fall into category 3,
						// and -0.5 falls into 0.
						int number = (int) xVal;
						String category = "";
						// Legend text wins when getLabel returns a non-empty string; otherwise the
						// number's decimal text is the label.
						if(labels != null)
						{
							if(labels.getLabel(Integer.toString(number)).compareTo("") != 0)
								category = labels.getLabel(Integer.toString(number));
							else
								category = Integer.toString(number);
						}
						else
							category = Integer.toString(number);
						
						boolean found = false;
						// Linear search by label, so cost grows with cells times categories; the
						// break stops at the single match.
						for(int ii = 0; ii < summaries.size(); ii++)
						{
							if((((CategorySummary) summaries.get(ii)).getLabel()).compareTo(category) == 0)
							{
								found = true;
								((CategorySummary) summaries.get(ii)).addCount(1);
								// Every valid cell contributes the same full box volume,
								// cellWidthX * cellWidthY * cellWidthZ.
								double yVol = (grid.cellWidthX*grid.cellWidthY*grid.cellWidthZ);
								((CategorySummary) summaries.get(ii)).addVolume(yVol);
								
								// Bounds grow to cover the cell's edges, not just its center.
								if(((CategorySummary) summaries.get(ii)).getMinX() > minX)
								    ((CategorySummary) summaries.get(ii)).setMinX(minX);
								if(((CategorySummary) summaries.get(ii)).getMaxX() < maxX)
								    ((CategorySummary) summaries.get(ii)).setMaxX(maxX);
								
								if(((CategorySummary) summaries.get(ii)).getMinY() > minY)
                                    ((CategorySummary) summaries.get(ii)).setMinY(minY);
                                if(((CategorySummary) summaries.get(ii)).getMaxY() < maxY)
                                    ((CategorySummary) summaries.get(ii)).setMaxY(maxY);
								
								if(((CategorySummary) summaries.get(ii)).getMinZ() > minZ)
                                    ((CategorySummary) summaries.get(ii)).setMinZ(minZ);
                                if(((CategorySummary) summaries.get(ii)).getMaxZ() < maxZ)
                                    ((CategorySummary) summaries.get(ii)).setMaxZ(maxZ);
								
								totalVolume += yVol;
								
								break;
							}
						}
						// The first cell of a category seeds its bounds directly, replacing the
						// 1E33 and -1E33 defaults.
						if(found == false)
						{
							CategorySummary cte = new CategorySummary();
							cte.setLabel(category);
							cte.setCount(1);
							double yVol = (grid.cellWidthX*grid.cellWidthY*grid.cellWidthZ);
							cte.setVolume(yVol);
							cte.setMinX(minX);
							cte.setMaxX(maxX);
							cte.setMinY(minY);
                            cte.setMaxY(maxY);
                            cte.setMinZ(minZ);
                            cte.setMaxZ(maxZ);
							totalVolume += yVol;
							summaries.add(cte);
						}
					}
				}
			}
		}
		
		// Percent receives the absolute volume, then volume is divided by the total to become a
		// share; categories with volumes 6 and 2 end with percent 6 and 2 and volume 0.75 and
		// 0.25. When no cell is valid the vector is empty and no division happens.
		for(int i = 0; i < summaries.size(); i++)
		{
			((CategorySummary) summaries.get(i)).setPercent(((CategorySummary) summaries.get(i)).getVolume());
			double newVolume = ((CategorySummary) summaries.get(i)).getVolume() / totalVolume;
			((CategorySummary) summaries.get(i)).setVolume(newVolume);
		}
	}
	
	/**
	 * Merges items by name, each adding area times its absolute z extent as volume. X and Y bounds
	 * track item points (item.x, item.y), while z bounds use z1 for the minimum and z2 for the
	 * maximum.
	 */
	private void summarizeItems()
	{
		summaries = new Vector();
		
		double totalVolume = 0.0;
		
		for(int i = 0; i < items.length; i++)
		{
			String currentName = names[i];
			Cell3d item = items[i];
			
			boolean found = false;
			for(int ii = 0; ii < summaries.size(); ii++)
			{
				if((((CategorySummary) summaries.get(ii)).getLabel()).compareTo(currentName) == 0)
				{
					found = true;
					((CategorySummary) summaries.get(ii)).addCount(1);
					
					// An item with area 4 and z from 10 to 7 adds 4 * 3 = 12.
					double yVol = (item.area * Math.abs(item.z2 - item.z1));
					((CategorySummary) summaries.get(ii)).addVolume(yVol);

					if(((CategorySummary) summaries.get(ii)).getMinX() > item.x)
					    ((CategorySummary) summaries.get(ii)).setMinX(item.x);
					if(((CategorySummary) summaries.get(ii)).getMaxX() < item.x)
                        ((CategorySummary) summaries.get(ii)).setMaxX(item.x);
					
					if(((CategorySummary) summaries.get(ii)).getMinY() > item.y)
                        ((CategorySummary) summaries.get(ii)).setMinY(item.y);
                    if(((CategorySummary) summaries.get(ii)).getMaxY() < item.y)
                        ((CategorySummary) summaries.get(ii)).setMaxY(item.y);
                    
                    if(((CategorySummary) summaries.get(ii)).getMinZ() > item.z1)
                        ((CategorySummary) summaries.get(ii)).setMinZ(item.z1);
                    if(((CategorySummary) summaries.get(ii)).getMaxZ() < item.z2)
                        ((CategorySummary) summaries.get(ii)).setMaxZ(item.z2);
					
					totalVolume += yVol;
					
					break;
				}
			}
			if(found == false)
			{
				CategorySummary cte = new CategorySummary();
				cte.setLabel(currentName);
				cte.setCount(1);
				double yVol = item.area * Math.abs(item.z2 - item.z1);
				cte.setVolume(yVol);
				cte.setMinX(item.x);
                cte.setMaxX(item.x);
                cte.setMinY(item.y);
                cte.setMaxY(item.y);
                cte.setMinZ(item.z1);
                cte.setMaxZ(item.z2);
				totalVolume += yVol;
				summaries.add(cte);
			}
		}
			
		// If the total volume is 0, as when all items have zero thickness, each share is 0.0 /
		// 0.0, which is NaN in Java.
		for(int i = 0; i < summaries.size(); i++)
		{
			((CategorySummary) summaries.get(i)).setPercent(((CategorySummary) summaries.get(i)).getVolume());
			double newVolume = ((CategorySummary) summaries.get(i)).getVolume() / totalVolume;
			((CategorySummary) summaries.get(i)).setVolume(newVolume);
		}
	}
	
	/**
	 * Orders summaries by display name: a label that the legend's getValueForName maps to a
	 * non-empty string sorts by that string, otherwise by the label itself. Requires a non-null
	 * legend. Each sorted name is matched back to the first summary whose mapped name or raw label
	 * equals it.
	 */
	public void sortByLabel()
	{
		Vector pV = new Vector();
		
		String[] lb_names = new String[summaries.size()];
		for(int i = 0; i < summaries.size(); i++)
    {
		    String category = ((CategorySummary) summaries.get(i)).getLabel();
		    if(labels.getValueForName(category).compareTo("") != 0)
	        lb_names[i] = labels.getValueForName(category);
        else
            lb_names[i] = category;
    }
		Arrays.sort(lb_names);
		
		for(int i = 0; i < lb_names.length; i++)
		{
			String canidate = lb_names[i];
			
			for(int ii = 0; ii < summaries.size(); ii++)
			{
				if((canidate.compareTo(labels.getValueForName( ((CategorySummary) summaries.get(ii)).getLabel() )) == 0)
				    ||(canidate.compareTo(((CategorySummary) summaries.get(ii)).getLabel())) == 0)
				{
					pV.add((CategorySummary)summaries.get(ii));
					break;
				}
			}
		}
				
		// The old vector is replaced, so a reference obtained earlier from getSummaries keeps the
		// previous order.
		summaries = null;
		summaries = pV;
	}
	
	/**
	 * Orders summaries by raw label; since labels are unique after summarizing, each sorted name
	 * maps back to exactly one summary.
	 */
	public void sortByName()
	{
		Vector pV = new Vector();
		
		String[] lb_names = new String[summaries.size()];
		for(int i = 0; i < summaries.size(); i++)
			lb_names[i] = ((CategorySummary) summaries.get(i)).getLabel();
		// Strings sort by char code, so labels 9, 10 and 2 end in the order 10, 2, 9.
		Arrays.sort(lb_names);
		
		for(int i = 0; i < lb_names.length; i++)
		{
			String canidate = lb_names[i];
			
			for(int ii = 0; ii < summaries.size(); ii++)
			{
				if((((CategorySummary) summaries.get(ii)).getLabel()).compareTo(canidate) == 0)
				{
					pV.add((CategorySummary)summaries.get(ii));
					break;
				}
			}
		}
				
		summaries = null;
		summaries = pV;
	}

	/**
	 * Insertion sort into descending count: each summary goes before the first entry with a
	 * strictly smaller count, else at the end, so ties keep their earlier order. For counts 3, 5,
	 * 3 the steps give [3], then [5, 3], then [5, 3, 3] with the two 3s in input order. Runs in
	 * quadratic time.
	 */
	public void sortByCount()
	{
		Vector pV = new Vector();
		
		for(int i = 0; i < summaries.size(); i++)
		{
			int canidateCount = ((CategorySummary) summaries.get(i)).getCount();
			
			
			boolean inserted = false;
			
			for(int ii = 0; ii < pV.size(); ii++)
			{
				if(canidateCount > ((CategorySummary) pV.get(ii)).getCount())
				{
					pV.add(ii, ((CategorySummary)summaries.get(i)));
					inserted = true;
					
					break;
				}
			}

			if(inserted == false)
			{
			    pV.add(((CategorySummary) summaries.get(i)));
			}
		}
		
		summaries = null;
		summaries = pV;

	}
	
	/**
	 * Same descending insertion sort, keyed on the volume field. After summarizing, that field
	 * holds the share. Every share divides by one total, so the order is the same as sorting by
	 * absolute volume.
	 */
	public void sortByVolume()
	{
		Vector pV = new Vector();
		
		for(int i = 0; i < summaries.size(); i++)
		{
			double canidateCount = ((CategorySummary) summaries.get(i)).getVolume();
			
			
			boolean inserted = false;
			
			for(int ii = 0; ii < pV.size(); ii++)
			{
				if(canidateCount > ((CategorySummary) pV.get(ii)).getVolume())
				{
					pV.add(ii, ((CategorySummary)summaries.get(i)));
					inserted = true;
					
					break;
				}
			}

			if(inserted == false)
			{
                pV.add(((CategorySummary) summaries.get(i)));
			
			}
		}
		
		summaries = null;
		summaries = pV;
	}
	
	/**
	 * Returns the live vector, or null when construction did not summarize; each sort replaces it.
	 */
	public Vector getSummaries()
	{
		return this.summaries;
	}

	/**
	 * Returns the internal array itself, or null after the grid constructor.
	 */
	public Cell3d[] getItems() 
	{
		return items;
	}

	public String[] getNames() 
	{
		return names;
	}

	/**
	 * Sorts by name first, which reorders summaries for every later caller. The Volume line prints
	 * the percent field, which holds absolute volume, and the percentage line prints the share
	 * times 100.
	 */
	public void printReport(PrintWriter pw)
	{
		sortByName();
		
		pw.println("Statistics for qualitative Variable");
		pw.println("--------------------------------------");
		
		for(int i = 0; i < summaries.size(); i++)
		{
			pw.println("*********** Name: " + ((CategorySummary) summaries.get(i)).getLabel() + " **************");
			pw.println("Count of mentioning: \t" + ((CategorySummary)summaries.get(i)).getCount());
            pw.println("Volume: \t" + ((CategorySummary)summaries.get(i)).getPercent());
			pw.println("Percent of volume: \t" + ((CategorySummary)summaries.get(i)).getVolume() * 100.00);
			pw.println("Xmin: \t" + ((CategorySummary)summaries.get(i)).getMinX());
			pw.println("Xmax: \t" + ((CategorySummary)summaries.get(i)).getMaxX());
			pw.println("Ymin: \t" + ((CategorySummary)summaries.get(i)).getMinY());
			pw.println("Ymax: \t" + ((CategorySummary)summaries.get(i)).getMaxY());
			pw.println("Zmin: \t" + ((CategorySummary)summaries.get(i)).getMinZ());
			pw.println("Zmax: \t" + ((CategorySummary)summaries.get(i)).getMaxZ());
			pw.println("---------------------------------------------------");
			pw.println("");
		}
	}
	
	/**
	 * Unlike printReport, it does not sort and keeps the current order; lines end with the
	 * platform separator.
	 */
	public String toReportString()
	{
		String report = "";
		
		report += "Statistics for qualitative Variable";
		report += System.lineSeparator();
		report += "--------------------------------------";
		report += System.lineSeparator();
		
		for(int i = 0; i < summaries.size(); i++)
		{
			report += "*********** Name: " + ((CategorySummary) summaries.get(i)).getLabel() + " **************";
			report += System.lineSeparator();
			report += "Count of mentioning: \t" + ((CategorySummary)summaries.get(i)).getCount();
			report += System.lineSeparator();
            report += "Volume: \t" + ((CategorySummary)summaries.get(i)).getPercent();
            report += System.lineSeparator();
            report += "Percent of volume: \t" + ((CategorySummary)summaries.get(i)).getVolume() * 100.00;
            report += System.lineSeparator();
			report += "Xmin: \t" + ((CategorySummary)summaries.get(i)).getMinX();
			report += System.lineSeparator();
			report += "Xmax: \t" + ((CategorySummary)summaries.get(i)).getMaxX();
			report += System.lineSeparator();
			report += "Ymin: \t" + ((CategorySummary)summaries.get(i)).getMinY();
			report += System.lineSeparator();
			report += "Ymax: \t" + ((CategorySummary)summaries.get(i)).getMaxY();
			report += System.lineSeparator();
			report += "Zmin: \t" + ((CategorySummary)summaries.get(i)).getMinZ();
			report += System.lineSeparator();
			report += "Zmax: \t" + ((CategorySummary)summaries.get(i)).getMaxZ();
			report += System.lineSeparator();
			report += "---------------------------------------------------";
			report += System.lineSeparator();
		}
		
		return report;
	}
}
