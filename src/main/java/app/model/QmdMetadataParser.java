/*
 * Reads a QMD file as XML through SAX and fills one MetadataRecord, returned by getMetadata. The
 * constructor parses only when the path's extension is qmd, ignoring case. startElement clears the
 * shared text buffer, sets context flags on the record (locked, dirty, published, deleted, valid)
 * and captures elements carried only in attributes. characters appends text, and endElement copies
 * the buffer into the field chosen by the tag name, using those flags to route tags that appear in
 * several places. Tags are matched on the qualified name, ignoring case.
 */
package app.model;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.ui2.FileNameUtils;
import contour.MetadataRecord;

// parse QMD metadata-file
// text is accumulated over start/end tags

public class QmdMetadataParser extends DefaultHandler
{
	/**
	 * Every start tag replaces this buffer, so at an end tag it holds only text since the latest
	 * start tag; an element with children therefore sees only text from its last child onward.
	 */
	private StringBuffer text=new StringBuffer();
	/**
	 * The one record filled by all callbacks; flags on it also carry parse state between tags.
	 */
	private MetadataRecord metadata=new MetadataRecord();
	
	public QmdMetadataParser(String filePath)
	{
		// is this qmd?
		String ext=FileNameUtils.getExtension(filePath);
		// Any other extension skips parsing, and valid is left as the record was created.
		if(ext.compareToIgnoreCase("qmd")==0)
		{
			System.out.println("Parsing "+filePath);
			try
			{
				parseFile(this,filePath);
			}
			catch(Exception e)
			{
				// A failure inside parseFile leaves the constructor here, so valid is not set to
				// true.
				throw e;
			}
			// Also reached when parseFile found the file unreadable, since that case only prints a
			// message.
			this.metadata.valid=true;
		}
	}
	
	/**
	 * SAX may split one text run into several calls, so chunks are appended rather than assigned.
	 */
	@Override
	public void characters(char[] buffer,int offset,int length)
	{
	this.text=this.text.append(buffer,offset,length);
	}
	
	@Override
	public void endElement(String uri,String localname,String name)
	{
		// Each matched name stores the buffer as a string; names with no branch, such as contact
		// or link, leave the record unchanged here.
		if(name.compareToIgnoreCase("identifier")==0)
			this.metadata.identifier=this.text.toString();
			else
			if(name.compareToIgnoreCase("parentidentifier")==0)
				this.metadata.parentIdentifier=this.text.toString();
			else
			if(name.compareToIgnoreCase("language")==0)
				this.metadata.language=this.text.toString();
			else
			if(name.compareToIgnoreCase("type")==0)
				{
					// Inside a contactAddress, where startElement cleared valid, type goes to slot
					// 0 of the address fields instead of the record type.
					if(metadata.valid) this.metadata.type=this.text.toString();
					 else  this.metadata.temporalFields[0]=this.text.toString();
				}
			else
			if(name.compareToIgnoreCase("title")==0)
				this.metadata.title=this.text.toString();
			else
			if(name.compareToIgnoreCase("abstract")==0)
				this.metadata.abstractText=this.text.toString();
			else
			if(name.compareToIgnoreCase("keyword")==0)
				{
					// locked is set for keywords groups with the gmd:topicCategory vocabulary,
					// whose keywords go to the plain list; other keywords pair their text with the
					// vocabulary held in defaultTags[1].
					if(this.metadata.locked)
						this.metadata.keywords.add(this.text.toString());
					else
						{
							this.metadata.defaultTags[0]=this.text.toString();
							// A fresh two-element array for each keyword, so pairs already in the
							// list do not change when defaultTags is updated later.
							String [] pair={new String(this.metadata.defaultTags[0]),new String(this.metadata.defaultTags[1])};
							this.metadata.keywordsWithVocabulary.add(pair);
						}
				}
			else
			if(name.compareToIgnoreCase("contactAddress")==0)
				{
					// Adds the array made at this address's start tag, holding type, address,
					// postal code, city, administrative area and country in slots 0 to 5; valid is
					// restored for later type tags.
					this.metadata.contactAddresses.add(this.metadata.temporalFields);
					this.metadata.valid=true;
				}
			else
			 if(name.compareToIgnoreCase("address")==0)
					this.metadata.temporalFields[1]=this.text.toString();
			else
			 if(name.compareToIgnoreCase("postalcode")==0)
					this.metadata.temporalFields[2]=this.text.toString();
			else
			 if(name.compareToIgnoreCase("city")==0)
					this.metadata.temporalFields[3]=this.text.toString();
			else
			 if(name.compareToIgnoreCase("administrativearea")==0)
					this.metadata.temporalFields[4]=this.text.toString();
			else
			 if(name.compareToIgnoreCase("country")==0)
					this.metadata.temporalFields[5]=this.text.toString();
			else
			 if(name.compareToIgnoreCase("name")==0)
				this.metadata.contactName=this.text.toString();
			else
			 if(name.compareToIgnoreCase("organization")==0)
					this.metadata.organization=this.text.toString();
			else
			 if(name.compareToIgnoreCase("position")==0)
					this.metadata.position=this.text.toString();
			else
			 if(name.compareToIgnoreCase("voice")==0)
					this.metadata.voice=this.text.toString();
			else
			 if(name.compareToIgnoreCase("fax")==0)
					this.metadata.fax=this.text.toString();
			else
			 if(name.compareToIgnoreCase("email")==0)
					this.metadata.email=this.text.toString();
			else
			 if(name.compareToIgnoreCase("role")==0)
					this.metadata.contactRole=this.text.toString();
			else
			 if(name.compareToIgnoreCase("history")==0)
					this.metadata.history.add(this.text.toString());
			else
			 if(name.compareToIgnoreCase("fees")==0)
					this.metadata.fees=this.text.toString();
			else
			 if(name.compareToIgnoreCase("constraints")==0)
					{
						// Slot 1 already holds the type attribute from the start tag, so each
						// constraint is stored as its text and its type.
						this.metadata.cursorKeys[0]=this.text.toString();
						this.metadata.constraints.add(this.metadata.cursorKeys);
					}
			else
			 if(name.compareToIgnoreCase("rights")==0)
					this.metadata.rights.add(this.text.toString());
			else
			 if(name.compareToIgnoreCase("license")==0)
					this.metadata.licenses.add(this.text.toString());
			else
			 if(name.compareToIgnoreCase("wkt")==0)
					this.metadata.wkt=this.text.toString();
			else
			 if(name.compareToIgnoreCase("proj4")==0)
					this.metadata.proj4=this.text.toString();
			else
			 if(name.compareToIgnoreCase("srsid")==0)
					this.metadata.srsId=this.text.toString();
			else
			 if(name.compareToIgnoreCase("srid")==0)
					this.metadata.srid=this.text.toString();
			else
			 if(name.compareToIgnoreCase("authid")==0)
					this.metadata.authId=this.text.toString();
			else
			 if(name.compareToIgnoreCase("description")==0)
					this.metadata.crsDescription=this.text.toString();
			else
			 if(name.compareToIgnoreCase("projectionacronym")==0)
					this.metadata.projectionAcronym=this.text.toString();
			else
			 if(name.compareToIgnoreCase("ellipsoidacronym")==0)
					this.metadata.ellipsoidAcronym=this.text.toString();					 
					
			else
			 if(name.compareToIgnoreCase("geographicflag")==0)
					this.metadata.geographicFlag=this.text.toString();
			 
		else
		if(name.compareToIgnoreCase("start")==0)
		{
			// deleted is set once a temporal tag starts, so start and end tags only parse stamps
			// after that point.
			if(this.metadata.deleted)
			{
				// temporal>start: date and optional time
				String stamp=this.text.toString();
				// A stamp of the form YYYY-MM-DDThh:mm:ssZ drops its Z, must contain T and a
				// hyphen, splits at T into date and time, and the date then splits at each hyphen
				// into year, month and day.
				if(stamp.contains("Z"))
					stamp=stamp.replace("Z","");
				if((stamp!="")&&(stamp.contains("T"))&&(stamp.contains("-")))
				{
					String [] timesurface=stamp.split("T");
					String [] dsurface=timesurface;
					if(timesurface.length>1)
					{
							metadata.temporalTime=timesurface[1];
							dsurface=timesurface[0].split("-");
					}
							// With no text after T, split drops the empty tail, so the date is
							// never split and no date fields change.
							if(dsurface.length>2)
							{
									metadata.temporalYear=dsurface[0];
									metadata.temporalMonth=dsurface[1];
									metadata.temporalDay=dsurface[2];
							}
				}						
			}
		}
		else
		if(name.compareToIgnoreCase("end")==0)
		{
				if(this.metadata.deleted)
				{
							// temporal>end: date and optional time
				String stamp=this.text.toString();
				if(stamp.contains("Z"))
					stamp=stamp.replace("Z","");
				if((stamp!="")&&(stamp.contains("T"))&&(stamp.contains("-")))
				{
					String [] timesurface=stamp.split("T");
					String [] dsurface=timesurface;
					if(timesurface.length>1)
					{
							// Same stamp handling as for start, but the time goes to temporalNote
							// and the three date parts go to temporalStart, temporalEnd and
							// temporalRange.
							metadata.temporalNote=timesurface[1];
							dsurface=timesurface[0].split("-");
					}
							if(dsurface.length>2)
							{
									metadata.temporalStart=dsurface[0];
									metadata.temporalEnd=dsurface[1];
									metadata.temporalRange=dsurface[2];
							}
				}				
			}
		}			
	} // end of endelement	
	
	/**
	 * Parses filePath with target as the SAX handler; the constructor passes itself.
	 */
	public void parseFile(DefaultHandler target,String filePath)
	{
		try
		{
			File f=new File(filePath);
			// An unreadable file is only reported, so the call returns normally with nothing
			// parsed.
			if(f.canRead())
				{
					try
					{
						SAXParserFactory factory=SAXParserFactory.newInstance();
						factory.setValidating(false);
						// Turns off loading of external DTDs and resolving of external general and
						// parameter entities; a factory that does not recognise one of these
						// features throws, which ends in the catch below.
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);	
						factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
						SAXParser parser=factory.newSAXParser();
						parser.parse(f,target);					
					}
					catch(Throwable t)
					{
						// Any failure here, including exceptions thrown from the handler callbacks
						// during parse, is printed and replaced by a plain Exception, which the
						// outer catch rethrows.
						t.printStackTrace();
						System.out.println(filePath+": General error in XML-structure !");
						throw new Exception("Invalid qmd file");
					}			
				}
			else
				System.out.println("Cann not read "+filePath);
		}
		catch(Throwable t)
		{
			// passes checked exceptions on without declaring them
			throw rethrow(t);
		}
	}

	/**
	 * The cast to T is erased at run time and callers infer T as an unchecked type, so any
	 * Throwable, checked or not, leaves through a method that declares none; the return type only
	 * lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	@Override
	public void startElement(String uri,String localName,String name,Attributes attributes)
	{
		this.text=new StringBuffer();
		if(name.compareToIgnoreCase("identifier")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("parentidentifier")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("language")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("type")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("title")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("abstract")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("keywords")==0)
				{
						// A keywords element needs a vocabulary attribute, since equals is called
						// on it. A topic keywords element replaces its list, so only the last
						// topic group survives; other vocabularies accumulate.
						String vocab=attributes.getValue("vocabulary");
						// Chooses which list endElement fills for the keyword tags in this group.
						if(vocab.equals("gmd:topicCategory"))
							{
								this.metadata.locked=true;
								this.metadata.keywords=new Vector();
							}
						else				
							{
								this.metadata.locked=false;
								// Created only when missing, so pairs from earlier non-topic
								// groups are kept.
								if(this.metadata.keywordsWithVocabulary==null) this.metadata.keywordsWithVocabulary=new Vector();
								this.metadata.defaultTags[1]=vocab;								
							}
				}
		else
		if(name.compareToIgnoreCase("keyword")==0)
			{
				this.text=new StringBuffer();
			}
		else		
		if(name.compareToIgnoreCase("contact")==0)
			{
					// dirty is set from the first contact tag on and is not cleared by this
					// handler.
					this.metadata.dirty=true;			
			}
		else					
		if(name.compareToIgnoreCase("contactAddress")==0)
			{
	 			// A new array for each address keeps stored addresses from sharing slots; clearing
	 			// valid routes type into slot 0.
	 			this.metadata.temporalFields=new String[6];
				this.metadata.valid=false;
			}
		else
		if(name.compareToIgnoreCase("name")==0)
			{
				if(this.metadata.dirty) this.text=new StringBuffer();
			}
		else
		if(name.compareToIgnoreCase("organization")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("position")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("voice")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("fax")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("email")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("role")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("link")==0)
			{
				// A link is taken only from its attributes: name, type, url, description, format,
				// mimeType and size go to slots 0 to 6, with null for any absent attribute, and
				// the array is added at once.
				this.metadata.extentFields=new String[7];
				String v=attributes.getValue("name");
				this.metadata.extentFields[0]=v;
				v=attributes.getValue("type");
				this.metadata.extentFields[1]=v;
				v=attributes.getValue("url");
				this.metadata.extentFields[2]=v;
				v=attributes.getValue("description");
				this.metadata.extentFields[3]=v;					
				v=attributes.getValue("format");
				this.metadata.extentFields[4]=v;
				v=attributes.getValue("mimeType");
				this.metadata.extentFields[5]=v;										
				v=attributes.getValue("size");
				this.metadata.extentFields[6]=v;
				this.metadata.links.add(this.metadata.extentFields);
			}
		else
		if(name.compareToIgnoreCase("history")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("fees")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("constraints")==0)
		{
			String v=attributes.getValue("type");
			this.metadata.cursorKeys=new String[2];
			this.metadata.cursorKeys[1]=v;
			this.text=new StringBuffer();
		}
		else
		if(name.compareToIgnoreCase("rights")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("license")==0)
			this.text=new StringBuffer();
		else
		if(name.compareToIgnoreCase("crs")==0)
			this.metadata.published=true;
		else			
		if(name.compareToIgnoreCase("wkt")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("proj4")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("srsid")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("srid")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("authid")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("description")==0)
			{
				if(this.metadata.published)  this.text=new StringBuffer();
			}
		else				
		if(name.compareToIgnoreCase("projectionacronym")==0)
		{
			this.text=new StringBuffer();
		}
		else				
		if(name.compareToIgnoreCase("ellipsoidacronym")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("geographicflag")==0)
			this.text=new StringBuffer();
		else				
		if(name.compareToIgnoreCase("spatial")==0)
		{
			// Every listed attribute must be present, because a missing one makes parseInt or
			// parseDouble throw, which parseFile turns into an invalid-file error; crs is the only
			// one kept as text.
			String v=attributes.getValue("dimensions");
			this.metadata.spatialDimensions=Integer.parseInt(v);
			v=attributes.getValue("minz");
			this.metadata.minZ=Double.parseDouble(v);
			v=attributes.getValue("maxz");
			this.metadata.maxZ=Double.parseDouble(v);
			v=attributes.getValue("miny");
			this.metadata.minY=Double.parseDouble(v);
			v=attributes.getValue("minx");
			this.metadata.minX=Double.parseDouble(v);
			v=attributes.getValue("maxx");
			this.metadata.maxX=Double.parseDouble(v);
			v=attributes.getValue("crs");
			this.metadata.crs=v;
			v=attributes.getValue("maxy");
			this.metadata.maxY=Double.parseDouble(v);			
		}
		else
		if(name.compareToIgnoreCase("temporal")==0) this.metadata.deleted=true;
		else
		if(name.compareToIgnoreCase("start")==0)
		{
			if(this.metadata.deleted) this.text=new StringBuffer();
		}	
		else
		if(name.compareToIgnoreCase("end")==0)
		{
			if(this.metadata.deleted) this.text=new StringBuffer();
		}
	} // end of start
	/**
	 * Returns the live record, not a copy.
	 */
	public MetadataRecord getMetadata()
	{
		return this.metadata;
	}	
}
