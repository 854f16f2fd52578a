/*
 * Holds the inputs and outcome of one weighting decision: date, editor, keyword, goal text,
 * gap-fill and offsetting options, the user's weights, the geofactor grids, optional polygons and
 * the resulting weights. Callers fill the fields through the setters and set method to AHP or SWP.
 * They then call saveToFile, which wraps writeXml in a SubsurfaceViewerMX root, or
 * writeDocumentation with a writer of their own. The value of method decides the shape of
 * userWeights throughout: an n×1 column for SWP and an n×n matrix for AHP. copy builds a new
 * document with fresh weight arrays and copied geofactor settings, but it keeps the same
 * PolygonSet.
 */
package app.weights;

import app.math.Point3d;
import app.ui2.PolygonSet;

import profile.GridView;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class DecisionDocument {

	/**
	 * Values compared against method by writeXml, writeDocumentation and copy; a method matching
	 * neither makes writeXml skip the wrapper element and the weights.
	 */
	public static int METHOD_AHP = 0;
	public static int METHOD_SWP = 1;

	/**
	 * Defaults used until setDate is called; all three stay strings and are written exactly as
	 * given.
	 */
	private String year = "2021";
	private String month = "01";
	private String day = "01";
	private String editor = "";
	private String keyword = "";
	private String goal = "";
	private boolean fillGaps = false;
	private String offsetting = "normalize";
	/**
	 * Shape follows method: for SWP only column 0 of each row is read, and for AHP the first n
	 * columns of each of the n rows.
	 */
	private double[][] userWeights = null;
	private GridView[] geofactors = null;
	private String notes = "";

	private PolygonSet polygonData = null;
	private boolean weightsNormalized = false;
	private String filePath = null;
	private String tag = "";
	public int method = METHOD_AHP;
	private double[] resultingWeights = null;

	/**
	 * Each element must be a GridView, or the cast throws ClassCastException; the array is sized
	 * to the vector as it is at the time of the call.
	 */
	public void setGeofactorList(Vector geofactorsVector) {

		this.geofactors = new GridView[geofactorsVector.size()];
		for (int i = 0; i < geofactorsVector.size(); i++) {
			this.geofactors[i] = (GridView) geofactorsVector.get(i);
		}
	}

	public void setGeofactors(GridView[] geofactors) {
		this.geofactors = geofactors;
	}

	public void setPolygonData(PolygonSet polygonData) {
		this.polygonData = polygonData;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setUserWeights(double[][] userWeights) {
		this.userWeights = userWeights;
	}

	public void setOffsetting(String offsetting) {
		this.offsetting = offsetting;
	}

	public void setFillGaps(boolean fillGaps) {
		this.fillGaps = fillGaps;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * Expects at least three entries in year, month, day order; extra entries are ignored and
	 * fewer throw ArrayIndexOutOfBoundsException.
	 */
	public void setDate(String[] date) {
		this.year = date[0];
		this.month = date[1];
		this.day = date[2];
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setWeightsNormalized(boolean weightsNormalized) {
		this.weightsNormalized = weightsNormalized;
	}

	public void setResultingWeights(double[] resultingWeights) {
		this.resultingWeights = resultingWeights;
	}

	/**
	 * Returns a fresh array on each call, so a caller changing it does not alter the document.
	 */
	public String[] getDate() {
		String[] date = new String[3];
		date[0] = this.year;
		date[1] = this.month;
		date[2] = this.day;
		return date;
	}

	public String getEditor() {
		return this.editor;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public String getGoal() {
		return this.goal;
	}

	public boolean getFillGaps() {
		return this.fillGaps;
	}

	public String getOffsetting() {
		return this.offsetting;
	}

	public double[][] getUserWeights() {
		return this.userWeights;
	}

	public GridView[] getGeofactors() {
		return this.geofactors;
	}

	public PolygonSet getPolygonData() {
		return this.polygonData;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public double[] getResultingWeights() {
		return this.resultingWeights;
	}

	/**
	 * Writes only the document body, without the XML declaration or root, which saveToFile
	 * supplies; userWeights and geofactors must be non-null, since both are looped over without
	 * checks.
	 */
	public void writeXml(PrintWriter writer) {

		if (this.method == DecisionDocument.METHOD_AHP) {
			writer.println("<AHP_METAINFO>");
		} else if (this.method == DecisionDocument.METHOD_SWP) {
			writer.println("<SWP_METAINFO>");
		}
		writer.println("<DATE  year=\"" + this.year + "\"" + " month=\"" + this.month + "\"" + " day=\"" + this.day
				+ "\"" + " />");
		// Editor and keyword go into double-quoted attributes, so quotes, angle brackets and
		// ampersands in them are replaced with entities first.
		String _editor = this.escapeXml(this.editor);
		writer.println("<ANALYSTNAME  name=\"" + _editor + "\"" + " />");
		String _keyword = this.escapeXml(this.keyword);
		writer.println("<KEYIDENTIFIER  name=\"" + _keyword + "\"" + " />");

		writer.println("<EXPLANATION>");
		writer.println(this.escapeXml(this.goal));
		writer.println("</EXPLANATION>");
		writer.println("<FILLGAPS  value=\"" + this.fillGaps + "\"" + " />");
		writer.println("<OFFSETTING  value=\"" + this.offsetting + "\"" + " />");
		writer.println("<USERWEIGHTS>");
		// For SWP each line holds one weight followed by a tab, so weights {0.5},{0.3},{0.2} give
		// three lines; for AHP each of the n rows becomes one tab-separated line.
		if (this.method == DecisionDocument.METHOD_SWP) {
			for (int i = 0; i < this.userWeights.length; i++) {
				writer.print(this.userWeights[i][0] + "\t");
				writer.println();
			}
		} else if (this.method == DecisionDocument.METHOD_AHP) {
			for (int i = 0; i < this.userWeights.length; i++) {
				for (int j = 0; j < this.userWeights.length; j++) {
					writer.print(this.userWeights[i][j] + "\t");
				}
				writer.println();
			}
		}
		writer.println("</USERWEIGHTS>");
		writer.println("<GEOFACTORS>");

		// Each geofactor writes its own XML through GridView.write into the same writer, in array
		// order.
		for (GridView gv : this.geofactors) {
			gv.write(writer);
		}
		writer.println("</GEOFACTORS>");

		// Polygons follow GEOFACTORS directly inside the wrapper, one POLYGON element per contour
		// in the set.
		if (this.polygonData != null) {
			Vector v = this.polygonData.getContours();
			int ci;
			int np = v.size();
			for (int n = 0; n < np; n++) {
				writer.println("<POLYGON>");
				Vector d = (Vector) v.get(n);
				// The class of the first point decides how the whole contour is read, so a mixed
				// Float and Double contour throws ClassCastException, an empty contour makes
				// get(0) throw, and any other point type yields an empty POLYGON element.
				if (d.get(0) instanceof Point2D.Float) {
					ci = d.size();
					for (int k = 0; k < ci; k++) {
						Point2D.Float p = (Point2D.Float) d.get(k);
						writer.println("<POINT2D  X=\"" + p.x + "\"" + " Y=\"" + p.y + "\"" + " />");
					}
				} else if (d.get(0) instanceof Point2D.Double) {
					ci = d.size();
					for (int k = 0; k < ci; k++) {
						Point2D.Double p = (Point2D.Double) d.get(k);
						writer.println("<POINT2D  X=\"" + p.x + "\"" + " Y=\"" + p.y + "\"" + " />");
					}
				}
				writer.println("</POLYGON>");
			}
		}
		if (this.method == DecisionDocument.METHOD_AHP) {
			writer.println("</AHP_METAINFO>");
		} else if (this.method == DecisionDocument.METHOD_SWP) {
			writer.println("</SWP_METAINFO>");
		}
	}

	/**
	 * Produces a human-readable text report rather than XML; nothing is escaped, and the
	 * geofactor, user-weight and resulting-weight sections appear only when those fields are
	 * non-null.
	 */
	public void writeDocumentation(PrintWriter writer) {
		/* DOCU */
		writer.println("Documentation of the Decition Support Tool - SubsurfaceViewer 8.1.1");
		writer.println("");
		// Every method value other than SWP is labelled as the Analytic Hierarchy Process.
		String methodStr = "Analytic Hierarchy Process";
		if (this.method == DecisionDocument.METHOD_SWP) {
			methodStr = "Simple Linear Weighting";
		}
		writer.println("Weighting Method: " + methodStr);
		writer.println("");
		writer.println("Date of decision (y-m-d): " + this.year + "-" + this.month + "-" + this.day);
		writer.println("Editor: " + this.editor);
		writer.println("");
		writer.println("Keyword: " + this.keyword);
		writer.println("Goal definition: ");
		writer.println(this.goal);
		if (this.geofactors != null) {
			writer.println("");
			writer.println("Imported and used geofactors: ");
			int geofcnt = 0;
			for (int i = 0; i < this.geofactors.length; i++) {
				writer.println((i + 1) + ".: " + this.geofactors[i].getName() + " (with URL: "
						+ this.geofactors[i].getGridUrl() + " )");
				if (this.geofactors[i].getSettings().normalizedMode) {
					writer.println("     as normalized");
				}
				if (this.geofactors[i].getSettings().scoredMode) {
					writer.println("     as pre-evaluated");
					writer.println("     with   min score: " + this.geofactors[i].getSettings().minValue + " max score: "
							+ this.geofactors[i].getSettings().maxValue);
				}
				if (this.geofactors[i].getSettings().objectiveMode) {
					writer.println("     has target function");
					writer.println("     with   min score: " + this.geofactors[i].getSettings().objectiveFunction.getLower()
							+ " max score: " + this.geofactors[i].getSettings().objectiveFunction.getUpper());
					writer.println("     with following points");
					Vector points = this.geofactors[i].getSettings().objectiveFunction.getNodes();
					for (int j = 0; j < points.size(); j++) {
						writer.println("          x: " + ((Point3d) points.get(j)).x + "   y:"
								+ ((Point3d) points.get(j)).y);
					}
				}
				// "as raw input" is printed only when none of the normalized, scored or objective
				// modes is set; decisionMode is reported regardless of them.
				if (!this.geofactors[i].getSettings().scoredMode && !this.geofactors[i].getSettings().normalizedMode
						&& !this.geofactors[i].getSettings().objectiveMode) {
					writer.println("     as raw input");
				}
				if (this.geofactors[i].getSettings().decisionMode) {
					writer.println("     and is ProfileType Map");
				}

			}
		}
		if (this.userWeights != null) {
			writer.println("");
			writer.println("These weights were entered: ");
			for (int i = 0; i < this.userWeights.length; i++) {
				// Columns are counted from row 0, so an SWP n×1 matrix prints one weight per line
				// and an AHP n×n matrix one row per line.
				for (int j = 0; j < this.userWeights[0].length; j++) {
					writer.print("     " + this.userWeights[i][j]);
				}
				writer.println();
			}
		}
		if (this.resultingWeights != null) {
			writer.println("");
			writer.println("These are the resulting weights after normalization of input weights: ");
			for (int i = 0; i < this.resultingWeights.length; i++) {
				writer.println("     " + (i + 1) + ".: " + this.resultingWeights[i]);
			}
		}
	}
	/* end of DOCU */

	public void saveToFile(String url) {
		url = url.replaceAll("file://", "");
		// A file that cannot be opened or written, or any other exception, is printed with its
		// stack trace, as the grid files of a project save are, and the caller goes on.
		try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(url)))) {
			/* WRITE XML */
			writer.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			writer.println("<SubsurfaceViewerMX version=\"8.1\">");
			// The stored file path and each geofactor's decision URL are set to the stripped path
			// before the body is written; a null geofactors array throws here, after the two
			// header lines have been written.
			this.setFilePath(url);
			for (int i = 0; i < this.getGeofactors().length; i++) {
				this.getGeofactors()[i].setDecisionUrl(url);
			}
			this.writeXml(writer);
			writer.println("</SubsurfaceViewerMX>");
			writer.flush();
			// close flushes and records any failure, and checkError still reports an error
			// recorded while printing or closing, so such a failure becomes the IOException thrown
			// below.
			writer.close();
			if (writer.checkError())
				throw new IOException("Error writing " + url);

		} catch (Exception _excp) {
			_excp.printStackTrace();
		}
	}

	/**
	 * '&' is replaced first so the ampersands of later entities are not escaped again. For
	 * example, "<" becomes "&lt;", not "&amp;lt;". A null string throws NullPointerException.
	 */
	private String escapeXml(String str) {
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'",
				"&apos;");
	}

	/**
	 * Requires non-null geofactors, and non-null userWeights when method is AHP or SWP; any other
	 * method leaves the copy's userWeights null.
	 */
	public DecisionDocument copy() {

		DecisionDocument doc2 = new DecisionDocument();
		String[] date = new String[3];
		doc2.method = this.method;

		date[0] = this.year;
		date[1] = this.month;
		date[2] = this.day;
		doc2.setDate(date);

		doc2.setEditor(this.editor);
		doc2.setKeyword(this.keyword);

		doc2.setGoal(this.goal);
		doc2.setFillGaps(this.fillGaps);
		doc2.setOffsetting(this.offsetting);
		if (this.method == DecisionDocument.METHOD_SWP) {
			// SWP copies only column 0 into an n×1 array, while AHP copies an n×n block, using the
			// row count for both dimensions.
			double[][] copyUsrWeights = new double[this.userWeights.length][1];
			for (int i = 0; i < this.userWeights.length; i++) {
				copyUsrWeights[i][0] = this.userWeights[i][0];
			}
			doc2.setUserWeights(copyUsrWeights);
		} else if (this.method == DecisionDocument.METHOD_AHP) {
			double[][] copyUsrWeights = new double[this.userWeights.length][this.userWeights.length];
			for (int i = 0; i < this.userWeights.length; i++) {
				for (int j = 0; j < this.userWeights.length; j++) {
					copyUsrWeights[i][j] = this.userWeights[i][j];
				}
			}
			doc2.setUserWeights(copyUsrWeights);
		}

		GridView[] geofactorsCopy = new GridView[this.geofactors.length];
		for (int i = 0; i < this.geofactors.length; i++) {
			// Each geofactor gets a new GridView; only its settings go through copy(), and the
			// other values are passed to the setters as the getters return them.
			GridView geofactorCopy = new GridView(this.geofactors[i].getName());
			geofactorCopy.setGrid(this.geofactors[i].getGrid());
			geofactorCopy.setSecondaryGrid(this.geofactors[i].getSecondaryGrid());
			geofactorCopy.setSettings((Object) this.geofactors[i].getSettings().copy());
			geofactorCopy.setLegend(this.geofactors[i].getLegend());
			geofactorCopy.setGridUrl(this.geofactors[i].getGridUrl());
			geofactorCopy.setGridResult(this.geofactors[i].getData());
			geofactorCopy.setFileUrl(this.geofactors[i].getFileUrl());
			geofactorCopy.setColorScale(this.geofactors[i].getColorScale());
			geofactorsCopy[i] = geofactorCopy;
		}
		doc2.setGeofactors(geofactorsCopy);

		doc2.setNotes(this.notes);
		// setPolygonData only assigns, so both documents refer to the same PolygonSet and share
		// any change to its contours.
		doc2.setPolygonData(this.polygonData);
		doc2.setFilePath(this.filePath);
		doc2.setWeightsNormalized(this.weightsNormalized);
		// A null resultingWeights throws NullPointerException on .length, which is caught so that
		// the copy keeps its null default.
		try {
			double[] copyResult = new double[this.resultingWeights.length];
			for (int i = 0; i < this.resultingWeights.length; i++) {
				copyResult[i] = this.resultingWeights[i];
			}
			doc2.setResultingWeights(copyResult);
		} catch (NullPointerException ex) {
		}
		return doc2;
	}
}
