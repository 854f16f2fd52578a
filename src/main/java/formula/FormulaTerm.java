package formula;

/**
 * A term starts with value NaN, which compares unequal to every number and to itself, so test an
 * unset value with Double.isNaN rather than ==.
 */
class FormulaTerm {
	final FormulaEvaluator evaluator;
	private double value;
	private String name;
	private String term;
	private int type, valueType;
	private Object source;

	FormulaTerm(final FormulaEvaluator p) {

		evaluator = p;

		value = Double.NaN;
		name = "";
		term = "";
		type = 1;
		valueType = 12;

		source = null;
	}

	final String getName() {
		return name;
	}

	final double getValue() {
		return value;
	}

	final int getType() {
		return type;
	}

	final String getTerm() {
		return term;
	}

	final int getValueType() {
		return valueType;
	}

	final Object getSource() {
		return source;
	}

	void setName(final String s) {
		name = s;
	}

	void setValue(final double d) {
		value = d;
	}

	void setType(final int i) {
		type = i;
	}

	void setTerm(final String s) {
		term = s;
	}

	void setValueType(final int i) {
		valueType = i;
	}

	void setSource(final Object p) {
		source = p;
	}
}
