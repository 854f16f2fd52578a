package app.profile;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Names, types and value arrays are kept in three parallel Vectors. Entry i of each belongs
 * together, so every change must touch all three.
 */
public class LayerCondition {
	
	public LayerCondition(String name) {
		this.name = name;
	}
	
	public LayerCondition() {
	}

	public void write(PrintWriter paramPrintWriter) {
		paramPrintWriter.println("<LAYERCONDITION  layername=\"" + this.name
				+ "\"" + ">");

		int size = this.conditionNames.size();
		for (int i = 0; i < size; i++) {
			paramPrintWriter.print("<CONDITION  on=\""
							+ (String) this.conditionNames.get(i) + "\""
							+ " type=\""
							+ (String) this.conditionTypes.get(i) + "\""
							+ " values=\"");
			// Every values array must be non-empty: an empty one makes the last-element index -1
			// and throws. Values are comma-joined, e.g. {1.0,2.5} prints 1.0,2.5.
			for (int j = 0; j < ((float[]) this.conditionValues.get(i)).length - 1; j++) {
				paramPrintWriter.print(new StringBuilder(String.valueOf(Float
						.toString(((float[]) this.conditionValues.get(i))[j])))
						.append(",").toString());
			}
			paramPrintWriter.print(Float
					.toString(((float[]) this.conditionValues.get(i))[(((float[]) this.conditionValues
							.get(i)).length - 1)]));
			paramPrintWriter.println("\"/>");
		}
		paramPrintWriter.println("</LAYERCONDITION>");
	}

	public void add(String paramString1, String paramString2,
			float[] paramString) {
		this.conditionNames.add(paramString1);
		this.conditionTypes.add(paramString2);
		this.conditionValues.add(paramString);
	}

	/**
	 * Removes only the first entry that matches both name and type. If nothing matches, the lists
	 * are unchanged.
	 */
	public void remove(String paramString1, String paramString2) {
		int i = -1;

		int size = this.conditionNames.size();
		for (int j = 0; j < size; j++) {
			String str1 = (String) this.conditionNames.get(j);
			String str2 = (String) this.conditionTypes.get(j);

			if ((str1.equals(paramString1)) && (str2.equals(paramString2))) {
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
	 * These getters return the live internal Vectors. Any edit must keep all three aligned.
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

	public LayerCondition copy() {
		LayerCondition layerCondition = new LayerCondition(this.name);
		int size = conditionNames.size();
		for (int i = 0; i < size; i++) {
			String name = (String) conditionNames.get(i);
			String type = (String) conditionTypes.get(i);
			float[] values = (float[]) conditionValues.get(i);
			// Value arrays are copied, so edits to the copy do not reach this instance.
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
