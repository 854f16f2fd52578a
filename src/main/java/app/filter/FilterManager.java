package app.filter;

import app.ui2.BoundingBox;
import app.ui2.PolygonSet;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import calc.model.Condition;
import contour.ElevationGrid;
import contour.TriangleMesh;
import profile.GeologicalUnit;

import java.util.Vector;

/**
 * Decides which voxels a list of conditions keeps. Conditions on a voxel attribute (those with
 * a voxel model or flagged for the model itself) are tested against the cell values; the others
 * test the cell position against a polygon, grid, TIN or geological unit.
 * A condition joined by AND (5) must hold; one joined by OR (6) keeps the cell on its own. The
 * selection of a condition is its relation: 1 above, 2 beneath, 3 inside, 4 outside.
 */
public class FilterManager {
	public static final int AND = 5;
	public static final int OR = 6;
	/**
	 * Keeps the cells that do not meet the conditions instead.
	 */
	public boolean invertSelection = false;
	/**
	 * Set once an OR condition was met, so the cell is kept whatever follows.
	 */
	public boolean stopped = false;
	private boolean match = true;
	private VoxelModel model = null;
	private Vector conditionList = new Vector();
	private Vector conditions = new Vector();
	private Vector areaConditions = new Vector();
	/**
	 * The selected polygons of each shapefile condition, built on first use.
	 */
	private java.util.Hashtable shapes = new java.util.Hashtable();
	private double minX, maxX, minY, maxY, minZ, maxZ;

	public FilterManager() {
	}

	public FilterManager(VoxelModel model) {
		this.model = model;
	}

	public void setConditions(Vector list) {
		conditionList = new Vector();
		conditions = new Vector();
		areaConditions = new Vector();
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			Condition cond = (Condition) list.get(i);
			conditionList.add(cond);
			if (isAttributeCondition(cond))
				conditions.add(cond);
			else
				areaConditions.add(cond);
		}
	}

	private static boolean isAttributeCondition(Condition cond) {
		return cond.getVoxelModel() != null || cond.selectionFlagged;
	}

	/**
	 * All conditions.
	 */
	public Vector getConditionList() {
		return conditionList;
	}

	/**
	 * The conditions on voxel attributes.
	 */
	public Vector getConditions() {
		return conditions;
	}

	public boolean isEmpty() {
		return conditionList.isEmpty();
	}

	/**
	 * True when there are conditions on the position of the cells.
	 */
	public boolean isActive() {
		return !areaConditions.isEmpty();
	}

	/**
	 * Starts the test of a new cell. Without any AND condition a cell is kept only when an OR
	 * condition is met.
	 */
	public void reset() {
		stopped = false;
		match = conditionList.isEmpty() || hasAnd();
	}

	private boolean hasAnd() {
		for (int i = 0; i < conditionList.size(); i++)
			if (((Condition) conditionList.get(i)).getConjunction() != OR)
				return true;
		return false;
	}

	/**
	 * Records the outcome of an AND condition: a miss drops the cell.
	 */
	public void setMatch(boolean matched) {
		if (!matched)
			match = false;
	}

	public boolean isMatching() {
		return stopped || match;
	}

	/**
	 * Tests the position conditions against the cell bounds.
	 */
	public void setBounds(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.minZ = minZ;
		this.maxZ = maxZ;
		for (int i = 0; i < areaConditions.size(); i++) {
			Condition cond = (Condition) areaConditions.get(i);
			if (!apply(cond, testArea(cond, minX, maxX, minY, maxY, minZ, maxZ)))
				return;
		}
	}

	/**
	 * Joins one outcome into the state; returns false once the cell is kept for good.
	 */
	private boolean apply(Condition cond, boolean matched) {
		if (cond.getConjunction() == OR) {
			if (matched) {
				stopped = true;
				return false;
			}
		} else
			setMatch(matched);
		return true;
	}

	/**
	 * Tests a text value against the selected names of the condition, or against its ranges
	 * when the text is a number.
	 */
	public boolean matches(String value, Condition cond) {
		Vector names = cond.getNames();
		if (names != null)
			for (int i = 0; i < names.size(); i++)
				if (value.trim().equalsIgnoreCase(((String) names.get(i)).trim()))
					return true;
		if (cond.getRanges() != null && !cond.getRanges().isEmpty()) {
			try {
				return inRanges(Double.parseDouble(value.trim()), cond.getRanges());
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Tests a number against the ranges of the condition. Without ranges every value with data
	 * is met.
	 */
	public boolean matches(double value, Condition cond) {
		if (value >= 1e32)
			return false;
		Vector ranges = cond.getRanges();
		if (ranges == null || ranges.isEmpty()) {
			Vector names = cond.getNames();
			if (names == null || names.isEmpty())
				return true;
			for (int i = 0; i < names.size(); i++) {
				try {
					if (Double.parseDouble(((String) names.get(i)).trim()) == value)
						return true;
				} catch (NumberFormatException ex) {
				}
			}
			return false;
		}
		return inRanges(value, ranges);
	}

	private static boolean inRanges(double value, Vector ranges) {
		for (int i = 0; i < ranges.size(); i++) {
			double[] range = (double[]) ranges.get(i);
			if (Double.isNaN(range[1])) {
				if (value == range[0])
					return true;
			} else if (value >= Math.min(range[0], range[1]) && value <= Math.max(range[0], range[1]))
				return true;
		}
		return false;
	}

	/**
	 * Tests a cell of a 2D grid with the given value against the conditions, the value taking
	 * the place of the height. Cells without data are not met.
	 */
	public boolean matches(double minX, double maxX, double minY, double maxY, double value) {
		if (value >= 1e32)
			return false;
		reset();
		for (int i = 0; i < conditionList.size(); i++) {
			Condition cond = (Condition) conditionList.get(i);
			if (isAttributeCondition(cond))
				continue;
			if (!apply(cond, testArea(cond, minX, maxX, minY, maxY, value, value)))
				break;
		}
		return isMatching();
	}

	/**
	 * Tests the cells of one column of a regular grid. zValues holds the field values of each
	 * cell, indexed [z][field]. Returns whether each cell meets the conditions.
	 */
	public boolean[] filterCells(double minX, double maxX, double minY, double maxY, double[] minZ, double[] maxZ,
			float[][] zValues, VoxelGrid grid) {
		boolean[] result = new boolean[minZ.length];
		boolean start = conditionList.isEmpty() || hasAnd();
		for (int k = 0; k < minZ.length; k++) {
			match = start;
			stopped = false;
			for (int i = 0; i < conditionList.size(); i++) {
				Condition cond = (Condition) conditionList.get(i);
				boolean matched;
				if (isAttributeCondition(cond)) {
					int field = grid.fieldNames.indexOf(cond.getLabel());
					if (field < 0)
						continue;
					float value = zValues[k][field];
					matched = value != grid.noDataValue && matches(value, cond);
				} else
					matched = testArea(cond, minX, maxX, minY, maxY, minZ[k], maxZ[k]);
				if (!apply(cond, matched))
					break;
			}
			result[k] = isMatching();
		}
		// A condition used as foot keeps the column from the top down to its lowest hit, one used
		// as head keeps it from the base up to its highest hit.
		for (int i = 0; i < conditions.size(); i++) {
			Condition cond = (Condition) conditions.get(i);
			if (!cond.isStrict() && !cond.isInverted())
				continue;
			int field = grid.fieldNames.indexOf(cond.getLabel());
			if (field < 0)
				continue;
			if (cond.isStrict()) {
				int lowest = -1;
				for (int k = minZ.length - 1; k >= 0; k--)
					if (zValues[k][field] != grid.noDataValue && matches(zValues[k][field], cond))
						lowest = k;
				if (lowest >= 0)
					for (int k = lowest; k < minZ.length; k++)
						result[k] = true;
			} else {
				int highest = -1;
				for (int k = 0; k < minZ.length; k++)
					if (zValues[k][field] != grid.noDataValue && matches(zValues[k][field], cond))
						highest = k;
				for (int k = 0; k <= highest; k++)
					result[k] = true;
			}
		}
		return result;
	}

	/**
	 * Tests the centre of a cell against a condition on a polygon, grid, TIN or geological unit.
	 */
	private boolean testArea(Condition cond, double minX, double maxX, double minY, double maxY, double minZ,
			double maxZ) {
		double x = (minX + maxX) / 2;
		double y = (minY + maxY) / 2;
		double z = (minZ + maxZ) / 2;
		int relation = cond.getRelation();
		if (cond.getCoordinates() != null || cond.getDataSource() != null) {
			PolygonSet area = cond.getCoordinates();
			if (area == null) {
				area = (PolygonSet) shapes.get(cond);
				if (area == null)
					shapes.put(cond, area = new PolygonSet(cond.getDataSource().getSelectedGeometry()));
			}
			boolean inside = area.contains(x, y);
			return relation == 4 ? !inside : inside;
		}
		if (cond.getRectangleLayer() != null) {
			BoundingBox box = cond.getRectangleLayer().getBounds();
			boolean inside = x >= box.minX && x <= box.maxX && y >= box.minY && y <= box.maxY;
			return relation == 4 ? !inside : inside;
		}
		ElevationGrid grid = null;
		if (cond.getGridLayer() != null)
			grid = cond.getGridLayer().getGrid();
		else if (cond.getGridStack() != null)
			grid = cond.getGridStack().getGrid();
		if (grid != null) {
			double value = grid.sampleAt(x, y);
			if (value >= 1e32)
				return false;
			if (relation == 1)
				return z > value;
			if (relation == 2)
				return z < value;
			boolean inside = cond.getRanges() == null || cond.getRanges().isEmpty() || inRanges(value, cond.getRanges());
			return relation == 4 ? !inside : inside;
		}
		if (cond.getLayer() != null) {
			TriangleMesh tin = cond.getLayer().getTin();
			if (tin == null)
				return false;
			double value = tin.heightAt(x, y);
			if (value >= 1e32 || Double.isNaN(value))
				return false;
			return relation == 2 ? z < value : z > value;
		}
		if (cond.getUnit() != null) {
			GeologicalUnit unit = cond.getUnit();
			double top = unit.topValueAt(x, y);
			double base = unit.baseValueAt(x, y);
			if (top >= 1e32 || base >= 1e32)
				return false;
			if (relation == 1)
				return z > top;
			if (relation == 2)
				return z < base;
			boolean inside = z >= base && z <= top;
			return relation == 4 ? !inside : inside;
		}
		return true;
	}
}
