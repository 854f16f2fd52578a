/*
 * Holds one filter condition: a relation code, a conjunction code, optional references to the
 * objects it applies to, and value ranges stored as two-element double arrays. parseRanges fills
 * the ranges from text. applyFilter stores a filter string and, when a voxel model with a loaded
 * grid and legend is set, appends a single-value range for each legend entry whose description
 * contains that string. getRanges and getNames hand out the internal Vectors themselves.
 */
package calc.model;

import app.ui2.PolygonSet;
import app.ui2.SymbolEntry;

import app.voxel.io.VoxelModel;

import profile.Geometry2DLayer;
import profile.GeologicalUnit;
import profile.GridView;
import profile.HeightGridLayer;
import profile.ShapefileLayer;
import profile.TinViewObject;

import java.util.List;
import java.util.Vector;

/**
 * Contains data for a single condition
 */
public class Condition {
	private int relation = 0;
	private int conjunction = 10;
	/**
	 * Each source reference stays null until it is set, and nothing here requires exactly one of
	 * them to be set.
	 */
	private ShapefileLayer dataSource = null;
	private Geometry2DLayer rectangleLayer = null;
	private PolygonSet coordinates = null;
	private HeightGridLayer gridLayer = null;
	private GridView gridStack = null;
	private TinViewObject layer = null;
	private GeologicalUnit unit = null;
	private VoxelModel voxelModel = null;
	public boolean selectionFlagged = false;
	private String label = "";
	/**
	 * List of ranges as double arrays
	 */
	private Vector ranges = null;
	/**
	 * List of value names as strings
	 */
	private Vector names = null;
	/**
	 * Null when applyFilter receives an empty string.
	 */
	private String filter = null;
	private boolean inverted = false;
	private boolean strict = false;

	public HeightGridLayer getGridLayer() {
		return gridLayer;
	}

	public GridView getGridStack() {
		return gridStack;
	}

	public Geometry2DLayer getRectangleLayer() {
		return rectangleLayer;
	}

	public GeologicalUnit getUnit() {
		return unit;
	}

	public PolygonSet getCoordinates() {
		return coordinates;
	}

	public ShapefileLayer getDataSource() {
		return dataSource;
	}

	public TinViewObject getLayer() {
		return layer;
	}

	public VoxelModel getVoxelModel() {
		return voxelModel;
	}

	public boolean isStrict() {
		return strict;
	}

	public boolean isInverted() {
		return inverted;
	}

	public int getRelation() {
		return relation;
	}

	public String getLabel() {
		return label;
	}

	public Vector getRanges() {
		return ranges;
	}

	public int getConjunction() {
		return conjunction;
	}

	public Vector getNames() {
		return names;
	}

	public String getFilter() {
		return filter;
	}

	public void setRectangleLayer(final Geometry2DLayer rectangleLayer) {
		this.rectangleLayer = rectangleLayer;
	}

	public void setGridStack(final GridView gridStack) {
		this.gridStack = gridStack;
	}

	public void setGridLayer(final HeightGridLayer gridLayer) {
		this.gridLayer = gridLayer;
	}

	public void setCoordinates(final PolygonSet coordinates) {
		this.coordinates = coordinates;
	}

	public void setUnit(final GeologicalUnit unit) {
		this.unit = unit;
	}

	public void setDataSource(final ShapefileLayer dataSource) {
		this.dataSource = dataSource;
	}

	public void setLayer(final TinViewObject surface) {
		layer = surface;
	}

	public void setVoxelModel(final VoxelModel voxelModel) {
		this.voxelModel = voxelModel;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Copies into a fresh Vector, casting each element, so a non-String element throws
	 * ClassCastException.
	 */
	public void setNames(final List nameList) {
		names = new Vector();
		int max = nameList.size();
		for (int i = 0; i < max; i++) {
			names.add((String)nameList.get(i));
		}
	}

	public void setRelation(final int relation) {
		this.relation = relation;
	}

	public void setConjunction(final int conjunction) {
		this.conjunction = conjunction;
	}

	public void setStrict(final boolean selected) {
		strict = selected;
	}

	public void setInverted(final boolean selected) {
		inverted = selected;
	}

	/**
	 * Parses a line of comma seperated range values to be stored in ranges. Syntax:
	 * <pre>
	 * Exanmple: 0,1,2-3                             => [0-Nan],[1-Nan],[2-3]
	 *           0,1,21-30                           => [0-Nan],[1-Nan],[21-30]
	 *           11-20,0-10                          => [11-20],[0-10]
	 *           0                                   => [0-Nan]
	 *           -1-0                                => [-1-0]
	 *           -2                                  => [-2-Nan]
	 *           2                                   => [2-Nan]
	 *           2--2                                => [2--2]
	 *           -2--2                               => [-2--2]
	 *
	 * </pre>
	 *
	 * @param rangesLine comma separated values and ranges
	 */
	public void parseRanges(String rangesLine) {
		// Null or empty input returns without touching ranges, so any earlier ranges stay.
		if (rangesLine == null) {
			return;
		}
		if (rangesLine.equals("")) {
			return;
		}
		// Any non-empty input replaces earlier ranges.
		ranges = new Vector();
		int possible1 = 0;
		int possible2 = 1;

		// Spaces are removed, so "1 - 3" parses like "1-3".
		rangesLine = rangesLine.replace(" ", "");
		String[] rangeList = rangesLine.split(",");
		// Input made only of commas splits into an empty array and leaves ranges empty.
		if (rangeList.length == 0) {
			return;
		}

		for (int i = 0; i < rangeList.length; i++) {
			double[] range = new double[2];
			boolean negative = false;
			boolean middleNegative = false;

			if (rangeList[i].startsWith("-")) {
				negative = true;
			}

			if (rangeList[i].contains("--")) { // negative range with negative second value
				middleNegative = true;
			}

			// These index the tokens of split("-"), moving past the empty tokens left by a leading
			// minus or by "--". Example: "-2--3" splits to ["", "2", "", "3"], which sets
			// possible1 to 1 and possible2 to 3 and gives [-2, -3].
			possible1 = 0;
			possible2 = 1;

			if (negative) {
				possible1++;
				possible2++;
				if (middleNegative) {
					possible2++;
				}
			} else {
				if (middleNegative) {
					possible2++;
				}
			}

			String[] smallrange = rangeList[i].split("-");

			// Only a non-negative single value gives one token, because "-2" splits to ["", "2"].
			if (smallrange.length == 1) { // single value
				try {
					if (negative) {
						range[0] = 0.0D - Double.parseDouble(smallrange[possible1]);
					} else {
						range[0] = Double.parseDouble(smallrange[possible1]);
					}
					range[1] = Double.NaN;
				} catch (NumberFormatException ex) {
					// A bad token stops parsing, keeping the ranges added before it and dropping
					// it and all later tokens.
					return;
				}
			} else if (smallrange.length > 1) {
				try {
					if (negative) {
						range[0] = 0.0D - Double.parseDouble(smallrange[possible1]);
					} else {
						range[0] = Double.parseDouble(smallrange[possible1]);
					}

					// "-2" has two tokens and a leading minus, so it gives [-2, NaN]. "-1-0" gives
					// ["", "1", "0"] and so [-1, 0].
					if (smallrange.length == 2 && negative) {
						range[1] = Double.NaN;
					} else if (middleNegative) {
						// For "2--2" the tokens are ["2", "", "2"], possible2 is 2, and the second
						// bound is negated to -2.
						range[1] = 0.0D - Double.parseDouble(smallrange[possible2]);
					} else {
						range[1] = Double.parseDouble(smallrange[possible2]);
					}
				} catch (NumberFormatException ex) {
					return;
				}
			}
			ranges.add(range);
		}

	}

	public void applyFilter(final String filterString) {
		// A null argument throws NullPointerException. An empty string still runs the loop, and
		// contains("") is true, so it adds every entry with a non-empty description.
		if (filterString.equals("")) {
			filter = null;
		} else {
			filter = filterString;
		}

		if (voxelModel == null) {
			return;
		}
		if (!voxelModel.getVoxelData().getGridSpec().loaded) {
			return;
		}
		if (voxelModel.getViewSettings().getLegend() == null) {
			return;
		}
		if (!voxelModel.getViewSettings().hasLegend()) {
			return;
		}

		// Ranges are appended to, not replaced, so repeated calls add duplicate ranges.
		if (ranges == null) {
			ranges = new Vector();
		}
		String symborstr;
		final Vector symbols = voxelModel.getViewSettings().getLegend().getEntries();
		final int max = symbols.size();
		for (int i = 0; i < max; i++) {
			symborstr = ((SymbolEntry)symbols.get(i)).getDescription();
			if (symborstr == null) {
				continue;
			}
			if (symborstr.compareTo("") == 0) {
				continue;
			}
			if (!symborstr.contains(filterString)) {
				continue;
			}

			// The entry name must parse as an int, or NumberFormatException leaves this method.
			final int symbol = Integer.parseInt(((SymbolEntry)symbols.get(i)).getName());

			final double[] range = new double[2];
			range[0] = symbol;
			range[1] = Double.NaN;
			ranges.add(range);
		}

	}
}
