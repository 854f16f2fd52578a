package formula;

/**
 * A term starts with factor NaN, which compares unequal to every number and to itself, so test an
 * unset factor with Double.isNaN rather than ==.
 */
class FormulaTerm {
	final FormulaEvaluator dialog;
	private double factor;
	private String title;
	private String label;
	private int lineWidth, fontSize;
	private Object payload;

	FormulaTerm(final FormulaEvaluator p) {

		dialog = p;

		factor = Double.NaN;
		title = "";
		label = "";
		lineWidth = 1;
		fontSize = 12;

		payload = null;
	}

	final String getTitle() {
		return title;
	}

	final double getFactor() {
		return factor;
	}

	final int getLineWidth() {
		return lineWidth;
	}

	final String getLabel() {
		return label;
	}

	final int getFontSize() {
		return fontSize;
	}

	final Object getPayload() {
		return payload;
	}

	void setTitle(final String s) {
		title = s;
	}

	void setFactor(final double d) {
		factor = d;
	}

	void setLineWidth(final int i) {
		lineWidth = i;
	}

	void setLabel(final String s) {
		label = s;
	}

	void setFontSize(final int i) {
		fontSize = i;
	}

	void setPayload(final Object p) {
		payload = p;
	}
}
