/*
 * One layer with a name, a priority, absolute and relative top and base, a thickness, optional
 * two-entry ranges and a SymbolEntry material that supplies its colours. write prints it as a
 * LAYEROBJECT element. setTopBase sets thickness to top minus base, while setRelTopBase fills
 * thickness only when it is still zero, so the order of those two calls decides which pair defines
 * the thickness.
 */
package app.profile;

import app.ui2.MathUtil;
import app.ui2.SymbolEntry;

import java.awt.Color;
import java.io.PrintWriter;

public class LayerObject {
	public LayerObject(float priority) {
		this.priority = priority;
	}
	
	public LayerObject(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public float getPriority() {
		return this.priority;
	}

	public float getTop() {
		return this.top;
	}

	public float getRelTop() {
		return this.base;
	}

	public float getBase() {
		return this.relTop;
	}

	public float getRelBase() {
		return this.relBase;
	}

	public float getThickness() {
		return this.thickness;
	}

	public float[] getTopRange() {
		return this.topRange;
	}

	public float[] getBaseRange() {
		return this.baseRange;
	}

	public float[] getRelTopRange() {
		return this.relTopRange;
	}

	public float[] getRelBaseRange() {
		return this.relBaseRange;
	}

	public float[] getThicknessRange() {
		return this.thicknessRange;
	}

	public SymbolEntry getMaterial() {
		return this.material;
	}

	/**
	 * Each *Text method needs its range array set with at least two entries. It passes both ends
	 * through MathUtil.round(..., 2) and joins them as "first - second".
	 */
	public String topText() {
		String str = "";
		str = str + Float.toString(MathUtil.round(this.topRange[0], 2));
		str = str + " - ";
		str = str + Float.toString(MathUtil.round(this.topRange[1], 2));
		return str;
	}

	public String baseText() {
		String str = "";
		str = str + Float.toString(MathUtil.round(this.baseRange[0], 2));
		str = str + " - ";
		str = str + Float.toString(MathUtil.round(this.baseRange[1], 2));
		return str;
	}

	public String relTopText() {
		String str = "";
		str = str + Float.toString(MathUtil.round(this.relTopRange[0], 2));
		str = str + " - ";
		str = str + Float.toString(MathUtil.round(this.relTopRange[1], 2));
		return str;
	}

	public String relBaseText() {
		String str = "";
		str = str + Float.toString(MathUtil.round(this.relBaseRange[0], 2));
		str = str + " - ";
		str = str + Float.toString(MathUtil.round(this.relBaseRange[1], 2));
		return str;
	}

	public String thicknessText() {
		String str = "";
		str = str + Float.toString(MathUtil.round(this.thicknessRange[0], 2));
		str = str + " - ";
		str = str + Float.toString(MathUtil.round(this.thicknessRange[1], 2));
		return str;
	}

	public void write(PrintWriter out, boolean withRanges) {
		// material must be set, since its fill colour is read before either branch. Colours (for
		// example red as "255,0,0") and the ranges are written only when withRanges is true;
		// otherwise the exact field values are printed with no colour.
		Color fillColor = this.material.getFillColor();
		String fillRgb = "";
		fillRgb = fillRgb + Integer.toString(fillColor.getRed());
		fillRgb = fillRgb + ",";
		fillRgb = fillRgb + Integer.toString(fillColor.getGreen());
		fillRgb = fillRgb + ",";
		fillRgb = fillRgb + Integer.toString(fillColor.getBlue());

		Color outlineColor = null;

		String outlineRgb = "";
		// The second colour is produced only when useSecondColor is on and the material has an
		// outline colour.
		if ((this.useSecondColor) && (this.material.getOutlineColor() != null)) {
			outlineColor = this.material.getOutlineColor();
			outlineRgb = outlineRgb + Integer.toString(outlineColor.getRed());
			outlineRgb = outlineRgb + ",";
			outlineRgb = outlineRgb + Integer.toString(outlineColor.getGreen());
			outlineRgb = outlineRgb + ",";
			outlineRgb = outlineRgb + Integer.toString(outlineColor.getBlue());
		}

		if (withRanges) {
			out.print("<LAYEROBJECT  name=\"" + this.name + "\""
					+ " thickness=\"" + thicknessText() + "\"" + " top=\""
					+ topText() + "\"" + " base=\"" + baseText() + "\""
					+ " reltop=\"" + relTopText() + "\"" + " relbase=\""
					+ relBaseText() + "\"" + " colorRGB=\"" + fillRgb + "\"");

			if ((this.useSecondColor) && (outlineColor != null)) {
				out.print(" colorRGB2=\"" + outlineRgb + "\"");
			}
			out.println(" />");
		} else {
			out.println("<LAYEROBJECT  name=\"" + this.name + "\""
					+ " thickness=\"" + Float.toString(this.thickness) + "\""
					+ " top=\"" + Float.toString(this.top) + "\"" + " base=\""
					+ Float.toString(this.base) + "\"" + " reltop=\""
					+ Float.toString(this.relTop) + "\"" + " relbase=\""
					+ Float.toString(this.relBase) + "\"" + " />");
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPriority(float priority) {
		this.priority = priority;
	}

	/**
	 * Example: top 10 and base 4 give thickness 6, which a later setRelTopBase keeps.
	 */
	public void setTopBase(float top, float base) {
		this.top = top;
		this.base = base;
		this.thickness = (this.top - this.base);
	}

	public void setRelTopBase(float relTop, float relBase) {
		this.relTop = relTop;
		this.relBase = relBase;
		// Only a zero thickness, from an unset or flat top and base, is replaced by relBase minus
		// relTop. For example, relTop 80 and relBase 90 give 10.
		if (this.thickness == 0.0F) {
			this.thickness = (this.relBase - this.relTop);
		}
	}

	public void setTopRange(float[] range) {
		this.topRange = range;
	}

	public void setBaseRange(float[] range) {
		this.baseRange = range;
	}

	public void setThicknessRange(float[] range) {
		this.thicknessRange = range;
	}

	public void setRelTopRange(float[] range) {
		this.relTopRange = range;
	}

	public void setRelBaseRange(float[] range) {
		this.relBaseRange = range;
	}

	public void setMaterial(SymbolEntry symbolEntry) {
		this.material = symbolEntry;
	}

	private String name = "";
	/**
	 * Stays -1 unless the float constructor or setPriority sets it.
	 */
	private float priority = -1.0F;
	private float top = 0.0F;
	private float relTop = 0.0F;
	private float base = 0.0F;
	private float relBase = 0.0F;
	private float thickness = 0.0F;
	/**
	 * The ranges stay null until set, and the matching *Text method throws while they are null.
	 */
	private float[] topRange = null;
	private float[] baseRange = null;
	private float[] relTopRange = null;
	private float[] relBaseRange = null;
	private float[] thicknessRange = null;
	private SymbolEntry material = null;
	/**
	 * Enables the colorRGB2 attribute in write, provided the material has an outline colour.
	 */
	protected boolean useSecondColor = false;
	protected boolean flagged = false;
}
