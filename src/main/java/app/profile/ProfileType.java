package app.profile;

import app.MainApp;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;
import app.ui2.MathUtil;
import app.ui2.SymbolEntry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

public class ProfileType {
	private int index 		= 0; //an internal index
	private float level 	= 1E33f;
	private String name 	= "";
	private Vector entries 	= null;
	private SymbolEntry legend 	= null;
	private BarChartImage chart = null;
	public int cellCount 	= 0;
	public float cellPercent= 0f;
	public boolean deleted = false;
	public String linkName = null;
	
	public ProfileType() {
		this.entries = new Vector();
	}
	
	public void setLevel(float level) {
		this.level = level;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public float getLevel() {
		return this.level;
	}

	/**
	 * Returns the live vector, so callers that add or remove entries change this type.
	 */
	public Vector getEntries() {
		return this.entries;
	}
	
	/**
	 * Returns the first exact name match, or -1 when there is none.
	 */
	public int indexOfEntry(String name) {
		int index = -1;

		for (int i = 0, size = this.entries.size(); i < size; i++) {
			if ( ((LayerObject)this.entries.get(i)).getName().compareTo(name) == 0 ) {
				index = i;  
				break;
			}
		}
		
		return index;
	}

	/**
	 * Built once from level and name. Later calls to setLevel or setName do not update it until
	 * refreshLegend runs.
	 */
	public SymbolEntry getLegend() {
		if (this.legend == null) {
			Color c = computeColor();
			this.legend = new SymbolEntry(Float.toString(this.level), this.name, c, null);
		}
		return this.legend;
	}
	
	//colors the legend of each entry with the colors the legend panel holds for its keys
	public void applyColorMap(LegendPanel cLegPanel, boolean split2) {
		//check for a valid legend panel
		if (cLegPanel != null) {
			//update the legend for each entry
			for (int i = 0, size = this.entries.size(); i < size; i++) {
				//the LayerObject
				LayerObject lobj = (LayerObject)this.entries.get(i);
				//store whether we use split2
				lobj.useSecondColor = split2;
				//default legend
				String fInstance = lobj.getName();
				String sInstance = null; 
				Color c = null;
				Color c2 = null;
				//parse fInstance and sInstance if necessary
				if (split2) {
					// A split name has the form first.second. Only the first two dot-separated
					// parts are used, for the left and right colors.
					String[] tokens = fInstance.split("\\.");
					if (tokens != null && tokens.length > 0) {
						StringBuffer f = new StringBuffer();
						f.append(tokens[0]);
						fInstance = f.toString();
						StringBuffer s = new StringBuffer();
						s.append(tokens[1]);
						sInstance = s.toString();
					}
					c = cLegPanel.colorForKey(fInstance);
					if (sInstance != null) {
						c2 = cLegPanel.colorForKey(sInstance);
					}
				} else {
					//look up the color for fInstance (this should be just the value)
					c = cLegPanel.colorForKey(fInstance);
				}
				SymbolEntry sLegend = new SymbolEntry(lobj.getName(), lobj.getName(), c, c2, null);
				lobj.setMaterial(sLegend);
			}
		}
	}
	
	public void applyColorRamp(ColorRamp cRamp, boolean split2) {
		//check for a valid colorRamp
		if (cRamp != null) {
			//update the legend for each entry
			for (int i = 0, size = this.entries.size(); i < size; i++) {
				//the LayerObject
				LayerObject lobj = (LayerObject)this.entries.get(i);
				//store whether we use split2
				lobj.useSecondColor = split2;
				//default legend
				String fInstance = lobj.getName();
				String sInstance = null; 
				Color c = Color.lightGray;
				Color c2 = null;

				int value = 0;
				//parse fInstance and sInstance if necessary
				if (split2) {
					String[] tokens = fInstance.split("\\.");
					if (tokens != null && tokens.length > 0) {
						StringBuffer f = new StringBuffer();
						f.append(tokens[0]);
						fInstance = f.toString();
						StringBuffer s = new StringBuffer();
						s.append(tokens[1]);
						sInstance = s.toString();
					}
					try {
						// Maps a numeric name onto 0-255 along the ramp. Example: min 0, max 100
						// and name "50" give 127.5, which becomes 127. Results outside 0..255 and
						// names that are not integers use light gray.
						float spacing = 255f / ((float)cRamp.getMaxValue() - (float)cRamp.getMinValue());
						value = (int)(spacing * ((float)Integer.parseInt(fInstance) - (float)cRamp.getMinValue()));
						if (value < 0 || value >= 256) {
							value = 0;
						} else {
							c = cRamp.colorAt(value);
						}
					} catch (NumberFormatException nfe) {
						//this should not happen unless the user loaded the wrong file for this color ramp
						value = 0;
						c = Color.lightGray;
					}
					if (sInstance != null) {
						c2 = Color.lightGray;
						try {
							float spacing = 255f / ((float)cRamp.getMaxValue() - (float)cRamp.getMinValue());
							value = (int)(spacing * ((float)Integer.parseInt(sInstance) - (float)cRamp.getMinValue()));
							if (value < 0 || value >= 256) {
								value = 0;
							} else {
								c2 = cRamp.colorAt(value);
							}
						} catch (NumberFormatException nfe) {
							//this should not happen unless the user loaded the wrong file for this color ramp
							value = 0;
							c2 = Color.lightGray;
						}	
					}
				} else {
					try {
						float spacing = 255f / ((float)cRamp.getMaxValue() - (float)cRamp.getMinValue());
						value = (int)(spacing * ((float)Integer.parseInt(fInstance) - (float)cRamp.getMinValue()));
						if (value < 0 || value >= 256) {
							value = 0;
							c = Color.lightGray;
						} else {
							c = cRamp.colorAt(value);
						}
					} catch (NumberFormatException nfe) {
						//this should not happen unless the user loaded the wrong file for this color ramp
						value = 0;
						c = Color.lightGray;
					}
				}

				SymbolEntry sLegend = new SymbolEntry(lobj.getName(), lobj.getName(), c, c2, null);
				lobj.setMaterial(sLegend);
			}
		}
	}
	
	
	/**
	 * Seeds one single-point entry per object. Then mergeAllRanges widens them: tops of 5 and then
	 * 8 give a top range of [5,8].
	 */
	public void copyEntriesFrom(LayerObjectList lol) {		
		for (int i = 0, size = lol.getObjects().size(); i < size; i++) {
			addEntryCopy((LayerObject)lol.getObjects().get(i));
		}		
	}
	
	/**
	 * Objects whose names are not already entries are skipped, so call copyEntriesFrom first.
	 */
	public void mergeAllRanges(LayerObjectList lol) {
		for (int i = 0, size = lol.getObjects().size(); i < size; i++) {
			mergeRanges((LayerObject)lol.getObjects().get(i));
		}		
	}
	
	public boolean hasEntry(String name) {
		int index = -1;

		for (int i = 0, size = this.entries.size(); i < size; i++) {
			if (((LayerObject)this.entries.get(i)).getName().compareTo(name) == 0) {
				index = i;
				break;	
			}
		}
		if (index > -1) return true;
		return false;
	}

	/**
	 * Compares names by position, so the order matters. Any exception during the compare, such as
	 * a null name, yields false.
	 */
	public boolean matchesKeys(LayerObjectList lol) {
		//check size of entries first
		if (lol.getObjects().size() != this.entries.size()) return false;
		//check each entry name to see if it is equal, if not return false
		try {
			for (int i = 0, size = this.entries.size(); i < size; i++) {
				if (((LayerObject)this.entries.get(i)).getName().compareTo(((LayerObject)lol.getObjects().get(i)).getName()) == 0) {
					continue;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		//if we made it this far and no return has executed then we have validated the entries match
		return true;
	}
	
	public boolean sameKeysAs(ProfileType p) {
		//check size of entries first
		if (p.getEntries().size() != this.entries.size()) return false;
		//check each entry name to see if it is equal, if not return false
		try {
			for (int i = 0, size = this.entries.size(); i < size; i++) {
				if (((LayerObject)this.entries.get(i)).getName().compareTo(((LayerObject)p.getEntries().get(i)).getName()) == 0) {
					continue;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		//if we made it this far and no return has executed then we have validated the entries match
		return true;
	}
	
	//assumes the same number of keys
	public int countMismatches(ProfileType p) {
		// p must have at least as many entries as this, because it is indexed up to this size.
		int mismatches = 0;
		
		for (int i = 0, size = this.entries.size(); i < size; i++) {
			if (((LayerObject)this.entries.get(i)).getName().compareTo(((LayerObject)p.getEntries().get(i)).getName()) != 0) {
				mismatches++;
			}
		}
		
		return mismatches;
	}
	
	/**
	 * 0 means the same names in the same order. For equal lengths the result is the number of
	 * positions whose names differ. For unequal lengths each name missing from the other side adds
	 * 1. Positional mismatches are added once the extras are removed and the lengths agree. If
	 * neither direction reaches equal lengths the result is 100. Example: [A,B,C] against
	 * [A,X,B,C] gives 1. [A,B] against [A,C,D] gives 2 + 1, then 100.
	 */
	public int distanceTo(ProfileType p) {
		int dist = 0;
		
		boolean matchesFound = false;
		
		//if the entries are all equal they are the same = 0 distance
		if (sameKeysAs(p)) return dist;
		
		//if the sizes are the same, but the contents differences fit into a pattern then we have the normal distance as found by countMismatches()
		if (this.entries.size() == p.getEntries().size()) {
			return countMismatches(p);	
		} else {
			//the sizes are not the same, so we need to evaluate length differences
			ProfileType deleteDiff = p.copy();
			Vector missingIndeces = new Vector();
			//find the entries in p that are missing in this
			for (int i = 0, size = deleteDiff.getEntries().size(); i < size; i++) {
				boolean entryFound = false;
				//search this
				for (int j = 0, jsize = this.entries.size(); j < jsize; j++) {
					if (((LayerObject)this.entries.get(j)).getName().compareTo(((LayerObject)deleteDiff.getEntries().get(i)).getName()) == 0) {
						entryFound = true;
						break;      //bail for this i, entry was found in this
					}
				}
				if (entryFound == false) {
					//remember to delete       
					Integer x = Integer.valueOf(i);
					missingIndeces.add(x);
					dist++;    //add to total distance only once per instance
				}
			}
			//only rebuild when something is missing
			if (!missingIndeces.isEmpty()) {
				//drop the missing indeces from deleteDiff
				Vector newEntries = new Vector();
				boolean z = true;
				for (int j = 0, jsize = deleteDiff.getEntries().size(); j < jsize; j++) {
					//skip j if it has been flagged to delete
					z = true;
					for (int k = 0, ksize = missingIndeces.size(); k < ksize; k++) {
						if (j == ((Integer)missingIndeces.get(k)).intValue()) {
							z = false;
							break;
						}
					}
					if (z == true) {
						newEntries.add(deleteDiff.getEntries().get(j));
					}
				}
				// When the lengths still differ after trimming, no comparison is made here and the
				// missing count stays in dist.
				if (newEntries.size() == this.entries.size()) {
					matchesFound = true; //we have potentially found a valid variant, more to test later
					deleteDiff.setEntries(newEntries);
					//re-diff both
					if (sameKeysAs(deleteDiff)) {
						return dist;
					} else {
						//if not the same, count mismatches
						dist += countMismatches(deleteDiff);
					}
				}
			}
			//same thing the other way round
			ProfileType thisDiff = copy();
			missingIndeces = new Vector();
			//find the entries in this that are missing in p
			for (int i = 0, size = thisDiff.getEntries().size(); i < size; i++) {
				boolean entryFound = false;
				//search p
				for (int j = 0, jsize = p.getEntries().size(); j < jsize; j++) {
					if (((LayerObject)p.getEntries().get(j)).getName().compareTo(((LayerObject)thisDiff.getEntries().get(i)).getName()) == 0) {
						entryFound = true;
						break;      //bail for this i, entry was found in p
					}
				}
				if (entryFound == false) {
					//remember to delete       
					Integer x = Integer.valueOf(i);
					missingIndeces.add(x);
					dist++;    //add to total distance only once per instance
				}
			}
			//only rebuild when something is missing
			if (!missingIndeces.isEmpty()) {
				//drop the missing indeces from thisDiff
				Vector newEntries = new Vector();
				boolean z = true;
				for (int j = 0, jsize = thisDiff.getEntries().size(); j < jsize; j++) {
					//skip j if it has been flagged to delete
					z = true;
					for (int k = 0, ksize = missingIndeces.size(); k < ksize; k++) {
						if (j == ((Integer)missingIndeces.get(k)).intValue()) {
							z = false;
							break;
						}
					}
					if (z == true) {
						newEntries.add(thisDiff.getEntries().get(j));
					}
				}
				if (newEntries.size() == p.getEntries().size()) {
					matchesFound = true; //we have potentially found a valid variant, more to test later
					thisDiff.setEntries(newEntries);
					//re-diff both
					if (p.sameKeysAs(thisDiff)) {
						return dist;
					} else {
						//if not the same, count mismatches
						dist += p.countMismatches(thisDiff);
					}
				} 
			}
			//if no matches found we have a high distance bc there are many changes
			if (matchesFound == false) {
				dist = 100;
			}
		}
		return dist;
	}
	
	/**
	 * Entries are matched by position, so the names must agree in order. Only flagged entries are
	 * tested, and an unflagged entry passes whatever its values are. Bounds are inclusive.
	 */
	public boolean fitsRanges(LayerObjectList lol) {
		//do we have equal entries?
		if (matchesKeys(lol) == false) return false;
		for (int i = 0, size = this.entries.size(); i < size; i++) {
			if (((LayerObject)this.entries.get(i)).flagged == true) {	
				float top = ((LayerObject)lol.getObjects().get(i)).getTop();
				float relTop = ((LayerObject)lol.getObjects().get(i)).getRelTop();
				float base = ((LayerObject)lol.getObjects().get(i)).getBase();
				float relBase = ((LayerObject)lol.getObjects().get(i)).getRelBase();
				float thickness = ((LayerObject)lol.getObjects().get(i)).getThickness();
				float[] topRange = ((LayerObject)this.entries.get(i)).getTopRange();
				if (top < topRange[0] || top > topRange[1]) return false;
				//relTop NEXT
				float[] baseRange = ((LayerObject)this.entries.get(i)).getBaseRange();
				if (relTop < baseRange[0] || relTop > baseRange[1]) return false;
				//Base NEXT
				float[] relTopRange = ((LayerObject)this.entries.get(i)).getRelTopRange();
				if (base < relTopRange[0] || base > relTopRange[1]) return false;
				//relBase NEXT
				float[] relBaseRange = ((LayerObject)this.entries.get(i)).getRelBaseRange();
				if (relBase < relBaseRange[0] || relBase > relBaseRange[1]) return false;
				//Thickness NEXT
				float[] thicknessRange = ((LayerObject)this.entries.get(i)).getThicknessRange();
				if (thickness < thicknessRange[0] || thickness > thicknessRange[1]) return false;
			}
		}
		//if we got here we fit
		return true;
	}

	
	//updates the min value for a collection of ranges at a given serialNo
	public void setEntryRange0Min(int serialNo, float min) {
		// serialNo is used directly as the entries index, and only -1 is treated as not found. A
		// min above the current max sets both bounds to 1E33. hasUnboundedRange and
		// removeUnboundedEntries treat 1E33 as unbounded. The entry is flagged in either case.
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (min > ((LayerObject)this.entries.get(entryIndex)).getTopRange()[1]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = min;
			ranges[1] = ((LayerObject)this.entries.get(entryIndex)).getTopRange()[1];
		}
		((LayerObject)this.entries.get(entryIndex)).setTopRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	/**
	 * A max below the current min sets both bounds to 1E33, the unbounded marker. Otherwise the
	 * min is kept.
	 */
	public void setEntryRange0Max(int serialNo, float max) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (max < ((LayerObject)this.entries.get(entryIndex)).getTopRange()[0]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = ((LayerObject)this.entries.get(entryIndex)).getTopRange()[0];
			ranges[1] = max;
		}
		((LayerObject)this.entries.get(entryIndex)).setTopRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	/**
	 * Range 1 is the baseRange slot, which holds relTop bounds. The same min/max rule as range 0
	 * applies.
	 */
	public void setEntryRange1Min(int serialNo, float min) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (min > ((LayerObject)this.entries.get(entryIndex)).getBaseRange()[1]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = min;
			ranges[1] = ((LayerObject)this.entries.get(entryIndex)).getBaseRange()[1];
		}
		((LayerObject)this.entries.get(entryIndex)).setBaseRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	public void setEntryRange1Max(int serialNo, float max) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (max < ((LayerObject)this.entries.get(entryIndex)).getBaseRange()[0]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = ((LayerObject)this.entries.get(entryIndex)).getBaseRange()[0];
			ranges[1] = max;
		}
		((LayerObject)this.entries.get(entryIndex)).setBaseRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	/**
	 * Range 2 is the relTopRange slot, which holds base bounds. The same min/max rule as range 0
	 * applies.
	 */
	public void setEntryRange2Min(int serialNo, float min) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (min > ((LayerObject)this.entries.get(entryIndex)).getRelTopRange()[1]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = min;
			ranges[1] = ((LayerObject)this.entries.get(entryIndex)).getRelTopRange()[1];
		}
		((LayerObject)this.entries.get(entryIndex)).setRelTopRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	public void setEntryRange2Max(int serialNo, float max) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (max < ((LayerObject)this.entries.get(entryIndex)).getRelTopRange()[0]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = ((LayerObject)this.entries.get(entryIndex)).getRelTopRange()[0];
			ranges[1] = max;
		}
		((LayerObject)this.entries.get(entryIndex)).setRelTopRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	public void setEntryRange3Min(int serialNo, float min) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (min > ((LayerObject)this.entries.get(entryIndex)).getRelBaseRange()[1]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = min;
			ranges[1] = ((LayerObject)this.entries.get(entryIndex)).getRelBaseRange()[1];
		}
		((LayerObject)this.entries.get(entryIndex)).setRelBaseRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	public void setEntryRange3Max(int serialNo, float max) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (max < ((LayerObject)this.entries.get(entryIndex)).getRelBaseRange()[0]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = ((LayerObject)this.entries.get(entryIndex)).getRelBaseRange()[0];
			ranges[1] = max;
		}
		((LayerObject)this.entries.get(entryIndex)).setRelBaseRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	public void setEntryRange4Min(int serialNo, float min) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (min > ((LayerObject)this.entries.get(entryIndex)).getThicknessRange()[1]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = min;
			ranges[1] = ((LayerObject)this.entries.get(entryIndex)).getThicknessRange()[1];
		}
		((LayerObject)this.entries.get(entryIndex)).setThicknessRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}
	
	public void setEntryRange4Max(int serialNo, float max) {
		int entryIndex = serialNo;
		//if not found return
		if (entryIndex == -1) return;
		//attempt to validate ranges
		float[] ranges = new float[2];
		if (max < ((LayerObject)this.entries.get(entryIndex)).getThicknessRange()[0]) {
			ranges[1] = 1E33f;
			ranges[0] = 1E33f;
		} else {
			ranges[0] = ((LayerObject)this.entries.get(entryIndex)).getThicknessRange()[0];
			ranges[1] = max;
		}
		((LayerObject)this.entries.get(entryIndex)).setThicknessRange(ranges);
		//flag this LayerObject as being limited for future matches
		((LayerObject)this.entries.get(entryIndex)).flagged = true;
	}

	/**
	 * Any bound above 1E32 counts as unbounded, which catches the 1E33 marker without an exact
	 * float compare.
	 */
	public boolean hasUnboundedRange() {
		for (int i = 0, size = this.entries.size(); i < size; i++) {
			LayerObject eo = (LayerObject)this.entries.get(i);
			//thickness range
			if (eo.getThicknessRange()[0] > 1E32) return true;
			if (eo.getThicknessRange()[1] > 1E32) return true;
			//top range
			if (eo.getTopRange()[0] > 1E32) return true;
			if (eo.getTopRange()[1] > 1E32) return true;
			//base range
			if (eo.getBaseRange()[0] > 1E32) return true;
			if (eo.getBaseRange()[1] > 1E32) return true;
			//relTop range
			if (eo.getRelTopRange()[0] > 1E32) return true;
			if (eo.getRelTopRange()[1] > 1E32) return true;
			//relBase range
			if (eo.getRelBaseRange()[0] > 1E32) return true;
			if (eo.getRelBaseRange()[1] > 1E32) return true;	
		}
		//made it this far, no unbounded
		return false;
	}
	
	/**
	 * Keeps the remaining entries in their original order and replaces the vector. Index-based
	 * callers such as the setEntryRange methods then see shifted positions.
	 */
	public void removeUnboundedEntries() {
		//create a new vector
		Vector newEntries = new Vector();
		for (int i = 0, size = this.entries.size(); i < size; i++) {
			boolean keepEntry = true;
			LayerObject eo = (LayerObject)this.entries.get(i);
			//thickness range
			if (eo.getThicknessRange()[0] > 1E32) keepEntry = false;
			if (eo.getThicknessRange()[1] > 1E32) keepEntry = false;
			//top range
			if (eo.getTopRange()[0] > 1E32) keepEntry = false;
			if (eo.getTopRange()[1] > 1E32) keepEntry = false;
			//base range
			if (eo.getBaseRange()[0] > 1E32) keepEntry = false;
			if (eo.getBaseRange()[1] > 1E32) keepEntry = false;
			//relTop range
			if (eo.getRelTopRange()[0] > 1E32) keepEntry = false;
			if (eo.getRelTopRange()[1] > 1E32) keepEntry = false;
			//relBase range
			if (eo.getRelBaseRange()[0] > 1E32) keepEntry = false;
			if (eo.getRelBaseRange()[1] > 1E32) keepEntry = false;
			//add entry or not
			if (keepEntry == true) newEntries.add(eo);
		}
		//release old entries and then re-create
		this.entries = null;
		this.entries = newEntries;
	}

	/**
	 * Outline-only types are never written. legend must be set, through getLegend, refreshLegend
	 * or setLegend, before this is called.
	 */
	public void writeTo(PrintWriter out) {
		//ignore deleted profile types;
		if (this.deleted == true) return;
		
		//build color values
		Color c = legend.getFillColor();
		String rgb = "";
		rgb += Integer.toString(c.getRed());
		rgb += ",";
		rgb += Integer.toString(c.getGreen());
		rgb += ",";
		rgb += Integer.toString(c.getBlue());
		
		out.println("<PROFILETYPE " + " name=\"" + this.name + "\"" + 
				" cellcount=\"" + Integer.toString(this.cellCount) + "\"" + 
				" cellpercent=\"" + Float.toString(this.cellPercent) + "\"" + 
				" colorRGB=\"" + rgb + "\"" + 
				" >");

		for (int j = 0, size = entries.size(); j < size; j++) {
			LayerObject obj = (LayerObject)entries.get(j);
			obj.write(out, true);
		}
		
		out.println("</PROFILETYPE>");
	}	

	/**
	 * The chart uses the legend and entries as they are now. linkName is appended to the chart
	 * title only, never to name.
	 */
	public void createChart(LegendPanel cLegPanel, int x, int y, double factor, boolean split2) {
		//append the link name to the title for display only
		String name = this.name;
		if (this.linkName != null && !this.linkName.equals("")) {
			name += "->" + this.linkName;
		}
		BarChartImage chart = new BarChartImage(x, y, 2, name, this.cellCount, this.cellPercent, this.legend, this.entries, factor, cLegPanel, split2, this.deleted);
		this.chart = null;
		this.chart = chart;
	}
	
	public void createChart(ColorRamp colorRamp, int x, int y, double factor, boolean split2) {
		//append the link name to the title for display only
		String name = this.name;
		if (this.linkName != null && !this.linkName.equals("")) {
			name += "->" + this.linkName;
		}
		BarChartImage chart = new BarChartImage(x, y, 2, name, this.cellCount, this.cellPercent, this.legend, this.entries, factor, colorRamp, split2, this.deleted);
		this.chart = null;
		this.chart = chart;
	}
	
	public BarChartImage getChart() {
		return this.chart;
	}
	
	public void drawWithColorMap(Graphics g, int width, int height, int offsetX, int offsetY, double factor, LegendPanel cLegPanel, boolean split2) {
		double subTot = 0;
		double[] units = new double[this.entries.size()];
		for (int j = 0, size = this.entries.size(); j < size; j++) {
			float[] range = ((LayerObject) this.entries.get(j)).getThicknessRange();
			double unit = (range[0] + range[1])/2d;
			subTot += unit;
			units[j] = unit;
		}
		// When the bars would overflow the space below the header band, the same share is taken
		// from every unit. Example: units total 100, factor 2, height 230, fontSize 10: the space
		// is 230-30-3 = 197 and the excess is 3. That is 1.5 units, or 0.5 each across 3 entries.
		if ((subTot * factor) > ((height - (MainApp.fontSize * 3)) - 3)) {
			//find difference
			double diff = (subTot * factor - (height - MainApp.fontSize * 3 - 3));
			//find a unit diff across the number of layers 
			diff = diff / factor;
			diff = diff / ((double)this.entries.size());
			//adjust all units by this diff
			for (int j = 0; j < units.length; j++) {
				units[j] -= diff;
			}
		}
		//Do Fill
		Color fillC = this.legend.getFillColor();
		// Weighted luminance on a 0-255 scale. Below 128 the header text is drawn in white,
		// otherwise in black.
		double lum = 0.2126d * fillC.getRed() + 0.7152d * fillC.getGreen() + 0.0722d * fillC.getBlue();
		boolean dark = false;
		if (lum < 128d) {
			dark = true;
		}

		g.setColor(fillC);
		// The header band is three font sizes tall. The title sits at one third of it and the cell
		// info at 2.5/3. The bars start 3 px below the band.
		int fsize = MainApp.fontSize * 3;
		g.fillRect(offsetX, offsetY, width, fsize);
		
		//draw black border
		g.setColor(Color.black);
		((Graphics2D)g).setStroke(new BasicStroke(2.0f));
		g.drawRect(offsetX, offsetY, width, fsize);
		((Graphics2D)g).setStroke(new BasicStroke(1.0f));

		if (dark == true) {
			g.setColor(Color.white);
		} else {
			g.setColor(Color.black);
		}
		
		String txt = this.name;
		if (this.linkName != null && !this.linkName.equals("")) {
			txt += "->" + this.linkName;
		}
		Font font = new Font(MainApp.fontName, Font.BOLD, MainApp.fontSize);
		int fontSize = fitFontSize(txt, width, fsize, font, g);
		g.setFont(new Font(MainApp.fontName, Font.BOLD, fontSize));
		g.drawString(txt, 
				offsetX + (int)(width/2d - MathUtil.round(g.getFontMetrics().stringWidth(txt)/2d, 0)), 
				offsetY + fsize/3);
		
		//add an info_string
		String info_string = Integer.toString(this.cellCount) + " [" +  Float.toString(this.cellPercent) + "%]";
		//set the font on the graphics object
		Font font2 = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
		int fontSize2 = fitFontSize(info_string, width, fsize, font2, g);
		//set font back to MainApp.fontName
		g.setFont(new Font(MainApp.fontName, Font.PLAIN, fontSize2));
		g.drawString(info_string, 
				offsetX + (int)(width/2d - MathUtil.round(g.getFontMetrics().stringWidth(info_string)/2d, 0)), 
				offsetY + (int)(2.5d * fsize)/3);
		
		int curX = offsetX;
		int curY = offsetY + fsize + 3;

		//draw a bar segment for each entry
		for (int j = 0, size = this.entries.size(); j < size; j++) {
			
			String fkey = ((LayerObject)this.entries.get(j)).getName();
			String skey = ""; 

			//attempt to open the color
			Color c = null;
			Color d = null;
			
			//parse fInstance and sInstance if necessary
			if (split2) {
				String[] tokens = fkey.split("\\.");
				if (tokens != null && tokens.length > 0) {
					StringBuffer f = new StringBuffer();
					f.append(tokens[0]);
					fkey = f.toString();
					StringBuffer s = new StringBuffer();
					s.append(tokens[1]);
					skey = s.toString();
				}
				// The second key falls back to light gray when its lookup throws
				// NullPointerException. The first key has no such fallback.
				c = cLegPanel.colorForKey(fkey);
				try {
					d = cLegPanel.colorForKey(skey);
				} catch (NullPointerException e) {
					d = Color.lightGray;
				}

			} else {
				//look up the color for fInstance (this should be just the value)
				c = cLegPanel.colorForKey(fkey);
			}
			
			// Each bar's height is its mean thickness times factor, rounded. The bars stack
			// downward from curY.
			int hSize = (int)MathUtil.round((units[j] * factor), 0);
		
			//draw
			g.setColor(c);
			if (split2 == false) {
				if (this.deleted == false) {
					g.fillRect(curX, curY, width, hSize);
				} else {
					g.drawRect(curX, curY, width, hSize);
				}
			} else {
				//paint left half of bar with c
				if (this.deleted == false) {
					g.fillRect(curX, curY, (width/2), hSize);
					//paint right half of bar with d
					g.setColor(d);
					g.fillRect(curX + width/2, curY, (width/2), hSize);
				} else {
					g.drawRect(curX, curY, (width/2), hSize);
					//paint right half of bar with d
					g.setColor(d);
					g.drawRect(curX + width/2, curY, (width/2), hSize);
				}
			}
			
			//draw the BlackRect
			if (this.deleted == false) {
				g.setColor(Color.black);
				g.drawRect(curX, curY, width + 2, hSize);
				//pick a readable text color
				if (0.2126d * c.getRed() + 0.7152d * c.getGreen() + 0.0722d * c.getBlue() < 128d) {
					g.setColor(Color.white);
				} else {
					g.setColor(Color.black);				
				}
			} else {
				g.setColor(Color.black);				
			}
			
			//draw the entry name if it fits
			Font font3 = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
			int fontSize3 = fitFontSize(((LayerObject)this.entries.get(j)).getName(), width, hSize, font3, g);
			//set font back to MainApp.fontName
			g.setFont(new Font(MainApp.fontName, Font.PLAIN, fontSize3));
			int stringW = g.getFontMetrics().stringWidth(((LayerObject)this.entries.get(j)).getName());
			// The name is drawn only when the fitted font is no taller than the bar.
			if (fontSize3 <= hSize) {
				String t1 = ((LayerObject)this.entries.get(j)).getName();
				g.drawString(t1, 
						curX + (int)(width/2d - MathUtil.round(stringW/2d, 0)), 
						curY + (int)(hSize/2d + MainApp.fontSize/2)); //fontSize
			}
			//move to next position
			curY += hSize;
		}
		
	}
	
	public void drawWithColorRamp(Graphics g, int width, int height, int offsetX, int offsetY, double factor, ColorRamp cRamp, boolean split2) {
		double subTot = 0;
		double[] units = new double[this.entries.size()];
		for (int j = 0, size = this.entries.size(); j < size; j++) {
			float[] range = ((LayerObject) this.entries.get(j)).getThicknessRange();
			double unit = (range[0] + range[1])/2d;
			subTot += unit;
			units[j] = unit;
		}
		if ((subTot * factor) > ((height - (MainApp.fontSize * 3)) - 3)) {
			//find difference
			double diff = (subTot * factor - (height - MainApp.fontSize * 3 - 3));
			//find a unit diff across the number of layers 
			diff = diff / factor;
			diff = diff / ((double)this.entries.size());
			//adjust all units by this diff
			for (int j = 0; j < units.length; j++) {
				units[j] -= diff;
			}
		}
		//Do Fill
		Color fillC = this.legend.getFillColor();
		double lum = 0.2126d * fillC.getRed() + 0.7152d * fillC.getGreen() + 0.0722d * fillC.getBlue();
		boolean dark = false;
		if (lum < 128d) {
			dark = true;
		}

		g.setColor(fillC);
		int fsize = MainApp.fontSize * 3;
		g.fillRect(offsetX, offsetY, width, fsize);
		
		//draw black border
		g.setColor(Color.black);
		((Graphics2D)g).setStroke(new BasicStroke(2.0f));
		g.drawRect(offsetX, offsetY, width, fsize);
		((Graphics2D)g).setStroke(new BasicStroke(1.0f));

		if (dark == true) {
			g.setColor(Color.white);
		} else {
			g.setColor(Color.black);
		}
		
		String txt = this.name;
		if (this.linkName != null && !this.linkName.equals("")) {
			txt += "->" + this.linkName;
		}
		Font font = new Font(MainApp.fontName, Font.BOLD, MainApp.fontSize);
		int fontSize = fitFontSize(txt, width, fsize, font, g);
		g.setFont(new Font(MainApp.fontName, Font.BOLD, fontSize));
		g.drawString(txt, 
				offsetX + (int)(width/2d - MathUtil.round(g.getFontMetrics().stringWidth(txt)/2d, 0)), 
				offsetY + fsize/3); 
		
		String info_string = Integer.toString(this.cellCount) + " [" +  Float.toString(this.cellPercent) + "%]";
		//set the font on the graphics object
		Font font2 = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
		int fontSize2 = fitFontSize(info_string, width, fsize, font2, g);
		//set font back to MainApp.fontName
		g.setFont(new Font(MainApp.fontName, Font.PLAIN, fontSize2));
		g.drawString(info_string, 
				offsetX + (int)(width/2d - MathUtil.round(g.getFontMetrics().stringWidth(info_string)/2d, 0)), 
				offsetY + (int)(2.5d * fsize)/3);
		
		int curX = offsetX;
		int curY = offsetY + fsize + 3;

		//draw a bar segment for each entry
		for (int j = 0; j < this.entries.size(); j++) {
			
			String fkey = ((LayerObject)this.entries.get(j)).getName();
			String skey = ""; 

			//attempt to open the color
			Color c = null;
			Color d = null;
			int value = 0;
			
			//parse fInstance and sInstance if necessary
			if (split2) {
				c = Color.lightGray;
				d = Color.lightGray;
				String[] tokens = fkey.split("\\.");
				if (tokens != null && tokens.length > 0) {
					StringBuffer f = new StringBuffer();
					f.append(tokens[0]);
					fkey = f.toString();
					StringBuffer s = new StringBuffer();
					s.append(tokens[1]);
					skey = s.toString();
				}
				try {
					// Same mapping as applyColorRamp, applied separately to each half of a split
					// name.
					float spacing = 255f / ((float)cRamp.getMaxValue() - (float)cRamp.getMinValue());
					value = (int)(spacing * ((float)Integer.parseInt(fkey) - (float)cRamp.getMinValue()));
					if (value < 0 || value >= 256) {
						value = 0;
						c = Color.lightGray;
					} else {
						c = cRamp.colorAt(value);
					}
				} catch (NumberFormatException nfe) {
					//this should not happen unless the user loaded the wrong file for this color ramp
					value = 0;
					c = Color.lightGray;
				}
				try {
					float spacing = 255f / ((float)cRamp.getMaxValue() - (float)cRamp.getMinValue());
					value = (int)(spacing * ((float)Integer.parseInt(skey) - (float)cRamp.getMinValue()));
					if (value < 0 || value >= 256) {
						value = 0;
						d = Color.lightGray;
					} else {
						d = cRamp.colorAt(value);
					}
				} catch (NumberFormatException nfe) {
					d = Color.lightGray;
				}
			} else {
				c = Color.lightGray;
				try {
					float spacing = 255f / ((float)cRamp.getMaxValue() - (float)cRamp.getMinValue());
					value = (int)(spacing * ((float)Integer.parseInt(fkey) - (float)cRamp.getMinValue()));
					if (value < 0 || value >= 256) {
						value = 0;
						c = Color.lightGray;
					} else {
						c = cRamp.colorAt(value);
					}
				} catch (NumberFormatException nfe) {
					//this should not happen unless the user loaded the wrong file for this color ramp
					value = 0;
					c = Color.lightGray;
				}
			}
					
			int hSize = (int)MathUtil.round((units[j] * factor), 0);
		
			//draw
			g.setColor(c);
			if (split2 == false) {
				if (this.deleted == false) {
					g.fillRect(curX, curY, width, hSize);
				} else {
					g.drawRect(curX, curY, width, hSize);
				}
			} else {
				//paint left half of bar with c
				if (this.deleted == false) {
					g.fillRect(curX, curY, (width/2), hSize);
					//paint right half of bar with d
					g.setColor(d);
					g.fillRect(curX + (width/2), curY, (width/2), hSize);
				} else {
					g.drawRect(curX, curY, (width/2), hSize);
					//paint right half of bar with d
					g.setColor(d);
					g.drawRect(curX + (width/2), curY, (width/2), hSize);
				}
			}
			
			//draw the BlackRect
			if (this.deleted == false) {
				g.setColor(Color.black);
				g.drawRect(curX, curY, width + 2, hSize);
				//pick a readable text color
				if (0.2126d * c.getRed() + 0.7152d * c.getGreen() + 0.0722d * c.getBlue() < 128d) {
					g.setColor(Color.white);
				} else {
					g.setColor(Color.black);				
				}
			} else {
				g.setColor(Color.black);				
			}
			

			//draw the entry name if it fits
			Font font3 = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
			int fontSize3 = fitFontSize(((LayerObject)this.entries.get(j)).getName(), width, hSize, font3, g);
			//set font back to MainApp.fontName
			g.setFont(new Font(MainApp.fontName, Font.PLAIN, fontSize3));
			int stringW = g.getFontMetrics().stringWidth(((LayerObject)this.entries.get(j)).getName());
			if (fontSize3 <= hSize) {
				String t1 = ((LayerObject)this.entries.get(j)).getName();
				g.drawString(t1, 
						curX + (int)(width/2d - MathUtil.round(stringW/2d, 0)), 
						curY + (int)(hSize/2d + MainApp.fontSize/2)); //fontSize
			}
			//move to next position
			curY += hSize;
		}
		
	}
	
	/**
	 * createChart must have run first, otherwise chart is null.
	 */
	public void adjustChart(int absX, int absY) {
		this.chart.setOrigin(absX, absY);
	}
	
	public void moveChart(int absX, int absY) {
		this.chart.setAnchor(absX, absY);
	}
	
	public void setCellCount(int value) {
		this.cellCount = value;
	}
	
	public void setCellPercent(float value) {
		this.cellPercent = value;
	}
	
	public void setLegend(SymbolEntry legend) {
		this.legend = legend;
	}

	public void setLegend2(SymbolEntry legend) {
		this.legend = legend;
	}
	
	//adds a copy of a LayerObject, using its values as single-point ranges
	public void addEntryCopy(LayerObject obj) {
		// The relTop values go into the baseRange slot and the base values into the relTopRange
		// slot. fitsRanges and mergeRanges read the slots the same crossed way, so all three must
		// change together. Each range starts as a single point, min == max.
		LayerObject o = new LayerObject(obj.getName());
		o.setPriority(obj.getPriority());
		float[] topRange = new float[2];
		topRange[0] = obj.getTop();
		topRange[1] = obj.getTop();
		float[] relTopRange = new float[2];
		relTopRange[0] = obj.getRelTop();
		relTopRange[1] = obj.getRelTop();
		float[] baseRange = new float[2];
		baseRange[0] = obj.getBase();
		baseRange[1] = obj.getBase();
		float[] relBaseRange = new float[2];
		relBaseRange[0] = obj.getRelBase();
		relBaseRange[1] = obj.getRelBase();
		float[] thicknessRange = new float[2];
		thicknessRange[0] = obj.getThickness();
		thicknessRange[1] = obj.getThickness();
		o.setTopRange(topRange);
		o.setBaseRange(relTopRange);
		o.setRelTopRange(baseRange);
		o.setRelBaseRange(relBaseRange);
		o.setThicknessRange(thicknessRange);
		this.entries.add(o);
	}

	public void addEntry(LayerObject o) {
		this.entries.add(o);
	}
	
	/**
	 * The given vector is kept as is, so later changes to it by the caller show up in this type.
	 */
	public void setEntries(Vector entryVec) {
		this.entries = null;
		this.entries = entryVec;
	}
	
	public void appendEntry(LayerObject obj) {
		this.entries.add(obj);
	}

	public void setDeleted(boolean val) {
		this.deleted = val;
	}
	
	/**
	 * Only the first entry with the same name is widened. An object whose name is not present is
	 * ignored and never added.
	 */
	private void mergeRanges(LayerObject obj) {
		int index = -1;
		
		for (int q = 0, qSize = this.entries.size(); q < qSize; q++) {
			if ( ((LayerObject)this.entries.get(q)).getName().compareTo(obj.getName()) == 0 ) {
				index = q;  
				break;
			}
		}
		
		if (index == -1) return; //we didn't find the instance in the vector?
		
		//otherwise we have found the object already existing in the Vector and can update it's ranges
		float relTop = obj.getRelTop();
		float top = obj.getTop();
		float base = obj.getBase();
		float relBase = obj.getRelBase();
		float thickness = obj.getThickness();
		
		// Widens each stored range so it also covers this object's value. The slot use matches
		// addEntryCopy: relTop goes to baseRange and base goes to relTopRange. The arrays from the
		// getters are changed in place and then set back.
		float[] baseRange = ((LayerObject)this.entries.get(index)).getBaseRange();
		if (relTop > baseRange[1]) {
			baseRange[1] = relTop;
		}
		if (relTop < baseRange[0]) {
			baseRange[0] = relTop;
		}
		((LayerObject)this.entries.get(index)).setBaseRange(baseRange);
		
		float[] topRange = ((LayerObject)this.entries.get(index)).getTopRange();
		if (top > topRange[1]) {
			topRange[1] = top;
		}
		if (top < topRange[0]) {
			topRange[0] = top;
		}
		((LayerObject)this.entries.get(index)).setTopRange(topRange);
		
		float[] relBaseRange = ((LayerObject)this.entries.get(index)).getRelBaseRange();
		if (relBase > relBaseRange[1]) {
			relBaseRange[1] = relBase;
		}
		if (relBase < relBaseRange[0]) {
			relBaseRange[0] = relBase;
		}
		((LayerObject)this.entries.get(index)).setRelBaseRange(relBaseRange);
		
		float[] relTopRange = ((LayerObject)this.entries.get(index)).getRelTopRange();
		if (base > relTopRange[1]) {
			relTopRange[1] = base;
		}
		if (base < relTopRange[0]) {
			relTopRange[0] = base;
		}
		((LayerObject)this.entries.get(index)).setRelTopRange(relTopRange);
		
		float[] thicknessRange = ((LayerObject)this.entries.get(index)).getThicknessRange();
		if (thickness > thicknessRange[1]) {
			thicknessRange[1] = thickness;
		}
		if (thickness < thicknessRange[0]) {
			thicknessRange[0] = thickness;
		}
		((LayerObject)this.entries.get(index)).setThicknessRange(thicknessRange);
	}

	public void refreshLegend() {
		Color c = computeColor();
		this.legend = new SymbolEntry(Float.toString(this.level), this.name, c, null);
	}
	
	/**
	 * The level is truncated to int first. The default of 1E33f narrows to Integer.MAX_VALUE by
	 * the Java cast rule, so an unset level still yields a color.
	 */
	private Color computeColor() {
		return new Color(computeRgb((int) level));
	}
	
	/**
	 * Builds a packed 0xRRGGBB value from the three channel steps. Example: level 9 gives steps
	 * [0,2,2], so channels 255,128,128, which is 0xFF8080.
	 */
	private int computeRgb(int level) {
		int[] rgb = decomposeIndex(level);
		int red = channelValue(rgb[0]);
		int green = channelValue(rgb[1]);
		int blue = channelValue(rgb[2]);
		return (red << 16) | (green << 8) | blue;
	}
	
	//reverses the low 8 bits of (original - 1)
	private int channelValue(int original) {
		// Example: 1 maps to 0; 2 maps to 128 (bit 0 moves to bit 7); 3 maps to 64; 0 maps to 255,
		// because -1 has every bit set and >> keeps the sign.
		int value = original - 1;
		int result = 0;
		
		for (int i = 0; i < 8; i++) {
			result = result | (value & 1);
			result = result << 1;
			value = value >> 1;
		}
		
		return (result >> 1) & 0xff;
	}
	
	/**
	 * Splits an index into three channel steps around its integer cube root. With c =
	 * floor(cbrt(index)) and r = index - c^3, r == 0 gives [c,c,c]. Otherwise one or two channels
	 * are lowered below c. Example: 9 gives c = 2, r = 1, so [0,2,2]; 15 gives c = 2, r = 7, so
	 * [0,0,2].
	 */
	private int[] decomposeIndex(int index) {
		int cubeRoot = (int) Math.cbrt(index);
		int remainder = index - cubeRoot * cubeRoot * cubeRoot;
		
			int[] idx = new int[3];
			Arrays.fill(idx, cubeRoot);
		
		if (remainder == 0) {
			return idx;
		}
		
		// Remainders from 1 upward cycle through channels 0, 1, 2, so r-1 = 3*value + channel.
		remainder--;
		
		int channel = remainder % 3;
		int value = remainder / 3;
		
		// The first c values per channel lower one channel only. Later values spill over and set
		// two neighbouring channels, the second being channel+1 modulo 3.
		if (value < cubeRoot) {
			idx[channel] = value % cubeRoot;
		}
		else {
			value -= cubeRoot;
			idx[channel] = value / cubeRoot;
			channel = ++channel % 3;
			idx[channel] = value % cubeRoot;
		}
		
		return idx;
	}
	
	/**
	 * Steps the size down by 1 from the font's size until the string fits within 95% of width.
	 * Example: width 200 allows 190 px. The height test compares against the starting size, not
	 * the trial size, so a height below it runs down to size 1.
	 */
	private int fitFontSize(String str, int width, int height, Font font, Graphics g) {
		int size = font.getSize();
		boolean done = false;

		do {
			// Create a new font with the desired attributes
			Font f = new Font(font.getName(), font.getStyle(), size);
			//apply font
			g.setFont(f);
			//check if the string width and height is < font size
			int sw = g.getFontMetrics().stringWidth(str);
			if (sw <= width - (width/20) && height >= font.getSize()) {
				done = true;
			} else {
				size--;
			}
			// Size 1 is the floor once the loop has started above it.
			if (size == 1) done = true;
		} while (done == false);

		return size;
	}
	
	//safe clone
	public ProfileType copy() {
		// Ranges and materials are copied into new objects and arrays, so edits to the copy leave
		// this unchanged. flagged, useSecondColor and chart are not carried over. A null legend
		// leaves the copy's legend null.
		ProfileType p = new ProfileType();
		p.index = this.index;
		p.level = this.level;
		p.name = this.name;
		p.cellCount = this.cellCount;
		p.cellPercent = this.cellPercent;
		p.deleted = this.deleted;
		p.linkName = this.linkName;
		//legend
		try {
			p.legend = new SymbolEntry(this.legend.getName(), this.legend.getDescription(), this.legend.getFillColor(), this.legend.getTextureKey());
		} catch (NullPointerException npe) {
			//no legend to copy
		}
		//entries
		Vector e = new Vector();
		for (int i = 0, size = this.entries.size(); i < size; i++) {
			float priority = ((LayerObject)this.entries.get(i)).getPriority();
			String name = ((LayerObject)this.entries.get(i)).getName();
			LayerObject obj = new LayerObject(name);
			obj.setPriority(priority);
			float[] top = new float[2];
			top[0] = ((LayerObject)this.entries.get(i)).getTopRange()[0];
			top[1] = ((LayerObject)this.entries.get(i)).getTopRange()[1];
			obj.setTopRange(top);
			float[] base = new float[2];
			base[0] = ((LayerObject)this.entries.get(i)).getBaseRange()[0];
			base[1] = ((LayerObject)this.entries.get(i)).getBaseRange()[1];
			obj.setBaseRange(base);
			float[] relTop = new float[2];
			relTop[0] = ((LayerObject)this.entries.get(i)).getRelTopRange()[0];
			relTop[1] = ((LayerObject)this.entries.get(i)).getRelTopRange()[1];
			obj.setRelTopRange(relTop);
			float[] relBase = new float[2];
			relBase[0] = ((LayerObject)this.entries.get(i)).getRelBaseRange()[0];
			relBase[1] = ((LayerObject)this.entries.get(i)).getRelBaseRange()[1];
			obj.setRelBaseRange(relBase);
			float[] thick = new float[2];
			thick[0] = ((LayerObject)this.entries.get(i)).getThicknessRange()[0];
			thick[1] = ((LayerObject)this.entries.get(i)).getThicknessRange()[1];
			obj.setThicknessRange(thick);
			if (((LayerObject)this.entries.get(i)).getMaterial() != null) {
				obj.setMaterial(new SymbolEntry(((LayerObject)this.entries.get(i)).getMaterial().getName(), 
						((LayerObject)this.entries.get(i)).getMaterial().getDescription(), 
						((LayerObject)this.entries.get(i)).getMaterial().getFillColor(), 
						((LayerObject)this.entries.get(i)).getMaterial().getOutlineColor(), 
						((LayerObject)this.entries.get(i)).getMaterial().getTextureKey()
						));
			}
			
			e.add(obj);
		}
		p.entries = e;
		//return
		return p;
	}
	
	
}
