/*
 * Parses a project file with SAX during construction and records the URL of its SVP_FILE element
 * in MainApp.referencedProject. The constructor calls parseFile with this handler only for a
 * .gsipr extension. parseFile runs a non-validating parser over a readable file, and SAX then
 * calls startElement for each element.
 */
package app.model;

import app.ui2.CipherStreams;

import app.ui2.FileNameUtils;

import app.MainApp;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for project files. It acts only on the URL attribute of SVP_FILE elements, which it
 * stores in MainApp.referencedProject.
 */
public class ProjectXmlHandler extends DefaultHandler 
{ private StringBuffer text=new StringBuffer();
  private Vector items=new Vector();
  private CipherStreams cipher=null;
  
  public ProjectXmlHandler(String url)
  { String s=FileNameUtils.getExtension(url);
    // The extension match is case-insensitive; with any other extension, nothing is parsed.
    if (s.compareToIgnoreCase("gsipr")==0)
    { System.out.println("Parsing "+url+" start");    
        
		  parseFile(this, url);
  	}
  }

  public void parseFile(DefaultHandler oHandler, String sURI) 
  { SAXParserFactory factory=null;
    SAXParser parser=null;
  
    try 
    { File oFile=new File(sURI);
      // An unreadable file only prints a message, and the constructor then returns normally.
      if (oFile.canRead()) 
      { try 
         { factory=SAXParserFactory.newInstance();
           factory.setValidating(false);
           // no external entities or DTDs from project files
           factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           parser=factory.newSAXParser();
           parser.parse(oFile, oHandler);
         } 
         catch (Throwable t) 
         {t.printStackTrace();
          System.out.println(sURI+": General error in XML-structure !");
          // Any parse failure is printed and replaced by this exception. The outer catch passes it
          // to sneakyThrow, so it leaves the constructor even though neither method declares it.
          throw new Exception("Invalid project file");
         }
      }else { System.out.println("Cann not read "+sURI); } 

    } catch (Throwable t) { throw ProjectXmlHandler.<RuntimeException>sneakyThrow(t); }
  }
  
  // rethrows the original throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  { throw (T)t;
  }
  
  @Override
  public void startElement(String sNamespaceURI, String sLocalName, String sQName, Attributes oAttributes)
  { String svpFileURL=null;
    // The buffer is replaced at each element start, and nothing appends to it.
    text=new StringBuffer();
    
    // Matched case-insensitively; with several SVP_FILE elements, the last one in document order
    // wins.
    if (sQName.compareToIgnoreCase("SVP_FILE")==0) 
    { svpFileURL=oAttributes.getValue("URL");
      svpFileURL=svpFileURL.replaceAll("file://","");
      MainApp.referencedProject=svpFileURL;
    }
  }
  
  @Override
  public void endElement(String namespaceURI, String localName, String qName) 
  { 
  }
}
