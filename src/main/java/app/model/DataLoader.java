/*
 * Reads delimited text tables and attaches their contents to QuabebexProfile objects held in a
 * caller-supplied Hashtable keyed by profile name. Only loadPoints creates profiles, from name and
 * x, y, z columns. loadSecondDataFile, loadParameterFile and loadTable look up names already in
 * the table and add attribute values, metadata, NamedPoint3D intervals or layers to them.
 * readHeader and loadSecondDataFile publish header column names to MainApp. The static zipArchive
 * and sharedTokenizer are shared by all instances, and the objects, line, current and tokenizer
 * fields carry state from an entry method into the loader it calls.
 */
package app.model;

import app.ui2.Tokenizer;

import app.ui2.FileNameUtils;

import app.MainApp;

import app.quabebex.QuabebexProfile;

import contour.NamedPoint3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads delimited text tables into a shared Hashtable of QuabebexProfile objects keyed by profile
 * name. When MainApp.isBidExported is set, every loader reads dataPath as an entry inside the
 * session zip named by MainApp.sessionName; otherwise it reads dataPath as a plain file.
 */
public class DataLoader
{ private Vector headerFields=new Vector();
  /**
   * Column names from the latest loadTable call; each call replaces this with a fresh Vector.
   */
  private Vector fieldNames=new Vector();
  /**
   * line holds the current text line of whichever loader is running; path is the constructor
   * argument, returned by readHeader and passed by loadTable to addLayerFromDepth.
   */
  private String line,path;
  /**
   * Profile that the line being read belongs to, found by its first token; it is null when the
   * name is not in objects.
   */
  private QuabebexProfile current;
  /**
   * Profile table set by loadPoints, loadParameters or loadOptional; loadParameterFile and
   * loadTable read it, so one of those must have run on this instance first.
   */
  private Hashtable objects;
  /**
   * Instance tokenizer for loadParameterFile, loadTable and readTokenRows; the constructor sets
   * its delimiter to the dataPath string.
   */
  private Tokenizer tokenizer=new Tokenizer(" ");
  /**
   * Static tokenizer shared by all instances for the header lines in readHeader and
   * loadSecondDataFile; its delimiter is set again on every header read.
   */
  private static Tokenizer sharedTokenizer=new Tokenizer(" ");
  /**
   * Static and never set back to null, so after the first zip read, each later loader also closes
   * this archive at its end, even when it read a plain file.
   */
  private static ZipFile zipArchive=null;
  
  /**
   * Detects the separator of the first non-empty line, trims each header token into
   * MainApp.bidColumns, and returns the path given to the constructor, or null when the source is
   * empty. I/O errors are printed and the path is still returned.
   */
  public String readHeader(String dataPath)
  { try 
     { LineNumberReader lnr=null;
    	 String s="",sep=",";
    	 
    	 if (MainApp.isBidExported==true)
         { zipArchive=new ZipFile(new File(MainApp.sessionName)); 
           ZipEntry zipEntry=zipArchive.getEntry(dataPath);
           InputStream zipStream=zipArchive.getInputStream(zipEntry);
           lnr=new LineNumberReader(new InputStreamReader(zipStream));
         } else { lnr=new LineNumberReader(new FileReader(dataPath)); }
    	 
       if (lnr.ready()==false) {System.out.println("No BID-data available"); lnr.close(); if (zipArchive!=null) zipArchive.close(); return null;}
            
       while (s.length()==0 && lnr.ready()) s=lnr.readLine();
       // Tab wins over comma, comma over semicolon, and semicolon over space, with comma as the
       // default. For example, "Name;X;Y" gives ";", "A,B;C" gives ",", and "ABC" keeps ",".
       if (s.indexOf("\t")>-1) sep="\t";
       else if (s.indexOf(",")>-1) sep=","; 
       else if (s.indexOf(";")>-1) sep=";";
       else if (s.indexOf(" ")>-1) sep=" ";
       sharedTokenizer.setDelimiter(sep); 
       sharedTokenizer.reset(s);
       
       // The array length comes from the token count, so each header field becomes one column
       // name.
       String columnNames[]=new String[sharedTokenizer.getTokenCount()];
       for (int i=0;i<columnNames.length;i++) columnNames[i]=sharedTokenizer.nextToken().trim();
       lnr.close();
       if (zipArchive!=null) zipArchive.close();
       MainApp.bidColumns=columnNames;      
     } catch (FileNotFoundException e) { System.out.println(e); }
       catch (IOException e) { System.out.println(e); }
     return path;
  }
   
  /**
   * Reads a second table whose first column holds profile names and stores each known profile's
   * row as attribute values, with optional metadata. Header names go to MainApp.bidColumnsAlt.
   * Rows whose first field matches no profile are skipped, and no profile is created.
   */
  public static void loadSecondDataFile(Hashtable profiles, String dataPath)
  { int metadataColumn=-1;
  
    try 
    { LineNumberReader lnr=null;
  
      if (MainApp.isBidExported==true)
      { zipArchive=new ZipFile(new File(MainApp.sessionName)); 
        ZipEntry zipEntry=zipArchive.getEntry(dataPath);
        InputStream zipStream=zipArchive.getInputStream(zipEntry);
        lnr=new LineNumberReader(new InputStreamReader(zipStream));
      } else { lnr=new LineNumberReader(new FileReader(dataPath)); }
      
      if (lnr.ready()==false) { System.out.println("No second BID-data available"); lnr.close(); if (zipArchive!=null) zipArchive.close(); return;}
      
      String s="";
      while (s.length()==0 && lnr.ready()) s=lnr.readLine();
      String sep=",";
      if (s.indexOf("\t")>-1) sep="\t"; 
      else if (s.indexOf(",")>-1) sep=","; 
      else if (s.indexOf(";")>-1) sep=";"; 
      else if (s.indexOf(" ")>-1) sep=" ";
      sharedTokenizer.setDelimiter(sep); 
      sharedTokenizer.reset(s);
      String columnNames[]=new String[sharedTokenizer.getTokenCount()];
      for (int i=0;i<columnNames.length;i++) 
      { columnNames[i]=sharedTokenizer.nextToken().trim();
     	  // Both header spellings are accepted, case-insensitively; if both appear, the later
     	  // column wins.
     	  if (columnNames[i].compareToIgnoreCase("Metadaten")==0) metadataColumn=i;
          if (columnNames[i].compareToIgnoreCase("Metadata")==0)  metadataColumn=i;
      }
      MainApp.bidColumnsAlt=columnNames;
     	 
      QuabebexProfile bh;
      while (lnr.ready()==true)
      { String[] table=new String[columnNames.length];
        // String.split takes sep as a regular expression and drops trailing empty fields, so
        // "P1,5,," yields two fields.
        String[] row=lnr.readLine().split(sep);
        if ((row!=null) && (row.length>0))
        { bh=(QuabebexProfile)profiles.get(row[0]);
          if(bh!=null)
          { for (int i=0;i<row.length;i++) if (i<table.length) table[i]=row[i];
            bh.setAttributeValues(table);
            // Metadata is set only when a metadata column exists, and its value may be null for a
            // short row.
            if ((metadataColumn!=-1) && (table.length>metadataColumn)) bh.setMetadata(table[metadataColumn]);
          }
        }
      }     
      lnr.close();
      if (zipArchive!=null) zipArchive.close();
    } catch (FileNotFoundException e) { System.out.println(e); }
      catch (IOException e) { System.out.println(e); }
  }
  
  /**
   * Returns the token at zero-based position loadIndex of each line; lines with fewer tokens add
   * nothing, so the result may be shorter than the file. With loadIndex 2 and sep " ", the line "a
   * b c d" contributes "c". This method always opens dataPath as a plain file, whatever
   * MainApp.isBidExported says.
   */
  public Vector readTokenRows(String dataPath, String sep, int loadIndex)
  { Vector v=new Vector();
     try 
     {  LineNumberReader lnr=new LineNumberReader(new FileReader(dataPath));
        line="";
        while ((lnr.ready()) & (line!=null))
        { line=lnr.readLine();
          if (line!=null)
          { tokenizer.reset(line);
            tokenizer.setDelimiter(sep);
            // Skips the first loadIndex tokens so that the next one is the wanted column.
            for(int i=0;i<loadIndex;i++) { if (tokenizer.hasMoreTokens()) tokenizer.nextToken(); }
            if(tokenizer.hasMoreTokens()) v.add(tokenizer.nextToken());        
          }
        }
        lnr.close();
        if (zipArchive!=null) zipArchive.close();
      } catch (FileNotFoundException e) { System.out.println(e); }
         catch (IOException e) { System.out.println(e); }
      return v;
  }
    
  
  public DataLoader (String dataPath)
  { path=dataPath;
    tokenizer.setDelimiter(dataPath);
  }
  
  /**
   * Creates one profile per row with numeric x, y and z, and returns true if any row was rejected.
   * columns must hold at least six column indexes (name, x, y, z, annotation, SVP), with -1
   * for an absent column.
   */
  public boolean loadPoints(Hashtable profiles, String dataPath, int columns[], int firstRow, boolean hasHeader, String delimiter)
  { objects=profiles;
    boolean anyRejected=false;
    // The loop stops once the table holds maxProfiles entries, counting profiles that were already
    // in it before this call; with restrictLayers set, a table that already has five entries gets
    // no rows read.
    int maxProfiles=10000000;
    
    if (MainApp.restrictLayers) maxProfiles=5; // restricted mode loads only a few profiles

    try 
    { System.out.println("SelectedColumNumber "+columns[0]);
      System.out.println("SelectedColumNumber "+columns[1]);
      System.out.println("SelectedColumNumber "+columns[2]);
      System.out.println("SelectedColumNumber "+columns[3]);  
      System.out.println("SelectedColumNumber "+columns[4]);  
      System.out.println("SelectedColumNumber "+columns[5]);
        
      // Any index may be -1 or past the row length. Name, x, y and z then fall back to "NN", and
      // annotation and SVP fall back to "". So a missing x, y or z column rejects every row, and a
      // missing name column puts all rows under the profile "NN".
      int nameColNumber=columns[0], xColNumber=columns[1], yColNumber=columns[2],zColNumber=columns[3],annotationColNumber=columns[4],svpColNumber=columns[5];   
        
      LineNumberReader lnr=null;
           
      if (MainApp.isBidExported==true)
      { zipArchive=new ZipFile(new File(MainApp.sessionName)); 
        ZipEntry zipEntry=zipArchive.getEntry(dataPath);
        InputStream zipStream=zipArchive.getInputStream(zipEntry);
        lnr=new LineNumberReader(new InputStreamReader(zipStream));
      } else { lnr=new LineNumberReader(new FileReader(dataPath)); }
       
      line="";
      int lineCounter=0;
      // firstRow lines are skipped only when hasHeader is true; without a header, firstRow has no
      // effect.
      if (hasHeader) { for (int i=0;i<firstRow;i++) { if (lnr.ready()) lnr.readLine();} }
      while ((lnr.ready()) & (line!=null) && (profiles.size()<maxProfiles))
      { line=lnr.readLine();
        lineCounter++;
        if (line!=null)
        { String[] row=null; row=line.split(delimiter); 
        
          String nameText="NN";
          String xText="NN";
          String yText="NN";
          String zText="NN";
          String annotation="";
          String svpFile="";         
      
          if ((nameColNumber!=-1) && (nameColNumber<row.length)) nameText=row[nameColNumber];
          if ((xColNumber!=-1) && (xColNumber<row.length)) xText=row[xColNumber];
          if ((yColNumber!=-1) && (yColNumber<row.length)) yText=row[yColNumber];
          if ((zColNumber!=-1) && (zColNumber<row.length)) zText=row[zColNumber];
          if ((annotationColNumber!=-1) && (annotationColNumber<row.length)) annotation=row[annotationColNumber];
          if ((svpColNumber!=-1) && (svpColNumber<row.length)) svpFile=row[svpColNumber];
      
          boolean complete=true;
          String lasFile=null;
          // Only the exact suffixes .las and .LAS count, and the SVP column overrides the
          // annotation column when both name such a file.
          if (annotation.endsWith(".las") || annotation.endsWith(".LAS")) lasFile=annotation;
          if (svpFile.endsWith(".las") || svpFile.endsWith(".LAS")) lasFile=svpFile;        
          
          // Looked up before the checks; null means this name has no profile yet.
          current=(QuabebexProfile)objects.get(nameText);
          // Each coordinate is parsed only to test it, and every failure is reported, so one row
          // can print up to three messages.
          try { double xwert=Double.parseDouble(xText); }
          catch (Exception e) 
          { System.out.println(xText+" <-invalid x-coordinate in line "+lineCounter+"  : "+line); 
            complete=false;           
          }
          try { double ywert=Double.parseDouble(yText); }
          catch (Exception e) 
          { System.out.println(yText+" <-invalid y-coordinate in line "+lineCounter+"  : "+line); 
            complete=false;            
          }
          try { double zwert=Double.parseDouble(zText); }
          catch (Exception e) 
          { System.out.println(zText+" <-invalid z-coordinate in line "+lineCounter+"  : "+line); 
            complete=false;         
          }      
          
          // A new profile takes its coordinates from the first accepted row with its name. Later
          // rows with the same name keep those coordinates and only replace the annotation and LAS
          // file.
          if (complete==true)
          {  if (current==null)
             { objects.put(new String(nameText),new QuabebexProfile());
               current=(QuabebexProfile)objects.get(nameText);
               current.setName(nameText);
               current.setEasting((Double.parseDouble(xText)));
               current.setNorthing((Double.parseDouble(yText)));
               current.setElevation(Double.parseDouble(zText));
             }
             // annotation is never null here, so every accepted row overwrites the
             // annotation, possibly with an empty string.
             if (annotation!=null) { current.setAnnotation(annotation); }
             if (lasFile!=null) current.setLasFile(FileNameUtils.resolvePath(lasFile));
         } else anyRejected=true;
        }
      }
      lnr.close();   
      if (zipArchive!=null) zipArchive.close();
    } catch (FileNotFoundException e) { System.out.println(e); }
      catch (IOException e) { System.out.println(e); }
    // True when at least one row failed the coordinate check; an I/O error before any rejection
    // yields false.
    return anyRejected;  
  }
  
  /**
   * Sets the profile table before loadParameterFile, which looks up profiles in objects.
   */
  public void loadParameters(Hashtable profiles,String dataPath)  
  { 
    objects=profiles; 
    loadParameterFile(dataPath); 
  }
  
  /**
   * A null, empty or "-" path means there is no optional table, and objects is then left
   * unchanged.
   */
  public void loadOptional(Hashtable profiles, String dataPath)
  { if (dataPath==null) return;
    if (dataPath.length()==0) return;
    if (dataPath.compareToIgnoreCase("-")==0) return;
    objects=profiles; 
    loadTable(dataPath);
  }
  
  /**
   * Reads a table whose header names the parameters from its fourth column on and whose rows start
   * with profile name, x and y. Each parameter value is added to the named profile as one
   * NamedPoint3D through addInterval. Lines are split with the instance tokenizer, and values for
   * unknown profiles are parsed but dropped.
   */
  public void loadParameterFile(String dataPath)
  { int tokenCounts[]=null; // number of comma separated values per column, 0 for a single value
    float x,y,w;
    line="";
    Tokenizer tokenizer2=new Tokenizer(""); tokenizer2.setDelimiter(",");
    headerFields.removeAllElements();
    LineNumberReader lnr=null;
    try 
    { 
      
      if (MainApp.isBidExported==true)
      { zipArchive=new ZipFile(new File(MainApp.sessionName)); 
        ZipEntry zipEntry=zipArchive.getEntry(dataPath);
        InputStream zipStream=zipArchive.getInputStream(zipEntry);
        lnr=new LineNumberReader(new InputStreamReader(zipStream));
      } else { lnr=new LineNumberReader(new FileReader(dataPath)); }
	  
      if (lnr.ready()==true)
      { line=lnr.readLine();
        tokenizer.reset(line);
        while  (tokenizer.hasMoreTokens())
        { String item=tokenizer.nextToken();
          headerFields.add(item.trim());
        }           
        
        Vector parameters=new Vector();
        tokenCounts=new int[headerFields.size()];      
        // Columns 0 to 2 are the name, x and y, so only indexes from 3 on become parameters and
        // get token counts; MainApp receives the same list as both attributes and parameters.
        for (int i=3;i<headerFields.size();i++)
        { String item=(String)headerFields.get(i);
          parameters.add(item);
          tokenizer2.reset(item);
          // A header field containing commas is a multi-value field: "sand,silt,clay" gives a
          // count of 3, and each row then supplies three consecutive tokens for it as one float
          // array.
          if (tokenizer2.getTokenCount()>1) { System.out.println("Percentage field :"+item); tokenCounts[i]=tokenizer2.getTokenCount();}
          else tokenCounts[i]=0; 
        }
        MainApp.addAttributes(parameters);
        MainApp.addParameters(parameters);
        
        // Counts each value that fails to parse, so one line can add more than one.
        int numberOfMissingValues=0;
        while ((lnr.ready()) & (line!=null))
        { line=lnr.readLine();
          if (line!=null)
          { float zwert=0.0F,xwert=0.0F,ywert=0.0F;
            tokenizer.reset(line);
            if(tokenizer.hasMoreTokens())
            { String token=tokenizer.nextToken();          
              current=(QuabebexProfile)objects.get(token);               
            }
            if(tokenizer.hasMoreTokens()) xwert=Float.parseFloat(tokenizer.nextToken());
            if(tokenizer.hasMoreTokens()) ywert=Float.parseFloat(tokenizer.nextToken());
            // Parameter values are read only when a token follows y. Tokens are consumed in header
            // order, and an empty token is consumed but adds no point.
            if(tokenizer.hasMoreTokens()) 
            {  for (int i=3;i<headerFields.size();i++)             
               {  if(tokenizer.hasMoreTokens())
                  {  String tok=tokenizer.nextToken();
            	     if (tok.length()>0) 
                     { try 
                       { if (tokenCounts[i]==0) 
                         { float value_row_i=Float.parseFloat(tok);
                           if (current!=null) 
                           { NamedPoint3D point3D=new NamedPoint3D(((String)headerFields.get(i)),xwert,ywert,value_row_i);
                             current.addInterval(point3D);
                           }
                         }
                         else 
                         { float row[]=new float[tokenCounts[i]];
                           row[0]=Float.parseFloat(tok);
                           // The remaining parts of a multi-value field are taken from the
                           // following row tokens and trimmed.
                           for (int p=1;p<tokenCounts[i];p++) {row[p]=Float.parseFloat(tokenizer.nextToken().trim());}
                           if (current!=null) 
                           {  NamedPoint3D point3D=new NamedPoint3D(((String)headerFields.get(i)),xwert,ywert,row);
                              current.addInterval(point3D);
                           }    
                         }                     
                       } catch (NumberFormatException e) { numberOfMissingValues++; }
                     }
                  }
	             }
            }
          }
    	  }
        if (numberOfMissingValues!=0)
        { System.out.println("Parameter file "+dataPath);
          System.out.println("Invalid values in "+numberOfMissingValues+" lines ");
          System.out.println("_________________________________________");
        }
        lnr.close();
        if (zipArchive!=null) zipArchive.close();
      } 
    } catch (FileNotFoundException e) { System.out.println(e); }
      catch (IOException e) { System.out.println(e); }
      finally
      { try { if (lnr!=null) lnr.close(); if (zipArchive!=null) zipArchive.close(); }
        catch (IOException e) { System.out.println(e); }
      }
  } 
    
  /**
   * Attaches each line to the profile named by its first token through addLayerFromDepth, with
   * path as the source. Each profile gets the table's field names once, when it has no attribute
   * list yet. Lines whose first token matches no profile are skipped.
   */
  public void loadTable(String dataPath)
  { line="";
    try 
    { LineNumberReader lnr=null;
    
      if (MainApp.isBidExported==true)
      { zipArchive=new ZipFile(new File(MainApp.sessionName)); 
        ZipEntry zipEntry=zipArchive.getEntry(dataPath);
        InputStream zipStream=zipArchive.getInputStream(zipEntry);
        lnr=new LineNumberReader(new InputStreamReader(zipStream));
      } else { lnr=new LineNumberReader(new FileReader(dataPath)); }
     
      fieldNames=new Vector();
      if (lnr.ready())
      {  line=lnr.readLine();
         tokenizer.reset(line);
         if(tokenizer.hasMoreTokens())
         { String token=tokenizer.nextToken();
           // A first token of name, log or id, in any case, marks a header. The token after it is
           // skipped and the rest become field names, so "name depth sand silt" gives [sand,
           // silt].
           if (token.compareToIgnoreCase("name")==0 ||  token.compareToIgnoreCase("log")==0 || token.compareToIgnoreCase("id")==0)
           { token=tokenizer.nextToken();
             while  (tokenizer.hasMoreTokens())
             {  fieldNames.add(tokenizer.nextToken());
             }
             MainApp.addAttributes(fieldNames);
           }
           else 
           { // no header line: numbered columns, the first line is already data
             // Eleven numbered names, "0" to "10", are used whatever the real column count is.
             fieldNames.add("0"); fieldNames.add("1");fieldNames.add("2");fieldNames.add("3");fieldNames.add("4");
             fieldNames.add("5");fieldNames.add("6");fieldNames.add("7");fieldNames.add("8");fieldNames.add("9");fieldNames.add("10"); 
             MainApp.addAttributes(fieldNames);
             // The tokenizer is reset so the first line is read again from its first token, this
             // time as data.
             tokenizer.reset(line);
             if(tokenizer.hasMoreTokens())
             {  token=tokenizer.nextToken();
                current=(QuabebexProfile)objects.get(token);
                if (current!=null) 
                { current.addLayerFromDepth(new String(line), path);    
                  if (fieldNames.size()>0 && (!current.isAttributeListSet())) 
                  {  current.setAttributeNames(fieldNames);
                     current.setVisibleNames(fieldNames);
                  }
                }
             }
           }
         }
      }
      while ((lnr.ready()) & (line!=null))
     { line=lnr.readLine();
	     if (line!=null)
       { tokenizer.reset(line);
         if(tokenizer.hasMoreTokens())
         { String token=tokenizer.nextToken(); current=(QuabebexProfile)objects.get(token);
           if (current!=null) 
           { current.addLayerFromDepth(new String(line), path);                        
             // Names are set only for profiles without an attribute list, so a profile keeps the
             // names from the first table that reaches it.
             if (fieldNames.size()>0&& (!current.isAttributeListSet())) 
             { current.setAttributeNames(fieldNames);
               current.setVisibleNames(fieldNames);
      	     }
    	     }
         }
       }
      }
      lnr.close();
      if (zipArchive!=null) zipArchive.close();
    }   
    catch (FileNotFoundException e) { System.out.println(e); }
    catch (IOException e) { System.out.println(e); }
  }
 
}
