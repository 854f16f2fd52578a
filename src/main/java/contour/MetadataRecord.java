/*
 * Holds a dataset's descriptive metadata (identification, keywords, contact, links, rights and
 * licences, coordinate reference system, spatial extent and time) and writes it out as XML
 * elements. The constructor sets every String field to "" and every list to an empty Vector.
 * writeXml treats "" or an empty list as absent and skips that element, so callers can fill any
 * subset. List entries are either Strings or String[] arrays whose positions writeXml reads by
 * index. copy produces a duplicate whose lists can be edited without affecting the source.
 */
package contour;

import profile.Layer;

import java.io.PrintWriter;
import java.util.Vector;

public class MetadataRecord {

    /**
     * When false, writeXml returns before printing anything.
     */
    public boolean enabled;
    
	public String parentIdentifier;	
	public String identifier;	
	public String title;	
	public String type;	
	public String language;	
	public String abstractText;	
	/**
	 * Plain Strings, all written inside a single keywords element with the fixed topicCategory
	 * vocabulary.
	 */
	public Vector keywords;	
	/**
	 * String[] entries: [0] is the keyword and [1] the vocabulary name; each entry gets its own
	 * keywords element.
	 */
	public Vector keywordsWithVocabulary;	
	public String fees;	
	public Vector licenses;	
	public Vector rights;	
	/**
	 * String[] entries: [0] is the constraint text and [1] becomes its type attribute.
	 */
	public Vector constraints;	
	public String contactName;
	public String contactRole;
	public String organization;
	public String position;
	public String email;
	public String voice;
	public String fax;
	/**
	 * String[] entries that need at least six slots: type, address, postal code, city,
	 * administrative area and country, in that order.
	 */
	public Vector contactAddresses;
	/**
	 * String[] entries that need at least seven slots: name, type, url, description, format,
	 * mimeType and size, each written as an attribute of the same name.
	 */
	public Vector links;
	/**
	 * -1 marks no dimension count; writeXml prints the value as it stands, including -1.
	 */
	public int spatialDimensions;
	public double minZ;
	public double maxZ;
	public double minY;
	public double maxY;
	public double minX;
	public double maxX;
	/**
	 * Written as the crs attribute of the spatial extent; the remaining CRS strings below go into
	 * the spatialrefsys block instead.
	 */
	public String crs;
	public String wkt;
	public String proj4;
	public String srsId;
	public String srid;
	public String authId;
	public String crsDescription;
	public String projectionAcronym;
	public String ellipsoidAcronym;
	public String geographicFlag;
	public String temporalYear;	
	public String temporalMonth;	
	public String temporalDay;	
	public String temporalTime;	
	public String temporalStart;	
	public String temporalEnd;	
	public String temporalRange;	
	public String temporalNote;	
	public Vector history;	
	private Layer layer;

	/**
	 * These status flags are read neither by writeXml nor by copy, and a copy starts with the
	 * constructor's values.
	 */
	public boolean valid;    
    public boolean locked;
    public boolean dirty;
    public boolean published;
    public boolean deleted;
    public boolean visible;
	/**
	 * Fixed-length arrays whose slots start null; copy does not carry them over.
	 */
	public String [] defaultTags;	
	public String [] temporalFields;	
	public String [] extentFields;	
	public String [] cursorKeys;
	
	/**
	 * Every string starts as "" rather than null because writeXml calls equals("") on each one,
	 * which would throw on a null field.
	 */
	public MetadataRecord() {
		
		layer = null;
		valid = true;
		locked = false;
		dirty = false;
		published = false;
		deleted = false;
		visible = true;   
		enabled = true;
		parentIdentifier = "";
		identifier = "";
		title = "";
		type = "";
		language = "";
		abstractText = "";
		keywords = new Vector();
		keywordsWithVocabulary = new Vector();
		fees = "";
		licenses = new Vector();
		rights = new Vector();
		constraints  = new Vector();
		contactName =  "";
		contactRole =  "";
		organization =  "";
		position =  "";
		email =  "";
		voice =  "";
		fax =  "";
		contactAddresses = new Vector();
		links = new Vector();
		spatialDimensions = -1;
		minZ = 0;
		maxZ = 0;
		minY = 0;
		maxY = 0;
	    minX = 0;
	    maxX = 0;
		crs = "";
		wkt =  "";
		proj4 =  "";
		srsId =  "";
		srid =  "";
		authId = "";
		crsDescription = "";
		projectionAcronym =  "";
		ellipsoidAcronym =  "";
		geographicFlag =  "";
		temporalYear =  "";	
		temporalMonth =  "";	
		temporalDay =  "";	
		temporalTime =  "";	
		temporalStart =  "";	
		temporalEnd =  "";	
		temporalRange =  "";	
		temporalNote =  "";	
		history = new Vector();	
		defaultTags = new String [2];	
		temporalFields = new String [6];	
		extentFields = new String [7];	
		cursorKeys = new String [2];   
	}
    
    public void setLayer(Layer layer) {
    	this.layer = layer;
    }
    
    /**
     * The ampersand must be replaced first. Otherwise the entities added by the later steps would
     * be escaped again: "<" would become "&lt;" and then "&amp;lt;".
     */
    private String escapeXml(String in) {
    	
    	in = in.replace("&","&amp;");
    	in = in.replace("<","&lt;");
    	in = in.replace(">","&gt;");
    	in = in.replace("\"","&quot;");
    	in = in.replace("'","&apos;");
    	
    	// Escaping both quote characters lets the same result go inside the double-quoted
    	// attributes below as well as into element text.
    	return in;
    }
    
    /**
     * Prints a run of sibling elements with no enclosing root or XML declaration, so the caller
     * must supply the surrounding element. Strings in the lists must not be null, because they are
     * passed through escapeXml, which calls replace on them.
     */
    public void writeXml(PrintWriter out) 
    {
    	
    	int i;
    	int len;
    	
    	
    	if (!enabled) return;
    	

    	if (!identifier.equals("")) out.println("<identifier>"+escapeXml(identifier)+"</identifier>");
    	if (!parentIdentifier.equals("")) out.println("<parentidentifier>"+escapeXml(parentIdentifier)+"</parentidentifier>");
        if (!language.equals("")) out.println("<language>"+escapeXml(language)+"</language>"); 
        if (!type.equals("")) out.println("<type>"+escapeXml(type)+"</type>"); 
        if (!title.equals("")) out.println("<title>"+escapeXml(title)+"</title>"); 
        if (!abstractText.equals("")) out.println("<abstract>"+escapeXml(abstractText)+"</abstract>"); 
        
        if (!keywords.isEmpty()) {
        	// All plain keywords share one wrapper element.
        	out.println("<keywords vocabulary=\"gmd:topicCategory\">"); 
        	for (i=0,len=keywords.size();i<len;i++) {
        		out.println("<keyword>"+escapeXml((String)keywords.get(i))+"</keyword>"); 
        	}
           	out.println("</keywords>"); 
        }
        
        if (!keywordsWithVocabulary.isEmpty()) {
        	for (i=0,len=keywordsWithVocabulary.size();i<len;i++) {
        		// An entry {"river", "place"} prints <keywords
        		// vocabulary="place"><keyword>river</keyword></keywords>.
        		out.println("<keywords vocabulary=\""+escapeXml(((String[])keywordsWithVocabulary.get(i))[1])+"\""+">"); 
        		out.println("<keyword>"+escapeXml(((String[])keywordsWithVocabulary.get(i))[0])+"</keyword>"); 
              	out.println("</keywords>"); 
        	}
        }

        // The contact block is written when at least one address or any of the seven contact
        // strings is set.
        boolean writeContact = true;
        
        if (contactAddresses.isEmpty() && 
           	contactName.equals("") &&
           	organization.equals("") &&
        	position.equals("") &&
        	email.equals("") &&
        	voice.equals("") &&
        	fax.equals("") &&
           	contactRole.equals(""))
        	writeContact = false;
        
   		if (writeContact) {

   			out.println("<contact>");
           	
           	if (!contactAddresses.isEmpty()) {
        		for (i=0,len=contactAddresses.size();i<len;i++) {
        			out.println("<contactAddress>");
        			// Each address part is skipped when empty, but the array must still hold six
        			// slots, or reading index 5 throws ArrayIndexOutOfBoundsException.
        			if (!((String[])contactAddresses.get(i))[0].equals("")) out.println("<type>"+escapeXml(((String[])contactAddresses.get(i))[0])+"</type>"); 
        			if (!((String[])contactAddresses.get(i))[1].equals("")) out.println("<address>"+escapeXml(((String[])contactAddresses.get(i))[1])+"</address>"); 
        			if (!((String[])contactAddresses.get(i))[2].equals("")) out.println("<postalcode>"+escapeXml(((String[])contactAddresses.get(i))[2])+"</postalcode>"); 
        			if (!((String[])contactAddresses.get(i))[3].equals("")) out.println("<city>"+escapeXml(((String[])contactAddresses.get(i))[3])+"</city>"); 
        			if (!((String[])contactAddresses.get(i))[4].equals("")) out.println("<administrativearea>"+escapeXml(((String[])contactAddresses.get(i))[4])+"</administrativearea>"); 
        			if (!((String[])contactAddresses.get(i))[5].equals("")) out.println("<country>"+escapeXml(((String[])contactAddresses.get(i))[5])+"</country>"); 
        			out.println("</contactAddress>");
        		}   
        	}
           	if (!contactName.equals("")) out.println("<name>"+escapeXml(contactName)+"</name>"); 
           	if (!organization.equals("")) out.println("<organization>"+escapeXml(organization)+"</organization>"); 
        	if (!position.equals("")) out.println("<position>"+escapeXml(position)+"</position>"); 
        	if (!voice.equals("")) out.println("<voice>"+escapeXml(voice)+"</voice>"); 
        	if (!fax.equals("")) out.println("<fax>"+escapeXml(fax)+"</fax>"); 
        	if (!email.equals("")) out.println("<email>"+escapeXml(email)+"</email>"); 
           	if (!contactRole.equals("")) out.println("<role>"+escapeXml(contactRole)+"</role>"); 		
           	out.println("</contact>");
        }
        
        if (!links.isEmpty()) {
       		out.println("<links>");
        	for (i=0,len=links.size();i<len;i++) {
        		   		
        		// All seven attributes are always written, empty ones as name="", so every link
        		// array needs seven slots.
        		out.println("<link"+
        		    " name=\""+escapeXml(((String[])links.get(i))[0])+"\" "+
        		    "type=\""+escapeXml(((String[])links.get(i))[1])+"\" "+
        		    "url=\""+escapeXml(((String[])links.get(i))[2])+"\" "+
        		    "description=\""+escapeXml(((String[])links.get(i))[3])+"\" "+
        		    "format=\""+escapeXml(((String[])links.get(i))[4])+"\" "+
        		    "mimeType=\""+escapeXml(((String[])links.get(i))[5])+"\" "+
        		    "size=\""+escapeXml(((String[])links.get(i))[6])+"\" "+
        		    "></link>"); 
        	}
        	out.println("</links>");
        }
        
        if (!history.isEmpty()) {
        	for (i=0,len=history.size();i<len;i++) {
        		out.println("<history>"+escapeXml((String)history.get(i))+"</history>"); 
        	}
        }
       
        if (!fees.equals("")) out.println("<fees>"+escapeXml(fees)+"</fees>"); 

        if (!constraints.isEmpty()) {
        	for (i=0,len=constraints.size();i<len;i++) {
        		// The type attribute comes from slot 1 and the element text from slot 0.
        		out.println("<constraints type=\""+escapeXml(((String[])constraints.get(i))[1])+"\">"+escapeXml(((String[])constraints.get(i))[0])+"</constraints>"); 
        	}
        }
        
        if (!rights.isEmpty()) {
        	for (i=0,len=rights.size();i<len;i++) {
        		out.println("<rights>"+escapeXml((String)rights.get(i))+"</rights>"); 
        	}
        }
        
        if (!licenses.isEmpty()) {
        	for (i=0,len=licenses.size();i<len;i++) {
        		out.println("<license>"+escapeXml((String)licenses.get(i))+"</license>"); 
        	}
        }        

        // The check covers the nine spatialrefsys fields but not crs; when any one is set, all
        // nine elements are written, empty ones as empty elements.
        boolean crsDef = true;
        if (wkt.equals("") &&
        	proj4.equals("") &&
        	srsId.equals("") &&
        	srid.equals("") &&
        	authId.equals("") &&
        	crsDescription.equals("") &&
        	projectionAcronym.equals("") &&
        	ellipsoidAcronym.equals("") &&
        	geographicFlag.equals(""))
        	
        	crsDef = false;
               
        if (crsDef) {
        	out.println("<crs>");
        	out.println("<spatialrefsys>");
        	out.println("<wkt>"+escapeXml(wkt)+"</wkt>");
        	out.println("<proj4>"+escapeXml(proj4)+"</proj4>");
        	out.println("<srsid>"+escapeXml(srsId)+"</srsid>");
        	out.println("<srid>"+escapeXml(srid)+"</srid>");
        	out.println("<authid>"+escapeXml(authId)+"</authid>");
        	out.println("<description>"+escapeXml(crsDescription)+"</description>");
        	out.println("<projectionacronym>"+escapeXml(projectionAcronym)+"</projectionacronym>");
        	out.println("<ellipsoidacronym>"+escapeXml(ellipsoidAcronym)+"</ellipsoidacronym>");
        	out.println("<geographicflag>"+escapeXml(geographicFlag)+"</geographicflag>");
        	out.println("</spatialrefsys>");
        	out.println("</crs>");
        }
        
        // The extent and its spatial element are written even for a fresh record, which prints
        // dimensions="-1" and bounds such as minx="0.0" through Java's double formatting.
        out.println("<extend>");
       	out.println("<spatial "+
       	"dimensions=\""+spatialDimensions+"\" "+
      	"minx=\""+minX+"\" "+ 
        "maxx=\""+maxX+"\" "+ 
        "miny=\""+minY+"\" "+
        "maxy=\""+maxY+"\" "+
        "minz=\""+minZ+"\" "+
        "maxz=\""+maxZ+"\" "+ 
        "crs=\""+escapeXml(crs)+"\" "+ 
        "/>");
        
        // Any one of the eight temporal fields being non-empty is enough to write the temporal
        // block.
        boolean writeTemporal = true;
        
        if (temporalYear.equals("") && 
        	temporalMonth.equals("") && 
        	temporalDay.equals("") &&  
        	temporalTime.equals("") &&  
        	temporalStart.equals("") && 
        	temporalEnd.equals("") &&  
        	temporalRange.equals("") &&  
        	temporalNote.equals("")  )
            
        	writeTemporal = false;
        
  		if (writeTemporal) {
  			out.println("<temporal>");
  			out.println("<period>");
        	// Start and end are both built from the year, month, day and time fields as
        	// year-month-dayTtimeZ; empty parts keep their separators, so a year alone gives
        	// year--TZ. The other four temporal fields only count toward the check above.
        	out.println("<start>"+escapeXml(temporalYear)+"-"+escapeXml(temporalMonth)+"-"+escapeXml(temporalDay)+"T"+escapeXml(temporalTime)+"Z"+"</start>"); 
        	out.println("<end>"+escapeXml(temporalYear)+"-"+escapeXml(temporalMonth)+"-"+escapeXml(temporalDay)+"T"+escapeXml(temporalTime)+"Z"+"</end>"); 
         	out.println("</period>");
        	out.println("</temporal>");
        }
        
        out.println("</extend>");
        
    }
 
    /**
     * Returns a new record with every String[] entry copied into a fresh array, so the copy's
     * lists can be edited without touching this record. Strings themselves are shared. Status
     * flags, enabled, layer and the tag and field arrays keep constructor defaults in the copy.
     */
    public MetadataRecord copy() {
    	
    	MetadataRecord mr = new MetadataRecord();
 
		mr.parentIdentifier = this.parentIdentifier;	
		mr.identifier = this.identifier;	
		mr.title = this.title;	
		mr.type = this.type;	
		mr.language = this.language;	
		mr.abstractText = this.abstractText;	
		
		// A fresh Vector is made for every list so that adding or removing entries on the copy
		// leaves the source list alone.
		Vector l = new Vector();
		int len = this.keywords.size();
		for (int i = 0;i < len;i++) {
			l.add((String)keywords.get(i));
		}
		mr.keywords = l;		
		
		l = new Vector();
		len = this.keywordsWithVocabulary.size();
		for (int i = 0;i < len;i++) {
	            // Copying each slot into a new array means a change such as s2[1] = "other" on the
	            // copy's entry does not show in the original.
	            String[] s = (String[])keywordsWithVocabulary.get(i);
	            String[] s2 = new String[s.length];
	            for (int j=0;j<s.length;j++) s2[j] = s[j];
	            l.add(s2);
		}
		mr.keywordsWithVocabulary = l; 		
		
		mr.fees = this.fees;	
		
		l = new Vector();
		len = this.licenses.size();
		for (int i = 0;i < len;i++) {
			l.add((String)licenses.get(i));
		}
		mr.licenses = l;
		
		l = new Vector();
		len = this.rights.size();
		for (int i = 0;i < len;i++) {
			l.add((String)rights.get(i));
		}
		mr.rights = l;
		
		l = new Vector();
		len = this.constraints.size();
		for (int i = 0;i < len;i++) {
            String[] s = (String[])constraints.get(i);
            String[] s2 = new String[s.length];
            for (int j=0;j<s.length;j++) s2[j] = s[j];
            l.add(s2);
		}
		mr.constraints = l; 
		
		mr.contactName = this.contactName;
		mr.contactRole = this.contactRole;
		mr.organization = this.organization;
		mr.position = this.position;
		mr.email = this.email;
		mr.voice = this.voice;
		mr.fax = this.fax;
		
		
		l = new Vector();
		len = this.contactAddresses.size();
		for (int i = 0;i < len;i++) {
            String[] s = (String[])contactAddresses.get(i);
            String[] s2 = new String[s.length];
            for (int j=0;j<s.length;j++) s2[j] = s[j];
            l.add(s2);
		}
		mr.contactAddresses = l;
		
		l = new Vector();
		len = this.links.size();
		for (int i = 0;i < len;i++) {
            String[] s = (String[])links.get(i);
            String[] s2 = new String[s.length];
            for (int j=0;j<s.length;j++) s2[j] = s[j];
            l.add(s2);
		}
		mr.links = l;
		
		// Primitives are copied by value; the strings are shared, and because Strings are
		// immutable, reassigning a field on either record does not affect the other.
		mr.spatialDimensions = this.spatialDimensions;
		mr.minZ = this.minZ;
		mr.maxZ = this.maxZ;
		mr.minY = this.minY;
		mr.maxY = this.maxY;
	    mr.minX = this.minX;
	    mr.maxX = this.maxX;
		mr.crs = this.crs;
		mr.wkt = this.wkt;
		mr.proj4 = this.proj4;
		mr.srsId = this.srsId;
		mr.srid = this.srid;
		mr.authId = this.authId;
		mr.crsDescription = this.crsDescription;
		mr.projectionAcronym = this.projectionAcronym;
		mr.ellipsoidAcronym = this.ellipsoidAcronym;
		mr.geographicFlag = this.geographicFlag;
		mr.temporalYear = this.temporalYear;	
		mr.temporalMonth = this.temporalMonth;	
		mr.temporalDay = this.temporalDay;
		mr.temporalTime = this.temporalTime;
		mr.temporalStart = this.temporalStart;
		mr.temporalEnd = this.temporalEnd;
		mr.temporalRange = this.temporalRange;
		mr.temporalNote = this.temporalNote;
		
		l = new Vector();
		len = this.history.size();
		for (int i = 0;i < len;i++) {
			l.add((String)history.get(i));
		}
		mr.history = l;
	  
	  return mr;
	  
    }

}
