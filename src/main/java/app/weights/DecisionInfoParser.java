/*
 * Reads a decision info XML file with a SAX parser and builds a DecisionDocument from it. The
 * constructor picks AHP or SWP from the file extension, creates the document and streams the file
 * through this handler. startElement clears the text buffer and opens per-element state (the
 * current factor, polygon or metadata record), characters appends element text, and endElement
 * turns that text into goal, weights, target-function curves and metadata fields. Polygons are
 * attached right after parsing, while factor layers are loaded only when getDecisionInfo is
 * called, in the order factor names appeared.
 */
package app.weights;

import app.GeoFactorLayout;
import app.math.Point3d;
import app.ui2.FileNameUtils;
import app.ui2.PolygonSet;
import contour.MetadataRecord;
import contour.PiecewiseCurve;
import profile.GridSession;
import profile.GridView;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads an .ahpinfo or .swpinfo decision info file
 * into a DecisionDocument.
 */
public class DecisionInfoParser extends DefaultHandler {
	//==================================================================================
	private StringBuffer text = new StringBuffer();
	/**
	 * NAME attribute of the GEOFACTORVIEWOBJECT element most recently opened.
	 */
	private String currentName = null;
	/**
	 * Factor whose GEOFACTORVIEWOBJECT element was opened last; every factor child element
	 * (definition, classification, target function, points) writes into it, so those elements must
	 * follow a factor start.
	 */
	private PlotItem currentFactor = null;
	/**
	 * Created by the constructor only for an ahpinfo or swpinfo extension; startElement and
	 * endElement write into it throughout parsing.
	 */
	private DecisionDocument decisionInfo = null;
	/**
	 * Factors keyed by NAME; a repeated name replaces the earlier item here while factorNames
	 * keeps both entries, so both lookups then return the later item.
	 */
	private HashMap factorsByName = new HashMap();
	/**
	 * Factor names in document order; this order decides the order of the layers built later.
	 */
	private Vector factorNames = new Vector();
	/**
	 * Points of the POLYGON element being read; replaced at each POLYGON start.
	 */
	private Vector currentPolygon = null;
	/**
	 * Point vectors of finished POLYGON elements, in document order.
	 */
	private Vector polygons = new Vector();
	/**
	 * -1 until the extension is checked; afterwards METHOD_AHP or METHOD_SWP, and an AHP_METAINFO
	 * or SWP_METAINFO element overrides it. It decides how USERWEIGHTS text is read.
	 */
	private int format = -1;
	/**
	 * Record filled between a METADATA start and the end of the enclosing GEOFACTORVIEWOBJECT;
	 * null before the first METADATA and after each factor end.
	 */
	private MetadataRecord metadata = null;
	private Vector elements = new Vector();
	//==================================================================================
	public DecisionInfoParser(String fileName2open) {
		super();
		
		String fileName2open1 = FileNameUtils.resolvePath(fileName2open.replaceAll("file://",""));
		
		// Any other extension returns here without parsing, leaving decisionInfo null. The match
		// ignores case, so "x.AHPINFO" is accepted.
		if (FileNameUtils.getExtension(fileName2open1).compareToIgnoreCase("ahpinfo") != 0 && 
		    FileNameUtils.getExtension(fileName2open1).compareToIgnoreCase("swpinfo") != 0) {
			return;
		}
		if (FileNameUtils.getExtension(fileName2open1).compareToIgnoreCase("ahpinfo") == 0
			)
			format = DecisionDocument.METHOD_AHP;
		else if (FileNameUtils.getExtension(fileName2open1).compareToIgnoreCase("swpinfo") == 0
			)
			format = DecisionDocument.METHOD_SWP;
		System.out.println("Parsing "+fileName2open1);
		try {
			// The document must exist before parsing because startElement writes into it from the
			// first element.
			decisionInfo = new DecisionDocument();
			// An unreadable file makes parseFile return quietly, so the document stays empty and,
			// with no polygons read, its polygon data is set to null.
			parseFile(this,fileName2open1);
			if (!polygons.isEmpty()) {
				decisionInfo.setPolygonData(new PolygonSet(polygons));
			} else {
				decisionInfo.setPolygonData(null);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	//==================================================================================
	private Vector buildFactorLayers() {
		// For each name in factorNames, loads a grid view through GridSession using the name, the
		// factor's title (its URL attribute) and its style. A null view is skipped, so the result
		// can hold fewer layers than there are names.
		Vector layers =  new Vector();
		
		for (int i=0,m=factorNames.size();i<m;i++) {
			String fn = (String)factorNames.get(i);
			PlotItem cf = (PlotItem) factorsByName.get(fn);
			GridView neu = GridSession.loadGridView(fn /*Eintrag in Project-Liste*/,
			                                       cf.getTitle() /*User-Name in Project-Liste*/,
			                                       cf.getStyle());
			if (neu != null) {
				neu.setDescription(cf.getDescription());
				// Hands the metadata copy saved at the factor's end element to the view.
				neu.setMetadata(cf.source);

				layers.add(neu);
			}
		}
		return layers;
	}
	//==================================================================================
	public DecisionDocument getDecisionInfo() {
		// Layers are rebuilt on each call, so every call loads the grid views again.
		decisionInfo.setGeofactorList(this.buildFactorLayers());
		return decisionInfo;
	}
	//==================================================================================
	public void characters(char[] chars, int offset, int size) 
	    {text = text.append(chars,offset,size);}
	//==================================================================================
	public void endElement(String uri, String localName, String qName) {
		//-----------------------------------------------------------------------
		if(qName.compareToIgnoreCase("TARGETFUNCTIONCOORDS") == 0) {
			// On closing TARGETFUNCTIONCOORDS, the points gathered by POINT3D become a
			// PiecewiseCurve only when the factor is selected (by a TARGETFUNCTION start or
			// TYPE="targetfunction") and has at least one point. In the other two cases objective
			// mode is switched off and the function cleared.
			if(!currentFactor.getPoints().isEmpty()) {
    			if(currentFactor.selected) {
    				Vector key = currentFactor.getPoints();
    				// The TARGETFUNCTION start handler passes NUMBERCLASSES, MINVAL and MAXVAL to
    				// setLineWidth, setShift and setScale; these getters read them back as class
    				// count and value range.
    				int numClasses = currentFactor.getLineWidth();
    				double minVal = currentFactor.getShift();
    				double maxVal = currentFactor.getScale();
    				PiecewiseCurve ranges4Colors = new PiecewiseCurve(numClasses, minVal, maxVal, key);
    				currentFactor.setRenderer(ranges4Colors);
	                // The same curve object serves as the factor's renderer and as the style's
	                // objective function.
	                currentFactor.getStyle().objectiveFunction = ranges4Colors;
    				currentFactor.getStyle().objectiveMode = true;
    		    }
    			else {
    				currentFactor.selected = false;
					currentFactor.getStyle().objectiveFunction = null;
    				currentFactor.getStyle().objectiveMode = false;
    		    }
		 	}
			else {
				currentFactor.selected = false;
                currentFactor.getStyle().objectiveFunction = null;
                currentFactor.getStyle().objectiveMode = false;
			} 
		}
		//-----------------------------------------------------------------------
		else if (qName.compareToIgnoreCase("EXPLANATION") == 0)	{
			// Blank lines are dropped and the rest joined with no separator; lines are not
			// trimmed, so "Find\n\nsites\n" gives "Findsites" and leading spaces survive.
			Vector v = splitLines(text.toString());

			String zeile = "";
			for (int i=0,m=v.size();i<m;i++) {
				zeile += (String)v.get(i);
			}
			decisionInfo.setGoal(zeile);
		}
		//-----------------------------------------------------------------------
		else if (qName.compareToIgnoreCase("USERWEIGHTS") == 0)	{
			// Only non-blank lines count; each becomes one row of numbers, read according to the
			// format.
			Vector zeilen = splitLines(text.toString());

    		double[][] userweights = null;
    		if (zeilen.size()>0) {

				Vector vv = new Vector();

				for (int i=0,m=zeilen.size();i<m;i++) {
				    String zeile = (String)zeilen.get(i);
				    if (format==DecisionDocument.METHOD_AHP) {
    					// AHP rows are tab separated; a cell that fails to parse is skipped, so
    					// the row gets shorter rather than failing.
    					String[] strTab = zeile.split("\t");

    					Vector wertzeile = new Vector();
    					for (int k=0;k<strTab.length;k++) {
    					    try {
        						wertzeile.add(Double.valueOf(Double.parseDouble(strTab[k])));
    						} catch (Exception ex) {;}
    					}
    					vv.add(wertzeile);
				    } else if (format==DecisionDocument.METHOD_SWP) {
					   	Vector wertzeile = new Vector();
    					try {
    					    // SWP expects one number per line; a bad line is logged and still adds
    					    // an empty row, keeping row positions aligned with factors.
    					    wertzeile.add(Double.valueOf(Double.parseDouble(zeile)));
					   	} catch (NumberFormatException ex) {
					   		System.out.println("ERROR: Corrupt weights in the USERWEIGHTS field!!!");
					   	}
					   	vv.add(wertzeile);
				    }
				}
				if (format==DecisionDocument.METHOD_AHP) {

					// The AHP matrix is square with side equal to the row count, so each row needs
					// at least that many numbers; extra cells are ignored. Three lines of three
					// values give a 3x3 matrix.
					userweights = new double[vv.size()][vv.size()];
					for (int i=0,m=vv.size();i<m;i++) {
					   for (int k=0;k<vv.size();k++)
					   	userweights[i][k] = ((Double)((Vector)vv.get(i)).get(k)).doubleValue();
				    }
				} else if (format==DecisionDocument.METHOD_SWP) {
				    // The SWP result is an n x 1 column; an empty row keeps the array default 0.0,
				    // so "0.4", "abc", "0.6" gives {{0.4},{0.0},{0.6}}.
				    userweights = new double[vv.size()][1];
				    for (int i=0,m=vv.size();i<m;i++) {
				    	   if (!((Vector)vv.get(i)).isEmpty())
				    	   userweights[i][0] = ((Double)((Vector)vv.get(i)).get(0)).doubleValue();
				    }
			   }
    		}

    		// Weights are set only when a non-blank line existed and the format is AHP or SWP;
    		// otherwise the document keeps its earlier value.
    		if (userweights!=null) {
				decisionInfo.setUserWeights(userweights);
    		}
		}
		//-----------------------------------------------------------------------
		else if (qName.compareToIgnoreCase("POLYGON") == 0)	polygons.add(currentPolygon);
		else if (qName.compareToIgnoreCase("identifier") == 0) {
			// Metadata text elements store the buffer that startElement cleared at their opening
			// tag. These names are matched whatever their parent is, so they need an open METADATA
			// record.
			metadata.visible = false;
			metadata.identifier = text.toString();
		} else if (qName.compareToIgnoreCase("parentidentifier") == 0)	{
			metadata.visible = false;
			metadata.parentIdentifier = text.toString();
		} else if (qName.compareToIgnoreCase("language") == 0) {
			metadata.visible = false;
			metadata.language = text.toString();
		} else if (qName.compareToIgnoreCase("type") == 0) {
			metadata.visible = false;
			// valid is true after METADATA start and after each contactAddress end, and false
			// inside contactAddress, so a type inside an address fills slot 0 of the address array
			// instead of the record's type.
			if (metadata.valid)
				metadata.type = text.toString();
			else
				metadata.temporalFields[0] = text.toString();
		} else if (qName.compareToIgnoreCase("title") == 0) {
			metadata.visible = false;
			metadata.title = text.toString();
		} else if (qName.compareToIgnoreCase("abstract") == 0) {
			metadata.visible = false;
			metadata.abstractText = text.toString();
		} else if (qName.compareToIgnoreCase("keyword") == 0) {
			metadata.visible = false;
			// locked is set by the enclosing keywords element: for the topic vocabulary a keyword
			// joins the plain list; otherwise it is stored as a fresh {keyword, vocabulary} pair,
			// copied so later reuse of defaultTags leaves stored pairs unchanged.
			if (metadata.locked) 
				metadata.keywords.add(text.toString());
			else {
				metadata.defaultTags[0] = text.toString();
				metadata.keywordsWithVocabulary.add(new String[]{new String(metadata.defaultTags[0]), new String(metadata.defaultTags[1])});
			}
		}
		else if (qName.compareToIgnoreCase("contactAddress") == 0)	{
			metadata.visible = false;
			// Appends the six-slot array filled by type, address, postalcode, city,
			// administrativearea and country; contactAddress start allocates a new array, so each
			// address stays separate.
			metadata.contactAddresses.add(metadata.temporalFields);
			metadata.valid = true;
		} else if (qName.compareToIgnoreCase("address") == 0) {
			// Address parts go to fixed slots 1 to 5 of the current address array.
			metadata.temporalFields[1] = text.toString();
		} else if (qName.compareToIgnoreCase("postalcode") == 0) {
			metadata.temporalFields[2] = text.toString();
		} else if (qName.compareToIgnoreCase("city") == 0) {
			metadata.temporalFields[3] = text.toString();
		} else if (qName.compareToIgnoreCase("administrativearea") == 0) {
			metadata.temporalFields[4] = text.toString();
		} else if (qName.compareToIgnoreCase("country") == 0) {
			metadata.temporalFields[5] = text.toString();
		} else if (qName.compareToIgnoreCase("name") == 0) {
			metadata.contactName = text.toString();
		} else if (qName.compareToIgnoreCase("organization") == 0) {
			metadata.organization = text.toString();
		} else if (qName.compareToIgnoreCase("position") == 0) {
			metadata.position = text.toString();
		} else if (qName.compareToIgnoreCase("voice") == 0)	{
			metadata.voice = text.toString();
		} else if (qName.compareToIgnoreCase("fax") == 0) {
			metadata.fax = text.toString();
		} else if ((qName.compareToIgnoreCase("email") == 0))	{
			metadata.email = text.toString();
		} else if ((qName.compareToIgnoreCase("role") == 0)) {
			metadata.contactRole = text.toString();
		} else if ( (qName.compareToIgnoreCase("history") == 0)) {
			metadata.history.add(text.toString());
		} else if ( (qName.compareToIgnoreCase("fees") == 0)) {
			metadata.fees = text.toString();
		} else if ( (qName.compareToIgnoreCase("constraints") == 0))	{
			// constraints start allocated this pair with the type attribute in slot 1; the text
			// fills slot 0 before the pair is appended.
			metadata.cursorKeys[0] = text.toString();
			metadata.constraints.add(metadata.cursorKeys);
		} else if ( (qName.compareToIgnoreCase("rights") == 0))	{
			metadata.rights.add(text.toString());
		} else if ((qName.compareToIgnoreCase("license") == 0))	{
			metadata.licenses.add(text.toString());
		} else if (qName.compareToIgnoreCase("wkt") == 0) {
			metadata.wkt = text.toString();
		} else if (qName.compareToIgnoreCase("proj4") == 0) {
			metadata.proj4 = text.toString();
		} else if (qName.compareToIgnoreCase("srsid") == 0) {
			metadata.srsId = text.toString();
		} else if (qName.compareToIgnoreCase("srid") == 0) {
			metadata.srid = text.toString();
		} else if (qName.compareToIgnoreCase("authid") == 0) {
			metadata.authId = text.toString();
		} else if (qName.compareToIgnoreCase("description") == 0) {
			// Any description element in the metadata is stored as the CRS description.
			metadata.crsDescription = text.toString();
		} else if (qName.compareToIgnoreCase("projectionacronym") == 0)	{
			metadata.projectionAcronym = text.toString();
		} else if (qName.compareToIgnoreCase("ellipsoidacronym") == 0) {
			metadata.ellipsoidAcronym = text.toString();
		} else if ((qName.compareToIgnoreCase("geographicflag") == 0))	{
			metadata.geographicFlag = text.toString();
		} else if (qName.compareToIgnoreCase("start") == 0){
			// start and end are read only after a temporal element set the deleted flag.
			// "1-2-3T4:5" gives time "4:5", year "1", month "2", day "3".
			if (metadata.deleted) {
				String temporal = text.toString();
				// replace removes every Z, not only a trailing one.
				if (temporal.contains("Z")) 
					temporal = temporal.replace("Z", "");
				if (temporal != "" && temporal.contains("T") && temporal.contains("-")) {
					String[] datetime = temporal.split("T");
					String[] date;
					// With nothing after the T, split yields one part, e.g. "1-2-3T" gives
					// ["1-2-3"]; the undivided date then has length 1 and no field is set.
					if (datetime.length > 1) {
						metadata.temporalTime = datetime[1];
						date = datetime[0].split("-");
					} else
						date = datetime;
					if (date.length > 2) {
						metadata.temporalYear = date[0];
						metadata.temporalMonth = date[1];
						metadata.temporalDay = date[2];
					}
				}
			}
		} else if (qName.compareToIgnoreCase("end") == 0) {
			// Same parsing as start, written to the note and the start, end and range fields:
			// "1-2-3T4:5" gives note "4:5", then "1", "2", "3".
			if (metadata.deleted) {
				String temporal = text.toString();
				if (temporal.contains("Z")) 
					temporal = temporal.replace("Z", "");
				if (temporal != "" && temporal.contains("T") && temporal.contains("-")) {
					String[] datetime = temporal.split("T");
					String[] date;
					if (datetime.length > 1) {
						metadata.temporalNote = datetime[1];
						date = datetime[0].split("-");
					} else
						date = datetime;
					if (date.length > 2) {
						metadata.temporalStart = date[0];
						metadata.temporalEnd = date[1];
						metadata.temporalRange = date[2];
					}
				}
			}
		}
		//-----------------------------------------------------------------------
		else if(qName.compareToIgnoreCase("GEOFACTORVIEWOBJECT") == 0) {
			// Closing a factor moves a copy of its metadata into source and clears the record, so
			// the next factor cannot inherit it.
			if(metadata != null) {
				currentFactor.source = metadata.copy();
				metadata = null;
			}
		}
		
	}
	//==================================================================================
	@SneakyThrows
	  public void parseFile(DefaultHandler handler,String sFileName) {
		File fURL = null;

			fURL = new File(sFileName);
			// An unreadable file is logged and skipped without an exception.
			if(!fURL.canRead()) {
				System.out.println("Cann not read "+sFileName);
				return;
			}

    try {
      // Use the default (non-validating) parser
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // No DTD validation is done; the document is only checked for being well formed.
      factory.setValidating(false);
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Parse the input
      SAXParser saxParser = factory.newSAXParser();
	  	// The parser calls startElement, characters and endElement on the given handler as it
	  	// reads.
	  	saxParser.parse(fURL,handler);
    }
    catch (Throwable t) {
			// Any Throwable, including a runtime error from a handler callback, is printed and
			// replaced by a generic checked Exception that @SneakyThrows lets escape without a
			// throws clause.
			t.printStackTrace();
			System.out.println(sFileName+": General error in XML-structure !");
			throw new Exception("Invalid decision info file");
    }
  }
	//==================================================================================
	public void startElement(String uri, String LocalName, String qName,
			Attributes attributes) {
		// Each opening tag clears the buffer, so at an end tag the buffer holds only text after
		// the last opening tag; for an element with children that is just the trailing text.
		text = new StringBuffer();

		// The root element overrides the format taken from the extension and records it on the
		// document.
		if (qName.compareToIgnoreCase("AHP_METAINFO") == 0)
		{
			format = DecisionDocument.METHOD_AHP;
			decisionInfo.method = format;
		} else if (qName.compareToIgnoreCase("SWP_METAINFO") == 0)
		{
			format = DecisionDocument.METHOD_SWP;
			decisionInfo.method = format;
		} else if (qName.compareToIgnoreCase("DATE") == 0)
		{
			// Attributes.getValue returns null for an absent attribute, so missing year, month or
			// day give null entries.
			String[] date = null;
			date = new String[3];

			String year = attributes.getValue("year");
			date[0] = year;

			String month = attributes.getValue("month");
			date[1] = month;

			String day = attributes.getValue("day");
			date[2] = day;

			decisionInfo.setDate(date);
		} else if (qName.compareToIgnoreCase("ANALYSTNAME") == 0)
		{
			String analystName = attributes.getValue("name");
			decisionInfo.setEditor(analystName);
		} else if (qName.compareToIgnoreCase("KEYIDENTIFIER") == 0)
		{
			decisionInfo.setKeyword(attributes.getValue("name"));
		} else if (qName.compareToIgnoreCase("FILLGAPS") == 0)
		{
			String value = attributes.getValue("value");
			boolean fillTheGaps = false;
			// The value attribute is required here; only the exact lowercase "true" enables gap
			// filling.
			if (value.equals("true")) fillTheGaps = true;

			decisionInfo.setFillGaps(fillTheGaps);
		} else if (qName.compareToIgnoreCase("OFFSETTING") == 0)
		{
			decisionInfo.setOffsetting(attributes.getValue("value"));
		} else if (qName.compareToIgnoreCase("GEOFACTORVIEWOBJECT") == 0)
		{
			factorNames.add(attributes.getValue("NAME"));
			currentName = attributes.getValue("NAME");

			// Each factor gets its own GeoFactorLayout, so styles are never shared between
			// factors.
			currentFactor = new PlotItem(this, currentName);

			GeoFactorLayout cls = new GeoFactorLayout();
			currentFactor.setStyle(cls);
			factorsByName.put(currentName,currentFactor);

			// The URL attribute becomes the title that buildFactorLayers passes as the
			// user-visible name.
			String val = attributes.getValue("URL");
			currentFactor.setTitle(val);
		} else if (qName.compareToIgnoreCase("GEOFACTORDEFINITION") == 0)
		{
			// Type
			if (attributes.getValue("TYPE")!=null) {
				// Each known TYPE sets one style mode and one item flag; unknown values change
				// nothing.
				String value = attributes.getValue("TYPE");
				if (value.equals("result")) {
					currentFactor.getStyle().decisionMode = true;
					currentFactor.setVisible(true);
				} else if (value.equals("normed")) {
					currentFactor.getStyle().normalizedMode = true;
					currentFactor.setHighlighted(true);
				} else if (value.equals("category")) {
					currentFactor.getStyle().scoredMode = true;
					currentFactor.setEnabled(true);
				} else if (value.equals("targetfunction"))	{
					currentFactor.selected = true;
					currentFactor.getStyle().objectiveMode = true;
				}
			}
			// Fix
			if (attributes.getValue("ISFIXED")!=null) {
				// Values other than "true" or "false" leave the locked flag as it was.
				String value = attributes.getValue("ISFIXED");
				if (value.equals("false"))
					currentFactor.getStyle().locked = false;
				else if (value.equals("true"))
					currentFactor.getStyle().locked = true;
			}

			// Subfolder
			if (attributes.getValue("SUBFOLDER")!=null) {
				String value = attributes.getValue("SUBFOLDER");
				// SUBFOLDER sets the factor description and the document notes; with several
				// factors the notes hold the last one read.
				currentFactor.setDescription(value);
				decisionInfo.setNotes(value);
			}
		} else if (qName.compareToIgnoreCase("CLASSIFICATION") == 0)
		{
			// Double.parseDouble throws on a missing or non-numeric MINVAL or MAXVAL, which
			// parseFile turns into its generic exception.
			double minVal = Double.parseDouble(attributes.getValue("MINVAL"));
			currentFactor.setOffset(minVal);

			double maxVal = Double.parseDouble(attributes.getValue("MAXVAL"));
			currentFactor.setZoom(maxVal);

		    currentFactor.getStyle().minValue =  minVal;
		    currentFactor.getStyle().maxValue =  maxVal;
		} else if (qName.compareToIgnoreCase("TARGETFUNCTION") == 0)
		{
			// Selecting here lets the TARGETFUNCTIONCOORDS end build a curve from the points.
			currentFactor.selected = true;

			int val = 0;
			val = Integer.parseInt(attributes.getValue("NUMBERCLASSES"));
			currentFactor.setLineWidth(val);

			double value = 0;
			value = Double.parseDouble(attributes.getValue("MINVAL"));
			currentFactor.setShift(value);

			value = Double.parseDouble(attributes.getValue("MAXVAL"));
			currentFactor.setScale(value);
		} else if (qName.compareToIgnoreCase("TARGETFUNCTIONCOORDS") == 0)
		{
			// coords is just a container
			Vector key = new Vector();
			// A new vector per coordinates block keeps points of an earlier block out of this
			// curve; POINT3D elements need this start first.
			currentFactor.setPoints(key);

		} else if (qName.compareToIgnoreCase("POINT3D") == 0)
		{
			Point3d point3D = new Point3d();

			double xx = Double.parseDouble(attributes.getValue("X"));
			double yy = Double.parseDouble(attributes.getValue("Y"));
			double zz = Double.parseDouble(attributes.getValue("Z"));
			point3D.x = xx;
			point3D.y = yy;
			point3D.z = zz;
			// Points are kept in document order, the order the curve receives them.
			currentFactor.getPoints().add(point3D);
		} else if (qName.compareToIgnoreCase("POLYGON") == 0)
		{
			// Starting a new vector keeps each polygon's points apart; POINT2D elements need this
			// start first.
			currentPolygon = new Vector();
		} else if (qName.compareToIgnoreCase("POINT2D") == 0)
		{
			Point2D.Double pt2D = new Point2D.Double();

			pt2D.x = Double.parseDouble(attributes.getValue("X"));
			pt2D.y = Double.parseDouble(attributes.getValue("Y"));

			currentPolygon.add(pt2D);
		} else if (qName.compareToIgnoreCase("METADATA") == 0)
		{
			// A fresh record per METADATA element; valid starts true so a type element outside an
			// address fills the record's type.
			metadata = new MetadataRecord();
			if (metadata.visible) metadata.abstractText = text.toString();
			metadata.valid = true;
		} else if (qName.compareToIgnoreCase("identifier") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		}  else if (qName.compareToIgnoreCase("parentidentifier") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("language") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("type") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("title") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		}  else if (qName.compareToIgnoreCase("abstract") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("keywords") == 0)
		{
			String vgl = attributes.getValue("vocabulary");
			// The vocabulary attribute is required. A topic keywords element starts a new
			// collection, replacing the one before it; other vocabularies accumulate.
			if (vgl.equals("gmd:topicCategory")) {
				metadata.keywords = new Vector();
				metadata.locked = true;
			} else {
				if (metadata.keywordsWithVocabulary == null) metadata.keywordsWithVocabulary = new Vector();
				metadata.locked = false;
				// The vocabulary kept in slot 1 is paired with each following keyword at its end
				// tag.
				metadata.defaultTags[1] = vgl;
			}
		} else if (qName.compareToIgnoreCase("keyword") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("contact") == 0)
		{
			// dirty marks that a contact element was seen.
			metadata.dirty = true;
		} else if (qName.compareToIgnoreCase("contactAddress") == 0)
		{
			// A new six-slot address array, and valid false so type elements fill its slot 0.
			metadata.temporalFields = new String[6];
			metadata.valid = false;
		}  else if (qName.compareToIgnoreCase("name") == 0)
		{
			if (metadata.dirty) {
				text = new StringBuffer();
				elements.removeAllElements();
			}
		}  else if (qName.compareToIgnoreCase("organization") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("position") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("voice") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		}  else if (qName.compareToIgnoreCase("fax") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		}  else if (qName.compareToIgnoreCase("email") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		}  else if (qName.compareToIgnoreCase("role") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("link") == 0)
		{
			// Link attributes fill seven fixed slots: name, type, url, description, format,
			// mimeType, size; absent ones stay null, and each link gets its own array.
			metadata.extentFields = new String[7];
			String name = attributes.getValue("name");
			metadata.extentFields[0] = name;
			String type = attributes.getValue("type");
			metadata.extentFields[1] = type;
			String url = attributes.getValue("url");
			metadata.extentFields[2] = url;
			String description = attributes.getValue("description");
			metadata.extentFields[3] = description;
			String format = attributes.getValue("format");
			metadata.extentFields[4] = format;
			String mimetype = attributes.getValue("mimeType");
			metadata.extentFields[5] = mimetype;
			String size = attributes.getValue("size");
			metadata.extentFields[6] = size;
			metadata.links.add(metadata.extentFields);
		} else if (qName.compareToIgnoreCase("history") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("fees") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("constraints") == 0)
		{
			String type = attributes.getValue("type");
			// A fresh pair per constraints element, with its type in slot 1.
			metadata.cursorKeys = new String[2];
			metadata.cursorKeys[1] = type;
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("rights") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("license") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("crs") == 0)
		{
			// published marks that a crs element was seen; it gates the buffer reset for
			// description.
			metadata.published = true;
		} else if (qName.compareToIgnoreCase("wkt") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("proj4") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("srsid") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("srid") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("authid") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("description") == 0)
		{
			if (metadata.published) {
				text = new StringBuffer();
				elements.removeAllElements();
			}
		} else if (qName.compareToIgnoreCase("projectionacronym") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("ellipsoidacronym") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("geographicflag") == 0)
		{
			text = new StringBuffer();
			elements.removeAllElements();
		} else if (qName.compareToIgnoreCase("spatial") == 0)
		{
			String dims = attributes.getValue("dimensions");
			// An absent or non-numeric dimensions attribute leaves spatialDimensions unchanged.
			try { metadata.spatialDimensions = Integer.parseInt(dims); } catch (Exception npe) {}
			String minz = attributes.getValue("minz");
			try { minz=  attributes.getValue("minz"); } catch (Exception npe) {}
			String maxz = attributes.getValue("maxz");
			try { maxz = attributes.getValue("maxz"); } catch (Exception npe) {}
			String miny = attributes.getValue("miny");
			try { miny = attributes.getValue("miny"); } catch (Exception npe) {}
			String maxy = attributes.getValue("maxy");
			try { maxy = attributes.getValue("maxy"); } catch (Exception npe) {}
			String minx = attributes.getValue("minx");
			try { minx = attributes.getValue("minx"); } catch (Exception npe) {}
			String maxx = attributes.getValue("maxx");
			try { maxx = attributes.getValue("maxx"); } catch (Exception npe) {}
		} else if (qName.compareToIgnoreCase("temporal") == 0)
		{
			// deleted marks the record as having a temporal element, which enables start and end
			// parsing.
			metadata.deleted = true;
		} else if (qName.compareToIgnoreCase("start") == 0)
		{
			if (metadata.deleted) {
				text = new StringBuffer();
				elements.removeAllElements();
			}
		} else if (qName.compareToIgnoreCase("end") == 0)
		{
			if (metadata.deleted) {
				text = new StringBuffer();
				elements.removeAllElements();
			}
		}
	}
  
	//==================================================================================
	private static Vector splitLines(String z) {
		// Splits on "\n" only and drops lines that are blank after trim; kept lines are not
		// trimmed, so a CRLF file leaves a carriage return at their end.
		Vector v = new Vector();
		String[] ss = z.split("\n");
		for (int i=0;i<ss.length;i++)
			if (ss[i].trim().length()>0)
				v.add(ss[i]);

		return v;
	}
}
