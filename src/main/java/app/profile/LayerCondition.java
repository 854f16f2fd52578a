/*
 * Named set of conditions, each made of a name, a type and a float array. The three parts sit in
 * parallel Vectors that add, remove and copy keep aligned by index. write prints one
 * LAYERCONDITION element with one CONDITION child per entry.
 */
package app.profile;

import java.io.PrintWriter;
import java.util.Vector;

public class LayerCondition {
	
	public LayerCondition(String name) {
		this.name = name;
	}
	
	public LayerCondition() {
	}

	/**
	 * Each values array must hold at least one element, because the last one is printed after the
	 * loop and an empty array throws. Example: ("depth", "range", {1, 2.5}) prints on="depth"
	 * type="range" values="1.0,2.5".
	 */
	public void write(PrintWriter out) {
		out.println("<LAYERCONDITION  layername=\"" + this.name
				+ "\"" + ">");

		int size = this.conditionNames.size();
		for (int i = 0; i < size; i++) {
			out.print("<CONDITION  on=\""
							+ (String) this.conditionNames.get(i) + "\""
							+ " type=\""
							+ (String) this.conditionTypes.get(i) + "\""
							+ " values=\"");
			// Prints every value but the last, each followed by a comma, so no trailing comma
			// appears.
			for (int j = 0; j < ((float[]) this.conditionValues.get(i)).length - 1; j++) {
				out.print(new StringBuilder(String.valueOf(Float
						.toString(((float[]) this.conditionValues.get(i))[j])))
						.append(",").toString());
			}
			out.print(Float
					.toString(((float[]) this.conditionValues.get(i))[(((float[]) this.conditionValues
							.get(i)).length - 1)]));
			out.println("\"/>");
		}
		out.println("</LAYERCONDITION>");
	}

	public void add(String name, String type,
			float[] values) {
		this.conditionNames.add(name);
		this.conditionTypes.add(type);
		this.conditionValues.add(values);
	}

	/**
	 * Removes only the first entry that matches both name and type, at the same index in all three
	 * Vectors. If nothing matches, the lists are left unchanged.
	 */
	public void remove(String name, String type) {
		int i = -1;

		int size = this.conditionNames.size();
		for (int j = 0; j < size; j++) {
			String entryName = (String) this.conditionNames.get(j);
			String entryType = (String) this.conditionTypes.get(j);

			if ((entryName.equals(name)) && (entryType.equals(type))) {
				i = j;
				break;
			}
		}
		if (i == -1) {
			return;
		}
		this.conditionValues.remove(i);
		this.conditionNames.remove(i);
		this.conditionTypes.remove(i);
	}

	/**
	 * These getters return the live Vectors, so edits made through them bypass the index alignment
	 * that add and remove keep.
	 */
	public Vector getConditionNames() {
		return this.conditionNames;
	}

	public Vector getConditionTypes() {
		return this.conditionTypes;
	}

	public Vector getConditionValues() {
		return this.conditionValues;
	}

	/**
	 * Each values array is copied element by element, so the copy's arrays are independent. Only
	 * name is carried over, so order and index go back to -1.
	 */
	public LayerCondition copy() {
		LayerCondition layerCondition = new LayerCondition(this.name);
		int size = conditionNames.size();
		for (int i = 0; i < size; i++) {
			String name = (String) conditionNames.get(i);
			String type = (String) conditionTypes.get(i);
			float[] values = (float[]) conditionValues.get(i);
			float[] copiedValues = new float[values.length];
			for (int j = 0; j < values.length; j++) {
				copiedValues[j] = values[j];
			}
			layerCondition.add(name, type, copiedValues);
		}
		return layerCondition;
	}

	public float order = -1.0F;
	public String name = "";
	public int index = -1;
	private Vector conditionNames = new Vector();
	private Vector conditionTypes = new Vector();
	private Vector conditionValues = new Vector();
}
