/*
 * Evaluates a typed arithmetic formula cell by cell and writes the result to a .SSVtmp file in the
 * system temp directory named after the result. It works either over a loaded 3D voxel grid (mode
 * 12) or over a 2D elevation grid (mode 11). validate() must run first: it pads and splits the
 * text, checks words against knownNames, and fills tokens and the error codes. calculate() turns
 * tokens into FormulaTerm objects, binds each operand to a grid, file or array, then reduces each
 * unmasked cell's terms by brackets and operator precedence. Any operand above 1.0E32 or equal to
 * no data turns the result into 1.0E33.
 */
package formula;

import app.grid.io.GridFileWriter;
import app.ui2.FileNameUtils;

import profile.HeightGridLayer;
import profile.GridView;
import profile.Layer;

import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;
import app.voxel.io.Segment;
import app.voxel.io.VoxelGrid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JProgressBar;

import app.MainApp;

import contour.ElevationGrid;

/*
 * Term types: 0 operator, 1 operand, 2 evaluated value, 3 bracket.
 * Operand value types: 11 elevation grid, 12 voxel file, 13 loaded voxel array, 14 temporary file.
 */
public class FormulaEvaluator {

	/**
	 * Single characters around which validate() inserts spaces. A pair of '*' characters is kept
	 * together so "**" survives as one power operator.
	 */
	private final char[] operators = new char[] {'+', '-', '*', '/'};

	/**
	 * Token strings accepted as binary operators. evaluateFlat applies "**" first, then * and /,
	 * then + and -.
	 */
	private final String[] binaryOperators = new String[] {"+", "-", "*", "**", "/"};

	/**
	 * Function prefixes written as name[arg]. The order matters: applyFunction maps index 0 to
	 * sqrt, 1 to log10 and 2 to ln. Both applyFunction and stripFunction stop at the first name
	 * the text contains.
	 */
	private final String[] functionNames = new String[] {"sqrt", "log10", "ln"};

	/**
	 * Result name; both calculation paths build the output path from it as <tmpdir>/<name>.SSVtmp.
	 */
	private String name = "";
	// 12 = voxel grid, 11 = elevation field
	private int mode = 12;
	private String formula = "";

	/**
	 * Token strings filled by validate() and turned into FormulaTerm objects by parseTerms(). They
	 * stay empty until validate() has run, so calculate() would then work on an empty formula.
	 */
	private List tokens = new ArrayList();

	/**
	 * Parsed terms, read for every cell by buildTerms and buildVoxelTerms. evaluate() replaces
	 * this list with its reduced form, so it is only called where no per-cell substitution
	 * follows.
	 */
	private List terms = new ArrayList();

	/**
	 * Operand names that validate() accepts as written. calculateVoxels adds the path of each
	 * result it writes, and removes that path again when the same result is reloaded.
	 */
	private Vector knownNames = new Vector();

	/**
	 * Data source objects keyed by their Layer name, used to bind operands to elevation grids.
	 */
	private HashMap dataSources = new HashMap();

	/**
	 * Random-access files keyed by an ID ("hostvoxel" or a temp path), opened by openFile and
	 * closed by closeFiles. Entries stay in the map after closing.
	 */
	private HashMap openFiles = new HashMap();

	private VoxelGrid dataSet = null;
	/**
	 * A voxel is computed only when mask is null or its mask byte is non-zero; fieldMask follows
	 * the same rule in field mode.
	 */
	private byte[][][] mask = null;

	private ElevationGrid field = null;
	private byte[] fieldMask = null;

	/**
	 * Output buffer with one float per loaded voxel. A cell that is not computed keeps the value
	 * it held at the start of the run.
	 */
	private float[][][] voxelResults = null;
	@SuppressWarnings("unused")
	private Segment[] layers = null;

	@SuppressWarnings("unused")
	private double[] values = null;
	/**
	 * Field-mode output with one float per raw value of the target grid.
	 */
	private float[] fieldResults = null;

	/**
	 * Error state of the last validate() call. errors holds Integer codes in the order found and
	 * may contain the same code more than once.
	 */
	private boolean hasErrors = false;
	private Vector errors = new Vector();

	protected String baseName = null;
	/**
	 * Path of the field result file; only calculateField sets it.
	 */
	public String tempPath = "";

	/**
	 * Sets up voxel mode. Every source is registered under its Layer name before the null checks.
	 * If name, grid or formula is null, the constructor returns early with knownNames empty and
	 * voxelResults null, and validate() then records code 6.
	 */
	public FormulaEvaluator(String pName, VoxelGrid pDataSet, byte[][][] pMask,
                            String pFormula, Vector pDataSources) {
		this.mode = 12;
		this.dataSet = pDataSet;
		this.formula = pFormula;
		this.name = pName;
		this.baseName = this.name;
		this.mask = pMask;

		for (int i = 0; i < pDataSources.size(); i++) {
			this.dataSources.put(((Layer) pDataSources.get(i)).getName(), pDataSources.get(i));
		}

		if (this.name == null) return;
		if (this.dataSet == null) return;
		if (this.formula == null) return;
		if (pDataSources == null) return;

		// Accepted names are the grid's field names, the paths of earlier temp results, and every
		// source that is not a VoxelModel. A VoxelModel source is therefore not accepted by its
		// layer name.
		this.knownNames = new Vector();
		for (int i = 0; i < this.dataSet.fieldNames.size(); i++) {
			this.knownNames.add((String) this.dataSet.fieldNames.get(i));
		}
		for (int i = 0; i < this.dataSet.tempPaths.size(); i++) {
			this.knownNames.add((String) this.dataSet.tempPaths.get(i));
		}

		for (int i = 0; i < pDataSources.size(); i++) {
			if (!(pDataSources.get(i) instanceof VoxelModel)) this.knownNames.add(((Layer) pDataSources.get(i)).getName());
		}

		// The result buffer matches the loaded extent in each axis, the same bounds the
		// calculation loops use.
		this.voxelResults = new float[this.dataSet.loadedX][this.dataSet.loadedY][this.dataSet.loadedZ];
	}

	/**
	 * Sets up field mode. There are no null checks here, so pField and pDataSources must be
	 * non-null. Every source name is an accepted operand.
	 */
	public FormulaEvaluator(String pName, ElevationGrid pField, byte[] pFieldMask,
                            String pFormula, Vector pDataSources) {
		this.mode = 11;
		this.field = pField;
		this.formula = pFormula;
		this.name = pName;
		this.fieldMask = pFieldMask;

		for (int i = 0; i < pDataSources.size(); i++) {
			this.dataSources.put(((Layer) pDataSources.get(i)).getName(), pDataSources.get(i));
		}

		// buildTerms reads each source grid's raw values at the same index as this array, so each
		// source grid needs at least this many values.
		this.fieldResults = new float[pField.getRawValues().length];

		this.knownNames = new Vector();
		for (int i = 0; i < pDataSources.size(); i++) {
			this.knownNames.add(((Layer) pDataSources.get(i)).getName());
		}
	}

	/**
	 * Runs parseTerms() on the tokens from validate(), then the calculation for the current mode.
	 * A voxel grid that is not loaded is skipped. The return value is always true and does not
	 * report whether anything was computed.
	 */
	public boolean calculate(JProgressBar progressBar) {
		System.out.println("Calculation starts...");
		parseTerms();
		if (this.mode == 12) {
			if (this.dataSet.loaded) calculateVoxels(progressBar);

		} else if (this.mode == 11) {
			calculateField(progressBar);
		}

		return true;
	}

	/**
	 * Checks the required inputs, then rewrites the formula text in three stages: pad operators
	 * and brackets with spaces outside quotes, split on unquoted spaces, and classify each piece
	 * into tokens. Code 6 marks a missing input, 1 an unbalanced round bracket or malformed
	 * function bracket, 3 an unknown word, and 4 a sign or '(' inside a function argument or a
	 * wrong operand/operator count.
	 */
	public void validate() {
		this.hasErrors = false;
		this.errors = new Vector();

		switch (this.mode) {
			case 12:
				if (this.name == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				if (this.dataSet == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				if (this.formula == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				if (this.dataSources == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				break;
			case 11:
				if (this.name == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				if (this.formula == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				if (this.dataSources == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
				if (this.field == null) {
					this.hasErrors = true;
					this.errors.add(Integer.valueOf(6));
					return;
				}
		}

		// Spacing "**" first keeps the pair from being split by the single-character handling
		// below. Line breaks become spaces so that multi-line input splits like a single line.
		String spaceFormula = this.formula;
		if (spaceFormula.contains("**")) {
			spaceFormula = spaceFormula.replace("**", " ** ");
		}
		if (spaceFormula.contains(System.lineSeparator())) {
			spaceFormula = spaceFormula.replace(System.lineSeparator(), " ");
		}

		// ranges enclosed in double quotes
		Vector<int[]> parentheses = new Vector<>();
		// openPos counts quotes within the current pair: the first quote sets the start, the
		// second the end, and a third starts a new pair. For "my grid"+c the pair is [0,8]. A last
		// unmatched quote is still recorded, with its end left at 0.
		int openPos = -1;
		int[] lastOpen = new int[2];
		for (int p = 0; p < spaceFormula.length(); p++) {
			if (spaceFormula.charAt(p) == '"') {
				openPos++;
				if (openPos > 1) {
					parentheses.add(lastOpen);
					lastOpen = new int[2];
					lastOpen[0] = p;
					openPos = 0;
				} else {
					lastOpen[openPos] = p;
				}
			}
		}
		if (openPos > -1) parentheses.add(lastOpen);

		// parCopy starts as a copy of the ranges and is shifted by each space inserted before a
		// range, so after padding it locates the quotes in the padded text. The unshifted ranges
		// still serve the inside-quotes tests on the original text.
		Vector<int[]> parCopy = new Vector<>();
		for (int p = 0; p < parentheses.size(); p++) {
			int[] par = new int[2];
			par[0] = parentheses.get(p)[0];
			par[1] = parentheses.get(p)[1];
			parCopy.add(par);
		}

		String formulaString2 = "";

		// Each character is copied to formulaString2. Brackets and operators outside quotes get
		// spaces where they lack them; inside a quote range they are copied unchanged, so a quoted
		// name may contain them.
		for (int s = 0; s < spaceFormula.length(); s++) {
			boolean inQuotes = false;
			boolean isMinusSign = false;

			char ch = spaceFormula.charAt(s);
			// '(' gets a space after it unless one already follows, and the quote ranges after it
			// shift by one.
			if (ch == '(') {
				for (int h = 0; h < parentheses.size(); h++) {
					if ((s > parentheses.get(h)[0]) && (s < parentheses.get(h)[1])) {
						inQuotes = true;
						break;
					}
				}
				if (!inQuotes) {
					try {
						char next = ' ';
						next = spaceFormula.charAt(s + 1);
						if (next != ' ') {
							formulaString2 = formulaString2 + ch;
							formulaString2 = formulaString2 + " ";
							for (int h = 0; h < parentheses.size(); h++) {
								int[] thisPar = parentheses.get(h);
								int[] thisParCopy = parCopy.get(h);
								if (thisPar[0] > s) {
									thisParCopy[0] += 1;
									thisParCopy[1] += 1;
								}
							}
						} else {
							formulaString2 = formulaString2 + ch;
						}
					} catch (IndexOutOfBoundsException e) {
					}
				} else {
					formulaString2 = formulaString2 + ch;
				}
			} else if (ch == ')') {
				for (int h = 0; h < parentheses.size(); h++) {
					if ((s > parentheses.get(h)[0]) && (s < parentheses.get(h)[1])) {
						inQuotes = true;
						break;
					}
				}
				if (!inQuotes) {
					try {
						char prev = ' ';
						prev = spaceFormula.charAt(s - 1);
						if (prev != ' ') {
							formulaString2 = formulaString2 + " ";
							formulaString2 = formulaString2 + ch;
							for (int h = 0; h < parentheses.size(); h++) {
								int[] thisPar = parentheses.get(h);
								int[] thisParCopy = parCopy.get(h);
								if (thisPar[0] > s) {
									thisParCopy[0] += 1;
									thisParCopy[1] += 1;
								}
							}
						} else {
							formulaString2 = formulaString2 + ch;
						}
					} catch (IndexOutOfBoundsException e) {
					}
				} else {
					formulaString2 = formulaString2 + ch;
				}
			} else {
				boolean hasFound = false;
				for (int h = 0; h < this.operators.length; h++) {
					if (ch == this.operators[h]) {
						hasFound = true;
						break;
					}
				}
				if (hasFound) {
					for (int h = 0; h < parentheses.size(); h++) {
						if ((s > parentheses.get(h)[0]) && (s < parentheses.get(h)[1])) {
							inQuotes = true;
							break;
						}
					}
					if (!inQuotes) {
						try {
							char next = ' ';
							next = spaceFormula.charAt(s + 1);
							char prev = ' ';
							try {
								prev = spaceFormula.charAt(s - 1);
								// Both characters of "**" are copied without padding, because the
								// earlier replace already put spaces around the pair.
								if ((ch == '*') && (next == '*')) {
									formulaString2 = formulaString2 + ch;
								} else {
									if ((ch == '*') && (prev == '*')) {
										formulaString2 = formulaString2 + ch;
									} else {
										// A '-' followed by a digit is a sign, not subtraction,
										// when the output so far (trailing spaces ignored) ends
										// with '(' or a binary operator; it is then glued to the
										// number. 2*-3 becomes "2 * -3", which splits into 2, *
										// and -3. After '[' it is also taken as a sign, but code 4
										// is recorded.
										if (ch == '-') {
											try {
												Double.parseDouble(next + "");
												String prevString = formulaString2;
												while (prevString.endsWith(" ")) {
													prevString = prevString.substring(0, prevString.length() - 1);
												}
												if (prevString.endsWith("(")) {
													isMinusSign = true;
												} else if (prevString.endsWith("[")) {
													this.hasErrors = true;
													this.errors.add(Integer.valueOf(4));
													isMinusSign = true;
												} else {
													for (int t = 0; t < this.binaryOperators.length; t++) {
														if (prevString.endsWith(this.binaryOperators[t])) {
															isMinusSign = true;
															break;
														}
													}
												}
												if (isMinusSign) {
													if (!formulaString2.endsWith(" ")) formulaString2 += ' ';
													formulaString2 += ch;
												}
											} catch (NumberFormatException e) {
											}
										}
										// Otherwise the operator gets a space on each side that
										// lacks one, and quote ranges after it shift by the count
										// added. a+b becomes "a + b", and the ranges beyond it
										// shift by two.
										if (!isMinusSign) if ((next != ' ') && (prev != ' ')) {
											formulaString2 = formulaString2 + ' ';
											formulaString2 = formulaString2 + ch;
											formulaString2 = formulaString2 + ' ';
											for (int h = 0; h < parentheses.size(); h++) {
												int[] thisPar = parentheses.get(h);
												int[] thisParCopy = parCopy.get(h);
												if (thisPar[0] > s) {
													thisParCopy[0] += 2;
													thisParCopy[1] += 2;
												}
											}
										} else if ((next != ' ') && (prev == ' ')) {
											formulaString2 = formulaString2 + ch;
											formulaString2 = formulaString2 + ' ';
											for (int h = 0; h < parentheses.size(); h++) {
												int[] thisPar = parentheses.get(h);
												int[] thisParCopy = parCopy.get(h);
												if (thisPar[0] > s) {
													thisParCopy[0] += 1;
													thisParCopy[1] += 1;
												}
											}
										} else if ((next == ' ') && (prev != ' ')) {
											formulaString2 = formulaString2 + ' ';
											formulaString2 = formulaString2 + ch;
											for (int h = 0; h < parentheses.size(); h++) {
												int[] thisPar = parentheses.get(h);
												int[] thisParCopy = parCopy.get(h);
												if (thisPar[0] > s) {
													thisParCopy[0] += 1;
													thisParCopy[1] += 1;
												}
											}
										} else if ((next == ' ') && (prev == ' ')) {
											formulaString2 = formulaString2 + ch;
										}
									}
								}
							} catch (IndexOutOfBoundsException e) {
								// Reached when the operator is the first character, because
								// charAt(-1) throws. A leading '-' before a digit is then a sign,
								// so -2*a yields the token -2 first.
								if (ch == '-') {
									try {
										Double.parseDouble(next + "");
										String prevString = formulaString2;
										while (prevString.endsWith(" ")) {
											prevString = prevString.substring(0, prevString.length() - 1);
										}
										if (prevString.endsWith("(")) {
											isMinusSign = true;
										} else if (s == 0) {
											isMinusSign = true;
										} else {
											for (int t = 0; t < this.binaryOperators.length; t++) {
												if (prevString.endsWith(this.binaryOperators[t])) {
													isMinusSign = true;
													break;
												}
											}
										}
										if (isMinusSign) {
											if (!formulaString2.endsWith(" ")) formulaString2 += ' ';
											formulaString2 += ch;
										}
									} catch (NumberFormatException e1) {
									}
									if (!isMinusSign) {
										formulaString2 = formulaString2 + ch;
										if (next != ' ') {
											formulaString2 = formulaString2 + ' ';
											for (int h = 0; h < parentheses.size(); h++) {
												int[] thisPar = parentheses.get(h);
												int[] thisParCopy = parCopy.get(h);
												if (thisPar[0] > s) {
													thisParCopy[0] += 1;
													thisParCopy[1] += 1;
												}
											}
										}
									}
								}
							}
						} catch (IndexOutOfBoundsException e) {
							// Reached when the operator is the last character; it is copied after
							// a space.
							formulaString2 = formulaString2 + ' ' + ch;
						}
					} else {
						formulaString2 = formulaString2 + ch;
					}
				} else {
					formulaString2 = formulaString2 + ch;
				}
			}
		}
		// quote ranges shifted to their positions in the spaced formula
		Vector<int[]> parShifted = new Vector<>();
		for (int h = 0; h < parCopy.size(); h++) {
			int[] thisPar = new int[2];
			thisPar[0] = parCopy.get(h)[0];
			thisPar[1] = parCopy.get(h)[1];
			parShifted.add(thisPar);
		}
		// From here the quote tests use the shifted ranges, which index cleanFormula.
		parentheses = parShifted;
		String cleanFormula = formulaString2;
		Vector<String> cleanedTerms = new Vector();
		Vector<int[]> cleanedTermsPositions = new Vector();
		Vector<Integer> tempTermsPositions = new Vector();
		String currentTerm = "";
		// Splits on spaces that are outside quotes and do not touch a square bracket, and records
		// the index of each kept character so a term can later be tested for lying inside quotes.
		// Repeated spaces yield empty terms, which the token loop skips.
		for (int s = 0; s < cleanFormula.length(); s++) {
			char x = cleanFormula.charAt(s);
			if (x != ' ') {
				currentTerm = currentTerm + x;
				tempTermsPositions.add(Integer.valueOf(s));
			}
			if (x == ' ') {
				boolean inQuotes = false;
				for (int h = 0; h < parentheses.size(); h++) {
					if ((s > parentheses.get(h)[0]) && (s < parentheses.get(h)[1])) {
						inQuotes = true;
						break;
					}
				}
				if (!inQuotes) {
					boolean linked = false;
					char neighbour = '\000';
					try {
						neighbour = cleanFormula.charAt(s - 1);
					} catch (IndexOutOfBoundsException e) {
					}
					// A space right after '[' or right before ']' is dropped without a split, so
					// sqrt[ a ] becomes the single term sqrt[a].
					if (neighbour == '[') linked = true;
					try {
						neighbour = cleanFormula.charAt(s + 1);
					} catch (IndexOutOfBoundsException e) {
					}
					if (neighbour == ']') linked = true;
					if (!linked) {
						cleanedTerms.add(currentTerm);
						int[] tempTermsPositionsArray = new int[tempTermsPositions.size()];
						for (int u = 0; u < tempTermsPositions.size(); u++) {
							tempTermsPositionsArray[u] = tempTermsPositions.get(u).intValue();
						}
						cleanedTermsPositions.add(tempTermsPositionsArray);
						tempTermsPositions.clear();
						currentTerm = "";
					}
				} else {
					currentTerm = currentTerm + x;
					tempTermsPositions.add(Integer.valueOf(s));
				}
			}
		}
		// Flush the last term, which has no trailing space.
		if (currentTerm.length() > 0) {
			cleanedTerms.add(currentTerm);
			int[] tempTermsPositionsArray = new int[tempTermsPositions.size()];
			for (int s = 0; s < tempTermsPositions.size(); s++) {
				tempTermsPositionsArray[s] = tempTermsPositions.get(s).intValue();
			}
			cleanedTermsPositions.add(tempTermsPositionsArray);
		}
		this.tokens = new ArrayList();
		// bracketState rises by one per operator and falls by one per operand, so n operands and
		// n-1 operators end at -1: a + b * 2 goes -1, 0, -1, 0, -1. Round brackets do not affect
		// it. openingBrackets rises on '(' and falls on ')' and must end at 0.
		int bracketState = 0;
		int openingBrackets = 0;
		int closingBrackets = 0;
		boolean parseBrackets = false;
		boolean isFunction = false;
		boolean functionHasClosedBracket = false;
		String possibleFunctionName = "";
		for (int s = 0; s < cleanedTerms.size(); s++) {
			boolean found = false;
			currentTerm = cleanedTerms.get(s);
			// isFunction carries over from the previous term only while functionHasClosedBracket
			// is set.
			if (!functionHasClosedBracket) isFunction = false;
			String functionName = "";
			if ((currentTerm.compareTo(" ") != 0) && (currentTerm.compareTo("") != 0)) {
				// A term starting with a function name must have the form name[arg]. The prefix
				// and closing ']' are stripped so the argument is checked below and then
				// rewrapped; sqrt[4] gives argument 4 and token sqrt[4]. A '(' outside quotes
				// after the name records code 4 and stops the function search for this term.
				for (int h = 0; h < this.functionNames.length; h++) {
					possibleFunctionName = this.functionNames[h];
					found = false;
					if (currentTerm.contains(possibleFunctionName)) if (currentTerm.indexOf(possibleFunctionName) == 0) {
						found = true;
						functionHasClosedBracket = false;
					}
					if (found) {
						String[] functionBrackets = new String[2];
						functionBrackets[0] = currentTerm.substring(0, possibleFunctionName.length());
						functionBrackets[1] = currentTerm.substring(possibleFunctionName.length(), currentTerm.length());
						if (functionBrackets[1].contains("(")) {
							int[] cleanedTermsPositionsArray = cleanedTermsPositions.get(s);
							boolean inQuotes = false;
							for (int p = 0; p < cleanedTermsPositionsArray.length; p++) {
								int x = cleanedTermsPositionsArray[p];
								for (int h2 = 0; h2 < parentheses.size(); h2++) {
									if ((x > parentheses.get(h2)[0]) && (x < parentheses.get(h2)[1])) {
										inQuotes = true;
										break;
									}
								}
								if (inQuotes) break;
							}
							if (!inQuotes) {
								this.hasErrors = true;
								this.errors.add(Integer.valueOf(4));
								break;
							}
						}
						String openedFunction = possibleFunctionName + '[';
						if (currentTerm.contains(openedFunction)) {
							currentTerm = currentTerm.replace(openedFunction, "");
						} else {
							this.hasErrors = true;
							this.errors.add(Integer.valueOf(1));
						}
						if (currentTerm.length() > 0) {
							if (currentTerm.charAt(currentTerm.length() - 1) == ']') {
								functionHasClosedBracket = true;
								currentTerm = currentTerm.substring(0, currentTerm.length() - 1);
							} else {
								this.hasErrors = true;
								this.errors.add(Integer.valueOf(1));
							}
						}
						isFunction = true;
						functionName = possibleFunctionName;
					}
				}
				if (currentTerm.contains("]")) functionHasClosedBracket = true;

				if (currentTerm.length() == 0) continue;

				// Quotes only group characters; the name is matched without them.
				if (currentTerm.contains("\"")) {
					currentTerm = currentTerm.replace("\"", "");
				}
				found = false;
				int tokenArraySize = this.knownNames.size();
				// A known name is checked before operators, brackets, numbers and constants, so a
				// name always wins over those readings.
				for (int h = 0; h < tokenArraySize; h++) {
					if (currentTerm.compareTo((String) this.knownNames.get(h)) == 0) {
						found = true;
						break;
					}
				}
				if (!found) {
					for (int h = 0; h < this.binaryOperators.length; h++) {
						if (currentTerm.compareTo(this.binaryOperators[h]) == 0) {
							found = true;
							break;
						}
					}
					if (found) {
						bracketState++;
						this.tokens.add(currentTerm);
					} else if (currentTerm.compareTo("(") == 0) {
						openingBrackets++;
						this.tokens.add(currentTerm);
					} else if (currentTerm.compareTo(")") == 0) {
						openingBrackets--;
						this.tokens.add(currentTerm);
					} else {
						try {
							Double.parseDouble(currentTerm);
							bracketState--;
							if (isFunction) {
								functionName = functionName + '[' + currentTerm + ']';
								this.tokens.add(functionName);
								isFunction = false;
								functionHasClosedBracket = false;
								functionName = "";
							} else {
								this.tokens.add(currentTerm);
							}
						} catch (NumberFormatException e) {
							// PI and e are the only named constants. Any other unknown word
							// records code 3 and adds no token.
							if ((currentTerm.equals("PI")) || (currentTerm.equals("e"))) {
								bracketState--;
								if (isFunction) {
									functionName = functionName + '[' + currentTerm + ']';
									this.tokens.add(functionName);
									isFunction = false;
									functionHasClosedBracket = false;
								} else {
									this.tokens.add(currentTerm);
								}
							} else {
								this.hasErrors = true;
								this.errors.add(Integer.valueOf(3));
							}
						}
					}
				} else {
					bracketState--;
					if (isFunction) {
						functionName = functionName + '[' + currentTerm + ']';
						isFunction = false;
						functionHasClosedBracket = false;
						this.tokens.add(functionName);
					} else {
						this.tokens.add(currentTerm);
					}
				}
				if (parseBrackets) {
					for (int h = 0; h < closingBrackets; h++) {
						this.tokens.add(")");
					}
					parseBrackets = false;
				}
			}
		}

		// -1 means operands and operators alternate in the right number; any other count records
		// code 4.
		if (bracketState != -1) {
			this.errors.add(Integer.valueOf(4));
			this.hasErrors = true;
		}
		if (openingBrackets != 0) {
			this.hasErrors = true;
			this.errors.add(Integer.valueOf(1));
		}
		System.out.println("Found following formula: " + this.tokens);
	}

	/**
	 * Returns null when the last validate() found nothing, so callers test for null rather than
	 * for an empty vector.
	 */
	public Vector getErrors() {
		if (!this.hasErrors) return null;
		return this.errors;
	}

	/**
	 * Plain double sum. The IEEE result is returned, so an overflow gives infinity, not an
	 * exception.
	 */
	private double add(double value1, double value2) {
		double result = Double.NaN;
		try {
			result = value1 + value2;
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	/**
	 * Builds the term list for field cell iGridPos. Non-operand terms are reused as they are,
	 * because the evaluators create new terms instead of changing existing ones. Each operand of
	 * value type 11 becomes a new evaluated term holding that cell's raw grid value. Operands of
	 * any other value type are left out of the list.
	 */
	private List buildTerms(int iGridPos) {
		List result = new ArrayList();
		for (int u = 0; u < this.terms.size(); u++) {
			FormulaTerm term = (FormulaTerm) this.terms.get(u);
			if (term.getType() != 1) {
				result.add(term);
			} else {
				FormulaTerm subterm = new FormulaTerm(this);
				String value = term.getTerm();
				subterm.setTerm(value);
				value = term.getName();
				subterm.setName(value);
				int valueType = term.getValueType();
				subterm.setValueType(valueType);
				subterm.setType(1);
				switch (valueType) {
					case 11:
						ElevationGrid elevGrid = (ElevationGrid) term.getSource();
						if (elevGrid != null) {
							double dValue = elevGrid.getRawValues()[iGridPos];
							// A function such as sqrt[depth] is applied only when the term text
							// differs from the bare name and the value is below 1.0E32, so no-data
							// markers pass through unchanged.
							if ((dValue < 1.0E32D) &&
									(value.compareTo(subterm.getTerm()) != 0)) if (subterm.getTerm().contains("sqrt[")) {
								dValue = sqrt(dValue);
							} else if (subterm.getTerm().contains("log10[")) {
								dValue = log10(dValue);
							} else if (subterm.getTerm().contains("ln[")) {
								dValue = ln(dValue);
							}
							subterm.setValue(dValue);
							subterm.setType(2);
						}
						result.add(subterm);

						break;
					default:
						break;
				}


			}
		}


		return result;
	}

	/**
	 * Same substitution for voxel (iCellX, iCellY, iCellZ) with running index iGridPos. The
	 * value's source depends on the operand's value type: 11 an elevation grid, 12 the shared
	 * multi-field file, 13 an in-memory array, 14 a single-field temp file.
	 */
	private List buildVoxelTerms(int iCellX, int iCellY, int iCellZ, int iGridPos) {
		List result = new ArrayList();
		for (int z = 0; z < this.terms.size(); z++) {
			FormulaTerm term = (FormulaTerm) this.terms.get(z);
			if (term.getType() != 1) {
				result.add(term);
			} else {
				FormulaTerm subterm = new FormulaTerm(this);
				String value = term.getTerm();
				subterm.setTerm(value);
				value = term.getName();
				subterm.setName(value);
				int valueType = term.getValueType();
				subterm.setValueType(valueType);
				subterm.setType(1);
				switch (valueType) {
					case 11:
						ElevationGrid elevGrid = (ElevationGrid) term.getSource();
						if (elevGrid != null) {
							// Samples the elevation grid at the voxel centre in x and y. With
							// originX 100 and cellWidthX 10, iCellX 2 gives 100 + 5 + 20 = 125.
							double dValue = elevGrid.sampleAt(this.dataSet.originX + this.dataSet.cellWidthX / 2.0D + iCellX
                                    * this.dataSet.cellWidthX, this.dataSet.originY + this.dataSet.cellWidthY / 2.0D + iCellY
                                    * this.dataSet.cellWidthY);
							if ((dValue < 1.0E32D) &&
									(value.compareTo(subterm.getTerm()) != 0)) {
								if (subterm.getTerm().contains("sqrt[")) {
									dValue = sqrt(dValue);
								} else if (subterm.getTerm().contains("log10[")) {
									dValue = log10(dValue);
								} else if (subterm.getTerm().contains("ln[")) {
									dValue = ln(dValue);
								}
							}
							subterm.setValue(dValue);
							subterm.setType(2);
						}
						result.add(subterm);

						break;
					case 12:
						RandomAccessFile voxelFile = (RandomAccessFile) term.getSource();
						int fileID = this.dataSet.fieldNames.indexOf(value);
						if (fileID > -1) {
							// The host file stores all fields of a cell together at 4 bytes each:
							// with 3 fields, field 1 of cell 5 is at (5*3 + 1)*4 = 64. The long
							// cast applies to the cell product.
							long readPos = (long) iGridPos * this.dataSet.fieldNames.size() * 4
                                    + fileID * 4;
							double dValue = this.dataSet.noDataValue;
							try {
								voxelFile.seek(readPos);
								dValue = voxelFile.readFloat();
								// No-data is compared with a 1e-6 tolerance, and a no-data value
								// gets no function applied.
								if ((Math.abs(dValue - this.dataSet.noDataValue) > 1.0E-6D) &&
										(value.compareTo(subterm.getTerm()) != 0)) if (subterm.getTerm().contains(
										"sqrt[")) {
									dValue = sqrt(dValue);
								} else if (subterm.getTerm().contains("log10[")) {
									dValue = log10(dValue);
								} else if (subterm.getTerm().contains("ln[")) {
									dValue = ln(dValue);
								}
								subterm.setValue(dValue);

								subterm.setType(2);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						result.add(subterm);

						break;
					case 13:
						float[][][] currentValues = (float[][][]) term.getSource();
						if (currentValues != null) {
							double dValue = this.dataSet.noDataValue;
							dValue = currentValues[iCellX][iCellY][iCellZ];
							if ((Math.abs(dValue - this.dataSet.noDataValue) > 1.0E-6D) && (value.compareTo(subterm.getTerm()) != 0)) if (subterm.getTerm().contains(
									"sqrt[")) {
								dValue = sqrt(dValue);
							} else if (subterm.getTerm().contains("log10[")) {
								dValue = log10(dValue);
							} else if (subterm.getTerm().contains("ln[")) {
								dValue = ln(dValue);
							}
							subterm.setValue(dValue);

							subterm.setType(2);
						}

						result.add(subterm);

						break;
					case 14:
						RandomAccessFile tempFile = (RandomAccessFile) term.getSource();
						// A temp result file holds one float per cell, so cell 5 starts at byte
						// 20.
						long readPos = iGridPos * 4;
						double dValue = this.dataSet.noDataValue;
						try {
							tempFile.seek(readPos);
							dValue = tempFile.readFloat();
							if ((Math.abs(dValue - this.dataSet.noDataValue) > 1.0E-6D) &&
									(value.compareTo(subterm.getTerm()) != 0)) if (subterm.getTerm().contains(
									"sqrt[")) {
								dValue = sqrt(dValue);
							} else if (subterm.getTerm().contains("log10[")) {
								dValue = log10(dValue);
							} else if (subterm.getTerm().contains("ln[")) {
								dValue = ln(dValue);
							}
							subterm.setValue(dValue);

							subterm.setType(2);
						} catch (IOException e) {
							e.printStackTrace();
						}

						result.add(subterm);
						break;
					default:
						break;
				}


			}
		}


		return result;
	}

	/**
	 * Classifies each token. Anything parseSigned reduces to a number (a literal, a signed
	 * literal, PI, e, or a function of a literal such as log10[100]) becomes an evaluated term.
	 * Otherwise the token is an operator, a bracket, a known operand name, or a function-wrapped
	 * operand. For the last kind, stripFunction extracts the name and the term text keeps the
	 * wrapper for the build methods.
	 */
	private void parseTerms() {
		this.terms = new ArrayList();
		for (int w = 0; w < this.tokens.size(); w++) {
			FormulaTerm term = new FormulaTerm(this);
			term.setTerm((String) this.tokens.get(w));
			double value = Double.NaN;

			value = parseSigned((String) this.tokens.get(w));
			if (Double.isNaN(value)) {
				boolean hasFound = false;
				for (int t = 0; t < this.binaryOperators.length; t++) {
					if (this.binaryOperators[t].compareTo((String) this.tokens.get(w)) == 0) {
						term.setType(0);
						hasFound = true;
						break;
					}
				}
				if (!hasFound) {
					if ((((String) this.tokens.get(w)).compareTo("(") == 0) || (((String) this.tokens
							.get(w)).compareTo(")") == 0)) {
						term.setType(3);
						hasFound = true;
					}
					if (!hasFound) if (this.knownNames.indexOf(this.tokens.get(w)) > -1) {
						term.setType(1);
						term.setName((String) this.tokens.get(w));
					} else {
						String functionName = stripFunction((String) this.tokens.get(w));
						term.setType(1);
						term.setName(functionName);
					}
				}
			} else {
				term.setType(2);
				term.setValue(value);
			}
			this.terms.add(term);
		}
	}

	/**
	 * Reduces one cell's term list. The first ')' and the nearest '(' before it enclose a
	 * bracket-free group, which is evaluated flat and replaced by one value term; this repeats
	 * until no ')' remains. ( 2 + 3 ) * 4 gives 5 and then [5, *, 4] gives 20. The loop ends only
	 * through its returns.
	 */
	private double evaluateBrackets(List terms) {
		double result = Double.NaN;
		int bracketInterimCounter = 0;
		boolean hasBrackets = false;
		for (int i = 0; i < terms.size(); i++) {
			if (((FormulaTerm) terms.get(i)).getType() == 3) {
				hasBrackets = true;
				break;
			}
		}
		if (!hasBrackets) {
			result = evaluateFlat(terms);
			return result;
		}
		while (hasBrackets) {
			int closedPosition = -1;
			int openedPosition = -1;
			for (int i = 0; i < terms.size(); i++) {
				if ((((FormulaTerm) terms.get(i)).getType() == 3) &&
						(((FormulaTerm) terms.get(i)).getTerm().compareTo(")") == 0)) {
					closedPosition = i;
					break;
				}
			}
			if (closedPosition == -1) {
				result = evaluateFlat(terms);
				return result;
			}
			bracketInterimCounter++;
			FormulaTerm interimTerm = new FormulaTerm(this);
			interimTerm.setTerm("interimbracket_" + bracketInterimCounter);
			for (int i = closedPosition - 1; i >= 0; i--) {
				if ((((FormulaTerm) terms.get(i)).getType() == 3) &&
						(((FormulaTerm) terms.get(i)).getTerm().compareTo("(") == 0)) {
					openedPosition = i;
					break;
				}
			}
			if (openedPosition == -1) {
				// An unmatched ')' makes the cell's result NaN.
				System.out.println("ERROR: did not find opening bracket to closing bracket!!!");
				return result;
			}
			List parentTerm = new ArrayList(terms.subList(openedPosition + 1, closedPosition));
			double parentValue = evaluateFlat(parentTerm);
			interimTerm.setType(2);
			interimTerm.setValue(parentValue);
			List partTerm1 = new ArrayList(terms.subList(0, openedPosition));
			List partTerm2 = new ArrayList(terms.subList(closedPosition + 1, terms.size()));
			partTerm1.add(interimTerm);
			terms = (List) Stream.concat(partTerm1.stream(), partTerm2.stream())
					.collect(Collectors.toList());
		}
		return result;
	}

	/**
	 * Field-mode run. It starts from this name's previous result file when one exists, and
	 * otherwise fills every cell with 1.0E33, so masked cells keep what they held before. It binds
	 * operands to the grids of HeightGridLayer or GridView sources, evaluates, and writes the
	 * array back to the same path.
	 */
	private void calculateField(JProgressBar progressBar) {
		String tempPath = new File(System.getProperty("java.io.tmpdir"), this.name + ".SSVtmp").getPath();
		this.tempPath = tempPath;
		progressBar.setString(MainApp.localize("Vorbereitung..."));
		progressBar.update(progressBar.getGraphics());

		RandomAccessFile tempFile = null;
		try {
			tempFile = new RandomAccessFile(tempPath, "r");
		} catch (FileNotFoundException ignored) {
		}
		// The file is opened only to test that it exists and is closed at once; GridFileWriter
		// then reads it.
		if (tempFile == null) {
			for (int i = 0; i < this.fieldResults.length; i++) {
				this.fieldResults[i] = 1.0E33F;
			}
		} else {
			try {
				tempFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.fieldResults = GridFileWriter.readFloatArray(tempPath, this.fieldResults.length);
		}
		// An operand whose name is not a data source gets no value type, so buildTerms leaves it
		// out.
		int numFields = 0;
		for (int t = 0; t < this.terms.size(); t++) {
			FormulaTerm term = (FormulaTerm) this.terms.get(t);
			if (term.getType() == 1) {
				String name = term.getName();
				if (this.dataSources.containsKey(name)) {
					numFields++;
					term.setValueType(11);
					ElevationGrid grid = null;
					if ((this.dataSources.get(name) instanceof HeightGridLayer)) {
						grid = ((HeightGridLayer) this.dataSources.get(name)).getGrid();
					} else if ((this.dataSources.get(name) instanceof GridView)) {
						grid = ((GridView) this.dataSources.get(name)).getGrid();
					}
					if (grid != null) {
						term.setSource(grid);
					}
				}
			}
		}

		// Without operands the formula is a constant, evaluated once and copied to every unmasked
		// cell.
		if (numFields == 0) {
			progressBar.setString(MainApp.localize("Berechnung..."));
			progressBar.update(progressBar.getGraphics());
			double calculatedValue = evaluate();
			for (int i = 0; i < this.fieldResults.length; i++) {
				if ((this.fieldMask == null) || (this.fieldMask[i] != 0)) {
					this.fieldResults[i] = (float) calculatedValue;
				}
			}
		} else {
			progressBar.setString(MainApp.localize("Berechnung..."));
			progressBar.update(progressBar.getGraphics());
			for (int i = 0; i < this.fieldResults.length; i++) {
				if ((this.fieldMask == null) || (this.fieldMask[i] != 0)) {
					double calculatedValue = evaluateBrackets(buildTerms(i));
					// Results of 1.0E32 and above, which include the 1.0E33 marker, and NaN are
					// not stored, so the cell keeps its earlier value.
					if (calculatedValue < 1.0E32D) this.fieldResults[i] = (float) calculatedValue;
				}
			}
		}
		GridFileWriter.writeFloatArray(tempPath, this.fieldResults);
		progressBar.setString(MainApp.localize("Fertig."));
		progressBar.update(progressBar.getGraphics());
	}

	/**
	 * Voxel-mode run. It sets starting values, resolves each operand to a field, a temp result or
	 * an elevation source, opens the needed files, evaluates every unmasked voxel and writes the
	 * result to <tmpdir>/<name>.SSVtmp.
	 */
	private void calculateVoxels(JProgressBar progressBar) {
		String tempPath = new File(System.getProperty("java.io.tmpdir"), this.name + ".SSVtmp").getPath();
		progressBar.setString(MainApp.localize("Vorbereitung..."));
		progressBar.update(progressBar.getGraphics());

		boolean isOpen = false;
		// A result name that is already a field of the grid loads that field as the starting
		// values. An earlier temp result at this path is loaded instead and unregistered, then
		// registered again after writing. Otherwise every voxel starts as no data.
		if ((this.knownNames.indexOf(this.name) > -1) || (this.knownNames.indexOf(tempPath) > -1)) {
			int i = this.dataSet.fieldNames.indexOf(this.name);
			if (i > -1) {
				isOpen = true;
				if (this.dataSet.tmpFileName == null) {
					VoxelReader.readVoxelGrid(this.dataSet, i + 1, -1, -1, -1, this.voxelResults, null, null, null);
				} else {
					VoxelReader.readTmpVoxelGrid(this.dataSet, i + 1, -1, -1, -1, this.voxelResults, null, null, null);
				}
			} else if (this.dataSet.tempPaths.indexOf(tempPath) > -1) {
				isOpen = true;
				this.voxelResults = GridFileWriter.readGrid3D(this.dataSet, tempPath);
				this.dataSet.tempPaths.remove(tempPath);
				this.knownNames.remove(tempPath);
			}
		}
		if (!isOpen) {
			for (int a = 0; a < this.dataSet.loadedX; a++) {
				for (int b = 0; b < this.dataSet.loadedY; b++) {
					for (int c = 0; c < this.dataSet.loadedZ; c++) {
						this.voxelResults[a][b][c] = this.dataSet.noDataValue;
					}
				}
			}
		}

		int numFields = 0;
		int numVoxels = 0;
		int numFiles = 0;
		Vector loadingVoxels = new Vector();
		Vector loadingFiles = new Vector();
		float[][][] singleVoxels = null;
		Vector fileNames = new Vector();

		// Each operand is resolved in turn: a field of the grid (type 12), then a temp result path
		// (type 14), then an elevation data source (type 11). numVoxels counts operand terms, not
		// distinct fields, so a * a with field a counts two.
		for (int t = 0; t < this.terms.size(); t++) {
			FormulaTerm term = (FormulaTerm) this.terms.get(t);
			if (term.getType() == 1) {
				String name = term.getName();
				boolean found = false;

				for (int i = 0; i < this.dataSet.fieldNames.size(); i++) {
					if (((String) this.dataSet.fieldNames.get(i)).compareTo(name) == 0) {
						loadingFiles.add(Integer.valueOf(i));
						numVoxels++;
						found = true;
						term.setValueType(12);
						break;
					}
				}
				if (!found) {
					for (int i = 0; i < this.dataSet.tempPaths.size(); i++) {
						if (((String) this.dataSet.tempPaths.get(i)).compareTo(name) == 0) {
							fileNames.add((String) this.dataSet.tempPaths.get(i));
							numFiles++;
							found = true;
							term.setValueType(14);
							break;
						}
					}
				}
				if ((!found) && (this.dataSources.containsKey(name))) {
					numFields++;
					term.setValueType(11);
					ElevationGrid grid = null;
					if ((this.dataSources.get(name) instanceof HeightGridLayer)) {
						grid = ((HeightGridLayer) this.dataSources.get(name)).getGrid();
					} else if ((this.dataSources.get(name) instanceof GridView)) {
						grid = ((GridView) this.dataSources.get(name)).getGrid();
					}
					if (grid != null) {
						term.setSource(grid);
					}
				}
			}
		}
		if ((numVoxels == 0) && (numFiles == 0) && (numFields == 0)) {
			progressBar.setString(MainApp.localize("Berechnung..."));
			progressBar.update(progressBar.getGraphics());
			double calculatedValue = evaluate();
			for (int a = 0; a < this.dataSet.loadedX; a++) {
				for (int b = 0; b < this.dataSet.loadedY; b++) {
					for (int c = 0; c < this.dataSet.loadedZ; c++) {
						if ((this.mask == null) || (this.mask[a][b][c] != 0)) {
							this.voxelResults[a][b][c] = ((float) calculatedValue);
						}
					}
				}
			}
		} else {
			if (numVoxels > 1) {
				if (this.dataSet.descriptor == null) {
					String tempfilename = System.getProperty("java.io.tmpdir");
					String baseName = FileNameUtils.getFileName(this.dataSet.filePath);
					tempfilename = new File(tempfilename, baseName + ".SSVtmp").getPath();
					RandomAccessFile tempFileExists = null;
					try {
						tempFileExists = new RandomAccessFile(tempfilename, "r");
					} catch (FileNotFoundException ignored) {
					}
					if (tempFileExists == null) {
						for (int i = 0; i < this.dataSet.fieldNames.size(); i++) {
							loadingVoxels.add(Integer.valueOf(i));
						}
						GridFileWriter.convertMaskedAsciiToBinary(this.dataSet, tempfilename, this.mask, loadingVoxels, null);
					} else {
						try {
							tempFileExists.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					openFile(tempfilename, "hostvoxel");
				} else {
					openFile(this.dataSet.descriptor, "hostvoxel");
				}
			} else if ((numVoxels > 0) &&
					(numVoxels <= 1)) {
				singleVoxels = new float[this.dataSet.loadedX][this.dataSet.loadedY][this.dataSet.loadedZ];
				if (this.dataSet.tmpFileName == null) {
					VoxelReader.readVoxelGrid(this.dataSet, ((Integer) loadingFiles.get(0)).intValue() + 1, -1, -1, -1, singleVoxels, null, null, null);
				} else {
					VoxelReader.readTmpVoxelGrid(this.dataSet, ((Integer) loadingFiles.get(0)).intValue() + 1, -1, -1, -1, singleVoxels, null, null, null);
				}
			}
			if (numFiles > 0) {
				for (int i = 0; i < fileNames.size(); i++) {
					openFile((String) fileNames.get(i), (String) fileNames.get(i));
				}
			}
			// Attach each operand's source now that the files are open. Every type-12 term shares
			// the same host file handle.
			for (int i = 0; i < this.terms.size(); i++) {
				FormulaTerm term = (FormulaTerm) this.terms.get(i);
				if (term.getType() == 1) {
					if ((term.getValueType() == 12) && (numVoxels > 1)) {
						term.setSource((RandomAccessFile) this.openFiles.get("hostvoxel"));
					} else if ((term.getValueType() == 12) &&
							(numVoxels <= 1)) {
						term.setValueType(13);
						term.setSource(singleVoxels);
					} else if (term.getValueType() == 14) {
						term.setSource((RandomAccessFile) this.openFiles.get(term.getName()));
					}
				}
			}


			progressBar.setString(MainApp.localize("Berechnung..."));
			progressBar.update(progressBar.getGraphics());
			try {
				// gridPos counts every voxel, masked or not, in x, then y, then z order with z
				// fastest. That is the cell order the file offsets in buildVoxelTerms use.
				int gridPos = -1;
				for (int a = 0; a < this.dataSet.loadedX; a++) {
					for (int b = 0; b < this.dataSet.loadedY; b++) {
						for (int c = 0; c < this.dataSet.loadedZ; c++) {
							gridPos++;
							if ((this.mask == null) || (this.mask[a][b][c] != 0)) {
								double result = evaluateBrackets(buildVoxelTerms(a, b, c, gridPos));
								// Results of 1.0E32 or above, NaN results, and no-data results
								// leave the starting value in place.
								if ((result < 1.0E32D) && (Math.abs(result - this.dataSet.noDataValue) > 1.0E-6D)) this.voxelResults[a][b][c] = ((float) result);
							}
						}
					}
				}
			} finally {
				// Closes the files even if evaluation throws; closeFiles also runs after this
				// block.
				closeFiles();
			}
		}
		closeFiles();

		// The result is written and its path registered with the grid and knownNames, so a later
		// formula can name this path as a type-14 operand.
		GridFileWriter.writeGrid3D(this.dataSet, tempPath, this.voxelResults);
		this.dataSet.tempPaths.add(tempPath);
		this.knownNames.add(tempPath);

		progressBar.setString(MainApp.localize("Fertig."));
		progressBar.update(progressBar.getGraphics());
	}

	/**
	 * Closes every file in openFiles, printing any failure and continuing with the rest.
	 */
	private void closeFiles() {
		Set keys = this.openFiles.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			RandomAccessFile file = (RandomAccessFile) this.openFiles.get(key);
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Division by zero yields an infinity or NaN rather than an exception.
	 */
	private double divide(double value1, double value2) {
		double result = Double.NaN;
		try {
			result = value1 / value2;
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	/**
	 * Uses Math.pow, so a negative base with a fractional exponent gives NaN.
	 */
	private double power(double value1, double value2) {
		double result = Double.NaN;
		try {
			result = Math.pow(value1, value2);
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	/**
	 * Only the exact names PI and e are recognised; anything else gives NaN.
	 */
	private double constant(String constantName) {
		double result = Double.NaN;
		if (constantName.compareTo("PI") == 0) result = Math.PI;
		if (constantName.compareTo("e") == 0) result = Math.E;
		return result;
	}

	/**
	 * NaN signals text that is not a number; callers test for it instead of catching.
	 */
	private double parseNumber(String s) {
		double result = Double.NaN;
		try {
			result = Double.parseDouble(s);
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	private double ln(double value) {
		return Math.log(value);
	}

	private double log10(double value) {
		return Math.log10(value);
	}

	private double sqrt(double value) {
		return Math.sqrt(value);
	}

	/**
	 * Evaluates a function of a literal. For the first function name in the text, it removes the
	 * name and the surrounding brackets and applies the function to the number inside, so sqrt[9]
	 * gives 3.0. Text without a function name gives NaN; a non-numeric argument also gives NaN,
	 * because the function is then applied to NaN.
	 */
	private double applyFunction(String previousTerm) {
		double value = Double.NaN;
		String termValue = previousTerm;
		for (int h = 0; h < this.functionNames.length; h++) {
			String functionName = this.functionNames[h];
			if (termValue.contains(functionName)) {
				String valueTerm = termValue.replace(functionName, "");
				valueTerm = valueTerm.substring(1, valueTerm.length() - 1);
				try {
					value = parseNumber(valueTerm);
					if (h == 0) {
						value = sqrt(value);
					} else if (h == 1) {
						value = log10(value);
					} else if (h == 2) {
						value = ln(value);
					}
				} catch (NumberFormatException ignored) {
				}
				break;
			}


		}
		return value;
	}

	/**
	 * Removes the first function name found and then the first and last characters, so
	 * log10[depth] gives depth. Text without a function name is returned unchanged.
	 */
	private String stripFunction(String term) {
		String result = term;
		for (int h = 0; h < this.functionNames.length; h++) {
			String functionName = this.functionNames[h];
			if (result.contains(functionName)) {
				String valueTerm = result.replace(functionName, "");
				result = valueTerm.substring(1, valueTerm.length() - 1);
				break;
			}
		}


		return result;
	}

	private double subtract(double value1, double value2) {
		double result = Double.NaN;
		try {
			result = value1 - value2;
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	private double multiply(double value1, double value2) {
		double result = Double.NaN;
		try {
			result = value1 * value2;
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	/**
	 * Opens a file read-only under ID. A failure is printed and adds no entry, so an operand bound
	 * to that ID gets a null source.
	 */
	private void openFile(String filename, String ID) {
		try {
			File briefFile = new File(filename);
			RandomAccessFile file = null;
			file = new RandomAccessFile(briefFile, "r");
			this.openFiles.put(ID, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a number with an optional leading '-', so -2.5 gives -2.5. When that fails, the whole
	 * token, sign included, is tried as a constant and then as a function of a literal.
	 */
	private double parseSigned(String s) {
		boolean negative = false;
		String term = s;
		if (s.startsWith("-")) {
			negative = true;
			term = s.substring(1, term.length());
		}
		Double number = parseNumber(term);
		if (negative) number = 0.0D - number.doubleValue();
		if (Double.isNaN(number.doubleValue())) {
			number = constant(s);
			if (Double.isNaN(number.doubleValue())) number = applyFunction(s);
		}
		return number.doubleValue();
	}

	/**
	 * Evaluates a bracket-free list by precedence: every ** left to right, then * and /, then +
	 * and -, each time replacing operand, operator, operand with one value term. [2, +, 3, *, 4,
	 * **, 2] gives 4**2 = 16, then 3*16 = 48, then 50, and 2**3**2 is (2**3)**2 = 64. A list still
	 * longer than one term after the last pass gives NaN.
	 */
	private double evaluateFlat(List terms) {
		double result = Double.NaN;
		int incrementCounter = 0;
		// The voxel grid's no-data value; field mode has no grid and uses 1.0E33.
		float dNoData = 1.0E33F;
		if (this.dataSet != null) dNoData = this.dataSet.noDataValue;
		boolean done = false;

		if (terms.size() == 1) {
			FormulaTerm term = (FormulaTerm) terms.get(0);
			if (term.getType() == 2) {
				result = term.getValue();
				return result;
			}
			System.out.println("ERROR in formula during calcClosedIncrement(partofformula)!!!");
		}


		boolean search = true;
		int operatorPosition = -1;

		while (!done) {
			search = true;
			operatorPosition = -1;

			while (search) {
				operatorPosition = -1;
				for (int u = 0; u < terms.size(); u++) {
					if ((((FormulaTerm) terms.get(u)).getType() == 0) &&
							(((FormulaTerm) terms.get(u)).getTerm().compareTo("**") == 0)) {
						operatorPosition = u;
						break;
					}
				}
				if (operatorPosition == -1) {
					search = false;
					break;
				}
				incrementCounter++;
				FormulaTerm incrementedTerm = new FormulaTerm(this);
				incrementedTerm.setType(2);
				double value1 = ((FormulaTerm) terms.get(operatorPosition - 1)).getValue();
				double value2 = ((FormulaTerm) terms.get(operatorPosition + 1)).getValue();
				// An operand above 1.0E32 or within 1e-6 of no data makes the result 1.0E33, so no
				// data spreads through the rest of the formula.
				if ((value1 > 1.0E32D) || (value2 > 1.0E32D) ||
						(Math.abs(value1 - dNoData) < 1.0E-6D) || (Math.abs(value2 - dNoData) < 1.0E-6D)) {
					incrementedTerm.setValue(1.0E33D);
				} else {
					incrementedTerm.setValue(power(value1, value2));
				}
				incrementedTerm.setTerm("increment_" + Integer.toString(incrementCounter));
				List partTerm1 = new ArrayList(terms.subList(0, operatorPosition - 1));
				partTerm1.add(incrementedTerm);
				List partTerm2 = new ArrayList(terms.subList(operatorPosition + 2, terms.size()));
				terms = (List) Stream.concat(partTerm1.stream(), partTerm2.stream())
						.collect(Collectors.toList());
			}

			search = true;
			operatorPosition = -1;

			while (search) {
				operatorPosition = -1;
				for (int u = 0; u < terms.size(); u++) {
					if ((((FormulaTerm) terms.get(u)).getType() == 0) &&
							((((FormulaTerm) terms.get(u)).getTerm().compareTo("*") == 0) || (((FormulaTerm) terms.get(u)).getTerm()
									.compareTo("/") == 0))) {
						operatorPosition = u;
						break;
					}
				}
				if (operatorPosition == -1) {
					search = false;
					break;
				}
				incrementCounter++;
				FormulaTerm incrementedTerm = new FormulaTerm(this);
				incrementedTerm.setType(2);
				double value1 = ((FormulaTerm) terms.get(operatorPosition - 1)).getValue();
				double value2 = ((FormulaTerm) terms.get(operatorPosition + 1)).getValue();
				if ((value1 > 1.0E32D) || (value2 > 1.0E32D) ||
						(Math.abs(value1 - dNoData) < 1.0E-6D) || (Math.abs(value2 - dNoData) < 1.0E-6D)) {
					incrementedTerm.setValue(1.0E33D);
				} else {
					String operatorSign = ((FormulaTerm) terms.get(operatorPosition)).getTerm();
					if (operatorSign.compareTo("*") == 0) {
						incrementedTerm.setValue(multiply(value1, value2));
					} else if (operatorSign.compareTo("/") == 0) {
						incrementedTerm.setValue(divide(value1, value2));
					}
				}

				incrementedTerm.setTerm("increment_" + Integer.toString(incrementCounter));
				List partTerm1 = new ArrayList(terms.subList(0, operatorPosition - 1));
				partTerm1.add(incrementedTerm);
				List partTerm2 = new ArrayList(terms.subList(operatorPosition + 2, terms.size()));
				terms = (List) Stream.concat(partTerm1.stream(), partTerm2.stream())
						.collect(Collectors.toList());
			}

			search = true;
			operatorPosition = -1;

			while (search) {
				operatorPosition = -1;
				for (int u = 0; u < terms.size(); u++) {
					if ((((FormulaTerm) terms.get(u)).getType() == 0) &&
							((((FormulaTerm) terms.get(u)).getTerm().compareTo("+") == 0) || (((FormulaTerm) terms.get(u)).getTerm()
									.compareTo("-") == 0))) {
						operatorPosition = u;
						break;
					}
				}
				if (operatorPosition == -1) {
					search = false;
					done = true;
					break;
				}
				incrementCounter++;
				FormulaTerm incrementedTerm = new FormulaTerm(this);
				incrementedTerm.setType(2);
				double value1 = ((FormulaTerm) terms.get(operatorPosition - 1)).getValue();
				double value2 = ((FormulaTerm) terms.get(operatorPosition + 1)).getValue();
				if ((value1 > 1.0E32D) || (value2 > 1.0E32D) ||
						(Math.abs(value1 - dNoData) < 1.0E-6D) || (Math.abs(value2 - dNoData) < 1.0E-6D)) {
					incrementedTerm.setValue(1.0E33D);
				} else {
					String operatorSign = ((FormulaTerm) terms.get(operatorPosition)).getTerm();
					if (operatorSign.compareTo("+") == 0) {
						incrementedTerm.setValue(add(value1, value2));
					} else if (operatorSign.compareTo("-") == 0) {
						incrementedTerm.setValue(subtract(value1, value2));
					}
				}
				incrementedTerm.setTerm("increment_" + Integer.toString(incrementCounter));
				List partTerm1 = new ArrayList(terms.subList(0, operatorPosition - 1));
				partTerm1.add(incrementedTerm);
				List partTerm2 = new ArrayList(terms.subList(operatorPosition + 2, terms.size()));
				terms = (List) Stream.concat(partTerm1.stream(), partTerm2.stream())
						.collect(Collectors.toList());
			}
			if (terms.size() == 1) {
				FormulaTerm term = (FormulaTerm) terms.get(0);
				if (term.getType() == 2) {
					result = term.getValue();
					return result;
				}
				done = true;
				System.out.println("ERROR in formula during calcClosedIncrement(partofformula)!!!");
			}
		}


		return result;
	}

	/**
	 * Does the same bracket reduction as evaluateBrackets, but on this.terms itself, which it
	 * replaces with the reduced list. It is called only when the formula has no operands and is
	 * evaluated once.
	 */
	private double evaluate() {
		double result = Double.NaN;
		int bracketInterimCounter = 0;
		boolean hasBrackets = false;
		for (int i = 0; i < this.terms.size(); i++) {
			if (((FormulaTerm) this.terms.get(i)).getType() == 3) {
				hasBrackets = true;
				break;
			}
		}

		if (!hasBrackets) {
			result = evaluateFlat(this.terms);
			return result;
		}

		while (hasBrackets) {
			int closedPosition = -1;
			int openedPosition = -1;
			for (int i = 0; i < this.terms.size(); i++) {
				if ((((FormulaTerm) this.terms.get(i)).getType() == 3) &&
						(((FormulaTerm) this.terms.get(i)).getTerm().compareTo(")") == 0)) {
					closedPosition = i;
					break;
				}
			}

			if (closedPosition == -1) {
				result = evaluateFlat(this.terms);
				return result;
			}
			bracketInterimCounter++;
			FormulaTerm interimTerm = new FormulaTerm(this);
			interimTerm.setTerm("interimbracket_" + bracketInterimCounter);
			for (int i = closedPosition - 1; i >= 0; i--) {
				if ((((FormulaTerm) this.terms.get(i)).getType() == 3) &&
						(((FormulaTerm) this.terms.get(i)).getTerm().compareTo("(") == 0)) {
					openedPosition = i;
					break;
				}
			}

			if (openedPosition == -1) {
				System.out.println("ERROR: did not find opening bracket to closing bracket!!!");
				return result;
			}
			List parentTerm = new ArrayList(this.terms.subList(openedPosition + 1, closedPosition));
			double parentValue = evaluateFlat(parentTerm);
			interimTerm.setType(2);
			interimTerm.setValue(parentValue);
			List partTerm1 = new ArrayList(this.terms.subList(0, openedPosition));
			List partTerm2 = new ArrayList(this.terms.subList(closedPosition + 1, this.terms.size()));
			partTerm1.add(interimTerm);
			this.terms = (List) Stream.concat(partTerm1.stream(), partTerm2.stream())
					.collect(Collectors.toList());
		}
		return result;
	}
}
